package com.tornerel.tax.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.taurusx.adsession.AdSession;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.R;
import com.tornerel.tax.ad.load.AdLoadListener;
import com.tornerel.tax.ad.load.VastAdLoader;
import com.tornerel.tax.ads.OmidHelper;
import com.tornerel.tax.ads.RewardVerifyListener;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdCacheEntry;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.video.TaxVideoListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励/插屏视频广告播放页：播放缓存的视频，由 TaxVideoListener 驱动倒计时、跳过和结束页；
 * 视频播完后做奖励校验，关闭时回调 onAdClosed。开屏广告页 AppOpenAdActivity 在此基础上换用自己的倒计时。
 */
public class TaxVideoActivity extends Activity {

    public static final String EXTRA_AD_UNIT_ID = "adUnitId";

    public TaxMediaView videoView;
    public TextView countdownText;
    public ProgressBar progressView;
    public View coverView;
    public View endView;
    public View endViewCover;
    public View videoCover;
    public View videoCoverLabel;
    public View skipButton;

    public AdCacheEntry entry;
    public AdConfigResponse ad;
    public AdConfigResponse.AdUnit adInfo;
    public AdLoadListener adListener;
    public int orientation;
    // 竖屏/横屏下可跳过的秒数
    public int skipSecondsPrimary;
    public int skipSecondsSecondary;
    public boolean skipEnabled;
    public boolean skipped;
    public boolean noSkip;
    public long startTime;
    public AdSession adSession;
    public MediaEvents mediaEvents;
    public final ProgressTracker progressTracker = new ProgressTracker();

    // 播放状态：1 为已播完
    public static class ProgressTracker {
        public int state;

        public void updateState(int state) {
            this.state = state;
        }
    }

    public static void start(String adUnitId) {
        start(TaxVideoActivity.class, adUnitId);
    }

    public static void start(Class<? extends Activity> activityClass, String adUnitId) {
        Context context = TorneRelAds.getContext();
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_AD_UNIT_ID, adUnitId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entry = VastAdLoader.AdConfigCache.Holder.INSTANCE.configs.get(getIntent().getStringExtra(EXTRA_AD_UNIT_ID));
        if (entry == null) {
            finish();
            return;
        }
        startTime = System.currentTimeMillis();
        ad = entry.placement;
        adInfo = entry.response;
        adListener = entry.listener;
        orientation = getResources().getConfiguration().orientation;
        skipSecondsPrimary = entry.skipSecondsPrimary;
        skipSecondsSecondary = entry.skipSecondsSecondary;
        noSkip = !entry.allowSkip;

        setContentView(R.layout.tornerel_activity_video);
        videoView = findViewById(R.id.tornerel_video_view);
        countdownText = findViewById(R.id.tornerel_countdown);
        progressView = findViewById(R.id.tornerel_progress);
        coverView = findViewById(R.id.tornerel_cover);
        endView = findViewById(R.id.tornerel_end_view);
        endViewCover = findViewById(R.id.tornerel_end_view_cover);
        videoCover = findViewById(R.id.tornerel_video_cover);
        videoCoverLabel = findViewById(R.id.tornerel_video_cover_label);
        skipButton = findViewById(R.id.tornerel_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放中点击为跳过：停止视频、显示结束页；之后再点击关闭
                if (progressTracker.state != 1 && !skipped) {
                    skipped = true;
                    videoView.release();
                    finishVideo();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.tornerel_mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.setMute(!videoView.muted);
            }
        });

        adSession = OmidHelper.createAdSession(this, null, CreativeType.VIDEO, adInfo);
        if (adSession != null) {
            mediaEvents = MediaEvents.createMediaEvents(adSession);
            adSession.registerAdView(videoView);
            adSession.start();
        }
        videoView.setVideoListener(newVideoListener());
        String diskUrl = entry.vastConfig.getDiskMediaFileUrl();
        videoView.setVideoPath(diskUrl != null ? diskUrl : entry.vastConfig.networkMediaFileUrl);
        videoView.setMute(entry.volume <= 0f);
    }

    public TaxMediaView.VideoListener newVideoListener() {
        return new TaxVideoListener(this);
    }

    public void startTimer() {
        videoView.startTimer();
    }

    // 播放结束（或出错）：收起倒计时，显示结束页和关闭按钮；播完时做奖励校验
    public void finishVideo() {
        countdownText.setVisibility(View.GONE);
        endView.setVisibility(View.VISIBLE);
        endViewCover.setVisibility(View.VISIBLE);
        setSkipEnabled(this, true);
        updateSkipState(this);
        if (progressTracker.state == 1) {
            JSONObject extras = new JSONObject();
            try {
                extras.put("totalDuration", videoView.getVideoLength());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            AdReporter.reportEventWithExtras(this, adInfo.platform, "REWARD_VERIFY", 0, ad, extras, new RewardVerifyListener(this));
        }
    }

    public static void setSkipEnabled(TaxVideoActivity activity, boolean enabled) {
        activity.skipEnabled = enabled;
    }

    public static void updateSkipState(TaxVideoActivity activity) {
        activity.skipButton.setVisibility(activity.skipEnabled ? View.VISIBLE : View.GONE);
    }

    public static void updateProgress(TaxVideoActivity activity, int progress) {
        activity.progressView.setProgress(progress);
    }

    public static void reportError(TaxVideoActivity activity, String errorCode) {
        JSONObject extras = new JSONObject();
        try {
            extras.put("errorCode", errorCode);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_ERROR", 0, activity.ad, extras, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.release();
        }
        if (adSession != null) {
            adSession.finish();
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
