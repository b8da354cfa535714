/*
 * Fills a rectangle of the element's width and height at the point getAnchorPos returns, but only
 * when fillColor is non-zero; with a zero fillColor nothing is drawn.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class UiLine extends UiElement {

    public UiLine(){
        super("line");
    }

    @Override
    public void doPaint(Canvas canvas) {
        Rect rect = new Rect(x, y, x + width, y + height);
        reCalcPos();
        Point pt = getAnchorPos(rect, 0);
        rect.set(pt.x, pt.y, pt.x + width, pt.y + height);

        if (fillColor != 0) {
            paint.setARGB(fillA, fillR, fillG, fillB);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rect, paint);
        }
    }
}
