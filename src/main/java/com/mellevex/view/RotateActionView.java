package com.mellevex.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import app.control.AutoRotateController;

/**
 * Auto-rotate toggle. Like the Bluetooth tile it switches the setting once the icon's fade is
 * nearly done, so right after toggle() isRotated still gives the old state.
 */
public class RotateActionView extends ImageViewClickAnimation {
    public TransitionDrawable transitionDrawable;
    public Handler handler = new Handler();
    private AutoRotateController rotateController;
    private boolean animating;

    public RotateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateController = new AutoRotateController(context);
        transitionDrawable = stateDrawable();
    }

    public boolean isRotated() {
        // 1 is auto-rotate on; any other value counts as off.
        return rotateController.getRotation() == 1;
    }

    /**
     * Returns false while a switch is still pending.
     */
    public boolean toggle() {
        // A second tap during the 268 ms wait is refused, so a switch can't queue behind another.
        if (animating) {
            return false;
        }
        // The icon moves now; the setting follows after the delay.
        animateState(transitionDrawable, !isRotated());
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without the write-settings grant this opens its settings screen instead.
                rotateController.setRotation(isRotated() ? 0 : 1);
                // Cleared after the attempt, even when it only opened the settings screen.
                animating = false;
            }
        }, 268);
        animating = true;
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showState(transitionDrawable, isRotated());
    }
}
