// Stand-in for the Google Mobile Ads SDK (not served by the registry): no ad server here.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * A request for an ad. With no ad server to ask, every load ends in a failure that the listener
 * hears on the main thread, as a real load would report it later.
 */
public class AdRequest {

    static final int ERROR_NO_AD_SERVER = 0;

    /** What asked for the ad: it ends its load and names the listener to tell. */
    interface Loader {
        AdListener loadFailed();
    }

    /**
     * Unlike the SDK, this never contacts a server and always reports a failure.
     */
    void fail(final Loader loader) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = loader.loadFailed();
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(ERROR_NO_AD_SERVER));
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
