/*
 * Forwards every received broadcast to the static uiEngine; broadcasts arriving before it is set
 * are dropped.
 */
package com.lanvetor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SMSReceiver extends BroadcastReceiver
{

	public static UiEngine uiEngine = null;

	@Override
	public void onReceive (Context context,Intent intent)
	{
		if (uiEngine != null)
		{
			uiEngine.onReceive (context,intent);
		}
	}

}
