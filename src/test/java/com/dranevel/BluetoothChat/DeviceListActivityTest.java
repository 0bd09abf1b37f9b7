package com.dranevel.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
	private static final String MAC = SettingsActivityTest.MAC;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	private static void clickRow(DeviceListActivity activity, int list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView view = activity.findViewById(list);
		view.performItemClick(view.getChildAt(position), position, position);
	}

	@Test
	public void pickingAPairedDeviceStoresItAndConnectsToIt() {
		BluetoothDevice pc = adapter.getRemoteDevice(MAC);
		shadowOf(pc).setName("PC");
		shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
		SettingsActivity settings = SettingsActivityTest.openSettings(true);
		SettingsFragment fragment = SettingsActivityTest.settingsFragment(settings);
		fragment.findPreference("device").performClick(fragment.getPreferenceScreen());
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), picker.getComponent().getClassName());

		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, picker).setup().get();
		clickRow(activity, R.id.paired_devices, 0);
		assertTrue(activity.isFinishing());
		assertEquals(MAC, prefs.getString("device", ""));
		assertEquals("PC (" + MAC + ")", SettingsActivityTest.deviceSummary(settings));
		Intent command = null;
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			command = started;
		}
		assertEquals(0, command.getIntExtra("Command", -1));
		assertEquals(MAC, command.getStringExtra("MAC"));
	}

	@Test
	public void scanListsFoundDevicesAndNoneFoundIsNoChoice() {
		shadowOf(adapter).setEnabled(true);
		DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView newDevices = activity.findViewById(R.id.new_devices);
		activity.findViewById(R.id.button_scan).performClick();
		assertEquals(activity.getString(R.string.scanning), activity.getTitle());
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, newDevices.getCount());
		assertTrue(newDevices.getItemAtPosition(0).toString().endsWith(MAC));

		activity.findViewById(R.id.button_scan).performClick();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.select_device), activity.getTitle());
		assertEquals(1, newDevices.getCount());
		assertEquals(activity.getString(R.string.none_found), newDevices.getItemAtPosition(0));
		clickRow(activity, R.id.new_devices, 0);
		assertFalse(activity.isFinishing());
		assertNull(prefs.getString("device", null));
	}
}
