/*
 * Paints a text element that can take its text from a file and its font from its class and its own
 * properties, wrapping the text to its width. initProperties resolves the text and the font codes,
 * setAttrib turns the style and size codes into a paint size and face, and doPaint sizes the label
 * when it has no width or height, wraps the text and draws each line from the anchor point.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public class UiLabel extends UiElement {
    public boolean multiline = false;
    public int fontValue = 0;
    public String textFile = "";
    /**
     * Wrapped lines, built on the first paint and reused afterwards, so later changes to text or
     * width are not rewrapped.
     */
    MyLib.WrapTextInfo wtInfo = null;


    public UiLabel() {
        super("label");
    }

    public UiLabel(String elemType) {
        super(elemType);
    }

    @Override
    public void initProperties() {
        super.initProperties();

        multiline = getBoolProperty("multiline", false);
        // The file is read only when no text was given.
        if (text.equals("")) {
            textFile = getFileProperty("file");
            if (!textFile.equals(""))
                text = MyLib.readTextFromFile(textFile);
        }
        if (uiClass != null) {
            fontStyle = uiClass.getConstProperty("style", fontStyle);
            fontSize = uiClass.getConstProperty("size", fontSize);
            fontFace = uiClass.getConstProperty("face", fontFace);
        }
        // Element properties are read after class properties, so they override them.
        fontStyle = getConstProperty("style", fontStyle);
        fontSize = getConstProperty("size", fontSize);
        fontFace = getConstProperty("face", fontFace);
    }

    void setAttrib(MyPaint paint) {
        // The code is style*10+size and is worked out once: style 2 with size 2 gives 22, bold at
        // base size + 4. After that, later calls leave the paint untouched; a code of 0 is retried
        // on each call.
        if (fontValue == 0) {
            fontValue = fontStyle * 10 + fontSize;
            switch (fontValue) {
                case 11:
                    paint.setTextSize(UiEngine.baseFontSize);
                    paint.setTypeface(UiEngine.normalFace);
                    break;
                case 12:
                    paint.setTextSize(UiEngine.baseFontSize + 4);
                    paint.setTypeface(UiEngine.normalFace);
                    break;
                case 13:
                    paint.setTextSize(UiEngine.baseFontSize + 6);
                    paint.setTypeface(UiEngine.normalFace);
                    break;
                case 21:
                    paint.setTextSize(UiEngine.baseFontSize);
                    paint.setTypeface(UiEngine.boldFace);
                    break;
                case 22:
                    paint.setTextSize(UiEngine.baseFontSize + 4);
                    paint.setTypeface(UiEngine.boldFace);
                    break;
                case 23:
                    paint.setTextSize(UiEngine.baseFontSize + 6);
                    paint.setTypeface(UiEngine.boldFace);
                    break;
                default:
                    paint.setTextSize(UiEngine.baseFontSize);
                    paint.setTypeface(UiEngine.normalFace);
            }
        }
    }

    @Override
    public void doPaint(Canvas canvas) {
        Rect rect = new Rect();

        setAttrib(paint);
        rect = paint.getTextBounds(text, 0, text.length());
        int subH = rect.height() / 4;

        // A zero width shrinks to the text width plus 2 px when the text fits in the parent, and
        // subH then turns negative to tighten the line spacing; otherwise the label takes the
        // parent's width. For text 20 px tall, subH is 5, so the line step is 15 or 25.
        if (width == 0) {
            if (rect.width() < parent.width) {
                subH *= -1;
                width = rect.width() + 2;
            } else {
                width = parent.width;
            }
        }
        if (height <= 0)
            height = rect.height() + subH;

        reCalcPos();
        paint.setARGB(fillA, fillR, fillG, fillB);

        int i;
        if (wtInfo == null) {
            wtInfo = MyLib.wrapText(text, paint, width, 0, null);
            // A non-empty text that wraps to no lines is shown as a single line.
            if (wtInfo.count == 0 && text.length() > 0)
                wtInfo.lineArray[wtInfo.count++] = text;
        }

        hScr = wtInfo.count * (rect.height() + subH);
        paint.getFontMetrics();
        String str;
        int newY;
        for (i = 0; i < wtInfo.count; i++) {
            str = wtInfo.lineArray[i];
            rect = paint.getTextBounds(str, 0, str.length());
            Point pt = getAnchorPos(rect, 0);

            newY = i * (rect.height() + subH);
            // Selected labels shift 2 px to the left.
            paint.drawText(canvas, str, pt.x - (isSelected ? 2 : 0), pt.y + newY);
        }
        if (border) {
            paint.setARGB(borA, borR, borG, borB);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(new Rect(xScr, yScr, xScr + width, yScr + height), paint);
        }
    }
}
