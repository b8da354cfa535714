/*
 * Element of kind "class" whose onKey never handles a key, always returning false.
 */
package com.lanvetor;

public class UiClass extends UiElement {
	public UiClass () {
		super ("class");
	}

	public boolean onKey (int state,int keyCode) {
		boolean retVal = false;
		return retVal;
	}
}
