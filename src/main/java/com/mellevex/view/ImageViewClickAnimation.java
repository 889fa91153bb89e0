package com.mellevex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.AnimatorUtils;

/**
 * A panel tile: grows while pressed, and closes the panel it sits in before it opens something
 * else.
 */
public class ImageViewClickAnimation extends AppCompatImageView implements View.OnTouchListener {
    /**
     * 1.2 means 20% larger while pressed, more than the groups' 1.1.
     */
    public float pressScale = 1.2f;
    /**
     * The panel holding the tile, set when the panel adds it.
     */
    public ControlCenterLayout controlPanel;

    @SuppressLint("ClickableViewAccessibility")
    public ImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public void notifyClick() {
        // A tile not yet added to a panel has nothing to notify.
        if (controlPanel != null) {
            controlPanel.notifyClick();
        }
    }

    /**
     * For tiles that show a state: the layout's TransitionDrawable (off, on), set to cross-fade.
     */
    protected TransitionDrawable stateDrawable() {
        // Throws ClassCastException unless the layout gave the tile a TransitionDrawable.
        TransitionDrawable drawable = (TransitionDrawable) getDrawable();
        drawable.setCrossFadeEnabled(true);
        return drawable;
    }

    /**
     * Shows the on or off layer without animating.
     */
    protected static void showState(TransitionDrawable drawable, boolean on) {
        if (on) {
            // A duration of 0 jumps straight to the second layer, on.
            drawable.startTransition(0);
        } else {
            drawable.resetTransition();
        }
    }

    /**
     * Fades to the on or off layer.
     */
    protected static void animateState(TransitionDrawable drawable, boolean on) {
        if (on) {
            drawable.startTransition(300);
        } else {
            // reverseTransition fades back toward the first layer, off.
            drawable.reverseTransition(300);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event != null) {
            AnimatorUtils.animatePress(this, event, pressScale);
        }
        // Click handling stays with the view itself.
        return false;
    }
}
