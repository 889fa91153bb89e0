package com.mellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.AnimatorUtils;

/**
 * A panel group that grows while pressed.
 */
public class ConstraintLayoutClickAnimation extends ConstraintLayout {
    /**
     * 1.1 means 10% larger while pressed.
     */
    public float pressScale = 1.1f;

    public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            AnimatorUtils.animatePress(this, event, pressScale);
        }
        // The press animation doesn't consume the event, so normal touch and click handling still
        // run.
        return super.onTouchEvent(event);
    }
}
