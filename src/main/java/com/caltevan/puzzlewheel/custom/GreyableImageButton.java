/*
 * An image button that shows its enabled state through opacity: full when enabled and 40% when
 * disabled. The three constructors pass straight to the superclass.
 */
package com.caltevan.puzzlewheel.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class GreyableImageButton extends AppCompatImageButton {
    public GreyableImageButton(Context context) {
        super(context);
    }

    public GreyableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GreyableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The alpha change applies to the whole view, background included.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setAlpha(1f);
        }
        else {
            setAlpha(0.4f);
        }
    }
}
