/*
 * Exercises the on-screen keypad of the Form page by tapping computed screen points. It covers
 * letter, shifted, English and digit grids, masked and password inputs, confirm and cancel, and
 * the date and time pages. The keypad is looked up again on each call because the current page can
 * change between taps.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeypadTest extends AppTest {
	private UiKeypad keypad() {
		return (UiKeypad) engine.m_CurPage.getElemByName("_KeyPad");
	}

	/** Taps the key at row, col of the grid the keypad shows. */
	private void key(int row, int col) {
		// The text grid (the 1 fields) and the numeric grid (the 2 fields) have separate origins
		// and cell sizes. The tap lands at a cell's centre, so if wPtr1 is 48, column 2 is tapped
		// at xKeypad1 + 96 + 24.
		UiKeypad k = keypad();
		if (k.textMode)
			device.tap(k.xKeypad1 + k.wPtr1 * col + k.wPtr1 / 2, k.yKeypad1 + k.hPtr1 * row + k.hPtr1 / 2);
		else
			device.tap(k.xKeypad2 + k.wPtr2 * col + k.wPtr2 / 2, k.yKeypad2 + k.hPtr2 * row + k.hPtr2 / 2);
	}

	private void confirm() {
		// Confirm sits 20 px into the band below the text grid's fourth row, at the screen's right
		// end. This helper uses the text grid's geometry even when the numeric grid is showing.
		device.tap(Device.WIDTH - 20, keypad().yKeypad1 + keypad().hPtr1 * 4 + 20);
	}

	private void cancel() {
		// Cancel is the mirror of confirm, 20 px from the screen's left edge.
		device.tap(20, keypad().yKeypad1 + keypad().hPtr1 * 4 + 20);
	}

	private String text(String name) {
		return elem("form." + name).text;
	}

	@Test
	public void lettersShiftDigitsSpaceAndBackspace() {
		open("form", "Form");
		tapOn("form.fa");
		assertTrue(keypad().visible);
		key(0, 0);            // Persian letter
		key(3, 4);            // space
		key(3, 2);            // shift
		key(0, 0);            // '9' on the shifted grid
		key(3, 2);            // shift back
		key(3, 9);            // En
		key(0, 0);            // 'q'
		key(3, 2);            // shift
		key(0, 1);            // 'W'
		key(3, 0);            // 123
		key(0, 0);            // '1'
		key(3, 0);            // abc: back to the letters
		key(2, 8);            // backspace
		assertEquals("\u0636 9qW", text("fa"));
		confirm();
		assertEquals("\u0636 9qW", text("fa"));
		// confirm moves on to the next empty input, whose keypad opens by itself
		device.waitMs(100);
		assertSame(elem("form.en"), keypad().input);
		assertTrue(((UiInput) elem("form.en")).editMode);
	}

	@Test
	public void cancelRestoresTheOldText() {
		open("form", "Form");
		elem("form.en").text = "old";
		// the form scrolled a little: the keypad, which does not cover the input, keeps that
		((UiContainer) elem("form")).yStart = 10;
		tapOn("form.en");
		key(0, 0);
		assertEquals("oldq", text("en"));
		cancel();
		assertEquals("old", text("en"));
		assertEquals(10, ((UiContainer) elem("form")).yStart);
		assertFalse(keypad().visible);
	}

	@Test
	public void maskFillsLiteralsAndBackspaceDropsThem() {
		open("form", "Form");
		tapOn("form.num");
		assertFalse(keypad().textMode);
		// After four digits the mask's literal "-" is appended at once. The backspace after the
		// fifth digit leaves "1234-", and the next backspace removes both the "-" and the "4".
		key(0, 0);
		key(0, 1);
		key(0, 2);
		key(1, 0);
		assertEquals("1234-", text("num"));
		key(1, 1);
		key(3, 2);            // backspace
		assertEquals("1234-", text("num"));
		key(3, 2);            // the literal goes with the digit before it
		assertEquals("123", text("num"));
		key(1, 0);
		key(1, 1);
		key(1, 2);
		confirm();
		assertEquals("1234-56", text("num"));
	}

	@Test
	public void passwordShowsAStarPerCharacter() {
		open("form", "Form");
		tapOn("form.pass");
		key(0, 0);
		key(0, 1);
		assertEquals("qw", text("pass"));
		int[] p = centre("form.pass");
		// Counts dark pixels in a 440 by 40 box around the typed input. Plain "**" is then drawn
		// in its place, and an equal count means the password showed one star per character.
		int typed = darkPixels(20, p[1] - 20, 440, 40);
		UiInput star = (UiInput) elem("form.pass");
		star.password = false;
		star.text = "**";
		device.waitMs(40);
		// The drawing thread draws only while repaint is above zero, so the counter is raised to
		// force a new frame.
		engine.panel.repaint++;
		device.waitMs(40);
		assertEquals(darkPixels(20, p[1] - 20, 440, 40), typed);
	}

	@Test
	public void dateAndTimeInputsOpenTheirPages() {
		open("form", "Form");
		tapOn("form.date");
		assertEquals("Date", device.page());
		tapOn("val");
		for (int d : new int[] {1, 4, 0, 2, 0, 1, 0, 1})
			key(d == 0 ? 3 : (d - 1) / 3, d == 0 ? 1 : (d - 1) % 3);
		confirm();
		tapOn("ok");
		assertEquals("Form", device.page());
		assertEquals("1402/01/01", text("date"));
		tapOn("form.time");
		assertEquals("Time", device.page());
		tapOn("val");
		for (int d : new int[] {1, 2, 3, 0})
			key(d == 0 ? 3 : (d - 1) / 3, d == 0 ? 1 : (d - 1) % 3);
		confirm();
		tapOn("ok");
		assertEquals("12:30", text("time"));
	}
}
