/*
 * Drives input devices for a native-engine host and forwards their events to ZenraliaSDK static
 * methods instead of an activity callback. Connect(Activity, String) parses metadata, uses
 * mbIsConnect to refuse a second connection, loads the mapping file as the Unreal type, configures
 * each factory and then starts scanning. Connect() starts each factory's scan and schedules a
 * single Timer task that runs Scan() after 1.5 s. Disconnect undoes this: it clears the flag,
 * cancels the timer, stops factory scans, disconnects every listed device and drops the activity
 * and callback references.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;
import com.cyveto.zenralia.input.overnet.ZenraliaOvernet;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Input manager that forwards device key, axis and touch-pad events into ZenraliaSDK rather than to
 * an activity callback.
 */
public class ZenraliaInputManagerForUnreal extends ZenraliaInputManagerBaseClass{

	/**
	 * Returns true without storing anything, because this manager sends events to ZenraliaSDK
	 * rather than to an activity callback.
	 */
	@Override
	public synchronized boolean setCallback(Activity activity){
		return true;
	}


	@Override
	protected boolean Connect(Activity activity) {
		mInitActivity = activity;
		Connect();
		return true;
	}

	@Override
	public void AddProtocal(String strProtocol){
		// This local is fixed at true, so the over-net factory is added for every protocol string,
		// including ones matching neither Bluetooth constant.
		boolean isUseOvernet = true;
		if(Protocol_Bluetooth.equals(strProtocol)){
			AddDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}else if(Protocol_Bluetooth_BLE.equals(strProtocol)){
			AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:" +strProtocol);
		}

		if(isUseOvernet){
			AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaOverNetFactory());
		}
	}

	@Override
	public void RemoveProtocal(String strProtocol){
		// Only the Bluetooth factories are removed here; the over-net factory that AddProtocal
		// adds is left in the list.
		if(Protocol_Bluetooth.equals(strProtocol)){
			RemoveDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}else if(Protocol_Bluetooth_BLE.equals(strProtocol)){
			RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal add protocal:" +strProtocol);
		}
	}

	@Override
	public void Connect(Activity activity, String configFileName) {
		ParseMetaData(activity);
		
		// When the input manager is disabled, this call does nothing: no config is loaded and no
		// scan starts.
		if(isEnableInputManager){
			// The flag is tested and set under one lock, so of two concurrent calls only one
			// proceeds, and later calls return early until Disconnect clears it.
			synchronized (objSyncIsConnect) {
				if (mbIsConnect) {
					return;
				}
				mbIsConnect = true;
			}
			mInitActivity = activity;
			super.loadConfigFile(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_UNREAL);
			for(ZenraliaInputDeviceFactory factory : mFactoryList){
				factory.ConfigFactory();
			}
			// Stores the activity again and calls Connect(), which starts each factory's scan.
			Connect(activity);
		}
	}

	@Override
	protected synchronized void Scan(){
		for(ZenraliaInputDeviceFactory factory : mFactoryList){
			factory.Scan();
		}
		ScanDisconnetDevices();
	}

	@Override
	public void Connect() {
		for(ZenraliaInputDeviceFactory factory : mFactoryList){
			factory.StartScan(mInitActivity);
		}
		// A timer is created only when none exists, so repeated Connect() calls leave at most one
		// pending scan. The task checks mTimer again under the same lock and skips the scan if
		// Disconnect has already cleared it.
		synchronized (mTimerSync) {
			if(mTimer == null){
				mTimer = new Timer();
				mTimer.schedule(new TimerTask(){
    				@Override
    				public void run() {
						synchronized (mTimerSync) {
	    					if(mTimer != null){
	    						Scan();
	    					}
    					}
 					}	        		
    			}, 1500L);
			}
		}
	}

	@Override
	public void onBluetoothAdapterStateChanged(int state){

	}


	@Override
	public boolean onKeyDown(String source, int keyCode) {
		Log.d("ZenraliaIputManager", "device key "+keyCode+" down, name: "+source);
		ZenraliaSDK.OnKeyEvent(source, keyCode, true);
		return true;
	}

	@Override
	public boolean onKeyUp(String source, int keyCode) {
		Log.d("ZenraliaIputManager", "device key "+keyCode+" up, name: "+source);
		ZenraliaSDK.OnKeyEvent(source, keyCode, false);
		return true;
	}

	@Override
	public void onTouchPadStatusChange(String deviceName,boolean isTouched) {
		Log.d("ZenraliaIputManager", "device " + deviceName +"  TouchPadStatusChange:"+ isTouched);
		// Only the over-net device names ending in _A and _B map to pad indices 1 and 2; touch
		// events from any other device are logged and dropped.
		if((ZenraliaOvernet.DeviceName+"_A").equals(deviceName)){
			ZenraliaSDK.OnTouchPadStatusChange(1,isTouched);
		}else if((ZenraliaOvernet.DeviceName+"_B").equals(deviceName)){
			ZenraliaSDK.OnTouchPadStatusChange(2,isTouched);
		}
	}

	@Override
	public void onTouchPadPos(String deviceName,float x, float y) {
		Log.d("ZenraliaIputManager", "device " + deviceName +"  TouchPadPos:x = " + x +", y = " + y);
		if((ZenraliaOvernet.DeviceName+"_A").equals(deviceName)){
			ZenraliaSDK.OnTouchPadPos(1,x,y);
		}else if((ZenraliaOvernet.DeviceName+"_B").equals(deviceName)){
			ZenraliaSDK.OnTouchPadPos(2,x,y);
		}
	}
	/**
	 * Long presses are acknowledged but not forwarded to ZenraliaSDK.
	 */
	@Override
	public boolean onKeyLongPress(String source, int keyCode) {
		return true;
	}

	/**
	 * Three-value axis moves are acknowledged and discarded; only the single-direction overload
	 * reaches ZenraliaSDK.
	 */
	@Override
	public boolean onMove(String source, int axisID, float x, float y, float z) {
		return true;
	}
	
	@Override
	public boolean onMove(String source, int axisID, float direction) {

		float fdirection = direction;
		// values outside [-1, 1] are treated as raw byte-scale axis values
		if(Math.abs(direction) > 1){
			// Example: 64 becomes 0.5 and -128 becomes -1.0, while 0.8 is sent unchanged.
			fdirection = direction / 128.0f;
		}

		Log.d("ZenraliaIputManager", "device " + source +" axis:"+ axisID +" move: "+fdirection);
		ZenraliaSDK.OnAxisEvent(source, axisID, fdirection);
		return true;
	}


	@Override
	protected void onConnected(String name) {
		ZenraliaSDK.LogTrace("device connected, name: "+name);
		Log.d("ZenraliaIputManager","device connected, name: "+name);
	}
	
	@Override
	protected void onDisConnected(String name) {
		
		ZenraliaSDK.LogTrace("device disconnected, name: "+name);
		Log.d("ZenraliaIputManager","device disconnected, name: "+name);
	}

	@Override
	public void Disconnect() {
		ZenraliaSDK.LogTrace("MojingInputManagerForUnreal::Disconnect>>>>>>>>>>>");
		// The connected flag is cleared first, so a Connect that follows can run again even if a
		// later step throws.
		synchronized (objSyncIsConnect) {
			mbIsConnect = false;
		}
		synchronized (mTimerSync) {
			try {
				if(mTimer != null){
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
			}
			catch (Exception e)
			{
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect cancel timer error!");
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after timer!");
		for(ZenraliaInputDeviceFactory factory : mFactoryList){
			factory.StopScan(mInitActivity);
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect after stop factory!");
		try {	
			// A new iterator is taken on every pass, so changes that onDisconnect makes to
			// deviceList cannot break an iterator still in use. The loop ends only once the map is
			// empty.
			while (!deviceList.isEmpty()) {
				Iterator<Map.Entry<String, ZenraliaInputBase>> iter = deviceList.entrySet().iterator();
				 if (iter.hasNext()) {
	                Map.Entry<String, ZenraliaInputBase> entry = iter.next();
	                ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: before disconnect: "+entry.getKey());
					onDisconnect(entry.getKey());
					ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal:: disconnect: "+entry.getKey());
	            }
	        }
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Clears any devices left behind if the loop above stopped on an exception.
		deviceList.clear();
		if(mActivity !=null)
		{
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: "+ mActivity.getComponentName());
		}
		else
		{
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForUnreal::Disconnect activity: null");
		}
		
		mInitActivity = null;
		mActivity = null;
		mCallback = null;
		
		ZenraliaSDK.LogTrace("MojingInputManagerForUnreal::Disconnect<<<<<<<<<<<<");
	}
	@Override
	protected boolean ReloadConfig(String configFileName){
		synchronized(objSyncIsConnect){
			if(mbIsConnect){
				ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
				config.LoadMap(configFileName, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
				if(mUserConfigFile != null && !mUserConfigFile.isEmpty()){
					config.LoadMap(mUserConfigFile, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
				}
			}
		}
		
		return true;
	}
}
