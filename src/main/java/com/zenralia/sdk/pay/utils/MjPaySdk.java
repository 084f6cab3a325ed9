package com.zenralia.sdk.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import java.util.HashMap;

public class MjPaySdk {

	private static final String TAG = "MjPaySdk";
	/**
	 * Created lazily by getInstance. The private constructor means this is the only instance, so
	 * the apiChar reversal runs once.
	 */
	private static MjPaySdk instance = null;
	/**
	 * These three static credentials stay empty until mjMerchantVerification reads them, and every
	 * later MjHttp call reuses them.
	 */
	private static String mMerchantId = "";
	private static String mAppId = "";
	private static String mAppKey = "";
	public static boolean mIsStart = false;
	private MjPaySdkCallBack callback;
	private MjPaySdkInnerCallBack innerCallBack;
	private String mUserid = "";
	/**
	 * Only onVerifyCallback with "11000" sets this to true, and no shown code sets it back to
	 * false.
	 */
	private boolean mIsVerify = false;
	/**
	 * Filled only by syncMjAppInfo, and read by mjAppAutoLogin and syncMjAppLoginState.
	 */
	private String mjAppUid = "";

	/**
	 * Lazy creation with no locking. The first call also runs the constructor, which reverses
	 * MjConfig.apiChar.
	 */
	public static MjPaySdk getInstance() {
		if (instance == null) {
			instance = new MjPaySdk();
		}
		return instance;
	}

	private MjPaySdk() {
		mIsStart = true;
		// apiChar 以反转形式保存，首次创建时还原
		MjConfig.apiChar = new StringBuilder(MjConfig.apiChar).reverse()
				.toString();
	}

	public interface MjPaySdkCallBack {
		public void mjVerifyCallback(String msg);

		public void mjLoginCallback(String msg, String userid);

		public void mjGetPayTokenCallback(String msg, String data);

		public void mjPayCallback(String msg);

		public void mjGetBalanceCallback(String msg);

		public void mjFailedDetailsCallback(String json);
	}

	public void syncMjAppInfo(Intent intent) {
		String mjAppUidTemp = MjPaySdkUtil.getUidFromIntent(intent);
		// An empty result keeps the previous uid. getUidFromIntent returns "" for a null intent,
		// for a missing "glassversion" extra, or for uid "-1".
		if (mjAppUidTemp != null && !"".equals(mjAppUidTemp)) {
			mjAppUid = mjAppUidTemp;
		}
	}

	public void setCallback(MjPaySdkCallBack callback) {
		this.callback = callback;
	}

	public void mjMerchantVerification(Context mContext) {
		// A missing meta-data key yields "". The verification result is known only after
		// onVerifyCallback runs.
		mMerchantId = MjPaySdkUtil.getCustomMetaData(mContext,
				"DEVELOPER_MERCHANT_ID");
		mAppId = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_ID");
		mAppKey = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_KEY");
		MjHttp.getInstance(mContext).merchantVerification(mMerchantId, mAppId,
				mAppKey);
	}

	public interface MjPaySdkInnerCallBack {
		public void mjGetPayTokenValidationCallback(boolean isSuccess);
	}

	public MjPaySdkInnerCallBack getInnerCallBack() {
		return innerCallBack;
	}

	/**
	 * If verification fails, "11003" is reported. If it passes but no user is logged in, "10001"
	 * is reported. Both failures return with empty data and start no activity.
	 */
	public void mjGetPayToken(Context context, String sum,String screenType, String clientOrder) {
		String code = "";
		if (!mIsVerify) {
			code = "11003";
			if (callback != null) {
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjGetPayTokenCallback(code, "");
			}
			return;
		}
		// get result
		innerCallBack = new MjPaySdkInnerCallBack() {
			@Override
			public void mjGetPayTokenValidationCallback(boolean isContinue) {
				if (isContinue) {
					// 验证成功继续
					MjHttp.getInstance(context).getPayToken(mMerchantId, mAppId,
							mAppKey, mUserid, sum, clientOrder );
				} else {
					// 回调取消
					if (callback != null) {
						callback.mjGetPayTokenCallback("14002", "");
					}
				}
			}
		};
		// /启动界面
		// start activity
		Intent intent = new Intent();
		// Only "1" or "2" are forwarded as the screenType extra. null or any other value, for
		// example "3", opens ZenraliaPayValidationSingleActivity with no screenType extra.
		if (screenType!=null&&("1".equals(screenType)||"2".equals(screenType))) {
			intent.putExtra("screenType", screenType);
			intent.setClass(context.getApplicationContext(),ZenraliaPayValidationActivity.class);
		}else {
			intent.setClass(context.getApplicationContext(),ZenraliaPayValidationSingleActivity.class);
		}
		intent.putExtra("sum", sum);
		context.startActivity(intent);
	}

	/**
	 * Uses the same two gates as mjGetPayToken and adds a payToken check. Only the empty string
	 * gives "12001"; a null token reaches payMobi unchanged.
	 */
	public void mjPayMobi(Context mContext, String modou, String serviceArea,
			String payToken, String client_order) {
		String code = "";
		if (!mIsVerify) {
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		// payToken参数验证
		if ("".equals(payToken)) {
			code = "12001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payMobi(mMerchantId, mAppId, mAppKey,
				mUserid, modou, serviceArea, payToken, client_order);
	}

	/**
	 * Passes the parameter map through without checking it, after the verification and login
	 * gates.
	 */
	public void mjPayMobiV1(Context mContext, HashMap<String, String> parameter) {
		String code = "";
		if (!mIsVerify) {
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payMobiForMjApp(mMerchantId, mAppId,
				mAppKey, mUserid, parameter);
	}

	/**
	 * Uses the same gates as mjPayMobiV1 but sends the map to payModouForMjApp.
	 */
	public void mjPayModouV1(Context mContext, HashMap<String, String> parameter) {
		String code = "";
		if (!mIsVerify) {
			code = "11003";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		if ("".equals(mUserid)) {
			code = "10001";
			if (callback != null) {
				callback.mjPayCallback(code);
			}
			return;
		}
		MjHttp.getInstance(mContext).payModouForMjApp(mMerchantId, mAppId,
				mAppKey, mUserid, parameter);
	}

	/**
	 * Returns silently when the merchant is unverified, whereas the login calls report "11003".
	 */
	public void mjCallRegister(Context mContext) {
		if (!mIsVerify) {
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext,
				"com.cyveto.mj.user.activity.SdkRegisterActivity", false);
	}

	/**
	 * The false argument is isUnity, so the install notice omits Unity handling when the app
	 * package is missing.
	 */
	public void mjCallSingleLogin(Context mContext) {
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext,
				"com.cyveto.mj.user.activity.SdkSingleLoginActivity", false);
	}

	public void mjCallDoubleLogin(Context mContext) {
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		MjPaySdkUtil.startMjAppActivity(mContext,
				"com.cyveto.mjgl.pubblico.layout.SdkDoubleLoginActivity",
				false);

	}

	/**
	 * A null uid is stored as "" so that mjCheckLogin reports logged out. No callback fires here.
	 */
	public void mjAutoLogin(String uid) {
		mUserid = uid == null ? "" : uid;
	}

	/**
	 * Uses the same logic as syncMjAppLoginState.
	 */
	@Deprecated
	public void mjAppAutoLogin() {
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		// 为空返回无用户id
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			String code = "10001";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
	}

	/**
	 * Reads the uid captured earlier by syncMjAppInfo. A non-empty uid goes through
	 * onLoginCallback, which sets mUserid and reports "10000".
	 */
	public void syncMjAppLoginState() {
		if (!mIsVerify) {
			String code = "11003";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
		// 为空返回无用户id
		if (mjAppUid != null && !"".equals(mjAppUid)) {
			onLoginCallback(mjAppUid);
		} else {
			String code = "10001";
			if (callback != null) {
				callback.mjLoginCallback(code, "");
			}
			return;
		}
	}


	// 检测是否登陆
	public boolean mjCheckLogin() {
		// mUserid can be null only if onLoginCallback received null.
		if (mUserid != null && !"".equals(mUserid)) {
			return true;
		} else {
			return false;
		}
	}

	// 退出登录
	public boolean mjLoginOut() {
		mUserid = "";
		return true;
	}

	// 获取魔币余额接口
	public void mjGetBalance(Context mContext) {
		// Sends mUserid even when it is "", and is not gated on verification.
		MjHttp.getInstance(mContext).getBalance(mUserid);
	}

	public void onLoginCallback(String uid) {
		mUserid = uid;
		if (callback != null) {
			callback.mjLoginCallback("10000", uid);
		}
	}

	/**
	 * code must not be null, because equals is called on it. Every code is forwarded, whether or
	 * not it is "11000".
	 */
	public void onVerifyCallback(String code) {
		if (code.equals("11000")) {
			mIsVerify = true;
		}
		if (callback != null) {
			callback.mjVerifyCallback(code);
		}

	}

	public void mjGetPayTokenCallback(String code, String data) {
		if (callback != null) {
			callback.mjGetPayTokenCallback(code, data);
		}
	}

	public void onPayCallback(String code) {
		if (callback != null) {
			callback.mjPayCallback(code);
		}
	}

	public void onGetBalanceCallback(String result) {
		if (callback != null) {
			callback.mjGetBalanceCallback(result);
		}
	}

	public void mjFailedDetailsCallback(String json) {
		// Forwards only non-empty JSON; null or "" is logged instead.
		if (json != null && !"".equals(json)) {
			if (callback != null) {
				callback.mjFailedDetailsCallback(json);
			}
		} else {
			Log.i(TAG, "mjFailedDetailsCallback json == null");
		}

	}

}
