package com.mellevex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.AnimatorUtils;

/**
 * The panel's main layout. setAnimationType chooses how its next visibility change animates.
 */
public class ConstraintLayoutAnimation extends ConstraintLayout {
    /**
     * Fades the layout in when it is shown again; hiding stays immediate.
     */
    public static final int ANIMATION_FADE = 4;
    /**
     * 0 means no animation; only ANIMATION_FADE has an effect.
     */
    private int animationType;

    public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    @Override
    public void setVisibility(int visibility) {
        // The fade runs only when the layout goes from not visible to visible; a repeated VISIBLE
        // call doesn't restart it.
        if (animationType == ANIMATION_FADE && visibility == VISIBLE && getVisibility() != VISIBLE) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(AnimatorUtils.DURATION).start();
        }
        // The type applies to one change only.
        animationType = 0;
        super.setVisibility(visibility);
    }
}
