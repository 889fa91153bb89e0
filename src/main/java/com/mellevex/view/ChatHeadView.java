/*
 * A FrameLayout that, on API 29 and later, asks the system to keep its gestures out of a square in
 * the view's top-left corner whose side is actionViewSize pixels.
 */
package com.mellevex.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ChatHeadView extends FrameLayout {
    /**
     * Side length in pixels of the excluded square; it is 500 until setActionViewSize replaces it.
     */
    public int actionViewSize = 500;


    public ChatHeadView(Context context) {
        super(context);
    }

    public ChatHeadView(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public final void applyGestureExclusion() {
        // setSystemGestureExclusionRects exists only from API 29, so older versions skip the
        // exclusion entirely.
        if (Build.VERSION.SDK_INT >= 29) {

            // wyklucz obszar widoku z gestów systemowych

            ArrayList<Rect> restrictedArea = new ArrayList<>();
            // Example: a size of 200 excludes the rectangle from (0,0) to (200,200) in the view's
            // own coordinates.
            restrictedArea.add(new Rect(0, 0, actionViewSize, actionViewSize));
            try{
                setSystemGestureExclusionRects(restrictedArea);
            }catch (Throwable e){
                e.getMessage();
                e.getCause();
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Each call applies the exclusion again at once, replacing the previous rectangle with one of
     * the new size.
     */
    public void setActionViewSize(int size) {
        actionViewSize = size;
        applyGestureExclusion();

    }
}
