package com.cyveto.zenralia.input;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

/** Test input: devices, events, maps and datagrams, made as the system or a controller makes them. */
public class InputTestSupport {
	/**
	 * A gamepad with a joystick, so the device has both buttons and stick axes.
	 */
	public static final int GAMEPAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

	/** The library keeps its managers, factories and map as singletons; each test starts anew. */
	public static void resetSingletons() {
		// These names must match the private static fields; a renamed field makes every test fail
		// in setUp.
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mInputManagerSlave", null);
		ReflectionHelpers.setStaticField(ZenraliaInputConfig.class, "mConfig", null);
		ReflectionHelpers.setStaticField(ZenraliaBluetoothFactoryNew.class, "mFactory", null);
		ReflectionHelpers.setStaticField(ZenraliaBluetoothFactoryBLE.class, "mFactory", null);
		ReflectionHelpers.setStaticField(ZenraliaInputDeviceFactoryOverNet.class, "mFactory", null);
	}

	/** Adds an input device with axes X, Y and Z (range -1..1, flat 0.1), as plugging it in does. */
	public static InputDevice addDevice(int id, String name, int sources) {
		InputDevice.Builder builder = new InputDevice.Builder().setId(id).setName(name).setSources(sources);
		for (int axis : new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z }) {
			// The arguments after the source are min, max, flat, fuzz and resolution.
			builder.addMotionRange(axis, sources, -1f, 1f, 0.1f, 0f, 0f);
		}
		InputDevice device = builder.build();
		// Registered with the shadow input service, so InputDevice.getDevice(id) finds it in
		// fromDevice.
		shadowOf(inputManager()).addInputDevice(device);
		return device;
	}

	public static InputManager inputManager() {
		return (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
	}

	public static KeyEvent key(int deviceId, int action, int code, long heldMs, int repeat) {
		// Down time is 0 and event time is heldMs, so the key reads as held for heldMs. The source
		// is always the gamepad.
		return fromDevice(new KeyEvent(0, heldMs, action, code, repeat, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD));
	}

	public static MotionEvent move(int deviceId, float x, float y, float z) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.setAxisValue(MotionEvent.AXIS_X, x);
		coords.setAxisValue(MotionEvent.AXIS_Y, y);
		coords.setAxisValue(MotionEvent.AXIS_Z, z);
		// One pointer at (x, y, z) with source joystick; the device id ties it to a device added
		// before.
		return fromDevice(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
				0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	/** Robolectric looks an event's device up only through its shadow. */
	private static <T extends InputEvent> T fromDevice(T event) {
		((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(event.getDeviceId()));
		return event;
	}

	/** One map entry in the layout ZenraliaInputConfig reads. */
	public static String entry(String className, String connection, String names, String keyMap, String axisMap, String usage) {
		return "{\"ClassName\":\"" + className + "\",\"Connection\":\"" + connection + "\",\"KeyMap\":[" + keyMap
				+ "],\"AxisMap\":" + axisMap + ",\"JoyStickList\":[" + names + "],\"InputUsage\":" + usage + "}";
	}

	/** Writes a user map with these entries for both manager types and returns its path. */
	public static String userMap(String entries, String keyboardWhitelist) throws IOException {
		File file = File.createTempFile("InputMap", ".json");
		// Removed when the JVM exits, so no call leaves a map behind.
		file.deleteOnExit();
		try (FileWriter writer = new FileWriter(file)) {
			// The same entries go into both the normal and the Unreal list, so either manager type
			// finds them.
			writer.write("{\"JoyStickConfig\":[{\"JoyStickTypeListforNormal\":[" + entries
					+ "],\"Usage\":{\"EnableAllHidDevice\":true}},{\"JoyStickTypeListForUnreal\":[" + entries
					+ "]},{\"keyboardwhitelist\":[" + keyboardWhitelist + "]}]}");
		}
		return file.getPath();
	}

	/**
	 * A datagram in the layout UDPDataParser reads: controller A's status byte (0x01 attached, 0x10
	 * touched) and touch position.
	 */
	public static byte[] datagram(char head, int version, int statusA, int x, int y, long timestamp) {
		// Fixed offsets: head at 0, 'J' at 1, version at 2, status at 4, 1 at 6, x and y at 8 and
		// 9, and timestamp at 54..57. All other bytes stay 0.
		byte[] data = new byte[128];
		data[0] = (byte) head;
		data[1] = 'J';
		data[2] = (byte) version;
		data[4] = (byte) statusA;
		data[6] = 1;
		data[8] = (byte) x;
		data[9] = (byte) y;
		// Low 32 bits, least significant byte first: 0x80000000 becomes 00 00 00 80.
		for (int i = 0; i < 4; i++) {
			data[54 + i] = (byte) (timestamp >> (8 * i));
		}
		return data;
	}

	/**
	 * Shared by all calls and tests in one JVM and only ever increased, so each datagram is newer
	 * than the last and is not dropped as old.
	 */
	private static long timestamp = 1;

	/** Sends controller A's state, each time newer, until the condition holds (the port may open late). */
	public static boolean sendUntil(int statusA, int x, int y, Callable<Boolean> condition) throws Exception {
		// The datagram is sent again each round, since a datagram sent before the port is bound is
		// lost.
		try (DatagramSocket socket = new DatagramSocket()) {
			return waitFor(() -> {
				byte[] data = datagram('M', 1, statusA, x, y, timestamp++);
				// Loopback port 16169, where the tests expect the library to listen.
				socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 16169));
				return condition.call();
			});
		}
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// 250 rounds with a 20 ms sleep give the five seconds, plus the time idling and checking
		// take.
		for (int i = 0; i < 250; i++) {
			// Runs what is posted to the main looper, so callbacks land before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
