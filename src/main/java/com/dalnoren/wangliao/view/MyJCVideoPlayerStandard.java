/*
 * Extends the library's standard video player so that clicks on the start button and the thumbnail
 * go to an OnPlayListenning callback. playOrPause steps the player through its states from
 * currentState. It pauses or resumes the shared JCMediaManager media player directly, and prepares
 * the video when playback starts over.
 */
package com.dalnoren.wangliao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnoren.wangliao.R;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 播放器
 */
public class MyJCVideoPlayerStandard extends JCVideoPlayerStandard {
    /**
     * Start button and thumbnail, looked up by the library layout's ids after super.init.
     */
    private ImageView mImagePlayer,mImageThumb;
    private OnPlayListenning onPlayListenning;

    public MyJCVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mImagePlayer = (ImageView) findViewById(R.id.start);
        mImageThumb = (ImageView) findViewById(R.id.thumb);
        // setOnClickListener replaces any listener set on these views before, so their clicks only
        // reach onStartPlay.
        mImagePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPlay();
            }
        });

        mImageThumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartPlay();
            }
        });
    }

    /**
     * State transitions: normal or error prepares (ON_CLICK_START_ERROR when retrying after an
     * error, else ON_CLICK_START_ICON), playing pauses, paused resumes, and auto-complete prepares
     * again.
     */
    public void playOrPause() {
        Log.i("JieCaoVideoPlayer", "onClick start [" + this.hashCode() + "] ");
        // An empty or null url shows a toast and returns with the state unchanged.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_url), Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_ERROR) {
            // Non-file URLs off Wi-Fi show the Wi-Fi dialog once, until WIFI_TIP_DIALOG_SHOWED is
            // set, and return without preparing.
            if (!url.startsWith("file") && !JCUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            prepareVideo();
            onEvent(currentState == CURRENT_STATE_ERROR ? JCUserAction.ON_CLICK_START_ERROR : JCUserAction.ON_CLICK_START_ICON);
        } else if (currentState == CURRENT_STATE_PLAYING) {
            onEvent(JCUserAction.ON_CLICK_PAUSE);
            Log.d("JieCaoVideoPlayer", "pauseVideo [" + this.hashCode() + "] ");
            // Pauses the shared media player, then sets the UI state to PAUSE so the next call
            // takes the resume branch.
            JCMediaManager.instance().mediaPlayer.pause();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onEvent(JCUserAction.ON_CLICK_RESUME);
            JCMediaManager.instance().mediaPlayer.start();
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        } else if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
            // Auto-complete prepares the video again; any state not listed here makes the call do
            // nothing.
            onEvent(JCUserAction.ON_CLICK_START_AUTO_COMPLETE);
            prepareVideo();
        }
    }

    public void setOnPlayListenning(OnPlayListenning onPlayListenning) {
        this.onPlayListenning = onPlayListenning;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void onStartPlay() {
        if (onPlayListenning != null) {
            onPlayListenning.onStartPlaying();
        }
    }

    public interface OnPlayListenning {
        void onStartPlaying();
    }
}
