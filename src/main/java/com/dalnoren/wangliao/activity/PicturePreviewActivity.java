/*
 * Shows the LocalMedia images passed in the intent as a swipeable full-screen gallery. It starts
 * at a given index and shows a "current/total" label that follows the page. The pager adapter
 * builds a fresh ImageView for each page, loads the media path into it through Glide and removes
 * it when the pager discards the page. Tapping any image finishes the activity.
 */
package com.dalnoren.wangliao.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

/**
 * 图片全屏浏览，从传入的位置开始，点击图片关闭
 */
public class PicturePreviewActivity extends AppCompatActivity {

    private ArrayList<LocalMedia> mImageList;
    private TextView mTxtIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        // Expects "previewSelectList" to hold an ArrayList of LocalMedia; a missing extra becomes
        // an empty list, so getCount and showIndex never see null.
        mImageList = (ArrayList<LocalMedia>) getIntent().getSerializableExtra("previewSelectList");
        if (mImageList == null) {
            mImageList = new ArrayList<>();
        }
        // Index of the first page to show; it defaults to 0 when the caller sends no "position".
        int position = getIntent().getIntExtra("position", 0);

        mTxtIndex = (TextView) findViewById(R.id.tv_picture_preview_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_picture_preview);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PicturePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The placeholder and the error image are the same resource, so a failed load
                // looks the same as one still in progress.
                GlideApp.with(PicturePreviewActivity.this).load(mImageList.get(position).getPath())
                        .placeholder(R.mipmap.pic_default_1).error(R.mipmap.pic_default_1).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Jumps without animation. The label is then set directly because the pager may not report
        // the starting page as a page change.
        viewPager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // Converts the zero-based page to one-based, e.g. position 2 of 5 images reads "3/5".
        mTxtIndex.setText((position + 1) + "/" + mImageList.size());
    }
}
