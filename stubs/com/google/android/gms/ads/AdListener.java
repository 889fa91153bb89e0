// Stand-in for the Google Mobile Ads SDK (not served by the registry): no ad server here.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. The stand-in only ever reports a failed load.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
