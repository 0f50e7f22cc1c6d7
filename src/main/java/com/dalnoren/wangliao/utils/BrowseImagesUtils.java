/*
 * Wraps a list of image paths into LocalMedia entries and opens a picture preview at the given
 * start position. Plain path lists go to PictureSelector's external preview. When an info map is
 * also passed, the list goes to the app's PicturePreviewActivity through intent extras instead.
 * The pay variant copies extra per-image fields from each map and then uses the external preview.
 * Each method casts its Context to Activity, so callers must pass an Activity.
 */
package com.dalnoren.wangliao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.activity.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class BrowseImagesUtils {

    /**
     * 显示所有图片
     */
    //浏览图片外置图片
    public static void browseImages(
            Context context,
            ArrayList<String> list,
            int position) {
        // Entries keep the order of the input list, so position points at the same image in the
        // preview list.
        ArrayList<LocalMedia> previewSelectList = new ArrayList<LocalMedia>();
        for (int i = 0; i < list.size(); i++) {
            LocalMedia lm = new LocalMedia();
            lm.setPath(list.get(i));
            previewSelectList.add(lm);
        }
        PictureSelector.create((Activity) context).externalPicturePreview(position, previewSelectList);
    }

    //浏览图片，传递Map<String, Object>数据
    public static void browseImages(
            Context context,
            ArrayList<String> list,
            int position,
            Map<String, Object> infomap) {
        //传递的地址
        ArrayList<LocalMedia> previewSelectList = new ArrayList<LocalMedia>();
        for (int i = 0; i < list.size(); i++) {
            LocalMedia lm = new LocalMedia();
            lm.setPath(list.get(i));
            previewSelectList.add(lm);
        }
        //使用内嵌的预览界面
        if (!DoubleUtils.isFastDoubleClick()) {
            Intent intent = new Intent(context, PicturePreviewActivity.class);
            intent.putExtra("previewSelectList", previewSelectList);
            intent.putExtra("position", position);
            // The map is cast to Serializable for the extra, so its runtime type must be
            // serializable or the cast throws.
            intent.putExtra("infomap", (Serializable) infomap);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.a5, 0);
        }
    }

    /**
     * 显示所有图片
     */
    public static void browsePayImages(
            Context context,
            ArrayList<Map<String, String>> list,
            int position) {
        //传递的地址
        ArrayList<LocalMedia> previewSelectList = new ArrayList<LocalMedia>();
        for (int i = 0; i < list.size(); i++) {
            LocalMedia lm = new LocalMedia();
            // Each entry is read by the keys img, isvisit, spend and id; a missing key leaves that
            // field null.
            lm.setPath(list.get(i).get("img"));
            lm.isvisit = list.get(i).get("isvisit");
            lm.spend = list.get(i).get("spend");
            lm.image_id = list.get(i).get("id");
            previewSelectList.add(lm);
        }
        PictureSelector.create((Activity) context).externalPicturePreview(position, previewSelectList);
    }

}
