/*
 * Collects a written complaint and evidence photos about a target id, uploads the photos, then
 * submits everything in one report request. onCreate reads the target and type ids from the
 * launching intent and seeds the shared upload list with a placeholder at index 0. Tapping a grid
 * cell opens the picture selector. Its result reaches onActivityResult, which gathers local paths
 * and passes them to uploadFile, and uploadFile appends the returned items to the list. The
 * toolbar submit view joins the urls after the placeholder and calls complainReport only when the
 * text is filled and the joined url string is not empty.
 */
package com.dalnoren.wangliao.activity.rongim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.BaseToolBarActivity;
import com.dalnoren.wangliao.activity.register.ItemChooseActivity;
import com.dalnoren.wangliao.adapter.community.FaBuDynamicAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.IAttachmentUploadListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.UploadAttachmentUtils.ImageAdapterMode;
import com.dalnoren.wangliao.view.OptionOfToolBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ComplainReportActivity extends BaseToolBarActivity implements View.OnClickListener {
    private EditText mEditContent;//检举内容
    private RecyclerView mRecyclerView;//照片墙
    private FaBuDynamicAdapter mAdapter;
    /**
     * Replaced wholesale by each selector result in onActivityResult, so it holds only the
     * LocalMedia entries of the most recent pick, which the delete dialog searches by path.
     */
    private ArrayList<LocalMedia> mReturnList = new ArrayList<LocalMedia>();// 将图片结果集的图片转转为LocalMedia后用于本次图片展示
    /**
     * Backs the adapter. Index 0 is the placeholder with url "defaultimage", and submit skips it;
     * uploaded items follow it in arrival order.
     */
    private ArrayList<ImageAdapterMode> mSelectUploadList = new ArrayList<>();//上传的图片结果集
    /**
     * Local paths waiting to upload. They accumulate across picks and are cleared only after
     * onAllSuccess.
     */
    private ArrayList<String> selectList = new ArrayList<>();//照片路径
    private String mTargetId = ""; //被检举人id
    private String mTypeID = "";
    private String mContent = "";  //举报内容
    private String mAcces = "";    //证据图片

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complain_report;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTargetId = getIntent().getStringExtra("targetid");
        mTypeID = getIntent().getStringExtra("typeid");

        mEditContent = (EditText) findViewById(R.id.edit_complain_report_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_complain_report_pic);

        // Four columns, matching imageSpanCount(4) given to the picture selector.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));

        mAdapter = new FaBuDynamicAdapter(this);

        mAdapter.setOnItemClickListener(new FaBuDynamicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                ImageAdapterMode data = (ImageAdapterMode) v.getTag();
                // Every cell click, the placeholder included, opens the gallery; the tag cast here
                // does not change what happens.
                openCallery();
            }
        });
        mAdapter.setOnDeleteClickListener(new FaBuDynamicAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(int position, View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ComplainReportActivity.this,
                        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(getResources().getString(R.string.remind));
                builder.setMessage(getResources().getString(R.string.delete_tip));
                builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageAdapterMode data = (ImageAdapterMode) view.getTag();
                        // Resolves each picked item's path with the same rule as onActivityResult
                        // (compressed, else cut, else original), so it can be compared with the
                        // localPath of the tapped upload item.
                        for (LocalMedia item : mReturnList) {
                            String lpath = item.isCompressed() ?
                                    item.getCompressPath() :
                                    item.isCut() ?
                                            item.getCutPath() : item.getPath();

                            if (lpath.equals(data.localPath)) {
                                mReturnList.remove(item);
                                // Stops right after the removal, because iterating on after
                                // removing from an ArrayList inside a for-each would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                        // Removes the tapped upload item itself, which drops its url from the
                        // string built on submit, then refreshes the grid.
                        if (mSelectUploadList.contains(data)) {
                            mSelectUploadList.remove(data);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.create().show();
            }
        });

        // Placeholder entry that occupies index 0 for the life of the screen; the submit loop
        // depends on it being first.
        ImageAdapterMode imageItem = new ImageAdapterMode();
        imageItem.url = "defaultimage";
        mSelectUploadList.add(imageItem);
        mAdapter.setList(mSelectUploadList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void toolbarOption(OptionOfToolBar toolbar) {
        toolbar.title = getResources().getString(R.string.complain_report);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        TextView view = new TextView(this);
        view.setLayoutParams(params);
        view.setText(getString(R.string.commit));
        view.setTextSize(14);
        int padd = Global.dipTopx(this, 10);
        view.setPadding(padd, padd, padd, padd);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent = mEditContent.getText().toString();
                if (TextUtils.isEmpty(mContent)) {
                    Global.showToast(getString(R.string.report_hint), ComplainReportActivity.this);
                    return;
                }

                mAcces = "";
                // Starts at 1 to skip the placeholder. For example, [placeholder, a, b] builds
                // "a,b," and the trim below turns it into "a,b".
                for (int i = 1; i < mSelectUploadList.size(); i++) {
                    mAcces += mSelectUploadList.get(i).url + ",";
                }
                // Drops the single trailing comma. With no uploads the string stays empty and the
                // next check blocks submission.
                if (mAcces.contains(",")) {
                    mAcces = mAcces.substring(0, mAcces.length() - 1);
                }

                if (TextUtils.isEmpty(mAcces)) {
                    Global.showToast(getString(R.string.please_upload_report_evidence),
                            ComplainReportActivity.this);
                    return;
                }

                complainReport();
            }
        });
        toolbar.rightView = view;
        super.toolbarOption(toolbar);
        setToolbarBg(R.color.colorPrimary);
    }


    @Override
    public void onClick(View v) { //点击事件
        switch (v.getId()) {
            case R.id.tv_add_friend_one_address:
                Intent intent = new Intent(this, ItemChooseActivity.class);
                intent.putExtra("title", getString(R.string.city));
                intent.putExtra("type", 0);
                intent.putExtra("nolimit", true);
                // Opens the item chooser titled with the city string, type 0 and nolimit true,
                // under request code 1001; onActivityResult handles only the picture request code.
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //选择照片的返回点击事件
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    mReturnList = (ArrayList<LocalMedia>) PictureSelector.obtainMultipleResult(data);

                    if (mReturnList != null && mReturnList.size() > 0) {
                        for (LocalMedia item : mReturnList) {
                            String path = item.isCompressed() ?
                                    item.getCompressPath() :
                                    item.isCut() ?
                                            item.getCutPath() : item.getPath();

                            // Adds to paths that may remain from earlier picks, since the list is
                            // cleared only when an upload batch fully succeeds.
                            selectList.add(path);
                        }
                    }

                    // Shows a failure toast and skips the upload when the pick produced no paths.
                    if (selectList == null || selectList.size() == 0) {
                        Global.showToast("选择图片失败", ComplainReportActivity.this);
                        return;
                    }

                    uploadFile(selectList);
                    break;
            }
        }
    }

    public void openCallery() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9 - mAdapter.getItemCount() + 1)//最大图片选择数量
                .minSelectNum(1)//最小选择数量
                .imageSpanCount(4)//每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选
                .previewImage(true)// 是否可预览图片
                .compressGrade(3)
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)//是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)//系统自带 or 鲁班压缩
                .glideOverride(160, 160)
                .circleDimmedLayer(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    public void uploadFile(ArrayList<String> path) {
        MyBasePresenter.getInstance(this).uploadFile(path, true, new
                IAttachmentUploadListener() {
            @Override
            public void onAllSuccess(ArrayList<ImageAdapterMode> list) {
                // Appends the uploaded items after the placeholder and any earlier uploads. The
                // grid is refreshed only when something beyond the placeholder exists.
                mSelectUploadList.addAll(list);
                if (mSelectUploadList != null && mSelectUploadList.size() > 1) {
                    mAdapter.notifyDataSetChanged();
                }
                // Clears pending paths so the next pick does not upload these files again, then
                // deletes the selector's cache directory, where its compressed copies live.
                selectList.clear();
                //清理缓存
                PictureFileUtils.deleteCacheDirFile(ComplainReportActivity.this);
            }

            @Override
            public void onSingleSuccess(int position, ImageAdapterMode item) {

            }

            @Override
            public void onInterrupt() {

            }

        });
    }

    /**
     * Sends the report with the target id as contentid, the type id, the text, and the
     * comma-joined image urls. It relies on the submit handler having set mContent and mAcces
     * first.
     */
    public void complainReport() {  //被举报人id，举报原因
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("contentid", mTargetId);
        params.put("typeid", mTypeID);
        params.put("content", mContent);//举报内容
        params.put("image", mAcces);// 图片地址，多个地址以,号分隔

        MyBasePresenter.getInstance(this)
                .progressShow(false, "加载中...")
                .addRequestParams(params)
                .complainReport(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean data) {
                        Global.showToast(getResources().getString(R.string.complain_report_success),
                                ComplainReportActivity.this);
                        // Closes the screen once the report is accepted.
                        finish();
                    }

                    @Override
                    public void onError(String err) {

                    }

                    @Override
                    public void onFailure(BaseDataBean data) {

                    }
                });
    }
}
