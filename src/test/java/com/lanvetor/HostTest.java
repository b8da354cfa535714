package com.lanvetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import host.Host;

public class HostTest extends AppTest {
	static final int PORT = 5555;
	Host host;

	@Before
	public void startHost() throws IOException {
		host = new Host(PORT);
	}

	@After
	public void stopHost() throws IOException {
		host.close();
		if (engine.udpHandler != null)
			engine.udpHandler.close();
		if (engine.tcpClient != null && engine.tcpClient.socket != null)
			engine.tcpClient.socket.close();
	}

	/** A reply item: its length byte, as \xNN, then the value. */
	static String item(String value) {
		return String.format("\\x%02x", value.replaceAll("\\\\x..", "_").length()) + value;
	}

	void await(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			device.waitMs(50);
		assertTrue(condition.getAsBoolean());
	}

	/** Taps the button and waits for the host to get the request and for its reply to be applied. */
	byte[] send(String button, String pageAfter) {
		int before = host.requests.size();
		tapOn(button);
		await(() -> host.requests.size() > before && device.page().equals(pageAfter));
		device.waitMs(100);
		return host.requests.get(before);
	}

	void fillForm() {
		open("form", "Form");
		elem("form.en").text = "abc";
		elem("form.must").text = "m";
	}

	@Test
	public void tcpFormRepliesDisplayPageAndPlan() {
		fillForm();
		// a form of over 512 bytes is sent, and a reply field of over 127 shown
		elem("form.fa").text = "f".repeat(200);
		elem("form.pass").text = "p".repeat(200);
		elem("form.en").text = "e".repeat(200);
		host.queue("DISPLAY:result:" + item("x".repeat(200)) + item("yes"));
		assertArrayEquals(data("form"), send("tcp", "Form"));
		assertEquals("x".repeat(200), elem("result.r1").text);
		elem("form.en").text = "abc";
		host.queue("DISPLAY:result:" + item("ok") + item("yes"));
		assertArrayEquals(data("form"), send("tcp", "Form"));
		assertEquals("ok", elem("result.r1").text);
		assertEquals("yes", elem("result.r2").text);

		host.queue("PLAN:plan:01x");
		send("tcp", "Form");
		assertFalse(elem("plan.p1").visible);
		assertTrue(elem("plan.p2").visible && !elem("plan.p2").disabled);
		assertTrue(elem("plan.p3").disabled && ((UiButton) elem("plan.p3")).isChecked);

		host.queue("PAGE:/xml/Reply.xml:answer:" + item("hello") + item("world"));
		send("tcp", "Reply");
		assertEquals("hello", elem("answer.a1").text);
		assertEquals("world", elem("answer.a2").text);
	}

	@Test
	public void tcpRecordRepliesAppendAndUpdate() {
		open("records", "Records");
		UiButtonGrp buttons = (UiButtonGrp) elem("recBtns");
		host.queue("APPEND:recs:" + item("Nima") + item("0912") + item("10"));
		send("sync", "Records");
		assertEquals(4, buttons.elemCount);
		assertTrue(buttons.elemList[3].text.startsWith("Nima - 0912"));

		host.queue("UPDATE:recs:\\x02" + item(item("Ana") + item("0911") + item("5"))
				+ item(item("Bob") + item("0935") + item("7")));
		send("sync", "Records");
		assertEquals(2, buttons.elemCount);
		assertTrue(buttons.elemList[1].text.startsWith("Bob"));

		tapOn(buttons.elemList[1]);
		host.queue("UPDATE:recs:\\x01" + item(item("Bobby") + item("0935") + item("8")));
		send("sync", "Records");
		assertEquals(2, buttons.elemCount);
		assertEquals("Bobby", elem("recForm.name").text);
		assertEquals("8", elem("recForm.amount").text);
		assertEquals("Bobby - 0935", buttons.elemList[1].text);

		host.queue("APPEND:recs:" + item("Cat") + item("0956") + item("3"));
		send("sync", "Records");
		assertEquals(3, buttons.elemCount);
		assertTrue(buttons.elemList[0].text.startsWith("Ana"));
		assertTrue(buttons.elemList[1].text.startsWith("Bobby"));
		assertTrue(buttons.elemList[2].text.startsWith("Cat - 0956"));

		// a record with fewer fields than the group still takes a whole record
		host.queue("APPEND:recs:" + item("Dan"));
		send("sync", "Records");
		assertEquals(4, buttons.elemCount);
		assertEquals(4 * 40, new File(device.activity.getFilesDir(), "archive/recs").length());
	}

	@Test
	public void literalConnectionTypeAndTwoFormSends() {
		fillForm();
		byte[] balance = send("balance", "Form");
		assertEquals(11, balance[0]);
		assertEquals("balance abc", new String(balance, 1, 11));
		assertArrayEquals(data("form"), send("send", "Form"));
		elem("pin.pin").text = "1234";
		byte[] both = send("both", "Form");
		byte[] form = data("form"), pin = data("pin");
		assertArrayEquals(form, Arrays.copyOf(both, form.length));
		assertArrayEquals(pin, Arrays.copyOfRange(both, form.length, both.length));
	}

	@Test
	public void secureFormIsEnciphered() throws Exception {
		fillForm();
		elem("pin.pin").text = "1234";
		byte[] request = send("secure", "Form");
		assertEquals((byte) 0xfe, request[0]);
		assertArrayEquals(engine.clientPubKeys, Arrays.copyOfRange(request, 1, 17));
		byte[] key = new byte[24];
		System.arraycopy(engine.desKey, 0, key, 0, 16);
		System.arraycopy(engine.desKey, 0, key, 16, 8);
		Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		byte[] plain = des.doFinal(request, 17, request.length - 17);
		assertArrayEquals(new byte[] {3, 'p', 'i', 'n', 4, '1', '2', '3', '4', 0, 0, 0, 0, 0, 0, 0}, plain);
	}

	@Test
	public void mandatoryInputAndNoNetworkStopTheSend() {
		open("form", "Form");
		tapOn("tcp");
		assertEquals("Form", device.page());
		assertEquals("must is empty", elem("title").text);
		elem("form.must").text = "m";
		ConnectivityManager cm = (ConnectivityManager) device.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tapOn("tcp");
		assertEquals("SrvcErrMsg", device.page());
		assertTrue(host.requests.isEmpty());
	}

	@Test
	public void noReplyInTimeShowsNetErr() throws IOException {
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread ready = new Thread(() -> {
				try (Socket s = silent.accept()) {
					s.getOutputStream().write(new byte[] {5, 0, 'r', 'e', 'a', 'd', 'y'});
					s.getInputStream().read(new byte[1024]);
					Thread.sleep(40000);
				} catch (IOException | InterruptedException e) {
				}
			});
			ready.start();
			fillForm();
			engine.m_CurPage.tcpPort = silent.getLocalPort();
			tapOn("tcp");
			assertEquals("WaitingModule", device.page());
			device.waitMs(31000);
			assertEquals("NetErrMsg", device.page());
			ready.interrupt();
		}
	}

	@Test
	public void tcpReplyInPiecesIsReadWholeAndTheHostClosingEndsTheReader() throws Exception {
		try (ServerSocket raw = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			byte[] reply = "DISPLAY:result:\u0002ok\u0003yes".getBytes();
			Thread pieces = new Thread(() -> {
				try (Socket s = raw.accept()) {
					OutputStream out = s.getOutputStream();
					out.write(new byte[] {5, 0, 'r', 'e', 'a', 'd', 'y'});
					s.getInputStream().read(new byte[1024]);
					out.write(new byte[] {(byte) reply.length, 0});
					out.write(reply, 0, 5);
					out.flush();
					Thread.sleep(300);
					out.write(reply, 5, reply.length - 5);
					out.flush();
					Thread.sleep(300);
				} catch (IOException | InterruptedException e) {
				}
			});
			pieces.start();
			fillForm();
			engine.m_CurPage.tcpPort = raw.getLocalPort();
			tapOn("tcp");
			await(() -> device.page().equals("Form") && "ok".equals(elem("result.r1").text));
			assertEquals("yes", elem("result.r2").text);
			pieces.join();
			await(() -> !engine.tcpClientThread.isAlive());
		}
	}

	@Test
	public void udpWithItsPortTakenLeavesNoThreadFailing() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] failed = {null};
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		try (DatagramSocket taken = new DatagramSocket(5000)) {
			fillForm();
			tapOn("udp");
			assertEquals("WaitingModule", device.page());
			device.waitMs(500);
			assertEquals(null, failed[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void udpSendsAFormAndARecordField() {
		fillForm();
		host.queue("DISPLAY:result:" + item("udp") + item("ok"));
		assertArrayEquals(data("form"), send("udp", "Form"));
		assertEquals("udp", elem("result.r1").text);
		device.back();
		open("bills", "Bills");
		host.queue("DISPLAY:billInfo:" + item("paid") + item("120000"));
		UiButtonGrp bills = (UiButtonGrp) elem("billBtns");
		int before = host.requests.size();
		tapOn(bills.elemList[0]);
		await(() -> "paid".equals(elem("billInfo.b1").text));
		assertEquals("\u000810001   ", new String(host.requests.get(before)));
	}

	@Test
	public void clipStreamedOverUdpIsRefilledThenPlays() throws IOException {
		File clip = new File("src/main/assets/video/clip.vid");
		host.serve(clip);
		host.drop.add(3);
		host.queue("PAGE:/xml/Stream.xml");
		tapOn("menu.stream");
		await(() -> "ready".equals(elem("state").text));
		File stored = new File(device.activity.getFilesDir(), "archive/clip00000");
		assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(stored.toPath()));
		assertTrue(host.requests.stream().anyMatch(r -> r[0] == 111 && r.length == 3 && r[1] == 3 && r[2] == 0));
		UiVideo video = (UiVideo) elem("clip");
		await(() -> video.frameIndex > 5 && !VideoTest.blank(VideoTest.pixels(video)));
		// with replay on, the received clip starts over at its end
		video.replay = true;
		int[] highest = {0};
		await(() -> video.frameIndex < (highest[0] = Math.max(highest[0], video.frameIndex)));
		device.back();
		await(() -> host.requests.get(host.requests.size() - 1)[0] == 102);
	}
}
