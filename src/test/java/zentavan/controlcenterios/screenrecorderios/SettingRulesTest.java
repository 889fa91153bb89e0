package zentavan.controlcenterios.screenrecorderios;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.common.PermissionUtils;
import app.common.PrefixComparator;
import app.common.PrefsUtils;
import app.data.ActionCatalog;
import app.model.AppInfo;
import app.settings.resolution.AppPickerDialog;
import app.settings.resolution.ResolutionDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The rules the settings screens rest on: picker filter, option save on dismiss, prefix order, language, alpha. */
@RunWith(RobolectricTestRunner.class)
public class SettingRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the title counts here; the id 1052 and the null package are filler.
     */
    private static AppInfo app(String title) {
        return new AppInfo(1052, title, null);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((AppInfo) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static CharSequence label(GridView grid, int position) {
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(R.id.custom_button_layout_text)).getText();
    }

    @Test
    public void pickerFilterNarrowsOrdersHighlightsAndRestores() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppPickerDialog dialog = new AppPickerDialog(activity,
                new ArrayList<>(Arrays.asList(app("Podcasts"), app("Calculator"), app("Maps"), app("Camera"))));
        dialog.show();
        SearchView search = dialog.findViewById(R.id.search);
        GridView grid = dialog.findViewById(R.id.listView);

        search.setQuery("CA", false);
        // "CA" keeps titles that contain it, whatever the case: the two that start with it come
        // first, then Podcasts, and Maps drops out.
        assertEquals(Arrays.asList("Calculator", "Camera", "Podcasts"), titles(grid));
        Spanned podcasts = (Spanned) label(grid, 2);
        ForegroundColorSpan[] spans = podcasts.getSpans(0, podcasts.length(), ForegroundColorSpan.class);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        // In "Podcasts" the match "ca" covers [3, 5), highlighted in red.
        assertEquals(3, podcasts.getSpanStart(spans[0]));
        assertEquals(5, podcasts.getSpanEnd(spans[0]));

        search.setQuery("", false);
        // An empty query brings back all four in the original order, with no highlight.
        assertEquals(Arrays.asList("Podcasts", "Calculator", "Maps", "Camera"), titles(grid));
        assertFalse(label(grid, 0) instanceof Spanned);
    }

    @Test
    public void pickerRowReusedForAnotherAppShowsThatAppsIcon() throws Exception {
        ColorDrawable notesIcon = new ColorDrawable(0xff00ff00);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
        AppInfo notes = new AppInfo(7, "Notes", "com.example.notes");
        notes.setIconUrl("com.example.notes");
        AppPickerDialog dialog = new AppPickerDialog(Robolectric.setupActivity(Activity.class),
                new ArrayList<>(Arrays.asList(ActionCatalog.FLASHLIGHT, notes)));
        GridView grid = dialog.findViewById(R.id.listView);
        View row = grid.getAdapter().getView(0, null, grid);
        ImageView icon = row.findViewById(R.id.custom_button_layout_img);
        // The row built for position 0 is reused for position 1; its icon must switch to the Notes
        // icon.
        grid.getAdapter().getView(1, row, grid);
        // The icon loads off the main thread, so this polls for up to 50 × 20 ms = 1 s.
        for (int i = 0; i < 50 && icon.getDrawable() != notesIcon; i++) {
            Thread.sleep(20);
            idle();
        }
        assertSame(notesIcon, icon.getDrawable());
    }

    @Test
    public void prefixComparatorRanksPrefixedTitlesFirst() {
        PrefixComparator comparator = new PrefixComparator("ca");
        // "CAMERA" still starts with "ca", so the prefix test ignores case and ranks it ahead of
        // Podcasts.
        assertEquals(1, comparator.compare(app("Podcasts"), app("CAMERA")));
        assertEquals(-1, comparator.compare(app("Camera"), app("Podcasts")));
        assertEquals(-1, comparator.compare(app("Camera"), app("Maps")));
        // Two titles on the same side of the rule are equal, whichever comes first.
        assertEquals(0, comparator.compare(app("Camera"), app("Calculator")));
        assertEquals(0, comparator.compare(app("Maps"), app("Podcasts")));
    }

    @Test
    public void resolutionDialogSavesOnlyACheckedPickOnDismiss() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PrefsUtils.putInt(PrefsUtils.bitRateKey, 7, app); // matches no option
        TextView value = new TextView(activity);
        value.setText("7 Mbps");

        ResolutionDialog dialog = new ResolutionDialog(activity, ResolutionDialog.OptionType.BIT_RATE, value);
        idle();
        ListView options = dialog.findViewById(R.id.listView);
        // A saved value that matches no option leaves every option unchecked.
        for (int i = 0; i < options.getChildCount(); i++) {
            assertFalse(((RadioButton) options.getChildAt(i)).isChecked());
        }
        dialog.cancel();
        idle();
        // Cancelling without a pick keeps both the saved 7 and the shown text.
        assertEquals(7, PrefsUtils.getInt(PrefsUtils.bitRateKey, 0, app));
        assertEquals("7 Mbps", value.getText().toString());

        // Back (cancel) after two taps keeps only the last one.
        dialog = new ResolutionDialog(activity, ResolutionDialog.OptionType.BIT_RATE, value);
        idle();
        options = dialog.findViewById(R.id.listView);
        // Taps position 5, then position 0; only the last tap, the first option at 2 Mbps, is
        // saved.
        options.performItemClick(options.getChildAt(5), 5, 5);
        options.performItemClick(options.getChildAt(0), 0, 0);
        dialog.cancel();
        idle();
        assertEquals(2, PrefsUtils.getInt(PrefsUtils.bitRateKey, 0, app));
        assertEquals("2 Mbps", value.getText().toString());
    }

    @Test
    public void applyLanguageFollowsTheDeviceForAutoAndForNoSavedChoice() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // The device language is read before any call to applyLanguage changes it.
        String device = app.getResources().getConfiguration().locale.getLanguage();
        prefs.edit().putString("language", "ja").commit();
        PermissionUtils.applyLanguage(app);
        assertEquals("ja", Locale.getDefault().getLanguage());

        prefs.edit().putString("language", "auto").commit();
        PermissionUtils.applyLanguage(app);
        assertEquals(device, Locale.getDefault().getLanguage());
        assertEquals(device, app.getResources().getConfiguration().locale.getLanguage());

        prefs.edit().putString("language", "ja").commit();
        PermissionUtils.applyLanguage(app);
        // After "ja" was applied, removing the key goes back to the device language instead of
        // keeping "ja".
        prefs.edit().remove("language").commit();
        PermissionUtils.applyLanguage(app);
        assertEquals(device, Locale.getDefault().getLanguage());
    }

    /**
     * A down and an up at the same x, at the bar's vertical middle.
     */
    private static void tap(SeekBar bar, float x) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void alphaBarShowsAndStoresTheInvertedValue() {
        PrefsUtils.putInt("_alpha", 55, app);
        SettingsActivity display = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        SeekBar alpha = display.findViewById(R.id.seekbar_alpha);
        // The bar shows 255 minus the stored alpha: 255 − 55 = 200.
        assertEquals(200, alpha.getProgress());

        // Moving the colour puts the alpha bar back at the stored transparency.
        alpha.setProgress(0);
        SeekBar colour = display.findViewById(R.id.seekbar_color);
        tap(colour, colour.getWidth() / 2f);
        assertEquals(200, alpha.getProgress());

        // The left end of the alpha bar is fully opaque.
        tap(alpha, 0);
        // Progress 0 at the left end is stored as 255 − 0 = 255.
        assertEquals(255, PrefsUtils.getInt("_alpha", 134, app));
    }
}
