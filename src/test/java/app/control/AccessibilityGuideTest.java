package app.control;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.mellevex.service.MyAccessServices;
import com.mellevex.view.AnimatedDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import zentavan.controlcenterios.screenrecorderios.R;

import static android.accessibilityservice.AccessibilityService.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityGuideTest {
    /**
     * Prefix shared by the action strings that AccessibilityGuide and MyAccessServices handle.
     */
    private static final String P = "com.mellevex.assistivetouch_ACTION_";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearInstance() {
        // The static instance is reset, so a later test does not find this test's service.
        MyAccessServices.instance = null;
    }

    /**
     * Lists the app's service after another one. Whether it counts as on depends on enabled.
     */
    private void setService(int enabled) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, enabled);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/x.Service:" + app.getPackageName() + "/com.mellevex.service.MyAccessServices");
    }

    @Test
    public void actionGoesToTheServiceWhenOnAndToTheGuideWhenOff() {
        setService(1);
        MyAccessServices service = Robolectric.setupService(MyAccessServices.class);
        Dialog menu = new Dialog(app);
        menu.show();
        // With a running instance the action is performed at once and the open menu is dismissed;
        // a null menu is allowed.
        new AccessibilityGuide(app, menu, P + "RECENT_APP");
        new AccessibilityGuide(app, null, P + "POWER");
        assertFalse(menu.isShowing());
        assertEquals(Arrays.asList(GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_POWER_DIALOG),
                shadowOf(service).getGlobalActionsPerformed());

        // No running instance: the action travels as a service intent, which the service performs.
        MyAccessServices.instance = null;
        new AccessibilityGuide(app, null, P + "NOTIFICATION");
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(P + "NOTIFICATION", sent.getAction());
        assertEquals(MyAccessServices.class.getName(), sent.getComponent().getClassName());
        // Starting the service with the intent performs the action it carries.
        MyAccessServices started = Robolectric.buildService(MyAccessServices.class, sent).create().startCommand(0, 1).get();
        assertEquals(Collections.singletonList(GLOBAL_ACTION_NOTIFICATIONS), shadowOf(started).getGlobalActionsPerformed());

        // A menu built on AnimatedDialog fades out fast before back.
        AnimatedDialog fading = new AnimatedDialog(app) {};
        fading.setContentView(R.layout.accessiblity_guild_layout);
        fading.show();
        new AccessibilityGuide(app, fading, P + "BACK");
        // 100 ms is enough for the fade to finish and close the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(fading.isShowing());

        // Off (listed but the switch is 0): the guide explains, OK opens the accessibility settings.
        setService(0);
        // Samsung gets the guide with root_view, the new layout.
        ShadowBuild.setManufacturer("samsung");
        new AccessibilityGuide(app, null, P + "BACK");
        // While off, no action intent is sent to the service.
        assertNull(shadowOf(app).getNextStartedService());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide.findViewById(R.id.root_view));
        guide.findViewById(R.id.btnOk).performClick();
        assertFalse(guide.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void guideDependsOnMakerAndVersion() {
        setService(0);
        Dialog menu = new Dialog(app);
        menu.show();
        // Other makers on a new Android: straight to the settings with a toast.
        ShadowBuild.setManufacturer("Google");
        new AccessibilityGuide(app, menu, P + "POWER");
        // The open menu is dismissed before the settings open.
        assertFalse(menu.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.enable_accessibility), ShadowToast.getTextOfLatestToast());

        // Oppo: the old layout; cancel closes only the guide and opens nothing.
        ShadowBuild.setManufacturer("OPPO");
        menu.show();
        new AccessibilityGuide(app, menu, P + "POWER");
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNull(guide.findViewById(R.id.root_view));
        guide.findViewById(R.id.btnCancel).performClick();
        assertFalse(guide.isShowing());
        assertTrue(menu.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Any maker up to Android O gets the old guide too.
        ShadowBuild.setManufacturer("Google");
        // SDK 26 forces the old layout even on other makers. Each call builds a new guide dialog.
        ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 26);
        new AccessibilityGuide(app, null, P + "POWER");
        assertNotSame(guide, ShadowDialog.getLatestDialog());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.root_view));
    }

    @Test
    public void serviceDelaysBackAndScreenshotOnly() {
        MyAccessServices service = Robolectric.setupService(MyAccessServices.class);
        // Back fires 150 ms after its call and the screenshot 180 ms after, while an unknown
        // action does nothing: nothing at 149 ms, back at 150, the screenshot at 180.
        service.performAction(P + "BACK");
        service.performAction(P + "TAKE_SCREENSHOT");
        service.performAction(P + "UNKNOWN");
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(149));
        assertTrue(shadowOf(service).getGlobalActionsPerformed().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Collections.singletonList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK, GLOBAL_ACTION_TAKE_SCREENSHOT),
                shadowOf(service).getGlobalActionsPerformed());
    }
}
