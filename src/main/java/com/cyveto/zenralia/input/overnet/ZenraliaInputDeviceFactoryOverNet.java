/*
 * Singleton factory for network controllers. StartScan creates a fresh parser and a UDPClient with
 * this object as callback, so each datagram flows from UDPClient to onData, then to
 * UDPDataParser.parse and on to the per-controller callbacks. A connect bit creates and registers
 * a ZenraliaOvernet under a unique name ending in _A or _B, a disconnect removes it by that name,
 * and each data record is routed to the device registered under its name.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;

public class ZenraliaInputDeviceFactoryOverNet extends ZenraliaInputDeviceFactory implements DataClient.IDataClient, UDPDataParser.IDeviceStatus {
	private static final String TAG = ZenraliaInputDeviceFactoryOverNet.class.getSimpleName();
	private final String CONNECTION = "overnet";

	private static ZenraliaInputDeviceFactoryOverNet mFactory = null;
	private ZenraliaInputManagerBaseClass mManager = null;

	private DataClient _dataclient = null;
	private UDPDataParser _udpDataParser = null;
	
	private ZenraliaInputDeviceFactoryOverNet() {
		super();
		mFactory = this;
		mConnection = CONNECTION;
		_udpDataParser = new UDPDataParser(this);
	}
	
	/**
	 * Each call refreshes mManager to the current slave manager, so callbacks reach the manager
	 * that was current at the most recent call.
	 */
	public static ZenraliaInputDeviceFactoryOverNet getZenraliaOverNetFactory() {
		if(null == mFactory) {
			mFactory = new ZenraliaInputDeviceFactoryOverNet();
		}
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		return mFactory;
	}

	@Override
	public void StartScan(Activity activity) {
		// A new parser resets the last timestamp and both connect states. After a restart, packets
		// with older timestamps are accepted and connections are reported again.
		_udpDataParser = new UDPDataParser(this);
		_dataclient = new UDPClient();
		_dataclient.startClient(this);
	}

	@Override
	public void Scan() {
	}

	@Override
	public void StopScan(Activity activity) {
		_dataclient.stopClient();
	}

	@Override
	public void ReconnectSpp(Activity activity) {
	}

	@Override
	public void onData(byte[] data) {
		_udpDataParser.parse(data);
	}
	
	@Override
	public void onDeviceAConnectStatusChange(boolean bIsConnected) {
		ConnectStatusChange(bIsConnected, ZenraliaOvernet.DeviceName + "_A");
	}

	@Override
	public void onDeviceBConnectStatusChange(boolean bIsConnected) {
		ConnectStatusChange(bIsConnected, ZenraliaOvernet.DeviceName + "_B");
	}

	@Override
	public void onDeviceAData(byte [] data) {
		String strName = ZenraliaOvernet.DeviceName + "_A";
		onDeviceData(data, strName);
	}

	@Override
	public void onDeviceBData(byte [] data) {
		String strName = ZenraliaOvernet.DeviceName + "_B";
		onDeviceData(data, strName);
	}
	
	protected void onDeviceData(byte [] data, String strName) {
		// Records for a controller not registered with the manager are dropped.
		ZenraliaInputBase device = mManager.getZenraliaInputDevice(strName);
		if(null != device) {
			device.onDeviceData(data);
		}
	}
	
	protected void ConnectStatusChange(boolean bIsConnected, String strName) {
		if(true == bIsConnected) {
			// Each connect builds a new device. Init gets the shared DeviceName as its name, the
			// suffixed name as its unique name, and a null device object.
			ZenraliaInputBase device = new ZenraliaOvernet();
			device.Init(ZenraliaOvernet.DeviceName, strName, CONNECTION, null);
			mManager.onConnect(device);
		} else {
			mManager.onDisconnect(strName);
		}
	}

}
