/*
 * Keeps the selection state (1 or 2) of a two-button validation dialog in one shared instance, and
 * turns that dialog into an OpenGL ES texture. getDialogTexture draws the dialog bitmap through
 * ZenraliaPaySdkCanvas with the current selection and uploads it to a new texture. clearFormerData
 * then tracks the newest texture ids and deletes older ones. It also holds a log list capped at
 * ITEMLIMIT entries.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.LinkedList;
import java.util.List;

public class ValidationTexture{

	
	/**
	 * Capacity of the log list; pushLogMessage drops the oldest entry once this many are stored.
	 */
	public static final int ITEMLIMIT = 15;
	/**
	 * Single-slot arrays so the id can be passed straight to glDeleteTextures; 0 means no texture
	 * recorded.
	 */
	public static int[] m_FormerTextures = {0};
	public static int[] m_FormerFormer = {0};
	public static LinkedList<Integer> fifo =new LinkedList<Integer>();
	public List<String> m_Items;
	private List<String> m_LogMessage = new LinkedList<String>();
	public int m_SelectedIndex;
	private boolean m_IfShow;
	private int btnSelection = 1;
	public boolean m_IfLogMode ;
	/**
	 * Created lazily by getInstance without synchronization, so every caller shares one selection
	 * state.
	 */
	private static ValidationTexture m_Instance;
	private ValidationTexture() {
		
		
	}
	
	public void clear(){
		btnSelection = 1;
	}
	
	public static ValidationTexture getInstance() {
		if (m_Instance==null) {
			m_Instance = new ValidationTexture();
		}
		return m_Instance;
	}
	
	public void pushLogMessage(String msg) {
		// When the list is full, entries are shifted down one slot and the new message is
		// appended. For example, 15 entries old0..old14 become old1..old14 plus msg, so the count
		// stays at 15.
		if ( m_LogMessage.toArray().length == ITEMLIMIT ) {

			for (int j =0;j < ITEMLIMIT -1; j++){
				m_LogMessage.set(j, m_LogMessage.get(j+1));
			}
			m_LogMessage.remove(ITEMLIMIT -1);
			m_LogMessage.add(msg);
		} else {
			m_LogMessage.add(msg);
		}
	}

	/**
	 * Clears the bound framebuffer and uploads the bitmap, so it needs a current GL context on the
	 * calling thread. The returned id is not deleted here; pass it to clearFormerData so older ids
	 * get released.
	 */
	public int getDialogTexture(int width, int height,String msg,boolean isUnity) {

		Bitmap bitmap = ZenraliaPaySdkCanvas.drawValidation(isUnity, width, height, msg, btnSelection);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);  
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);  
		
        //create new texture id
		int[] textures = new int[1];
        GLES20.glGenTextures ( 1, textures, 0 );
        int textureId = textures[0];
        //use it 
        GLES20.glBindTexture ( GLES20.GL_TEXTURE_2D, textureId);
 
        //set up filter
        GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
 
        //clamp to edge to avoid border artifacts
        GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameterf ( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
 
        GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
 		return textureId;
	}
	
	/**
	 * Keeps the two newest ids and deletes the one before them, unless it equals newid. Trace for
	 * calls with 5, 6, 7: after 5 the slots are current=5; after 6 they are former=5, current=6;
	 * on 7, id 5 is deleted and the slots become former=6, current=7.
	 */
	public void clearFormerData(int newid) {
		if ( m_FormerFormer[0] != 0 && m_FormerFormer[0] != newid) {
			GLES20.glDeleteTextures(1,  m_FormerFormer, 0);
		}
		if (m_FormerTextures[0] != 0) {
			m_FormerFormer[0] = m_FormerTextures[0];
		}
		m_FormerTextures[0] = newid;
	}
	
	public void btnSelectionChange() {
		// Any value other than 1, including 0 or a value set through setBtnSelection, toggles to
		// 1.
		if (btnSelection == 1) {
			btnSelection = 2;
		}else{
			btnSelection = 1;
		}
	}
	
	public int getSelectedBtn() {
		return btnSelection;
	}
	

	public void setBtnSelection(int btnSelection) {
		this.btnSelection = btnSelection;
	}
	
	
	
	
	
}
