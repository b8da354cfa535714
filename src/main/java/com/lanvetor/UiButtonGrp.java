/*
 * Container that stacks its visible children top to bottom when relayout is set. It gives
 * zero-height children a height from their text and stretches children to the full inner width in
 * a single column. Each child's x and y are set to its anchor point.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Rect;

public class UiButtonGrp extends UiContainer {
	public UiButtonGrp() {
		super("buttongrp");
	}
	@Override	
	public void doLayout(Canvas canvas) {
		if (relayout) {
			super.doLayout(canvas);
			Rect rect = new Rect(0,0,0,0);
			int i,y1 = elementStartY;
			for (i = 0;i < elemCount;i++) {
				if (elemList[i].visible) {
					String text = elemList[i].text;
					rect = paint.getTextBounds(text,0,text.length());
					// Missing heights are taken from the text bounds plus 2 after the child's own
					// position is recalculated.
					elemList[i].reCalcPos();
					int h,w;
					if (elemList[i].height <= 0)
						elemList[i].height = rect.height() + 2;
			        if (columns == 1)
			        	elemList[i].width = width - elementStartX * 2;
					h = elemList[i].height;
					w = elemList[i].width;
					int anchor = elemList[i].anchor;
					// The stored x is the anchor point itself, e.g. HCENTER gives elementStartX +
					// w/2.
					if ((anchor & UiConst.LEFT) > 0)
						elemList[i].x = elementStartX;
					else if ((anchor & UiConst.HCENTER) > 0)
						elemList[i].x = elementStartX + w / 2;
					else if ((anchor & UiConst.RIGHT) > 0)
						elemList[i].x = width - elementStartX;
					if ((anchor & UiConst.TOP) > 0)
						elemList[i].y = y1;
					else if ((anchor & UiConst.VCENTER) > 0)
						elemList[i].y = h / 2 + y1;
					else if ((anchor & UiConst.BOTTOM) > 0)
						elemList[i].y = h + y1;
				    // Invisible children take no vertical space; each visible one advances y1 by
				    // its height plus elementinCy.
				    y1 += elemList[i].height + elementinCy;
				}
			}
		}
	}
}
