package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import zentavan.controlcenterios.screenrecorderios.R;
import zentavan.controlcenterios.screenrecorderios.TransparentActivity;
import zentavan.controlcenterios.screenrecorderios.TransparentScreenRecordActivity;

/**
 * The screenshot and record tiles: a tap closes the panel, then opens the screen that asks for
 * the capture. The record tile is the one with the id record_action.
 */
public class CaptureActionView extends ImageViewClickAnimation implements View.OnClickListener {

    public CaptureActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Tells the panel first, so it starts closing before the delayed launch.
        notifyClick();
        // Any tile id other than record_action opens the screenshot screen.
        final Class<?> screen = getId() == R.id.record_action ? TransparentScreenRecordActivity.class : TransparentActivity.class;
        // The panel is out of the picture before the capture starts.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), screen);
                // The view's context need not be an activity, and starting an activity from such a
                // context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }, getResources().getInteger(R.integer.animation_time_show_control_down));
    }
}
