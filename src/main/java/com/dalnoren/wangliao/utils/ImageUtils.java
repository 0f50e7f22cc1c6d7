/*
 * Static helper that compresses a Bitmap straight into a file stream at a caller-given path.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

    /**
     * 把图片按给定格式和质量保存到 path，目录不存在时先创建，已有文件被覆盖。
     */
    public static void saveImageToSD(Context context, String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // mkdirs returns false for a directory that already exists, so the exists check comes
        // first to keep that case from being treated as a failure.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
            out.flush();
        } finally {
            // Runs even when compress or flush throws, so the file handle is always released.
            out.close();
        }
    }
}
