/*
 * Starts the app on the simulated device, checks that the splash page shows with a bitmap in
 * place, then checks that the main page follows after a short wait.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashThenMainIsDrawn() {
		Device device = Device.start();
		assertEquals("Splash", device.firstPage);
		assertNotNull(LanveTor.drawView.bmp);
		// waitMs keeps running frames with a sleep between each until 1700 ms of wall-clock time
		// have passed.
		device.waitMs(1700);
		assertEquals("Main", device.page());
	}
}
