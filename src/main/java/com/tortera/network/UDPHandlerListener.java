package com.tortera.network;

/**
 * data is a shared buffer, so only the first length bytes are valid.
 */
public interface UDPHandlerListener {

	// This method will be called when a datagram has been received
	void handleDatagram (byte[] data, int length);

}
