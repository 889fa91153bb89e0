/*
 * Keeps a thin tab pinned to a chosen screen edge as an overlay window and runs in the foreground
 * with an ongoing notification. Pressing the tab adds a full-screen ControlCenterLayout panel as a
 * second overlay. onStartCommand reads the saved edge, rebuilds or updates the tab through
 * createChatHead, createChatHeadParams, applyChatHeadGravity and applyChatHeadSize, and adds it
 * through the WindowManager. Touches on the tab reach onTouch, which drags the tab while
 * PositionReceiver has enabled editing and otherwise feeds the gesture detector and the panel. The
 * panel leaves through onCollapsed, and onConfigurationChanged rebuilds a showing panel at the new
 * screen size.
 */
package com.mellevex.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import app.common.PermissionUtils;
import app.common.PrefsUtils;

import com.mellevex.view.ChatHeadView;
import com.mellevex.view.ControlCenterLayout;

import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.Main;
import zentavan.controlcenterios.screenrecorderios.R;

public class ControlCenterService extends Service implements View.OnClickListener, View.OnTouchListener, ControlCenterLayout.DismissListener {

    /**
     * Assigned in onCreate, and every add, update and remove of both overlay windows goes through
     * it.
     */
    private WindowManager windowManager;
    private ChatHeadView chatHead;
    private ControlCenterLayout panelView;
    private WindowManager.LayoutParams chatHeadParams;
    private WindowManager.LayoutParams panelParams;
    /**
     * Scratch values that createChatHeadParams and createPanelParams both overwrite. Each
     * LayoutParams copies them when it is constructed, so a later overwrite does not change params
     * built earlier.
     */
    private int windowType, windowFlags;
    private Vibrator vibrator;
    private Bitmap icon;
    private Notification notification;

    /**
     * Real display size in pixels, system bars included. It is read in onCreate and re-read in
     * onConfigurationChanged, and the panel window is sized to it.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Used to clamp the vertical drag range of side tabs in onTouch.
     */
    private int statusBarHeight;

    // Chat head edge: 0 top, 1 left, 2 right, 3 bottom
    private int position;

    /**
     * Only its onDown and onScroll callbacks act: a down press opens the panel and a scroll marks
     * the panel as scrolling.
     */
    private GestureDetector gestureDetector;

    private CameraManager.TorchCallback torchCallback;

    /**
     * Time in milliseconds of the last down press that onDown accepted. It changes only on
     * accepted presses.
     */
    private long lastTapTime;

    //For chat head position change
    public boolean positionChangeEnabled;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private PositionReceiver positionReceiver;

    /**
     * Window offset and raw finger position captured on ACTION_DOWN while positions are being
     * edited. Each ACTION_MOVE sets the offset to the start offset plus the raw finger delta:
     * start x 40, pressed at raw 300 and moved to raw 360 gives x 100.
     */
    public int dragStartY;
    public int dragStartX;
    public float dragStartRawY;
    public float dragStartRawX;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        PermissionUtils.logDebug("ControlCenterService.onBind");

        return null;
    }

    /**
     * Re-reads the real screen size and rebuilds panelParams for it. Only when the panel is
     * showing is it replaced by a newly built panel at the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //get actual screen size
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;

        createPanelParams();

        // If no panel has been built yet, panelView is null and the call throws before any window
        // change, and the catch drops the exception.
        try {
            if (panelView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(panelView);
                createPanel();

                panelView.needsAlphaRestore = true;

                // Rebuilding starts the background at alpha 0, so it is forced opaque here and the
                // panel is flagged to restore it. It is a colour, not a bitmap, when transparent.
                Drawable bd = panelView.getBackground();
                if (bd != null)
                    bd.setAlpha(255);

                windowManager.addView(panelView, panelParams);
                panelView.resetPanel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up the vibrator, torch tracking, status bar height and gesture detector, then measures
     * the screen and builds the tab and both layout params. windowManager is assigned after the
     * detector is built, which works because the detector's callbacks only run on later touches.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Keeps the application wide flashlightOn flag in step with the system torch state. The
        // callback is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    ((EasyTouchApplication) getApplicationContext()).flashlightOn = enabled;
                }
            };
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            manager.registerTorchCallback(torchCallback, null);
        }

        // Looks up the platform status_bar_height dimension by name. If it is missing, the height
        // falls back to 24 dp on API 23 and later or 25 dp below, rounded up: 24 at density 2.75
        // gives 66 px.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25) * getResources().getDisplayMetrics().density);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A down press within 500 ms of the last accepted one is consumed without
                // vibrating or opening the panel, which debounces repeated presses.
                if (System.currentTimeMillis() - lastTapTime < 500)
                    return true;
                lastTapTime = System.currentTimeMillis();

                vibrateOnTouch();
                // Whenever the panel is not showing, a new one is built rather than the old one
                // re-added. If addView throws, the failure is ignored and the new panel stays
                // detached.
                if (panelView == null || (panelView != null && !panelView.isAttachedToWindow())) {
                    createPanel();
                    if (panelView != null) {
                        try {
                            windowManager.addView(panelView, panelParams);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only flags the panel as scrolling, because the touch events themselves reach the
                // panel from onTouch.
                if (panelView != null)
                    panelView.setControlViewScrolling(true);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });


        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        //get actual screen size
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;

        // The tab is only built here; onStartCommand adds it to the window. Both params objects
        // must exist before any touch or start command uses them.
        createChatHead();
        createChatHeadParams();
        createPanelParams();

        // Lets outside broadcasts switch drag mode on and off through positionChangeEnabled.
        positionReceiver = new PositionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.truiton.foregroundservice.action.change.position.start");
        intentFilter.addAction("com.truiton.foregroundservice.action.change.position.stop");
        registerReceiver(positionReceiver, intentFilter);
    }

    /**
     * Title and ticker are the app name followed by contextText, and the body is the string
     * resource descText. The launcher icon, scaled to 128 by 128, is the large icon. On API 26 and
     * later the channel is created first; below that the channel id stays empty and is not used.
     */
    private NotificationCompat.Builder buildNotification(String contextText, int descText) {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            channelId = createNotificationChannel("easytouchservice", "Easy Touch Service");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + " " + contextText);

        notificationBuilder.setTicker(getResources().getString(R.string.app_name) + " " + contextText);

        notificationBuilder.setContentText(getText(descText));

        notificationBuilder.setSmallIcon(R.drawable.ic_small_noti_circle);
        notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));

        return notificationBuilder;
    }

    /**
     * Creating a channel whose id already exists does not add a second one, so this can run on
     * every start.
     */
    private String createNotificationChannel(String channelId, String channelName) {
        // IMPORTANCE_MIN keeps the persistent service notification from making noise or peeking,
        // while it still shows.
        int importance = NotificationManager.IMPORTANCE_MIN;

        NotificationChannel chan = new NotificationChannel(channelId, channelName, importance);

        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = ((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE));

        service.createNotificationChannel(chan);
        return channelId;
    }

    /**
     * Unregisters the torch callback, removes whichever overlays exist and unregisters the
     * position receiver.
     */
    @Override
    public void onDestroy() {
        PermissionUtils.logDebug("ControlCenterService.onDestroy");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager manager = (CameraManager) getSystemService(CAMERA_SERVICE);
            manager.unregisterTorchCallback(torchCallback);
        }
        super.onDestroy();
        // Wrapped because removeView throws for a tab that was built in onCreate but never added,
        // as when the service stops before any start command adds it.
        try {
            if (chatHead != null)
                windowManager.removeView(chatHead);
            if (panelView != null && panelView.isAttachedToWindow())
                windowManager.removeView(panelView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (positionReceiver != null)
            unregisterReceiver(positionReceiver);
    }

    /**
     * A null intent, a null action or the start action rebuilds and re-adds the tab; a null intent
     * is what a sticky restart delivers. The stop action leaves the foreground and stops the
     * service. The change-colour action updates the existing tab in place, and any other action
     * does nothing. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        PermissionUtils.logDebug("ControlCenterService.onStartCommand : " + intent);

        if (intent == null || (intent != null && intent.getAction() == null) || (intent != null && intent.getAction() != null && intent.getAction().equals("com.truiton.foregroundservice.action.startforeground"))) {

            // Caches the edge for onTouch and applyChatHeadSize; the default 3 is the bottom edge.
            position = PrefsUtils.getInt("postion_chathead", 3, this);

            PermissionUtils.logDebug("ControlCenterService start service");

            // Both tab-changing branches lock this same object around their window changes.
            synchronized (this) {
                createChatHeadParams();

                try {
                    // An attached old tab is removed before a new one is inflated, because the
                    // inflated layout depends on the saved edge. Params are rebuilt first so
                    // applyChatHeadSize can write the saved offset and alpha into them.
                    if (chatHead != null) {
                        if (chatHead.isAttachedToWindow())
                            windowManager.removeViewImmediate(chatHead);
                    }
                    createChatHead();
                    applyChatHeadSize();
                    windowManager.addView(chatHead, chatHeadParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs after the window work even if that work threw and was only logged.
            startForegroundNotification();

        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
            PermissionUtils.logDebug("ControlCenterService Stop service");
            stopForeground(true);
            stopSelf();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.truiton.foregroundservice.action.startforeground.changecolor")) {

            position = PrefsUtils.getInt("postion_chathead", 3, this);

            synchronized (this) {
                try {
                    if (chatHead == null) {
                        createChatHead();
                    }
                    if (chatHeadParams == null) {
                        createChatHeadParams();
                    }
                    // Gravity, size, colour, alpha and saved offset are reapplied to the existing
                    // params and view. The tab is then added if detached or relaid out if it is
                    // already showing.
                    applyChatHeadGravity();
                    applyChatHeadSize();
                    if (chatHead != null) {
                        if (!chatHead.isAttachedToWindow())
                            windowManager.addView(chatHead, chatHeadParams);
                        else
                            windowManager.updateViewLayout(chatHead, chatHeadParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                startForegroundNotification();
            }
        }

        return START_STICKY;
    }

    /**
     * Posts the ongoing minimum-priority notification with id 101, whose tap opens Main in a
     * cleared new task, and moves the service to the foreground with it.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = buildNotification("is running", R.string.touch_to_open);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);
        notification = notificationBuilder.build();

        startForeground(101, notification);
    }

    /**
     * Inflates the layout for the saved edge into a new ChatHeadView: 1 left, 2 right, 0 top, and
     * any other value, including the default 3, bottom. The service listens for the tab's touches.
     */
    private void createChatHead() {

        chatHead = new ChatHeadView(this);
        switch (PrefsUtils.getInt("postion_chathead", 3, this)) {
            case 1:
                LayoutInflater.from(this).inflate(R.layout.action_view_left, chatHead);
                break;

            case 2:
                LayoutInflater.from(this).inflate(R.layout.action_view_right, chatHead);
                break;

            case 0:
                LayoutInflater.from(this).inflate(R.layout.action_view_top, chatHead);
                break;

            default:
                LayoutInflater.from(this).inflate(R.layout.action_view_bottom, chatHead);
                break;
        }

        chatHead.setOnTouchListener(this);
    }

    /**
     * Builds wrap-content overlay params that never take focus and let touches outside the tab
     * reach the windows below. The window type is the application overlay on API 26 and later and
     * the phone type below. Without a navigation bar the tab also lays out in screen coordinates
     * and splits touches. Gravity, length and animation come from applyChatHeadGravity.
     */
    private void createChatHeadParams() {
        windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !isOppoDevice() ? WindowManager.LayoutParams.TYPE_TOAST : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        windowFlags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        if (!hasNavigationBar()) {
            windowFlags = windowFlags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }
        int windowFormat = PixelFormat.TRANSLUCENT;

        chatHeadParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, windowFlags, windowFormat);

        applyChatHeadGravity();
    }

    /**
     * The service is the dismiss listener so the panel can call onCollapsed. The background is set
     * last, from the saved preference.
     */
    private void createPanel() {
        panelView = new ControlCenterLayout(this);
        panelView.dismissListener = this;
        panelView.setScreenSize(screenWidth, screenHeight);
        updatePanelBackground();
    }

    /**
     * The panel window covers the whole real screen from the top-left corner and may extend past
     * the screen limits. Unlike the tab it can take focus. When a navigation bar exists, it is
     * hidden in sticky immersive mode while the panel shows.
     */
    private void createPanelParams() {
        windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 && !isOppoDevice() ? WindowManager.LayoutParams.TYPE_TOAST : Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        windowFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        int windowFormat = PixelFormat.TRANSPARENT;

        panelParams = new WindowManager.LayoutParams(screenWidth, screenHeight, 0, 0, windowType, windowFlags, windowFormat);
        panelParams.gravity = Gravity.TOP | Gravity.START;
        panelParams.windowAnimations = R.style.ControlPanelAnimationFade;
        if (hasNavigationBar())
            panelParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * Called by the panel through DismissListener. Removing it at once means the next accepted
     * down press in onDown finds it detached and builds a fresh one.
     */
    @Override
    public void onCollapsed() {
        try {
            windowManager.removeViewImmediate(panelView);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        PermissionUtils.logDebug("ControlCenterService.onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        PermissionUtils.logDebug("ControlCenterService.onTaskRemoved");
    }

    /**
     * While positions are being edited, the touch drags the tab and returns true. Otherwise the
     * event goes to the gesture detector and then to the panel, so the press that opens the panel
     * on down also drives it. Returns false if either step throws.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event == null || view == null)
            return false;

        try {
            if (positionChangeEnabled) {
                // Reads the params back from the view, so the drag edits the params the window
                // uses.
                chatHeadParams = (WindowManager.LayoutParams) view.getLayoutParams();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragStartY = chatHeadParams.y;
                        dragStartRawY = event.getRawY();

                        dragStartX = chatHeadParams.x;
                        dragStartRawX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, a side tab's offset from the vertical centre is clamped to
                        // half the height below the status bar: screen 2400 and bar 66 give -1167
                        // to 1167. The offset is then saved for the next rebuild. Nothing is saved
                        // for the top edge.
                        if (position != 0) {
                            if (position == 1 || position == 2) {
                                int halfHeight = (screenHeight - statusBarHeight) / 2;

                                if (chatHeadParams.y > halfHeight) {
                                    chatHeadParams.y = (screenHeight - statusBarHeight) / 2;
                                }

                                if (chatHeadParams.y < -((screenHeight - statusBarHeight) / 2)) {
                                    chatHeadParams.y = -((screenHeight - statusBarHeight) / 2);
                                }
                            }

                            PrefsUtils.putInt("x_location", chatHeadParams.x, ControlCenterService.this);
                            PrefsUtils.putInt("y_location", chatHeadParams.y, ControlCenterService.this);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Top and bottom tabs move only sideways and side tabs only up and down.
                        if (position != 1 && position != 2)
                            chatHeadParams.x = dragStartX + (int) (event.getRawX() - dragStartRawX);
                        else {
                            chatHeadParams.y = dragStartY + (int) (event.getRawY() - dragStartRawY);

                            windowManager.updateViewLayout(chatHead, chatHeadParams);
                        }

                        windowManager.updateViewLayout(chatHead, chatHeadParams);
                        break;
                }

                return true;
            }

            try {
                // The detector sees the event before the panel, so a down press can add the panel
                // before the panel handles the same event.
                if (gestureDetector != null)
                    gestureDetector.onTouchEvent(event);

                if (panelView != null)
                    panelView.onTouch(null, event);
            } catch (Throwable t) {
                t.getMessage();
                return false;
            }

            return true;
        } catch (Throwable t) {
            t.getMessage();
        }

        return false;
    }

    /**
     * Compares the lower-cased manufacturer name against a fixed substring, and returns false if
     * reading it throws.
     */
    public final boolean isOppoDevice() {
        try {
            return android.os.Build.MANUFACTURER.toLowerCase().contains("oppo");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * On API 17 and later, if the usable display is smaller than the real one in either dimension,
     * a bar takes space and the result is true: real 1080×2400 against usable 1080×2274. If the
     * sizes match, or on older releases, the platform config_showNavigationBar flag decides. Any
     * exception gives false.
     */
    public final boolean hasNavigationBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Point realDisplaySize = new Point();
                Point displaySize = new Point();
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                realDisplaySize.x = metrics.widthPixels;
                realDisplaySize.y = metrics.heightPixels;
                windowManager.getDefaultDisplay().getSize(displaySize);
                if (realDisplaySize.y <= displaySize.y && realDisplaySize.x <= displaySize.x) {
                    int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                    return id > 0 && getResources().getBoolean(id);
                }
                return true;
            }

            int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            return id > 0 && getResources().getBoolean(id);
        } catch (Throwable ignored) {
        }

        return false;
    }

    /**
     * panelView must already exist; createPanel calls this right after building it. Saved value 3,
     * the default, uses the bundled image, 1 a transparent colour, and 2 a blurred copy of the
     * wallpaper loaded in the background. Any other value leaves the background unchanged. Image
     * backgrounds start at alpha 0.
     */
    public void updatePanelBackground() {
        switch (PrefsUtils.getInt("_background", 3, this)) {
            case 3:
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_background);
                Drawable bd = new BitmapDrawable(getResources(), b);
                bd.setAlpha(0);
                panelView.setBackground(bd);
                break;
            case 1:
                panelView.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                // The background stays empty until the background task delivers its result.
                panelView.setBackground(null);

                new AsyncTask<Object, Object, Object>() {

                    public int radius = 3;
                    public float scale = 0.02f;

                    @Override
                    protected Object doInBackground(Object[] params) {
                        try {
                            // If the wallpaper is not a BitmapDrawable, the cast throws and the
                            // catch leads to null, so the default image is used.
                            Drawable db = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
                            if (db == null)
                                return null;
                            Bitmap bitmap = ((BitmapDrawable) db).getBitmap();

                            if (bitmap == null)
                                return null;

                            bitmap = PermissionUtils.blurBitmap(bitmap, scale, radius);
                            // If blurring returns null, the unblurred wallpaper drawable is
                            // returned.
                            if (bitmap != null)
                                db = new BitmapDrawable(getResources(), bitmap);

                            return db;
                        } catch (Throwable e) {
                            e.getMessage();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Runs on the main thread. A null result from any failure falls back to
                        // the bundled default image.
                        Drawable bd = (Drawable) result;
                        if (bd == null) {
                            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.default_background);
                            bd = new BitmapDrawable(getResources(), b);
                        }
                        if (bd != null) {
                            bd.setAlpha(0);
                            panelView.setBackground(bd);
                        }
                        super.onPostExecute(result);
                    }
                }.execute();

                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * chatHead and chatHeadParams must both exist. The action view size is the base
     * action_view_size plus the saved width.
     */
    private void applyChatHeadSize() {
        int width = PrefsUtils.getWidthHeight("_width", getResources().getDimensionPixelOffset(R.dimen.tab_bar_width), this);

        chatHead.setActionViewSize(getResources().getDimensionPixelOffset(R.dimen.action_view_size) + width);
        // The first child of the inflated layout is the bar whose background is tinted and sized.
        View tabBar = chatHead.getChildAt(0);

        int color = PrefsUtils.getInt("_color", Color.argb(255, 219, 219, 219), this);
        tintBackground(color, tabBar.getBackground());

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabBar.getLayoutParams();
        int height = PrefsUtils.getWidthHeight("_height", getResources().getDimensionPixelOffset(R.dimen.tab_bar_height), this);
        // The saved height sets the bar's thickness: its width on side edges and its height on top
        // and bottom edges. Any other edge value leaves its size unchanged.
        switch (PrefsUtils.getInt("postion_chathead", 3, this)) {
            case 1:
            case 2:
                lp.width = height;
                break;

            case 3:
            case 0:
                lp.height = height;
                break;
        }
        tabBar.setLayoutParams(lp);

        // Alpha is stored as 0 to 255 and mapped to 0 to 1, so the default 134 gives about 0.53.
        float alpha = PrefsUtils.getInt("_alpha", 134, this) * 1F / 255F;

        chatHeadParams.alpha = alpha;

        // -99999 means no saved offset. Only the coordinate along the tab's own edge is restored.
        int xLocation = PrefsUtils.getInt("x_location", -99999, this);
        int yLocation = PrefsUtils.getInt("y_location", -99999, this);

        if ((position == 3 || position == 0) && xLocation != -99999)
            chatHeadParams.x = xLocation;
        if ((position == 1 || position == 2) && yLocation != -99999)
            chatHeadParams.y = yLocation;
    }

    /**
     * Pins the tab to the middle of the saved edge and sets its length along that edge to the
     * saved width, with a slide animation for that edge. The bottom edge and any unknown value use
     * the bottom animation, and an unknown value leaves gravity and length as they were.
     */
    private void applyChatHeadGravity() {
        int animation = R.style.ActionViewAnimationBottom;

        int chatHeadPosition = PrefsUtils.getInt("postion_chathead", 3, this);
        int width = PrefsUtils.getWidthHeight("_width", getResources().getDimensionPixelOffset(R.dimen.tab_bar_width), this);
        switch (chatHeadPosition) {
            case 1:
                chatHeadParams.height = width;
                chatHeadParams.gravity = Gravity.LEFT | Gravity.CENTER;
                animation = R.style.ActionViewAnimationLeft;
                break;

            case 2:
                chatHeadParams.height = width;
                chatHeadParams.gravity = Gravity.RIGHT | Gravity.CENTER;
                animation = R.style.ActionViewAnimationRight;
                break;

            case 0:
                chatHeadParams.width = width;
                chatHeadParams.gravity = Gravity.TOP | Gravity.CENTER;
                animation = R.style.ActionViewAnimationTop;
                break;

            case 3:
                chatHeadParams.width = width;
                chatHeadParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                break;
        }

        chatHeadParams.windowAnimations = animation;
    }

    /**
     * Calls mutate() before recolouring so the change does not spread to other drawables loaded
     * from the same resource. Gradient backgrounds also get a 1 px black border at the saved
     * alpha. Other drawable types keep their colour, and any exception is dropped.
     */
    private void tintBackground(int color, Drawable background) {
        try {
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background.mutate()).getPaint().setColor(color);
            } else if (background instanceof GradientDrawable) {
                GradientDrawable gd  = (GradientDrawable) background.mutate();
                gd.setColor(color);
                int alpha = PrefsUtils.getInt("_alpha", 134, this);
                gd.setStroke(1, PermissionUtils.withAlpha(Color.BLACK, alpha));
            } else if (background instanceof ColorDrawable)
                ((ColorDrawable) background.mutate()).setColor(color);

        } catch (Throwable t) {
            t.getMessage();
        }
    }

    /**
     * Null intents, null actions and any other action leave positionChangeEnabled unchanged.
     */
    public class PositionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || (intent != null && intent.getAction() == null))
                return;

            if (intent.getAction().equals("com.truiton.foregroundservice.action.change.position.start"))
                positionChangeEnabled = true;
            else if (intent.getAction().equals("com.truiton.foregroundservice.action.change.position.stop"))
                positionChangeEnabled = false;
        }
    }

    /**
     * Does nothing unless the vibrate_check preference is set. The 38 ms vibration runs on a new
     * thread, so the touch handler does not wait for it.
     */
    public void vibrateOnTouch() {
        if (!PrefsUtils.getBoolean(this, "vibrate_check"))
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(38, VibrationEffect.DEFAULT_AMPLITUDE));
                else
                    vibrator.vibrate(38);
            }
        }).start();
    }
}
