/*
 * Popup where the user enters a red packet amount to withdraw and sees the cash it converts to.
 * The caller's map supplies the conversion ratio, the total shown, and the account fields sent
 * with the request. As the user types, the amount is divided by the ratio into whole cash units
 * and any leftover is shown separately. Confirming checks the input, card number and pay password,
 * then posts the amount rounded down to a multiple of the ratio. A successful request dismisses
 * the window.
 */
package com.dalnoren.wangliao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;

import java.util.HashMap;

/**
@category 红包提现的输入框
 */

public class RedPacketTiXianPopupWindow extends PopupWindow implements View.OnClickListener{

    Context mContext;
    //页面主布局
    private View mView;
    private TextView mTxtTotalNums, mTxtConvertCash, mTxtRemainRedpacket, mCancle, mTxtTiXian;
    private EditText mEditRedpacket;
    /**
     * Last parsed input and its cash value; kept across edits by the text watcher and read when
     * the request is built.
     */
    private int mCurrRedpacket, mCurrCash;
    /**
     * Part of the input that does not fill a whole cash unit; it is subtracted before sending.
     */
    private int mRemain;
    private HashMap<String, String> dataMap = new HashMap<>();
    //默认比例1 ：1
    private int mRatio = 1;

    public RedPacketTiXianPopupWindow(Context context, HashMap<String, String> dataMap) {
        super(context);
        this.mContext = context;
        this.dataMap = dataMap;
        try {
            // A missing or non-numeric value makes parseInt throw, which is caught and leaves the
            // ratio at 1. The ratio is later used as a divisor, so it must not be 0.
            mRatio = Integer.parseInt(this.dataMap.get("tixian_radio"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Inflated with no parent; the view is attached to the popup by setContentView further
        // down.
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_redpacket_tixian, null);
        mTxtTotalNums = (TextView) mView.findViewById(R.id.tv_redpacket_tixian_totalnums);
        mTxtConvertCash = (TextView) mView.findViewById(R.id.tv_redpacket_tixian_money);
        mTxtRemainRedpacket = (TextView) mView.findViewById(R.id.tv_redpacket_tixian_remain);
        mCancle = (TextView) mView.findViewById(R.id.tv_redpacket_tixian_cancel);
        mTxtTiXian = (TextView) mView.findViewById(R.id.tv_redpacket_tixian_tixian);
        mEditRedpacket = (EditText) mView.findViewById(R.id.edit_redpacket_tixian_nums);

        // The total is shown exactly as the map holds it, with no parsing.
        mTxtTotalNums.setText(this.dataMap.get("hongbao"));
        mCancle.setOnClickListener(this);
        mTxtTiXian.setOnClickListener(this);
        mEditRedpacket.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!TextUtils.isEmpty(s.toString())) {
                    // Empty text skips the update, so the fields keep the last parsed values. The
                    // field takes at most nine digits, so the number fits an int.
                    mCurrRedpacket = Integer.parseInt(s.toString());
                    // Example with ratio 100 and input 250: cash 2, remainder 50, so the remainder
                    // line shows 50 and the request later sends 200.
                    mCurrCash = mCurrRedpacket / mRatio;
                    mTxtConvertCash.setText(""+mCurrCash);
                    mRemain = mCurrRedpacket % mRatio;
                    if(mRemain == 0){
                        mTxtRemainRedpacket.setVisibility(View.GONE);
                    }else{
                        mTxtRemainRedpacket.setVisibility(View.VISIBLE);
                        mTxtRemainRedpacket.setText( String.format( mContext.getString(R.string.remain_redpacket), ""+mRemain ) );
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setContentView(mView);
        // Window width is the screen width less 40 dp.
        this.setWidth(Global.screenWidth - Global.dipTopx(mContext, 40));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the EditText inside the popup receive keyboard input.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupWindowAnim);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_redpacket_tixian_cancel:
                dismiss();
                break;
            // Checks run in order, and the first failure shows a toast and returns, leaving the
            // window open. The card number and pay password come from the caller's map, not from
            // fields in this window.
            case R.id.tv_redpacket_tixian_tixian:
                //提现确定
                if(TextUtils.isEmpty(mEditRedpacket.getText().toString().trim())){
                    Global.showToast(mContext.getResources().getString(R.string.tixian_remind), mContext);
                    return;
                }
                if(TextUtils.isEmpty( dataMap.get("cardno") )){
                    Global.showToast(mContext.getResources().getString(R.string.tixian_account_remind), mContext);
                    return;
                }
                if(TextUtils.isEmpty( dataMap.get("paypassword") )){
                    Global.showToast(mContext.getResources().getString(R.string.tixian_paypassword_remind), mContext);
                    return;
                }
                redpacketTixian();
                break;
        }
    }


    public void setData(){

    }

    /**
     * 恢复窗口透明度
     */
    public void updateView(){
        // Restores full opacity of the host window.
        setWindowAlpha(1f);
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Casts the context, so it must be an Activity or this throws ClassCastException. The
        // alpha applies to the whole Activity window, not just the popup.
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.setAttributes(params);
    }


    /**
     * 提现操作
     */
    private void redpacketTixian(){
        final HashMap<String, String> parmMap = new HashMap<>();
        parmMap.put( "paytype", dataMap.get("paytype") );
        parmMap.put( "cardno", dataMap.get("cardno") );
        parmMap.put( "paypassword", dataMap.get("paypassword") );
        parmMap.put( "topupid", dataMap.get("topupid") );
        // Sends the input rounded down to a multiple of the ratio, which equals mCurrCash times
        // mRatio.
        parmMap.put( "user_define_tixian", (mCurrRedpacket - mRemain)+"" );

        // Chained calls on the presenter from getInstance: show a progress message, attach the
        // parameters, then send the request.
        MyBasePresenter.getInstance(mContext)
                .progressShow(true, mContext.getString(R.string.converting))
                .addRequestParams(parmMap)
                .redpacketTixian(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean baseDataBean) {
                        // Only success closes the window; on error or failure it stays open with
                        // the entered value.
                        dismiss();
                    }

                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onFailure(BaseDataBean baseDataBean) {

                    }
                });

    }
}
