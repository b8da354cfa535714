/*
 * Checks page rendering and page logic on a running app. It covers pixel colours and text glyphs
 * on Main, Persian joining and line wrapping, parsing of large pages and typed properties,
 * anchored layout, tap handling with checkable buttons, the page back stack and the page script
 * language. Screen checks read pixels of device.screen with the alpha byte masked off.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class PagesTest extends AppTest {
	/**
	 * RGB fills that colourAt reads from a button in its normal, selected and checked states.
	 */
	static final int NORMAL = 0xC8D7E6, SELECTED = 0xFFE08A, CHECKED = 0xA8E6A1;

	@Test
	public void mainPageDrawsTextImagesAndShapes() {
		UiLabel title = (UiLabel) elem("title");
		assertEquals(2, title.wtInfo.count);
		assertEquals("\u062e\u0648\u0634 \u0622\u0645\u062f\u06cc\u062f", title.wtInfo.lineArray[0]);
		// glyphs of both lines are on the screen
		assertTrue(darkPixels(20, 16, 440, 30) > 100);
		assertTrue(darkPixels(20, 46, 440, 30) > 100);
		// Fixed points on Main must carry these exact RGB values from the page's images and
		// shapes.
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
		// Summing the widths of the letters drawn one at a time gives the unjoined width. A
		// different width for the whole word shows that joining changed the glyphs.
		for (char c : salam.toCharArray())
			alone += UiEngine.normalFace.stringWidth(24, String.valueOf(c));
		assertNotEquals(alone, UiEngine.normalFace.stringWidth(24, salam));
		open("script", "Script");
		assertTrue(((UiLabel) elem("long")).wtInfo.count > 1);
		// a word wider than a later line is cut there
		String word = "x".repeat(60);
		// A 60-character word wrapped at width 100 must be cut into several lines, but into fewer
		// than 50. Joining the lines gives "ab" plus the word, so the space at the break is
		// dropped and no character is lost.
		MyLib.WrapTextInfo info = MyLib.wrapText("ab " + word, ((UiLabel) elem("long")).paint, 100, 0, null);
		assertTrue(info.count > 2 && info.count < 50);
		assertEquals("ab" + word, String.join("", Arrays.copyOf(info.lineArray, info.count)));
	}

	@Test
	public void largePagesAndTypedPropertiesAreRead() {
		StringBuilder page = new StringBuilder("<Module name=\"Big\" width=\"480\" height=\"800\">");
		int labels = 0;
		// Labels are appended until the page text reaches 40000 characters, and labels counts them
		// for the assertion.
		for (; page.length() < 40000; labels++)
			page.append("<Label name=\"l" + labels + "\" x=\"0\" y=\"0\" width=\"10\" text=\"label\"/>");
		XMLHandler.Node root = XMLHandler.parse(new ByteArrayInputStream((page + "</Module>").getBytes()));
		assertEquals(labels, root.subList.stream().filter(node -> node.name.equals("Label")).count());
		UiLabel label = new UiLabel();
		// The "int" type prefix is not part of the stored value: the property reads back as the
		// string "100".
		label.addProperty("int width=100");
		assertEquals("100", label.getProperty("width"));
	}

	@Test
	public void aRightAnchoredButtonEndsAtTheGroupsRightPadding() {
		UiButtonGrp menu = (UiButtonGrp) elem("menu");
		UiElement form = elem("menu.form");
		form.anchor = UiConst.TOP | UiConst.RIGHT;
		// Setting relayout and raising repaint before the frame makes the group lay out its
		// buttons again with the new anchor.
		menu.relayout = true;
		engine.panel.repaint++;
		device.frame();
		// The button's right edge must sit as far in from the group's right side as elementStartX
		// is in from its left.
		assertEquals(menu.width - menu.elementStartX, form.xScr + form.width);
	}

	@Test
	public void theEngineDrawsNothingBeforeAPageIsLoaded() {
		// A fresh engine has no page loaded, and repaint must return on the small bitmap without
		// throwing.
		new UiEngine(device.activity).repaint(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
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
		// Tapping copy moves the selection off opt, so opt's colour then shows only its checked
		// state.
		tapOn("copy");
		assertEquals(NORMAL, colourAt("opt"));
		tapOn("opt");
		tapOn("copy");
		assertEquals(CHECKED, colourAt("opt"));
	}

	@Test
	public void navigationKeepsTheBackStack() {
		open("script", "Script");
		// The index counts the pages on the stack, so Main plus Script gives 2.
		assertEquals(2, engine.m_nPageIndex);
		tapOn("bad");
		assertEquals("ErrMsg", device.page());
		device.back();
		assertEquals("Script", device.page());
		assertEquals("back again", elem("dst").text);
		tapOn("back");
		assertEquals("Main", device.page());

		// From Main this makes three pages. After removeLastBack only two remain, so back from
		// ErrMsg goes straight to Main.
		engine.processCommands("System.load('/xml/Script.xml');System.load('/xml/ErrMsg.xml')", null);
		engine.processCommands("System.removeLastBack()", null);
		assertEquals(2, engine.m_nPageIndex);
		device.back();
		assertEquals("Main", device.page());
		engine.processCommands("System.load('/xml/Script.xml');System.load('/xml/ErrMsg.xml')", null);
		engine.processCommands("System.removeAllBacks()", null);
		// removeAllBacks keeps only the current page, which moves to slot 0.
		assertEquals(1, engine.m_nPageIndex);
		assertEquals("ErrMsg", engine.m_PageList[0].name);
	}

	@Test
	public void backOnTheRootPageEndsTheApp() {
		// exitStatus runs back and returns the status the app exited with. Leaving the root page
		// leaves the index at 0.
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
		// a short command runs, and order comparisons take numbers by value
		engine.processCommands("dst.x=20;dst.text=short", null);
		assertEquals("short", elem("dst").text);
		// As text, "9" sorts after "10", so the result "less" shows the numbers were compared by
		// value.
		engine.processCommands("9<10?[dst.text=less]:[dst.text=more]", null);
		assertEquals("less", elem("dst").text);
		engine.processCommands("b>=a?[dst.text=after]:[dst.text=before]", null);
		assertEquals("after", elem("dst").text);
		assertTrue(elem("date").text.matches("\\d+/\\d\\d/\\d\\d"));
		assertEquals(elem("date").text, elem("sysdate").text);
		assertTrue(elem("time").text.matches("\\d+:\\d+"));
		assertFalse(elem("extra").visible);
		tapOn("show");
		assertTrue(elem("extra").visible);
		assertEquals("shown", elem("dst").text);
	}
}
