package com.cyveto.zenralia.input.base;

import android.util.SparseArray;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

/**
 * Turns the axes of a device into the events the manager reports. Each translation returns true
 * when it reported something, so that the device can stop at the first one that did.
 */
public abstract class AxisTranslation {
	public int mDesCode;
	public float mRangeMax;
	public float mRangeMin;

	public float mXOriginalRangeMax;
	public float mXOriginalRangeMin;

	// the device's own range of each used axis: {min, max}
	protected SparseArray<float[]> mOriginalRanges = new SparseArray<float[]>();

	/**
	 * A range is kept only for an axis this translation uses. The parameters come max first, but
	 * the range is stored as {min, max}.
	 */
	public void setOriginalRangeForAxis(int axisID, float OriginalRangeMax, float OriginalRangeMin) {
		if (isUsedAxis(axisID)) {
			mOriginalRanges.put(axisID, new float[] { OriginalRangeMin, OriginalRangeMax });
		}
	}

	/**
	 * Maps a value from the device's range of the axis to [mRangeMin, mRangeMax]; without either
	 * range the value is kept as it is.
	 */
	protected float translate(int axisID, float value) {
		float[] range = mOriginalRanges.get(axisID);
		// An axis with no stored range, or a range whose max is not above its min, passes through
		// unchanged instead of dividing by zero or inverting.
		if (range == null || range[1] <= range[0] || mRangeMax <= mRangeMin) {
			return value;
		}
		// Example: device range -1..1 mapped to 0..100, value 0.5 gives 0 + 1.5 * 100 / 2 = 75.
		return mRangeMin + (value - range[0]) * (mRangeMax - mRangeMin) / (range[1] - range[0]);
	}

	public abstract boolean dispatchGenericMotionEvent(MotionEvent event,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName);

	public abstract boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z,
			ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName);

	public abstract boolean isUsedAxis(int axisID);
}
