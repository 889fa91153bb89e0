/*
 * Guides the user to the system notification-access settings screen from an overlay dialog that
 * can appear outside an activity. Pressing OK reports position 0 to the ItemSelectListener and
 * closes the dialog. After a delay read from an integer resource, it then opens that settings
 * screen in a new task. Any exception during setup is logged and swallowed, which leaves the
 * dialog partly built, and the caller must show the dialog itself.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.model.ItemSelectListener;

import zentavan.controlcenterios.screenrecorderios.R;

public class NotificationGuideDialog extends Dialog {
    private ItemSelectListener listener;

    public NotificationGuideDialog(Context context) {
        super(context);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // From API 26, app overlay windows must use TYPE_APPLICATION_OVERLAY; earlier releases
            // use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT < 26) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            setContentView(R.layout.notification_setting_guide_layout);
            // A touch outside the dialog does not close it.
            setCanceledOnTouchOutside(false);

            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemSelected(0);
                    }
                    dismiss();
                    int delayTime = getContext().getResources().getInteger(R.integer.animation_time_show_control_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // NEW_TASK is needed to start an activity from a non-activity context.
                            // The other flags keep the settings screen out of recents and history
                            // and clear the task it would join.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getContext().startActivity(intent);
                        }
                    }, delayTime);
                }
            });
        } catch (Exception e) {
            Log.d("devtag", "ex:" + e.toString());
        }
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
