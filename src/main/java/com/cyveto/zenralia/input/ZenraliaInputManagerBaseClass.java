/*
 * Keeps a registry of input devices keyed by unique name, connects and disconnects them, and
 * relays their events to the current activity's ZenraliaInputCallback. Devices enter the registry
 * through onConnect or ReadyToConnect and leave through the onDisconnect family, the HID sweep in
 * ScanDisconnetDevices, or the full teardown in Disconnect. Every registry access holds
 * objsyncdeviceList. Every listener call is posted to the UI thread of mActivity and runs under
 * mCallbackSync, except the Bluetooth adapter state change, which runs on the caller's thread.
 * Calls made by integer device ID go straight to the ZenraliaBluetoothFactoryNew singleton, and
 * loadConfigFile layers input maps from assets, the SDK and the user into the ZenraliaInputConfig
 * singleton.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ZenraliaInputManagerBaseClass {

	/**
	 * Protocol names for the abstract AddProtocal, RemoveProtocal and Connect(Activity, String)
	 * methods declared below.
	 */
	public static final String Protocol_Bluetooth = "Protocol_Bluetooth";
	public static final String Protocol_Bluetooth_BLE = "Protocol_Bluetooth_BLE";
	

	/**
	 * Static, so it is shared by every instance; ParseMetaData sets it from the app's meta-data
	 * and it defaults to true.
	 */
	protected static boolean isEnableInputManager = true;
	protected int mBluetoothState = BluetoothAdapter.STATE_OFF;

	/**
	 * Holds both "ready to connect" and connected devices, keyed by the name from
	 * ZenraliaInputDeviceHelper.getUniqueName, which matches mUniqueName; IsConnected and
	 * IsReadyToConnect both just test membership here.
	 */
	protected HashMap<String, ZenraliaInputBase> deviceList = new HashMap<String, ZenraliaInputBase>(); // device

	/**
	 * Every read and write of deviceList in this class holds this lock; nested takes, such as
	 * onDisconnect(int) calling onDisconnect(String), are fine because Java monitors are
	 * reentrant.
	 */
	protected Object objsyncdeviceList = new Object();

	/**
	 * Not guarded by a lock: it is changed by AddDeviceFactory and RemoveDeviceFactory and
	 * iterated by Connect, Scan and Disconnect.
	 */
	protected List<ZenraliaInputDeviceFactory> mFactoryList = new ArrayList<ZenraliaInputDeviceFactory>();

	/**
	 * mActivity is the target for UI-thread posting and is set by setCallback; mInitActivity
	 * supplies assets, resources and the StopScan context. Disconnect clears both.
	 */
	protected Activity mActivity = null;
	protected Activity mInitActivity = null;

	/**
	 * Volatile so a callback assigned by setCallback is seen by UI-thread runnables; mCallbackSync
	 * keeps listener calls from overlapping.
	 */
	protected volatile ZenraliaInputCallback mCallback = null;

	protected final Object mCallbackSync = new Object();
	/**
	 * Cancelled, purged and nulled by Disconnect under mTimerSync; disconnectLater uses its own
	 * local Timer instead.
	 */
	Timer mTimer = null;

	public Object mTimerSync = new Object();

	protected boolean mbIsConnect = false;

	/**
	 * Held for the whole of Disconnect, so two teardowns cannot interleave.
	 */
	protected Object objSyncIsConnect = new Object();

	/**
	 * Held by Scan in addition to the instance monitor.
	 */
	private Object scanObj = new Object();

	/**
	 * Records the userConfig given to loadConfigFile; it is assigned before any user map is
	 * actually loaded.
	 */
	protected String mUserConfigFile = null;
	
	
	/**
	 * Delegates to the Bluetooth factory singleton; any exception is swallowed and yields null.
	 */
	public String getDeviceList(){
		String strDeviceinfo = null;
		try{
			strDeviceinfo = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory().GetDeviceInfo();
		}catch(Exception e){
			
		}
		return strDeviceinfo;
	}
	
	/**
	 * Returns false both when the factory refuses and when it throws; only the throwing case is
	 * logged.
	 */
	public boolean connectDevice(final int iID){
		boolean bSuccess = false;
		try{
			bSuccess = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory().ConnectDevice(iID);
		}catch(Exception e){
			Log.e("Exception", "connectDevice Exception.");
		}
		return bSuccess;
	}
	
	/**
	 * Exceptions are swallowed silently and reported as false.
	 */
	public boolean disconnectDevice(final int iID){
		boolean bSuccess = false;
		try{
			bSuccess = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory().DisconnectDevice(iID);
		}catch(Exception e){
			
		}
		return bSuccess;
	}
	
	abstract protected boolean Connect(final Activity activity);
	
	/**
	 * Copies in 1024-byte chunks until read returns -1, so a 2500-byte source is written as 1024,
	 * 1024 and 452 bytes; neither stream is closed here, so the caller closes them.
	 */
	public static void copyFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static String GetDefaultInputmapFile(Context context) {
		// The plain default map; the Unreal variant below differs only in the asset name.
		return GetDefaultInputmapFile(context, "InputMap_zenralia_default.json");
	}

	public static String GetDefaultInputmapFileForUnreal(Context context) {
		return GetDefaultInputmapFile(context,
				"InputMap_zenralia_default_for_unreal.json");
	}

	/**
	 * Copies the named asset from ZenraliaSDK into the cache directory and returns its path. Returns
	 * null when the asset is missing or the copy fails.
	 */
	private static String GetDefaultInputmapFile(Context context,
			String strFilename) {
		String result = null;
		File CacheDir = context.getCacheDir();
		String cachePath = CacheDir.getPath();

		try {
			Resources r = context.getResources();
			// An empty ZenraliaSDK asset folder skips the loop and returns null.
			String[] ProfileList = r.getAssets().list("ZenraliaSDK");
			if (ProfileList.length > 0) {
				AssetManager assetManager = r.getAssets();
				for (String filename : ProfileList) {
					// Exact, case-sensitive match on the asset name.
					if (filename.compareTo(strFilename) == 0) {
						try {
							InputStream in = assetManager.open("ZenraliaSDK/"
									+ filename);
							// The cached copy is overwritten on every call, so the returned file
							// always reflects the bundled asset.
							File outFile = new File(CacheDir, filename);
							OutputStream out = new FileOutputStream(outFile);
							copyFile(in, out);
							in.close();
							out.flush();
							out.close();
							// The path is built from the cache path with "/", so it matches
							// outFile; break ends the search after the first copy succeeds.
							result = cachePath + "/" + filename;
							break;
						} catch (IOException e) {

						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	abstract public void AddProtocal(String protocol);

	abstract public void RemoveProtocal(String protocol);
	
	/**
	 * Synchronized on the instance. Replaces both the listener and the posting activity, then
	 * replays an attach event for each registered device that reports isConnected, so a listener
	 * set late still learns about devices already present. Returns false only if iterating the
	 * registry throws.
	 */
	public synchronized boolean setCallback(Activity activity) {
		ZenraliaSDK.LogTrace("MojingInputManagerBaseClass::setCallback>>>>>>>>>>>");
		ZenraliaInputCallback callback = null;
		// An activity that does not implement ZenraliaInputCallback is still stored, so UI-thread
		// posting goes on while events are dropped because mCallback is null.
		if (activity instanceof ZenraliaInputCallback) {
			callback = (ZenraliaInputCallback) activity;
		}
		this.mCallback = callback;
		mActivity = activity;
		if (activity != null) {
			ZenraliaSDK.LogTrace("setCallback: callback is " + activity.getComponentName());
		} else {
			ZenraliaSDK.LogTrace("setCallback: callback is null");
		}
		ZenraliaSDK.LogTrace("setCallback::synchronized before!");
		synchronized (objsyncdeviceList) {
			try {
				Iterator<Entry<String, ZenraliaInputBase>> iter = this.deviceList.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, ZenraliaInputBase> entry = iter.next();
					ZenraliaInputBase device = entry.getValue();
					if (device.isConnected()) {
						onConnected(entry.getKey());
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::setCallback<<<<<<<<<");
		return true;
	}

	/**
	 * Reads the application-level boolean meta-data "com.cyveto.zenralia.joystick.use", defaulting
	 * to true. If info or metaData is null, the getBoolean call throws, the catch logs the error,
	 * and isEnableInputManager keeps its previous value.
	 */
	protected void ParseMetaData(Activity activity) {

		try {
			ApplicationInfo info = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);

			if (info == null) {
				ZenraliaSDK.LogError("Can not getActivityInfo : ComponentName = "
						+ activity.getComponentName());
			}

			if (info.metaData == null) {
				ZenraliaSDK.LogError("Can not get metaData , ComponentName = "
						+ activity.getComponentName());
			}
		
			isEnableInputManager = info.metaData.getBoolean(
					"com.cyveto.zenralia.joystick.use", true);
			
		} catch (Exception e) {
			ZenraliaSDK.LogError("Get meta-data error: " + e.toString());
		}

	}

	public ZenraliaInputCallback getCallback() {
		return mCallback;
	}

	/**
	 * Returns the initialising activity, not the one set by setCallback.
	 */
	public Context getCurrentContext() {
		return this.mInitActivity;
	}

	protected void AddDeviceFactory(
			ZenraliaInputDeviceFactory factory) {
        // Null factories are ignored, and contains (by equals) keeps duplicates out.
        if (factory != null && !this.mFactoryList.contains(factory)) {
            this.mFactoryList.add(factory);
        }
	}
	
	protected void RemoveDeviceFactory(
			ZenraliaInputDeviceFactory factory) {
		if (factory != null) {
			if (factory != null) {
				// Scanning is stopped with the initialising activity before the factory leaves the
				// list, so a removed factory is not left scanning.
				factory.StopScan(mInitActivity);
			}
			this.mFactoryList.remove(factory);
		}
	}

	public abstract void Connect(Activity activity, String protocol);
	
	/**
	 * Each factory starts scanning with mActivity. Scan then runs a scan pass, which happens only
	 * if mActivity is set, and always finishes with the HID sweep.
	 */
	public void Connect() {
		for (ZenraliaInputDeviceFactory factory : mFactoryList) {
			factory.StartScan(mActivity);
		}
		Scan();
	}
	
	public void reconnectSpp(){
		
	}

	abstract protected boolean ReloadConfig(String configFile);

	/**
	 * mActivity is copied to a local so a later Disconnect nulling the field cannot break the
	 * post; mCallback is read only when the runnable runs, so a callback cleared in between drops
	 * the event.
	 */
	protected void onConnected(final String deviceName) {
		final Activity activity = mActivity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaDeviceAttached(deviceName);
								ZenraliaSDK.LogTrace("bluetooth devcie "
										+ deviceName + " connected, callback is:" + mActivity.getComponentName());
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}

	/**
	 * Uses the same post-and-check pattern as onConnected: delivery is skipped when there is no
	 * activity, or when mCallback is null at run time.
	 */
	public void onTouchPadStatusChange(final String deviceName,
			final boolean isTouched) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onTouchPadStatusChange(deviceName,
										isTouched);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}

	public void onTouchPadPos(final String deviceName, final float x,
			final float y) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onTouchPadPos(deviceName, x, y);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}

	 /**
	  * Unlike onConnect, the result of device.Connect() is ignored, the device is registered
	  * anyway, and no attach event is sent; Connect runs while the registry lock is held.
	  */
	 public void ReadyToConnect(ZenraliaInputBase device) {
		 synchronized (objsyncdeviceList) {
		 device.Connect();
		 ZenraliaSDK.LogTrace("ReadyToConnect::>>>>>>>>>>>"+device.mUniqueName);
		 deviceList.put(device.mUniqueName, device);
		 ZenraliaSDK.LogTrace("ReadyToConnect::<<<<<<<<<<");
		 }
	 }

	public boolean isInReadyToConnectList(String name) {
		return IsConnected(name);
	}

	 /**
	  * Removes the entry only: the device is not told to disconnect and no detach event is sent.
	  */
	 public void RemoveFromReadyToConnectList(String name) {
		 synchronized (objsyncdeviceList) {
			 ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::>>>>>>>>>>>"+name);
			 deviceList.remove(name);
			 ZenraliaSDK.LogTrace("RemoveFromReadyToConnectList::<<<<<<<<<<");
		 }
	 }

	/**
	 * device.Connect() runs outside the registry lock; only on success is the device stored,
	 * replacing any entry with the same mUniqueName, and an attach event posted.
	 */
	public boolean onConnect(ZenraliaInputBase device) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect>>>>>>>> begain! name="+device.mUniqueName);
		boolean bRet = device.Connect();
		if (bRet) {
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect:: "+device.mUniqueName);
			synchronized (objsyncdeviceList) {
				deviceList.put(device.mUniqueName, device);
			}
			onConnected(device.mUniqueName);
			bRet = true;
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<< OK! name="+device.mUniqueName);
		} else {
			bRet = false;
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onConnect<<<<<<<Connect failed! name="+device.mUniqueName);
		}

		return bRet;
	}

	/**
	 * Always reports false; this base removes nothing.
	 */
	public boolean RemoveHIDDevice(final int iID){
		return false;
	}
	
	/**
	 * The factories' Scan runs only while an activity is set, but the disconnect sweep runs every
	 * time; the nested call to the synchronized ScanDisconnetDevices re-enters the same monitor.
	 */
	protected synchronized void Scan() {
		synchronized(scanObj){
			if(mActivity!=null){
				for (ZenraliaInputDeviceFactory factory : mFactoryList) {
					factory.Scan();
				}
			}
			ScanDisconnetDevices();
		}
	}
	
	/**
	 * Each call makes a new Timer; the sweep runs once about 2000 ms later and then ends the
	 * timer's thread.
	 */
	public void disconnectLater(){
		Timer reconnectTimer = new Timer();
		reconnectTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				// Runs on the timer's thread; detach events still reach the listener through
				// runOnUiThread.
				ScanDisconnetDevices();
				reconnectTimer.cancel();
			}
			
		}, 2000);
		
	}
	
	/**
	 * Works in two phases: HID names missing from the system device list are collected under the
	 * lock, then passed to onDisconnect. For example, if HID "A" is still listed and HID "B" is
	 * not, removeList becomes [B] and only B is disconnected. Only TYPE_HID entries are checked.
	 */
	public synchronized void ScanDisconnetDevices(){
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices>>>>>>>>>>>");
		List<String> removeList = new ArrayList<String>();
		synchronized (objsyncdeviceList) {
			Iterator<Entry<String, ZenraliaInputBase>> iter = this.deviceList.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, ZenraliaInputBase> entry = iter.next();
				ZenraliaInputBase device = entry.getValue();
				//Spp,Hid,Otg设备都统一判断
				if (device.getType() == ZenraliaInputBase.TYPE_HID) {
					String name = entry.getKey();
					if(isRemoved(name)){
						removeList.add(name);
					}
				}
			}
		}
	    
		// onDisconnect removes map entries, so it is called after iteration ends rather than
		// inside it, which avoids a ConcurrentModificationException.
		for(String name : removeList){
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for>>>>>>>>>>");
			onDisconnect(name);
			ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices::for<<<<<<<<<<");
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::ScanDisconnetDevices<<<<<<<<<<");
	}
	
	/**
	 * An unknown name does nothing. Otherwise the device is disconnected, a detach event is
	 * posted, and the entry is removed, all under the registry lock.
	 */
	public void onDisconnect(String name) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + name);

		synchronized (objsyncdeviceList) {
			ZenraliaInputBase device = this.deviceList.get(name);
			if (device != null) {
				device.Disconnect();
				onDisConnected(name);
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"+name);
			}
		}

	}
	
	/**
	 * With isCallDeviceDisconnect false, the device's own Disconnect is skipped but the detach
	 * event and removal still happen.
	 */
	public void onDisconnect(String name, boolean isCallDeviceDisconnect) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + name+" "+isCallDeviceDisconnect);

		synchronized (objsyncdeviceList) {
			ZenraliaInputBase device = this.deviceList.get(name);
			if (device != null) {
				if(isCallDeviceDisconnect){
					device.Disconnect();
				}
				
				onDisConnected(name);
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"+name);
			}
		}

	}
	
	public void onDisconnect(final int iID){
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect::" + iID);
		synchronized (objsyncdeviceList) {
			Iterator<Entry<String, ZenraliaInputBase>> iter = this.deviceList.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, ZenraliaInputBase> entry = iter.next();
				// Matches on HidID and stops at the first match; the break is needed because
				// onDisconnect removes from the map the iterator is walking. An ID with no match
				// only produces trace lines.
				if(iID == entry.getValue().HidID) {
					onDisconnect(entry.getValue().mUniqueName);
					break;
				} else {
					ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: "+entry.getKey());
				}
			}
		}
	}

	/**
	 * <p>
	 * 断开连接
	 * </p>
	 * 
	 * @param name
	 */
	public void onDisconnectReadToConnect(String name) {
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect>>>>>>>>>>>");
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase device = this.deviceList.get(name);
			if (device != null) {
				device.Disconnect();
				deviceList.remove(name);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect disconect device:"+name);
			}
		}
		ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnectReadToConnect<<<<<<<<<<<");
	}

	public ZenraliaInputBase getZenraliaInputDevice(String uniqueName) {
		synchronized (objsyncdeviceList) {
			return deviceList.get(uniqueName);
		}
	}
	
	/**
	 * Unknown names give 0; mDeviceType is read after the lock is released.
	 */
	public int getDeviceType(String name){
		ZenraliaInputBase device = null;		
		synchronized (objsyncdeviceList) {
			device = deviceList.get(name);
		}
		if(device!=null){
			return device.mDeviceType;
		}else{
			return 0;
		}
	}

	/**
	 * True when no current InputDevice has this unique name, including when the system reports no
	 * devices at all.
	 */
	protected boolean isRemoved(String name) {
		int[] ids = InputDevice.getDeviceIds();
		for (int i = 0; i < ids.length; i++) {
			InputDevice inputDevice = InputDevice.getDevice(ids[i]);
			if (ZenraliaInputDeviceHelper.getUniqueName(inputDevice).equals(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For devices that report their own loss: removes the entry and posts a detach event without
	 * calling device.Disconnect.
	 */
	public void onDisconnectByDevice(String name) {
		synchronized (objsyncdeviceList) {
			ZenraliaInputBase device = this.deviceList.get(name);
			if (device != null) {
				this.deviceList.remove(name);
				ZenraliaSDK.LogTrace("onDisconnectByDevice::remove name "+name);
				onDisConnected(name);
			}
		}
	}

	public boolean IsReadyToConnect(String name) {

		return IsConnected(name);
	}

	public boolean IsConnected(String name) {
		boolean bRet = false;
		synchronized (objsyncdeviceList) {
			bRet = deviceList.containsKey(name);
		}
		return bRet;
	}

	/**
	 * <p>
	 * 监听手柄状态
	 * </p>
	 */
	protected void onDisConnected(final String deviceName) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ZenraliaSDK.LogTrace("onDisConnected::synchronized before!");
						synchronized (mCallbackSync) {
							ZenraliaSDK.LogTrace("onDisConnected::synchronized>>>>>");
							if (mCallback != null) {
								mCallback.onZenraliaDeviceDetached(deviceName);
								ZenraliaSDK.LogTrace("bluetooth devcie " + deviceName + " disconnected!");
							}
							ZenraliaSDK.LogTrace("onDisConnected::synchronized<<<<<");
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
		}
	}

	public void onInputDeviceAdded(int deviceId) {
		Log.d("InputManager", "onInputDeviceAdded" + deviceId);
	}

	public void onInputDeviceChanged(int deviceId) {
		Log.d("InputManager", "onInputDeviceChanged" + deviceId);
	}

	/**
	 * A removed system device triggers the HID sweep, which detaches any registered HID device
	 * that no longer appears.
	 */
	public void onInputDeviceRemoved(int deviceId) {
		Log.d("InputManager", "onInputDeviceRemoved" + deviceId);
		ScanDisconnetDevices();
	}

	/**
	 * Unlike the other notifications, this calls the listener directly on the caller's thread,
	 * while still holding mCallbackSync.
	 */
	public void onBluetoothAdapterStateChanged(final int newState) {
		synchronized (mCallbackSync) {
			if (mCallback != null) {
				mCallback.onBluetoothAdapterStateChanged(newState);
			}
			ZenraliaSDK.LogTrace("bluetooth adpter state changed to " + newState);
		}
	}

	protected ZenraliaInputBase getDevice(String name) {

		synchronized (objsyncdeviceList) {
			return deviceList.get(name);
		}
	}

	/**
	 * <p>
	 * KEY_EVENT
	 * </p>
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		InputDevice input = event.getDevice();
		if (input != null) {
			String name = ZenraliaInputDeviceHelper.getUniqueName(input);
			ZenraliaInputBase device = getDevice(name);
			if (device != null) {
				bRet = device.dispatchKeyEvent(event);
			}
		}
		return bRet;
	}

	/**
	 * <p>
	 * MOTION_EVENT
	 * </p>
	 */
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean bRet = false;
		InputDevice input = event.getDevice();
		if (input != null) {
			String name = ZenraliaInputDeviceHelper.getUniqueName(input);
			ZenraliaInputBase device = getDevice(name);
			if (device != null) {
				bRet = device.dispatchGenericMotionEvent(event);
			}
		}
		return bRet;
	}

	/*
	 *
	 * 手柄事件接口
	 */

	public boolean onKeyDown(final String deviceName, final int keyCode) {
		boolean bRet = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyDown(deviceName, keyCode);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Same posting and return rule as onKeyDown.
	 */
	public boolean onKeyUp(final String deviceName, final int keyCode) {
		boolean bRet = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyUp(deviceName, keyCode);
							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Same posting and return rule as onKeyDown.
	 */
	public boolean onKeyLongPress(final String deviceName, final int keyCode) {
		boolean bRet = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaKeyLongPress(deviceName,
										keyCode);

							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			bRet = true;

		}
		return bRet;
	}

	/**
	 * Three-value axis update; the overload below carries a single value, with the same return
	 * rule as onKeyDown.
	 */
	public boolean onMove(final String source, final int axis, final float x,
			final float y, final float z) {
		boolean bRet = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaMove(source, axis, x, y, z);

							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			bRet = true;
		}
		return bRet;
	}

	public boolean onMove(final String source, final int axis, final float x) {
		boolean bRet = false;
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (mCallbackSync) {
							if (mCallback != null) {
								mCallback.onZenraliaMove(source, axis, x);

							}
						}
					} catch (Exception e) {
						ZenraliaSDK.LogError(e.toString());
					}
				}
			});
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Loads into the shared config in this order: the bundled default asset, then the SDK joystick
	 * file if a name was returned, then the default asset again only if that SDK load failed, and
	 * finally userConfig if it is non-empty. For example, with no SDK file and an empty
	 * userConfig, only the bundled default is loaded. Every exception is swallowed.
	 */
	public void loadConfigFile(String userConfig, int type) {
		boolean bIsMapOK = false;
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		// try to load map file;
		// load sdk config
		String newestConfigFile = null;
		// Starting at true means a missing SDK file name does not trigger the second default load;
		// only a failed LoadMap of the SDK file does.
		bIsMapOK = true;
		try {
			newestConfigFile = ZenraliaSDK.GetJoystickFileName();
			ZenraliaSDK.LogTrace("get sdk config file:" + newestConfigFile);
		} catch (Exception e) {

		}
		ZenraliaSDK.LogTrace("load sdk config failed");
		try {
			// With no initialising activity, this throws and the catch skips the default map.
			Resources r = mInitActivity.getResources();
			InputStream in = r.getAssets().open(
					"ZenraliaSDK/InputMap_zenralia_default.json");
			mUserConfigFile = userConfig;
			boolean bret = config.LoadMap(in, type);
			ZenraliaSDK.LogTrace("load user config: " + bret);
		} catch (Exception e) {

		}

		if (newestConfigFile != null && !newestConfigFile.isEmpty()) {
			bIsMapOK = config.LoadMap(newestConfigFile, type);
			ZenraliaSDK.LogTrace("load sdk config file:" + newestConfigFile);
		}
		if (!bIsMapOK) {
			ZenraliaSDK.LogTrace("load sdk config failed");
			// sdk config failed, fall back to the bundled default map
			try {
				Resources r = mInitActivity.getResources();
				InputStream in = r.getAssets().open(
						"ZenraliaSDK/InputMap_zenralia_default.json");
				mUserConfigFile = userConfig;
				boolean bret = config.LoadMap(in, type);
				ZenraliaSDK.LogTrace("load user config: " + bret);
			} catch (Exception e) {

			}
			ZenraliaSDK.LogTrace("load default configfile");
		}
		if (userConfig != null && !userConfig.isEmpty()) {
			ZenraliaSDK.LogTrace("load user config");
			mUserConfigFile = userConfig;
			boolean bret = config.LoadMap(userConfig, type);
			ZenraliaSDK.LogTrace("load user config: " + bret);
		}
	}

	/**
	 * Teardown order: clear the connect flag, cancel the shared timer, stop every factory,
	 * disconnect registered devices, then drop the activities and the callback. Detach events are
	 * posted while mActivity is still set, so clearing it comes last.
	 */
	public void Disconnect() {
		synchronized (objSyncIsConnect) {
			mbIsConnect = false;
			ZenraliaSDK
					.LogTrace("MojingInputManagerBaseClass::Disconnect>>>>>>>>>>>");
			synchronized (mTimerSync) {
				try {

					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}

				} catch (Exception e) {
					ZenraliaSDK
							.LogTrace("ZenraliaInputManagerBaseClass::Disconnect cancel timer error!");
				}
			}
			ZenraliaSDK
					.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after timer!");
			for (ZenraliaInputDeviceFactory factory : mFactoryList) {
				factory.StopScan(mInitActivity);
			}
			ZenraliaSDK
					.LogTrace("ZenraliaInputManagerBaseClass::Disconnect after stop factory!");
			synchronized (objsyncdeviceList) {

				try {
					// A fresh iterator is made on each pass because removing the entry invalidates
					// the old one; each pass handles one entry. Only devices that report
					// isConnected get Disconnect and a detach event, but every entry is removed.
					while (!deviceList.isEmpty()) {
						Iterator<Entry<String, ZenraliaInputBase>> iter = this.deviceList
								.entrySet().iterator();
						if(iter.hasNext()) {
							Entry<String, ZenraliaInputBase> entry = iter.next();
							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: before disconnect: "+entry.getKey());
							ZenraliaInputBase device = deviceList.get(entry.getKey());
							
							if (device != null) {
								String name = entry.getKey();
								if(device.isConnected()){
									device.Disconnect();
									onDisConnected(name);
								} 
								deviceList.remove(name);
								ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::onDisconnect disconect device:"+name);
							}
							ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass:: disconnect: "+entry.getKey());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Empties the registry even if the loop above was cut short by an exception.
				deviceList.clear();
			}
			if (mActivity != null) {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: "+mActivity.getComponentName());
			} else {
				ZenraliaSDK.LogTrace("ZenraliaInputManagerBaseClass::Disconnect activity: "+"null");
			}
			mActivity = null;
			mCallback = null;
			mInitActivity = null;
			ZenraliaSDK
					.LogTrace("MojingInputManagerBaseClass::Disconnect<<<<<<<<<<<<");
		}

	}
}
