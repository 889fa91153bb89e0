package com.mellevex.view;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.common.PrefsUtils;
import app.model.AppInfo;
import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The panel the edge handle opens, driven through ControlCenterService's touch listener.
 * The default screen is 320 x 470 px; the handle sits at the bottom edge.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ControlCenterService service;
    /**
     * The wall-clock time of the last handle touch down. drag() waits until 510 ms have passed
     * since it.
     */
    private long lastDrag;

    @Test
    public void handleOpensPanelWithSavedTilesAndItCloses() throws Exception {
        // pulled up, then back down less than min_distance (60 px): springs back open
        ControlCenterLayout panel = drag(465, 200, 250);
        assertNotNull(panel);
        // With no saved list, the slots hold these tiles in this order.
        assertEquals("CaptureActionView CaptureActionView FlashActionView CameraActionView "
                + "ClockActionView CalculatorActionView", tiles(panel));
        // Back closes the panel on key up. One second of looper time lets the close animation
        // remove the window.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertNull(panel());

        ((EasyTouchApplication) app).saveList("list_main", new ArrayList<>(Arrays.asList(
                new AppInfo(1010, "Flashlight", null), new AppInfo(1052, "App", "com.example.app"))));
        panel = drag(465, 200);
        // Only the saved entries fill slots. The remaining slots stay ViewStubs, which tiles()
        // skips.
        assertEquals("FlashActionView CustomActionView", tiles(panel));
        tap(panel, 160, 5); // above the panel
        idle(1000);
        assertNull(panel());

        // pulled up, then back down more than min_distance: slides out
        assertNull(drag(465, 200, 300));

        // turning the screen rebuilds an open panel in place, also with a transparent background
        PrefsUtils.putInt("_background", 1, app);
        drag(465, 200);
        // The panel is looked up again after the configuration change, because the open one is
        // rebuilt rather than kept.
        service.onConfigurationChanged(app.getResources().getConfiguration());
        assertNotNull(panel());
    }

    @Test
    public void panelTogglesFlipStateAndSayIt() throws Exception {
        // Each state is set to the opposite of what its toggle should produce, so the direction of
        // every flip is known.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ContentResolver.setMasterSyncAutomatically(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        setPolicyAccess(true);
        ControlCenterLayout panel = drag(465, 200);

        assertEquals("Wi-Fi off", clickForToast(panel, R.id.wifi_action));
        assertEquals("Bluetooth on", clickForToast(panel, R.id.bluetooth_action));
        assertEquals("Sync on", clickForToast(panel, R.id.sync_action));
        assertEquals("Auto-rotate on", clickForToast(panel, R.id.action_rotate));
        assertEquals("Silent mode on", clickForToast(panel, R.id.action_silent));
        idle(400);
        assertFalse(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // silent without policy access: nothing changes, the panel closes and access is asked for
        setPolicyAccess(false);
        // The ringer is already silent, and a silent click without policy access must leave it
        // that way.
        panel.findViewById(R.id.action_silent).performClick();
        idle(1000);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertNull(panel());
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", nextActivity().getAction());

        panel = drag(465, 200);
        panel.findViewById(R.id.airplane_action).performClick();
        idle(1000);
        assertNull(panel());
        assertEquals("android.settings.AIRPLANE_MODE_SETTINGS", nextActivity().getAction());
    }

    @Test
    public void brightnessAndVolumeBars() throws Exception {
        // Manual mode at 200, so the auto switch in the expanded bar has something to change.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        setPolicyAccess(true);
        ControlCenterLayout panel = drag(465, 200);
        VerticalSeekBar brightness = panel.findViewById(R.id.seekbar_brightness);
        VerticalSeekBar volume = panel.findViewById(R.id.seekbar_volume);
        assertEquals(R.drawable.ic_brightness, icon(panel, R.id.icon_brightness));

        // 140 px bars: a finger at 126 px is 10% up, at 70 px halfway
        touchBar(brightness, MotionEvent.ACTION_DOWN, 126);
        touchBar(brightness, MotionEvent.ACTION_UP, 126);
        touchBar(volume, MotionEvent.ACTION_DOWN, 70);
        touchBar(volume, MotionEvent.ACTION_UP, 70);
        idle(100);
        // With 140 px bars the value is 255 - y * 255 / 140 in integer steps. At 126 px that is
        // 255 - 229 = 26.
        assertEquals(26, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(R.drawable.ic_brightness_0, icon(panel, R.id.icon_brightness));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At 70 px the bar reads 255 - 127 = 128, scaled to the stream's range.
        assertEquals(128 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 255,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_1, icon(panel, R.id.icon_volume));

        // The finger is held for 1 s of looper time, past the long-press timeout.
        longPress(brightness);
        // The expanded bar is added as the panel's last child and hides mainLayout.
        assertTrue(panel.getChildAt(panel.getChildCount() - 1) instanceof BrightnessExpandedLayout);
        assertEquals(View.GONE, panel.mainLayout.getVisibility());
        panel.findViewById(R.id.auto_brightness_expanded).performClick();
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        panel.performClick(); // a tap beside it closes the expanded bar
        longPress(volume);
        assertTrue(panel.getChildAt(panel.getChildCount() - 1) instanceof VolumeExpandedLayout);
        panel.performClick();
        assertEquals(View.VISIBLE, panel.mainLayout.getVisibility());

        // without policy access a volume touch closes the panel and opens the access settings
        setPolicyAccess(false);
        // y 0 is the top of the bar, which is the full value. This is why the grant-only case
        // below expects the maximum volume.
        touchBar(volume, MotionEvent.ACTION_DOWN, 0);
        touchBar(volume, MotionEvent.ACTION_UP, 0);
        idle(1000);
        assertNull(panel());
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", nextActivity().getAction());

        // the volume needs policy access only, not the write-settings grant
        setPolicyAccess(true);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The earlier volume touch closed the panel, so it is opened again.
        volume = drag(465, 200).findViewById(R.id.seekbar_volume);
        touchBar(volume, MotionEvent.ACTION_DOWN, 0);
        touchBar(volume, MotionEvent.ACTION_UP, 0);
        idle(100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timeoutTileSetsScreenOffTimeoutAndPanelComesBack() throws Exception {
        ControlCenterLayout panel = drag(465, 200);
        ScreenTimeOutLayout picker = panel.findViewById(R.id.screen_timeout_layout);
        panel.findViewById(R.id.action_time_out).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, panel.mainLayout.getVisibility());
        // Each option's tag is its timeout in milliseconds as a string.
        picker.findViewWithTag("60000").performClick();
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.VISIBLE, panel.mainLayout.getVisibility());

        // without the write-settings grant a pick writes nothing and asks for the grant
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        panel.findViewById(R.id.action_time_out).performClick();
        picker.findViewWithTag("600000").performClick();
        // The value stays 60000 from the first pick.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextActivity().getAction());
        // Asking for the write-settings grant leaves the panel open, unlike asking for policy
        // access.
        assertEquals(View.VISIBLE, panel.mainLayout.getVisibility());
    }

    @Test
    public void releaseDismissesOnlyPastMinDistanceFromTheDragExtreme() {
        // Sides are indexed 0 top, 1 left, 2 right, 3 bottom, the same as in release() and the
        // slide animations below.
        String[] slides = {"up", "left", "right", "down"};
        int min = app.getResources().getDimensionPixelSize(R.dimen.min_distance);
        for (int side = 0; side < 4; side++) {
            // top and left close when the finger goes back up/left from its furthest point,
            // right and bottom when it goes right/down from its nearest point
            int sign = side < 2 ? -1 : 1;
            // An offset of exactly min_distance keeps the panel open. Only min_distance + 1 closes
            // it.
            assertNull(slides[side], release(side, sign * min).mainLayout.getAnimation());
            ControlCenterLayout closed = release(side, sign * (min + 1));
            Animation[] out = {closed.slideUpAnimation, closed.slideLeftAnimation, closed.slideRightAnimation, closed.slideDownAnimation};
            assertSame(slides[side], out[side], closed.mainLayout.getAnimation());
            // Going just as far the other way is a pull further out, and the panel stays open.
            assertNull(slides[side], release(side, -sign * (min + 1)).mainLayout.getAnimation());
        }
        // a release that was no drag at all closes the panel at once
        ControlCenterLayout panel = new ControlCenterLayout(app);
        int[] collapsed = {0};
        panel.dismissListener = () -> collapsed[0]++;
        long t = SystemClock.uptimeMillis();
        // The view argument is null, and down and up come at the same point with no move in
        // between.
        panel.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        panel.onTouch(null, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 300, 0));
        assertEquals(1, collapsed[0]);
    }

    /** A panel on side, pulled out to 235 px on its axis, then released offset px from there. */
    private ControlCenterLayout release(int side, int offset) {
        // A bare panel outside any window, sized with setScreenSize instead of a display.
        ControlCenterLayout panel = new ControlCenterLayout(app);
        panel.position = side;
        panel.setScreenSize(320, 470);
        boolean vertical = side == 0 || side == 3;
        long t = SystemClock.uptimeMillis();
        // The finger moves 100 px toward 235: top and left start at 135, right and bottom at 335.
        // The release then lands offset px from 235.
        int[] path = {side < 2 ? 135 : 335, 235, 235 + offset};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            panel.onTouch(null, MotionEvent.obtain(t, t, actions[i], vertical ? 160 : path[i], vertical ? path[i] : 160, 0));
            // Each event is followed by setControlViewScrolling(true), so the release is judged as
            // the end of a drag. The no-drag release below leaves this out and closes the panel at
            // once.
            panel.setControlViewScrolling(true);
        }
        return panel;
    }

    @Test
    public void seekBarConvertsBetweenDeviceAndViewScale() {
        // device maximum 100: the view keeps its 255 steps
        VerticalSeekBar bar = new VerticalSeekBar(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "100").build());
        int[] reported = {-1};
        bar.setSeekbarChangedListener((b, value) -> reported[0] = value);
        bar.setProgress(50);
        assertEquals(127, bar.getProgress());
        // A 255 px bar makes one pixel one step. A touch at 55 gives 255 - 55 = 200, reported as
        // 200 * 100 / 255 = 78.
        bar.layout(0, 0, 10, 255);
        touchBar(bar, MotionEvent.ACTION_DOWN, 55);
        assertEquals(200, bar.getProgress());
        assertEquals(200 * 100 / 255, reported[0]);
        touchBar(bar, MotionEvent.ACTION_MOVE, -40); // above the bar counts as the top
        assertEquals(100, reported[0]);
        touchBar(bar, MotionEvent.ACTION_UP, 400); // below it as the bottom
        assertEquals(0, reported[0]);
        bar.setMax(15); // a new device maximum on the same view scale
        bar.setProgress(15);
        assertEquals(255, bar.getProgress());
        // A touch at 128 gives 127 steps, reported as 127 * 15 / 255 = 7.
        touchBar(bar, MotionEvent.ACTION_DOWN, 128);
        assertEquals(127 * 15 / 255, reported[0]);
        bar.setEnabled(false);
        touchBar(bar, MotionEvent.ACTION_DOWN, 0);
        // While the bar is disabled, touches leave the progress at its earlier 127.
        assertEquals(127, bar.getProgress());

        // device maximum above 255: the view takes the device's finer scale
        VerticalSeekBar fine = new VerticalSeekBar(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, "1023").build());
        fine.setSeekbarChangedListener((b, value) -> reported[0] = value);
        fine.setProgress(512);
        assertEquals(512, fine.getProgress());
        // On a 1023 px bar at device scale, a touch at 23 gives 1023 - 23 = 1000.
        fine.layout(0, 0, 10, 1023);
        touchBar(fine, MotionEvent.ACTION_DOWN, 23);
        assertEquals(1000, reported[0]);
    }

    private ControlCenterLayout drag(int... ys) throws InterruptedException {
        // the handle ignores a touch down within 500 ms (wall clock) of the last one it took
        Thread.sleep(Math.max(0, lastDrag + 510 - System.currentTimeMillis()));
        // The service is started once per test and reused. The handle is looked up again on every
        // drag.
        if (service == null) {
            service = Robolectric.buildService(ControlCenterService.class,
                    new Intent("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        }
        View head = null;
        for (View v : windowViews()) {
            if (v instanceof ChatHeadView) head = v;
        }
        long down = SystemClock.uptimeMillis();
        // One down at ys[0], then moves in 25 px steps through each later y, then an up at the
        // last y. Each step idles 16 ms of looper time.
        service.onTouch(head, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, ys[0], 0));
        lastDrag = System.currentTimeMillis();
        idle(16);
        assertNotNull("touching the handle attaches the panel", panel());
        for (int i = 1; i < ys.length; i++) {
            // The moves never overshoot a target. From 465 to 200 they pass 440, 415, and so on
            // down to 215, and the UP then lands at 200.
            int step = ys[i] > ys[i - 1] ? 25 : -25;
            for (int y = ys[i - 1] + step; step > 0 ? y <= ys[i] : y >= ys[i]; y += step) {
                service.onTouch(head, MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 160, y, 0));
                idle(16);
            }
        }
        service.onTouch(head, MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 160, ys[ys.length - 1], 0));
        // One second of looper time lets the open or slide-out animation finish before the window
        // is read.
        idle(1000);
        return panel();
    }

    private ControlCenterLayout panel() {
        for (View v : windowViews()) {
            if (v instanceof ControlCenterLayout) return (ControlCenterLayout) v;
        }
        return null;
    }

    private java.util.List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** Class names of the tiles inflated into the two rows of slots. */
    private static String tiles(ControlCenterLayout panel) {
        // The second row is found from view_control_8's parent, and the first row is the sibling
        // just before it.
        ViewGroup row2 = (ViewGroup) panel.findViewById(R.id.view_control_8).getParent();
        ViewGroup rows = (ViewGroup) row2.getParent();
        ViewGroup row1 = (ViewGroup) rows.getChildAt(rows.indexOfChild(row2) - 1);
        StringBuilder names = new StringBuilder();
        for (ViewGroup row : new ViewGroup[]{row1, row2}) {
            for (int i = 0; i < row.getChildCount(); i++) {
                if (!(row.getChildAt(i) instanceof ViewStub)) names.append(' ').append(row.getChildAt(i).getClass().getSimpleName());
            }
        }
        return names.toString().trim();
    }

    private static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void touchBar(View bar, int action, float y) {
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    private static void longPress(View bar) {
        touchBar(bar, MotionEvent.ACTION_DOWN, 70);
        idle(1000);
        touchBar(bar, MotionEvent.ACTION_UP, 70);
        idle(100);
    }

    private static String clickForToast(ControlCenterLayout panel, int tileId) {
        panel.findViewById(tileId).performClick();
        // Reads the toast's custom view. The click must show a toast, or getLatestToast() returns
        // null.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static int icon(View panel, int id) {
        // The drawable is identified by the resource id it was created from.
        return shadowOf(((ImageView) panel.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void setPolicyAccess(boolean granted) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(granted);
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock and runs tasks that fall due. It does not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
