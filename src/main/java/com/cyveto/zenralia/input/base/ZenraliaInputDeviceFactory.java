/*
 * Maps device names to device classes for one connection type and creates devices from them.
 * ConfigFactory takes the shared config's entries for mConnection and loads each class as
 * com.cyveto.zenralia.input.<connection>.<ClassName>. It registers that class under every device
 * name in the entry, and GetDevice then builds a new instance per call. Subclasses set mConnection
 * before calling ConfigFactory and provide scanning.
 */
package com.cyveto.zenralia.input.base;

import android.app.Activity;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import java.util.HashMap;
import java.util.List;

public abstract class ZenraliaInputDeviceFactory {
	/**
	 * Taken from the input manager once, at construction.
	 */
	private ZenraliaInputManagerBaseClass mManager=null;
	HashMap<String, Class<?> > deviceCreator = new HashMap<String, Class<?>>();

	protected String mConnection = "";

	public ZenraliaInputDeviceFactory(){
		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}

	public boolean IsConnected(String name) {
		return mManager.IsConnected(name);
	}

	public ZenraliaInputBase GetDevice(String name){
		ZenraliaInputBase device = null;

		Class<?> creator = deviceCreator.get(name);
		if (creator != null) {
			try {
				// newInstance needs an accessible no-argument constructor. Any failure, including
				// a failed cast, is logged and null is returned.
				device = (ZenraliaInputBase)creator.newInstance();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		return device;
	}

	public void ConfigFactory() {
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		List<ZenraliaInputConfig.InputDeviceConfig> list = config.getConfigList(mConnection);
		// Cleared before rebuilding so names from an earlier configuration no longer resolve.
		deviceCreator.clear();

		for (ZenraliaInputConfig.InputDeviceConfig deviceConfig : list) {
			try {
				// No device classes are registered for BLE connections
				if(mConnection.equals("bluetoothBLE"))
					continue;
				// A class that cannot be found is logged and skipped, and the other entries still
				// register.
				Class<?> deviceClass = Class.forName("com.cyveto.zenralia.input." + mConnection + "." + deviceConfig.mClassName);
				ConfigDevice(deviceClass, deviceConfig);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A name listed in several configs keeps the class registered last.
	 */
	private void ConfigDevice(Class<?> deviceClass, ZenraliaInputConfig.InputDeviceConfig deviceConfig) {
		for (String name : deviceConfig.deviceList) {
			deviceCreator.put(name, deviceClass);
		}
	}

	public abstract void StartScan(Activity activity);
	public abstract void StopScan(Activity activity);
	public abstract void ReconnectSpp(Activity activity);
	public abstract void Scan( );
}
