/*
 * A process-wide facade that creates one ZenraliaInputManager on first request and passes almost
 * every call to a backend object built by InputManagerFactory for the requested type. The instance
 * methods use mInputManagerSlave without a null check, so one of the getZenraliaInputManager calls
 * must come first. Key events first pass a volume filter and are then handed to the backend.
 * cleanManager drops only the facade, so the next get call builds a new backend.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;

public class ZenraliaInputManager {
	public static final int SCAN_PROTOCOL_HID_SPP = 1;
	public static final int SCAN_PROTOCOL_HID = 2;
	public static final int SCAN_PROTOCOL_SPP = 3;

	public static final int InputManager_Type_Normal = 1;
	public static final int InputManager_Type_For_Unreal = 2;
	public static final int InputManager_Type_For_BLE = 3;

	public static final int ZENRALIA_SEND_VOLUME_KEY_EVENT = 1;
	public static final int ZENRALIA_NOT_SEND_VOLUME_KEY_EVENT = 0;

	public static final String Protocol_Bluetooth = "Protocol_Bluetooth";
	public static final String Protocol_Bluetooth_BLE = "Protocol_Bluetooth_BLE";

	/**
	 * Shared by every instance; set only when the singleton is first created, so the type passed
	 * on a later getZenraliaInputManager call is ignored until cleanManager runs.
	 */
	static ZenraliaInputManagerBaseClass mInputManagerSlave = null;

	/**
	 * Volatile so a status set on one thread is seen by dispatchKeyEvent on another; any value
	 * other than 1 counts as "do not send", not just 0.
	 */
	private volatile int _zenralia_send_volume_key_event = ZENRALIA_SEND_VOLUME_KEY_EVENT;

	/**
	 * Static, and does nothing while no backend exists yet.
	 */
	public static void ReloadConfig(String configfile)
	{
		if(mInputManagerSlave != null)
		{
			mInputManagerSlave.ReloadConfig(configfile);
		}
	}

	private static ZenraliaInputManager mManager = null;
	/**
	 * Not synchronized, so two threads making the first call at once could each create a manager
	 * and backend, and the last one assigned wins.
	 */
	public static ZenraliaInputManager getZenraliaInputManager(int nType)
	{
		if(mManager == null)
		{
			mManager = new ZenraliaInputManager();
			mInputManagerSlave = InputManagerFactory.getInputManager(nType);
		}
		return mManager;
	}

	/**
	 * Same as calling getZenraliaInputManager(InputManager_Type_Normal).
	 */
	public static ZenraliaInputManager getZenraliaInputManager()
	{
		if(mManager == null)
		{
			mManager = new ZenraliaInputManager();
			mInputManagerSlave = InputManagerFactory.getInputManager(InputManager_Type_Normal);
		}
		return mManager;
	}

	public static ZenraliaInputManagerBaseClass getCurrentZenraliaInputManagerSlave()
	{
		return mInputManagerSlave;
	}

	public void AddProtocal(String strProtocol)
	{
		mInputManagerSlave.AddProtocal(strProtocol);
	}

	public void RevmoveProtocal(String strProtocol)
	{
		mInputManagerSlave.RemoveProtocal(strProtocol);
	}

	public Context mContext = null;

	public synchronized boolean setCallback(Activity activity)
	{
		return mInputManagerSlave.setCallback(activity);
	}

	public ZenraliaInputCallback getCallback() {
		return mInputManagerSlave.getCallback();
	}

	/**
	 * mContext holds the activity until Disconnect clears it, after the backend has disconnected.
	 */
	public void Connect(Activity activity, String configFile)
	{
		mContext = activity;
		mInputManagerSlave.Connect(activity, configFile);
	}

	public void SetSendVolumeKeyEventStatus(int iStatus)
	{
		this._zenralia_send_volume_key_event = iStatus;
	}

	public void Disconnect()
	{
		mInputManagerSlave.Disconnect();
		mContext = null;
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Example: after SetSendVolumeKeyEventStatus(0), KEYCODE_VOLUME_UP returns false, marking
		// the event as not consumed, and the backend never sees it; other keys still go through.
		if(_zenralia_send_volume_key_event != ZENRALIA_SEND_VOLUME_KEY_EVENT)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				return false;
		}
		return mInputManagerSlave.dispatchKeyEvent(event);

	}

	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		return mInputManagerSlave.dispatchGenericMotionEvent(event);
	}

	public boolean onKeyLongPress(String deviceName, int keyCode)
	{
		return mInputManagerSlave.onKeyLongPress(deviceName, keyCode);
	}

	/**
	 * mInputManagerSlave is left in place, so ReloadConfig and getCurrentZenraliaInputManagerSlave
	 * keep reaching the old backend until the next get call replaces it.
	 */
	public static void cleanManager()
	{
		mManager = null;
	}
}
