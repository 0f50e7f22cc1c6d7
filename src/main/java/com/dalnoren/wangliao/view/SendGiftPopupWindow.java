/*
 * Shows a bottom popup with a four-column gift grid, the user's coin balance and a send button.
 * initData sets the quantity and request parameters and fetches the gift list only while the list
 * is still empty, so later openings reuse it. On send, the chosen gift is found through the static
 * selection map in GiftChooseAdapter, a copy of the parameters gets giftid and nums, and a
 * successful reply updates dis_coin in Global.USERINFOMAP, refreshes the balance label, informs
 * the listener and closes the popup.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.GiftChooseAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部送礼框：从服务器取礼物列表，选中礼物后赠送；金币不足时由服务器拒绝并提示。
 */
public class SendGiftPopupWindow extends BasePopupWindow {

    private String mGiftType;
    private GiftChooseAdapter mAdapter;
    /**
     * Shared with the adapter through setList, so filling this list in place and notifying the
     * adapter redraws the grid.
     */
    private List<Map<String, String>> mGiftList = new ArrayList<>();
    private HashMap<String, String> mParams = new HashMap<>();
    /**
     * Quantity sent per gift; stays 1 until initData sets it.
     */
    private int mNum = 1;
    private TextView mTxtCoin;
    private OnSendGiftSuccessListener mOnSendGiftSuccessListener;

    public interface OnSendGiftSuccessListener {
        /**
         * @param giftId   礼物id
         * @param giftIcon 礼物图片
         * @param num      赠送数量
         * @param response 服务器返回的数据
         */
        void onSuccess(String giftId, String giftIcon, int num, Map<String, Object> response);
    }

    /**
     * @param giftType 礼物类型，同 GiftChooseAdapter（1：礼物，2：我的礼物，3：专属礼物）
     * @param targetId 不使用：受赠对象由 initData 参数里的 giveid 给出
     */
    public SendGiftPopupWindow(Context context, String giftType, String targetId) {
        super(context);
        mGiftType = giftType;
        View view = LayoutInflater.from(context).inflate(R.layout.view_send_gift, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_send_gift);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mAdapter = new GiftChooseAdapter(context, giftType);
        // Each cell is a quarter of the screen width plus 20dp, matching the four columns; e.g. a
        // screen 1080px wide gives 270px plus 20dp.
        mAdapter.setItemHeight(Global.screenWidth / 4 + Global.dipTopx(context, 20));
        mAdapter.setList(mGiftList);
        recyclerView.setAdapter(mAdapter);
        mTxtCoin = (TextView) view.findViewById(R.id.tv_send_gift_coin);
        view.findViewById(R.id.tv_send_gift_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGift();
            }
        });
        setBottomContent(view);
    }

    /**
     * @param num    每次赠送的数量
     * @param params 赠送接口的参数：giveid 受赠对象（帖子/视频/会员id），kind 1帖子 2视频 3会员
     */
    public void initData(int num, HashMap<String, String> params) {
        mNum = num;
        // A null map becomes an empty one so sendGift can always copy it.
        mParams = params == null ? new HashMap<String, String>() : params;
        // The balance is read from Global each time the popup is prepared, so it reflects earlier
        // sends.
        mTxtCoin.setText(mContext.getString(R.string.my_coin_nums, getMyCoin()));
        // The list is fetched once per popup instance; an empty or non-list reply leaves it empty,
        // so the next initData fetches again.
        if (mGiftList.isEmpty()) {
            loadGiftList();
        }
    }

    private void loadGiftList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", mGiftType);
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(params)
                .fetchGiftList(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The reply replaces the list only when it is a List; any other reply
                        // leaves the grid as it was.
                        if (bean != null && bean.response instanceof List) {
                            mGiftList.clear();
                            // Each item is read as a string map; the adapter selection and
                            // sendGift look items up by their "id" entry.
                            mGiftList.addAll((List<Map<String, String>>) bean.response);
                            mAdapter.setList(mGiftList);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    /**
     * Parses the string form after trimming; " 30 " gives 30, while null, "abc" and "12.5" all
     * fall into the catch and give 0.
     */
    private static int parseInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private int getMyCoin() {
        // A missing user map or missing dis_coin entry counts as 0 coins.
        return Global.USERINFOMAP == null ? 0 : parseInt(Global.USERINFOMAP.get("dis_coin"));
    }

    private void sendGift() {
        Map<String, String> gift = null;
        // Takes the first gift in list order whose id is marked TRUE in the adapter's static map;
        // ids that are missing or FALSE are skipped.
        for (Map<String, String> item : mGiftList) {
            if (Boolean.TRUE.equals(GiftChooseAdapter.gItemSelectByIDMap.get(item.get("id")))) {
                gift = item;
                break;
            }
        }
        // With no gift selected a toast is shown and no request is sent.
        if (gift == null) {
            Global.showToast(mContext.getString(R.string.choose_gift), mContext);
            return;
        }
        final String giftId = gift.get("id");
        // Copies mParams so giftid and nums are not written into the caller's map and do not carry
        // over between sends.
        HashMap<String, String> params = new HashMap<>(mParams);
        params.put("giftid", giftId);
        // The quantity is sent as text, e.g. mNum 3 becomes "3".
        params.put("nums", "" + mNum);
        MyBasePresenter.getInstance(mContext).progressShow(true, mContext.getString(R.string.waiting)).addRequestParams(params)
                .sendGift(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Starts as an empty map so the listener always gets a non-null response,
                        // even when the reply body is not a Map.
                        Map<String, Object> response = new HashMap<>();
                        if (bean != null && bean.response instanceof Map) {
                            response = (Map<String, Object>) bean.response;
                        }
                        // 服务器返回赠送后的余额
                        if (Global.USERINFOMAP != null) {
                            // Stores the string form of the reply's dis_coin, which getMyCoin
                            // parses for the label on the next line.
                            Global.USERINFOMAP.put("dis_coin", String.valueOf(response.get("dis_coin")));
                        }
                        mTxtCoin.setText(mContext.getString(R.string.my_coin_nums, getMyCoin()));
                        if (mOnSendGiftSuccessListener != null) {
                            // The gift image is looked up by the sent id in the adapter's static
                            // id-to-image map.
                            mOnSendGiftSuccessListener.onSuccess(giftId, GiftChooseAdapter.gItemSelectByImage.get(giftId), mNum, response);
                        }
                        // Dismissal happens only on success; error and failure leave the popup
                        // open.
                        dismiss();
                    }

                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    /**
     * 关闭后恢复窗口透明度
     */
    public void updateView() {
        setWindowAlpha(1f);
    }

    public void setOnGiftSendSuccess(OnSendGiftSuccessListener listener) {
        mOnSendGiftSuccessListener = listener;
    }
}
