/*
 * Exchanges UDP datagrams with one server over two threads. run() binds the socket, starts the
 * writer thread, then loops receiving and passes each datagram to the listener or, without one, to
 * uiEngine. sendTo and sendCommand only queue bytes; the writer sends them oldest first. close()
 * stops both loops.
 */
package com.tortera.network;

import com.lanvetor.UiEngine;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class UDPHandler implements Runnable {

	// Default limit on message length
	private static final int DEFAULT_DATAGRAM_SIZE = 4096;

	private DatagramSocket socket = null;
	private InetAddress serverAddr = null;
	private String serverIP = "";
	private int serverPort = 0;
	private volatile boolean aborting = false;
	private Vector writeQueue = null;

	byte[] receivedata = new byte[DEFAULT_DATAGRAM_SIZE];
	
	// Listener for reading off datagram packets
	protected UDPHandlerListener listener = null;
	
	public boolean isConnected = false;
	public boolean replay = false;

	
	public UiEngine uiEngine = null;
	
	public UDPHandler (UiEngine ui_engine) {
		uiEngine = ui_engine;
		writeQueue = new Vector();
		// run() begins binding here; the 500 ms pause gives it time before callers queue data, but
		// nothing waits for it to finish.
		new Thread(this).start();
		try{
			Thread.sleep(500);
		}
		catch (Exception e){
		}
	}
	
	public UDPHandler (String serverIP, int serverPort) {
		this.serverIP = serverIP;
		this.serverPort = serverPort;
		writeQueue = new Vector();
		new Thread(this).start();
		try{
			Thread.sleep(500);
		}
		catch (Exception e){
		}
	}
	
	public void setUDPHandlerListener (UDPHandlerListener listener) {
		this.listener = listener;
	}

	public void run() {
		try {
			// The local port is fixed at 5000, so binding fails if another socket holds it; the
			// error is only printed, and with no socket nothing is received.
			socket = new DatagramSocket(5000);
			serverAddr = InetAddress.getByName(serverIP);
			// The writer starts only after the socket is bound and the server address is resolved.
			startWriteQueue();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		while (!aborting && socket != null) {
			try {
				DatagramPacket recv_packet = new DatagramPacket(receivedata, receivedata.length);
				// This blocks until a datagram arrives; when close() closes the socket it throws,
				// and the swallowed exception lets the loop see aborting.
				socket.receive(recv_packet);
				isConnected = true;
				byte[] data = recv_packet.getData();
				int length = recv_packet.getLength();
				replay = true;
				if (listener != null) {
					// data is the shared receivedata buffer, which the next receive overwrites, so
					// handlers must copy the first length bytes before returning.
					listener.handleDatagram(data, length);
				} else if (uiEngine != null) {
					uiEngine.receiveData(data, length);
				}
			} catch (IOException e) {
				
			}
		}
	}

	

	public void close() {
		if (!aborting) {
			synchronized (this) {
				aborting = true;
			}
			// Wakes the writer if it is waiting on an empty queue, so it sees aborting and exits.
			synchronized (writeQueue) {
				writeQueue.notify();
			}
			if (socket != null)
				socket.close ();
		}
	}

	public void sendTo (byte[] buffer, int size) {
		replay =false;
		queueMessageForSending(buffer);
	}

	public void sendCommand(byte cmd){
		byte[] cmdBuf = new byte[1];
		cmdBuf[0]=cmd;
		queueMessageForSending(cmdBuf);
	}

	void queueMessageForSending(byte[] data) {
		// Check that message is not too long
		if (data.length > DEFAULT_DATAGRAM_SIZE) {
			throw new IllegalArgumentException ("Message too long: limit is " + DEFAULT_DATAGRAM_SIZE + " bytes");
		}

		// Queue datagram
		synchronized (writeQueue) {
			// Adding and notifying under the writer's lock means no wakeup can fall between its
			// emptiness check and its wait.
			writeQueue.addElement(data);
			writeQueue.notify();
		}
	}

	private void startWriteQueue() {
		Runnable writer = new Runnable() {
			public void run() {
				while (!aborting) {
					if (!writeQueue.isEmpty()) {
						byte [] sendData = (byte[]) writeQueue.elementAt(0);
						try {
							DatagramPacket p = new DatagramPacket(sendData, sendData.length, serverAddr, serverPort);
							socket.send(p);
							// Removes the head, the array just sent; on a send failure it stays
							// queued while close() ends both loops.
							writeQueue.removeElement(sendData);
						} catch (IOException e) {
							close();
						}
					}
					synchronized (writeQueue) {
						// don't wait if there is a message in the queue
						if (writeQueue.size() == 0) {
							try {
								writeQueue.wait();
							}
							catch (InterruptedException e) {}
						}
					}
				}
			}
		};
		Thread writeThread = new Thread(writer);
		writeThread.start();
	}
}
