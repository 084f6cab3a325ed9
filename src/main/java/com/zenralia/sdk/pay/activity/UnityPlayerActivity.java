/*
 * Records in a static flag that the engine bridge activity has been created. It relays pay results
 * to the engine as messages sent to the game object named by MjConfig.gameObject, with one message
 * name for each kind of result.
 */
package com.zenralia.sdk.pay.activity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.utils.MjPaySdk;

/**
 * Engine bridge host: when it runs instead of MjPaySdk, pay results go to the engine's
 * MjConfig.gameObject as messages.
 */
public class UnityPlayerActivity extends Activity {
	/**
	 * Set in onCreate and never cleared, so isStart stays true for the rest of the process once
	 * any instance has been created.
	 */
	private static boolean mIsStart = false;
	/**
	 * A single shared instance, returned by getInnerCallBack, that forwards the token validation
	 * answer as the string "true" or "false".
	 */
	private static MjPaySdk.MjPaySdkInnerCallBack mInnerCallBack = new MjPaySdk.MjPaySdkInnerCallBack() {
		@Override
		public void mjGetPayTokenValidationCallback(boolean isContinue) {
			unitySendMessage("MjGetPayTokenValidationCallback", String.valueOf(isContinue));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsStart = true;
	}

	public static boolean isStart() {
		return mIsStart;
	}

	public static void onVerifyCallback(String code) {
		unitySendMessage("MjVerifyCallback", code);
	}

	public static void onLoginCallback(String uid) {
		unitySendMessage("MjLoginCallback", uid);
	}

	public static void unitySendMessage(String method, String result) {
		// MjConfig.gameObject must already hold the engine object's name before any result is
		// sent.
		UnityPlayer.UnitySendMessage(MjConfig.gameObject, method, result);
	}

	public static MjPaySdk.MjPaySdkInnerCallBack getInnerCallBack() {
		return mInnerCallBack;
	}
}
