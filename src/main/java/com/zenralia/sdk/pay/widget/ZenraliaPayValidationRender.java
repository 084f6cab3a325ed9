/*
 * Draws the dialog as an overlay on top of the two eye textures of the Zenralia surface. Each
 * frame it clears both eye textures through one private framebuffer. It then gets the dialog
 * texture from ValidationTexture and passes the eye textures and the dialog to ZenraliaSDK. With
 * screenType 2, head rotation is turned into a screen point and hit-tested against the buttons.
 * Dwelling on a button drives a Handler timer that grows ZenraliaPaySdkCanvas.sweepAngle and
 * finally calls the activity's btnSelected. ValidationTexture and ZenraliaPaySdkCanvas hold state
 * that the activity also touches.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ZenraliaPayValidationRender implements GLSurfaceView.Renderer {

	public ZenraliaPayValidationRender(Activity activity) {
        // Resets the shared singleton so that state from an earlier dialog does not carry over.
        ValidationTexture.getInstance().clear();
		mContext = activity;
	}
	
    private int g_frameBufferObject;
    private int g_select;
    @Override
    public void onDrawFrame(GL10 gl) {
        renderToTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
        ZenraliaSurfaceView.OnSurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // One framebuffer is generated per surface and reused for both eyes in every frame.
        g_frameBufferObject = generateFrameBufferObject();
        
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
    }
    
    private static int generateFrameBufferObject() {
        IntBuffer framebuffer = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, framebuffer);
        return framebuffer.get(0);
    }
    
    private Activity mContext;
    private String msg = "";
    private boolean isUnity = false;
    private boolean hasSend = false;
    private int screenType = 1;

    /**
     * Built without a Looper, so it binds to the thread that constructs the renderer (the
     * activity's onCreate). handleMessage therefore runs there, not on the GL thread. Message 0
     * advances the gaze arc and message 1 resets it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Gaze progress grows by 12 degrees every 100 ms, so 360 degrees takes about 3 s. Past
            // 360 it is clamped and the selected button is triggered once. A dialog that is already
            // closing has reported its choice, so its pending steps are dropped.
            case 0:
                if (mContext.isFinishing()) {
                    break;
                }
                ZenraliaPaySdkCanvas.sweepAngle += 12;
                
                if (ZenraliaPaySdkCanvas.sweepAngle > 360) {
                    ZenraliaPaySdkCanvas.sweepAngle = 360;
                    
                    if (mContext instanceof ZenraliaPayValidationActivity) {
                        ((ZenraliaPayValidationActivity) mContext).btnSelected();
                    }
                } else {
                    // 启动一个定时器是否注视时间大于3s，通知activity跳转界面
                    handler.sendEmptyMessageDelayed(0, 100);
                }
                break;
                
            case 1:
                ZenraliaPaySdkCanvas.sweepAngle = 0;
                break;
                
            default:
                break;
            }
        };
    };
    
    public void renderToTexture() {
        int iEye;
        int EyeTex[] = {0, 0};
        EyeTextureParameter EyeTexture;
        
        // Render to buffer
        int m_EyeWidth = 0;
        int m_EyeHeight = 0;
        
        // The gaze point is computed only in screenType 2; a null point is used for any other
        // mode.
        if (screenType == 2) {
            float[] trackerXY = getTrackerXY();
            ZenraliaPaySdkCanvas.trackerXY = trackerXY;
        } else {
            ZenraliaPaySdkCanvas.trackerXY = null;
        }

        for (iEye = 0; iEye < 2; ++iEye) {
            // Start drawing when texture is ready
            // You can specify another FrameBufferObject
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, g_frameBufferObject);

            // Draw pre-eye, crucial to get scene texture
            // You should only specify eye parameter
            // when rendering to buffer eye, else do nothing
            // Get eye texture parameter to initialize FrameBufferObj
            EyeTexture = ZenraliaSDK.GetEyeTextureParameter(iEye + 1); // Enum->int
            // Width and height keep the values from the last eye in the loop, and these are used
            // to build the dialog texture below.
            m_EyeHeight = EyeTexture.m_Height;
            m_EyeWidth = EyeTexture.m_Width;
            
            EyeTex[iEye] = EyeTexture.m_EyeTexID;
            // An id of 0, or one that is not a live texture, skips the clear, but the detach and
            // unbind below still run.
            if ((EyeTex[iEye] != 0) && GLES20.glIsTexture(EyeTex[iEye])) {
                // Associate texture with FBO
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                      GLES20.GL_TEXTURE_2D, EyeTexture.m_EyeTexID, 0);
                
                // Set background color
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f); // Set Background to black
                // Set viewport to a quad,
                GLES20.glViewport(0, 0, EyeTexture.m_Width, EyeTexture.m_Height);
                
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                
            }

            // Draw post-eye
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, 0, 0);

            // Inform driver Draw End
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        } // End For Eye[0,1]
        
        // Receives the texture id produced in the previous frame, before a new one is requested.
        ValidationTexture.getInstance().clearFormerData(g_select);
        if (screenType == 2) {
            // The hit test returns the button under the gaze point, with 0 meaning none; the timer
            // and the shared selection are both driven from it.
            int selectTmp = CrashUtils.crashButton(m_EyeWidth, m_EyeHeight);
            crashTimer(selectTmp);
            ValidationTexture.getInstance().setBtnSelection(selectTmp);
        }
        g_select = ValidationTexture.getInstance().getDialogTexture(m_EyeWidth, m_EyeHeight, msg, isUnity);
        ZenraliaSDK.SetOverlayPosition(0.0f, 0.0f, 1f, 1f);
        ZenraliaSDK.DrawTextureWithOverlay(EyeTex[0], EyeTex[1], g_select, 0);
    }
    
    /**
     * Starts the dwell timer once, on the first frame where the gaze is on a button and the arc is
     * at zero; hasSend stops a new post every frame. From zero, the first step comes at 300 ms and
     * then one every 100 ms. The 30th step reaches exactly 360, and the 31st (at 3300 ms) passes
     * 360 and fires btnSelected. Moving from one button straight to another does not restart the
     * timer.
     */
    private void crashTimer(int selectTmp) {
        if (selectTmp != 0 
                && ZenraliaPaySdkCanvas.sweepAngle == 0 
                && !hasSend) {
            // 启动一个定时器是否注视时间大于3s，通知activity跳转界面
            hasSend = true;
            handler.sendEmptyMessageDelayed(0, 300);
        }
        else if (selectTmp == 0) {
            // Leaving every button re-arms the start, drops pending steps and resets the arc.
            hasSend = false;
            
            handler.removeMessages(0);
            handler.sendEmptyMessage(1);
        }
    }
    
    private float[] originQuat = { 0, 0, 0, 0 };
    private float[] currentQuat = { 0, 0, 0, 0 };
    private boolean once = true;
    
    /**
     * Returns a normalized screen point for the gaze. The origin rotation is sampled while once is
     * true. If any of its components 1 to 3 is near zero, the centre (0.5, 0.5) is returned and
     * the origin is sampled again next frame. Once a usable origin is found it stays fixed, and
     * each later frame measures the current rotation against it.
     */
    private float[] getTrackerXY() {
        float[] trackerXY = null;
        if(once) {
            ZenraliaSDK.getLastHeadQuarternion(originQuat);
        }
        if (Math.abs(originQuat[1]) < 0.001f || Math.abs(originQuat[2]) < 0.001f
                || Math.abs(originQuat[3]) < 0.001f) {
            trackerXY = new float[] { 0.5f, 0.5f };
        } else {
            ZenraliaSDK.getLastHeadQuarternion(currentQuat);
            if(once) {
                once = false;
            }
            // quat: xyzw
            float[] tmpVectorArray = { originQuat[1], originQuat[2], originQuat[3],
                    originQuat[0], currentQuat[1], currentQuat[2],
                    currentQuat[3], currentQuat[0], 0, 0 };
            ZenraliaSDK.getDirectionalInScreen(tmpVectorArray);

            trackerXY = new float[]{tmpVectorArray[8], tmpVectorArray[9]};
        }
        
        return trackerXY;
    }
    
    public void setMsg(String msg){
        this.msg = msg;
        // A null message is stored as empty.
        if(this.msg == null) {
            this.msg = "";
        }
    }
    
    public void setIsUnity(boolean isUnity) {
        this.isUnity = isUnity;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

}
