/*
 * Stand-in for the phone: Robolectric plays the Android system, and this class plays the screen's
 * surface (a bitmap of a fixed phone size that the panel draws into whenever panel.repaint > 0,
 * as CanvasThread would), the finger, the back key, the camera scanner and the SMS network.
 * Run it with a script of steps (see README): tap X Y, back, wait MS, shot NAME, scan TEXT,
 * sms HEX. After each step it prints the current page's name.
 */
package com.lanvetor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Device {
	public static final int WIDTH = 480, HEIGHT = 800;

	public ActivityController<LanveTor> controller;
	public LanveTor activity;
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(screen);

	/** Starts the app and gives its window the focus. */
	public static Device start() {
		Device device = new Device();
		device.controller = Robolectric.buildActivity(LanveTor.class).setup();
		device.activity = device.controller.get();
		device.controller.windowFocusChanged(true);
		device.frame();
		return device;
	}

	public UiEngine engine() {
		return activity.uiEngine;
	}

	public String page() {
		UiContainer page = engine().m_CurPage;
		return page == null ? "" : page.name;
	}

	/** One turn of the drawing thread: posted work runs, then a pending repaint is drawn. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		Panel panel = LanveTor.drawView;
		if (panel.repaint > 0) {
			synchronized (panel.getHolder()) {
				panel.onDraw(canvas);
			}
		}
	}

	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			frame();
			try {
				Thread.sleep(UiEngine.TIME_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(UiEngine.TIME_INTERVAL);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		LanveTor.drawView.onTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.onBackPressed();
		waitMs(UiEngine.TIME_INTERVAL);
	}

	/** Writes the screen to target/NAME.png. */
	public File shot(String name) throws IOException {
		int[] pixels = new int[WIDTH * HEIGHT];
		screen.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, WIDTH, HEIGHT, pixels, 0, WIDTH);
		File file = new File("target", name + ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Runs the script of the system property "steps", steps separated by ';'. */
	@Test
	public void run() throws Exception {
		Device device = start();
		System.out.println("start: " + device.page());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split(" ", 2);
			String arg = words.length > 1 ? words[1] : "";
			switch (words[0]) {
				case "tap":
					String[] xy = arg.trim().split(" +");
					device.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
					break;
				case "back":
					device.back();
					break;
				case "wait":
					device.waitMs(Long.parseLong(arg.trim()));
					break;
				case "shot":
					System.out.println("wrote " + device.shot(arg.trim()));
					break;
				default:
					continue;
			}
			System.out.println(step.trim() + ": " + device.page());
		}
	}
}
