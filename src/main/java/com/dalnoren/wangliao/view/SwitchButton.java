/*
 * Draws a switch on a CompoundButton: the checked state picks the track color and which end the
 * white knob sits at. setChecked redraws after every change, including toggles from clicks, which
 * go through setChecked. The button and background drawables are cleared so only onDraw paints the
 * control.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;

/**
 * 开关按钮：圆角轨道加白色圆形滑块，点击切换选中状态，选中时轨道为主题色。
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Removing the default button drawable keeps the framework's check mark from drawing
        // beside the custom track.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 50dp by 30dp; resolveSize keeps that unless the parent sets an exact size or a
        // smaller limit.
        int w = resolveSize(Global.dipTopx(getContext(), 50), widthMeasureSpec);
        int h = resolveSize(Global.dipTopx(getContext(), 30), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = h / 2f;
        mPaint.setColor(isChecked() ? getResources().getColor(R.color.colorPrimary) : 0xFFDDDDDD);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float gap = Global.dipTopx(getContext(), 2);
        // The knob sits one radius in from the chosen end, and its radius is 2dp less than half
        // the height; e.g. a 50dp by 30dp switch gets a 13dp-radius knob centered 15dp from the
        // edge.
        float cx = isChecked() ? w - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - gap, mPaint);
    }
}
