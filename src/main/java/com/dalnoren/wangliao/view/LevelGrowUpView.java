/*
 * Draws a circular growth gauge: a fixed 280-degree track arc, a coloured arc laid over it, and
 * centred text. The coloured arc's sweep grows with today's total against a maximum. Arc bounds,
 * stroke and text sizes are worked out once in the constructor from Global.screenWidth. Until
 * setTextData is called, the progress sweep is 0 and every text string is empty. setTextData fills
 * both the sweep and the text, then invalidates so onDraw repaints the track, the arc and the
 * text, in that order.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 成长曲线自定义view
 */
public class LevelGrowUpView extends View {
    private Context mContext;
    /**
     * Two stroke paints for the track and the progress arc, and four centred text paints for the
     * day count, the "天" unit, the maximum-days line and the bottom total line.
     */
    private Paint mPaintTrack,mPaintGrowupData, mPaintGrowupMaxText, mPaintGrowupTipText, mPaintGrowupText,mPaintGrowupTotalText;
    /**
     * Bounding box of both arcs, set only in initData: a square with side 2 × mTrackRadius, offset
     * 10 dip from the top-left corner.
     */
    private float leftX,topY,rightX,bottomY;
    private View mView;

    private int mTrackRadius =0;// 圆弧半径
    private int mStrokeWidth = 24;//画笔宽度
    /**
     * Sweep in degrees of the progress arc; it stays 0 until setTextData runs.
     */
    private float mCurrProgress;//当前记录角度
    private String mTodayTotal = "",//今天更新长度
            mMaxDaysTxt ="",//最多天数描述语
            mTodayTotalTxt = "";//今天更新长度描述语

    public LevelGrowUpView(Context context) {
        this(context, null);
    }

    /**
     * Each constructor sets mContext and builds the paints and the arc bounds.
     */
    public LevelGrowUpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initData();
    }

    public LevelGrowUpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initData();
    }

    /**
     * 初始赋值
     */
    private void initData() {
        // The radius is a fifth of the screen width, so a 1080 px wide screen gives 216 px and a
        // 432 px square arc box.
        mTrackRadius = Global.screenWidth / 5;
        leftX = Global.dipTopx(mContext,10);
        topY = Global.dipTopx(mContext,10);
        rightX = leftX + mTrackRadius * 2;
        bottomY = topY + mTrackRadius * 2;

        //初始化轨道画笔
        mPaintTrack = new Paint();
        mPaintTrack.setAntiAlias(true);
        mPaintTrack.setColor(getResources().getColor(R.color.growup_track_color));
        mPaintTrack.setStyle(Paint.Style.STROKE);
        mPaintTrack.setStrokeWidth(mStrokeWidth);
        mPaintTrack.setStrokeCap(Paint.Cap.ROUND);

        //初始化当前进度画笔
        mPaintGrowupData = new Paint();
        mPaintGrowupData.setAntiAlias(true);
        mPaintGrowupData.setColor(getResources().getColor(R.color.growup_color));
        mPaintGrowupData.setStyle(Paint.Style.STROKE);
        mPaintGrowupData.setStrokeWidth(mStrokeWidth);
        mPaintGrowupData.setStrokeCap(Paint.Cap.ROUND);

        //初始化进度文字画笔
        mPaintGrowupText = new Paint();
        mPaintGrowupText.setAntiAlias(true);
        mPaintGrowupText.setColor(getResources().getColor(R.color.growup_color));
        // Text sizes are given for a 1440 px wide screen and scaled linearly, so 200 becomes 150
        // px on a 1080 px screen.
        mPaintGrowupText.setTextSize(measureTextSize(200));
        mPaintGrowupText.setTextAlign(Paint.Align.CENTER);

        mPaintGrowupTipText = new Paint();
        mPaintGrowupTipText.setAntiAlias(true);
        mPaintGrowupTipText.setColor(getResources().getColor(R.color.growup_color));
        mPaintGrowupTipText.setTextSize(measureTextSize(70));
        mPaintGrowupTipText.setTextAlign(Paint.Align.CENTER);

        mPaintGrowupMaxText = new Paint();
        mPaintGrowupMaxText.setAntiAlias(true);
        mPaintGrowupMaxText.setColor(getResources().getColor(R.color.growup_color));
        mPaintGrowupMaxText.setTextSize(measureTextSize(50));
        mPaintGrowupMaxText.setTextAlign(Paint.Align.CENTER);

        //初始化底部总长描述语
        mPaintGrowupTotalText = new Paint();
        mPaintGrowupTotalText.setAntiAlias(true);
        mPaintGrowupTotalText.setColor(getResources().getColor(R.color.text_color_1));
        mPaintGrowupTotalText.setTextSize(measureTextSize(50));
        mPaintGrowupTotalText.setTextAlign(Paint.Align.CENTER);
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
            // With wrap_content the width is the arc diameter plus 10 dip on each side, which puts
            // the arc's centre at the horizontal middle.
            width = mTrackRadius * 2 + Global.dipTopx(mContext,10) * 2;
        }

        int height = 0;
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            height = heightSpecSize;
        } else {
            // Height gets a third 10 dip margin, leaving room below the arc for the bottom total
            // line.
            height = mTrackRadius * 2 + Global.dipTopx(mContext,10)*3;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the progress arc must paint over the track, and the text paints last so
        // neither arc covers it.
        drawTrack(canvas);
        drawGrowupData(canvas);
        drawGrowupTextValue(canvas);
    }


    /**
     * 画跑道
     */
    private void drawTrack(Canvas canvas) {
        RectF rf = new RectF(leftX,topY,rightX,bottomY);
        // The arc starts at 130 degrees (clockwise from 3 o'clock) and sweeps 280, ending at 410 =
        // 50 degrees. That leaves an 80-degree gap centred on the bottom.
        canvas.drawArc(rf,130,280,false,mPaintTrack);
    }

    /**
     * 画进度曲线
     */
    private void drawGrowupData(Canvas canvas) {
        RectF rf = new RectF(leftX,topY,rightX,bottomY);
        // Shares the track's start angle, so progress fills clockwise from the same end of the
        // track.
        canvas.drawArc(rf,130,mCurrProgress,false,mPaintGrowupData);
    }

    /**
     * 设置进度环中部文字
     */
    public void setTextData(float todayTotal, float maxDays) {
        // Maps todayTotal onto the 280-degree track: todayTotal 7 with maxDays 30 gives 280 / 30 ×
        // 7 ≈ 65.3 degrees. Under float division, maxDays 0 gives Infinity, or NaN when todayTotal
        // is also 0.
        mCurrProgress = 280 / maxDays * todayTotal;
        // Float-to-string concatenation, so a total of 7 is shown as "7.0".
        mTodayTotal = todayTotal + "";
        mTodayTotalTxt = String.format(getResources().getString(R.string.today_total_update), todayTotal + "");
        mMaxDaysTxt = String.format(getResources().getString(R.string.max_days), maxDays + "");
        // invalidate schedules onDraw, which then uses the new sweep and strings.
        invalidate();
    }

    /**
     * 画进度圈中部文字
     */
    private void drawGrowupTextValue(Canvas canvas) {
        // The centre comes from the measured size, not from the arc box, so the text centres on
        // the arc only while the sizes match wrap_content's layout.
        int x = getMeasuredWidth() / 2;
        int y = getMeasuredHeight() / 2;
        Rect mTotalTextRect = new Rect();
        mPaintGrowupText.getTextBounds(mTodayTotal, 0, mTodayTotal.length(), mTotalTextRect);
        // With Align.CENTER, x is the horizontal centre of the text and y its baseline.
        canvas.drawText(mTodayTotal, x, y, mPaintGrowupText);

        Rect mDayTextRect = new Rect();
        mPaintGrowupTipText.getTextBounds("天", 0, 1, mDayTextRect);
        // "天" is placed right of the centred number, offset by half the number's width plus half
        // of its own width in the tip paint.
        canvas.drawText("天", x + mTotalTextRect.width() / 2 + mDayTextRect.width() / 2, y, mPaintGrowupTipText);

        Rect mMaxDaysTextRect = new Rect();
        mPaintGrowupMaxText.getTextBounds(mMaxDaysTxt, 0, mMaxDaysTxt.length(), mMaxDaysTextRect);
        // The maximum-days line sits three of its own text heights below the number's baseline.
        canvas.drawText(mMaxDaysTxt, x, y + mMaxDaysTextRect.height() * 3, mPaintGrowupMaxText);

        // The total line's baseline is 10 dip above the bottom edge of the view.
        canvas.drawText(mTodayTotalTxt, x, getMeasuredHeight() - Global.dipTopx(mContext, 10), mPaintGrowupTotalText);
    }

    /**
     * 依据分辨率算出相应字体大小
     */
    private float measureTextSize(float pro) {
        // pro is a pixel size for a 1440 px wide screen, scaled by the real width: 50 on a 1080 px
        // screen gives 37.5.
        return Global.screenWidth * pro / 1440;
    }

}
