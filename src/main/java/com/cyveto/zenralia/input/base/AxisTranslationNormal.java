/*
 * Gathers up to three source axes into one three-value move of mDesCode. Each axis is translated
 * on its own, and the move is sent only when the triple differs from the last one sent.
 */
package com.cyveto.zenralia.input.base;

import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Reports an axis set (X, Y and an optional Z, -1 when absent) as one move of mDesCode.
 */
public class AxisTranslationNormal extends AxisTranslation {
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	/**
	 * -1 means there is no Z axis: its value is then always 0, and the axisID >= 0 guard in
	 * isUsedAxis keeps -1 from matching.
	 */
	public int mAxisZSrcCode = -1;

	private float[] mOldValues = { 0, 0, 0 };

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		float z = mAxisZSrcCode >= 0 ? event.getAxisValue(mAxisZSrcCode) : 0;
		return dispatchGenericMotionEvent(mAxisXSrcCode, event.getAxisValue(mAxisXSrcCode),
				event.getAxisValue(mAxisYSrcCode), z, zenraliaInputManager, deviceUniqueName);
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		// Any of X, Y or Z passed as AxisID admits the call, and x, y and z are then always read
		// as the three values.
		if (!isUsedAxis(AxisID)) {
			return false;
		}
		float[] values = { translate(mAxisXSrcCode, x), translate(mAxisYSrcCode, y),
				mAxisZSrcCode >= 0 ? translate(mAxisZSrcCode, z) : 0 };
		// Compares element by element, so a stick still resting at {0, 0, 0} after construction
		// sends nothing.
		if (java.util.Arrays.equals(values, mOldValues)) {
			return false;
		}
		mOldValues = values;
		zenraliaInputManager.onMove(deviceUniqueName, mDesCode, values[0], values[1], values[2]);
		return true;
	}

	@Override
	public boolean isUsedAxis(int axisID) {
		return axisID >= 0 && (axisID == mAxisXSrcCode || axisID == mAxisYSrcCode || axisID == mAxisZSrcCode);
	}
}
