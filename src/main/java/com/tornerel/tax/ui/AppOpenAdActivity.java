package com.tornerel.tax.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tornerel.tax.video.AppOpenVideoListener;

/**
 * 开屏视频广告页：播放缓存的视频，倒计时（最多 maxCountdownSeconds 秒）到 0 即关闭。
 */
public class AppOpenAdActivity extends TaxVideoActivity implements Handler.Callback {

    public int remainingSeconds;
    public int maxCountdownSeconds;
    public Handler handler;

    public static void start(String adUnitId) {
        start(AppOpenAdActivity.class, adUnitId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (entry == null) {
            return;
        }
        maxCountdownSeconds = entry.maxDuration;
        handler = new Handler(Looper.getMainLooper(), this);
        countdownText.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public AppOpenVideoListener newVideoListener() {
        return new AppOpenVideoListener(this);
    }

    // 倒计时每秒一次，到 0 关闭
    @Override
    public boolean handleMessage(Message msg) {
        remainingSeconds--;
        if (remainingSeconds <= 0) {
            finish();
        } else {
            countdownText.setText(remainingSeconds + "s");
            handler.sendEmptyMessageDelayed(0, 1000);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        super.onDestroy();
    }
}
