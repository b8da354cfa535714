/*
 * Hidden element named "column", anchored at its centre at the origin.
 */
package com.lanvetor;

public class UiColumn extends UiElement {
	public UiColumn () {
		super ("column");
		visible = false;
		x = 0;
		y = 0;
		anchor = UiConst.HCENTER | UiConst.VCENTER;
	}
}
