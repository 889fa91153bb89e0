package zentavan.controlcenterios.screenrecorderios;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;

import app.common.PrefsUtils;

import com.mellevex.service.ControlCenterService;
import com.mellevex.view.ChatHeadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash leads to Main, whose switch turns the control center service and its edge
 * handle on and off; the handle takes the saved edge, size, colour and alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterSwitchTest {
    /**
     * Action the switch sends to start the service; the edge loop below sends the same one to
     * reuse a single service instance.
     */
    private static final String START = "com.truiton.foregroundservice.action.startforeground";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensMainAfterAboutThreeSeconds() throws Exception {
        // the first activity of a fresh sandbox takes seconds to build: warm up so the clock below
        // measures the splash's own wait
        Robolectric.buildActivity(SplashActivity.class).setup().destroy();
        // The clock starts only after the warm-up, so the 2900 ms floor below covers just the
        // splash's own wait.
        long start = System.currentTimeMillis();
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = null;
        // idling all along would deliver a (failing) ad load at once and end the wait early
        while (next == null && System.currentTimeMillis() - start < 15000) {
            // Polls every 50 ms for at most 15 s; next stays null until the splash starts Main.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // 2900 leaves 100 ms of slack under the three-second wait the test name expects.
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainTurnsControlCenterOnAndOff() {
        Main main = Robolectric.setupActivity(Main.class);
        SwitchCompat onOff = main.findViewById(R.id.switch_control_center);
        onOff.performClick();
        // Without overlay permission the click only opens the overlay settings page: the switch
        // stays off and no service starts.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(onOff.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        PrefsUtils.putInt("postion_chathead", 1, app);
        PrefsUtils.putWidthHeight("_width", 200, app);
        PrefsUtils.putWidthHeight("_height", 10, app);
        PrefsUtils.putInt("_color", Color.RED, app);
        PrefsUtils.putInt("_alpha", 51, app);
        PrefsUtils.putInt("y_location", -40, app);
        PrefsUtils.putInt("x_location", 33, app); // not used on a side edge
        onOff.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(START, start.getAction());
        // Flags 0 and start id 1; the stop intent below is delivered to this same service with
        // start id 2.
        ServiceController<ControlCenterService> service = Robolectric.buildService(ControlCenterService.class, start).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(Main.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ChatHeadView head = handle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        // Saved edge 1 is the left side, centred vertically.
        assertEquals(Gravity.LEFT | Gravity.CENTER, params.gravity);
        // On a side edge the saved width 200 becomes the window height and the saved height 10
        // becomes the bar's width.
        assertEquals(200, params.height);
        // Saved alpha 51 becomes 51 / 255 = 0.2.
        assertEquals(0.2f, params.alpha, 0.001f);
        assertEquals(0, params.x);
        assertEquals(-40, params.y);
        View bar = head.getChildAt(0);
        assertEquals(10, bar.getLayoutParams().width);
        assertEquals(Color.RED, ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());

        // off asks first: cancel keeps it running, OK stops it
        onOff.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btCancel).performClick();
        assertTrue(onOff.isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        onOff.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        assertFalse(onOff.isChecked());
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("com.truiton.foregroundservice.action.stopforeground", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // Once the service is destroyed, no ChatHeadView is left in the window manager.
        assertNull(handle());
    }

    @Test
    public void handleTakesSavedSizeGravityAndAlphaPerEdge() {
        PrefsUtils.putWidthHeight("_width", 150, app);
        PrefsUtils.putWidthHeight("_height", 12, app);
        PrefsUtils.putInt("x_location", 33, app);
        PrefsUtils.putInt("y_location", -40, app);
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
        // Indexed by saved edge: 0 top, 1 left, 2 right, 3 bottom.
        int[] gravities = {Gravity.TOP | Gravity.CENTER, Gravity.LEFT | Gravity.CENTER, Gravity.RIGHT | Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER};
        for (int edge = 0; edge < 4; edge++) {
            PrefsUtils.putInt("postion_chathead", edge, app);
            // Each pass uses a new start id, edge + 1, on the same service.
            service.onStartCommand(new Intent(START), 0, edge + 1);
            // Idle so the handle for the new edge is in the window manager before handle() looks
            // for it.
            shadowOf(Looper.getMainLooper()).idle();
            ChatHeadView head = handle();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
            View bar = head.getChildAt(0);
            boolean side = edge == 1 || edge == 2;
            assertEquals(gravities[edge], params.gravity);
            // the saved width is the handle's length along its edge, the saved height its thickness
            assertEquals(150, side ? params.height : params.width);
            assertEquals(12, side ? bar.getLayoutParams().width : bar.getLayoutParams().height);
            // only the coordinate along the edge is restored
            assertEquals(side ? 0 : 33, params.x);
            assertEquals(side ? -40 : 0, params.y);
            // no saved colour or alpha: light grey at 134/255
            assertEquals(Color.rgb(219, 219, 219), ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
            // 134 / 255 is about 0.525.
            assertEquals(134 / 255f, params.alpha, 0.001f);
        }
        // an unknown edge still gets the bottom handle
        PrefsUtils.putInt("postion_chathead", 7, app);
        service.onStartCommand(new Intent(START), 0, 9);
        shadowOf(Looper.getMainLooper()).idle();
        // Edge 7 gets the bottom animation, and its thickness comes from tab_bar_height rather
        // than the saved 12.
        assertEquals(R.style.ActionViewAnimationBottom, ((WindowManager.LayoutParams) handle().getLayoutParams()).windowAnimations);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.tab_bar_height), handle().getChildAt(0).getLayoutParams().height);
    }

    /**
     * First ChatHeadView among the views added to the window manager, or null when none is there.
     */
    private ChatHeadView handle() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view instanceof ChatHeadView) return (ChatHeadView) view;
        }
        return null;
    }
}
