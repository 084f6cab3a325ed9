package example;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/**
 * Runs the example host under Robolectric, the Android host here: the app's meta-data, the pay
 * server stand-in, one gamepad with one key press and one stick move.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		// The pay server is started and the merchant accepted before the activity is built,
		// because onCreate verifies the merchant at once.
		PayServer.start();
		PayServer.acceptMerchant("example-merchant");
		PayServer.setBalance("example-user", 120, 30);
		Application app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("DEVELOPER_MERCHANT_ID", "example-merchant");
		metaData.putString("DEVELOPER_APP_ID", "example-app");
		metaData.putString("DEVELOPER_APP_KEY", "example-key");
		// The merchant id here has to match the one accepted above.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// Id 5 is the device id that the key and move events below carry.
		addDevice(5, "Example Gamepad", GAMEPAD);

		// started by the companion app, which names the user
		Intent intent = new Intent(app, ExampleHostActivity.class).putExtra("glassversion", "1").putExtra("uid", "example-user");
		// setup() runs onCreate, onStart and onResume, so the input SDK is already connected when
		// the events are sent.
		ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
		host.get().dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0));
		host.get().dispatchKeyEvent(key(5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 80, 0));
		host.get().dispatchGenericMotionEvent(move(5, 0.75f, 0f, 0f));
		// Returns once the whole chain of verify, login and balance callbacks has reached the
		// host.
		waitFor(() -> host.get().balanceShown);
		host.pause();
	}
}
