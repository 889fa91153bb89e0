/*
 * Vertical fill bar drawn over an image view, working on two scales. The view scale runs up to
 * maxProgress and is used for drawing and touch; the device scale runs up to deviceMax and is used
 * for system values. With a SeekbarChangedListener set, the bar only reports touches, converted to
 * the device scale, to that listener. Without one, its id picks the target: seekbar_brightness
 * writes SCREEN_BRIGHTNESS when write access exists, and seekbar_volume sets the music stream
 * volume. In both cases the bar also swaps the icon and scales itself while pressed. Writes are
 * posted to a handler, which first drops any write still pending.
 */
package com.mellevex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;

import app.animation.DampedCosineInterpolator;
import app.common.AnimatorUtils;
import app.common.PermissionUtils;
import app.control.VolumeController;

import zentavan.controlcenterios.screenrecorderios.R;

public class VerticalSeekBar extends AppCompatImageView implements View.OnLongClickListener {
    public AppCompatImageView iconView;
    GestureDetector gestureDetector;
    Paint backgroundPaint;
    Paint foregroundPaint;
    /**
     * Scale applied while pressed in standalone mode; 1.1 is 10% larger.
     */
    public float pressScale = 1.1f;
    /**
     * Held here and called from the gesture detector's long press, because setOnLongClickListener
     * is overridden to store it.
     */
    private View.OnLongClickListener longClickListener;
    private SeekbarChangedListener changeListener;
    private RectF clipRect;
    private Path clipPath;
    private int cornerRadius;
    /**
     * Read on attach; it blocks only brightness writes, never volume writes.
     */
    private boolean canWriteSettings;
    /**
     * Set only on attach, in standalone mode, for the brightness id; it picks which setting the
     * posted writes target.
     */
    private boolean brightnessMode;
    public ControlCenterLayout controlPanel;
    /**
     * Handler on the constructing thread's looper. Clearing it before each post leaves at most one
     * pending write.
     */
    private Handler handler = new Handler();
    private VolumeController volumeController;
    /**
     * View scale used for drawing and touch; it stays 255 unless android:max is larger.
     */
    private int maxProgress = 255;
    /**
     * Device scale of the controlled value. It comes from android:max, is replaced by the music
     * stream maximum for the volume bar, and can be changed by setMax.
     */
    private int deviceMax = 255;
    private int currentProgress = 100;

    public VerticalSeekBar(Context context, AttributeSet attr) {
        super(context, attr);
        initView(attr);
    }

    /**
     * Takes in a value out of the device maximum brightness/volume values and converts it to
     * a value out of the maximum set by this view.
     */
    private int scaleProgress(int newProgress) {
        // Integer arithmetic truncates: with deviceMax 15 and maxProgress 255, a volume of 7
        // becomes 7 * 255 / 15 = 119.
        return newProgress * maxProgress / deviceMax;
    }

    private void initView(AttributeSet attr) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(getResources().getColor(R.color.black_transparent));
        foregroundPaint = new Paint();
        foregroundPaint.setColor(getResources().getColor(R.color.white_button_color));
        if (attr != null) {
            TypedArray array = getContext().obtainStyledAttributes(attr, new int[]{android.R.attr.max});
            deviceMax = array.getInt(0, 255);
            array.recycle();
            if (deviceMax > 255) {
                maxProgress = deviceMax;
            }
        }
        this.clipRect = new RectF();
        this.clipPath = new Path();
        this.cornerRadius = getResources().getDimensionPixelOffset(R.dimen.corners_size);
        // A view built from XML already has its id from the attributes, so the volume bar is
        // recognised here in the constructor.
        if (this.getId() == R.id.seekbar_volume) {
            volumeController = new VolumeController(getContext());
            deviceMax = volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(VerticalSeekBar.this);
                }
                super.onLongPress(e);
            }
        });
    }

    private void setIconVolume(int progress) {
        // Expects a value on a 0 to 255 scale. Below 17 shows the mute icon, and then the bands at
        // 60, 130 and 180 match the brightness bands.
        if (progress >= 0 && progress < 17) {
            try {
                iconView.setImageResource(R.drawable.ic_volume_mute);
            } catch (Throwable ignored) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume));
            }
        } else if (progress >= 17 && progress < 60) {
            if (needsIconUpdate(iconView, R.drawable.ic_volume_0))
                iconView.setImageResource(R.drawable.ic_volume_0);
        } else if (progress >= 60 && progress < 130) {
            if (needsIconUpdate(iconView, R.drawable.ic_volume_1))
                iconView.setImageResource(R.drawable.ic_volume_1);
        } else if (progress >= 130 && progress < 180) {
            if (needsIconUpdate(iconView, R.drawable.ic_volume_2))
                iconView.setImageResource(R.drawable.ic_volume_2);
        } else if (progress >= 180) {
            if (needsIconUpdate(iconView, R.drawable.ic_volume))
                iconView.setImageResource(R.drawable.ic_volume);
        }
    }

    /**
     * Set and display the current brightness scaled to the maximum of this view
     */
    public void loadCurrentBrightness() {
        try {
            currentProgress = scaleProgress(Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting draws an empty bar.
            currentProgress = 0;
        }
        if (iconView != null) {
            setIconBrightness(currentProgress);
        }
        invalidate();
    }

    /**
     * Get and display the current phone volume scaled to the maximum of this view
     */
    public void loadCurrentVolume() {
        // Needs volumeController, which only the seekbar_volume id creates in initView.
        currentProgress = scaleProgress(volumeController.getVolume(AudioManager.STREAM_MUSIC));
        if (iconView != null) {
            setIconVolume(getVolumeState());
        }
        invalidate();
    }

    public int getProgress() {
        return this.currentProgress;
    }

    public final boolean needsIconUpdate(AppCompatImageView toChange, int targetDrawableId) {
        if (toChange == null) {
            return true;
        }
        // Compares drawable constant states, so the resource is only reloaded when a different
        // image is showing; with no target view it answers true.
        return toChange.getDrawable().getConstantState() != getResources().getDrawable(targetDrawableId).getConstantState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= 23) {
            // Settings.System.canWrite exists from API 23; earlier versions have no such check, so
            // writing is taken as allowed.
            this.canWriteSettings = Settings.System.canWrite(getContext());
        } else {
            this.canWriteSettings = true;
        }

        // Listener-mode bars are fed by their owner, so only standalone bars load their own value.
        if (changeListener == null) {
            if (getId() == R.id.seekbar_brightness) {
                brightnessMode = true;
                loadCurrentBrightness();
            } else if (getId() == R.id.seekbar_volume) {
                loadCurrentVolume();
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The corner radius is a resource dimension, reread so the clip follows the new
        // configuration.
        this.cornerRadius = getResources().getDimensionPixelOffset(R.dimen.corners_size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        clipRect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping to a rounded rectangle gives both filled rectangles the rounded corners.
        canvas.clipPath(clipPath);

        // The boundary row is (max - progress) * height / max. With max 255, progress 100 and
        // height 510, rows 0 to 310 get the background and rows 310 to 510 get the fill.
        Rect rect = new Rect(0, 0, getWidth(), (getMax() - currentProgress) * getHeight() / getMax());
        canvas.drawRect(rect, backgroundPaint);

        rect = new Rect(0, (getMax() - currentProgress) * getHeight() / getMax(), getWidth(), getHeight());
        canvas.drawRect(rect, foregroundPaint);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar still consumes the touch, so nothing behind it reacts and the value
            // stays put.
            return true;
        }
        if (changeListener == null) {
            // Without volume access, close the panel and ask for access once it is gone
            if (this.getId() == R.id.seekbar_volume && !PermissionUtils.hasNotificationPolicyAccess(getContext())) {
                // Every action is consumed, but only ACTION_UP starts the hand-off.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (controlPanel != null) {
                        controlPanel.notifyClick();
                    }
                    int delay = getResources().getInteger(R.integer.animation_time_show_control_down);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            volumeController.requestVolumeKeyAccess();
                        }
                    }, delay);
                }
                // Returning here skips the progress update, so the bar cannot be moved until
                // access exists.
                return true;
            }
            ViewPropertyAnimator animator = null;
            if (event != null) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    animator = animate().scaleX(pressScale).scaleY(pressScale);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    animator = animate().scaleX(1.0f).scaleY(1.0f);
                }
                if (animator != null)
                    animator.setDuration(AnimatorUtils.DURATION)
                            .setInterpolator(new DampedCosineInterpolator());
            }
        }

        // Fed every event so that a held press reaches onLongPress.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // y is clamped to the view, so a drag beyond either end gives exactly 0 or max.
                if (y < 0) {
                    y = 0;
                } else if (y > getHeight()) {
                    y = getHeight();
                }

                // The top is max and the bottom is 0. With height 400, y 100 and max 255, 255 *
                // 100 / 400 = 63.75 truncates to 63, giving 192.
                int newProgress = getMax() - (int) (getMax() * y / getHeight());
                if (changeListener != null) {
                    // The listener gets the device scale: with deviceMax 15 and maxProgress 255,
                    // 119 becomes 119 * 15 / 255 = 7.
                    changeListener.onProgressChanged(this, newProgress * deviceMax / maxProgress);
                }
                // The view-scale value is stored and, in standalone mode, written in a later
                // handler pass.
                setProgressScale(newProgress);
                break;
        }
        return true;
    }

    public void setIconBrightness(int progress) {
        if (progress >= 0 && progress < 60) {
            try {
                iconView.setImageResource(R.drawable.ic_brightness_0);
            } catch (Throwable ignored) {
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_brightness));
            }
        } else if (progress >= 60 && progress < 130) {
            if (needsIconUpdate(iconView, R.drawable.ic_brightness_1))
                iconView.setImageResource(R.drawable.ic_brightness_1);
        } else if (progress >= 130 && progress < 180) {
            if (needsIconUpdate(iconView, R.drawable.ic_brightness_2))
                iconView.setImageResource(R.drawable.ic_brightness_2);
        } else if (progress >= 180) {
            if (needsIconUpdate(iconView, R.drawable.ic_brightness))
                iconView.setImageResource(R.drawable.ic_brightness);
        }
    }

    public void setMax(int max) {
        // Changes only the device scale; maxProgress keeps whatever initView set.
        this.deviceMax = max;
    }

    /**
     * Register a callback to be invoked when this view is long clicked.
     *
     * @param l The callback that will run
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener l) {
        // Kept for the gesture detector rather than passed to View, so long presses are detected
        // alongside the drag handling.
        this.longClickListener = l;
    }

    /**
     * Set the current progress from a value on the device scale
     */
    public void setProgress(int progress) {
        // Takes a device-scale value, unlike setProgressScale, which takes the view scale.
        this.currentProgress = scaleProgress(progress);
        this.postInvalidate();
        if (changeListener == null) {
            // Drops any write not yet run, so fast repeated calls collapse into one write of the
            // latest value.
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Without write permission, the brightness bar still moves, but nothing is
                    // written; the volume needs no such grant.
                    if (canWriteSettings || !brightnessMode) {
                        if (brightnessMode) {
                            // getRealProgress reads currentProgress when the runnable runs, not
                            // when it was posted.
                            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, getRealProgress());
                            if (iconView != null) {
                                setIconBrightness(currentProgress);
                            }
                        } else {
                            volumeController.setVolume(AudioManager.STREAM_MUSIC, getRealProgress());
                            if (iconView != null) {
                                setIconVolume(getVolumeState());
                            }
                        }
                    }
                }
            });
        }
    }

    public void setProgressScale(int progress) {
        this.currentProgress = progress;
        this.postInvalidate();
        if (changeListener == null) {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (canWriteSettings || !brightnessMode) {
                        if (brightnessMode) {
                            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, getRealProgress());
                            if (iconView != null) {
                                setIconBrightness(currentProgress);
                            }
                        } else {
                            volumeController.setVolume(AudioManager.STREAM_MUSIC, getRealProgress());
                            if (iconView != null) {
                                setIconVolume(getVolumeState());
                            }
                        }
                    }
                }
            });
        }
    }

    public void setSeekbarChangedListener(SeekbarChangedListener l) {
        this.changeListener = l;
    }

    public interface SeekbarChangedListener {
        /**
         * Receives device-scale values on each down, move and up inside the bar.
         */
        void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress);
    }

    private int getMax() {
        return this.maxProgress;
    }

    /**
     * Converts the view scale back to the device scale, truncating.
     */
    private int getRealProgress() {
        return currentProgress * deviceMax / maxProgress;
    }

    private int getVolumeState() {
        // Rescales to 0 to 255 for the icon bands, so the thresholds hold when maxProgress is
        // above 255.
        return (currentProgress * 255 / getMax());
    }
}
