/*
 * Event carrying a byte payload for a TCPClient; Send() hands it to TCPDataSend in the background
 * and returns true without waiting.
 */
package com.tortera.network;

import java.util.EventObject;

public class TCPData extends EventObject
{
	
	private static final long serialVersionUID = -5879551815267014199L;
	public TCPClient Client;
	public byte[] Data;

	public TCPData(Object source, byte [] input_data)
	{
		super(source);
		Client = (TCPClient) source;
		Data =input_data ;
	}
	public Boolean Send()
	{
		new TCPDataSend().execute(this);
		return true;
	}
}
