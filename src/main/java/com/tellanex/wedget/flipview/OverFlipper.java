/*
 * Over-flip effect contract: computes and tracks the over-flip amount, resets when it ends, and
 * draws onto a canvas.
 */
package com.tellanex.wedget.flipview;

import android.graphics.Canvas;

public interface OverFlipper {

    float getTotalOverFlip();

    float calculate(float amount, float totalOverFlip, float maxOverScroll);

    void overFlipEnded();

    boolean draw(Canvas canvas);

}
