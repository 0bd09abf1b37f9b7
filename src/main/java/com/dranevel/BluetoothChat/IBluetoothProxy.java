package com.dranevel.BluetoothChat;

import android.bluetooth.IBluetooth;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the IBluetooth service by intent name and blocks in getInstance until the connection
 * callback runs or binding fails.
 */
public class IBluetoothProxy extends ServiceProxy {
	public IBluetooth bluetooth;
	public ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			bluetooth = IBluetooth.Stub.asInterface(service);
			// Wakes the thread waiting in processService; before that, bluetooth is already set, so
			// the waiter sees the interface.
			serviceRun();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bluetooth = null;
		}
	};	
	
	public IBluetoothProxy(Context context) {
		super(context);
	}
	@Override
	public void onBindService() {
		if (bluetooth == null) {
			try {
				Intent i = new Intent(IBluetooth.class.getName());
				if (!context.bindService(i, connection,
						Context.BIND_AUTO_CREATE)) {
					// A failed bind sets finished so processService does not wait for a callback
					// that will never arrive.
					finished = true;
				}
			} catch (Exception e) {
				finished = true;
			}
		}        
    }
    
    @Override
    public void onUnbindService() {
    	
    }
    
    public void releaseService() {
		if (bluetooth != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {				
			}
			bluetooth = null;
		}
	}
    /**
     * Returns null if binding failed; when bluetooth is null it blocks the calling thread until
     * the bind completes.
     */
    public IBluetooth getInstance() {
    	if (bluetooth == null) {
    		processService(new Runnable() {
				@Override
				public void run() {
				}    			
    		});
    	}
		return bluetooth;
	}    
}
