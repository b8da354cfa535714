/*
 * Extends Paint so that text is measured and drawn through a MyTypeface at its own integer
 * textSize, not through Paint's own text handling. setTypeface links the typeface back to this
 * paint. Measuring and drawing both need a typeface set first.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**********************************************
  fonts 設定 MyPaint クラス
 **********************************************/

public class MyPaint extends Paint {
	public int textSize;
	public MyTypeface typeface = null;
	
	/**
	 * Stores the size only in textSize. Paint's own float text size is left as it was.
	 */
	void setTextSize(int size){
		textSize = size;
	}
	
	MyTypeface setTypeface(MyTypeface typeface){
		MyTypeface old = this.typeface;
		this.typeface = typeface;
		// Links the typeface back to this paint. Passing null throws here.
		this.typeface.paint = this;
		return old;
	}

	/********************************************************
	 * fonts サイズの計算
	 ********************************************************/

	public Rect getTextBounds(String text, int start, int end) {

		Rect rect = new Rect();

		rect.left = 0;
		rect.top = 0;

		// Without a typeface, the bounds stay an empty 0 by 0 rect.
		if (typeface != null) {
			
			// Text of 200 characters or more is estimated at textSize/2 per character, so 300
			// characters at size 20 give 3000.
			if(text.length()<200){
				rect.right = rect.left + typeface.stringWidth(textSize,text);
			}else{
				rect.right = rect.left + textSize/2 * text.length();
			}
				
			rect.bottom = rect.top + typeface.getFontHeight(textSize);
		}
		return rect;
	}
	
	public int getTextWidth(String text) {
		return typeface.stringWidth(textSize,text); 
	}	

	/********************************************************
	 * fontsでcanvasに描画する
	 ********************************************************/

	void drawText(Canvas graphics, String text, int x, int y) {

		// Copies this paint's color into the typeface before each draw.
		typeface.color = this.getColor();
		typeface.drawString(textSize, graphics, text, x, y);
	}
}
