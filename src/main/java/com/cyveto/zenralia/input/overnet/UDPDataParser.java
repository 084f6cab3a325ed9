/*
 * Validates incoming packets and splits out the states of two controllers. parse requires a
 * two-byte 'M','J' header, a version byte of 1 at offset 2, and a 32-bit little-endian timestamp
 * at offset 54. An accepted packet goes whole to the SDK, then a 9-byte record for controller A
 * and one for B are built and passed to the IDeviceStatus listener. Connect and disconnect changes
 * are reported to the same listener.
 */
package com.cyveto.zenralia.input.overnet;

import android.util.Log;

import com.cyveto.zenralia.ZenraliaSDK;

public class UDPDataParser {
	static final byte TARGET_VER = 0x01;
	static final int  VER_POS = 2;
	
	/**
	 * Status bytes sit at 4 and 5. A's eight data bytes start at 6 and B's at 102, so a packet
	 * must be at least 110 bytes or arraycopy throws.
	 */
	static final int JOYSTICKSTATUS_A_POS = 4;
	static final int JOYSTICKSTATUS_B_POS = 5;
	static final int JOYSTICK_A_DATA_POS = 6;
	static final int JOYSTICK_B_DATA_POS = 102;
	static final int JOYSTICK_B_TIME_POS = JOYSTICK_B_DATA_POS;
	static final int TIMESTAMP_POS = 54;
	
	/**
	 * Record layout: byte 0 is the controller's status byte and bytes 1 to 8 are its copied data.
	 */
	static final int DATA_LEN = 9;

	IDeviceStatus _IDeviceStatus = null;
	char [] _head = {'M', 'J'};
	
	/**
	 * Last reported connect bit, 0 or 1. It starts at 0, so the first packet with the bit set
	 * reports a connect.
	 */
	int _joystickAConnectStatus = 0;
	int _joystickBConnectStatus = 0;
	
	public static interface IDeviceStatus {
		void onDeviceAConnectStatusChange(boolean bIsConnected);
		void onDeviceBConnectStatusChange(boolean bIsConnected);
		void onDeviceAData(byte [] data);
		void onDeviceBData(byte [] data);
	}
	
	public UDPDataParser(IDeviceStatus iDeviceStatus) {
		_IDeviceStatus = iDeviceStatus;
	}
	
	void parseAData(byte [] Data) {
		byte [] AData = new byte[DATA_LEN];
		
		AData[0] = Data[JOYSTICKSTATUS_A_POS];
		
		// Only bit 0 of the status byte means connected. For example, status 0x11 after 0x10 flips
		// the bit from 0 to 1 and reports connected as true.
		if((AData[0]&0x01) != _joystickAConnectStatus) {
			_joystickAConnectStatus = (AData[0]&0x01);
			if(null != _IDeviceStatus) {
				_IDeviceStatus.onDeviceAConnectStatusChange(_joystickAConnectStatus == 1);
			}
		}
		System.arraycopy(Data, JOYSTICK_A_DATA_POS, AData, 1, DATA_LEN-1);

		
		if(null != _IDeviceStatus) {
			_IDeviceStatus.onDeviceAData(AData);
		}
	}

	void parseBData(byte [] Data) {
		byte [] BData = new byte[DATA_LEN];
		
		BData[0] = Data[JOYSTICKSTATUS_B_POS];
		
		if((BData[0]&0x01) != _joystickBConnectStatus) {
			_joystickBConnectStatus = (BData[0]&0x01);
			if(null != _IDeviceStatus) {
				_IDeviceStatus.onDeviceBConnectStatusChange(_joystickBConnectStatus == 1);
			}
		}

		System.arraycopy(Data, JOYSTICK_B_DATA_POS, BData, 1, DATA_LEN-1);
		
		if(null != _IDeviceStatus) {
			_IDeviceStatus.onDeviceBData(BData);
		}
	}
	
	void parse(byte [] Data) {

		if(false == checkHead(Data)) {
			return;
		}

		if(false == checkVer(Data)) {
			return;
		}

		if(false == checkTime(Data)) {
			return;
		}

		// The whole packet reaches the SDK before the per-controller callbacks run.
		ZenraliaSDK.SendControllerData(Data, Data.length);
		parseAData(Data);
		parseBData(Data);
	}
	private long _lastTimestamp = 0;

	private void getUsedTime(byte[] Data) {
		long cont = 0;

		long timestamp = 0;
		int j = 0;
		for(int i=JOYSTICK_B_TIME_POS; i<JOYSTICK_B_TIME_POS + 8; i++) {
			timestamp += (Data[i] & 0xFFL) << (8 * j++);
		}

		long timenow = System.nanoTime();
		long timeUsed = timenow - timestamp;
		if(timeUsed > 1000000) {
			Log.i("UsedTime", "UsedTime = " + timeUsed + "  count = " + cont);
		}
	}

	private boolean checkVer(byte [] Data) {
		byte ver = Data[VER_POS];
		return (TARGET_VER == ver);
	}

	private boolean checkHead(byte [] Data) {
		boolean bRet = true;
		for(int i=0; i<_head.length; i++) {
			// Signed bytes are compared with chars; 'M' and 'J' are ASCII, so the values match
			// directly.
			if (_head[i] != Data[i]) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	private boolean checkTime(byte [] Data) {
		long timestamp = 0;

		// The bytes are assembled least significant first: bytes 01 02 00 00 give 0x0201 = 513. A
		// packet whose timestamp is not greater than the last one, including a duplicate, is
		// dropped.
		timestamp = Data[TIMESTAMP_POS] & 0xFFL |
		   ((Data[TIMESTAMP_POS + 1] & 0xFF) << 8) |
		   ((Data[TIMESTAMP_POS + 2] & 0xFF) << 16) |
		   ((Data[TIMESTAMP_POS + 3] & 0xFFL) << 24);

		// Only accept packets newer than the last one seen
		boolean bChecked = (timestamp > _lastTimestamp);
		if(bChecked) {
			_lastTimestamp = timestamp;
		}
		return bChecked;
	}
}
