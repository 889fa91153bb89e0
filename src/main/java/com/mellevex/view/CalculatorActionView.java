/*
 * Launches a calculator app, chosen by the user, on tap, and opens a picker for it on long press.
 * The tap reads a package name saved in preferences under calculator_package. ChooseAppActivity is
 * started with that same key as an extra. Both handlers call notifyClick first, then defer their
 * work by 300 ms with postOnAnimationDelayed.
 */
package com.mellevex.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;

import app.common.PrefsUtils;
import zentavan.controlcenterios.screenrecorderios.ChooseAppActivity;

public class CalculatorActionView extends ImageViewClickAnimation
        implements View.OnClickListener, View.OnLongClickListener {



    public CalculatorActionView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        this.setupListeners(context);
    }

    /**
     * NEW_TASK is set because the view's context need not be an activity; a title and the
     * calculator_package key go to the chooser as extras.
     */
    private void openAppChooser()
    {
        Intent intent = new Intent(this.getContext(), ChooseAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", "Choose Calculator App");
        intent.putExtra("key", "calculator_package");
        this.getContext().startActivity(intent);
    }

    public final void setupListeners(Context context) {
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        notifyClick();

        // The launch runs 300 ms later on an animation frame rather than inside the click
        // callback.
        postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                // odczytaj zapisany pakiet aplikacji kalkulatora
                String calculatorPackage = PrefsUtils.getString("calculator_package", getContext());
                // When no package is saved, the tap skips straight to the chooser.
                if(calculatorPackage!=null){
                    PackageManager manager = getContext().getPackageManager();
                    try {
                        // getLaunchIntentForPackage returns null for a package that is not
                        // installed or has no launcher entry; addFlags then throws, and the catch
                        // passes control on to the chooser, as it does for a failed startActivity.
                        Intent calculatorIntent = manager.getLaunchIntentForPackage(calculatorPackage);
                        calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(calculatorIntent);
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
        // Consumed, so releasing the long press does not also run the tap.
        return true;
    }
}
