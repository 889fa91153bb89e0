package zentavan.controlcenterios.screenrecorderios;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.mellevex.service.ControlCenterService;
import com.mellevex.service.StartJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.common.PermissionUtils;
import app.common.PrefsUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's background, language and policy entries; boot, restart entry, media permission. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks both the target class and the start-foreground action.
     */
    private static void assertStartsControlCenter(Intent started) {
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.truiton.foregroundservice.action.startforeground", started.getAction());
    }

    @Test
    public void backgroundDialogSavesChoiceAndAsksForStorageBeforeBlur() {
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.btn_background).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        // With no saved background the default 3 checks radio_3.
        assertEquals(R.id.radio_3, group.getCheckedRadioButtonId());

        dialog.findViewById(R.id.radio_1).performClick();
        // Stored under "_background"; 3 is also the default when reading.
        assertEquals(1, PrefsUtils.getInt("_background", 3, app));

        // Blur without the storage permission: not saved, the old choice comes back, Main asks.
        dialog.findViewById(R.id.radio_2).performClick();
        assertEquals(1, PrefsUtils.getInt("_background", 3, app));
        assertEquals(R.id.radio_1, group.getCheckedRadioButtonId());
        // The storage request uses code 106.
        assertEquals(106, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Once granted, the same Blur tap is saved as 2.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.radio_2).performClick();
        assertEquals(2, PrefsUtils.getInt("_background", 3, app));
        dialog.findViewById(R.id.radio_3).performClick();
        assertEquals(3, PrefsUtils.getInt("_background", 3, app));
    }

    @Test
    public void languagePickIsSavedAppliedAndMainRedraws() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.findViewById(R.id.btn_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = dialog.findViewById(R.id.language);
        // One radio per language plus the "auto" entry, which always comes first.
        assertEquals(1 + PermissionUtils.getLanguages().size(), group.getChildCount());
        RadioButton auto = (RadioButton) group.getChildAt(0);
        assertEquals(app.getString(R.string.txt_lang_auto), auto.getText().toString());
        assertTrue(auto.isChecked());

        // The index is looked up by code, so the order of the language list does not matter here.
        int french = 0;
        while (!"fr".equals(PermissionUtils.getLanguages().get(french).code)) {
            french++;
        }
        group.getChildAt(1 + french).performClick();
        // Idle so the recreate posted by the pick runs before the checks.
        idle();

        // The pick goes into the preferences file named after the package, under "language".
        assertEquals("fr", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("language", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", main.getResources().getConfiguration().locale.getLanguage());
        assertTrue(!dialog.isShowing());
        // The controller now holds a new Main, so the activity was recreated.
        assertNotSame(main, controller.get());

        // A restart begins in the device's language; the app's start applies the saved pick again.
        Locale.setDefault(Locale.ENGLISH);
        Configuration config = app.getResources().getConfiguration();
        config.locale = Locale.ENGLISH;
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        // The application's onCreate is what applies the saved language again.
        app.onCreate();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", app.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void policyPageAddressIsLoaded() {
        Main main = Robolectric.setupActivity(Main.class);
        main.findViewById(R.id.btn_policy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        WebView webView = policy.findViewById(R.id.policy_webview);
        assertEquals("https://apps.example/control_center_policy.txt", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bootSchedulesJobThatStartsService() {
        // Boot only schedules a job; no service starts until the job runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        assertEquals(1, scheduler.getAllPendingJobs().size());
        assertEquals(StartJobService.class.getName(), scheduler.getAllPendingJobs().get(0).getService().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        StartJobService service = Robolectric.setupService(StartJobService.class);
        // The job starts the service even when given null parameters.
        service.onStartJob(null);
        assertStartsControlCenter(shadowOf(app).getNextStartedService());
    }

    @Test
    public void showIconActivityStartsServiceAndFinishes() {
        Activity activity = Robolectric.setupActivity(ShowIconActivity.class);
        assertStartsControlCenter(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mediaControlIsRequestedThenGrantDialogOpensAppSettings() {
        String control = Manifest.permission.MEDIA_CONTENT_CONTROL;
        Activity first = Robolectric.setupActivity(RequestControlMediaActivity.class);
        // The media control request uses code 105.
        assertEquals(105, shadowOf(first).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{control}, shadowOf(first).getLastRequestedPermission().requestedPermissions);
        // The first visit asks straight away, with no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        first.onRequestPermissionsResult(105, new String[]{control}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(first.isFinishing());

        // Denied once, with the rationale offered for this permission: the next visit asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(control, true);
        Activity again = Robolectric.setupActivity(RequestControlMediaActivity.class);
        assertEquals(105, shadowOf(again).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        // Denied for good (no rationale): the next visit shows the grant dialog instead of asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(control, false);
        // Registered so the app-details intent resolves to an activity when the dialog's button
        // starts it.
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + app.getPackageName())).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.android.settings";
        resolveInfo.activityInfo.name = "AppDetails";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(settings, resolveInfo);
        Activity second = Robolectric.setupActivity(RequestControlMediaActivity.class);
        assertNull(shadowOf(second).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Earlier starts are dropped, so the next started activity read below can only come from
        // the dialog.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(second).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings page is opened for this app, as "package:" plus the package name.
        assertEquals("package:" + app.getPackageName(), started.getDataString());
        assertTrue(second.isFinishing());

        // Granted: nothing to ask, the screen closes.
        shadowOf(app).grantPermissions(control);
        Activity granted = Robolectric.setupActivity(RequestControlMediaActivity.class);
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.isFinishing());
    }
}
