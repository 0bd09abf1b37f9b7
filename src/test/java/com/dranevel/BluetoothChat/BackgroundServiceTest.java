package com.dranevel.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	private static final String MAC = SettingsActivityTest.MAC;
	private ShadowBluetoothSocket socket;
	private final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());

	@Before
	public void setUp() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		socket = shadowOf(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID()));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("device", MAC).commit();
		Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
	}

	private static void addSms(String address, int read, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("read", read);
		values.put("date", 1700000000000L);
		values.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
	}

	/** Polls the service's notification, since the link runs on a thread of its own. */
	private static void awaitState(BackgroundService service, int state) throws InterruptedException {
		String expected = service.getString(state);
		for (int i = 0; i < 500; i++) {
			Notification notification = shadowOf(service).getLastForegroundNotification();
			if (expected.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("state never became " + expected);
	}

	private static BackgroundService start(Intent intent) {
		return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1).get();
	}

	private void sendBlock(Sms sms) throws Exception {
		OutputStream pc = socket.getInputStreamFeeder();
		pc.write("SEND\n".getBytes());
		pc.write((sms.toBase64() + "\u001A").getBytes());
		pc.flush();
	}

	@Test
	public void forwardsUnreadSmsAndSendsWhatThePcAsks() throws Exception {
		BackgroundService service = start(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
		awaitState(service, R.string.connected_to_device);

		addSms("+111", 0, "first");
		addSms("+222", 1, "already read");
		addSms("+333", 0, "second");
		Intent command2 = new Intent(service, BackgroundService.class).putExtra("Command", 2);
		service.onStartCommand(command2, 0, 2);
		BufferedReader phone = new BufferedReader(new InputStreamReader(socket.getOutputStreamSink()));
		Sms first = Sms.fromBase64(phone.readLine());
		Sms second = Sms.fromBase64(phone.readLine());
		assertEquals(Arrays.asList("+111", "first", "0"), Arrays.asList(first.getAddress(), first.getMsg(), first.getReadState()));
		assertEquals(Arrays.asList("+333", "second"), Arrays.asList(second.getAddress(), second.getMsg()));
		assertEquals(0, socket.getOutputStreamSink().available());

		Sms sms = new Sms();
		sms.setAddress("+444");
		sms.setMsg("from the PC");
		sendBlock(sms);
		for (int i = 0; i < 500 && smsManager.getLastSentTextMessageParams() == null; i++) {
			Thread.sleep(10);
		}
		assertEquals("+444", smsManager.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("from the PC", smsManager.getLastSentTextMessageParams().getText());
	}

	@Test
	public void blockWithoutNumberSendsNothingAndEndOfStreamLosesTheLink() throws Exception {
		BackgroundService service = start(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class));
		awaitState(service, R.string.connected_to_device);
		Sms sms = new Sms();
		sms.setMsg("nobody to send to");
		sendBlock(sms);
		socket.getInputStreamFeeder().close();
		awaitState(service, R.string.connection_lost);
		assertNull(smsManager.getLastSentTextMessageParams());
	}

	@Test
	public void withoutADeviceTheServiceWaits() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		awaitState(start(new Intent(RuntimeEnvironment.getApplication(), BackgroundService.class)), R.string.waiting_for_bluetooth_connection);
	}

	@Test
	public void commandStackSplitsLinesAndDataBlocks() {
		CommandStack stack = new CommandStack();
		stack.AddReceivedBytes("a\r\nb".getBytes(), 4);
		assertEquals(Arrays.asList("a"), stack.getCommands());
		stack.AddReceivedBytes("c\nSEND\nxy".getBytes(), 9);
		assertEquals(Arrays.asList("bc", "SEND"), stack.getCommands());
		stack.triggerDatamode();
		assertNull(stack.getCommands());
		stack.AddReceivedBytes("z\n\u001Anext\n".getBytes(), 8);
		assertEquals(Arrays.asList("xyz\n"), stack.getCommands());
		assertEquals(Arrays.asList("next"), stack.getCommands());
	}

	@Test
	public void smsRoundTripsThroughBase64Xml() {
		Sms sms = new Sms();
		sms.setId("7");
		sms.setReadState("0");
		sms.setAddress("+555");
		sms.setMsg("a <b> & c");
		sms.setTime("1700000000000");
		Sms back = Sms.fromBase64(sms.toBase64());
		assertEquals(Arrays.asList("7", "0", "+555", "a <b> & c"), Arrays.asList(back.getId(), back.getReadState(), back.getAddress(), back.getMsg()));
		sms.setTime("not a number");
		assertEquals("", sms.toBase64());
	}
}
