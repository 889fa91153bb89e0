package app.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimatorUtils {


	/**
	 * Default animation length in milliseconds.
	 */
	public static int DURATION = 350;

	public static Animator withDelay(Animator animator, long delay) {
		animator.setStartDelay(delay);
		return animator;
	}

	/**
	 * The interpolator is set on the set as a whole, which overrides the interpolators of the
	 * child animators.
	 */
	public static Animator playTogether(TimeInterpolator interpolator, Animator... animators) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(interpolator);
		animatorSet.playTogether(animators);
		return animatorSet;
	}

	public static Animator animate(View target, Interpolator interpolator, PropertyValuesHolder... propertyValuesHolders) {
		Animator animator = createAnimator(target, propertyValuesHolders);
		animator.setInterpolator(interpolator);
		return animator;
	}

	/**
	 * The holders name properties by string, so the target must have matching setters, such as
	 * setAlpha and setTranslationY.
	 */
	public static Animator createAnimator(View target, PropertyValuesHolder... propertyValueHolders) {
		return ObjectAnimator.ofPropertyValuesHolder(target, propertyValueHolders);
	}

	public static PropertyValuesHolder alphaHolder(float... values) {
		return PropertyValuesHolder.ofFloat("alpha", values);
	}

	public static PropertyValuesHolder translationYHolder(float... values) {
		return PropertyValuesHolder.ofFloat("translationY", values);
	}

}
