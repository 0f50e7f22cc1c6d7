/*
 * Hosts a private chat. The target id and title come from the launching Uri's query,
 * MyConversationFragment fills the container, and the toolbar gets a right-hand button that opens
 * PrivateChatSettingActivity. The other member's info is fetched on start, kept in mUserInfo for
 * the settings page and used to load the chat background; a 1005 result from settings fetches it
 * again. While resumed, the activity is the global current conversation context. On destroy it
 * broadcasts its target id so the unread state can be refreshed.
 */
package com.dalnoren.wangliao.activity.rongim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.fragment.rongcloud.MyConversationFragment;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.view.OptionOfToolBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 融云会话页：rong://包名/conversation/private?targetId=..&title=..
 * 右上角进入聊天设置，设置有改动（1005）时重新获取对方信息和聊天背景
 */
public class ConversationActivity extends BaseToolBarActivity {
    private static final int REQUEST_CHAT_SETTING = 1;
    private String mTargetId;
    private String mTitle;
    /**
     * Stays null until the first successful fetch, so opening settings before then passes a null
     * "userinfo" extra.
     */
    private HashMap<String, Object> mUserInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivity(this);
        // Expects a data Uri carrying the targetId and title query parameters; an absent parameter
        // leaves its field null.
        Uri uri = getIntent().getData();
        mTargetId = uri.getQueryParameter("targetId");
        mTitle = uri.getQueryParameter("title");
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_conversation_container, new MyConversationFragment()).commit();
        }
        getUserInfo();
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        option.title = mTitle;
        ImageView setting = new ImageView(this);
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        setting.setLayoutParams(lp);
        // 10dp of padding, e.g. 30px at density 3.0, widens the tap area around the icon.
        int pad = Global.dipTopx(this, 10.0f);
        setting.setPadding(pad, pad, pad, pad);
        setting.setImageResource(android.R.drawable.ic_menu_more);
        setting.setContentDescription(getString(R.string.chat_setting));
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ConversationActivity.this, PrivateChatSettingActivity.class);
                intent.putExtra("targetId", mTargetId);
                intent.putExtra("userinfo", mUserInfo);
                startActivityForResult(intent, REQUEST_CHAT_SETTING);
            }
        });
        option.rightView = setting;
        super.toolbarOption(option);
    }

    // 对方信息（昵称、头像、等级、是否置顶），供聊天设置页使用；聊天背景随之显示
    private void getUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("memberid", mTargetId);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).getUserInfo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                // Copied into a HashMap so it can travel in the settings intent as a Serializable
                // extra.
                mUserInfo = new HashMap<>((Map<String, Object>) baseDataBean.response);
                // 聊天背景
                GlideApp.with(ConversationActivity.this).load((String) mUserInfo.get("chat_thumb"))
                        .into((ImageView) findViewById(R.id.image_conversation_bg));
            }

            // Failures and errors are ignored, leaving the previous mUserInfo and background in
            // place.
            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from settings, including a cancel, keeps the current info.
        if (requestCode == REQUEST_CHAT_SETTING && resultCode == 1005) {
            getUserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RongUtils 的 VIP 提示框以当前会话页为 Context
        Global.mCurrConversationContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global only if no later conversation screen has replaced it, e.g. when a
        // second chat resumed before this one is destroyed.
        if (Global.mCurrConversationContext == this) {
            Global.mCurrConversationContext = null;
        }
        RongContextList.remove(this);
        // 会话列表刷新此会话的未读数和最后一条消息
        Bundle bundle = new Bundle();
        // The receiver learns which conversation closed through the "targetid" key.
        bundle.putString("targetid", mTargetId);
        new DalnorenBroadcastUtils(this).sendBroadcast("refresh_private_chat_unread_state", bundle);
    }
}
