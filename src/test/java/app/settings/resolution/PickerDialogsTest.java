package app.settings.resolution;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import zentavan.controlcenterios.screenrecorderios.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> picked = new ArrayList<>();

    /**
     * Builds a fresh cell through the adapter, so the checks need no laid-out grid.
     */
    private View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void themeDialogShowsTheThemesAndReportsTheTap() {
        ThemeDialog dialog = new ThemeDialog(app, 0);
        dialog.setListener(picked::add);
        // The dialog shows itself in its constructor; no show() is needed.
        assertTrue(dialog.isShowing());
        GridView grid = dialog.findViewById(R.id.theme_activity_gv_icon);
        assertEquals(3, grid.getCount());
        ImageView third = cell(grid, 2).findViewById(R.id.theme_item_layout_img);
        assertEquals(R.drawable.theme_3, shadowOf(third.getDrawable()).getCreatedFromResId());
        // A tap reports the tapped position and closes the dialog.
        grid.performItemClick(cell(grid, 2), 2, 2);
        assertEquals(List.of(2), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void actionPickerShowsPopupOrGestureActionsAndReportsTheTap() {
        ActionPickerDialog gesture = new ActionPickerDialog(app, ActionPickerDialog.ActionType.GESTURE_ACTION);
        // Gesture actions make three cells and popup actions six.
        assertEquals(3, ((GridView) gesture.findViewById(R.id.select_action_gv_icon)).getCount());

        ActionPickerDialog popup = new ActionPickerDialog(app, ActionPickerDialog.ActionType.POPUP_ACTION);
        popup.setListener(picked::add);
        GridView grid = popup.findViewById(R.id.select_action_gv_icon);
        assertEquals(6, grid.getCount());
        // Clock is the fifth popup action, and its cell uses the catalog's icon.
        View clock = cell(grid, 4);
        assertEquals("Clock", ((TextView) clock.findViewById(R.id.custom_button_layout_text)).getText().toString());
        ImageView icon = clock.findViewById(R.id.custom_button_layout_img);
        assertEquals(R.drawable.action_clock, shadowOf(icon.getDrawable()).getCreatedFromResId());
        grid.performItemClick(clock, 4, 4);
        assertEquals(List.of(4), picked);
        assertFalse(popup.isShowing());
    }
}
