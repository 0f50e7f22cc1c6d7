/*
 * Shows a header with new-friend and special-attention entries above a contact list sorted through
 * PinyinComparator. Friends load first from the shared Global.mMyFriendsList cache, then from the
 * server: on create, whenever the fragment is shown again, and after returning from the
 * new-friends screen. Each success refreshes the cache and rebuilds the list. refreshSystemRemind
 * copies Global.mSystemMsgBean.friendapply into the header badge and passes the result to an
 * optional listener.
 */
package com.dalnoren.wangliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.friends.FriendListActivity;
import com.dalnoren.wangliao.adapter.friends.ContactsAdapter;
import com.dalnoren.wangliao.bean.ContactBean;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.PinyinComparator;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 朋友：新的朋友、特别关注入口和按首字母分组的好友列表
 */
public class FriendsFragment extends Fragment implements ViewCommonInterface, View.OnClickListener {

    private View mView;
    private ListView mListView;
    private ContactsAdapter mAdapter;
    private TextView mTxtNewCount;
    /**
     * Told true or false on each refreshSystemRemind call, so a host can show or hide its own
     * marker.
     */
    private OnSystemMsgRemind mOnSystemMsgRemind;

    public interface OnSystemMsgRemind {
        void systemMsgRemind(boolean show);
    }

    public void setOnSystemMsgRemind(OnSystemMsgRemind onSystemMsgRemind) {
        mOnSystemMsgRemind = onSystemMsgRemind;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_friends, null);
        initView();
        initData();
        return mView;
    }

    @Override
    public void initView() {
        mListView = mView.findViewById(R.id.lv_friends_frag_contacts);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_friends_frag_header, null);
        mTxtNewCount = header.findViewById(R.id.tv_friends_frag_new_count);
        header.findViewById(R.id.relative_friends_frag_new).setOnClickListener(this);
        header.findViewById(R.id.relative_friends_frag_attention).setOnClickListener(this);
        mListView.addHeaderView(header);
        mAdapter = new ContactsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Runs after mTxtNewCount exists, so the badge shows the current friendapply count right
        // away.
        refreshSystemRemind();
    }

    @Override
    public void initData() {
        // 先显示已有的好友列表，再从服务器更新
        if (Global.mMyFriendsList != null) {
            setContacts(Global.mMyFriendsList);
        }
        getFriendsList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again each time the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            getFriendsList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_friends_frag_new: //新的朋友，返回 1007 刷新提醒
                Intent newIntent = new Intent(getActivity(), FriendListActivity.class);
                // The two screens differ only in their "from" value and title; their results come
                // back under 1007 and 1008.
                newIntent.putExtra("from", 1);
                newIntent.putExtra("title", getString(R.string.friends_new));
                startActivityForResult(newIntent, 1007);
                break;
            case R.id.relative_friends_frag_attention: //特别关注
                Intent attentionIntent = new Intent(getActivity(), FriendListActivity.class);
                attentionIntent.putExtra("from", 2);
                attentionIntent.putExtra("title", getString(R.string.friends_special_attention));
                startActivityForResult(attentionIntent, 1008);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新的朋友里可能同意了申请，刷新好友列表
        if (requestCode == 1007) {
            // Reloads for any resultCode; a 1008 result is ignored.
            getFriendsList();
        }
    }

    /**
     * 好友申请提醒：friendapply 不为 "0" 时显示
     */
    public void refreshSystemRemind() {
        // A null bean counts as "0". For example, "3" shows the badge with 3 and reports true,
        // while "0" or empty hides it and reports false.
        String num = Global.mSystemMsgBean == null ? "0" : Global.mSystemMsgBean.friendapply;
        boolean show = !TextUtils.isEmpty(num) && !num.equals("0");
        // Null until initView has run, so an earlier call only notifies the listener.
        if (mTxtNewCount != null) {
            mTxtNewCount.setText(num);
            mTxtNewCount.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mOnSystemMsgRemind != null) {
            mOnSystemMsgRemind.systemMsgRemind(show);
        }
    }

    private void getFriendsList() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Sends no parameters. Errors and failures are ignored, leaving the list as it was.
        MyBasePresenter.getInstance(getActivity()).progressShow(false, "加载中...").addRequestParams(map).getFriendsList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // Stored as a raw ArrayList so later screens, and the next start, reuse it.
                Global.mMyFriendsList = (ArrayList) data.response;
                setContacts(Global.mMyFriendsList);
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onFailure(BaseDataBean data) {

            }
        });
    }

    private void setContacts(ArrayList<Map<String, String>> friends) {
        ArrayList<ContactBean> list = new ArrayList<>();
        // A null list clears the adapter to an empty list.
        if (friends != null) {
            for (Map<String, String> item : friends) {
                ContactBean bean = new ContactBean();
                bean.userid = item.get("id");
                bean.nickname = item.get("nickname");
                bean.avatar = item.get("avatar");
                bean.ordervip = item.get("ordervip");
                bean.vip = item.get("vip");
                bean.letters = getLetters(bean.nickname);
                list.add(bean);
            }
        }
        Collections.sort(list, PinyinComparator.getInstance());
        mAdapter.setList(list);
    }

    // 昵称首字母：A-Z 取大写，汉字取拼音首字母，其他为 "#"
    private String getLetters(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            // pinyin4j returns readings with tone digits, e.g. "zhang1" for 张, and null for
            // characters that are not Chinese.
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nickname.charAt(0));
            // The first reading wins for characters with several readings. Without a reading, the
            // nickname itself is used, so "amy" gives "A".
            String first = (pinyin != null && pinyin.length > 0 ? pinyin[0] : nickname).substring(0, 1).toUpperCase();
            // Anything else, e.g. "1abc" giving "1", falls through to "#", as do null and empty
            // nicknames.
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }
}
