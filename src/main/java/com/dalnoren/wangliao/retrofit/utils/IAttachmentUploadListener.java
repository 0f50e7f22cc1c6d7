/*
 * Reports upload progress: each item's success by position with its mode, the whole list once
 * complete, or an interruption.
 */
package com.dalnoren.wangliao.retrofit.utils;

import com.dalnoren.wangliao.utils.UploadAttachmentUtils;

import java.util.ArrayList;

public interface IAttachmentUploadListener {
    void onSingleSuccess(int position, UploadAttachmentUtils.ImageAdapterMode mode);//单张上传成功
    void onAllSuccess(ArrayList<UploadAttachmentUtils.ImageAdapterMode> totalModeList);//整体图片组成功
    void onInterrupt();

}
