package com.dranevel.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and those a scan finds; a click on one stores its MAC under "device"
 * in the default preferences and closes the screen.
 */
public class DeviceListActivity extends Activity {
	private BluetoothAdapter mBtAdapter = null;
	private ArrayAdapter<String> mPairedDevices;
	private ArrayAdapter<String> mNewDevices;

	/**
	 * Rows read "name\nMAC" or the bare MAC; a "none" row has no MAC after its last line break, so
	 * it changes nothing.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String info = ((TextView) view).getText().toString();
			String address = info.substring(info.lastIndexOf('\n') + 1);
			if (BluetoothAdapter.checkBluetoothAddress(address)) {
				mBtAdapter.cancelDiscovery();
				PreferenceManager.getDefaultSharedPreferences(DeviceListActivity.this).edit().putString("device", address).commit();
				finish();
			}
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Bonded devices are already in the paired list.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevices.add(deviceRow(device));
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.select_device);
				if (mNewDevices.isEmpty()) {
					mNewDevices.add(getString(R.string.none_found));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		mPairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mPairedDevices);
		pairedListView.setOnItemClickListener(mDeviceClickListener);
		ListView newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevices);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter both lists stay empty.
		if (mBtAdapter != null) {
			for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
				mPairedDevices.add(deviceRow(device));
			}
			if (mPairedDevices.isEmpty()) {
				mPairedDevices.add(getString(R.string.none_paired));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
		}
		unregisterReceiver(mReceiver);
	}

	/** "name\nMAC", or the bare MAC when the name is not known. */
	private static String deviceRow(BluetoothDevice device) {
		String name = device.getName();
		return (name == null) ? device.getAddress() : name + "\n" + device.getAddress();
	}

	/**
	 * Starts a new scan, cancelling one under way, and clears what the last one found.
	 */
	private void doDiscovery() {
		if (mBtAdapter != null) {
			setTitle(R.string.scanning);
			mNewDevices.clear();
			if (mBtAdapter.isDiscovering()) {
				mBtAdapter.cancelDiscovery();
			}
			mBtAdapter.startDiscovery();
		}
	}
}
