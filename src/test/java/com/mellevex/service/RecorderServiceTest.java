package com.mellevex.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.compat.Compatibility;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mellevex.view.ControlPanelTilesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;

import app.common.PrefsUtils;
import zentavan.controlcenterios.screenrecorderios.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ScreenRecorderService: notification timer, pause/resume, stop, and the video size and bit rate. */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    /**
     * Every action and extra the service reads is this prefix plus a name, so the tests build
     * ACTION_START, ACTION_PAUSE, ACTION_RESUME, ACTION_STOP, ACTION_QUERY_STATUS and
     * EXTRA_RESULT_CODE from it; the string must match the service's own names exactly.
     */
    private static final String PREFIX = "com.serenegiant.service.ScreenRecorderService.";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // consentResult installs a process-wide compat delegate. Clearing it here keeps the next
        // test from inheriting it.
        Compatibility.clearBehaviorChangeDelegate();
    }

    /** The calls the service's projection makes to the system. */
    private final ArrayList<Object[]> calls = new ArrayList<>();

    /**
     * The service gets a consent result whose projection records its calls into the field calls.
     * Only create() runs here: the notification exists already, but the timer starts with the
     * first startCommand.
     */
    private ServiceController<ScreenRecorderService> createService() throws Exception {
        Intent start = ControlPanelTilesTest.consentResult(calls).setAction(PREFIX + "ACTION_START")
                .putExtra(PREFIX + "EXTRA_RESULT_CODE", Activity.RESULT_OK);
        return Robolectric.buildService(ScreenRecorderService.class, start).create();
    }

    private ScreenRecorderService service;

    /**
     * Inflates the newest foreground notification's RemoteViews and reads one view. id must name a
     * TextView in that layout.
     */
    private String text(int id) {
        Notification n = shadowOf(service).getLastForegroundNotification();
        return ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsTimerPauseResumeAndStopSavesAndOpensVideo() throws Exception {
        // The default zone is moved off UTC, so a timer formatted in local time would read
        // 05:00:00 and fail the pattern below. The finally block restores the zone even when an
        // assertion fails.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            // FileProvider keeps its roots across tests; each Robolectric test has a new storage root.
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
            ServiceController<ScreenRecorderService> controller = createService();
            service = controller.get();
            assertEquals(app.getString(R.string.txt_screen_recording_notification_title), text(R.id.txtStatus));
            assertEquals("Pause", text(R.id.txtPlay));
            assertEquals("Stop", text(R.id.txtStop));
            assertEquals("00:00:00", text(R.id.time));
            // The channel shows the notification, so its buttons can be reached.
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel(
                    shadowOf(service).getLastForegroundNotification().getChannelId()).getImportance());
            controller.startCommand(0, 1);
            // The timer thread adds a second each second; shown as HH:mm:ss in UTC, not local time.
            for (int i = 0; i < 40 && "00:00:00".equals(text(R.id.time)); i++) Thread.sleep(50);
            // After at most 40 x 50 ms = 2 s of polling, the timer must show between 1 and 59
            // seconds.
            assertTrue(text(R.id.time), text(R.id.time).matches("00:00:(0[1-9]|[1-5]\\d)"));

            String beforePause = text(R.id.time);
            app.sendBroadcast(new Intent(PREFIX + "ACTION_PAUSE").setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Resume", text(R.id.txtPlay));
            assertEquals("Pause", text(R.id.txtStatus));
            assertEquals("Stop", text(R.id.txtStop));
            // If pausing did not stop the count, these 3 s would push the seconds past beforePause
            // + 2.
            Thread.sleep(3000);
            app.sendBroadcast(new Intent(PREFIX + "ACTION_RESUME").setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Pause", text(R.id.txtPlay));
            // The paused 3 s are not counted: the next tick adds at most a second or two.
            for (int i = 0; i < 40 && text(R.id.time).isEmpty(); i++) Thread.sleep(50);
            // substring(6) is the ss part of HH:mm:ss. Less than a minute has passed, so the
            // minutes never roll over.
            int afterResume = Integer.parseInt(text(R.id.time).substring(6));
            assertTrue(text(R.id.time), afterResume <= Integer.parseInt(beforePause.substring(6)) + 2);

            // The stop is handled inside startCommand, so the scan broadcast is already the newest
            // one sent.
            controller.withIntent(new Intent(PREFIX + "ACTION_STOP")).startCommand(0, 2);
            Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            String path = scan.getData().getPath();
            assertTrue(path, path.matches(".*/Screen Recorder/video_\\d+\\.mp4"));
            assertEquals("Screen Recorder is saved : " + path, ShadowToast.getTextOfLatestToast());
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("video/mp4", open.getType());
            assertEquals("content", open.getData().getScheme());
            assertEquals(app.getPackageName() + ".provider", open.getData().getAuthority());
            assertTrue(open.getData().getPath(), open.getData().getPath().endsWith("/Screen Recorder/" + new File(path).getName()));
            assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertTrue("the capture session ends with the recording", projectionStopped());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void captureEndedFromOutsideTheAppSavesTheVideo() throws Exception {
        // This local list hides the field calls. projectionStopped() reads the field, so it would
        // not see this test's calls.
        ArrayList<Object[]> calls = new ArrayList<>();
        Intent start = ControlPanelTilesTest.consentResult(calls).setAction(PREFIX + "ACTION_START")
                .putExtra(PREFIX + "EXTRA_RESULT_CODE", Activity.RESULT_OK);
        service = Robolectric.buildService(ScreenRecorderService.class, start).create().startCommand(0, 1).get();
        // The system tells the projection it has stopped through the callback handed over on start.
        Object systemCallback = null;
        // The last "start" call wins. Its first argument is the callback the service's projection
        // handed to the system.
        for (Object[] call : calls) {
            if (call[0].equals("start")) systemCallback = ((Object[]) call[1])[0];
        }
        // The callback is only known as Object, so onStop is looked up by name. This throws
        // NullPointerException if no "start" call was recorded.
        systemCallback.getClass().getMethod("onStop").invoke(systemCallback);
        shadowOf(Looper.getMainLooper()).idle();
        String scanned = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void statusQueryWhilePausedSavesTheVideo() throws Exception {
        ServiceController<ScreenRecorderService> controller = createService().startCommand(0, 1);
        service = controller.get();
        app.sendBroadcast(new Intent(PREFIX + "ACTION_PAUSE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // A status query that arrives while the recording is paused saves the video, just as a
        // stop does.
        controller.withIntent(new Intent(PREFIX + "ACTION_QUERY_STATUS")).startCommand(0, 2);
        String scanned = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scanned);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(projectionStopped());
    }

    /**
     * True once the service's projection has received a "stop" call recorded in the field calls.
     */
    private boolean projectionStopped() {
        for (Object[] call : calls) if (call[0].equals("stop")) return true;
        return false;
    }

    /**
     * The qualifiers are in dp at mdpi, so 360 x 640 dp is also 360 x 640 px. The resolution is
     * saved before the service starts and records.
     */
    private ShadowMediaRecorder recorderFor(String qualifiers, int resolution) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        PrefsUtils.putInt(PrefsUtils.resolutionKey, resolution, app);
        ServiceController<ScreenRecorderService> controller = createService().startCommand(0, 1);
        Field field = ScreenRecorderService.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        // The recorder is read from the private field before ACTION_STOP, and its shadow keeps the
        // size, bit rate and frame rate it was given.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(controller.get()));
        controller.withIntent(new Intent(PREFIX + "ACTION_STOP")).startCommand(0, 2);
        return recorder;
    }

    /**
     * Width and height are compared as one string, so a failure shows both sizes.
     */
    private static void assertVideo(ShadowMediaRecorder r, int width, int height, int bitRate, int frameRate) {
        assertEquals(width + "x" + height, r.getVideoWidth() + "x" + r.getVideoHeight());
        assertEquals(bitRate, r.getVideoEncodingBitRate());
        assertEquals(frameRate, r.getVideoFrameRate());
    }

    @Test
    public void videoSizeFollowsResolutionAndOrientationRoundedToEven() throws Exception {
        // Portrait: the width is the resolution; 301 x 535 rounds up to 302 x 536; defaults 8 bits per pixel, 25 fps.
        assertVideo(recorderFor("w360dp-h640dp-mdpi", 301), 302, 536, 302 * 536 * 8, 25);
        // Landscape: the height is the resolution.
        PrefsUtils.putInt(PrefsUtils.bitRateKey, 4, app);
        PrefsUtils.putInt(PrefsUtils.frameRateKey, 60, app);
        // Landscape 640 x 360 with resolution 301 gives height 301, rounded to 302, and width 301
        // * 640 / 360 = 535, rounded to 536. The bit rate 4 and frame rate 60 saved above stay in
        // the prefs for the call below as well.
        assertVideo(recorderFor("w640dp-h360dp-mdpi", 301), 536, 302, 536 * 302 * 4, 60);
        // A scaled size that comes out with the wrong orientation (here the product overflows)
        // falls back to the display size.
        assertVideo(recorderFor("w360dp-h640dp-mdpi", 10_000_000), 360, 640, 360 * 640 * 4, 60);
    }
}
