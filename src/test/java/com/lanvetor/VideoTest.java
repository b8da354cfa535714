/*
 * Opens the "Video" page and follows its "clip" element through the frames it draws and the
 * "state" text it shows. The tests check that playback starts, that frames change, that the clip
 * ends and releases its media player, that it still ends when it falls behind its clock, and that
 * it restarts when replay is set.
 */
package com.lanvetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;

public class VideoTest extends AppTest {
	/**
	 * Copies the 176x144 frame bitmap row by row, with a stride of 176, into one flat array so
	 * frames can be compared.
	 */
	static int[] pixels(UiVideo video) {
		int[] p = new int[176 * 144];
		video.frameBmp.getPixels(p, 0, 176, 0, 0, 176, 144);
		return p;
	}

	/**
	 * True only when every pixel is 0, that is, fully transparent, so nothing has been drawn yet.
	 */
	static boolean blank(int[] pixels) {
		return Arrays.stream(pixels).allMatch(p -> p == 0);
	}

	@Test
	public void localClipPlaysAndEnds() {
		open("video", "Video");
		UiVideo video = (UiVideo) elem("clip");
		assertEquals(75, video.frameCount);
		device.waitMs(300);
		assertEquals("playing", elem("state").text);
		int[] first = pixels(video);
		assertFalse(blank(first));
		device.waitMs(400);
		// Once 400 ms have passed, a different frame must be in the bitmap.
		assertFalse(Arrays.equals(first, pixels(video)));
		device.waitMs(3000);
		assertEquals("ended", elem("state").text);
		assertEquals(0, video.frameCount);
		// the sound ends too (the phone's clock moves on), then the page closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MediaPlayer player = video.mpFile;
		assertFalse(player.isPlaying());
		device.back();
		// Leaving the page must release the player, which Robolectric reports as the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void aClipThatIsBehindItsClockAtTheLastFramesStillEnds() {
		open("video", "Video");
		UiVideo video = (UiVideo) elem("clip");
		device.waitMs(300);
		// two frames are left, and the clock already says the clip is over
		video.frameIndex = video.frameCount - 2;
		// Moves the clip's start back by its full length; for example, 75 frames at 25 fps would
		// put it 3000 ms in the past.
		video.timerTickStart = System.currentTimeMillis() - video.frameCount * 1000 / video.fps;
		video.onTimer();
		video.onTimer();
		assertEquals("ended", elem("state").text);
	}

	@Test
	public void withReplayTheClipStartsOver() {
		open("video", "Video");
		UiVideo video = (UiVideo) elem("clip");
		video.replay = true;
		int highest = 0;
		boolean restarted = false;
		// Polls at most 80 times, at least 50 ms apart, and stops at the first frameIndex lower
		// than the highest one seen so far, which means the clip has wrapped.
		for (int i = 0; i < 80 && !restarted; i++) {
			device.waitMs(50);
			restarted = video.frameIndex < highest;
			highest = Math.max(highest, video.frameIndex);
		}
		assertTrue(restarted);
		assertEquals("playing", elem("state").text);
	}
}
