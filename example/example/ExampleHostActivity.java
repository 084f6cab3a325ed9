/*
 * Runs the input SDK and the pay SDK side by side in one host activity. onCreate builds a
 * normal-type input manager with the Bluetooth protocol, passes the launching intent to the pay
 * singleton and starts merchant verification. The verify callback leads to the login-state sync,
 * and the login callback leads to the balance request. The input manager is connected in onResume
 * and disconnected in onPause, and in between the activity's key and generic motion events go to
 * it first. Every callback prints one line, and the balance callback also sets balanceShown.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.zenralia.sdk.pay.utils.MjPaySdk;

/**
 * A host app's activity: it connects the input SDK while it is in front, forwards its key and
 * motion events to it, verifies the merchant, takes the user the companion app started it with and
 * asks for the balance, printing every callback it gets.
 */
public class ExampleHostActivity extends Activity implements ZenraliaInputCallback, MjPaySdk.MjPaySdkCallBack {
	private ZenraliaInputManager input;
	private MjPaySdk pay;
	/**
	 * Set to true only by mjGetBalanceCallback, through print's constant true. It is volatile so
	 * that a thread polling it sees the write.
	 */
	public volatile boolean balanceShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		input = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_Normal);
		input.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		pay = MjPaySdk.getInstance();
		// Set before verification starts, because the verify, login and balance results all come
		// back through this callback.
		pay.setCallback(this);
		// Runs before verification begins, so the SDK already has the intent's extras, such as the
		// user id the runner passes.
		pay.syncMjAppInfo(getIntent());
		pay.mjMerchantVerification(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		input.Connect(this, null);
	}

	@Override
	protected void onPause() {
		// Disconnects before super.onPause, which is the reverse of the order in onResume.
		input.Disconnect();
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The SDK sees each key event first, and the platform's normal dispatch runs only when the
		// SDK returns false.
		return input.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return input.dispatchGenericMotionEvent(event) || super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Always returns true, so each boolean callback reports true and mjGetBalanceCallback can
	 * store the result.
	 */
	private static boolean print(String line) {
		System.out.println("example: " + line);
		return true;
	}

	public void onBluetoothAdapterStateChanged(int state) {
		print("onBluetoothAdapterStateChanged " + state);
	}

	public void onZenraliaDeviceAttached(String deviceName) {
		print("onZenraliaDeviceAttached " + deviceName);
	}

	public void onZenraliaDeviceDetached(String deviceName) {
		print("onZenraliaDeviceDetached " + deviceName);
	}

	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		return print("onZenraliaKeyDown " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		return print("onZenraliaKeyUp " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		return print("onZenraliaKeyLongPress " + deviceName + " " + keyCode);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		// The single-axis move prints the axis name through MotionEvent.axisToString, while the
		// three-value move below prints the raw axis code.
		return print("onZenraliaMove " + deviceName + " " + MotionEvent.axisToString(axis) + " " + value);
	}

	public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z) {
		return print("onZenraliaMove " + deviceName + " " + axis + " " + x + " " + y + " " + z);
	}

	public void onTouchPadStatusChange(String deviceName, boolean isTouched) {
		print("onTouchPadStatusChange " + deviceName + " " + isTouched);
	}

	public void onTouchPadPos(String deviceName, float x, float y) {
		print("onTouchPadPos " + deviceName + " " + x + " " + y);
	}

	public void mjVerifyCallback(String msg) {
		print("mjVerifyCallback " + msg);
		// Only the verify result "11000" goes on to the login-state sync, and any other message
		// ends the chain here.
		if ("11000".equals(msg)) {
			pay.syncMjAppLoginState();
		}
	}

	public void mjLoginCallback(String msg, String userid) {
		print("mjLoginCallback " + msg + " " + userid);
		// Asks for the balance after every login result, whatever msg says.
		pay.mjGetBalance(this);
	}

	public void mjGetPayTokenCallback(String msg, String data) {
		print("mjGetPayTokenCallback " + msg + " " + data);
	}

	public void mjPayCallback(String msg) {
		print("mjPayCallback " + msg);
	}

	public void mjGetBalanceCallback(String msg) {
		balanceShown = print("mjGetBalanceCallback " + msg);
	}

	public void mjFailedDetailsCallback(String json) {
		print("mjFailedDetailsCallback " + json);
	}
}
