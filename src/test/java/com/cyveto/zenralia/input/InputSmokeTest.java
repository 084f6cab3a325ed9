package com.cyveto.zenralia.input;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputSmokeTest {

	@Before
	public void setUp() {
		InputTestSupport.resetSingletons();
	}

	@Test
	public void connectedHostIsToldOfAPresentGamepad() {
		InputTestSupport.addDevice(5, "pad", InputTestSupport.GAMEPAD);
		InputHostActivity host = Robolectric.buildActivity(InputHostActivity.class).setup().get();
		ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_Normal);
		manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		manager.Connect(host, null);
		manager.Disconnect();
		assertTrue(host.events.toString(), host.events.contains("attached pad_5"));
	}
}
