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
	public IBluetooth ibt2;
	public ServiceConnection service = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			ibt2 = IBluetooth.Stub.asInterface(service);
			// Wakes the thread waiting in processService; before that, ibt2 is already set, so the
			// waiter sees the interface.
			serviceRun();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ibt2 = null;
		}
	};	
	
	public IBluetoothProxy(Context context) {
		super(context);
	}
	@Override
	public void onBindService() {
		if (ibt2 == null) {
			try {
				Intent i = new Intent(IBluetooth.class.getName());
				if (!context.bindService(i, service,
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
		if (ibt2 != null) {
			try {
				context.unbindService(service);
			} catch (Exception e) {				
			}
			ibt2 = null;
		}
	}
    /**
     * Returns null if binding failed; when ibt2 is null it blocks the calling thread until the
     * bind completes.
     */
    public IBluetooth getInstance() {
    	if (ibt2 == null) {
    		processService(new Runnable() {
				@Override
				public void run() {
				}    			
    		});
    	}
		return ibt2;
	}    
}
