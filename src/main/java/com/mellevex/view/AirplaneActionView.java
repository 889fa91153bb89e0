/*
 * Shows the airplane-mode setting as a two-layer cross-fading icon and opens the system airplane
 * settings screen. The constructor takes the image's own drawable as a TransitionDrawable, so the
 * view must be given one or construction fails on the cast. Each time the view is attached to a
 * window, the setting is read again and the icon jumps to the matching layer without animating.
 */
package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.Toast;

import zentavan.controlcenterios.screenrecorderios.R;

public class AirplaneActionView extends ImageViewClickAnimation {
    /**
     * The view's own drawable; the first layer stands for off and the second for on, as chosen in
     * onAttachedToWindow.
     */
    public TransitionDrawable transitionDrawable;

    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Reads the global airplane_mode_on value with 0 as the default, so any nonzero value counts
     * as on; a missing setting or any thrown error yields false.
     */
    private boolean isAirplaneModeOn() {
        boolean on = false;
        try {
            if (Settings.Global.getInt(this.getContext().getContentResolver(), "airplane_mode_on", 0) != 0) {
                on = true;
            }
        }
        catch (Throwable throwable) {
        }
        return on;
    }


    public final void initView(Context context) {

        // ImageView dostęp do grafiki
        transitionDrawable = (TransitionDrawable) getDrawable();
        // włączenie animacji przez cross-fade
        transitionDrawable.setCrossFadeEnabled(true);
        // nasłuchuj zdarzeń dotknięcia tej warstwy
        setOnTouchListener(this);

    }

    /**
     * If the settings screen can't be started, for example because no activity handles the action,
     * a short toast is shown instead of the error propagating.
     */
    public void openAirplaneSettings() {
        try {
            Intent intent = new Intent("android.settings.AIRPLANE_MODE_SETTINGS");
            // A new task is required because the view's context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getContext().startActivity(intent);
        }
        catch (Throwable throwable) {
            Toast.makeText(this.getContext(), R.string.str_application_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Aktualizuje tę warstwę o aktualny stan trybu samolotowego.
     *
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean isTurnedOn = isAirplaneModeOn();
        if (isTurnedOn) {
            // A zero duration jumps straight to the second layer, so a view that is attached again
            // shows the state with no fade.
            transitionDrawable.startTransition(0);
        } else {
            transitionDrawable.resetTransition();
        }

    }

}
