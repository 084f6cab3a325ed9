/*
 * Sends the pay SDK's server requests (merchant verification, pay-token fetch, coin payments and
 * balance lookup) through AQuery ajax calls. Each request builds its parameters and adds an MD5
 * sign over chosen values plus a key that generateKey derives from an AES-decrypted config string.
 * When MjPaySdk.mIsStart is set, replies go to MjPaySdk. Otherwise they go to whichever of three
 * Unity-hosting activity types the stored Context is, through static callbacks or
 * unitySendMessage. The request methods return void, so results arrive only through those
 * callbacks, mostly as short numeric code strings.
 */
package com.zenralia.sdk.pay.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.common.MjConfig;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MjHttp {
	
	/**
	 * Shared instance. Once it is set, later getInstance calls ignore their Context, so the first
	 * caller's Context decides which activity receives callbacks and Unity messages.
	 */
	private static MjHttp mInstance;
	private Context mContext;
	
	/**
	 * The constructor is public, so callers can also build separate instances, each holding its
	 * own Context.
	 */
	public MjHttp(Context context){
		this.mContext = context;
	}
	
	/**
	 * Lazy and unsynchronized: two threads calling this first at the same moment could each build
	 * an instance.
	 */
	public static MjHttp getInstance(Context context){
		if(null == mInstance){
			mInstance = new MjHttp(context);
		}
		return mInstance;
	}

	/**
	 * Reports through onVerifyCallback: 11000 when the server accepts, 11001 when its msg equals
	 * one fixed rejection text, 11002 for other rejections or blank input, and 00000 when no JSON
	 * arrives or parsing throws before a code is set.
	 */
	public void merchantVerification(String merchantId, String appId, String appKey) {
		if(merchantId == null || appId == null || appKey == null || "".equals(merchantId) || "".equals(appId)
				|| "".equals(appKey)) {
			// Null or empty credentials fail here without any request; in the non-started branch,
			// a Context of none of the three activity types gets no callback.
			String code = "11002";
			if(MjPaySdk.mIsStart){
				MjPaySdk.getInstance().onVerifyCallback(code);
			}else{
				if (mContext instanceof UnityPlayerActivity) {
					UnityPlayerActivity.onVerifyCallback(code);
				}else if(mContext instanceof ZenraliaActivity){
					ZenraliaActivity.onVerifyCallback(code);
				}else if(mContext instanceof ZenraliaDaydreamActivity){
					ZenraliaDaydreamActivity.onVerifyCallback(code);
				}
			}
			return;
		}
		AQuery aq = new AQuery(mContext);
		List<String> keysList = new ArrayList<String>();
		
		keysList.add("merchant_no");
		keysList.add("package_name");
		keysList.add("app_appid");
		keysList.add("app_appkey");
		
		List<String> valuesList = new ArrayList<String>();
		valuesList.add(merchantId);
		valuesList.add(getPackageName());
		valuesList.add(appId);
		valuesList.add(appKey);
		
		// Joins the four values in list order with a trailing &, e.g. merchant "m", package "p",
		// appId "a", key "k" give "m&p&a&k&".
		String verify = "";
		int size = valuesList.size();
		for(int i = 0; i < size; i++){    		
			verify = verify + valuesList.get(i) + "&";
		}
		
		keysList.add("open_verify");
		// Drops the trailing &, giving "m&p&a&k"; the list always holds four values, so the string
		// is never empty here.
		String vv =  verify.substring(0, verify.length() - 1);
		// Hashes the joined values, the mode-0 key and the device's current yyyy-MM-dd date, so
		// the signature changes from one local calendar day to the next.
		valuesList.add(MD5Util.MD5(vv + generateKey(0) + getDate()));
		
		// Builds a JSON object by hand, pairing keys and values by index, so both lists must keep
		// the same length and order.
		String openId = "{";
		size = keysList.size();
		for(int i = 0; i < size; i++){    		
			openId = openId + "\"" + keysList.get(i) + "\":\"" + valuesList.get(i) + "\",";
		}
		// Removes the final comma before closing the brace.
		openId = openId.substring(0, openId.length() - 1) + "}";

		Map<String, Object> params = new HashMap<String, Object>();
		
		// The whole JSON text travels in the single form field open_id after urlEncode.
		params.put("open_id", urlEncode(openId));
		
		String url = "https://open.payservice.example/api/developer/merchantverify";
		
		aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
            	// The code starts as 00000 and stays so when the reply is null or a JSONException
            	// is thrown before a code is assigned.
            	String code = "00000";
            	String failedJson = "";
                if(jsonObject != null){
                	try{
                		boolean result = jsonObject.getBoolean("status"); 
                		if(result){
                			code = "11000";
                		}else{
                			String msg = jsonObject.getString("msg");
                			if(msg.equals("验证不通过")){
                				code = "11001";
                			}else{
                				code = "11002";
                			}
                			// Only rejections fill failedJson; on success it stays empty but is
                			// still delivered below.
                			failedJson = jsonObject.toString();
                		}
                	}catch(JSONException e){
                		e.printStackTrace();
                	}
                }else{
                	code = "00000";
                }
                // The failure-detail message is sent right after the code, on both routes.
                if(MjPaySdk.mIsStart){
                	MjPaySdk.getInstance().onVerifyCallback(code);
                	MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
                }else{
                	if (mContext instanceof UnityPlayerActivity) {
                		UnityPlayerActivity.onVerifyCallback(code);
                		sendMessageUnity("MjFailedDetailsCallback", failedJson);
    				}else if(mContext instanceof ZenraliaActivity){
    					ZenraliaActivity.onVerifyCallback(code);
    					sendMessageUnity("MjFailedDetailsCallback", failedJson);
    				}else if(mContext instanceof ZenraliaDaydreamActivity){
    					ZenraliaDaydreamActivity.onVerifyCallback(code);
    					sendMessageUnity("MjFailedDetailsCallback", failedJson);
    				}
                }
            }
        });
	}
	
	/**
	 * Sends the values as an unencoded GET query. Success gives 14000 plus the reply's data
	 * string; status false gives 14001 with the full reply as failure detail.
	 */
	public void getPayToken(String mMerchantId, String mAppId, String mAppKey, String uid, String sum, String clientOrder){
		AQuery aq = new AQuery(mContext);
		StringBuffer parameter = new StringBuffer();
		parameter.append("merchant_no=").append(mMerchantId);
		parameter.append("&package_name=").append(getPackageName());
		parameter.append("&app_appid=").append(mAppId);
		parameter.append("&app_appkey=").append(mAppKey);
		parameter.append("&orderno=").append(clientOrder);
		parameter.append("&userid=").append(uid);
		parameter.append("&amount=").append(sum);
		StringBuffer parameterSign = new StringBuffer();
		// The sign concatenates the same values as the query, in the same order and with no
		// separators, followed by the mode-1 key.
		parameterSign.append(mMerchantId).append(getPackageName()).append(mAppId).append(mAppKey).append(clientOrder).append(uid).append(sum).append(generateKey(1));
		parameter.append("&sign=").append(MD5Util.MD5(parameterSign.toString()));

		String url = "https://mall.api.payservice.example/api?api=consume.vsdk.paytoken";
		url += "&"+parameter.toString();

		aq.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				String code = "00000";
				String data = "";
				String failedJson = "";

				if(jsonObject != null) {
					try {
						boolean result = jsonObject.getBoolean("status");
						if (result) {
							code = "14000";
							data = jsonObject.getString("data");
						} else {
							code = "14001";
							failedJson = jsonObject.toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// On the Unity route the token data is sent before the code, so a receiver
				// reacting to the code message already has the data.
				if(MjPaySdk.mIsStart){
					MjPaySdk.getInstance().mjGetPayTokenCallback(code,data);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else{
					sendMessageUnity("MjGetPayTokenData", data);
					sendMessageUnity("MjGetPayTokenCallback", code);
					sendMessageUnity("MjFailedDetailsCallback", failedJson);
				}
			}
		});

	}
	
	/**
	 * Pays with coins using a token from getPayToken and reports 12000–12004 or 00000 through
	 * onPayCallback or the MjPayCallback message.
	 */
	public void payMobi(String merchantId, String appId, String appKey,String uid,String modou,String serviceArea,String payToken,String clientOrder){
		AQuery aq = new AQuery(mContext);
		// Seconds since the epoch, cut to int. The same value goes into both the query and the
		// sign, so they match.
		int time = (int)(System.currentTimeMillis() / 1000);
		
		String mobile = "13200000000";

		StringBuffer sb = new StringBuffer();
		sb.append("uid=").append(uid);
		sb.append("&mobi=").append(modou);
		sb.append("&mobile=").append(mobile);
		sb.append("&version=").append("3.0.0-3.00.0112.1112");
		sb.append("&remark=").append("");
		sb.append("&platform=").append("2");
		sb.append("&channel=").append("7");
		sb.append("&appid=").append(appId);
		sb.append("&release_channel=").append("000");
		sb.append("&time=").append(time);

		sb.append("&merchantid=").append(merchantId);
		sb.append("&appkey=").append(appKey);
		sb.append("&package_name=").append(getPackageName());
		sb.append("&sdk_version=").append("1.0.1");
		sb.append("&server_name=").append(serviceArea);

		sb.append("&paytoken=").append(payToken);
		sb.append("&client_order=").append(clientOrder);


		StringBuffer sbCode = new StringBuffer();
		// The sign covers only time, uid, coin amount, mobile, version, platform "2", appId and
		// the mode-1 key. The merchant, token, order and server fields are sent unsigned.
		sbCode.append(time).append(uid).append(modou).append(mobile).append("3.0.0-3.00.0112.1112");
		sbCode.append("2").append(appId).append(generateKey(1));
		sb.append("&sign=").append(MD5Util.MD5(sbCode.toString()));
		String url = "https://mall.api.payservice.example/api?api=consume.vsdk.paymobi";
		
		// When the DEVELOPER_APP_ID meta-data equals this fixed value, the request goes to the
		// vsdkd endpoint instead of vsdk.
		String debug = MjPaySdkUtil.getCustomMetaData(mContext, "DEVELOPER_APP_ID");
		if(debug.equals("DEBUG_APP_ID_PLACEHOLDER")){
			url = "https://mall.api.payservice.example/api?api=consume.vsdkd.paymobi";
		}
		
		url += "&"+sb.toString();

		aq.ajax(url,JSONObject.class,new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				String code = "00000";
				String failedJson = "";
				if(jsonObject != null) {
					try {
						boolean result = jsonObject.getBoolean("status");
						// message is read before status is checked. A reply without it throws
						// JSONException, and the code stays 00000.
						String msg = jsonObject.getString("message");
						// Order of checks: 12004 for success with one fixed message, 12000 for
						// other successes, 12002 and 12003 for two fixed shortage messages, and
						// 12001 with failure detail for anything else.
						if(result && msg != null && msg.equals("测试支付完成")){
							code = "12004";
						}else if (result) {
							code = "12000";
						} else {
							if (msg.equals("魔豆数量不足")) {
								code = "12002";
							} else if (msg.equals("魔币数量不足")) {
								code = "12003";
							} else {
								code = "12001";
								failedJson = jsonObject.toString();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(MjPaySdk.mIsStart){
					MjPaySdk.getInstance().onPayCallback(code);
					MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
				}else{
					sendMessageUnity("MjPayCallback", code);
					sendMessageUnity("MjFailedDetailsCallback", failedJson);
				}
			}
			
		});
	}
	
	/**
	 * Values come from the parameter map. Missing keys append the text "null", because
	 * StringBuffer.append does that for a null String. The raw reply body goes to onPayCallback
	 * only when mIsStart is set; otherwise nothing is delivered.
	 */
	public void payMobiForMjApp(String merchantId, String appId, String appKey,String uid,HashMap<String,String>parameter){
		AQuery aq = new AQuery(mContext);
		int time = (int)(System.currentTimeMillis() / 1000);
		String versionName = MjPaySdkUtil.getVersionName(mContext);
		StringBuffer parRequest = new StringBuffer();
		parRequest.append("uid=").append(uid);
		parRequest.append("&mobi=").append(parameter.get("modou"));
		parRequest.append("&mobile=").append(parameter.get("mobile"));
		parRequest.append("&version=").append(versionName);
		parRequest.append("&remark=").append(parameter.get("remark"));
		parRequest.append("&platform=").append(parameter.get("platform"));
		parRequest.append("&channel=").append(parameter.get("channel"));
		parRequest.append("&appid=").append(appId);
		parRequest.append("&release_channel=").append(parameter.get("release_channel"));
		parRequest.append("&time=").append(time);

		parRequest.append("&res_id=").append(parameter.get("res_id"));
		parRequest.append("&res_type=").append(parameter.get("res_type"));
		parRequest.append("&res_title=").append(parameter.get("res_title"));
		parRequest.append("&business_id=").append(parameter.get("business_id"));
		parRequest.append("&business_name=").append(parameter.get("business_name"));

		StringBuffer encryptCode = new StringBuffer();
		// Same sign layout as payMobi, but version is the app's own version name, and the mobile
		// and platform values come from the map.
		encryptCode.append(time).append(uid).append(parameter.get("modou")).append(parameter.get("mobile")).append(versionName);
		encryptCode.append(parameter.get("platform")).append(appId).append(generateKey(1));
		parRequest.append("&sign=").append(MD5Util.MD5(encryptCode.toString()));
		String url = "https://mall.api.payservice.example/api?api=consume.v3.paymobi";
		url += "&"+parRequest.toString();

		aq.ajax(url,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if(MjPaySdk.mIsStart){
					MjPaySdk.getInstance().onPayCallback(result);
				}
			}
		});
	}

	/**
	 * Matches payMobiForMjApp except for the query key modou (there mobi) and the paymodou
	 * endpoint; the sign fields are identical.
	 */
	public void payModouForMjApp(String merchantId, String appId, String appKey,String uid,HashMap<String,String>parameter){
		AQuery aq = new AQuery(mContext);
		int time = (int)(System.currentTimeMillis() / 1000);
		String versionName = MjPaySdkUtil.getVersionName(mContext);
		StringBuffer parRequest = new StringBuffer();
		parRequest.append("uid=").append(uid);
		parRequest.append("&modou=").append(parameter.get("modou"));
		parRequest.append("&mobile=").append(parameter.get("mobile"));
		parRequest.append("&version=").append(versionName);
		parRequest.append("&remark=").append(parameter.get("remark"));
		parRequest.append("&platform=").append(parameter.get("platform"));
		parRequest.append("&channel=").append(parameter.get("channel"));
		parRequest.append("&appid=").append(appId);
		parRequest.append("&release_channel=").append(parameter.get("release_channel"));
		parRequest.append("&time=").append(time);

		parRequest.append("&res_id=").append(parameter.get("res_id"));
		parRequest.append("&res_type=").append(parameter.get("res_type"));
		parRequest.append("&res_title=").append(parameter.get("res_title"));
		parRequest.append("&business_id=").append(parameter.get("business_id"));
		parRequest.append("&business_name=").append(parameter.get("business_name"));

		StringBuffer encryptCode = new StringBuffer();
		encryptCode.append(time).append(uid).append(parameter.get("modou")).append(parameter.get("mobile")).append(versionName);
		encryptCode.append(parameter.get("platform")).append(appId).append(generateKey(1));
		parRequest.append("&sign=").append(MD5Util.MD5(encryptCode.toString()));
		String url = "https://mall.api.payservice.example/api?api=consume.v3.paymodou";
		url += "&"+parRequest.toString();

		aq.ajax(url,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if(MjPaySdk.mIsStart){
					MjPaySdk.getInstance().onPayCallback(result);
				}
			}
		});
	}
	
	/**
	 * An empty uid returns code 10001 with zero balances and sends no request. A null uid is not
	 * caught here and is sent as "null".
	 */
	public void getBalance(String uid){
		if("".equals(uid)){
			String code = "10001";
			String msg = "用户未登录";
			String mobi = "0.0";
        	String modou = "0.0";
        	String result = createModouResult(code,msg,mobi,modou);
        	if(MjPaySdk.mIsStart){
	    		MjPaySdk.getInstance().onGetBalanceCallback(result);
	    	}else{
	    		sendMessageUnity("MjGetBalanceCallback", result);
	    	}
			return;
		}
		
		int time = (int)(System.currentTimeMillis() / 1000);

		StringBuffer sb = new StringBuffer();
		sb.append("time=").append(time);
		sb.append("&uid=").append(uid);
		
		StringBuffer sbCode = new StringBuffer();
		// The sign is MD5 of the time, the uid and the mode-1 key, concatenated.
		sbCode.append(time).append(uid).append(generateKey(1));
		sb.append("&sign=").append(MD5Util.MD5(sbCode.toString()));
		
		String url = "https://mall.api.payservice.example/api/?api=user.getInfo";
		url += "&"+sb.toString();
		AQuery aq = new AQuery(mContext);
		aq.ajax(url,JSONObject.class,new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jsonObject, AjaxStatus status) {
				String code = "00000";
				// These defaults reach the caller unchanged when no JSON arrives: code 00000, a
				// fixed network-error text and 0.0 balances.
				String msg = "网络异常";
				String mobi = "0.0";
				String modou = "0.0";
				String failedJson = "";
				if(jsonObject != null) {
					try {
						msg = jsonObject.getString("message");
						boolean result = jsonObject.getBoolean("status");
						if (result) {
							JSONObject json = jsonObject.getJSONObject("data");
							if (json != null) {
								code = "13000";
								// recharge_modou is reported as mobi and gift_modou as modou.
								mobi = json.getString("recharge_modou");
								modou = json.getString("gift_modou");
							} else {
								code = "13001";
								failedJson = jsonObject.toString();
							}
						}else{
							// A false status gives 13001, but failedJson stays empty on this path.
							code = "13001";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String result = createModouResult(code,msg,mobi,modou);
				if(MjPaySdk.mIsStart){
		    		MjPaySdk.getInstance().onGetBalanceCallback(result);
		    		MjPaySdk.getInstance().mjFailedDetailsCallback(failedJson);
		    	}else{
		    		sendMessageUnity("MjGetBalanceCallback", result);
		    		sendMessageUnity("MjFailedDetailsCallback", failedJson);
		    	}
			}
		});
	}
	
	/**
	 * Wraps the four values in a JSON string. A JSONException would leave out the fields after the
	 * one that failed.
	 */
	private String createModouResult(String code,String msg,String mobi,String modou){
		JSONObject jsonO = new JSONObject();
		try {
			jsonO.put("code",code);
			jsonO.put("msg",msg);
			jsonO.put("mobi",mobi);
			jsonO.put("modou",modou);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonO.toString();
	}
	
	/**
	 * Passes the message to the matching activity's static unitySendMessage; for any other Context
	 * type the message is silently dropped.
	 */
	private void sendMessageUnity(String callback,String result){
		if (mContext instanceof UnityPlayerActivity) {
    		UnityPlayerActivity.unitySendMessage(callback,result);
    	}else if(mContext instanceof ZenraliaActivity){
    		ZenraliaActivity.unitySendMessage(callback,result);
    	}else if(mContext instanceof ZenraliaDaydreamActivity){
    		ZenraliaDaydreamActivity.unitySendMessage(callback,result);
    	}
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getDate(){
		Date date = new Date();
		// Formats using the device's default time zone, so the date rolls over at local midnight.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	
	/**
	 * Form-encodes the text, then turns : / ? = & back into literal characters and + (space) into
	 * %20. E.g. "a b=c" becomes "a+b%3Dc", then "a%20b=c". An input + was encoded as %2B and stays
	 * so. If encoding fails, the input is returned unchanged.
	 */
	private String urlEncode(String str) {
		try {
			str = URLEncoder.encode(str, "utf-8");
			str = str.replaceAll("%3A", ":")
					.replaceAll("%2F", "/")
					.replaceAll("%3F", "?")
					.replaceAll("%3D", "=")
					.replaceAll("%26", "&").replaceAll("\\+", "%20");
		} catch (Exception E) {
			E.printStackTrace();
		}

		return str;
	}
	
	private String getPackageName(){
		return mContext.getPackageName();
	}
	
	/**
	 * Collects the characters at eight fixed indices in ascending order. Indices past the end are
	 * skipped without error.
	 */
	private String getKey(String key){
		String newKey = "";
		char[] keys = key.toCharArray();
		int len = keys.length;
		String tempKey = "";
		for (int i = 0; i < len; i++) {
			if( i==36 || i==32 || i==29 || i==24 || i==23 ||
				i==18 || i== 8 || i== 7 )
			{
				tempKey = tempKey + keys[i];
			}
		}

		// Reverses the picked characters and splits them into halves. With picks "ABCDEFGH":
		// reversed "HGFEDCBA", temp1 "HGFE", temp2 "DCBA".
		tempKey = new StringBuilder(tempKey).reverse().toString();
		String temp1 = tempKey.substring(0, tempKey.length() /2 );
		String temp2 = tempKey.substring(tempKey.length() / 2, tempKey.length());
		
		len = tempKey.length() / 2;

		// Interleaves temp1 read backwards with temp2 read forwards, swapping the pair order on
		// odd steps. The example gives "ED", "CF", "GB", "AH", i.e. "EDCFGBAH". With an odd count,
		// the last character of temp2 goes unused.
		for (int i = 0; i < len; i++) {
			if(i % 2 == 1){
				newKey = newKey + temp2.substring(i, i+1);
				newKey = newKey + temp1.substring((len-i-1), (len-i));
			}else
			{
				newKey = newKey + temp1.substring((len-i-1), (len-i));
				newKey = newKey + temp2.substring(i, i+1);
			}
		}
		
		return newKey;
	}
	
	// Derives a signing key from the decrypted API string; mode 0 for verification, mode 1 for requests
	private String generateKey(int mode){
		// Every key is cut from the decrypted config string, so that string must be long enough
		// for the indices that aKey or bKey reach.
		String key = AesUtil.AES_Decrypt(MjConfig.apiChar);
		char[] keys = key.toCharArray();
		
		String date = "163616465626062";
		
		// Each piece between the 6 separators must be plain digits, because aKey and bKey parse
		// every piece as an int.
		String[] dates = date.split("6");
		
		String newKey = "";
		
		// A mode other than 0 or 1 returns an empty key, which then signs the requests.
		if(mode == 0){
			newKey = aKey(keys,dates);
		}else if(mode == 1){
			newKey = bKey(keys,dates);
		}

		return newKey;
	}
	
	/**
	 * For each group, takes one character at group value + sum of earlier groups + group position.
	 * For groups "2","3": keys[2], then keys[3+2+1]=keys[6].
	 */
	private String aKey(char[] keys,String[] dates){
		
		int datesLen = dates.length;
		int ind = 0;
		String newKey = "";

		for (int i = 0; i < datesLen; i++) {
			int num = Integer.parseInt(dates[i]);
			newKey = newKey + keys[num+ind+i];
			ind = ind + num;
		}
		
		return newKey;
	}
	
	/**
	 * Copies runs of characters, one run per group, skipping one character between runs, then
	 * copies everything after the last run except the next character. For groups "2","3" and
	 * "abcdefghij": "ab", "def", then "hij", giving "abdefhij".
	 */
	private String bKey(char[] keys,String[] dates){
		
		int datesLen = dates.length;
		int ind = 0, start = 0, num;
		String newKey = "";
		for (int i = 0; i < datesLen; i++) {
			num = Integer.parseInt(dates[i]);
			for(int j = 0; j < num; j++){
				newKey += keys[ind+j+i];
				// start ends at the index of the last copied character. A group of zero copies
				// nothing and leaves start unchanged.
				start = ind+j+i;
			}
			ind = ind + num;
		}

		int keyLen = keys.length;
		// Adding 2 skips exactly one character after the last run before the tail copy.
		start += 2;
		for (int i = start; i < keyLen; i++) {
			newKey = newKey + keys[i];
		}
		
		return newKey;
	}

}
