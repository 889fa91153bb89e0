package zentavan.controlcenterios.screenrecorderios;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevex.view.ControlCenterLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.AppInfo;
import app.settings.resolution.AppPickerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Panel settings (slots, drag, edit through the picker, saved on leaving). */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Down time and event time are both now; the idle lets the drag's posted work run before the
     * next event.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only a launchable package gets a MAIN/LAUNCHER activity; "Lib" has none and must stay out of
     * the picker.
     */
    private void installApp(String packageName, String label, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Start");
            pm.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((AppInfo) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static void collectTiles(View view, List<String> tiles) {
        // Every class in com.mellevex.view whose name ends in ActionView counts as a tile.
        if (view.getClass().getName().matches("com\\.mellevex\\.view\\.\\w+ActionView")) {
            tiles.add(view.getClass().getSimpleName());
        }
        // Walks the whole tree depth first, so tiles come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTiles(((ViewGroup) view).getChildAt(i), tiles);
        }
    }

    private static String slotTitle(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.custom_button_layout_text)).getText().toString();
    }

    @Test
    public void slotsAreReorderedEditedAndSavedForThePanel() throws Exception {
        installApp("com.example.maps", "Maps", true);
        installApp("com.example.notes", "Notes", true);
        installApp("com.example.lib", "Lib", false);
        ShadowSettings.setCanDrawOverlays(true);
        SettingActivity hub = Robolectric.setupActivity(SettingActivity.class);
        hub.findViewById(R.id.bt_panel_setting_container).performClick();
        PanelSettingActivity panel = Robolectric.buildActivity(PanelSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        RecyclerView list = panel.findViewById(R.id.listView);
        // Eight slots; two of them are empty and are dropped on save.
        assertEquals(8, list.getAdapter().getItemCount());

        // Drag the flashlight row (slot 3) by its handle below the camera row.
        View flashRow = list.getLayoutManager().findViewByPosition(2);
        View handle = flashRow.findViewById(R.id.btn_drag);
        // List coordinates of the handle's centre: the row offset plus the handle offset within
        // the row, plus half its size.
        float x = flashRow.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = flashRow.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 3; step++) {
            // Three steps of half a row plus 2 px, so the drag passes more than a full row in
            // small moves.
            touch(list, MotionEvent.ACTION_MOVE, x, y + step * (flashRow.getHeight() / 2f + 2));
        }
        // The release at 1.5 rows plus 6 px lands past the camera row, which swaps slots 3 and 4.
        touch(list, MotionEvent.ACTION_UP, x, y + flashRow.getHeight() * 1.5f + 6);
        assertEquals("Camera", slotTitle(list, 2));
        assertEquals("Flashlight", slotTitle(list, 3));

        // Edit slot 1: the picker exists once the background app scan is done.
        View edit = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_edit);
        // The button is clicked again every 20 ms for up to 5 s, because it only opens the picker
        // once the scan has finished.
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AppPickerDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            edit.performClick();
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.listView);
        List<String> titles = titles(grid);
        // The six built-in actions come first in this fixed order, then the installed launchable
        // apps.
        assertEquals(Arrays.asList("Screen record", "Screenshot", "Flashlight", "Camera", "Clock", "Calculator"),
                titles.subList(0, 6));
        assertTrue(titles.contains("Maps") && titles.contains("Notes"));
        assertFalse(titles.contains("Lib"));

        ((SearchView) picker.findViewById(R.id.search)).setQuery("NOT", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Notes"), titles(grid));
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals("Notes", slotTitle(list, 0));

        // Leaving saves the slots without the two empty ones. (Robolectric's back skips an
        // overridden finish(), so leave the way back ends.) The panel shows them next time.
        panel.finish();
        List<String> tiles = new ArrayList<>();
        // A fresh layout reads the slots saved by finish().
        collectTiles(new ControlCenterLayout(app), tiles);
        // The six fixed toggles come first, then one tile per saved slot.
        assertEquals(Arrays.asList("CustomActionView", "CaptureActionView", "CameraActionView", "FlashActionView",
                "ClockActionView", "CalculatorActionView"), tiles.subList(6, tiles.size()));
    }
}
