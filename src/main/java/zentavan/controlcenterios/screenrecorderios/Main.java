package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import app.animation.ActivityTransitions;
import app.common.PermissionUtils;
import app.settings.resolution.BackgroundDialog;
import app.settings.resolution.ConfirmDialog;
import app.settings.resolution.LanguageDialog;

import com.mellevex.service.ControlCenterService;

/**
 * Main screen: turns the control center on and off and leads to the settings.
 */
public class Main extends AppCompatActivity {

    private SwitchCompat controlCenterSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        controlCenterSwitch = findViewById(R.id.switch_control_center);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The switch follows whether the service actually runs each time the screen returns, since
        // it may have started or stopped meanwhile.
        controlCenterSwitch.setChecked(PermissionUtils.isServiceRunning(ControlCenterService.class, this));
    }

    private void sendToControlCenter(String action) {
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction(action);
        startService(intent);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        ActivityTransitions.slideInActivity(this);
    }

    /**
     * The switch has already toggled when this runs, so isChecked() gives the state the user asked
     * for.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_control_center:
                if (controlCenterSwitch.isChecked()) {
                    // Without the overlay permission its settings screen opens instead.
                    if (PermissionUtils.checkPermissions(this)) {
                        // The service tells start from stop by the intent's action alone.
                        sendToControlCenter("com.truiton.foregroundservice.action.startforeground");
                    } else {
                        controlCenterSwitch.setChecked(false);
                    }
                } else {
                    // Stays on until the user confirms.
                    controlCenterSwitch.setChecked(true);
                    // Switches off only after the user confirms in the dialog.
                    new ConfirmDialog(this, new ConfirmListener() {
                        @Override
                        public void onAction() {
                            sendToControlCenter("com.truiton.foregroundservice.action.stopforeground");
                            // Set off only after the stop intent has been sent.
                            controlCenterSwitch.setChecked(false);
                        }
                    }, 0);
                }
                break;
            case R.id.btn_settings:
                open(SettingActivity.class);
                break;
            case R.id.btn_recorder_settings:
                open(ScreenRecorderSettingActivity.class);
                break;
            case R.id.btn_background:
                new BackgroundDialog(this);
                break;
            case R.id.btn_language:
                LanguageDialog languageDialog = new LanguageDialog(this);
                languageDialog.setListener(new LanguageDialog.LanguageChangeListener() {
                    @Override
                    public void onLanguageChanged() {
                        // Recreating reloads the screen's strings in the newly chosen language.
                        recreate();
                    }
                });
                languageDialog.show();
                break;
            case R.id.btn_policy:
                open(PolicyActivity.class);
                break;
        }
    }

    /**
     * Asked for by BackgroundDialog before it may use the blurred wallpaper.
     */
    public void requestStoragePermission() {
        // The answer comes back to onRequestPermissionsResult with request code 106.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
    }
}
