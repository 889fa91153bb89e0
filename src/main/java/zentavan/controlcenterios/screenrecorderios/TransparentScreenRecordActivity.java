/*
 * Toggles screen recording: if launched with an action extra or while ScreenRecorderService is
 * running, it sends ACTION_STOP and closes. Otherwise it requests recording permissions and then
 * the MediaProjection grant with code 10054. On approval it shows a 3-second counter and starts a
 * CountdownRunnable thread, which finally starts the service with the grant. countdownSeconds is
 * shared with that thread and its UI ticks.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.common.PermissionUtils;

import com.mellevex.service.ScreenRecorderService;

public class TransparentScreenRecordActivity extends ScreenCaptureBaseActivity
{

	MediaProjectionManager projectionManager;
	/**
	 * Read and lowered by CountdownRunnable and read by CountdownTick; 3 matches the first number
	 * that onActivityResult shows.
	 */
	int countdownSeconds = 3;

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
									final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an approved capture starts the countdown; a cancel or any other request code closes
		// the activity.
		if (requestCode == 10054 && resultCode == RESULT_OK)
		{
			final TextView txtCounter = findViewById(R.id.txtCounter);

			txtCounter.setVisibility(View.VISIBLE);
			txtCounter.setText("3");

			setViewScaleIn(txtCounter);

			// The thread receives the result code and data so that the service can be started with
			// the grant once the count reaches zero.
			Thread startRecordThread = new Thread(new CountdownRunnable(this, txtCounter, resultCode, data));

			startRecordThread.start();
		} else
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Parsed as (M or later and audio missing) or storage missing, so a missing storage
		// permission also counts below M.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Back only leaves the screen while a permission is missing; once both are held, back
			// does nothing during the grant wait or the countdown.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		PermissionUtils.setupWindow(this);
		setContentView(R.layout.activity_transparent);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		boolean serviceRunning = PermissionUtils.isServiceRunning(
				ScreenRecorderService.class, this);
		// A second launch while recording acts as stop.
		if ((getIntent() != null && getIntent().getStringExtra("action") != null) || serviceRunning)
		{
			Intent intent = new Intent(this, ScreenRecorderService.class);
			intent.setAction("com.serenegiant.service.ScreenRecorderService.ACTION_STOP");
			startService(intent);

			finish();

			return;
		}

		projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

		// Inherited: asks for the missing permissions with request code 123, or shows the grant
		// dialog, which it keeps in dialog while it is showing.
		requestRecordPermissions();

		// This condition has the same operator precedence as in onBackPressed. While permissions
		// are missing, capture waits for onRequestPermissionsResult with request code 123.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults)
	{
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 123 && grantResults.length > 0 &&
				grantResults.length == permissions.length)
		{
			// Reached only for code 123 with one result per requested permission; both permissions
			// are then rechecked directly instead of being read from grantResults.
			if ((PackageManager.PERMISSION_GRANTED ==
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.RECORD_AUDIO) && PackageManager.PERMISSION_GRANTED ==
					ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)))
			{
				// request screen capture permission

				startActivityForResult(projectionManager.createScreenCaptureIntent(), 10054);
				return;
			}

			// The inherited dialog is left for the user to answer instead of finishing beneath it.
			if (dialog != null && dialog.isShowing())
			{
				return;
			}
		}
		finish();
	}

	/**
	 * Shows the view and grows it from 30% to full size about its center over 800 ms; fillAfter
	 * keeps the end state until onAnimationEnd clears the animation.
	 */
	public void setViewScaleIn(final View view)
	{
		view.setVisibility(View.VISIBLE);
		ScaleAnimation scaleAnim = new ScaleAnimation(0.3f, 1, 0.3f, 1,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);

		scaleAnim.setDuration(800);

		scaleAnim.setFillAfter(true);
		scaleAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.clearAnimation();
			}
		});
		view.startAnimation(scaleAnim);

		view.setFocusable(true);
		view.setClickable(true);
	}
}
