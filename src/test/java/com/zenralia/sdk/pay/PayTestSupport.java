package com.zenralia.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.cyveto.zenralia.input.InputTestSupport;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import payserver.PayServer;

/** A host's view of the pay SDK: the app meta-data, a fresh SDK and every callback it gets. */
public class PayTestSupport implements MjPaySdk.MjPaySdkCallBack {
	public final List<String> results = new CopyOnWriteArrayList<String>();

	/** Starts the SDK as a host app does, with the pay server stand-in back at unpaid. */
	public static MjPaySdk startSdk(PayTestSupport callback, String appId) throws Exception {
		InputTestSupport.resetSingletons();
		ReflectionHelpers.setStaticField(MjPaySdk.class, "instance", null);
		ReflectionHelpers.setStaticField(MjHttp.class, "mInstance", null);
		PayServer.start();
		PayServer.reset();
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("DEVELOPER_MERCHANT_ID", "m1");
		metaData.putString("DEVELOPER_APP_ID", appId);
		metaData.putString("DEVELOPER_APP_KEY", "k1");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.setCallback(callback);
		return sdk;
	}

	/** Verified by the server; logged in as u1 when login is true. */
	public static MjPaySdk startVerifiedSdk(PayTestSupport callback, boolean login) throws Exception {
		MjPaySdk sdk = startSdk(callback, "a1");
		PayServer.acceptMerchant("m1");
		sdk.mjMerchantVerification(RuntimeEnvironment.getApplication());
		callback.await("verify 11000");
		if (login) {
			sdk.mjAutoLogin("u1");
		}
		callback.results.clear();
		return sdk;
	}

	/** Waits, running the main looper, until a result starting with this text came back. */
	public String await(String prefix) throws Exception {
		final String[] found = new String[1];
		InputTestSupport.waitFor(() -> {
			for (String result : results) {
				if (result.startsWith(prefix)) {
					found[0] = result;
					return true;
				}
			}
			return false;
		});
		if (found[0] == null) {
			throw new AssertionError("no " + prefix + " in " + results);
		}
		return found[0];
	}

	public void mjVerifyCallback(String msg) {
		results.add("verify " + msg);
	}

	public void mjLoginCallback(String msg, String userid) {
		results.add("login " + msg + " " + userid);
	}

	public void mjGetPayTokenCallback(String msg, String data) {
		results.add("token " + msg + " " + data);
	}

	public void mjPayCallback(String msg) {
		results.add("pay " + msg);
	}

	public void mjGetBalanceCallback(String msg) {
		results.add("balance " + msg);
	}

	public void mjFailedDetailsCallback(String json) {
		results.add("failed " + json);
	}
}
