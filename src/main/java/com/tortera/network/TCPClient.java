package com.tortera.network;

import android.util.Log;

import com.lanvetor.MyLib;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * Connects to Hostname:Port when run, reads length-prefixed frames, and passes each one to every
 * registered listener.
 */
public class TCPClient implements Runnable {

    Vector<TCPListener> subscribers = new Vector<TCPListener>();

    public String Hostname;
    public Integer Port;
    public Socket socket;

    private Vector<byte[]> writeQueue = new Vector<byte[]>();
    private boolean aborting = false;
    private volatile boolean readyToSend = false;
    /**
     * queueMessageForSending drops anything longer than this without sending it.
     */
    private static int MAX_MESSAGE_LENGTH = 8096;
    public Boolean keepConnected = true;

    public TCPClient(String hostname, Integer port, TCPListener listener) {
        Hostname = hostname;
        Port = port;
        addTCPListener(listener);
    }

    private void OnLineReceived(String line) {
        for (int i = 0, n = subscribers.size(); i < n; i++) {
            TCPListener eventsNotificationSubscriberListener = subscribers.get(i);
            eventsNotificationSubscriberListener.lineReceived(new TCPLine(this, line));
        }
    }

    /**
     * Every listener gets the same buffer, and the next read overwrites it, so a listener must
     * copy the first size bytes if it keeps them.
     */
    private void OnDataReceived(byte[] data, int size) {
        for (int i = 0, n = subscribers.size(); i < n; i++) {
            TCPListener eventsNotificationSubscriberListener = subscribers.get(i);
            eventsNotificationSubscriberListener.dataReceived(new TCPData(this, data), size);
        }
    }

    public void addTCPListener(TCPListener ensl) {
        subscribers.add(ensl);
    }

    public void removeTCPListener(TCPListener ensl) {
        subscribers.remove(ensl);
    }

    /**
     * Sending is asynchronous, and this returns silently when not connected.
     */
    public void sendData(String line) {
        // Don't do anything if the socket is not connected
        if (socket == null || !socket.isConnected())
            return;

        TCPLine send = new TCPLine(this, line);
        send.Send();
    }

    public void sendData(byte[] data) {
        // Don't do anything if the socket is not connected
        if (socket == null || !socket.isConnected())
            return;

        TCPData send = null;
        try {
            send = new TCPData(this, data);
            send.Send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until keepConnected is false, a negative length arrives, or an exception is thrown,
     * as when the host closes the connection; the socket is always closed and errors are only
     * logged.
     */
    public void run() {
        try {
            InetAddress serverAddr = InetAddress.getByName(Hostname);
            socket = new Socket(serverAddr, Port);

            // Starts at 5000 bytes and only ever grows to fit a larger frame.
            byte[] data = new byte[5000];

            DataInputStream reader = new DataInputStream(socket.getInputStream());
            try {
                // Each frame is a 2-byte length followed by the payload;
                // the first frame only marks the connection as ready
                while (socket.isConnected() && keepConnected) {
                    reader.readFully(data, 0, 2);
                    int readSize = MyLib.readShortFromBuf(data, 0);
                    // A negative length ends the loop and closes the socket.
                    if (readSize < 0)
                        break;
                    if (readSize > data.length)
                        data = new byte[readSize];
                    // The whole frame is read, however many segments it arrives in.
                    reader.readFully(data, 0, readSize);
                    if (readSize > 0) {
                        if (readyToSend == false) {
                            readyToSend = true;
                            continue;
                        }
                        OnDataReceived(data, readSize);
                    }
                }
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            Log.e("TCP", "C: Error", e);
        }
    }

    /**
     * Sends directly rather than through writeQueue, blocking the caller while polling
     * readyToSend; if not ready within 30 seconds, the data is never sent.
     */
    public void queueMessageForSending(byte[] data) {
        if (data.length > MAX_MESSAGE_LENGTH)
            return;

        long startTime = System.currentTimeMillis();
        // wait up to 30 seconds for the connection to become ready
        do {
            if (readyToSend) {
                sendData(data);
                return;
            }
        } while (System.currentTimeMillis() - startTime <= 30 * 1000);
    }

    /**
     * Sends the head of writeQueue whenever readyToSend is set, and waits on writeQueue while it
     * is empty.
     */
    public void startWriteQueue() {
        Runnable writer = new Runnable() {
            public void run() {
                while (!aborting) {
                    if (readyToSend && !writeQueue.isEmpty()) {
                        byte[] data = writeQueue.elementAt(0);
                        try {
                            sendData(data);
                            writeQueue.removeElement(data);
                        } catch (Exception e) {
                        }
                    }
                    synchronized (writeQueue) {
                        // don't wait if there is a message in the queue
                        if (writeQueue.size() == 0) {
                            try {
                                writeQueue.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        };
        Thread writeThread = new Thread(writer);
        writeThread.start();
    }
}
