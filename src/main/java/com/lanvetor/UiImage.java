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
			// A zero size, or FIX_WIDTH or FIX_HEIGHT, uses the bitmap's own size on that axis.
			if (0 == width || (strech & UiConst.FIX_WIDTH) > 0) 
				w = bmp.getWidth();
			if (0 == height || (strech & UiConst.FIX_HEIGHT) > 0) 
				h = bmp.getHeight();
			int pX = x, pY = y;
			if ((anchor & UiConst.HCENTER) > 0) {
				pX = x - (w/2);
			} else if ((anchor & UiConst.RIGHT) > 0) {
				pX = x - w;
			}
			if ((anchor & UiConst.VCENTER) > 0) {
				pY = y - (h/2);
			} else if ((anchor & UiConst.BOTTOM) > 0) {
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
