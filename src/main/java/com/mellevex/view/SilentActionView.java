package com.mellevex.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;

import app.common.PermissionUtils;
import app.control.VolumeController;

import zentavan.controlcenterios.screenrecorderios.R;

/**
 * Silent mode toggle: the ringer goes between normal and silent.
 */
public class SilentActionView extends ImageViewClickAnimation {
    public TransitionDrawable transitionDrawable;
    private VolumeController volumeController;

    public SilentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        volumeController = new VolumeController(context);
        transitionDrawable = stateDrawable();
    }

    public boolean isMuted() {
        // Vibrate counts as muted, so a tap from vibrate goes to normal.
        return volumeController.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Switches at once. Without Do Not Disturb access nothing changes: the access screen opens
     * once the panel has closed, and false is returned.
     */
    public boolean toggle() {
        // On recent Android versions, switching to silent needs this access.
        if (!PermissionUtils.hasNotificationPolicyAccess(getContext())) {
            // Uses the panel's closing time, so the access screen appears after the panel is gone.
            int delay = getResources().getInteger(R.integer.animation_time_show_control_down);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeController.requestVolumeKeyAccess();
                }
            }, delay);
            // No fade on this path, so the icon keeps showing the current state.
            return false;
        }
        boolean mute = !isMuted();
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only normal and silent are set; vibrate is never chosen here.
        audioManager.setRingerMode(mute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
        animateState(transitionDrawable, mute);
        return true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showState(transitionDrawable, isMuted());
    }
}
