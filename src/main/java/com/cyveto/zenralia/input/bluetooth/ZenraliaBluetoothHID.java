package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * Any Bluetooth HID gamepad (BLUETOOTH_GENERAL); it takes the "*" map entry unless its own name
 * has one.
 */
public class ZenraliaBluetoothHID extends ZenraliaHIDGeneral {

	public ZenraliaBluetoothHID() {
		super();
		// Set after super(), so it replaces the ZenraliaHIDGeneral type; getDeviceType reports
		// this 100.
		mDeviceType = 100;
	}
}
