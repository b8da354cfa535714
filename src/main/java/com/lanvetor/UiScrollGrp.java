/*
 * A container with the type name "scrollgrp" and no behaviour of its own.
 */
package com.lanvetor;

public class UiScrollGrp extends UiContainer {
	public UiScrollGrp() {
		super("scrollgrp");
	}
}
