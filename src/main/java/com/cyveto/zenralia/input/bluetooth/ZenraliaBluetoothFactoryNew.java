/*
 * Finds game controllers and whitelisted keyboards that are reachable over Bluetooth or as Android
 * input devices, wraps each in a ZenraliaInputBase, and hands it to the current input manager
 * through onConnect, ReadyToConnect or onDisconnect. StartScan registers a broadcast receiver for
 * adapter, bond and ACL events and an InputManager listener. Scan walks the bonded peripherals,
 * then every attachable input device, and starts a repeating poll for type-1 devices; StopScan
 * undoes all of this. Bond and ACL events schedule one-shot FindJoyStickTask runs on Timer
 * threads, while input-device add and remove events go straight to ScanHID and RemoveHIDDevice.
 * Scan, ScanHID, ReconnectSpp and both timer tasks do their work under objSyncScan. The device
 * type from GetDevice picks a connect method, mbIsMustUseSpp picks the HID binding style, and
 * mScanProtocol picks HID, SPP, or HID then SPP for types 3 and 4.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.view.InputDevice;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;
import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenraliaBluetoothFactoryNew extends ZenraliaInputDeviceFactory implements InputManager.InputDeviceListener
{
	private static final String TAG = ZenraliaBluetoothFactoryNew.class.getSimpleName();
	/**
	 * The constructor stores itself here, and getZenraliaBluetoothFactory creates the instance on
	 * its first call.
	 */
	private static ZenraliaBluetoothFactoryNew mFactory = null;
	/**
	 * Holds the activity from the last StartScan. StopScan unregisters the receiver and the input
	 * listener against it, and isHaveUSBDevice uses it to reach the USB service.
	 */
	private Activity mActivity;
	/**
	 * Rebound to the current slave manager on every getZenraliaBluetoothFactory call, so connects
	 * and disconnects go to the manager that was current at the last lookup.
	 */
	private ZenraliaInputManagerBaseClass mManager = null;
	/**
	 * The connection label passed to every Init call in this class and stored as mConnection.
	 */
	private final String CONNECTION = "bluetooth";
	/**
	 * Null when the hardware has no Bluetooth. The bonded-device scans then skip their work and
	 * only retry getDefaultAdapter for the next call.
	 */
	private BluetoothAdapter mAdapter;
	/**
	 * Any input device with this name gets the Zenralia5 handler, and the name is appended to the
	 * keyboard whitelist.
	 */
	private final String ZENRALIA_5_KEYBOARD = "zenralia5_BL";
	/**
	 * Serializes the bonded-device scans of Scan, ScanHID, ReconnectSpp and both timer tasks, so
	 * their connect calls don't interleave.
	 */
	private Object objSyncScan = new Object();

	/**
	 * Selects HID, SPP, or HID then SPP for type 3 and 4 devices, and sets the delay in
	 * onBluetoothDeviceConnect. Nothing in this class assigns it after this initializer.
	 */
	private int mScanProtocol = ZenraliaInputManager.SCAN_PROTOCOL_HID_SPP;
	/**
	 * One-shot timer for the scan that follows a peripheral connect. It is guarded by
	 * mSyncTimerScan and cleared by FindJoyStickTask or StopScan; while it is non-null, new
	 * connect events schedule nothing.
	 */
	Timer mTimerScanOnBluetoothMsg = null;
	Object mSyncTimerScan = new Object();
	/**
	 * Starts as STATE_ON; Scan overwrites it with the adapter's real state before FindZenralia1Task
	 * reports it.
	 */
	int mBluetoothState = BluetoothAdapter.STATE_ON;
	/**
	 * Runs on the main thread for the actions registered in RegisterJoyStickReceiver. Connect and
	 * disconnect work is pushed onto Timer threads instead of being done here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			int iState = BluetoothAdapter.STATE_ON;
			BluetoothDevice bluetoothDevice = null;
			switch (action)
			{
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					// A missing extra reads as STATE_OFF.
					iState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BluetoothAdapter: " + action + " - new state" + iState);
					setBluetoothState(iState);

					break;

				case BluetoothDevice.ACTION_ACL_CONNECTED:
					bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					iState = bluetoothDevice.getBondState();
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_CONNECTED: " + bluetoothDevice.getName() + bluetoothDevice.getAddress() + " : " + iState);
					// Only bonded devices are scanned when the ACL link comes up.
					if (iState == BluetoothDevice.BOND_BONDED)
					{
						onBluetoothDeviceConnect(bluetoothDevice);
					}
					break;

				case BluetoothDevice.ACTION_ACL_DISCONNECTED:
				case BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED:
					bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					iState = bluetoothDevice.getBondState();
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - ACTION_ACL_DISCONNECTED: " + bluetoothDevice.getName() + bluetoothDevice.getAddress() + " : " + iState);
					// Both unbonded and still-bonded devices are removed; only BOND_BONDING is
					// left alone.
					if (iState == BluetoothDevice.BOND_NONE || iState == BluetoothDevice.BOND_BONDED)
					{
						ZenraliaSDK.LogTrace(TAG + " RemoveDevice: " + bluetoothDevice.getName() + bluetoothDevice.getAddress());
						// A fresh Timer for each disconnect, with delay 0, so removal starts at
						// once on that timer's thread rather than on the main thread.
						Timer t = new Timer();
						t.schedule(new FindJoyStickTask(t, bluetoothDevice,false, mbIsMustUseSpp), 0, 1000);
					}
					break;

				case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
					bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					iState = bluetoothDevice.getBondState();
					ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + bluetoothDevice.getName() + bluetoothDevice.getAddress() + " : " + iState);
					switch (iState)
					{
						// If ACL_CONNECTED also arrives for the same device,
						// onBluetoothDeviceConnect ignores whichever event comes second while the
						// first scan timer is still pending.
						case BluetoothDevice.BOND_BONDED:
							ZenraliaSDK.LogTrace("ZenraliaJoyStickManager - BOND_STATE_CHANGED: " + bluetoothDevice.getName() + bluetoothDevice.getAddress() + " : " + iState);
							onBluetoothDeviceConnect(bluetoothDevice);
							break;
						case BluetoothDevice.BOND_BONDING:
							break;
						case BluetoothDevice.BOND_NONE:
							break;
					}
					break;

				case BluetoothDevice.ACTION_CLASS_CHANGED:

					break;
			}
		}
	};
	boolean  isRegisterJoyStickReceiver = false;

	boolean  isScanning = false;
	/**
	 * Matched exactly and in this order by TestIsMustUseSpp and ConnectZenraliaOnSpecial, so in
	 * ConnectZenraliaOnSpecial the first usable name wins.
	 */
	final String[] badBluetoothNameList = new String[]
	{	
		"MTK BT HID",
		"Broadcom Bluetooth HID"
	};

	/**
	 * Written from TestIsMustUseSpp before each scan and read by ConnectZenralia3and4HID and
	 * ConnectDeviceHID to choose generic or name-based HID binding.
	 */
	boolean mbIsMustUseSpp = false;
	/**
	 * Lazily creates the singleton and rebinds mManager on every call, so a later call picks up a
	 * new current manager.
	 */
	public static ZenraliaBluetoothFactoryNew getZenraliaBluetoothFactory()
	{
		if (mFactory == null)
		{
			mFactory = new ZenraliaBluetoothFactoryNew();
		}
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		return mFactory;
	}

	private ZenraliaBluetoothFactoryNew()
	{
		// Null when the hardware has no Bluetooth adapter.
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The singleton is set from inside the constructor, before getZenraliaBluetoothFactory
		// assigns it too.
		mFactory = this;
		mConnection = CONNECTION;
	}

	/**
	 * Called from the receiver on the main thread and from FindZenralia1Task on a timer thread. It
	 * is synchronized on this factory so the two reports don't overlap.
	 */
	synchronized void setBluetoothState(int s)
	{
		mManager.onBluetoothAdapterStateChanged(s);
	}

	/**
	 * Schedules one delayed ScanHIDandSpp for a peripheral-class device. Example: a pad raises
	 * BOND_STATE_CHANGED and then ACL_CONNECTED. The first call creates the timer; the second
	 * finds it non-null and returns; the single scan 5000 ms later covers both events.
	 */
	void onBluetoothDeviceConnect(BluetoothDevice bluetoothDevice)
	{
		if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL)//外设
		{	
			synchronized (mSyncTimerScan)
			{	
				ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
				if(mTimerScanOnBluetoothMsg == null)
				{
					mTimerScanOnBluetoothMsg = new Timer();
					// ScanHIDandSpp recomputes this again when the task runs.
					mbIsMustUseSpp = TestIsMustUseSpp();
					// HID and SPP waits 5000 ms before scanning and SPP only waits 500 ms.
					// HID only schedules nothing, yet the Timer has already been created, so the
					// field stays non-null and blocks later connect scans.
					switch(mScanProtocol)
					{
						case ZenraliaInputManager.SCAN_PROTOCOL_HID_SPP:
							mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, bluetoothDevice,true, mbIsMustUseSpp), 5000);
							break;
						case ZenraliaInputManager.SCAN_PROTOCOL_SPP:
							mTimerScanOnBluetoothMsg.schedule(new FindJoyStickTask(mTimerScanOnBluetoothMsg, bluetoothDevice,true, mbIsMustUseSpp), 500);
							break;
						default:
							break;
					}
					ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
				}
			}
		}
	}

	/**
	 * Disconnects by the unique name built from the BluetoothDevice. A device the manager does not
	 * list is left alone, so calling this twice disconnects only once.
	 */
	protected void RemoveDevice(BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + " RemoveDevice:>>>>>" + bluetoothDevice.getName() + bluetoothDevice.getAddress());
		String name = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		if (mManager.IsConnected(name) == true)
		{
			ZenraliaSDK.LogTrace(TAG + " Remove Device from list " + bluetoothDevice.getName() + bluetoothDevice.getAddress());

			mManager.onDisconnect(name);
		}
		ZenraliaSDK.LogTrace(TAG + " RemoveDevice:<<<<<" + bluetoothDevice.getName() + bluetoothDevice.getAddress());
	}

	/**
	 * The flag keeps repeated StartScan calls from registering the same receiver twice.
	 */
	private void RegisterJoyStickReceiver(Activity activity)
	{
		if (isRegisterJoyStickReceiver == false)// 判断是否注册
		{
			IntentFilter intent = new IntentFilter();
			intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_CLASS_CHANGED);
			intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			activity.registerReceiver(receiver, intent);
			isRegisterJoyStickReceiver = true;
		}
	}

	/**
	 * Runs for each added input device. It always returns true, whatever _ScanHID managed to
	 * connect.
	 */
	boolean ScanHID(int iID)
	{
		synchronized (objSyncScan)
		{
			// SPP only disables HID scanning on input device events.
			if (ZenraliaInputManager.SCAN_PROTOCOL_SPP != mScanProtocol)
			{
				// Refreshed before the scan because the newly added input device may itself carry
				// one of the badBluetoothNameList names.
				mbIsMustUseSpp = TestIsMustUseSpp();
				_ScanHID(iID);
			}
		}

		return true;
	}

	/**
	 * Connects the input device whose id is iID if its source is attachable and it is not yet
	 * connected. Returns true only when onConnect accepts it; an unknown id, an unsupported source
	 * or an already connected device all give false.
	 */
	boolean ScanHIDDevice(int iID)
	{
		boolean bRet = false;
		for (InputDevice myInputDevice : ZenraliaInputDeviceHelper.getAllInputDeviceList())
		{
			if (null == myInputDevice)
			{
				continue;
			}
			// Only the device whose id matches iID is considered.
			if (IsAttachableById(myInputDevice) && (iID == myInputDevice.getId()))
			{
				String unique_name = ZenraliaInputDeviceHelper.getUniqueName(myInputDevice);
				// 不重复添加
				if (mManager.IsConnected(unique_name) == true)
				{
					continue;
				}
				boolean zenralia5 = false;
				if (ZENRALIA_5_KEYBOARD.equals(myInputDevice.getName()))
				{
					zenralia5 = true;
				}
				// A device named ZENRALIA_5_KEYBOARD gets the Zenralia5 handler; any other gets the
				// general HID handler.
				ZenraliaInputBase myDevice = zenralia5 ? new Zenralia5() : new ZenraliaHIDGeneral();
				myDevice.setType(ZenraliaInputBase.TYPE_HID);
				myDevice.HidID = myInputDevice.getId();
				myDevice.Init(myInputDevice.getName(), unique_name, CONNECTION, myInputDevice);
				if (mManager.onConnect(myDevice))
				{
					ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + unique_name);
					bRet = true;
					// Input device ids are unique, so no later entry can match.
					break;
				}
			}
		}
		return bRet;
	}

	/**
	 * Keyboards are accepted here along with gamepads and joysticks.
	 */
	private boolean IsAttachableById(InputDevice myInputDevice)
	{
		// Each test needs all bits of its constant. Example: a keyboard reports SOURCE_KEYBOARD
		// (0x101). Since 0x101 & SOURCE_GAMEPAD (0x401) is 0x001, not 0x401, the device passes
		// only through the keyboard test.
		int source = myInputDevice.getSources();
		return ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
			|| ((source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
			|| ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)
			|| ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

	/**
	 * HID-only connect for one bonded peripheral, used by _ScanHID. Unlike ScanHIDandSpp, types 3
	 * and 4 go straight to ConnectZenralia3and4HID, so SPP is never tried here.
	 */
	boolean ScanHIDDevice(BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = false;
		if (null == bluetoothDevice)
		{
			ZenraliaSDK.LogTrace(TAG + "<<<<<<<" + "null == bluetoothDevice");
			return bRet;
		}

		// Looks up a known device by its Bluetooth name. An unknown name falls back to
		// ZenraliaBluetoothHID and its mDeviceType, and a type with no case connects nothing.
		ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());
		if (myDevice == null)
		{
			// Type 2 is ZENRALIA2, 3 and 4 are ZENRALIA3/4, 99 is HID_SPECIAL and 100 is
			// BLUETOOTH_GENERAL, as the log text beside each case shows.
			myDevice = new ZenraliaBluetoothHID();
		}
		switch (myDevice.mDeviceType)
		{
			case 2:
				ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_ZENRALIA2" + "");
				bRet = ConnectZenralia2(myDevice, bluetoothDevice);
				break;
			case 3:
			case 4:
				ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_ZENRALIA3 or DEVICE_TYPE_ZENRALIA4" + "");
				bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
				break;
			case 99:
				ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_HID_SPECIAL" + "");
				bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
				break;
			case 100:
				ZenraliaSDK.LogTrace(TAG + " " + "DEVICE_TYPE_BLUETOOTH_GENERAL" + "");
				bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
				break;
			default:
				break;
		}
		return bRet;
	}

	/**
	 * SPP-only pass used by ReconnectSpp. Only names that GetDevice knows, with type 3 or 4, are
	 * handed on. Anything else returns false, with no fallback handler.
	 */
	boolean ScanSpp(BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = false;
		if (null == bluetoothDevice)
		{
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "null == bluetoothDevice");
			return bRet;
		}

		ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());
		if (myDevice == null)
		{
			ZenraliaSDK.LogTrace(TAG + ">>>>>>>>" + "myDevice == null");
			return bRet;
		}

		switch (myDevice.mDeviceType)
		{
			case 3:
			case 4:
				bRet = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
				break;
			default:
				break;
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<");
		return bRet;
	}


	/**
	 * Binds myDevice to a generic HID input device instead of one named after the Bluetooth
	 * device. A bad name is used only when exactly one input device carries it; zero or several
	 * matches move on to the next name. Returns true when that device is already connected or
	 * onConnect accepts it.
	 */
	boolean ConnectZenraliaOnSpecial(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		for (String badName : badBluetoothNameList)
		{
			List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(badName);
			if (inputDeviceList.size() == 1)
			 {
				 String unique_name = ZenraliaInputDeviceHelper.getUniqueName(inputDeviceList.get(0));
				 // 不重复添加
				 if (mManager.IsConnected(unique_name) == true)
				 {
					 ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.IsConnected true");
					 return true;
				 }
				 myDevice.setType(ZenraliaInputBase.TYPE_HID);
				 myDevice.HidID = inputDeviceList.get(0).getId();
				 myDevice.Init(inputDeviceList.get(0).getName(), unique_name, CONNECTION, inputDeviceList.get(0));
				 if (mManager.onConnect(myDevice))
				 {
					 ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + unique_name);
					 return true;
				 }
			}
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return false;
	}

	/**
	 * Binds myDevice to an input device named like the Bluetooth device. Only the first non-null
	 * entry is tried. The result is true if that entry was already connected or onConnect accepted
	 * it, and false if onConnect refused it or the list held no usable entry.
	 */
	boolean ConnectZenraliaHID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = true;
		List<InputDevice> inputDeviceList = ZenraliaInputDeviceHelper.getInputDeviceList(bluetoothDevice.getName());
		for (final InputDevice myInputDevice : inputDeviceList )
		{
			if (null == myInputDevice)
			{
				continue;
			}
			String unique_name = ZenraliaInputDeviceHelper.getUniqueName(myInputDevice);
			ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + unique_name);
			if (IsConnected(unique_name) == false)
			{
				ZenraliaSDK.LogTrace(TAG + " device:" + unique_name + "not in the list");
				myDevice.setType(ZenraliaInputBase.TYPE_HID);
				myDevice.HidID = myInputDevice.getId();
				myDevice.Init(myInputDevice.getName(), unique_name, CONNECTION, myInputDevice);
				if (false == mManager.onConnect(myDevice))
				{
					bRet = false;
				}
			}
			return bRet;
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<");
		return false;
	}

	/**
	 * The caller must have set mbIsMustUseSpp. ScanHID, ScanHIDandSpp and onBluetoothDeviceConnect
	 * each refresh it before their scans reach this method.
	 */
	boolean ConnectZenralia3and4HID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = false;
		if (mbIsMustUseSpp)
		{
			ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp + "");
			bRet = ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
		}
		else
		{
			ZenraliaSDK.LogTrace(TAG + " MustUseSpp " + mbIsMustUseSpp + "");
			bRet = ConnectZenraliaHID(myDevice, bluetoothDevice);
		}


		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return bRet;
	}

	/**
	 * Registers the device as TYPE_PRIVATE with the BluetoothDevice itself and passes it to
	 * ReadyToConnect rather than onConnect. It returns true even when the device was already
	 * connected, so under HID_SPP the SPP fallback always reports success.
	 */
	boolean ConnectZenralia3and4Spp(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = true;
		String unique_name = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		ZenraliaSDK.LogTrace(TAG + " unique name is " + unique_name + "");
		if (IsConnected(unique_name) == false)
		{
			myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
			myDevice.Init(bluetoothDevice.getName(), unique_name, CONNECTION, bluetoothDevice);
			mManager.ReadyToConnect(myDevice);
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		return bRet;
	}

	/**
	 * Example under HID_SPP: HID binding finds no input device, so bRet is false; the SPP path
	 * then runs, and its true becomes the result. A protocol value outside the three cases returns
	 * false.
	 */
	boolean ConnectZenralia3and4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		boolean bRet = false;
		//For zenralia3, HID first
		switch(mScanProtocol)
		{
			case ZenraliaInputManager.SCAN_PROTOCOL_HID:
				bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
				break;
			case ZenraliaInputManager.SCAN_PROTOCOL_SPP:
				bRet = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
				break;
			case ZenraliaInputManager.SCAN_PROTOCOL_HID_SPP:
				bRet = ConnectZenralia3and4HID(myDevice, bluetoothDevice);
				if(!bRet)
					bRet = ConnectZenralia3and4Spp(myDevice, bluetoothDevice);
				break;
		}

		return bRet;
	}

	boolean ConnectZenralia3(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		return ConnectZenralia3and4(myDevice, bluetoothDevice);
	}

	boolean ConnectZenralia4(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		return ConnectZenralia3and4(myDevice, bluetoothDevice);
	}
	/**
	 * Makes the same choice as ConnectZenralia3and4HID, here for types 2, 99 and 100.
	 */
	boolean ConnectDeviceHID(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		boolean bRet = false;
		if (mbIsMustUseSpp)
		{
			bRet = ConnectZenraliaOnSpecial(myDevice, bluetoothDevice);
		}
		else
		{
			bRet = ConnectZenraliaHID(myDevice, bluetoothDevice);
		}
		return bRet;
	}

	boolean ConnectZenralia2(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}

	boolean ConnectHIDSpecial(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}

	boolean ConnectHIDBluetoothGeneral(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		return ConnectDeviceHID(myDevice, bluetoothDevice);
	}
	/**
	 * Type-1 path used by the periodic poll; it registers the BluetoothDevice itself as
	 * TYPE_PRIVATE. It returns true even when onConnect refuses, so the result says nothing about
	 * the connect.
	 */
	boolean ConnectZenralia1(ZenraliaInputBase myDevice, BluetoothDevice bluetoothDevice)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = true;
		String unique_name = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
		ZenraliaSDK.LogTrace(TAG + " begin to connect device:" + unique_name + "");
		if (IsConnected(unique_name) == false)
		{
			ZenraliaSDK.LogTrace(TAG + " device:" + unique_name + "not in the list");
			myDevice.setType(ZenraliaInputBase.TYPE_PRIVATE);
			myDevice.Init(bluetoothDevice.getName(), unique_name, CONNECTION, bluetoothDevice);
			mManager.onConnect(myDevice);
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<");
		return bRet;
	}
	/**
	 * True when any current input device has a name in badBluetoothNameList. HID-type devices are
	 * then bound through ConnectZenraliaOnSpecial to that generic input device instead of by their
	 * own Bluetooth name.
	 */
	boolean TestIsMustUseSpp()
	{
		int[] ids=InputDevice.getDeviceIds();

		for(String badName : badBluetoothNameList)
		{
			for(int i=0;i<ids.length;i++){
				InputDevice inputDevice=InputDevice.getDevice(ids[i]);
				// A device can vanish between getDeviceIds and getDevice, so a null device is
				// skipped.
				if(inputDevice==null)continue;

				if(inputDevice.getName().equals(badName))
					return true;
			}
		}
		return false;
	}

	/**
	 * Main connect entry for one bonded device, used by _Scan and FindJoyStickTask. It recomputes
	 * mbIsMustUseSpp first and maps an unknown name to ZenraliaBluetoothHID. Types 3 and 4 go
	 * through ConnectZenralia3and4 so that mScanProtocol applies, and any type without a case
	 * connects nothing.
	 */
	boolean ScanHIDandSpp(BluetoothDevice bluetoothDevice, String name)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bRet = false;
		mbIsMustUseSpp = TestIsMustUseSpp();

		ZenraliaInputBase myDevice = super.GetDevice(name);
		if (myDevice == null)
		{
			myDevice = new ZenraliaBluetoothHID();
		}
		switch (myDevice.mDeviceType)
		{
			case 2:
				ZenraliaSDK.LogTrace(TAG + " device type:" + "DEVICE_TYPE_ZENRALIA2");
				bRet = ConnectZenralia2(myDevice, bluetoothDevice);
				break;
			case 3:
				ZenraliaSDK.LogTrace(TAG + " device type:" + "DEVICE_TYPE_ZENRALIA3");
				bRet = ConnectZenralia3(myDevice, bluetoothDevice);
				break;
			case 4:
				ZenraliaSDK.LogTrace(TAG + " device type:" + "DEVICE_TYPE_ZENRALIA4");
				bRet = ConnectZenralia4(myDevice, bluetoothDevice);
				break;
			case 99:
				ZenraliaSDK.LogTrace(TAG + " device type:" + "DEVICE_TYPE_HID_SPECIAL");
				bRet = ConnectHIDSpecial(myDevice, bluetoothDevice);
				break;
			case 100:
				ZenraliaSDK.LogTrace(TAG + " device type:" + "DEVICE_TYPE_BLUETOOTH_GENERAL");
				bRet = ConnectHIDBluetoothGeneral(myDevice, bluetoothDevice);
				break;
			default:
				break;
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
		return bRet;
	}
	/**
	 * Handles only type 1. Unknown names and other types return false, leaving them to the other
	 * scans.
	 */
	boolean _ScanZenralia1(BluetoothDevice bluetoothDevice)
	{
		boolean bRet = false;
		ZenraliaInputBase myDevice = super.GetDevice(bluetoothDevice.getName());
		if (myDevice == null)
		{
			return bRet;
		}
		switch (myDevice.mDeviceType)
		{

			case 1:
				bRet = ConnectZenralia1(myDevice, bluetoothDevice);
				break;

			default:
				break;
		}
		return bRet;
	}
	/**
	 * Checks every bonded device for type 1, with no peripheral-class filter. With no adapter it
	 * only retries getDefaultAdapter, so the next poll can scan.
	 */
	void ScanZenralia1()
	{
		if (mAdapter != null)
		{
			if (mAdapter.isEnabled())
			{
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				for (final BluetoothDevice bluetoothDevice : devices )
				{
					// filter
					if (devices == null)
					{
						continue;
					}
					_ScanZenralia1(bluetoothDevice);
				}
			}
		}
		else
		{
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
	}
	/**
	 * True when the USB service lists any attached device. Any exception, such as a missing USB
	 * service, gives false.
	 */
	private boolean isHaveUSBDevice()
	{
		boolean haveUsbDevice = false;
		try
		{
			if (mActivity != null)
			{
				UsbManager usbManager = (UsbManager) mActivity.getSystemService(Context.USB_SERVICE);
				HashMap<String, UsbDevice> devlist = usbManager.getDeviceList();
				if (devlist.size() != 0)
					haveUsbDevice = true;
			}
		}
		catch (Exception e)
		{
		}
		return haveUsbDevice;
	}

	/**
	 * Runs the bonded-peripheral pass first, then ScanOtherInputDevice. The second pass runs even
	 * when Bluetooth is off or absent, so input devices not reached through a bonded Bluetooth
	 * device still attach.
	 */
	public void _Scan()
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		if (mAdapter != null)
		{
			if (mAdapter.isEnabled())
			{
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				for (final BluetoothDevice bluetoothDevice : devices )
				{
					// filter
					if (devices == null)
					{
						continue;
					}
					if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.PERIPHERAL)
					{
						continue;
					}
					String deviceName = bluetoothDevice.getName();
					ZenraliaSDK.LogTrace(TAG + " " + "_Scan Device:" +deviceName + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());
					Log.e(TAG, " " + "_Scan Device:" +deviceName + "  " + bluetoothDevice.getBluetoothClass().getMajorDeviceClass());

					if (ScanHIDandSpp(bluetoothDevice, deviceName))
					{
						continue;
					}
				}
			}
		}
		else
		{
			mAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		ScanOtherInputDevice();
		// One repeating Zenralia1 poll (500 ms delay, 5000 ms period) per scan session; later
		// calls find the timer running. Only StopScan cancels it.
		if (mTimerFindZenralia1 == null)
		{
			mTimerFindZenralia1 = new Timer();
			mTimerFindZenralia1.schedule(new FindZenralia1Task(), 500, 5000);
		}

		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}
	/**
	 * Parses the eliminate list as a JSON array of names. Example: ["Virtual",3] gives
	 * {"Virtual","3"}, because each element goes through toString. Any parse failure returns null,
	 * which ScanOtherInputDevice treats as no filter.
	 */
	String[] getUselessInputDeviceNames()
	{
		String strJson = ZenraliaSDK.GetEliminateBuiltin();	
		String[] uselessInputDeviceNames = null;

		try
		{
			JSONArray jsonArray = new JSONArray(strJson);
			uselessInputDeviceNames = new String[jsonArray.length()];

			for (int i = 0; i < jsonArray.length(); i++)
			{
				uselessInputDeviceNames[i] = jsonArray.get(i).toString();
			}
		}
		catch (Exception e)
		{
			uselessInputDeviceNames = null;
		}
		return uselessInputDeviceNames;
	}
	/**
	 * Attaches every input device that is a gamepad or joystick, or a keyboard whose exact name is
	 * on the whitelist, then drops any whose name contains an eliminate-list entry. Example: with
	 * the entry "Virtual", a gamepad named "Virtual Pad" is skipped.
	 */
	void ScanOtherInputDevice()
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		List<InputDevice> inputdeviceList = ZenraliaInputDeviceHelper.getAllInputDeviceList();


		//whitelist
		String[] uselessInputdeviceNames = getUselessInputDeviceNames();
		ArrayList<String> whitelist = ZenraliaInputConfig.getZenraliaInputConfig().keyboardWhitelist;
		// The whitelist list is added to in place, so each call appends another copy of
		// ZENRALIA_5_KEYBOARD to the shared config list.
		whitelist.add(ZENRALIA_5_KEYBOARD);
		ZenraliaInputBase myDevice = null;
		for (final InputDevice myInputDevice : inputdeviceList)
		{
			if (myInputDevice != null)
			{
				boolean zenralia5 = false;
				int source = myInputDevice.getSources();

				if ((((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					|| ((source & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK)
					|| ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)))
				{//joystick or gamepad
				}
				else
				{
					boolean bFind = false;
					for (String name : whitelist)
					{
						if(name.equals(myInputDevice.getName()))
						{
							// A whitelisted name is not enough on its own; the device must also
							// report the keyboard source bits.
							if ((source & InputDevice.SOURCE_KEYBOARD) == InputDevice.SOURCE_KEYBOARD)
							{
								bFind = true;
								break;
							}
						}
					}
					if (!bFind)
					{
						continue;
					}
				}
				if (ZENRALIA_5_KEYBOARD.equals(myInputDevice.getName()))
				{
					zenralia5 = true;
				}
				if (uselessInputdeviceNames != null)
				{
					boolean bisUseless = false;
					for (String strName : uselessInputdeviceNames)
					{	
						if (myInputDevice.getName().contains(strName))
						{
							bisUseless = true;							
							break;
						}
					}
					if (true == bisUseless)
					{
						continue;
					}
				}
				String unique_name = ZenraliaInputDeviceHelper.getUniqueName(myInputDevice);
				// Devices that are already connected are left as they are, so a repeated scan adds
				// nothing twice.
				if (mManager.IsConnected(unique_name) == false)
				{
					myDevice = zenralia5 ? new Zenralia5() : new ZenraliaHIDGeneral();
					myDevice.setType(ZenraliaInputBase.TYPE_HID);
					myDevice.HidID = myInputDevice.getId();
					myDevice.Init(myInputDevice.getName(), unique_name, CONNECTION, myInputDevice);
					if (mManager.onConnect(myDevice))
					{
						ZenraliaSDK.LogTrace(TAG + "<<<<<<" + "mManager.onConnect" + unique_name);
					}
				}			
			}
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}
	/**
	 * HID pass run for each new input device. It tries every bonded peripheral by its Bluetooth
	 * name, then falls back to the new device's id.
	 */
	public void _ScanHID(int iId)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		boolean bHIDDeviceGamePad = false;
		if (mAdapter != null)
		{
			if (mAdapter.isEnabled())
			{
				Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
				for (final BluetoothDevice bluetoothDevice : devices )
				{
					// filter
					if (devices == null)
					{
						continue;
					}
					if (bluetoothDevice.getBluetoothClass().getMajorDeviceClass() != BluetoothClass.Device.Major.PERIPHERAL)//外设
					{
						continue;
					}
					ZenraliaSDK.LogTrace(TAG + " BluetoothDevice:"+bluetoothDevice.getName());

					bHIDDeviceGamePad = ScanHIDDevice(bluetoothDevice);
				}
			}
		}
		else
		{
			mAdapter = BluetoothAdapter.getDefaultAdapter();
			ZenraliaSDK.LogTrace(TAG + " mAdapter = null");
		}
		// bHIDDeviceGamePad holds only the result for the last bonded peripheral checked. The id
		// lookup therefore runs whenever that last one connected nothing, or when there were no
		// peripherals at all.
		if(!bHIDDeviceGamePad)
		{
			ScanHIDDevice(iId);
		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<");
	}
	/* (non-Javadoc)
	 * @see com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory#Scan()
	 */
	@Override
	public void Scan()
	{
		// Reads the live adapter state outside the lock, so FindZenralia1Task can report it later;
		// with no adapter Bluetooth counts as off.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothState = (adapter == null) ? BluetoothAdapter.STATE_OFF : adapter.getState();
		// Keeps _Scan from running while a timer task or an input-event scan is connecting.
		synchronized (objSyncScan)
		{

			_Scan();
		}
	}

	/**
	 * Registers the receiver and the input device listener; scanning itself starts with Scan. A
	 * failure is logged, and any registration made before it stays in place.
	 */
	@Override
	public void StartScan(Activity activity)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		isScanning = true;
		mActivity = activity;
		try
		{
			RegisterJoyStickReceiver(activity);

			//DeviceListener
			InputManager inputManager = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
			if (inputManager != null)
			{
				// A null handler delivers the callbacks on the calling thread's looper.
				inputManager.registerInputDeviceListener(this, null);
			}
		}
		catch (Exception e)
		{
			ZenraliaSDK.LogError(TAG + " " + e.toString());
		}

		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Cancels both timers, then unregisters the receiver and the listener. Clearing
	 * mTimerFindZenralia1 lets the next _Scan start a fresh poll. bBluetoothState is not reset
	 * here, so a later poll does not report the adapter state again.
	 */
	@Override
	public void StopScan(Activity activity)
	{

		synchronized (mSyncTimerScan)
		{	
			if (mTimerScanOnBluetoothMsg != null)
			{
				mTimerScanOnBluetoothMsg.cancel();
				mTimerScanOnBluetoothMsg.purge();
				mTimerScanOnBluetoothMsg = null;
			}
		}
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		if (mTimerFindZenralia1 != null)
		{
			mTimerFindZenralia1.cancel();
			mTimerFindZenralia1.purge();
			mTimerFindZenralia1 = null;
		}
		isScanning = false;
		if (isRegisterJoyStickReceiver == true)
		{
			// Uses the stored activity rather than the argument, because the receiver was
			// registered against the stored one.
			UnregisterJoyStickReceiver(mActivity);
			isRegisterJoyStickReceiver = false;
		}
		if (mActivity != null)
		{
			InputManager inputManager = (InputManager) mActivity.getSystemService(Context.INPUT_SERVICE);
			if (inputManager != null)
			{
				inputManager.unregisterInputDeviceListener(this);
			}

		}
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}
	/**
	 * Errors such as unregistering a receiver that is not registered are swallowed.
	 */
	private void UnregisterJoyStickReceiver(Activity activity)
	{
		if (isRegisterJoyStickReceiver == true)
		{
			try
			{
				activity.unregisterReceiver(receiver);
				isRegisterJoyStickReceiver = false;
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Disconnects by input device id, unlike RemoveDevice, which goes by the Bluetooth unique
	 * name.
	 */
	void RemoveHIDDevice(int iID)
	{
		mManager.onDisconnect(iID);
	}

	/**
	 * The input devices that ScanHIDDevice(int) can attach, as a JSON array of {id, name, connected}.
	 */
	public String GetDeviceInfo()
	{
		JSONArray list = new JSONArray();
		for (InputDevice myInputDevice : ZenraliaInputDeviceHelper.getAllInputDeviceList())
		{
			if (myInputDevice != null && IsAttachableById(myInputDevice))
			{
				try
				{
					// Example entry: {"id":7,"name":"Pad","connected":false}. A JSONException
					// drops only that one entry.
					list.put(new JSONObject().put("id", myInputDevice.getId()).put("name", myInputDevice.getName())
						.put("connected", mManager.IsConnected(ZenraliaInputDeviceHelper.getUniqueName(myInputDevice))));
				}
				catch (JSONException e)
				{
					ZenraliaSDK.LogError(TAG + " " + e.toString());
				}
			}
		}
		return list.toString();
	}

	/**
	 * Manual connect by input device id, bypassing the Bluetooth lookup. The rules of
	 * ScanHIDDevice(int) apply, and it takes no objSyncScan lock.
	 */
	public boolean ConnectDevice(int iID)
	{
		return ScanHIDDevice(iID);
	}

	/**
	 * False when no attached device has this id.
	 */
	public boolean DisconnectDevice(int iID)
	{
		InputDevice myInputDevice = InputDevice.getDevice(iID);
		// Also false when the device exists but is not connected, so a second call for the same id
		// returns false.
		if (myInputDevice == null || !mManager.IsConnected(ZenraliaInputDeviceHelper.getUniqueName(myInputDevice)))
		{
			return false;
		}
		RemoveHIDDevice(iID);
		return true;
	}

	/**
	 * The scan runs synchronously under objSyncScan on the looper thread that receives this
	 * callback.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		Log.d("ZenraliaBluetoothFactoryNew","onInputDeviceAdded" + deviceId);
		ZenraliaSDK.LogTrace("onInputDeviceAdded id:" + deviceId);
		ScanHID(deviceId);
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	@Override
	public void onInputDeviceChanged(int deviceId)
	{
		Log.d("ZenraliaBluetoothFactoryNew","onInputDeviceChanged" + deviceId);
	}

	@Override
	public void onInputDeviceRemoved(int deviceId)
	{
		ZenraliaSDK.LogTrace(TAG+">>>>>>>>");
		Log.d("ZenraliaBluetoothFactoryNew","onInputDeviceRemoved" + deviceId);
		ZenraliaSDK.LogTrace("onInputDeviceRemoved id:" + deviceId);
		RemoveHIDDevice(deviceId);
		ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
	}

	/**
	 * Re-runs the SPP pass over every bonded device, with no peripheral-class filter.
	 */
	@Override
	public void ReconnectSpp(Activity activity)
	{
		ZenraliaSDK.LogTrace(TAG + ">>>>>>>>");
		synchronized (objSyncScan)
		{

			if (mAdapter != null)
			{
				if (mAdapter.isEnabled())
				{
					Set<BluetoothDevice> devices = mAdapter.getBondedDevices();
					for (final BluetoothDevice bluetoothDevice : devices )
					{
						// filter
						if (devices == null)
						{
							continue;
						}
						if (ScanSpp(bluetoothDevice))
						{
							continue;
						}
					}
				}
			}
			else
			{
				mAdapter = BluetoothAdapter.getDefaultAdapter();
			}
			ZenraliaSDK.LogTrace(TAG + "<<<<<<<<<");
		}
	}

	/**
	 * One-shot worker on its own Timer. It scans a device after a connect (bIsAdd true) or removes
	 * it after a disconnect (false).
	 */
	public class FindJoyStickTask extends TimerTask
	{
		private BluetoothDevice mDevice = null;
		private Timer mTimer = null;
		private boolean mIsAdd = true;
		public FindJoyStickTask(Timer t, BluetoothDevice d, boolean bIsAdd, boolean bIsMustSpp)
		{
			mTimer = t;
			mDevice = d;
			mIsAdd = bIsAdd;
		}
		@Override
		public void run()
		{
			ZenraliaSDK.LogTrace( TAG);
			synchronized (objSyncScan)
			{
				ZenraliaSDK.LogTrace( TAG +  "in objSyncScan");
				// Exceptions are caught so the timer cleanup below still runs.
				try
				{
					if (mIsAdd)
					{
						ZenraliaSDK.LogTrace( TAG + " FindJoyStickTask: " + mDevice.getName() + mDevice.getAddress());
						ScanHIDandSpp(mDevice, mDevice.getName());
					}
					else
					{
						ZenraliaSDK.LogTrace( TAG +  "in objSyncScan");
						RemoveDevice(mDevice);
					}
				}
				catch (Exception e)
				{
					ZenraliaSDK.LogError(e.toString());
				}
				// Cancelling the timer from inside its own task is allowed; it ends this task's
				// timer thread once run returns. On the disconnect path this stops the 1000 ms
				// repeat after the first run, so RemoveDevice runs once. On the connect path the
				// shared mTimerScanOnBluetoothMsg is cleared too, so the next peripheral connect
				// schedules its own scan.
				mTimer.cancel();
				mTimer.purge();
				synchronized (mSyncTimerScan)
				{
					if (mTimerScanOnBluetoothMsg == mTimer)
					{
						mTimerScanOnBluetoothMsg = null;
					}
				}
				// Cleared so the finished task keeps no reference to its device or timer.
				mTimer = null;
				mDevice = null;
			}
			ZenraliaSDK.LogTrace( TAG);
		}
	}
	/**
	 * Periodic type-1 poll started by _Scan. Its first run also reports the adapter state that
	 * Scan read.
	 */
	public class FindZenralia1Task extends TimerTask
	{
		@Override
		public void run()
		{
			synchronized (objSyncScan)
			{
				try
				{
					// This makes the report a one-time event; the receiver reports later adapter
					// changes.
					if (!bBluetoothState)
					{
						setBluetoothState(mBluetoothState);
						bBluetoothState = true;
					}
					ScanZenralia1();
				}
				catch (Exception e)
				{
					ZenraliaSDK.LogError(e.toString());
				}
			}
		}
	}
	/**
	 * Repeating Zenralia1 poll, set by _Scan and cancelled and cleared by StopScan.
	 */
	Timer mTimerFindZenralia1 = null;
	/**
	 * False until the first FindZenralia1Task run has reported mBluetoothState.
	 */
	boolean bBluetoothState = false;
}
