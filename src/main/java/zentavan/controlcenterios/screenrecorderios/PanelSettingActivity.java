/*
 * Lets the user arrange and edit the slots of the main panel. onCreate copies the application's
 * saved action list and pads it to eight rows with blank placeholders. It shows the list in a
 * RecyclerView that can be sorted by dragging. Meanwhile a background task builds the choices
 * offered by AppPickerDialog. Tapping edit on a row opens that dialog and writes the chosen entry
 * into the same actionItems list the adapter shows. finish() strips the unused placeholders and
 * saves the list under "list_main".
 */
package zentavan.controlcenterios.screenrecorderios;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import theme.PanelSlotAdapter;
import app.animation.ActivityTransitions;
import app.data.ActionCatalog;
import app.common.PermissionUtils;
import app.settings.resolution.AppPickerDialog;
import app.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PanelSettingActivity extends AppCompatActivity {


    private RecyclerView recyclerView;
    /**
     * Rows shown by actionAdapter. The adapter, the picker callback and finish() all read or
     * change this same list.
     */
    private ArrayList<AppInfo> actionItems;
    /**
     * Choices for the picker: six catalog actions followed by the launchable installed apps. The
     * list is filled off the UI thread.
     */
    private ArrayList<AppInfo> appItems;

    private PanelSlotAdapter actionAdapter;
    /**
     * Stays null until the background load in onCreate finishes, so edit taps before then do
     * nothing.
     */
    private AppPickerDialog actionDialog;
    /**
     * Created on the UI thread and used to delay the save after a drag ends.
     */
    private Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();
        // Walks from the end so removing an entry does not shift indices still to be visited.
        // Entries with action id 1052 and a null or empty icon URL match the blank rows added in
        // onCreate. Picked apps carry their package name in that field, so they are kept.
        for (int i = actionItems.size() - 1; i >= 0; i--) {
            AppInfo appInfo = actionItems.get(i);
            if (appInfo.getActionId() == 1052 && ((appInfo.getIconUrl() == null) ||
                    (appInfo.getIconUrl() != null && appInfo.getIconUrl().length() == 0)))
                actionItems.remove(i);
        }
        ((EasyTouchApplication) getApplicationContext()).saveList("list_main", actionItems);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideOutActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionUtils.checkPermissions(this);
        setContentView(R.layout.panel_setting_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        EasyTouchApplication app = (EasyTouchApplication) getApplication();
        app.loadActionList();
        actionItems = new ArrayList<>(app.getActionList());
        //Chuẩn hóa size lên 8
        for (int i = actionItems.size(); i < 8; i++) {
            // Fills slots from the current size up to index 7. A list of 5 gets three blank rows
            // at 5, 6 and 7; a list already holding 8 or more gets none.
            AppInfo appInfo = new AppInfo(1052, null, null);
            actionItems.add(appInfo);
        }

        Log.d("tester", "actionItems:" + actionItems.size());

        actionAdapter = new PanelSlotAdapter(this, actionItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(actionAdapter);
        // Rows can only be dragged up or down. ItemTouchHelper calls back into the adapter to move
        // them.
        final ItemTouchCallback callback = new ItemTouchCallback(actionAdapter);

        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);


        actionAdapter.setListener(new PanelSlotAdapter.ActionAdapterListener() {
            @Override
            public void onItemClick(View v, AppInfo data) {
            }

            @Override
            public void onDragHandleTouch(View view, int position, RecyclerView.ViewHolder viewHolder) {
                // Drags start from the row's handle rather than from a long press on the row.
                helper.startDrag(viewHolder);
            }

            @Override
            public void onEditItem(View view, final int position) {
                if (actionDialog != null) {
                    // The listener is replaced on each edit, so the chosen app lands in the row
                    // that was tapped.
                    actionDialog.setListener(new AppPickerDialog.AppSelectListener() {
                        @Override
                        public void onAppSelected(AppInfo appInfo) {
                            actionItems.set(position, appInfo);
                            actionAdapter.refreshItem(position);
                        }
                    });
                    PanelSettingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            actionDialog.show();
                        }
                    });

                }
            }

            @Override
            public void onItemLongClick(View v, AppInfo data) {

            }

        });

        appItems = new ArrayList<>();
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                final PackageManager pm = getPackageManager();
                appItems.add(ActionCatalog.SCREEN_RECORD);
                appItems.add(ActionCatalog.SCREENSHOT);
                appItems.add(ActionCatalog.FLASHLIGHT);
                appItems.add(ActionCatalog.CAMERA);
                appItems.add(ActionCatalog.CLOCK);
                appItems.add(ActionCatalog.CALCULATOR);
                // Only packages with a launch intent are offered. Each gets action id 1052, its
                // label as the name, and its package name stored in the icon URL field.
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo packageInfo : packages) {
                    if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null &&
                            !pm.getLaunchIntentForPackage(packageInfo.packageName).toString().isEmpty()) {
                        AppInfo appInfo = new AppInfo(1052, packageInfo.applicationInfo.loadLabel(pm).toString(), null);
                        appInfo.setIconUrl(packageInfo.packageName);
                        appItems.add(appInfo);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the UI thread after the list is complete, so the dialog is built from
                // the finished list.
                actionDialog = new AppPickerDialog(PanelSettingActivity.this, appItems);
            }
        }.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves rows as they are dragged and saves the order shortly after a drag ends.
     */
    public class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {

        PanelSlotAdapter adapter;

        public ItemTouchCallback(PanelSlotAdapter adapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reorders the adapter live each time the dragged row passes another row; nothing is
            // saved here.
            adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // A drop schedules persistItems 250 ms later, and picking a row up again inside
                // that window cancels it. For example, if a row is dropped and dragged again after
                // 100 ms, the order is saved only after the second drop.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.persistItems();
                    }
                }, 250);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                Log.d("tester", "start drag");
                handler.removeCallbacksAndMessages(null);
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        /**
         * Never triggered, since the swipe flags passed to the constructor are 0.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
