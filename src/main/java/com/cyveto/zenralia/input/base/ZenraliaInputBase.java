/*
 * Abstract base for one input device whose subclasses provide connecting, disconnecting and event
 * dispatch. Init stores the device names and connection and fetches the current manager. Connect
 * loads the key map, device config and axis translations before calling _Connect, and Disconnect
 * calls _Disconnect. Both record the outcome in mState while holding the object's lock. Init
 * should come first, because getConfig looks up entries by mDeviceName and mConnection.
 */
package com.cyveto.zenralia.input.base;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

import java.util.ArrayList;

public abstract class ZenraliaInputBase {

	public static int ZENRALIA_PROTOCOL_NOW = 0;
	public static final int TYPE_HID = 0;
	public static final int TYPE_HID_FIRST = 1;
	public static final int TYPE_PRIVATE = 2;

	public static final int STATE_UNCONNECTED = 0;
	public static final int STATE_CONNECTED   = 1;
	public static final int STATE_ERROR       = 2;

	public int mState              = STATE_UNCONNECTED;
	public int mDeviceType         = 0;
	public String mUniqueName      = null;
	public String mDeviceName      = null;
	public String mConnection      = null;
	public int HidID               = -1;

	protected int mType            = TYPE_HID;
	protected String[] mDeviceNameArray;

	protected boolean mbIsDeviceConnect = false;

	protected ZenraliaInputManagerBaseClass mManager = null;
	protected ZenraliaInputConfig.InputDeviceConfig mInputDeviceConfig = null;
	protected SparseIntArray mKeyMap = null;
	protected ArrayList<AxisTranslation> mAxisTranslationList = null;
	
	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
	
	public void Init(String deviceName, String uniqueName, String connection, Object device) {
		mUniqueName = uniqueName;
		mDeviceName = deviceName;
		mConnection = connection;

		mManager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
	}
	
	/**
	 * getConfig runs first, so mInputDeviceConfig, mKeyMap and mAxisTranslationList are already
	 * filled when _Connect runs. A failed connect leaves STATE_UNCONNECTED, not STATE_ERROR.
	 */
	public boolean Connect() {
		synchronized(this) {
			boolean bRet;

			getConfig();

			bRet = _Connect();

			if(bRet) {
				mState = STATE_CONNECTED;
			}
			else {
				mState = STATE_UNCONNECTED;
			}

			return bRet;
		}
	}

	/**
	 * Unlike Connect, a failed disconnect sets STATE_ERROR, so the device is neither counted as
	 * connected nor as cleanly released.
	 */
	public boolean Disconnect() {
		synchronized(this) {
			boolean bRet;

			bRet = _Disconnect();

			if(bRet) {
				mState = STATE_UNCONNECTED;
			}
			else {
				mState = STATE_ERROR;
			}

			return bRet;
		}
	}
	
	protected abstract boolean _Connect();
	protected abstract boolean _Disconnect();

	protected abstract void _initAxes();

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event);

	public abstract boolean dispatchKeyEvent(KeyEvent event);	

	/**
	 * Matching is exact and case-sensitive. It throws NullPointerException if mDeviceNameArray was
	 * never assigned or holds a null entry.
	 */
	public boolean IsSupported(String DeviceName) {
		for(String name : mDeviceNameArray) {
			if(name.equals(DeviceName)) {
				return true;
			}
		}
		return false;
	}

	protected void getConfig() {
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();

		// Known device types use a fixed config name; others are looked up by device name
		switch(mDeviceType) {
		case 2:
			mInputDeviceConfig = config.getConfig("Zenralia", mConnection);
			mKeyMap            = config.getKeyMap("Zenralia");
			break;
		case 3:
			mInputDeviceConfig = config.getConfig("Zenralia3", mConnection);
			mKeyMap            = config.getKeyMap("Zenralia3");
			break;
		case 4:
			mInputDeviceConfig = config.getConfig("Zenralia4-A", mConnection);
			mKeyMap            = config.getKeyMap("Zenralia4-A");
			break;
		case 6:
			mInputDeviceConfig = config.getConfig("zenralia5_BL", mConnection);
			mKeyMap            = config.getKeyMap("zenralia5_BL");
			break;
		case 99:
			mInputDeviceConfig = config.getConfig("VR-BOX", mConnection);
			mKeyMap            = config.getKeyMap("VR-BOX");
			break;
		default:
			mInputDeviceConfig = config.getConfig(mDeviceName, mConnection);
			mKeyMap            = config.getKeyMap(mDeviceName);
			break;
		}
		// Only TYPE_HID devices fall back to the "*" entry, and the key map is replaced along with
		// the config. TYPE_HID_FIRST and TYPE_PRIVATE devices without a match keep a null config.
		if(mInputDeviceConfig == null && mType == TYPE_HID) {
			mInputDeviceConfig = config.getConfig("*", mConnection);
			mKeyMap = config.getKeyMap("*");
		}

		// When no config is found, mAxisTranslationList keeps its earlier value, which is null on
		// the first connect.
		if(mInputDeviceConfig != null) {
			mAxisTranslationList = mInputDeviceConfig.getAxisTranslationList();
		}
	}

	public void onDeviceData(byte[] pdata) {

	}

	/**
	 * Reads mbIsDeviceConnect, which this class only sets to false at creation. It is separate
	 * from mState, which Connect and Disconnect update.
	 */
	public boolean isConnected() {
		return mbIsDeviceConnect;
	}

	/**
	 * The default returns false, meaning the axis event was not handled.
	 */
	public boolean dispatchGenericMotionEvent(int AxisID ,float x, float y, float z) {
		return false;
	}

}
