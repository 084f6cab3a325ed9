/*
 * Drives the input library end to end under Robolectric through InputHostActivity. Each test
 * resets the library singletons, adds fake input or Bluetooth devices through InputTestSupport,
 * connects a manager with a given type, user map and protocols, then feeds in events or datagrams
 * and compares the host's recorded callbacks. Tests that depend on background threads or timers
 * poll with waitFor or sendUntil instead of asserting at once. tearDown disconnects any manager
 * still held in the field, so a test that disconnects on its own clears the field first.
 */
package com.cyveto.zenralia.input;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Each input job of the library, run as a host app runs it. */
@RunWith(RobolectricTestRunner.class)
public class InputJobsTest {
	private InputHostActivity host;
	private ZenraliaInputManager manager;

	@Before
	public void setUp() {
		// The singletons carry the manager, the config and the factories from one test to the
		// next, so they are reset before a fresh host is built.
		resetSingletons();
		host = Robolectric.buildActivity(InputHostActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.Disconnect();
		}
	}

	/**
	 * Adds the protocols before calling Connect, in the same order a host app uses.
	 */
	private void connect(int type, String userMap, String... protocols) {
		manager = ZenraliaInputManager.getZenraliaInputManager(type);
		for (String protocol : protocols) {
			manager.AddProtocal(protocol);
		}
		manager.Connect(host, userMap);
	}

	private void connect(String userMap) {
		connect(ZenraliaInputManager.InputManager_Type_Normal, userMap, ZenraliaInputManager.Protocol_Bluetooth);
	}

	@Test
	public void attachesGamepadsPresentAtConnectAndWhitelistedKeyboards() throws Exception {
		addDevice(5, "pad", GAMEPAD);
		addDevice(6, "kbd", InputDevice.SOURCE_KEYBOARD);
		addDevice(7, "remote", InputDevice.SOURCE_KEYBOARD);
		// Gamepads attach by their source alone, while of the two keyboards only "remote", listed
		// in the user map's second part, attaches. Each unique name joins the device name and its
		// id, which gives pad_5.
		connect(userMap("", "\"remote\""));
		assertEquals("[attached pad_5, attached remote_7]", host.events.toString());

		// the same on a device without Bluetooth
		manager.Disconnect();
		host.events.clear();
		// Without Bluetooth support, the same devices still attach through the input device scan.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		connect(userMap("", "\"remote\""));
		assertEquals("[attached pad_5, attached remote_7]", host.events.toString());
	}

	@Test
	public void keysReachTheHostWithTheUserKeyMap() throws Exception {
		addDevice(5, "pad", GAMEPAD);
		// Maps source key 96 to 66 for "pad", with a long-press time of 500 ms.
		connect(userMap(entry("ZenraliaBluetoothHID", "bluetooth", "\"pad\"",
				"{\"KeyName\":\"A\",\"SrcCode\":96,\"DesCode\":66}", "{\"TranslationType\":0}", "{\"LongPressMS\":500}"), ""));
		host.events.clear();
		// Key 96 is mapped, so the host sees 66, while 97 has no entry and passes through as 97.
		assertTrue(host.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, 96, 0, 0)));
		// The two repeats of 97 show up as one down followed by one long press rather than as
		// further downs.
		host.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, 97, 400, 1));
		host.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, 97, 600, 2));
		host.dispatchKeyEvent(key(5, KeyEvent.ACTION_UP, 97, 700, 0));
		assertEquals("[down pad_5 66, down pad_5 97, long pad_5 97, up pad_5 97]", host.events.toString());

		// With volume keys turned off, the manager does not take a volume key and no callback
		// runs, so the count stays at 4.
		manager.SetSendVolumeKeyEventStatus(ZenraliaInputManager.ZENRALIA_NOT_SEND_VOLUME_KEY_EVENT);
		assertFalse(manager.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0)));
		assertEquals(4, host.events.size());
	}

	@Test
	public void sticksMoveAxesWithTheBundledMap() {
		addDevice(5, "pad", GAMEPAD);
		connect(null);
		host.events.clear();
		// With no user map, the bundled map applies. Y at 0.05 counts as 0, which equals its last
		// value, so only X reports 0.5 under axis 0.
		assertTrue(host.dispatchGenericMotionEvent(move(5, 0.5f, 0.05f, 0f)));
		assertEquals("[move pad_5 0 0.5]", host.events.toString());
	}

	@Test
	public void userMapTurnsAStickIntoADpadAndMovesAnAxisToAnother() throws Exception {
		addDevice(5, "pad", GAMEPAD);
		// Turns the X/Y axis set into a d-pad with keys 19 to 22, and moves source axis 11 as axis
		// 14, scaled into [0, 100].
		String axisMap = "{\"TranslationType\":1,\"AxisSetList\":[{\"JoystickToGamepad\":1,\"DesCode\":0,\"AxisX\":0,\"AxisY\":1,"
				+ "\"AxisValueRangeMax\":1,\"AxisValueRangeMin\":-1,\"DPAD_UP\":19,\"DPAD_DOWN\":20,\"DPAD_LEFT\":21,"
				+ "\"DPAD_RIGHT\":22,\"USEDPAD_CENTER\":0}],\"AxisList\":[{\"AxisName\":\"Z\",\"AxisDesCode\":14,"
				+ "\"AxisSrcCode\":11,\"AxisValueRangeMax\":100,\"AxisValueRangeMin\":0}]}";
		connect(userMap(entry("ZenraliaBluetoothHID", "bluetooth", "\"pad\"", "", axisMap, "{}"), ""));
		host.events.clear();
		// X at 1 presses DPAD_RIGHT (22), reported under the unique name with "/0" appended, and
		// returning to 0 releases it. Then Z at 0.5 gives 75.0.
		host.dispatchGenericMotionEvent(move(5, 1f, 0f, 0f));
		host.dispatchGenericMotionEvent(move(5, 0f, 0f, 0f));
		host.dispatchGenericMotionEvent(move(5, 0f, 0f, 0.5f));
		assertEquals("[down pad_5/0 22, up pad_5/0 22, move pad_5 14 75.0]", host.events.toString());
	}

	@Test
	public void hotPlugAndAdapterStateReachTheHost() {
		connect(null);
		// Calls the factory's input device listener directly instead of waiting for the platform
		// to call it.
		ZenraliaBluetoothFactoryNew listener = ZenraliaBluetoothFactoryNew.getZenraliaBluetoothFactory();
		addDevice(7, "pad", GAMEPAD);
		listener.onInputDeviceAdded(7);
		// Removes the device from the input manager before the listener hears about it, as the
		// platform would.
		shadowOf(inputManager()).removeInputDevice(7);
		listener.onInputDeviceRemoved(7);
		host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// The broadcast is delivered on the main looper, so the looper must run idle before the
		// adapter state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[attached pad_7, detached pad_7]", host.events.toString());
		// Checks with contains because other states may also be recorded.
		assertTrue(host.adapterStates.contains(BluetoothAdapter.STATE_ON));
	}

	@Test
	public void bondedBluetoothGamepadIsFoundByItsInputDevice() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice bonded = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(bonded).setName("btpad");
		// BluetoothClass has no public constructor, so reflection builds one with only the
		// peripheral major class set.
		BluetoothClass peripheral = ReflectionHelpers.callConstructor(BluetoothClass.class,
				ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.PERIPHERAL));
		shadowOf(bonded).setBluetoothClass(peripheral);
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(bonded));
		// The bonded peripheral named "btpad" matches input device 9 by name, and that match is
		// what the device-type check below relies on.
		addDevice(9, "btpad", GAMEPAD);
		connect(null);
		assertEquals("[attached btpad_9]", host.events.toString());
		// the general Bluetooth HID device, not the plain HID one the input device scan makes
		assertEquals(100, ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().getDeviceType("btpad_9"));

		// gamepads that connect later are each scanned about 5 s after their link comes up
		for (int id : new int[] { 10, 11 }) {
			BluetoothDevice later = adapter.getRemoteDevice("00:11:22:33:44:" + id);
			shadowOf(later).setName("btpad" + id);
			shadowOf(later).setBluetoothClass(peripheral);
			shadowOf(later).setBondState(BluetoothDevice.BOND_BONDED);
			addDevice(id, "btpad" + id, GAMEPAD);
			// An ACL_CONNECTED broadcast for a bonded peripheral schedules the delayed scan that
			// attaches its input device.
			host.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, later));
			String attached = "attached btpad" + id + "_" + id;
			Callable<Boolean> isAttached = () -> host.events.contains(attached);
			// the scan's 5 s delay is longer than one wait
			assertTrue(waitFor(isAttached) || waitFor(isAttached));
		}
	}

	@Test
	public void overNetworkControllerAttachesTouchesAndDetaches() throws Exception {
		connect(null);
		// sendUntil sends a datagram again until the condition holds, and reports whether it ever
		// did. Type 0x11 with 100 and 200 gives a position of each value divided by 255.
		assertTrue(sendUntil(0x11, 100, 200, () -> host.events.contains("pos zenralia-motion_A " + 100 / 255f + " " + 200 / 255f)));
		// After the datagram of type 0, the controller is detached.
		assertTrue(sendUntil(0, 100, 200, () -> host.events.contains("detached zenralia-motion_A")));
		// Within the first datagram, the attach comes first, then the position, then the touch
		// state.
		assertEquals("[attached zenralia-motion_A, pos zenralia-motion_A " + 100 / 255f + " " + 200 / 255f
				+ ", touch zenralia-motion_A true, detached zenralia-motion_A]", host.events.toString());
		// the engine gets each datagram as long as it was sent
		assertTrue(ShadowLog.getLogsForTag(ZenraliaSDK.TAG).stream().allMatch(log -> !log.msg.startsWith("SendControllerData ")
				|| log.msg.equals("SendControllerData 128")));
	}

	@Test
	public void bleControllerNamedInTheMapAttachesWhenScanned() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		connect(ZenraliaInputManager.InputManager_Type_Normal,
				userMap(entry("BlePad", "bluetoothBLE", "\"blepad\"", "", "{\"TranslationType\":0}", "{}"), ""),
				ZenraliaInputManager.Protocol_Bluetooth_BLE);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("blepad");
		// Feeds a scan result to every callback the shadow scanner holds, as the platform does
		// after startScan.
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(ScanSettingsAllMatches, new ScanResult(device, null, -50, 0));
		}
		// The BLE unique name uses the Bluetooth address rather than an input device id.
		assertEquals("[attached blepad_00:11:22:33:44:55]", host.events.toString());
		// a BLE device that the map does not name moves no axis
		ZenraliaBLE unmapped = new ZenraliaBLE();
		unmapped.Init("other", "other_1", "bluetoothBLE", null);
		unmapped.Connect();
		assertFalse(unmapped.dispatchGenericMotionEvent(0, 1f, 0f, 0f));
	}

	/**
	 * Equal to ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
	 */
	private static final int ScanSettingsAllMatches = 1;

	@Test
	public void unrealModeSendsKeysAxesAndTouchPadsToTheEngine() throws Exception {
		// Engine calls are checked through the SDK's log, so earlier entries are cleared first.
		ShadowLog.clear();
		addDevice(5, "pad", GAMEPAD);
		connect(ZenraliaInputManager.InputManager_Type_For_Unreal, null, ZenraliaInputManager.Protocol_Bluetooth);
		ZenraliaInputManagerBaseClass slave = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();
		// Waits for the attach, because it is not done by the time Connect returns.
		assertTrue(waitFor(() -> slave.IsConnected("pad_5")));
		manager.dispatchKeyEvent(key(5, KeyEvent.ACTION_DOWN, 96, 0, 0));
		manager.dispatchGenericMotionEvent(move(5, 0.5f, 0f, 0f));
		// Touch-pad events name the controller by the index 1 rather than by a unique name.
		assertTrue(sendUntil(0x11, 100, 200, () -> engineGot("OnTouchPadPos 1 ")));
		assertTrue(engineGot("OnKeyEvent pad_5 96 true"));
		assertTrue(engineGot("OnAxisEvent pad_5 0 0.5"));
		assertTrue(engineGot("OnTouchPadStatusChange 1 true"));
		// In Unreal mode nothing reaches the host's callbacks; everything goes to the engine
		// through logged calls.
		assertTrue(host.events.isEmpty());
	}

	/**
	 * Matches by prefix because a logged message may carry more after the compared part.
	 */
	private static boolean engineGot(String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ZenraliaSDK.TAG)) {
			if (item.msg.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void reloadConfigAppliesTheFileAndDisconnectFreesEverything() throws Exception {
		addDevice(5, "pad", GAMEPAD);
		manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_Normal);
		// the VR dialog adds its protocol on every resume
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		// Adding the same protocol twice must not start it twice: the expected list below has each
		// device attached only once.
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(host, null);
		// Type 0x01 only attaches the network controller.
		assertTrue(sendUntil(0x01, 0, 0, () -> host.events.contains("attached zenralia-motion_A")));
		// ReloadConfig changes the shared config singleton while the manager stays connected.
		ZenraliaInputManager.ReloadConfig(userMap(entry("ZenraliaBluetoothHID", "bluetooth", "\"pad\"",
				"{\"KeyName\":\"A\",\"SrcCode\":96,\"DesCode\":66}", "{\"TranslationType\":0}", "{}"), ""));
		assertEquals(66, com.cyveto.zenralia.input.base.ZenraliaInputConfig.getZenraliaInputConfig().getKeyMap("pad").get(96));
		// Disconnect detaches the devices in the order they were attached, and clearing manager
		// keeps tearDown from disconnecting a second time.
		manager.Disconnect();
		manager = null;
		assertEquals("[attached pad_5, attached zenralia-motion_A, detached pad_5, detached zenralia-motion_A]",
				host.events.toString());
		// The bind succeeds only if Disconnect closed the network controller's socket; otherwise
		// it throws and the test fails.
		new DatagramSocket(16169).close();
	}

	@Test
	public void devicesAreListedConnectedAndDisconnectedById() throws Exception {
		connect(null);
		addDevice(8, "pad", GAMEPAD);
		// The list is JSON text giving each input device's id, name and connected flag. Pad 8 was
		// added after Connect, so it is not yet connected.
		JSONArray list = new JSONArray(manager.mInputManagerSlave.getDeviceList());
		assertEquals("{\"id\":8,\"name\":\"pad\",\"connected\":false}", list.get(0).toString());
		// Both calls take an input device id and return false for an id with no device, such as 9.
		assertTrue(manager.mInputManagerSlave.connectDevice(8));
		assertTrue(manager.mInputManagerSlave.disconnectDevice(8));
		assertFalse(manager.mInputManagerSlave.disconnectDevice(9));
		assertFalse(manager.mInputManagerSlave.connectDevice(9));
		assertEquals("[attached pad_8, detached pad_8]", host.events.toString());
	}

	@Test
	public void defaultMapsAreCopiedToTheCacheFolder() throws Exception {
		String bundled = new String(host.getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json").readAllBytes());
		String path = ZenraliaInputManagerBaseClass.GetDefaultInputmapFile(host);
		// The copy keeps the asset's file name and sits directly under the cache directory.
		assertEquals(new File(host.getCacheDir(), "InputMap_zenralia_default.json").getPath(), path);
		assertEquals(bundled, new String(Files.readAllBytes(new File(path).toPath())));
		assertTrue(ZenraliaInputManagerBaseClass.GetDefaultInputmapFileForUnreal(host).endsWith("InputMap_zenralia_default_for_unreal.json"));
	}
}
