package com.lanvetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SmsScanTest extends AppTest {
	static final String GATEWAY = "+9830001234";

	ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** A reply SMS: the sequence number, then a reply as over TCP. */
	static byte[] reply(int seq, String text) {
		return (((char) seq) + text).getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A reply item: its length, then the value. */
	static String item(String value) {
		return (char) value.length() + value;
	}

	@Test
	public void binarySmsCarriesItsNumberAndOnlyTheMatchingReplyIsApplied() {
		open("form", "Form");
		elem("form.must").text = "m";
		byte[] form = data("form");
		tapOn("sms");
		assertEquals("WaitingModule", device.page());
		ShadowSmsManager.DataMessageParams sent = sms().getLastSentDataMessageParams();
		assertEquals(GATEWAY, sent.getDestinationAddress());
		assertEquals(engine.smsSeqNo, sent.getData()[0]);
		assertArrayEquals(form, Arrays.copyOfRange(sent.getData(), 1, sent.getData().length));

		device.sms(GATEWAY, reply(engine.smsSeqNo, "DISPLAY:result:" + item("ok") + item("yes")));
		assertEquals("Form", device.page());
		assertEquals("ok", elem("result.r1").text);

		tapOn("smsType");
		assertEquals(2, sms().getLastSentDataMessageParams().getData()[0]);
		device.sms(GATEWAY, reply(1, "DISPLAY:result:" + item("old") + item("reply")));
		assertEquals("WaitingModule", device.page());
		device.sms("+9891234567", reply(2, "DISPLAY:result:" + item("other") + item("phone")));
		assertEquals("WaitingModule", device.page());
		device.sms(GATEWAY, reply(2, "DISPLAY:result:" + item("new") + item("reply")));
		assertEquals("Form", device.page());
		assertEquals("new", elem("result.r1").text);
	}

	@Test
	public void textSmsCarriesTheValuesAndAnUpdateReplyReplacesTheRecords() {
		open("records", "Records");
		elem("recForm.name").text = "Nima";
		elem("recForm.phone").text = "0912";
		elem("recForm.amount").text = "10";
		tapOn("sms");
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		assertEquals(GATEWAY, sent.getDestinationAddress());
		assertEquals("recFormNima091210\n", sent.getText());
		device.sms(GATEWAY, reply(engine.smsSeqNo, "UPDATE:recs:\u0002"
				+ item(item("Ana") + item("0911") + item("5")) + item(item("Bob") + item("0935") + item("7"))));
		assertEquals("Records", device.page());
		UiButtonGrp buttons = (UiButtonGrp) elem("recBtns");
		assertEquals(2, buttons.elemCount);
		assertEquals("Ana - 0911", buttons.elemList[0].text.replaceAll(" +", " ").trim());
		assertEquals("Bob - 0935", buttons.elemList[1].text.replaceAll(" +", " ").trim());
	}

	@Test
	public void noSmsReplyInTimeShowsNetErr() {
		open("form", "Form");
		elem("form.must").text = "m";
		tapOn("sms");
		device.waitMs(46000);
		assertEquals("NetErrMsg", device.page());
	}

	@Test
	public void scanFillsTheBillAndACancelledScanChangesNothing() {
		open("scan", "Scan");
		tapOn("scan");
		device.scan("1234567890123-0042");
		assertEquals("1234567890123", elem("bill.billID").text);
		assertEquals("42", elem("bill.payID").text);

		// a code too short to split changes nothing
		tapOn("scan");
		device.scan("12345");
		assertEquals("1234567890123", elem("bill.billID").text);
		assertEquals("42", elem("bill.payID").text);

		tapOn("scan");
		Object stopped = LanveTor.drawView.canvasthread;
		device.scan("");
		assertEquals("1234567890123", elem("bill.billID").text);
		assertEquals("42", elem("bill.payID").text);
		assertNotSame(stopped, LanveTor.drawView.canvasthread);
		assertEquals("Scan", device.page());
	}
}
