/*
 * A top-level settings menu with rows for panel setup and display settings, plus a back row. Each
 * settings row opens its screen with a slide transition. onCreate loads an interstitial ad and a
 * banner from one AdRequest. The interstitial is shown whenever either settings row is tapped,
 * just before the next screen starts.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import app.animation.ActivityTransitions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingActivity extends Activity {

    /**
     * Loaded once in onCreate and shown on each tap of a settings row; no new load is requested
     * after it is shown.
     */
    public InterstitialAd interstitialAd;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_panel_setting_container:
                    // Shows the interstitial, then starts the panel screen and slides it in.
                    interstitialAd.show();
                    startActivity(new Intent(SettingActivity.this, PanelSettingActivity.class));
                    ActivityTransitions.slideInActivity(SettingActivity.this);
                    break;
                case R.id.bt_display_setting_container:
                    // The same sequence as the panel row, but it opens the display settings
                    // screen.
                    interstitialAd.show();
                    startActivity(new Intent(SettingActivity.this, SettingsActivity.class));
                    ActivityTransitions.slideInActivity(SettingActivity.this);
                    break;
                case R.id.setting_layout_back_container:
                    // The back row closes this screen with the same slide-out as the back key.
                    finish();
                    ActivityTransitions.slideOutActivity(SettingActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideOutActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_layout);
        RelativeLayout panelSettingContainer = (RelativeLayout) findViewById(R.id.bt_panel_setting_container);
        panelSettingContainer.setOnClickListener(clickListener);
        RelativeLayout displaySettingContainer = (RelativeLayout) findViewById(R.id.bt_display_setting_container);
        displaySettingContainer.setOnClickListener(clickListener);
        RelativeLayout backContainer = findViewById(R.id.setting_layout_back_container);
        backContainer.setOnClickListener(clickListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        // The ad unit id comes from the admob_full string resource.
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_full));
        interstitialAd.loadAd(adRequest);
        final AdView adView = findViewById(R.id.adsView1);
        // The same request object is reused for the banner.
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("load success", "load success");
                // The banner is made visible only once an ad has loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });


    }
}
