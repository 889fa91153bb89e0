/*
 * Launch screen that plays a fade-and-slide intro on the icon, title and text, waits on a
 * LoadingTask, and then opens Main. The task polls every 100 ms until an interstitial has loaded,
 * has failed, or 3000 ms have passed. Then showAdOrGoMain shows the ad if one is loaded, and the
 * ad's close callback opens Main. With adsDisabled true, no ad is requested, so unless the screen
 * is destroyed first, the task waits the full 3000 ms and Main opens directly.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.common.AnimatorUtils;
import app.common.AdManager;
import app.common.PermissionUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

public class SplashActivity extends AppCompatActivity {

    public ImageView topFlashImage;
    public TextView securityLabel;
    public TextView securityContentText;
    private InterstitialAd interstitialAd;
    /**
     * Checked in onCreate and showAdOrGoMain; while it is true, no interstitial is loaded or
     * shown.
     */
    private boolean adsDisabled = true; // Disabled ads
    /**
     * Set from the ad listener and polled by LoadingTask's background loop to end the wait early.
     */
    private boolean adLoaded = false;
    private boolean adFailed = false;
    private boolean animationDone;

    /**
     * Initializes MobileAds with the test device ids, creates the interstitial once with its
     * listener, and requests the first ad.
     */
    private void loadFullscreenAd() {
        PermissionUtils.logDebug("init Popup Ads");

        MobileAds.initialize(getApplicationContext());

        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTestDeviceIds(AdManager.testDeviceIds);
        MobileAds.setRequestConfiguration(configBuilder.build());

        //Interstitial Initialization
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this.getApplicationContext());
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_full));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // When an ad was displayed, closing it is the route to Main.
                    adLoaded = false;
                    gotoMain();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    PermissionUtils.logDebug("SPlash onAdFailedToLoad FAIL");
                    // A failure ends the splash wait early, and Main is then opened without an ad.
                    adFailed = true;

                }

                @Override
                public void onAdLoaded() {
                    adLoaded = true;
                    PermissionUtils.logDebug("SPlash onAdLoaded LOADED");
                }
            });
            requestAdIfNeeded();
        }
    }

    private void requestAdIfNeeded() {
        // Skips the request when there is no ad object or one is already loading or loaded, so
        // repeated calls send only one request.
        if (interstitialAd == null || interstitialAd.isLoading() || interstitialAd.isLoaded())
            return;

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Interstitial Ads
        interstitialAd.loadAd(adRequest);

    }

    private void playIntroAnimations() {
        // 45 dp in pixels, the distance the title and text slide up; at density 2.0 it is 90 px.
        int actionbarSize = (int) (45 * getResources().getDisplayMetrics().density);

        // Set initial states
        topFlashImage.setAlpha(0f);

        securityLabel.setAlpha(0f);
        securityLabel.setTranslationY(50);

        securityContentText.setAlpha(0f);
        securityContentText.setTranslationY(50);

        /**
         *  ValueAnimators
         */

        // Icon
        Animator iconAnim = AnimatorUtils.animate(topFlashImage, new LinearInterpolator(),
                AnimatorUtils.alphaHolder(0, 1));
        // The icon fades in after 100 ms; the title and subtitle both wait 200 ms, and all three
        // then run for 700 ms.
        AnimatorUtils.withDelay(iconAnim, 100);

        // Title
        Animator titleAnim = AnimatorUtils.playTogether(new DecelerateInterpolator(),
                AnimatorUtils.createAnimator(securityLabel, AnimatorUtils.alphaHolder(0, 1)),
                AnimatorUtils.createAnimator(securityLabel, AnimatorUtils.translationYHolder(actionbarSize, 0)));

        AnimatorUtils.withDelay(titleAnim, 200);

        // Subtitle
        Animator subtitleAnim = AnimatorUtils.playTogether(new DecelerateInterpolator(),
                AnimatorUtils.createAnimator(securityContentText, AnimatorUtils.alphaHolder(0, 1)),
                AnimatorUtils.createAnimator(securityContentText, AnimatorUtils.translationYHolder(actionbarSize, 0)));

        AnimatorUtils.withDelay(subtitleAnim, 200);

        // Play all!
        AnimatorSet set = new AnimatorSet();
        set.playTogether(iconAnim.setDuration(700),
                titleAnim.setDuration(700),
                subtitleAnim.setDuration(700));

        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animation) {
                animationDone = true;

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationDone = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        set.start();
    }

    public void gotoMain() {
        PermissionUtils.logDebug("gotoMainActivity");
        Intent i = new Intent(SplashActivity.this, Main.class);
        startActivity(i);
        finish();
    }

    public void showAdOrGoMain() {
        // Main opens directly when ads are off or no ad is loaded; otherwise the ad is shown and
        // onAdClosed opens Main later.
        if (adsDisabled || interstitialAd == null || (!interstitialAd.isLoaded())) {
            gotoMain();
        } else {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (!adsDisabled)
            loadFullscreenAd();

        topFlashImage = findViewById(R.id.img_top_flash);
        securityContentText = findViewById(R.id.lbl_scurity_content);
        securityLabel = findViewById(R.id.lbl_security);

        ViewTreeObserver observer = topFlashImage.getViewTreeObserver();
        // The intro starts on the first pre-draw, once the views are laid out, and the listener
        // removes itself so the intro plays once; returning true lets that frame draw.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                playIntroAnimations();

                topFlashImage.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // The task runs alongside the intro and alone decides when the screen leaves; its end does
        // not wait for the animation.
        loadTask = new LoadingTask();
        loadTask.execute();
    }

    LoadingTask loadTask;

    /**
     * Milliseconds waited by the task, shared between its loop and onPostExecute.
     */
    private int elapsedMs = 0;

    @Override
    protected void onDestroy() {
        // Cancelling with interruption wakes the sleeping loop, and a cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so Main is not opened after the splash is gone.
        loadTask.cancel(true);
        super.onDestroy();
    }

    private class LoadingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            // Example with no ad: 30 rounds of 100 ms bring elapsedMs to 3000, which ends the
            // loop.
            while (!adLoaded && !adFailed && elapsedMs < 3000) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Cancelled with the screen: stop waiting.
                    return null;
                }
                elapsedMs += 100;
                publishProgress(elapsedMs);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            elapsedMs = 0;
            showAdOrGoMain();

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }
    }

}
