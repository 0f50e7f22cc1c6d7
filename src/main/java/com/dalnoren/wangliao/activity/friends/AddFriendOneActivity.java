/*
 * Builds a friend-search screen with two ways to start a search, both of which open
 * FriendListActivity. Pressing Enter in the search field launches a search on the text alone. The
 * filter button launches a search with the text plus city, hometown, gender and age. City and
 * hometown come back from ItemChooseActivity through onActivityResult, keyed by request codes 1001
 * and 1002. Gender is picked in a single-choice dialog and age on a wheel dialog, and each of
 * these writes both its stored filter field and its label. An empty string in any filter field
 * means that filter is unset.
 */
package com.dalnoren.wangliao.activity.friends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.WheelView;

import java.util.ArrayList;

public class AddFriendOneActivity extends BaseToolBarActivity implements View.OnClickListener {

    private EditText mEditSearch;
    private TextView mTxtAddress, mTxtHomeTown, mTxtGender, mTxtAge, mTxtToDate, mTxtSearchHint;
    /**
     * Six labels added in onCreate: index 0 means no limit, 1 means under 15, 2 to 4 are literal
     * ranges and 5 means over 40. chooseAge maps a wheel position back to the age string that is
     * sent.
     */
    ArrayList<String> mAgeList = new ArrayList<>();

    private String mSearchContent = "";
    /**
     * An empty value means the filter is unset; the filter button requires at least one of these,
     * or the search text, to be non-empty.
     */
    private String mAddress = "", mHomeTown = "", mGender = "", mAge = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_friend_one;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditSearch = (EditText) findViewById(R.id.edit_add_friends_one_search);
        mTxtSearchHint = (TextView) findViewById(R.id.tv_add_friends_one_search_hint);
        mTxtAddress = (TextView) findViewById(R.id.tv_add_friend_one_address);
        mTxtHomeTown = (TextView) findViewById(R.id.tv_add_friend_one_hometown);
        mTxtGender = (TextView) findViewById(R.id.tv_add_friend_one_gender);
        mTxtAge = (TextView) findViewById(R.id.tv_add_friend_one_age);
        mTxtToDate = (TextView) findViewById(R.id.tv_add_friend_one_to_date);

        mTxtAddress.setOnClickListener(this);
        mTxtHomeTown.setOnClickListener(this);
        mTxtGender.setOnClickListener(this);
        mTxtAge.setOnClickListener(this);
        mTxtToDate.setOnClickListener(this);

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is re-read and trimmed, so a field holding only spaces counts as empty
                // and the hint stays visible.
                mSearchContent = mEditSearch.getText().toString().trim();
                if (TextUtils.isEmpty(mSearchContent)) {
                    mTxtSearchHint.setVisibility(View.VISIBLE);
                } else {
                    mTxtSearchHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter acts, so the key-up of the same press does not
                // trigger a second launch.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    // 执行搜索
                    mSearchContent = mEditSearch.getText().toString().trim();
                    // After a launch, true consumes the key; with empty text the method returns
                    // false and the key goes on to default handling. The launch sends only the
                    // search text, with the same "from" and "title" extras as the filter button.
                    if (!TextUtils.isEmpty(mSearchContent)) {
                        Intent t = new Intent(AddFriendOneActivity.this, FriendListActivity.class);
                        t.putExtra("search", mSearchContent);
                        t.putExtra("from", 0);
                        t.putExtra("title",getResources().getString(R.string.add_friends));
                        startActivity(t);
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });

        mAgeList.add(getResources().getString(R.string.no_limit));
        mAgeList.add(getResources().getString(R.string.age_below_15));
        mAgeList.add("16-20");
        mAgeList.add("20-30");
        mAgeList.add("30-40");
        mAgeList.add(getResources().getString(R.string.age_above_40));
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = getResources().getString(R.string.add_friends);
        super.toolbarOption(option);
        setToolbarBg(R.color.colorPrimary);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_friend_one_address:
                Intent addressIntent = new Intent(this, ItemChooseActivity.class);
                addressIntent.putExtra("title", getString(R.string.city));
                // Type 0 with request code 1001 pairs with the "address" extra read in
                // onActivityResult; the hometown branch uses type 1, code 1002 and the "home"
                // extra.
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
            case R.id.tv_add_friend_one_to_date:
                // Nothing is launched when all five values are empty, only a toast is shown;
                // choosing just "woman" passes the check with gender "0" and every other extra
                // empty.
                if (TextUtils.isEmpty(mAddress) && TextUtils.isEmpty(mHomeTown) && TextUtils.isEmpty(mGender) && TextUtils.isEmpty(mAge) && TextUtils.isEmpty(mSearchContent)) {
                    Global.showToast(getString(R.string.choose_filter_data), this);
                    return;
                }
                Intent t = new Intent(this, FriendListActivity.class);
                t.putExtra("address", mAddress);
                t.putExtra("home", mHomeTown);
                t.putExtra("gender", mGender);
                t.putExtra("age", mAge);
                t.putExtra("from", 0);
                t.putExtra("title", getResources().getString(R.string.add_friends));
                t.putExtra("search", mSearchContent);
                startActivity(t);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result leaves the stored filters and labels as they were.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1001: // 地区
                String address = data.getStringExtra("address");
                // "-1" clears the filter and restores the placeholder label; any other value is
                // both shown and stored as returned.
                if (address.equals("-1")) {
                    mTxtAddress.setText(getResources().getString(R.string.city));
                    mAddress = "";
                } else {
                    mTxtAddress.setText(address);
                    mAddress = address;
                }
                break;
            case 1002: // 家乡
                String home = data.getStringExtra("home");
                if (home.equals("-1")) {
                    mTxtHomeTown.setText(getResources().getString(R.string.hometown));
                    mHomeTown = "";
                } else {
                    mTxtHomeTown.setText(home);
                    mHomeTown = home;
                }

                break;
            default:
                break;

        }
    }

    public void chooseGender() {
        final String[] mGenders = {getResources().getString(R.string.man), getResources().getString(R
                .string.woman), getResources().getString(R.string.no_limit)};
        // The dialog marks the first item (man) as selected, but mGender changes only when an item
        // is tapped; cancelling keeps the previous value.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getResources().getString(R.string.single_choose)).setSingleChoiceItems(mGenders, 0, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Position 0 stores "1" for man, position 1 stores "0" for woman, and
                        // position 2 (no limit) clears the filter and puts back the gender
                        // placeholder label.
                        if (which == 0) {
                            mGender = "1";
                            mTxtGender.setText(mGenders[0]);
                        } else if (which == 1) {
                            mGender = "0";
                            mTxtGender.setText(mGenders[1]);
                        } else {
                            mGender = "";
                            mTxtGender.setText(getResources().getString(R.string.gender));
                        }
                    }
                });
        builder.setCancelable(true);
        builder.create().show();
    }

    public void chooseAge() {
        final int[] mHighSelectIndex = {0};
        final int[] mLowSelectIndex = {1};
        final View view = LayoutInflater.from(this).inflate(R.layout.view_wheel, null);
        final LinearLayout linearRoot = (LinearLayout) view.findViewById(R.id.linear_wheel_root);
        final WheelView wheelView1 = (WheelView) view.findViewById(R.id.wheel_view_1);
        final WheelView wheelView2 = (WheelView) view.findViewById(R.id.wheel_view_2);
        TextView cancle = (TextView) view.findViewById(R.id.tv_xue_li_cancel);
        TextView confirm = (TextView) view.findViewById(R.id.tv_xue_li_confirm);
        linearRoot.setWeightSum(1f);
        // The confirm handler treats each index reported by this wheel as one above its mAgeList
        // position, matching this offset of 1. That is why mLowSelectIndex starts at 1: confirming
        // without scrolling maps to position 0, which is no limit.
        wheelView1.setOffset(1);
        wheelView1.setItems(mAgeList);
        wheelView1.setSeletion(0);
        wheelView1.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mLowSelectIndex[0] = selectedIndex;
            }
        });
        wheelView2.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mHighSelectIndex[0] = selectedIndex;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String readAge = "";
                // Position 0 clears the age filter and restores the placeholder label. Position 1
                // (under 15) is sent as "0-15". Positions 2 to 4 send the label text itself, for
                // example an index of 4 gives position 3 and "20-30".
                if (mLowSelectIndex[0] - 1 == 0) {
                    readAge = "";
                    mTxtAge.setText(getResources().getString(R.string.age));
                } else {
                    mTxtAge.setText(mAgeList.get(mLowSelectIndex[0] - 1));
                    if (mLowSelectIndex[0] - 1 == 1) {
                        readAge = "0-15";
                    } else if (mLowSelectIndex[0] == mAgeList.size()) {
                        readAge = "40-100";
                    } else {
                        readAge = mAgeList.get(mLowSelectIndex[0] - 1);
                    }
                }
                mAge = readAge;
                dialog.dismiss();
            }
        });
    }
}
