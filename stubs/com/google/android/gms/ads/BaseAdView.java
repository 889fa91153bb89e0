// Stand-in for the Google Mobile Ads SDK (not served by the registry): no ad server here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An ad slot in a layout. It stays empty: each load fails.
 */
public class BaseAdView extends FrameLayout implements AdRequest.Loader {
    private AdListener adListener;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Never fetches an ad, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        request.fail(this);
    }

    @Override
    public AdListener loadFailed() {
        return adListener;
    }
}
