/*
 * Invisible field element that adds order and length, read after the base element's properties.
 */
package com.lanvetor;

/**
 * User Interface Field class
 */
public class UiField extends UiElement{

	public int order = 0, length = 0;
	public String value = "";

	public UiField() {
		super("field");
		visible = false;
	}

	public void initProperties() {
		super.initProperties();

		order = getIntProperty("order", order);
		length = getIntProperty("length", length);
	}

}
