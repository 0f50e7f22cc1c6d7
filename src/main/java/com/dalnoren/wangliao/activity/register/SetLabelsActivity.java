/*
 * Lets the user build a list of at most four personal labels, starting from the list passed in the
 * "labels" extra. Typed text is trimmed and appended, and each label's delete callback removes it.
 * Every change rebuilds the label rows from scratch. Confirm returns the list under "labels" with
 * result code 124, but only when it has at least one entry.
 */
package com.dalnoren.wangliao.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.LableTextView;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.ArrayList;

/*
* 注册第二步设置的个人标签
* */
public class SetLabelsActivity extends BaseToolBarActivity implements View.OnClickListener {

    private EditText mEditLabel;
    private TextView mTxtComplete,mTxtAdd;
    private LinearLayout mLinearLabels;
    /**
     * onCreate replaces this with the launcher's list, so the labels the caller passes in are
     * edited in place.
     */
    private ArrayList<String> mLabelsList = new ArrayList<>();

    private String mLabels="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLabelsList=getIntent().getStringArrayListExtra("labels");
        initView();
        addLables(mLabelsList, mLinearLabels, true);
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbar) {
        toolbar.title = getResources().getString(R.string.register_labels);
        toolbar.titleStyle = R.style.ToolbarTitle3;
        toolbar.leftIconIds = R.mipmap.pic_arrow_left;
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mTxtComplete = new TextView(this);
        mTxtComplete.setLayoutParams(params);
        mTxtComplete.setText(getString(R.string.confirm));
        mTxtComplete.setTextSize(14);
        int padding=Global.dipTopx(this,10);
        mTxtComplete.setPadding(padding,padding,padding,padding);
        mTxtComplete.setTextColor(getResources().getColor(R.color.white));
        mTxtComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is not returned; the user gets the same reminder as for empty
                // input.
                if(mLabelsList!=null&&mLabelsList.size()>0){
                    Intent intent=new Intent();
                    intent.putStringArrayListExtra("labels",mLabelsList);
                    // The receiving screen reads the labels whenever data is present, so this code
                    // need not be RESULT_OK.
                    setResult(124,intent);
                    finish();
                }else{
                    Global.showToast(getResources().getString(R.string.add_remind),SetLabelsActivity.this);
                }

            }
        });
        toolbar.rightView = mTxtComplete;
        setToolbarBg(R.color.colorPrimary);
        super.toolbarOption(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_labels;
    }

    private void initView() {
        mEditLabel = (EditText) findViewById(R.id.edit_set_labels);
        mLinearLabels = (LinearLayout) findViewById(R.id.linear_set_labels);
        mTxtAdd=(TextView) findViewById(R.id.tv_set_labels_add);
        mTxtAdd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_labels_add:    //添加个人标签
                String str=mEditLabel.getText().toString().trim();
                if(TextUtils.isEmpty(str)){
                    //添加提示
                    Global.showToast(getResources().getString(R.string.add_remind),SetLabelsActivity.this);
                    return;
                }
                // With four labels already present, a fifth add is rejected with the limit
                // reminder.
                if(mLabelsList.size()>=4){
                    Global.showToast(getResources().getString(R.string.label_limit_remind),SetLabelsActivity.this);
                    return;
                }
                // Appends, redraws and clears the input in that order, so the new label appears at
                // once.
                mLabelsList.add(str);
                addLables(mLabelsList, mLinearLabels, true);
                mEditLabel.setText("");
                break;
        }
    }

    /**
     * 动态添加个人标签
     *
     * @param labelsArray 标签数据
     * @params view 标签父类容器
     * @params isDel true:设置标签背景
     *
     */
    public void addLables(ArrayList<String> labelsArray, LinearLayout view, boolean isDel) {
        // Each call clears the container and rebuilds every row from the list, so the drawn rows
        // always match mLabelsList.
        view.removeAllViews();
        ArrayList<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
        linearLayouts.add(getLinearInstance());
        int currentLine = 0;
        for (int i = 0; i < labelsArray.size(); i++) {
            LableTextView mLabelTv = new LableTextView(this);
            mLabelTv.setText(labelsArray.get(i));
            mLabelTv.setTag(i);
            mLabelTv.setDelVisible(true);
            mLabelTv.setTextSize(14);
            //标签删除回调
            mLabelTv.setOnClickDeleteListener(new LableTextView.OnClickDeleteListener() {
                @Override
                public void deleteLabel(String labels) {
                    // remove(Object) drops only the first equal string, so one of two identical
                    // labels survives a delete.
                    mLabelsList.remove(labels);
                    addLables(mLabelsList, mLinearLabels, true);
                }
            });
            if (isDel) {
                mLabelTv.setTxtLabelBackground(R.drawable.shape_txt_label_bg);
            }
            // The label is added and the row is measured unconstrained. If the row grows wider
            // than screenWidth minus dipTopx(18), the label moves to a new row. For example, with
            // 1080 and 54 the limit is 1026, and a label pushing a row to 1100 starts the next
            // row. A first label over the limit leaves row 0 empty.
            linearLayouts.get(currentLine).addView(mLabelTv);
            linearLayouts.get(currentLine).measure(0, 0);
            if (linearLayouts.get(currentLine).getMeasuredWidth() > (Global.screenWidth - Global.dipTopx(SetLabelsActivity.this, 18))) {
                linearLayouts.get(currentLine).removeView(mLabelTv);
                linearLayouts.add(getLinearInstance());
                currentLine++;
                linearLayouts.get(currentLine).addView(mLabelTv);
            }
        }
        for (int a = 0; a < linearLayouts.size(); a++) {
            view.addView(linearLayouts.get(a));
        }
    }

    /**
     * Creates a full-width, wrap-height row. A new LinearLayout lays children out horizontally by
     * default.
     */
    public LinearLayout getLinearInstance() {
        LinearLayout linear = new LinearLayout(this);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return linear;
    }
}
