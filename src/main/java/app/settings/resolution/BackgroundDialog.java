/*
 * Lets the user pick one of three background modes, stored as 1, 2 or 3 under the "_background"
 * preference with 3 as the default; the dialog shows itself from the constructor. The radio group
 * is checked from the stored value before the listener is attached, so opening the dialog writes
 * no preference. Mode 2 needs permission to read external storage; without it the selection is
 * rolled back and the permission is requested through the hosting activity.
 */
package app.settings.resolution;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.common.PrefsUtils;

import zentavan.controlcenterios.screenrecorderios.Main;
import zentavan.controlcenterios.screenrecorderios.R;

public class BackgroundDialog extends Dialog {
    private Context context;
    /**
     * Runs only for changes made after setup. It reads radioGroup at call time, and the
     * constructor assigns that field before attaching this listener.
     */
    RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {
            switch (id) {
                case R.id.radio_1:
                    PrefsUtils.putInt("_background", 1, getContext());
                    break;
                case R.id.radio_2:
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        PrefsUtils.putInt("_background", 2, getContext());
                    } else {
                        // restore the previous choice without firing this listener, then ask for the permission
                        radioGroup.setOnCheckedChangeListener(null);
                        // Worked case: the stored value is 1 and the user taps option 2 without
                        // the permission. Nothing is written, radio_1 is checked again, and the
                        // permission request starts.
                        int _background = PrefsUtils.getInt("_background",3, getContext());
                        switch (_background) {
                            case 1:
                                radioGroup.check(R.id.radio_1);
                                break;
                            case 2:
                                radioGroup.check(R.id.radio_2);
                                break;
                            case 3:
                                radioGroup.check(R.id.radio_3);
                                break;
                        }
                        // Reattached so that later taps are saved again.
                        radioGroup.setOnCheckedChangeListener(checkListener);
                        // Only a Main context can start the request; from any other context the
                        // choice is rolled back and nothing more happens.
                        if (context instanceof Main) {
                            ((Main) context).requestStoragePermission();
                        }
                    }
                    break;
                case R.id.radio_3:
                    PrefsUtils.putInt("_background", 3, getContext());
                    break;
            }
        }
    };
    RadioGroup radioGroup;

    public BackgroundDialog(final Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.select_background_layout);

        radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        int _background = PrefsUtils.getInt("_background",3, getContext());
        // A stored value outside 1 to 3 leaves no button checked.
        switch (_background) {
            case 1:
                radioGroup.check(R.id.radio_1);
                break;
            case 2:
                radioGroup.check(R.id.radio_2);
                break;
            case 3:
                radioGroup.check(R.id.radio_3);
                break;
        }
        radioGroup.setOnCheckedChangeListener(checkListener);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.show();
    }
}
