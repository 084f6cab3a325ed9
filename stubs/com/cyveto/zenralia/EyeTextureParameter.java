/*
 * Stand-in for the VR runtime's eye texture description (see ZenraliaSDK).
 */
package com.cyveto.zenralia;

public class EyeTextureParameter {
	public int m_EyeTexID;
	public int m_Width;
	public int m_Height;

	public EyeTextureParameter(int texID, int width, int height) {
		m_EyeTexID = texID;
		m_Width = width;
		m_Height = height;
	}
}
