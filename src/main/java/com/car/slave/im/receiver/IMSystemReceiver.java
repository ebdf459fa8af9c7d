/*
 * Prints a fixed line to standard output and shows a short toast with the received intent's
 * action; it does nothing else.
 */
package com.car.slave.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class IMSystemReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("IMSystemReceiver   --->   + onReceive");
		Toast.makeText(context, intent.getAction(), Toast.LENGTH_SHORT).show();
	}

}
