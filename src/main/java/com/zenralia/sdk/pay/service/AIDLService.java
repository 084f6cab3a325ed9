/*
 * Android bound service that gives each binding client an IAIDLService binder. Login results
 * arriving through it are passed to the first running host among MjPaySdk and three activities,
 * checked in a fixed order.
 */
package com.zenralia.sdk.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.utils.MjPaySdk;

public class AIDLService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind creates a new stub, and the stub keeps no state between calls.
		return new ImplAIDLService();
	}

	public class ImplAIDLService extends IAIDLService.Stub {

		@Override
		public void registerCallback(String appPackageName) throws RemoteException {
			// Only logs; the package name passed in is not stored.
			Log.d("test2", "registerCallback");
		}

		@Override
		public void loginCallback(String parmInfo) throws RemoteException {
			// Forward the login result to whichever host is currently running
			if (MjPaySdk.mIsStart) {
				// MjPaySdk takes precedence, then the activities in the order listed; only the
				// first started host gets the result, and if none is started the result is
				// dropped.
				MjPaySdk.getInstance().onLoginCallback(parmInfo);
			} else if (UnityPlayerActivity.isStart()) {
				UnityPlayerActivity.onLoginCallback(parmInfo);
			} else if (ZenraliaActivity.isStart()) {
				ZenraliaActivity.onLoginCallback(parmInfo);
			} else if (ZenraliaDaydreamActivity.isStart()) {
				ZenraliaDaydreamActivity.onLoginCallback(parmInfo);

			}
		}
	}
}
