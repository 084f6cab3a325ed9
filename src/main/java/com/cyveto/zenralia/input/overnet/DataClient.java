/*
 * Base for transports that push each received byte packet to one callback; startClient stores that
 * callback, and subclasses call onData once per packet.
 */
package com.cyveto.zenralia.input.overnet;

public abstract class DataClient {
	
	public static interface IDataClient {
		public void onData(byte [] data);
	}
	
	IDataClient _dataCallback = null;
	boolean startClient(IDataClient dataCallback) {
		_dataCallback = dataCallback;
		return true;
	}
	
	abstract boolean stopClient();
	
	protected void onData(byte [] data) {
		if(null != _dataCallback) {
			_dataCallback.onData(data);
		}
	}
}
