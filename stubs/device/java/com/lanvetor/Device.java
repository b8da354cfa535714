/*
 * Stand-in for the phone: Robolectric plays the Android system, and this class plays the screen's
 * surface (a bitmap of a fixed phone size that the panel draws into whenever panel.repaint > 0,
 * as CanvasThread would), the finger, the back key, the camera scanner and the SMS network.
 * Robolectric's default canvas neither translates, clips nor scales bitmaps, so Screen below
 * stands in for the phone's graphics for the calls the app makes: bitmaps and rectangles.
 * Run it with a script of steps (see README): tap X Y, drag X1 Y1 X2 Y2, back, wait MS, shot NAME,
 * scan TEXT, sms NUMBER HEX (the sender, and the payload: the sequence number byte, then a reply as
 * over TCP). After each step it prints the current page's name, then the SMS that the app sent
 * during the step.
 */
package com.lanvetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;

@RunWith(RobolectricTestRunner.class)
public class Device {
	public static final int WIDTH = 480, HEIGHT = 800;

	public ActivityController<LanveTor> controller;
	public LanveTor activity;
	/** The page the app showed when it had started, before its first frame. */
	public String firstPage;
	public final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Screen(screen);

	/** Starts the app and gives its window the focus. */
	public static Device start() {
		// the phone's media player plays whatever sound it is given (a clip's mp3)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Device device = new Device();
		device.controller = Robolectric.buildActivity(LanveTor.class).setup();
		device.activity = device.controller.get();
		device.firstPage = device.page();
		device.controller.windowFocusChanged(true);
		device.frame();
		Panel panel = LanveTor.drawView;
		panel.bmpCanvas = new Screen(panel.bmp);
		panel.repaint++;
		device.frame();
		return device;
	}

	public UiEngine engine() {
		return activity.uiEngine;
	}

	public String page() {
		UiContainer page = engine().m_CurPage;
		return page == null ? "" : page.name;
	}

	/** One turn of the drawing thread: posted work runs, then a pending repaint is drawn. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idle();
		Panel panel = LanveTor.drawView;
		if (panel.repaint > 0) {
			synchronized (panel.getHolder()) {
				panel.onDraw(canvas);
			}
		}
	}

	public void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			frame();
			try {
				Thread.sleep(UiEngine.TIME_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitMs(UiEngine.TIME_INTERVAL);
	}

	/** A finger down at X1 Y1, moved in a few steps to X2 Y2 and lifted there. */
	public void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
		waitMs(UiEngine.TIME_INTERVAL);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		LanveTor.drawView.onTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.onBackPressed();
		waitMs(UiEngine.TIME_INTERVAL);
	}

	/** The camera: answers the scanner the app asked for with TEXT, or cancels it when TEXT is empty. */
	public void scan(String text) {
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		if (asked != null) {
			Intent result = new Intent().putExtra(IntentIntegrator.SCAN_RESULT, text);
			shadowOf(activity).receiveResult(asked.intent,
					text.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
		}
		waitMs(UiEngine.TIME_INTERVAL);
	}

	/**
	 * The phone network: delivers a data SMS from this number (digits, "+" for an international
	 * one) with this payload to the app, as a GSM deliver PDU.
	 */
	public void sms(String from, byte[] payload) {
		String digits = from.replace("+", ""), pairs = digits.length() % 2 == 0 ? digits : digits + "F";
		byte[] head = new byte[4 + pairs.length() / 2 + 10];
		head[1] = 0x04;
		head[2] = (byte) digits.length();
		head[3] = (byte) (from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < pairs.length(); i += 2)
			head[4 + i / 2] = (byte) Integer.parseInt("" + pairs.charAt(i + 1) + pairs.charAt(i), 16);
		byte[] rest = {0x00, 0x04, 0x62, 0x21, 0x61, 0x12, 0x00, 0x00, 0x00, (byte) payload.length};
		System.arraycopy(rest, 0, head, head.length - rest.length, rest.length);
		byte[] pdu = Arrays.copyOf(head, head.length + payload.length);
		System.arraycopy(payload, 0, pdu, head.length, payload.length);
		// The phone sends it with the data sms://localhost:0; Robolectric registers the manifest's
		// receivers by their actions alone, so the intent carries none.
		Intent intent = new Intent("android.intent.action.DATA_SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] {pdu});
		intent.putExtra("format", "3gpp");
		activity.sendBroadcast(intent);
		waitMs(UiEngine.TIME_INTERVAL);
	}

	/**
	 * Runs a step during which the app may end its process (UiEngine.close calls System.exit):
	 * the exit is stopped and its status returned, or -1 when the app did not end.
	 */
	public static int exitStatus(Runnable step) {
		int[] status = {-1};
		SecurityManager none = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			step.run();
		} finally {
			System.setSecurityManager(none);
		}
		return status[0];
	}

	/**
	 * Prints the SMS that the app handed to the phone's SmsManager since the last call, and forgets
	 * them (Robolectric keeps the last data SMS and the last text SMS; a step sends one at most).
	 */
	private void printSentSms() {
		ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.DataMessageParams data = phone.getLastSentDataMessageParams();
		if (data != null) {
			StringBuilder hex = new StringBuilder();
			for (byte b : data.getData())
				hex.append(String.format("%02X", b));
			System.out.println("sms to " + data.getDestinationAddress() + " port " + data.getDestinationPort() + ": " + hex);
			phone.clearLastSentDataMessageParams();
		}
		ShadowSmsManager.TextSmsParams text = phone.getLastSentTextMessageParams();
		if (text != null) {
			System.out.println("sms to " + text.getDestinationAddress() + ": " + text.getText().replace("\n", "\\n"));
			phone.clearLastSentTextMessageParams();
		}
	}

	/** Writes the screen to target/NAME.png. */
	public File shot(String name) throws IOException {
		int[] pixels = new int[WIDTH * HEIGHT];
		screen.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, WIDTH, HEIGHT, pixels, 0, WIDTH);
		File file = new File("target", name + ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Draws bitmaps and filled or outlined rectangles, translated and clipped, into a bitmap. */
	static class Screen extends Canvas {
		private final Bitmap target;
		private final Rect clip;
		private int tx, ty;
		private final ArrayDeque<int[]> saved = new ArrayDeque<>();

		Screen(Bitmap target) {
			super(target);
			this.target = target;
			clip = new Rect(0, 0, target.getWidth(), target.getHeight());
		}

		@Override
		public int save() {
			saved.push(new int[] {tx, ty, clip.left, clip.top, clip.right, clip.bottom});
			return saved.size();
		}

		@Override
		public void restore() {
			int[] s = saved.pop();
			tx = s[0];
			ty = s[1];
			clip.set(s[2], s[3], s[4], s[5]);
		}

		@Override
		public void translate(float dx, float dy) {
			tx += (int) dx;
			ty += (int) dy;
		}

		@Override
		public boolean clipRect(RectF r) {
			if (!clip.intersect((int) r.left + tx, (int) r.top + ty, (int) r.right + tx, (int) r.bottom + ty))
				clip.setEmpty();
			return !clip.isEmpty();
		}

		@Override
		public void drawBitmap(Bitmap b, float x, float y, Paint p) {
			draw(b, 0, (int) x, (int) y, b.getWidth(), b.getHeight());
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			draw(b, 0, dst.left, dst.top, dst.width(), dst.height());
		}

		@Override
		public void drawRect(float l, float t, float r, float b, Paint p) {
			if (p.getStyle() != Paint.Style.STROKE) {
				draw(null, p.getColor(), (int) l, (int) t, (int) (r - l), (int) (b - t));
				return;
			}
			drawRect(l, t, r, t + 1, fill(p));
			drawRect(l, b - 1, r, b, fill(p));
			drawRect(l, t, l + 1, b, fill(p));
			drawRect(r - 1, t, r, b, fill(p));
		}

		private static Paint fill(Paint p) {
			Paint f = new Paint(p);
			f.setStyle(Paint.Style.FILL);
			return f;
		}

		@Override
		public void drawRect(Rect r, Paint p) {
			drawRect(r.left, r.top, r.right, r.bottom, p);
		}

		@Override
		public void drawRect(RectF r, Paint p) {
			drawRect(r.left, r.top, r.right, r.bottom, p);
		}

		@Override
		public void drawRoundRect(RectF r, float rx, float ry, Paint p) {
			drawRect(r.left, r.top, r.right, r.bottom, p);
		}

		/** Paints a w x h box at x, y: bitmap b scaled to it (pixels at least half opaque), or colour. */
		private void draw(Bitmap b, int colour, int x, int y, int w, int h) {
			Rect box = new Rect(x + tx, y + ty, x + tx + w, y + ty + h);
			if (w <= 0 || h <= 0 || !box.intersect(clip))
				return;
			int bw = box.width(), bh = box.height();
			int[] out = new int[bw * bh];
			target.getPixels(out, 0, bw, box.left, box.top, bw, bh);
			int[] in = null;
			if (b != null) {
				in = new int[b.getWidth() * b.getHeight()];
				b.getPixels(in, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
			}
			for (int j = 0; j < bh; j++)
				for (int i = 0; i < bw; i++) {
					int c = colour;
					if (in != null)
						c = in[(box.top + j - y - ty) * b.getHeight() / h * b.getWidth()
								+ (box.left + i - x - tx) * b.getWidth() / w];
					if ((c >>> 24) >= 0x80)
						out[j * bw + i] = c | 0xff000000;
				}
			target.setPixels(out, 0, bw, box.left, box.top, bw, bh);
		}
	}

	/** Runs the script of the system property "steps", steps separated by ';'. */
	@Test
	public void run() throws Exception {
		Device device = start();
		System.out.println("start: " + device.page());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] words = step.trim().split(" ", 2);
			String arg = words.length > 1 ? words[1] : "";
			switch (words[0]) {
				case "tap":
				case "drag":
				case "back":
					int[] n = Arrays.stream(arg.trim().split(" +")).filter(w -> !w.isEmpty()).mapToInt(Integer::parseInt).toArray();
					Runnable touch = words[0].equals("back") ? device::back
							: n.length == 2 ? () -> device.tap(n[0], n[1]) : () -> device.drag(n[0], n[1], n[2], n[3]);
					if (exitStatus(touch) >= 0) {
						System.out.println(step.trim() + ": the app ended");
						return;
					}
					break;
				case "wait":
					device.waitMs(Long.parseLong(arg.trim()));
					break;
				case "scan":
					device.scan(arg);
					break;
				case "sms":
					String[] sms = arg.trim().split(" +");
					byte[] payload = new byte[sms[1].length() / 2];
					for (int i = 0; i < payload.length; i++)
						payload[i] = (byte) Integer.parseInt(sms[1].substring(2 * i, 2 * i + 2), 16);
					device.sms(sms[0], payload);
					break;
				case "shot":
					System.out.println("wrote " + device.shot(arg.trim()));
					break;
				default:
					continue;
			}
			System.out.println(step.trim() + ": " + device.page());
			device.printSentSms();
		}
	}
}
