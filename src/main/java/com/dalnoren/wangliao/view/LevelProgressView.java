/*
 * Draws a horizontal level bar: a rounded outline as background, with a filled rounded bar on top
 * whose right edge comes from setProgress. Both shapes take their length from Global.screenWidth
 * minus margins, not from the view's measured width. The bar only appears after setProgress gives
 * mProgress a positive value.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 等级进度条
 */
public class LevelProgressView extends View {
    private Paint mBgPaint, mProgressPaint;
    private Context mContext;
    /**
     * Stroke width in px, used for the background outline.
     */
    private int mBgStrokWidth = 5;
    /**
     * Right-edge x coordinate in px of the filled bar; 0 or less draws nothing.
     */
    private float mProgress = 0;

    public LevelProgressView(Context context) {
        this(context, null);
    }

    /**
     * Each constructor sets mContext and creates the paints that onDraw and setProgress use.
     */
    public LevelProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public LevelProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    /**
     * 初始化赋值
     */
    private void initData() {
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(getResources().getColor(R.color.white_2));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mBgStrokWidth);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // Under FILL style the stroke width set next has no visible effect on the filled bar.
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setStrokeWidth(mBgStrokWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
        } else {
            // With wrap_content the bar claims the full screen width and a fixed height of 60 px.
            width = Global.screenWidth;
        }

        int height = 0;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            height = 60;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBG(canvas);
        drawLevelData(canvas);
    }

    /**
     * 画底部背景
     */
    private void drawBG(Canvas canvas) {
        // Right edge is the screen width minus 20 dip minus 10 px. On a 1080 px, 3× density
        // screen: 1080 − 60 − 10 = 1010. The shape spans y 10 to 40 px with 20 px corner radii.
        int mRight = Global.screenWidth - Global.dipTopx(mContext, 20) - 10;
        RectF mRectF = new RectF(10, 10, mRight, 40);
        canvas.drawRoundRect(mRectF, 20, 20, mBgPaint);
    }

    /**
     * 设置进度条
     */
    public void setProgress(float lvl, float maxlvl) {
        // Scales lvl onto the same length as the background's right edge: 1010 / 10 × 3 = 303 px
        // for level 3 of 10. So lvl == maxlvl lines up exactly with the background's end.
        mProgress = (Global.screenWidth - Global.dipTopx(mContext, 20) - 10) / maxlvl * lvl;
        invalidate();
    }

    /**
     * 画等级进度条数据
     */
    private void drawLevelData(Canvas canvas) {
        // Skips drawing at level 0, so an empty bar shows only the outline.
        if (mProgress > 0) {
            RectF mRectF = new RectF(10, 10, mProgress, 40);
            canvas.drawRoundRect(mRectF, 20, 20, mProgressPaint);
        }
    }
}
