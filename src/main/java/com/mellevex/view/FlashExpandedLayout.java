/*
 * Expanded flashlight panel that strobes the torch by riding on a view animation of the icon. The
 * listener callbacks of an infinite, reversing alpha animation drive the torch: start turns it on,
 * each repeat flips it, and end (including after cancel) turns it off. The seekbar changes the
 * strobe period by changing the animation's duration. The toggle flips a local flashOn flag, and
 * updateFlashState brightens or dims the controls and starts or cancels the animation. Attaching
 * and hiding resync that flag with the controller.
 */
package com.mellevex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.control.FlashlightController;

import zentavan.controlcenterios.screenrecorderios.R;

public class FlashExpandedLayout extends ExpandedLayout implements Animation.AnimationListener, View.OnClickListener, VerticalSeekBar.SeekbarChangedListener {
    public ImageViewClickAnimation flashIcon;
    public ImageViewClickAnimation flashToggle;
    public VerticalSeekBar flashSeekBar;
    public Animation blinkAnimation;

    private boolean flashOn;
    private FlashlightController flashController;

    public FlashExpandedLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flash_expanded_layout, this, true);
        this.flashIcon = findViewById(R.id.icon_flash_expanded);
        this.flashToggle = findViewById(R.id.flash_on_off_expanded);
        this.flashSeekBar = findViewById(R.id.seekbar_flash_expanded);
        flashToggle.setOnClickListener(this);
        flashSeekBar.setSeekbarChangedListener(this);
        // Runs 200 ms per leg and reverses forever, so onAnimationRepeat fires about every 200 ms
        // until cancelled.
        this.blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
        blinkAnimation.setDuration(200L);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setAnimationListener(this);
        this.flashController = new FlashlightController(getContext());
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress) {
        // Only the flash seekbar's reports change the period; a null bar or any other bar is
        // ignored.
        if (verticalSeekBar == null || verticalSeekBar.getId() != R.id.seekbar_flash_expanded) {
            return;
        }
        if (blinkAnimation != null) {
            // The duration is progress in milliseconds, taken on the seekbar's device scale. The
            // bottom of the bar would give 0, which repeats every frame, so 50 ms is the shortest.
            blinkAnimation.setDuration(Math.max(progress, 50));
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (flashController != null) flashController.setFlashlight(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (flashController != null) {
            // Flips the controller's reported state rather than a local flag, so each repeat
            // alternates whatever state the torch is actually in.
            boolean enabled = this.flashController.isFlashOn();
            flashController.setFlashlight(!enabled);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (flashController != null) flashController.setFlashlight(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The controller state is refreshed before it is read, then passed with animation true, so
        // a torch that is already on at attach starts strobing.
        flashController.refreshFlashState();
        flashOn = flashController.isFlashOn();
        updateFlashState(flashController.isFlashOn(), true);
    }

    @Override
    public void onClick(View view) {
        if (view != null && view.getId() == R.id.flash_on_off_expanded) {
            // Only the local flag flips here; the torch itself changes through the animation
            // callbacks.
            flashOn = !flashOn;
            updateFlashState(flashOn, true);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view draws no more frames, so the strobe is ended here with the torch off.
        if (blinkAnimation != null) blinkAnimation.cancel();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != VISIBLE) {
            // Cancelling ends the animation, and onAnimationEnd turns the flashlight off; the
            // button then shows the torch as it is, so one tap starts the strobe again.
            if (blinkAnimation != null) blinkAnimation.cancel();
            if (flashController != null) {
                flashOn = flashController.isFlashOn();
                updateFlashState(flashOn, false);
            }
        }
    }

    public final void updateFlashState(boolean flashOn, boolean animation) {
        // Returns before doing anything if a view lookup came back null.
        if (flashIcon == null || flashSeekBar == null || flashToggle == null) {
            return;
        }
        if (flashOn) {
            flashIcon.animate().setDuration(300).alpha(1.0f).start();
            flashSeekBar.animate().setDuration(300).alpha(1.0f).start();
            flashToggle.animate().setDuration(300).alpha(1.0f).start();
            // startAnimation leads to onAnimationStart, which turns the torch on.
            if (animation) flashIcon.startAnimation(blinkAnimation);
            return;
        }
        flashIcon.animate().setDuration(300).alpha(0.3f).start();
        flashSeekBar.animate().setDuration(300).alpha(0.3f).start();
        flashToggle.animate().setDuration(300).alpha(0.3f).start();
        // Cancelling fires onAnimationEnd and turns the torch off. With animation false the
        // animation is left alone, because the hide path has already cancelled it.
        if (animation) blinkAnimation.cancel();
    }
}
