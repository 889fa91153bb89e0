/*
 * Static helpers that set an activity's enter and exit animations; call them right after starting
 * or finishing an activity.
 */
package app.animation;

import android.app.Activity;

import zentavan.controlcenterios.screenrecorderios.R;

public class ActivityTransitions {



    public static void slideInActivity(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.notrans_activity);
    } //slideInActivity

    public static void slideOutActivity(Activity activity) {
        // An enter resource of 0 means no enter animation.
        activity.overridePendingTransition(0, R.anim.slide_out);
    } //slideOutActivity
}
