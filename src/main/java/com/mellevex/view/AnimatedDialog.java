/*
 * Dialog whose dismiss first plays a scale-and-fade-out on the view with id root_view and only
 * then closes the window through Dialog.dismiss. The dismissing flag links the paths. Repeat calls
 * return early while it is set, the animation's end or cancel callback closes the window and
 * clears it, and a 250 ms fallback closes the window only if the flag is still set. The dismiss
 * listener is told at once, while the animation is still running.
 */
package com.mellevex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import app.animation.ScaleFadeAnimator;

import zentavan.controlcenterios.screenrecorderios.R;

public class AnimatedDialog extends Dialog {
    private boolean dismissing;
    /**
     * Length handed to fadeOutScale; it starts at 0 and only dismissFast sets it, to 100.
     */
    private int dismissDuration;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }

        final View rootView = findViewById(R.id.root_view);
        ScaleFadeAnimator.fadeOutScale(rootView, this.dismissDuration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                rootView.clearAnimation();
                // The qualified super call reaches Dialog.dismiss itself, bypassing this override
                // and its animation.
                AnimatedDialog.super.dismiss();
                rootView.setVisibility(View.GONE);
                dismissing = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rootView.clearAnimation();
                AnimatedDialog.super.dismiss();
                rootView.setVisibility(View.GONE);
                dismissing = false;
            }
        });

        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }

        this.dismissing = true;

        // Fallback in case the animation callbacks never arrive
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissing) {
                    dismissing = false;
                    AnimatedDialog.super.dismiss();
                }
            }
        }, 250);
    }

    public void dismissFast() {
        this.dismissDuration = 100;
        dismiss();
    }

    protected AnimatedDialog(Context context) {
        super(context);
    }
}
