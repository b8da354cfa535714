package com.lanvetor;

import java.util.HashMap;

/**
 * Base element whose settings are string properties parsed from "name=value" lines.
 */
public class UiObject {

	public boolean visible = true;

	public String name = "";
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
		if (retVal == null) retVal = defVal;
		// A missing property falls back to the default, and that default is also passed through
		// evaluteStr.
		return evaluteStr(retVal);
	}

	/**
	 * Fixed expression names become computed or fixed values, "$(" expressions become "false", and
	 * anything else is returned unchanged; null gives "".
	 */
	public String evaluteStr(String exp) {
		String str = exp;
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
		// Both "0" and "" return defVal, e.g. defVal 5 with "0" gives 5; non-numeric text throws
		// NumberFormatException.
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
		// Only the exact text "true" is true; any other non-empty value is false.
		if (!elemValue.equals("")) value = (elemValue.equals("true"));
		return value;
	}
	public int getHexProperty(String propName) {
		return getHexProperty(propName, 0);
	}
	public int getHexProperty(String propName, int defVal) {
		int value = defVal;
		String val = this.getProperty(propName);
		// Parsed as base-16 without a prefix, e.g. "ff0000" gives 16711680; values above 7fffffff,
		// such as "ffffffff", throw.
		if (!val.equals("")) value = Integer.parseInt(val, 16);
		return value;
	}

	/**
	 * Names from different groups share codes, so a result only has meaning for the property it
	 * was read from; unknown names keep defVal.
	 */
	public int getConstProperty(String propName, int defVal) {
		int retVal = defVal;
		String elemValue = getProperty(propName);
		if (!elemValue.equals("")) {
			if (elemValue.equals("PLAIN"))
				retVal = 1;
			else if (elemValue.equals("BOLD"))
				retVal = 2;
			else if (elemValue.equals("ITALIC"))
				retVal = 3;
			else if (elemValue.equals("UNDERLINE"))
				retVal = 4;
			else if (elemValue.equals("SMALL"))
				retVal = 1;
			else if (elemValue.equals("MEDIUM"))
				retVal = 2;
			else if (elemValue.equals("LARGE"))
				retVal = 3;
			else if (elemValue.equals("SYSTEM"))
				retVal = 1;
			else if (elemValue.equals("MONOSPACE"))
				retVal = 2;
			else if (elemValue.equals("FACE_PROPORCIONAL"))
				retVal = 3;
			else if (elemValue.equals("BITMAP"))
				retVal = 4;
			else if (elemValue.equals("LANG_EN"))
				retVal = 2;
			else if (elemValue.equals("LANG_FA"))
				retVal = 1;
			else if (elemValue.equals("TEXT"))
				retVal = 2;
			else if (elemValue.equals("NUMBER"))
				retVal = 3;
			else if (elemValue.equals("DATE"))
				retVal = 4;
			else if (elemValue.equals("TIME"))
				retVal = 5;
			else if (elemValue.equals("BINARY_SMS"))
				retVal = 1;
			else if (elemValue.equals("TEXT_SMS"))
				retVal = 2;
		}
		return retVal;
	}

	public String getFileProperty(String propName) {
		return getFileProperty(propName, "");
	}

	public String getFileProperty(String propName, String defVal) {
		String elemValue = this.getProperty(propName);
		// The first character is dropped, e.g. "/a.png" gives "a.png".
		if (elemValue.length() > 0)
			elemValue = elemValue.substring(1);
		else elemValue = defVal;
		return elemValue;
	}

	public void addProperty(String text) {
		// Splits at the first '=', drops an "int " or "string " type prefix, and replaces quotes
		// with spaces before trimming.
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
			String value = text.substring(pos + 1).replace("\"", " ").trim();
			// Only the first character is checked; when it is below 255, each char is truncated to
			// a byte and converted with ansiToUnicode.
			if ((value.length() > 0)
					&& (value.charAt(0) < 255)
					&& (property.equals("text"))) {
					byte[] buf = new byte[value.length()];
					for (int i = 0; i < value.length(); i++) buf[i] = (byte)value.charAt(i);
					value = MyLib.ansiToUnicode(buf, -1);
					StringBuffer buf2 = new StringBuffer(value);
					value = buf2.toString();
			}
			this.properties.put(property, value);
		} else if (text != "") {
			String s = text.trim();
			this.properties.put(s, s);
		}
	}
	/**
	 * The prefix sets the X bits and the suffix the Y bits, e.g. "FIX_X_AUTO_Y" gives 1|32 = 33;
	 * unmatched non-empty text gives 0.
	 */
	public int getPosition(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			if (tempStr.startsWith("FIX_X"))
				retVal = 1;
			else if (tempStr.startsWith("RELATIVE_X"))
				retVal = 4;
			else if (tempStr.startsWith("AUTO_X"))
				retVal = 16;

			if (tempStr.endsWith("FIX_Y"))
				retVal |= 2;
			else if (tempStr.endsWith("RELATIVE_Y"))
				retVal |= 8;
			else if (tempStr.endsWith("AUTO_Y"))
				retVal |= 32;
		}
		return retVal;
	}
	public int getStrech(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			if (tempStr.startsWith("FIX_W"))
				retVal = 1;
			else if (tempStr.startsWith("RELATIVE_W"))
				retVal = 2;
			else if (tempStr.startsWith("AUTO_W"))
				retVal = 4;

			if (tempStr.endsWith("FIX_H"))
				retVal |= 8;
			else if (tempStr.endsWith("RELATIVE_H"))
				retVal |= 16;
			else if (tempStr.endsWith("AUTO_H"))
				retVal |= 32;
		}
		return retVal;
	}
	/**
	 * Vertical bits come from the prefix and horizontal ones from the suffix, e.g. "TOP_LEFT"
	 * gives 1|8 = 9.
	 */
	public int getAnchor(String propName, int defVal) {
		String tempStr = getProperty(propName);
		int retVal = defVal;
		if (!tempStr.equals("")) {
			retVal = 0;
			if (tempStr.startsWith("TOP"))
				retVal = 1;
			else if (tempStr.startsWith("VCENTER"))
				retVal = 2;
			else if (tempStr.startsWith("BOTTOM"))
				retVal = 4;

			if (tempStr.endsWith("LEFT"))
				retVal |= 8;
			else if (tempStr.endsWith("HCENTER"))
				retVal |= 16;
			else if (tempStr.endsWith("RIGHT"))
				retVal |= 32;
		}
		return retVal;
	}
}
