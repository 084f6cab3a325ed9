/*
 * Shows a confirmation dialog on a VR surface and reports the user's choice. The dialog is either
 * a localized notice chosen by the "msgKey" extra or a payment message built from the "sum" extra.
 * onCreate reads the intent, then configures the renderer and the surface view. A Bluetooth
 * joystick supplies input only when screenType is 1; with screenType 2 the renderer's gaze timer
 * calls btnSelected instead. The current button lives in the ValidationTexture singleton, which
 * this activity and the renderer share. A payment result goes to the first started host whose
 * inner callback is set.
 */
package com.zenralia.sdk.pay.widget;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.cyveto.zenralia.ZenraliaVrActivity;
import com.cyveto.zenralia.daydream.ZenraliaDaydreamActivity;
import com.cyveto.zenralia.input.ZenraliaInputManager;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.unity.ZenraliaActivity;
import com.zenralia.sdk.pay.activity.UnityPlayerActivity;
import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.utils.MjPaySdk;
import com.zenralia.sdk.pay.utils.MjPaySdkUtil;
import com.zenralia.sdk.pay.widget.mudoles.ManufacturerList;

import org.json.JSONObject;

public class ZenraliaPayValidationActivity extends ZenraliaVrActivity
implements ZenraliaInputCallback {

    private ZenraliaPayValidationRender render;
    private ZenraliaSurfaceView mView;
    private String msg = "";
    private boolean isUnity = false;
    private boolean isPay;
    private String mjSdkGlassesKey;
    private boolean inputFlag = true;
    private int screenType = 1;
    private ZenraliaInputManager joystick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init returns false when the intent has neither a message key nor a sum; finish has then
        // already been requested, and render and mView stay null.
        if (init()) {
            render = new ZenraliaPayValidationRender(this);
            render.setIsUnity(isUnity);
            render.setMsg(msg);
            render.setScreenType(screenType);
            mView = super.getSurfaceView();
            mView.setTimeWarp(true);
            mView.setMultiThread(false);
            mView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            mView.setRenderer(render);
            mView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            // Only screenType 2 redraws every frame, since the renderer recomputes the gaze point
            // each frame in that mode; otherwise frames are drawn only on requestRender, which is
            // issued on each selection change.
            mView.setRenderMode(screenType == 2 ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            mView.requestFocus();
            mView.setFocusableInTouchMode(true);
            setContentView(mView);
            // Set after setContentView, using the key resolved by getGlassesKey, which may be
            // empty.
            String key = getGlassesKey();
            mView.setGlassesKey(key);
        }
    }

    /**
     * 获取当前键值（若当前无Lastworld，则获取manufacturerList的第一个glass键值）
     * 
     */
    private String getGlassesKey() {
        // Falls back to the first glass of the first product of the first manufacturer when the
        // last Zenralia world has no key; if both lookups fail the empty string is returned.
        String key = "";
        try {
            // Any missing "Glass" object or "Key" field throws here, is logged, and leaves key
            // empty so the list fallback below is tried.
            String json = ZenraliaSDK.GetLastZenraliaWorld("zh");
            JSONObject obj = new JSONObject(json);
            JSONObject glass = obj.getJSONObject("Glass");
            key = glass.getString("Key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(key == null || "".equals(key)) {
                // An empty manufacturer, product or glass list throws inside this try, so key
                // stays empty rather than crashing the activity.
                key = ManufacturerList.getInstance("zh").mManufacturerList.get(0).mProductList.get(0).mGlassList.get(0).mKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the message and isPay are refreshed; isUnity and screenType keep their first
        // values. An intent with neither extra finishes the activity.
        initMsg(intent);
        if (render != null && mView != null) {
            render.setMsg(msg);
        }
        super.onNewIntent(intent);
    }
    
    private boolean init() {
        boolean result = false;
        // Defaults are reset first so that a rejected intent still leaves known values.
        isUnity = false;
        screenType = 1;
        Intent intent = getIntent();
        if(initMsg(intent)) {
            mjSdkGlassesKey = intent.getStringExtra("mjSdkGlassesKey");
            if (mjSdkGlassesKey == null) {
                mjSdkGlassesKey = "";
            }
            isUnity = intent.getBooleanExtra("isUnity", false);
            String screenTypeStr = intent.getStringExtra("screenType");
            try {
                // screenType arrives as a string extra; a missing (null) or non-numeric value
                // makes parseInt throw, so screenType stays 1.
                screenType = Integer.parseInt(screenTypeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }
    
    private boolean initMsg(Intent intent) {
        boolean result = true;
        String sum = intent.getStringExtra("sum");
        String msgKey = intent.getStringExtra("msgKey");
        // msgKey wins over sum: when both are present the dialog is a notice, not a payment.
        if(msgKey != null && !"".equals(msgKey)) {
            msg = MjI18N.getInstance().getI18NString(msgKey);
            isPay = false;
        } else if (sum != null && !"".equals(sum)) {
            isPay = true;
            msg = MjPaySdkUtil.buildPayMsg(sum);
        } else {
            finish();
            result = false;
        }
        return result;
    }

    @Override
    protected void onPause() {
        // The joystick is only created in onResume when screenType is 1, so disconnecting is gated
        // on the same check.
        if(screenType == 1) {
            joystick.Disconnect();
        }
        super.onPause();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        if (screenType == 1) {
            joystick = ZenraliaInputManager.getZenraliaInputManager();
            joystick.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
            joystick.Connect(this, null);
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // The joystick sees each event first; when it consumes the event, the activity's default
        // handling is skipped.
        return ((joystick != null && joystick.dispatchGenericMotionEvent(event)) || super.dispatchGenericMotionEvent(event));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return ((joystick != null && joystick.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event));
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
    public void onTouchPadStatusChange(String deviceName, boolean bisTouched) {
    }

    @Override
    public void onTouchPadPos(String deviceName, float x, float y) {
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
        // Back, B and L1 cancel (callback acts only for payments); left and right toggle the
        // button and are the only keys reported as consumed; Enter, A and L2 confirm the current
        // button.
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_L1: {
            callback(false);
            finish();
            break;
        }
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
            ValidationTexture.getInstance().btnSelectionChange();
            mView.requestRender();
            keyup = true;
            break;
        }
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_L2: {
            btnSelected();
            break;
        }
        default: {
            break;
        }
        }
        return keyup;
    }
    
    /**
     * Button 2 means continue. For a notice, continue opens the Zenralia app download; for a
     * payment, the choice is reported through the callback. The dialog closes in both cases.
     */
    public void btnSelected() {
        boolean isContinue = false;
        // Any selection other than 2, including none, counts as declining.
        if(ValidationTexture.getInstance().getSelectedBtn() == 2) {
            isContinue = true;
        }
        if(!isPay) {
            if (isContinue) {
                MjPaySdkUtil.downloadMjApp(ZenraliaPayValidationActivity.this);
            }
            finish();
        } else {
            callback(isContinue);
            finish();
        }
    }

    @Override
    public boolean onZenraliaMove(String deviceName, int axis, float position) {
        // Edge-triggered toggle on axis 0: the first push past 0.5 flips the button and clears
        // inputFlag, and the flag is re-armed only once the stick drops below 0.5. For example,
        // 0.8 toggles, 0.9 does nothing, 0.2 re-arms; exactly 0.5 changes nothing.
        if(axis == 0) {
            if(Math.abs(position) > 0.5) {
                if(inputFlag) {
                    inputFlag = false;
                    ValidationTexture.getInstance().btnSelectionChange();
                    mView.requestRender();
                }
            } else if(Math.abs(position) < 0.5) {
                inputFlag = true;
            }
        }
        return false;
    }

    @Override
    public boolean onZenraliaMove(String deviceName, int axis,
            float position, float velocity, float acceleration) {
        return false;
    }
    
    @Override
    public void onBackPressed() {
        // Backing out of a payment reports false; a notice simply closes.
        if(isPay) {
            callback(false);
        }
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    private void callback(boolean isContinue) {
        if(isPay) {
            // Hosts are checked in a fixed order and only the first match is notified; if none is
            // started with a callback, the result is dropped.
            if(MjPaySdk.mIsStart && MjPaySdk.getInstance().getInnerCallBack() != null) {
                MjPaySdk.getInstance().getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
            } else if(UnityPlayerActivity.isStart() && UnityPlayerActivity.getInnerCallBack() != null) {
                UnityPlayerActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
            } else if(ZenraliaActivity.isStart() && ZenraliaActivity.getInnerCallBack() != null) {
                ZenraliaActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
            } else if(ZenraliaDaydreamActivity.isStart() && ZenraliaDaydreamActivity.getInnerCallBack() != null) {
                ZenraliaDaydreamActivity.getInnerCallBack().mjGetPayTokenValidationCallback(isContinue);
            }
        }
    }
}
