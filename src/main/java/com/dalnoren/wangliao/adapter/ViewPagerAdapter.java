/*
 * Pages over a fixed array of ready-made views. The page count is the array length, and each page
 * adds its view to the pager on demand and removes it when the page is discarded. The same View
 * object comes back each time, so it must have no other parent when it is added.
 */
package com.dalnoren.wangliao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager 适配器：每页一个固定的 View
 */
public class ViewPagerAdapter extends PagerAdapter {
    private View[] mViews;

    public ViewPagerAdapter(View[] views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews[position]);
        return mViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
