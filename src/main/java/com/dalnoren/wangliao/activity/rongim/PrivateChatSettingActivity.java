/*
 * Shows the chat partner passed in through the Intent and lets the user pin or mute the chat, set
 * a background image, clear messages, report, blacklist or delete the friend. onCreate reads the
 * extras, initView binds the views and listeners and calls showUserInfo, then getState loads the
 * mute status from the RongIM client. Pinning, the background, blacklisting and deleting go to the
 * server through MyBasePresenter; muting and clearing messages go to RongIM. The background path
 * runs openCallery, then onActivityResult with request code 111, then uploadConversationBg, then
 * setConversationBg. The shared flag mUserInfoChanged makes both back paths return result 1005.
 */
package com.dalnoren.wangliao.activity.rongim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.utils.GlideRoundTransform;
import com.dalnoren.wangliao.utils.RongUtils;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.SwitchButton;
import com.dalnoren.wangliao.view.VipLevelIconView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own click listener for the setting rows and the delete text, and as the
 * checked-change listener for both switches. Both handlers dispatch on the view id.
 */
public class PrivateChatSettingActivity extends BaseToolBarActivity implements View.OnClickListener , CompoundButton.OnCheckedChangeListener {

    /**
     * The peer's id, used as the RongIM targetId and as "contentid" in every server request.
     * onCreate replaces the empty default with the "targetId" extra, which is null when the extra
     * is absent; getState returns early in that case.
     */
    private String mTargetId = "";
    /**
     * Keys read are nickname, avatar, lv, is_chat_top and lv_label, which is a nested map holding
     * "color". When it is null, showUserInfo returns at once and neither switch handler sends
     * anything.
     */
    private Map<String, Object> mUserInfo;

    private ImageView mImageAvatar;
    /**
     * A square avatar one eighth of the screen width, centred vertically. For example, a width of
     * 1080 px gives 1080/8 = 135 px per side.
     */
    private RelativeLayout.LayoutParams mAvatar_lp;
    private VipLevelIconView mVipLevelIconView;
    private TextView mTxtName;
    private TextView mTxtDelFriend;
    private SwitchButton mSWSetChatTop;
    private SwitchButton mSWNoDisturb;
    private LinearLayout mLinearSetBg;
    private LinearLayout mLinearClearChat;
    private LinearLayout mLinearReport;
    private LinearLayout mLinearPutBlack;

    /**
     * Set to true by toggling pin, by a successful mute change and by a successful background
     * upload. Nothing in this class sets it back to false.
     */
    private boolean mUserInfoChanged = false;
    private static final int SEARCH_TYPE_FLAG = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_private_chat_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the screen through the base class; delFriend later calls popAllActivity.
        addActivity(this);

        this.mTargetId = getIntent().getStringExtra("targetId");
        // An unchecked cast of the serializable "userinfo" extra; it stays null if the extra is
        // missing.
        this.mUserInfo = (Map<String, Object>) getIntent().getSerializableExtra("userinfo");

        setToolbarBg(R.color.colorPrimary);
        // Toolbar clicks go to onClick, which acts only on the ids in its switch.
        mToolbar.setOnClickListener(this);

        // initView must run before getState, because getState's callback writes to mSWNoDisturb,
        // which initView binds.
        initView();

        getState();
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        // The title is set before super.toolbarOption so the base class can apply it.
        option.title = getResources().getString(R.string.chat_setting);
        super.toolbarOption(option);
    }

    private void initView() {

        mImageAvatar = findViewById(R.id.image_private_chat_setting_avatar);
        mAvatar_lp = new RelativeLayout.LayoutParams((Global.screenWidth/8),(Global.screenWidth/8));
        mAvatar_lp.addRule(RelativeLayout.CENTER_VERTICAL);
        mImageAvatar.setLayoutParams(mAvatar_lp);

        mTxtName = findViewById(R.id.tv_private_chat_setting_name);

        mTxtDelFriend = findViewById(R.id.tv_private_chat_setting_del_friend);

        mSWSetChatTop = findViewById(R.id.sb_private_chat_setting_settop);
        mSWNoDisturb = findViewById(R.id.sb_private_chat_setting_no_disturb);
        mLinearSetBg = findViewById(R.id.linear_private_chat_setting_set_bg);
        mLinearClearChat = findViewById(R.id.linear_private_chat_setting_clear_chat);
        mLinearReport = findViewById(R.id.linear_private_chat_setting_report);
        mLinearPutBlack = findViewById(R.id.linear_private_chat_setting_putinto_black);

        mVipLevelIconView = findViewById(R.id.view_private_chat_setting_vip_level);

        mLinearSetBg.setOnClickListener(this);
        mLinearClearChat.setOnClickListener(this);
        mLinearReport.setOnClickListener(this);
        mLinearPutBlack.setOnClickListener(this);
        mTxtDelFriend.setOnClickListener(this);

        mSWSetChatTop.setOnCheckedChangeListener(this);
        mSWNoDisturb.setOnCheckedChangeListener(this);

        showUserInfo();
    }

    public void showUserInfo() {
        if (mUserInfo == null) {
            return;
        }
        mTxtName.setText((String) this.mUserInfo.get("nickname"));

        GlideApp
                .with(this)
                .load(this.mUserInfo.get("avatar"))
                .error(R.mipmap.pic_default_round_icon)
                .placeholder(R.mipmap.pic_default_round_icon)
                .transform(new GlideRoundTransform(this,10) )
                .into(mImageAvatar);

        // The level badge takes the nested lv_label map, the lv string and the colour read from
        // that map.
        Map<String, Object> lv_label = (Map<String, Object>) this.mUserInfo.get("lv_label");
        mVipLevelIconView.setData(lv_label, (String) this.mUserInfo.get("lv"), (String) lv_label.get("color"));

        String is_chat_top = (String) this.mUserInfo.get("is_chat_top");

        // A missing or empty value, or "0", means not pinned. Any other string counts as pinned,
        // matching the "1" and "0" sent by setChatToTop.
        // The checked-change listeners are attached in initView before showUserInfo runs, so the
        // pin listener is taken off while the saved state is shown; else it would send it again.
        mSWSetChatTop.setOnCheckedChangeListener(null);
        if (TextUtils.isEmpty(is_chat_top) || is_chat_top.equals("0")) {
            mSWSetChatTop.setChecked(false);
        }else {
            mSWSetChatTop.setChecked(true);
        }
        mSWSetChatTop.setOnCheckedChangeListener(this);
    }

    /**
     * The toolbar back path; it reports result 1005 only after a change, the same code onKeyDown
     * returns for the hardware back key.
     */
    @Override
    public void OnBackClick() {
        super.OnBackClick();

        if (mUserInfoChanged) {
            setResult(1005);
        }
    }

    @Override
    public void onClick(View view) {
        // The dialog type codes are 0 for clearing, 2 for blacklisting and 3 for deleting;
        // remindDialog acts on them only after the user confirms.
        switch (view.getId()) {
            case R.id.linear_private_chat_setting_set_bg:
                openCallery();
                break;
            case R.id.linear_private_chat_setting_clear_chat:
                remindDialog(getResources().getString(R.string.clear_chat_record_remind), 0);
                break;
            case R.id.linear_private_chat_setting_report:
                // Reporting needs no confirmation. It passes the peer id under the lowercase key
                // "targetid", with "typeid" set to "3".
                Intent intent = new Intent(this, ComplainReportActivity.class);
                intent.putExtra("targetid", this.mTargetId);
                intent.putExtra("typeid", "3");
                startActivity(intent);
                break;
            case R.id.linear_private_chat_setting_putinto_black:
                remindDialog(getResources().getString(R.string.put_into_black_remind), 2);
                break;
            case R.id.tv_private_chat_setting_del_friend:
                remindDialog(getResources().getString(R.string.del_friend_remind), 3);
                break;
        }
    }

    /**
     * Holds the last picker result; only its first item is used.
     */
    private ArrayList<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 111 matches the request code given to forResult in openCallery. Other request codes and
        // cancelled picks are ignored here.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            selectList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);

            Log.e("选择图片", "onActivityResult:" + selectList.size());

            if (selectList != null && selectList.size() != 0) {
                LocalMedia localMedia = selectList.get(0);

                // Takes the compressed path first, then the cropped path, then the original.
                // openCallery turns off both compression and cropping, so the original path is the
                // expected case.
                String path;
                if (localMedia.isCompressed()) {
                    path = localMedia.getCompressPath();
                } else if (localMedia.isCut()) {
                    path = localMedia.getCutPath();
                } else {
                    path = localMedia.getPath();
                }
                Log.e("头像url", path);
                // This is a local file path; the server returns the URL that is then saved as the
                // background.
                uploadConversationBg(path);
            }else {
                Global.showToast("选择头像失败", this);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            // The mute switch goes straight to the RongIM client. With mUserInfo null, nothing is
            // sent.
            case R.id.sb_private_chat_setting_no_disturb:
                if (isChecked) {
                    if (this.mUserInfo != null ) {
                        setConverstionNotif(Conversation.ConversationType.PRIVATE, this.mTargetId, true);
                    }
                }else {
                    if (this.mUserInfo != null) {
                        setConverstionNotif(Conversation.ConversationType.PRIVATE, this.mTargetId, false);
                    }
                }
                break;
            case R.id.sb_private_chat_setting_settop:
                // The flag is set before the request and before the null check, so a back press
                // reports a change even when no request is sent or it fails.
                mUserInfoChanged = true;
                if (isChecked) {
                    if (this.mUserInfo != null) {
                        setChatToTop(true);
                    }
                }else {
                    if (mUserInfo != null) {
                        setChatToTop(false);
                    }
                }
                break;
        }
    }

    /**
     * Maps the boolean to DO_NOT_DISTURB or NOTIFY and applies it through RongIM for this
     * conversation. Only success sets mUserInfoChanged; an error shows a toast.
     */
    public void setConverstionNotif(Conversation.ConversationType conversationType, String targetId, boolean dnd) {

        Conversation.ConversationNotificationStatus notificationStatus = dnd
                ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
                : Conversation.ConversationNotificationStatus.NOTIFY;

        RongIM.getInstance().setConversationNotificationStatus(conversationType, targetId,
                notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                    @Override
                    public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {

                        if (conversationNotificationStatus != Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                            conversationNotificationStatus = Conversation.ConversationNotificationStatus.NOTIFY;
                        }
                       mUserInfoChanged = true;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Global.showToast("设置失败", PrivateChatSettingActivity.this);
                    }
                });
    }

    /**
     * Fills the mute switch from RongIM's stored status. With a null target or no RongIM instance
     * it returns, and on error nothing changes, so the switch keeps its layout default.
     */
    private void getState() {
        if (mTargetId == null) {
            return;
        }
        if (RongIM.getInstance() == null) {
            return;
        }
        RongIM.getInstance().getConversationNotificationStatus(Conversation.ConversationType.PRIVATE, this.mTargetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // Shown without the listener, which would send the status back to the IM client.
                mSWNoDisturb.setOnCheckedChangeListener(null);
                if (conversationNotificationStatus == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                    mSWNoDisturb.setChecked(true);
                }else {
                    mSWNoDisturb.setChecked(false);
                }
                mSWNoDisturb.setOnCheckedChangeListener(PrivateChatSettingActivity.this);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Opens the picker for a single image, with a camera button and four images per row. The
     * choice comes back to onActivityResult under request code 111.
     */
    public void openCallery() {
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 图片
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片true or false
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪true or false
                .compress(false)// 是否压缩true or false
                .compressMode(2)// 鲁班压缩
                .glideOverride(160, 160)// glide 加载宽高
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽true or false
                .imageSpanCount(4)// 每行显示个数
                .withAspectRatio(1, 1)// 裁剪比例
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .forResult(111);// 设置作为startActivityForResult(requestCode)的请求标识
    }

    public void uploadConversationBg(String url) {
        // Shows a progress dialog while the file uploads. On success, the "fileurl" entry of the
        // response becomes mConversationBg and is then saved with setConversationBg.
        MyBasePresenter.getInstance(this).progressShow(true, "上传中...").uploadSingleFile(new File(url), new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Map<String, String> response = (Map<String, String>)baseDataBean.response;
                mConversationBg = response.get("fileurl");
                setConversationBg();
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * Set only by a successful upload and read only by setConversationBg.
     */
    private String mConversationBg = "";
    /**
     * Uses the same setChatTopOrBg request as pinning; only the "chat_thumb" key sets it apart
     * from the "is_chat_top" request. Success shows a toast and flags the change for the caller.
     */
    public void setConversationBg() {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", this.mTargetId);
        params.put("chat_thumb", this.mConversationBg);

        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(params).setChatTopOrBg(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                Global.showToast(PrivateChatSettingActivity.this.getResources().getString(R.string.set_conversation_bg_success), PrivateChatSettingActivity.this);
                mUserInfoChanged = true;
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * The confirm button runs the action for the given type. The cancel button has no listener, so
     * it only closes the dialog.
     */
    public void remindDialog(String content, final int type) { //type:0 清除聊天记录；2 拉入黑名单；3 删除好友
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.remind));
        builder.setMessage(content);

        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 0) {
                    // Clears the stored messages of this private conversation through RongIM and
                    // reports the outcome in a toast.
                    RongIM.getInstance().clearMessages(Conversation.ConversationType.PRIVATE, PrivateChatSettingActivity.this.mTargetId, new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            Global.showToast(PrivateChatSettingActivity.this.getResources().getString(R.string.clear_success) ,PrivateChatSettingActivity.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Global.showToast(PrivateChatSettingActivity.this.getResources().getString(R.string.clear_failure) ,PrivateChatSettingActivity.this);
                        }
                    });
                }else if (type == 1 ) {

                }else if (type == 2) {
                    putIntoBlackList();
                }else if (type == 3) {
                    delFriend();
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The server takes "1" to pin and "0" to unpin. The conversation list is told to refresh only
     * after success; a failure puts the switch back.
     */
    public void setChatToTop(final boolean isTop) {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", this.mTargetId);
        if (isTop) {
            params.put("is_chat_top", "1");
        }else {
            params.put("is_chat_top", "0");
        }

        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(params).setChatTopOrBg(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {

                new DalnorenBroadcastUtils(PrivateChatSettingActivity.this).sendBroadcast("refresh_conversation_list", null);
            }

            @Override
            public void onError(String errMsg) {
                // The switch is reverted with its listener detached, so the rollback does not send
                // the opposite request to the server.
                mSWSetChatTop.setOnCheckedChangeListener(null);
                mSWSetChatTop.setChecked(!isTop);
                mSWSetChatTop.setOnCheckedChangeListener(PrivateChatSettingActivity.this);
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                // A failure response is handled the same way as a transport error, so both revert
                // the switch.
                onError(null);
            }
        });
    }

    /**
     * The server is asked first. Only after it succeeds is the conversation list refreshed and the
     * peer added to RongIM's blacklist, and a RongIM failure there shows a toast.
     */
    public void putIntoBlackList() {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", this.mTargetId);
        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(params).putIntoBlackList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                new DalnorenBroadcastUtils(PrivateChatSettingActivity.this).sendBroadcast("refresh_conversation_list", null);
                new DalnorenBroadcastUtils(PrivateChatSettingActivity.this).sendBroadcast("refresh_conversation_list", null);
                RongIM.getInstance().addToBlacklist(PrivateChatSettingActivity.this.mTargetId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Global.showToast("设置失败", PrivateChatSettingActivity.this);
                    }
                });
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * After the server confirms, it refreshes the conversation list and clears the peer's unread
     * count through RongUtils. popAllActivity then closes the activities registered with
     * addActivity, this one included.
     */
    public void delFriend() {
        Map<String, String> params = new HashMap<>();
        params.put("contentid", this.mTargetId);
        MyBasePresenter.getInstance(this).progressShow(false, "加载中...").addRequestParams(params).delFriend(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                new DalnorenBroadcastUtils(PrivateChatSettingActivity.this).sendBroadcast("refresh_conversation_list", null);
                new DalnorenBroadcastUtils(PrivateChatSettingActivity.this).sendBroadcast("refresh_conversation_list", null);
                new RongUtils(getApplicationContext()).clearChatUnRead(PrivateChatSettingActivity.this.mTargetId, "1");
                popAllActivity();
            }

            @Override
            public void onError(String errMsg) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * Once a change is flagged, the back key ends the screen with result 1005. Without a change,
     * and for other keys, the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of the back key is intercepted. It finishes the screen itself so
        // that the 1005 result is set before it closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mUserInfoChanged) {
                setResult(1005);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
