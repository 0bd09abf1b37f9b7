/*
 * When it receives a broadcast and the device has an enabled Bluetooth adapter, it schedules a
 * one-shot "ALARM_ACTION" broadcast that wakes the device. If there is no adapter or Bluetooth is
 * off, it does nothing.
 */
package com.dranevel.BluetoothChat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class ServiceStarter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothAdapter bt =  BluetoothAdapter.getDefaultAdapter();
		if ((bt != null) && (bt.isEnabled())) {
		    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		    Intent intentToFire = new Intent("ALARM_ACTION");
		    // Request code 0 and no flags give the same pending intent each time, so a later set
		    // replaces the earlier alarm.
		    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intentToFire, 0);
		    // The trigger time is in elapsed-realtime terms, so it fires ten seconds from now.
		    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, alarmIntent);
		}		
	}

}
