/*
 * Plays one video passed in through the intent, with playback gated behind a pay prompt. When
 * "isvisit" is "0", the pay banner shows and any start of playback opens the pay dialog instead of
 * playing; when it is empty or "1", playback starts by itself after 200 ms. Confirming in the
 * dialog calls lookImagesOrVideosPayMoney, which on success marks the video visited, hides the
 * banner, loads the returned URL into the player and broadcasts "refresh_videos_flag". The
 * accelerometer listener for auto fullscreen is registered in onResume and removed in onPause,
 * which also releases all players.
 */
package com.dalnoren.wangliao.activity;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.wangliao.R;
import com.dalnoren.wangliao.data.BaseDataBean;
import com.dalnoren.wangliao.data.Global;
import com.dalnoren.wangliao.net.utils.GlideApp;
import com.dalnoren.wangliao.retrofit.utils.BaseListener;
import com.dalnoren.wangliao.retrofit.utils.MyBasePresenter;
import com.dalnoren.wangliao.utils.DalnorenBroadcastUtils;
import com.dalnoren.wangliao.view.MyJCVideoPlayerStandard;
import com.dalnoren.wangliao.view.RemindDialogView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    MyJCVideoPlayerStandard mJcVideoPlayerStandard;
    TextView mTxtPay;
    RelativeLayout mRelativeMain, mRelativeVideoPay;
    /**
     * When false, the intent's video URL is set on the player in onCreate; when true, a URL is set
     * only from a successful payment response.
     */
    private boolean isPay = true;
    String mThumbUrl = "";
    String mVideoUrl = "";
    /**
     * "0" marks the video locked; an empty value or "1" lets it play. Set to "1" after payment.
     */
    String mIsVisit = "";
    String mSpend = "";
    String mVideoId = "";

    JCVideoPlayer.JCAutoFullscreenListener mSensorEventListener;
    SensorManager mSensorManager;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_video_play);
        // Defaults to true when the intent has no "pay" extra.
        isPay = getIntent ().getBooleanExtra ("pay", true);
        mThumbUrl = getIntent ().getStringExtra ("videothumb");
        mVideoUrl = getIntent ().getStringExtra ("videourl");
        mIsVisit = getIntent ().getStringExtra ("isvisit");
        mSpend = getIntent ().getStringExtra ("spend");
        mVideoId = getIntent ().getStringExtra ("videoid");

        mRelativeMain = ((RelativeLayout) findViewById (R.id.relative_video_play_main));
        mRelativeVideoPay = ((RelativeLayout) findViewById (R.id.relative_video_preview_pay));
        mTxtPay = ((TextView) findViewById (R.id.tv_video_preview_pay));
        mJcVideoPlayerStandard = (MyJCVideoPlayerStandard) findViewById (R.id.jc_video);
        if (!isPay) {
            mJcVideoPlayerStandard.setUp (mVideoUrl
                    , JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        }
        // The thumbnail loads in every case, with the default picture shown while loading and on
        // error; the application context keeps the load independent of this activity.
        GlideApp.with (getApplicationContext ()).load (mThumbUrl)
                .placeholder (R.mipmap.pic_default_1).error (R.mipmap.pic_default_1)
                .into (mJcVideoPlayerStandard.thumbImageView);

        mSensorManager = (SensorManager) getSystemService (SENSOR_SERVICE);
        mSensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener ();


        mRelativeMain.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
            }
        });

        // The banner shows only for exactly "0"; any other value leaves it as laid out.
        if (!TextUtils.isEmpty (mIsVisit) && mIsVisit.equals ("0")) {
            mRelativeVideoPay.setVisibility (View.VISIBLE);
        }

        mJcVideoPlayerStandard.setOnPlayListenning (new MyJCVideoPlayerStandard.OnPlayListenning () {
            @Override
            public void onStartPlaying () {
                // Intercepts the player's start: locked videos open the pay dialog, others toggle
                // play or pause.
                if (!TextUtils.isEmpty (mIsVisit) && mIsVisit.equals ("0")) {
                    payRemindDialog ();
                } else {
                    mJcVideoPlayerStandard.playOrPause ();
                }
            }
        });
        mTxtPay.setOnClickListener (this);
        new Handler ().postDelayed (new Runnable () {
            @Override
            public void run () {
                // Auto-start only for an empty or "1" visit flag, so "0" and any other value wait
                // for the user.
                if (mJcVideoPlayerStandard != null &&
                        (TextUtils.isEmpty (mIsVisit) || mIsVisit.equals ("1"))) {
                    mJcVideoPlayerStandard.startPlayLogic ();
                }
            }
        }, 200);
    }

    @Override
    public void onConfigurationChanged (Configuration config) {
        super.onConfigurationChanged (config);
    }

    @Override
    public void onClick (View v) {
        if (v.getId () == R.id.tv_video_preview_pay) {
            //需要付费PaidProduct
            payRemindDialog ();

        }
    }

    public void payRemindDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        final RemindDialogView remindDialogView = new RemindDialogView (this);
        // Shows the cost as the spend value followed by the coin string.
        remindDialogView.setChargeRemindInfo (mSpend + getString (R.string.coin));
        builder.setView (remindDialogView);
        // Not cancelable, so only the dialog view's buttons close it.
        builder.setCancelable (false);
        final AlertDialog dialog = builder.create ();
        dialog.getWindow ().setBackgroundDrawableResource (R.color.transparent);
        dialog.show ();
        WindowManager.LayoutParams lp = dialog.getWindow ().getAttributes ();
        // Width is three quarters of the screen, set after show(); for example, 1080 px gives 810.
        lp.width = Global.screenWidth * 3 / 4;
        dialog.getWindow ().setAttributes (lp);
        remindDialogView.setOnDoClickListener (new RemindDialogView.OnDoClickListener () {
            @Override
            public void onAgree (String agree) {
                dialog.cancel ();
            }

            @Override
            public void onCancel () {
                dialog.cancel ();
            }

            @Override
            public void confirmToPay () {
                // The dialog is closed before the payment request starts.
                dialog.cancel ();
                lookImagesOrVideosPayMoney ();
            }
        });
    }

    public void lookImagesOrVideosPayMoney () {
        Map<String, String> datas = new HashMap<> ();
        // Pays for this video id with content type "2".
        datas.put ("contentid", mVideoId);
        datas.put ("typeid", "2");
        MyBasePresenter.getInstance (this).progressShow (true, "请稍后...").addRequestParams (datas)
                .lookImagesOrVideosPayMoney (new BaseListener () {
                    @Override
                    public void onSuccess (BaseDataBean baseDataBean) {
                        Map<String, String> data = (Map<String, String>) baseDataBean.response;
                        // Marking the video visited makes the next start of playback play instead
                        // of prompting again.
                        mIsVisit = "1";
                        mRelativeVideoPay.setVisibility (View.GONE);
                        String videourl = data.get ("video");
                        // With no URL in the response, the player keeps whatever it was set up
                        // with before.
                        if (!TextUtils.isEmpty (videourl)) {
                            mJcVideoPlayerStandard.setUp (videourl, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                        }
                        // Broadcasts the flag so other screens can reload their video lists.
                        new DalnorenBroadcastUtils (VideoPlayActivity.this).sendBroadcast ("refresh_videos_flag", null);
                    }

                    @Override
                    public void onError (String e) {

                    }

                    @Override
                    public void onFailure (BaseDataBean baseDataBean) {

                    }
                });

    }

    @Override
    protected void onResume () {
        super.onResume ();
        // Registered in onResume and removed in onPause, so the sensor is listened to only while
        // the screen is in front.
        Sensor accelerometerSensor = mSensorManager.getDefaultSensor (Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener (mSensorEventListener, accelerometerSensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause () {
        super.onPause ();
        mSensorManager.unregisterListener (mSensorEventListener);
        // Stops and releases playback whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos ();
    }

    @Override
    public void onBackPressed () {
        // When this returns true, the player has handled the press and the activity stays open.
        if (JCVideoPlayer.backPress ()) {
            return;
        }
        super.onBackPressed ();
    }

}
