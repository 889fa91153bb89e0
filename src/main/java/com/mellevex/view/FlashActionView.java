package com.mellevex.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.control.FlashlightController;

/**
 * Torch tile: a tap switches the torch; a long press (handled by the panel) opens the strobe.
 */
public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {
    public TransitionDrawable transitionDrawable;
    private FlashlightController flashController;

    public FlashActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashController = new FlashlightController(context);
        transitionDrawable = stateDrawable();
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The new state comes from the controller rather than the icon, so the tile flips from
        // what the torch reports.
        boolean on = !flashController.isFlashOn();
        flashController.setFlashlight(on);
        animateState(transitionDrawable, on);
    }

    /**
     * The strobe panel has its own controller, so the tile takes the torch state from the app again.
     */
    public void onPanelClosed() {
        flashController.refreshFlashState();
        showState(transitionDrawable, flashController.isFlashOn());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resyncs on every attach, since the torch may have changed while the tile was off screen.
        onPanelClosed();
    }
}
