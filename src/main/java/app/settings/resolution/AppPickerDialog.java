/*
 * Shows a searchable grid of AppInfo entries in a full-screen dialog and reports the tapped entry
 * to an AppSelectListener. The inner AppAdapter keeps two lists: the caller's list, which it
 * empties and refills on every search, and a copy of its starting contents that serves as the
 * source for matches. Typing in the SearchView feeds AppAdapter.filter, which rebuilds the visible
 * list and stores the lowercased query so getView can colour the matching part of each title.
 * Tapping a cell dismisses the dialog before the listener runs.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import app.common.AppIconLoader;
import app.common.PrefixComparator;
import app.model.AppInfo;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class AppPickerDialog extends Dialog {
    private AppAdapter adapter;
    private ArrayList<AppInfo> apps;
    private Context context;
    /**
     * The listener is read at click time, so it can be set after construction as long as that
     * happens before the user taps; with no listener set, a tap only closes the dialog.
     */
    public AppSelectListener listener;
    private GridView gridView;
    private SearchView searchView;

    public interface AppSelectListener {
        void onAppSelected(AppInfo appInfo);
    }

    /**
     * The list handed to ArrayAdapter is the same object as items, so clearing and refilling items
     * changes what the grid counts and draws.
     */
    public class AppAdapter extends ArrayAdapter {
        ArrayList<AppInfo> allItems;
        Context context;
        /**
         * Lowercased query from the last filter call. It is null before any search and empty after
         * the box is cleared; in both cases nothing is highlighted.
         */
        private String filterText;
        ArrayList<AppInfo> items;

        private class ViewHolder {
            ImageView icon;
            TextView label;
            /**
             * Icon load last started for this row, kept so a recycled row can cancel it before it
             * shows another entry.
             */
            AppIconLoader loader;

            private ViewHolder() {
            }
        }

        public AppAdapter(Context context, ArrayList arrayList) {
            super(context, R.layout.choose_app_item_layout, arrayList);
            // The caller's list is used directly, so filtering also changes the ArrayList passed
            // to the dialog's constructor.
            this.items = arrayList;
            // Snapshot of the starting entries. Every filter rebuilds items from this copy, so an
            // entry added to the caller's list afterwards is dropped by the next search.
            this.allItems = new ArrayList(arrayList);
            this.context = context;
        }

        /**
         * Rebuilds the visible list from allItems. An empty query restores every entry in its
         * original order; otherwise only entries whose lowercased title contains the lowercased
         * query are kept, and these are sorted with PrefixComparator. For example, query "Ca"
         * becomes "ca", which keeps "Camera" and "Calculator" but not "Clock". The query must not
         * be null, which both SearchView callbacks check before calling.
         */
        public void filter(String charText) {
            ArrayList<AppInfo> visible = this.items;
            if (visible != null) {
                if (this.allItems != null) {
                    charText = charText.toLowerCase(Locale.getDefault());
                    this.filterText = charText;
                    visible.clear();
                    ArrayList matches = new ArrayList();
                    if (charText.length() != 0) {
                        for (AppInfo appInfo : this.allItems) {
                            // Null entries are skipped here, but an empty query brings them back
                            // through addAll, which is why getView checks for null.
                            if (appInfo != null && appInfo.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                                matches.add(appInfo);
                            }
                        }
                        this.items.addAll(matches);
                        Collections.sort(this.items, new PrefixComparator(this.filterText));
                    } else {
                        this.items.addAll(this.allItems);
                    }
                    // Without this call the grid keeps drawing the old row count and rows.
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Reuses a row view through its ViewHolder, sets the title with any match highlighted,
         * picks the icon by action id, and binds the click listener again so a recycled row always
         * reports the entry it now shows.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.choose_app_item_layout, null, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = view.findViewById(R.id.custom_button_layout_img);
                viewHolder.label = view.findViewById(R.id.custom_button_layout_text);
                // The radio view in the item layout is hidden only at inflation; recycled rows
                // keep it hidden.
                view.findViewById(R.id.radio).setVisibility(View.GONE);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Position i indexes items, the filtered list the adapter counts, not allItems.
            final AppInfo appInfo = this.items.get(i);
            // A load still running for the entry this row showed before must not draw over it.
            if (viewHolder.loader != null) {
                viewHolder.loader.cancel(false);
            }
            if (appInfo != null) {
                String title = appInfo.getTitle();
                String lowerTitle = title.toLowerCase(Locale.getDefault());
                String query = this.filterText;
                if (query == null || query.equals("") || !lowerTitle.contains(this.filterText)) {
                    viewHolder.label.setText(title);
                } else {
                    // highlight the matched part of the title
                    i = lowerTitle.indexOf(this.filterText);
                    // The position parameter is reused as the match start. Worked case: title
                    // "Camera" with query "me" gives lowerTitle "camera", start 2 and end 2 + 2 =
                    // 4, so "me" at positions 2 and 3 turns red. The end is clamped to the length
                    // of the lowercased title.
                    int length = this.filterText.length() + i;
                    if (length > lowerTitle.length()) {
                        length = lowerTitle.length();
                    }
                    Spannable spannable = Spannable.Factory.getInstance().newSpannable(title);
                    // Text typed at either edge is not coloured.
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), i, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.label.setText(spannable, TextView.BufferType.SPANNABLE);
                }
                // The fixed ids below show bundled drawables on a small rounded background. Id
                // 1052 loads its icon URL when it has one and otherwise shows the add drawable.
                // Any other id starts an icon load with whatever URL the entry holds.
                switch (appInfo.getActionId()) {
                    case 1010:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_flash);
                        break;
                    case 1020:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_screenshot);
                        break;
                    case 1035:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_camera);
                        break;
                    case 1039:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_record);
                        break;
                    case 1050:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_clock);
                        break;
                    case 1051:
                        viewHolder.icon.setBackgroundResource(R.drawable.corner_background_small);
                        viewHolder.icon.setImageResource(R.drawable.action_calculator);
                        break;
                    case 1052:
                        // This clears any rounded background a recycled row still carries from one
                        // of the fixed ids.
                        viewHolder.icon.setBackground(null);
                        if (appInfo.getIconUrl() != null) {
                            viewHolder.loader = new AppIconLoader(viewHolder.icon);
                            viewHolder.loader.execute(appInfo.getIconUrl());
                            break;
                        }
                        viewHolder.icon.setImageResource(R.drawable.action_add);
                        break;
                    default:
                        viewHolder.icon.setBackground(null);
                        // Loads the app's icon, or shows the add icon when there is none.
                        viewHolder.loader = new AppIconLoader(viewHolder.icon);
                        viewHolder.loader.execute(appInfo.getIconUrl());
                        break;
                }
            }
            // The listener is set on every bind rather than once at inflation, because appInfo
            // changes when the row is recycled. The dialog is dismissed first, then the listener
            // receives the entry, which is null for a null list element.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppPickerDialog.this.dismiss();
                    if (AppPickerDialog.this.listener != null) {
                        AppPickerDialog.this.listener.onAppSelected(appInfo);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Builds the views right away but does not show the dialog, so the caller sets a listener and
     * then calls show().
     */
    public AppPickerDialog(Context context, ArrayList<AppInfo> data) {
        super(context);
        this.apps = data;
        this.context = context;
        // Must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.choose_app_popup_layout);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppPickerDialog.this.dismiss();
            }
        });
        this.gridView = findViewById(R.id.listView);
        this.adapter = new AppAdapter(this.context, this.apps);
        this.gridView.setAdapter(this.adapter);
        this.searchView = findViewById(R.id.search);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves the SearchView's default handling in place. Filtering already
            // runs on each keystroke, so a submit only repeats the last filter.
            public boolean onQueryTextSubmit(String query) {
                if (query != null) {
                    AppPickerDialog.this.adapter.filter(query);
                }
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                if (newText != null) {
                    AppPickerDialog.this.adapter.filter(newText);
                }
                return false;
            }
        });
    }

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the search box, focus and scroll position before each showing, then makes the window
     * fill the screen. The size is applied to a copy of the current window attributes, so the
     * other settings are kept, and it is set after super.show().
     */
    public void show() {
        searchView.setQuery("", false);
        searchView.clearFocus();
        gridView.requestFocus();
        gridView.scrollTo(0,0);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        getWindow().setAttributes(lp);
    }
}
