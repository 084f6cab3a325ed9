/*
 * Holds fixed SDK settings as static constants: platform and channel identifiers, version strings,
 * a callback object name and the endpoint addresses for payment, token, verification and balance
 * requests.
 */
package com.zenralia.sdk.pay.common;

public class MjConfig {
	public static final String gameObject = "ZenraliaCallback";
	public static final String appVersion = "3.0.0-3.00.0112.1112";
	public static final String sdkVersion = "1.0.1"; // sdk版本号，版本大版本.版本小版本.修改版本
	public static final String payPlatform = "2";// 支付平台
	public static final String payChannel = "7";// 接入方标识，渠道标识
	public static final String payReleaseChannel = "000";// 接入方的渠道标识

	/**
	 * The payment endpoints share one host and differ only in the api query parameter, which
	 * selects the SDK, test or app variant of the operation.
	 */
	public static final String urlPayMobi = "https://mall.api.shop.example/api?api=consume.vsdk.paymobi";
	public static final String urlPayMobi_Test = "https://mall.api.shop.example/api?api=consume.vsdkd.paymobi";// 测试地址(接入sdk时调用)
	public static final String urlPayMobiForMjApp = "https://mall.api.shop.example/api?api=consume.v3.paymobi";
	public static final String urlPayModouForMjApp = "https://mall.api.shop.example/api?api=consume.v3.paymodou";

	public static final String urlVerification = "https://open.shop.example/api/developer/merchantverify";
	public static final String urlGetPayToken = "https://mall.api.shop.example/api?api=consume.vsdk.paytoken";
	public static final String urlGetBalance = "https://mall.api.shop.example/api/?api=user.getInfo"; // 获取魔币余额
	/**
	 * Unlike the other fields here this one is not final, so any code in the process can reassign
	 * it at runtime.
	 */
	public static String apiChar = "=EA7JlmwiJQrEPAAUX3BDjD8sGhKlseX5ZIa2oFjUS4J";
	public static final String dates = "163616465626062";
}
