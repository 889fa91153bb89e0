/*
 * Hosts a full-screen control-center panel that slides in from a stored side, fills up to eight
 * tile slots from the application's action list, and routes tile clicks, long clicks and back-key
 * presses. A root tap or a key release closes any expanded sub-panel first and only then slides
 * the whole panel out. Dragging has two paths through onTouch. With a null view, raw screen events
 * from elsewhere move mainLayout and fade the background, and on release the panel either springs
 * back or slides out. With this view itself, a quick swipe slides the panel out. touchX, touchY,
 * the drag extremes, panelAlpha and the animating guard are shared by both paths and by
 * updatePanelPosition, and setScreenSize must run before dragging so that the size-based formulas
 * have non-zero sizes.
 */
package com.mellevex.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.PermissionUtils;
import app.common.PrefsUtils;
import app.listener.ResultCallback;
import app.model.AppInfo;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import zentavan.controlcenterios.screenrecorderios.EasyTouchApplication;
import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

/**
 * Registers itself as click, long-click and touch listener on its own root and on its tiles in
 * bindViews, so every handler here branches on the view id or tag.
 */
public class ControlCenterLayout extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {


    // side the panel is pulled from: 0 top, 1 left, 2 right, 3 bottom
    public int position = 3;

    /**
     * Cap passed to computeCurrentVelocity on release, taken from ViewConfiguration in initialize.
     */
    public int maxFlingVelocity;
    /**
     * Largest raw y seen in the current external drag. Reset to 0 after each external ACTION_UP,
     * so the first move of the next drag sets it again.
     */
    public float maxTouchY = 0;
    /**
     * Smallest raw y of the current external drag, seeded from the ACTION_DOWN point.
     */
    public float minTouchY;
    /**
     * Finger y. The external path stores raw screen coordinates here, while the view's own
     * listener stores view-relative ones. updatePanelPosition reads whichever was written last.
     */
    public float touchY;
    private VelocityTracker velocityTracker;

    /**
     * The default is replaced in initialize by margin_normal plus padding_parent_left_right. It
     * offsets the panel from the finger in side drags.
     */
    public int sideMargin = 100;


    private WifiActionView wifiAction;
    private BluetoothActionView bluetoothAction;
    private SyncActionView syncAction;
    private AirplaneActionView airplaneAction;
    private MusicPanelLayout musicPanel;
    private RotateActionView rotateAction;
    private ConstraintLayoutClickAnimation timeOutAction;
    private SilentActionView silentAction;
    private ScreenTimeOutLayout screenTimeOutLayout;
    public AppCompatImageView arrowDownView;


    public Animation slideUpAnimation;
    public Animation slideLeftAnimation;
    public Animation slideRightAnimation;
    public Animation slideDownAnimation;


    private VerticalSeekBar brightnessSeekBar;
    private VerticalSeekBar volumeSeekBar;
    private AppCompatImageView brightnessIcon;
    private AppCompatImageView volumeIcon;
    private BrightnessExpandedLayout brightnessPanel;
    private FlashExpandedLayout flashPanel;

    /**
     * Loaded from the application in initialize. Each action's index in this list is the tile slot
     * it fills.
     */
    private ArrayList<AppInfo> actionList;


    private VolumeExpandedLayout volumePanel;
    public ConstraintLayoutAnimation mainLayout;
    private ConstraintLayoutClickAnimation connectionsControlLayout;

    private TextView toastText;
    private Toast toast;

    /**
     * Decides what an external ACTION_UP does: true springs back or slides out, false only reports
     * a collapse. It is cleared after every external release.
     */
    public boolean controlViewScrolling;
    /**
     * Minimum pull from the drag extreme, in pixels, that counts as a dismiss. It is read from
     * R.dimen.min_distance in initialize.
     */
    public int minDistance = 100;
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Refreshed in onLayout and in setScreenSize. The drag formulas fall back to two thirds of
     * screenHeight while it is still 0 or negative.
     */
    public int panelHeight = 0;
    public int bottomMargin = 100;
    /**
     * Current background alpha in 0..255, derived from finger position during a drag and reused on
     * release to pick fade durations.
     */
    public int panelAlpha = 255;

    /**
     * Set when a spring-back could not animate the background because the drawable was absent or
     * the alpha was out of range. setBackground then fades the next drawable in from 0 to 255.
     */
    public boolean needsAlphaRestore = false;
    public float maxTouchX = 0;
    public float minTouchX;
    public float touchX;
    public float downRawX;
    public float downRawY;
    /**
     * When true, drags still move the panel but leave the background alpha alone, and a slide-out
     * gets no fade.
     */
    public boolean alphaDisabled = false;

    /**
     * Told that the panel is gone: at the end of each slide-out animation, through notifyDismiss,
     * and on a back-key release.
     */
    public DismissListener dismissListener;


    public interface DismissListener {
        public void onCollapsed();
    }


    /**
     * Builds the whole hierarchy at once through initialize, so every view field is bound before
     * the constructor returns.
     */
    public ControlCenterLayout(Context context) {
        super(context);
        initialize();
    }

    /**
     * Fades the arrow back in over 800 ms. It is posted when an external drag is released.
     */
    public Runnable showArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowDownView.animate().alpha(1f).setDuration(800).start();
        }
    };


    /**
     * Left x of the panel when it is horizontally centred. It is 0 in portrait and set by
     * setScreenSize in landscape. Drags and spring-backs add it so the panel returns to the
     * centre.
     */
    private int centerOffset = 0;

    /**
     * Uses indexOfChild, so it is true only while the view is a direct child of this layout. A
     * null view or any thrown error gives false.
     */
    private boolean isChildAttached(View view) {
        if (view == null) {
            return false;
        }
        try {
            return indexOfChild(view) != -1;
        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Picks the compact landscape layout only in landscape with at most five actions. With six or
     * more, the normal layout is used even in landscape.
     */
    private boolean isLandscapeFiveButtons() {
        int orientation = getContext().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE && actionList.size() <= 5;
    }

    /**
     * Needs the main layout already inflated and the stubs already replaced. The seek bars get
     * their icon views, and the volume seek bar and music panel get a reference back to this
     * layout.
     */
    private void bindViews() {
        arrowDownView = findViewById(R.id.arrow_down);
        mainLayout = findViewById(R.id.main_layout_control);
        musicPanel = findViewById(R.id.music_control_panel);
        airplaneAction = findViewById(R.id.airplane_action);
        syncAction = findViewById(R.id.sync_action);
        wifiAction = findViewById(R.id.wifi_action);
        bluetoothAction = findViewById(R.id.bluetooth_action);
        rotateAction = findViewById(R.id.action_rotate);
        silentAction = findViewById(R.id.action_silent);
        timeOutAction = findViewById(R.id.action_time_out);
        screenTimeOutLayout = findViewById(R.id.screen_timeout_layout);


        connectionsControlLayout = findViewById(R.id.connections_control_layout);
        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        volumeSeekBar = findViewById(R.id.seekbar_volume);
        brightnessIcon = findViewById(R.id.icon_brightness);
        volumeIcon = findViewById(R.id.icon_volume);
        brightnessSeekBar.iconView = brightnessIcon;
        volumeSeekBar.iconView = volumeIcon;
        volumeSeekBar.controlPanel = this;

        musicPanel.controlPanel = this;
        brightnessSeekBar.setOnLongClickListener(this);
        volumeSeekBar.setOnLongClickListener(this);
        airplaneAction.setOnClickListener(this);
        syncAction.setOnClickListener(this);
        wifiAction.setOnClickListener(this);
        bluetoothAction.setOnClickListener(this);
        rotateAction.setOnClickListener(this);
        silentAction.setOnClickListener(this);
        timeOutAction.setOnClickListener(this);
        setOnClickListener(this);
        setOnTouchListener(this);
        // Undoes the action_time_out click: hides the timeout chooser and fades the main panel
        // back in.
        screenTimeOutLayout.setListener(new ResultCallback() {
            @Override
            public void onResult() {
                screenTimeOutLayout.setVisibility(View.GONE);
                mainLayout.setAnimationType(ConstraintLayoutAnimation.ANIMATION_FADE);
                mainLayout.setVisibility(VISIBLE);
            }
        });

    }

    /**
     * Same fade as showArrowRunnable, but a separate instance so showMessage's removeCallbacks
     * cancels only a pending post of this one.
     */
    private Runnable restoreArrowRunnable = new Runnable() {
        @Override
        public void run() {
            arrowDownView.animate().alpha(1f).setDuration(800).start();
        }
    };

    /**
     * Hides the arrow while the toast is up. Each call cancels the pending restore and posts a new
     * one 4000 ms later, so several quick messages keep the arrow hidden until 4 s after the last.
     * Nothing is shown while arrowDownView is null.
     */
    private void showMessage(String strMesage) {
        if (arrowDownView != null) {
            arrowDownView.animate().alpha(0f).setDuration(300).start();
            arrowDownView.removeCallbacks(restoreArrowRunnable);
            arrowDownView.postOnAnimationDelayed(restoreArrowRunnable, 4000);
            toastText.setText(strMesage);
            toast.show();
        }
    }


    /**
     * Clears the guard first, so the slide toward the stored side runs even if an earlier tap
     * inside the panel had set it.
     */
    public void restorePosition() {
        animating = false;
        animatePanel(position);
    }

    /**
     * One-shot guard for animatePanel. It is set by animatePanel itself and by a short tap inside
     * the panel, and cleared on this view's ACTION_DOWN, by restorePosition and on a back-key
     * release.
     */
    private boolean animating = false;

    /**
     * Runs at most once until the guard is cleared. The guard is set even when mainLayout is null
     * and nothing animates. Example: position 2 plays slideRightAnimation, and 5 or any other
     * value plays slideDownAnimation.
     */
    public void animatePanel(int position) {
        if (animating) {
            return;
        }
        animating = true;
        if (mainLayout == null) {
            return;
        }
        // 0: top, 1: left, 2: right, anything else: bottom
        Animation animation = null;
        if (position == 0) {
            animation = slideUpAnimation;
        } else if (position == 1) {
            animation = slideLeftAnimation;
        } else if (position == 2) {
            animation = slideRightAnimation;
        } else {
            animation = slideDownAnimation;
        }
        // The four Animation objects are shared fields, so setting a listener here replaces the
        // one from any earlier call. Only one onCollapsed fires per finished slide.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (dismissListener != null) {
                    dismissListener.onCollapsed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // When the slide ends, the listener calls onCollapsed, so the owner removes this layout
        // only after it has left the screen.
        mainLayout.startAnimation(animation);
    }


    /**
     * A back-key release is treated as a tap on the root, so it closes an open sub-panel or the
     * timeout chooser before it dismisses. It runs only while a listener is set, and the event
     * still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dismissListener != null && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            animating = false;
            onClick(this);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Slides the panel out before a tile opens something else; callers wait
     * animation_time_show_control_down before they do.
     */
    public void notifyClick() {
        animatePanel(position);
    }

    /**
     * Reports a collapse straight away, with no slide animation.
     */
    public final void notifyDismiss() {
        if (dismissListener != null) {
            dismissListener.onCollapsed();
        }
    }

    /**
     * Maps slot 0..7 to its ViewStub and returns the inflated tile. Each slot can be inflated only
     * once, because ViewStub.inflate replaces the stub in the hierarchy and the stub id is no
     * longer found afterwards.
     */
    public final View inflateActionStub(int index, int layoutResId) {
        int stubId = -1;
        switch (index) {
            case 0:
                stubId = R.id.view_control_1;
                break;
            case 1:
                stubId = R.id.view_control_2;
                break;
            case 2:
                stubId = R.id.view_control_3;
                break;
            case 3:
                stubId = R.id.view_control_4;
                break;
            case 4:
                stubId = R.id.view_control_5;
                break;
            case 5:
                stubId = R.id.view_control_6;
                break;
            case 6:
                stubId = R.id.view_control_7;
                break;
            case 7:
                stubId = R.id.view_control_8;
                break;
        }
        // An index of 8 or more has no slot, so actions after the eighth in the list get no tile.
        if (stubId == -1) {
            return null;
        }
        ViewStub stub = (ViewStub) findViewById(stubId);
        stub.setLayoutResource(layoutResId);
        return stub.inflate();
    }

    /**
     * The layout resource comes from each action's id, and the slot is its position in actionList.
     * Example: an action with id 1010 at index 2 is inflated into view_control_3 from
     * flash_action_view_stub. An id not in the switch leaves resId at 0.
     */
    public final void inflateActions() {
        for (int i = 0; i < actionList.size(); i++) {
            int actionId = actionList.get(i).getActionId();
            int resId = 0;
            switch (actionId) {
                case 1039: // record
                    resId = R.layout.record_action_view_stub;
                    break;
                case 1020: // screenshot
                    resId = R.layout.screenshot_action_view_stub;
                    break;
                case 1010: // flash
                    resId = R.layout.flash_action_view_stub;
                    break;
                case 1035: // camera
                    resId = R.layout.camera_action_view_stub;
                    break;
                case 1050: // clock
                    resId = R.layout.clock_action_view_stub;
                    break;
                case 1051: // calculator
                    resId = R.layout.calculator_action_view_stub;
                    break;

                case 1052: // custom action
                    resId = R.layout.custom_action_1_stub;
                    break;
            }
            View v = inflateActionStub(i, resId);
            if (v == null) {
                continue;
            }
            // Animated image tiles get a reference to this layout so they can call back into it,
            // for example notifyClick.
            if (v instanceof ImageViewClickAnimation) {
                ((ImageViewClickAnimation) v).controlPanel = this;
            }
            // Custom tiles receive their icon URL and their slot index.
            if (v instanceof CustomActionView) {
                ((CustomActionView) v).bindAction(actionList.get(i).getIconUrl(), i);
            }

            // The tag lets onLongClick recognise the flash tile by tag rather than by view id.
            if (actionId == 1010) {
                v.setTag(1010);
                v.setOnLongClickListener(this);
            }
        }
    }


    /**
     * The order matters. The action list is loaded before isLandscapeFiveButtons reads its size,
     * the main layout is added before inflateActions looks up its stubs, and the stubs are filled
     * before bindViews. position is read from the preference "postion_chathead", default 3
     * (bottom).
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initialize() {
        EasyTouchApplication application = ((EasyTouchApplication) getContext().getApplicationContext());
        application.loadActionList();
        actionList = application.getActionList();
        position = PrefsUtils.getInt("postion_chathead", 3, getContext());
        setId(R.id.control_root);
        // Inflated with no root and then added with addView, so it gets FrameLayout's default
        // MATCH_PARENT params.
        addView(LayoutInflater.from(getContext())
                .inflate(isLandscapeFiveButtons() ? (R.layout.control_center_layout_land_5_button) : R.layout.control_center_layout, null, false));
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minDistance = getResources().getDimensionPixelSize(R.dimen.min_distance);
        sideMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal) + getResources().getDimensionPixelOffset(R.dimen.padding_parent_left_right);
        // Added to touchY in the top-side drag, so the panel's bottom edge sits this far below the
        // finger.
        bottomMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal) + getResources().getDimensionPixelOffset(R.dimen.bottom_parent_padding);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_view_slide_up_top);
        slideLeftAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_view_slide_left_out);
        slideRightAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_view_slide_right_out);
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_view_slide_down);

        inflateActions();
        bindViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The toast view is built once and reused by showMessage, shown at the top with
        // LENGTH_LONG.
        final View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.custom_toast_container));
        toastText = (TextView) layout.findViewById(R.id.toast_text);
        toast = new Toast(getContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

    }

    /**
     * Moves mainLayout under the finger, using a zero-duration animate, and derives panelAlpha for
     * the chosen side. The alpha step is skipped below API 21, when alphaDisabled is set, when no
     * background drawable is stored, or when the value comes out negative. Errors are swallowed.
     */
    public final void updatePanelPosition() {
        try {
            if (position == 0) {
                // panelHeight is measured only while still 0, and falls back to two thirds of the
                // screen if the layout has no height yet.
                if (panelHeight == 0) {
                    panelHeight = mainLayout.getHeight();
                    if (panelHeight <= 0) {
                        panelHeight = screenHeight * 2 / 3;
                    }
                }
                // Keeps the panel's bottom edge bottomMargin below the finger. Example: touchY
                // 600, panelHeight 1000, bottomMargin 50 gives y = -350.
                mainLayout.animate()
                        .x(0)
                        .y(((touchY - panelHeight) + bottomMargin))
                        .setDuration(0)
                        .setStartDelay(0)
                        .start();
                if (Build.VERSION.SDK_INT < 21) {
                    return;
                }
                if (alphaDisabled) {
                    return;
                }
                if (backgroundDrawable == null) {
                    return;
                }
                // Example: screenHeight 2000, touchY 600 gives 255*600*1.8/2000 = 137.7, stored as
                // 137. The alpha reaches the 255 clamp once touchY passes screenHeight/1.8, about
                // 1111.
                panelAlpha = (int) (255 * touchY * 1.8f / screenHeight);
                if (panelAlpha > 255) {
                    panelAlpha = 255;
                }
                if (panelAlpha < 0) {
                    return;
                }
                backgroundDrawable.setAlpha(panelAlpha);
            } else if (position == 1) {
                // Places the panel's right edge sideMargin past the finger. Example: screenWidth
                // 1080, centerOffset 0, sideMargin 60, touchX 540 gives x = -480.
                mainLayout.animate().x(touchX - screenWidth + centerOffset + sideMargin)
                        .translationY(0)
                        .setDuration(0)
                        .setStartDelay(0).start();
                if (Build.VERSION.SDK_INT < 21) {
                    return;
                }
                if (alphaDisabled) {
                    return;
                }
                if (backgroundDrawable == null) {
                    return;
                }
                // Example: touchX 540 of 1080 gives alpha 127, and a finger at the right edge
                // gives 255.
                panelAlpha = (int) (255 * touchX / screenWidth);
                if (panelAlpha > 255) {
                    panelAlpha = 255;
                }
                if (panelAlpha < 0) {
                    return;
                }
                backgroundDrawable.setAlpha(panelAlpha);
            } else if (position == 2) {
                // The panel's left edge follows the finger, sideMargin to its left.
                mainLayout.animate()
                        .x(touchX - sideMargin)
                        .translationY(0)
                        .setDuration(0)
                        .setStartDelay(0).start();
                if (Build.VERSION.SDK_INT < 21) {
                    return;
                }
                if (alphaDisabled) {
                    return;
                }
                if (backgroundDrawable == null) {
                    return;
                }
                // The mirror of the left side. Example: touchX 540 of 1080 gives
                // (1080-540)*255/1080 = 127, and a finger at x 0 gives 255.
                panelAlpha = (int) (255 * (screenWidth - touchX) / screenWidth);
                if (panelAlpha > 255) {
                    panelAlpha = 255;
                }
                if (panelAlpha < 0) {
                    return;
                }
                backgroundDrawable.setAlpha(panelAlpha);
            } else if (position == 3) {
                // For the bottom side, the panel's top edge is the finger's y, kept at
                // centerOffset horizontally. The height is re-read every time, unlike the top-side
                // branch.
                mainLayout.animate().x(centerOffset).y(touchY).setDuration(0).start();
                panelHeight = mainLayout.getHeight();
                if (panelHeight <= 0) {
                    panelHeight = screenHeight * 2 / 3;
                }
                if (Build.VERSION.SDK_INT < 21) {
                    return;
                }
                if (alphaDisabled) {
                    return;
                }
                if (backgroundDrawable == null) {
                    return;
                }
                // Example: screenHeight 2000, touchY 1400, panelHeight 1000 gives 255*600/1000 =
                // 153. Once the visible part reaches the full panel height, it clamps at 255.
                panelAlpha = (int) ((255 * (screenHeight - touchY)) / panelHeight);
                if (panelAlpha > 255) {
                    panelAlpha = 255;
                }
                if (panelAlpha < 0) {
                    return;
                }
                backgroundDrawable.setAlpha(panelAlpha);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Recenters only horizontally and shows the arrow at full opacity. The vertical position is
     * left as it is.
     */
    public void resetPanel() {
        mainLayout.animate().x(centerOffset).setDuration(0).start();
        arrowDownView.setAlpha(1f);
    }

    /**
     * In landscape the panel takes 80% of the width, or 70% with the five-button layout, and is
     * centred. Example: width 2000 with five buttons gives panelWidth 1400 and centerOffset 300.
     * In portrait the width and centerOffset are left unchanged.
     */
    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // The height is re-read only while the panel is visible.
        if (mainLayout != null && mainLayout.getVisibility() == View.VISIBLE) {
            panelHeight = mainLayout.getHeight();
        }
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            double panelWidthFraction = .8;
            if (isLandscapeFiveButtons()) {
                panelWidthFraction = .7;
            }
            int panelWidth = (int) (screenWidth * panelWidthFraction);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainLayout.getLayoutParams();
            layoutParams.width = panelWidth;
            centerOffset = (screenWidth - panelWidth) / 2;
            mainLayout.setLayoutParams(layoutParams);

        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.wifi_action:
                boolean toggled = wifiAction.toggleWifi();
                if (toggled) {
                    String strToastMesage = !wifiAction.isEnabled() ? getResources().getString(R.string.str_wifi_on) : getResources().getString(R.string.str_wifi_off);
                    showMessage(strToastMesage);
                }
                break;
            case R.id.bluetooth_action:
                toggled = bluetoothAction.toggle();
                if (toggled) {
                    String strToastMesage = !bluetoothAction.isBluetoothEnabled() ? getResources().getString(R.string.str_bluetooth_on) : getResources().getString(R.string.str_bluetooth_off);
                    showMessage(strToastMesage);
                }
                break;
            case R.id.airplane_action:
                // Slides out first and opens the settings screen after the
                // animation_time_show_control_down delay, so the slide can finish before another
                // screen covers it. The Handler is bound to the calling thread's looper.
                animatePanel(position);
                int delay = getResources().getInteger(R.integer.animation_time_show_control_down);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        airplaneAction.openAirplaneSettings();
                    }
                }, delay);
                break;
            case R.id.sync_action:
                toggled = syncAction.toggleSync();
                if (toggled) {
                    String strToastMesage = syncAction.isSyncEnabled() ? getResources().getString(R.string.str_sync_on) : getResources().getString(R.string.str_sync_off);
                    showMessage(strToastMesage);
                }
                break;
            case R.id.action_rotate:
                toggled = rotateAction.toggle();
                if (toggled) {
                    String strToastMesage = !rotateAction.isRotated() ? getResources().getString(R.string.str_orientation_on) : getResources().getString(R.string.str_orientation_off);
                    showMessage(strToastMesage);
                }
                break;
            case R.id.action_silent:
                toggled = silentAction.toggle();
                if (toggled) {
                    String strToastMesage = silentAction.isMuted() ? getResources().getString(R.string.str_disturb_on) : getResources().getString(R.string.str__disturb_off);
                    showMessage(strToastMesage);
                }
                // Without policy access the panel is dismissed, so the access screen can show.
                if (!PermissionUtils.hasNotificationPolicyAccess(getContext())) {
                    animatePanel(position);
                }
                break;
            case R.id.action_time_out:
                // Swaps the main panel for the timeout chooser with a fade. The chooser's callback
                // in bindViews reverses this.
                screenTimeOutLayout.setVisibility(VISIBLE);
                mainLayout.setAnimationType(ConstraintLayoutAnimation.ANIMATION_FADE);
                mainLayout.setVisibility(GONE);
                break;
            case R.id.control_root:
                // A tap on the background closes at most one layer per tap: the timeout chooser
                // first, then the brightness, volume or flash sub-panel. Only when none is open
                // does the panel slide out.
                if (screenTimeOutLayout.getVisibility() == View.VISIBLE) {
                    screenTimeOutLayout.setVisibility(View.GONE);
                } else {
                    if (isChildAttached(brightnessPanel)) {
                        // The seek bar reloads the current value before its expanded panel is
                        // removed, so it shows any change made in the expanded view.
                        brightnessSeekBar.loadCurrentBrightness();
                        removeView(brightnessPanel);
                    } else if (isChildAttached(volumePanel)) {
                        volumeSeekBar.loadCurrentVolume();
                        removeView(volumePanel);
                    } else if (isChildAttached(flashPanel)) {
                        if (flashActionView != null) {
                            flashActionView.onPanelClosed();
                        }
                        removeView(flashPanel);
                    } else {
                        animatePanel(position);
                        // Breaks early so the main panel is not made visible again while it slides
                        // out.
                        break;
                    }
                }
                // Brings back the main panel that onLongClick or the timeout tile had hidden.
                mainLayout.setAnimationType(ConstraintLayoutAnimation.ANIMATION_FADE);
                mainLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void setControlViewScrolling(boolean controlViewScrolling) {
        this.controlViewScrolling = controlViewScrolling;
    }

    /**
     * Always returns false, so events also reach onTouchEvent and the root click still fires after
     * this view's own touches.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A null view marks events passed in directly from outside. Their raw coordinates drive
        // the drag, and updatePanelPosition runs after every action, release included.
        if (view == null) {
            int actionType = event.getAction();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            // The extremes recorded here feed the release tests below.
            if (actionType == MotionEvent.ACTION_MOVE) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                if (maxTouchX < touchX) {
                    maxTouchX = touchX;
                }
                // minTouchX and minTouchY keep the minimum seen, and maxTouchX and maxTouchY the
                // maximum, so the release tests measure from the drag extremes rather than from
                // the touch-down point.
                if (minTouchX > touchX) {
                    minTouchX = touchX;
                }
                if (maxTouchY < touchY) {
                    maxTouchY = touchY;
                }
                if (minTouchY > touchY) {
                    minTouchY = touchY;
                }
            } else if (actionType == MotionEvent.ACTION_DOWN) {
                touchX = event.getRawX();
                touchY = event.getRawY();
                minTouchX = touchX;
                minTouchY = touchY;
            } else if (actionType == MotionEvent.ACTION_UP) {
                if (controlViewScrolling) {
                    try {
                        if (velocityTracker != null) {
                            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        }
                        if (arrowDownView != null) {
                            arrowDownView.postOnAnimation(showArrowRunnable);
                        }
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        ObjectAnimator alphaAnimator = null;
                        int fadeOutDuration = 0;
                        // Top side: releasing at or below the lowest point reached, or within
                        // minDistance above it, springs the panel back. Example: minDistance 100,
                        // maxTouchY 900, release at 850 gives a 50 px pull, so it springs back. A
                        // release at 750 slides it out.
                        if (position == 0) {
                            if (mainLayout != null) {
                                if (touchY >= maxTouchY || maxTouchY - touchY <= minDistance) {
                                    SpringAnimation myAnim = new SpringAnimation(mainLayout, DynamicAnimation.Y, screenHeight - panelHeight);
                                    SpringForce spring = new SpringForce(screenHeight - panelHeight);
                                    // A damping ratio below 1 lets the spring overshoot slightly
                                    // before it settles.
                                    spring.setDampingRatio(0.6f);
                                    spring.setStiffness(200f);
                                    myAnim.setSpring(spring);
                                    myAnim.start();
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null) {
                                            needsAlphaRestore = true;
                                        } else {
                                            ObjectAnimator alphaAnimatorToRestore = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 255);
                                            // A lower starting alpha gives a longer restore.
                                            // Example: alpha 137 restores over 363 ms.
                                            alphaAnimatorToRestore.setDuration(500 - panelAlpha).start();
                                            needsAlphaRestore = false;
                                            panelAlpha = 255;
                                        }
                                    }
                                } else {
                                    animatePanel(0);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null || alphaDisabled) {
                                            fadeOutDuration = 0;
                                        } else {
                                            // The fade-out is shorter when the background is more
                                            // opaque. Example: alpha 137 fades over 313 ms. The
                                            // animator is started after the branches.
                                            fadeOutDuration = 450 - panelAlpha;
                                            alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 0);
                                        }
                                    }
                                }
                            }
                        } else if (position == 1) {
                            if (mainLayout != null) {
                                // Left side: the panel returns unless the finger moved more than
                                // minDistance left of the farthest right x reached.
                                if (touchX >= maxTouchX || maxTouchX - touchX <= minDistance) {
                                    SpringAnimation myAnim = new SpringAnimation(mainLayout, DynamicAnimation.X, centerOffset);
                                    SpringForce spring = new SpringForce(centerOffset);
                                    spring.setDampingRatio(0.6f);
                                    spring.setStiffness(200f);
                                    myAnim.setSpring(spring);
                                    // Starts the spring from the same x that updatePanelPosition
                                    // set for this finger position, so the panel does not jump
                                    // when the spring takes over.
                                    myAnim.setStartValue(event.getRawX() - screenWidth + centerOffset + sideMargin);
                                    myAnim.start();
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null) {
                                            needsAlphaRestore = true;
                                        } else {
                                            ObjectAnimator alphaAnimatorToRestore = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 255);
                                            alphaAnimatorToRestore.setDuration(450 - panelAlpha).start();
                                            needsAlphaRestore = false;
                                            panelAlpha = 255;
                                        }
                                    }
                                } else {
                                    animatePanel(1);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null || alphaDisabled) {
                                            fadeOutDuration = 0;
                                        } else {
                                            fadeOutDuration = 450 - panelAlpha;
                                            alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 0);
                                        }
                                    }
                                }
                            }
                        } else if (position == 2) {
                            if (mainLayout != null) {
                                // For the right side, minTouchX holds the smallest x seen during the
                                // drag, so only a rightward pull of more than minDistance from
                                // that point dismisses the panel.
                                if (touchX <= minTouchX || touchX - minTouchX <= minDistance) {
                                    SpringAnimation myAnim = new SpringAnimation(mainLayout, DynamicAnimation.X, centerOffset);
                                    SpringForce spring = new SpringForce(centerOffset);
                                    spring.setDampingRatio(0.6f);
                                    spring.setStiffness(200f);
                                    myAnim.setSpring(spring);
                                    // Matches the x that updatePanelPosition set for the right
                                    // side.
                                    myAnim.setStartValue(touchX - sideMargin);
                                    myAnim.start();
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null) {
                                            needsAlphaRestore = true;
                                        } else {
                                            ObjectAnimator alphaAnimatorToRestore = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 255);
                                            alphaAnimatorToRestore.setDuration(450 - panelAlpha).start();
                                            needsAlphaRestore = false;
                                            panelAlpha = 255;
                                        }
                                    }
                                } else {
                                    animatePanel(2);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null || alphaDisabled) {
                                            fadeOutDuration = 0;
                                        } else {
                                            fadeOutDuration = 450 - panelAlpha;
                                            alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 0);
                                        }
                                    }
                                }
                            }
                        } else if (position == 3) {
                            // Bottom side: the spring target starts from the current panelHeight
                            // and may be corrected by the update listener below.
                            if (mainLayout != null) {
                                // minTouchY tracks the highest point of the drag, so a downward pull
                                // of more than minDistance from that point is needed to dismiss
                                // the panel; anything shorter springs it back.
                                if (touchY <= minTouchY || touchY - minTouchY <= minDistance) {
                                    SpringAnimation myAnim = new SpringAnimation(mainLayout, DynamicAnimation.Y, screenHeight - panelHeight);
                                    final SpringForce spring = new SpringForce(screenHeight - panelHeight);
                                    spring.setDampingRatio(0.6f);
                                    spring.setStiffness(200f);
                                    myAnim.setSpring(spring);
                                    // once the panel has been laid out, retarget the spring to its real height
                                    myAnim.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                                        // Runs on each spring frame, but the retarget happens only
                                        // while heightCaptured is still false.
                                        @Override
                                        public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                                            if (mainLayout.getHeight() > 0 && !heightCaptured) {
                                                panelHeight = mainLayout.getHeight();
                                                spring.setFinalPosition(screenHeight - panelHeight);
                                                heightCaptured = true;
                                            }
                                        }
                                    });
                                    myAnim.start();
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null) {
                                            needsAlphaRestore = true;
                                        } else {
                                            ObjectAnimator alphaAnimatorToRestore = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 255);
                                            // Same timing rule as the top side: 500 minus the
                                            // current alpha, in ms.
                                            alphaAnimatorToRestore.setDuration(500 - panelAlpha).start();
                                            needsAlphaRestore = false;
                                            panelAlpha = 255;
                                        }
                                    }
                                } else {
                                    animatePanel(3);
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        if (panelAlpha < 0 || panelAlpha > 255 || backgroundDrawable == null || alphaDisabled) {
                                            fadeOutDuration = 0;
                                        } else {
                                            fadeOutDuration = 450 - panelAlpha;
                                            alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", panelAlpha, 0);
                                        }
                                    }
                                }
                            }
                        }
                        // Starts the fade that goes with the slide-out, using the duration chosen
                        // above.
                        alphaAnimator.setDuration(fadeOutDuration).start();
                    } catch (Throwable e) {
                    }
                } else {
                    // Without a scroll in progress, a release reports a collapse at once, with no
                    // animation.
                    notifyDismiss();
                }
                // Readies the state for the next external drag. The minimums are reseeded at its
                // ACTION_DOWN.
                setControlViewScrolling(false);
                maxTouchY = 0;
                maxTouchX = 0;
            }
            updatePanelPosition();
        } else {
            // Ignores its own touches while the main panel is hidden behind a sub-panel or the
            // timeout chooser.
            if (mainLayout.getVisibility() != View.VISIBLE) {
                return false;
            }
            int action = event.getAction();
            // Stores view-relative coordinates for the swipe test and raw ones for the hit test.
            // Clearing the guard lets this gesture dismiss the panel.
            if (action == MotionEvent.ACTION_DOWN) {
                this.touchX = event.getX();
                this.touchY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                animating = false;
            } else if (action == MotionEvent.ACTION_UP) {
                float dx = Math.abs(event.getX() - touchX);
                float dy = Math.abs(event.getY() - touchY);
                int[] locations = new int[2];
                mainLayout.getLocationOnScreen(locations);
                // The larger movement picks the axis, and a tie counts as horizontal. More than
                // 150 px slides out in the swipe direction. Example: dx 40, dy 200 with y
                // increasing gives animatePanel(3).
                if (dx < dy) {
                    if (dy > 150f) {
                        if (event.getY() > touchY) {
                            animatePanel(3);
                        } else {
                            animatePanel(0);
                        }
                    } else {
                        // A short tap that started below the panel's top and within its horizontal
                        // span sets the guard. The root click that follows then cannot slide the
                        // panel out, so taps on the panel itself don't dismiss it.
                        if (downRawY > locations[1] && downRawX > locations[0] && downRawX < (locations[0] + mainLayout.getWidth())) {
                            animating = true;
                        }
                    }
                } else {
                    if (dx > 150f) {
                        if (event.getX() > touchX) {
                            animatePanel(2);
                        } else {
                            animatePanel(1);
                        }
                    } else {
                        if (downRawY > locations[1] && downRawX > locations[0] && downRawX < (locations[0] + mainLayout.getWidth())) {
                            animating = true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * The flash tile last long-pressed. The root tap tells it when the flash panel closes.
     */
    private FlashActionView flashActionView;

    /**
     * Shows a reused expanded panel over the tiles and fades the main panel out. Seek-bar long
     * presses return false, so the event is not marked consumed, while the flash tile returns
     * true. Any other view returns false and changes nothing.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.seekbar_brightness) {
            if (brightnessPanel == null) {
                brightnessPanel = new BrightnessExpandedLayout(getContext());
            }
            addView(brightnessPanel);
        }

        else if (id == R.id.seekbar_volume) {
            if (volumePanel == null) {
                volumePanel = new VolumeExpandedLayout(getContext());
            }
            addView(volumePanel);
        } else if (v.getTag() != null && (int) v.getTag() == 1010) {
            flashActionView = (FlashActionView) v;
            if (flashPanel == null) {
                flashPanel = new FlashExpandedLayout(getContext());
            }
            addView(flashPanel);
            mainLayout.setAnimationType(ConstraintLayoutAnimation.ANIMATION_FADE);
            mainLayout.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
        mainLayout.setAnimationType(ConstraintLayoutAnimation.ANIMATION_FADE);
        mainLayout.setVisibility(View.GONE);
        return false;
    }


    /**
     * Once true, it stays true for this instance, so only the first bottom-side spring-back
     * retargets to the measured height.
     */
    public boolean heightCaptured = false;
    public Drawable backgroundDrawable;

    /**
     * Below API 21 the call is dropped entirely and super is not called. Otherwise it stores the
     * drawable so drags can change its alpha, and fades it in if a spring-back could not restore
     * it. needsAlphaRestore is not cleared here.
     */
    @Override
    public void setBackground(Drawable background) {
        if (Build.VERSION.SDK_INT >= 21) {
            super.setBackground(background);
            this.backgroundDrawable = background;
            if (backgroundDrawable != null && needsAlphaRestore) {
                ObjectAnimator alphaAnimatorToRestore = ObjectAnimator.ofInt(background, "alpha", 0, 255);
                alphaAnimatorToRestore.setDuration(300).start();
            }
        }
    }

    /**
     * Drops the background and its stored reference, and clears the restore flag, so a later
     * attach starts with no pending fade. If clearing the resource throws, it falls back to a
     * transparent color.
     */
    @Override
    public void onDetachedFromWindow() {
        try {
            needsAlphaRestore = false;
            setBackgroundResource(0);
            backgroundDrawable = null;
        } catch (Throwable e) {
            setBackgroundColor(Color.TRANSPARENT);
            backgroundDrawable = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Refreshes panelHeight after every layout pass, so spring targets and bottom-side alpha use
     * the measured height.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        panelHeight = mainLayout.getHeight();
    }


}
