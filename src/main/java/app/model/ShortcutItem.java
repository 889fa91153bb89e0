/*
 * Shortcut entry with an icon, name and summary that can be passed between components as a Parcel.
 * Only the name and summary are written, so an item rebuilt from a Parcel has a null icon.
 */
package app.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutItem implements Parcelable {
    private Drawable icon;
    private String name;
    private String summary;

    public Drawable getIcon() {
        return this.icon;
    }

    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // createFromParcel reads the strings in this same order, so the two methods must change
        // together.
        parcel.writeString(this.name);
        parcel.writeString(this.summary);
    }

    /**
     * Android finds the Parcelable factory through this public static field named CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public ShortcutItem createFromParcel(Parcel parcel) {
            ShortcutItem shortcutItem = new ShortcutItem();
            shortcutItem.name = parcel.readString();
            shortcutItem.summary = parcel.readString();
            return shortcutItem;
        }

        @Override
        public ShortcutItem[] newArray(int i) {
            return new ShortcutItem[i];
        }
    };
}
