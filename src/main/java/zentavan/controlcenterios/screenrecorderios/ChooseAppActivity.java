package zentavan.controlcenterios.screenrecorderios;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.common.PrefsUtils;
import app.model.AppInfo;
import app.settings.resolution.AppPickerDialog;

import java.util.ArrayList;

/**
 * Lets the user pick the app a tile opens. Extras: "title" of the screen and the preference "key"
 * the package is saved under.
 */
public class ChooseAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        final String key = getIntent().getStringExtra("key");

        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> apps = new ArrayList<>();
        // This returns one entry per launcher activity, so a package with several launcher
        // activities is listed more than once.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            // 1052 is the id PanelSlotAdapter treats as an app, whose icon it loads from the icon
            // field.
            AppInfo appInfo = new AppInfo(1052, info.loadLabel(pm).toString(), packageName);
            // The picker loads each icon from this field.
            appInfo.setIconUrl(packageName);
            apps.add(appInfo);
        }

        // The activity sets no layout and lives only as long as this picker.
        AppPickerDialog dialog = new AppPickerDialog(this, apps);
        dialog.setListener(new AppPickerDialog.AppSelectListener() {
            @Override
            public void onAppSelected(AppInfo appInfo) {
                // Only the package is saved under key, not the label.
                PrefsUtils.putString(key, appInfo.getPackageName(), ChooseAppActivity.this);
                finish();
            }
        });
        // Closing the picker without a pick leaves the saved app as it was.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();
    }
}
