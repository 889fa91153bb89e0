package com.mellevex.view;

import android.content.Context;
import android.media.AudioManager;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.control.VolumeController;

import zentavan.controlcenterios.screenrecorderios.R;

/**
 * Large media volume bar; its values are on the stream's own scale.
 */
public class VolumeExpandedLayout extends ExpandedLayout implements VerticalSeekBar.SeekbarChangedListener {
    public AppCompatImageView volumeIcon;
    public VerticalSeekBar volumeSeekBar;
    private VolumeController volumeController;

    public VolumeExpandedLayout(Context context) {
        super(context);
        setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.volume_expanded_layout, this, true);
        this.volumeSeekBar = findViewById(R.id.seekbar_volume_expanded);
        this.volumeIcon = findViewById(R.id.icon_volume_expanded);
        this.volumeController = new VolumeController(getContext());
        // The bar uses the music stream's own steps, so its progress goes to setVolume unchanged.
        volumeSeekBar.setMax(volumeController.getMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar.setSeekbarChangedListener(this);
    }

    private void setIconVolume(int volume) {
        // Same steps as the small bar, on a 0..255 scale.
        int level = volume * 255 / volumeController.getMaxVolume(AudioManager.STREAM_MUSIC);
        // With a max of 15, volume 1 gives 1 * 255 / 15 = 17, so the lowest step already leaves
        // the mute icon, and only 0 shows mute.
        if (level < 17) {
            volumeIcon.setImageResource(R.drawable.ic_volume_mute);
        } else if (level < 60) {
            volumeIcon.setImageResource(R.drawable.ic_volume_0);
        } else if (level < 130) {
            volumeIcon.setImageResource(R.drawable.ic_volume_1);
        } else if (level < 180) {
            volumeIcon.setImageResource(R.drawable.ic_volume_2);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume);
        }
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress) {
        // Each change writes straight to the music stream, so the system volume follows the drag.
        volumeController.setVolume(AudioManager.STREAM_MUSIC, progress);
        setIconVolume(progress);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read again on every attach, since the volume may have changed while the panel was
        // closed.
        int volume = volumeController.getVolume(AudioManager.STREAM_MUSIC);
        setIconVolume(volume);
        // Shown only: with a listener set, the bar writes nothing back.
        volumeSeekBar.setProgress(volume);
    }
}
