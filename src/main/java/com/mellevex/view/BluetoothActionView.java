package com.mellevex.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import app.control.BluetoothController;

/**
 * Widok akcji Bluetooth. Przełącza rysunek przejścia
 * między stanem włączonym i wyłączonym.
 *
 */
public class BluetoothActionView extends ImageViewClickAnimation {
    public TransitionDrawable transitionDrawable;
    /**
     * Created in init, before any toggle or attach call can use it.
     */
    private BluetoothController bluetoothController;
    private boolean animating;
    public Handler handler = new Handler();

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Inicjalizuje kontroler Bluetooth i rysunek przejścia.
     *
     * @param context kontekst widoku
     *
     */
    public final void init(Context context) {
        this.bluetoothController = new BluetoothController(this.getContext());

        // ImageView dostęp do grafiki
        transitionDrawable = (TransitionDrawable) getDrawable();
        // włączenie animacji przez cross-fade
        transitionDrawable.setCrossFadeEnabled(true);
    }

    public boolean isBluetoothEnabled() {
        return this.bluetoothController.isEnabled();
    }

    /**
     * Uruchamia animację ikony i po 268 ms przełącza Bluetooth.
     *
     * @return false, jeśli przełączanie już trwa
     */
    public boolean toggle() {
        // While a switch is pending, further taps are refused so the icon and the radio don't
        // drift out of step.
        if (animating) return false;

        boolean isBtAlreadyOn = this.bluetoothController.isEnabled();
        if (!isBtAlreadyOn) {
            transitionDrawable.startTransition(300);
        } else {
            transitionDrawable.reverseTransition(300);
        }
        // anuluj poprzednio zaplanowane przełączenie
        handler.removeCallbacksAndMessages(null);
        // The 268 ms delay falls inside the 300 ms cross-fade, so the radio changes while the icon
        // is still animating.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // przełącz Bluetooth na stan przeciwny do obecnego
                bluetoothController.setBluetooth(bluetoothController.isEnabled() ? 0 : 1);
                animating = false;
            }
        }, 268);
        // Set after posting; everything runs on the UI thread, so the runnable cannot clear it
        // before this line.
        animating = true;
        return true;
    }

    /**
     * Synchronizuje ikonę z aktualnym stanem Bluetooth.
     *
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On attach, the icon is set without animation from the real state, undoing any
        // half-finished transition.
        boolean btIsEnabled = this.bluetoothController.isEnabled();

        if (btIsEnabled)
            transitionDrawable.startTransition(0);
        else
            transitionDrawable.resetTransition();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
