/*
 * Normal-mode backend that turns protocol names into device factories and runs the connect
 * sequence. The sequence is: load the config, configure every registered factory, then register
 * the activity callback and start the connection. Factories must be added with AddProtocal before
 * Connect to be configured. mbIsConnect is guarded by objSyncIsConnect, a lock shared with
 * ReloadConfig, so a reload cannot interleave with a connect. A reload only acts while connected.
 */
package com.cyveto.zenralia.input;

import android.app.Activity;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.base.ZenraliaInputDeviceFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

public class ZenraliaInputManagerForNormal extends ZenraliaInputManagerBaseClass {

	@Override
	protected boolean Connect(Activity activity)
	{
		// The no-argument Connect runs only after the activity callback is set; if setCallback
		// fails, nothing connects and false is returned.
		boolean bFlag = true;
		if(setCallback(activity)){
			Connect();
		}else{
			bFlag = false;
		}
		return bFlag;
	}

	public void AddProtocal(String strProtocol) {
		// Unknown names add no Bluetooth factory.
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			AddDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal add protocal:" + strProtocol);
		}
		// isUseOvernet is always true, so every AddProtocal call, whatever the name, also adds the
		// over-net factory. RemoveProtocal never removes it.
		boolean isUseOvernet = true;
		if(isUseOvernet) {
			AddDeviceFactory(ZenraliaInputDeviceFactoryOverNet.getZenraliaOverNetFactory());
		}
	}

	public void RemoveProtocal(String strProtocol)
	{
		if(ZenraliaInputManager.Protocol_Bluetooth.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory());
		}
		else if(ZenraliaInputManager.Protocol_Bluetooth_BLE.equals(strProtocol))
		{
			RemoveDeviceFactory(ZenraliaBluetoothFactoryBLE.getZenraliaBluetoothFactory());
			ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal remove protocal:" + strProtocol);
		}
	}

	public void Connect(Activity activity, String configfile)
	{
		synchronized (objSyncIsConnect)
		{
			ZenraliaSDK.LogTrace("MojingInputManagerForNormal::Connect>>>>>>>>>>>");
			// Blocks a second Connect until the flag is cleared.
			if(mbIsConnect)
			{
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect call connect again without calling disconnect<<<<<<<<<");
				return;
			}
			// Set before the enable check, so even when input is disabled the manager counts as
			// connected, and later Connect calls return early.
			mbIsConnect = true;
			mInitActivity = activity;
			ParseMetaData(activity);
			if(isEnableInputManager)//判断开始是否enable 标示
			{
				//加载defaultconfig
				super.loadConfigFile( configfile, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL );
				//调用子类的config
				for(ZenraliaInputDeviceFactory factory : mFactoryList)
				{
					// Runs after the config load, so each factory sees the loaded mapping.
					factory.ConfigFactory();
				}

				Connect(activity);
				ZenraliaSDK.LogTrace("ZenraliaInputManagerForNormal::Connect activity: " + activity.getComponentName());
				ZenraliaSDK.LogTrace("MojingInputManagerForNormal::Connect<<<<<<<<<<");
			}
		}
	}

	protected boolean ReloadConfig(String configfile) {
		synchronized (objSyncIsConnect) {
			if (mbIsConnect) {
				ZenraliaInputConfig oConfig = ZenraliaInputConfig.getZenraliaInputConfig();
				// The user file is loaded after the defaults with the same map type, so its
				// entries are applied second. Nothing loads while disconnected, yet true is still
				// returned.
				oConfig.LoadMap(configfile, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);//先加载默认的文件
				// 再次加载自定义的文件
				if (null != mUserConfigFile && !mUserConfigFile.isEmpty()) {
					oConfig.LoadMap(mUserConfigFile, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL);
				}
			}
		}

		return true;
	}
}
