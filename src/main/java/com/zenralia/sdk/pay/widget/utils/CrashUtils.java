/*
 * Hit-tests a gaze point against the cancel and confirm button rectangles held as static fields on
 * the payment canvas, scaling it by the canvas's shared tracker factors first, so those fields
 * must be set before calling.
 */
package com.zenralia.sdk.pay.widget.utils;

import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

/**
 * Ray射线碰撞检测类
 * @Coding UTF-8
 */
public class CrashUtils {

	/**
	 * 检测碰撞-订单确认点击或取消
	 * @param eye_w 瞳孔-横向坐标
	 * @param eye_h 瞳孔-纵向坐标
	 * @return 返回1点击取消按钮，返回2点击确定按钮，返回0未碰撞任何按钮
	 */
	public static int crashButton(float eye_w,float eye_h){
		//取出瞳孔位置计算后的交点映射坐标
		float w = eye_w * ZenraliaPaySdkCanvas.trackerXY[0];
		// A scaled point such as 0.5 × 800 = 400 lies inside only if strictly between both edges.
		float h = eye_h * ZenraliaPaySdkCanvas.trackerXY[1];
		
		//取消按钮
		if( w > ZenraliaPaySdkCanvas.btnCancelLeft && w < ZenraliaPaySdkCanvas.btnCancelRight && h > ZenraliaPaySdkCanvas.btnCancelTop && h < ZenraliaPaySdkCanvas.btnCancelBottom ) return 1;
		//确认按钮
		if( w > ZenraliaPaySdkCanvas.btnConfirmLeft && w < ZenraliaPaySdkCanvas.btnConfirmRight && h > ZenraliaPaySdkCanvas.btnConfirmTop && h < ZenraliaPaySdkCanvas.btnConfirmBottom ) return 2;
		
		// A point on an edge counts as no hit, and cancel is checked first, so overlapping areas
		// yield 1.
		return 0;
	}
	
}
