/*
 * Paints the visible children of a module and sets each one's selection flag. A child is shown as
 * selected only when it sits at selectedElem and the parent is either absent or selected itself.
 * initProperties reads host, port and SMS settings.
 */
package com.lanvetor;

import android.graphics.Canvas;

public class UiModule extends UiContainer {
	public UiModule() {
		super("module");
		this.isSelected = true;
	}

	public void doPaint(Canvas g) {
		if (inPaintMode) return;
		inPaintMode = true;

		
		for (int i = 0; i < this.elemCount; i++) {
			if (this.elemList[i].visible) {
				if ((parent != null) && (!parent.isSelected)) {
					this.elemList[i].isSelected = false;
				} else {
					this.elemList[i].isSelected = (this.selectedElem == i);
				}
				this.elemList[i].doPaint(g);
			}
		}		
		inPaintMode = false;
		// Counts down the panel's pending repaints after each paint and never lets the count go
		// below zero.
		if (--getUiEngine().panel.repaint <0 ) getUiEngine().panel.repaint = 0;
	}

	@Override
	public void initProperties() {
		super.initProperties();
		this.tcpHost = this.getProperty("hostname");
		this.tcpPort = this.getIntProperty("hostport");
		this.smsGateway = this.getProperty("smsgateway");
		this.smsType = this.getConstProperty("smstype", this.smsType);
	}
}
