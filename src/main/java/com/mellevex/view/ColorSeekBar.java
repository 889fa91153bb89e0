package com.mellevex.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.common.PermissionUtils;

import zentavan.controlcenterios.screenrecorderios.R;

/**
 * Picks the handle's colour along a row of colours. The bar with the id seekbar_alpha keeps one
 * colour instead and picks its transparency: its value runs 0..255, the right end being the most
 * transparent.
 */
public class ColorSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangeListener {
        /**
         * While the thumb is dragged. color is the colour at the thumb, alpha included; value the
         * bar position; color_ the bar's opaque colour.
         */
        void onColorChanging(ColorSeekBar colorSeekBar, int color, int value, int color_);

        /**
         * When the drag ends, with the same values.
         */
        void onColorChanged(ColorSeekBar colorSeekBar, int color, int value, int color_);
    }

    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.BLACK};
    /**
     * Bar positions from one colour of the row to the next.
     */
    private static final int STEPS = 64;

    private final boolean alphaBar;
    private int color = Color.WHITE;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        alphaBar = getId() == R.id.seekbar_alpha;
        // The colour bar has 7 spans of 64 positions, so its max is 448, and each colour of the
        // row sits at a multiple of 64.
        setMax(alphaBar ? 255 : (COLORS.length - 1) * STEPS);
        setOnSeekBarChangeListener(this);
        showColors();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private int colorAt(int position) {
        if (alphaBar) {
            // Alpha falls as position rises: 0 is opaque, and 255 is fully transparent.
            return PermissionUtils.withAlpha(color, 255 - position);
        }
        // Clamped so that position 448 uses span 6 with fraction (448 - 384) / 64 = 1 and lands on
        // black instead of reading past the row.
        int index = Math.min(position / STEPS, COLORS.length - 2);
        float fraction = (position - index * STEPS) / (float) STEPS;
        return (int) new ArgbEvaluator().evaluate(fraction, COLORS[index], COLORS[index + 1]);
    }

    private int pickedColor() {
        return alphaBar ? color : colorAt(getProgress());
    }

    /**
     * The colour bar moves its thumb to the nearest colour of its row; the alpha bar takes the
     * colour as its own and keeps its position.
     */
    public void setColor(int color) {
        if (alphaBar) {
            // Alpha is forced opaque so the gradient runs from the full colour to its transparent
            // twin.
            this.color = color | 0xFF000000;
            showColors();
            return;
        }
        int nearest = 0;
        int nearestDistance = Integer.MAX_VALUE;
        // Tries all 449 positions and keeps the first one with the smallest squared RGB distance;
        // alpha is ignored.
        for (int position = 0; position <= getMax(); position++) {
            int candidate = colorAt(position);
            int red = Color.red(candidate) - Color.red(color);
            int green = Color.green(candidate) - Color.green(color);
            int blue = Color.blue(candidate) - Color.blue(color);
            int distance = red * red + green * green + blue * blue;
            if (distance < nearestDistance) {
                nearest = position;
                nearestDistance = distance;
            }
        }
        setProgress(nearest);
    }

    public void setAlphaBarPosition(int position) {
        setProgress(position);
    }

    private void showColors() {
        // For the alpha bar, the colour on the left fades to the same RGB at zero alpha on the
        // right.
        int[] colors = alphaBar ? new int[]{color, color & 0x00FFFFFF} : COLORS;
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are reported, so setColor and setAlphaBarPosition change the bar without
        // calling the listener.
        if (fromUser && listener != null) {
            listener.onColorChanging(this, colorAt(progress), progress, pickedColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onColorChanged(this, colorAt(getProgress()), getProgress(), pickedColor());
        }
    }
}
