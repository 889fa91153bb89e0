package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import app.common.AppIconLoader;

/**
 * A slot holding an app: shows its icon and launches it. An empty slot shows the add icon and does
 * nothing on a tap.
 */
public class CustomActionView extends ImageViewClickAnimation implements View.OnClickListener {
    private String packageName;

    public CustomActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void bindAction(String packageName, int index) {
        this.packageName = packageName;
        new AppIconLoader(this).execute(packageName);
    }

    @Override
    public void onClick(View view) {
        // An empty slot neither animates nor notifies the panel.
        if (packageName == null) {
            return;
        }
        notifyClick();
        // The launch waits 300 ms, so the panel has started closing before the app opens.
        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    // A null launch intent throws here, and the catch turns that into doing
                    // nothing.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception ignored) {
                    // An uninstalled app gives no launch intent.
                }
            }
        }, 300L);
    }
}
