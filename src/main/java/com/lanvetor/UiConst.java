/*
 * Shared constants: layout flags, alignment bits, SMS kinds, font faces, styles and sizes, XML
 * navigation, key codes, packet types, comparisons, input kinds and languages.
 */
package com.lanvetor;

public class UiConst {
	/**
	 * Flags from different groups reuse values, e.g. AUTO_Y and AUTO_H are both 0x20 and AUTO_W
	 * and RELATIVE_X are both 0x04, so a flag only means something in the field it is tested
	 * against.
	 */
	public static final int AUTO_X = 0x10;
	public static final int AUTO_Y = 0x20;
	public static final int AUTO_W = 0x04;
	public static final int AUTO_H = 0x20;
	public static final int RELATIVE_X = 0x04;
	public static final int RELATIVE_Y = 0x08;
	public static final int RELATIVE_W = 0x02;
	public static final int RELATIVE_H = 0x10;
	public static final int FIX_X = 0x01;
	public static final int FIX_Y = 0x02;
	public static final int FIX_WIDTH = 0x01;
	public static final int FIX_HEIGHT = 0x08;

	// constant for align property
	public static final int TOP = 1;
	/**
	 * Alignment values are distinct bits, so one vertical and one horizontal value can be combined
	 * with OR, e.g. TOP|LEFT = 9, and tested with & as UiButtonGrp does.
	 */
	public static final int VCENTER = 2;
	public static final int BOTTOM = 4;
	public static final int LEFT = 8;
	public static final int HCENTER = 0x10;
	public static final int RIGHT = 0x20;

	public static final byte SMS_TEXT = 2;
	public static final byte SMS_BINARY = 1;

	/**
	 * Face, style and size values are plain numbers starting at 1, not bits.
	 */
	public static final int FACE_SYSTEM = 1;
	public static final int FACE_MONOSPACE = 2;
	public static final int FACE_PROPORCIONAL = 3;
	public static final int FACE_BITMAP = 4;

	public static final int STYLE_PLAIN = 1;
	public static final int STYLE_BOLD = 2;
	public static final int STYLE_ITALIC = 3;
	public static final int STYLE_UNDERLINE = 4;

	public static final int SIZE_SMALL = 1;
	public static final int SIZE_MEDIUM = 2;
	public static final int SIZE_LARGE = 3;

	/**
	 * Direction values for XML navigation: child or next sibling.
	 */
	public static final int XML_CHILD = 1;
	public static final int XML_NEXT = 2;
	public static final int DATA_SIZE = 503;
	public static final int DEFAULT_HEX = 0;
	public static final int DEFAULT_INT = 0;
	public static final String DEFAULT_STR = "";

	/**
	 * KEY_UP equals KEY_UPARROW (2) and KEY_DOWN equals KEY_DOWNARROW (1), so a switch cannot tell
	 * them apart.
	 */
	public static final byte KEY_UPARROW = 2;
	public static final byte KEY_DOWNARROW = 1;
	public static final byte KEY_RIGHTSOFT = 16;
	public static final byte KEY_UP = 2;
	public static final byte KEY_DOWN = 1;
	public static final byte KEY_FIRE = 4;
	public static final byte KEY_SOFTLEFT = 8;

	/**
	 * Packet type codes run consecutively from 101 to 113.
	 */
	public static final byte PT_CONNECT = 101;
	public static final byte PT_DISCONNECT = 102;
	public static final byte PT_CONNECTED = 103;
	public static final byte PT_PACKET = 104;
	public static final byte PT_GETFILE = 105;
	public static final byte PT_PUTFILE = 106;
	public static final byte PT_GETDATA = 107;
	public static final byte PT_PUTDATA = 108;
	public static final byte PT_ENDDATA = 109;
	public static final byte PT_COMPLETE = 110;
	public static final byte PT_REGETDATA = 111;
	public static final byte PT_DECREASESPEED = 112;
	public static final byte PT_INCREASESPEED = 113;

	/**
	 * Comparison operators numbered 1 to 5.
	 */
	public static final byte EQUAL = 1;
	public static final byte GREAT_EQUAL = 2;
	public static final byte LESS_EQUAL = 3;
	public static final byte GREAT_THAN = 4;
	public static final byte LESS_THAN = 5;

	/**
	 * Input field kinds numbered 1 to 6.
	 */
	public static final byte INP_ALL = 1;
	public static final byte INP_TEXT = 2;
	public static final byte INP_NUMBER = 3;
	public static final byte INP_DATE = 4;
	public static final byte INP_TIME = 5;
	public static final byte INP_IP = 6;

	/**
	 * Language identifiers.
	 */
	public static final byte LANG_FA = 1;
	public static final byte LANG_EN = 2;
}
