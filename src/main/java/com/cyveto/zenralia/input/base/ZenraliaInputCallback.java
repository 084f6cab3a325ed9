/*
 * Declares the events that the input managers deliver to the host: adapter state, device attach
 * and detach, key presses, axis moves, and touch-pad contact and position, each naming its device.
 */
package com.cyveto.zenralia.input.base;

/**
 * Implemented by the host activity to receive device, key, axis and touch-pad events.
 */
public interface ZenraliaInputCallback {
	public void onBluetoothAdapterStateChanged(int state);

	public void onZenraliaDeviceAttached(String deviceName);

	public void onZenraliaDeviceDetached(String deviceName);

	/**
	 * The key callbacks and both move callbacks return a boolean to the manager, and the hosts
	 * shown always return true.
	 */
	public boolean onZenraliaKeyDown(String deviceName, int keyCode);

	public boolean onZenraliaKeyUp(String deviceName, int keyCode);

	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode);

	public boolean onZenraliaMove(String deviceName, int axis, float value);

	/**
	 * Carries an axis set: X, Y and a third value that is 0 when the set has no Z axis.
	 */
	public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z);

	public void onTouchPadStatusChange(String deviceName, boolean isTouched);

	public void onTouchPadPos(String deviceName, float x, float y);
}
