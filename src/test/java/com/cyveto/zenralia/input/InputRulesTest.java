/*
 * Checks the rules ZenraliaInputConfig keeps when maps load and how a Bluetooth HID entry turns
 * stick motion into D-pad key events. Each test resets the library's singletons and takes a new
 * normal-type manager, which the teardown disconnects. Map strings come from the shared entry
 * helper, so each node holds a single bluetooth entry.
 */
package com.cyveto.zenralia.input;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyveto.zenralia.input.base.ZenraliaInputConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the input jobs rest on: map loading and overrides, dead zones and eight directions. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {
	private ZenraliaInputManager manager;

	@Before
	public void setUp() {
		resetSingletons();
		manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_Normal);
	}

	@After
	public void tearDown() {
		manager.Disconnect();
	}

	/**
	 * Builds one top-level node: a normal list with a single ZenraliaBluetoothHID entry for these
	 * names, then an empty unreal list.
	 */
	private static String map(String node, String names) {
		String entry = entry("ZenraliaBluetoothHID", "bluetooth", names, "", "{\"TranslationType\":0}", "{}");
		return "\"" + node + "\":[{\"JoyStickTypeListforNormal\":[" + entry + "],\"Usage\":{\"EnableAllHidDevice\":true}},"
				+ "{\"JoyStickTypeListForUnreal\":[]}]";
	}

	@Test
	public void laterMapsReplaceEntriesOfTheSameClassAndTheAppNodeWins() {
		ZenraliaInputConfig config = ZenraliaInputConfig.getZenraliaInputConfig();
		// Loads "old" under the common node. The next parse has the same class twice, in the
		// common node and in the node named after the package, and only the package node's "mine"
		// remains.
		assertTrue(config.ParseMap("{" + map("JoyStickConfig", "\"old\"") + "}", ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
		manager.mContext = RuntimeEnvironment.getApplication();
		String both = "{" + map("JoyStickConfig", "\"common\"") + "," + map(manager.mContext.getPackageName(), "\"mine\"") + "}";
		assertTrue(config.ParseMap(both, ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
		assertNull(config.getConfig("old", "bluetooth"));
		assertNull(config.getConfig("common", "bluetooth"));
		assertEquals("ZenraliaBluetoothHID", config.getConfig("mine", "bluetooth").mClassName);

		// An empty node list, text that is not JSON and a missing file each return false; the
		// count below shows the last good map stays in place.
		assertFalse(config.ParseMap("{\"JoyStickConfig\":[]}", ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
		assertFalse(config.ParseMap("not json", ZenraliaInputConfig.MAPFILE_TYPE_UNREAL));
		assertFalse(config.LoadMap("/no/such/map.json", ZenraliaInputConfig.MAPFILE_TYPE_NORMAL));
		assertEquals(1, config.getConfigList("bluetooth").size());
	}

	@Test
	public void stickInsideTheDeadZoneIsTheCentreAndEightDirectionsSplitTheRest() throws Exception {
		addDevice(5, "pad", GAMEPAD);
		// Axes 0 and 1 drive eight D-pad codes, plus centre code 23 because USEDPAD_CENTER is 1.
		String axisMap = "{\"TranslationType\":1,\"AxisSetList\":[{\"JoystickToGamepad\":2,\"DesCode\":0,\"AxisX\":0,\"AxisY\":1,"
				+ "\"AxisValueRangeMax\":1,\"AxisValueRangeMin\":-1,\"DPAD_UP\":19,\"DPAD_DOWN\":20,\"DPAD_LEFT\":21,"
				+ "\"DPAD_RIGHT\":22,\"DPAD_RIGHT_UP\":1,\"DPAD_RIGHT_DOWN\":2,\"DPAD_LEFT_UP\":3,\"DPAD_LEFT_DOWN\":4,"
				+ "\"USEDPAD_CENTER\":1,\"DPAD_CENTER\":23}],\"AxisList\":[]}";
		InputHostActivity host = Robolectric.buildActivity(InputHostActivity.class).setup().get();
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(host, userMap(entry("ZenraliaBluetoothHID", "bluetooth", "\"pad\"", "", axisMap, "{}"), ""));
		// Drops whatever Connect sent, so only the four moves below are compared.
		host.events.clear();
		// (0.4, -0.4) lies inside the dead zone and gives centre 23. (0.7, 0.7) gives right-down
		// 2, because y grows downward. (-0.2, -0.9) gives up 19, and (-0.9, 0.2) gives left 21.
		// Each change releases the old code before it presses the new one.
		host.dispatchGenericMotionEvent(move(5, 0.4f, -0.4f, 0f));
		host.dispatchGenericMotionEvent(move(5, 0.7f, 0.7f, 0f));
		host.dispatchGenericMotionEvent(move(5, -0.2f, -0.9f, 0f));
		host.dispatchGenericMotionEvent(move(5, -0.9f, 0.2f, 0f));
		assertEquals("[down pad_5/0 23, up pad_5/0 23, down pad_5/0 2, up pad_5/0 2, down pad_5/0 19, "
				+ "up pad_5/0 19, down pad_5/0 21]", host.events.toString());
	}
}
