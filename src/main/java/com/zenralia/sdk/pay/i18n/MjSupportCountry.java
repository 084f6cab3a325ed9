/*
 * Enumerates the supported locales; name equals each constant's identifier and keys the string
 * tables, while value holds a Chinese display label.
 */
package com.zenralia.sdk.pay.i18n;

public enum MjSupportCountry {
	UNKNOW("UNKNOW","UNKNOW"),ZH_CN("ZH_CN", "中国"),EN_US("EN_US", "美国"),KO_KR("KO_KR", "韩国"),ZH_SG("ZH_SG", "新加坡"),ZH_TW("ZH_TW", "中国台湾"),ZH_HK("ZH_HK", "中国香港");
	private final String value;
	private final String name;

	private MjSupportCountry(String name,String value) {
		this.name = name;
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
}
