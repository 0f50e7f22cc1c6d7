/*
 * Draws a filled circle with an eight-digit random number centred in it, plus a round-capped arc
 * that grows clockwise from twelve o'clock along the circle's edge. The centre sits at half the
 * screen width on both axes. startTimer drives the arc's sweep up to 360 degrees over one minute,
 * repeating forever, and each repeat swaps in a fresh random number. stopAnim ends the animation
 * and resets the angle. All geometry comes from the global screen width rather than the view's
 * measured size.
 */
package com.dalnoren.wangliao.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

public class PasswordPanelView extends View {

    private Paint mTimerPaint;
    private Paint mTracePaint;
    private Paint mTextPaint;
    private Rect mBounds;

    int mTraceWidht = 4;
    int mTimerWidth = 26;
    /**
     * Circle centre and radius in pixels, filled in by the two-argument constructor.
     */
    int mTraceCoorX = 0;
    int mTraceCoorY = 0;
    int mTraceRadius = 0;

    private int[] doughnutColors;


    String mCurrNums = "";
    ValueAnimator mValueAnimator;
    /**
     * Current arc sweep in degrees; static, so every instance of this view shares it and it
     * outlives any one animator.
     */
    private static float mCurrentAngle;

    public PasswordPanelView(Context context) {
        super(context);
    }

    public PasswordPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);


        // Only this constructor creates the paints and bounds and sets the geometry that onDraw
        // relies on.
        mBounds = new Rect();

        mTraceCoorX = Global.screenWidth/2; //圆心的x坐标
        mTraceCoorY = mTraceCoorX; //圆心的y坐标
        // Example: a 1080 px screen gives centre (540, 540) and radius 540 - 180 - 64 = 296.
        mTraceRadius = Global.screenWidth/2 - Global.screenWidth/6 - 64; //圆的半径

        //画笔
        mTimerPaint = new Paint();
        mTimerPaint.setAntiAlias(true);
        mTimerPaint.setStrokeWidth(mTimerWidth); //设置圆弧的宽度
        mTimerPaint.setStyle(Paint.Style.STROKE); //设置空心
        mTimerPaint.setColor(getResources().getColor(R.color.colorPrimary)); //设置圆弧的颜色
        mTimerPaint.setStrokeCap(Paint.Cap.ROUND); //设置圆弧为圆角

        mTracePaint = new Paint();
        mTracePaint.setAntiAlias(true);
        mTracePaint.setStrokeWidth(mTraceWidht); //设置线宽
        mTracePaint.setStyle(Paint.Style.FILL); //设置实心
        mTracePaint.setColor(getResources().getColor(R.color.text_color_4)); //设置圆的颜色

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(measureTextSize());
        mTextPaint.setColor(getResources().getColor(R.color.text_color_1));

        mCurrNums = getCharNum();
        invalidate();
    }

    public PasswordPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    public void startTimer(){
        // Starts from the shared angle, so after stopAnim it begins at 0; each RESTART repeat
        // returns to this same start value, not to 0.
        mValueAnimator =  ValueAnimator.ofFloat(mCurrentAngle, 360);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // A new number is chosen only at each repeat, once per minute; it appears on the
                // next redraw triggered by the update listener.
                mCurrNums = getCharNum();

            }
        });

        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setDuration(60*1000);
        mValueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawSq(canvas);
    }

    private void drawSq(Canvas canvas) {
        canvas.drawCircle(mTraceCoorX, mTraceCoorY, mTraceRadius, mTracePaint);
        mTextPaint.getTextBounds(mCurrNums, 0, mCurrNums.length(), mBounds);
        int textWidth = getTextWidth(mTextPaint, mCurrNums);

        float textHeight = mBounds.height();
        // Text is drawn from its baseline, so adding half the bounds height puts the digits'
        // vertical middle on the centre.
        canvas.drawText(mCurrNums, mTraceCoorX - textWidth/2 , mTraceCoorY + textHeight/2, mTextPaint);
        //画圆弧，参数说明：圆弧所在椭圆对象、圆弧的起始角度、圆弧的角度、是否显示半径连线、画笔
        float firstPoint = Global.screenWidth / 2 - mTraceRadius;
        // The oval is the square around the circle; on a 1080 px screen it spans 244 to 836 on
        // both axes, so the arc's stroke is centred on the circle's edge.
        float secondPoint = firstPoint + mTraceRadius * 2;
        float lastPoint = firstPoint + mTraceRadius * 2;

        RectF oval = new RectF(firstPoint,firstPoint,secondPoint,lastPoint); //外切矩阵
        // A start angle of -90 puts the arc's start at the top; a positive sweep runs clockwise.
        canvas.drawArc(oval, -90, mCurrentAngle, false, mTimerPaint);
    }

    // 得到文本宽度
    private int getTextWidth(Paint paint, String str) {
        // Sums each character's width rounded up, so the result can exceed the exact total by up
        // to one pixel per character; null or empty text gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]);
            }
        }
        return iRet;
    }

    /**
     * 测量文字的大小
     */
    private float measureTextSize() {
        // Scales 40 px on a 720 px wide screen linearly, so a 1080 px screen gives 60.
        return Global.screenWidth * 40 / 720;
    }

    private String getCharNum(){
        String[] mArr = new String[10];
        mArr[0] = "0";
        mArr[1] = "1";
        mArr[2] = "2";
        mArr[3] = "3";
        mArr[4] = "4";
        mArr[5] = "5";
        mArr[6] = "6";
        mArr[7] = "7";
        mArr[8] = "8";
        mArr[9] = "9";

        String  str= "";
        // Builds exactly eight digits; leading zeros are kept because the result is a string.
        for (int i = 0; i < 8; i++) {
            // The int ranges from 0 to 99, and mod 10 maps exactly ten of those values to each
            // digit, so every digit is equally likely; for example, 47 gives 7.
            int random = ((int) (Math.random() * 100)) % mArr.length;
            System.out.println(random);
            str += mArr[random];
        }
        return str;
    }

    public void stopAnim(){
        if(mValueAnimator!=null){
            // Cancel first, then drop the update listeners so no late update triggers a redraw;
            // the angle reset makes the next start begin at the top, and nulling the animator
            // makes a repeat call do nothing.
            mValueAnimator.cancel();
            mValueAnimator.removeAllUpdateListeners();
            mCurrentAngle = 0;
            mValueAnimator = null;
        }

    }
}
