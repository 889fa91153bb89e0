package com.mellevex.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mellevex.service.ControlCenterService;
import com.mellevex.service.NotificationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import app.common.PrefsUtils;
import app.control.ScreenshotController;
import app.model.AppInfo;
import zentavan.controlcenterios.screenrecorderios.ChooseAppActivity;
import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.R;
import zentavan.controlcenterios.screenrecorderios.TransparentActivity;
import zentavan.controlcenterios.screenrecorderios.TransparentScreenRecordActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The tiles of the open panel: flash, camera/clock/calculator, app slot, screenshot, record and music. */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelTilesTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String ACTION_START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private static final String ACTION_STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
    private final Application app = RuntimeEnvironment.getApplication();

    private ControlCenterService service;

    private long lastOpen;

    private ControlCenterLayout openPanel() throws InterruptedException {
        if (service == null) {
            Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            service = Robolectric.buildService(ControlCenterService.class,
                    new Intent("com.truiton.foregroundservice.action.startforeground")).create().startCommand(0, 1).get();
        }
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The first window view is taken as the edge handle.
        View handle = wm.getViews().get(0);
        // One second of looper time lets a previous panel finish closing before the next drag.
        idle(1000);
        // The handle ignores a touch down within 500 ms (wall clock) of the last one it took.
        Thread.sleep(Math.max(0, lastOpen + 510 - System.currentTimeMillis()));
        // Pull the panel up from the bottom handle.
        service.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 1900, 0));
        lastOpen = System.currentTimeMillis();
        service.onTouch(handle, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        service.onTouch(handle, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 300, 600, 0));
        // idle(0) runs due tasks without advancing time, and this is enough to attach the panel.
        idle(0);
        for (View v : wm.getViews()) if (v instanceof ControlCenterLayout) return (ControlCenterLayout) v;
        throw new AssertionError("panel not attached");
    }

    @After
    public void tearDown() {
        Compatibility.clearBehaviorChangeDelegate();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first, with the parent before its children. find() throws IndexOutOfBoundsException
     * when nothing matches.
     */
    private static <T extends View> ArrayList<T> findAll(View root, Class<T> type, ArrayList<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) findAll(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return findAll(root, type, new ArrayList<T>()).get(0);
    }

    /**
     * Adds an activity with a MAIN/LAUNCHER filter, so the package appears among the launchable
     * apps.
     */
    private void installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void flashTileTogglesTorchAndLongPressOpensStrobe() throws Exception {
        CameraManager cm = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        ControlCenterLayout panel = openPanel();
        FlashActionView flash = find(panel, FlashActionView.class);

        // Every click flips the torch and the application's flashlightOn flag together.
        flash.performClick();
        assertTrue(shadowOf(cm).getTorchMode("0"));
        assertTrue(((EasyTouchApplication) app).flashlightOn);
        flash.performClick();
        assertFalse(shadowOf(cm).getTorchMode("0"));
        assertFalse(((EasyTouchApplication) app).flashlightOn);

        flash.performLongClick();
        idle(100);
        FlashExpandedLayout strobe = find(panel, FlashExpandedLayout.class);
        assertEquals(View.GONE, panel.mainLayout.getVisibility());
        // Touching the middle of the bar (max 1000) sets a 500 ms period.
        strobe.flashSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, strobe.flashSeekBar.getHeight() / 2f, 0));
        assertEquals(500, strobe.blinkAnimation.getDuration());
        final ArrayList<long[]> torch = new ArrayList<>();
        cm.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String id, boolean on) {
                torch.add(new long[]{SystemClock.uptimeMillis(), on ? 1 : 0});
            }
        }, null);
        strobe.flashToggle.performClick();
        idle(100);
        assertEquals("strobe on: torch on, then off one period later", 2, torch.size());
        assertEquals(1, torch.get(0)[1]);
        assertEquals(0, torch.get(1)[1]);
        // The off change must come 500 ms after the on change, within 50 ms either way. Both times
        // are uptime, which idle advances.
        assertEquals(500, torch.get(1)[0] - torch.get(0)[0], 50);
        strobe.flashToggle.performClick();
        idle(0);
        assertEquals("strobe off ends the blinking with the torch off", 0, torch.get(torch.size() - 1)[1]);
        assertTrue(strobe.blinkAnimation.hasEnded());

        // The bottom of the bar gives the shortest period, not a blink every frame.
        strobe.flashSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, strobe.flashSeekBar.getHeight(), 0));
        assertEquals(50, strobe.blinkAnimation.getDuration());
        // Back closes the strobe, then the panel; closing a running strobe ends it with the torch off.
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(1000);
        panel = openPanel();
        find(panel, FlashActionView.class).performLongClick();
        idle(100);
        strobe = find(panel, FlashExpandedLayout.class);
        strobe.flashToggle.performClick();
        idle(100);
        assertFalse(strobe.blinkAnimation.hasEnded());
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Here a single Back is enough to detach the strobe, stop the blinking and turn the torch
        // off.
        assertFalse(strobe.isAttachedToWindow());
        assertTrue(strobe.blinkAnimation.hasEnded());
        assertFalse(shadowOf(cm).getTorchMode("0"));
    }

    @Test
    public void cameraClockCalculatorTilesLaunchSavedAppOrChooser() throws Exception {
        installApp("com.example.clock");
        PrefsUtils.putString("clock_package", "com.example.clock", app);
        // This package is not installed, so the camera tap falls back to the image-capture intent.
        // The calculator has no saved package, so its tap opens the chooser.
        PrefsUtils.putString("camera_package", "com.example.gone", app); // uninstalled since
        ControlCenterLayout panel = openPanel();

        find(panel, ClockActionView.class).performClick();
        idle(500);
        assertEquals("com.example.clock", nextStarted().getComponent().getPackageName());

        // Every tile is tapped on a freshly opened panel.
        find(openPanel(), CameraActionView.class).performClick();
        idle(500);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());

        find(openPanel(), CalculatorActionView.class).performClick();
        idle(500);
        Intent chooser = nextStarted();
        assertEquals(ChooseAppActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals("calculator_package", chooser.getStringExtra("key"));
        assertEquals("Choose Calculator App", chooser.getStringExtra("title"));

        find(openPanel(), ClockActionView.class).performLongClick();
        idle(500);
        assertEquals("clock_package", nextStarted().getStringExtra("key"));

        // A long press and release opens the chooser alone, not the tap's app as well.
        for (Class<? extends View> type : Arrays.asList(ClockActionView.class, CameraActionView.class, CalculatorActionView.class)) {
            final View tile = find(openPanel(), type);
            tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // The finger lifts just after the long press, before the panel has slid away.
            new Handler(Looper.getMainLooper()).postDelayed(() -> tile.dispatchTouchEvent(
                    MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 5, 5, 0)), ViewConfiguration.getLongPressTimeout() + 1);
            idle(1000);
            assertEquals(ChooseAppActivity.class.getName(), nextStarted().getComponent().getClassName());
            // A second started activity would be the app that a tap opens.
            assertNull(type.getSimpleName(), nextStarted());
        }

        // The chooser lists launchable apps and saves the pick under the key.
        installApp("com.example.calc");
        // Reuses the calculator tap's chooser intent, so the pick is saved under
        // "calculator_package".
        Robolectric.buildActivity(ChooseAppActivity.class, chooser).setup();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.listView);
        idle(100);
        for (int i = 0; i < grid.getChildCount(); i++) {
            AppInfo row = (AppInfo) grid.getItemAtPosition(i);
            // This assumes every item has a child view at the same index, meaning the whole grid
            // is laid out.
            if ("com.example.calc".equals(row.getPackageName())) grid.getChildAt(i).performClick();
        }
        assertEquals("com.example.calc", PrefsUtils.getString("calculator_package", app));
    }

    @Test
    public void appSlotShowsIconAndLaunchesApp() throws Exception {
        installApp("com.example.notes");
        ColorDrawable notesIcon = new ColorDrawable(0xff00ff00);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
        AppInfo notes = new AppInfo(1052, "Notes", null);
        notes.setIconUrl("com.example.notes");
        ((EasyTouchApplication) app).saveList("list_main", new ArrayList<>(Arrays.asList(notes, new AppInfo(1052, null, null))));
        ControlCenterLayout panel = openPanel();
        ArrayList<CustomActionView> slots = findAll(panel, CustomActionView.class, new ArrayList<CustomActionView>());
        assertEquals(2, slots.size());
        // The icon arrives off the main thread. Polling is capped at 50 x 20 ms, and the looper
        // runs on each pass to apply it.
        for (int i = 0; i < 50 && slots.get(0).getDrawable() != notesIcon; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertSame(notesIcon, slots.get(0).getDrawable());
        assertEquals(R.drawable.action_add, shadowOf(slots.get(1).getDrawable()).getCreatedFromResId());

        slots.get(1).performClick();
        idle(500);
        assertNull("an empty slot opens nothing", nextStarted());
        // An empty slot opens nothing and leaves the panel open.
        assertTrue(panel.isAttachedToWindow());
        slots.get(0).performClick();
        idle(500);
        assertEquals("com.example.notes", nextStarted().getComponent().getPackageName());
    }

    private Intent tapCaptureTile(int id) throws Exception {
        openPanel().findViewById(id).performClick();
        idle(1000);
        return nextStarted();
    }

    /** What the system's consent screen returns: the projection token in the result extras. */
    public static Intent consentResult() throws Exception {
        return consentResult(new ArrayList<Object[]>());
    }

    /** The same, recording the calls the app's projection makes to the system in calls. */
    public static Intent consentResult(ArrayList<Object[]> calls) throws Exception {
        // Robolectric enables every compat change; for this app's targetSdk 28 the platform does
        // not require a projection callback (change 269849258 applies from Android 14 targets on).
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Every other change stays enabled.
                return changeId != 269849258L;
            }
        });
        Bundle extras = new Bundle();
        // The projection binder travels in the consent result under this key.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION",
                fakeBinder("android.media.projection.IMediaProjection", calls).asBinder());
        return new Intent().putExtras(extras);
    }

    /** An in-process stand-in for a system binder interface; records each call with its arguments. */
    static IInterface fakeBinder(String interfaceName, final ArrayList<Object[]> calls) throws Exception {
        // attachInterface makes queryLocalInterface on this binder return the proxy, so the app's
        // calls reach the proxy in-process instead of going through a transaction.
        final Binder binder = new Binder();
        Class<?> type = Class.forName(interfaceName);
        IInterface impl = (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getName().equals("asBinder")) return binder;
            // args is null for methods without parameters, so readers of call[1] must allow for
            // that.
            calls.add(new Object[]{m.getName(), args});
            Class<?> r = m.getReturnType();
            // A primitive return type needs a non-null value, because returning null from the
            // proxy there throws NullPointerException. Every other type gets null.
            return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
        });
        binder.attachInterface(impl, interfaceName);
        return impl;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Robolectric's ImageReader hands out frames without pixels; this gives each an RGBA plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowFramePlanes extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject private Image image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            // One plane with a pixel stride of 4 and a row stride of width * 4. A 100 x 50 image,
            // for example, gets a 20,000-byte direct buffer.
            Object[] planes = (Object[]) Array.newInstance(Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane"), 1);
            planes[0] = ReflectionHelpers.callConstructor(planes.getClass().getComponentType(),
                    ClassParameter.from(image.getClass(), image), ClassParameter.from(int.class, image.getWidth() * 4),
                    ClassParameter.from(int.class, 4), ClassParameter.from(ByteBuffer.class, ByteBuffer.allocateDirect(image.getWidth() * image.getHeight() * 4)));
            return planes;
        }
    }

    @Test
    @Config(shadows = ShadowFramePlanes.class)
    public void screenshotTileAsksStorageThenConsentThenCaptures() throws Exception {
        Intent start = tapCaptureTile(R.id.screenshot_action);
        assertEquals(TransparentActivity.class.getName(), start.getComponent().getClassName());

        TransparentActivity first = Robolectric.buildActivity(TransparentActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        // Storage is asked for with request code 105, and consent with 10054.
        assertEquals(105, asked.requestCode);
        assertArrayEquals(new String[]{WRITE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(WRITE);
        first.onRequestPermissionsResult(105, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult consent = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(10054, consent.requestCode);
        shadowOf(first).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // A cancelled consent finishes the screen.
        assertTrue("a cancelled consent closes the screen", first.isFinishing());

        // Denied later: no rationale and asked before, so the grant dialog shows instead.
        shadowOf(app).denyPermissions(WRITE);
        Robolectric.buildActivity(TransparentActivity.class, start).setup();
        assertEquals(app.getString(R.string.grant_write_storage_screenshot), dialogMessage());

        shadowOf(app).grantPermissions(WRITE);
        // As on a phone, Pictures lies under the external storage root that the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps its roots across tests; each Robolectric test has a new storage root.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        // Two in a row: each saves, notifies and finishes its own screen.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int shot = 1; shot <= 2; shot++) {
            assertTrue(capture(start).isFinishing());
            assertEquals(shot, ShadowToast.shownToastCount());
            // Strips the prefix. The rest of the toast text is the saved file's path.
            String saved = ShadowToast.getTextOfLatestToast().substring("Screenshot is saved to :".length());
            assertEquals(folder, new File(saved).getParentFile());
            assertTrue(new File(saved).length() > 0);
            assertEquals("Screenshot captured", shadowOf(notifications).getNotification(105).extras.getString(Notification.EXTRA_TITLE));
            // Cancelling clears notification 105, so the next shot must post its own.
            notifications.cancelAll();
        }
        // A file where the folder should be: nothing is saved, so nothing says it was.
        for (File shot : folder.listFiles()) shot.delete();
        // A plain file in place of the folder makes saving fail.
        assertTrue(folder.delete() && folder.createNewFile());
        assertTrue(capture(start).isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(notifications).getNotification(105));
    }

    /** A screenshot with storage granted: consent, then one frame into the capture surface. */
    private TransparentActivity capture(Intent start) throws Exception {
        TransparentActivity granted = Robolectric.buildActivity(TransparentActivity.class, start).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(10054, consent.requestCode);
        // Every consent result carries its own projection binder.
        shadowOf(granted).receiveResult(consent.intent, Activity.RESULT_OK, consentResult());
        idle(300);
        // A virtual display named "screen-mirror" shows that the capture started.
        boolean mirrored = false;
        for (Display d : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays())
            mirrored |= "screen-mirror".equals(d.getName());
        assertTrue(mirrored);
        // Robolectric's virtual display sends no frames: the test posts one into the capture surface.
        Surface surface = latestCaptureReader().getSurface();
        // Locking and posting an empty canvas queues one frame into the ImageReader.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        idle(0);
        return granted;
    }

    /** The capture surface's reader, held by the newest capture's 5 s stop queued on the main looper. */
    private static ImageReader latestCaptureReader() {
        ImageReader reader = null;
        // Walks the main queue's linked list of pending messages. The last callback from a
        // ScreenshotController class wins, and its captured local imageReader is read by the
        // synthetic field name.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(ScreenshotController.class.getName()))
                reader = ReflectionHelpers.getField(m.getCallback(), "val$imageReader");
        return reader;
    }

    @Test
    public void recordTileAsksPermissionsConsentCountsDownAndStartsRecorder() throws Exception {
        Intent start = tapCaptureTile(R.id.record_action);
        assertEquals(TransparentScreenRecordActivity.class.getName(), start.getComponent().getClassName());

        TransparentScreenRecordActivity first = Robolectric.buildActivity(TransparentScreenRecordActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        // Audio and storage are asked for together, with request code 123.
        assertEquals(123, asked.requestCode);
        assertArrayEquals(new String[]{AUDIO, WRITE}, asked.requestedPermissions);
        // -1 is PackageManager.PERMISSION_DENIED, given for both permissions.
        first.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{-1, -1});
        assertTrue(first.isFinishing());
        // After a denial, the next launch shows the grant dialog instead of asking again.
        Robolectric.buildActivity(TransparentScreenRecordActivity.class, start).setup();
        assertEquals(app.getString(R.string.grant_write_storage_and_record_audio), dialogMessage());

        shadowOf(app).grantPermissions(AUDIO, WRITE);
        TransparentScreenRecordActivity rec = Robolectric.buildActivity(TransparentScreenRecordActivity.class, start).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(rec).getNextStartedActivityForResult();
        assertEquals(10054, consent.requestCode);
        shadowOf(rec).receiveResult(consent.intent, Activity.RESULT_OK, consentResult());
        TextView counter = rec.findViewById(R.id.txtCounter);
        // Each new digit is recorded once as it appears. Polling is capped at 100 x 50 ms.
        StringBuilder shown = new StringBuilder(counter.getText());
        for (int i = 0; i < 100 && !rec.isFinishing(); i++) {
            Thread.sleep(50);
            idle(0);
            if (counter.getVisibility() == View.VISIBLE && shown.charAt(shown.length() - 1) != counter.getText().charAt(0))
                shown.append(counter.getText());
        }
        assertEquals("321", shown.toString());
        assertEquals(View.GONE, counter.getVisibility());
        Intent recorder = shadowOf(app).getNextStartedService();
        assertEquals(ACTION_START, recorder.getAction());
        assertEquals(Activity.RESULT_OK, recorder.getIntExtra("com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE", 0));
        assertNotNull(recorder.getExtras().getBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION"));

        // An interrupted countdown starts the recorder at once, and only once.
        rec = Robolectric.buildActivity(TransparentScreenRecordActivity.class, start).setup().get();
        shadowOf(rec).receiveResult(shadowOf(rec).getNextStartedActivityForResult().intent, Activity.RESULT_OK, consentResult());
        boolean interrupted = false;
        // Searches every thread's stack for a CountdownRunnable frame, for at most 20 x 50 ms, and
        // interrupts that thread.
        for (int i = 0; i < 20 && !interrupted; i++, Thread.sleep(50))
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
                for (StackTraceElement frame : thread.getValue())
                    if (frame.getClassName().endsWith(".CountdownRunnable")) {
                        thread.getKey().interrupt();
                        interrupted = true;
                    }
        assertTrue(interrupted);
        // Four seconds of polling and looper runs give the activity time to start the service and
        // finish.
        for (int i = 0; i < 80; i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(rec.isFinishing());
        assertEquals(ACTION_START, shadowOf(app).getNextStartedService().getAction());
        // Exactly one start reaches the service.
        assertNull(shadowOf(app).getNextStartedService());

        // The notification's stop button opens the screen with an "action" extra.
        Intent stop = new Intent(app, TransparentScreenRecordActivity.class).putExtra("action", ACTION_STOP);
        // The stop screen forwards ACTION_STOP and finishes at once.
        assertTrue(Robolectric.buildActivity(TransparentScreenRecordActivity.class, stop).setup().get().isFinishing());
        assertEquals(ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void musicPanelFollowsPlayerBroadcastsThenSessionAndSendsKeys() throws Exception {
        // The listener is enabled first, because a media session is looked for only with
        // notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        MusicPanelLayout music = find(openPanel(), MusicPanelLayout.class);
        // No media session: the panel listens to players' broadcasts.
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Band").putExtra("track", "Tune"));
        idle(0);
        assertEquals("Tune", music.titleView.getText().toString());
        assertEquals("Band", music.artistView.getText().toString());
        // Keys pressed while no session is active keep one sessions listener, not one per press.
        music.findViewById(R.id.next).performClick();
        idle(1000);
        music.findViewById(R.id.next).performClick();
        idle(1000);
        // The listener set is static in the shadow, so its size counts every listener added during
        // this test.
        assertEquals(1, ((Set<?>) ReflectionHelpers.getStaticField(ShadowMediaSessionManager.class, "listeners")).size());

        ArrayList<Object[]> calls = new ArrayList<>();
        Class<?> type = Class.forName("android.media.session.ISessionController");
        // The session token is built by reflection around a recording binder, so the controller's
        // calls to the session land in calls.
        MediaController player = new MediaController(app, MediaSession.Token.class.getConstructor(int.class, type)
                .newInstance(Process.myUid(), fakeBinder(type.getName(), calls)));
        shadowOf(player).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer").build());
        shadowOf(player).setPlaybackState(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1).build());
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        idle(0);
        assertEquals("Song", music.titleView.getText().toString());
        assertEquals("Singer", music.artistView.getText().toString());

        for (int id : new int[]{R.id.previous, R.id.play_pause, R.id.next}) {
            music.findViewById(id).performClick();
            idle(1000);
        }
        ArrayList<Integer> sent = new ArrayList<>();
        // Only ACTION_DOWN events count, so each button adds one code. A sendMediaButton call
        // carries its KeyEvent as argument 1.
        for (Object[] call : calls)
            if (call[0].equals("sendMediaButton") && ((KeyEvent) ((Object[]) call[1])[1]).getAction() == KeyEvent.ACTION_DOWN)
                sent.add(((KeyEvent) ((Object[]) call[1])[1]).getKeyCode());
        // The play/pause button sends KEYCODE_HEADSETHOOK rather than a play or pause code.
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_NEXT), sent);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicPanelWithoutNotificationAccessShowsGuide() throws Exception {
        MusicPanelLayout music = find(openPanel(), MusicPanelLayout.class);
        music.performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // Measured with real text: the guide is as wide as the screen allows and shows its whole message.
        idle(100);
        TextView message = find(guide.getWindow().getDecorView(), TextView.class);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, guide.getWindow().getDecorView().getWidth());
        assertEquals(message.getLayout().getHeight(), message.getHeight());
        guide.findViewById(R.id.btnOk).performClick();
        idle(1000);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted().getAction());
    }
}
