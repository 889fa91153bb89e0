/*
 * A settings screen for recording options. It shows the saved resolution, bit rate and frame rate
 * read from PrefsUtils, plus the folder used for recordings. It also loads a banner ad that is
 * made visible once it loads. Tapping an option row opens a ResolutionDialog for that option and
 * passes the row's value label so the dialog can update it. onCreate ends by calling
 * requestRecordPermissions from its base class.
 */
package zentavan.controlcenterios.screenrecorderios;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.animation.ActivityTransitions;
import app.common.PrefsUtils;
import app.settings.resolution.ResolutionDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ScreenRecorderSettingActivity extends ScreenCaptureBaseActivity implements View.OnClickListener {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.slideOutActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resolution:
                // Every row reuses the txtValue id, so it is looked up inside the tapped row to
                // hand the right label to the dialog.
                new ResolutionDialog(this, ResolutionDialog.OptionType.RESOLUTION, (TextView) v.findViewById(R.id.txtValue));
                break;
            case R.id.bit_rate:
                new ResolutionDialog(this, ResolutionDialog.OptionType.BIT_RATE, (TextView) v.findViewById(R.id.txtValue));
                break;
            case R.id.frame_rate:
                new ResolutionDialog(this, ResolutionDialog.OptionType.FRAME_RATE, (TextView) v.findViewById(R.id.txtValue));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_recorder_setting_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        final AdView adView = findViewById(R.id.adsView2);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("load success", "load success");
                // The banner is made visible only after an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Defaults apply when nothing is saved: 1080 shows as "1080P", 8 as "8 Mbps" and 25 as "25
        // FPS".
        View resolution = findViewById(R.id.resolution);
        ((TextView) resolution.findViewById(R.id.txtValue))
                .setText(PrefsUtils.getInt(PrefsUtils.resolutionKey, 1080, this) + "P");

        View bitRate = findViewById(R.id.bit_rate);
        ((TextView) bitRate.findViewById(R.id.txtValue))
                .setText(PrefsUtils.getInt(PrefsUtils.bitRateKey, 8, this) + " Mbps");

        View frameRate = findViewById(R.id.frame_rate);
        ((TextView) frameRate.findViewById(R.id.txtValue))
                .setText(PrefsUtils.getInt(PrefsUtils.frameRateKey, 25, this) + " FPS");

        View savePath = findViewById(R.id.save_path);
        TextView txv = ((TextView) savePath.findViewById(R.id.txtValue));
        // The folder is created if it is missing. The result of mkdirs is not checked, so the path
        // is shown either way.
        File saveDir = new File(Environment.getExternalStorageDirectory(), "Screen Recorder");
        if(!saveDir.exists())
            saveDir.mkdirs();
        txv.setText(saveDir.getAbsolutePath());
        // Runs after all the rows are filled in.
        requestRecordPermissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
