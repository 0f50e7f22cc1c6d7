/*
 * Glide transformation that rounds bitmap corners with a radius given in dp, converted to pixels
 * once at construction. The pixel radius takes part in equals, hashCode and the disk cache key.
 * Transforms with different radii are therefore cached separately, while equal radii share cache
 * entries.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.dalnoren.wangliao.data.Global;

import java.security.MessageDigest;

/**
 * Glide 圆角图片，圆角半径单位为 dp
 */
public class GlideRoundTransform extends BitmapTransformation {
    private int mRadius;

    public GlideRoundTransform(Context context, int dp) {
        mRadius = Global.dipTopx(context, dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is appended to the class name, e.g. a radius of 16 gives a key ending in
        // "16", so each radius hashes differently.
        messageDigest.update(("com.dalnoren.wangliao.GlideRoundTransform" + mRadius).getBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.hashCode() + mRadius;
    }
}
