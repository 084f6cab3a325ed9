/*
 * Full-screen dialog activity that shows either a translated message (extra "msgKey") or a payment
 * message built from extra "sum", with two buttons drawn as a single bitmap by
 * ZenraliaPaySdkCanvas. Gamepad keys arrive through ZenraliaInputManager callbacks, touches
 * through onTouchEvent, and both update btnSelected and redraw the image. A choice ends in
 * btnSelected(), which either starts the app download or reports the result to whichever host
 * activity's inner callback is active, then finishes.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;

public class ZenraliaPayValidationSingleActivity extends Activity implements ZenraliaInputCallback{
	private String msg = "";
	/**
	 * 0 = no button highlighted, 1 = the button inside the btnCancel rectangle, 2 = the button
	 * inside the btnConfirm rectangle.
	 */
	private int btnSelected = 0;
	/**
	 * True only for the "sum" path; it decides whether the result goes to a payment callback.
	 */
	private boolean isPay;
	private int screenWidth;
	private int screenHeight;
	private ImageView imageView;
	private ZenraliaInputManager joystick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When neither extra is present, initMsg has already called finish and the window, view
		// and joystick setup are skipped.
		if (init()) {
			setTheme(android.R.style.Theme_Dialog);  
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentViewByCanvas();
			getWindow().getDecorView().setBackground(null);
			joystick = ZenraliaInputManager.getZenraliaInputManager();
			joystick.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reuses the running dialog with the new message but keeps the current btnSelected, so the
		// highlight survives the redraw.
		initMsg(intent);
		if (imageView != null) {
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Android canvas
	 */
	private void setContentViewByCanvas(){
		imageView = new ImageView(this);
		imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, 0, isLandscape()));
		setContentView(imageView);
	}
	
	/**
	 * Only ORIENTATION_LANDSCAPE yields true; portrait and undefined orientations draw the
	 * portrait layout.
	 */
	private boolean isLandscape(){
		Configuration conf = this.getResources().getConfiguration();
		boolean isLandscape = false;
		switch (conf.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			isLandscape = true;
			break;
		}
		return isLandscape;
	}
	
	private boolean init(){
		if (!initMsg(getIntent())) return false;
		getScreenSize();
		return true;
	}
	
	private boolean initMsg(Intent data){
		String sum = data.getStringExtra("sum");
		String  key = data.getStringExtra("msgKey");
		// msgKey wins over sum when both are present; an empty string counts as absent.
		if (key!=null && !"".equals(key)) {
			msg = MjI18N.getInstance().getI18NString(key);
			isPay = false;
		}else if(sum!=null && !"".equals(sum)){
			isPay = true;
			msg = MjPaySdkUtil.buildPayMsg(sum);
		}else {
			finish();
			return false;
		}
		return true;
	}
	
	private void getScreenSize(){
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;  
		screenHeight = metric.heightPixels; 
	}

	
	
	
	@Override
	protected void onPause() {
		joystick.Disconnect();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity as the ZenraliaInputCallback, so gamepad events reach the
		// onZenralia* methods below.
		joystick.Connect(ZenraliaPayValidationSingleActivity.this,null);
	}
	
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Events consumed by the input manager never reach the activity's default handling.
		if(joystick.dispatchGenericMotionEvent(event)){
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(joystick.dispatchKeyEvent(event)){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	

	@Override
	public void onBluetoothAdapterStateChanged(int state) {
		
	}

	@Override
	public void onZenraliaDeviceAttached(String deviceName) {
		
	}

	@Override
	public void onZenraliaDeviceDetached(String deviceName) {
		
	}

	@Override
	public boolean onZenraliaKeyDown(String deviceName, int keyCode) {
		
		return false;
	}

	@Override
	public boolean onZenraliaKeyLongPress(String deviceName, int keyCode) {
		
		return false;
	}

	@Override
	public boolean onZenraliaKeyUp(String deviceName, int keyCode) {
		boolean keyup = false;
		switch (keyCode) {
		// Back, B and L1 cancel without looking at the selection. callback only reports when isPay
		// is true.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_L1:
			callback(false);
			finish();
			break;
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_L2:
			// Acts only if a button is already highlighted; with btnSelected 0 this key does
			// nothing.
			btnSelected();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right behave identically: 0 goes to 1, and after that the selection
			// alternates 1 to 2 to 1.
			if (btnSelected == 0) btnSelected = 1;
			else if (btnSelected == 1) btnSelected = 2;
			else if (btnSelected == 2) btnSelected = 1;
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			keyup = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (btnSelected == 0) btnSelected = 1;
			else if (btnSelected == 1) btnSelected = 2;
			else if (btnSelected == 2) btnSelected = 1;
			imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			keyup = true;
			break;
		}
		// True only for the direction keys; the other handled keys still return false.
		return keyup;
	}
	
	private void btnSelected(){
		if (btnSelected != 0) {
			// Button 2 means continue. Without a payment it starts the app download, and with a
			// payment it reports true; button 1 reports false or just closes.
			boolean isContinue = btnSelected == 2;
			if (!isPay) {
				if (isContinue) MjPaySdkUtil.downloadMjApp(ZenraliaPayValidationSingleActivity.this);
				finish();
			}else {
				callback(isContinue);
				finish();
			}
		}
	}

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float value) {
		
		return false;
	}

	@Override
	public boolean onZenraliaMove(String deviceName, int axis, float x, float y, float z) {
		
		return false;
	}

	@Override
	public void onTouchPadPos(String deviceName, float x, float y) {
		
		
	}

	@Override
	public void onTouchPadStatusChange(String deviceName, boolean isTouched) {
		
	}

	
	/**
	 * Last touch coordinates, overwritten on every event.
	 */
	float upX = 0,upY = 0;
	/**
	 * Holds btnSelected as it was after ACTION_DOWN. This can be a highlight left by the gamepad
	 * if the press missed both buttons.
	 */
	int downBtnType = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		upX = event.getX();
		upY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: //按下事件
			// The hit rectangles are static fields of ZenraliaPaySdkCanvas, so they only match after
			// a drawValidation call has laid out the buttons; edges are exclusive.
			if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight 
					&& upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom) {
				btnSelected = 1;
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			} else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight 
					&& upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
				btnSelected = 2;
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			}
			downBtnType = btnSelected;
			break;

		// Keeps the highlight only while the finger stays inside the button it pressed. Otherwise
		// the image is redrawn with no highlight, but btnSelected itself is left unchanged.
		case MotionEvent.ACTION_MOVE: //移动事件
			if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight 
					&& upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom
					&& downBtnType == 1) {
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			} else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight 
					&& upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom
					&& downBtnType == 2) {
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, btnSelected, isLandscape()));
			} else {
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, 0, isLandscape()));
			}
			break;

		case MotionEvent.ACTION_UP: //弹起事件

			boolean isSelected = false;
			// A release inside either rectangle selects that button and acts on it, even if the
			// press began elsewhere.
			if (upX > ZenraliaPaySdkCanvas.btnCancelLeft && upX < ZenraliaPaySdkCanvas.btnCancelRight 
					&& upY > ZenraliaPaySdkCanvas.btnCancelTop && upY < ZenraliaPaySdkCanvas.btnCancelBottom) {
				btnSelected = 1;
				isSelected = true;
			} else if (upX > ZenraliaPaySdkCanvas.btnConfirmLeft && upX < ZenraliaPaySdkCanvas.btnConfirmRight 
					&& upY > ZenraliaPaySdkCanvas.btnConfirmTop && upY < ZenraliaPaySdkCanvas.btnConfirmBottom) {
				btnSelected = 2;
				isSelected = true;
			}
			if (isSelected) {
				btnSelected();
			} else {
				imageView.setImageBitmap(ZenraliaPaySdkCanvas.drawValidation(screenWidth, screenHeight, msg, 0, isLandscape()));
			}
			downBtnType = 0;
			break;

		default:
			break;
		}
		// Always false, so the touch is not reported as consumed.
		return false;
	}
	
	
	
	@Override
	public void onBackPressed() {
		// Reports a cancelled payment before the default back handling finishes the activity.
		if (isPay) {
			callback(false);
		}
		super.onBackPressed();
	}
	
	private void callback(boolean isContinue){
		if(isPay){
			// Hosts are checked in a fixed order and only the first one that is started and has a
			// callback is notified. If none qualifies, the result is not delivered anywhere.
			if (MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
				MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
			}else if (UnityPlayerActivity.isStart() && UnityPlayerActivity.getInnerCallBack() != null) {
				UnityPlayerActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
			}else if (ZenraliaActivity.isStart() && ZenraliaActivity.getInnerCallBack() != null) {
				ZenraliaActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
			}else if (ZenraliaDaydreamActivity.isStart() && ZenraliaDaydreamActivity.getInnerCallBack() != null) {
				ZenraliaDaydreamActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
			}
		}
	}
}
