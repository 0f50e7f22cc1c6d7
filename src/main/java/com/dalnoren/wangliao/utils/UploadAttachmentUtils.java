/*
 * Uploads a list of local file paths one at a time, in order, and reports each result to a
 * listener. run starts at index 0. uploadOneAttachment sends the current file and, on success,
 * advances the shared index and calls itself for the next file. Results pass through a Handler
 * that maps message codes to listener calls. A failure posts one failure message and does not
 * advance the index, so later files are not sent. Set the listener and the task list before
 * calling run.
 */
package com.dalnoren.wangliao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class UploadAttachmentUtils {
    public final static int MSG_UPLOAD_FAILURE = 100;//上传失败
    public final static int MSG_UPLOAD_SUCCESS = 101;//上传成功
    public final static int MSG_UPLOAD_COMPLETE = 102;//全部上传完成

    /**
     * Pairs a local path with the URL the server returned for it; two modes are equal only when
     * both fields match.
     */
    public static class ImageAdapterMode {
        public String localPath;
        public String url;

        @Override
        public boolean equals(Object obj){
            if (obj instanceof ImageAdapterMode){
                ImageAdapterMode comp = (ImageAdapterMode) obj;
                return localPath.equals(comp.localPath)&&url.equals(comp.url);
            }
            return super.equals(obj);
        }
    }

    public static interface  UploadAttachmentListener{
        public void uploadattachment(int what, int index, ImageAdapterMode adaptermode);
    }

    /**
     * Set by stopUpload and checked before each upload starts; an upload already in flight still
     * finishes and reports.
     */
    private boolean mStopUpload = false;

    public ArrayList<String> mTaskList = new ArrayList<String>();//保存需要上传的任务列表

    UploadAttachmentListener uploadattachmentlistener = null;

    public UploadAttachmentUtils setUploadListener(UploadAttachmentListener listener){
        uploadattachmentlistener = listener;
        return this;
    }

    /**
     * Copies the given paths into the existing list, replacing any earlier tasks.
     */
    public UploadAttachmentUtils setUploadTaskList(ArrayList<String> list){
        if(mTaskList!=null){
            mTaskList.clear();
            mTaskList.addAll(list);
        }
        return this;
    }

    private int taskCount = 0;


    public void run(){
        if(mTaskList!=null&&mTaskList.size()>0){

            // taskCount is fixed here, so changes to mTaskList after run are not counted.
            taskCount = mTaskList.size();
            //开始上传第一个
            mCurrUploadIndex = 0;
            uploadOneAttachment();

        }
    }

    int mCurrUploadIndex = -1;

    Context mContext;

    public UploadAttachmentUtils(Context context){
        mContext = context;
    }

    public void uploadOneAttachment(){
        // Does nothing once the index reaches taskCount or after a stop was requested.
        if(mCurrUploadIndex<taskCount&&!mStopUpload) {//mStopUpload为true时停止继续上传
            final String path = mTaskList.get(mCurrUploadIndex);

            //接口上传附件
            File file  = new File(path);

            MyBasePresenter.getInstance(mContext)
                    .progressShow(false,"上传中...")
                    .uploadSingleFile(file, new BaseListener(){
                        //成功
                        public void onSuccess(BaseDataBean bdata){
                            Map map = (Map) bdata.response;
                            ImageAdapterMode adaptermode = new ImageAdapterMode();
                            adaptermode.localPath = path;
                            adaptermode.url = (String) map.get("fileurl");//返回链接

                            Message successMsg = new Message();
                            successMsg.what = MSG_UPLOAD_SUCCESS;
                            successMsg.obj = adaptermode;
                            // arg1 carries the index of the file just uploaded, which is read
                            // before the increment below.
                            successMsg.arg1 = mCurrUploadIndex;
                            mHandler.sendMessage(successMsg);

                            // Example: with 3 paths, success at index 2 raises the index to 3.
                            // That equals taskCount, so a complete message is sent instead of
                            // another upload.
                            mCurrUploadIndex++;

                            //全部上传完成
                            if (mCurrUploadIndex==taskCount) {
                                Message msg = new Message();
                                msg.what = MSG_UPLOAD_COMPLETE;
                                mHandler.sendMessage(msg);
                            }else{
                                uploadOneAttachment();//上传下一个
                            }
                        }
                        public void onError(String err){
                            onFailure(null);
                        }
                        // onError is routed here, so both error paths produce the same failure
                        // message, with index -1 and no mode.
                        public void onFailure(BaseDataBean baseData){
                            //失败
                            Message msg = new Message();
                            msg.what = MSG_UPLOAD_FAILURE;
                            mHandler.sendMessage(msg);

                        }
                    });
        }

    }

    public void stopUpload(){
        mStopUpload = true;
    }

    /**
     * Callbacks run on the Looper of the thread that created this object, because the Handler is
     * built when the object is built.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch (msg.what){
                case MSG_UPLOAD_FAILURE:
                    uploadlistener(msg.what,-1,null);
                    break;

                case MSG_UPLOAD_SUCCESS:
                    uploadlistener(msg.what,msg.arg1,(ImageAdapterMode)msg.obj);
                    break;

                case MSG_UPLOAD_COMPLETE:
                    uploadlistener(msg.what,-1,null);
                    break;
            }
        }

    };

    /**
     * Results are dropped when no listener is set.
     */
    private void uploadlistener(int what,int index,ImageAdapterMode adaptermode){
        if (uploadattachmentlistener!=null){
            uploadattachmentlistener.uploadattachment(what,index,adaptermode);
        }
    }
}
