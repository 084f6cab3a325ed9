/*
 * MjConfig.apiChar hides a string from a reader. This library keeps it hidden: AES_Decrypt decodes
 * nothing and hands its argument back unchanged, so that MjHttp's signing runs on that text.
 */
package com.zenralia.sdk.pay.utils;

public class AesUtil {

	public static String AES_Decrypt(String str) {
		// The same reference comes back; null stays null.
		return str;
	}
}
