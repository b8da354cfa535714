package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PagesTest extends AppTest {
	static final int NORMAL = 0xC8D7E6, SELECTED = 0xFFE08A, CHECKED = 0xA8E6A1;

	@Test
	public void mainPageDrawsTextImagesAndShapes() {
		UiLabel title = (UiLabel) elem("title");
		assertEquals(2, title.wtInfo.count);
		assertEquals("\u062e\u0648\u0634 \u0622\u0645\u062f\u06cc\u062f", title.wtInfo.lineArray[0]);
		// glyphs of both lines are on the screen
		assertTrue(darkPixels(20, 16, 440, 30) > 100);
		assertTrue(darkPixels(20, 46, 440, 30) > 100);
		assertEquals(0x336699, device.screen.getPixel(52, 142) & 0xffffff);
		assertEquals(0xDDEEFF, device.screen.getPixel(280, 142) & 0xffffff);
		assertEquals(0x336699, device.screen.getPixel(240, 187) & 0xffffff);
		assertTrue(darkPixels(20, 760, 200, 30) > 50);
		// the class gives the menu buttons their images and height
		UiButton form = (UiButton) elem("menu.form");
		assertEquals("img/button.png", form.imgFile);
		assertEquals(52, form.height);
		assertEquals(NORMAL, colourAt("menu.form"));
	}

	@Test
	public void persianIsJoinedAndLongTextWraps() {
		String salam = "\u0633\u0644\u0627\u0645";
		int alone = 0;
		for (char c : salam.toCharArray())
			alone += UiEngine.normalFace.stringWidth(24, String.valueOf(c));
		assertNotEquals(alone, UiEngine.normalFace.stringWidth(24, salam));
		open("script", "Script");
		assertTrue(((UiLabel) elem("long")).wtInfo.count > 1);
	}

	@Test
	public void tapRunsOnclickAndTogglesCheckable() {
		open("script", "Script");
		assertEquals(NORMAL, colourAt("copy"));
		tapOn("copy");
		assertEquals("copied text", elem("dst").text);
		assertEquals(SELECTED, colourAt("copy"));
		UiButton opt = (UiButton) elem("opt");
		assertTrue(opt.isChecked);
		tapOn("opt");
		assertFalse(opt.isChecked);
		tapOn("copy");
		assertEquals(NORMAL, colourAt("opt"));
		tapOn("opt");
		tapOn("copy");
		assertEquals(CHECKED, colourAt("opt"));
	}

	@Test
	public void navigationKeepsTheBackStack() {
		open("script", "Script");
		assertEquals(2, engine.m_nPageIndex);
		tapOn("bad");
		assertEquals("ErrMsg", device.page());
		device.back();
		assertEquals("Script", device.page());
		assertEquals("back again", elem("dst").text);
		tapOn("back");
		assertEquals("Main", device.page());

		engine.processCommands("System.load('/xml/Script.xml');System.load('/xml/ErrMsg.xml')", null);
		engine.processCommands("System.removeLastBack()", null);
		assertEquals(2, engine.m_nPageIndex);
		device.back();
		assertEquals("Main", device.page());
		engine.processCommands("System.load('/xml/Script.xml');System.load('/xml/ErrMsg.xml')", null);
		engine.processCommands("System.removeAllBacks()", null);
		assertEquals(1, engine.m_nPageIndex);
		assertEquals("ErrMsg", engine.m_PageList[0].name);
	}

	@Test
	public void backOnTheRootPageEndsTheApp() {
		assertEquals(0, Device.exitStatus(device::back));
		assertEquals(0, engine.m_nPageIndex);
	}

	@Test
	public void pageScriptAssignsComparesAndShows() {
		open("script", "Script");
		tapOn("same");
		assertEquals("no", elem("dst").text);
		tapOn("copy");
		tapOn("same");
		assertEquals("yes", elem("dst").text);
		tapOn("self");
		assertEquals("copied text", elem("self").text);
		assertTrue(elem("date").text.matches("\\d+/\\d\\d/\\d\\d"));
		assertEquals(elem("date").text, elem("sysdate").text);
		assertTrue(elem("time").text.matches("\\d+:\\d+"));
		assertFalse(elem("extra").visible);
		tapOn("show");
		assertTrue(elem("extra").visible);
		assertEquals("shown", elem("dst").text);
	}
}
