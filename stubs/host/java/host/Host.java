/*
 * Stand-in for the app's host, a payment server that cannot be had, written from the client code
 * (UiEngine, TCPClient, UDPHandler). It listens on 127.0.0.1 only, TCP and UDP on one port.
 * TCP: each connection first gets the ready frame, then one framed reply (2-byte little-endian
 * length, then the payload) for each request. UDP: one datagram back for each datagram.
 * It prints each request decoded. Replies are typed on standard input, one a line, in the reply
 * grammar (PAGE:, DISPLAY:, APPEND:, UPDATE:, PLAN:), \xNN standing for a byte; with none queued
 * it echoes a form back as DISPLAY:<form>:<its fields>.
 * Given a clip file, it also streams it over UDP as UiVideo.handleDatagram expects: 103 on
 * connect (101), then for "i:N" the 106 header, 108 packets from N and 109; the packets a 111
 * lists again, then 109; 110 (complete) and 102 (disconnect) are printed.
 * Run: java stubs/host/java/host/Host.java PORT [CLIP]
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Host {
	static final Charset TEXT = Charset.forName("windows-1256");

	final ServerSocket tcp;
	final DatagramSocket udp;
	final ConcurrentLinkedQueue<byte[]> replies = new ConcurrentLinkedQueue<>();
	/** Every request received, as its bytes. */
	public final List<byte[]> requests = Collections.synchronizedList(new ArrayList<>());
	static final int PACKET = 503;
	byte[] clip;
	String clipCode;
	/** Packets left out of the clip's first pass; the client asks for them again. */
	public final Set<Integer> drop = ConcurrentHashMap.newKeySet();

	public Host(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket(port, 50, loopback);
		udp = new DatagramSocket(port, loopback);
		thread(this::acceptLoop);
		thread(this::udpLoop);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		Host host = new Host(Integer.parseInt(args[0]));
		if (args.length > 1)
			host.serve(new File(args[1]));
		System.out.println("host on 127.0.0.1:" + args[0] + "; type replies, one a line");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, TEXT));
		for (String line; (line = in.readLine()) != null;)
			if (!line.isEmpty())
				host.queue(line);
		Thread.currentThread().join();
	}

	/** Queues a reply in the reply grammar, \xNN standing for a byte. */
	public void queue(String line) {
		byte[] out = new byte[line.length()];
		int n = 0;
		for (int i = 0; i < line.length(); i++) {
			if (line.startsWith("\\x", i) && i + 4 <= line.length()) {
				out[n++] = (byte) Integer.parseInt(line.substring(i + 2, i + 4), 16);
				i += 3;
			} else
				out[n++] = line.substring(i, i + 1).getBytes(TEXT)[0];
		}
		replies.add(Arrays.copyOf(out, n));
	}

	/** Streams this clip to who asks for it over UDP; its code is its name's first nine letters. */
	public void serve(File file) throws IOException {
		clip = Files.readAllBytes(file.toPath());
		clipCode = (file.getName().replaceFirst("\\..*", "") + "000000000").substring(0, 9);
	}

	public void close() throws IOException {
		tcp.close();
		udp.close();
	}

	private static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** Prints the request and gives the next queued reply, or the echo. */
	byte[] answer(byte[] request) {
		requests.add(request);
		List<String> items = items(request);
		if ((request[0] & 0xff) == 0xfe)
			System.out.println("secure request: key and " + (request.length - 17) + " enciphered bytes");
		else if (items.size() == 1)
			System.out.println("text: " + items.get(0));
		else
			System.out.println("form " + items.get(0) + ": " + String.join(" | ", items.subList(1, items.size())));
		byte[] reply = replies.poll();
		if (reply == null) {
			int nameEnd = Math.min(request.length, 1 + (request[0] & 0xff));
			byte[] head = ("DISPLAY:" + new String(request, 1, nameEnd - 1, TEXT) + ":").getBytes(TEXT);
			reply = Arrays.copyOf(head, head.length + request.length - nameEnd);
			System.arraycopy(request, nameEnd, reply, head.length, request.length - nameEnd);
		}
		System.out.println("reply: " + new String(reply, TEXT));
		return reply;
	}

	/** The [len][value] items of a request; a length past the end takes what is there. */
	static List<String> items(byte[] request) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < request.length;) {
			int len = Math.min(request[i] & 0xff, request.length - i - 1);
			items.add(new String(request, i + 1, len, TEXT));
			i += 1 + len;
		}
		return items;
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket s = tcp.accept();
				thread(() -> serve(s));
			}
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			write(out, "ready".getBytes(TEXT));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				write(out, answer(Arrays.copyOf(buf, n)));
		} catch (IOException e) {
		}
	}

	private static void write(OutputStream out, byte[] payload) throws IOException {
		byte[] frame = new byte[payload.length + 2];
		frame[0] = (byte) payload.length;
		frame[1] = (byte) (payload.length >> 8);
		System.arraycopy(payload, 0, frame, 2, payload.length);
		out.write(frame);
		out.flush();
	}

	private void udpLoop() {
		byte[] buf = new byte[4096];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				byte[] request = Arrays.copyOf(buf, p.getLength());
				if (!video(request, p.getSocketAddress()))
					send(p.getSocketAddress(), answer(request));
			}
		} catch (IOException e) {
		}
	}

	/** Answers a video command of UiVideo; false when the datagram is none. */
	private boolean video(byte[] request, SocketAddress to) throws IOException {
		if (clip == null || request.length == 0)
			return false;
		int command = request[0] & 0xff;
		if (command == 101) {
			System.out.println("video: connect");
			send(to, new byte[] {103});
		} else if (request.length > 2 && command == 'i' && request[1] == ':') {
			int from = Integer.parseInt(new String(request, 2, request.length - 2, TEXT).trim());
			System.out.println("video: " + clipCode + ", " + clip.length + " bytes from packet " + from);
			send(to, ((char) 106 + ":" + clipCode + ":bytes:" + clip.length).getBytes(TEXT));
			for (int i = from; i * PACKET < clip.length; i++)
				if (!drop.remove(i))
					packet(to, i);
			send(to, new byte[] {109});
		} else if (command == 111) {
			System.out.println("video: " + (request.length - 1) / 2 + " packets again");
			for (int k = 1; k + 1 < request.length; k += 2)
				packet(to, (request[k] & 0xff) | (request[k + 1] & 0xff) << 8);
			send(to, new byte[] {109});
		} else if (command == 110 || command == 102) {
			System.out.println(command == 110 ? "video: complete" : "video: disconnect");
		} else
			return false;
		requests.add(request);
		return true;
	}

	private void packet(SocketAddress to, int index) throws IOException {
		int n = Math.min(PACKET, clip.length - index * PACKET);
		byte[] p = new byte[5 + n];
		p[0] = 108;
		p[1] = (byte) n;
		p[2] = (byte) (n >> 8);
		p[3] = (byte) index;
		p[4] = (byte) (index >> 8);
		System.arraycopy(clip, index * PACKET, p, 5, n);
		send(to, p);
	}

	private void send(SocketAddress to, byte[] data) throws IOException {
		udp.send(new DatagramPacket(data, data.length, to));
	}
}
