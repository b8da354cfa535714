/*
 * Stores an element's settings as string key/value pairs parsed by addProperty from "key=value"
 * lines. Typed getters read that map as strings, decimal or hex integers, booleans, named
 * constants, or position, stretch and anchor flag sets. Every read goes through getProperty, which
 * passes the value through evaluteStr so that certain fixed expressions become date or time text.
 */
package com.lanvetor;

import java.util.HashMap;

public class UiObject {

	public boolean visible = true;

	public String name = "";
	/**
	 * Keys are property names with any leading "int " or "string " type word removed; values are
	 * the cleaned strings.
	 */
	HashMap<String,String> properties  = new HashMap<String,String>();

	void initProperties() {
		this.name = this.getProperty("name",this.name);
		this.visible = getBoolProperty("visible",this.visible);
	}

	String getProperty(String propName) {
		return getProperty(propName, "");
	}

	String getProperty(String propName, String defVal) {
		String retVal = properties.get(propName);
		// A missing key falls back to defVal, and the default also goes through evaluteStr, so it
		// can be substituted too.
		if (retVal == null) retVal = defVal;
		return evaluteStr(retVal);
	}

	public String evaluteStr(String exp) {
		String str = exp;
		// Only exact matches are replaced, some with clock values and some with fixed literals.
		// Any value starting with "$(" becomes "false", other strings come back unchanged, and
		// null gives "".
		if (exp == null)
			return "";
		else if (exp.equals("ShamsiDate()"))
			str = com.util.MyDate.getDate();
		else if (exp.equals("Time()"))
			str = com.util.MyDate.getTime();
		else if (exp.equals("ShamsiDate.year()"))
			str = "1391";
		else if (exp.equals("ShamsiDate.month()"))
			str = "2";
		else if (exp.equals("ShamsiDate.day()"))
			str = "3";
		else if (exp.equals("Time.hour()"))
			str = com.util.MyDate.getHour();
		else if (exp.equals("Time.minute()"))
			str = com.util.MyDate.getMinute();
		else if (exp.equals("Time.second()"))
			str = "15";
		else if (exp.equals("System.date()"))
			str = com.util.MyDate.getDate();
		else if (exp.equals("System.dateZero()"))
			str = com.util.MyDate.getDateZero();
		else if (exp.equals("System.dateTime()"))
			str = com.util.MyDate.getDateTime();
		else if (exp.startsWith("$("))
			str = "false";
		else if (exp.equals("recno"))
			;

		return str;
	}

	String getType() {
		String elemType = this.getProperty("elemtype");
		return elemType.toLowerCase();
	}
	public int getIntProperty(String propName) {
		return getIntProperty(propName, 0);
	}
	public int getIntProperty(String propName, int defVal) {
		int value = defVal;
		String elemValue = this.getProperty(propName);
		// Both "0" and an empty value return defVal; any other text that is not a decimal integer
		// makes Integer.valueOf throw NumberFormatException.
		if (!((elemValue.equals("0")) || (elemValue.equals(""))))
			value = Integer.valueOf(elemValue).intValue();
		return value;
	}
	boolean getBoolProperty(String propName) {
		return getBoolProperty(propName, true);
	}

	boolean getBoolProperty(String propName, boolean defVal) {
		boolean value = defVal;
		String elemValue = this.getProperty(propName);
		// Only the exact string "true" gives true, so "TRUE" or "yes" give false; only an empty
		// value keeps the default.
		if (!elemValue.equals("")) value = (elemValue.equals("true"));
		return value;
	}
	public int getHexProperty(String propName) {
		return getHexProperty(propName, 0);
	}
	public int getHexProperty(String propName, int defVal) {
		int value = defVal;
		String val = this.getProperty(propName);
		// Parsed as base 16 with no prefix: "ff00" gives 65280, while "0xff00", or values above
		// 7fffffff such as "ffffffff", throw NumberFormatException.
		if (!val.equals("")) value = Integer.parseInt(val, 16);
		return value;
	}

	public int getConstProperty(String propName, int defVal) {
		int retVal = defVal;
		String elemValue = getProperty(propName);
		// Names must match exactly; a non-empty unknown name leaves defVal.
		if (!elemValue.equals("")) {
			if (elemValue.equals("PLAIN"))
				retVal = UiConst.STYLE_PLAIN;
			else if (elemValue.equals("BOLD"))
				retVal = UiConst.STYLE_BOLD;
			else if (elemValue.equals("ITALIC"))
				retVal = UiConst.STYLE_ITALIC;
			else if (elemValue.equals("UNDERLINE"))
				retVal = UiConst.STYLE_UNDERLINE;
			else if (elemValue.equals("SMALL"))
				retVal = UiConst.SIZE_SMALL;
			else if (elemValue.equals("MEDIUM"))
				retVal = UiConst.SIZE_MEDIUM;
			else if (elemValue.equals("LARGE"))
				retVal = UiConst.SIZE_LARGE;
			else if (elemValue.equals("SYSTEM"))
				retVal = UiConst.FACE_SYSTEM;
			else if (elemValue.equals("MONOSPACE"))
				retVal = UiConst.FACE_MONOSPACE;
			else if (elemValue.equals("FACE_PROPORCIONAL"))
				retVal = UiConst.FACE_PROPORCIONAL;
			else if (elemValue.equals("BITMAP"))
				retVal = UiConst.FACE_BITMAP;
			else if (elemValue.equals("LANG_EN"))
				retVal = UiConst.LANG_EN;
			else if (elemValue.equals("LANG_FA"))
				retVal = UiConst.LANG_FA;
			else if (elemValue.equals("TEXT"))
				retVal = UiConst.INP_TEXT;
			else if (elemValue.equals("NUMBER"))
				retVal = UiConst.INP_NUMBER;
			else if (elemValue.equals("DATE"))
				retVal = UiConst.INP_DATE;
			else if (elemValue.equals("TIME"))
				retVal = UiConst.INP_TIME;
			else if (elemValue.equals("BINARY_SMS"))
				retVal = UiConst.SMS_BINARY;
			else if (elemValue.equals("TEXT_SMS"))
				retVal = UiConst.SMS_TEXT;
		}
		return retVal;
	}

	public String getFileProperty(String propName) {
		return getFileProperty(propName, "");
	}

	public String getFileProperty(String propName, String defVal) {
		String elemValue = this.getProperty(propName);
		// Drops the first character of the stored value, e.g. "/img.png" becomes "img.png"; an
		// empty value returns defVal.
		if (elemValue.length() > 0)
			elemValue = elemValue.substring(1);
		else elemValue = defVal;
		return elemValue;
	}

	public void addProperty(String text) {
		// Splits at the first '=', so any later '=' stays in the value.
		int pos = text.indexOf('=');
		if (pos >= 0) {
			String property = text.substring(0, pos);
			property = property.trim();
			int len = property.length();
			if ((len > 4) && (property.substring(0, 4).equals("int "))) {
				property = property.substring(4);
			}
			if ((property.length() > 7) && (property.substring(0, 7).equals("string "))) {
				property = property.substring(7);
			}
			// Double quotes become spaces before trimming, so "a"b" turns into a b.
			String value = text.substring(pos + 1).replace("\"", " ").trim();
			// For the "text" property whose first character is below 255, each character is cut to
			// its low byte and the bytes are decoded by MyLib.ansiToUnicode.
			if ((value.length() > 0)
					&& (value.charAt(0) < 255)
					&& (property.equals("text"))) {
					byte[] buf = new byte[value.length()];
					for (int i = 0; i < value.length(); i++) buf[i] = (byte)value.charAt(i);
					value = MyLib.ansiToUnicode(buf, -1);
			}
			this.properties.put(property, value);
		} else if (text != "") {
			// A line without '=' is stored as a flag whose value is its own trimmed text.
			String s = text.trim();
			this.properties.put(s, s);
		}
	}
	public int getPosition(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			// The prefix picks the X mode and the suffix ORs in the Y mode, e.g.
			// "RELATIVE_X,FIX_Y" gives RELATIVE_X | FIX_Y; a non-empty value matching neither
			// gives 0, not defVal.
			if (tempStr.startsWith("FIX_X"))
				retVal = UiConst.FIX_X;
			else if (tempStr.startsWith("RELATIVE_X"))
				retVal = UiConst.RELATIVE_X;
			else if (tempStr.startsWith("AUTO_X"))
				retVal = UiConst.AUTO_X;

			if (tempStr.endsWith("FIX_Y"))
				retVal |= UiConst.FIX_Y;
			else if (tempStr.endsWith("RELATIVE_Y"))
				retVal |= UiConst.RELATIVE_Y;
			else if (tempStr.endsWith("AUTO_Y"))
				retVal |= UiConst.AUTO_Y;
		}
		return retVal;
	}
	public int getStrech(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			// Uses the same prefix/suffix scheme: a leading "FIX_W" selects FIX_WIDTH and a
			// trailing "FIX_H" adds FIX_HEIGHT.
			if (tempStr.startsWith("FIX_W"))
				retVal = UiConst.FIX_WIDTH;
			else if (tempStr.startsWith("RELATIVE_W"))
				retVal = UiConst.RELATIVE_W;
			else if (tempStr.startsWith("AUTO_W"))
				retVal = UiConst.AUTO_W;

			if (tempStr.endsWith("FIX_H"))
				retVal |= UiConst.FIX_HEIGHT;
			else if (tempStr.endsWith("RELATIVE_H"))
				retVal |= UiConst.RELATIVE_H;
			else if (tempStr.endsWith("AUTO_H"))
				retVal |= UiConst.AUTO_H;
		}
		return retVal;
	}
	public int getAnchor(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			// The prefix gives the TOP, VCENTER or BOTTOM bit and the suffix adds LEFT, HCENTER or
			// RIGHT, so "VCENTER|HCENTER" sets both centre bits.
			if (tempStr.startsWith("TOP"))
				retVal = UiConst.TOP;
			else if (tempStr.startsWith("VCENTER"))
				retVal = UiConst.VCENTER;
			else if (tempStr.startsWith("BOTTOM"))
				retVal = UiConst.BOTTOM;

			if (tempStr.endsWith("LEFT"))
				retVal |= UiConst.LEFT;
			else if (tempStr.endsWith("HCENTER"))
				retVal |= UiConst.HCENTER;
			else if (tempStr.endsWith("RIGHT"))
				retVal |= UiConst.RIGHT;
		}
		return retVal;
	}
}
