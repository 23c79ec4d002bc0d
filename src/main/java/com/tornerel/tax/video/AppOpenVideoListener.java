/*
 * Connects video player callbacks to an app-open ad activity, reading and writing that activity's
 * public fields directly. When playback starts, it sets up the countdown and the timer. It reports
 * PLAY_START, quartile and PLAY_COMPLETE events through AdReporter, each carrying the video
 * length. It also pushes progress values into the activity. Start and end notify the activity's
 * optional ad listener and media-event tracker; start hides the cover and end releases the player.
 * A playback error only reports code "405".
 */
package com.tornerel.tax.video;

import android.util.Log;
import android.view.View;

import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxMediaView;

import org.json.JSONException;
import org.json.JSONObject;

public class AppOpenVideoListener implements TaxMediaView.VideoListener {

    /**
     * Each callback reads and mutates this activity's fields, so its views, handler and adInfo
     * must already be set when playback callbacks arrive.
     */
    public final AppOpenAdActivity activity;

    public AppOpenVideoListener(AppOpenAdActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty, so position updates change nothing on this screen; the countdown started in
     * onVideoStart is the only timing set up here.
     */
    @Override
    public void onTimeUpdate(int currentTime, int totalTime) {

    }

    @Override
    public void onMute() {
        Log.v("AppOpenAdActivity", "onMute");
    }

    @Override
    public void onUnmute() {
        Log.v("AppOpenAdActivity", "onNoMute");
    }

    @Override
    public void onVideoStart() {
        // Integer division truncates to whole seconds, and the next line caps the value: a 15000
        // ms video with maxCountdownSeconds 5 shows "5s", while a 3000 ms video shows "3s".
        int duration = activity.videoView.getVideoLength() / 1000;
        activity.remainingSeconds = duration > activity.maxCountdownSeconds ? activity.maxCountdownSeconds : duration;
        activity.countdownText.setText(activity.remainingSeconds + "s");
        // Posts message 0 one second from now; the activity's handler decides what each tick does.
        activity.handler.sendEmptyMessageDelayed(0, 1000);

        if (activity.adListener != null) {
            activity.adListener.onAdVideoStart();
        }
        activity.coverView.setVisibility(View.GONE);
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.videoView.getVideoLength());
            // spendTime is sent only when ad, displayConfig and switches are all non-null and the flag is
            // on.
            if (activity.ad != null && activity.ad.displayConfig != null && activity.ad.displayConfig.switches != null) {
                if (activity.ad.displayConfig.switches.spendTimeEnabled) {
                    // Milliseconds elapsed since activity.startTime; if startTime was 1200 ms ago,
                    // spendTime is 1200.
                    extras.put("spendTime", System.currentTimeMillis() - activity.startTime);
                }
            }
        } catch (JSONException e) {
            // Wrapping the JSONException as unchecked aborts the rest of the start sequence, so no
            // PLAY_START report is sent.
            throw new RuntimeException(e);
        }
        // Runs before the progress reset and timer start; adInfo must be non-null here.
        AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_START", 0, activity.ad, extras, null);
        AppOpenAdActivity.updateProgress(activity, 0);
        activity.startTimer();

        if (activity.mediaEvents != null) {
            activity.mediaEvents.bufferStart();
        }

    }

    @Override
    public void onVideoError() {
        AppOpenAdActivity.reportError(activity, "405");
    }

    @Override
    public void onVideoEnd() {
        Log.v("AppOpenAdActivity", "onPlayEnd");
        // State 1 goes to the progress tracker before the listener, the report and the release
        // run.
        activity.progressTracker.updateState(1);

        if (activity.adListener != null) {
            activity.adListener.onAdVideoEnd();
        }

        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.videoView.getVideoLength());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_COMPLETE", 0, activity.ad, extras, null);
        AppOpenAdActivity.updateProgress(activity, 100);
        // The release comes after the length was read for the report above, so the reported
        // totalDuration is taken from the still-active player.
        if (activity.videoView != null) {
            activity.videoView.release();
        }

        if (activity.mediaEvents != null) {
            activity.mediaEvents.bufferFinish();
        }
    }

    @Override
    public void onProgressMilestone(int progress) {
        int totalMs = activity.videoView.getVideoLength();
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", totalMs);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Only the three quartile values send an event; any other value, such as 100, just updates
        // progress.
        if (progress == 25) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_25", 0, activity.ad, extras, null);
        } else if (progress == 50) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_50", 0, activity.ad, extras, null);
        } else if (progress == 75) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_75", 0, activity.ad, extras, null);
        }
        AppOpenAdActivity.updateProgress(activity, progress);
    }
}
