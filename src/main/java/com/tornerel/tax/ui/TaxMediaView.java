package com.tornerel.tax.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.tornerel.tax.log.LogUtil;

/**
 * 播放缓存到本地的视频文件；播放开始、进度、静音、出错和结束通过 VideoListener 回调。
 */
public class TaxMediaView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {

    public interface VideoListener {
        void onTimeUpdate(int currentTime, int totalTime);

        void onMute();

        void onUnmute();

        void onVideoStart();

        void onVideoError();

        void onVideoEnd();

        void onProgressMilestone(int progress);
    }

    // 进度回调的间隔（毫秒）和里程碑步长（百分比）
    private static final int TIMER_INTERVAL = 250;
    private static final int MILESTONE_STEP = 5;

    public MediaPlayer mediaPlayer;
    public Surface surface;
    public VideoListener videoListener;
    public int videoLength;
    public boolean muted;
    public int nextMilestone = MILESTONE_STEP;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || videoLength <= 0) {
                return;
            }
            int current = mediaPlayer.getCurrentPosition();
            if (videoListener != null) {
                videoListener.onTimeUpdate(current, videoLength);
                int progress = (int) (current * 100L / videoLength);
                while (nextMilestone <= progress && nextMilestone < 100) {
                    videoListener.onProgressMilestone(nextMilestone);
                    nextMilestone += MILESTONE_STEP;
                }
            }
            postDelayed(this, TIMER_INTERVAL);
        }
    };

    public TaxMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    // 准备并播放本地文件
    public void setVideoPath(String path) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.v("TaxMediaView", "setVideoPath: " + e);
            if (videoListener != null) {
                videoListener.onVideoError();
            }
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }
        if (videoListener != null) {
            if (mute) {
                videoListener.onMute();
            } else {
                videoListener.onUnmute();
            }
        }
    }

    // 开始按间隔回调播放进度
    public void startTimer() {
        removeCallbacks(timer);
        post(timer);
    }

    public int getVideoLength() {
        return videoLength;
    }

    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public void release() {
        removeCallbacks(timer);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoLength = mp.getDuration();
        mp.start();
        if (videoListener != null) {
            videoListener.onVideoStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(timer);
        if (videoListener != null) {
            videoListener.onVideoEnd();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(timer);
        if (videoListener != null) {
            videoListener.onVideoError();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = new Surface(surface);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
