/*
 * Runs an Android user interface built from XML pages and drives it with a small command language
 * carried by page elements. It also exchanges request and reply data with a server over TCP, UDP
 * or SMS. load builds a page and pushes Module pages onto the back stack m_PageList, whose top is
 * m_CurPage. processCommands splits a script into commands and hands each to execCmd, which
 * dispatches to systemCommand, doAssign, ifThenElse, fileCommand or doSend. doSend frames the
 * payload, sends it, shows a waiting page and starts a timer that polls the reply flags. TCP and
 * SMS replies end up in receiveData, which fills named groups on the current page. init must run
 * before sending, because it builds the key bytes and hands this engine to SMSReceiver.
 */
package com.lanvetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.tortera.network.TCPClient;
import com.tortera.network.TCPData;
import com.tortera.network.TCPLine;
import com.tortera.network.TCPListener;
import com.tortera.network.UDPHandler;
import com.util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class UiEngine implements TCPListener
{
	public final static int TIME_INTERVAL = 20;
	/**
	 * Capacity of m_PageList, the back stack of Module pages.
	 */
	public final static int MAX_PAGE = 50;

	/**
	 * Static, so every element shares the two fonts the constructor loads.
	 */
	public static MyTypeface normalFace = null, boldFace = null;

	public static Activity activity = null;
	public static Calendar c = Calendar.getInstance();

	public static MediaPlayer mpFile = null;
	/**
	 * Set by init: the screen size passed in, plus a font size derived from screen density.
	 */
	public static int scrWidth = 0, scrHeight = 0, baseFontSize = 10;
	public static UiScrollGrp miniPosScrl = null;

	/**
	 * timerTickStart is fixed at construction; onTimer stores the milliseconds elapsed since then
	 * in timerTickCount.
	 */
	long timerTickStart = System.currentTimeMillis();
	long timerTickCount;

	/**
	 * m_PageList[0..m_nPageIndex-1] holds pushed Module pages in order, so the top is
	 * m_PageList[m_nPageIndex-1]. A Splash page becomes m_CurPage without being pushed.
	 */
	public UiContainer m_CurPage = null;
	UiContainer m_PageList[] = new UiContainer[MAX_PAGE];
	public int m_nPageIndex = 0;
	public XMLHandler.Node m_RootNode = null;
	DES des = new DES();
	public UDPHandler udpHandler = null;
	/**
	 * Last UDP target. doSend overwrites it whenever the current page supplies a host or port, and
	 * falls back to it when the page does not.
	 */
	public String udpHost = "";
	public int udpPort = 0;
	Thread tcpClientThread = null;
	TCPClient tcpClient = null;
	/**
	 * setConnectionType fills one of these and clears the other. A plain "send" command picks TCP
	 * when tcpHost is non-empty and SMS when smsHost is non-empty (and udpHost is empty).
	 */
	String smsHost = "", tcpHost = "";
	int tcpPort = 0;
	/**
	 * Each is set when a reply arrives and cleared when a request is sent; the timeout timers
	 * started in doSend poll them.
	 */
	boolean tcpReplay = false, smsReplay = false;
	/**
	 * Reset to 0 by every send. receiveData sets it to 1 after the first UPDATE packet, so later
	 * packets of the same reply append instead of clearing the group.
	 */
	int smsCounter = 0;
	/**
	 * Advanced by each SMS send and kept in the range 1..126. It is the first byte of a binary
	 * SMS, and onReceive only accepts a reply that starts with the current value.
	 */
	byte smsSeqNo = 0;
	public Panel panel = null;
	UiLabel msgElem = null;
	/**
	 * File opened by FILE.open and reused by later FILE commands until FILE.close.
	 */
	RandomAccessFile fp = null;

	// client-server encryption engine
	public int serverPubKeys[] = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
		0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };
	/**
	 * Both arrays hold 16 bytes and are filled by init.
	 */
	public byte clientPubKeys[] = null;
	public byte desKey[] = null;

	/**
	 * Stores the activity in the static field used elsewhere for resources and files, and loads
	 * both fonts. init must follow once the screen size is known.
	 */
	public UiEngine(Activity parent)
	{
		activity = parent;

		normalFace = MyTypeface.createFromResource("font/FontN.dat");
		boldFace = MyTypeface.createFromResource("font/FontB.dat");
	}

	public void init(int w, int h)
	{
		int m, p, g, i;
		double x;
		Random r;

		scrWidth = w;
		scrHeight = h;
		// Scales 24 by densityDpi/240: 480 dpi gives 48, 160 dpi gives 16 and 640 dpi gives 64,
		// which the clamp cuts to 56.
		baseFontSize = activity.getResources().getDisplayMetrics().densityDpi * 24 / 240;
		if (baseFontSize < 12)
			baseFontSize = 12;
		else if (baseFontSize > 56)
			baseFontSize = 56;
		// SMSReceiver keeps this engine in a static field so that SMS replies can reach it.
		SMSReceiver.uiEngine = this;

		// initiate cryptography engine
		clientPubKeys = new byte[16];
		desKey = new byte[16];
		p = 127;
		g = 11;
		for (i = 0; i < 16; i++)
		{
			// generate random key
			r = new SecureRandom();
			// After the two adjustments, m ends between 2 and 126: nextInt gives 0..125, the +1
			// gives 1..126, and every value below 126 is raised by one more.
			m = r.nextInt(126) + 1;
			if (m < 0)
				m *= -1;
			if (m < 126)
				m += 1;

			// The same secret m feeds both discrete_exp calls: once with g to form the client's
			// public byte, and once with the server's entry to form the matching key byte. Each
			// result is cut to a byte.
			x = com.util.Math.discrete_exp(g, m, p);
			clientPubKeys[i] = (byte) x;
			x = com.util.Math.discrete_exp(serverPubKeys[i], m, p);
			desKey[i] = (byte) x;
			try
			{
				synchronized (this)
				{
					// wait needs this object's monitor, hence the synchronized block; the pause is
					// 5 ms per key byte, and any interruption is ignored.
					wait(5);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	public void back()
	{
		// A page that contains a "confirmExit" scroll group shows that group instead of leaving,
		// so the back action never pops that page directly.
		UiScrollGrp scrlGrp = (UiScrollGrp) m_CurPage.getElemByName("confirmExit");
		UiContainer currPage;

		if (scrlGrp != null)
		{
			scrlGrp.setProperty("visible", "true");
			if (panel != null)
				panel.repaint++;
			return;
		}
		// Pops one page. For example, an index of 3 drops to 2 and m_CurPage becomes
		// m_PageList[1]. The page's onBack script runs before the page being left is closed. If
		// the index reaches 0, the whole application closes.
		m_nPageIndex--;
		if (m_nPageIndex > 0)
		{
			currPage = m_CurPage;
			m_CurPage = m_PageList[m_nPageIndex - 1];
			if (!m_CurPage.onBack.equals(""))
			{
				processCommands(m_CurPage.onBack, m_CurPage);
				m_CurPage.invalidate();
			}
			if (currPage != null)
				currPage.close();
			if (panel != null)
				panel.repaint++;
		}
		else
			close();
	}

	public void load(String xmlName)
	{
		// For a Module root, the page is pushed before initContainer runs. The keypad is added
		// after the XML elements, so it is always the page's last element, which the keypad()
		// command relies on.
		m_RootNode = XMLHandler.parse(activity, xmlName);
		if (m_RootNode != null)
		{
			if (m_RootNode.name.equals("Module"))
			{
				m_CurPage = new UiModule();
				m_PageList[m_nPageIndex++] = m_CurPage;
			}
			else if (m_RootNode.name.equals("Splash"))
			{
				m_CurPage = new UiSplash();
			}
			m_CurPage.initContainer(this, m_RootNode);
			if (m_RootNode.name.equals("Module"))
			{
				m_CurPage.addElement(new UiKeypad());
			}
			// onLoad runs only after the keypad has been added, so the page's load script sees
			// every element.
			m_CurPage.onLoad();
		}
		if (panel != null)
			panel.repaint++;
	}

	public boolean processCommands(String cmdStr, UiElement elem)
	{
		int i, len, ch, i1;
		String cmdList[] = new String[15];
		boolean retVal = true, isExp = false;

		// The appended ';' terminates the last command. Input that is empty beforehand has length
		// 1 here and returns false.
		cmdStr += ";";
		len = cmdStr.length();
		if (len == 1)
			return false;
		i1 = 0;
		cmdList[i1] = "";
		for (i = 0; i < len; i++)
		{
			ch = cmdStr.charAt(i);
			// A ';' inside [...] does not split the script, so a conditional branch such as
			// "[a=1;b=2]" stays one command. Characters below 32 are dropped. Example:
			// "x=1;y>2?[a;b]:[c]" yields "x=1" and "y>2?[a;b]:[c]".
			if (ch == '[')
			{
				cmdList[i1] += (char) ch;
				isExp = true;
			}
			else if (ch == ']')
			{
				cmdList[i1] += (char) ch;
				isExp = false;
			}
			else if (ch == ';' && !isExp)
			{
				cmdList[i1] = cmdList[i1].trim();
				// After 15 commands the rest of the script is ignored. Only commands closed by a
				// ';' are run.
				if (++i1 == 15)
					break;
				cmdList[i1] = "";
			}
			else
			{
				if (ch >= 32)
					cmdList[i1] += (char) ch;
			}
		}
		for (i = 0; i < i1; i++)
			if (cmdList[i].length() > 0)
			{
				// Commands run in order and stop at the first that returns false. Only
				// addElementFrom and fillFrom can return false.
				retVal &= execCmd(cmdList[i], elem);
				if (!retVal)
					break;
			}

		if (panel != null)
		{
			panel.repaint++;
			if (elem != null)
				elem.invalidate();
		}
		return retVal;
	}

	public boolean execCmd(String cmdStr, UiElement elem)
	{
		int pos, len;
		String s, recGrpName, scrlGrpName;
		UiRecordGrp recGrp;
		UiScrollGrp scrlGrp;
		UiInput billID, payID;
		boolean retVal = true;

		// The order of these tests matters. A command with both '?' and ':' is treated as a
		// conditional before the '=' test, so "a==b?x=1:y=2" reaches ifThenElse rather than
		// doAssign. The substrings drop "System." (7 characters) and "MobilePos." (10 characters).
		if (cmdStr.startsWith("System"))
			systemCommand(cmdStr.substring(7), elem);
		else if (cmdStr.startsWith("MobilePos"))
			mobilePos(cmdStr.substring(10), elem);
		else if (cmdStr.indexOf('?') > 0 && cmdStr.indexOf(':') > 0)
			ifThenElse(cmdStr, elem);
		else if (cmdStr.indexOf('=') > 0)
			doAssign(cmdStr, elem);
		else if (cmdStr.indexOf("send") >= 0)
			doSend(cmdStr, elem);
		else if (cmdStr.indexOf(".removeAllElements()") >= 0)
		{
			// For "grp.removeAllElements()", the name before the dot is looked up only on the
			// current page.
			recGrpName = "";
			len = cmdStr.indexOf('.');
			if (len > 0)
				recGrpName = cmdStr.substring(0, len);
			recGrp = (UiRecordGrp) m_CurPage.getElemByName(recGrpName);
			if (recGrp != null)
				recGrp.removeAllElements();
		}
		else if (cmdStr.indexOf("removeRecord()") >= 0)
		{
			pos = cmdStr.indexOf('.');
			if (pos > 0)
			{
				recGrpName = cmdStr.substring(0, pos);
				// getElement also searches stacked pages by name, so a record group on an earlier
				// page can be reached.
				recGrp = (UiRecordGrp) getElement(recGrpName);
				if (recGrp != null)
					recGrp.removeElementAt(-1);
			}
		}
		else if (cmdStr.indexOf("addElementFrom") >= 0)
		{
			// For "rec.addElementFrom(scrl)", removing ")" and the keyword leaves "rec.(scrl".
			// Cutting at pos-1 drops the dot, giving "rec", and the text after '(' gives "scrl".
			s = cmdStr.replace(")", "");
			s = s.replace("addElementFrom", "");
			pos = s.indexOf('(');
			if (pos > 0)
			{
				recGrpName = s.substring(0, pos - 1);
				scrlGrpName = s.substring(pos + 1);
				recGrp = (UiRecordGrp) getElement(recGrpName);
				scrlGrp = (UiScrollGrp) getElement(scrlGrpName);
				if (recGrp != null && scrlGrp != null)
					retVal = recGrp.appendFromScrlGrp(scrlGrp);
			}
		}
		else if (cmdStr.indexOf("fillFrom") >= 0)
		{
			// The order is the reverse of addElementFrom: the scroll group comes before the dot
			// and the record group inside the parentheses.
			s = cmdStr.replace(")", "");
			s = s.replace("fillFrom", "");
			pos = s.indexOf('(');
			if (pos > 0)
			{
				scrlGrpName = s.substring(0, pos - 1);
				recGrpName = s.substring(pos + 1);
				recGrp = (UiRecordGrp) m_CurPage.getElemByName(recGrpName);
				scrlGrp = (UiScrollGrp) m_CurPage.getElemByName(scrlGrpName);
				if (recGrp != null && scrlGrp != null)
				{
					// A button supplies its own record number. Otherwise the first record is used,
					// or -1 when the group is empty.
					int recNo = -1;
					if (elem.getType().equals("button"))
					{
						recNo = ((UiButton) elem).recGrpNo;
					}
					if (recNo < 0 && recGrp.recCount > 0)
						recNo = 0;
					retVal = recGrp.fillScrlGrp(scrlGrp, recNo);
				}
			}
		}
		else if (cmdStr.indexOf("FILE.") >= 0)
			fileCommand(cmdStr.substring(5), elem);
		else if (cmdStr.indexOf("BarcodeReader(") == 0)
		{
			// substring(14) strips "BarcodeReader(" and the next line drops the closing ')'. The
			// group's billID and payID inputs are handed to the activity's scanner.
			scrlGrpName = cmdStr.substring(14);
			scrlGrpName = scrlGrpName.substring(0, scrlGrpName.length() - 1);
			scrlGrp = (UiScrollGrp) getElement(scrlGrpName);

			if (scrlGrp != null)
			{
				billID = (UiInput) scrlGrp.getElemByName("billID");
				payID = (UiInput) scrlGrp.getElemByName("payID");
				((LanveTor) activity).initiateScan(billID, payID);
			}
		}
		return retVal;
	}

	/**
	 * Stops drawing, closes the UDP handler, then waits one second under this object's monitor
	 * before ending the process.
	 */
	public void close()
	{
		LanveTor.drawView.stop();

		if (udpHandler != null)
			udpHandler.close();

		try
		{
			synchronized (this)
			{
				wait(1000);
			}
			System.exit(0);
			activity.moveTaskToBack(false);
		}
		catch (Exception e)
		{
		}
	}

	public void systemCommand(String cmdStr, UiElement elem)
	{
		int i;
		String file, fileName;
		UiKeypad keypad;

		if (cmdStr.equals("exit()"))
		{
			// Clearing the stack first leaves the index at 1, so back() drops it to 0 and closes
			// the application.
			systemCommand("removeAllBacks()", null);
			back();
		}
		else if (cmdStr.equals("back()"))
		{
			back();
		}
		else if (cmdStr.indexOf("load(") == 0)
		{
			// "load('/xml/A.xml')" becomes "xml/A.xml"; the leading slash goes with the prefix.
			file = cmdStr;
			file = StringUtils.replace(file, "load('/", "");
			file = StringUtils.replace(file, "')", "");
			load(file);
		}
		else if (cmdStr.indexOf("removeLastBack()") >= 0)
		{
			// Removes the page beneath the current one from history. With [A,B,C] and index 3, the
			// stack becomes [A,C] with index 2.
			if (m_nPageIndex > 1)
			{
				m_PageList[m_nPageIndex - 2] = m_PageList[m_nPageIndex - 1];
				m_nPageIndex--;
			}
		}
		else if (cmdStr.equals("removeAllBacks()"))
		{
			// Only the current page remains, at slot 0.
			for (i = 0; i < m_nPageIndex - 1; i++)
				m_PageList[i] = null;
			m_nPageIndex = 1;
			m_PageList[0] = m_CurPage;
		}
		else if (cmdStr.indexOf("remove(") >= 0)
		{
			// "remove('name')" becomes "name" after stripping the prefix and the trailing "')".
			// The file is deleted from the archive folder under the app's files directory.
			fileName = cmdStr;
			fileName = fileName.replace("remove('", "");
			fileName = fileName.substring(0, fileName.length() - 2);
			File archive = new File(activity.getFilesDir(), "archive");
			File file1 = new File(archive, fileName);
			file1.delete();
		}
		else if (cmdStr.equals("keypad()"))
		{
			// The first time the keypad opens, it remembers which element had focus (-1 means
			// nothing is stored yet). Focus then moves to the last element, which is the keypad
			// that load appended. elem must be a UiInput.
			keypad = (UiKeypad) m_CurPage.getElemByName("_KeyPad");
			if (keypad != null)
			{
				if (keypad.selectedElem == -1)
					keypad.selectedElem = m_CurPage.selectedElem;
				m_CurPage.selectedElem = m_CurPage.elemCount - 1;
				keypad.showKeypad((UiInput) elem);
			}
		}
		else if (cmdStr.indexOf("setConnectionType('") >= 0)
		{
			if (cmdStr.indexOf("('TCP')") >= 0)
			{
				tcpHost = m_CurPage.tcpHost;
				tcpPort = m_CurPage.tcpPort;
				smsHost = "";
			}
			else if (cmdStr.indexOf("('SMS')") >= 0)
			{
				smsHost = m_CurPage.smsGateway;
				tcpHost = "";
				tcpPort = 0;
			}
		}
		else
		{
			// Any unrecognised System command shows the error page.
			load("/xml/ErrMsg.xml");
		}
	}

	/**
	 * Handles "dst=src", where each side is a dotted path of up to ten parts. A part only counts
	 * once it has a character, so empty parts from ".." are skipped. With one source part, elem's
	 * property of that name is used, or the literal itself when elem gives "". With two or more,
	 * the path is walked from elem's parent, or from the current page when elem is null, and the
	 * last part names the property.
	 */
	public void doAssign(String cmdStr, UiElement elem)
	{
		int i, len, ch, pos, srcLevel = 0, dstLevel = 0, j;
		String srcProp[] =
		{ "", "", "", "", "", "", "", "", "", "" };
		String dstProp[] =
		{ "", "", "", "", "", "", "", "", "", "" };
		String propName = "";
		String propValue;
		UiElement srcElem, dstElem;

		pos = cmdStr.indexOf('=');
		if (pos > 0)
		{
			propName = cmdStr.substring(0, pos) + ".";
			cmdStr = cmdStr.substring(pos + 1);
		}

		propValue = cmdStr + ".";
		len = propValue.length();
		j = 0;
		for (i = 0; i < len; i++)
		{
			ch = propValue.charAt(i);
			if (ch == '.')
			{
				if (j > 0)
					srcLevel++;
				j = 0;
			}
			else
			{
				srcProp[srcLevel] += (char) ch;
				j++;
			}
		}
		len = propName.length();
		j = 0;
		for (i = 0; i < len; i++)
		{
			ch = propName.charAt(i);
			if (ch == '.')
			{
				if (j > 0)
					dstLevel++;
				j = 0;
			}
			else
			{
				dstProp[dstLevel] += (char) ch;
				j++;
			}
		}
		if (srcLevel == 0)
			propValue = "";
		else if (srcLevel == 1)
		{
			String tmpValue = "";
			if (elem != null)
				tmpValue = elem.getProperty(srcProp[srcLevel - 1]);
			if (tmpValue == "")
				propValue = srcProp[srcLevel - 1];
			else
				propValue = tmpValue;
		}
		else
		{
			if (elem == null)
				srcElem = m_CurPage;
			else if (elem.parent != null)
				srcElem = elem.parent;
			else
				srcElem = elem;

			i = 0;
			while (srcElem != null && i < srcLevel - 1)
			{
				srcElem = ((UiContainer) srcElem).getElemByName(srcProp[i]);
				i++;
			}

			if (srcElem != null)
			{
				// "text" is read straight from the element's field rather than through
				// getProperty.
				if (srcProp[srcLevel - 1].equals("text"))
					propValue = srcElem.text;
				else
					propValue = srcElem.getProperty(srcProp[srcLevel - 1]);
			}
			else if (srcProp[0].equals("this"))
				propValue = elem.text;
			else
				propValue = cmdStr;
		}

		// The destination path is walked the same way. A one-part destination such as
		// "visible=false" therefore sets the property on elem's parent container, or on the
		// current page when elem is null.
		if (elem == null)
			dstElem = m_CurPage;
		else if (elem.parent != null)
			dstElem = elem.parent;
		else
			dstElem = elem;
		i = 0;
		while (dstElem != null && i < dstLevel - 1)
		{
			dstElem = ((UiContainer) dstElem).getElemByName(dstProp[i]);
			i++;
		}

		if (dstElem != null)
			dstElem.setProperty(dstProp[dstLevel - 1], propValue);
		else if (dstProp[0].equals("this"))
			elem.setProperty(dstProp[dstLevel - 1], propValue);
	}

	/**
	 * Accepts "send(...)", where "send(" is 5 characters once quotes and ')' are removed, or
	 * "TCP.send(...)" and similar, where "TCP.send(" is 9 characters. An unquoted argument names
	 * one or two containers joined by '+', and their getData bytes are sent back to back. A quoted
	 * argument is literal text with at most one "$[path]" filled in by getValue.
	 */
	public void doSend(String cmdStr, UiElement elem)
	{
		String buf = "", buf2 = "";
		byte buffer1[] = new byte[1024];
		byte buffer2[] = new byte[1024];
		int j, size1, size2;
		byte sendBuf[] = null;
		String host;
		int port;
		String smsGateway;
		Timer t;
		TimerTask task;
		int pos1, pos;
		UiContainer con1;
		UiContainer con2;
		UiButton elem1;

		// send data trough TCP
		if (cmdStr.substring(0, 3).equals("TCP")
				|| (cmdStr.substring(0, 4).equals("send") && !tcpHost.equals("")))
		{
			pos1 = cmdStr.indexOf('\'');
			buf = cmdStr;
			buf2 = "";
			buf = buf.replace("'", "");
			buf = buf.replace(")", "");
			if (cmdStr.startsWith("send"))
				buf = buf.substring(5);
			else
				buf = buf.substring(9);
			// The page's host and port win; the engine's stored values fill in for missing ones.
			host = m_CurPage.tcpHost;
			port = m_CurPage.tcpPort;
			size1 = size2 = 0;
			if (host.equals(""))
				host = tcpHost;
			if (port <= 0)
				port = tcpPort;

			if (pos1 < 0)
			{
				pos1 = buf.indexOf('+');
				if (pos1 > 0)
				{
					buf2 = buf.substring(pos1 + 1);
					buf = buf.substring(0, pos1);
				}
				con1 = (UiContainer) m_CurPage.getElemByName(buf);
				con2 = (UiContainer) m_CurPage.getElemByName(buf2);
				if (con1 != null)
				{
					size1 = con1.getData(buffer1);
					if (con2 != null)
					{
						size2 = con2.getData(buffer2);
						// When a second container is named but yields no bytes, nothing is sent at
						// all.
						if (size2 == 0)
							size1 = 0;
					}
					if (size1 > 0)
					{
						sendBuf = new byte[size1 + size2];
						System.arraycopy(buffer1, 0, sendBuf, 0, size1);
						System.arraycopy(buffer2, 0, sendBuf, size1, size2);
						size1 += size2;
					}
				}
			}
			else
			{
				pos = buf.indexOf("$[");
				if (pos > 0)
				{
					j = buf.indexOf("]", pos);
					pos += 2;
					String key = buf.substring(pos, j);
					buf = buf.substring(0, pos - 2);
					String value = getValue(key, elem);
					buf += value;
				}

				// Literal text is framed as one length byte followed by its ANSI bytes. For
				// example, "send('PAY:$[amt.text]')" with amt holding "50" gives
				// [6,'P','A','Y',':','5','0']. A length above 127 wraps negative in the byte;
				// sendTextSMS reads it back unsigned.
				size1 = buf.length() + 1;
				sendBuf = new byte[size1];
				sendBuf[0] = (byte) (size1 - 1);
				System.arraycopy(MyLib.unicodeToAnsi(buf), 0, sendBuf, 1, size1 - 1);
			}

			// A size of 1 or less, meaning empty container data or empty text, sends nothing and
			// starts no timer.
			if (size1 > 1)
			{
				ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
				if (cd.isConnectingToInternet())
				{
					load("/xml/WaitingMsg.xml");

					tcpSend(sendBuf, host, port);
					t = new Timer();
					task = new TimerTask()
					{
						int cnt = 10;

						@Override
						public void run()
						{
							if (!tcpReplay)
							{
								cnt--;
								if (cnt == 0)
								{
									cancel();
									if ((m_CurPage != null)
											&& (m_CurPage.name.equals("WaitingModule")))
										back();
									load("/xml/NetErrMsg.xml");
								}
							}
							else
							{
								cancel();
							}
						}
					};
					// Ticks every 3 seconds for at most 10 ticks, about 30 seconds in all. If
					// tcpReplay is still false at the end, it pops the waiting page if that page
					// is showing and loads the network error page. The task runs on the Timer's
					// own thread.
					t.scheduleAtFixedRate(task, 3000, 3000);
				}
				else
				{
					load("/xml/SrvcErrMsg.xml");
				}
			}
		}

		// send data trough UDP
		if (cmdStr.substring(0, 3).equals("UDP")
				|| (cmdStr.substring(0, 4).equals("send") && !udpHost.equals("")))
		{
			pos1 = cmdStr.indexOf('\'');
			buf = cmdStr;
			buf2 = "";
			buf = buf.replace("'", "");
			buf = buf.replace(")", "");
			if (cmdStr.startsWith("send"))
				buf = buf.substring(5);
			else
				buf = buf.substring(9);
			// UDP also takes its target from the page's tcpHost and tcpPort, and stores them in
			// udpHost and udpPort for later plain sends.
			host = m_CurPage.tcpHost;
			port = m_CurPage.tcpPort;
			size1 = size2 = 0;
			if (host.equals(""))
				host = udpHost;
			else
				udpHost = host;
			if (port <= 0)
				port = udpPort;
			else
				udpPort = port;

			if (pos1 < 0)
			{
				pos1 = buf.indexOf('+');
				if (pos1 > 0)
				{
					buf2 = buf.substring(pos1 + 1);
					buf = buf.substring(0, pos1);
				}
				con1 = (UiContainer) m_CurPage.getElemByName(buf);
				con2 = (UiContainer) m_CurPage.getElemByName(buf2);
				if (con1 != null)
				{
					size1 = con1.getData(buffer1);
					if (con2 != null)
					{
						size2 = con2.getData(buffer2);
						if (size2 == 0)
							size1 = 0;
					}
					if (size1 > 0)
					{
						sendBuf = new byte[size1 + size2];
						System.arraycopy(buffer1, 0, sendBuf, 0, size1);
						System.arraycopy(buffer2, 0, sendBuf, size1, size2);
						size1 += size2;
					}
				}
			}
			else
			{
				// "getField('rec.getField(name)')" sends the field called name from record group
				// rec. The record number comes from elem's recGrpNo, so elem must be a UiButton.
				if (cmdStr.indexOf("getField(") >= 0)
				{
					String tmpStr = cmdStr;
					tmpStr = tmpStr.substring(tmpStr.indexOf('\'') + 1);
					pos = tmpStr.indexOf('.');
					String recGrpName = tmpStr.substring(0, pos);
					tmpStr = tmpStr.substring(pos);
					tmpStr = tmpStr.substring(tmpStr.indexOf('(') + 1);
					String fieldName = tmpStr.substring(0, tmpStr.indexOf(')'));
					UiRecordGrp recGrp = (UiRecordGrp) m_CurPage.getElemByName(recGrpName);
					elem1 = (UiButton) elem;
					buf = recGrp.getField(elem1.recGrpNo, fieldName);
				}
				else
				{
					pos = buf.indexOf("$[");
					if (pos > 0)
					{
						j = buf.indexOf("]", pos);
						pos += 2;
						String key = buf.substring(pos, j);
						buf = buf.substring(0, pos - 2);
						String value = getValue(key, elem);
						buf += value;
					}
				}

				size1 = buf.length() + 1;
				sendBuf = new byte[size1];
				sendBuf[0] = (byte) (size1 - 1);
				System.arraycopy(MyLib.unicodeToAnsi(buf), 0, sendBuf, 1, size1 - 1);
			}

			if (size1 > 1)
			{
				load("/xml/WaitingMsg.xml");

				// The handler is created on the first UDP send and reused afterwards, keeping the
				// host and port it was built with.
				if (udpHandler == null)
				{
					udpHandler = new UDPHandler(udpHost, udpPort);
					udpHandler.uiEngine = this;
				}

				smsCounter = 0;
				udpHandler.sendTo(sendBuf, size1);
				t = new Timer();
				task = new TimerTask()
				{
					int cnt = 10;

					@Override
					public void run()
					{
						if (!udpHandler.replay)
						{
							cnt--;
							if (cnt == 0)
							{
								cancel();
								if ((m_CurPage != null)
										&& (m_CurPage.name.equals("WaitingModule")))
									back();
								load("/xml/NetErrMsg.xml");
							}
						}
						else
						{
							cancel();
						}
					}
				};
				// Same polling as the TCP timer, but it watches the handler's replay flag.
				t.scheduleAtFixedRate(task, 3000, 3000);
			}
		}

		// send data trough SMS
		else if (cmdStr.startsWith("SMS")
				|| (cmdStr.startsWith("send") && !smsHost.equals("")))
		{
			pos1 = cmdStr.indexOf('\'');
			buf = cmdStr;
			buf2 = "";
			buf = buf.replace("'", "");
			buf = buf.replace(")", "");
			if (cmdStr.startsWith("send"))
				buf = buf.substring(5);
			else
				buf = buf.substring(9);
			smsGateway = m_CurPage.smsGateway;
			size1 = size2 = 0;
			if (smsGateway.equals(""))
				smsGateway = smsHost;
			else
				smsHost = smsGateway;

			if (pos1 < 0)
			{
				pos1 = buf.indexOf('+');
				if (pos1 > 0)
				{
					buf2 = buf.substring(pos1 + 1);
					buf = buf.substring(0, pos1);
				}
				con1 = (UiContainer) m_CurPage.getElemByName(buf);
				con2 = (UiContainer) m_CurPage.getElemByName(buf2);
				if (con1 != null)
				{
					size1 = con1.getData(buffer1);
					if (con2 != null)
					{
						size2 = con2.getData(buffer2);
						if (size2 == 0)
							size1 = 0;
					}
					if (size1 > 0)
					{
						sendBuf = new byte[size1 + size2];
						System.arraycopy(buffer1, 0, sendBuf, 0, size1);
						System.arraycopy(buffer2, 0, sendBuf, size1, size2);
						size1 += size2;
					}
				}
			}
			else
			{
				pos1 = buf.indexOf("$[");
				if (pos1 > 0)
				{
					j = buf.indexOf("]", pos1);
					pos1 += 2;
					buf2 = buf.substring(pos1, j);
					buf = buf.substring(0, pos1 - 2);
					String value = getValue(buf2, elem);
					buf += value;
				}

				size1 = buf.length() + 1;
				sendBuf = new byte[size1];
				sendBuf[0] = (byte) (size1 - 1);
				System.arraycopy(MyLib.unicodeToAnsi(buf), 0, sendBuf, 1, size1 - 1);
			}

			if (size1 > 1)
			{
				// The page's smsType selects a text or binary message. The waiting page is loaded
				// through processCommands so the screen also gets repainted.
				int smsType = m_CurPage.smsType;
				cmdStr = "System.load('/xml/WaitingMsg.xml')";
				processCommands(cmdStr, null);
				if (smsType == UiConst.SMS_TEXT)
					sendTextSMS(smsGateway, sendBuf);
				else
					sendBinarySMS(smsGateway, sendBuf);
				t = new Timer();
				task = new TimerTask()
				{
					// seqNo is captured after the send has advanced smsSeqNo. A newer SMS request
					// therefore changes smsSeqNo and cancels this older timer. The limit is 15
					// ticks of 3 seconds, about 45 seconds.
					int cnt = 15, seqNo = smsSeqNo;

					@Override
					public void run()
					{
						if (!smsReplay && seqNo == smsSeqNo)
						{
							cnt--;
							if (cnt == 0)
							{
								cancel();
								if ((m_CurPage != null)
										&& (m_CurPage.name.equals("WaitingModule")))
								{
									processCommands("System.back()", null);
									processCommands(
											"System.load('/xml/NetErrMsg.xml')",
											null);
								}
							}
						}
						else
						{
							cancel();
						}
					}
				};
				t.scheduleAtFixedRate(task, 3000, 3000);
			}
		}
	}

	/**
	 * Tokens are cut by '(' ',' ')' ';', and an unquoted '.' starts a new token. Quotes both
	 * capture and protect dots. For example, "open('data.txt')" yields paramList[0]="open" and
	 * paramList[1]="data.txt". Unquoted text right after a comma is not captured until a '.'
	 * starts a token.
	 */
	public void fileCommand(String cmdStr, UiElement elem)
	{
		boolean capture = true, isExp = false;
		int paramCount = 0, i, ch, len;
		String paramList[] =
		{ "", "", "", "" };
		String tmpBuf = "";
		byte buf[];
		UiElement elem2;
		File archive, file;

		len = cmdStr.length();
		for (i = 0; i < len; i++)
		{
			ch = cmdStr.charAt(i);
			switch (ch)
			{
				case '\'':
					if (capture)
						paramCount++;
					if (!capture)
						capture = true;
					else
						capture = false;
					if (!isExp)
						isExp = true;
					else
						isExp = false;
					break;
				case ')':
				case '(':
				case ',':
				case ';':
					if (paramList[paramCount].length() > 0)
						paramCount++;
					capture = false;
					break;
				case '.':
					if (!isExp)
					{
						if (paramList[paramCount].length() > 0)
							paramCount++;
						capture = true;
						break;
					}
				default:
					if (capture)
						paramList[paramCount] += (char) ch;
			}
		}

		try
		{
			// Opening a new file closes any earlier one first. The file lives in the archive
			// folder under the app's files directory.
			if (paramList[0].equals("open"))
			{
				archive = new File(activity.getFilesDir(), "archive");
				file = new File(archive, paramList[1]);
				if (fp != null)
					fp.close();
				fp = new RandomAccessFile(file, "rw");
			}
			else if (paramList[0].equals("writeString"))
			{
				// A dotted name is resolved by getElement and its text is written. A plain name is
				// read as elem's property.
				if (paramList[2].indexOf('.') > 0)
				{
					elem2 = getElement(paramList[2]);
					if (elem2 != null)
						tmpBuf = elem2.text;
				}
				else
					tmpBuf = elem.getProperty(paramList[2]);
				byte[] bytes = tmpBuf.getBytes();
				len = bytes.length;

				// Writes one length byte (the low 8 bits of len) and then the string's bytes in
				// the default charset. readString expects the same layout.
				fp.write(len);
				fp.write(bytes, 0, len);
			}
			else if (paramList[0].equals("readString"))
			{
				// read() returns -1 at the end of the file, and a zero length reads nothing.
				// Either way the target is left unchanged.
				len = fp.read();
				if (len > 0 && len < 512)
				{
					buf = new byte[len];
					fp.read(buf, 0, len);
					String tmpBuf1 = new String(buf);
					try
					{
						if (paramList[2].indexOf('.') > 0)
						{
							elem2 = getElement(paramList[2]);
							if (elem2 != null)
								elem2.setProperty("text", tmpBuf1);
						}
						else
							elem.setProperty(paramList[2], tmpBuf1);
					}
					catch (Exception ee)
					{
					}
				}
			}
			else if (paramList[0].equals("reset"))
			{
				fp.seek(0);
			}
			else if (paramList[0].equals("close"))
			{
				fp.close();
				// Clearing fp lets the next open start fresh. Every exception in this method is
				// swallowed, including those raised when no file is open.
				fp = null;
			}
		}
		catch (Exception e)
		{
		}
	}

	public void ifThenElse(String cmdStr, UiElement elem)
	{
		int opr, pos = 0;
		String oprStr[] =
		{ "", "==", ">=", "<=", ">", "<" };
		String s, s1, s2, value1, value2, params[] = new String[10];

		// Operators are tried in the order ==, >=, <=, >, <, and the first found after position 0
		// wins, so ">=" is never read as ">". The entries of oprStr are indexed by the UiConst
		// values from EQUAL to LESS_THAN.
		for (opr = UiConst.EQUAL; opr <= UiConst.LESS_THAN; opr++)
		{
			pos = cmdStr.indexOf(oprStr[opr]);
			if (pos > 0)
				break;
		}

		if (pos > 0)
		{
			params[0] = cmdStr.substring(0, pos);
			// The two-character operators come before GREAT_THAN in that order and are skipped by
			// 2; the others are skipped by 1.
			if (opr < UiConst.GREAT_THAN)
				pos += 2;
			else
				pos += 1;
			s = cmdStr.substring(pos);
			pos = s.indexOf("?");
			if (pos >= 0)
			{
				params[1] = s.substring(0, pos);
				s1 = s.substring(pos + 1);
				pos = s1.indexOf(":");
				if (pos >= 0)
				{
					params[2] = s1.substring(0, pos);
					s2 = s1.substring(pos + 1);
					params[3] = s2.substring(0, s2.length());

					// Each side goes through getValue, so a one-part operand such as "100" is a
					// literal, and a dotted one is read from an element. For example, with
					// amt.text "9", "amt.text<10" is true by value, although text order would put
					// "9" after "10".
					value1 = getValue(params[0], elem);
					value2 = getValue(params[1], elem);

					switch (opr)
					{
						case UiConst.EQUAL:
							if (value1.equals(value2))
								pos = 2;
							else
								pos = 3;
							break;
						default:
							// Numbers compare by value, other text in dictionary order.
							int cmp;
							try
							{
								cmp = Double.compare(Double.parseDouble(value1.trim()), Double.parseDouble(value2.trim()));
							}
							catch (NumberFormatException e)
							{
								cmp = value1.compareTo(value2);
							}
							if (opr == UiConst.GREAT_EQUAL ? cmp >= 0 : opr == UiConst.LESS_EQUAL ? cmp <= 0
									: opr == UiConst.GREAT_THAN ? cmp > 0 : cmp < 0)
								pos = 2;
							else
								pos = 3;
							break;
					}

					// The chosen branch (params[2] for then, params[3] for else) loses every
					// bracket, including any inside it. processCommands then splits it on ';'.
					if (params[pos].length() > 0 && params[pos].charAt(0) == '[')
					{
						params[pos] = params[pos].replace("[", "");
						params[pos] = params[pos].replace("]", "");
					}

					processCommands(params[pos], elem);
				}
			}
		}
	}

	public void mobilePos(String cmdStr, UiElement elem)
	{
	}

	/**
	 * Painting and the page's timer work share this object's monitor. onTimer runs once per
	 * repaint, after the page has been marked valid.
	 */
	public synchronized void repaint(Canvas canvas)
	{
		if (m_CurPage != null)
		{
			m_CurPage.doPaint(canvas);
			m_CurPage.markAsValidate();
		}
		onTimer();
	}

	public void onTimer()
	{
		synchronized (this)
		{
			if (m_CurPage != null)
				m_CurPage.onTimer();
			timerTickCount = System.currentTimeMillis() - timerTickStart;
		}
	}

	/**
	 * Splits the dotted name into at most 8 parts. The first part is looked up on the current
	 * page, and failing that among stacked page names from the top down. For example,
	 * "Home.grp.amt" finds page Home, then grp inside it, then amt.
	 */
	public UiElement getElement(String elemName)
	{
		UiElement elem1 = null, elem = m_CurPage;
		String propList[] = new String[8];
		int i, ch, cnt, len;

		elemName += ".";
		len = elemName.length();
		cnt = 0;
		propList[0] = "";
		for (i = 0; i < len; i++)
		{
			ch = elemName.charAt(i);
			if (ch == '.')
			{
				cnt++;
				propList[cnt] = "";
			}
			else
				propList[cnt] += (char) ch;
		}

		elem1 = ((UiContainer) elem).getElemByName(propList[0]);
		if (elem1 == null)
		{
			for (i = m_nPageIndex - 1; i >= 0; i--)
				if (m_PageList[i].name.equals(propList[0]))
				{
					elem1 = m_PageList[i];
					break;
				}
		}
		i = 1;
		while (elem1 != null && i < cnt)
		{
			elem1 = ((UiContainer) elem1).getElemByName(propList[i]);
			i++;
		}
		return elem1;
	}

	/**
	 * Splits the path like doAssign. With two or more parts, the path is walked from elem's
	 * parent, or from the current page, to a property. A single part is returned as the literal
	 * itself.
	 */
	String getValue(String elemPath, UiElement elem)
	{
		int srcLevel = 0, i, j, ch, len;
		String retVal;

		String srcProp[] =
		{ "", "", "", "", "", "", "", "", "", "" };
		UiElement srcElem;

		elemPath += ".";
		len = elemPath.length();
		j = 0;
		for (i = 0; i < len; i++)
		{
			ch = elemPath.charAt(i);
			if (ch == '.')
			{
				if (j > 0)
					srcLevel++;
				j = 0;
			}
			else
			{
				srcProp[srcLevel] += (char) ch;
				j++;
			}
		}

		if (elem == null)
			srcElem = m_CurPage;
		else if (elem.parent != null)
			srcElem = elem.parent;
		else
			srcElem = elem;

		i = 0;
		while (srcElem != null && i < srcLevel - 1)
		{
			srcElem = ((UiContainer) srcElem).getElemByName(srcProp[i]);
			i++;
		}

		if (srcElem != null && srcLevel > 1)
		{
			if (srcProp[srcLevel - 1].equals("text"))
				retVal = srcElem.text;
			else
				retVal = srcElem.getProperty(srcProp[srcLevel - 1]);
		}
		else if (srcLevel == 1)
			retVal = srcProp[srcLevel - 1];
		else
		{
			// Reached when a walk of two or more parts fails. It returns elem's property named by
			// the last part, or, with no elem, that part with its quotes removed.
			String tmpValue = "";
			if (elem != null)
				tmpValue = elem.getProperty(srcProp[srcLevel - 1]);
			else
				tmpValue = srcProp[srcLevel - 1].replace("'", "");

			retVal = tmpValue;
		}
		return retVal;
	}

	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			int i;
			Object[] pdus = (Object[]) bundle.get("pdus");
			for (i=0; i < pdus.length; i++ )
			{
				// A message that fails to parse is skipped without stopping the loop. The sequence
				// byte is stripped before the rest goes to receiveData, and smsReplay is set so
				// the SMS timer stops.
				SmsMessage message = SmsMessage.createFromPdu((byte[])pdus[i]);
				try
				{
					byte[] data = message.getUserData();
					// A reply comes from the gateway that the request went to, with its number.
					if (data != null && data[0] == smsSeqNo
							&& PhoneNumberUtils.compare(message.getOriginatingAddress(), smsHost))
					{
						byte[] buf = new byte[data.length - 1];
						System.arraycopy(data, 1, buf, 0, buf.length);
						smsReplay = true;
						receiveData(buf, buf.length);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Searches from the bottom of the stack, whereas getElement searches from the top. Returns
	 * null when no page has that name.
	 */
	public UiElement getModuleByName(String moduleName)
	{
		UiElement elem = null;
		int i;

		for (i=0; i<m_nPageIndex; i++)
			if (m_PageList[i].name.equals(moduleName))
			{
				elem = m_PageList[i];
				break;
			}
		return elem;
	}

	public void sendTextSMS(String phoneNumber, byte[] data)
	{
		SmsManager sms = SmsManager.getDefault();
		int pos = 0, pos1, len;
		String msg = "";
		byte buf[];

		// Incrementing past 126 wraps to 1, so the number always fits a signed byte and is never
		// 0.
		if (++smsSeqNo == 127)
			smsSeqNo = 1;
		while (pos < data.length)
		{
			// data is a series of records, each a length byte read unsigned followed by that many
			// bytes turned into text. For example, [3,'A','B','C'] gives "ABC\n". The copy is
			// clamped to the bytes left, and the newline is only added when the last record ends
			// exactly at the end of data.
			pos1 = pos + 1;
			len = data[pos] & 0xff;
			buf = new byte[len];
			System.arraycopy(data, pos1, buf, 0, Math.min(len, data.length - pos1));
			msg += MyLib.ansiToUnicode(buf, len);
			pos += len + 1;
			if (pos == data.length)
				msg += "\n";
		}

		sms.sendTextMessage(phoneNumber, null, msg, null, null);
		// Clearing both values makes the next UPDATE reply replace the group's records and keeps
		// the timer waiting.
		smsCounter = 0;
		smsReplay = false;
	}

	public void sendBinarySMS(String phoneNumber, byte[] data)
	{
		SmsManager sms = SmsManager.getDefault();

		if (++smsSeqNo == 127)
			smsSeqNo = 1;
		// The sequence byte goes first so that onReceive can match the reply. The message is sent
		// as a data SMS to port 0.
		byte newBuf[] = new byte[data.length + 1];
		newBuf[0] = smsSeqNo;
		System.arraycopy(data, 0, newBuf, 1, data.length);
		sms.sendDataMessage(phoneNumber, null, (short) 0, newBuf, null, null);
		smsCounter = 0;
		smsReplay = false;
	}

	/**
	 * The client and its thread are created only on the first call. Later calls queue data on the
	 * same connection, and the host and port arguments are ignored.
	 */
	public void tcpSend(byte data[], String tcpHost, int tcpPort)
	{
		if (tcpClient == null)
		{
			this.tcpHost = tcpHost;
			this.tcpPort = tcpPort;
			tcpClient = new TCPClient(tcpHost, tcpPort, this);
			tcpClientThread = new Thread(tcpClient);
			tcpClientThread.start();
		}
		this.tcpReplay = false;
		smsCounter = 0;
		tcpClient.queueMessageForSending(data);
	}
	
	@Override
	public void lineReceived(TCPLine line)	{}

	@Override
	public void dataReceived(TCPData data, int size)
	{
		// The flag is set before processing so that the TCP timer stops even if handling the data
		// takes a while.
		tcpReplay = true;
		receiveData(data.Data, size);
	}

	/**
	 * Reply types are chosen by text prefix: PAGE:addr:grp:payload, DISPLAY:grp:payload,
	 * APPEND:grp:records, UPDATE:grp:count records, and PLAN:grp:flags. "readyToSend" is ignored.
	 * Header offsets are counted in characters and applied to the raw bytes, so header text must
	 * be single-byte characters.
	 */
	public void receiveData(byte[] data, int size)
	{
		byte[] newBuf = new byte[size];
		System.arraycopy(data, 0, newBuf, 0, size);
		String dataStr = new String(newBuf);
		int dispPos, hdrSize = 0, sz, i, j, count, itemStart;
		UiScrollGrp scrlGrp;
		UiRecordGrp recGrp;
		String grpName = "", pageAddr;
		byte[] buf;
		char ch;
		int btnSelected;

		if (!dataStr.equals("readyToSend"))
		{
			// The waiting page is popped first so that any page load below lands on the page that
			// made the request.
			if (m_CurPage != null && m_CurPage.name.equals("WaitingModule"))
				back();

			if (dataStr.substring(0, 5).equals("PAGE:"))
			{
				dataStr = dataStr.substring(5);
				dispPos = dataStr.indexOf(':');
				if (dispPos > 0)
				{
					// Counts "PAGE:" (5 characters), the address and its colon. For
					// "PAGE:xml/P.xml:grp:...", the address is 9 characters, so the header is 15.
					// Adding "grp:" makes it 19, the offset at which the payload for updateView
					// starts.
					hdrSize = dispPos + 6;
					pageAddr = dataStr.substring(0, dispPos);
					dispPos = dispPos + 1;
				}
				else
					pageAddr = dataStr;
				load(pageAddr);
				if (dispPos > 0)
					dataStr = dataStr.substring(dispPos);
			}
			else if (dataStr.substring(0, 8).equals("DISPLAY:"))
			{
				hdrSize = 8;
				dataStr = dataStr.substring(8);
			}

			if (hdrSize > 0)
			{
				dispPos = dataStr.indexOf(':');
				if (dispPos > 0)
				{
					dataStr = dataStr.substring(0, dispPos);
					scrlGrp = (UiScrollGrp) m_CurPage.getElemByName(dataStr);
					if (scrlGrp != null)
					{
						hdrSize += dataStr.length() + 1;
						sz = size - hdrSize;
						buf = new byte[sz];
						System.arraycopy(data, hdrSize, buf, 0, sz);
						scrlGrp.updateView(buf);
					}
				}
			}
			else
			{
				if (dataStr.substring(0, 7).equals("APPEND:"))
				{
					// The group name is read byte by byte up to ':', and i ends just past the
					// colon. The remaining bytes go to appendFromNet.
					for (i = 7; i < size; i++)
					{
						ch = (char) data[i];
						if (ch == ':')
						{
							i = i + 1;
							break;
						}
						else
							grpName = grpName + String.valueOf(ch);
					}

					recGrp = (UiRecordGrp) m_CurPage.getElemByName(grpName);
					if (recGrp != null)
					{
						sz = size - i;
						buf = new byte[sz];
						System.arraycopy(data, i, buf, 0, sz);
						recGrp.appendFromNet(buf, false);
					}
					return;
				}
				else if (dataStr.substring(0, 7).equals("UPDATE:"))
				{
					for (i = 7; i < size; i++)
					{
						ch = (char) data[i];
						if (ch == ':')
						{
							i = i + 1;
							break;
						}
						else
							grpName = grpName + String.valueOf(ch);
					}
					if (i < size)
					{
						// The count byte is signed, and only a count above 0 changes anything. For
						// example, [2, 3,'a','b','c', 2,'x','y'] after the name gives the records
						// "abc" and "xy".
						count = data[i];
						i++;
						j = i;
					}
					else
					{
						count = 0;
						j = i;
					}
					
					recGrp = (UiRecordGrp) m_CurPage.getElemByName(grpName);
					if (recGrp != null && count > 0)
					{
						// just update one record
						if (count == 1 && recGrp.recCount > 1 && smsCounter == 0)
						{
							itemStart = j + 1;
							sz = MyLib.byteToInt(data[j]);
							if (sz > 0 && itemStart + sz <= size)
							{
								buf = new byte[sz];
								System.arraycopy(data, itemStart, buf, 0, sz);
								recGrp.updateRecord(buf);
							}
						}
						else
						{
							btnSelected = -1;
							if (recGrp.btnGrp != null)
								btnSelected = recGrp.btnGrp.selectedElem;
							// The group is cleared only for the first packet of a reply. Records
							// are appended while each length fits in the data, and the walk stops
							// at the first record that does not fit.
							if (smsCounter == 0)
								recGrp.removeAllElements();
							i = 0;
							while (i < count)
							{
								itemStart = j + 1;
								sz = MyLib.byteToInt(data[j]);
								if (sz > 0 && itemStart + sz <= size)
								{
									buf = new byte[sz];
									System.arraycopy(data, itemStart, buf, 0, sz);

									recGrp.appendBlank();
									recGrp.append(buf);

									itemStart += sz;
									i++;
									j = itemStart;
								}
								else
									break;
							}

							// Clicking the previously selected button again restores whatever that
							// selection showed, now with the new records.
							if (btnSelected >= 0)
								recGrp.btnGrp.elemList[btnSelected].onClickEvent();
							
							recGrp.recNo = 0;
							if (recGrp.listGrp != null || recGrp.scrlGrp != null)
								recGrp.updateView();
						}
						
						// Marks the first packet as handled, so later UPDATE packets before the
						// next send append instead of clearing.
						smsCounter = 1;
					}
					return;
				}
				else if (dataStr.substring(0, 5).equals("PLAN:"))
				{
					for (i = 5; i < size; i++)
					{
						ch = (char) data[i];
						if (ch == ':')
						{
							i = i + 1;
							break;
						}
						else
							grpName = grpName + String.valueOf(ch);
					}
					scrlGrp = (UiScrollGrp) m_CurPage.getElemByName(grpName);
					if (scrlGrp != null)
					{
						j = 0;
						while (i < size)
						{
							// Each byte maps to the group's elements in order: '0' hides an
							// element, '1' leaves it alone, and any other byte disables it and
							// marks it checked as a button. For example, "01x" over five elements
							// hides 0, keeps 1, disables 2, and hides 3 and 4 through the loop
							// below.
							if (data[i] == '0')
								scrlGrp.elemList[j].visible = false;
							else if (data[i] != '1')
							{
								scrlGrp.elemList[j].disabled = true;
								((UiButton) scrlGrp.elemList[j]).isChecked = true;
							}
							i++;
							j++;
						}
						while (j < scrlGrp.elemCount)
						{
							scrlGrp.elemList[j].visible = false;
							j++;
						}
					}
					return;
				}
			}
		}
	}
}
