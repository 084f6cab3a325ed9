package com.cyveto.zenralia.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Reports the axes that no other translation takes as they are, each under its own code. A value
 * within the axis' flat range counts as 0, and an axis is reported only when its value changed.
 */
public class AxisTranslationOriginal extends AxisTranslation {

	/**
	 * The keys are the axes this translation handles; the values are their flat ranges.
	 */
	private SparseArray<Float> mFlats = new SparseArray<Float>();
	private SparseArray<Float> mOldValues = new SparseArray<Float>();

	public void addAxisAndAxisValue(int axisID, float flat) {
		mFlats.put(axisID, flat);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		boolean bRet = false;
		for (int i = 0; i < mFlats.size(); i++) {
			int axis = mFlats.keyAt(i);
			// |= rather than || makes every axis get its turn even after one has reported.
			bRet |= dispatchGenericMotionEvent(axis, event.getAxisValue(axis), 0, 0,
					zenraliaInputManager, deviceUniqueName);
		}
		return bRet;
	}

	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName) {
		Float flat = mFlats.get(AxisID);
		if (flat == null) {
			return false;
		}
		// Example: with a flat of 0.1, 0.05 and -0.1 both count as 0, while 0.15 is reported as it
		// is.
		float value = Math.abs(x) <= flat ? 0 : x;
		// The default of 0 means that an axis resting at 0 is never reported on its first event.
		if (value == mOldValues.get(AxisID, 0f)) {
			return false;
		}
		mOldValues.put(AxisID, value);
		zenraliaInputManager.onMove(deviceUniqueName, AxisID, value);
		return true;
	}

	@Override
	public boolean isUsedAxis(int axisID) {
		return mFlats.indexOfKey(axisID) >= 0;
	}
}
