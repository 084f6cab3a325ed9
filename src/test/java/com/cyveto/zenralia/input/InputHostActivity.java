/*
 * Acts as an app's host activity in the input tests. It sends its key and motion events only to
 * the current input manager and records each callback as a short line of text, which the tests
 * compare as one list string. Adapter states are kept in a separate list.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputCallback;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** A host activity as an app writes it: it forwards its events and records every callback. */
public class InputHostActivity extends Activity implements ZenraliaInputCallback {
	/**
	 * Uses a copy-on-write list because callbacks may arrive on threads other than the test thread
	 * while the test is reading the list.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	// kept apart: the Bluetooth factory also reports the adapter state from its own timer
	public final List<Integer> adapterStates = new CopyOnWriteArrayList<Integer>();

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Has no fallback to super, so an event the manager does not take returns false without
		// the platform's own handling.
		return ZenraliaInputManager.getZenraliaInputManager().dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return ZenraliaInputManager.getZenraliaInputManager().dispatchGenericMotionEvent(event);
	}

	public void onBluetoothAdapterStateChanged(int state) {
		adapterStates.add(state);
	}

	public void onZenraliaDeviceAttached(String deviceName) {
		events.add("attached " + deviceName);
	}

	public void onZenraliaDeviceDetached(String deviceName) {
		events.add("detached " + deviceName);
	}

	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		// events.add always returns true for this list, so each key and move callback reports true
		// to the manager.
		return events.add("down " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		return events.add("up " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		return events.add("long " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		// Prints the axis as a raw code, so the expected strings read like "move pad_5 0 0.5".
		return events.add("move " + deviceName + " " + axis + " " + value);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z) {
		return events.add("move " + deviceName + " " + axis + " " + x + " " + y + " " + z);
	}

	public void onTouchPadStatusChange(String deviceName, boolean isTouched) {
		events.add("touch " + deviceName + " " + isTouched);
	}

	public void onTouchPadPos(String deviceName, float x, float y) {
		events.add("pos " + deviceName + " " + x + " " + y);
	}
}
