/*
 * Helpers that let an ImageView take GIF content from its XML attributes, a content Uri or a
 * resource id by wrapping it in a GifDrawable. initImageView reads the android src and background
 * attribute ids, tries setResource for each and also reads the freezesAnimation styled attribute,
 * bundling all three into an InitResult. A resource id lands in the result only when its type is
 * supported but GIF loading failed, so the caller can fall back to normal handling.
 * getDensityScale is a separate calculation of how much a resource must be scaled for the current
 * screen.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class GifImageViewUtils {

    /**
     * Resource type names accepted as GIF sources; ids of other types are never tried.
     */
    static final List<String> SUPPORTED_RESOURCE_TYPE_NAMES = Arrays.asList("raw", "drawable", "mipmap");

    // Ratio between the display density and the density of the given resource.
    static float getDensityScale(Resources resources, int id) {
        TypedValue value = new TypedValue();
        // Resolving references (true) gives the density of the final resource, not of an alias.
        resources.getValue(id, value, true);
        int resourceDensity = value.density;
        // A default-density resource counts as 160 dpi; a no-density resource becomes 0, which
        // makes the method return 1 (no scaling).
        if (resourceDensity == TypedValue.DENSITY_DEFAULT) {
            resourceDensity = DisplayMetrics.DENSITY_DEFAULT;
        } else if (resourceDensity == TypedValue.DENSITY_NONE) {
            resourceDensity = 0;
        }
        int displayDensity = resources.getDisplayMetrics().densityDpi;
        if (resourceDensity > 0 && displayDensity > 0) {
            // Example: a 160 dpi resource on a 320 dpi display gives 2.0.
            return displayDensity / (float) resourceDensity;
        }
        return 1;
    }

    // Returns the resource id only when it could not be set as a GIF, otherwise 0.
    private static int getResourceId(ImageView view, AttributeSet attrs, boolean fromSrcAttribute) {
        int resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", fromSrcAttribute ? "src" : "background", 0);
        // 0 means the attribute is absent or not a resource reference.
        if (resourceId > 0) {
            final String typeName = view.getResources().getResourceTypeName(resourceId);
            // An unsupported type also yields 0, the same as a successful GIF load.
            if (SUPPORTED_RESOURCE_TYPE_NAMES.contains(typeName) && !setResource(view, fromSrcAttribute, resourceId)) {
                return resourceId;
            }
        }
        return 0;
    }

    static InitResult initImageView(ImageView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // In the layout editor or without attributes nothing is loaded and freezing defaults to
        // false.
        if (attrs == null || view.isInEditMode()) {
            return new InitResult(0, 0, false);
        } else {
            // The src attribute is handled before the background, each independently.
            int sourceResId = getResourceId(view, attrs, true);
            int bgResId = getResourceId(view, attrs, false);
            boolean freezesAnimation = isFreezingAnimation(view, attrs, defStyleAttr, defStyleRes);
            return new InitResult(sourceResId, bgResId, freezesAnimation);
        }
    }

    static boolean isFreezingAnimation(View view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.GifView, defStyleAttr, defStyleRes);
        boolean freezesAnimation = typedArray.getBoolean(R.styleable.GifView_freezesAnimation, false);
        // The TypedArray is recycled right after the single read and must not be used afterwards.
        typedArray.recycle();
        return freezesAnimation;
    }

    static boolean setGifImageUri(ImageView view, Uri uri) {
        if (uri != null) {
            try {
                // If GifDrawable construction throws, setImageDrawable is not reached and the view
                // keeps its current drawable.
                view.setImageDrawable(new GifDrawable(view.getContext().getContentResolver(), uri));
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    static boolean setResource(ImageView view, boolean isSourceDrawable, int resId) {
        final Resources res = view.getResources();
        if (res != null) {
            try {
                // A missing or non-GIF resource throws and is swallowed, so the method returns
                // false.
                final Drawable d = new GifDrawable(res, resId);
                if (isSourceDrawable) {
                    view.setImageDrawable(d);
                } else {
                    // setBackground exists from API 16; older versions use setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= 16) {
                        view.setBackground(d);}else{
                    view.setBackgroundDrawable(d);}
                }
                return true;
            } catch (IOException | Resources.NotFoundException ignored) {
            }
        }
        return false;
    }

    /**
     * A resource id of 0 here means nothing needs to be done for that attribute.
     */
    static class InitResult {

        final int sourceResId;
        final int backgroundResId;
        final boolean freezesAnimation;

        InitResult(int sourceResId, int backgroundResId, boolean freezesAnimation) {
            this.sourceResId = sourceResId;
            this.backgroundResId = backgroundResId;
            this.freezesAnimation = freezesAnimation;
        }
    }
}
