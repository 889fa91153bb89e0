/*
 * Before capturing, checks the storage permission on Android M and later. If it is missing, the
 * activity either requests it with code 105 or, when an earlier request was recorded and no
 * rationale is offered, shows a dialog that leads to the app's settings. With the permission
 * present or granted, it asks MediaProjectionManager for a capture grant with code 10054 and, once
 * the grant is given, hands the result to ScreenshotController. Denials, cancels and both dialog
 * buttons finish the activity.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.PermissionUtils;
import app.common.PrefsUtils;
import app.control.ScreenshotController;

/** Transparent Activity that asks for the storage permission and the
 * MediaProjection grant, then takes a screenshot.
 */
public class TransparentActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
					PackageManager.PERMISSION_GRANTED)
		{
			boolean showRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// The preference is set whenever the system request is made, so a false rationale on a
			// later visit sends the user to settings instead of asking again.
			if (!showRational && PrefsUtils.getDefaultBoolean(this,
					PrefsUtils.writeStoragePermissionKey))
			{
				showPermissionDialog();
			} else
			{
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						105);

				PrefsUtils.putDefaultBoolean(TransparentActivity.this,
						PrefsUtils.writeStoragePermissionKey, true);
			}
		} else
		{
			try
			{
				MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				// Below M, or with the permission already held, the grant is requested at once; if
				// no activity can handle the intent, the exception is only printed.
				startActivityForResult(mgr.createScreenCaptureIntent(), 10054);
			} catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	private Dialog permissionDialog;

	@TargetApi(Build.VERSION_CODES.M)
	public void showPermissionDialog()
	{
		// Built once and reused, so repeated calls show the same dialog.
		if (permissionDialog == null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.grant_write_storage_screenshot).setPositiveButton("Grant",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							/* User clicked Grant, open the app's settings page */

							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("package:" +
									getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// Settings open only if some activity resolves the intent; otherwise a
							// toast is shown, and the activity finishes either way.
							boolean isIntentSafe = getPackageManager()
									.queryIntentActivities(intent, 0)
									.size() > 0;

							if (isIntentSafe)
							{
								startActivity(intent);
							} else
							{
								Toast.makeText(getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
							}

							finish();
						}
					}).setCancelable(false).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							/* User clicked Cancel and go back */
							finish();
						}
					});

			permissionDialog = builder.create();
		}

		permissionDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
									final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results for other request codes are ignored here.
		if (requestCode == 10054)
		{
			// Any other result, including a cancel, closes the screen.
			if (resultCode == RESULT_OK)
			{
				PermissionUtils.logDebug("TransparentActivity Got media projection");
				Handler handler = new Handler(getMainLooper());
				// The grant is passed to ScreenshotController on the main looper after 200 ms, and
				// it is set before takeScreenshot is called.
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ScreenshotController.getInstance(TransparentActivity.this).setProjectionIntent(data);

						ScreenshotController.getInstance(TransparentActivity.this).takeScreenshot();
					}
				}, 200);
			} else
			{
				finish();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
		if (requestCode == 105)
		{
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{

				// A granted permission leads straight to the capture grant request, the same step
				// onCreate takes when the permission is already held.
				PermissionUtils.logDebug("storage permission is granted");

				MediaProjectionManager mgr = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				startActivityForResult(mgr.createScreenCaptureIntent(), 10054);
			} else
			{
				// A denial, or an empty result from a cancelled request, closes the screen.
				finish();
			}
		}
	}
}
