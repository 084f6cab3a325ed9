/*
 * Turns a two-axis stick into D-pad key presses. Each sample is reduced to one direction code:
 * centre, four directions, or eight when mDPAD_KEYTYPE is 2. checkAndInitKeyState compares that
 * code with the previous one. It sends key-up and key-down when the direction changes, and
 * long-press or repeated key-down while it is held. The centre dead zone stays zero until
 * setOriginalRangeForAxis is called for the X axis, so centre is never detected before then.
 */
package com.cyveto.zenralia.input.base;

import android.util.Log;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManagerBaseClass;

public class AxisTranslationGamepad extends AxisTranslation{
	public int mAxisXSrcCode;
	public int mAxisYSrcCode;
	
	public int mDPAD_CENTER_DesCode;
	public int mDPAD_LEFT;
	public int mDPAD_RIGHT;
	public int mDPAD_UP;
	public int mDPAD_DOWN;
	
	public int mDPAD_LEFT_UP;
	public int mDPAD_RIGHT_UP;
	public int mDPAD_RIGHT_DOWN;
	public int mDPAD_LEFT_DOWN;
	public int mDPAD_KEYTYPE;
	
	public int mIS_USE_DPAD_CENTER = 0;
	
	public float mOriginalCenterRange; 
	public float mYOriginalRangeMax;
	public float mYOriginalRangeMin;
	
	public long mlongPressTime = -1;
	public long mRepeatInterval = -1;
	public boolean mIsRepeat = false;
	
	
	@Override
	public void setOriginalRangeForAxis(int axisID,float OriginalRangeMax,float OriginalRangeMin){
		if(mAxisXSrcCode == axisID){
			mXOriginalRangeMax = OriginalRangeMax;
			mXOriginalRangeMin = OriginalRangeMin;
			// Gives a dead zone of a quarter of the X range. For a range of -1..1 that is 0.5, so
			// both axes must lie strictly inside ±0.5 to count as centre. The Y range is stored
			// but not used here.
			mOriginalCenterRange = 0.250f * (OriginalRangeMax - OriginalRangeMin);
		}else if(mAxisYSrcCode == axisID){
			mYOriginalRangeMax = OriginalRangeMax;
			mYOriginalRangeMin = OriginalRangeMin;
		}
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event, ZenraliaInputManagerBaseClass zenraliaInputManager,String deviceUniqueName){
		boolean bRet = false;
		// Runs when either code is non-negative. Both axes are read and the X code is passed as
		// AxisID, which passes the axis check in the overload.
		if((mAxisXSrcCode >= 0) || (mAxisYSrcCode >= 0)){
			float x = event.getAxisValue(mAxisXSrcCode);
			float y = event.getAxisValue(mAxisYSrcCode);
			
			bRet = dispatchGenericMotionEvent(mAxisXSrcCode, x, y, 0f, zenraliaInputManager, deviceUniqueName);
		}
		return bRet;
	}
	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y,
			float z, ZenraliaInputManagerBaseClass zenraliaInputManager,
			String deviceUniqueName) {
		boolean bRet = false;
		
		if((AxisID == mAxisXSrcCode ) || (AxisID == mAxisYSrcCode)){
			// Samples within 1e-6 of the previous ones on both axes are ignored, and the method
			// returns false.
			if((Math.abs(x - mxOldValuef) > 0.000001f) || (Math.abs(y - myOldValuef) > 0.000001f)){
				mxOldValuef = x;
				myOldValuef = y;
				if ((x > -mOriginalCenterRange) && (x < mOriginalCenterRange) && (y > -mOriginalCenterRange) && (y < mOriginalCenterRange)) {
					mKeyDownNow = mDPAD_CENTER_DesCode;
				} else if (2 == mDPAD_KEYTYPE) {
					// 8 directions: sectors split at tan(22.5) and tan(67.5)
					float ratio = Math.abs(y / x);
					// Positive y means down. Example: x=1, y=0.3 gives ratio 0.3 and RIGHT; x=1,
					// y=1 gives ratio 1 and RIGHT_DOWN; x=1, y=-3 gives ratio 3 and UP. With x=0
					// the ratio is infinite, so the direction is UP or DOWN.
					if (ratio < 0.41421357f) {
						if (x > 0.000001f) {
							mKeyDownNow = mDPAD_RIGHT;
						} else {
							mKeyDownNow = mDPAD_LEFT;
						}
					} else if (ratio < 2.4142137f) {
						if (x > 0.000001f) {
							if (y > 0.000001f) {
								mKeyDownNow = mDPAD_RIGHT_DOWN;
							} else {
								mKeyDownNow = mDPAD_RIGHT_UP;
							}
						} else {
							if (y > 0.000001f) {
								mKeyDownNow = mDPAD_LEFT_DOWN;
							} else {
								mKeyDownNow = mDPAD_LEFT_UP;
							}
						}
					} else {
						if (y > 0.000001f) {
							mKeyDownNow = mDPAD_DOWN;
						} else {
							mKeyDownNow = mDPAD_UP;
						}
					}
				} else if (Math.abs(y / x) >= 1.0) {
					if (y > 0.000001f) {
						mKeyDownNow = mDPAD_DOWN;
					} else {
						mKeyDownNow = mDPAD_UP;
					}
				} else {
					if (x > 0.000001f) {
						mKeyDownNow = mDPAD_RIGHT;
					} else {
						mKeyDownNow = mDPAD_LEFT;
					}
				}

				bRet = true;
				checkAndInitKeyState(System.currentTimeMillis(),zenraliaInputManager,deviceUniqueName);
			}
		}
	
		return bRet;
	}
	
	/**
	 * mDownTimeLast times the long press, and mEventTimeLast spaces out the repeated key-downs.
	 */
	long mDownTimeLast = -1;
	long mEventTimeLast = -1;
	
	protected float  mxOldValuef = 0;
	protected float  myOldValuef = 0;
	
	int mKeyDownNow  = -1;
	int mKeyDownLast = -1;
	
	boolean checkAndInitKeyState(long eventTime, ZenraliaInputManagerBaseClass zenraliaInputManager, String deviceUniqueName){
		boolean bRet = false;
		
		// mDesCode is inherited, so every key this translation sends shares one name per device.
		String keyName = deviceUniqueName + "/" + mDesCode;
		
		if(mKeyDownNow == mKeyDownLast){

			// While the stick stays at centre, nothing is sent unless mIS_USE_DPAD_CENTER is 1.
			if((mIS_USE_DPAD_CENTER != 1) && (mKeyDownNow == mDPAD_CENTER_DesCode)){
				return true;
			}


			// With the default mlongPressTime of -1, any elapsed time of zero or more passes this
			// test, so every new sample in the same direction sends a long press and restarts the
			// timer.
			if((eventTime - mDownTimeLast) > mlongPressTime){
				zenraliaInputManager.onKeyLongPress(keyName, mKeyDownLast);
				mDownTimeLast = eventTime;
				mEventTimeLast = eventTime;
				bRet = true;
			}else if(mIsRepeat){
				// The repeat interval is measured with a fresh clock reading, not with the
				// eventTime passed in.
				long time = System.currentTimeMillis();
				if((time - mEventTimeLast) >= mRepeatInterval){
					zenraliaInputManager.onKeyDown(keyName, mKeyDownLast);
					mEventTimeLast = time;
					bRet = true;
				}
			}	
		}else{
			// Releases the previous key unless there was none (-1) or it was a suppressed centre.
			if((mKeyDownLast != -1) && ((mIS_USE_DPAD_CENTER == 1) || (mKeyDownLast != mDPAD_CENTER_DesCode))){
				Log.d("onKeyUp", deviceUniqueName + " " + mKeyDownLast);
				zenraliaInputManager.onKeyUp(keyName, mKeyDownLast);
				bRet = true;
			}
			if((mIS_USE_DPAD_CENTER == 1) || (mKeyDownNow != mDPAD_CENTER_DesCode)){
				Log.d("onKeyDown", deviceUniqueName + " " + mKeyDownNow);
				zenraliaInputManager.onKeyDown(keyName, mKeyDownNow);
				bRet = true;
			}
			// A direction change resets both timers, so long-press timing starts again from this
			// sample.
			mKeyDownLast = mKeyDownNow;
			mDownTimeLast = eventTime;
			mEventTimeLast = eventTime;
		}
		
		return bRet;
	}

	@Override
	public boolean isUsedAxis(int axisID){
		return (mAxisXSrcCode == axisID || mAxisYSrcCode == axisID);
	}
}
