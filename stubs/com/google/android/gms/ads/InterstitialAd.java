// Stand-in for the Google Mobile Ads SDK (not served by the registry): no ad server here.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad. Loads always fail, so it is never loaded and show() has nothing to show.
 */
public class InterstitialAd implements AdRequest.Loader {
    private AdListener adListener;
    private boolean loading;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        request.fail(this);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Always false here. The SDK reports true after a successful load.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    @Override
    public AdListener loadFailed() {
        loading = false;
        return adListener;
    }
}
