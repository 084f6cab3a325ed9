/*
 * Stand-in for the game engine's player class: the engine is not part of this library, so a
 * message sent to it is only logged.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
