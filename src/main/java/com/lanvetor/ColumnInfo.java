/*
 * Keeps a growable list of column strings. Reading past the end gives an empty string, and writing
 * past the end pads the gap with empty strings.
 */
package com.lanvetor;

import java.util.Vector;

public class ColumnInfo {
	Vector columnInfo = new Vector();

	public String getItemText(int index) {
		if (index < columnInfo.size())
			return (String) columnInfo.elementAt(index);

		return "";
	}

	public void setItemText(int index, String value) {
		int n = columnInfo.size();

		if (index < n) {
			columnInfo.setElementAt(value, index);
		} else {
			for (int j = n; j < index; j++) {
				columnInfo.addElement("");
			}
			// Only appended values are trimmed. A value set over an existing slot is stored as
			// given.
			columnInfo.addElement(value.trim());
		}
	}
}
