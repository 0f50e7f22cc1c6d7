/*
 * Builds a padded row holding one 15sp EditText that fills the row width; callers set its hint and
 * read back the typed text exactly as entered, spaces included.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnoren.wangliao.data.Global;

/**
 * 对话框中的单行输入框，提示文字用 setHintText 设置，getText 取输入内容（不去空格）。
 */
public class EditTextItemView extends LinearLayout {

    private EditText mEditText;

    public EditTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal padding is 20dp and top padding half of that, 10dp, with no bottom padding,
        // so stacked rows sit close together.
        int pad = Global.dipTopx(context, 20);
        setPadding(pad, pad / 2, pad, 0);
        mEditText = new EditText(context);
        mEditText.setTextSize(15);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHintText(String hint) {
        mEditText.setHint(hint);
    }

    public String getText() {
        return mEditText.getText().toString();
    }
}
