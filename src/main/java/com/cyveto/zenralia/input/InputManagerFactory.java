package com.cyveto.zenralia.input;

/**
 * Creates the slave manager behind ZenraliaInputManager for the requested type.
 */
public class InputManagerFactory {

	public static ZenraliaInputManagerBaseClass getInputManager(int nType) {
		// Unknown type values fall through to the normal manager.
		if (nType == ZenraliaInputManager.InputManager_Type_For_Unreal) {
			return new ZenraliaInputManagerForUnreal();
		}
		return new ZenraliaInputManagerForNormal();
	}
}
