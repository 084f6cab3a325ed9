/*
 * Stand-in for the VR runtime's surface view (see ZenraliaSDK): a plain GLSurfaceView that keeps
 * the runtime settings it is given. Where no GL runs it lets an activity be created, resumed and
 * paused; frames are drawn only once a real surface exists.
 */
package com.cyveto.zenralia;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class ZenraliaSurfaceView extends GLSurfaceView {
	public boolean mTimeWarp = false;
	public boolean mMultiThread = false;
	public String mGlassesKey = "";

	public ZenraliaSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
	}

	public void setTimeWarp(boolean enable) {
		mTimeWarp = enable;
	}

	public void setMultiThread(boolean enable) {
		mMultiThread = enable;
	}

	public void setGlassesKey(String key) {
		mGlassesKey = key;
	}

	public static void OnSurfaceChanged(int width, int height) {
		Log.i(ZenraliaSDK.TAG, "OnSurfaceChanged " + width + "x" + height);
	}
}
