/*
 * Checks the Records page, where each record is a fixed 40-byte entry in archive/recs shown as a
 * button in recBtns and as a row in the list. The tests cover the bundled records, filling the
 * form from a button, add, remove, clear, lasting storage across a restart, scrolling and a
 * partial record at the end of the file.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecordsTest extends AppTest {
	private UiButtonGrp buttons() {
		return (UiButtonGrp) elem("recBtns");
	}

	private void fill(String name, String phone, String amount) {
		elem("recForm.name").text = name;
		elem("recForm.phone").text = phone;
		elem("recForm.amount").text = amount;
	}

	private File archive() {
		return new File(device.activity.getFilesDir(), "archive/recs");
	}

	@Test
	public void assetRecordsShowAsButtonsAndListRows() {
		open("records", "Records");
		assertEquals(3, buttons().elemCount);
		// The button text pads name and phone to field width around " - ", which is why the
		// pattern allows runs of spaces.
		assertTrue(buttons().elemList[1].text.matches("Sara Ahmadi +- 09351112233 *"));
		tapOn("list");
		UiListGrp list = (UiListGrp) elem("list");
		// the Name column, 200 wide, ends at the list's left edge + 200
		assertEquals(0x336699, device.screen.getPixel(list.x + 200, list.y + 300) & 0xffffff);
		assertEquals(3, list.itemList.size());
		ColumnInfo row = (ColumnInfo) list.itemList.get(2);
		// indexOf turns a column name into the index that getItemText reads from the row.
		assertEquals("Reza Karimi", row.getItemText(list.indexOf("name")));
		assertEquals("300", row.getItemText(list.indexOf("amount")).trim());
	}

	@Test
	public void tappingARecordFillsTheForm() {
		open("records", "Records");
		tapOn(buttons().elemList[1]);
		assertEquals("Sara Ahmadi", elem("recForm.name").text);
		assertEquals("09351112233", elem("recForm.phone").text);
		assertEquals("2750", elem("recForm.amount").text);
	}

	@Test
	public void addStoresARecordAndRefusesAnEmptyForm() {
		open("records", "Records");
		fill("", "", "");
		// An all-empty form is refused, and the count stays at the three bundled records.
		tapOn("add");
		assertEquals(3, buttons().elemCount);
		fill("Nima", "0912", "10");
		tapOn("add");
		assertEquals(4, buttons().elemCount);
		assertTrue(buttons().elemList[3].text.startsWith("Nima - 0912"));
		// Three bundled records and one new record, at 40 bytes each, make 160 bytes.
		assertEquals(4 * 40, archive().length());
		// the record is still there after a restart
		device = Device.start();
		engine = device.engine();
		device.waitMs(1700);
		open("records", "Records");
		assertEquals(4, buttons().elemCount);
		tapOn(buttons().elemList[3]);
		assertEquals("Nima", elem("recForm.name").text);
		// a value longer than its field keeps to the field
		fill("N".repeat(300), "0913", "11");
		tapOn("add");
		tapOn(buttons().elemList[4]);
		// The 300-character name is cut to the first 20 characters, the size of its field.
		assertEquals("N".repeat(20), elem("recForm.name").text);
		assertEquals("0913", elem("recForm.phone").text);
	}

	@Test
	public void removeDeletesTheCurrentRecordAndClearEmptiesTheGroup() {
		open("records", "Records");
		tapOn(buttons().elemList[0]);
		tapOn("remove");
		assertEquals(2, buttons().elemCount);
		assertEquals(2 * 40, archive().length());
		// the buttons left show their own records
		tapOn(buttons().elemList[0]);
		assertEquals("Sara Ahmadi", elem("recForm.name").text);
		tapOn(buttons().elemList[1]);
		assertEquals("Reza Karimi", elem("recForm.name").text);
		// removing the last record, then again: the buttons stay those of the file's records
		tapOn("remove");
		tapOn("remove");
		// After the two removes one record is left, and the button count and the 40-byte file
		// agree.
		assertEquals(1, buttons().elemCount);
		assertEquals(40, archive().length());
		tapOn("clear");
		assertEquals(0, buttons().elemCount);
		assertEquals(0, archive().length());
	}

	@Test
	public void draggingUpScrollsTheButtonsToRecordsBelowTheGroup() {
		open("records", "Records");
		// Five additions bring the group to eight records, so elemList[7] holds Name8.
		for (int i = 4; i <= 8; i++) {
			fill("Name" + i, "090" + i, "" + i);
			tapOn("add");
		}
		fill("", "", "");
		UiElement last = buttons().elemList[7];
		// The last button's centre lies below the group's bottom edge. Without the 200 px upward
		// drag, the tap would miss it.
		assertTrue(centre(last)[1] > buttons().y + buttons().height);
		device.drag(240, 250, 240, 50);
		tapOn(last);
		assertEquals("Name8", elem("recForm.name").text);
	}

	@Test
	public void aShortRecordAtTheEndOfTheFileIsLeftOut() throws IOException {
		try (FileOutputStream out = new FileOutputStream(archive())) {
			// The file holds two whole records plus 10 stray bytes, and the partial record must
			// not become a button.
			out.write(new byte[2 * 40 + 10]);
		}
		open("records", "Records");
		assertEquals(2, buttons().elemCount);
	}
}
