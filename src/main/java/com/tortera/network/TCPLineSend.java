/*
 * Background task that writes a TCPLine's text, followed by a newline, to its client's socket; it
 * yields false when the socket is unconnected or on IOException.
 */
package com.tortera.network;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;

public class TCPLineSend  extends AsyncTask<TCPLine, Void, Boolean> {
	
	protected Boolean doInBackground(TCPLine... params) {

		    String text = params[0].Line;	        
		    Boolean b;
		    if (params[0].Client.socket.isConnected())
		    {
			try {
				
				OutputStream os = params[0].Client.socket.getOutputStream();
				// getBytes() encodes with the platform default charset.
				os.write((text+"\n").getBytes());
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
