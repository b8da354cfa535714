/*
 * String helpers for substring replacement, thousands separators and decoding a byte range.
 */
package com.util;

public class StringUtils {
	public static String replace (String str, String from, String to) {
			// Replace all occurrences from str
			String tmpStr = str;

			for (;;) {
				int pos = tmpStr.indexOf(from);
				if (pos < 0)
					return tmpStr;
				tmpStr = str.substring(0, pos) + to;
				pos += from.length();
				tmpStr += str.substring(pos);
				str = tmpStr;
			}
	}
	
	public static String digitize(String str) {
		// Insert a comma before every group of three digits from the right
		String tmpStr = str;
		int len = tmpStr.length();
		int j=1;
		// For "1234567", commas go in at index 4, then index 1, giving "1,234,567"; working right
		// to left keeps the earlier indices valid.
		for (int i=len-1;i>0; i--) {
			if (j%3==0) {
				tmpStr = tmpStr.substring(0,i) + "," + tmpStr.substring(i);
			}
			j++;
		}
		return tmpStr;
	}
	
	public static String getString(byte[] data, int index, int count) {
		String str="";
		// A count of 0 means the rest of the array from index; out-of-range requests return an
		// empty string.
		if (count == 0)
			count = data.length - index;
		if (count >= 0 && data.length  >= index + count) {
		byte[] buf = new byte[count];
		System.arraycopy(data, index, buf, 0, count);
		str = new String(buf);
		}
		return str;
	}
	
}
