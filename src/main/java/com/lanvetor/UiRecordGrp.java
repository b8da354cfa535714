/*
 * Keeps fixed-length records in a file under the app's archive folder and shows them through
 * sibling button, scroll and list groups. Each child is a field whose byte length sets its slice
 * of a record, so record n starts at n times recLength. initProperties sums the lengths and opens
 * the file, which is seeded from an asset when empty and then drawn by updateView. recNo picks the
 * record a write overwrites, with -1 meaning append; appendBlank sets -1 and fillScrlGrp selects a
 * record. Record buttons carry recGrpNo, the record's index, which removeElementAt renumbers so it
 * keeps matching file order.
 */
package com.lanvetor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class UiRecordGrp extends UiContainer {
	
    /**
     * Sum of every field's length in bytes, the size of one record on disk.
     */
    int recLength = 0;
    /**
     * Number of whole records in the file, taken as file length divided by recLength.
     */
    int recCount = 0;
    /**
     * Record that the next write replaces, or -1 to append a new one.
     */
    int recNo = -1;
	public String dataPath = "";
	public String sBtnGrp = "";
	public String sScrlGrp = "";
	public String sListGrp = "";
	public String btnClass = "";
	UiButtonGrp btnGrp = null;
	UiScrollGrp scrlGrp = null;
	UiListGrp listGrp = null;
	private RandomAccessFile dataFile = null;
	
	
	public UiRecordGrp() {
		super("recordgrp");
		visible = false;
	}

	public void initProperties() {
		super.initProperties();
		dataPath = getProperty("data");
		sBtnGrp = getProperty("buttongrp");
		sScrlGrp = getProperty("scrollgrp");
		sListGrp = getProperty("listgrp");
		btnClass = getProperty("class");
		getProperty("filter");
		// The lengths are added to the current value, not assigned to it.
		for (int i=0; i<elemCount; ++i) {
			recLength += ((UiField)elemList[i]).length;
		}
		if (elemCount > 0) {
			// Each group is looked up among the parent's elements by the name given in its
			// property.
			btnGrp = (UiButtonGrp)parent.getElemByName(sBtnGrp);
			scrlGrp = (UiScrollGrp)parent.getElemByName(sScrlGrp);
			listGrp = (UiListGrp)parent.getElemByName(sListGrp);
			// The file is opened only when the record has fields, since recLength divides file
			// lengths there.
			createFile(name);
		}
	}

	public void removeAllElements() {
		// First, remove children
		if (btnGrp != null) {
			int i = 0;
			// Only buttons with recGrpNo of 0 or more stand for records, and the others stay. i
			// stays on the same slot after a removal, so the element that now sits there is
			// checked too.
			while (i < btnGrp.elemCount) {
				if (((UiButton)btnGrp.elemList[i]).recGrpNo >= 0) btnGrp.removeElementAt(i);
				else ++i;
			}
		}
		// Now, remove file
		try {
		    if (dataFile != null) dataFile.close();
			// The file is deleted and opened again empty rather than truncated. Any failure here
			// is ignored and leaves the counts unchanged.
			File archiveDir = new File(UiEngine.activity.getFilesDir(), "archive");
			File file = new File(archiveDir, name);
			file.delete();
			dataFile = new RandomAccessFile(file, "rw");
			recCount = 0;
			recNo = -1;
		}
		catch(Exception e) {
		}
	}
	
	/**
	 * Deletes one record by copying the rest to a temporary file and putting that file in place of
	 * the data file. A negative index means the current record, recNo. Returns true for any index
	 * of 0 or more, even when the copy fails or there is no button group, in which case nothing is
	 * removed.
	 */
	boolean removeElementAt(int index) {
		boolean retVal = false;
		if (index < 0) index = recNo;
		if (index >= 0) {
			RandomAccessFile tmpFile = null;
			File archiveDir = null;
			File tmpFileName = null;
			String tmp = name + ".tmp";
			byte[] buffer = new byte[512];
			try {
				archiveDir = new File(UiEngine.activity.getFilesDir(), "archive");
				tmpFileName = new File(archiveDir, tmp);
				tmpFileName.delete();
				tmpFile = new RandomAccessFile(tmpFileName, "rw");
				dataFile.seek(0);
			} catch (Exception e) {
			}
			if (btnGrp != null) {
				// The file is read one record per record button, in button order, so the buttons
				// must follow file order. The record matching index is skipped and taken off the
				// count.
				for (int i=0; i<btnGrp.elemCount; ++i) {
					int curRec = ((UiButton)btnGrp.elemList[i]).recGrpNo;
					try {
						if (curRec >= 0) {
							dataFile.read(buffer, 0, recLength);
							if (curRec == index) recCount--;
							else {
								tmpFile.write(buffer, 0, recLength); // Write record in temp file
							}
						}
					} catch (IOException e) {
					}
				}
				// Remove the record's button, then number the record buttons again in file order
				for (int i=0; i<btnGrp.elemCount; ++i)
					if (((UiButton)btnGrp.elemList[i]).recGrpNo == index) { btnGrp.removeElementAt(i); break; }
				// Example: record buttons 0, 1 and 2 with 1 removed leave 0 and 2, which become 0
				// and 1.
				for (int i=0, n=0; i<btnGrp.elemCount; ++i)
					if (((UiButton)btnGrp.elemList[i]).recGrpNo >= 0) ((UiButton)btnGrp.elemList[i]).recGrpNo = n++;
				try {
	    			dataFile.close();
			    	tmpFile.close();
				    File file1 = new File(archiveDir, name);
			    	try {
		    	    	file1.delete();
		    	    	// With no records left, the temporary file is not renamed and the data
		    	    	// file is opened again empty.
		    	    	if (recCount > 0) {
		        	    	tmpFileName.renameTo(file1);
		    				dataFile = new RandomAccessFile(file1, "rw");
			    	    	recCount = (int)dataFile.length()/recLength;
			    	    	// Example: three records with index 2 removed gives recCount 2, equal
			    	    	// to index, so the file is left at record 1, the new last one.
			    	    	if (index == recCount) index--;
				    	    dataFile.seek(index*recLength);
		    	    	} else {
		    				dataFile = new RandomAccessFile(file1, "rw");
		    	    	}
			    	} catch(Exception e) {
			    	}
				} catch (Exception e) {
				}
			}
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Writes one record from length-prefixed input at recNo, or at the end when recNo is -1,
	 * padding each field with zeros. When editing, it also puts the new text on that record's
	 * button and fires its click. Returns false only when no file is open.
	 */
	public boolean updateRecord(byte[] recvBuf) {
		boolean retVal = true;
		// Setup data buffer
		byte[] buffer = new byte[128];
		if (dataFile == null) return false;
		// ----- Write data to file -----
		// Fill buffer
		int index = 0;
		try {
			if (recNo == -1) {
				dataFile.seek(dataFile.length()); // At the end of file
				// recCount is counted again from the file length before the write adds one.
				recCount = (int)dataFile.length()/recLength;
			} else dataFile.seek(recNo*recLength);
		} catch (IOException e1) {
		}
		int i;
		int size = recvBuf.length;
		String showBtn = "";
		for (i=0; i<elemCount; ++i) {
			UiField field = (UiField)elemList[i];
			// Only the field's own bytes are cleared, and writing field.length bytes takes those
			// zeros as padding.
			for (int j=0; j<field.length; ++j) buffer[j] = '\0';
			// Input is one unsigned length byte then that many bytes, per field. Example:
			// {3,'a','b','c',2,'x','y'} gives "abc" and "xy". The length is clamped to the buffer
			// and to the bytes left; fields past the input are written blank.
			int len = (index < size) ? Math.min(recvBuf[index++] & 0xFF, Math.min(buffer.length, size - index)) : 0;
			System.arraycopy(recvBuf, index, buffer, 0, len);
			index += len;
			// Write buffer into file
			try {
				// A value longer than the field is cut to field.length bytes, but index has
				// already moved past all of it, so the next field still starts right. Example: a
				// 4-byte field given {6,'a'..'f'} stores "abcd".
				dataFile.write(buffer, 0, field.length);
			} catch (IOException e) {
			}
			field.value = MyLib.ansiToUnicode(buffer, -1);
			if (field.order == 1) {
				// The value ends at its '\0' padding; the button text is trimmed as well.
				if (showBtn.length() > 0) showBtn += " - ";
				showBtn += field.value.trim();
			}
		}
		if (recNo == -1) recCount++; // A record written at the end adds one
		// Update current button
		if (recNo >= 0 && btnGrp != null) {
			for (i=0; i<btnGrp.elemCount; ++i) {
				if (recNo >= 0 && ((UiButton)btnGrp.elemList[i]).recGrpNo == recNo) {
					// The text is set before the click so the handler sees the new text.
					btnGrp.elemList[i].text = showBtn;
					((UiButton)btnGrp.elemList[i]).onClickEvent();
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Works like updateRecord but pads with spaces and refreshes the views. It shows an empty
	 * button group on first use, adds or retitles a button, copies values into the scroll group
	 * and shows the list group. Returns true whenever a file is open.
	 */
	boolean append(byte[] recvBuf) {
		boolean retVal = true;
		// Setup data buffer
		byte[] buffer = new byte[128];
		if (dataFile == null) return false;
		// ----- Write data to file -----
		// Fill buffer
		int index = 0;
		try {
			if (recNo == -1) { // Append
				// With no records counted, writing starts at offset 0, over any bytes shorter than
				// one record.
				if (recCount == 0) dataFile.seek(0);
				else {
					dataFile.seek(dataFile.length()); // At the end of file
					recCount = (int)dataFile.length()/recLength;
				}
			} else dataFile.seek(recNo*recLength); // Edit
		} catch (IOException e1) {
		}
		int i;
		int size = recvBuf.length;
		String showBtn = "";
		for (i=0; i<elemCount; ++i) {
			UiField field = (UiField)elemList[i];
			for (int j=0; j<field.length; ++j) buffer[j] = ' ';
			// Fields past the input are written blank, so the record keeps its length.
			int len = (index < size) ? Math.min(recvBuf[index++] & 0xFF, Math.min(buffer.length, size - index)) : 0;
			System.arraycopy(recvBuf, index, buffer, 0, len);
			index += len;
			// Write buffer into file
			try {
				dataFile.write(buffer, 0, field.length);
			} catch (IOException e) {
			}
			// Only the len input bytes are decoded, so the value carries no padding.
			field.value = MyLib.ansiToUnicode(buffer, len);
			if (field.order == 1) {
				if (showBtn.length() > 0) showBtn += " - ";
				showBtn += field.value;
			}
		}
		if (btnGrp != null) {
			// The button group is shown and its onVisible commands run only when it is hidden and
			// empty.
			if (!btnGrp.visible && btnGrp.elemCount == 0) {
				btnGrp.visible = true;
				btnGrp.reCalcPos();
				getUiEngine().processCommands(btnGrp.onVisible, btnGrp);
			}
			if (recNo == -1) { // Append new button
				String className = btnClass;
				UiButton btn = new UiButton();
				// recCount is raised only at the end, so here it is the new record's index.
				// Example: with 2 records the new button gets 2, and recCount becomes 3.
				btn.recGrpNo = recCount;
				if (showBtn.length() > 0) btn.addProperty("text=" + showBtn);
				else btn.addProperty("text=...");
				if (!className.equals("")) { // Add class
					className = "class=" + className;
					btn.addProperty(className);
				}
				btnGrp.addElement(btn);
			} else {// Edit
				// An edit retitles the group's selected button, so that button must be the one for
				// recNo.
				btnGrp.elemList[btnGrp.selectedElem].text = showBtn;
			}
		}

		if (scrlGrp != null) {
			if (!scrlGrp.visible) {
				scrlGrp.visible = true;
				scrlGrp.reCalcPos();
				getUiEngine().processCommands(scrlGrp.onVisible, scrlGrp);
			} else scrlGrp.invalidate();
			for (i=0; i<elemCount; ++i) {
				UiField field = (UiField)elemList[i];
				UiElement elem = scrlGrp.getElemByName(field.name);
				// Values go to the scroll elements that share the field's name.
				if (elem != null) elem.text = field.value;
			}
		}
		
		if (listGrp != null) {
			if (!listGrp.visible) {
				listGrp.setProperty("visible", "true");
				listGrp.reCalcPos();
				getUiEngine().processCommands(listGrp.onVisible, listGrp);
			}
		}
		if (recNo == -1) recCount++; // Only for append
		
		return retVal;
	}
	
	/**
	 * Opens or creates the named file. When it holds no whole record and a data path is set, it
	 * copies the asset at that path, without its first character, into the file in 5000-byte
	 * chunks. Any error ends the load quietly. The views are rebuilt only when there are records
	 * and a button or list group.
	 */
	private void createFile(String _name) {
		// Create or open data file
		try {
			File archiveDir = new File(UiEngine.activity.getFilesDir(), "archive");
			File file = new File(archiveDir, _name);
			dataFile = new RandomAccessFile(file, "rw");
			recCount = (int)dataFile.length()/recLength;
			if (recCount == 0 && dataPath.length() > 0) { // Load data from asset
				InputStream ins = UiEngine.activity.getAssets().open(dataPath.substring(1));
				byte[] buf = new byte[5000];
				int sz, sum = 0;
				while (true) {
					sz = ins.read(buf);
					if (sz == -1) break;
					dataFile.write(buf, 0, sz);
					sum += sz;
				}
				// A trailing partial record is left out of the count by the integer division.
				recCount = sum/recLength;
				ins.close();
			}
		} catch (Exception e) {
		}
		if (recCount > 0 && (btnGrp != null || listGrp != null)) updateView();
	}
	
	/**
	 * Rebuilds the views from the file. It clears the record buttons, or the list rows when there
	 * is no button group, then reads each record and adds one list row or one button for it. With
	 * a scroll group but no list, each record overwrites the scroll elements, so they end up
	 * showing the last record.
	 */
	public void updateView() {
		byte[] buffer = new byte[512];
		// First, remove invalid buttons (with recGrpNo)
		if (btnGrp != null) {
			int i = 0;
			while (i < btnGrp.elemCount) {
				if (((UiButton)btnGrp.elemList[i]).recGrpNo >= 0) btnGrp.removeElementAt(i);
				else ++i;
			}
		} else if (listGrp != null) {
			listGrp.itemList.removeAllElements();
		}
		int i, j;
		try {
			dataFile.seek(0);
		} catch (Exception e) {
		}
		for (i=0; i<recCount; ++i) {
			int index = 0;
			try { dataFile.readFully(buffer, 0, recLength); } catch (Exception e) {}
			// Zero padding from updateRecord turns into spaces here, so records written by either
			// method read back alike.
			for (j=0; j<recLength; ++j) if (buffer[j] == '\0') buffer[j] = ' ';
			String recStr = MyLib.ansiToUnicode(buffer, -1);
			UiField field = null;
			String showBtn = "";
			ColumnInfo colInfo = new ColumnInfo();
			for (j=0; j<elemCount; ++j) {
				field = (UiField)elemList[j];
				// Fields are cut from the decoded string at running offsets, each one field.length
				// after the last.
				field.value = recStr.substring(index, index+field.length);
				if (listGrp != null) {
					int idx = listGrp.indexOf(field.name);
					if (idx >= 0) colInfo.setItemText(idx, field.value);
				} else if (scrlGrp != null) {
					UiElement elem = scrlGrp.getElemByName(field.name);
					if (elem != null) elem.text = field.value.trim();
				} else if (field.order == 1) {
					if (showBtn.length() > 0) showBtn += " - ";
					showBtn += field.value;
				}
				index += field.length;
			}
			if (listGrp != null) listGrp.itemList.addElement(colInfo);
			else if (field != null && btnGrp != null) {
				String className = btnClass;
				UiButton btn = new UiButton();
				if (showBtn.length() > 0) btn.addProperty("text=" + showBtn);
				else btn.addProperty("text=...");
				// recGrpNo is the record's index in file order, which removeElementAt relies on.
				btn.recGrpNo = i;
				if (!className.equals("")) { // Add class
					className = "class=" + className;
					btn.addProperty(className);
				}
				btnGrp.addElement(btn);
			}
		}
	}

	/**
	 * Only sets append mode for the next write; nothing is written here.
	 */
	void appendBlank() {
		recNo = -1;
	}
	
	/**
	 * Adds one record from received bytes in the length-prefixed form that append reads. When
	 * reset is set, the file and record buttons are cleared first. Hidden button and scroll groups
	 * are shown.
	 */
	public boolean appendFromNet(final byte[] buf, boolean reset) {
		if (reset) this.removeAllElements();
		if (btnGrp != null && !btnGrp.visible) {
			btnGrp.visible = true;
			btnGrp.reCalcPos();
			getUiEngine().processCommands(btnGrp.onVisible, btnGrp);
		}
		if (scrlGrp != null && !scrlGrp.visible) {
			scrlGrp.visible = true;
			scrlGrp.reCalcPos();
			getUiEngine().processCommands(scrlGrp.onVisible, scrlGrp);
		}
		this.appendBlank();
		return this.append(buf);
	}
	
	/**
	 * Builds a record from the elements of the given scroll group that share field names, then
	 * appends it. Each field becomes a length byte followed by its text, cut to the field length,
	 * and a missing element gives length 0. getData only tests that the group has data, since the
	 * buffer is cleared right after.
	 */
	public boolean appendFromScrlGrp(UiScrollGrp scrlGrp) {
		boolean retVal = true;
		byte[] buffer = new byte[512];
		int index = 0;
		int sz = scrlGrp.getData(buffer);
		if (sz > 0) {
			int i;
			for (i=0; i<512; ++i) buffer[i] = '\0';
			for (i=0; i<elemCount; ++i) {
				UiElement elem = scrlGrp.getElemByName(elemList[i].name);
				if (elem != null) {
					byte[] tmpBuf = MyLib.unicodeToAnsi(elem.text);
					// No more than the field holds, so the length fits its byte and the buffer.
					int len = Math.min(tmpBuf.length, ((UiField)elemList[i]).length);
					buffer[index++] = (byte)len;
					System.arraycopy(tmpBuf, 0, buffer, index, len);
					index += len;
				} else buffer[index++] = '\0';
			}
			// Each field adds at least its length byte, so index above elemCount means some text
			// was found. Example: three empty fields give index 3, and nothing is appended.
			if (index > elemCount) {
				this.appendBlank();
				this.append(buffer);
			} else retVal = false;
		} else retVal = false;
		return retVal;
	}
	
	/**
	 * Makes _recNo the current record, or keeps recNo when it is -1. Shows that record's fields,
	 * trimmed, in same-named elements of the scroll group. Returns false when the record is out of
	 * range.
	 */
	public boolean fillScrlGrp(UiScrollGrp scrlGrp, int _recNo) {
		boolean retVal = true;
		byte[] buffer = new byte[512];
		int index = 0;
		if (_recNo != -1) recNo = _recNo;
		if (recNo >= 0 && recNo <= recCount-1) {
			int i;
			for (i=0; i<512; ++i) buffer[i] = '\0';
			try {
				dataFile.seek(recNo*recLength);
				dataFile.read(buffer, 0, recLength);
			} catch (Exception e) {
			}
			for (i=0; i<elemCount; ++i) {
				UiField field = (UiField)elemList[i];
				int elemIndex;
				elemIndex = scrlGrp.indexOf(field.name);
				if (elemIndex >= 0) {
					byte[] tmpBuf = new byte[field.length];
					System.arraycopy(buffer, index, tmpBuf, 0, field.length);
					String txt = MyLib.ansiToUnicode(tmpBuf, -1);
					txt = txt.trim();
					scrlGrp.elemList[elemIndex].setProperty("text", txt);
					// Elements that get text are made visible, and empty ones keep their state.
					if (txt.length() > 0) scrlGrp.elemList[elemIndex].visible = true;
				}
				index += field.length;
			}
		} else retVal = false;
		return retVal;
	}
	
	/**
	 * Returns the named field of record recNo as its raw bytes made into a string in the default
	 * charset, untrimmed. Returns an empty string when the field is not found or reading fails.
	 * The recNo parameter hides the field of that name.
	 */
	String getField(int recNo, String fieldName) {
		String retVal = "";
		byte[] buffer = new byte[512];
		try {
			int index = 0;
			dataFile.seek(recLength*recNo);
			dataFile.read(buffer, 0, recLength);
			for (int j=0; j<elemCount; ++j) {
				UiField field = (UiField)elemList[j];
				byte[] tmpBuf = new byte[field.length];
				System.arraycopy(buffer, index, tmpBuf, 0, field.length);
				if (field.name.equals(fieldName)) {
					retVal = new String(tmpBuf);
					break;
				}
				index += field.length;
			}
		} catch (Exception e) {
		}
		return retVal;
	}
}
