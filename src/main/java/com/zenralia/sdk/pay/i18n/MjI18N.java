/*
 * Looks up localized UI text in the table built by MjStrings, first by a country code taken from
 * the default locale and then by string key. A lazily created singleton parses the table once,
 * while each lookup re-reads the locale so a locale change applies on the next call. When the
 * table or an entry is missing, the lookups hand back their input unchanged.
 */
package com.zenralia.sdk.pay.i18n;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MjI18N {

	private static MjI18N instance;

	private MjSupportCountry country;
	private JSONObject jsonObject;

	public MjI18N() {
		country = MjSupportCountry.ZH_CN;
	}

	public static MjI18N getInstance() {
		if (instance == null) {
			instance = new MjI18N();
			instance.initI18N();
		}
		return instance;
	}

	private void initI18N() {
		initCountry();
		initStrings();
	}

	private void initCountry() {
		country = MjSupportCountry.ZH_CN;
		Locale locale = Locale.getDefault();
		if (null != locale) {
			String language = locale.getLanguage();
			String countryCode = locale.getCountry();
			if (null != language && !"".equals(language) && null != countryCode && !"".equals(countryCode)) {
				try {
					// Builds a name such as EN_US from language en and country US; a locale with
					// no matching constant makes valueOf throw, which is caught, so the ZH_CN
					// default set above stays.
					country = MjSupportCountry.valueOf(language.toUpperCase(locale) + "_" + countryCode.toUpperCase(locale));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initStrings() {
		String jsonStrings = new MjStrings().getJsonStrings();
		try {
			jsonObject = new JSONObject(jsonStrings);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
	}

	public String getI18NString(String key) {
		initCountry();
		// Starts as the key so a missing entry or unparsed table yields the key text itself.
		String value = key;
		if (null == key) {
			value = "";
		} else {
			if (null != jsonObject) {
				try {
					JSONObject jsonObject2 = jsonObject.getJSONObject(country.getName());
					value = jsonObject2.getString(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	public String getPayMsgI18NString(String money) {
		initCountry();
		String value = money;
		String key1 = "pay_msg_1";
		String key2 = "pay_msg_2";
		if (null == money) {
			value = "";
		} else {
			if (null != jsonObject) {
				try {
					JSONObject jsonObject2 = jsonObject.getJSONObject(country.getName());
					// With the EN_US table pay_msg_1 is empty, so an amount of 10 gives "10 Mobi
					// will be paid~", while ZH_CN puts its prefix before the amount.
					value = jsonObject2.getString(key1) + money + jsonObject2.getString(key2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

}
