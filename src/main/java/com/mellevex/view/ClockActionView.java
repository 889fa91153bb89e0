/*
 * A tap opens the clock app whose package is saved under clock_package, and a long press lets the
 * user pick a different one. The tap reads the preference and tries that package's launch intent.
 * If nothing is saved or the launch fails, it falls back to the same chooser that the long press
 * opens. Both handlers call notifyClick and delay their action by 300 ms.
 */
package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import app.common.PrefsUtils;
import zentavan.controlcenterios.screenrecorderios.ChooseAppActivity;

public class ClockActionView extends ImageViewClickAnimation
        implements View.OnLongClickListener, View.OnClickListener {

    public ClockActionView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.setupListeners(context);
    }
    /**
     * ChooseAppActivity is started in a new task with a title and the clock_package key as extras;
     * that key matches the preference name the tap handler reads.
     */
    private void openAppChooser() {
        Intent intent = new Intent(this.getContext(), ChooseAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "Choose Clock App");
        intent.putExtra("key", "clock_package");
        this.getContext().startActivity(intent);
    }

    public final void setupListeners(Context context) {

        setOnLongClickListener(this);
        setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        notifyClick();

        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                // odczytaj zapisany pakiet aplikacji zegara
                String clockPackage = PrefsUtils.getString("clock_package", getContext());
                // Only a non-null saved name is tried; otherwise the chooser opens directly.
                if(clockPackage!=null){
                    PackageManager manager = getContext().getPackageManager();
                    try {
                        // Returns null when the package can't be launched, so addFlags throws into
                        // the catch, which leads on to the chooser.
                        Intent clockIntent = manager.getLaunchIntentForPackage(clockPackage);
                        clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(clockIntent);
                        // Returning here skips the chooser once the saved app has started.
                        return;
                    } catch (Exception e) {
                        //ignore
                    }
                }
                openAppChooser();

            }
        }, 300L);
    }

    @Override
    public boolean onLongClick(View view) {
        notifyClick();
        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                openAppChooser();
            }
        }, 300L);
        // true marks the long press as handled, so lifting the finger does not trigger onClick as
        // well.
        return true;
    }
}
