/*
 * Buffers text that arrives in byte chunks and splits it into commands. Normally it splits line by
 * line; after triggerDatamode it returns one block ending at the next 0x1A character, and then
 * goes back to line mode.
 */
package com.dranevel.BluetoothChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandStack {
	private boolean mDatamode = false;
	private String mReceived = new String();
	
	void triggerDatamode() {				
		mDatamode = true;
	}
	boolean isInDatamode()
	{
		return mDatamode;
	}
	public void AddReceivedBytes(byte[] readBuf, int count) {
		String inMsg = new String(readBuf, 0, count);
		mReceived += inMsg;		
	}
	List<String> getCommands() {
		List<String> result = null;
		if (mDatamode == true) {
			// Returns null until the 0x1A terminator has arrived, and the terminator itself is
			// dropped.
			int index = mReceived.indexOf(0x1A);
			if (index >= 0) {
				result = new ArrayList<String>();
				result.add(mReceived.substring(0, index));
				mReceived = mReceived.substring(index + 1);
				mDatamode = false;
			}
		} else {
			// An unterminated tail stays buffered for the next call, so "AT\r\nOK\nPA" returns AT
			// and OK and keeps PA.
			boolean endIsValid = mReceived.endsWith("\n");
			String []lines = mReceived.split("\\r?\\n");
			result = Arrays.asList(lines);
			if (endIsValid) {
				mReceived = "";
			} else {
				if (result.isEmpty() == false) {				
					mReceived =  result.get(result.size() - 1);
					result = result.subList(0, result.size() - 1);
				}				
			}
		}
		return result;
	}	
}
