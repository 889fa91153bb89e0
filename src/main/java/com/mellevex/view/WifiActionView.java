/*
 * Wi-Fi toggle image whose drawable must be a TransitionDrawable, cross-faded between its layers
 * to show the state. toggleWifi refuses while a 300 ms transition is running. Turning on starts
 * the fade and calls setWifiEnabled(1) at once. Turning off reverses the fade and calls
 * setWifiEnabled(0) only when the delay ends, and the end of that delay also clears the animating
 * flag.
 */
package com.mellevex.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import app.control.WifiController;

public class WifiActionView extends ImageViewClickAnimation {

    public TransitionDrawable transitionDrawable;
    public Handler animationHandler = new Handler();
    private WifiController wifiController;
    private boolean animating;

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context);
    }

    public final void initDrawable(Context context) {
        // The cast throws ClassCastException if the view was given any other drawable.
        final TransitionDrawable drawable = (TransitionDrawable) getDrawable();
        this.transitionDrawable = drawable;
        drawable.setCrossFadeEnabled(true);
        wifiController = new WifiController(getContext());
    }

    public boolean toggleWifi() {
        if (animating) {
            return false;
        }

        final boolean enabled = wifiController.isWifiEnabled();

        if (!enabled) {
            transitionDrawable.startTransition(300);
            wifiController.setWifiEnabled(1);
        } else {
            transitionDrawable.reverseTransition(300);
        }
        animationHandler.removeCallbacksAndMessages(null);
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    wifiController.setWifiEnabled(0);
                }
                animating = false;
            }
        }, 300);

        animating = true;
        return true;
    }

    @Override
    public boolean isEnabled() {
        // Reports the Wi-Fi state, so callers asking whether this view is enabled learn whether
        // Wi-Fi is on.
        return wifiController.isWifiEnabled();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wifiController.isWifiEnabled()) {
            // A zero-length transition jumps straight to the second layer; resetTransition shows
            // the first.
            transitionDrawable.startTransition(0);
        } else {
            transitionDrawable.resetTransition();
        }
    }

}
