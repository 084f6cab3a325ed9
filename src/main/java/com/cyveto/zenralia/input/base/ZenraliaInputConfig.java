/*
 * Loads key and axis mappings for input devices from a JSON map into one shared instance, then
 * answers lookups by device name and connection. LoadMap reads a file or stream into a string and,
 * under the syncLoadMap lock, passes it to ParseMap. ParseMap chooses the top-level node and one
 * element of it by map type. It then turns each device entry into an InputDeviceConfig through
 * ReadJoyStickClass and stores it in mConfigList. getKeyMap, getConfig and getConfigList read
 * mConfigList under the same lock, and getAxisTranslationList turns one config's axis settings
 * into translation objects.
 */
package com.cyveto.zenralia.input.base;

import android.content.Context;
import android.util.SparseIntArray;

import com.cyveto.zenralia.input.ZenraliaInputManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZenraliaInputConfig {
	
	public final static int MAPFILE_TYPE_NORMAL = 1;

	public final static int MAPFILE_TYPE_UNREAL = 2;

	/**
	 * Shared instance. getZenraliaInputConfig creates it on the first call, and every later map
	 * load adds to it.
	 */
	private static ZenraliaInputConfig mConfig = null;

	public boolean bUseAxisAsDirection = true;
	public boolean bEnableAxisCoordinate = true;
	public boolean bEnableAllHidDevice = true;
	/**
	 * One "KeyMap" entry. getKeyMap maps iSrcCode to iDesCode.
	 */
	public class KeyCode {
		public String keyName;

		public int iDesCode = 0;
		public int iSrcCode = 0;
	}

	/**
	 * One "AxisSetList" entry. A positive mIsJoystickToGamepad makes it a gamepad-style set that
	 * uses the DPAD codes, and a value of 2 also reads the four diagonal codes. The source axis
	 * codes default to -1.
	 */
	public class AxisSet {
		public int mIsJoystickToGamepad = 0;
		public int mDesCode = 0;
		public int mAxisXSrcCode = -1;
		public int mAxisYSrcCode = -1;
		public int mAxisZSrcCode = -1;
		public int mRangeMax = 0;
		public int mRangeMin = 0;

		public int mDPAD_UP;
		public int mDPAD_DOWN;
		public int mDPAD_LEFT;
		public int mDPAD_RIGHT;
		public int mDPAD_LEFT_UP;
		public int mDPAD_RIGHT_UP;
		public int mDPAD_LEFT_DOWN;
		public int mDPAD_RIGHT_DOWN;
		public int mIS_USE_DPAD_CENTER = 0;
		public int mDPAD_CENTER_DesCode;
	}

	/**
	 * One "AxisList" entry. getAxisTranslationList maps it from one source axis to one destination
	 * axis.
	 */
	public class AxisSingle {
		public String mName;
		public int mDesCode = 0;
		public int mSrcCode = -1;
		public int mRangeMax = 0;
		public int mRangeMin = 0;
	}

	/**
	 * One device class from the map. deviceList holds the exact device names it matches, and
	 * mConnection is compared exactly in getConfig and getConfigList.
	 */
	public class InputDeviceConfig {
		public static final int TRANSLATION_TYPE_NO_TRANSLATION = 0;
		public static final int TRANSLATION_TYPE_PRIVATE_TRANSLATION = 1;

		public String mClassName = new String();
		public String mConnection = new String();
		public int mTranslationType = TRANSLATION_TYPE_NO_TRANSLATION;
		public ArrayList<KeyCode> keyMap = new ArrayList<KeyCode>();
		public ArrayList<AxisSet> mAxisSetList = new ArrayList<AxisSet>();
		public ArrayList<AxisSingle> mAxisList = new ArrayList<AxisSingle>();

		public ArrayList<String> deviceList = new ArrayList<String>();

		public InputUsage inputUsage = new InputUsage();

		/**
		 * Builds a new list on each call. It holds one gamepad or normal translation per AxisSet
		 * in list order, then one axis-to-axis translation per AxisSingle, and always ends with an
		 * AxisTranslationOriginal. For example, 2 sets and 1 single give 4 entries, with the
		 * original at index 3.
		 */
		public ArrayList<AxisTranslation> getAxisTranslationList() {
			ArrayList<AxisTranslation> AxisMap = new ArrayList<AxisTranslation>();
			for (AxisSet axisSetTemp : this.mAxisSetList) {
 				if ( axisSetTemp.mIsJoystickToGamepad > 0 ) {
 					AxisTranslationGamepad axisTranslationGamepad = new AxisTranslationGamepad();
					// The gamepad translation copies the long-press and repeat settings from this
					// device's inputUsage. Any change to inputUsage made after this call does not
					// reach the returned objects.
					axisTranslationGamepad.mlongPressTime = inputUsage.mLongPressMS;
					axisTranslationGamepad.mIsRepeat = inputUsage.isRepeatSendKeyEvent();
					axisTranslationGamepad.mRepeatInterval = inputUsage.getRepeatInterval();
					
 					// Carries the JoystickToGamepad value, 1 or 2 as read by ReadJoyStickClass, so
 					// the translation knows whether diagonals were configured.
 					axisTranslationGamepad.mDPAD_KEYTYPE = axisSetTemp.mIsJoystickToGamepad;
					
					axisTranslationGamepad.mIS_USE_DPAD_CENTER = axisSetTemp.mIS_USE_DPAD_CENTER;
					axisTranslationGamepad.mDPAD_CENTER_DesCode = axisSetTemp.mDPAD_CENTER_DesCode;

					axisTranslationGamepad.mAxisXSrcCode = axisSetTemp.mAxisXSrcCode;
					axisTranslationGamepad.mAxisYSrcCode = axisSetTemp.mAxisYSrcCode;
					
					axisTranslationGamepad.mDPAD_UP = axisSetTemp.mDPAD_UP;
					axisTranslationGamepad.mDPAD_DOWN = axisSetTemp.mDPAD_DOWN;
					axisTranslationGamepad.mDPAD_LEFT = axisSetTemp.mDPAD_LEFT;
					axisTranslationGamepad.mDPAD_RIGHT = axisSetTemp.mDPAD_RIGHT;

					axisTranslationGamepad.mDPAD_LEFT_UP = axisSetTemp.mDPAD_LEFT_UP;
					axisTranslationGamepad.mDPAD_RIGHT_UP = axisSetTemp.mDPAD_RIGHT_UP;
					axisTranslationGamepad.mDPAD_LEFT_DOWN = axisSetTemp.mDPAD_LEFT_DOWN;
					axisTranslationGamepad.mDPAD_RIGHT_DOWN = axisSetTemp.mDPAD_RIGHT_DOWN;
					
					axisTranslationGamepad.mDesCode = axisSetTemp.mDesCode;
					axisTranslationGamepad.mRangeMax = axisSetTemp.mRangeMax;
					axisTranslationGamepad.mRangeMin = axisSetTemp.mRangeMin;

					AxisMap.add(axisTranslationGamepad);
				} else {
					AxisTranslationNormal axisTranslationNormal = new AxisTranslationNormal();
					axisTranslationNormal.mDesCode = axisSetTemp.mDesCode;
					axisTranslationNormal.mAxisXSrcCode = axisSetTemp.mAxisXSrcCode;
					axisTranslationNormal.mAxisYSrcCode = axisSetTemp.mAxisYSrcCode;
					axisTranslationNormal.mAxisZSrcCode = axisSetTemp.mAxisZSrcCode;
					axisTranslationNormal.mRangeMax = axisSetTemp.mRangeMax;
					axisTranslationNormal.mRangeMin = axisSetTemp.mRangeMin;
					AxisMap.add(axisTranslationNormal);
				}
			}
			for (AxisSingle axisSingleTemp : this.mAxisList) {
				AxisTranslationAxisToAxis axisTranslationAxisToAxis = new AxisTranslationAxisToAxis();
				axisTranslationAxisToAxis.mSrcCode = axisSingleTemp.mSrcCode;
				axisTranslationAxisToAxis.mDesCode = axisSingleTemp.mDesCode;
				axisTranslationAxisToAxis.mRangeMax = axisSingleTemp.mRangeMax;
				axisTranslationAxisToAxis.mRangeMin = axisSingleTemp.mRangeMin;
				AxisMap.add(axisTranslationAxisToAxis);
			}
			// Appended even when both axis lists are empty, so the result never has zero entries.
			AxisTranslationOriginal axisTransOriginal = new AxisTranslationOriginal();
			AxisMap.add(axisTransOriginal);
			return AxisMap;
		}
	}
	
	
	/**
	 * Timing and mode settings for one device. Defaults are a 3000 ms long press, repeat off, a 15
	 * repeat interval and 5-key usage.
	 */
	public class InputUsage {
		public static final int USAGE_JOYSTICK = 0;			// use joystick input
		public static final int USAGE_GAMEPAD_5KEY = 1;		// use 5-key gamepad(d-pad)
		public static final int USAGE_GAMEPAD_9KEY = 2;		// use 9-key gamepad (d-pad + d-pad center)
		/**
		 * Exclusive upper bound checked by setUsage.
		 */
		public final int USAGE_LAST = 3;

		private int mLongPressMS = 3000;
		private boolean mRepeatEvent = false;
		private int mRepeatInterval = 15;
		private boolean mIsSendPadCenterKeyEvent = false;
		public int mUsage = USAGE_GAMEPAD_5KEY;

		public int getLongPressTime() {
			return mLongPressMS;
		}

		/**
		 * Clamps to a minimum of 50. For example, 20 gives 50 and 120 stays 120.
		 */
		public void setLongPressTime(int ms) {
			if (ms > 50)
				mLongPressMS = ms;
			else
				mLongPressMS = 50;
		}

		public boolean isRepeatSendKeyEvent() {
			return mRepeatEvent;
		}

		public int getRepeatInterval() {
			return mRepeatInterval;
		}

		/**
		 * The interval has a floor of 3, so 0 or a negative value is stored as 3. The repeat flag
		 * is stored as given.
		 */
		public void setRepeat(boolean bRepeatSend, int nRepeatInterval) {
			mRepeatEvent = bRepeatSend;
			if (nRepeatInterval > 3)
				mRepeatInterval = nRepeatInterval;
			else
				mRepeatInterval = 3;
		}
		
		public boolean isUsePadCenterKey() {
			return mIsSendPadCenterKeyEvent;
		}

		public void setUsePadCenterKey(boolean bUse) {
			mIsSendPadCenterKeyEvent = bUse;
		}
		
		public boolean isUsePad8Direction() {
			return mUsage == USAGE_GAMEPAD_9KEY;
		}
		
		/**
		 * Returns false and keeps the current usage when the value is outside 0 to 2. For example,
		 * 3 is rejected.
		 */
		public boolean setUsage(int usage) {
			boolean valid = false;
			if (usage >= 0 && usage < USAGE_LAST) {
				mUsage = usage;
				valid = true;
			}
			return valid;
		}
	}

	public static ZenraliaInputConfig getZenraliaInputConfig() {
		if (null == mConfig) {
			mConfig = new ZenraliaInputConfig();
		}
		return mConfig;
	}

	/**
	 * Holds at most one config per class name because ParseMap replaces duplicates. Lookups scan
	 * it in order and take the first match.
	 */
	private ArrayList<InputDeviceConfig> mConfigList = new ArrayList<InputDeviceConfig>();
	/**
	 * ParseMap only appends to this list, so loading a map twice repeats its entries.
	 */
	public ArrayList<String> keyboardWhitelist    = new ArrayList<String>();
	public ZenraliaInputConfig() {
	}

	/**
	 * Lock shared by both LoadMap methods and all lookup methods, so a lookup never sees a
	 * half-applied load.
	 */
	Object syncLoadMap = new Object();

	/**
	 * Reads the whole file and parses it under the load lock; any read or close failure returns
	 * false before parsing.
	 */
	public boolean LoadMap(String filename, int mapfileType) {
		synchronized (syncLoadMap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			String jsonStr = "";

			byte[] buffer = new byte[1024];

			InputStream in = null;
			try {
				in = new FileInputStream(filename);
				int len = 0;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, len);
				}
				// Bytes are decoded with the platform default charset.
				jsonStr = new String(out.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException ignored) {
				}
				return false;
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return ParseMap(jsonStr, mapfileType);
		}
	}

	/**
	 * Reads the caller's stream to its end and closes it on success. On a read error it returns
	 * false without closing the stream.
	 */
	public boolean LoadMap(InputStream in, int mapfileType) {
		synchronized (syncLoadMap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			String jsonStr = "";

			byte[] buffer = new byte[2048];

			try {
				int len = 0;
				while ((len = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, len);
				}
				jsonStr = new String(out.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return ParseMap(jsonStr, mapfileType);
		}
	}

	public void LoadMap(int resourceID) {

	}

	/**
	 * Returns false on any JSONException or an unknown map type. Configs and whitelist entries
	 * added before a failure stay in place. This method takes no lock itself; LoadMap holds
	 * syncLoadMap around it.
	 */
	public boolean ParseMap(String content, int mapfileType) {
		try {
			JSONObject jsonObj = new JSONObject(content);


			JSONArray jsonObjJoyStickConfigArray = null;
			String nodeName = "JoyStickConfig";

			String packageName = "";
			// If the manager has no context, the package name stays empty and the default node is
			// used.
			Context context = ZenraliaInputManager.getZenraliaInputManager().mContext;
			if (null != context) {
				packageName = context.getPackageName();
			}

			// A node named after the app's package takes precedence over the default node
			if (null != packageName && !"".equals(packageName) && jsonObj.has(packageName)) {
				nodeName = packageName;
			}
			// getJSONArray throws if the chosen node is absent, and the whole parse then returns
			// false.
			jsonObjJoyStickConfigArray = jsonObj.getJSONArray(nodeName);

			JSONArray joyStickTypeList = null;
			JSONObject jsonObjConfig = null;

			// A normal map uses element 0 and an Unreal map uses element 1. The two list keys are
			// case-sensitive and must match as written.
			if (MAPFILE_TYPE_NORMAL == mapfileType) {
				jsonObjConfig = jsonObjJoyStickConfigArray.getJSONObject(0);
				joyStickTypeList = jsonObjConfig.getJSONArray("JoyStickTypeListforNormal");

				// getJSONObject throws when "Usage" is missing, so a normal map without it, or
				// without a boolean "EnableAllHidDevice", fails before any device is read.
				JSONObject joUsage = jsonObjConfig.getJSONObject("Usage");
				if (joUsage != null)
				{
					bEnableAllHidDevice = joUsage.getBoolean("EnableAllHidDevice");
				}
			} else if (MAPFILE_TYPE_UNREAL == mapfileType) {
				jsonObjConfig = jsonObjJoyStickConfigArray.getJSONObject(1);
				joyStickTypeList = jsonObjConfig.getJSONArray("JoyStickTypeListForUnreal");
			} else {
				return false;
			}

			// Element 2 is optional. When it exists, it must contain a "keyboardwhitelist" array,
			// or the parse fails before the device loop.
			if (jsonObjJoyStickConfigArray.length() > 2) {
				jsonObjConfig = jsonObjJoyStickConfigArray.getJSONObject(2);
			} else {
				jsonObjConfig = null;
			}

			if (jsonObjConfig != null) {
				JSONArray whitelist = jsonObjConfig.getJSONArray("keyboardwhitelist");
				if (whitelist != null) {
					for (int i = 0; i < whitelist.length(); i++) {
						keyboardWhitelist.add(whitelist.getString(i));
					}
				}
			}

			for (int i = 0; i < joyStickTypeList.length(); i++) {
				JSONObject jsonItem = joyStickTypeList.getJSONObject(i);
				InputDeviceConfig type = new InputDeviceConfig();
				// An entry missing a required key is skipped and leaves any earlier one in place.
				if (!ReadJoyStickClass(jsonItem, type)) {
					continue;
				}

				// The loop breaks right after removing, so the iterator is not advanced past a
				// removal and the list is not modified mid-iteration. A redefined class is
				// appended at the end, behind configs loaded earlier.
				for (InputDeviceConfig inputDeviceConfig : mConfigList) {
					if (inputDeviceConfig.mClassName.compareTo(type.mClassName) == 0) {
						mConfigList.remove(inputDeviceConfig);
						break;
					}
				}
				mConfigList.add(type);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false when any required key is missing or has the wrong type: ClassName, Connection,
	 * KeyMap with KeyName, DesCode and SrcCode, JoyStickList, or InputUsage. "AxisMap" is
	 * optional. A failure inside it is caught, and any axis sets or axes already added to type are
	 * kept.
	 */
	private boolean ReadJoyStickClass(JSONObject jo, InputDeviceConfig type)
			throws JSONException {

		if (jo == null) {
			return false;
		}

		boolean bSuc = false;
		try {
			type.mClassName = jo.getString("ClassName");
			type.mConnection = jo.getString("Connection");

			JSONArray keyList = jo.getJSONArray("KeyMap");

			for (int i = 0; i < keyList.length(); i++) {
				JSONObject joKey = keyList.getJSONObject(i);
				KeyCode key = new KeyCode();
				key.keyName = joKey.getString("KeyName");
				key.iDesCode = joKey.getInt("DesCode");
				key.iSrcCode = joKey.getInt("SrcCode");

				type.keyMap.add(key);
			}
			
			//通常配置里会缺失该配置项，所以这里忽略异常，使其能继续往下执行
			int AxisSetLoop = 0;
			// Entries parsed before a failing key stay in type's lists.
			try{
				JSONObject joAxisMap = jo.getJSONObject("AxisMap");

				type.mTranslationType = joAxisMap.getInt("TranslationType");

				// Type 0 skips both axis lists. Any other value requires "AxisSetList" and
				// "AxisList".
				if (type.mTranslationType != InputDeviceConfig.TRANSLATION_TYPE_NO_TRANSLATION) {
					JSONArray AxisSetList = joAxisMap.getJSONArray("AxisSetList");

					for (; AxisSetLoop < AxisSetList.length(); AxisSetLoop++) {
						JSONObject joAxisMapKey = AxisSetList.getJSONObject(AxisSetLoop);
						AxisSet axisSetTemp = new AxisSet();
						axisSetTemp.mIsJoystickToGamepad = joAxisMapKey.getInt("JoystickToGamepad");
						axisSetTemp.mDesCode = joAxisMapKey.getInt("DesCode");
						axisSetTemp.mAxisXSrcCode = joAxisMapKey.getInt("AxisX");
						axisSetTemp.mAxisYSrcCode = joAxisMapKey.getInt("AxisY");
						axisSetTemp.mRangeMax = joAxisMapKey.getInt("AxisValueRangeMax");
						axisSetTemp.mRangeMin = joAxisMapKey.getInt("AxisValueRangeMin");

						// Gamepad sets need the four DPAD keys and "USEDPAD_CENTER". "DPAD_CENTER"
						// is read only when USEDPAD_CENTER is exactly 1.
						if ( axisSetTemp.mIsJoystickToGamepad > 0) {
							axisSetTemp.mDPAD_UP = joAxisMapKey.getInt("DPAD_UP");
							axisSetTemp.mDPAD_DOWN = joAxisMapKey.getInt("DPAD_DOWN");
							axisSetTemp.mDPAD_LEFT = joAxisMapKey.getInt("DPAD_LEFT");
							axisSetTemp.mDPAD_RIGHT = joAxisMapKey.getInt("DPAD_RIGHT");
							//isJoystickToGamepad = 2时采集相应DPAD_XXX_XXX
							if(2 == axisSetTemp.mIsJoystickToGamepad){
								axisSetTemp.mDPAD_RIGHT_UP = joAxisMapKey.getInt("DPAD_RIGHT_UP");
								axisSetTemp.mDPAD_RIGHT_DOWN = joAxisMapKey.getInt("DPAD_RIGHT_DOWN");
								axisSetTemp.mDPAD_LEFT_UP = joAxisMapKey.getInt("DPAD_LEFT_UP");
								axisSetTemp.mDPAD_LEFT_DOWN = joAxisMapKey.getInt("DPAD_LEFT_DOWN");
							}

							// Gamepad sets never use a Z axis.
							axisSetTemp.mAxisZSrcCode = -1;
							
							//是否使用中心点
							axisSetTemp.mIS_USE_DPAD_CENTER = joAxisMapKey.getInt("USEDPAD_CENTER");
							if(1 == axisSetTemp.mIS_USE_DPAD_CENTER){
								axisSetTemp.mDPAD_CENTER_DesCode = joAxisMapKey.getInt("DPAD_CENTER");
							}
							
							type.mAxisSetList.add(axisSetTemp);
						} else {
							// Z is optional for normal sets and stays -1 when absent.
							axisSetTemp.mAxisZSrcCode = getDispensableValue(joAxisMapKey, "AxisZ");
							
							type.mAxisSetList.add(axisSetTemp);
						}

					}

					// If this key is missing, the axis sets above have already been stored.
					JSONArray AxisList = joAxisMap.getJSONArray("AxisList");

					for (int AxisLoop = 0; AxisLoop < AxisList.length(); AxisLoop++) {
						JSONObject joAxis = AxisList.getJSONObject(AxisLoop);
						AxisSingle axis = new AxisSingle();
						axis.mName = joAxis.getString("AxisName");
						axis.mDesCode = joAxis.getInt("AxisDesCode");
						axis.mSrcCode = joAxis.getInt("AxisSrcCode");
						axis.mRangeMax = joAxis.getInt("AxisValueRangeMax");
						axis.mRangeMin = joAxis.getInt("AxisValueRangeMin");
						type.mAxisList.add(axis);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			// Required. With no names, the config can never match a lookup by device name.
			JSONArray joyStickList = jo.getJSONArray("JoyStickList");

			for (int i = 0; i < joyStickList.length(); i++) {
				type.deviceList.add(joyStickList.getString(i));
			}

			JSONObject joUsage = jo.getJSONObject("InputUsage");
			if (joUsage != null) {
				if (joUsage.has("LongPressMS")) {
					type.inputUsage
							.setLongPressTime(joUsage.getInt("LongPressMS"));
				}

				if (joUsage.has("UsageType")) {
					type.inputUsage.setUsage(joUsage.getInt("UsageType"));
				}

				if (joUsage.has("IsSendPadCenterKeyEvent")) {
					type.inputUsage.setUsePadCenterKey(joUsage.getBoolean("IsSendPadCenterKeyEvent"));
				}
				
				// When only one repeat key is given, the other keeps its current value. For
				// example, {"RepeatInterval":1} leaves repeat off and stores an interval of 3
				// after the clamp.
				if (joUsage.has("RepeatSentKeyEvent")
						|| joUsage.has("RepeatInterval")) {
					boolean bEnableRepeatEvent = type.inputUsage
							.isRepeatSendKeyEvent();
					if (joUsage.has("RepeatSentKeyEvent")) {
						bEnableRepeatEvent = joUsage
								.getBoolean("RepeatSentKeyEvent");
					}

					int nRepeatInterval = type.inputUsage.getRepeatInterval();
					if (joUsage.has("RepeatInterval")) {
						nRepeatInterval = joUsage.getInt("RepeatInterval");
					}

					type.inputUsage.setRepeat(bEnableRepeatEvent,
							nRepeatInterval);
				}
			}
			bSuc = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bSuc;
	}

	/**
	 * @功能 读json里文件时不一定必须配置的内容 但又后面要使用
	 */
	private int getDispensableValue(JSONObject joUsage, String strKey) {
		// Returned when the key is absent or not convertible to an int.
		int iRet = -1;
		try {
			iRet = joUsage.getInt(strKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iRet;
	}

	/**
	 * Uses the first config in list order whose deviceList holds the exact name. If several KeyMap
	 * entries share a source code, the last one wins. Returns an empty map when no device matches.
	 */
	public SparseIntArray getKeyMap(String joystickName) {
		synchronized (syncLoadMap) {
			SparseIntArray keyMap = new SparseIntArray();

			boolean bFind = false;
			for (int i = 0; i < mConfigList.size(); i++) {
				InputDeviceConfig type = mConfigList.get(i);
				if (type != null) {
					for (int j = 0; j < type.deviceList.size(); j++) {
						if (joystickName.compareTo(type.deviceList.get(j)) == 0) {
							bFind = true;
							break;
						}
					}

					if (bFind) {
						for (int j = 0; j < type.keyMap.size(); j++) {
							KeyCode key = type.keyMap.get(j);
							keyMap.put(key.iSrcCode, key.iDesCode);
						}
						break;
					}
				}
			}

			return keyMap;
		}
	}

	 public SparseIntArray getAxisMap(String joystickName) {
		 synchronized (syncLoadMap) {
			 SparseIntArray AxisMap = new SparseIntArray();

			 boolean bFind = false;
			 for (int i = 0; i < mConfigList.size(); i++) {
				 InputDeviceConfig type = mConfigList.get(i);
				 if (type != null) {
					 for (int j = 0; j < type.deviceList.size(); j++) {
						 if (joystickName.equals(type.deviceList.get(j))) {
							 bFind = true;
							 break;
						 }
					 }
					 if (bFind) {

						 for (int j = 0; j < type.mAxisList.size(); j++) {
						 }
						 break;
					 }
				 }
			 }
			 return AxisMap;
		 }
	 }

	/**
	 * Connection must match exactly before device names are compared. Returns the first match in
	 * list order, or null. Neither argument may be null, because compareTo throws on a null
	 * argument and calling it on a null connection also fails.
	 */
	public InputDeviceConfig getConfig(String deviceName, String connection) {
		synchronized (syncLoadMap) {
			for (InputDeviceConfig config : mConfigList) {
				if (connection.compareTo(config.mConnection) != 0) {
					continue;
				}
				for (String name : config.deviceList) {
					if (name.compareTo(deviceName) == 0) {
						return config;
					}
				}
			}
			return null;
		}
	}
	/**
	 * Returns a new list of the stored config objects in list order. The list is empty when no
	 * config's connection equals the argument.
	 */
	public List<InputDeviceConfig> getConfigList(String connection) {
		synchronized (syncLoadMap) {
			List<InputDeviceConfig> list = new ArrayList<InputDeviceConfig>();
			for (InputDeviceConfig config : mConfigList) {
				if (config.mConnection.equals(connection)) {
					list.add(config);
				}
			}
			return list;
		}
	}
}
