package com.cyveto.zenralia.input.base;

import android.bluetooth.BluetoothDevice;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

public class ZenraliaInputDeviceHelper {

	/**
	 * The name joined with the input device id: the id stays the same while the device is
	 * connected and differs between two devices of the same name.
	 */
	public static String getUniqueName(InputDevice device) {
		return device.getName() + "_" + device.getId();
	}

	/**
	 * Unlike the InputDevice form, this one joins the name with the Bluetooth address, so the same
	 * controller gets a different name in each form.
	 */
	public static String getUniqueName(BluetoothDevice device) {
		return device.getName() + "_" + device.getAddress();
	}

	public static List<InputDevice> getInputDeviceList(String name) {
		List<InputDevice> list = new ArrayList<InputDevice>();
		for (InputDevice device : getAllInputDeviceList()) {
			// Null entries are skipped; names must match exactly, case included.
			if (device != null && device.getName().equals(name)) {
				list.add(device);
			}
		}
		return list;
	}

	public static List<InputDevice> getAllInputDeviceList() {
		List<InputDevice> list = new ArrayList<InputDevice>();
		// Ids are read once; InputDevice.getDevice gives null for a device that went away after
		// this read, and that null is kept in the list.
		for (int id : InputDevice.getDeviceIds()) {
			list.add(InputDevice.getDevice(id));
		}
		return list;
	}
}
