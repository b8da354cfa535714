/*
 * A container that unloads itself once its timer tick count reaches its "time" property. It paints
 * its visible children.
 */
package com.lanvetor;

import android.graphics.Canvas;

public class UiSplash extends UiContainer {
	public int time = 0;
	
	public UiSplash() {
		super("splash");
	}

	public void initProperties() {
		super.initProperties();
		time = getIntProperty("time");
	}

	public void onTimer() {
		super.onTimer();
		if (time > 0 && timerTickCount >= time) {
			// time is reset to 0 so onUnload runs only once.
			time = 0;
			onUnload();
		}
	}
	
	public void doPaint(Canvas canvas) {
		for (int i=0; i<elemCount; ++i) {
			if (elemList[i].visible) {
				// Children are shown as selected only when the parent is selected or there is no
				// parent.
				if (parent != null && !parent.isSelected) elemList[i].isSelected = false;
				else elemList[i].isSelected = (selectedElem == i);
				elemList[i].doPaint(canvas);
			}
		}
	}
}
