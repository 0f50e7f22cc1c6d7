/*
 * Small more-actions popup for a post or video item. setData binds the item and decides which
 * actions show. The favourite action sends a toggle request and reports the resulting state. The
 * delete action asks for confirmation, then calls the post or video delete endpoint. setData must
 * run before the popup is shown, since both actions read the stored item map. Results reach the
 * host only through the two listeners, and error and failure responses are ignored.
 */
package com.dalnoren.wangliao.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 帖子/视频的"更多"菜单：收藏或取消收藏，自己发布的可以删除。
 */
public class DynamicPopupTipWindow extends BasePopupWindow {

    private TextView mTxtFav, mTxtDelete;
    private int mPosition;
    /**
     * Item map from the list; its "id", "isfavs" and "userid" values are read as strings.
     */
    private Map<String, Object> mItem;
    private boolean mIsVideo;
    private OnFavListener mOnFavListener;
    private OnDeleteSucessListener mOnDeleteSucessListener;

    public interface OnFavListener {
        /**
         * favstatus is 1 for favourited and 0 for not; position is the one given to setData.
         */
        void fav(int position, int favstatus);
    }

    public interface OnDeleteSucessListener {
        void deleteSucess();
    }

    public DynamicPopupTipWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dynamic_popup_tip, null);
        mTxtFav = (TextView) view.findViewById(R.id.tv_dynamic_popup_tip_fav);
        mTxtFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav();
            }
        });
        mTxtDelete = (TextView) view.findViewById(R.id.tv_dynamic_popup_tip_delete);
        mTxtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first, so the confirmation dialog appears on its own.
                dismiss();
                confirmDelete();
            }
        });

        setContentView(view);
        // Fixed width of 110 dp converted to pixels, while the height follows the content.
        setWidth(Global.dipTopx(context, 110));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background keeps outside-touch dismissal working while the layout
        // supplies its own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * @param position 列表中的位置
     * @param item     帖子数据（id、isfavs、userid…）
     * @param isVideo  true：视频，false：帖子
     */
    public void setData(int position, Map<String, Object> item, boolean isVideo) {
        mPosition = position;
        mItem = item;
        mIsVideo = isVideo;
        // The label offers the opposite of the current state, so a favourited item shows
        // cancel_fav.
        mTxtFav.setText(isFav() ? R.string.cancel_fav : R.string.fav);
        // 只有自己发布的才显示删除
        String myId = Global.USERINFOMAP == null ? null : (String) Global.USERINFOMAP.get("id");
        // Compared as strings; when no user info is loaded, myId is null and the delete action is
        // hidden.
        boolean mine = myId != null && myId.equals(item.get("userid"));
        mTxtDelete.setVisibility(mine ? View.VISIBLE : View.GONE);
    }

    private boolean isFav() {
        // Only the string "1" counts, so a missing key or any other value, including an Integer 1,
        // reads as not favourited.
        return "1".equals(mItem.get("isfavs"));
    }

    /**
     * 收藏/取消收藏，服务器返回 isfavs 时以它为准
     */
    private void fav() {
        dismiss();
        HashMap<String, String> params = new HashMap<>();
        // typeid "2" marks a video and "1" a post.
        params.put("typeid", mIsVideo ? "2" : "1");
        params.put("contentid", (String) mItem.get("id"));
        // Copied before the request, so the reported position is the one bound when the action was
        // taken even if setData runs again before the response.
        final int position = mPosition;
        // Expected state after the toggle, e.g. isfavs "1" gives 0; it is used when the server
        // returns no isfavs.
        final int newStatus = isFav() ? 0 : 1;
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(params)
                .attentionAndFav(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        int status = newStatus;
                        // A returned isfavs overrides the expected state and is compared with "1"
                        // the same way as in isFav.
                        if (bean != null && bean.response instanceof Map && ((Map) bean.response).get("isfavs") != null) {
                            status = "1".equals(((Map) bean.response).get("isfavs")) ? 1 : 0;
                        }
                        // fav does not write isfavs back into the item map, so the label only
                        // changes if the listener's owner updates the data passed to the next
                        // setData.
                        if (mOnFavListener != null) mOnFavListener.fav(position, status);
                    }

                    @Override
                    public void onError(String result) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    private void confirmDelete() {
        new AlertDialog.Builder(mContext)
                .setMessage(mIsVideo ? R.string.delete_tip_video : R.string.delete_tip_dynamic)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .create().show();
    }

    private void delete() {
        HashMap<String, String> params = new HashMap<>();
        // Only the item id is sent; the endpoint is chosen from mIsVideo below.
        params.put("id", (String) mItem.get("id"));
        BaseListener listener = new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean bean) {
                // No position is passed, so the host has to track which item the popup was opened
                // for.
                if (mOnDeleteSucessListener != null) mOnDeleteSucessListener.deleteSucess();
            }

            @Override
            public void onError(String result) {
            }

            @Override
            public void onFailure(BaseDataBean bean) {
            }
        };
        // Unlike fav, this request shows a progress display with the waiting text.
        MyBasePresenter presenter = MyBasePresenter.getInstance(mContext).progressShow(true, mContext.getString(R.string.waiting)).addRequestParams(params);
        if (mIsVideo) {
            presenter.delVideo(listener);
        } else {
            presenter.delTieZi(listener);
        }
    }

    public void setOnFavListener(OnFavListener listener) {
        mOnFavListener = listener;
    }

    public void setOnDeleteSucessListener(OnDeleteSucessListener listener) {
        mOnDeleteSucessListener = listener;
    }
}
