/*
 * Static helpers that build view property animators: holders for alpha and translationY, an
 * ObjectAnimator over those holders with an interpolator, an optional start delay, and a set that
 * runs several animators together under one interpolator. They nest, for example playTogether(i,
 * withDelay(animate(view, j, alphaHolder(0f, 1f)), 100)), and return animators that haven't
 * started, so the caller must call start(). animatePress is different: it drives the view's own
 * ViewPropertyAnimator from touch events, and that animator starts by itself.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import app.animation.DampedCosineInterpolator;

public class AnimatorUtils {


	/**
	 * Milliseconds, used by animatePress; it is public and mutable, so changing it affects every
	 * later press.
	 */
	public static int DURATION = 350;

	public static Animator withDelay(Animator animator, long delay) {
		// Returns the same animator so the call can wrap another helper's result.
		animator.setStartDelay(delay);
		return animator;
	}

	public static Animator playTogether(TimeInterpolator interpolator, Animator... animators) {
		AnimatorSet animatorSet = new AnimatorSet();
		// An AnimatorSet interpolator is applied to every child, replacing any each child already
		// had.
		animatorSet.setInterpolator(interpolator);
		animatorSet.playTogether(animators);
		return animatorSet;
	}

	public static Animator animate(View target, Interpolator interpolator, PropertyValuesHolder... propertyValuesHolders) {
		Animator animator = createAnimator(target, propertyValuesHolders);
		animator.setInterpolator(interpolator);
		return animator;
	}

	public static Animator createAnimator(View target, PropertyValuesHolder... propertyValueHolders) {
		// The animator calls the view's setter for each holder's property name, such as setAlpha.
		return ObjectAnimator.ofPropertyValuesHolder(target, propertyValueHolders);
	}

	public static PropertyValuesHolder alphaHolder(float... values) {
		return PropertyValuesHolder.ofFloat("alpha", values);
	}

	public static PropertyValuesHolder translationYHolder(float... values) {
		return PropertyValuesHolder.ofFloat("translationY", values);
	}

	/**
	 * Scales the view up while it is pressed and back on release or cancel, with a damped bounce.
	 */
	public static void animatePress(View view, MotionEvent event, float pressScale) {
		ViewPropertyAnimator animator = null;
		// getAction keeps pointer-index bits, so only plain single-pointer down, up and cancel
		// match; move and other events leave the animator null and do nothing.
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			animator = view.animate().scaleX(pressScale).scaleY(pressScale);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			animator = view.animate().scaleX(1.0f).scaleY(1.0f);
		}
		if (animator != null) {
			// A ViewPropertyAnimator starts on the next frame without start(), and a new scale
			// call takes over from the current scale mid-bounce.
			animator.setDuration(DURATION).setInterpolator(new DampedCosineInterpolator());
		}
	}

}
