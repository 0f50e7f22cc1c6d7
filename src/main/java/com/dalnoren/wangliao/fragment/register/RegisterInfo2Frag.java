/*
 * Second registration step: it collects a cover photo, three free-text fields, a label list and an
 * optional recommender id into one string map, then hands that map to the next-step listener.
 * Tapping a row opens a gallery picker, a text dialog or the label screen. The picker and the
 * label screen report back to the host activity, and setLabels and setCover are how a label list
 * or cover path gets into the form. The text dialog writes straight into the map and the matching
 * TextView. The back arrow only notifies the back listener.
 */
package com.dalnoren.wangliao.fragment.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.register.SetLabelsActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.view.EditTextItemView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.ArrayList;
import java.util.HashMap;

public class RegisterInfo2Frag extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private RelativeLayout mRelativeCover, mRelativeSignature, mRelativeFriendCondition, mRelativeLoveDeclaration, mRelativeLabels;
    private TextView mTxtSignature, mTxtFriendCondition, mTxtLoveDeclaration, mTxtLabels, mTxtSubmit;
    private ImageView mImageCover;
    private RelativeLayout.LayoutParams mCover_lp;
    /**
     * Current labels, sent as the "labels" extra when the label screen opens; setLabels replaces
     * the whole list.
     */
    private ArrayList<String> mLabelsList = new ArrayList<>();
    /**
     * Form values under the keys sign, friendCondition, love, labels, cover and recommend; a key
     * is present only once something has set it, and submit passes this same instance on.
     */
    private HashMap<String, String> mInfo2Map = new HashMap<>();
    private int type = 0;
    private ImageView mImageBack;
    OnNextClickListener onNextClickListener;
    OnBackClickListener onBackClickListener;
    private EditText mEditRecommendId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.fragment_register_info2, null);
        mRelativeCover = mView.findViewById(R.id.relative_register_info2_cover);
        mRelativeSignature = mView.findViewById(R.id.relative_register_info2_signature);
        mRelativeFriendCondition = mView.findViewById(R.id.relative_register_info2_friends_condition);
        mRelativeLoveDeclaration = mView.findViewById(R.id.relative_register_info2_love_declaration);
        mRelativeLabels = mView.findViewById(R.id.relative_register_info2_labels);

        mImageCover = mView.findViewById(R.id.image_register_info2_cover);

        mTxtSignature = mView.findViewById(R.id.tv_register_info2_personal_signature);
        mTxtFriendCondition = mView.findViewById(R.id.tv_register_info2_personal_friend_condition);
        mTxtLoveDeclaration = mView.findViewById(R.id.tv_register_info2_personal_love_declaration);
        mTxtLabels = mView.findViewById(R.id.tv_register_info2_labels);
        mTxtSubmit = mView.findViewById(R.id.tv_register_info2_submit);
        mImageBack = mView.findViewById(R.id.image_frag_register_info_1_back);

        mEditRecommendId = mView.findViewById(R.id.edit_register_info2_recommend_id);

        mRelativeCover.setOnClickListener(this);
        mRelativeSignature.setOnClickListener(this);
        mRelativeFriendCondition.setOnClickListener(this);
        mRelativeLoveDeclaration.setOnClickListener(this);
        mRelativeLabels.setOnClickListener(this);
        mTxtSubmit.setOnClickListener(this);
        mImageBack.setOnClickListener(this);

        // Square cover thumbnail one tenth of the screen width (a 1080 px screen gives 108 x 108),
        // centered vertically and placed left of the arrow image.
        mCover_lp = new RelativeLayout.LayoutParams(Global.screenWidth / 10, Global.screenWidth / 10);
        mCover_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mCover_lp.addRule(RelativeLayout.LEFT_OF, R.id.image_register_name_arrow);
        mImageCover.setLayoutParams(mCover_lp);

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_register_info2_cover:
                openCallery();
                break;
            case R.id.relative_register_info2_signature:
                // The second argument picks the field the dialog fills: 0 signature, 1 friend
                // condition, 2 love declaration; the hint passed is always empty.
                openTextDialog("", 0);
                break;
            case R.id.relative_register_info2_friends_condition:
                openTextDialog("", 1);
                break;
            case R.id.relative_register_info2_love_declaration:
                openTextDialog("", 2);
                break;
            case R.id.relative_register_info2_labels:
                // Started through the activity, so the result with request code 1003 reaches the
                // host activity's onActivityResult, not this fragment's.
                Intent intent = new Intent(mContext, SetLabelsActivity.class);
                intent.putStringArrayListExtra("labels", mLabelsList);
                ((Activity) mContext).startActivityForResult(intent, 1003);
                break;
            case R.id.tv_register_info2_submit:
                // Trimmed and added only when non-empty; clearing the field later does not remove
                // an earlier "recommend" value from the map.
                String recommendId = mEditRecommendId.getText().toString().trim();
                if (!TextUtils.isEmpty(recommendId)) {
                    mInfo2Map.put("recommend", recommendId);
                }

                // The map is passed by reference, so a listener that keeps it sees any later
                // edits.
                onNextClick(mInfo2Map);

                break;
            case R.id.image_frag_register_info_1_back:
                onBackClick();
                break;
        }
    }

    /**
     * Clears only the views and the recommend field; mInfo2Map and mLabelsList keep their values.
     */
    public void resetData() {
        mImageCover.setImageDrawable(null);
        mTxtSignature.setText("");
        mTxtFriendCondition.setText("");
        mTxtLoveDeclaration.setText("");
        mTxtLabels.setText("");
        mEditRecommendId.setText("");
    }

    //打开相册
    public void openCallery() {

        // Single-image picker with camera, compression and a 1:1 crop; the chosen file goes back
        // to the host activity under request code 1004.
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .previewImage(true)
                .compressGrade(3)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)
                .freeStyleCropEnabled(true)
                .imageSpanCount(4)
                .withAspectRatio(1, 1)
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(1004);
    }

    //设置标签
    public void setLabels(ArrayList<String> labels) {
        // Keeps the given list object itself, so changes made to it later show up the next time
        // the label screen opens.
        mLabelsList = labels;
        String tempLabels = "";
        // Joins with a trailing comma, which is then cut off: ["a","b"] builds "a,b," and ends as
        // "a,b". An empty list gives an empty string, which leaves the text view and the map entry
        // unchanged.
        for (int i = 0; i < labels.size(); i++) {
            tempLabels += labels.get(i) + ",";
        }

        if (!TextUtils.isEmpty(tempLabels)) {
            tempLabels = tempLabels.substring(0, tempLabels.length() - 1);

            mTxtLabels.setText(tempLabels);
            mInfo2Map.put("labels", tempLabels);
        }

    }

    /**
     * Glide loads the path into the thumbnail, and the same path is stored under "cover".
     */
    public void setCover(String coverPath) {
        GlideApp.with(mContext).load(coverPath).into(mImageCover);
        mInfo2Map.put("cover", coverPath);
    }

    private void openTextDialog(String text, int i) {

        // The dialog body is an EditTextItemView, and its text is read only when the positive
        // button is pressed.
        EditTextItemView edit = new EditTextItemView(mContext, null);
        edit.setHintText(text);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("信息")
                .setView(edit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's index chooses both the key and the view; any value other
                        // than 0, 1 or 2 drops the text, and empty text is stored as it is.
                        String text = edit.getText();
                        if (i == 0) {
                            mInfo2Map.put("sign", text);
                            mTxtSignature.setText(text);
                        } else if (i == 1) {
                            mInfo2Map.put("friendCondition", text);
                            mTxtFriendCondition.setText(text);
                        } else if (i == 2) {
                            mInfo2Map.put("love", text);
                            mTxtLoveDeclaration.setText(text);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        // Cancel, or back while cancelable, closes the dialog without changing the map.
        builder.setCancelable(true);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    public interface OnNextClickListener {
        void onNextClick(HashMap<String, String> map);
    }

    //下一步
    public void setOnNextClickListener(OnNextClickListener listener) {
        this.onNextClickListener = listener;
    }

    /**
     * Does nothing when no listener is set, so submit then has no effect beyond updating the map.
     */
    private void onNextClick(HashMap<String, String> map) {
        if (onNextClickListener != null) {
            onNextClickListener.onNextClick(map);
        }
    }


    public interface OnBackClickListener {
        void onBack();
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
    }

    /**
     * Does nothing when no back listener has been set.
     */
    private void onBackClick() {
        if (onBackClickListener != null) {
            onBackClickListener.onBack();
        }
    }
}
