package com.mellevex.view;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.control.AutoRotateController;
import app.listener.ResultCallback;

import zentavan.controlcenterios.screenrecorderios.R;

/**
 * Screen timeout choices; each row's tag is its timeout in milliseconds. A pick sets the system
 * timeout and reports back, so the panel can show again.
 */
public class ScreenTimeOutLayout extends LinearLayout implements View.OnClickListener {
    private ResultCallback listener;

    public ScreenTimeOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.screen_timeout_layout, this, true);
        // Every direct child of this layout gets the click.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each tag must be a string of digits; a missing or non-numeric tag throws here.
        int timeout = Integer.parseInt((String) view.getTag());
        // Below Android M, writing the setting needs no runtime grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getContext())) {
            // Without the grant the value is dropped and its settings screen opens.
            new AutoRotateController(getContext()).requestWriteSettings();
        } else {
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        }
        // Reported on both paths, so the panel shows again whether or not the value was written.
        if (listener != null) {
            listener.onResult();
        }
    }
}
