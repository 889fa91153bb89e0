package app.common;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.data.ActionCatalog;
import app.model.AppInfo;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void isNumericFollowsRadixAndOneLeadingMinus() {
        // One leading minus is allowed, and digits follow the radix. "fF" is a number in base 16
        // but not in base 10, and a lone "-", an empty string, an inner minus and a plus sign are
        // all rejected.
        assertTrue(PermissionUtils.isNumeric("-42", 10));
        assertTrue(PermissionUtils.isNumeric("fF", 16));
        assertFalse(PermissionUtils.isNumeric("fF", 10));
        assertFalse(PermissionUtils.isNumeric("-", 10));
        assertFalse(PermissionUtils.isNumeric("", 10));
        assertFalse(PermissionUtils.isNumeric("4-2", 10));
        assertFalse(PermissionUtils.isNumeric("+4", 10));
        assertFalse(PermissionUtils.isDecimal("4.2"));
    }

    @Test
    public void withAlphaReplacesTheAlphaByteOrGives125() {
        // Only the top byte changes: 0xFF123456 with alpha 0x80 gives 0x80123456. For alpha
        // outside 0 to 255 the whole result is 125, not a color.
        assertEquals(0x80123456, PermissionUtils.withAlpha(0xFF123456, 0x80));
        assertEquals(0x00123456, PermissionUtils.withAlpha(0xFF123456, 0));
        assertEquals(0xFF123456, PermissionUtils.withAlpha(0x00123456, 255));
        assertEquals(125, PermissionUtils.withAlpha(0xFF123456, 256));
        assertEquals(125, PermissionUtils.withAlpha(0xFF123456, -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void blurBitmapEdges() {
        Bitmap uniform = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
        uniform.eraseColor(0xFF336699);
        // Radius 0 gives null. Any other radius leaves a uniform image the same color.
        assertNull(PermissionUtils.blurBitmap(uniform, 1f, 0));
        Bitmap blurred = PermissionUtils.blurBitmap(uniform, 1f, 4);
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 5; y++) {
                assertEquals(0xFF336699, blurred.getPixel(x, y));
            }
        }
        Bitmap row = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        row.eraseColor(Color.BLACK);
        row.setPixel(2, 0, Color.BLUE);
        Bitmap rowBlur = PermissionUtils.blurBitmap(row, 1f, 1);
        // Weights 1,2,1 over [black, black, blue] with the ends repeated.
        assertEquals(0, Color.blue(rowBlur.getPixel(0, 0)));
        // Blue values: pixel 1 is (0 + 2*0 + 255) / 4 = 63 and pixel 2 is (0 + 2*255 + 255) / 4 =
        // 191, both truncated.
        assertEquals(63, Color.blue(rowBlur.getPixel(1, 0)));
        assertEquals(191, Color.blue(rowBlur.getPixel(2, 0)));
        // An immutable bitmap (as a wallpaper's is) at an unchanged size blurs into a copy.
        Bitmap still = row.copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(63, Color.blue(PermissionUtils.blurBitmap(still, 1f, 1).getPixel(1, 0)));
        // The immutable source itself is left unchanged.
        assertEquals(Color.BLACK, still.getPixel(1, 0));
        // Tiny sides with a large radius repeat the edge pixels instead of reading past them.
        assertEquals(2, PermissionUtils.blurBitmap(Bitmap.createBitmap(1, 2, Bitmap.Config.ARGB_8888), 1f, 6).getHeight());
        assertEquals(2, PermissionUtils.blurBitmap(Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888), 1f, 6).getWidth());
    }

    @Test
    public void scaleBitmapDownClampsEachSideAtMost96() {
        // Each side is capped on its own at the smaller of the limit and 96, without keeping the
        // ratio. With a limit of 120, 200x50 becomes 96x50, and with 60, 40x70 becomes 40x60. A
        // limit of 0 returns the same bitmap.
        Bitmap scaled = PermissionUtils.scaleBitmapDown(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888), 120);
        assertEquals(96, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
        scaled = PermissionUtils.scaleBitmapDown(Bitmap.createBitmap(40, 70, Bitmap.Config.ARGB_8888), 60);
        assertEquals(40, scaled.getWidth());
        assertEquals(60, scaled.getHeight());
        Bitmap wide = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        assertSame(wide, PermissionUtils.scaleBitmapDown(wide, 0));
    }

    @Test
    public void serviceChecksParseTheSecureSettings() {
        ContentResolver cr = app.getContentResolver();
        String pkg = app.getPackageName();
        // The setting is a colon-separated list matched by the package before "/". Unparsable
        // entries and other packages are skipped.
        assertFalse(PermissionUtils.isNotificationListenerEnabled(app));
        Settings.Secure.putString(cr, "enabled_notification_listeners", "other.app/a.B");
        assertFalse(PermissionUtils.isNotificationListenerEnabled(app));
        Settings.Secure.putString(cr, "enabled_notification_listeners", "garbage:other.app/a.B:" + pkg + "/x.Listener");
        assertTrue(PermissionUtils.isNotificationListenerEnabled(app));

        // Both the ACCESSIBILITY_ENABLED switch and a listed entry are needed. The entry matches
        // regardless of case but must match whole, so a name with "2" appended does not count.
        String ours = pkg + "/com.mellevex.service.MyAccessServices";
        assertFalse(PermissionUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other.app/a.B:" + ours.toUpperCase());
        assertFalse(PermissionUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        assertTrue(PermissionUtils.isAccessibilityServiceEnabled(app));
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, ours + "2:other.app/a.B");
        assertFalse(PermissionUtils.isAccessibilityServiceEnabled(app));
    }

    @Test
    public void prefsDefaultsAndAppInfoIdentity() {
        // For unset keys getBoolean defaults to true and getDefaultBoolean to false. The two read
        // separate values, so writing one leaves the other as it was.
        assertTrue(PrefsUtils.getBoolean(app, "never_set"));
        assertFalse(PrefsUtils.getDefaultBoolean(app, "never_set"));
        PrefsUtils.putBoolean("flag", app, false);
        assertTrue(PrefsUtils.putDefaultBoolean(app, "flag", true));
        assertFalse(PrefsUtils.getBoolean(app, "flag"));
        assertTrue(PrefsUtils.getDefaultBoolean(app, "flag"));

        // AppInfo equality and hash go by action id only: id 1020 equals SCREENSHOT whatever its
        // title and package, and hashes to 1020.
        AppInfo renamed = new AppInfo(1020, "Another title", "some.pkg", 3);
        assertEquals(ActionCatalog.SCREENSHOT, renamed);
        assertEquals(1020, renamed.hashCode());
        assertNotEquals(ActionCatalog.FLASHLIGHT, renamed);
        assertEquals(1, ActionCatalog.getPopupActions().indexOf(renamed));
    }
}
