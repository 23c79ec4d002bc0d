/*
 * Turns a JSON response into native ad content, binds it to an app's views and reports impressions
 * and clicks. doLoad parses the response and tells the listener whether loading succeeded. The app
 * then calls bindViews with that same content object. bindViews fills the icon and media views,
 * adds overlay icons, starts an Open Measurement session through AdSessionStarter and installs the
 * shared touch listener. checkVisibility then polls once a second on the main thread. Once the
 * impression is tracked and container is set, clicks open the ad and are reported.
 */
package com.tornerel.tax.ads.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerel.tax.R;
import com.tornerel.tax.ad.load.AbstractWebAd;
import com.tornerel.tax.ad.load.PrivacyClickListener;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.ads.config.NativeAdContent;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.report.ReportData;
import com.tornerel.tax.report.TouchInfo;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.CipherUtil;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.intent.ImageLoader;
import com.tornerel.tax.intent.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeWebAd extends AbstractWebAd {

    /**
     * Set by doLoad; bindViews rejects any content object other than this exact instance.
     */
    public NativeAdContent content;

    /**
     * Stays null until checkVisibility tracks the impression and stores the root view here; until
     * then touchListener acts on no clicks.
     */
    public ViewGroup container;// visible
    /**
     * Once true, the poll stops waiting for an impression and instead watches for the view to
     * disappear.
     */
    public boolean tracked;

    // Do report
    public ReportData reportData = new ReportData();
    /**
     * Both records are filled by touchListener and sent together with click tracking.
     */
    public TouchInfo touchData = new TouchInfo();

    public NativeWebAd(String adUnitId, AdConfigResponse placement) {
        super(adUnitId, placement);
    }

    @Override
    public void doLoad() {
        try {
            // The JSON payload is read from the response's name field; a syntax error lands in the
            // catch below.
            JSONObject jsonObject = new JSONObject(response.name);
            content = parseContent(jsonObject);
            // A null content result is reported as a parse error instead of a load.
            if (content == null) {
                listener.onAdLoadFailed(TorneRelAdError.parseError(CipherUtil.decrypt(new byte[]{}, new byte[]{1, 43})));
                return;
            }
            listener.onAdLoaded();
        } catch (Throwable t) {
            // Any throwable in the try, including one thrown from the listener's onAdLoaded,
            // becomes a parse-error load failure.
            listener.onAdLoadFailed(TorneRelAdError.parseError(CipherUtil.decrypt(new byte[]{}, new byte[]{})));
        }
    }

    /**
     * Builds a fresh content object and copies each field only when the JSON contains the key
     * checked for it, so missing keys leave that field at its default.
     */
    public final NativeAdContent parseContent(JSONObject jsonObject) {
        NativeAdContent content = new NativeAdContent();

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{}))) {
            content.title = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{-95, 11}));
        }

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{-54, -47}))) {
            content.description = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        }

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{-124, 59}))) {
            content.clickUrl = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        }

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{}))) {
            String callToAction;
            // A present but empty call-to-action falls back to the localized know-more string, so
            // the button always gets text.
            if (TextUtils.isEmpty(jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{})))) {
                callToAction = TorneRelAds.getContext().getString(R.string.tornerel_ads_know_more);
            } else {
                callToAction = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{11, 97}));
            }
            content.callToAction = callToAction;
        }

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{}))) {
            content.icon = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        }

        if (jsonObject.has(CipherUtil.decrypt(new byte[]{}, new byte[]{}))) {
            content.image = jsonObject.optString(CipherUtil.decrypt(new byte[]{}, new byte[]{}));
        }
        return content;
    }

    /**
     * Needs a prior successful load and this ad's own content object; otherwise it reports show
     * result 3 and binds nothing. A null views list means every descendant of rootView gets the
     * touch listener.
     */
    public void bindViews(ViewGroup rootView, ImageView iconView, MediaView mediaView,
                              List<View> views, NativeAdContent content) {
        // The event reporter is built lazily from the placement config and reused on later binds.
        if (eventType == null) {
            eventType = AdEventType.fromConfig(placement);
        }
        // The show is reported before any check, so a rejected bind still gives a show report
        // followed by result 3.
        eventType.reportShow();

        if (rootView == null) {
            Log.v(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{-89, -20}));
            eventType.reportShowResult(3);
            return;
        }

        // Identity check: an equal-looking copy of the content is rejected.
        if (content == null || this.content == null || content != this.content) {
            Log.v(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{12, 19}));
            eventType.reportShowResult(3);
            return;
        }


        Context context = rootView.getContext();

        // bind icon.
        if (iconView != null) {
            ImageLoader.load(iconView, this.content.icon);
        }

        // bind image.
        if (mediaView != null) {
            // Each call adds a new image view that fills the media view, centred and scaled to fit
            // without cropping.
            ImageView imageView = new ImageView(mediaView.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            ImageLoader.load(imageView, this.content.image);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            mediaView.addView(imageView, layoutParams);
        }

        // bind privacy icon.
        if (mediaView != null) {
            ImageView privacyImageView = new ImageView(context);
            privacyImageView.setImageResource(R.drawable.tornerel_ic_privacy);
            // The privacy icon is 14dp square and gets the same final createLayoutParams argument,
            // 2, as the text label below.
            ViewGroup.LayoutParams privacyLayoutParams = CommonUtils.createLayoutParams(mediaView,
                    CommonUtils.dpToPxSimple(context, 14), CommonUtils.dpToPxSimple(context, 14), 2);
            privacyImageView.setOnClickListener(new PrivacyClickListener(this));
            mediaView.addView(privacyImageView, privacyLayoutParams);
        }

        // bind more icon.
        String description = response != null && response.extra != null ? response.extra.description : "";
        // The more icon also needs an Activity context, which is the context its click listener
        // receives.
        if (!TextUtils.isEmpty(description) && mediaView != null && context instanceof Activity) {
            ImageView moreImageView = new ImageView(context);
            moreImageView.setImageResource(R.drawable.tornerel_ic_more);
            ViewGroup.LayoutParams moreLayoutParams = CommonUtils.createLayoutParams(mediaView,
                    CommonUtils.dpToPxSimple(context, 22), CommonUtils.dpToPxSimple(context, 22), 1);

            // The 4dp top and right margins apply only when the helper returns params that support
            // margins.
            if (moreLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) moreLayoutParams;
                margin.topMargin = CommonUtils.dpToPxSimple(context, 4);
                margin.rightMargin = CommonUtils.dpToPxSimple(context, 4);
            }

            moreImageView.setOnClickListener(new MoreClickListener(this, context, description));
            mediaView.addView(moreImageView, moreLayoutParams);
        }

        // bind text label.
        if (mediaView != null && placement != null && placement.displayConfig != null
                && placement.displayConfig.switches != null
                && placement.displayConfig.switches.clickable) {
            // Added only when the placement's display switches mark it clickable: 8sp text, 14dp
            // tall, with a 16dp left margin when the params allow it.
            TextView moreTextView = new TextView(context);
            moreTextView.setText(CipherUtil.decrypt(new byte[]{-81, -78}, new byte[]{-18, -10}));
            moreTextView.setTextSize(8);
            moreTextView.setGravity(Gravity.CENTER);
            moreTextView.setTextColor(Color.parseColor(CipherUtil.decrypt(new byte[]{}, new byte[]{})));

            ViewGroup.LayoutParams moreLayoutParams = CommonUtils.createLayoutParams(mediaView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.dpToPxSimple(context, 14), 2);
            if (moreLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) moreLayoutParams;
                marginLayoutParams.leftMargin = CommonUtils.dpToPxSimple(context, 16);
            }
            mediaView.addView(moreTextView, moreLayoutParams);
        }

        try {
            ArrayList<View> childViews = new ArrayList<>();
            // The collected descendants serve both as friendly obstructions for the session and as
            // the set of views allowed to get the touch listener.
            collectChildViews(rootView, childViews);
            // Session setup runs later on the main thread, not inline in this method.
            ThreadUtil.postToMain(new AdSessionStarter(this, rootView, childViews));

            if (views != null) {
                for (View view : views) {
                    // A caller view that is not under rootView gets no listener. For example, with
                    // views [a, b] where only a is under rootView, only a is listened to.
                    if (!childViews.contains(view)) {
                        continue;
                    }
                    view.setOnTouchListener(touchListener);
                }
            } else {
                for (View view : childViews) {
                    view.setOnTouchListener(touchListener);
                }
            }
        } catch (Exception e) {
            // The failure is only logged, and visibility polling below still starts.
            Log.v(CipherUtil.decrypt(new byte[]{}, new byte[]{-45, 97}), CipherUtil.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        // The first check runs one second after binding.
        checkVisibility(rootView);
    }

    // Polls once a second: tracks the impression after enough visible checks,
    // and destroys the ad once a tracked container is no longer visible.
    public void checkVisibility(final ViewGroup container) {
        // Setting destroyed ends the chain, because no further poll is scheduled. Each call to
        // this method starts its own chain.
        if (destroyed) {
            return;
        }
        ThreadUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}),
                        CipherUtil.decrypt(new byte[]{}, new byte[]{-16, 43})
                        + isVisible(NativeWebAd.this, container)
                        + CipherUtil.decrypt(new byte[]{-41}, new byte[]{})
                        + width
                        + CipherUtil.decrypt(new byte[]{62}, new byte[]{18, 80})
                        + height
                        + CipherUtil.decrypt(new byte[]{50}, new byte[]{30, 85})
                        + CommonUtils.isViewObscured(container, placement, CommonUtils.dpToPxSimple(container.getContext(), width), CommonUtils.dpToPxSimple(container.getContext(), height)));
                // After the impression only visibility matters; obscuring is no longer checked.
                if (tracked) {
                    if (!isVisible(NativeWebAd.this, container)) {
                        ThreadUtil.postToMain(new AdDestroyRunnable(NativeWebAd.this));
                        // Set right after posting the destroy, so later calls return at once.
                        destroyed = true;
                    } else {
                        checkVisibility(container);
                    }
                } else {
                    // Invisible or obscured ticks leave retryCount unchanged in this method, so
                    // the qualifying ticks need not be consecutive.
                    if (!isVisible(NativeWebAd.this, container)
                            || CommonUtils.isViewObscured(container, placement, CommonUtils.dpToPxSimple(container.getContext(), width), CommonUtils.dpToPxSimple(container.getContext(), height))) {
                        checkVisibility(container);
                    } else {
                        retryCount++;
                        // With no limits config the threshold is 0, so the first visible,
                        // unobscured tick tracks the impression. With expireSeconds 3, the third
                        // such tick tracks it, at the earliest three seconds after binding.
                        int expireSecond = placement != null && placement.displayConfig != null
                                && placement.displayConfig.limits != null ? placement.displayConfig.limits.expireSeconds : 0;
                        if (retryCount >= expireSecond) {
                            // Storing the container here is what lets touchListener act on clicks
                            // from now on.
                            NativeWebAd.this.container = container;
                            tracked = true;
                            trackImpression();
                            checkVisibility(container);
                        } else {
                            checkVisibility(container);
                        }
                    }
                }
            }
        }, 1000L);
    }

    /**
     * A view passes only if it is VISIBLE, shown through all its ancestors, strictly wider and
     * taller than 100 pixels, and partly on screen; a 100 by 300 view fails.
     */
    public static boolean isVisible(NativeWebAd ad, View view) {
        Rect rect = new Rect();
        return view.getVisibility() == View.VISIBLE
                && view.isShown()
                && view.getWidth() > 100
                && view.getHeight() > 100
                && view.getGlobalVisibleRect(rect);
    }

    /**
     * One listener is shared by all bound views. On down it records the touch time and position,
     * relative to the touched view. On up it completes the record, then opens the click URL,
     * notifies the listener and sends click tracking.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchData.downTimestamp = System.currentTimeMillis();
                reportData.downX = String.valueOf((int) event.getX());
                reportData.downY = String.valueOf((int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchData.upTimestamp = System.currentTimeMillis();
                touchData.downTime = event.getDownTime();
                touchData.eventTime = event.getEventTime();
                touchData.setDevice(event);

                reportData.upX = String.valueOf((int) event.getX());
                reportData.upY = String.valueOf((int) event.getY());
                reportData.height = String.valueOf(v.getHeight());
                reportData.width = String.valueOf(v.getWidth());
                reportData.timestamp = String.valueOf(System.currentTimeMillis());

                LogUtil.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}),
                        CipherUtil.decrypt(new byte[]{}, new byte[]{-38, -20}) + reportData.toString());

                // The touch is always recorded, but the click is acted on only when container is
                // set and still passes isVisible.
                if (container != null && isVisible(NativeWebAd.this, container)) {
                    if (content != null) {
                        try {
                            // If the URL cannot be opened, that is only logged, and the click
                            // callback and tracking still run.
                            handleUrl(v.getContext(), content.clickUrl);
                        } catch (Exception e) {
                            LogUtil.d("NativeWebAd", "click URL not opened: " + e);
                        }
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                        // Tracking sends the coordinates and timings recorded for this same
                        // gesture.
                        trackClickEvents(response.trackingUrls, reportData, touchData);
                    }
                }
            }
            // Returning true consumes every event, so the bound view's own onTouchEvent, and with
            // it any click listener on that view, never runs.
            return true;
        }
    };
}
