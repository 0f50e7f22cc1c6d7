/*
 * Presents a pull-to-refresh, paged list of community posts or videos, chosen by the flag given at
 * construction, with a bottom comment box and a share-then-forward flow. initView wires the
 * recycler view, the single adapter, the soft-keyboard watcher and, in video mode, a row of
 * category tabs built from Global.ALL_CONFIG_MAP. initData or initVideoData then put the list into
 * its refreshing state. Refresh and load-more share currPager, which loadData and getVideoList
 * send with the current type ID and step back when a load-more gets nothing or fails. Menu clicks
 * store the row position and post ID in fields that the forward and comment responses read later
 * to update that row's count.
 */
package com.dalnoren.wangliao.view.community;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.adapter.community.CommunityAdapter;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.SoftKeyboard;
import com.dalnoren.wangliao.utils.ViewCommonInterface;
import com.dalnoren.wangliao.view.MyRecyclerView;
import com.dalnoren.wangliao.view.SharePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description:社区文章/视频列表
 */
public class CommunityView extends RelativeLayout implements ViewCommonInterface {

    Context      mContext;
    View         mView;
    private MyRecyclerView         mMyRecyclerView;
    private View                   mTxtEmptyView;

    /**
     * mCommunityAdapter serves both modes; initView builds it with mIsVideoList.
     */
    public CommunityAdapter        mCommunityAdapter,mCommunityVideoAdapter;


    private String mCurrTypeID       = "1";//当前的类别ID
    /**
     * Sent as typeid until a category tab is clicked; no tab starts out selected.
     */
    private String mCurrVideoTypeID  = "0";//当前的视频类别ID
    /**
     * Starts at 1. onRefresh resets it to 1, and onLoadMore adds 1 before the request is sent.
     */
    private int    currPager         = 1;                  // 第几页
    private boolean mIsVideoList              = false;
    private TextView mTxtFaBu;
    private EditText                                 mEditBottom;
    private RelativeLayout                           mRelativeBottomEdit, mRelativeRoot;
    private SoftKeyboard                             mSoftKeyboard;
    private InputMethodManager                       inputMethodManager;
    private String                                   mCurrTieZiId        = "";               //当前的帖子ID
    private String                                   mCurrMenuOption     = "1";              //1-评论 2-回复
    /**
     * Read by the zhuanfa and addComment success handlers to choose which adapter row gets the new
     * count.
     */
    private int                                      mCurrMenuItemPosition = 0;              //当前点击的哪条帖子

    private SharePopupWindow mSharePopupWindow;
    private LinearLayout mLinearVideoType;
    /**
     * Keeps every category tab, so a click can clear the selection and colour of all the others.
     */
    private ArrayList<TextView> mVideoTypeList = new ArrayList<>();

    public CommunityView(Context context,boolean isVideo) {
        super(context);
        this.mContext = context;
        // Must be set before initView, because the adapter and the tab row are built according to
        // it.
        this.mIsVideoList=isVideo;
        initView();
    }

    @Override
    public void initView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_main_community,this);
        mLinearVideoType=(LinearLayout)mView.findViewById(R.id.linear_main_community_videotype);
        mMyRecyclerView = (MyRecyclerView) mView.findViewById(R.id.myrecycler_main_community);
        mRelativeRoot = (RelativeLayout) mView.findViewById(R.id.relative_main_community_root);
        mRelativeBottomEdit = (RelativeLayout) mView.findViewById(R.id.relative_main_community_bottom);
        mEditBottom = (EditText) mView.findViewById(R.id.edit_main_community_bottom_content);
        mTxtFaBu = (TextView) mView.findViewById(R.id.tv_main_community_fabu);

        mCommunityAdapter = new CommunityAdapter(mContext,mIsVideoList);
        mMyRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMyRecyclerView.setAdapter(mCommunityAdapter);

        mTxtEmptyView = mView.findViewById(R.id.tv_community_frag_empty);
        // 空布局是在recyclerview布局的同级
        mMyRecyclerView.setEmptyView(mTxtEmptyView);

        mMyRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新，重新获取数据第一页
                currPager = 1;
                if(!mIsVideoList){//文章列表
                    loadData(false);
                }else{
                    // The video branch empties the list before the request; the article branch
                    // keeps the old rows until the first page arrives.
                    mCommunityAdapter.clearList();
                    getVideoList(false);
                }

            }

            @Override
            public void onLoadMore() {
                //上啦加载更多
                currPager += 1;
                if(!mIsVideoList){//文章列表
                    loadData(true);
                }else{
                    getVideoList(true);
                }
            }
        });
        
        //评论和转发的点击事件
        mCommunityAdapter.setOnMenuClickListener(new CommunityAdapter.OnMenuClickListener() {
            @Override
            public void onMenuTranspondClick(final int position, String tieZiId) {//转发帖子
            	mCurrMenuItemPosition = position;
                mCurrTieZiId = tieZiId;
                
                HashMap<String, String> shareMap = new HashMap<>();
                // Concatenating with "" turns each row value into text, so a missing key yields
                // the text "null".
                shareMap.put("title", ""+mCommunityAdapter.getList().get(position).get("title"));
                shareMap.put("url", ""+mCommunityAdapter.getList().get(position).get("share_url"));
                shareMap.put("thumb", ""+mCommunityAdapter.getList().get(position).get("avatar"));
                shareMap.put("content", ""+mCommunityAdapter.getList().get(position).get("content"));
                mSharePopupWindow = new SharePopupWindow(mContext, shareMap);
                mSharePopupWindow.setOnShareSuccessListener(new SharePopupWindow.ShareSuccess() {
					@Override
					public void OnShareSuccess() {
						// The forward request is sent only after the share popup reports a
						// successful share.
						zhuanfa(mCurrTieZiId);
					}
				});
                // mContext is cast to Activity to reach its content view, so this view must be
                // created with an Activity context, or the cast throws ClassCastException.
                mSharePopupWindow.showAtLocation((View) ((Activity) mContext).getWindow().getDecorView().findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//底部弹出框

            }

            @Override
            public void onMenuCommentClick(int position, String tieZiId) {
            	// Option "1" makes the send button post a comment on the stored post.
            	mCurrMenuOption = "1";
                mCurrMenuItemPosition = position;
                mCurrTieZiId = tieZiId;
                mEditBottom.setHint(mContext.getString(R.string.add_comment));
                mRelativeBottomEdit.setVisibility(VISIBLE);
                showInputManager(true);
            }
        });

        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSoftKeyboard = new SoftKeyboard(mRelativeRoot, inputMethodManager);
        mSoftKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                // Any message sent to mHandler hides the comment box, so what is sent only needs
                // to reach it; the Handler runs its work on the thread that created this view.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onSoftKeyboardShow() {

            }
        });

        mTxtFaBu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditBottom.getText().toString();
				// Empty text is refused with a toast before any request is made.
				if (TextUtils.isEmpty(content)) {
					Global.showToast(mContext.getString(R.string.content_tip), mContext);
					return;
				}
				// "1" marks an article and "2" a video, matching the typeid that zhuanfa sends.
				String type = "1";
				if (mIsVideoList) {
					type = "2";
				}
            	if ("1".equals(mCurrMenuOption)) {//评论
                    addComment(mCurrTieZiId, type, content, "1");
            	} else if ("2".equals(mCurrMenuOption)) {//回复
            	}
            	
			}
		});
        //视频分类
        if(mIsVideoList){
        	// Any exception while building the tabs is only printed, so the row can be left partly
        	// built.
        	try {
				ArrayList<Map<String, String>> video_label = Global.ALL_CONFIG_MAP.get("video_label");
				if(video_label!=null&&video_label.size()>0){
					// Each tab gets a quarter of the width left after subtracting
					// Global.dipTopx(mContext, 100) from Global.screenWidth; for example, 1080 and
					// 280 give 200 px, plus a right margin.
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams((Global.screenWidth-Global.dipTopx(mContext, 100))/4, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.rightMargin=Global.dipTopx(mContext, 20);
					
					for (Map<String, String> map : video_label) {
						String title=map.get("title");
						String id=map.get("id");
						// Entries with an empty title are skipped. The id is stored as the tab's
						// tag and may be null.
						if(!TextUtils.isEmpty(title)){
							View videoTypeItem = LayoutInflater.from(mContext).inflate(R.layout.a_videotype_item, null);
							TextView tv=(TextView) videoTypeItem.findViewById(R.id.tv_videotype);
							tv.setText(title);
							tv.setTag(id);//类型ID
							tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mCurrVideoTypeID=(String) v.getTag();
									Log.e("id", mCurrVideoTypeID+"--");
									// A new category always restarts at page 1 with an emptied
									// list before the request.
									currPager=1;
									for (int i = 0; i < mVideoTypeList.size(); i++) {
										mVideoTypeList.get(i).setSelected(false);
										mVideoTypeList.get(i).setTextColor(ContextCompat.getColor(mContext, R.color.text_color_2));
									}
									tv.setSelected(true);
									tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
									mCommunityAdapter.clearList();
									getVideoList(false);//获取视频列表
								}
							});
							mVideoTypeList.add(tv);
							mLinearVideoType.addView(tv,layoutParams);
						}
					}
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	mLinearVideoType.setVisibility(GONE);
        }
    }
    
  //软键盘隐藏时，隐藏底部评论输入框
   	private Handler mHandler = new Handler() {
           // msg.what is not checked, so every message hides the bottom box.
           public void handleMessage(Message msg) {
      		super.handleMessage(msg);
      		mRelativeBottomEdit.setVisibility(GONE);
           }
       };

    /**
     * 评论的时候的软件盘的显示与隐藏
     * @param isShow
     */
    public void showInputManager(boolean isShow){
        if(isShow){
        	mEditBottom.setFocusable(true);  
        	mEditBottom.setFocusableInTouchMode(true);  
        	mEditBottom.requestFocus();  
        	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        	// Focus is requested first because showSoftInput acts on the focused view; SHOW_FORCED
        	// keeps the keyboard up.
        	imm.showSoftInput(mEditBottom, InputMethodManager.SHOW_FORCED);
        }else{
        	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        	// Hiding uses the edit box's window token and does not change its focus.
        	imm.hideSoftInputFromWindow(mEditBottom.getWindowToken(),0);
        }
    }
    @Override
    public void initData() {
        //首先获取第一页数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 70 ms later on a Handler bound to the calling thread's looper.
                mMyRecyclerView.setRefreshing(true);
            }
        }, 70);
    }
    
    /**
     * 某个列表的切换
     * @param typeID
     */
    public void switchData(String typeID) {
        this.mCurrTypeID = typeID;
        // The list reloads only when it is empty. With rows already present, the new type ID is
        // used only on the next refresh or load-more, and the old rows stay on screen until then.
        if(mCommunityAdapter.getItemCount() <= 0){
            initData();
        }
    }


    public void initVideoData() {
        //首先获取第一页数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMyRecyclerView.setRefreshing(true);
            }
        }, 70);
    }

    /**
     * 视频界面的列表的切换
     */
    public void switchVideoData() {
        if(mCommunityAdapter.getItemCount() <= 0){
            // Same rule as switchData, but no type ID changes; video categories are switched by
            // the tabs.
            initVideoData();
        }
    }

    /**
     * 加载分类列表
     * @param isLoadMore 是否为分页的数据加载
     */
    public void loadData(final boolean isLoadMore) {
        // Sends the current article type and page; for example, the second load-more after a
        // refresh sends page=3.
        HashMap<String,String> mFormBody   = new HashMap<String, String>();
        mFormBody.put("typeid", mCurrTypeID);
        mFormBody.put("page", currPager + "");

        // The indicator flag passed here is isLoadMore, while getVideoList passes its negation.
        MyBasePresenter.getInstance(mContext).progressShow(isLoadMore,"加载中...").addRequestParams(mFormBody).getCommunityList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean mBaseBean) {

                if (!isLoadMore) { //获取第一页的时候，清空原有数据
                    mCommunityAdapter.clearList();
                }
                // response is cast unchecked; it must be a list of maps, or the later list calls
                // throw ClassCastException.
                final ArrayList<Map<String, Object>> itemList= (ArrayList<Map<String, Object>>) mBaseBean.response;

                if(itemList == null || itemList.size() <= 0){//没有获取到数据
                    // A refresh keeps page 1, so the next load more asks for page 2.
                    if (isLoadMore) currPager --; //加载下一页数据为空，currpager变为原有的值，避免递增
                    mMyRecyclerView.onLoadComplete();
                    return;
                }
                // An empty adapter means a refresh just cleared it, so the page replaces the list;
                // otherwise it is appended.
                if(mCommunityAdapter.getItemCount() > 0){
                    mCommunityAdapter.addList(itemList);
                }else{
                    mCommunityAdapter.setList(itemList);
                }
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean mBaseBean) {
                // Undoes the increment from onLoadMore. After a failed refresh it stays at 1, as
                // above.
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String content) {
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete();
            }
        });
    }


    /**
     * 获取视频列表
     * @param isLoadMore 是否为分页的数据加载
     */
    public void getVideoList(final boolean isLoadMore) {
        HashMap<String,String> mFormBody   = new HashMap<String, String>();
        mFormBody.put("typeid", mCurrVideoTypeID);
        mFormBody.put("page", currPager + "");

        // The progress indicator is shown only for a first-page load.
        MyBasePresenter.getInstance(mContext).progressShow((!isLoadMore),"加载中...").addRequestParams(mFormBody).getVideoList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean mBaseBean) {
                // A refresh has already emptied the list in onRefresh, and a tab click in its
                // handler; this clears it once more when the page arrives.
                if (!isLoadMore) { //获取第一页的时候，清空原有数据
                    mCommunityAdapter.clearList();
                }
                final ArrayList<Map<String, Object>> itemList = (ArrayList<Map<String, Object>>) mBaseBean.response;
                if(itemList == null || itemList.size() <= 0){//没有获取到数据
                    // For example, a load-more for page 3 that comes back empty sets currPager
                    // back to 2, so the next load-more asks for page 3 again.
                    if (isLoadMore) currPager--;
                    mMyRecyclerView.onLoadComplete();
                    return;
                }
                if(mCommunityAdapter.getItemCount() > 0){
                    mCommunityAdapter.addList(itemList);
                }else{
                    mCommunityAdapter.setList(itemList);
                }
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean mBaseBean) {
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String content) {
                if (isLoadMore) currPager--;
                mMyRecyclerView.onLoadComplete();
            }
        });
    }

    /**
     * 转发帖子
     * @param mTieziID
     */
    public void zhuanfa(final String mTieziID) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("contentid",mTieziID);//文章ID
        // typeid follows the list mode, not the row, since one view holds only one kind of
        // content.
        if(mIsVideoList){
        	params.put("typeid", "2");//1-文章;2-视频
        }else{
        	params.put("typeid","1");
        }
        MyBasePresenter.getInstance(mContext).progressShow(true, mContext.getString(R.string.zhuanfa_waiting)).addRequestParams(params).zhuanfa(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean mBaseBean) {
                // The response must be a map carrying the new forward count under "zhuanfa", which
                // is written into the row at mCurrMenuItemPosition.
                Map<String, String> map = (Map<String, String>) mBaseBean.response;
                String zhuanfaStr = map.get("zhuanfa");
                mCommunityAdapter.getList().get(mCurrMenuItemPosition).put("zhuanfa", zhuanfaStr);
                // notifyDataSetChanged redraws every row, not only the changed one.
                mCommunityAdapter.notifyDataSetChanged();
                // The keyboard is hidden and the edit box is cleared here as well as after a
                // comment.
                showInputManager(false);
                mEditBottom.setText("");
            }

            @Override
            public void onFailure(BaseDataBean mBaseBean) {

            }

            @Override
            public void onError(String content) {

            }
        });
    }


    private void addComment(String contentid, String typeid, String content,String kind) {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("contentid",contentid);
        params.put("typeid",typeid);
        params.put("content",content);
        params.put("kind",kind);
        // No progress text is given, and false is passed as the indicator flag.
        MyBasePresenter.getInstance(mContext).progressShow(false, "").addRequestParams(params).addComment(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean mBaseBean) {
                Map<String, String> mResponseMap = (Map<String, String>) mBaseBean.response;
                String evas = mResponseMap.get("evas");//评论数量
                // The new comment count replaces the "evas" value of the row that was tapped, then
                // the whole list redraws.
                mCommunityAdapter.getList().get(mCurrMenuItemPosition).put("evas", evas);
                mCommunityAdapter.notifyDataSetChanged();
                showInputManager(false);
                // The text is cleared only on success, so after a failed send it stays in the box.
                mEditBottom.setText("");
            }

            @Override
            public void onFailure(BaseDataBean mBaseBean) {

            }

            @Override
            public void onError(String content) {

            }
        });
    }

    /**
     * 用新数据替换列表中id相同的item并刷新
     */
    public void notifyPayPhotosItemData(Map<String,Object> data){
        // The size is read once; replacing an entry at the same index keeps the size unchanged.
        int size = mCommunityAdapter.getList().size();
        // data's id is cast to String, so another type throws ClassCastException, and a null id
        // throws NullPointerException at equals.
        String mTieziId = (String) data.get("id");

        for (int i = 0; i < size; i++) {
            // Each row id is turned into text, so a numeric id still matches its string form.
            String tempId =mCommunityAdapter.getList().get(i).get("id")+"";
            if(mTieziId.equals(tempId)){
                mCommunityAdapter.getList().remove(i);
                mCommunityAdapter.getList().add(i,data);
                // Only the first row with a matching id is replaced.
                break;
            }
        }
        // The list redraws even when no row matched.
        mCommunityAdapter.notifyDataSetChanged();
    }
}
