package com.lanvetor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on the device stand-in and waits for the Main page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Device device;
	protected UiEngine engine;

	@Before
	public void startApp() {
		device = Device.start();
		engine = device.engine();
		device.waitMs(1700);
		assertEquals("Main", device.page());
	}

	protected UiElement elem(String path) {
		return engine.getElement(path);
	}

	/** The screen point at the middle of an element that has been drawn. */
	protected int[] centre(String path) {
		return centre(elem(path));
	}

	protected int[] centre(UiElement e) {
		int x = e.xScr + e.width / 2, y = e.yScr + e.height / 2;
		for (UiContainer c = e.parent; c != null && c.parent != null; c = c.parent) {
			x += c.x;
			y += c.y;
		}
		return new int[] {x, y};
	}

	protected void tapOn(String path) {
		tapOn(elem(path));
	}

	protected void tapOn(UiElement e) {
		int[] p = centre(e);
		device.tap(p[0], p[1]);
	}

	/** Opens a page from Main's menu and checks that it shows. */
	protected void open(String button, String page) {
		tapOn("menu." + button);
		device.waitMs(100);
		assertEquals(page, device.page());
	}

	/** The bytes the container sends (UiContainer.getData). */
	protected byte[] data(String container) {
		byte[] buf = new byte[1024];
		return Arrays.copyOf(buf, ((UiContainer) elem(container)).getData(buf));
	}

	/** How many dark pixels the screen has in the box. */
	protected int darkPixels(int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; j++)
			for (int i = x; i < x + w; i++)
				if ((device.screen.getPixel(i, j) & 0xff) < 0x40)
					n++;
		return n;
	}

	/** The colour on the screen at the element's left edge, right of its text. */
	protected int colourAt(String path) {
		int[] p = centre(path);
		return device.screen.getPixel(p[0] + elem(path).width / 2 - 10, p[1]) & 0xffffff;
	}
}
