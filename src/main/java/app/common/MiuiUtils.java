/*
 * Detects MIUI by running getprop for a MIUI version property. On MIUI from Android 9 on, it
 * checks an overlay app-op through a hidden AppOpsManager method called by reflection. Elsewhere
 * hasOverlayPermission just answers true, so PermissionUtils.checkPermissions can pair it with the
 * platform overlay check on every device.
 */
package app.common;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MiuiUtils {
    private static final String TAG = "IMUIUtil";

    public static boolean isMiui() {
        // A missing property comes back as an empty line or null, and both count as not MIUI.
        String system_ui_name = getSystemProperty("ro.miui.ui.version.name");
        return system_ui_name != null && system_ui_name.length() > 0;
    }

    public static boolean isMiuiOnAndroid9Plus() {
        return isMiui() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    public static boolean isIntentResolvable(Intent intent, Context context) {
        if (intent == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, the ones an
        // implicit startActivity could reach.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public static boolean hasOverlayPermission(Context context){
        if(!isMiuiOnAndroid9Plus()){
            return true;
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // checkOp taking an int op is not public API, so it is found by reflection; any lookup
            // or call failure is logged and reported as no permission.
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Outside a binder call, getCallingUid returns this app's own uid.
            return ((int) method.invoke(ops, 24, Binder.getCallingUid(), context.getPackageName())) == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e){
            Log.e("IMUIUtil", Log.getStackTraceString(e));
            return false;
        }
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read. Closing again in finally is harmless for an
            // already closed reader.
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read system property " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
}
