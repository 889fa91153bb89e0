package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import app.model.OptionItem;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

/**
 * One radio row per option, checked when the option is enabled. The rows don't take clicks, so
 * the list's item click reaches its listener.
 */
public class OptionAdapter extends ArrayAdapter<OptionItem> {

    /**
     * Every row is inflated from radio_button_layout, whatever resource is passed.
     */
    public OptionAdapter(Context context, int resource, ArrayList<OptionItem> items) {
        super(context, R.layout.radio_button_layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioButton row = (RadioButton) convertView;
        if (row == null) {
            row = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.radio_button_layout, parent, false);
            // Clicks and focus stay off, so a tap goes to the list's item click instead of
            // toggling the button.
            row.setClickable(false);
            row.setFocusable(false);
        }
        OptionItem item = getItem(position);
        row.setText(item.getLabel());
        // Rows are recycled, so the checked state is set on every bind.
        row.setChecked(item.isEnabled());
        return row;
    }
}
