package com.mellevex.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * Master sync toggle; the cross-fading drawable shows the state.
 */
public class SyncActionView extends ImageViewClickAnimation {
    public TransitionDrawable transitionDrawable;

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        transitionDrawable = stateDrawable();
    }

    public boolean isSyncEnabled() {
        // The global switch that covers every account.
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Switches sync at once, so isSyncEnabled already gives the new state.
     */
    public boolean toggleSync() {
        boolean enable = !isSyncEnabled();
        ContentResolver.setMasterSyncAutomatically(enable);
        animateState(transitionDrawable, enable);
        // Always true; unlike the rotate and silent toggles, this one is never refused.
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showState(transitionDrawable, isSyncEnabled());
    }
}
