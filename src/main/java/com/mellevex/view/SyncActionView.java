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
        // The layout must give this view a TransitionDrawable.
        transitionDrawable = (TransitionDrawable) getDrawable();
        transitionDrawable.setCrossFadeEnabled(true);
    }

    public boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Switches sync at once, so isSyncEnabled already gives the new state.
     */
    public boolean toggleSync() {
        boolean enable = !isSyncEnabled();
        ContentResolver.setMasterSyncAutomatically(enable);
        if (enable) {
            transitionDrawable.startTransition(300);
        } else {
            transitionDrawable.reverseTransition(300);
        }
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showState(transitionDrawable, isSyncEnabled());
    }
}
