package com.dranevel.BluetoothChat;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the Bluetooth RFCOMM link to the PC: forwards the unread SMS to it as Base64 XML lines
 * and sends the SMS that it asks for. Its state shows in one ongoing notification.
 */
public class BackgroundService extends Service {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int NOTIFICATION_ID = 1;
	// mSocket is set while connecting or connected, mOutput only once connected.
	private BluetoothSocket mSocket = null;
	private OutputStream mOutput = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int command = (intent == null) ? -1 : intent.getIntExtra("Command", -1);
		if (command == 0) {
			// A new device was chosen: drop the current link and connect to it.
			closeLink();
			connect(intent.getStringExtra("MAC"));
		} else if ((command == 2) && (mOutput != null)) {
			sendUnreadSms();
		} else if (mSocket == null) {
			connect(PreferenceManager.getDefaultSharedPreferences(this).getString("device", ""));
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeLink();
		stopForeground(true);
	}

	void showState(int state) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_stat_app)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(state))
				.setOngoing(true)
				.getNotification();
		startForeground(NOTIFICATION_ID, notification);
	}

	private synchronized void closeLink() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
		mSocket = null;
		mOutput = null;
	}

	private synchronized void connect(String mac) {
		if (mac.isEmpty()) {
			showState(R.string.waiting_for_bluetooth_connection);
			return;
		}
		showState(R.string.connecting_to_device);
		try {
			final BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
					.createRfcommSocketToServiceRecord(SPP_UUID);
			mSocket = socket;
			new Thread() {
				@Override
				public void run() {
					runLink(socket);
				}
			}.start();
		} catch (IOException e) {
			showState(R.string.connection_lost);
		}
	}

	/**
	 * Connects, then reads the PC's lines until the link ends. "SEND" switches to data mode, and
	 * the block that follows, up to 0x1A, is the SMS to send.
	 */
	private void runLink(BluetoothSocket socket) {
		try {
			socket.connect();
			synchronized (this) {
				if (socket != mSocket) {
					return;
				}
				mOutput = socket.getOutputStream();
				showState(R.string.connected_to_device);
			}
			InputStream input = socket.getInputStream();
			CommandStack stack = new CommandStack();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = input.read(buffer)) > 0) {
				stack.AddReceivedBytes(buffer, count);
				boolean datamode = stack.isInDatamode();
				List<String> commands;
				while (((commands = stack.getCommands()) != null) && (commands.isEmpty() == false)) {
					for (String command : commands) {
						if (datamode) {
							sendSms(Sms.fromBase64(command));
						} else if (command.equals("SEND")) {
							stack.triggerDatamode();
						}
					}
					datamode = stack.isInDatamode();
				}
			}
		} catch (IOException e) {
		}
		synchronized (this) {
			// A link that was replaced or closed on purpose ends quietly.
			if (socket == mSocket) {
				closeLink();
				showState(R.string.connection_lost);
			}
		}
	}

	private void sendSms(Sms sms) {
		if ((TextUtils.isEmpty(sms.getAddress()) == false) && (TextUtils.isEmpty(sms.getMsg()) == false)) {
			SmsManager.getDefault().sendTextMessage(sms.getAddress(), null, sms.getMsg(), null, null);
		}
	}

	private synchronized void sendUnreadSms() {
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "_id", "address", "read", "date", "body" }, "read = ?", new String[] { "0" }, null);
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				Sms sms = new Sms();
				sms.setId(cursor.getString(0));
				sms.setAddress(cursor.getString(1));
				sms.setReadState(cursor.getString(2));
				sms.setTime(cursor.getString(3));
				sms.setMsg(cursor.getString(4));
				mOutput.write((sms.toBase64() + "\n").getBytes());
			}
		} catch (IOException e) {
			closeLink();
			showState(R.string.connection_lost);
		} finally {
			cursor.close();
		}
	}
}
