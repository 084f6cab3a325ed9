/*
 * Checks the guards MjPaySdk applies before it calls the server, the codes and detail lines of
 * server refusals, the dialog text for each locale, and the colours of the drawn buttons. Refusals
 * made locally are asserted at once, and those from PayServer are awaited, because only the latter
 * arrive later.
 */
package com.zenralia.sdk.pay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import payserver.PayServer;

/** The rules the pay jobs rest on: guards, refusals, locales and the drawn choice. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	private final PayTestSupport host = new PayTestSupport();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void callsBeforeVerificationOrLoginAreRefused() throws Exception {
		// Before merchant verification, every job answers 11003. After verification with no login,
		// the same jobs answer 10001, and the balance still comes back with zero coins.
		MjPaySdk sdk = PayTestSupport.startSdk(host, "a1");
		sdk.mjGetPayToken(activity, "10", null, "o1");
		sdk.mjPayMobi(activity, "10", "area", "t", "o1");
		sdk.mjPayModouV1(activity, new HashMap<String, String>());
		sdk.mjCallSingleLogin(activity);
		sdk.syncMjAppLoginState();
		assertEquals("[token 11003 , pay 11003, pay 11003, login 11003 , login 11003 ]", host.results.toString());

		sdk = PayTestSupport.startVerifiedSdk(host, false);
		sdk.mjGetPayToken(activity, "10", null, "o1");
		sdk.mjPayMobi(activity, "10", "area", "t", "o1");
		sdk.mjPayMobiV1(activity, new HashMap<String, String>());
		sdk.syncMjAppLoginState();
		sdk.mjGetBalance(activity);
		assertEquals("[token 10001 , pay 10001, pay 10001, login 10001 , "
				+ "balance {\"code\":\"10001\",\"msg\":\"用户未登录\",\"mobi\":\"0.0\",\"modou\":\"0.0\"}]", host.results.toString());
	}

	@Test
	public void emptyMetaDataOrTokenIsRefusedWithoutARequest() throws Exception {
		// An empty app id is refused with 11002, and an empty token with 12001, both before any
		// request, which is why no await is needed.
		MjPaySdk sdk = PayTestSupport.startSdk(host, "");
		sdk.mjMerchantVerification(activity);
		assertEquals("[verify 11002]", host.results.toString());

		sdk = PayTestSupport.startVerifiedSdk(host, true);
		sdk.mjPayMobi(activity, "10", "area", "", "o1");
		assertEquals("[pay 12001]", host.results.toString());
	}

	@Test
	public void serverRefusalsGiveTheirCodesAndDetails() throws Exception {
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, true);
		// A token the server never issued gives 12001 followed by the server's reason. After
		// PayServer.reset the merchant is no longer accepted, so a token request gives 14001 with
		// its own reason.
		sdk.mjPayMobi(activity, "10", "area", "not-issued", "o1");
		host.await("pay 12001");
		host.await("failed {\"status\":false,\"message\":\"支付令牌无效\"}");
		host.results.clear();
		PayServer.reset();
		sdk.mjGetPayToken(activity, "10", null, "o1");
		sdk.getInnerCallBack().mjGetPayTokenValidationCallback(true);
		host.await("token 14001 ");
		host.await("failed {\"status\":false,\"msg\":\"商户未验证\"}");
	}

	@Test
	public void dialogWordsFollowTheLocale() {
		// The default locale is shared across the test run, so it is restored in finally.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			assertEquals("10 Mobi will be paid~", MjPaySdkUtil.buildPayMsg("10"));
			assertEquals("confirm", MjI18N.getInstance().getI18NString("confirm"));
			Locale.setDefault(Locale.TAIWAN);
			assertEquals("妳將消費10魔幣~", MjPaySdkUtil.buildPayMsg("10"));
			// France has no text of its own here and gets the simplified Chinese text. An unknown
			// key comes back unchanged.
			Locale.setDefault(Locale.FRANCE);
			assertEquals("你将消费10魔币~", MjPaySdkUtil.buildPayMsg("10"));
			assertEquals("no_such_key", MjI18N.getInstance().getI18NString("no_such_key"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dialogBitmapsFillTheChosenButton() {
		// each drawing keeps its button places for the next touch, so each is read at once
		assertEquals(Color.parseColor("#157DB1"), confirmFill(ZenraliaPaySdkCanvas.drawValidation(1024, 768, "10", 2)));
		assertEquals(Color.parseColor("#157DB1"), confirmFill(ZenraliaPaySdkCanvas.drawValidation(1024, 768, "10", 2, true)));
		assertEquals(Color.parseColor("#157DB1"), confirmFill(ZenraliaPaySdkCanvas.drawValidation(768, 1024, "10", 2, false)));
		assertEquals(Color.parseColor("#011F2C"), confirmFill(ZenraliaPaySdkCanvas.drawValidation(1024, 768, "10", 1)));
		assertEquals(1024 / 2, ZenraliaPaySdkCanvas.drawValidation(1024, 768, "10", 0, true).getWidth());
	}

	/** A pixel inside the confirm button, clear of its border and its word. */
	private static int confirmFill(Bitmap bitmap) {
		// Eight pixels inside the left edge and halfway down, read from the bounds the same
		// drawing just stored.
		return bitmap.getPixel((int) ZenraliaPaySdkCanvas.btnConfirmLeft + 8,
				(int) (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2);
	}
}
