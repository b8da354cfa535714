/*
 * Draws a table: a bordered background, a header strip with one caption per column, then one text
 * row per entry in itemList. The columns are this container's child elements. Both loops walk
 * elemList from the last index down to zero, so the last child is the leftmost column and x1 adds
 * up column widths. initProperties loads the header and row heights and the RGB text and fill
 * colours from the property map. reCalcPos rescales the two heights when the stretch flags ask for
 * relative height.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Vector;

public class UiListGrp extends UiContainer {
	public int hdrHeight, rowHeight;
	public int hdrFillColor, hdrTextColor;
	public int rowFillColor, rowTextColor;
	public int rowSelFillColor, rowSelTextColor;

	Vector itemList = new Vector();

	public UiListGrp() {
		super("listgrp");
	}

	public void doPaint(Canvas g) {
		// Re-entry guard: a nested doPaint call while painting returns at once, and the flag must
		// be cleared at the end or every later call does nothing.
		if (inPaintMode) return;
		inPaintMode = true;
		doLayout(g);
		
		paint.setTextSize(UiEngine.baseFontSize);
		paint.setTypeface(UiEngine.normalFace);
		
		int i, j, y1, x1, x2, x0, y0;
		
		RectF clip = new RectF(this.x, this.y, this.x + this.width, this.y + this.height);
		RectF rect = new RectF(0, 0, this.width -1, this.height -1);
		Rect bounds = new Rect();
		Point pt = new Point();
		
		// After translate, every coordinate below is relative to the list's top-left corner; the
		// restore at the end undoes both the clip and the translation.
		g.save();
		g.clipRect(clip);
		g.translate(this.x, this.y);
		
		paint.setARGB(fillA,fillR,fillG,fillB);
		paint.setStyle(Paint.Style.FILL);
		g.drawRoundRect(rect,4,4,paint);
		
		paint.setARGB(borA,borR,borG,borB);
		paint.setStyle(Paint.Style.STROKE);
		g.drawRect(rect, paint);
		
		g.drawRect(0, 0,this.width, this.hdrHeight,paint);

		x1 = x0 = 0;
		y1 = y0 = y;

		int alpha, R, G, B;

		// draw Header texts
		int x3 = x0 + this.width;
		int y3 = y0 + this.height;
		if (x0 < 0) x0 = 0;
		x1 = x0;
		int curWidth = 0;

		alpha = 255;
		// Splits a packed RGB value into 8-bit channels, e.g. 0x336699 gives R=0x33, G=0x66,
		// B=0x99; any alpha byte in the colour is ignored because alpha is forced to 255.
		B = (this.hdrTextColor & 0x0000ff);
		G = (this.hdrTextColor & 0x00ff00) >> 8;
		R = (this.hdrTextColor & 0xff0000) >> 16;
		
		UiColumn column;
		for (i = elemCount - 1; i >= 0; i--) {
			column = (UiColumn) elemList[i];
			column.reCalcPos();
			
			x2 = x1 + column.width;
			curWidth = curWidth + column.width;
			// Once the running width reaches the list width, the separator is pulled inside the
			// border: width 100 and columns of 60 and 50 give curWidth 110 and x2 = 110 - (10 + 1)
			// = 99.
			if (curWidth >= this.width)
				x2 -= ((curWidth - this.width) + 1);
			

			paint.setARGB(alpha,R,G,B);
			bounds = paint.getTextBounds(column.text, 0, column.text.length());
			
			// The VCENTER bit centres the text within the column width; otherwise it starts at the
			// column's left edge.
			if ((column.anchor & UiConst.VCENTER) > 0) {
				pt.x = (column.width - bounds.width()) / 2;
			} else {
				pt.x = 0;
			}
			if ((column.anchor & UiConst.HCENTER) > 0) {
				// Header text is offset by half the spare header height, e.g. header 30 and text
				// 12 tall gives pt.y = 9.
				pt.y = (this.hdrHeight - bounds.height()) / 2;
			}else
			{
				pt.y = 0;
			}

			paint.drawText(g, column.text, (pt.x + x1), pt.y);

			// Index 0 is the rightmost column, so no separator is drawn after it.
			if (i > 0) {
				paint.setARGB(borA,borR,borG,borB);
				g.drawRect(x2, 0, x2, this.height, paint);
			}
			x1 += column.width;
		}

		// draw text row
		alpha = 255;
		B = (this.rowTextColor & 0x0000ff);
		G = (this.rowTextColor & 0x00ff00) >> 8;
		R = (this.rowTextColor & 0xff0000) >> 16;
		
		paint.setARGB(alpha,R,G,B);
		// Rows begin just under the header and each row moves down by rowHeight; unlike the
		// header, row text ignores the HCENTER bit.
		y1 = this.hdrHeight;
		ColumnInfo ci;
		String tmpText;
		for (j = 0; j < this.itemList.size(); j++) {
			x1 = 0;
			for (i = elemCount - 1; i >= 0; i--) {
				column = (UiColumn) elemList[i];

				// A column named "row()" shows the 1-based row index (j = 0 prints "1"); other
				// columns ask the row's ColumnInfo for the text at column index i.
				if (elemList[i].name.equals("row()")) {
					// row number column
					tmpText = (j + 1) + "";
				} else {
					ci = (ColumnInfo) itemList.get(j);
					tmpText = ci.getItemText(i);
				}


				bounds = paint.getTextBounds(tmpText, 0, tmpText.length());
				if ((column.anchor & UiConst.VCENTER) > 0) {
					pt.x = (column.width - bounds.width()) / 2;
				} else {
					pt.x = 0;
				}
				
				paint.drawText(g, tmpText, (pt.x + x1), y1);

				y3 = (int)(y1 + rect.height()/2);
				x1 += column.width;
			}
			y1 += this.rowHeight;
		}
		
		g.restore();
		inPaintMode = false;
	}

	public void initProperties() {
		super.initProperties();
		hdrHeight = getIntProperty("hdrheight");
		hdrFillColor = getHexProperty("hdrfillcolor");
		hdrTextColor = getHexProperty("hdrtextcolor");
		rowFillColor = getHexProperty("rowfillcolor");
		rowTextColor = getHexProperty("rowtextcolor");
		rowHeight = getIntProperty("rowheight");
		rowSelFillColor = getHexProperty("rowselfillcolor");
		rowSelTextColor = getHexProperty("rowseltextcolor");
	}

	public void reCalcPos() {
		// Without this early return each call would scale hdrHeight and rowHeight again.
		if (recalc) return;
		super.reCalcPos();
		if ((strech & UiConst.RELATIVE_H) > 0) {
			// Multiplying before dividing keeps integer precision: a header of 20 with design
			// height 320 on a 480-pixel screen becomes 30.
			this.hdrHeight = this.hdrHeight * UiEngine.scrHeight / AppDef.height;
			
			this.rowHeight = this.rowHeight * UiEngine.scrHeight / AppDef.height;
		}
	}
}
