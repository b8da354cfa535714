/*
 * Draws text from bitmap fonts stored as app assets. The constructor reads an index file of
 * "size,file;" entries into fontList. Each entry's glyph table and image strip are loaded the
 * first time stringWidth, getFontHeight or drawString needs them. Each character is matched to a
 * glyph record, and getCharInfo shifts that record index to a contextual form from the
 * neighbouring characters. drawString then copies each glyph's pixels from the strip, recolours
 * them and draws them one after another.
 */
package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.util.StringUtils;

import java.io.InputStream;
import java.util.Vector;

public class MyTypeface {
	/**
	 * Paint handed to Canvas.drawBitmap for every glyph drawn by drawString.
	 */
	public MyPaint paint = null;
	/**
	 * ARGB value written over every non-zero pixel of a glyph in drawString; zero (transparent)
	 * pixels are left unchanged.
	 */
	int color;
	public String path = "";
	/**
	 * One glyph record: ch is compared with the bytes from MyLib.unicodeToAnsi, pos is the glyph's
	 * x offset in the strip image and w its width in pixels.
	 */
	class CharInfo {
		byte ch = 0;
		int code = 0;
		int pos = 0;
		byte w = 0;
	}

	/**
	 * One font size; charList holds glyph records in file order, and getCharInfo relies on a
	 * letter's contextual forms following its base record consecutively.
	 */
	class FontInfo {
		boolean isLoad = false;
		int fontSize = 0;
		String fontFile = null;
		int height = 0;
		int maxWidth = 0;
		Bitmap fontImage = null;
		Vector charList = new Vector();

		public FontInfo () {
		}
		public FontInfo (int fontSize,String fontFile) {
			this.fontSize = fontSize;
			this.fontFile = fontFile;
		}
		// Picks the contextual glyph form from the neighbouring characters
		public CharInfo getCharInfo (String text,short[] posList,int index) {
			// letters that connect to the following letter
			String tbl1 = "\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u0643\u06af\u0644\u0645\u0646\u0647\u06cc\u064a\u0626";
			// letters that accept a connection from the preceding letter
			String tbl2 = "\u0627\u0628\u067e\u062a\u062b\u062c\u0686\u062d\u062e\u062f\u0630\u0631\u0632\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642\u06a9\u0643\u06af\u0644\u0645\u0646\u0648\u0647\u06cc\u064a\u0626";
			// letters that never connect forward
			String tbl3 = "\u0622\u062f\u0630\u0631\u0632\u0698\u0627\u0648";
			char curCh = text.charAt(index);
			char leftCh = 0,rightCh = 0;
			// rightCh is the previous character in string order and leftCh the next one; either
			// stays 0 at the string ends.
			if (index > 0)
				rightCh = text.charAt(index - 1);
			if (index < posList.length - 1)
				leftCh = text.charAt(index + 1);
			boolean bRightConnect = tbl1.indexOf(rightCh) >= 0,bLeftConnect = false;
			if (tbl3.indexOf(curCh) < 0)
				bLeftConnect = tbl2.indexOf(leftCh) >= 0;
			// Delta picks the form: both sides connecting gives 3, only the previous 1, only the
			// next 2, neither 0; e.g. base record 40 with both neighbours connecting returns
			// record 43.
			int delta = 0;
			if (bLeftConnect && bRightConnect)
				delta = 3;
			else if (!bLeftConnect && bRightConnect)
				delta = 1;
			else if (bLeftConnect && !bRightConnect)
				delta = 2;
			// For these two code points a delta of 2 or 3 drops to 0 or 1, so only two forms are
			// used for them.
			if ((curCh == 0x0637 || curCh == 0x0638) && delta > 1)
				delta -= 2;
			// Characters below 128 always use their base record; an offset past the end of
			// charList also falls back to it.
			if (curCh < 128)
				delta = 0;
			if (posList[index] + delta >= charList.size())
				delta = 0;
			return (CharInfo) charList.elementAt(posList[index] + delta);
		}
	}

	/**
	 * Builds the typeface from the index file at path; no caching, so each call rereads it.
	 */
	static MyTypeface createFromResource (String path) {
		MyTypeface tf = new MyTypeface(path);
		return tf;
	}

	/**
	 * Recomputed by every drawString call from the glyphs it matches.
	 */
	private boolean isRightToLeft = true;
	/**
	 * Lookups take the first entry whose size is at least the requested size, so the index should
	 * list sizes in ascending order.
	 */
	Vector fontList = new Vector();

	public MyTypeface (String path) {
		this.path = path;
		// Reads as many bytes as available() reports in a single read; any exception is swallowed,
		// leaving fontList with the entries completed before it.
		try {
			InputStream inFile = UiEngine.activity.getAssets().open(path);
			int size = inFile.available();
			byte[] buf = new byte[size];
			inFile.read(buf);
			String info = new String(buf);
			size = info.length();
			int ch;
			String tmpStr = "";
			FontInfo fi = null;
			// Characters of code 32 or less are skipped; e.g. "12,a.dat;16,b.dat;" yields two
			// entries with sizes 12 and 16.
			for (int i = 0;i < size;i++) {
				ch = info.charAt(i);
				if (ch == ',') {
					fi = new FontInfo();
					fi.fontSize = Integer.valueOf(tmpStr);
					tmpStr = "";
				} else if (ch == ';') {
					fi.fontFile = tmpStr;
					fontList.addElement(fi);
					tmpStr = "";
				} else if (ch > 32)
					tmpStr += String.valueOf((char) ch);
			}
			inFile.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the summed glyph widths of text in pixels, using the same size choice and contextual
	 * forms as drawString.
	 */
	public int stringWidth (int fontSize,String text) {
		int count = fontList.size();
		int ww = 0,i = 0,ch = 0;
		FontInfo fi = null;
		for (i = 0;i < count;i++) {
			fi = (FontInfo) fontList.elementAt(i);
			if (fi.fontSize >= fontSize)
				break;
		}
		// With no size large enough, the first entry is used; an empty fontList makes elementAt
		// throw.
		if (i == count)
			fi = (FontInfo) fontList.elementAt(0);
		if (fi != null) {
			if (!fi.isLoad)
				loadFont(fi);
			byte[] charList = MyLib.unicodeToAnsi(text);
			int j,len = text.length();
			CharInfo ci;
			int size = fi.charList.size();
			short[] posList = new short[len];
			// Linear search of the glyph table for each byte; a byte with no record maps to record
			// 0.
			for (i = 0;i < len;i++) {
				ch = charList[i];
				for (j = 0;j < size;j++) {
					ci = (CharInfo) fi.charList.elementAt(j);
					if (ch == ci.ch) {
						posList[i] = (short) j;
						break;
					}
				}
				if (j == size)
					posList[i] = 0;
			}
			for (i = len - 1;i >= 0;i--) {
				ci = fi.getCharInfo(text,posList,i);
				ww += ci.w; 
			}
		}
		return ww;
	}
	/**
	 * Unlike stringWidth and drawString, this does not fall back to the first entry and returns -1
	 * when no size is large enough.
	 */
	public int getFontHeight (int fontSize) {
		int count = fontList.size();
		int i = 0,h = -1;
		FontInfo fi = null;
		for (i = 0;i < count;i++) {
			fi = (FontInfo) fontList.elementAt(i);
			if (fi.fontSize >= fontSize)
				break;
		}
		if (i < count) {
			if (!fi.isLoad)
				loadFont(fi);
			h = fi.height;
		}
		return h;
	}
	public void drawString (int fontSize,Canvas canvas,String text,int x,int y) {
		int count = fontList.size();
		int i = 0,ch;
		FontInfo fi = null;
		for (i = 0;i < count;i++) {
			fi = (FontInfo) fontList.elementAt(i);
			if (fi.fontSize >= fontSize)
				break;
		}
		if (i == count)
			fi = (FontInfo) fontList.elementAt(0);
		if (fi != null) {
			if (!fi.isLoad)
				loadFont(fi);
			byte[] charList = MyLib.unicodeToAnsi(text);
			int j,len = text.length();
			CharInfo ci;
			int size = fi.charList.size();
			short[] posList = new short[len];
			// Text counts as right-to-left when any matched byte is negative, which means an
			// unsigned value above 127.
			isRightToLeft = false;
			for (i = 0;i < len;i++) {
				ch = charList[i];
				for (j = 0;j < size;j++) {
					ci = (CharInfo) fi.charList.elementAt(j);
					if (ch == ci.ch) {
						posList[i] = (short) j;
						if (ch < 0)
							isRightToLeft = true;
						break;
					}
				}
				if (j == size)
					posList[i] = 0;
			}
			char[] tmpText = text.toCharArray(); 
			char c;
			// In right-to-left text, reverse each run of Latin characters so it still reads left to right
			for (i = 0;isRightToLeft && i < len;i++) {
				if (tmpText[i] < 128 && tmpText[i] > 32) {
					// A Latin run ends at the end of the string, a space or a character above 128;
					// its posList entries and characters are swapped in step so the two arrays
					// stay aligned.
					for (j = i;j <= len;j++)
						if (j == len || tmpText[j] > 128 || tmpText[j] == 32) {
							// E.g. "xABy" with x and y non-Latin becomes "xBAy"; drawn from the
							// last index down, the output shows y, A, B, x from left to right, so
							// "AB" still reads left to right.
							int k = j - i;
							for (int m = 0;m < k / 2;m++) {
								c = (char) posList[i + m];
								posList[i + m] = posList[j - m - 1];
								posList[j - m - 1] = (short) c;
								c = tmpText[i + m];
								tmpText[i + m] = tmpText[j - m - 1];
								tmpText[j - m - 1] = c;
							}
							// Setting i to j, plus the loop's i++, skips the character that ended
							// the run.
							i = j;
							break;
						}
				}
			}
			int xx = x,yy = y;
			// Sized for the widest glyph so every glyph fits; getPixels below uses a stride of
			// ci.w, so only the first w*height entries are filled.
			int[] rgbData = new int[fi.height * fi.maxWidth];
			Bitmap img;
			int size1;
			// Right-to-left glyphs are taken from the last index to the first while x still grows,
			// so the string's end lands at the left.
			if (isRightToLeft) {
				String s = String.valueOf(tmpText);
				for (i = len - 1;i >= 0;i--) {
					ci = fi.getCharInfo(s,posList,i);
					if (ci != null) {
						if (ci.w != 0) {
							// Copies a w-by-height block starting at x = ci.pos, y = 0 of the
							// strip; zero-width glyphs are neither drawn nor advance x.
							fi.fontImage.getPixels(rgbData,0,ci.w,ci.pos,0,ci.w,fi.height);
							size1 = ci.w * fi.height;
							for (j = 0;j < size1;j++)
								if (rgbData[j] != 0)
									rgbData[j] = color;
							img = Bitmap.createBitmap(rgbData,ci.w,fi.height,Bitmap.Config.ARGB_8888);
							canvas.drawBitmap(img,xx,yy,paint);
							xx += ci.w;
						}
					}
				}
			} else {
				for (i = 0;i < len;i++) {
					ci = fi.getCharInfo(text,posList,i);
					if (ci != null) {
						if (ci.w != 0) {
							fi.fontImage.getPixels(rgbData,0,ci.w,ci.pos,0,ci.w,fi.height);
							size1 = ci.w * fi.height;
							for (j = 0;j < size1;j++)
								if (rgbData[j] != 0)
									rgbData[j] = color;
							img = Bitmap.createBitmap(rgbData,ci.w,fi.height,Bitmap.Config.ARGB_8888);
							canvas.drawBitmap(img,xx,yy,paint);
							xx += ci.w;
						}
					}
				}
			}
		}
	}

	/**
	 * Glyph table layout: one height byte, then 6-byte records of ch, code (2 bytes, low first),
	 * pos (2 bytes, low first) and w; the strip image is the same asset name with ".dat" replaced
	 * by ".png".
	 */
	public void loadFont (FontInfo fi) {
		try {
			InputStream inFile = UiEngine.activity.getAssets().open("font/" + fi.fontFile);
			int size;
			int i = 0;
			// The byte cast makes heights above 127 negative.
			fi.height = (byte) inFile.read();
			String fontFile = StringUtils.replace("font/" + fi.fontFile,".dat",".png");
			InputStream inFile1 = UiEngine.activity.getAssets().open(fontFile);
			fi.fontImage = BitmapFactory.decodeStream(inFile1);
			size = inFile.available();
			while (i < size) {
				CharInfo ci = new CharInfo();
				ci.ch = (byte) inFile.read();
				ci.code = inFile.read() | (inFile.read() << 8);
				ci.pos = inFile.read() | (inFile.read() << 8);
				ci.w = ((byte) inFile.read());
				// Widths ending in 7 modulo 8 are reduced by one, e.g. 15 becomes 14.
				if (ci.w % 8 == 7)
					ci.w--;
				if (ci.w > fi.maxWidth)
					fi.maxWidth = ci.w;
				fi.charList.addElement(ci);
				i += 6;
			}
			// Set only after the whole table has been read, so a failed load is tried again on the
			// next use.
			fi.isLoad = true;
			inFile.close();
			inFile1.close();
		} catch (Exception e) {
		}
	}
}
