package app.common;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import zentavan.controlcenterios.screenrecorderios.R;
import zentavan.controlcenterios.screenrecorderios.SettingActivity;
import zentavan.controlcenterios.screenrecorderios.SettingsActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void adsFailQuietlyAndInterstitialAlwaysCallsBack() {
        // Clears the singleton, so getInstance builds a manager bound to this activity instead of
        // one from an earlier test.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        Activity hub = Robolectric.setupActivity(SettingActivity.class);
        final List<Integer> bannerErrors = new ArrayList<>();
        AdManager ads = AdManager.getInstance(hub, R.id.adsView1, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerErrors.add(errorCode);
            }
        });
        final int[] closed = {0};
        for (int i = 0; i < 4; i++) {
            // Every call runs the close callback, whatever the flag and though no ad has loaded:
            // four calls, four closes.
            ads.showInterstitial(() -> closed[0]++, i % 2 == 0);
        }
        assertEquals(4, closed[0]);
        // Runs the posted load. It fails once, and the failed banner's view is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, bannerErrors.size());
        assertEquals(View.GONE, hub.findViewById(R.id.adsView1).getVisibility());
        // The callback still runs after the banner has failed.
        ads.showInterstitial(() -> closed[0]++, true);
        assertEquals(5, closed[0]);

        Activity display = Robolectric.setupActivity(SettingsActivity.class);
        View card = display.findViewById(R.id.cardview_display_setting_native_ads);
        card.setVisibility(View.VISIBLE);
        // A native ad that fails to load hides its card, even one that was shown.
        AdManager.loadNativeAd(display, R.id.cardview_display_setting_native_ads, R.id.display_setting_native_ads,
                R.id.display_setting_alternate_ads);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, card.getVisibility());
    }
}
