/*
 * Runs a BLE scan between StartScan and StopScan. Each scan result whose device name has a
 * "bluetoothBLE" map entry becomes a ZenraliaBLE that is passed to the current manager's
 * onConnect. The factory is a lazily built singleton, and each getZenraliaBluetoothFactory call
 * refreshes its manager reference so it follows the current slave manager. A device already
 * connected under the same unique name is skipped.
 */
package com.cyveto.zenralia.input.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;
import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

/**
 * Finds BLE controllers by a scan and attaches those that a "bluetoothBLE" map entry names.
 */
public class ZenraliaBluetoothFactoryBLE extends ZenraliaInputDeviceFactory
{
	private static final String TAG = ZenraliaBluetoothFactoryBLE.class.getSimpleName();
	private static ZenraliaBluetoothFactoryBLE mFactory = null;
	private ZenraliaInputManagerBaseClass mManager = null;
	private final String CONNECTION = "bluetoothBLE";
	private BluetoothLeScanner mScanner = null;

	private final ScanCallback mScanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, ScanResult result)
		{
			BluetoothDevice bluetoothDevice = result.getDevice();
			String name = bluetoothDevice.getName();
			// Drops devices that advertise no name, since the map lookup needs one, as well as
			// devices the map does not list for this connection.
			if (name == null || ZenraliaInputConfig.getZenraliaInputConfig().getConfig(name, CONNECTION) == null)
			{
				return;
			}
			// The unique name joins the device name with the Bluetooth address, so repeated scan
			// results for a device that is already linked are caught by IsConnected below.
			String unique_name = ZenraliaInputDeviceHelper.getUniqueName(bluetoothDevice);
			if (mManager.IsConnected(unique_name))
			{
				return;
			}
			ZenraliaSDK.LogTrace(TAG + " found " + unique_name);
			ZenraliaBLE myDevice = new ZenraliaBLE();
			myDevice.Init(name, unique_name, CONNECTION, bluetoothDevice);
			myDevice.setBluetoothDevice(bluetoothDevice);
			mManager.onConnect(myDevice);
		}
	};

	public static ZenraliaBluetoothFactoryBLE getZenraliaBluetoothFactory()
	{
		if (mFactory == null)
		{
			mFactory = new ZenraliaBluetoothFactoryBLE();
		}
		// Set on every call, not only the first, so a factory created under an earlier manager
		// reports to the current slave.
		mFactory.mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		return mFactory;
	}

	private ZenraliaBluetoothFactoryBLE()
	{
		mConnection = CONNECTION;
	}

	@Override
	public void StartScan(Activity activity)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no adapter, and an adapter that is turned off gives no
		// scanner; in either case no scan starts.
		mScanner = (adapter == null) ? null : adapter.getBluetoothLeScanner();
		if (mScanner != null)
		{
			mScanner.startScan(mScanCallback);
		}
	}

	@Override
	public void StopScan(Activity activity)
	{
		if (mScanner != null)
		{
			mScanner.stopScan(mScanCallback);
			// Cleared so that a second StopScan does nothing until StartScan runs again.
			mScanner = null;
		}
	}

	/**
	 * Does nothing here, because BLE devices are found only by the scan that StartScan starts.
	 */
	@Override
	public void ReconnectSpp(Activity activity)
	{
	}

	@Override
	public void Scan()
	{
	}
}
