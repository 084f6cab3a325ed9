/*
 * Renders a two-button prompt dialog into a newly created ARGB_8888 bitmap and returns it. The
 * dialog has a wrapped message plus cancel and confirm buttons, and comes in three layouts: a
 * full-screen overlay, a landscape card or a portrait card. Each layout method builds one Paint
 * and keeps changing its color, style, stroke and text settings as it draws, in order, the
 * background, message, button borders, fills and labels. Each layout also writes the drawn button
 * rectangles into public static fields so touches can be hit-tested later. The full-screen layout
 * also reads a static normalized pointer position and arc angle to draw a cursor, and because all
 * this state is static, the last drawing call decides the stored bounds.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenralia.sdk.pay.i18n.MjI18N;

/**
 * All members are static and the class holds no instance state, so every caller shares the pointer
 * inputs and the stored button bounds.
 */
public class ZenraliaPaySdkCanvas
{
    //画笔弧形角度
    public static float sweepAngle = 0.0f;
    //画笔坐标
    public static float[] trackerXY = null;
    
    //控件（按钮）坐标
    public static float btnCancelLeft = 0.0f;
    /**
     * Outer border rectangles of the last drawn cancel and confirm buttons. After the
     * four-argument drawValidation they are in screen pixels. After the landscape or portrait
     * methods they are in the returned card bitmap's own pixels, so touch positions must be
     * relative to that bitmap to compare against them.
     */
    public static float btnCancelTop = 0.0f;
    public static float btnCancelRight = 0.0f;
    public static float btnCancelBottom = 0.0f;
    public static float btnConfirmLeft = 0.0f;
    public static float btnConfirmTop = 0.0f;
    public static float btnConfirmRight = 0.0f;
    public static float btnConfirmBottom = 0.0f;
    
    //控件（按钮）颜色
    private static int btnBorderdSelectedColor = Color.parseColor("#157DB1");//按钮边框选中颜色
    /**
     * The selected border and selected fill share the same value, so a selected button reads as
     * one solid block. Unselected buttons get a grey border around a dark inset fill.
     */
    private static int btnBorderdDefaultColor = Color.parseColor("#9FAAAE");//按钮边框默认颜色
    private static int btnSelectedColor = Color.parseColor("#157DB1");//按钮填充选中颜色
    private static int btnDefaultColor = Color.parseColor("#011F2C");//按钮填充默认颜色
    private static int tvSelectedColor = Color.parseColor("#D5E9F4");//按钮文字选中颜色
    private static int tvDefaultColor = Color.parseColor("#9FAAAE");//按钮文字默认颜色
    
    /**
     * Delegates straight to the four-argument full-screen layout, so the result is the same as
     * calling it directly.
     */
    public static Bitmap drawValidation(boolean isUnity, int screenWidth,
            int screenHeight, String msg, int btnSelected)
    {
        return drawValidation(screenWidth, screenHeight, msg, btnSelected);
    }
    
    /**
     * 根据方位生成画板。
     * 
     * @param isLandscape
     *            图片的方位
     */
    public static Bitmap drawValidation(int screenWidth, int screenHeight,
            String msg, int btnSelected, boolean isLandscape)
    {
        // The orientation flag picks a card layout. Neither branch draws the pointer cursor, and
        // both return a bitmap smaller than the screen rather than a full-screen overlay.
        if (isLandscape)
        {
            return drawValidationForLandscape(screenWidth, screenHeight, msg,
                    btnSelected);
        }
        else
        {
            return drawValidationForPortrait(screenWidth, screenHeight, msg,
                    btnSelected);
        }
    }
    
    /**
     * 生成图片。
     */
    public static Bitmap drawValidation(int screenWidth, int screenHeight,
            String msg, int btnSelected)
    {
        //建立位图
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
                Config.ARGB_8888);
        //建立画布
        Canvas canvas = new Canvas(bitmap);
        // The whole screen-sized bitmap is first washed with a translucent color, so the area
        // around the card dims whatever the bitmap is drawn over.
        canvas.drawColor(Color.parseColor("#60000000"));
        
        //创建画笔
        Paint p = new Paint();
        // This one Paint is reused for everything below, and its settings carry over from step to
        // step. Reordering steps can therefore change what is drawn; for example, the labels rely
        // on the FILL style left by the confirm fill.
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#083241"));
        //填充样式
        p.setStyle(Style.FILL);
        //设置画笔透明度
        p.setAlpha(255);
        
        //背景边框
        RectF rectBorder = new RectF();
        // The card takes the middle half horizontally and the band between 1/3.5 and 1 - 1/3.5 of
        // the height. For 1080x1920 that gives left 270, right 810 (integer division), top 548.57
        // and bottom 1371.43, so the card is 540 by about 822.86.
        rectBorder.left = screenWidth / 4;
        rectBorder.top = (float) (screenHeight / 3.5);
        rectBorder.right = screenWidth - screenWidth / 4;
        rectBorder.bottom = (float) (screenHeight - screenHeight / 3.5);
        //画矩形，通过画布，传入(矩形，x轴圆角，y轴圆角，画笔)
        canvas.drawRoundRect(rectBorder, 20, 20, p);
        
        //画笔坐标超出边界时限制在0到1之间
        if (null != trackerXY && trackerXY.length == 2)
        {
            // Clamping happens before x and y are derived, so the cursor always lands inside the
            // screen-sized bitmap.
            if (trackerXY[0] > 1)
            {
                trackerXY[0] = 1;
            }
            if (trackerXY[0] < 0)
            {
                trackerXY[0] = 0;
            }
            if (trackerXY[1] > 1)
            {
                trackerXY[1] = 1;
            }
            if (trackerXY[1] < 0)
            {
                trackerXY[1] = 0;
            }
        }
        
        //画笔坐标
        float x = 0;
        float y = 0;
        if (null != trackerXY && trackerXY.length == 2)
        {
            // The fractions scale by the full screen size, not by the card, so the cursor can sit
            // anywhere on the overlay; with 1080x1920 and {0.5, 0.25} it lands at (540, 480). When
            // trackerXY is absent, x and y stay 0 and nothing is drawn with them.
            x = screenWidth * trackerXY[0];
            y = screenHeight * trackerXY[1];
        }
        
        //提示文字
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(40);
        textPaint.setColor(tvDefaultColor);
        // The message wraps to the card width minus 10 (530 for the 540-wide card) and each line
        // is centered. The layout draws at the canvas origin, which is why the canvas is
        // translated first.
        StaticLayout sl = new StaticLayout(msg,
                textPaint,
                (int) (rectBorder.right - rectBorder.left - 10),
                Layout.Alignment.ALIGN_CENTER,
                1.0F,
                0.0F,
                false);
        // Moves the origin to the card's left edge, a fifth of the card height plus 10 below its
        // top; for the example that is (270, 723.14). The next translate undoes exactly this
        // shift, so later draws use screen coordinates again, since no save/restore wraps it.
        canvas.translate(rectBorder.left,
                rectBorder.top + (rectBorder.bottom - rectBorder.top)
                        / 5 + 10);
        sl.draw(canvas);
        canvas.translate(-rectBorder.left,
                -(rectBorder.top + (rectBorder.bottom - rectBorder.top)
                        / 5 + 10));
        
        //按钮取消边框
        if (btnSelected == 1)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        // Setting alpha explicitly after setColor keeps the stroke opaque, whatever alpha the
        // color carries.
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdCancel = new RectF();
        // Each button is 7/20 of the card width and 1/5 of its height. It sits a 1/10-width margin
        // in from the card side, with its top 2/5 of the card height above the card bottom,
        // leaving 1/5 of the height below it. For the example card, cancel spans x 324..513 and y
        // 1042.29..1206.86.
        rectBtnBorderdCancel.left = rectBorder.left
                + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left
                + ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        
        //按钮取消
        p.setStyle(Style.FILL);
        if (btnSelected == 1)
        {
            p.setColor(btnSelectedColor);
            // When selected, the fill covers the whole border rectangle and hides the inner half
            // of the 3 px stroke under the same color.
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            // When unselected, the fill is inset 3 px on each side so the grey border stays
            // visible. The fill is drawn on a copy, so the stored bounds keep the outer rectangle.
            RectF rectBtnBorderdCancel2 = new RectF(rectBtnBorderdCancel);
            rectBtnBorderdCancel2.left = rectBtnBorderdCancel2.left + 3;
            rectBtnBorderdCancel2.top = rectBtnBorderdCancel2.top + 3;
            rectBtnBorderdCancel2.right = rectBtnBorderdCancel2.right - 3;
            rectBtnBorderdCancel2.bottom = rectBtnBorderdCancel2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdCancel2, 20, 20, p);
        }
        //保存取消按钮左上右下坐标
        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;
        
        //按钮确认边框
        if (btnSelected == 2)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdConfirm = new RectF();
        // Confirm mirrors cancel from the right edge: right is 1/10 of the width in from the
        // card's right side, and left is 7/20 of the width further left. In the example it spans x
        // 567..756, leaving a 54 px gap after cancel's right edge at 513.
        rectBtnBorderdConfirm.right = rectBorder.right
                - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right
                - ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        
        //按钮确认
        p.setStyle(Style.FILL);
        
        //按钮填充
        if (btnSelected == 2)
        {
            p.setColor(btnSelectedColor);
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            RectF rectBtnBorderdConfirm2 = new RectF(rectBtnBorderdConfirm);
            rectBtnBorderdConfirm2.left = rectBtnBorderdConfirm2.left + 3;
            rectBtnBorderdConfirm2.top = rectBtnBorderdConfirm2.top + 3;
            rectBtnBorderdConfirm2.right = rectBtnBorderdConfirm2.right - 3;
            rectBtnBorderdConfirm2.bottom = rectBtnBorderdConfirm2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdConfirm2, 20, 20, p);
        }
        //保存确认按钮左上右下坐标
        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;
        
        //按钮上文本
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        // Label color follows the same selection: 1 highlights cancel, 2 highlights confirm, and
        // any other value draws both labels in the default color.
        if (btnSelected == 1)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        // Labels here are 30 px bold sans-serif, and the same Typeface object serves both labels.
        p.setTextSize(30);
        p.setTypeface(font);
        // With CENTER alignment, the x passed to drawText is the horizontal center of the text, so
        // centerX alone centers each label.
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect textRect = new Rect();
        String text = MjI18N.getInstance().getI18NString("confirm");
        p.getTextBounds(text, 0, text.length(), textRect);
        FontMetricsInt fontMetrics = p.getFontMetricsInt();
        float centerX = rectBtnBorderdCancel.left
                + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float centerY = rectBtnBorderdCancel.top
                + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        // This baseline centers the ascent-to-descent box on the button's middle, with ascent
        // negative and integer math. With ascent -28 and descent 7, (7 + 28) / 2 = 17, so the
        // baseline is centerY + 10 and the glyph box runs from centerY - 18 to centerY + 17.
        float baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("cancel"), centerX, baseline, p);
        
        //按钮上文本
        if (btnSelected == 2)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        p.setTextSize(30);
        p.setTypeface(font);
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect confirmTextRect = new Rect();
        text = MjI18N.getInstance().getI18NString("confirm");
        p.getTextBounds(text, 0, text.length(), confirmTextRect);
        fontMetrics = p.getFontMetricsInt();
        // Center of the confirm button; the baseline below is derived from it exactly as for
        // cancel.
        centerX = rectBtnBorderdConfirm.left
                + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left)
                        / 2;
        centerY = rectBtnBorderdConfirm.top
                + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top)
                        / 2;
        baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("confirm"), centerX, baseline, p);
        
        //画笔
        if (null != trackerXY && trackerXY.length == 2)
        {
            // The cursor is drawn last so it sits above the buttons. It is a filled dot of radius
            // 3 at (x, y) with an unfilled 30x30 arc around it from 0 degrees through sweepAngle;
            // at 360 the ring is complete, and at 0 no arc shows.
            p.setStyle(Style.FILL_AND_STROKE);
            p.setColor(Color.parseColor("#FFFF00"));
            canvas.drawCircle(x, y, 3, p);
            // The stroke width is set again so the arc does not depend on the earlier border
            // steps.
            p.setStrokeWidth(3);
            p.setStyle(Style.STROKE);//空心样式，只画弧线
            RectF rectf = new RectF();
            rectf.left = x - 15;
            rectf.top = y - 15;
            rectf.right = x + 15;
            rectf.bottom = y + 15;
            canvas.drawArc(rectf, 0, sweepAngle, false, p);
        }
        
        //返回位图
        return bitmap;
    }
    
    //---------------------------------------------------横屏模式生成bitmap--------------------------------------------------------
    
    /**
     * 横屏模式生成图片。
     */
    public static Bitmap drawValidationForLandscape(int screenWidth,
            int screenHeight, String msg, int btnSelected)
    {
        // The landscape card is half the screen width and as tall as the band the full-screen card
        // uses. For 1920x1080 it is 960 by (int)(1080 - 2 * 308.57) = 462. createBitmap rejects a
        // zero size, so a screenWidth below 2 fails here.
        int targetWidth = screenWidth / 2;
        int targetHeight = (int) (screenHeight - (screenHeight / 3.5) * 2);
        
        //创建位图
        Bitmap bitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,
                Config.ARGB_8888);
        //创建画布
        Canvas canvas = new Canvas(bitmap);
        // This fill shows only in the corners outside the rounded rectangle drawn next, because
        // the card now spans the whole bitmap.
        canvas.drawColor(Color.parseColor("#60000000"));
        
        //创建画笔
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#083241"));
        //填充样式
        p.setStyle(Style.FILL);
        //设置画笔透明度
        p.setAlpha(255);
        
        //背景边框
        RectF rectBorder = new RectF();
        // The card starts at 0,0 and covers the bitmap, so every later position is in bitmap
        // coordinates.
        rectBorder.left = 0;
        rectBorder.top = 0;
        rectBorder.right = targetWidth;
        rectBorder.bottom = targetHeight;
        //画矩形，通过画布，传入(矩形，x轴圆角，y轴圆角，画笔)
        canvas.drawRoundRect(rectBorder, 20, 20, p);
        
        //提示文字
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Text sizes are larger than in the full-screen layout: 60 for the message and 45 for the
        // labels.
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);
        // The wrap width is the bitmap width minus 15 (945 for the example), with no horizontal
        // translate. Centered lines therefore sit 7.5 px left of the card center.
        StaticLayout sl = new StaticLayout(msg,
                textPaint,
                bitmap.getWidth() - 15,
                Layout.Alignment.ALIGN_CENTER,
                1.0F,
                0.0F,
                false);
        // Shifts down by a fifth of the card height (92 after integer division of 462) and back
        // again right after drawing, so later coordinates are unshifted.
        canvas.translate(0, targetHeight / 5);
        sl.draw(canvas);
        canvas.translate(0, -(targetHeight / 5));
        
        //按钮取消边框
        if (btnSelected == 1)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdCancel = new RectF();
        // The proportions match the full-screen buttons but are relative to the card at the
        // origin. For 960x462, cancel spans x 96..432 and y 277.2..369.6, and confirm spans x
        // 528..864.
        rectBtnBorderdCancel.left = rectBorder.left
                + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left
                + ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        //保存取消按钮左上右下坐标
        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;
        
        //按钮取消
        p.setStyle(Style.FILL);
        if (btnSelected == 1)
        {
            p.setColor(btnSelectedColor);
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            RectF rectBtnBorderdCancel2 = new RectF(rectBtnBorderdCancel);
            rectBtnBorderdCancel2.left = rectBtnBorderdCancel2.left + 3;
            rectBtnBorderdCancel2.top = rectBtnBorderdCancel2.top + 3;
            rectBtnBorderdCancel2.right = rectBtnBorderdCancel2.right - 3;
            rectBtnBorderdCancel2.bottom = rectBtnBorderdCancel2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdCancel2, 20, 20, p);
        }
        
        //按钮确认边框
        if (btnSelected == 2)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdConfirm = new RectF();
        rectBtnBorderdConfirm.right = rectBorder.right
                - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right
                - ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        //保存确认按钮左上右下坐标
        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;
        
        //按钮确认
        p.setStyle(Style.FILL);
        
        //按钮填充
        if (btnSelected == 2)
        {
            p.setColor(btnSelectedColor);
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            RectF rectBtnBorderdConfirm2 = new RectF(rectBtnBorderdConfirm);
            rectBtnBorderdConfirm2.left = rectBtnBorderdConfirm2.left + 3;
            rectBtnBorderdConfirm2.top = rectBtnBorderdConfirm2.top + 3;
            rectBtnBorderdConfirm2.right = rectBtnBorderdConfirm2.right - 3;
            rectBtnBorderdConfirm2.bottom = rectBtnBorderdConfirm2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdConfirm2, 20, 20, p);
        }
        
        //按钮上文本
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        if (btnSelected == 1)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        p.setTextSize(45);
        p.setTypeface(font);
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect textRect = new Rect();
        String text = MjI18N.getInstance().getI18NString("confirm");
        p.getTextBounds(text, 0, text.length(), textRect);
        FontMetricsInt fontMetrics = p.getFontMetricsInt();
        float centerX = rectBtnBorderdCancel.left
                + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float centerY = rectBtnBorderdCancel.top
                + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        // Same centering formula as the full-screen layout; only the 45 px text size differs.
        float baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("cancel"), centerX, baseline, p);
        
        //按钮上文本
        if (btnSelected == 2)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        p.setTextSize(45);
        p.setTypeface(font);
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect confirmTextRect = new Rect();
        text = MjI18N.getInstance().getI18NString("confirm");
        p.getTextBounds(text, 0, text.length(), confirmTextRect);
        fontMetrics = p.getFontMetricsInt();
        centerX = rectBtnBorderdConfirm.left
                + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left)
                        / 2;
        centerY = rectBtnBorderdConfirm.top
                + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top)
                        / 2;
        baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("confirm"), centerX, baseline, p);
        
        //返回位图
        return bitmap;
    }
    
    //---------------------------------------------------竖屏模式生成bitmap--------------------------------------------------------
    
    /**
     * 竖屏模式生成图片。
     */
    public static Bitmap drawValidationForPortrait(int screenWidth,
            int screenHeight, String msg, int btnSelected)
    {
        // The portrait card is 4/5 of the screen width and roughly a quarter of the height, using
        // integer division. 1080x1920 gives 864 by 1920 - 240 * 6 = 480, and any remainder of the
        // height over a multiple of 8 goes to the card (1925 gives 485).
        int targetWidth = screenWidth - screenWidth / 5;
        int targetHeight = screenHeight - (screenHeight / 8) * 6;
        
        //创建位图
        Bitmap bitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,
                Config.ARGB_8888);
        //创建画布
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        // The base fill differs from the landscape card's. The rounded card drawn next covers
        // everything except its corners.
        canvas.drawColor(Color.parseColor("#00000000"));
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#083241"));
        //填充样式
        p.setStyle(Style.FILL);
        //设置画笔透明度
        p.setAlpha(255);
        
        //背景边框
        RectF rectBorder = new RectF();
        rectBorder.left = 0;
        rectBorder.top = 0;
        rectBorder.right = targetWidth;
        rectBorder.bottom = targetHeight;
        //画矩形，通过画布，传入(矩形，x轴圆角，y轴圆角，画笔)
        canvas.drawRoundRect(rectBorder, 20, 20, p);
        
        //提示文字
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(60);
        textPaint.setColor(tvDefaultColor);
        textPaint.setAntiAlias(true);
        // The wrap width is the bitmap width minus 8; for a width of 864 that is 856.
        StaticLayout sl = new StaticLayout(msg,
                textPaint,
                bitmap.getWidth() - 8,
                Layout.Alignment.ALIGN_CENTER,
                1.0F,
                0.0F,
                false);
        // Offset by a fifth of the card height (96 for 480) and undone right after the message is
        // drawn.
        canvas.translate(0, targetHeight / 5);
        sl.draw(canvas);
        canvas.translate(0, -(targetHeight / 5));
        
        //按钮取消边框
        if (btnSelected == 1)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdCancel = new RectF();
        // For 864x480, cancel spans x 86.4..388.8 and y 288..384, and confirm spans x 475.2..777.6
        // with the same y.
        rectBtnBorderdCancel.left = rectBorder.left
                + (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdCancel.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdCancel.right = rectBtnBorderdCancel.left
                + ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdCancel.bottom = rectBtnBorderdCancel.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        //保存取消按钮左上右下坐标
        btnCancelLeft = rectBtnBorderdCancel.left;
        btnCancelTop = rectBtnBorderdCancel.top;
        btnCancelRight = rectBtnBorderdCancel.right;
        btnCancelBottom = rectBtnBorderdCancel.bottom;
        
        //按钮取消
        p.setStyle(Style.FILL);
        if (btnSelected == 1)
        {
            p.setColor(btnSelectedColor);
            canvas.drawRoundRect(rectBtnBorderdCancel, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            RectF rectBtnBorderdCancel2 = new RectF(rectBtnBorderdCancel);
            rectBtnBorderdCancel2.left = rectBtnBorderdCancel2.left + 3;
            rectBtnBorderdCancel2.top = rectBtnBorderdCancel2.top + 3;
            rectBtnBorderdCancel2.right = rectBtnBorderdCancel2.right - 3;
            rectBtnBorderdCancel2.bottom = rectBtnBorderdCancel2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdCancel2, 20, 20, p);
        }
        
        //按钮确认边框
        if (btnSelected == 2)
        {
            p.setColor(btnBorderdSelectedColor);
        }
        else
        {
            p.setColor(btnBorderdDefaultColor);
        }
        //描边样式
        p.setStyle(Style.STROKE);
        p.setAlpha(255);
        p.setStrokeWidth(3);
        RectF rectBtnBorderdConfirm = new RectF();
        rectBtnBorderdConfirm.right = rectBorder.right
                - (rectBorder.right - rectBorder.left) / 10;
        rectBtnBorderdConfirm.top = rectBorder.bottom
                - (rectBorder.bottom - rectBorder.top) / 5 * 2;
        rectBtnBorderdConfirm.left = rectBtnBorderdConfirm.right
                - ((rectBorder.right - rectBorder.left) / 10 * 7) / 2;
        rectBtnBorderdConfirm.bottom = rectBtnBorderdConfirm.top
                + (rectBorder.bottom - rectBorder.top) / 5;
        canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        //保存确认按钮左上右下坐标
        btnConfirmLeft = rectBtnBorderdConfirm.left;
        btnConfirmTop = rectBtnBorderdConfirm.top;
        btnConfirmRight = rectBtnBorderdConfirm.right;
        btnConfirmBottom = rectBtnBorderdConfirm.bottom;
        
        //按钮确认
        p.setStyle(Style.FILL);
        
        //填充
        if (btnSelected == 2)
        {
            p.setColor(btnSelectedColor);
            canvas.drawRoundRect(rectBtnBorderdConfirm, 20, 20, p);
        }
        else
        {
            p.setColor(btnDefaultColor);
            RectF rectBtnBorderdConfirm2 = new RectF(rectBtnBorderdConfirm);
            rectBtnBorderdConfirm2.left = rectBtnBorderdConfirm2.left + 3;
            rectBtnBorderdConfirm2.top = rectBtnBorderdConfirm2.top + 3;
            rectBtnBorderdConfirm2.right = rectBtnBorderdConfirm2.right - 3;
            rectBtnBorderdConfirm2.bottom = rectBtnBorderdConfirm2.bottom - 3;
            canvas.drawRoundRect(rectBtnBorderdConfirm2, 20, 20, p);
        }
        
        //按钮上文本
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        if (btnSelected == 1)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        p.setTextSize(45);
        p.setTypeface(font);
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect textRect = new Rect();
        String text = MjI18N.getInstance().getI18NString("cancel");
        p.getTextBounds(text, 0, text.length(), textRect);
        FontMetricsInt fontMetrics = p.getFontMetricsInt();
        float centerX = rectBtnBorderdCancel.left
                + (rectBtnBorderdCancel.right - rectBtnBorderdCancel.left) / 2;
        float centerY = rectBtnBorderdCancel.top
                + (rectBtnBorderdCancel.bottom - rectBtnBorderdCancel.top) / 2;
        // 45 px bold sans-serif labels, centered with the same baseline formula as the other
        // layouts.
        float baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("cancel"), centerX, baseline, p);
        
        //按钮上文本
        if (btnSelected == 2)
        {
            p.setColor(tvSelectedColor);
        }
        else
        {
            p.setColor(tvDefaultColor);
        }
        p.setTextSize(45);
        p.setTypeface(font);
        p.setTextAlign(Align.CENTER);
        //画笔按钮上的文字根据画笔大小居中
        Rect confirmTextRect = new Rect();
        text = MjI18N.getInstance().getI18NString("confirm");
        p.getTextBounds(text, 0, text.length(), confirmTextRect);
        fontMetrics = p.getFontMetricsInt();
        centerX = rectBtnBorderdConfirm.left
                + (rectBtnBorderdConfirm.right - rectBtnBorderdConfirm.left)
                        / 2;
        centerY = rectBtnBorderdConfirm.top
                + (rectBtnBorderdConfirm.bottom - rectBtnBorderdConfirm.top)
                        / 2;
        baseline = centerY - fontMetrics.descent + (fontMetrics.descent
                - fontMetrics.ascent) / 2;
        // drawText does not clip to the button, so a label wider than the button (302.4 px in the
        // example) runs past its border.
        canvas.drawText(MjI18N.getInstance()
                .getI18NString("confirm"), centerX, baseline, p);
        
        //返回位图
        return bitmap;
    }
    
}
