/*
 * Shows a grid of themes from the application object in an overlay window and reports the tapped
 * position to an ItemSelectListener before closing. The dialog shows itself inside the
 * constructor, before the grid is filled. Any exception while building it is ignored without a log
 * entry.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import app.model.ItemSelectListener;
import theme.ThemeAdapter;

import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.R;

public class ThemeDialog extends Dialog {
    private ItemSelectListener listener;
    private EasyTouchApplication app;


    public ThemeDialog(Context context, int themeResId) {
        super(context, themeResId);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The animation style is set on the window attributes before show, so it is in place
            // when the window appears.
            getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.theme_activity_layout);
            // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; earlier releases
            // take TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT < 26) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            setCanceledOnTouchOutside(true);
            show();

            app = (EasyTouchApplication) context.getApplicationContext();

            setContentView(R.layout.theme_activity_layout);

            GridView gridview = (GridView) findViewById(R.id.theme_activity_gv_icon);
            gridview.setAdapter(new ThemeAdapter(context, 0, app.getThemes()));
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // The listener is read at tap time, so setListener can follow construction as
                    // long as it runs before the first tap.
                    listener.onItemSelected(position);
                    dismiss();
                }
            });


        } catch (Exception ignored) {
        }
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }
}
