package com.lanvetor;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Drawing thread of the Panel: while running, it draws the panel into the surface whenever a
 * repaint is pending, then sleeps one timer interval.
 */
public class CanvasThread extends Thread {
	private final SurfaceHolder surfaceHolder;
	private final Panel panel;
	private volatile boolean running = false;

	public CanvasThread(SurfaceHolder surfaceHolder, Panel panel) {
		this.surfaceHolder = surfaceHolder;
		this.panel = panel;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		while (running) {
			if (panel.repaint > 0) {
				Canvas canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					try {
						synchronized (surfaceHolder) {
							panel.onDraw(canvas);
						}
					} finally {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			try {
				sleep(UiEngine.TIME_INTERVAL);
			} catch (InterruptedException e) {
			}
		}
	}
}
