package pl.droidsonroids.gif;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class e_2 extends View.BaseSavedState {

    final long[][] b;

    e_2(Parcelable parcelable, Drawable... drawables) {
        super(parcelable);
        b = new long[drawables.length][];
        for (int i = 0; i < drawables.length; i++) {
            final Drawable drawable = drawables[i];
            if (drawable instanceof GifDrawable) {
                b[i] = ((GifDrawable) drawable).mNativeInfoHandle.getSavedState();
            } else {
                b[i] = null;
            }
        }
    }

    private e_2(Parcel source) {
        super(source);
        b = new long[source.readInt()][];
        for (int i = 0; i < b.length; i++) {
            b[i] = source.createLongArray();
        }
    }

    void a(Drawable drawable, int index) {
        if (b[index] != null && drawable instanceof GifDrawable) {
            final GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.startAnimation(gifDrawable.mNativeInfoHandle.restoreSavedState(b[index], gifDrawable.mBuffer));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(b.length);
        for (long[] subArray : b) {
            dest.writeLongArray(subArray);
        }
    }

    public static final Creator<e_2> CREATOR = new Creator<e_2>() {
        @Override
        public e_2 createFromParcel(Parcel source) {
            return new e_2(source);
        }

        @Override
        public e_2[] newArray(int size) {
            return new e_2[size];
        }
    };
}
