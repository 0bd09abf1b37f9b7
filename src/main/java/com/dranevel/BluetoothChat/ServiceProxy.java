/*
 * Turns an asynchronous service bind into a blocking call. processService starts the bind and then
 * waits on a fresh lock until serviceRun runs the stored task and sets finished.
 */
package com.dranevel.BluetoothChat;

import android.content.Context;

public class ServiceProxy {
	public boolean finished;
	public Object sync;
	public Context context;
	public Runnable run;
	public ServiceProxy(Context context) {
	    super();
	    this.context = context;
    }
	public void serviceRun() {
		try {
			if (run != null) {
				run.run();				
			}
		} catch (Exception e) {
		}
		synchronized (sync) {
			finished = true;
            sync.notifyAll();
        }			
	}
	public void onBindService() {
		
	}
	public void onUnbindService() {
		
	}
	public void processService(Runnable run) {
		this.run = run;
		finished = false;		
		sync = new Object();
		try {
			onBindService();
			
			synchronized (sync) {
				try {
					// If finished is already true, because binding failed or the callback has
					// already run, the caller skips the wait.
					if (!finished) {
						sync.wait();
					}
				} catch (Exception e) {
				}
			}
			
			onUnbindService();
		} catch (Exception e) {
		}
   }
}
