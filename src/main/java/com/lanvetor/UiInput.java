/*
 * Text input that draws a background bitmap, then a selected bitmap while selected or editing,
 * then its text, plus a cursor bar in editMode. Password inputs show one star per character, and
 * numeric inputs being edited are padded with the rest of frame, which is the mask with every X
 * turned into o. Firing runs onClick, or else loads a date or time screen, or else opens the
 * keypad.
 */
package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.util.StringUtils;

/**
 * User Interface Input class
 */
public class UiInput extends UiButton{

	int minLength = 0, maxLength = 0, minValue = 0, maxValue = 0, lang = UiConst.LANG_FA, type = UiConst.INP_ALL;
	String mask, frame;
	boolean password = false, mandatory = false;
	boolean editMode = false;
	
	public UiInput() {
		super("input");
	}

	@Override
	public void initProperties() {
		super.initProperties();
		lang = this.getConstProperty("lang", lang);
		type = this.getConstProperty("type", type);
		password = getBoolProperty("password", password);
		mandatory = this.getBoolProperty("mandatory", mandatory);
		minLength = this.getIntProperty("minlength", 0);
		// maxLength defaults to 20, while minValue and maxValue fall back to whatever
		// getIntProperty returns without a default.
		maxLength = this.getIntProperty("maxlength", 20);
		minValue = this.getIntProperty("minvalue");
		maxValue = this.getIntProperty("maxvalue");
		mask = getProperty("mask");
		frame = StringUtils.replace(mask, "X", "o");
	}

	public void doPaint(Canvas cnv)  {
		reCalcPos();

		Rect r = new Rect(0, 0, width, height);
	    // Row 1 keeps the elementStart offsets off the background box.
	    Point pt = getAnchorPos(r, 1);

	    Rect  d = new Rect(pt.x+displaceX, pt.y+displaceY, pt.x+displaceX+width, pt.y+displaceY+height);

	    if(imgFile.length()>0) {
		    Bitmap bmp = getBitmapFromAsset(imgFile);
		    if (null != bmp) {
				cnv.drawBitmap(bmp,  
		    	null, 
				d, 
				paint);
		    }
	    }
	    		// The selected bitmap is drawn over the background in the same box.
	    		if (isSelected || editMode) {

				    Bitmap bmp = getBitmapFromAsset(imgSelectedFile);
				    if (null != bmp) {
						cnv.drawBitmap(bmp,  
				    	null, 
				    	d,
				    	paint);
			    }
			}

	    setAttrib(paint);

	    paint.setARGB(fillA, fillR, fillG, fillB);
		String text1 = "", text2 = text;
	    // text2 is only used to measure the cursor position; an empty text becomes a single space
	    // so it still has a width.
	    if (text.length()==0)
	    	text2 += " ";
	    if (password) {
	    	int len = text.length();
	    	for (int i=0; i<len; i++)
	    		text1 += "*";
	    }
	    else {
	    	text1 = text;
	    	if(editMode && type == UiConst.INP_NUMBER) {
	    		int len = text1.length();
	    		// Example: frame "oo/oo" and typed text "12" display as "12/oo".
	    		if (len < frame.length())
	    			text1 += frame.substring(len);
	    	}
	    }
	    r = paint.getTextBounds(text1, 0, text1.length());

	    // Row 0 applies the elementStart offsets to the measured text, and selected text is drawn
	    // 2 pixels further left.
	    pt = getAnchorPos(r, 0);
	    paint.getFontMetrics();
	    paint.drawText(cnv, text1, pt.x-(isSelected?2:0), pt.y);

	    // cursor
	    if (editMode) {
	    	int x1 = pt.x, x2 = x1+r.width();
	    	paint.setStyle(Paint.Style.FILL);
    		paint.setARGB(255, 0x80, 0, 0);
    	    // For FA input other than numbers, x2-5-r.width() equals x1-5, which puts the cursor
    	    // at the text's left edge; otherwise it follows text2's width, and for passwords it
    	    // follows the width of the stars.
    	    if (lang==UiConst.LANG_FA && type != UiConst.INP_NUMBER)
    	    	cnv.drawRect(x2-5-r.width(), yScr+10, x2-3-r.width(), yScr+height-15, paint);
    	    else {
    	    	if (!password)
    	    		r = paint.getTextBounds(text2, 0, text2.length());
    	    	cnv.drawRect(x1+3+r.width(), yScr+10, x1+5+r.width(), yScr+height-15, paint);
    	    }
		}

	}

	public boolean onKey(int state, int keyCode) {
		boolean retVal = false;
		switch(keyCode) {
			case UiConst.KEY_FIRE:{
				isSelected = true;
				// Order of priority: onClick, then a date screen for INP_DATE, then a time screen
				// for INP_TIME, then the keypad unless onClick is "null".
				if (!onClick.equals("") && !onClick.equals("null")) {
					getUiEngine().processCommands(onClick, this);
					retVal = true;
				}
				else
					if(type == UiConst.INP_DATE) {
						getUiEngine().processCommands("System.load('/xml/date.xml')", this);
						retVal = true;
					}
					else
						if(type == UiConst.INP_TIME) {
							getUiEngine().processCommands("System.load('/xml/time.xml')", this);
							retVal = true;
						}
						else
							if (!onClick.equals("null")) {
								getUiEngine().processCommands("System.keypad()", this);
								retVal = true;
							}
				break;
			}
		}
		return retVal;
	}
}
