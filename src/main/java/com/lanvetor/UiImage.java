package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * User Interface Image class
 */
public class UiImage extends UiElement{

	public UiImage() {
		super("image");
	}

	/**
	 * The bitmap is decoded from assets on every paint.
	 */
	public void doPaint(Canvas g) {
		reCalcPos();

		int w = width, h = height;
		Bitmap bmp = getBitmapFromAsset(fileName);
		if (null != bmp) {
			// A zero size, or stretch bit 1 or 8, uses the bitmap's own size on that axis.
			if (0 == width || (strech & 1) > 0) 
				w = bmp.getWidth();
			if (0 == height || (strech & 8) > 0) 
				h = bmp.getHeight();
			int pX = x, pY = y;
			if ((anchor & 16) > 0) {
				pX = x - (w/2);
			} else if ((anchor & 32) > 0) {
				pX = x - w;
			}
			if ((anchor & 2) > 0) {
				pY = y - (h/2);
			} else if ((anchor & 4) > 0) {
				pY = y - h;
			}
			Rect  d = new Rect(pX, pY, pX+w, pY+h);
			g.drawBitmap(bmp,  
			null, 
			d,
			paint);
		}
	}
}
