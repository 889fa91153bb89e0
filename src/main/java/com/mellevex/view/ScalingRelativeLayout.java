/*
 * RelativeLayout that scales up to pressScale on touch down and back to 1 on up or cancel, with
 * damped cosine easing.
 */
package com.mellevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import app.animation.DampedCosineInterpolator;
import app.common.AnimatorUtils;

public class ScalingRelativeLayout extends RelativeLayout {
    /**
     * Scale while pressed; 1.2 makes the layout 20% larger on both axes.
     */
    public float pressScale = 1.2f;

    public ScalingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null) {
            ViewPropertyAnimator animator = null;
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                animator = animate().scaleX(this.pressScale).scaleY(this.pressScale);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                animator = animate().scaleX(1.0f).scaleY(1.0f);
            }
            // Move and other actions leave animator null, so the current scale holds during a
            // drag.
            if (animator != null)
                animator.setDuration(AnimatorUtils.DURATION)
                        .setInterpolator(new DampedCosineInterpolator());
        }
        // The event still goes to RelativeLayout, so the scaling does not change whether the event
        // is consumed.
        return super.onTouchEvent(event);
    }
}
