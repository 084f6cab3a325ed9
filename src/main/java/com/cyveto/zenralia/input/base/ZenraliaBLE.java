/*
 * Base class for a BLE input device. setBluetoothDevice opens a GATT client with mGattCallback.
 * Connection, service-discovery and characteristic events then reach the empty hooks onConnect,
 * onDisonnect, onServicesDiscovered and onData for subclasses to fill in. _Connect only sets
 * mbIsDeviceConnect; _Disconnect closes the GATT client when that flag is set. Key and MotionEvent
 * dispatch are declined, and axis values passed in directly go to the axis translations.
 */
package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class ZenraliaBLE extends ZenraliaInputBase{
	private static final String TAG = ZenraliaBLE.class.getSimpleName();
	 /**
	  * Reads two bytes little-endian: {0x34, 0x12} gives 0x1234. Any other array length returns 0.
	  * The mask drops the sign extension of the high byte.
	  */
	 public static short twobytes2short(byte[] res)
	    {
	       short  targets=0;
	       if(res.length ==2 ){
		       short h = (short) res[1];
		       targets = (short) ( res[0]&0xff | (h << 8 & 0xff00) );// little-endian: res[0] low byte, res[1] high byte
	       }
	       
	       return targets;
	    }
	 
	public ZenraliaBLE(){
		super();
		mType = 5;
	}

	protected BluetoothDevice mBluetoothDevice;
	protected BluetoothGatt mBluetoothGatt;

	private static boolean IS_CALL_CONNECT = false;

	 protected List<BluetoothGattService> mBluetoothGattServiceList;
	
	@Override
	public void Init(String name, String address, String className, Object bluetoothDevice){
		// The device object is not passed on; the GATT link is created later by
		// setBluetoothDevice.
		super.Init(name, address, className, null);

	}


	@Override
	protected void _initAxes(){

	}

	@Override
	protected boolean _Connect(){
		boolean bRet = true;
		mbIsDeviceConnect = true;
		return bRet;
		
	}

	
	@Override
	protected boolean _Disconnect(){
		if(mbIsDeviceConnect){
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
		}
		mbIsDeviceConnect = false;
		
		return true;
	}

	public void setBluetoothDevice(BluetoothDevice bd) {
		mBluetoothDevice = bd;
		// mManager must already be set to supply the context. With autoConnect false, Android
		// makes a direct connection attempt, and the results arrive on mGattCallback.
		mBluetoothGatt = mBluetoothDevice.connectGatt(mManager.getCurrentContext(), false, mGattCallback);
	}

	// Implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			if (newState == BluetoothProfile.STATE_CONNECTED) {

				Log.i(TAG, "Connected to GATT server.");

				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:" +
						mBluetoothGatt.discoverServices());

				// onConnect runs as soon as discovery is requested, before any service is known.
				// Characteristics become usable only after onServicesDiscovered.
				onConnect();

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				Log.i(TAG, "Disconnected from GATT server.");

				onDisonnect();

				// Reconnects after a link loss; a disconnect started by _Disconnect has already
				// cleared the flag and closed this gatt object.
				if (mbIsDeviceConnect) {
					mBluetoothGatt.connect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// Services are cached before the hook runs, so subclasses can read
				// mBluetoothGattServiceList inside onServicesDiscovered.
				mBluetoothGattServiceList = mBluetoothGatt.getServices();

				ZenraliaBLE.this.onServicesDiscovered();

			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				// A failed discovery disconnects the device through the base Disconnect.
				Disconnect();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
										 BluetoothGattCharacteristic characteristic,
										 int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Explicit reads reach onData only on success, while notifications below are
				// always passed on. Notifications arrive only for characteristics enabled through
				// setCharacteristicNotification.
				onData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
											BluetoothGattCharacteristic characteristic) {
			Log.w(TAG,"onCharacteristicChanged");
			onData(characteristic);
		}
	};

	protected  void onServicesDiscovered(){

	}

	protected  void onData(BluetoothGattCharacteristic characteristic){

	}

	protected void onConnect(){

	}

	protected void onDisonnect(){

	}

	protected void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
												 boolean enabled) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}

		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
	}


	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Returns null for a null or empty array. Otherwise each byte becomes two upper-case hex
	 * digits followed by a space, so {0x0A, 0x01} gives "0A 01 ".
	 */
	protected String Bytes2HexString(byte[] data){
		String resStr = null;
		if((data != null) && (data.length > 0)){
			StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X ", byteChar));
			resStr = stringBuilder.toString();
		}

		return resStr;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event){
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z){
		boolean bRet = false;

		// Each translation is tried in list order, and the first one that handles the axis stops
		// the loop.
		if (mAxisTranslationList != null) {
			for(AxisTranslation axisTranslation : mAxisTranslationList){
				if(true == axisTranslation.dispatchGenericMotionEvent(AxisID, x, y, z, mManager, mUniqueName)){
					bRet = true;
					break;
				}
			}
		}

		return bRet;
	}
}
