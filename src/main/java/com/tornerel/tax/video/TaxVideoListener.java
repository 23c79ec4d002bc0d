/*
 * Connects player callbacks to a video ad activity, reading and setting its public fields
 * directly. Position updates run the on-screen countdown. Once the orientation-specific skip
 * threshold passes, they enable skipping and switch between the end view and the video cover.
 * Start, quartile and completion callbacks report PLAY_* events with the video length through
 * AdReporter and push progress into the activity. An error and the end of playback both call
 * finishVideo; the end also releases the player and closes the media-event buffer opened in
 * onVideoStart.
 */
package com.tornerel.tax.video;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TaxVideoListener implements TaxMediaView.VideoListener {

    public final TaxVideoActivity activity;

    public TaxVideoListener(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeUpdate(int currentTime, int totalTime) {
        // Whole seconds left: with a 30000 ms video at 12400 ms this is 17, shown as "17s"; at
        // 29500 ms it is 0, so the else branch runs.
        int remainingSeconds = (activity.videoView.getVideoLength() - currentTime) / 1000;

        if (remainingSeconds > 0) {
            activity.countdownText.setText(remainingSeconds + "s");
            // Portrait uses the primary skip seconds and close time; any other orientation uses
            // the secondary ones.
            int skipSeconds = activity.orientation == Configuration.ORIENTATION_PORTRAIT ? activity.skipSecondsPrimary : activity.skipSecondsSecondary;
            // This reads ad.displayConfig.switches without the null checks used in onVideoStart,
            // so they must be set before position updates arrive.
            long closeTime = activity.orientation == Configuration.ORIENTATION_PORTRAIT ? activity.ad.displayConfig.switches.closeTimePrimary : activity.ad.displayConfig.switches.closeTimeSecondary;
            // The skip and cover logic runs only when the duration in whole seconds exceeds
            // skipSeconds: a 5000 ms video with skipSeconds 5 gives 5 > 5, false, so nothing
            // changes until the final second.
            if (activity.videoView.getDuration() / 1000 > skipSeconds) {
                if (activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The comparison is strict, so with skipSeconds 5 skip turns on from 6000 ms;
                    // it is only enabled in portrait and only if the user has not already skipped.
                    if (currentTime / 1000 > skipSeconds && !activity.skipped) {
                        TaxVideoActivity.setSkipEnabled(activity, true);
                    }
                }

                // Past the threshold, skip state is refreshed on every update in either
                // orientation.
                if (currentTime / 1000 > skipSeconds) {
                    TaxVideoActivity.updateSkipState(activity);
                }

                // noSkip keeps the end view hidden even after the threshold.
                if (currentTime / 1000 > skipSeconds && !activity.noSkip) {
                    activity.endView.setVisibility(View.VISIBLE);
                    activity.endViewCover.setVisibility(View.VISIBLE);
                    activity.videoCover.setVisibility(View.GONE);
                    activity.videoCoverLabel.setVisibility(View.GONE);
                }
                // closeTime is compared with the raw millisecond position. Because this block
                // comes last, if both conditions hold in one update, the video cover ends up
                // visible.
                if (currentTime > closeTime) {
                    activity.endView.setVisibility(View.GONE);
                    activity.endViewCover.setVisibility(View.GONE);
                    activity.videoCover.setVisibility(View.VISIBLE);
                    activity.videoCoverLabel.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In the final second, skip is enabled in portrait unless already skipped, and the
            // skip state is refreshed regardless of the duration guard above.
            if (activity.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!activity.skipped) {
                    TaxVideoActivity.setSkipEnabled(activity, true);
                }
            }
            TaxVideoActivity.updateSkipState(activity);
        }
    }

    @Override
    public void onMute() {
        Log.v("TaxVideoActivity", "onMute");
    }

    @Override
    public void onUnmute() {
        Log.v("TaxVideoActivity", "onNoMute");
    }

    @Override
    public void onVideoStart() {
        if (activity.adListener != null) {
            activity.adListener.onAdVideoStart();
        }
        // The cover is hidden only once playback has actually begun.
        activity.coverView.setVisibility(View.GONE);
        JSONObject extras = new JSONObject();
        try {
            extras.put("totalDuration", activity.videoView.getVideoLength());
            if (activity.ad != null && activity.ad.displayConfig != null && activity.ad.displayConfig.switches != null) {
                if (activity.ad.displayConfig.switches.spendTimeEnabled) {
                    // Milliseconds since activity.startTime, sent only when every config level is
                    // present and the flag is on.
                    extras.put("spendTime", System.currentTimeMillis() - activity.startTime);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_START", 0, activity.ad, extras, null);
        TaxVideoActivity.updateProgress(activity, 0);

        // The countdown and progress views become visible only after playback starts.
        activity.countdownText.setVisibility(View.VISIBLE);
        activity.progressView.setVisibility(View.VISIBLE);
        activity.startTimer();

        if (activity.mediaEvents != null) {
            activity.mediaEvents.bufferStart();
        }
    }

    @Override
    public void onVideoError() {
        TaxVideoActivity.reportError(activity, "405");
        // Besides reporting code "405", an error also ends the video flow in the activity.
        activity.finishVideo();
    }

    @Override
    public void onVideoEnd() {
        Log.v("TaxVideoActivity", "onPlayEnd");
        activity.progressTracker.updateState(1);
        // finishVideo runs before the listener and report. The report still calls
        // videoView.getVideoLength, so the view must stay usable after finishVideo.
        activity.finishVideo();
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
        TaxVideoActivity.updateProgress(activity, 100);
        // The release follows the length read above, and the null check protects only this
        // release.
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
        // Only 25, 50 and 75 send events; any other value just updates progress.
        if (progress == 25) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_25", 0, activity.ad, extras, null);
        } else if (progress == 50) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_50", 0, activity.ad, extras, null);
        } else if (progress == 75) {
            AdReporter.reportEventWithExtras(activity, activity.adInfo.platform, "PLAY_75", 0, activity.ad, extras, null);
        }
        TaxVideoActivity.updateProgress(activity, progress);
    }
}
