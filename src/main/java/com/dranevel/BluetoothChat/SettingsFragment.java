/*
 * Shows the preferences from the XML resource and makes the device entry open the device list. It
 * keeps that entry's summary in step with the stored device address through a change listener
 * registered in onCreate and removed in onDestroy.
 */
package com.dranevel.BluetoothChat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragment {
	public SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("device")) {
            	String address = sharedPreferences.getString(key, "");
            	 setListSummary(address);
            }
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Add preferences, defined in the XML file		
		addPreferencesFromResource(R.xml.preferences);
		
		// The device preference opens the device picker
		Preference listPreference = findPreference("device");
		// Tapping the entry launches DeviceListActivity rather than an in-place editor.
		listPreference.setIntent( new Intent(getActivity(), DeviceListActivity.class) );
		
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mListener); 
        
        // Sets the summary once at startup, since the listener only reacts to later changes.
        setListSummary(mSharedPreferences.getString("device", ""));
	}			
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mListener);                
    }
	
	/**
	 * Shows "name (MAC)" when the adapter knows the name, the bare MAC otherwise, and the no-device
	 * string when the MAC is empty.
	 */
	void setListSummary(String mac) {
		String summary;
		Preference listPreference = findPreference("device");
		if (mac.isEmpty() == false) {
			summary = mac;
			BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
			if(ba != null) {				
				// getRemoteDevice throws on a string that is not a valid MAC format. getName
				// returns null when no name is known for the device, and then the bare MAC is
				// kept.
				BluetoothDevice dev = ba.getRemoteDevice(mac);

			    if (dev.getName() != null) {
			    summary = dev.getName();
			    summary += " (";
			    summary += mac;
			    summary += ")";			    
			    }
			}			    
		    listPreference.setSummary(summary); 
		} else {
			// An empty address, which is also the default when nothing is stored, shows the
			// no-device string.
			summary = getString(R.string.no_device_selected);
			
		}
		// Applies the summary in both branches; in the non-empty branch the earlier call already
		// wrote the same value.
		listPreference.setSummary(summary);
	}
}
