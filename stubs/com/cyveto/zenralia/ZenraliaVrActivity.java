/*
 * Stand-in for the VR runtime's activity (see ZenraliaSDK): it creates the runtime's surface view.
 */
package com.cyveto.zenralia;

import android.app.Activity;
import android.os.Bundle;

public class ZenraliaVrActivity extends Activity {
	private ZenraliaSurfaceView mSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSurfaceView = new ZenraliaSurfaceView(this);
	}

	public ZenraliaSurfaceView getSurfaceView() {
		return mSurfaceView;
	}
}
