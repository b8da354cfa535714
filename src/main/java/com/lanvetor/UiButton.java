/*
 * Button built on UiLabel. It reads click, checked and image properties, drawing the background,
 * selected and checked images one over another in the same rectangle, then the text. The text goes
 * on one line, two-step wrapped lines or width-based wrapped lines depending on how wide it is.
 * KEY_FIRE can toggle the checked state.
 */
package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

public class UiButton extends UiLabel {
	public String onSelect = "";
	public String onUnSelect = "";
	boolean isChecked = false;
	int recGrpNo;
	public UiButton () {
		super ("button");
		position = UiConst.RELATIVE_X | UiConst.RELATIVE_Y;
		focusable = true;
		// -1 is the initial group number set by both constructors.
		recGrpNo = -1;
	}
	public UiButton (String name) {
		super (name);
		position = UiConst.RELATIVE_X | UiConst.RELATIVE_Y;
		focusable = true;
		recGrpNo = -1;
	}

	public void initProperties () {
		super.initProperties ();
		if (uiClass != null)
		{
			onClick = uiClass.getProperty ("onclick");
			isChecked = uiClass.getBoolProperty ("checked");
		}
		// The element's own attributes override the class values, which serve as defaults when an
		// attribute is absent.
		onClick = getProperty ("onclick",onClick);
		isChecked = getBoolProperty ("checked",isChecked);
		imgFile = getFileProperty ("imgfile",imgFile);
		imgSelectedFile = getFileProperty ("imgselectedfile",imgSelectedFile);
		imgCheckedFile = getFileProperty ("imgcheckedfile",imgCheckedFile);
	}

	public void doPaint (Canvas canvas) {
		// Position and size are recomputed before every paint, so dstRect uses current values.
		reCalcPos ();
		Bitmap img;
		Rect rect = new Rect (0,0,width,height);
		Point pt = getAnchorPos (rect,1);
		Rect dstRect = new Rect (pt.x + displaceX,pt.y + displaceY,pt.x + displaceX + width,
							pt.y + displaceY + height);
		// Draw the background //
		if (imgFile.length () > 0)
		{
			img = getBitmapFromAsset (imgFile);
			if (img != null)
				canvas.drawBitmap (img,null,dstRect,paint);
		}
		// Draw selected image //
		if (isSelected && imgSelectedFile.length () > 0)
		{
			img = getBitmapFromAsset (imgSelectedFile);
			if (img != null)
				canvas.drawBitmap (img,null,dstRect,paint);
		}
		if (isChecked && imgCheckedFile.length () > 0)
		{
			img = getBitmapFromAsset (imgCheckedFile);
			if (img != null)
				canvas.drawBitmap (img,null,dstRect,paint);
		}
		// Draw the text //
		String[] lineArray = new String[10];
		setAttrib (paint);
		paint.setARGB (fillA,fillR,fillG,fillB);
		rect = paint.getTextBounds (text,0,text.length ());
		if (rect.width () <= width)
		{
			pt = getAnchorPos (rect,0);
			// Selected text is shifted 2 pixels left on every line.
			paint.drawText (canvas,text,pt.x - (isSelected ? 2 : 0),pt.y);
		}
		else
		{
			int i,lineCount;
			// E.g. with width 100, text 150 pixels wide uses MyLib.wrapText into lineArray, while
			// 250 pixels uses the width-based wrap; lines are spaced by their own height plus 2.
			if (rect.width () <= width * 2)
			{
				lineCount = MyLib.wrapText (text,lineArray);
				for (i = 0;i < lineCount;i++)
				{
					rect = paint.getTextBounds (lineArray[i],0,lineArray[i].length ());
					pt = getAnchorPos (rect,0);
					paint.drawText (canvas,lineArray[i],pt.x - (isSelected ? 2 : 0),pt.y
										+ (rect.height () + 2) * i);
				}
			}
			else
			{
				wtInfo = MyLib.wrapText (text,paint,width,0,null);
				for (i = 0;i < wtInfo.count;i++)
				{
					String str = wtInfo.lineArray[i];
					rect = paint.getTextBounds (str,0,str.length ());
					pt = getAnchorPos (rect,0);
					paint.drawText (canvas,str,pt.x - (isSelected ? 2 : 0),pt.y
										+ (rect.height () + 2) * i);
				}
			}
		}
	}

	public boolean onKey (int state,int keyCode) {
		boolean retVal = false;
		switch (keyCode)
		{
			// toggles the checked state when the button has no click action
			case UiConst.KEY_FIRE:
				retVal = true;
				if (disabled == false)
				{
					// Toggling needs a checked image and no onclick action. KEY_FIRE is always
					// reported as handled, even when disabled.
					if (imgCheckedFile.length () > 0)
					{
						if (onClick.length () == 0)
							isChecked = !isChecked;
					}
				}
				break;
		}
		// The parent handler runs for every key, but its result is ignored and only retVal is
		// returned.
		super.onKey (state,keyCode);
		return retVal;
	}

}
