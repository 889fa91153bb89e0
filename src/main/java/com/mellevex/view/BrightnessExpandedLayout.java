/*
 * Expanded brightness panel that reads and writes the system brightness mode and level. It
 * registers itself as the seekbar's listener, so the bar only reports device-scale values through
 * onProgressChanged, and this class writes SCREEN_BRIGHTNESS and swaps the level icon. Attaching
 * to a window syncs the bar, icon and auto button with the current settings. Tapping the auto
 * button flips the mode; in manual mode the button is dimmed to 0.3 and only then is the bar
 * enabled.
 */
package com.mellevex.view;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import zentavan.controlcenterios.screenrecorderios.R;

public class BrightnessExpandedLayout extends ExpandedLayout implements View.OnClickListener, VerticalSeekBar.SeekbarChangedListener {
    public AppCompatImageView brightnessIcon;
    public VerticalSeekBar brightnessSeekBar;
    public AppCompatImageView autoBrightnessIcon;

    public BrightnessExpandedLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Picks one of four icons by level: below 60, below 130, below 180, or higher; a level of 150
     * shows ic_brightness_2.
     */
    private void setIconBrightness(int progress) {
        if (progress < 60) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_0);
        } else if (progress < 130) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_1);
        } else if (progress < 180) {
            brightnessIcon.setImageResource(R.drawable.ic_brightness_2);
        } else {
            brightnessIcon.setImageResource(R.drawable.ic_brightness);
        }
    }

    private void initViews() {
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.brightness_expanded_layout, this, true);
        this.brightnessSeekBar = findViewById(R.id.seekbar_brightness_expanded);
        this.brightnessIcon = findViewById(R.id.icon_brightness_expanded);
        this.autoBrightnessIcon = findViewById(R.id.auto_brightness_expanded);
        autoBrightnessIcon.setOnClickListener(this);
        // With a listener set, the seekbar skips its own settings writes and press scaling, so
        // every brightness write comes from this class.
        brightnessSeekBar.setSeekbarChangedListener(this);
    }

    private boolean isAutoBrightness() {
        // Defaults to automatic when the mode setting is missing, which disables the bar on
        // attach.
        boolean automatic = true;
        try {
            automatic = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return automatic;
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress) {
        setIconBrightness(progress);
        try {
            // A failed write is ignored, so the icon can change while the screen brightness stays
            // as it was.
            Settings.System.putInt(verticalSeekBar.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            boolean auto = isAutoBrightness();
            if (auto) {
                autoBrightnessIcon.setAlpha(1.0f);
                brightnessSeekBar.setEnabled(false);
            } else {
                autoBrightnessIcon.setAlpha(0.3f);
                brightnessSeekBar.setEnabled(true);
            }
            // If this read fails, the catch leaves the bar and icon as they were, though the mode
            // state above is already applied.
            int progress = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            setIconBrightness(progress);
            // setProgress takes the device-scale value and rescales it for drawing; it posts no
            // write because this view is the bar's listener.
            brightnessSeekBar.setProgress(progress);
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.auto_brightness_expanded) {
            boolean automatic = isAutoBrightness();
            // automatic is the mode before the tap: leaving automatic enables the bar, and
            // entering it disables the bar.
            this.brightnessSeekBar.setEnabled(automatic);
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, automatic ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if (!automatic) {
                autoBrightnessIcon.animate().setDuration(300).alpha(1.0f).start();
            } else {
                autoBrightnessIcon.animate().setDuration(300).alpha(0.3f).start();
            }
        }
    }
}
