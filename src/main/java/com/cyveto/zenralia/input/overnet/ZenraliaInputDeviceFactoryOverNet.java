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
	
	public static ZenraliaInputDeviceFactoryOverNet getZenraliaBluetoothFactory() {
		if(null == mFactory) {
			mFactory = new ZenraliaInputDeviceFactoryOverNet();
		}
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		return mFactory;
	}

	@Override
	public void StartScan(Activity activity) {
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
	public void onDeviceAConnectStatusChange(boolean bIsConencted) {
		ConnectStatusChange(bIsConencted, ZenraliaOvernet.DeviceName + "_A");
	}

	@Override
	public void onDeviceBConnectStatusChange(boolean bIsConencted) {
		ConnectStatusChange(bIsConencted, ZenraliaOvernet.DeviceName + "_B");
	}

	@Override
	public void onDevcieAData(byte [] data) {
		String strName = ZenraliaOvernet.DeviceName + "_A";
		onDevcieData(data, strName);
	}

	@Override
	public void onDeviceBData(byte [] data) {
		String strName = ZenraliaOvernet.DeviceName + "_B";
		onDevcieData(data, strName);
	}
	
	protected void onDevcieData(byte [] data, String strName) {
		ZenraliaInputBase _devices = mManager.getZenraliaInputDevice(strName);
		if(null != _devices) {
			_devices.onDeviceData(data);
		}
	}
	
	protected void ConnectStatusChange(boolean bIsConencted, String strName) {
		if(true == bIsConencted) {
			ZenraliaInputBase device = new ZenraliaOvernet();
			device.Init(ZenraliaOvernet.DeviceName, strName, CONNECTION, null);
			mManager.onConnect(device);
		} else {
			mManager.onDisconnect(strName);
		}
	}

}
