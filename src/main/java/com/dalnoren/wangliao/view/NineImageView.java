/*
 * Lays out up to nine image URLs in a grid of nine fixed ImageView slots inflated from a layout,
 * loading each through Glide with a default picture as placeholder and error image. setImageList
 * picks the arrangement from the count: one image gets a single larger, wider slot; four images
 * use slots 0, 1, 3 and 4 to form a two-by-two square; two, three and five to nine fill slots in
 * order and hide the rest. Slot sizes are recomputed on each call from the global screen width and
 * the caller's left margin. Every slot then gets a click listener that opens the image browser at
 * the matching list index, passing along the info map stored by the three-argument overload.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.utils.BrowseImagesUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 @category 九宫格显示图片的控件
 */

public class NineImageView extends RelativeLayout {

    private Context mContext;
    private View mView;
    private ImageView mImage1, mImage2, mImage3, mImage4, mImage5,
            mImage6, mImage7, mImage8, mImage9;
    private LinearLayout.LayoutParams imageNine_lp, imageOne_lp;
    /**
     * Holds the nine slots in id order 1 to 9, so index i is mImage(i+1); the layout code
     * addresses slots only through this array.
     */
    private ImageView[] mImages = null;
    private LinearLayout mLinearImages1, mLinearImages2, mLinearImages3;
    /**
     * Side length in pixels of each square grid slot, recomputed on every setImageList call.
     */
    private int mImageWidth = 0;
    /**
     * Two dp converted to pixels in init; used as the margin on every side of each slot.
     */
    private int margin_2;
    /**
     * Extra data handed to the image browser on click; stays null unless the three-argument
     * setImageList has been called.
     */
    private Map<String, Object> mCurrInfoMap = null;

    public NineImageView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public NineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    private void init(){
        // Inflating with this view as root attaches the layout's children directly to this
        // RelativeLayout, so the lookups below search them.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_nine_images, this);
        mLinearImages1= (LinearLayout) mView.findViewById(R.id.linear_nine_images_1);
        mLinearImages2= (LinearLayout) mView.findViewById(R.id.linear_nine_images_2);
        mLinearImages3= (LinearLayout) mView.findViewById(R.id.linear_nine_images_3);
        mImage1 = (ImageView) mView.findViewById(R.id.image_nine_images_1);
        mImage2 = (ImageView) mView.findViewById(R.id.image_nine_images_2);
        mImage3 = (ImageView) mView.findViewById(R.id.image_nine_images_3);
        mImage4 = (ImageView) mView.findViewById(R.id.image_nine_images_4);
        mImage5 = (ImageView) mView.findViewById(R.id.image_nine_images_5);
        mImage6 = (ImageView) mView.findViewById(R.id.image_nine_images_6);
        mImage7 = (ImageView) mView.findViewById(R.id.image_nine_images_7);
        mImage8 = (ImageView) mView.findViewById(R.id.image_nine_images_8);
        mImage9 = (ImageView) mView.findViewById(R.id.image_nine_images_9);
        mImages = new ImageView[]{mImage1, mImage2, mImage3, mImage4, mImage5, mImage6, mImage7, mImage8, mImage9};
        margin_2 = Global.dipTopx(mContext, 2);
    }


    /**
     * Stores the map before delegating, so the click listeners created by the two-argument
     * overload pass it to the browser.
     */
    public void setImageList(final ArrayList<String> mImageList, int margin_left, Map<String, Object> mCurrInfoMap){
        this.mCurrInfoMap = mCurrInfoMap;
        setImageList(mImageList, margin_left);
    }

    /**
     *
     * @param margin_left 九宫格布局最左侧距离屏幕的边距
     */
    public void setImageList(final ArrayList<String> mImageList, int margin_left){
        // A null list throws NullPointerException here; an empty one returns before any slot or
        // listener is touched, leaving the previous images in place.
        int mSize = mImageList.size();
        if(mSize <= 0){
            return;
        }
        // Each row holds three slots with margin_2 on both sides, hence six margins. Example:
        // screenWidth 1080, margin_left 40, margin_2 6 gives (1080 - 80 - 36) / 3 = 321 px per
        // slot.
        mImageWidth = (Global.screenWidth - margin_left * 2 - margin_2*3*2) / 3;
        imageNine_lp = new LinearLayout.LayoutParams(mImageWidth, mImageWidth);
        // The single image is wider than tall; on a 1080 px screen integer division gives 600 by
        // 432 px.
        imageOne_lp = new LinearLayout.LayoutParams(Global.screenWidth * 5 / 9, Global.screenWidth * 2 / 5);

        imageNine_lp.setMargins(margin_2, margin_2, margin_2, margin_2);
        imageOne_lp.setMargins(margin_2, margin_2, margin_2, margin_2);

        if (mSize == 1) {
            mLinearImages1.setWeightSum(1.5f);
            // Only the first slot gets the large size; the other slots are hidden, so their params
            // are left as they were.
            mImage1.setLayoutParams(imageOne_lp);
            mImages[0].setVisibility(View.VISIBLE);
            GlideApp.with(mContext)
                    .load(mImageList.get(0))
                    .error(R.mipmap.pic_default_1)
                    .placeholder(R.mipmap.pic_default_1)
                    .into(mImages[0]);
            for (int i = 1; i < 9; i++) {
                mImages[i].setVisibility(View.GONE);
            }
        } else if (mSize == 4) {
            // Weight sum goes back to 3 in case an earlier one-image call on this view set it to
            // 1.5.
            mLinearImages1.setWeightSum(3.0f);

            for(int i = 0; i < 9; i++) {
                // Resetting every slot to the square params also undoes the large params an
                // earlier one-image call put on slot 0.
                mImages[i].setLayoutParams(imageNine_lp);
                if(i == 0) {
                    mImages[0].setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mImageList.get(i))
                            .error(R.mipmap.pic_default_1)
                            .placeholder(R.mipmap.pic_default_1)
                            .into(mImages[0]);
                }else if(i == 1) {
                    mImages[1].setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mImageList.get(i))
                            .error(R.mipmap.pic_default_1)
                            .placeholder(R.mipmap.pic_default_1)
                            .into(mImages[1]);
                }else if(i == 2) {
                    // Item 2 skips slot 2 and goes to slot 3, keeping the four images in a
                    // two-by-two square.
                    mImages[3].setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mImageList.get(i))
                            .error(R.mipmap.pic_default_1)
                            .placeholder(R.mipmap.pic_default_1)
                            .into(mImages[3]);
                }else if(i == 3) {
                    mImages[4].setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mImageList.get(i))
                            .error(R.mipmap.pic_default_1)
                            .placeholder(R.mipmap.pic_default_1)
                            .into(mImages[4]);
                }

                // These five slots are hidden on every pass of the loop; the result is the same as
                // hiding them once.
                mImages[2].setVisibility(View.GONE);
                mImages[5].setVisibility(View.GONE);
                mImages[6].setVisibility(View.GONE);
                mImages[7].setVisibility(View.GONE);
                mImages[8].setVisibility(View.GONE);
            }
        }else if (mSize == 2 || mSize == 3 || mSize == 5 || mSize == 6 || mSize == 7 || mSize == 8 || mSize == 9) {
            mLinearImages1.setWeightSum(3.0f);

            for(int i = 0; i < 9; i++) {
                mImages[i].setVisibility(View.VISIBLE);
                mImages[i].setLayoutParams(imageNine_lp);
                // Slots at or past the image count are hidden; for example, five images show slots
                // 0 to 4 and hide 5 to 8.
                if(i < mSize) {
                    mImages[i].setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mImageList.get(i))
                            .error(R.mipmap.pic_default_1)
                            .placeholder(R.mipmap.pic_default_1)
                            .into(mImages[i]);
                }else {
                    mImages[i].setVisibility(View.GONE);
                }
            }
        }
        // Listeners are set on all nine slots, including hidden ones; a GONE view receives no
        // clicks, so only shown slots react.
        for(int i = 0; i < 9; i++) {
            // The loop index is copied to a final local because the anonymous listener can only
            // capture effectively final variables.
            final int finalI = i;
            mImages[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With four images slot 2 stays empty, so slots 3 and 4 hold items 2 and 3.
                    BrowseImagesUtils.browseImages(mContext, mImageList, mImageList.size() == 4 && finalI > 2 ? finalI - 1 : finalI, mCurrInfoMap);
                }
            });
        }
    }


    public void clearAllView(){

    }

}
