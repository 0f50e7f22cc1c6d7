/*
 * Collects the first page of registration profile data (avatar, nickname, gender, birthday, city,
 * hometown, job and emotional status) into one map and hands that map on when all are set.
 * Nickname and job come from a text dialog, gender and status from single-choice dialogs, and
 * birthday from a date picker; each callback writes both the map and the matching label. City,
 * hometown and avatar are picked in other screens started on the host activity, so their values
 * arrive only when the host calls setAddress and setAvatar. The Next button checks the map keys in
 * a fixed order and stops at the first empty one.
 */
package com.dalnoren.wangliao.fragment.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.utils.DateTime;
import com.dalnoren.wangliao.utils.GlideCircleTransform;
import com.dalnoren.wangliao.view.EditTextItemView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 第一页的注册信息界面
 */
public class RegisterInfo1Frag extends Fragment implements View.OnClickListener {

    private Context mContext;

    private ImageView mImageUploadAvatar, mImageBack;
    private TextView mTxtName, mTxtGender, mTxtBrithday, mTxtCity, mTxtHomeTown, mTxtJob, mTxtEmotion, mTxtNext;
    private RelativeLayout mRelativeName, mRelativeGender, mRelativeBirthday, mRelativeCity, mRelativeHomeTown, mRelativeJob, mRelativeMarryStatus;
    private RelativeLayout.LayoutParams mAvatar_lp;

    /**
     * 记录所有填写信息的字段Map集合
     */
    private HashMap<String, String> mInfoMap = new HashMap<>();

    /**
     * 日历
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = LayoutInflater.from(mContext).inflate(R.layout.frament_register_info_1, null);

        mImageUploadAvatar = mView.findViewById(R.id.image_register_two_upload_avatar);

        mTxtName = mView.findViewById(R.id.tv_register_nickname);
        mRelativeGender = mView.findViewById(R.id.relative_register_two_gender);
        mRelativeBirthday = mView.findViewById(R.id.relative_register_two_birthday);
        mRelativeCity = mView.findViewById(R.id.relative_register_two_city);
        mRelativeHomeTown = mView.findViewById(R.id.relative_register_two_hometown);
        mRelativeJob = mView.findViewById(R.id.relative_register_two_job);
        mRelativeMarryStatus = mView.findViewById(R.id.relative_register_two_marry_status);
        mRelativeName = mView.findViewById(R.id.relative_register_two_nickname);
        mImageBack = mView.findViewById(R.id.image_frag_register_info_1_back);

        mTxtNext = mView.findViewById(R.id.tv_register_two_register);

        mTxtGender = mView.findViewById(R.id.edit_register_two_gender);
        mTxtJob = mView.findViewById(R.id.edit_register_two_job);
        mTxtEmotion = mView.findViewById(R.id.edit_register_two_marry_status);
        mTxtCity = mView.findViewById(R.id.edit_register_two_city);
        mTxtHomeTown = mView.findViewById(R.id.edit_register_two_hometown);
        mTxtBrithday = mView.findViewById(R.id.edit_register_two_birthday);

        mImageUploadAvatar.setOnClickListener(this);
        mRelativeGender.setOnClickListener(this);
        mRelativeBirthday.setOnClickListener(this);
        mRelativeName.setOnClickListener(this);
        mRelativeCity.setOnClickListener(this);
        mRelativeHomeTown.setOnClickListener(this);
        mRelativeJob.setOnClickListener(this);
        mRelativeMarryStatus.setOnClickListener(this);
        mImageBack.setOnClickListener(this);

        mTxtNext.setOnClickListener(this);

        // The avatar is a square one fifth of the screen width, using integer division: a
        // 1080-pixel-wide screen gives 216 by 216, centred horizontally. These params replace any
        // size set in the layout.
        mAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth/5, Global.screenWidth/5);
        mAvatar_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mImageUploadAvatar.setLayoutParams(mAvatar_lp);
        return mView;
    }

    @Override
    public void onClick(View v) {
        // Clicks on the rows open their pickers; the Next button only validates what those pickers
        // already stored in mInfoMap.
        int id = v.getId();
        switch (id) {
            case R.id.tv_register_two_register:
                // Checks run in display order and stop at the first missing key, so with no avatar
                // and no nickname the user sees only the avatar toast. Keys are filled only by the
                // pickers and by setAddress and setAvatar; the labels are never read back.
                if(TextUtils.isEmpty(mInfoMap.get("avatar"))){
                    Global.showToast(mContext.getResources().getString(R.string.set_avatar), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("nickname"))){
                    Global.showToast(mContext.getResources().getString(R.string.input_nickname), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("gender"))){
                    Global.showToast(mContext.getResources().getString(R.string.choose_gender), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("birthday"))){
                    Global.showToast(mContext.getResources().getString(R.string.choose_birthday), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("address"))){
                    Global.showToast(mContext.getResources().getString(R.string.set_address), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("home"))){
                    Global.showToast(mContext.getResources().getString(R.string.set_home), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("job"))){
                    Global.showToast(mContext.getResources().getString(R.string.set_job), mContext);
                    return;
                }
                if(TextUtils.isEmpty(mInfoMap.get("emotion"))){
                    Global.showToast(mContext.getResources().getString(R.string.set_emotion), mContext);
                    return;
                }

                // The map itself is passed, not a copy, so later picks on this page still change
                // what the listener received.
                onNextClick(mInfoMap);
                break;
            case R.id.image_register_two_upload_avatar:
                openCallery();
                break;
            case R.id.relative_register_two_gender:
                chooseGender();
                break;
            case R.id.relative_register_two_marry_status:
                chooseEmotionState();
                break;
            case R.id.relative_register_two_city://城市
                // City and hometown open the same chooser activity, told apart by the type extra
                // (0 or 1) and by request codes 1001 and 1002. The result goes to the host
                // activity, and the value reaches this page only when the host passes it to
                // setAddress with the matching type.
                Intent intent = new Intent(mContext, ItemChooseActivity.class);
                intent.putExtra("title", getString(R.string.city));
                intent.putExtra("type", 0);
                ((Activity)mContext).startActivityForResult(intent, 1001);
                break;
            case R.id.relative_register_two_hometown://家乡
                Intent ho_intent = new Intent(mContext, ItemChooseActivity.class);
                ho_intent.putExtra("title", getString(R.string.hometown));
                ho_intent.putExtra("type", 1);
                ((Activity)mContext).startActivityForResult(ho_intent, 1002);

                break;
            case R.id.relative_register_two_birthday:
                // No earlier date is passed, so the picker opens at the 2000-01-01 default each
                // time, even after a birthday was chosen.
                openDateTimeDialog(null, "yyyy-MM-dd", null);
                break;
            case R.id.relative_register_two_nickname:
                // Nickname and job share one text dialog, selected by type; both open with an
                // empty hint.
                openTextDialog("", 0, null);
                break;
            case R.id.relative_register_two_job:
                openTextDialog("", 1, null);
                break;
            case R.id.image_frag_register_info_1_back:
                onBackClick();
                break;
        }
    }

    /**
     * 填充地址信息
     * @param address
     * @param type 0：城市，1：家乡
     */
    public void setAddress(String address, int type) {
        // Any type other than 0 or 1 is ignored, leaving both label and map unchanged.
        if (type == 0) {
            mTxtCity.setText(address);
            mInfoMap.put("address", address);
        } else if (type == 1) {
            mTxtHomeTown.setText(address);
            mInfoMap.put("home", address);
        }
    }

    public void setAvatar(String avatar){
        // Glide loads the given path into the avatar view through GlideCircleTransform. The map
        // keeps the original string, which is what Next checks and passes on.
        GlideApp.with(mContext).load(avatar).transform(new GlideCircleTransform(mContext)).into(mImageUploadAvatar);

        mInfoMap.put("avatar", avatar);
    }

    public void openCallery() {
        // Starts a single-image picker with camera, compression and a free-style 1:1 crop. The
        // result comes back to the host activity under request code 111, not to this fragment, so
        // the chosen path arrives through setAvatar.
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureMimeType.ofImage())// 图片
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(true)
                .compress(true)// 是否压缩
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// glide 加载宽高
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .imageSpanCount(4)// 每行显示个数
                .withAspectRatio(1, 1)// 裁剪比例 1:1
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .forResult(111);
    }

    /**
     *
     * @param hintText 编辑框hint提示文字
     * @param type         0：填写姓名，1：填写职位
     */
    private void openTextDialog(final String hintText, final int type, final HashMap<String, String> map){
        // A fresh EditTextItemView is built for each dialog, so the field starts empty each time
        // rather than showing the previous entry.
        final EditTextItemView edit = new EditTextItemView( mContext, null );
        edit.setHintText(hintText);

        AlertDialog.Builder builder = new AlertDialog.Builder( mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle( "信息" )
                .setView( edit )
                .setPositiveButton( "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is stored as returned, even when empty; an empty nickname or
                        // job is caught later by the Next checks.
                        String text = edit.getText();
                        if( type == 0 ){
                            mInfoMap.put("nickname", text);
                            mTxtName.setText(text);
                        } else if( type == 1 ){
                            mInfoMap.put("job", text);
                            mTxtJob.setText(text);
                        }
                    }
                } )
                .setNegativeButton( "取消", null );

        // Cancelling or pressing the negative button dismisses the dialog without touching the
        // map.
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 填写性别
     */
    public void chooseGender(){
        // The list preselects the first entry, but nothing is stored until an item is tapped.
        // Tapping dismisses the dialog and saves a code: the first entry gives "1" and the second
        // gives "0".
        final String[] mGenders = {"男", "女"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle("单选")
                .setSingleChoiceItems(mGenders, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if( which == 0 ){
                            mInfoMap.put("gender", "1");
                        } else {
                            mInfoMap.put("gender", "0");
                        }
                        mTxtGender.setText( mGenders[which] );
                    }
                });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void chooseEmotionState(){
        // The labels come from string resources, four in a fixed order, and the chosen index
        // itself is the stored value.
        final String[] mEmotionState = {mContext.getResources().getString(R.string.register_emotion_weihun), mContext.getResources().getString(R.string.register_emotion_yihun), mContext.getResources().getString(R.string.register_emotion_danshen), mContext.getResources().getString(R.string.register_emotion_sangou)};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

        builder.setTitle(mContext.getResources().getString(R.string.single_choose))
                .setSingleChoiceItems(mEmotionState, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The index is turned into text, so the third entry is stored as
                                // "2"; reordering the array changes the stored codes.
                                mInfoMap.put("emotion", which+"");
                                mTxtEmotion.setText( mEmotionState[which] );
                            }
                        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * 时间选择器弹出对话框
     * @param dateString 初始日期 yyyy-MM-dd，为空时默认 2000-01-01
     * @param dateParttern 结果日期格式
     */
    private void openDateTimeDialog(String dateString, final String dateParttern, final HashMap<String, String> map) {
        // These defaults are used when dateString is empty. Month is 1-based here and is shifted
        // when the dialog is built.
        int year = 2000;
        int month = 1;
        int day = 1;
        try {
            // A value like 1999-07-15 splits into 1999, 7 and 15. Parsing stops at the first bad
            // or missing part and keeps what was already parsed, so 1999-xx gives 1999-01-01.
            if(!TextUtils.isEmpty(dateString)) {
                String[] dateA = dateString.split("-");
                year = Integer.parseInt(dateA[0]);
                month = Integer.parseInt(dateA[1]);
                day = Integer.parseInt(dateA[2]);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Month is passed minus one because the picker counts months from 0; the default
        // 2000-01-01 opens with month 0.
        new DatePickerDialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The shared calendar keeps the time of day from when the fragment was created,
                // and only year, month and day change. The picker's month is already 0-based like
                // Calendar.MONTH, so July arrives as 6 and needs no shift.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The formatted string is what both the map and the label hold, using the
                // yyyy-MM-dd pattern passed from onClick.
                String dateString = DateTime.getDateFormated(dateParttern, calendar.getTimeInMillis());

                mInfoMap.put("birthday", dateString);
                mTxtBrithday.setText(dateString);

            }
        }, year, month - 1, day).show();
    }

    private OnNextClickListener onNextClickListener;
    public interface OnNextClickListener{
        void onNextClick(HashMap<String, String> info);
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    /**
     * With no listener set, a fully valid Next click does nothing visible.
     */
    private void onNextClick(HashMap<String, String> info){
        if(onNextClickListener != null){
            onNextClickListener.onNextClick(info);
        }
    }

    private OnBackClickListener onBackClickListener;
    public interface OnBackClickListener{
        void onBack();
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    /**
     * Fired by the back image; skipped when no back listener is registered.
     */
    private void onBackClick(){
        if(onBackClickListener != null){
            onBackClickListener.onBack();
        }
    }

}
