/*
 * Lets the user pick one recording setting (resolution, bit rate or frame rate) from a fixed list,
 * then saves the choice and shows its label in the given TextView. The constructor builds the
 * dialog, marks the stored value and shows it; a click leaves exactly one item enabled. The
 * dismiss listener does the saving, so whichever item is enabled when the dialog closes, by Cancel
 * or otherwise, is written to the screen-recorder preferences under that option type's key.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.OptionAdapter;
import app.common.PrefsUtils;
import app.model.OptionItem;
import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

public class ResolutionDialog extends Dialog {


    public enum OptionType {
        RESOLUTION,
        BIT_RATE,
        FRAME_RATE
    }
    private String prefKey;
    /**
     * Shared by the click and dismiss listeners; the enabled flags hold the current choice.
     */
    ArrayList<OptionItem> items;
    public ResolutionDialog(final Context context, OptionType optionType, final TextView textView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.select_resolution_layout);

        ListView listView = (ListView) findViewById(R.id.listView);
        TextView txtTitle = (TextView) findViewById(R.id.title);
        int value = 0;
        if (optionType == OptionType.RESOLUTION) {
            items = createResolutionItems();
            txtTitle.setText(R.string.txt_resolution);
            prefKey = PrefsUtils.resolutionKey;
            // The default 1080 matches an item id, so with nothing stored the 1080P row starts
            // checked.
            value = PrefsUtils.getInt(prefKey, 1080, context);
        } else if (optionType == OptionType.BIT_RATE) {
            items = createBitRateItems();
            txtTitle.setText(R.string.txt_bit_rate);
            prefKey = PrefsUtils.bitRateKey;
            // Default 8 matches the 8 Mbps row.
            value = PrefsUtils.getInt(prefKey, 8, context);
        } else if (optionType == OptionType.FRAME_RATE) {
            items = createFrameRateItems();
            txtTitle.setText(R.string.txt_frame_rate);
            prefKey = PrefsUtils.frameRateKey;
            // Default 25 matches the 25 FPS row.
            value = PrefsUtils.getInt(prefKey, 25, context);
        }

        // If the stored value matches no id, for example 600, no row is enabled; unless the user
        // clicks one, dismiss saves nothing and leaves the TextView unchanged.
        for (OptionItem item: items) {
            if (item.getId() == value) {
                item.setEnabled(true);
            }
        }
        final OptionAdapter adapter = new OptionAdapter(context, 0, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Clearing every item first keeps the choice single before the clicked row is
                // enabled, and notifyDataSetChanged redraws the checks.
                for (OptionItem optionItem : items) {
                    optionItem.setEnabled(false);
                }
                items.get(position).setEnabled(true);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss fires the dismiss listener, so Cancel also saves the enabled item.
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                for (OptionItem optionItem : items) {
                    if (optionItem.isEnabled()) {
                        // Stores the item id, not its label, such as 12 for "12 Mbps", which is
                        // the value getInt later returns for this key.
                        PrefsUtils.putInt(prefKey, optionItem.getId(), context);
                        textView.setText(optionItem.getLabel());
                    }
                }
            }
        });

        // The constructor shows the dialog, so callers only need to create it.
        show();
    }

    /**
     * Each item's id is the number in its label, so a stored value maps straight to its row.
     */
    private ArrayList createBitRateItems() {
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(false, 2, "2 Mbps"));
        items.add(new OptionItem(false, 3, "3 Mbps"));
        items.add(new OptionItem(false, 4, "4 Mbps"));
        items.add(new OptionItem(false, 5, "5 Mbps"));
        items.add(new OptionItem(false, 8, "8 Mbps"));
        items.add(new OptionItem(false, 12, "12 Mbps"));
        return items;
    }
    private ArrayList createFrameRateItems() {
        ArrayList<OptionItem> items = new ArrayList<>();
        items.add(new OptionItem(false, 15, "15 FPS"));
        items.add(new OptionItem(false, 20, "20 FPS"));
        items.add(new OptionItem(false, 25, "25 FPS"));
        items.add(new OptionItem(false, 30, "30 FPS"));
        return items;
    }
    private ArrayList createResolutionItems() {
        ArrayList<OptionItem> items = new ArrayList();
        items.add(new OptionItem(false, 240, "240P"));
        items.add(new OptionItem(false, 360, "360P"));
        items.add(new OptionItem(false, 480, "480P"));
        items.add(new OptionItem(false, 540, "540P"));
        items.add(new OptionItem(false, 720, "720P"));
        items.add(new OptionItem(false, 1080, "1080P"));
        return items;
    }
}
