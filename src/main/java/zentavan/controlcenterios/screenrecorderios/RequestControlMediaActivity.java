/*
 * A transparent screen that asks for the MEDIA_CONTENT_CONTROL permission and closes itself once
 * the question is settled. On Android 6.0 and later, if the permission is missing, it either
 * requests it directly or shows a dialog that sends the user to the app's system settings page. It
 * chooses the dialog when an earlier request appears to have been answered with never ask again. A
 * preference flag records that a request was made, which is how the two cases are told apart.
 * Below 6.0, or when the permission is already granted, it finishes at once.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.PrefsUtils;

public class RequestControlMediaActivity extends AppCompatActivity {

    /**
     * Built once and reused if showGrantDialog is called again.
     */
    private Dialog permissionDialog;

    @TargetApi(Build.VERSION_CODES.M)
    public void showGrantDialog() {
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.grant_write_storage_screenshot);
            builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /*
                     * Launch the app's settings page
                     */
                    Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    mIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    mIntent.setData(Uri.parse("package:" + getPackageName()));

                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Checks that some activity can handle the settings intent before starting it.
                    // Where none can, a toast is shown instead of launching.
                    if (getPackageManager().queryIntentActivities(mIntent, 0).size() > 0) {
                        startActivity(mIntent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Target Activity Not Found", Toast.LENGTH_SHORT).show();
                    }
                    // Closes in both branches; the user completes the grant in system settings.
                    finish();

                }
            });
            // Not cancelable, so the user must pick Grant or Cancel, and either choice closes this
            // screen.
            builder.setCancelable(false);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            permissionDialog = builder.create();


        }
        permissionDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Android 6.0 and up. We must ask the user about permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.MEDIA_CONTENT_CONTROL)
                        != PackageManager.PERMISSION_GRANTED) {

            // On a first run the flag is false, so the request is made. After a later plain deny,
            // the rationale check returns true and the request is made again. Only when the
            // rationale check is false and the flag is already true, the state after never ask
            // again, is the settings dialog shown.
            boolean deniedPermission =
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.MEDIA_CONTENT_CONTROL) &&
                            PrefsUtils.getDefaultBoolean(this, PrefsUtils.controlMediaKey);

            if (deniedPermission) {
                showGrantDialog();
            } else {
                // Request code 105; the result callback below closes the screen after the answer.
                requestPermissions(
                        new String[]{Manifest.permission.MEDIA_CONTENT_CONTROL},
                        105);

                // Set flag that we requested permission, which means the user have
                // not checked deny and never ask again checkbox
                PrefsUtils.putDefaultBoolean(this, PrefsUtils.controlMediaKey, true);
            }
        } else {
            // Nothing to ask, so the transparent screen closes straight away.
            finish();
        }
    }

    /**
     * The answer is not acted on here; the screen closes once the request is answered.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        finish();
    }
}
