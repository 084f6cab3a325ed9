/*
 * Stand-in for the Zenralia VR runtime (its native renderer, head tracker and engine bridge),
 * which is not part of this library. It logs what the engine would get, answers as a runtime with
 * no downloaded profile, and gives the renderer and tracker calls plain working values.
 */
package com.cyveto.zenralia;

import android.util.Log;

public class ZenraliaSDK {
	public static final String TAG = "ZenraliaSDK";

	// the head tracker's last orientation, x y z w; a device would set it
	public static float[] headQuaternion = { 0, 0, 0, 1 };

	public static void LogTrace(String msg) {
		Log.d(TAG, msg);
	}

	public static void LogError(String msg) {
		Log.e(TAG, msg);
	}

	public static void OnKeyEvent(String deviceName, int keyCode, boolean isDown) {
		Log.i(TAG, "OnKeyEvent " + deviceName + " " + keyCode + " " + isDown);
	}

	public static void OnAxisEvent(String deviceName, int axis, float value) {
		Log.i(TAG, "OnAxisEvent " + deviceName + " " + axis + " " + value);
	}

	public static void OnTouchPadStatusChange(int pad, boolean isTouched) {
		Log.i(TAG, "OnTouchPadStatusChange " + pad + " " + isTouched);
	}

	public static void OnTouchPadPos(int pad, float x, float y) {
		Log.i(TAG, "OnTouchPadPos " + pad + " " + x + " " + y);
	}

	public static void SendControllerData(byte[] data, int length) {
		Log.i(TAG, "SendControllerData " + length);
	}

	public static String GetJoystickFileName() {
		return "";
	}

	public static String GetEliminateBuiltin() {
		return "[]";
	}

	public static String GetLastZenraliaWorld(String language) {
		return "{}";
	}

	public static String GetManufacturerList(String language) {
		return "{\"ManufacturerList\":[]}";
	}

	public static EyeTextureParameter GetEyeTextureParameter(int eye) {
		return new EyeTextureParameter(0, 1024, 1024);
	}

	public static void SetOverlayPosition(float left, float top, float width, float height) {
		Log.i(TAG, "SetOverlayPosition " + left + " " + top + " " + width + " " + height);
	}

	public static void DrawTextureWithOverlay(int leftTexture, int rightTexture, int overlayTexture, int distortion) {
		Log.i(TAG, "DrawTextureWithOverlay " + leftTexture + " " + rightTexture + " " + overlayTexture);
	}

	public static void getLastHeadQuarternion(float[] quaternion) {
		// the runtime hands it back as w x y z
		quaternion[0] = headQuaternion[3];
		quaternion[1] = headQuaternion[0];
		quaternion[2] = headQuaternion[1];
		quaternion[3] = headQuaternion[2];
	}

	/**
	 * v holds the first and the current head orientation (x y z w each); the point that the head
	 * now looks at, on a screen straight ahead of the first one with a 90 degree view, is written
	 * to v[8] and v[9] (0..1, from the top left).
	 */
	public static void getDirectionalInScreen(float[] v) {
		float[] forward = rotate(v[4], v[5], v[6], v[7], 0, 0, -1);
		float[] look = rotate(-v[0], -v[1], -v[2], v[3], forward[0], forward[1], forward[2]);
		float depth = Math.max(-look[2], 0.0001f);
		v[8] = 0.5f + 0.5f * look[0] / depth;
		v[9] = 0.5f - 0.5f * look[1] / depth;
	}

	private static float[] rotate(float qx, float qy, float qz, float qw, float x, float y, float z) {
		// v + 2w(q x v) + 2 q x (q x v)
		float tx = 2 * (qy * z - qz * y), ty = 2 * (qz * x - qx * z), tz = 2 * (qx * y - qy * x);
		return new float[] { x + qw * tx + (qy * tz - qz * ty), y + qw * ty + (qz * tx - qx * tz),
				z + qw * tz + (qx * ty - qy * tx) };
	}
}
