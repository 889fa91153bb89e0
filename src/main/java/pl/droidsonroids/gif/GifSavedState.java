package pl.droidsonroids.gif;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Keeps the playback state of each GifDrawable among a view's drawables, by the drawable's
 * position, so the view can resume them after it is restored.
 */
class GifSavedState extends View.BaseSavedState {

    final long[][] states;

    GifSavedState(Parcelable parcelable, Drawable... drawables) {
        super(parcelable);
        states = new long[drawables.length][];
        for (int i = 0; i < drawables.length; i++) {
            final Drawable drawable = drawables[i];
            if (drawable instanceof GifDrawable) {
                states[i] = ((GifDrawable) drawable).mNativeInfoHandle.getSavedState();
            } else {
                // A null entry marks a drawable that was not a GIF; restoreState skips it.
                states[i] = null;
            }
        }
    }

    private GifSavedState(Parcel source) {
        super(source);
        // Reads the count and then the arrays in the order writeToParcel writes them; a null array
        // written there comes back as null.
        states = new long[source.readInt()][];
        for (int i = 0; i < states.length; i++) {
            states[i] = source.createLongArray();
        }
    }

    /**
     * index must be the drawable's position at save time. Nothing happens when no state was saved
     * there or the drawable is no longer a GifDrawable.
     */
    void restoreState(Drawable drawable, int index) {
        if (states[index] != null && drawable instanceof GifDrawable) {
            final GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.startAnimation(gifDrawable.mNativeInfoHandle.restoreSavedState(states[index], gifDrawable.mBuffer));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(states.length);
        for (long[] subArray : states) {
            dest.writeLongArray(subArray);
        }
    }

    public static final Creator<GifSavedState> CREATOR = new Creator<GifSavedState>() {
        @Override
        public GifSavedState createFromParcel(Parcel source) {
            return new GifSavedState(source);
        }

        @Override
        public GifSavedState[] newArray(int size) {
            return new GifSavedState[size];
        }
    };
}
