/*
 * Sends a requested action to the accessibility service, or guides the user to enable that
 * service; all of this work runs in the constructor. When the service is enabled, the caller's
 * dialog is closed and the action goes to the running instance, or is sent in a service-start
 * intent if there is none. Otherwise, the listed manufacturers and Android 8.0 or older get an
 * overlay dialog before accessibility settings open. Other devices open settings at once and show
 * a toast.
 */
package app.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.common.PermissionUtils;

import com.mellevex.service.MyAccessServices;
import com.mellevex.view.AnimatedDialog;

import zentavan.controlcenterios.screenrecorderios.R;

public class AccessibilityGuide {
    public AccessibilityGuide(final Context context, final Dialog callerDialog, final String action){

        if (PermissionUtils.isAccessibilityServiceEnabled(context)) {
            dismissOrSendAction(callerDialog,action);

            if(MyAccessServices.getInstance() != null){
                PermissionUtils.logDebug("Accessibility MyAccessServices.getSharedInstance() != null ");
                MyAccessServices.getInstance().performAction(action);

            }else{
                // The action string travels as the intent's action, so the service receives it
                // when it starts.
                Intent intent = new Intent(context, MyAccessServices.class);
                intent.setAction(action);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startService(intent);
            }
        } else {
            // ACCESSIBILITY is not turned ON, show the panel explaining why it is needed and take the user to settings to turn it on
            if(Build.MANUFACTURER.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("oppo") || Build.VERSION.SDK_INT <= Build.VERSION_CODES.O){
               // Only the listed manufacturers, and any device on Android 8.0 (O) or older, reach
               // this dialog.
               final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(shouldUseNewLayout()?R.layout.accessiblity_guild_layout:R.layout.accessiblity_guild_old_version_layout);
                // The overlay window type lets the dialog show from a non-activity context.
                // TYPE_SYSTEM_ALERT is replaced by TYPE_APPLICATION_OVERLAY from API 26.
                if (Build.VERSION.SDK_INT < 26) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The caller's dialog is closed only on OK; Cancel leaves it open.
                        dismissOrSendAction(callerDialog,action);


                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        // NEW_TASK is needed to start an activity from a non-activity context, and
                        // NO_HISTORY keeps settings off the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        context.startActivity(intent);
                    }
                });

                dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // now that the dialog is set up, it's time to show it
                dialog.show();
            }else {
                dismissOrSendAction(callerDialog,action);

                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(intent);
                Toast.makeText(context, R.string.enable_accessibility, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * action must not be null when callerDialog is non-null. For back and screenshot, a fast
     * dismiss is used when possible.
     */
    private void dismissOrSendAction(Dialog callerDialog, String action) {
        if (callerDialog != null) {
            if ((action.equals("com.mellevex.assistivetouch_ACTION_BACK") || action.equals("com.mellevex.assistivetouch_ACTION_TAKE_SCREENSHOT")) && (callerDialog instanceof AnimatedDialog)) {
                ((AnimatedDialog) callerDialog).dismissFast();
            } else {
                callerDialog.dismiss();
            }
        }
    }

    /**
     * The first matching branch wins. The first-listed manufacturer always gets the old layout.
     * The second gets the new layout from Android 9 (P), and others get it only above Android 9;
     * for example, another maker on Android 9 falls through and gets false.
     */
    private boolean shouldUseNewLayout(){
        boolean use = false;

        if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            use = false;
        } else if (Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            use = true;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            use = true;
        }
        return use;

    }
}
