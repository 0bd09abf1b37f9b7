/*
 * Hosts the settings screen and keeps the background service in step with it. On resume it starts
 * the service, or asks the user to turn Bluetooth on. While the activity lives, a preference
 * listener forwards a newly chosen device address or the autorun switch to the service. The
 * listener is registered in onCreate and removed in onDestroy.
 */
package com.dranevel.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsActivity extends Activity {
	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBTa = null;
	
	public SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        	// Changes made while Bluetooth is off or absent are ignored, including the log line.
        	if ((mBTa != null) && (mBTa.isEnabled())) {
        		if (key.equals("device")) {
        			String address = sharedPreferences.getString(key, "");
        			if (address.isEmpty() == false) {
        				Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
            			// Command 0 with the MAC is sent to the service, but an empty address
            			// sends nothing.
            			intent.putExtra("Command", 0);
            			intent.putExtra("MAC", address);
            			startService(intent);
        			}			
        		} else if (key.equals("autorun")) {
        			boolean autorun = sharedPreferences.getBoolean(key, true);
        			// Turning autorun off stops the service outright, and turning it on starts it
        			// with no extras.
        			if (autorun) {
        				startService(new Intent(SettingsActivity.this, BackgroundService.class));
        			} else {
        				stopService(new Intent(SettingsActivity.this, BackgroundService.class));        				
        			}			
        		}
    			Log.d("debug", "A preference has been changed");
            }
        }
    };
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ENABLE_BT:
        	// Declining the enable request closes the settings screen. On success, onResume runs
        	// again and starts the service.
        	if (resultCode == Activity.RESULT_CANCELED) {
        		finish();
        	}
            break;
        default:
            break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mListener);    
       
        mBTa = BluetoothAdapter.getDefaultAdapter();
    }
    @Override
	protected void onResume() {
		super.onResume();
		// A device with no Bluetooth adapter gets neither the service nor the prompt.
		if (mBTa != null) {
			if (mBTa.isEnabled()) {
				startService(new Intent(this, BackgroundService.class));
			} else {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);	    		
			}
		}
	}
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mListener);    
    }  
}
