/*
 * Callbacks a TCPClient makes for received text lines and binary frames.
 */
package com.tortera.network;

public interface TCPListener {
	void lineReceived(TCPLine e);
	void dataReceived(TCPData e, int size);
}
