/*
 * Shows a grid of actions from ActionCatalog and picks the popup or gesture list by ActionType;
 * the dialog shows itself at the end of the constructor. A tap reports only the grid position to
 * the ActionSelectListener and then closes the dialog. The position indexes the package-visible
 * actions list, which holds the entries in grid order, so a caller can look up the chosen AppInfo
 * there.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import app.common.PermissionUtils;
import app.data.ActionCatalog;
import app.model.AppInfo;
import theme.ActionAdapter;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

public class ActionPickerDialog extends Dialog {
    private ActionSelectListener listener;
    ArrayList<AppInfo> actions;

    public enum ActionType {
        POPUP_ACTION,
        GESTURE_ACTION,
    }

    public ActionPickerDialog(Context context, ActionType type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_action_layout);

        GridView gridview = (GridView) findViewById(R.id.select_action_gv_icon);
        if (type == ActionType.POPUP_ACTION)
            actions = ActionCatalog.getPopupActions();
        else if (type == ActionType.GESTURE_ACTION) {
            actions = ActionCatalog.getGestureActions();
        }
        PermissionUtils.logDebug("Action list : " + actions.size());
        gridview.setAdapter(new ActionAdapter(context, 0, actions));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The listener is read at tap time, so it can be set after construction as long as
                // that happens before the first tap.
                listener.onActionSelected(position);
                dismiss();
            }
        });
        show();
    }

    public void setListener(ActionSelectListener listener) {
        this.listener = listener;
    }

    public interface ActionSelectListener {
        void onActionSelected(int position);
    }
}
