package com.dranevel.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	static final String MAC = "00:11:22:33:44:55";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	static SettingsActivity openSettings(boolean bluetoothOn) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	static SettingsFragment settingsFragment(SettingsActivity activity) {
		return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	static CharSequence deviceSummary(SettingsActivity activity) {
		return settingsFragment(activity).findPreference("device").getSummary();
	}

	private Intent nextStartedService() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void settingsShowTheChosenDevice() {
		assertEquals("No device selected", deviceSummary(openSettings(true)));
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setName("PC");
		prefs.edit().putString("device", MAC).commit();
		assertEquals("PC (" + MAC + ")", deviceSummary(openSettings(true)));
	}

	@Test
	public void refusingBluetoothClosesTheSettings() {
		SettingsActivity activity = openSettings(false);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bluetoothOnStartsTheServiceAndAutorunSwitchesIt() {
		openSettings(true);
		nextStartedService();
		prefs.edit().putBoolean("autorun", false).commit();
		assertEquals(BackgroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		prefs.edit().putBoolean("autorun", true).commit();
		nextStartedService();
	}

	@Test
	public void bootAndSmsStartTheServiceWithCommand2() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
		assertEquals(2, nextStartedService().getIntExtra("Command", -1));

		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
		assertEquals(2, nextStartedService().getIntExtra("Command", -1));
	}

	@Test(timeout = 10000)
	public void bluetoothProxyReturnsNullWhenTheBindFails() {
		assertNull(new IBluetoothProxy(app).getInstance());
	}
}
