/*
 * Base activity that, on Android 6.0 and later, makes sure both audio recording and external
 * storage writing are granted. requestRecordPermissions asks the system again for each missing
 * permission that can still be requested. It records each such request in shared preferences. A
 * missing permission that was asked before and shows no rationale is treated as blocked, and
 * showPermissionDialog then sends the user to the app's settings screen. The dialog is built once
 * and kept in a field.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.common.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class ScreenCaptureBaseActivity extends AppCompatActivity {

  /**
   * Built on the first showPermissionDialog call and reused, so its message reflects the flags of
   * that first call only.
   */
  Dialog dialog;

  public void requestRecordPermissions() {
    // Below API 23 permissions are granted at install time and nothing is done.
    if (Build.VERSION.SDK_INT >= 23) {
      if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
          ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        boolean showRecord = false;
        boolean showWrite = false;
        List<String> permissionList = new ArrayList<>();
        // A permission is requested again only if a rationale should be shown or it was never asked for;
        // otherwise the user is sent to the app settings.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
          // No rationale means either never asked or permanently denied; the stored preference
          // flag tells the two apart.
          if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
            // Asked before and still no rationale: the system prompt will not appear again, so the
            // settings dialog is needed.
            if (PrefsUtils.getDefaultBoolean(this, PrefsUtils.recordAudioPermissionKey)) {
              if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                showRecord = true;
              }
            } else {
              permissionList.add(android.Manifest.permission.RECORD_AUDIO);
              // Remembers that this permission has now been requested once.
              PrefsUtils.putDefaultBoolean(this, PrefsUtils.recordAudioPermissionKey, true);
            }
          } else {
            // A rationale case is still requestable, so it is asked again and also marked as
            // asked.
            permissionList.add(android.Manifest.permission.RECORD_AUDIO);
            PrefsUtils.putDefaultBoolean(this, PrefsUtils.recordAudioPermissionKey, true);
          }
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
          if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PrefsUtils.getDefaultBoolean(this, PrefsUtils.writeStoragePermissionKey)) {
              if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showWrite = true;
              }
            } else {
              permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
              PrefsUtils.putDefaultBoolean(this, PrefsUtils.writeStoragePermissionKey, true);
            }
          } else {
            permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PrefsUtils.putDefaultBoolean(this, PrefsUtils.writeStoragePermissionKey, true);
          }
        }
        String[] permissions = new String[permissionList.size()];
        permissionList.toArray(permissions);

        if (permissionList.size() > 0) {
          // When one permission is requestable and the other blocked, the system prompt and the
          // settings dialog are both shown.
          ActivityCompat.requestPermissions(this, permissions, 123);
          if (showRecord || showWrite) {
            showPermissionDialog(showWrite, showRecord);
          }
        } else {
          // Reached only when every missing permission is blocked, so at least one flag is true
          // here.
          showPermissionDialog(showWrite, showRecord);
        }
      }
    }
  }

  @TargetApi(23)
  public void showPermissionDialog(boolean showWrite, boolean showRecord) {
    if (dialog == null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      int msgId;
      // The final else also covers the case where only audio is blocked.
      if (showWrite && showRecord) {
        msgId = R.string.grant_write_storage_and_record_audio;
      } else if (showWrite) {
        msgId = R.string.grant_write_storage;
      } else {
        msgId = R.string.grant_record_audio_storage;
      }
      builder.setMessage(msgId);
      builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // Opens this app's details page in system settings, where the user can grant permissions
          // by hand.
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.setData(Uri.parse("package:" + getPackageName()));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          PackageManager pm = getPackageManager();
          List<ResolveInfo> resList = pm.queryIntentActivities(intent, 0);
          // Checks that some activity handles the intent before starting it; otherwise only a
          // toast appears.
          if (resList.size() > 0) {
            startActivity(intent);
          } else {
            Toast.makeText(getApplicationContext(), "Target Activity Not Found", Toast.LENGTH_SHORT).show();
          }
          // The activity closes whether or not the settings screen opened.
          finish();
        }
      });
      // Back and outside touches cannot dismiss it, so the user must pick a button, and both
      // finish the activity.
      builder.setCancelable(false);
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          finish();
        }
      });
      dialog = builder.create();
    }

    dialog.show();
  }
}
