/*
 * Surface view that hosts the UiEngine. onDraw lazily creates an off-screen bitmap the size of the
 * first canvas's clip bounds and initialises the engine with that size. Every draw then repaints
 * the engine into the bitmap and copies it to the screen. Touches go to the engine's current page,
 * and the surface callbacks start and stop the CanvasThread.
 */
package com.lanvetor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Panel extends SurfaceView implements SurfaceHolder.Callback {
	public CanvasThread canvasthread = null;
	Paint paint = new Paint();
	Bitmap bmp = null;
	Canvas bmpCanvas;
	int _x = 0,_y = 0;
	int xStartDrag = 0,yStartDrag = 0;
	UiEngine uiEngine = null;
	boolean inProcess = false;
	int repaint = 1;

	public Panel(Context context,AttributeSet attrs) {
		super(context,attrs);
		getHolder().addCallback(this);
		canvasthread = new CanvasThread(getHolder(),this);
		setFocusable(true);
	}

	public Panel(Context context) {
		super(context);
		// start() does the same registration as the AttributeSet constructor does inline.
		start();
	}

	public void start() {
		getHolder().addCallback(this);
		canvasthread = new CanvasThread(getHolder(),this);
		setFocusable(true);
	}
	public void stop() {
		getHolder().removeCallback(this);
		canvasthread.setRunning(false);
		setFocusable(false);
	}
	@Override
	public void onDraw(Canvas canvas) {
		// init runs only on the call that creates the bitmap, so uiEngine must be assigned before
		// the first draw to be initialised here.
		if (bmp == null) {
			Rect rect = canvas.getClipBounds();
			bmp = Bitmap.createBitmap(rect.width(),rect.height(),Bitmap.Config.ARGB_8888);
			bmpCanvas = new Canvas(bmp);
			if (uiEngine != null) {
				uiEngine.init(rect.width(),rect.height());
				uiEngine.panel = this;
			}
		}
		if (uiEngine != null)
			uiEngine.repaint(bmpCanvas);
		canvas.drawBitmap(bmp,0,0,paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = true;
		// Requires uiEngine to be set; with no current page the touch is reported as handled.
		if (uiEngine.m_CurPage != null)
			retVal = uiEngine.m_CurPage.onTouchEvent(event);
		return retVal;
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder,int format,int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		canvasthread.setRunning(true);
		canvasthread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		canvasthread.setRunning(false);
		// Keeps joining until the thread has ended, ignoring interrupts, so no drawing outlives
		// the surface.
		while (retry) {
			try {
				canvasthread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

}
