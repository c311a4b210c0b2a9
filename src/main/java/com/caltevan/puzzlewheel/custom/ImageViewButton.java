/*
 * An image button that tints itself while pressed and raises its click itself when a touch is
 * released inside its bounds. An optional layout attribute, "inverse", chooses between a
 * light-grey silhouette tint and a darkening tint for the image. The touch listener set in the
 * constructor handles every event, so the press look and the click both come from it.
 */
package com.caltevan.puzzlewheel.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewButton extends GreyableImageButton {

    public String debugName = "";
    private boolean inverse = false;

    public ImageViewButton(Context context) {
        // With null attrs, inverse stays false.
        this(context, null);
    }

    public ImageViewButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // The null namespace matches an unprefixed "inverse" attribute. Any value other than
            // exactly "true" leaves the darkening mode.
            String inverseValue = attrs.getAttributeValue(null, "inverse");
            if ((inverseValue != null) && (inverseValue.equals("true"))) inverse = true;
        }

        // This sets full opacity from the start.
        setEnabled(true);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable cont = getDrawable();
                Drawable bg = getBackground();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (inverse) {
                        if (cont != null) {
                            // SRC_IN keeps the image's alpha but replaces its colours with the
                            // grey, drawing a flat light shape.
                            cont.setColorFilter(Color.rgb(200, 200, 200), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    else {
                        if (cont != null) {
                            // MULTIPLY scales each colour channel by 140/255, about 0.55, so white
                            // becomes (140, 140, 140).
                            cont.setColorFilter(Color.rgb(140, 140, 140), PorterDuff.Mode.MULTIPLY);
                        }
                    }
                    if (bg != null) bg.setColorFilter(Color.rgb(140, 140, 140), PorterDuff.Mode.MULTIPLY);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (cont != null) {
                        // Clearing on cancel as well stops the tint from staying on when the
                        // gesture is taken away.
                        cont.setColorFilter(null);
                    }
                    if (bg != null) {
                        bg.setColorFilter(null);
                    }
                    // Returning true consumes every touch, so the normal click path never runs;
                    // the click is raised here on a release over the button instead.
                    if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() < v.getWidth()
                            && event.getY() >= 0 && event.getY() < v.getHeight()) {
                        v.performClick();
                    }
                }

                //Indicate event is handled
                return true;
            }
        });
    }
}
