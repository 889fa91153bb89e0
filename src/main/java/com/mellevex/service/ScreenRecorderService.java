/*
 * Records the screen to an MP4 file as a foreground service: a MediaProjection mirrors the display
 * into a VirtualDisplay whose surface feeds a MediaRecorder, which also records microphone audio.
 * Intents to onStartCommand drive start, stop, pause, resume and a status query. A receiver
 * registered in onCreate handles the pause and resume buttons of the notification and redraws it.
 * A worker thread started with each new recording adds one second to recordedMillis per second
 * while isRecording is true and refreshes the notification. stopRecording finishes the file,
 * announces it, optionally opens it, releases the recorder, display and projection, then removes
 * the notification and stops the service; mediaRecorder being non-null marks a live session
 * throughout.
 */
package com.mellevex.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import app.common.PrefsUtils;
import app.common.PermissionUtils;

import zentavan.controlcenterios.screenrecorderios.R;
import zentavan.controlcenterios.screenrecorderios.TransparentScreenRecordActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A foreground Service using MediaProjection#createVirtualDisplay
 * to record the screen as a video file.
 *
 * @see TransparentScreenRecordActivity
 */


public class ScreenRecorderService extends Service {

    /**
     * Intent actions compared in onStartCommand; ACTION_PAUSE and ACTION_RESUME are also the
     * broadcast actions the notification buttons send to NotificationActionReceiver.
     */
    private static final String ACTION_START = "com.serenegiant.service.ScreenRecorderService.ACTION_START";
    private static final String ACTION_STOP = "com.serenegiant.service.ScreenRecorderService.ACTION_STOP";
    private static final String ACTION_PAUSE = "com.serenegiant.service.ScreenRecorderService.ACTION_PAUSE";
    private static final String ACTION_RESUME = "com.serenegiant.service.ScreenRecorderService.ACTION_RESUME";
    private static final String ACTION_QUERY_STATUS = "com.serenegiant.service.ScreenRecorderService.ACTION_QUERY_STATUS";

    /**
     * Read by handleStart with a default of 0; the same intent is passed on as the projection's
     * result data.
     */
    private static final String EXTRA_RESULT_CODE = "com.serenegiant.service.ScreenRecorderService.EXTRA_RESULT_CODE";

    /**
     * Set in onCreate and cleared by stopRecording after it cancels the notification, so a second
     * stop skips the cancel.
     */
    public NotificationManager notificationManager;
    /**
     * Created lazily by whichever of updateNotification or the receiver builds first, then reused;
     * each build swaps in a fresh content view.
     */
    public NotificationCompat.Builder notificationBuilder;
    private RemoteViews notificationViews;

    /**
     * Static, so it is shared by every instance; it serialises handleStart against stopRecording's
     * finalise-and-release step.
     */
    private static final Object lock = new Object();

    /**
     * Channel "screen_recording" uses low importance and private lockscreen visibility; callers
     * only invoke it on Android O and later, where NotificationChannel exists, and the returned id
     * is what they pass to the builder.
     */
    public static String createNotificationChannel(Context ctx) {
        NotificationChannel channel = new NotificationChannel("screen_recording", "Screen Recorder Service",
                NotificationManager.IMPORTANCE_LOW);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(
                Notification.VISIBILITY_PRIVATE);
        NotificationManager service = ctx.getSystemService(NotificationManager.class);
        service.createNotificationChannel(channel);
        return "screen_recording";
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started through intents; binding is not supported.
        return null;
    }

    private NotificationActionReceiver actionReceiver;
    /**
     * Set to this in onCreate and cleared in onDestroy; the projection callback checks it so a
     * projection stop after destruction does nothing.
     */
    private ScreenRecorderService activeService;

    @Override
    public void onCreate() {
        super.onCreate();
        PermissionUtils.applyLanguage(this);
        activeService = this;
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Goes foreground at once with the recording layout, before any start action has arrived.
        updateNotification(getResources().getText(R.string.txt_screen_recording_notification_title), true);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RESUME);
        intentFilter.addAction(ACTION_PAUSE);

        actionReceiver = new NotificationActionReceiver(this);
        // From API 33 the receiver is registered as not exported, so only this app's broadcasts
        // reach it; the button intents set this package for that reason.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and callback are paired with their registrations in onCreate and
        // handleStart; stopRecording normally releases the recorder and projection before this
        // point.
        unregisterReceiver(actionReceiver);
        activeService = null;
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
        }
        mediaRecorder = null;
        mediaProjection = null;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PermissionUtils.applyLanguage(this);
        // A null intent, as delivered when a sticky service is restarted after its process was
        // killed, becomes an empty action and falls into the stop branch.
        final String action = intent != null ? intent.getAction() : "";
        if (ACTION_START.equals(action)) {
            // A start while recording is a no-op, and its timer already runs.
            boolean alreadyRecording = mediaRecorder != null;
            handleStart(intent);
            if (!alreadyRecording) startTimer();
        } else if (TextUtils.isEmpty(action) || ACTION_STOP.equals(action)) {

            // Only an explicit stop opens the saved video; an empty action saves it silently.
            if (ACTION_STOP.equals(action)) {
                shouldOpenVideo = true;
            }
            stopRecording();
            return Service.START_NOT_STICKY;
        } else if (ACTION_QUERY_STATUS.equals(action)) {
            // Stays alive only while frames are being written. A paused or idle service stops
            // itself, saving a paused recording.
            if (isRecordingActive()) {
                return START_STICKY;
            } else {
                stopRecording();
            }
            return Service.START_NOT_STICKY;
        } else if (ACTION_PAUSE.equals(action)) {
            // Pause and resume can also arrive as start commands, not only as broadcasts from the
            // notification.
            pauseRecording();
        } else if (ACTION_RESUME.equals(action)) {
            resumeRecording();
        }
        // Start, pause, resume and unknown actions keep the service sticky.
        return Service.START_STICKY;
    }

    /**
     * Grows in 1000 ms steps only while isRecording is true, so paused seconds are not counted; it
     * starts at 0 for each service instance.
     */
    private long recordedMillis = 0;

    // Counts recorded time once per second and refreshes the notification while recording
    private void startTimer() {
        // The loop checks mediaRecorder before and after each sleep, so once releaseResources
        // clears it the thread ends within about a second; if startRecording failed, the first
        // check returns at once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        if (mediaRecorder == null) {
                            return;
                        }
                        try {
                            Thread.sleep(1000);
                            if (mediaRecorder == null) {
                                return;
                            }
                            // While paused the loop keeps running but neither counts time nor
                            // redraws, so the paused layout set by the receiver stays visible.
                            if (isRecording) {
                                recordedMillis += 1000;
                                // Rebuilds the whole notification from this worker thread,
                                // restoring the recording status text and the pause button.
                                updateNotification(getResources().getText(R.string.txt_screen_recording_notification_title), false);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop goes on.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleStart(final Intent intent) {
        // Holding the lock while checking mediaRecorder keeps a concurrent stop from releasing a
        // half-built session; a second start while recording does nothing.
        synchronized (lock) {
            if (mediaRecorder == null) {
                final int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
                // Without a valid result code and data the projection is null and nothing is
                // started.
                mediaProjection = projectionManager.getMediaProjection(resultCode, intent);
                if (mediaProjection != null) {
                    // Lets a capture ended from outside the app finish the file (see onStop).
                    mediaProjection.registerCallback(projectionCallback, null);
                    startRecording(mediaProjection);
                    // Marks that a projection was obtained; the callback acts only once this is
                    // set, and it is not cleared again.
                    recordingStarted = true;
                }
            }
        }
    }


    private boolean recordingStarted;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    /**
     * Created in startRecording and released in releaseResources.
     */
    private VirtualDisplay virtualDisplay;

    /**
     * onStop fires when the projection ends from outside this service, for example when the system
     * revokes capture; the checks confine it to a live instance that has started recording.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            super.onStop();
            if (activeService != null && activeService == ScreenRecorderService.this && recordingStarted) {
                Log.d("robin","mCallback stop");
                stopRecording();
            }
        }
    };

    /**
     * Non-null only from startRecording until releaseResources; onStartCommand, the timer thread
     * and stopRecording use it as the mark of a live session.
     */
    private MediaRecorder mediaRecorder;
    /**
     * True while frames are being written; false when paused or released.
     */
    private boolean isRecording = false;
    private String outputPath;

    /**
     * Public and set only by an explicit ACTION_STOP; stopRecording reads it to decide whether to
     * open the file.
     */
    public boolean shouldOpenVideo;

    /**
     * Height (landscape) or width (portrait) is taken from the resolution preference, default
     * 1080, and the other side is scaled by the display's aspect ratio. Example: a 1080x2400
     * portrait display with a preference of 720 gives width 720 and height 720*2400/1080 = 1600.
     */
    private void startRecording(MediaProjection mediaProjection) {
        try {
            int height;
            int width;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int displayWidth = metrics.widthPixels;
            int displayHeight = metrics.heightPixels;
            int resolution = 0;
            if (displayWidth > displayHeight) {
                resolution = PrefsUtils.getInt(PrefsUtils.resolutionKey, 1080, this);

                width = resolution * displayWidth / metrics.heightPixels;
                height = resolution;
                // If scaling would flip the orientation, the native display size is used instead.
                if (height > width) {
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                }
            } else {
                resolution = PrefsUtils.getInt(PrefsUtils.resolutionKey, 1080, this);
                width = resolution;
                height = resolution * displayHeight / metrics.widthPixels;
                if (height < width) {
                    width = metrics.widthPixels;
                    height = metrics.heightPixels;
                }
            }
            // H.264 encoders work on 4:2:0 frames, which need even dimensions, so an odd size is
            // rounded up, e.g. 1601 becomes 1602.
            if (width % 2 != 0) {
                width++;
            }
            if (height % 2 != 0) {
                height++;
            }
            File downloadDir = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            File folder = null;
            // Falls back to the public Movies directory when the "Screen Recorder" folder at the
            // storage root cannot be written.
            if (!downloadDir.canWrite()) {
                folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            } else {
                folder = downloadDir;
            }
            // The current epoch milliseconds in the name keep files from separate recordings
            // apart.
            File file = new File(folder, "video_" + System.currentTimeMillis() + ".mp4");

            outputPath = file.getAbsolutePath();
            // MediaRecorder demands this order: sources, then output format, then file, size and
            // encoders, then prepare.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            // Bit rate is the pixel count times a per-pixel factor, default 8; 720x1600 at 8 gives
            // 9,216,000 bit/s.
            int bitRate = width * height * PrefsUtils.getInt(PrefsUtils.bitRateKey, 8, this);
            mediaRecorder.setVideoEncodingBitRate(bitRate);
            mediaRecorder.setVideoFrameRate(PrefsUtils.getInt(PrefsUtils.frameRateKey, 25, this));
            mediaRecorder.prepare();
            // The recorder's surface is only valid after prepare, so the virtual display is
            // created here and mirrors the screen into it at the display's density before start
            // begins encoding.
            virtualDisplay = mediaProjection.createVirtualDisplay("MainActivity",
                    width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            // Any failure in sizing, folder setup or recorder setup lands here and tears the
            // session down.
            Log.d("robin", "prepareRecord :" + e.toString());
            e.printStackTrace();
            // Nothing was recorded, so the stop reports no saved file.
            outputPath = null;
            stopRecording();
        }
    }

    private void openVideo(String videoPath) {
        try {
            // Handed over as a content URI of the app's FileProvider. Failure to open is ignored,
            // since the file is already saved.
            Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(videoPath));
            // NEW_TASK is needed to start an activity from a service context, and the read grant
            // lets the viewer open the content URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/mp4");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * A path is reported only when a recorder existed, so a repeated stop, such as from the
     * projection callback after an explicit stop, shows no second toast.
     */
    private void stopRecording() {
        synchronized (lock) {

            String path = null;
            if (mediaRecorder != null) {
                path = outputPath;
                try {
                    // A failing stop is logged, and the flow still announces the path and releases
                    // everything.
                    mediaRecorder.stop();
                } catch (Exception e) {
                    Log.d("robin", "stopScreenRecord ex:" + e.toString());
                }
            }
            if (path != null) {
                Uri contentUri = Uri.fromFile(new File(path));
                // The media scan broadcast makes the new file visible to gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                Toast.makeText(this, "Screen Recorder is saved : " + path, Toast.LENGTH_SHORT).show();
                if (shouldOpenVideo) {
                    openVideo(path);
                }
            }
            // Runs inside the lock, so a start cannot begin while the session is being torn down.
            releaseResources();
        }
        // Outside the lock: the notification is removed using the same id given to
        // startForeground, then the service ends itself.
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancel(R.string.app_name);
            notificationManager = null;
        }
        stopSelf();
    }

    private void releaseResources() {
        try {
            // Cleared first so the timer stops counting; clearing mediaRecorder then ends its
            // thread.
            isRecording = false;
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Exception e) {
        }
        // Unregistering before stopping the projection keeps this service's own stop from reaching
        // the onStop callback.
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        // Ends the capture session the recording held.
        if (mediaProjection != null) {
            mediaProjection.stop();
        }

    }

    /**
     * MediaRecorder.pause needs API 24; on older versions nothing happens and isRecording stays
     * true. A failed pause stops the session and saves what was recorded.
     */
    private void pauseRecording() {
        try {
            if (mediaRecorder != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    mediaRecorder.pause();
                    isRecording = false;
                }
            }
        } catch (Exception e) {
            Log.d("robin", "pauseScreenRecord exception");
            stopRecording();
        }
    }

    /**
     * Mirrors pauseRecording: needs API 24, and a failure stops and saves the recording.
     */
    private void resumeRecording() {
        try {
            if (mediaRecorder != null) {
                if (Build.VERSION.SDK_INT >= 24) {
                    mediaRecorder.resume();
                    isRecording = true;
                }
            }
        } catch (Exception e) {
            stopRecording();
            Log.d("robin", "resumeScreenRecord exception");
        }
    }

    /**
     * Read by ACTION_QUERY_STATUS; false both while paused and when no session exists.
     */
    private boolean isRecordingActive() {
        return isRecording;
    }

    /**
     * An inner class, so it reads the outer service's recordedMillis and notificationBuilder
     * directly; it acts on the service passed in and then redraws the notification in the toggled
     * state.
     */
    public class NotificationActionReceiver extends BroadcastReceiver {
        private ScreenRecorderService service;

        public NotificationActionReceiver(ScreenRecorderService screenRecorderService) {
            this.service = screenRecorderService;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            PermissionUtils.applyLanguage(context);
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String channelId = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = createNotificationChannel(context);
            }
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.noti_screen_recording_layout);

            Intent notificationIntent = new Intent(context, TransparentScreenRecordActivity.class);
            // The stop button opens TransparentScreenRecordActivity with an "action" extra of
            // ACTION_STOP instead of stopping the service directly.
            notificationIntent.putExtra("action", ACTION_STOP);
            PendingIntent contentIntent = PendingIntent
                    .getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Intent toggleIntent = new Intent();
            toggleIntent.setPackage(context.getPackageName());
            // After a pause the button sends ACTION_RESUME with a play icon; after a resume it
            // sends ACTION_PAUSE with a pause icon, so each tap flips the state.
            if (intent.getAction().equals(ACTION_PAUSE)) {
                Log.d("robin","intent.getAction():"+intent.getAction());
                if (service != null) {
                    service.pauseRecording();
                }
                toggleIntent.setAction(ACTION_RESUME);
                remoteViews.setImageViewResource(R.id.imgPlay, R.drawable.ic_media_play_light);
                remoteViews.setTextViewText(R.id.txtPlay, context.getResources().getText(R.string.resume));
                remoteViews.setTextViewText(R.id.txtStatus, context.getResources().getText(R.string.txt_screen_recording_notification_action_pause));
            } else if (intent.getAction().equals(ACTION_RESUME)) {
                Log.d("robin","intent.getAction():"+intent.getAction());
                if (service != null) {
                    service.resumeRecording();
                }
                toggleIntent.setAction(ACTION_PAUSE);
                remoteViews.setImageViewResource(R.id.imgPlay, R.drawable.ic_media_pause_light);
                remoteViews.setTextViewText(R.id.txtPlay, context.getResources().getText(R.string.txt_screen_recording_notification_action_pause));
                remoteViews.setTextViewText(R.id.txtStatus, context.getResources().getText(R.string.txt_screen_recording_notification_title));
            }
            // Both toggles use request code 0, but the differing action makes them distinct
            // PendingIntents.
            PendingIntent pausePending = PendingIntent.getBroadcast(context, 0, toggleIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.btnPlay, pausePending);
            remoteViews.setOnClickPendingIntent(R.id.btnStop, contentIntent);
            // The time recorded so far, as the timer shows it.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // Formatting in UTC makes the millisecond count read as a duration: 65000 shows as
            // 00:01:05.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            remoteViews.setTextViewText(R.id.time, sdf.format(new Date(recordedMillis)));
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(context, channelId);
            }
            notificationBuilder.setSmallIcon(R.drawable.ic_recording);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setCustomContentView(remoteViews);
            notificationBuilder.setAutoCancel(false);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            Notification notification = notificationBuilder.build();
            // Reusing the startForeground id replaces the existing notification rather than
            // posting a second one.
            startForeground(R.string.app_name, notification);

        }

    }

    /**
     * Called from onCreate and from each timer tick; it rebuilds the layout with the given status
     * text and elapsed time, with the play button always sending ACTION_PAUSE and the stop button
     * opening the transparent activity.
     */
    public void updateNotification(CharSequence status, boolean isFirst) {
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(this);
        }
        notificationViews = new RemoteViews(getPackageName(), R.layout.noti_screen_recording_layout);

        Intent notificationIntent = new Intent(this, TransparentScreenRecordActivity.class);
        notificationIntent.putExtra("action", ACTION_STOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        Intent intent = new Intent();
        intent.setAction(ACTION_PAUSE);
        intent.setPackage(getPackageName());

        notificationViews.setTextViewText(R.id.txtStatus, status);
        Date date = new Date(recordedMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss"); // the format of your date
        sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // give a timezone reference for formatting
        String formattedDate = sdf.format(date);

        notificationViews.setTextViewText(R.id.time, formattedDate);
        // Broadcast request code 0 with ACTION_PAUSE yields the same PendingIntent the receiver
        // creates for a pause toggle.
        PendingIntent pausePending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notificationViews.setTextViewText(R.id.txtPlay, getResources().getText(R.string.txt_screen_recording_notification_action_pause));
        notificationViews.setTextViewText(R.id.txtStop, getResources().getText(R.string.txt_stop));
        notificationViews.setOnClickPendingIntent(R.id.btnPlay, pausePending);
        notificationViews.setOnClickPendingIntent(R.id.btnStop, contentIntent);
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        }
        notificationBuilder.setSmallIcon(R.drawable.ic_recording);
        notificationBuilder.setTicker(status);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentTitle(getText(R.string.app_name));
        notificationBuilder.setCustomContentView(notificationViews);
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setPriority(Notification.PRIORITY_MAX);
        Notification notification = notificationBuilder.build();
        // Doubles as the update call: the same id replaces the foreground notification on each
        // tick.
        startForeground(R.string.app_name, notification);
    }
}
