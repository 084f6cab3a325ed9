/*
 * Provides static helpers used by the SDK: reading a uid from a launching intent, reading manifest
 * meta-data and the version name, converting dip to px, mapping result codes to messages, and
 * opening activities in an external app. startMjAppActivity asks checkMjApp which of two package
 * names is installed. If neither is installed, it opens an in-SDK validation activity with msgKey
 * "installation". Otherwise it starts AIDLService and then an explicit VIEW intent carrying the
 * caller's package name. PackageManager failures are caught and printed, and callers receive ""
 * defaults.
 */
package com.zenralia.sdk.pay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

public class MjPaySdkUtil {
	/**
	 * 从mojing app启动的本app数据
	 * 
	 * @param intent
	 * @return
	 */
	public static String getUidFromIntent(Intent intent) {
		if (intent == null) {
			return "";
		}
		String glassversion = intent.getStringExtra("glassversion");
		String uid = "";
		// The uid is read only when a non-empty "glassversion" extra is present. A missing uid or
		// "-1" becomes "".
		if (glassversion != null && !"".equals(glassversion)) {
			uid = intent.getStringExtra("uid");
			if (uid == null || "-1".equals(uid)) {
				uid = "";
			}
		}
		return uid;
	}

	/**
	 * 读取在AndroidManifest.xml中配置的自定义元数据
	 * 
	 * @param context
	 * @param metadataKey
	 *            用户自定义<meta-data android:name="DEVELOPER_MERCHANT_ID" android:value=
	 *            "1" />中的name
	 * @return
	 */
	public static String getCustomMetaData(Context context, String metadataKey) {
		String metadataValue = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data. The resulting exception is
			// caught and "" is returned. Non-string values come back via toString, for example the
			// integer 1 becomes "1".
			Object obj = applicationInfo.metaData.get(metadataKey);
			if (obj != null) {
				metadataValue = obj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return metadataValue;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel. For example, 11 dip at density
		// 1.5 gives 16.5 + 0.5 = 17.0, which becomes 17.
		return (int) (dipValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Stays "" if the lookup throws.
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String buildPayMsg(String sum) {
		return MjI18N.getInstance().getPayMsgI18NString(sum);
	}

	public static String translateCodeToString(String code) {
		String result = "";
		// null gives "". An unlisted code is returned unchanged, for example "99999" gives
		// "99999".
		if (code == null) {
			result = "";
		} else if (code.equals("00000")) {
			result = "网络异常";
		} else if (code.equals("10000")) {
			result = "登录成功";
		} else if (code.equals("10001")) {
			result = "用户未登录";
		} else if (code.equals("11000")) {
			result = "商户验证成功";
		} else if (code.equals("11001")) {
			result = "商户验证失败";
		} else if (code.equals("11002")) {
			result = "商户验证参数错误或请求过期";
		} else if (code.equals("11003")) {
			result = "商户未验证";
		} else if (code.equals("12000")) {
			result = "支付成功";
		} else if (code.equals("12001")) {
			result = "支付失败";
		} else if (code.equals("12002")) {
			result = "魔豆不足";
		} else if (code.equals("12003")) {
			result = "魔币不足";
		} else if (code.equals("12004")) {
			result = "测试支付成功";
		} else if (code.equals("13000")) {
			result = "获取数据成功";
		} else if (code.equals("13001")) {
			result = "获取数据失败";
		} else if (code.equals("14000")) {
			result = "获取token成功";
		} else if (code.equals("14001")) {
			result = "获取token失败";
		} else if (code.equals("14002")) {
			result = "用户取消支付操作";
		} else {
			result = code;
		}
		return result;
	}

	public static void startMjAppActivity(Context context,
			String activityName, boolean isUnity) {
		if (context == null) {
			return;
		}
		if (activityName == null || "".equals(activityName)) {
			return;
		}
		// checkMjApp returns null when neither package is installed, so the notice receives a null
		// packageName.
		String packageName = checkMjApp(context);
		if (packageName == null || "".equals(packageName)) {
			notifyTheInstallation(context, packageName, activityName, isUnity);
			return;
		}

		// The service is started before the activity launch, whether or not the launch later
		// succeeds.
		context.getApplicationContext().startService(
				new Intent(context.getApplicationContext(), AIDLService.class));
		try {
			Intent mIntent = new Intent();
			// 跨应用启动activity
			// MJ应用包名，activity全名
			ComponentName comp = new ComponentName(packageName, activityName);
			mIntent.setComponent(comp);
			// 动作
			mIntent.setAction("android.intent.action.VIEW");
			// 传入当前应用包名
			mIntent.putExtra("packageName", context.getPackageName());

			// An exception, such as the named activity being absent from the installed package, is
			// caught and printed without reaching the caller.
			context.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*****
	 * 显示MJ的安装提示
	 * 
	 * @param context
	 *            activity的现时的上下文
	 * @param packageName
	 *            MJ 的包名
	 * @param activityName
	 *            MJ指定的登录注册的activity名称
	 * @param isUnity
	 *            true unity平台
	 */

	private static void notifyTheInstallation(Context context,
			String packageName, String activityName, boolean isUnity) {
		if (activityName == null) {
			return;
		}
		Class<?> clazz = null;
		// The register and single-login names map to the single validation activity, and the
		// double-login name maps to ZenraliaPayValidationActivity.
		if (activityName.contains("SdkRegisterActivity")) {
			clazz = ZenraliaPayValidationSingleActivity.class;
		} else if (activityName.contains("SdkSingleLoginActivity")) {
			clazz = ZenraliaPayValidationSingleActivity.class;
		} else if (activityName.contains("SdkDoubleLoginActivity")) {
			clazz = ZenraliaPayValidationActivity.class;
		}

		String msgKey = "installation";
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(), clazz);
		// The "installation" key tells the opened validation activity which message to show.
		intent.putExtra("msgKey", msgKey);
		intent.putExtra("isUnity", isUnity);

		context.startActivity(intent);

	}

	/*****
	 * 检测MJ默认的包名应用是否安装，安装了返回包名
	 * 
	 * @param context
	 * @return null:没有安装 包名：已安装
	 */
	private static String checkMjApp(Context context) {
		// Tries the first package name and then the ".mini" variant. The first one installed is
		// returned, or null if neither is installed.
		String zenraliaPackageName = "com.cyveto.mj";
		try {
			context.getPackageManager().getApplicationInfo(zenraliaPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			zenraliaPackageName = "com.cyveto.mj.mini";
			try {
				context.getPackageManager().getApplicationInfo(
						zenraliaPackageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				zenraliaPackageName = null;
			}

		}
		return zenraliaPackageName;
	}

	/****
	 * 跳到MJ下载页面
	 * 
	 * @param context
	 *            activity的现时的上下文
	 */
	public static void downloadMjApp(Context context) {
		// Opens a fixed web address through ACTION_VIEW, so the system picks the handling app,
		// usually a browser.
		Uri uri = Uri.parse("http://mj.zenralia.cn/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);

	}
}
