/*
 * Draws and drives an on-screen keypad that edits the text of one UiInput at a time. showKeypad
 * binds an input, calls init to lay out five rows along the bottom of the screen, saves the
 * original text and picks either a 10-column letter grid or the 5-column numeric grid.
 * onTouchEvent turns a finger lift into a row and column. Rows 0-3 go to kbdProcess, which edits
 * input.text, switches grids or applies the mask, and the bottom row goes to onKey for cancel or
 * confirm. doPaint renders the current grid and highlights the last touched cell, which row and
 * col carry from the touch to the next paint.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.util.StringUtils;

public class UiKeypad extends UiContainer {

    /**
     * x2 and y2 hold the screen width and height taken in init; onTouchEvent splits the bottom row
     * into thirds of x2.
     */
    int x1, x2, y1, y2;
    /**
     * Origin and size of the letter grid (1) and the numeric grid (2); init anchors both to the
     * bottom of the screen, five rows of hPtr1 tall.
     */
    int wKeypad1, hKeypad1, xKeypad1, yKeypad1, wKeypad2, hKeypad2, xKeypad2, yKeypad2;
    /**
     * Cell size: wPtr1 is a tenth and wPtr2 a fifth of the screen width; both grids share the row
     * height hPtr1, and hPtr2 equals it.
     */
    int wPtr1, hPtr1, xPtr1, yPtr1, wPtr2, hPtr2;
    /**
     * Grid in use; kbdProcess reads keyMap[row][col] as a char code, so any grid assigned here
     * must cover rows 0-3 and the column range of the current mode.
     */
    int[][] keyMap = null;
    /**
     * Letter grid that the '*' key returns to when leaving numeric mode; null when there is none.
     */
    int[][] lastMap = null;
    /**
     * Numeric grid, 4 rows by 5 columns, drawn when textMode is false.
     */
    int[][] keyMap0 = {
            {0x31, 0x32, 0x33, 0x28, 0x29},
            {0x34, 0x35, 0x36, 0x2b, 0x2d},
            {0x37, 0x38, 0x39, 0x2e, 0x21},
            {0x2a, 0x30, 0x7b, 0x5f, 0x40},
    };
    /**
     * Letter grids, 4 rows by 10 columns; doPaint widens some keys over the following cells and
     * skips drawing those cells, but a touch on a skipped cell still reads the code stored in that
     * cell.
     */
    int[][] keyMap1 = {
            {0x636, 0x635, 0x62b, 0x642, 0x641, 0x63a, 0x639, 0x647, 0x62e, 0x62d},
            {0x634, 0x633, 0x6cc, 0x628, 0x644, 0x627, 0x62a, 0x646, 0x645, 0x643},
            {0x638, 0x637, 0x632, 0x631, 0x630, 0x62f, 0x648, 0x62c, 0x7b, 0x7b},
            {0x23, 0x23, 0x24, 0x20, 0x20, 0x20, 0x20, 0x20, 0x25, 0x25},

    };
    int[][] keyMap2 = {
            {0x39, 0x38, 0x37, 0x36, 0x35, 0x34, 0x33, 0x32, 0x31, 0x30},
            {0x622, 0x67e, 0x698, 0x6af, 0x686, 0x5e, 0x5e, 0x5e, 0x5e, 0x5e},
            {0x60c, 0x2d, 0x2b, 0x2e, 0x61f, 0x21, 0x28, 0x29, 0x7b, 0x7b},
            {0x23, 0x23, 0x24, 0x20, 0x20, 0x20, 0x20, 0x20, 0x25, 0x25},
    };
    int[][] keyMap3 = {
            {0x71, 0x77, 0x65, 0x72, 0x74, 0x79, 0x75, 0x69, 0x6f, 0x70},
            {0x61, 0x73, 0x64, 0x66, 0x67, 0x68, 0x6a, 0x6b, 0x6c, 0x3a},
            {0x7a, 0x78, 0x63, 0x76, 0x62, 0x6e, 0x6d, 0x2e, 0x7b, 0x7b},
            {0x23, 0x23, 0x24, 0x20, 0x20, 0x20, 0x20, 0x20, 0x26, 0x26},
    };
    int[][] keyMap4 = {
            {0x51, 0x57, 0x45, 0x52, 0x54, 0x59, 0x55, 0x49, 0x4f, 0x50},
            {0x41, 0x53, 0x44, 0x46, 0x47, 0x48, 0x4a, 0x4b, 0x4c, 0x3f},
            {0x5a, 0x58, 0x43, 0x56, 0x42, 0x4e, 0x4d, 0x21, 0x7b, 0x7b},
            {0x23, 0x23, 0x24, 0x20, 0x20, 0x20, 0x20, 0x20, 0x26, 0x26},
    };
    /**
     * Toggled by the shift key; it chooses between the two letter grids of the current lang.
     */
    boolean shift;
    /**
     * Cell of the last touch, or -1 for none; onTouchEvent sets it, and kbdProcess and doPaint
     * read it.
     */
    int row, col;
    /**
     * How far the bound input's bottom edge reaches below the top of the keypad, or 0 when the
     * input lies fully above it.
     */
    int yScrollVal;
    UiInput input;
    /**
     * mask is copied from the input; frame is the mask with every 'X' turned into the placeholder
     * 'o', which is used to pad skipped positions.
     */
    String mask, frame;
    int lang;
    boolean textMode;
    int skpCnt;
    /**
     * The parent's yStart saved when the keypad opens, and written back on cancel and on confirm.
     */
    int parentYStart = 0;
    /**
     * Column count of the chosen grid: 10 for letters, 5 for numbers.
     */
    int subLen;

    public UiKeypad() {
        super("keypad");

        // Stays hidden until showKeypad binds an input.
        visible = false;
    }

    /**
     * Paints the background, then five rows: rows 0-3 are keys of the current grid and row 4 is
     * the cancel/confirm bar. Each key is a filled rounded rect with a black outline and a centred
     * label.
     */
    @Override
    public void doPaint(Canvas canvas) {
        Rect rect;
        int xx, yy, ww;

        rect = new Rect(x, y, x + width, y + height);

        paint.setARGB(0xff, 120, 130, 140);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        paint.setARGB(0xff, 206, 207, 209);
        paint.setTextSize(UiEngine.baseFontSize + 4);
        paint.setTypeface(UiEngine.boldFace);

        paint.getFontMetrics();
        rect = new Rect();
        int tmpCnt;
        String st;
        // Each row is hPtr1 tall starting at yKeypad1 and inset 2 px; textMode guards the two
        // inner loops, so each row draws only one grid.
        for (int i = 0; i < 5; ++i) {
            yy = yKeypad1 + hPtr1 * i + 2;
            for (int j = 0; textMode && i < 4 && j < 10; ++j) {
                tmpCnt = 0;
                xx = xKeypad1 + wPtr1 * j + 2;
                ww = wPtr1 - 4;
                st = "";
                st += String.valueOf((char) keyMap[i][j]);
                if (st.equals("#")) {
                    // Two-cell key: ww+2 is wPtr1-2, and doubled it gives 2*wPtr1-4. With wPtr1 72
                    // that is 140 px, and tmpCnt 1 skips the next cell.
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "123";
                } else if (st.equals("{")) {
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "back";
                } else if (st.equals("&")) {
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "Fa";
                } else if (st.equals("%")) {
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "En";
                } else if (st.equals("$")) {
                    st = "sh";
                } else if (st.equals(" ")) {
                    // Space spans five cells: (68+3)*5 = 355 px for wPtr1 72, and tmpCnt 4 skips
                    // the next four cells.
                    ww = (ww + 3) * 5;
                    tmpCnt = 4;
                    st = "space";
                } else if (st.equals("^")) {
                    st = "";
                }

                // Advancing j here, before the highlight test, leaves j on the last covered cell,
                // so the range test below matches a touch on any of those cells.
                j += tmpCnt;

                paint.setStyle(Paint.Style.FILL);
                // row and col hold the last touched cell, any cell of a wide key. They are cleared
                // at the end of every paint, so the highlight shows only on the repaint that
                // follows a touch.
                if (i == row && col >= j - tmpCnt && col <= j) {
                    paint.setARGB(0xff, 0x80, 0x50, 0x80);
                } else {
                    paint.setARGB(0xff, 206, 207, 209);
                }

                canvas.drawRoundRect(new RectF(xx, yy, xx + ww, hPtr1 + yy - 4), 10, 10, paint);

                // OUTLINE
                paint.setARGB(0xff, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(xx, yy, xx + ww, hPtr1 + yy - 4), 10, 10, paint);

                rect = paint.getTextBounds(st, 0, st.length());
                // (ww - text width)/2 centres the label across the whole key, including any
                // widened span.
                paint.drawText(canvas, st, (ww - rect.width()) / 2 + xx, (hPtr1 - rect.height()) / 3 + yy);
            }
            // Numeric keypad
            for (int j = 0; (!textMode) && i < 4 && j < 5; ++j) {
                // Numeric grid: five columns of wPtr2 starting at xKeypad2, while the row height
                // is still hPtr1.
                tmpCnt = 0;
                xx = xKeypad2 + wPtr2 * j + 2;
                ww = wPtr2 - 4;

                st = "";
                st += String.valueOf((char) keyMap[i][j]);
                if (st.equals("*")) {
                    // The '*' key, which kbdProcess uses to return to lastMap, gets the label
                    // "abc".
                    tmpCnt = 0;
                    st = "abc";
                } else if (st.equals("{")) {
                    // Back stays one cell wide in the numeric grid.
                    st = "back";
                } else if (st.equals("&")) {
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "Fa";
                } else if (st.equals("%")) {
                    ww = (ww + 2) * 2;
                    tmpCnt = 1;
                    st = "En";
                } else if (st.equals(" ")) {
                    ww = (ww + 3) * 5;
                    tmpCnt = 4;
                    st = "space";
                } else if (st.equals("^")) {
                    st = "";
                }

                // Only the exact touched cell is highlighted here, because this loop advances j
                // after drawing.
                if (i == row && j == col) {
                    paint.setARGB(0xff, 0x80, 0x50, 0x80);
                } else {
                    paint.setARGB(0xff, 206, 207, 209);
                }

                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(new RectF(xx, yy, xx + ww, hPtr1 + yy - 4), 10, 10, paint);

                // OUTLINE
                paint.setARGB(0xff, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(new RectF(xx, yy, xx + ww, hPtr1 + yy - 4), 10, 10, paint);

                j += tmpCnt;
                rect = paint.getTextBounds(st, 0, st.length());
                paint.drawText(canvas, st, (ww - rect.width()) / 2 + xx, (hPtr1 - rect.height()) / 3 + yy);
            }
            // Bottom row: one bar across the full width minus the side margins, with a label at
            // each end. onTouchEvent maps the left and right thirds of this row to KEY_SOFTLEFT
            // and KEY_RIGHTSOFT.
            if (i == 4) {
                paint.setARGB(0xff, 206, 207, 209);
                paint.setStyle(Paint.Style.FILL);
                RectF softRect = new RectF(xKeypad1 + 2, yy, (xKeypad1 + 2) + (wKeypad1 - xKeypad1 * 2 - 4), hPtr1 + yy - 4);

                canvas.drawRoundRect(softRect, 10, 10, paint);

                // OUTLINE
                paint.setARGB(0xff, 0, 0, 0);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(softRect, 10, 10, paint);

                st = "انصراف";
                rect = paint.getTextBounds(st, 0, st.length());
                // Both labels sit 15 px in from an end of the bar and are vertically centred on
                // it.
                int left = 15;
                int top = (int) (softRect.top + (softRect.height() - rect.height()) / 2);
                paint.drawText(canvas, st, left, top);

                st = "ادامه";
                rect = paint.getTextBounds(st, 0, st.length());
                left = (int) (softRect.width() - rect.width() - 15);
                paint.drawText(canvas, st, left, top);
            }

        }

        row = col = -1;
    }

    /**
     * Called by onTouchEvent for the bottom bar; it returns true when the key closed the keypad.
     */
    @Override
    public boolean onKey(int state, int keyCode) {
        boolean retVal = false;

        // Only KEY_SOFTLEFT (cancel) and KEY_RIGHTSOFT (confirm) act. Any other code only
        // invalidates the page and returns false.
        switch (keyCode) {
            case UiConst.KEY_SOFTLEFT:  // cancel
                visible = false;
                retVal = true;

                // Cancel restores the text that showKeypad saved before trimming and placeholder
                // padding.
                input.text = text;
                if (input.parent != null) {
                    // Puts back the scroll position the parent had when the keypad opened.
                    input.parent.yStart = parentYStart;
                    input.parent.curInput = null;
                }

                input.editMode = false;
                break;
            case UiConst.KEY_RIGHTSOFT: // confirm
                input.editMode = false;
                visible = false;
                retVal = true;
                // Masked text is passed through StringUtils.replace with "o" and "", aimed at the
                // 'o' placeholders that showKeypad and the separator key insert.
                if (mask.length() > 0)
                    input.text = StringUtils.replace(input.text, "o", "");

                if (input.parent != null) {
                    input.parent.curInput = null;
                    input.parent.yStart = parentYStart;

                    // Moves to the next input element after the selected one. It becomes the
                    // selected and current input only if it has no onClick and empty text. From
                    // here the input field refers to that element, or to null.
                    input = (UiInput) input.parent.getNextElement("input", input.parent.selectedElem);
                    if (input != null && input.onClick.equals("") && input.text.length() == 0) {
                        input.parent.selectedElem = input.parent.indexOf(input);
                        input.parent.curInput = input;
                    }
                }
                break;
        }

        // Every key, handled or not, invalidates the current page.
        getUiEngine().m_CurPage.invalidate();

        return retVal;
    }

    /**
     * Places the keypad at yKeypad1, which only holds a layout value after init has run.
     */
    @Override
    public void initProperties() {
        super.initProperties();

        x = 0;
        y = yKeypad1;
        width = UiEngine.scrWidth;
        height = UiEngine.scrWidth;
        name = "_KeyPad";

        xScr = 0;
        yScr = y;
    }

    /**
     * Acts only on ACTION_UP, yet every event bumps the panel repaint counter and is reported as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int _x, _y;
        boolean retVal = true;
        _x = (int) event.getX();
        _y = (int) event.getY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                int newCol, newRow;
                if (textMode) {
                    // Integer division by the cell size picks the cell. On a 720x1280 screen, init
                    // gives wPtr1 72, hPtr1 105 and yKeypad1 755, so a lift at (300, 900) lands on
                    // column 4, row 1.
                    newCol = (_x - xKeypad1) / wPtr1;
                    newRow = (_y - yKeypad1) / hPtr1;
                } else {
                    newCol = (_x - xKeypad2) / wPtr2;
                    newRow = (_y - yKeypad2) / hPtr2;
                }
                row = newRow;
                col = newCol;
                // Row 4 is the soft bar: the left third cancels, the right third confirms, and the
                // middle third does nothing.
                if (row < 4) {
                    kbdProcess();
                } else if (_x < x2 / 3) {
                    onKey(1, UiConst.KEY_SOFTLEFT);
                } else if (_x > x2 - (x2 / 3)) {
                    onKey(1, UiConst.KEY_RIGHTSOFT);
                }
                break;
        }
        getUiEngine().panel.repaint++;

        return retVal;
    }

    /**
     * Recomputes the layout from the screen size and resets the mode, shift, scroll and selection.
     * If either screen dimension is zero, it returns before the layout step and keeps the previous
     * values.
     */
    public void init() {
        skpCnt = 1;

        textMode = true;

        x1 = 0;
        x2 = UiEngine.scrWidth;
        y1 = 0;
        y2 = UiEngine.scrHeight;
        if (x2 == 0 || y2 == 0)
            return;
        wPtr1 = x2 / 10;
        // The row height keeps the screen's aspect ratio and, in portrait, is cut to five sixths:
        // 720x1280 gives 72*1280/720 = 128, then 128/6*5 = 105.
        hPtr1 = (wPtr1 * y2) / x2;
        if (x2 < y2)
            hPtr1 = (hPtr1 / 6) * 5;

        // Half of the width left over by ten equal cells centres the grid; a 725 px screen gives
        // (725 % 10)/2 = 2.
        xKeypad1 = (x2 % 10) / 2;
        // Five rows fill the bottom of the screen: four key rows and the soft bar.
        yKeypad1 = y2 - hPtr1 * 5;
        wKeypad1 = x2;
        hKeypad1 = hPtr1 * 5;

        wPtr2 = x2 / 5;
        hPtr2 = hPtr1;
        xKeypad2 = (x2 % 5) / 2;
        yKeypad2 = y2 - hPtr1 * 5;
        wKeypad2 = x2;
        hKeypad2 = hKeypad1;

        shift = false;
        yScrollVal = 0;

        x = 0;
        y = yKeypad1;
        width = UiEngine.scrWidth;
        height = UiEngine.scrWidth;
        name = "_KeyPad";

        xScr = 0;
        yScr = y;

        row = col = -1;
    }

    /**
     * Applies the key at keyMap[row][col] to the bound input; row and col must already hold a cell
     * of the current grid, as onTouchEvent sets them.
     */
    public void kbdProcess() {
        int ch = keyMap[row][col];
        switch (ch) {
            case '$': // shift

                int len;
                int i;
                // The shifted grid depends on lang, as in showKeypad: LANG_FA uses keyMap2/keyMap1
                // and anything else keyMap4/keyMap3.
                shift = (shift) ? false : true;
                if (shift) {
                    if (lang != UiConst.LANG_FA) {
                        keyMap = keyMap4;
                    } else {
                        keyMap = keyMap2;
                    }
                } else {
                    if (lang != UiConst.LANG_FA) {
                        keyMap = keyMap3;
                    } else {
                        keyMap = keyMap1;
                    }
                }
                break;
            // '&' and '%' pick the Persian or the English base grid and set lang; shift keeps its
            // value.
            case '&':
                keyMap = keyMap1;
                lang = UiConst.LANG_FA;
                break;
            case '%':
                keyMap = keyMap3;
                lang = UiConst.LANG_EN;
                break;
            case '#': // Num mode
                // Remembers the letter grid for '*'. showKeypad clears lastMap, so an INP_NUMBER
                // input opened straight into numeric mode has no grid to return to.
                lastMap = keyMap;
                keyMap = keyMap0;
                textMode = false;
                break;
            case '*': // back to the previous letter map
                // '*' does nothing when no letter grid is stored.
                if (lastMap != null) {
                    keyMap = lastMap;
                    textMode = true;
                }
                break;
            // On a masked INP_NUMBER input a separator key fills the rest of the current segment
            // from frame, up to and including the next separator, e.g. frame "oo-oo" with text
            // "1" gives "1o-".
            case 0x2d:
            case 0x2e:
                if (mask.length() > 0 && input.type == UiConst.INP_NUMBER) {
                    // fill the frame up to the next separator
                    len = frame.length();
                    for (i = input.text.length(); i < len; ++i) {
                        ch = frame.charAt(i);
                        input.text += String.valueOf((char) ch);
                        if (ch == 0x2d || ch == 0x2e || ch == 0x2f || ch == 0x3a) {
                            break;
                        }
                    }
                } else {
                    // Other inputs take a separator like any other key; see default.
                    len = mask.length();
                    if (len == 0) {
                        if (input.text.length() < input.maxLength ||
                                input.maxLength == 0)
                            input.text += String.valueOf((char) ch);
                    } else if (input.text.length() < mask.length()) {
                        ch = mask.charAt(input.text.length());
                        if (ch != 'X') {
                            input.text += String.valueOf((char) ch);
                        }
                        input.text += String.valueOf((char) keyMap[row][col]);
                        if (input.text.length() < len && mask.length() > 0) {
                            ch = mask.charAt(input.text.length());
                            if (ch != 'X') {
                                input.text += String.valueOf((char) ch);
                            }
                        }
                    }
                }
                break;
            case '{':// back space
                len = input.text.length();
                // Backspace on empty text leaves the text empty.
                if (len > 0)
                    input.text = input.text.substring(0, len - 1);
                // The mask check reads input.mask. With mask "XX-XX" and text "12-", the '-' is
                // removed, and since mask[2] is not 'X', the '2' goes too, leaving "1".
                if (mask.length() > 0 && len > 0) {
                    len = input.text.length();
                    // also drop the digit before a removed mask literal
                    if (len > 0 && input.mask.charAt(len) != 'X') {
                        len = input.text.length();
                        input.text = input.text.substring(0, len - 1);
                    }
                }
                break;
            default:
                if (ch != '^') {
                    len = mask.length();
                    // Without a mask the key is appended up to maxLength, where 0 means no limit.
                    if (len == 0) {
                        if (input.text.length() < input.maxLength ||
                                input.maxLength == 0)
                            input.text += String.valueOf((char) ch);
                    } else if (input.text.length() < mask.length()) {
                        // With a mask, a literal at the current position is appended before the
                        // key, and a literal right after it is appended too. Mask "XX-XX" with
                        // text "1" gives "12", and since mask[2] is '-', the result is "12-".
                        ch = mask.charAt(input.text.length());
                        if (ch != 'X') {
                            input.text += String.valueOf((char) ch);
                        }
                        input.text += String.valueOf((char) keyMap[row][col]);
                        if (input.text.length() < len && mask.length() > 0) {
                            ch = mask.charAt(input.text.length());
                            if (ch != 'X') {
                                input.text += String.valueOf((char) ch);
                            }
                        }
                    }
                }
                break;
        }

        getUiEngine().panel.repaint++;
    }

    /**
     * Binds the keypad to inp and opens it; an input it was already editing leaves edit mode
     * first.
     */
    public void showKeypad(UiInput inp) {
        if (visible && inp != input)
            input.editMode = false;

        // init resets textMode and the layout before the grid is chosen below.
        init();
        input = inp;
        input.editMode = true;

        // text keeps the untrimmed original so that cancel can restore it.
        text = input.text;
        mask = input.mask;
        lang = input.lang;
        input.text = input.text.trim();

        if (!visible)
            visible = true;

        Point pt = input.scrPos();
        // When the input's bottom would sit under the keypad, the overlap goes to the parent as
        // yKeypadScroll2; an input at y 800 with height 60 over a keypad at 755 gives 105.
        if (pt.y + input.height > yKeypad2) {
            yScrollVal = pt.y + input.height - yKeypad2;
            if (input.parent != null) {
                parentYStart = input.parent.yStart;
                input.parent.yKeypadScroll2 = yScrollVal;
            }
        } else {
            yScrollVal = 0;
            if (input.parent != null)
                parentYStart = input.parent.yStart;
        }

        // Rebuilds masked text against frame, padding with 'o' the frame positions skipped when a
        // separator comes early in the text. Frame "oo-oo" with text "1-2" gives "1o-2", the form
        // that the separator key and confirm expect.
        frame = mask;
        frame = StringUtils.replace(frame, "X", "o");
        if (mask.length() > 0) {
            String txt = "";
            int len = input.text.length();
            int i = 0;
            int j = 0;
            while (i < len) {
                int ch = input.text.charAt(i);
                if (ch == 0x2e || ch == 0x2d || ch == 0x2f || ch == 0x3a) {
                    while (true) {
                        ch = frame.charAt(j);
                        if (ch != 0x2e && ch != 0x2d &&
                                ch != 0x2f && ch != 0x3a) {
                            txt += "o";
                            ++j;
                        } else {
                            break;
                        }
                    }
                }
                txt += String.valueOf((char) ch);
                ++i;
                ++j;
            }
            input.text = txt;
        }

        // INP_NUMBER opens the numeric grid. Otherwise LANG_FA opens keyMap1 and any other value
        // keyMap3.
        if (input.type == UiConst.INP_NUMBER) {
            keyMap = keyMap0;
            textMode = false;
            subLen = 5;
        } else {
            if (input.lang == UiConst.LANG_FA) // Persian
                keyMap = keyMap1;
            else            // English, by default
                keyMap = keyMap3;

            textMode = true;
            subLen = 10;
        }
        // A fresh binding starts with no letter grid to return to from numeric mode.
        lastMap = null;

        // Sets the repaint counter to 1 rather than incrementing it.
        getUiEngine().panel.repaint = 1;
    }
}
