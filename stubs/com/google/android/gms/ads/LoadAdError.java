// Stand-in for the Google Mobile Ads SDK (not served by the registry): no ad server here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
