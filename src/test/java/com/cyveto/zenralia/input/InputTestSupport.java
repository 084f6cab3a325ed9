package com.cyveto.zenralia.input;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryBLE;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;
import com.cyveto.zenralia.input.overnet.ZenraliaInputDeviceFactoryOverNet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The library keeps its managers, factories and map as singletons; each test starts anew. */
public class InputTestSupport {

	public static void resetSingletons() {
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mInputManagerSlave", null);
		ReflectionHelpers.setStaticField(ZenraliaInputConfig.class, "mConfig", null);
		ReflectionHelpers.setStaticField(ZenraliaBluetoothFactoryNew.class, "mFactory", null);
		ReflectionHelpers.setStaticField(ZenraliaBluetoothFactoryBLE.class, "mFactory", null);
		ReflectionHelpers.setStaticField(ZenraliaInputDeviceFactoryOverNet.class, "mFactory", null);
	}

	/** Adds an input device to the system, as plugging it in does. */
	public static InputDevice addDevice(int id, String name, int sources) {
		InputDevice device = new InputDevice.Builder().setId(id).setName(name).setSources(sources)
				.addMotionRange(MotionEventAxisX, sources, -1f, 1f, 0.1f, 0f, 0f)
				.addMotionRange(MotionEventAxisY, sources, -1f, 1f, 0.1f, 0f, 0f)
				.addMotionRange(MotionEventAxisZ, sources, -1f, 1f, 0.1f, 0f, 0f).build();
		InputManager im = (InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE);
		shadowOf(im).addInputDevice(device);
		return device;
	}

	static final int MotionEventAxisX = 0, MotionEventAxisY = 1, MotionEventAxisZ = 11;
	public static final int GAMEPAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;
}
