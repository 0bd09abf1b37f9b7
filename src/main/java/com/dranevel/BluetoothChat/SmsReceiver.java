/*
 * For each broadcast it receives, starts BackgroundService with Command 2 through the application
 * context, passing none of the broadcast's extras along.
 */
package com.dranevel.BluetoothChat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {		
		Intent startIntent = new Intent(context.getApplicationContext(), BackgroundService.class);
		startIntent.putExtra("Command", 2);	
		context.getApplicationContext().startService(startIntent);		
	}
}
