/*
 * Background task that writes a TCPData payload to its client's socket and flushes; it yields
 * false when the socket is unconnected or the write throws.
 */
package com.tortera.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;

public class TCPDataSend extends AsyncTask<TCPData, Void, Boolean> {
	
	protected Boolean doInBackground(TCPData... params)
	{
		Boolean b;
		if (params[0].Client.socket.isConnected())
		{
			try {
				
				OutputStream os = params[0].Client.socket.getOutputStream();
				os.write(params[0].Data);
				os.flush();
				b = true;
			} catch (IOException e) {
				e.printStackTrace();
				b = false;
			}
		}	
		else b = false;
		return b;
	}

}
