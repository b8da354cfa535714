/*
 * Plays a clip of 176x144 frames with an MP3 soundtrack, taken either from an asset or from a file
 * downloaded over UDP into the archive directory. playVideo reads the clip's 12-byte header and
 * hands the audio to a MediaPlayer. After that, onTimer decodes one length-prefixed frame into
 * frameBuffer each time a frame falls due, and doPaint draws that buffer. For network clips,
 * initProperties sends a connect command and handleDatagram answers with the start packet index.
 * It then writes each data packet at its slot in the clip file, re-requests missing packets at the
 * end, and plays the file once none are missing. close stops the audio, closes the streams and
 * disconnects.
 */
package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;

import com.tortera.network.UDPHandler;
import com.tortera.network.UDPHandlerListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Vector;

public class UiVideo extends UiElement implements UDPHandlerListener {

	String serverIP;
	String onStartVideo;
	String onEndVideo;
	String onVideoReady;
	String onNetworkErr;	
	
	UDPHandler udpSocket; 
	String clipCode;
	/**
	 * One ARGB_8888 frame is 176 × 144 pixels × 4 bytes = 101376 bytes, which is the size of
	 * frameBmp.
	 */
	public final int dataSize = 176*144*4;
	InputStream videoStream = null;
	Bitmap frameBmp = null;
	public byte[] rgbData = null;
	public byte[] readBuf = null;
	public ByteBuffer frameBuffer = null;
	MediaPlayer mpFile = null;
	/**
	 * Holds the indices (as Short) of skipped packets whose slots still hold placeholders; an
	 * entry is removed when that packet is re-sent.
	 */
	private Vector errPackList = new Vector();
	private RandomAccessFile clipFile = null;
	
	boolean autoStart = true;
	boolean replay = true;
	int frameIndex = 0;
	int frameCount = 0;
	int fps = 0;
	int frameWidth = 0;
	int frameHeight = 0;
	int startPacketIndex = 0;
	
	/**
	 * Starts at -1 so that gaps are counted from packet 0.
	 */
	int lastPacketIndex = -1;
	
	/**
	 * Byte offset of the first frame in the clip, past the header and the audio.
	 */
	int videoPos;
	int fileSize;
	int filePos;
	
	boolean inited;
	
	public UiVideo() {
		super("video");
	}
	
	@Override
	public void close() {
		// A zero frameCount makes onTimer stop decoding at once.
		frameCount = 0; 
		if (mpFile!=null) {
			if (mpFile.isPlaying()) mpFile.pause();
	        mpFile.release();
	        mpFile = null;
	        // Clearing the shared reference keeps a later playVideo from stopping and releasing
	        // this player a second time.
	        UiEngine.mpFile = null;
		}
		try {
			if (videoStream!=null) videoStream.close();
			if (clipFile!=null) clipFile.close();
		} catch (IOException e) {}
		if (udpSocket!=null) {
			// The listener is removed first, so datagrams that arrive after close no longer reach
			// this element.
			udpSocket.setUDPHandlerListener(null);
			udpSocket.sendCommand(UiConst.PT_DISCONNECT);
		}
	}
	
	@Override
	public void initProperties() {
		super.initProperties();

		autoStart = getBoolProperty("autostart", autoStart);
		replay = getBoolProperty("replay", replay);
		serverIP = getProperty("serverip", serverIP);
		clipCode = getProperty("clipcode", clipCode);
		onStartVideo = getProperty("onstartvideo", onStartVideo); 
		onEndVideo = getProperty("onendvideo", onEndVideo); 
		onVideoReady = getProperty("onvideoready", onVideoReady);
		onNetworkErr = getProperty("onnetworkerr", onNetworkErr);		
		
		// The bitmap is created once and reused for every frame; its size matches dataSize.
		if (frameBmp==null) frameBmp = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
		
		//Play local video file if serverIP not specified
		if (!"".equals(serverIP)) { 
			// Network mode: the engine's shared UDP handler now passes datagrams to
			// handleDatagram, and the server's PT_CONNECTED reply starts the transfer.
			udpSocket = getUiEngine().udpHandler;
			udpSocket.setUDPHandlerListener(this);
			udpSocket.sendCommand(UiConst.PT_CONNECT);
		} else {
			try {
				// Local mode: fileName names an asset inside the app package.
				videoStream = UiEngine.activity.getAssets().open(fileName);
				playVideo(videoStream);
			} catch (IOException e) {}
		}
	}
	
	@Override
	public void doPaint(Canvas g) {
		
		int curPosX = 0;
		int curPosY = 0;
		
		Rect rc = new Rect();
		Point pos = new Point();
		
		reCalcPos();
		rc.set(0, 0, width, height);
		pos = getAnchorPos(rc, 0);
		curPosX = pos.x;
		curPosY = pos.y;
		
		paint.setTextSize(UiEngine.baseFontSize + 2);
		paint.setTypeface(UiEngine.normalFace);
		paint.setARGB(255, 0, 0, 0);
		
		// frameBuffer is null until the first frame is decoded, and again after playVideo, so
		// nothing is drawn in between. The buffer is rewound because the copy reads from its
		// current position.
		if (frameBuffer!=null) {
			frameBuffer.rewind();
			frameBmp.copyPixelsFromBuffer(frameBuffer);
			// The fixed 176x144 frame is scaled to fit the element's width and height.
			Rect dst = new Rect(curPosX, curPosY, width+curPosX, height+curPosY);
			g.drawBitmap(frameBmp, null, dst, paint);
		}
		if (border) {
			paint.setARGB(borA, borR, borG, borB);
			paint.setStyle(Paint.Style.STROKE);
			g.drawRect(new Rect(curPosX, curPosY, width+curPosX, height+curPosY), paint);
		}
		int textWidth = paint.getTextWidth(text);	
		// The text, which shows the download percentage during a transfer, is centered 5 pixels
		// below the frame.
		paint.drawText(g, text, (width-textWidth)/2+curPosX, height+curPosY+5);
	}
	
	@Override
	public void onTimer() {
		if (frameCount!=0) {
			super.onTimer();
			// Works out which frame is due from the elapsed ticks: at 15 fps a frame lasts 1000/15
			// = 66 ms, so at 500 ms frame 7 is due.
			int curFrame = (int) (timerTickCount / (1000/fps));
			if ((frameIndex!=frameCount) && (curFrame >= frameIndex)) {
				// The buffers are allocated on the first decoded frame, which is also when the
				// onstartvideo commands run.
				if (rgbData==null) {
					readBuf = new byte[10000];
					rgbData = new byte[dataSize];
					getUiEngine().processCommands(onStartVideo, this);
				}
				try {
					DataInputStream frameIn = new DataInputStream(videoStream);
					// Each frame is a 2-byte length followed by that many compressed bytes, read
					// into the 10000-byte readBuf.
					frameIn.readFully(readBuf, 0, 2);
					int frameLen = MyLib.readShortFromBuf(readBuf, 0);
					frameIn.readFully(readBuf, 0, frameLen);
					rgbData = com.calverix.H263.decompressFrame(readBuf, frameLen, dataSize);
					frameBuffer = ByteBuffer.wrap(rgbData);
					frameIndex++;
					if (frameIndex>=frameCount) {
						// Restarts the clock so frame times count again from the replay or from
						// the end.
						timerTickStart = System.currentTimeMillis();						
						if (replay) {
							// A received clip is a file stream, which has no reset: rewind its file.
							if (videoStream instanceof FileInputStream) ((FileInputStream) videoStream).getChannel().position(0);
							else videoStream.reset();
							// Skips the header and the audio so the next read gets frame 0.
							videoStream.skip(videoPos);
							frameIndex = 0;
							if (mpFile!=null) mpFile.start();
						} else {
							// With frameCount at 0, onTimer stops decoding, and onendvideo runs
							// once.
							frameCount = 0;
							getUiEngine().processCommands(onEndVideo, this);
						}
					} else if (frameIndex < curFrame) {
						// A late clip skips ahead, but still decodes its last frame, which ends it.
						frameIndex = Math.min(curFrame, frameCount - 1);
					}
				} catch (IOException e) {}
				// Repaints on every due tick, even when the read failed.
				invalidate();
			}
		}
	}
	
	@Override
	public void handleDatagram(byte[] buf, int receiveSize) {
		
		int commandID = 0;
		// An empty datagram gives command 0, which goes to the default case.
		if (receiveSize>0) commandID = buf[0]; 
		switch (commandID) {
			//Server asks for the packet index to start from
			case UiConst.PT_CONNECTED: {
				// With startPacketIndex 0 the reply is "i:0"; reply.length() equals its byte count
				// because the text is ASCII.
				String reply = "i:" + startPacketIndex;
				udpSocket.sendTo(reply.getBytes(), reply.length());
			}
			break;

			//Stream header: clip code and file size
			case UiConst.PT_PUTFILE: {
				byte[] headerBuf = new byte[receiveSize];
				System.arraycopy(buf, 0, headerBuf, 0, receiveSize);
				String header = new String(headerBuf);
				// The header is read by position: characters 2 to 10 are the clip code, and
				// everything from 18 on is the file size in decimal.
				clipCode = header.substring(2, 11);
				fileSize = Integer.valueOf(header.substring(18));
				filePos = 0;
				text = "% 0 ";
				try {
					File storageDir = new File(UiEngine.activity.getFilesDir(), "archive");
					File clip = new File(storageDir, clipCode);
					// The canonical check rejects clip codes that resolve outside the archive
					// directory, for example through ".."; when it fails, no new file is opened.
					if (isInsideDir(storageDir, clip)) {
						// Any earlier copy of the clip is deleted so the transfer writes it from
						// scratch.
						clip.delete();
						if (clipFile!=null) clipFile.close();
						clipFile = new RandomAccessFile(clip, "rw");
					}
				} catch (Exception e) {}
			}
			break;

			//Stream data packet
			case UiConst.PT_PUTDATA:
				// Packet layout: a command byte, a 2-byte payload size, a 2-byte packet index,
				// then the payload from byte 5.
				if (receiveSize > 5) {
					short packetSize = (short) MyLib.readShortFromBuf(buf, 1);	
					short packetIndex = (short) MyLib.readShortFromBuf(buf, 3);
					int packetDataLen = receiveSize-5; 
					// A packet is dropped when its payload length differs from the declared size
					// or no file is open, but it still sets lastPacketIndex below.
					if ((packetDataLen==packetSize)&&(clipFile!=null)) {
						filePos += packetDataLen;
						// Example: 50000 of 200000 bytes gives "% 25".
						int percent = filePos * 100 / fileSize; 
						text = "% "+percent;
						try {
							// packetIndex is boxed to a Short, matching the Short entries added
							// below; a hit means a re-sent packet filled a gap.
							int index = errPackList.indexOf(packetIndex);
							if (index>=0) {
								errPackList.remove(index);
							} else {
								//Fill skipped packets with placeholders and remember them for re-request
								for (int i=lastPacketIndex+1; i<packetIndex; i++) {								
									byte[] tmpBuf = new byte[UiConst.DATA_SIZE];
									tmpBuf[0] = '#';
									tmpBuf[1] = '#';
									clipFile.write(tmpBuf, 0, packetDataLen);
									errPackList.add((short)i);
								}
							}						
							byte[] dataBuf = new byte[packetSize];
							System.arraycopy(buf, 5, dataBuf, 0, packetSize);
							// Each packet goes to slot index × DATA_SIZE, so packets land in place
							// whatever order they arrive in.
							clipFile.seek(packetIndex * UiConst.DATA_SIZE);
							clipFile.write(dataBuf, 0, packetSize);						
						} catch (Exception e) {}
					}
					lastPacketIndex = packetIndex;
				}
			break;
			
			//Stream finished
			case UiConst.PT_ENDDATA:
				if (clipFile!=null) {
					if (errPackList.size()>0) {	
						int cnt = errPackList.size(); //How many packets to request again; drop packets count if too big 
						if (cnt>100) cnt=100; 
						// The request is PT_REGETDATA followed by 2 bytes per index, so 3 missing
						// packets give 7 bytes; indices past the first 100 stay listed for a later
						// request.
						byte[] dataBuf = new byte[1 + cnt*2];
						dataBuf[0] = UiConst.PT_REGETDATA;
						for (int i=0; i<cnt; i++) {
							// Turns the stored Short into an int by way of its decimal text.
							int packetNo = Integer.valueOf(String.valueOf(errPackList.elementAt(i)));
							byte[] pktNo = MyLib.shortToByteArray(packetNo); 
							System.arraycopy(pktNo, 0, dataBuf, 1+(i*2), 2);
						}
						udpSocket.sendTo(dataBuf, 1 + cnt*2);
					} else {
						getUiEngine().processCommands(onVideoReady, this);
						udpSocket.sendCommand(UiConst.PT_COMPLETE);
						try {
							// The new FileInputStream reads through clipFile's descriptor, so the
							// pointer is reset to 0 first to start reading at the clip's
							// beginning.
							clipFile.seek(0);
							videoStream = new FileInputStream(clipFile.getFD());
							timerTickStart = System.currentTimeMillis();
							playVideo(videoStream);
						} catch (Exception e) {}						
					} 
				}
			break;

			default:
			break;
		}	
		// Repaints after every datagram so the progress text stays current.
		invalidate();
	}
	
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// The trailing separator stops the directory itself, and sibling names such as "archive2",
		// from matching.
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public void playVideo(InputStream is) {

		videoStream = is;
		// Header: frame count, fps, width and height as 2-byte values, then a 4-byte audio length.
		byte[] tmpStr = new byte[12]; 
		DataInputStream in = new DataInputStream(is);
		try {
		    File storageDir = new File(getUiEngine().activity.getFilesDir(), "archive");
	        // The soundtrack is copied to a temp file because the MediaPlayer is given a file
	        // descriptor.
	        File createdFile = File.createTempFile("audio", "mp3", storageDir);				
	        FileOutputStream fsOut = new FileOutputStream(createdFile);
			in.readFully(tmpStr, 0, 12);
			frameCount = MyLib.readShortFromBuf(tmpStr, 0);
			fps = MyLib.readShortFromBuf(tmpStr, 2);
			frameWidth = MyLib.readShortFromBuf(tmpStr, 4);
			frameHeight = MyLib.readShortFromBuf(tmpStr, 6);
			int mp3Len = MyLib.readIntFromBuf(tmpStr, 8);
			byte[] buf = new byte[mp3Len];
			in.readFully(buf, 0, mp3Len);
			fsOut.write(buf, 0, mp3Len); 
			//Close the streams
			fsOut.close();
			//Video frames start after the 12-byte header and the audio data
			videoPos = 12 + mp3Len;
            FileInputStream fis =   new FileInputStream(createdFile);
            // A player left by another video element is stopped and released so that only one
            // soundtrack plays.
            if (UiEngine.mpFile!=null) {
            	UiEngine.mpFile.stop();
            	UiEngine.mpFile.release();
            	UiEngine.mpFile = null;
            }
            mpFile = new MediaPlayer();
            mpFile.setDataSource(fis.getFD());
            mpFile.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		            	@Override
		            	public void onPrepared(MediaPlayer mp) {
		            		mp.start();
		            	}
            		});
            // Any exception in this block is swallowed, leaving the header fields read so far in
            // place.
            mpFile.prepare();
            UiEngine.mpFile = mpFile;
			// Frames are timed from the point where the audio is ready.
			timerTickStart = System.currentTimeMillis();
		} catch (Exception e) {}
		// Clears the previous clip's frame, so nothing is drawn until the first new frame is
		// decoded.
		frameBuffer = null;
		invalidate();
	}

}
