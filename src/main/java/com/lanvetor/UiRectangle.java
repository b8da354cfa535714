/*
 * Draws a filled rectangle placed at the element's anchor point. It then outlines the same
 * rectangle in the border colour.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class UiRectangle extends UiElement {
	public UiRectangle() {
		super("rectangle");
	}

    public void doPaint(Canvas canvas) {
    	Rect rect = new Rect(x, y, x+width, y+height);
    	reCalcPos();
    	Point pt = getAnchorPos(rect, 0);
    	// The rectangle is rebuilt at the anchored point after reCalcPos, and the fill goes down
    	// before the stroke so the border stays on top.
    	rect.set(pt.x, pt.y, pt.x+width, pt.y+height);
    	paint.setARGB(fillA, fillR, fillG, fillB);
    	paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    	paint.setARGB(borA, borR, borG, borB);
    	paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }
}
