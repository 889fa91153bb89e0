/*
 * Static helpers that read and write the app's SharedPreferences (flags and counters in
 * "MyPrefsFileAssistiveTouch", ints in "gesture", and the "language" choice in a file named after
 * the package). They query Settings.Secure and system services for accessibility,
 * notification-listener, notification-policy and overlay access, choose and apply a UI language,
 * and blur or shrink bitmaps. The class keeps no fields, so all shared state lives in those
 * preference files and in the process-wide default Locale. applyLanguage sets that Locale, and
 * getLanguage and isSystemLanguageSupported then test it against the codes in getLanguages.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import app.model.LanguageItem;

import com.mellevex.service.MyAccessServices;

import java.util.ArrayList;
import java.util.Locale;

public class PermissionUtils {

    /**
     * Shrinks the bitmap by percent, then blurs it in place. A horizontal pass reads pix into the
     * r, g and b arrays, and a vertical pass writes back into pix. Each pass keeps a running
     * weighted sum over 2*radius+1 pixels whose weights rise linearly to the centre, for example
     * 1,2,3,2,1 for radius 2. The result is the scaled bitmap, never the input; percent 0.5 on
     * 200x100 gives 100x50, and a radius below 1 returns null.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float percent, int radius) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * percent), Math.round(bitmap.getHeight() * percent), true);
        // An unchanged size gives back the source itself, which is copied so the blur never
        // writes into the caller's bitmap.
        if (scaledBitmap == bitmap) {
            scaledBitmap = bitmap.copy(bitmap.getConfig(), true);
        }
        if (radius < 1) {
            return null;
        }
        int w = scaledBitmap.getWidth();
        int h = scaledBitmap.getHeight();
        // pix holds one ARGB int per pixel, row by row, so pixel (x, y) sits at y*w+x.
        int[] pix = new int[(w * h)];
        scaledBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = (radius * 2) + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int[] vmin = new int[Math.max(w, h)];
        // The weights add up to (radius+1)^2, which is 9 for radius 2. The largest channel sum,
        // 255*9, therefore stays inside dv's 256*9 entries, and dv[sum] = sum/9 turns a weighted
        // sum straight into the channel average.
        int[] dv = new int[256 * (((div + 1) >> 1) * ((div + 1) >> 1))];
        for (int i = 0; i < dv.length; i++) {
            dv[i] = i / (((div + 1) >> 1) * ((div + 1) >> 1));
        }
        // Ring of the div pixels now inside the window, each stored as red, green and blue.
        int[][] stack = new int[div][3];
        int rsum, gsum, bsum, r1;
        int routsum, goutsum, boutsum;
        // rsum is the weighted window total. routsum covers the left half including the centre,
        // whose weights fall by one on each step; rinsum covers the right half, whose weights rise
        // by one.
        int rinsum, ginsum, binsum;

        r1 = radius + 1;
        rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
        int yw = 0;
        for (int y = 0; y < h; y++) {
            rsum = 0;
            gsum = 0;
            bsum = 0;
            routsum = 0;
            goutsum = 0;
            boutsum = 0;
            rinsum = 0;
            ginsum = 0;
            binsum = 0;
            int i = -radius;
            while (i <= radius) {
                // Positions left of 0 or past wm clamp to the edge pixel, so edge pixels are
                // repeated to fill the window.
                int p = pix[yw + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + radius];
                // These masks and shifts take the red, green and blue bytes of the ARGB int; alpha
                // is left out of the sums.
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = (p & 255);
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The centre pixel (i == 0) is counted on the outgoing side.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                i++;
            }
            // stackpointer marks the ring slot holding the window centre.
            int stackpointer = radius;
            int xw = 0;
            for (int x = 0; x < w; x++) {
                r[yw + xw] = dv[rsum];
                g[yw + xw] = dv[gsum];
                b[yw + xw] = dv[bsum];
                // Subtracting routsum lowers each left-side weight by one, which takes the
                // leftmost pixel from weight 1 down to 0.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                // The leftmost slot lies radius places behind the centre, and adding div keeps the
                // modulo non-negative: with radius 2 and stackpointer 0 this gives (0-2+5)%5 = 3.
                int stackstart = ((stackpointer - radius) + div) % div;
                int[] sir = stack[stackstart];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // x+radius+1 is the pixel entering the window, clamped to the last column. It
                    // depends only on x, so it is computed on row 0 and reused for every later
                    // row.
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = (p & 255);
                // The new pixel joins the incoming side, and adding rinsum to rsum raises every
                // right-side weight by one, the new pixel's from 0 to 1.
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer %= div;
                sir = stack[stackpointer % div];
                // The slot that is now the centre moves from the incoming to the outgoing side.
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                xw++;
            }
            yw += w;
        }
        // The vertical pass reads the horizontally blurred r, g and b arrays one column at a time,
        // so the two passes together blur in both directions.
        for (int x = 0; x < w; x++) {
            bsum = 0;
            gsum = 0;
            rsum = 0;
            ginsum = 0;
            binsum = 0;
            rinsum = 0;
            routsum = 0;
            goutsum = 0;
            boutsum = 0;
            // yp is the row offset of each window entry and starts radius rows above the top;
            // Math.max(0, yp) clamps those entries to row 0.
            int yp = -radius * w;
            int i = -radius;
            while (i <= radius) {
                int yi = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];
                int rbs = r1 - Math.abs(i);
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                // Once i reaches hm the offset stops advancing, so when the image is shorter than
                // the window the lower entries stay on the last row.
                if (i < hm) {
                    yp += w;
                }
                i++;
            }
            int yi = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // Keeps the pixel's original alpha byte and writes the averaged colour bytes back.
                pix[yi] = (pix[yi] & -16777216) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                int stackstart = ((stackpointer - radius) + div) % div;
                int[] sir = stack[stackstart];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (x == 0) {
                    // Stores the entering row as an offset (row times w), clamped to the last row
                    // and reused for all later columns.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                stackpointer++;
                stackpointer %= div;
                sir = stack[stackpointer];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi += w;
            }
        }
        scaledBitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return scaledBitmap;
    }

    /**
     * apply updates the in-memory value at once and saves to disk in the background;
     * isShowPopupInBackground reads this key and defaults to true.
     */
    public static void disablePopupInBackground(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isShowPopupInBackground", false);
        editor.apply();
    }

    /**
     * commit saves synchronously on the calling thread; isShowExit reads this flag through the
     * application context and defaults to true.
     */
    public static void disableExitPrompt(Context mContext) {
        //Set value isShowExit = false
        SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isShowExit", false);
        editor.commit();
    }

    /**
     * Takes the language from the configuration of the "android" package's resources, and falls
     * back to "en" if that package lookup fails.
     */
    private static String getSystemLanguage(Context context) {
        String res = "en";
        try {
            PackageManager pm = context.getPackageManager();
            Resources res_sys = pm.getResourcesForApplication("android");
            res = res_sys.getConfiguration().locale.getLanguage();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads values written by saveGestureInt; a key never saved reads as 1030.
     */
    public static int getGestureInt(Context context, String key) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("gesture", Context.MODE_MULTI_PROCESS);
        return prefs.getInt(key, 1030);
    }

    public static String getLanguage() {
        // Falls back to "en" whenever no code from getLanguages is a prefix of the default
        // locale's language.
        String ret = Locale.getDefault().getLanguage();
        if (isSystemLanguageSupported()) {
            return ret;
        }
        return "en";
    }

    public static int getOpenCount(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_PRIVATE);
        // Returns 0 until saveOpenCount has stored a positive count.
        return settings.getInt("open_count", 0);
    }

    public static boolean isPremium(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_PRIVATE);
        return settings.getBoolean("premium_key", false);
    }

    public static boolean isShowPopupInBackground(Context context) {
        SharedPreferences settings = context.getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_PRIVATE);
        return settings.getBoolean("isShowPopupInBackground", true);
    }

    public static boolean isShowExit(Context context) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("MyPrefsFileAssistiveTouch",
                Context.MODE_MULTI_PROCESS);
        return settings.getBoolean("isShowExit", true);
    }

    /**
     * Replaces the top byte of color with alpha, so withAlpha(0xFF336699, 128) gives 0x80336699.
     * An alpha outside 0..255 returns 125.
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            return 125;
        }
        return (color & 16777215) | (alpha << 24);
    }

    /**
     * Builds a new list on each call, so callers may change it freely. Indonesian is listed under
     * "in", the code Locale.getLanguage reports for it.
     */
    public static ArrayList<LanguageItem> getLanguages() {
        ArrayList<LanguageItem> mGroups = new ArrayList<>();
        mGroups.add(new LanguageItem("et", "Eestlane"));
        mGroups.add(new LanguageItem("af", "Afrikaans"));
        mGroups.add(new LanguageItem("ar", "العربية"));
        mGroups.add(new LanguageItem("be", "Беларус"));
        mGroups.add(new LanguageItem("bg", "Български"));
        mGroups.add(new LanguageItem("cs", "čeština"));
        mGroups.add(new LanguageItem("da", "Dansk"));
        mGroups.add(new LanguageItem("de", "Deutsch"));
        mGroups.add(new LanguageItem("en", "English"));
        mGroups.add(new LanguageItem("es", "Español"));
        mGroups.add(new LanguageItem("fi", "Suomi"));
        mGroups.add(new LanguageItem("fr", "Français"));
        mGroups.add(new LanguageItem("hi", "हिंदी"));
        mGroups.add(new LanguageItem("hr", "Hrvatski"));
        mGroups.add(new LanguageItem("in", "Indonesia"));
        mGroups.add(new LanguageItem("it", "Italiano"));
        mGroups.add(new LanguageItem("ja", "日本人"));
        mGroups.add(new LanguageItem("km", "ខ្មែរ"));
        mGroups.add(new LanguageItem("ko", "한국어"));
        mGroups.add(new LanguageItem("lo", "ພາສາລາວ"));
        mGroups.add(new LanguageItem("ms", "Melayu"));
        mGroups.add(new LanguageItem("nl", "Nederlands"));
        mGroups.add(new LanguageItem("pl", "Polski"));
        mGroups.add(new LanguageItem("pt", "Português"));
        mGroups.add(new LanguageItem("ro", "Română"));
        mGroups.add(new LanguageItem("ru", "русский"));
        mGroups.add(new LanguageItem("sk", "Slovenčina"));
        mGroups.add(new LanguageItem("sl", "Slovenski"));
        mGroups.add(new LanguageItem("so", "Soomaaliga"));
        mGroups.add(new LanguageItem("sr", "Српски"));
        mGroups.add(new LanguageItem("sv", "Svenska"));
        mGroups.add(new LanguageItem("th", "ไทย"));
        mGroups.add(new LanguageItem("tl", "Tagalog"));
        mGroups.add(new LanguageItem("tr", "Türkçe"));
        mGroups.add(new LanguageItem("uk", "Українська"));
        mGroups.add(new LanguageItem("ur", "اردو"));
        mGroups.add(new LanguageItem("uz", "O'zbek"));
        mGroups.add(new LanguageItem("vi", "Tiếng Việt"));
        mGroups.add(new LanguageItem("yo", "Yorùbá"));
        mGroups.add(new LanguageItem("zh", "中文（简体）"));
        mGroups.add(new LanguageItem("zu", "IsiZulu"));
        return mGroups;
    }

    /**
     * Looks for the entry "package/canonical class name" of MyAccessServices, compared
     * case-insensitively with each colon-separated entry of ENABLED_ACCESSIBILITY_SERVICES. That
     * list is checked only when ACCESSIBILITY_ENABLED is 1, and a missing setting counts as 0.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        final String service = context.getPackageName() + "/" + MyAccessServices.class.getCanonicalName();

        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            logDebug("accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            logDebug("Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            logDebug("***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    logDebug("-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        logDebug("We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            logDebug("***ACCESSIBILITY IS DISABLED***");
        }
        return false;
    }

    /**
     * Any enabled listener from this app's package counts, whatever its class. Entries that do not
     * parse to a ComponentName are skipped, and any exception gives false.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        try {
            String LISTENER_PATH = "enabled_notification_listeners";
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), LISTENER_PATH);
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (String name : names) {
                    final ComponentName cn = ComponentName.unflattenFromString(name);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.getMessage();
        }
        return false;
    }

    public static void logDebug(String s) {
        // Logging is switched off.
    }

    public static boolean isDecimal(String numberString) {
        return isNumeric(numberString, 10);
    }

    /**
     * The second argument is the radix passed to Character.digit. One leading minus is allowed if
     * digits follow: "-42" passes, while "-", "" and "4-2" fail. A null string throws
     * NullPointerException at isEmpty.
     */
    public static boolean isNumeric(String cs, int len) {
        if (cs.isEmpty()) {
            return false;
        }
        for (int i = 0; i < cs.length(); i++) {
            if (i == 0 && cs.charAt(i) == '-') {
                if (cs.length() == 1) {
                    return false;
                }
            } else if (Character.digit(cs.charAt(i), len) < 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches on the fully qualified class name alone, without comparing the package of the
        // running service.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasNotificationPolicyAccess(Context mContext) {
//        Check if the application has permission
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Before API 23 there is no policy-access grant to query, so having a manager is enough; a
        // null manager gives false.
        return notificationManager != null && (Build.VERSION.SDK_INT < 23 || notificationManager.isNotificationPolicyAccessGranted());
    }

    public static boolean isSystemLanguageSupported() {
        String language = Locale.getDefault().getLanguage();
        // Prefix match, so a default language "en" matches the "en" entry, and any longer code
        // that begins with a listed one also passes.
        for (LanguageItem item : getLanguages()) {
            if (language.startsWith(item.code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored "language" defaults to the system language, and "auto" also resolves to it. The
     * code becomes the process-wide default Locale, which getLanguage and
     * isSystemLanguageSupported then see, and is pushed into this context's Resources so later
     * resource lookups through it use that locale.
     */
    public static void applyLanguage(Context context) {
        String language = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_MULTI_PROCESS).getString("language", getSystemLanguage(context));
        if (language == null) {
            language = getLanguage();
        }
        if (language.equals("auto")) {
            language = getSystemLanguage(context);
        }
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = myLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    public static void saveOpenCount(Context context, int openCount) {
        // Zero and negative counts are ignored, so this method never resets the stored count back
        // to 0.
        if (openCount > 0) {
            SharedPreferences settings = context.getSharedPreferences("MyPrefsFileAssistiveTouch",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("open_count", openCount);
            editor.apply();
        }
    }

    public static Bitmap scaleBitmapDown(Bitmap bitmap, int maxDimension) {
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            // maxDimension is capped at 96 and each side is clamped on its own, so aspect ratio is
            // not kept: 200x50 with maxDimension 120 becomes 96x50. Sides already within the limit
            // keep their size, and any failure returns the input bitmap.
            if (maxDimension > 96) {
                maxDimension = 96;
            }
            // Clamp each side to the maximum separately
            return Bitmap.createScaledBitmap(bitmap, originalWidth > maxDimension ? maxDimension : originalWidth,
                    originalHeight <= maxDimension ? originalHeight : maxDimension, true);
        } catch (Throwable e) {
            e.getMessage();
        }
        return bitmap;
    }

    public static void saveGestureInt(String key, int value, Context context) {
        // Writes the values that getGestureInt reads, using the same "gesture" file and mode.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("gesture", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The panel is drawn over other apps. When that permission is missing, its settings screen is
     * opened and false is returned.
     */
    public static boolean checkPermissions(Activity activity) {
        // Below API 23 no runtime overlay check applies. From API 23 the platform check must pass,
        // and so must the MiuiUtils app-op check, which only matters on MIUI from Android 9.
        if (Build.VERSION.SDK_INT < 23 || (Settings.canDrawOverlays(activity) && MiuiUtils.hasOverlayPermission(activity))) {
            return true;
        }
        // The package: URI opens this app's own entry in the overlay permission settings.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
        return false;
    }

    /**
     * Lays the countdown window out over the whole screen, status bar included.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

}
