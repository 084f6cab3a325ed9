/*
 * Builds the localized string table as JSON text, with one nested object per supported country
 * stored under that country's enum name. Every nested object holds the same five keys: cancel,
 * confirm, pay_msg_1, pay_msg_2 and installation. MjI18N parses this text and reads entries by
 * country and key. Each country block catches its own JSONException, so a failure there leaves
 * that block partly filled without stopping the others.
 */
package com.zenralia.sdk.pay.i18n;

import org.json.JSONException;
import org.json.JSONObject;

public class MjStrings {

	public MjStrings() {

	}

	// 字段定义 begin
	// confirm: 确定
	// cancel: 取消
	// pay_msg_1: "你将消费"
	// pay_msg_2: "魔币~"
	// installation: "继续游戏请先安装VistaView"

	// 字段定义 end

	// 国际化语言规范 ISO 3166 标准的 hk 和 tw
	// 简体中文 ZH_CN
	// 美国(United States) EN_US
	// 韩国 KO_KR
	// 新加坡 ZH_SG
	// 中国台湾 ZH_TW
	// 中国香港 ZH_HK

	public String getJsonStrings() {
		// Returned unchanged if assembling the outer object throws below.
		String jsonStrings = "";
		// 中国
		JSONObject chineseJsonObject = new JSONObject();
		try {
			chineseJsonObject.put("cancel", "取消"); // "取消"
			chineseJsonObject.put("confirm", "确定"); // "确定"
			chineseJsonObject.put("pay_msg_1", "你将消费"); // "你将消费"
			chineseJsonObject.put("pay_msg_2", "魔币~"); // "魔币~"
			chineseJsonObject.put("installation", "继续游戏请先安装VistaView");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 美国
		JSONObject usJsonObject = new JSONObject();
		try {
			usJsonObject.put("cancel", "cancel");
			usJsonObject.put("confirm", "confirm");
			// Left empty so the amount, which MjI18N places between pay_msg_1 and pay_msg_2, leads
			// the English sentence.
			usJsonObject.put("pay_msg_1", "");
			usJsonObject.put("pay_msg_2", " Mobi will be paid~");
			usJsonObject.put("installation", "Please installing VistaView application before play game");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 韩国
		JSONObject koJsonObject = new JSONObject();
		try {
			koJsonObject.put("cancel", "취소");
			koJsonObject.put("confirm", "확인");
			// Korean reuses the English payment text; its installation text also matches English
			// apart from a trailing newline.
			koJsonObject.put("pay_msg_1", "");
			koJsonObject.put("pay_msg_2", " Mobi will be paid~");
			koJsonObject.put("installation", "Please installing VistaView application before play game\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 新加坡
		JSONObject sgJsonObject = new JSONObject();
		// Singapore entries match the Simplified Chinese table exactly.
		try {
			sgJsonObject.put("cancel", "取消");
			sgJsonObject.put("confirm", "确定");
			sgJsonObject.put("pay_msg_1", "你将消费");
			sgJsonObject.put("pay_msg_2", "魔币~");
			sgJsonObject.put("installation", "继续游戏请先安装VistaView");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 台湾
		JSONObject twJsonObject = new JSONObject();
		try {
			twJsonObject.put("cancel", "取消");
			twJsonObject.put("confirm", "確認");
			twJsonObject.put("pay_msg_1", "妳將消費");
			twJsonObject.put("pay_msg_2", "魔幣~");
			twJsonObject.put("installation", "繼續遊戲請先安裝VistaView");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 香港
		JSONObject hkJsonObject = new JSONObject();
		// Hong Kong repeats the Traditional Chinese text used for Taiwan.
		try {
			hkJsonObject.put("cancel", "取消");
			hkJsonObject.put("confirm", "確認");
			hkJsonObject.put("pay_msg_1", "妳將消費");
			hkJsonObject.put("pay_msg_2", "魔幣~");
			hkJsonObject.put("installation", "繼續遊戲請先安裝VistaView");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		// Keys must be the enum names, because MjI18N selects a table with country.getName(); no
		// table is added for UNKNOW.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(MjSupportCountry.ZH_CN.getName(), chineseJsonObject);
			jsonObject.put(MjSupportCountry.EN_US.getName(), usJsonObject);
			jsonObject.put(MjSupportCountry.KO_KR.getName(), koJsonObject);
			jsonObject.put(MjSupportCountry.ZH_SG.getName(), sgJsonObject);
			jsonObject.put(MjSupportCountry.ZH_TW.getName(), twJsonObject);
			jsonObject.put(MjSupportCountry.ZH_HK.getName(), hkJsonObject);
			jsonStrings = jsonObject.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return jsonStrings;

	}

}
