package theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.ActionCatalog;
import app.model.AppInfo;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

/**
 * Grid cells of actions: the action's icon over its title.
 */
public class ActionAdapter extends ArrayAdapter<AppInfo> {

    /**
     * The resource argument is not used; the cells always use choose_app_item_layout.
     */
    public ActionAdapter(Context context, int resource, ArrayList<AppInfo> actions) {
        super(context, R.layout.choose_app_item_layout, actions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_app_item_layout, parent, false);
            // The radio is hidden once at inflation, and recycled cells keep it hidden.
            convertView.findViewById(R.id.radio).setVisibility(View.GONE);
        }
        // Icon and title are set on every call, since a recycled cell still shows another action.
        AppInfo action = getItem(position);
        ((ImageView) convertView.findViewById(R.id.custom_button_layout_img)).setImageResource(ActionCatalog.getIcon(action.getActionId()));
        ((TextView) convertView.findViewById(R.id.custom_button_layout_text)).setText(action.getTitle());
        return convertView;
    }
}
