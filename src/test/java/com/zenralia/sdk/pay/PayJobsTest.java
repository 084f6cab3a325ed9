/*
 * Drives each MjPaySdk job from a plain activity and reads its outcome from the PayTestSupport
 * host, which records results as strings such as "token 14000 <token>" or "pay 12003". Tests wait
 * on these by prefix. PayServer holds merchant acceptance and coin balances, so a test sets them
 * before the call it checks. Dialogs are not run by the SDK call itself. The test takes the intent
 * the call started, builds that activity, drives it by touch, keys, stick or head pose, then
 * pauses it, and only after the pause is the result awaited.
 */
package com.zenralia.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.InputTestSupport;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.service.IAIDLService;
import com.zenralia.sdk.pay.utils.MjHttp;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.widget.ValidationTexture;
import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationRender;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import payserver.PayServer;

/** Each pay job of the library, run as a host app runs it, against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	private final PayTestSupport host = new PayTestSupport();
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host activity and result
	 * list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Consumes the next intent the host activity started, checks it targets the expected dialog,
	 * and builds the dialog from that same intent so its extras (sum, screenType, msgKey) arrive.
	 */
	private <T extends Activity> ActivityController<T> started(Class<T> dialog) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(dialog.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(dialog, intent).setup();
	}

	/** Touches the middle of the confirm button as last drawn, down then up. */
	private static void touchConfirm(Activity dialog) {
		// The confirm bounds are static and set by the latest drawing, so the dialog must already
		// be set up and drawn before this call.
		float x = (ZenraliaPaySdkCanvas.btnConfirmLeft + ZenraliaPaySdkCanvas.btnConfirmRight) / 2;
		float y = (ZenraliaPaySdkCanvas.btnConfirmTop + ZenraliaPaySdkCanvas.btnConfirmBottom) / 2;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			dialog.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		}
	}

	/**
	 * Clears earlier results so the await matches this token only. Calling the validation callback
	 * with true acts as the user's confirmation without a dialog, and the token is whatever
	 * follows the prefix.
	 */
	private String payToken(MjPaySdk sdk, String sum, String order) throws Exception {
		host.results.clear();
		sdk.mjGetPayToken(activity, sum, null, order);
		sdk.getInnerCallBack().mjGetPayTokenValidationCallback(true);
		return host.await("token 14000 ").substring("token 14000 ".length());
	}

	@Test
	public void merchantVerificationIsRefusedUntilTheServerAcceptsIt() throws Exception {
		MjPaySdk sdk = PayTestSupport.startSdk(host, "a1");
		sdk.mjMerchantVerification(activity);
		// The refusal arrives as code 11001 followed by a "failed" line with the server's reason.
		// After acceptMerchant("m1") the same call returns 11000.
		host.await("failed ");
		assertEquals("verify 11001", host.results.get(0));
		assertTrue(host.results.get(1).contains("验证不通过"));
		PayServer.acceptMerchant("m1");
		sdk.mjMerchantVerification(activity);
		host.await("verify 11000");
	}

	@Test
	public void loginGoesThroughTheCompanionAppOrItsInstallNotice() throws Exception {
		// With false, no user is logged in; PayRulesTest shows the same start drawing 10001
		// replies.
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, false);
		sdk.mjCallSingleLogin(activity);
		// Without the companion package, single login opens the single dialog with the
		// installation notice, and double login opens the two-eye dialog.
		assertEquals("installation", started(ZenraliaPayValidationSingleActivity.class).pause().get().getIntent().getStringExtra("msgKey"));
		sdk.mjCallDoubleLogin(activity);
		started(ZenraliaPayValidationActivity.class).pause();

		PackageInfo companion = new PackageInfo();
		companion.packageName = "com.cyveto.mj";
		companion.applicationInfo = new ApplicationInfo();
		companion.applicationInfo.packageName = companion.packageName;
		// Once the package is installed, single login starts AIDLService and then the companion's
		// login activity, in that order.
		shadowOf(activity.getPackageManager()).installPackage(companion);
		sdk.mjCallSingleLogin(activity);
		assertEquals(AIDLService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals("com.cyveto.mj.user.activity.SdkSingleLoginActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the companion app binds the service and reports the user
		IAIDLService service = IAIDLService.Stub.asInterface(Robolectric.buildService(AIDLService.class).create().get().onBind(new Intent()));
		service.loginCallback("u7");
		assertEquals("[login 10000 u7]", host.results.toString());
		assertTrue(sdk.mjCheckLogin());
		sdk.mjLoginOut();
		assertFalse(sdk.mjCheckLogin());

		// The intent extras carry the uid, so syncing reports "u8" as the second result, after
		// u7's.
		sdk.syncMjAppInfo(new Intent().putExtra("glassversion", "1").putExtra("uid", "u8"));
		sdk.syncMjAppLoginState();
		assertEquals("login 10000 u8", host.results.get(1));
	}

	@Test
	public void payTokenIsConfirmedInTheDialogByTouchOrKeysAndCancelledByBack() throws Exception {
		// Registers gamepad 5 so the key events below carry a device.
		InputTestSupport.addDevice(5, "pad", InputTestSupport.GAMEPAD);
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, true);
		sdk.mjGetPayToken(activity, "10", null, "o1");
		ActivityController<ZenraliaPayValidationSingleActivity> dialog = started(ZenraliaPayValidationSingleActivity.class);
		// The dialog's only content is an ImageView whose bitmap must have a real width, which
		// shows the drawing ran.
		ImageView shown = (ImageView) ((ViewGroup) dialog.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > 0);
		touchConfirm(dialog.get());
		assertTrue(dialog.get().isFinishing());
		dialog.pause();
		// Confirming by touch yields code 14000 with a 36-character token.
		assertEquals(36, host.await("token 14000 ").length() - "token 14000 ".length());
		host.results.clear();

		sdk.mjGetPayToken(activity, "10", null, "o2");
		dialog = started(ZenraliaPayValidationSingleActivity.class);
		// Two right presses then Enter end on confirm, again giving 14000. Back instead gives
		// 14002 with an empty token.
		for (int code : new int[] { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER }) {
			dialog.get().dispatchKeyEvent(InputTestSupport.key(5, KeyEvent.ACTION_UP, code, 0, 0));
		}
		dialog.pause();
		host.await("token 14000 ");
		host.results.clear();
		sdk.mjGetPayToken(activity, "10", null, "o3");
		dialog = started(ZenraliaPayValidationSingleActivity.class);
		dialog.get().onBackPressed();
		dialog.pause();
		assertEquals("[token 14002 ]", host.results.toString());
		host.results.clear();

		sdk.mjGetPayToken(activity, "10", "2", "o4");
		// A non-null screen type "2" opens the two-eye dialog and passes "2" on as screenType.
		assertEquals("2", started(ZenraliaPayValidationActivity.class).get().getIntent().getStringExtra("screenType"));
	}

	@Test
	public void payTakesTheCoinsTheServerHolds() throws Exception {
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, true);
		// Worked numbers: the first pay of 10 leaves 15 - 10 = 5 mobi and returns 12000. The
		// second needs 10 of 5 and returns 12003. The V1 calls then take 4 from each coin, so the
		// balance shows 5 - 4 = 1 mobi and 5 - 4 = 1 modou.
		PayServer.setBalance("u1", 15, 5);
		sdk.mjPayMobi(activity, "10", "area", payToken(sdk, "10", "o1"), "o1");
		host.await("pay 12000");
		sdk.mjPayMobi(activity, "10", "area", payToken(sdk, "10", "o2"), "o2");
		host.await("pay 12003");

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("modou", "4");
		sdk.mjPayMobiV1(activity, parameter);
		host.await("pay {\"status\":true");
		// Cleared so the second await cannot match the first call's line.
		host.results.clear();
		sdk.mjPayModouV1(activity, parameter);
		host.await("pay {\"status\":true");
		sdk.mjGetBalance(activity);
		assertTrue(host.await("balance ").contains("\"mobi\":\"1\",\"modou\":\"1\""));
	}

	@Test
	public void debugAppIdPaysOnTheTestPath() throws Exception {
		// With this app id, the merchant still has to be accepted, but a pay for an auto-logged-in
		// user with any token answers 12004.
		PayTestSupport.startSdk(host, "DEBUG_APP_ID_PLACEHOLDER");
		PayServer.acceptMerchant("m1");
		MjPaySdk sdk = MjPaySdk.getInstance();
		sdk.mjMerchantVerification(activity);
		host.await("verify 11000");
		sdk.mjAutoLogin("u1");
		sdk.mjPayMobi(activity, "10", "area", "any", "o1");
		host.await("pay 12004");
	}

	@Test
	public void balanceIsWhatTheServerHolds() throws Exception {
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, true);
		PayServer.setBalance("u1", 30, 7);
		sdk.mjGetBalance(activity);
		// The reply repeats the balance set on the server, 30 mobi and 7 modou, under code 13000.
		assertEquals("balance {\"code\":\"13000\",\"msg\":\"获取成功\",\"mobi\":\"30\",\"modou\":\"7\"}", host.await("balance "));
	}

	@Test
	public void vrDialogChoosesByKeysStickAndGaze() throws Exception {
		InputTestSupport.addDevice(5, "pad", InputTestSupport.GAMEPAD);
		MjPaySdk sdk = PayTestSupport.startVerifiedSdk(host, true);
		sdk.mjGetPayToken(activity, "10", "1", "o1");
		ActivityController<ZenraliaPayValidationActivity> dialog = started(ZenraliaPayValidationActivity.class);
		// Right selects button 2 and a stick push to x 0.8 selects button 1; Enter on button 1
		// reports 14002, the same code as back.
		dialog.get().dispatchKeyEvent(InputTestSupport.key(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0));
		assertEquals(2, ValidationTexture.getInstance().getSelectedBtn());
		dialog.get().dispatchGenericMotionEvent(InputTestSupport.move(5, 0.8f, 0f, 0f));
		assertEquals(1, ValidationTexture.getInstance().getSelectedBtn());
		dialog.get().dispatchKeyEvent(InputTestSupport.key(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0));
		dialog.pause();
		assertEquals("[token 14002 ]", host.results.toString());

		sdk.mjGetPayToken(activity, "10", "2", "o2");
		dialog = started(ZenraliaPayValidationActivity.class);
		gazeAtConfirm(dialog);
		// Four seconds of main-looper time let the gaze hold complete, which confirms with 14000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		dialog.pause();
		host.await("token 14000 ");

		// back while the gaze timer runs: the choice is reported once, as declined
		host.results.clear();
		sdk.mjGetPayToken(activity, "10", "2", "o3");
		dialog = started(ZenraliaPayValidationActivity.class);
		gazeAtConfirm(dialog);
		dialog.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		dialog.pause();
		// waitFor returns false after five seconds with a single result, so back during the gaze
		// yields exactly one 14002.
		assertFalse(InputTestSupport.waitFor(() -> host.results.size() > 1));
		assertEquals("[token 14002 ]", host.results.toString());
	}

	/**
	 * Draws the gaze dialog once looking ahead, which the tracker takes as its reference, then
	 * turns the head to the confirm button (x 0.61, y 0.59 of the eye) and holds it there.
	 */
	private static void gazeAtConfirm(ActivityController<ZenraliaPayValidationActivity> dialog) {
		// The render is read from the dialog by reflection so frames can be drawn without a GL
		// surface.
		ZenraliaPayValidationRender render = ReflectionHelpers.getField(dialog.get(), "render");
		// Quaternion in (x, y, z, w) order with w last, as multiply reads it. 0.01 + 0.04 + 0.09 +
		// 0.859 ≈ 1, so it is close to unit length.
		float[] origin = { 0.1f, 0.2f, 0.3f, 0.927f };
		ZenraliaSDK.headQuaternion = origin;
		render.onDrawFrame(null);
		// looking ahead hits no button, which clears any gaze progress an earlier dialog left
		shadowOf(Looper.getMainLooper()).idle();
		// The turn is applied on top of the reference pose, so the tracker sees only the relative
		// turn toward the button.
		ZenraliaSDK.headQuaternion = multiply(origin, lookAt(0.61f, 0.59f));
		render.onDrawFrame(null);
	}

	/** The head turn that makes the stand-in tracker look at (x, y) of the screen. */
	private static float[] lookAt(float x, float y) {
		// Maps screen x and y to a direction one unit ahead; y is negated because it grows
		// downward. For (0.61, 0.59) this gives (0.22, -0.18, -1) and length √1.0808 ≈ 1.0396.
		float[] to = { (x - 0.5f) * 2, -(y - 0.5f) * 2, -1 };
		float length = (float) Math.sqrt(to[0] * to[0] + to[1] * to[1] + 1);
		// axis (0,0,-1) x to, angle between them
		float[] axis = { to[1], -to[0], 0 };
		float axisLength = (float) Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1]);
		// Half of acos(1 / 1.0396) ≈ 0.278 rad, so about 0.139. Dividing the sine by the axis
		// length normalizes the axis within a unit quaternion.
		double half = Math.acos(1 / length) / 2;
		float s = (float) Math.sin(half) / axisLength;
		return new float[] { axis[0] * s, axis[1] * s, 0, (float) Math.cos(half) };
	}

	/**
	 * Hamilton product a·b with w at index 3, so b is applied within a's frame.
	 */
	private static float[] multiply(float[] a, float[] b) {
		return new float[] { a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
				a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
				a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
				a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2] };
	}

	@Test
	public void engineBridgeHostGetsTheResultsAsEngineMessages() throws Exception {
		PayTestSupport.startSdk(host, "a1");
		// The static flag is turned off so results go to the engine bridge as UnitySendMessage log
		// lines under the UnityPlayer tag. The finally block restores it, since other tests expect
		// the started state.
		MjPaySdk.mIsStart = false;
		try {
			ShadowLog.clear();
			UnityPlayerActivity bridge = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
			MjHttp.getInstance(bridge).merchantVerification("m1", "a1", "k1");
			MjHttp.getInstance(bridge).getBalance("");
			// Waits for three bridge lines. The balance reply (10001, no user) comes first and the
			// refused verification (11001) second.
			assertTrue(InputTestSupport.waitFor(() -> ShadowLog.getLogsForTag("UnityPlayer").size() == 3));
			assertEquals("UnitySendMessage ZenraliaCallback MjGetBalanceCallback {\"code\":\"10001\",\"msg\":\"用户未登录\",\"mobi\":\"0.0\",\"modou\":\"0.0\"}",
					ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
			assertEquals("UnitySendMessage ZenraliaCallback MjVerifyCallback 11001", ShadowLog.getLogsForTag("UnityPlayer").get(1).msg);

			ShadowLog.clear();
			Intent withSum = new Intent(bridge, ZenraliaPayValidationSingleActivity.class).putExtra("sum", "10");
			ActivityController<ZenraliaPayValidationSingleActivity> dialog = Robolectric
					.buildActivity(ZenraliaPayValidationSingleActivity.class, withSum).setup();
			touchConfirm(dialog.get());
			dialog.pause();
			dialog = Robolectric.buildActivity(ZenraliaPayValidationSingleActivity.class, withSum).setup();
			dialog.get().onBackPressed();
			dialog.pause();
			// Confirming by touch sends true to the engine and back sends false, both through
			// MjGetPayTokenValidationCallback.
			assertEquals("UnitySendMessage ZenraliaCallback MjGetPayTokenValidationCallback true", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
			assertEquals("UnitySendMessage ZenraliaCallback MjGetPayTokenValidationCallback false", ShadowLog.getLogsForTag("UnityPlayer").get(1).msg);
		} finally {
			MjPaySdk.mIsStart = true;
		}
	}
}
