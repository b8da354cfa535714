/*
 * Gathers static helpers that the rest of the app calls. One group converts little-endian integers
 * to and from byte arrays. Another reads asset text and converts between single-byte text and
 * Unicode through fixed 128-entry tables for bytes 0x80 to 0xFF. The last group splits text into
 * lines, either by measuring with a MyPaint and padding spaces to widen lines, or by cutting at
 * the space nearest the middle.
 */
package com.lanvetor;

import android.graphics.Rect;

import java.io.InputStream;

public class MyLib {

	/**************************************************************
	 * shortをバイト列に変換する
	 **************************************************************/
	public static byte[] shortToByteArray(int src) {
		byte[] dst = new byte[2];

		// Low byte comes first, so 0x1234 gives {0x34, 0x12}. Bits above 16 are dropped.
		dst[0] = (byte) (src & 0xff);
		dst[1] = (byte) ((src >> 8) & 0xff);

		return dst;
	}

	/**************************************************************
	 * バッファからInt値を読み出す
	 **************************************************************/
	public static int readIntFromBuf(byte[] buf, int offset) {
		// Masking to 7 bits and adding 128 back for negative bytes gives each byte's unsigned
		// value from 0 to 255. The bytes are combined little-endian, so {0x01,0,0,0x80} gives
		// 0x80000001. The buffer needs four bytes from offset.
		int iValue_1 = buf[offset + 0] & 0x7f;
		int iValue_2 = buf[offset + 1] & 0x7f;
		int iValue_3 = buf[offset + 2] & 0x7f;
		int iValue_4 = buf[offset + 3] & 0x7f;

		if (buf[offset + 0] < 0) {
			iValue_1 += 128;
		}
		if (buf[offset + 1] < 0) {
			iValue_2 += 128;
		}
		if (buf[offset + 2] < 0) {
			iValue_3 += 128;
		}
		if (buf[offset + 3] < 0) {
			iValue_4 += 128;
		}
		return iValue_1 | (iValue_2<<8) | (iValue_3<<16) | (iValue_4<<24);
	}

	/**************************************************************
	 * バッファからshort値を読み出す
	 **************************************************************/
	public static int readShortFromBuf(byte[] buf, int offset) {
		// Uses the same unsigned rebuild over two bytes, so {0xFF,0x01} gives 255 | 256 = 511,
		// always in the range 0 to 65535.
		int iValue_1 = buf[offset + 0] & 0x7f;
		int iValue_2 = buf[offset + 1] & 0x7f;

		if (buf[offset + 0] < 0) {
			iValue_1 += 128;
		}
		if (buf[offset + 1] < 0) {
			iValue_2 += 128;
		}
		return iValue_1 | (iValue_2<<8);
	}

	/**************************************************************
	 * assets内のANSIテキストファイル読み込み
	 **************************************************************/
	public static String readTextFromFile(String filename) {
		InputStream buffin;
		String text = "";

		try {
			// Needs UiEngine.activity to be set. It reads as many bytes as available() reports in
			// one read call, and any exception returns the empty starting text.
			buffin = UiEngine.activity.getAssets().open(filename);
			byte[] tbuf = new byte[buffin.available()];

			buffin.read(tbuf);
			text = ansiToUnicode(tbuf, -1);

			buffin.close();
		} catch (Exception e) {
		}

		return text;
	}

	/**************************************************************
	 * byte を符号なし int に変換する
	 **************************************************************/
	public static int byteToInt(byte bValue) {
		// For example, (byte)0xF0 gives 240 instead of -16.
		return bValue & 0xFF;
	}

	/**************************************************************
	 * ANSIのバイト配列をUnicode文字列に変換する
	 **************************************************************/
	public static String ansiToUnicode(byte[] buffer, int sz) {
		// Holds 128 entries, one for each byte from 0x80 to 0xFF, looked up with the byte value
		// minus 0x80.
		int cnvTable[] = { 0x20AC, 0x067E, 0x201A, 0x0192, 0x201E, 0x2026, 0x2020, 0x2021, 0x02C6, 0x2030, 0x0679, 0x2039, 0x0152, 0x0686, 0x0698, 0x0688, 0x06AF,
				0x2018, 0x2019, 0x201C, 0x201D, 0x2022, 0x0640, 0x2014, 0x0643, 0x2122, 0x0698, 0x203A, 0x0153, 0x200C, 0x200D, 0x06BA, 0x00A0, 0x060C, 0x00A2,
				0x00A3, 0x00A4, 0x00A5, 0x00A6, 0x00A7, 0x00A8, 0x00A9, 0x06BE, 0x00AB, 0x00AC, 0x00AD, 0x00AE, 0x00AF, 0x00B0, 0x00B1, 0x00B2, 0x00B3, 0x00B4,
				0x00B5, 0x00B6, 0x00B7, 0x00B8, 0x00B9, 0x061B, 0x00BB, 0x00BC, 0x00BD, 0x00BE, 0x061F, 0x06C1, 0x0621, 0x0622, 0x0623, 0x0624, 0x0625, 0x0626,
				0x0627, 0x0628, 0x0629, 0x062A, 0x062B, 0x062C, 0x062D, 0x062E, 0x062F, 0x0630, 0x0631, 0x0632, 0x0633, 0x0634, 0x0635, 0x0636, 0x00D7, 0x0637,
				0x0638, 0x0639, 0x063A, 0x0640, 0x0641, 0x0642, 0x0643, 0x00E0, 0x0644, 0x00E2, 0x0645, 0x0646, 0x0647, 0x0648, 0x00E7, 0x00E8, 0x00E9, 0x00EA,
				0x00EB, 0x0649, 0x06CC, 0x00EE, 0x00EF, 0x064B, 0x064C, 0x064D, 0x064E, 0x00F4, 0x064F, 0x0650, 0x00F7, 0x0651, 0x00F9, 0x0652, 0x00FB, 0x00FC,
				0x200C, 0x0020, 0x06D2 };

		int i, j, unicode;
		char[] uniBuf;

		// An sz of -1 converts the whole buffer.
		if (sz == -1)
			sz = buffer.length;

		uniBuf = new char[sz];

		for (i = 0; i < sz; i++) {
			// i keeps the position where conversion stopped, and the substring below cuts uniBuf
			// there.
			if (buffer[i] == 0)
				break;

			j = buffer[i] & 0xFF;
			if (j < 0) {
				j = (j & 0x7F) + 0x80;
			}

			if (j < 128) {
				unicode = j;
			} else if (j == 160) {
				unicode = ' ';
			} else {
				unicode = cnvTable[j - 0x80];
			}

			uniBuf[i] = (char) unicode;
		}

		String text = String.valueOf(uniBuf);

		// The text ends at a zero byte.
		return text.substring(0, i);
	}

	/**************************************************************
	 * 文字配列をバイト配列に変換する
	 **************************************************************/
	public static byte[] unicodeToAnsi(String text) {
		int i, j, c;
		byte[] ansiBuf;
		
		// Reverse table, searched for each character above 127, where the index found plus 0x80 is
		// the output byte.
		int cnvTable[] = {
		0x20AC,0x067E,0x201A,0x0192,0x201E,0x2026,0x2020,0x2021,
		0x02C6,0x2030,0x0679,0x2039,0x0152,0x0686,0x0698,0x0688,
		0x06AF,0x2018,0x2019,0x201C,0x201D,0x2022,0x2013,0x2014,
		0x0643,0x2122,0x0691,0x203A,0x0153,0x200C,0x200D,0x06BA,
		0x00A0,0x060C,0x00A2,0x00A3,0x00A4,0x00A5,0x00A6,0x00A7,
		0x00A8,0x00A9,0x06BE,0x00AB,0x00AC,0x00AD,0x00AE,0x00AF,
		0x00B0,0x00B1,0x00B2,0x00B3,0x00B4,0x00B5,0x00B6,0x00B7,
		0x00B8,0x00B9,0x00BA,0x00BB,0x00BC,0x00BD,0x00BE,0x061F,
		0x06C1,0x0621,0x0622,0x0623,0x0624,0x0625,0x0626,0x0627,
		0x0628,0x0629,0x062A,0x062B,0x062C,0x062D,0x062E,0x062F,
		0x0630,0x0631,0x0632,0x0633,0x0634,0x0635,0x0636,0x00D7,
		0x0637,0x0638,0x0639,0x063A,0x0640,0x0641,0x0642,0x06A9,
		0x00E0,0x0644,0x00E2,0x0645,0x0646,0x0647,0x0648,0x00E7,
		0x00E8,0x00E9,0x00EA,0x00EB,0x0649,0x06CC,0x00EE,0x00EF,
		0x064B,0x064C,0x064D,0x064E,0x00F4,0x064F,0x0650,0x00F7,
		0x0651,0x00F9,0x0652,0x00FB,0x00FC,0x200E,0x200F,0x06D2 
		};
		
		int sz = text.length();
		// Writes one byte per character, so the output length equals text.length().
		ansiBuf = new byte[sz];
		
		for (i = 0; i < sz; i++) {
			c = text.charAt(i);

			if (c == 0x200C)
				ansiBuf[i] = 0x20;
			if (c < 128) {
				ansiBuf[i] = (byte) c;
			} else {
				// A linear scan where the first match wins. For example, 0x20AC is found at j = 0
				// and becomes byte 0x80.
				for (j = 0; j < 128; j++) {
					if (c == cnvTable[j])
						break;
				}

				if (j < 128) {
					 c = j + 0x80;
					ansiBuf[i] = (byte) c;
				} else {
					// Characters with no table entry become a space.
					ansiBuf[i] = (byte) 0x20;
				}

			}
		}

		return ansiBuf;
	}

	/**************************************************************
	 * ラインブレークの計算
	 **************************************************************/
	public static class WrapTextInfo {
		/**
		 * lineArray has room for 200 lines, but wrapText stops at 50. height sums the heights of
		 * lines ended by overflow or an explicit break. endX is where the last measured text ends.
		 * count is the number of lines stored.
		 */
		String[] lineArray = new String[200];
		int height = 0;
		int endX = 0;
		int count = 0;
	}

	/**
	 * Adds printable characters to txt one at a time and remembers the last break point k, which
	 * is a space, a period, U+060C, a hyphen, or a backslash-n pair. When txt is too wide, when
	 * the text ends, or when a break is explicit, it stores txt up to k, trimmed and padded, and
	 * resumes scanning after k. The first line is given only maxWidth - startX.
	 */
	public static WrapTextInfo wrapText(String text, MyPaint paint, int maxWidth, int startX, WrapTextInfo info) {
		int i, k = 0, spcWidth;
		boolean wrap;
		String line, endOfLineSym = " .\u060c-";
		String txt = "";

		if (info == null) {
			info = new WrapTextInfo();
		}

		wrap = false;
		Rect r = new Rect();

		spcWidth = paint.getTextWidth(" ");
		// The added backslash-n makes the last segment leave through the same flush path as an
		// explicit break.
		String txt1 = text + "\\n";
		int sz = txt1.length();

		for (i = 0; i < sz; i++) {
			String ch = txt1.substring(i, i + 1);

			if (endOfLineSym.indexOf(ch) >= 0) {
				k = i;
			}

			// A backslash only sets wrap, and the character after it is not added to txt. Only an
			// 'n' there forces a flush.
			if (ch.equals("\\")) {
				wrap = true;
			} else if (wrap) {
				k = i;
			} else if (ch.equals("\n")) {
				// 実改行は "\n" 制御と同じ扱いにする
				wrap = true;
				ch = "n";
				k = i;
			} else if (ch.charAt(0) >= 32) {
				txt = txt + ch;
			}

			r = paint.getTextBounds(txt, 0, txt.length());

			if (r.width() > ((info.count == 0) ? maxWidth - startX : maxWidth) || i == sz - 1 || (wrap && ch.equals("n"))) {
				if (i == sz - 1)
					k = i;
				// A word wider than a later line, with no break in this line, is cut before ch.
				if (k > 0 && i - k >= txt.length())
					k = (txt.length() > 1) ? i - 1 : i;

				if (k > 0) {
					// Removes the characters scanned after k. For "hello world" overflowing at 'r'
					// (i = 8, k = 5), the line is "hello " trimmed to "hello", and scanning
					// resumes at 'w'.
					line = txt.substring(0, txt.length() - (i - k));
					line = line.trim();

					int pxW = paint.getTextWidth(line);
					StringBuffer buf = new StringBuffer(line);
					int len = buf.length();
					// 空白を挿入して行幅を揃える
					for (int x = 0; !ch.equals("n") && sz > 100 && pxW < maxWidth && line.indexOf(' ') >= 0;) {
						if (buf.charAt(x) == ' ') {
							buf.insert(x, ' ');
							x += 3;
							len++;
							pxW += spcWidth;
						} else
							x++;
						if (x >= len)
							x = 0;
					}
					info.lineArray[info.count] = buf.toString();
				}

				// Without a break point, a first line ends the loop, and a later one sets i to -1
				// so the next pass starts at index 0.
				if (k > 0) {
					i = k;
				} else if (info.count == 0) {
					break;
				} else {
					i = -1;
				}

				// Height grows and startX resets only on overflow or an explicit break, so a final
				// short line leaves endX where following text could continue.
				if (r.width() > ((info.count == 0) ? maxWidth - startX : maxWidth) || ch.equals("n")) {
					info.height += r.height();
					startX = 0;
				}
				info.endX = r.width() + startX;

				if (!txt.equals("")) {
					info.count++;
					// Stops after 50 lines even though lineArray holds 200.
					if (info.count == 50)
						break;
					txt = "";
				}
			}

			// wrap only records whether the previous character was a backslash.
			if (ch.equals("\\")) {
				wrap = true;
			} else {
				wrap = false;
			}

		}
		return info;
	}

	/**
	 * Splits line at the space nearest its middle into lineArray[0] and [1], and returns 2, or
	 * returns 1 with the whole line in [0]. For "ab cd ef", avg = 4, p1 = 2 and p2 = 1, so the
	 * split is "ab cd" and "ef". lineArray needs two slots.
	 */
	public static int wrapText(String line, String[] lineArray) {
		int i, avg, p1, p2, lineNum;

		lineNum = 1;

		int sz = line.length();

		avg = sz / 2;
		p1 = p2 = 0;

		for (i = avg; i > 0; i--) {
			if (line.charAt(i) == ' ')
				break;
			p1++;
		}
		// 100 marks "no space on this side". The backward scan never tests index 0, and an empty
		// line sets both markers and returns 1 with "".
		if (i == 0)
			p1 = 100;

		for (i = avg; i < sz; i++) {
			if (line.charAt(i) == ' ')
				break;
			p2++;
		}
		if (i == sz)
			p2 = 100;

		if (p1 == 100 && p2 == 100) {
			lineArray[0] = line;
		} else {
			if (p1 <= p2) {
				lineArray[0] = line.substring(0, avg - p1);
				lineArray[1] = line.substring(avg - p1 + 1);
			} else {
				lineArray[0] = line.substring(0, avg + p2);
				lineArray[1] = line.substring(avg + p2 + 1);
			}
			lineNum++;
		}

		return lineNum;
	}

}
