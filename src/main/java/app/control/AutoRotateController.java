/*
 * Reads and writes the system auto-rotate setting (accelerometer rotation, 1 on, 0 off). From
 * Android 6.0 (M), writing needs the write-settings permission. Without it, setRotation opens the
 * permission screen instead of writing, so the user must toggle again after granting.
 */
package app.control;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.common.PermissionUtils;

public class AutoRotateController {

    private Context context;

    public AutoRotateController(Context context) {
        this.context = context;
    }

    public void requestWriteSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!Settings.System.canWrite(context)){
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets the screen open from a non-activity context. Any exception
                    // from the launch is swallowed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    PermissionUtils.logDebug("We already have permission for it.");
                }
            }
        } catch(Exception e) {

        }
    }

    public int getRotation(){
        int rotation = 0;
        try{
            // If the setting is absent, the default of 0 (off) is returned.
            rotation = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        }catch (Settings.SettingNotFoundException e){
            e.printStackTrace();

        }
        return  rotation;
    }

    public void setRotation(int rotation){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(context)) {
            requestWriteSettings();
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotation);
        }
    }
}
