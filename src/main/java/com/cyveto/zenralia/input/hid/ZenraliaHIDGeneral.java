/*
 * Adapts a system-managed Android input device into the SDK's input model. Init stores the
 * InputDevice, and connecting walks its joystick motion ranges to set axis ranges on the inherited
 * axis-translation list; axes that a translation does not use are handed to the last entry of that
 * list. Joystick move events are offered to each translation in turn until one consumes them. Key
 * events are remapped through the optional key map and then reported to the manager as a down,
 * long-press or up.
 */
package com.cyveto.zenralia.input.hid;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceHelper;

public class ZenraliaHIDGeneral extends ZenraliaInputBase  {

	/**
	 * Set only by Init; _initAxes does nothing while it is still null.
	 */
	protected InputDevice mDevice = null;

	public ZenraliaHIDGeneral() {
		super();
	}

	@Override
	public void Init(String DeviceName, String Unique, String Connection, Object Device) {
		super.Init(DeviceName, Unique, Connection, Device);
		// The Device argument must be an InputDevice, or this cast throws ClassCastException.
		mDevice = (InputDevice)Device;
    }

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		boolean bRet = false;
		int actionMask = event.getAction();
		if (0 != (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK)) {
			if (actionMask == MotionEvent.ACTION_MOVE) {
				if (mAxisTranslationList != null) {
					// The first translation that reports the event as handled wins, and later
					// translations are not consulted.
					for (AxisTranslation axisTranslation : mAxisTranslationList) {

						if(true == axisTranslation.dispatchGenericMotionEvent(event, mManager, mUniqueName)) {
							bRet = true;
							break;
						}
					}
				}
			} else {
				ZenraliaSDK.LogTrace("MotionEvent with action " + event.getAction());
			}
		} else {
			ZenraliaSDK.LogTrace("MotionEvent with source " + event.getSource());
		}
		return bRet;
	}

	final String XiaomiRemote = "\u5c0f\u7c73\u8bed\u97f3\u9065\u63a7\u5668";
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bRet = false;
		int actionMask = event.getAction();
		String uniqueName = ZenraliaInputDeviceHelper.getUniqueName(event.getDevice());
		int KeyCode = event.getKeyCode();

		if (null != mKeyMap) {
			// A map result of 0 is treated as no mapping, so the raw key code is kept.
			KeyCode = mKeyMap.get(event.getKeyCode());
			if (KeyCode == 0) {
				KeyCode = event.getKeyCode();
			}
		}

		// The Xiaomi voice remote's center key acts as Enter
		if (XiaomiRemote.equals(event.getDevice().getName())) {
			if (KeyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				KeyCode = KeyEvent.KEYCODE_ENTER;
			}
		}

		switch(actionMask) {
		case KeyEvent.ACTION_DOWN:
			// The first press is always a key down. Repeats count as long presses once the key has
			// been held longer than the configured long-press time, and as further downs before
			// that: with a 500 ms limit, a repeat 600 ms after the down goes to onKeyLongPress.
			if (event.getRepeatCount() == 0) {
				bRet = mManager.onKeyDown(uniqueName, KeyCode);
			} else {
				if ((event.getEventTime() - event.getDownTime()) > mInputDeviceConfig.inputUsage.getLongPressTime()) {
					bRet = mManager.onKeyLongPress(uniqueName, KeyCode);
				} else {
					bRet = mManager.onKeyDown(uniqueName, KeyCode);
				}
			}
			break;
		case KeyEvent.ACTION_UP:
			bRet = mManager.onKeyUp(uniqueName, KeyCode);
			break;
		default:
			// Other actions are reported as handled without reaching the manager.
			bRet = true;
			break;
		}
		return bRet;
	}

	@Override
	protected void _initAxes() {
		if((null == mDevice) || (null == mAxisTranslationList)) {
			return;
		}
		// The list must be non-empty. Its last element receives the unused axes, and only if it is
		// an AxisTranslationOriginal.
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		if(axisTranslationTemp instanceof AxisTranslationOriginal) {
			axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
		}

		for (final InputDevice.MotionRange range : mDevice.getMotionRanges()) {
			// Ranges from non-joystick sources are skipped.
			if (0 == ( (range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK))) {
				continue;
			}

			for (AxisTranslation axisTranslation : mAxisTranslationList) {
				// Every translation learns the range of every joystick axis. An axis that a
				// translation does not use is registered with the fallback at its flat value, once
				// for each such translation.
				axisTranslation.setOriginalRangeForAxis(range.getAxis(), range.getMax(), range.getMin());
				if(false == axisTranslation.isUsedAxis(range.getAxis())) {
					axisTranslationOriginalTemp.addAxisAndAxisValue(range.getAxis(), range.getFlat());
				}
			}
		}
	}

	@Override
	protected boolean _Connect() {
		// Axes are set up before the device is marked connected.
		_initAxes();
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		mbIsDeviceConnect = false;
		return true;
	}

}
