/*
 * Lists the app languages as radio buttons, with an automatic option first, and saves the chosen
 * code under "language" in the preferences file named after the package. Each button's id is its
 * index in the languages list, which is how the change listener finds the chosen LanguageItem. The
 * saved choice is checked and scrolled into view before the listener is attached. Picking another
 * language saves it, applies it through PermissionUtils, tells the LanguageChangeListener and
 * closes the dialog. The constructor builds the views but does not show the dialog.
 */
package app.settings.resolution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import app.common.PermissionUtils;
import app.model.LanguageItem;

import zentavan.controlcenterios.screenrecorderios.R;

import java.util.ArrayList;

public class LanguageDialog extends Dialog {
    private Context context;
    private ArrayList<LanguageItem> languages;

    private LanguageChangeListener listener;

    public LanguageDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildLanguageViews();
    }

    /**
     * Position 0 always holds "auto", so each language from PermissionUtils sits one index later
     * than in its own list.
     */
    private void loadLanguages() {
        languages = new ArrayList<LanguageItem>();
        languages.add(new LanguageItem("auto", getContext().getResources().getString(R.string.txt_lang_auto)));
        languages.addAll(PermissionUtils.getLanguages());
    }

    private void buildLanguageViews() {
        loadLanguages();
        this.setContentView(R.layout.change_language_popup_layout);
        final RadioGroup rg = (RadioGroup) findViewById(R.id.language);
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName(), Activity.MODE_MULTI_PROCESS);
        String lang = prefs.getString("language", "auto");
        int scroll = 0;
        int index = 0;
        for (LanguageItem item : languages) {
            RadioButton rb = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button_layout, null);
            // onCheckedChanged depends on the id being the button's index, so the order of
            // languages must not change after this loop.
            rb.setId(index);
            rb.setText(item.label);
            try {
                // If the light typeface cannot be created, the error is ignored and the button
                // keeps its default font.
                rb.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            } catch (Exception e) {
            }
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.radio_button_height));
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);
            rb.setPadding(params.leftMargin, 0, 0, 0);
            rg.addView(rb, params);
            if (lang.equals(item.code)) {
                // Rows are stacked at a fixed height, so the checked row's top offset is its index
                // times that height. For index 3 and a 48-pixel row, the view scrolls to 144.
                scroll = index * params.height;
                rb.setChecked(true);
            }
            index++;
        }
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        final int scrollY = scroll;
        // The scroll is posted so it runs after layout, when the ScrollView has content to scroll.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, scrollY);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Activity.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("language", languages.get(checkedId).code);
                // commit writes before it returns, so the new code is stored before the language
                // is applied and the listener runs.
                editor.commit();
                PermissionUtils.applyLanguage(getContext());
                if (listener != null) {
                    listener.onLanguageChanged();
                }
                // Detached so that no further check change can save again while the dialog closes.
                rg.setOnCheckedChangeListener(null);
                cancel();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageDialog.this.dismiss();
            }
        });
    }

    public void setListener(LanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface LanguageChangeListener {
        void onLanguageChanged();
    }
}
