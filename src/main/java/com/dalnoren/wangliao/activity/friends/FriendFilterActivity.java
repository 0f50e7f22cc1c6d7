/*
 * Collects up to four optional friend-search filters (city, hometown, gender and age bracket) and
 * opens FriendListActivity with them. City and hometown come back from ItemChooseActivity through
 * onActivityResult under request codes 1001 and 1002. Gender comes from a single-choice dialog and
 * age from a wheel dialog. Each handler writes both a label on its TextView and a filter string
 * field, where an empty string means no limit. The search button reads only those four fields, and
 * onCreate runs initView and then initData so mAgeList is filled before the age dialog can open.
 */
package com.dalnoren.wangliao.activity.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.MyRecyclerView;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.WheelView;

import java.util.ArrayList;

public class FriendFilterActivity extends BaseToolBarActivity implements ViewCommonInterface, View.OnClickListener {
    private MyRecyclerView mRecyclerView;

    private TextView mTxtAddress;
    private TextView mTxtHomeTown;
    private TextView mTxtGender;
    private TextView mTxtAge;
    private TextView mTxtToSearch;
    /**
     * Age wheel labels. Their order matters because chooseAge maps wheel positions to query values
     * by index: 0 is no limit, 1 the under-15 bracket and 5 the over-40 bracket.
     */
    ArrayList<String> mAgeList = new ArrayList<>();

    /**
     * Filter values passed to FriendListActivity. An empty string marks a filter as unset and is
     * also what each no-limit choice stores, and the search button refuses to open the list while
     * all four are empty.
     */
    private String mAddress = "";
    private String mHomeTown = "";
    private String mGender = "";
    private String mAge = "";


    private int currPager = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_filter;
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.filter);
        super.toolbarOption(option);
        setToolbarBg(R.color.colorPrimary);
    }

    @Override
    public void initView() {
        mTxtAddress = (TextView) findViewById(R.id.tv_add_friend_one_address);
        mTxtHomeTown = (TextView) findViewById(R.id.tv_add_friend_one_hometown);
        mTxtGender = (TextView) findViewById(R.id.tv_add_friend_one_gender);
        mTxtAge = (TextView) findViewById(R.id.tv_add_friend_one_age);
        mTxtToSearch = (TextView) findViewById(R.id.tv_friend_filter_search);

        mTxtAddress.setOnClickListener(this);
        mTxtHomeTown.setOnClickListener(this);
        mTxtGender.setOnClickListener(this);
        mTxtAge.setOnClickListener(this);
        mTxtToSearch.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAgeList.add(getResources().getString(R.string.no_limit));
        mAgeList.add(getResources().getString(R.string.age_below_15));
        mAgeList.add("16-20");
        mAgeList.add("20-30");
        mAgeList.add("30-40");
        mAgeList.add(getResources().getString(R.string.age_above_40));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent carries no choice, so both the label and the stored filter keep their
        // previous values.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 1001:
                //选择的城市
                String strAddress = data.getStringExtra("address");

                // A returned "-1" resets the label to the city placeholder and clears the filter,
                // so "-1" itself never reaches the query.
                if (strAddress.equals("-1")) {
                    mTxtAddress.setText(getResources().getString(R.string.city));
                    mAddress = "";
                } else {
                    mTxtAddress.setText(strAddress);
                    mAddress = strAddress;
                }
                break;

            case 1002:
                String strhome = data.getStringExtra("home");
                // Same "-1" handling as the city branch, restoring the hometown placeholder and
                // clearing the filter.
                if (strhome.equals("-1")) {
                    mTxtHomeTown.setText(getResources().getString(R.string.hometown));
                    mHomeTown = "";
                } else {
                    mTxtHomeTown.setText(strhome);
                    mHomeTown = strhome;
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_friend_one_address:
                // The city and hometown launches differ only in title, the "type" extra (0 here, 1
                // below) and the request code. onActivityResult switches on that request code to
                // know which field to fill.
                Intent addressIntent = new Intent(this, ItemChooseActivity.class);
                addressIntent.putExtra("title", getString(R.string.city));
                addressIntent.putExtra("type", 0);
                addressIntent.putExtra("nolimit", true);
                startActivityForResult(addressIntent, 1001);
                break;

            case R.id.tv_add_friend_one_hometown:
                Intent homeIntent = new Intent(this, ItemChooseActivity.class);
                homeIntent.putExtra("title", getString(R.string.hometown));
                homeIntent.putExtra("type", 1);
                homeIntent.putExtra("nolimit", true);
                startActivityForResult(homeIntent, 1002);
                break;

            case R.id.tv_add_friend_one_gender:
                chooseGender();
                break;

            case R.id.tv_add_friend_one_age:
                chooseAge();
                break;

            case R.id.tv_friend_filter_search:
                // At least one filter must be set; otherwise only a toast is shown and nothing is
                // opened.
                if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mHomeTown) &&
                        TextUtils.isEmpty(mGender) && TextUtils.isEmpty(mAge)) {
                    Global.showToast(getString(R.string.choose_filter_data), this);
                } else {
                    Intent intent = new Intent(this, FriendListActivity.class);
                    intent.putExtra("address", mAddress);
                    intent.putExtra("home", mHomeTown);
                    intent.putExtra("gender", mGender);
                    intent.putExtra("age", mAge);
                    // "from" 0 makes FriendListActivity call getFriendsList. Because no "search"
                    // extra is sent, that request is built from these four filters.
                    intent.putExtra("from", 0);
                    intent.putExtra("title", getString(R.string.filter));
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * The pick is applied and the dialog closed on the same click. Man maps to "1", woman to "0",
     * and no limit to "" with the label reset to the gender placeholder. Item 0 starts checked but
     * is not applied until tapped, and cancelling the dialog leaves the previous choice in place.
     */
    public void chooseGender() {
        final String[] mGenders = {getResources().getString(R.string.man), getResources().getString(R.string.woman)
                , getResources().getString(R.string.no_limit)};

        AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        mAlertBuilder.setTitle(getResources().getString(R.string.single_choose))
                .setSingleChoiceItems(mGenders, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        dialogInterface.dismiss();
                        if (position == 0) {//男
                            mGender = "1";
                            mTxtGender.setText(mGenders[0]);
                        } else if (position == 1) {//女
                            mGender = "0";
                            mTxtGender.setText(mGenders[1]);
                        } else {//无限制
                            mGender = "";
                            mTxtGender.setText(getResources().getString(R.string.gender));
                        }
                    }
                });
        mAlertBuilder.setCancelable(true);
        AlertDialog mAlertDialog = mAlertBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Shows mAgeList on a wheel in a custom dialog and applies a value only on confirm, while
     * cancel just dismisses. The selected position lives in a one-element array because the
     * anonymous listeners can only capture final locals yet must update it.
     */
    public void chooseAge() {
        // Starts at 1 so that confirming without scrolling counts as the first entry (no limit).
        // The confirm handler treats position minus one as the index into mAgeList.
        final int[] mLowSelectIndex = {1};
        final int[] mHigSelectIndex = {0};

        View wheelView = LayoutInflater.from(this).inflate(R.layout.view_wheel, null);
        LinearLayout wheelRoot = (LinearLayout) wheelView.findViewById(R.id.linear_wheel_root);
        WheelView wheelViewLow = (WheelView) wheelView.findViewById(R.id.wheel_view_1);
        WheelView wheelViewHig = (WheelView) wheelView.findViewById(R.id.wheel_view_2);
        TextView mCancel = (TextView) wheelView.findViewById(R.id.tv_xue_li_cancel);
        TextView mConfirm = (TextView) wheelView.findViewById(R.id.tv_xue_li_confirm);

        wheelRoot.setWeightSum(1);
        wheelViewLow.setOffset(1);
        wheelViewLow.setItems(mAgeList);
        wheelViewLow.setSeletion(0);
        //第一个选项为空
        wheelViewLow.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String item) {
                mLowSelectIndex[0] = position;
            }
        });

        AlertDialog.Builder mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setView(wheelView);
        final AlertDialog mAgeAlertDialog = mAlertBuilder.create();
        mAgeAlertDialog.show();

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAgeAlertDialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Worked mapping with index = position - 1. Position 1 (index 0) clears the filter
                // and position 2 sends "0-15". Position 6, equal to mAgeList.size(), is the last
                // entry and sends "40-100". Positions 3 to 5 send the label itself, e.g. position
                // 4 gives "20-30".
                if (mLowSelectIndex[0] - 1 == 0 ) {
                    mTxtAge.setText(getResources().getString(R.string.age));
                    mAge = "";
                } else {
                    mTxtAge.setText(mAgeList.get(mLowSelectIndex[0] - 1));
                    if(mLowSelectIndex[0] - 1 == 1){
                        mAge = "0-15";
                    }else{
                        if(mLowSelectIndex[0] == mAgeList.size()){
                            mAge = "40-100";
                        }else {
                            mAge = mAgeList.get(mLowSelectIndex[0] - 1);
                        }
                    }
                }
                mAgeAlertDialog.dismiss();
            }
        });
    }
}
