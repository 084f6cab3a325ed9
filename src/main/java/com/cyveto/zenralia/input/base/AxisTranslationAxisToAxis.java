/*
 * Forwards one source axis as a single-value move under mDesCode. The value is scaled by
 * translate, and a value equal to the last one sent is skipped.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Reports one source axis as the move of another axis code.
 */
public class AxisTranslationAxisToAxis extends AxisTranslation {
	public int mSrcCode;

	/**
	 * Holds the last value reported. Because it starts at 0, a first value of 0 is not reported.
	 */
	private float mOldValue = 0;

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		return dispatchGenericMotionEvent(mSrcCode, event.getAxisValue(mSrcCode), 0, 0,
				zenraliaInputManager, deviceUniqueName);
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		// Translates the value before the axis check. For example, with a device range of -1 to 1
		// and a target of [0, 100], an input of 0.5 gives 0 + 1.5 * 100 / 2 = 75.
		float value = translate(mSrcCode, x);
		if (AxisID != mSrcCode || value == mOldValue) {
			return false;
		}
		mOldValue = value;
		zenraliaInputManager.onMove(deviceUniqueName, mDesCode, value);
		return true;
	}

	@Override
	public boolean isUsedAxis(int axisID) {
		return axisID == mSrcCode;
	}
}
