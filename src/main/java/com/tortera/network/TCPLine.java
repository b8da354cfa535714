/*
 * Event carrying a text line for a TCPClient; Send() hands it to TCPLineSend in the background and
 * reports true without waiting.
 */
package com.tortera.network;

import java.util.EventObject;

public class TCPLine extends EventObject
{
	
	private static final long serialVersionUID = -5879551815267014199L;
	public TCPClient Client;
	public String Line;

	public TCPLine(Object source, String input_line)
	{
		super(source);
		Client = (TCPClient) source;
		Line =input_line ;
	}
	public Boolean Send()
	{
		new TCPLineSend().execute(this);
		return true;
	}
}
