/*
 * Screen for composing and publishing a community post: text, attachments, a charge title and, for
 * videos, a label. The "type" extra picks IMAGE or VIDEO mode, which decides the placeholder tile,
 * the charge config key, the picker and the publish request. The grid list keeps a placeholder
 * tile at index 0. Tapping it opens the picker, whose result comes back through onActivityResult
 * and is uploaded; the uploaded items are then appended after the placeholder. The toolbar's
 * publish button checks the inputs, joins the uploaded URLs into mAcces and sends them with the
 * text and settings; every request callback clears mAcces.
 */
package com.dalnoren.wangliao.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.adapter.community.FaBuDynamicAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.UploadAttachmentUtils;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.dalnoren.wangliao.view.WheelView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布动态
 */
public class FaBuDynamicActivity extends BaseToolBarActivity implements ViewCommonInterface {

    private RecyclerView mRecyclerView;
    private EditText mEditContent;
    /**
     * Sentinel url values marking the placeholder tile; the item click handler compares against
     * them to tell "add" tiles from uploaded attachments.
     */
    public final static String defaultImage = "defaultimage";
    public final static String defaultVideo = "defaultvideo";

    private FaBuDynamicAdapter mAdapter;

    private TextView mTxtFaBu;

    private TextView mTxtSelectCoin;

    private TextView mTxtSelectVideoType;

    private RelativeLayout mRelativeCoin;
    private RelativeLayout mRelativeVideoType;
    private TextView mTxtFaBuDynamicTip;

    /**
     * Grid contents: index 0 is always the placeholder added in initView, and later entries are
     * uploaded attachments. The publish checks and URL joining skip index 0.
     */
    private ArrayList<UploadAttachmentUtils.ImageAdapterMode> mSelectUploadList = new ArrayList<>();

    /**
     * Holds only the most recent picker result, since onActivityResult replaces it, so deleting
     * matches against that batch alone.
     */
    private ArrayList<LocalMedia> mReturnList = new ArrayList<>();
    /**
     * Local paths waiting to upload; paths pile up across picker results until onAllSuccess clears
     * the list.
     */
    private ArrayList<String> selectList = new ArrayList<>();

    /**
     * Position in the charge list chosen on the wheel, reset to 0 each time the dialog opens.
     */
    private int mCurrSelectCoinIndex = 0;
    private int mCurrSelectVideoTypendex = 0;
    private String mContent = "";
    /**
     * Comma-joined URLs of the uploaded attachments, built on each publish tap and cleared in
     * every request callback so the next tap starts empty.
     */
    private String mAcces = "";
    /**
     * Holds the confirmed charge title sent as "charge"; it starts as "0", so the empty-charge
     * check passes before any choice.
     */
    private String mCurrSelectCoin = "0";
    private String mAddress = "";
    /**
     * Label id from the "video_label" config; it stays empty until chosen, which blocks publishing
     * in VIDEO mode.
     */
    private String mCurrVideoType = "";

    private FaBuType FABU_TYPE = FaBuType.IMAGE;

    public enum FaBuType {
        IMAGE,
        VIDEO
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_community_fabu_dynamic;
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the IMAGE default with the mode the caller passed, so initView below runs with
        // the caller's mode.
        FABU_TYPE = (FaBuType) getIntent().getSerializableExtra("type");
        mAdapter = new FaBuDynamicAdapter(this);

        mAdapter.setOnItemClickListener(new FaBuDynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The adapter stores each item's ImageAdapterMode in the view tag. Only the two
                // placeholder sentinels open a picker, so tapping an uploaded item does nothing.
                UploadAttachmentUtils.ImageAdapterMode item = (UploadAttachmentUtils.ImageAdapterMode) v.getTag();
                if (defaultImage.equals(item.url)) {
                    openCallery();
                } else if (defaultVideo.equals(item.url)) {
                    openVideo();
                }
            }
        });
        mAdapter.setOnDeleteClickListener(new FaBuDynamicAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int p, View v) {
                // Asks for confirmation before deleting, with the message chosen by mode.
                final AlertDialog.Builder builder = new AlertDialog.Builder(FaBuDynamicActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.remind));
                if (FABU_TYPE == FaBuType.IMAGE) {
                    builder.setMessage(getResources().getString(R.string.delete_tip));
                } else {
                    builder.setMessage(getResources().getString(R.string.delete_tip_video));
                }
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick
                            (DialogInterface dialog, int which) {
                        UploadAttachmentUtils.ImageAdapterMode item = (UploadAttachmentUtils.ImageAdapterMode) v.getTag();
                        // Resolves each media path the same way onActivityResult does: compressed
                        // first, then cropped, then original. It removes the first match with the
                        // tapped item's local path, and the break stops iterating right after the
                        // removal.
                        for (LocalMedia media : mReturnList) {
                            String path;
                            if (media.isCompressed()) {
                                path = media.getCompressPath();
                            } else {
                                path = media.isCut() ? media.getCutPath() : media.getPath();
                            }
                            if (path.equals(item.localPath)) {
                                mReturnList.remove(media);
                                break;
                            }
                        }
                        // Drops the tile from the grid list; the adapter is refreshed in full
                        // because the removed position is not tracked.
                        if (mSelectUploadList.contains(item)) {
                            mSelectUploadList.remove(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });
        initView();
    }

    @Override
    public void toolbarOption(OptionOfToolBar option) {
        // Builds the right-side publish button as a plain TextView, padded 10dp on each side after
        // dp-to-px conversion.
        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        mTxtFaBu = new TextView(this);
        mTxtFaBu.setLayoutParams(lp);
        mTxtFaBu.setText(getString(R.string.fabu));
        mTxtFaBu.setTextSize(14);
        int dis = Global.dipTopx(this, 10);
        mTxtFaBu.setPadding(dis, dis, dis, dis);
        mTxtFaBu.setTextColor(getResources().getColor(R.color.white));
        mTxtFaBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: text, charge, video label, then at least one
                // uploaded attachment. The first failure shows a toast and stops.
                mContent = mEditContent.getText().toString();
                if (TextUtils.isEmpty(mContent)) {
                    Global.showToast(getString(R.string.content_tip), FaBuDynamicActivity.this);
                    return;
                }
                if (TextUtils.isEmpty(mCurrSelectCoin)) {
                    Global.showToast(getString(R.string.setting_coin_tip), FaBuDynamicActivity.this);
                    return;
                }
                if (FABU_TYPE == FaBuType.VIDEO && TextUtils.isEmpty(mCurrVideoType)) {
                    Global.showToast(getString(R.string.setting_videotype_tip), FaBuDynamicActivity.this);
                    return;
                }
                // A size of 1 means only the placeholder is present, so nothing has been uploaded
                // yet.
                if (mSelectUploadList == null || mSelectUploadList.size() <= 1) {
                    if (FABU_TYPE == FaBuType.IMAGE) {
                        Global.showToast(getString(R.string.upload_image_tip), FaBuDynamicActivity.this);
                        return;
                    } else if (FABU_TYPE == FaBuType.VIDEO) {
                        Global.showToast(getString(R.string.upload_video_tip), FaBuDynamicActivity.this);
                        return;
                    }
                }
                // Starts at 1 to skip the placeholder. With uploads "a" and "b", mAcces becomes
                // "a,b," and the trim below leaves "a,b".
                for (int index = 1; index < mSelectUploadList.size(); index++) {
                    mAcces += mSelectUploadList.get(index).url + ",";
                }
                if (mAcces.contains(",")) {
                    mAcces = mAcces.substring(0, mAcces.length() - 1);
                }
                // Images and videos go to different requests: the joined URLs are sent as "acces"
                // or as "video".
                if (FABU_TYPE == FaBuType.IMAGE) {
                    fabuDynamicList();
                } else if (FABU_TYPE == FaBuType.VIDEO) {
                    fabuVideo();
                }
            }
        });

        option.title = getString(R.string.fabu_dynamic);
        option.titleStyle = R.style.ToolbarTitle3;
        option.leftIconIds = R.mipmap.pic_arrow_left;
        option.rightView = mTxtFaBu;

        // The option fields are filled before calling super, which applies them; the background is
        // set after that.
        super.toolbarOption(option);
        setToolbarBg(R.color.colorPrimary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both pickers use this request code, so image and video results arrive here.
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片、视频、音频选择结果回调
                    mReturnList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);
                    // Resolves each returned item to the path actually written, preferring
                    // compressed over cropped over original, and appends it to the pending list.
                    if (mReturnList != null && mReturnList.size() > 0) {
                        // 例如 LocalMedia 里面返回三种path
                        // 1.media.getPath(); 为原图path
                        // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                        // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                        // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                        for (LocalMedia media : mReturnList) {
                            String path;
                            if (media.isCompressed()) {
                                path = media.getCompressPath();
                            } else {
                                path = media.isCut() ? media.getCutPath() : media.getPath();
                            }
                            selectList.add(path);
                        }
                    }
                    // The toast appears only when nothing is pending; otherwise every pending
                    // path, including earlier unfinished ones, is uploaded.
                    if (selectList == null || selectList.size() == 0) {
                        Global.showToast("选择图片失败", this);
                    } else {
                        uploadFile(selectList);
                    }

                    break;
            }
        }
    }

    @Override
    public void initView() {
        mEditContent = (EditText) findViewById(R.id.edit_community_fabu_dynamic_content);
        mTxtSelectCoin = (TextView) findViewById(R.id.tv_community_fabu_dynamic_coin);
        mTxtFaBuDynamicTip = (TextView) findViewById(R.id.tv_community_fabu_dynamic_coin_tip);
        mTxtSelectVideoType = (TextView) findViewById(R.id.tv_community_fabu_dynamic_video_type);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_community_fabu_dynamic_pic);
        // Four tiles per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRelativeCoin = (RelativeLayout) findViewById(R.id.relative_community_fabu_dynamic_coin);
        mRelativeVideoType = (RelativeLayout) findViewById(R.id.relative_community_fabu_dynamic_video_type);
        mRelativeCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ArrayList<Map<String, String>> chargeMap;
                    // Charge choices come from the shared config map, "tiezi_charge" for images
                    // and "media_charge" for videos. Only their "title" values are shown, and
                    // nothing opens if the entry is missing or empty. Exceptions are printed and
                    // swallowed.
                    if (FABU_TYPE == FaBuType.IMAGE) {
                        chargeMap = Global.ALL_CONFIG_MAP.get("tiezi_charge");
                    } else {
                        chargeMap = Global.ALL_CONFIG_MAP.get("media_charge");
                    }
                    if (chargeMap != null) {
                        if (chargeMap.size() > 0) {
                            ArrayList<String> dataList = new ArrayList<>();
                            for (Map<String, String> item : chargeMap) {
                                dataList.add(item.get("title"));
                            }
                            openChargeDialog(dataList);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Creates the placeholder tile whose sentinel url sets which picker it opens. Because it
        // is added before any upload, it always sits at index 0.
        UploadAttachmentUtils.ImageAdapterMode adapterMode = new UploadAttachmentUtils.ImageAdapterMode();
        if (FABU_TYPE == FaBuType.IMAGE) {
            adapterMode.url = defaultImage;
            mTxtFaBuDynamicTip.setText(getString(R.string.fabu_dynamic_setting_coin));
            // The video label row is shown and made clickable only in VIDEO mode.
            mRelativeVideoType.setVisibility(View.GONE);
        } else if (FABU_TYPE == FaBuType.VIDEO) {
            adapterMode.url = defaultVideo;
            mTxtFaBuDynamicTip.setText(getString(R.string.fabu_dynamic_setting_coin_video));
            mRelativeVideoType.setVisibility(View.VISIBLE);
            mRelativeVideoType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Label choices come from the "video_label" config entry; the dialog
                        // receives the full maps so the confirm step can read each one's "id".
                        ArrayList<Map<String, String>> videoTypeMap = Global.ALL_CONFIG_MAP.get("video_label");
                        if (videoTypeMap != null && videoTypeMap.size() > 0) {
                            openVideoTypeDialog(videoTypeMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The adapter is given the same list object, so later changes to mSelectUploadList show
        // after notifyDataSetChanged without calling setList again.
        mSelectUploadList.add(adapterMode);
        mAdapter.setList(mSelectUploadList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void openChargeDialog(final ArrayList<String> datalist) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_wheel_choose_charge, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.view_wheel_charge_coin);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_charge_coin_cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_charge_coin_confirm);
        // The wheel uses an offset of 1, and the listener subtracts 1 from the reported index to
        // get a position in datalist. For example, a reported 3 maps to datalist index 2.
        wheelView.setOffset(1);
        wheelView.setItems(datalist);
        wheelView.setSeletion(0);
        // Reset here so that confirming without scrolling picks the first entry, matching
        // setSeletion(0).
        mCurrSelectCoinIndex = 0;
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                mCurrSelectCoinIndex = selectedIndex - 1;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The index is the last one the wheel reported, or 0 if it was not scrolled since
                // the dialog opened.
                mCurrSelectCoin = datalist.get(mCurrSelectCoinIndex);
                // The stored charge is the displayed title string itself, not an id.
                mTxtSelectCoin.setText(mCurrSelectCoin);
            }
        });
    }

    private void openVideoTypeDialog(final ArrayList<Map<String, String>> datalist) {
        // Shows the "title" values but keeps the original maps so the "id" can be looked up by the
        // same index.
        final ArrayList<String> list = new ArrayList<>();
        for (Map<String, String> map : datalist) {
            list.add(map.get("title"));
        }
        View view = LayoutInflater.from(this).inflate(R.layout.view_wheel_choose_videotype, null);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.view_wheel_videotype);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_videotype_cancel);
        TextView confirmView = (TextView) view.findViewById(R.id.tv_videotype_confirm);
        wheelView.setOffset(1);
        wheelView.setItems(list);
        wheelView.setSeletion(0);
        // Reset on every open, like the charge dialog, so an unscrolled confirm picks the first
        // label.
        mCurrSelectVideoTypendex = 0;
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Subtracts 1 to undo the wheel's offset of 1 and get a position in datalist.
                mCurrSelectVideoTypendex = selectedIndex - 1;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Stores the label's "id" for the request while showing its "title"; a lookup
                    // failure is printed and leaves the previous choice as it was.
                    Map<String, String> data = datalist.get(mCurrSelectVideoTypendex);
                    mCurrVideoType = data.get("id");
                    mTxtSelectVideoType.setText(data.get("title"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 调用本地相册
     */
    public void openCallery() {
        // Multiple selection with compression. The maximum is 9 - getItemCount() + 1, so an item
        // count of 4 allows picking 6 more.
        PictureSelector.create(this)
                .openGallery(1)// 图片
                .maxSelectNum(9 - mAdapter.getItemCount() + 1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .circleDimmedLayer(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
        //结果回调onActivityResult code
    }


    public void openVideo() {
        // Single selection limited to 15 seconds, for both picking and recording; the result goes
        // to the same request code as the image picker.
        PictureSelector.create(this)
                .openGallery(2)// 视频
                .selectionMode(1)// 单选
                .previewImage(true)// 是否可预览图片
                .compressGrade(4)
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .videoQuality(0)// 视频录制质量 0 or 1
                .previewVideo(true)// 是否可预览视频
                .compressMode(2)// 压缩模式
                .videoSecond(15)//显示多少秒以内的视频or音频也可适用 int
                .recordVideoSecond(15)
                .compressMaxKB(20)
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .freeStyleCropEnabled(true)
                .withAspectRatio(1, 1)
                .showCropFrame(false)
                .showCropGrid(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Uploads the local paths through the shared presenter. Only the all-success callback changes
     * state; the per-item and interrupt callbacks do nothing.
     */
    public void uploadFile(ArrayList<String> selectList) {
        IAttachmentUploadListener uploadListener = new IAttachmentUploadListener() {
            @Override
            public void onSingleSuccess(int index, UploadAttachmentUtils.ImageAdapterMode imageAdapterMode) {

            }

            @Override
            public void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> imageAdapterModes) {
                // Appends the uploaded items after the placeholder and any earlier uploads. The
                // grid is refreshed only when the list holds more than the placeholder.
                mSelectUploadList.addAll(imageAdapterModes);
                if (mSelectUploadList != null && mSelectUploadList.size() > 1) {
                    mAdapter.notifyDataSetChanged();
                }
                // Qualified with the activity because the parameter has the same name. This clears
                // the pending-path field so a later pick does not upload these paths again, then
                // deletes the picker's cache directory.
                FaBuDynamicActivity.this.selectList.clear();
                PictureFileUtils.deleteCacheDirFile(FaBuDynamicActivity.this);
            }

            @Override
            public void onInterrupt() {

            }
        };
        MyBasePresenter.getInstance(this).uploadFile(selectList, true, uploadListener);
    }

    public void fabuDynamicList() {
        // Image post request: the joined URLs go under "acces", the charge title under "charge",
        // and location display is fixed to "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("content", mContent);
        params.put("acces", "" + mAcces);
        params.put("charge", "" + mCurrSelectCoin);
        params.put("address", "" + mAddress);
        params.put("show_location", "0");
        // Shows a progress message while the request runs. Success closes the screen; failure or
        // error keeps it open with mAcces cleared, so another tap rebuilds the URLs from the grid.
        MyBasePresenter.getInstance(this).progressShow(true, "正在发布...").addRequestParams(params).fabuDynamicList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                mAcces = "";
                finish();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                mAcces = "";
            }

            @Override
            public void onError(String errorMessage) {
                mAcces = "";
            }
        });
    }

    public void fabuVideo() {
        // Video post request: like the image request, but the joined URL goes under "video" and
        // the chosen label id under "video_label".
        HashMap<String, String> params = new HashMap<>();
        params.put("content", mContent);
        params.put("video", "" + mAcces);
        params.put("charge", "" + mCurrSelectCoin);
        params.put("address", "" + mAddress);
        params.put("show_location", "0");
        params.put("video_label", mCurrVideoType);
        // On success the screen closes; on failure or error mAcces is cleared so the next publish
        // tap rejoins the URLs without duplicating them.
        MyBasePresenter.getInstance(this).progressShow(true, "正在发布...").addRequestParams(params).fabuVideo(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                mAcces = "";
                finish();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                mAcces = "";
            }

            @Override
            public void onError(String errorMessage) {
                mAcces = "";
            }
        });
    }
}
