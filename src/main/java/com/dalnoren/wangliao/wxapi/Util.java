/*
 * Encodes a bitmap as JPEG bytes and lowers the quality until the bytes fit 32 KB. When asked, it
 * recycles the bitmap afterwards.
 */
package com.dalnoren.wangliao.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具
 */
public class Util {

    /**
     * 把图片压成 JPEG 字节（微信缩略图不能超过 32KB，超过时降低质量再压）
     *
     * @param needRecycle 压完后是否回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        byte[] result;
        int quality = 100;
        // There are at most ten passes, at quality 100, 90 and down to 10. The bytes from the pass
        // at 10 are returned even if they are still over 32768.
        do {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
            result = output.toByteArray();
            quality -= 10;
        } while (result.length > 32 * 1024 && quality > 0);
        // Recycling comes after the last compress pass, because a recycled bitmap can no longer be
        // compressed.
        if (needRecycle) {
            bmp.recycle();
        }
        return result;
    }
}
