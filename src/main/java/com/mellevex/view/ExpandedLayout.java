package com.mellevex.view;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Base of the panels that open over the control center on a long press. It takes no clicks, so a
 * tap beside its content reaches the control center, which closes it.
 */
public class ExpandedLayout extends ConstraintLayout {

    /**
     * There is no AttributeSet constructor, so this class is only built in code.
     */
    public ExpandedLayout(Context context) {
        super(context);
    }
}
