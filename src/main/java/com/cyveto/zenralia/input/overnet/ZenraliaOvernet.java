/*
 * Represents one network controller whose state arrives as 9-byte records from the factory rather
 * than as Android events, so system key and motion dispatch both return false. onDeviceData reads
 * a touch bit and 8-bit x and y values. While the pad is touched, it reports the position scaled
 * to 0..1 whenever it has moved more than 2 units, and it reports touch down and up transitions to
 * the manager. Axis values passed to the four-argument dispatch are offered to each axis
 * translation in turn.
 */
package com.cyveto.zenralia.input.overnet;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.AxisTranslation;
import com.cyveto.zenralia.input.base.AxisTranslationOriginal;
import com.cyveto.zenralia.input.base.ZenraliaInputBase;

public class ZenraliaOvernet extends ZenraliaInputBase {

	public static final int UNKNOWN_DEVICE = -1;
	public static final int DEVICE_OVERNET_A = 1;
	public static final int DEVICE_OVERNET_B = 2;
	public static String DeviceName = "zenralia-motion";
	static String TAG = ZenraliaOvernet.class.getSimpleName();

	static final boolean TOUCH_STATUS_UP = false;
	static final boolean TOUCH_STATUS_DOWN = true;

	/**
	 * Offsets into the record built by UDPDataParser: byte 0 is the controller status byte and
	 * holds the 0x10 touch bit, byte 1 is the version, and bytes 3 and 4 are x and y.
	 */
	static final int VER_DATA_POS = 1;
	static final byte EXPECT_VER = 1;
	static final int EXPECT_DATA_LEN = 9;
	static final int TOUCH_STATUS_VALUE = 0x10;
	static final int TOUCH_X_DATA_POS = 3;
	static final int TOUCH_Y_DATA_POS = 4;
	static final int TOUCH_STATUS_DATA_BIT_POS = 16;

	
	/**
	 * Last touch bit, either 0 or 0x10, and the last reported position.
	 */
	int _touchStatus = 0;
	int _touchX = 0;
	int _touchY = 0;
	
	public ZenraliaOvernet() {
		super();
		mType = TYPE_PRIVATE;
	}
	
	@Override
	protected void _initAxes() {
		if(null == mAxisTranslationList) {
			return;
		}
		AxisTranslation axisTranslationTemp = mAxisTranslationList.get(mAxisTranslationList.size()-1);
		AxisTranslationOriginal axisTranslationOriginalTemp = null;
		if(axisTranslationTemp instanceof AxisTranslationOriginal) {
			axisTranslationOriginalTemp = (AxisTranslationOriginal)axisTranslationTemp;
		}

		// Axes 0 and 1 are registered with the last translation at value 0 for each translation
		// that does not use them, and axis 0 is given the range -1 to 1 on every translation.
		for (int i=0; i<2; i++) {
			for (AxisTranslation axisTranslation : mAxisTranslationList) {
				if(false == axisTranslation.isUsedAxis(i)) {
					axisTranslationOriginalTemp.addAxisAndAxisValue(i, 0.0f);
				}
			}
		}
		for(AxisTranslation axisTranslation : mAxisTranslationList) {
			axisTranslation.setOriginalRangeForAxis(0, 1.0f, -1.0f);
		}
	}

	@Override
	protected boolean _Connect() {
		mbIsDeviceConnect = true;
		return true;
	}

	@Override
	protected boolean _Disconnect() {
		mbIsDeviceConnect = false;
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return false;
	}
	
	

	@Override
	public void onDeviceData(byte[] data) {
		// Records shorter than 9 bytes or with another version byte are ignored.
		if(data.length < EXPECT_DATA_LEN || (data[VER_DATA_POS] != EXPECT_VER)) {
			return;
		}
		int touchStatus = data[0];

		int x = (data[TOUCH_X_DATA_POS] & 0xFF);
		int y = (data[TOUCH_Y_DATA_POS] & 0xFF);
		if(0 != (touchStatus & TOUCH_STATUS_VALUE)) {
			// Ignore jitter of up to 2 units
			if(Math.abs(x - _touchX) > 2 || Math.abs(y - _touchY) > 2) {
				// Example: x = 128 gives about 0.502.
				float fx = x/255.0f;
				float fy = y/255.0f;
				mManager.onTouchPadPos(mUniqueName, fx, fy);
				_touchX = x;
				_touchY = y;
			}
		}

		// On release, the up event is reported and the state stored before returning. On press,
		// the down event comes after any position report from the same record, so the first
		// position precedes the touch-down.
		if((touchStatus&TOUCH_STATUS_VALUE) != _touchStatus) {
			if((touchStatus&TOUCH_STATUS_VALUE) != TOUCH_STATUS_VALUE) {
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_UP);
				_touchStatus = (touchStatus&TOUCH_STATUS_VALUE);
				return;
			} else {
				mManager.onTouchPadStatusChange(mUniqueName, TOUCH_STATUS_DOWN);
			}
			
		}
		_touchStatus = (touchStatus&TOUCH_STATUS_VALUE);
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(int AxisID, float x, float y, float z) {
		boolean bRet = false;
		if (mAxisTranslationList != null) {
			for (AxisTranslation axisTranslation : mAxisTranslationList) {
				
				// The first translation that consumes the values wins, and later ones are not
				// consulted.
				if(true == axisTranslation.dispatchGenericMotionEvent(AxisID, x, y, z, mManager, mUniqueName)) {
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

}
