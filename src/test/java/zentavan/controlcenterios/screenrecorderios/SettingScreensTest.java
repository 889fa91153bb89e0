package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mellevex.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.common.PrefsUtils;
import app.settings.resolution.ResolutionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub, display settings and recorder settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next activity intent the shadow recorded and checks its target class. Each call
     * uses up one intent, so calls must follow the clicks in the same order.
     */
    private static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reaches the hub through Main's button, so the hub starts from the intent Main actually
     * sends.
     */
    private static SettingActivity openHub() {
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.btn_settings).performClick();
        return Robolectric.buildActivity(SettingActivity.class, nextStarted(main, SettingActivity.class)).setup().get();
    }

    /** Drags the bar's thumb from its left end to its right end. */
    private static void dragToEnd(SeekBar bar) {
        // A press at the left edge (x 0), then a move and a release at the right edge (x equals
        // the width).
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[i],
                    i == 0 ? 0 : bar.getWidth(), bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        // Runs work the bar's listeners posted to the main thread, so its effects are in place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertServiceTold(String action) {
        // Takes the next started service, so each setting change needs exactly one call here, in
        // order.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
        assertEquals(action, started.getAction());
    }

    private static String rowValue(Activity screen, int row) {
        return ((TextView) screen.findViewById(row).findViewById(R.id.txtValue)).getText().toString();
    }

    @Test
    public void hubOpensPanelAndDisplaySettingsAndBackCloses() {
        SettingActivity hub = openHub();
        hub.findViewById(R.id.bt_panel_setting_container).performClick();
        nextStarted(hub, PanelSettingActivity.class);
        hub.findViewById(R.id.bt_display_setting_container).performClick();
        nextStarted(hub, SettingsActivity.class);
        assertFalse(hub.isFinishing());
        hub.findViewById(R.id.setting_layout_back_container).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void displaySettingsSaveEachChangeAndTellTheService() {
        PrefsUtils.putInt("postion_chathead", 7, app); // unknown edge: no radio is checked
        SettingActivity hub = openHub();
        hub.findViewById(R.id.bt_display_setting_container).performClick();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                nextStarted(hub, SettingsActivity.class)).setup();
        SettingsActivity display = controller.get();
        // -1 is RadioGroup's id when no button is checked.
        assertEquals(-1, ((RadioGroup) display.findViewById(R.id.choose_position)).getCheckedRadioButtonId());

        String restart = "com.truiton.foregroundservice.action.startforeground";
        display.findViewById(R.id.left).performClick();
        // Each default passed to a getter differs from the value asserted, so a missing save fails
        // the check.
        assertEquals(1, PrefsUtils.getInt("postion_chathead", 3, app));
        assertServiceTold(restart);
        display.findViewById(R.id.bottom).performClick();
        assertEquals(3, PrefsUtils.getInt("postion_chathead", 3, app));
        assertServiceTold(restart);

        String repaint = restart + ".changecolor";
        dragToEnd((SeekBar) display.findViewById(R.id.seekbar_color));
        assertEquals(Color.BLACK, PrefsUtils.getInt("_color", 0, app));
        assertServiceTold(repaint);
        dragToEnd((SeekBar) display.findViewById(R.id.seekbar_alpha));
        assertEquals(0, PrefsUtils.getInt("_alpha", 134, app));
        assertServiceTold(repaint);
        Resources res = display.getResources();
        dragToEnd((SeekBar) display.findViewById(R.id.seekbar_width));
        // At the right end the saved width is the min offset plus the max offset; for example, 20
        // px and 100 px give 120.
        assertEquals(res.getDimensionPixelOffset(R.dimen.tab_bar_width_min)
                + res.getDimensionPixelOffset(R.dimen.tab_bar_width_max), PrefsUtils.getWidthHeight("_width", 0, app));
        assertServiceTold(repaint);
        dragToEnd((SeekBar) display.findViewById(R.id.seekbar_height));
        assertEquals(res.getDimensionPixelOffset(R.dimen.tab_bar_height_min)
                + res.getDimensionPixelOffset(R.dimen.tab_bar_height_max), PrefsUtils.getWidthHeight("_height", 0, app));
        assertServiceTold(repaint);

        // Broadcasts are counted from the start of the test. The screen must send only this start
        // and stop pair, in this order, and only once it pauses.
        controller.pause();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.truiton.foregroundservice.action.change.position.start", sent.get(0).getAction());
        assertEquals("com.truiton.foregroundservice.action.change.position.stop", sent.get(1).getAction());
    }

    @Test
    public void recorderSettingsShowSaveAndAskForPermissions() {
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.btn_recorder_settings).performClick();
        Activity recorder = Robolectric.buildActivity(ScreenRecorderSettingActivity.class,
                nextStarted(main, ScreenRecorderSettingActivity.class)).setup().get();
        // The permission request comes from setup alone, with no click.
        assertEquals(123, shadowOf(recorder).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(recorder).getLastRequestedPermission().requestedPermissions));
        // These are the values shown when nothing has been saved yet.
        assertEquals("1080P", rowValue(recorder, R.id.resolution));
        assertEquals("8 Mbps", rowValue(recorder, R.id.bit_rate));
        assertEquals("25 FPS", rowValue(recorder, R.id.frame_rate));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Screen Recorder").getAbsolutePath(),
                rowValue(recorder, R.id.save_path));

        // Pick 720P, then 30 FPS: each row click opens the dialog, its OK saves the pick.
        int[][] picks = {{R.id.resolution, 4}, {R.id.frame_rate, 3}};
        for (int[] pick : picks) {
            recorder.findViewById(pick[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ResolutionDialog && dialog.isShowing());
            // Lets the dialog's posted work run, so the list rows exist before getChildAt.
            shadowOf(Looper.getMainLooper()).idle();
            ListView options = dialog.findViewById(R.id.listView);
            options.performItemClick(options.getChildAt(pick[1]), pick[1], pick[1]);
            dialog.findViewById(R.id.btnCancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(720, PrefsUtils.getInt(PrefsUtils.resolutionKey, 0, app));
        assertEquals("720P", rowValue(recorder, R.id.resolution));
        assertEquals(30, PrefsUtils.getInt(PrefsUtils.frameRateKey, 0, app));
        assertEquals("30 FPS", rowValue(recorder, R.id.frame_rate));
        // Changing resolution and frame rate leaves the bit rate as it was.
        assertEquals("8 Mbps", rowValue(recorder, R.id.bit_rate));
    }
}
