/*
 * Element type that adds nothing to UiElement beyond a no-argument constructor.
 */
package com.lanvetor;

public class UiBackground extends UiElement {
	public UiBackground () {
	}
}
