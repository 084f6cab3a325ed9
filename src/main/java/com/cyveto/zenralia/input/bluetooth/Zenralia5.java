package com.cyveto.zenralia.input.bluetooth;

import com.cyveto.zenralia.input.hid.ZenraliaHIDGeneral;

/**
 * The zenralia5_BL keyboard-type controller; its map entry is looked up as "zenralia5_BL".
 */
public class Zenralia5 extends ZenraliaHIDGeneral {

	public Zenralia5() {
		super();
		// Set after super(), so it replaces any type that the ZenraliaHIDGeneral constructor sets.
		mDeviceType = 6;
	}
}
