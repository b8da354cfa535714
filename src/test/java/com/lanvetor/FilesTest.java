/*
 * Drives the Files page by taps and checks the note file behind it: text written from the note
 * input is read back after leaving and reopening the page, and remove deletes archive/notes.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;

public class FilesTest extends AppTest {
	@Test
	public void textWrittenIsReadBackAfterReturning() {
		open("files", "Files");
		elem("note").text = "hello";
		tapOn("write");
		device.back();
		open("files", "Files");
		tapOn("read");
		assertEquals("hello", elem("out").text);
		// The label's first wrapped line must match as well, so the read text has also been laid
		// out, not just assigned.
		assertEquals("hello", ((UiLabel) elem("out")).wtInfo.lineArray[0]);
		elem("note").text = "abc";
		tapOn("again");
		assertEquals("abc", elem("out").text);
	}

	@Test
	public void removeDeletesTheFile() {
		open("files", "Files");
		elem("note").text = "hello";
		tapOn("write");
		File notes = new File(device.activity.getFilesDir(), "archive/notes");
		tapOn("remove");
		assertFalse(notes.exists());
		// With the file deleted, read leaves the "..." placeholder in the out label.
		tapOn("read");
		assertEquals("...", elem("out").text);
	}
}
