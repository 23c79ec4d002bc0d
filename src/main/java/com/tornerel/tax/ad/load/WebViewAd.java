/*
 * Shows an HTML ad in a WebView inside a host FrameLayout and decides when its impression counts.
 * doLoad creates the WebView and layout on the main thread, reports the load and registers a
 * LayoutReadyListener, which loads the HTML on first layout and hands off to trackImpression or
 * scheduleVisibilityCheck. The WebView listener set in buildLayout ties clicks, URL loads and the
 * measurement session to this object: a click turns on URL handling, so later navigations go
 * through handleUrl, while earlier ones are only reported.
 */
package com.tornerel.tax.ad.load;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.R;
import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.report.TouchInfo;
import com.tornerel.tax.report.ReportData;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.intent.ThreadUtil;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.video.AdWebView;
import com.tornerel.tax.video.BaseWebView;
import com.tornerel.tax.web.HtmlWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewAd extends AbstractWebAd {

  /**
   * Host view from the caller; all layout, visibility and size checks run against it.
   */
  public FrameLayout container;
  public BaseWebView webView;

  /**
   * Reset by doLoad and set once by LayoutReadyListener, so the HTML loads on a single layout
   * pass.
   */
  public boolean htmlLoaded = false;
  /**
   * Limits the pre-click navigation report to one event.
   */
  public boolean redirectSent;
  public boolean skipVisibilityCheck;
  public boolean urlHandlingEnabled;

  public WebViewAd(String adUnitId, AdConfigResponse response, FrameLayout container) {
    super(adUnitId, response);
    this.container = container;
  }

  /**
   * Needs webView already created. When details.code is 1–100 the wrapper grows by that percent of
   * height: height 50 dp and code 20 give 50 + 20*50/100 = 60 dp, and the extra strip holds the
   * bottom-aligned detail text while the WebView stays width × height.
   */
  public void buildLayout() {
    RelativeLayout wrapper = new RelativeLayout(container.getContext());

    FrameLayout.LayoutParams wrapParams;

    TextView detailText = null;

    if (width > 0 && height > 0) {
      int layoutHeight = height;
      if (response != null &&
          response.extra != null &&
          response.extra.details != null &&
          response.extra.details.code > 0 &&
          response.extra.details.code <= 100) {
        layoutHeight += response.extra.details.code * height / 100;

        detailText = new TextView(container.getContext());
        detailText.setGravity(Gravity.CENTER);
        detailText.setTextSize(8);
        detailText.setText(response.extra.details.text);
      }

      wrapParams = new FrameLayout.LayoutParams(CommonUtils.dpToPxSimple(container.getContext(), width),
                                                CommonUtils.dpToPxSimple(container.getContext(), layoutHeight));
    } else {
      wrapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    wrapParams.gravity = Gravity.CENTER;
    container.addView(wrapper, wrapParams);

    RelativeLayout.LayoutParams rParams;
    if (width > 0 && height > 0) {
      rParams = new RelativeLayout.LayoutParams(CommonUtils.dpToPxSimple(container.getContext(), width),
                                                CommonUtils.dpToPxSimple(container.getContext(), height));
    } else {
      rParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    wrapper.addView(webView, rParams);

    // The 14 dp privacy icon has no layout rules, so it sits at the wrapper's top-left, drawn over
    // the WebView added before it.
    ImageView privacy = new ImageView(webView.getContext());
    privacy.setImageResource(R.drawable.tornerel_ic_privacy);
    privacy.setOnClickListener(new PrivacyClickListener(this));
    wrapper.addView(privacy, new RelativeLayout.LayoutParams(
        CommonUtils.dpToPxSimple(webView.getContext(), 14),
        CommonUtils.dpToPxSimple(webView.getContext(), 14)));

    if (detailText != null) {
      RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      detailParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      wrapper.addView(detailText, detailParams);
    }


    this.webView.setWebViewListener(new BaseWebView.WebViewListener() {
      @Override
      public void onClick(ReportData reportData, TouchInfo touchInfo) {
        LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                     new byte[]{97, 120}),
                  CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                     new byte[]{}));
        // From now on onUrlLoad passes navigations to handleUrl instead of only reporting them.
        urlHandlingEnabled = true;

        if (listener != null) {
          listener.onAdClicked();
        }

        trackClickEvents(response.trackingUrls, reportData, touchInfo);
      }

      @Override
      public boolean onUrlLoad(String url) {
        LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                     new byte[]{}),
                  CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                     new byte[]{60, 97}) + url);
        // Returning false lets the WebView load the URL itself; while URL handling is off this
        // stays false, and only the first such navigation is reported, with response.name
        // attached.
        boolean handled = false;
        if (urlHandlingEnabled) {
          handled = handleUrl(container.getContext(), url);
        } else if (!redirectSent) {
          JSONObject extra = new JSONObject();
          try {
            extra.put(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{100, 94}),
                      response.name);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }
          AdReporter.reportEventWithExtras(webView.getContext(),
                                           response.platform,
                                           CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                                              new byte[]{}),
                                           0L,
                                           placement, extra, null);
          redirectSent = true;
        }

        return handled;
      }

      @Override
      public void onLayoutReady() {
        // Only when no session exists yet and on KITKAT or later; the start is posted to the main
        // thread.
        if (adSession == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          ThreadUtil.postToMain(new SessionStarter(WebViewAd.this));
        }
      }

      @Override
      public void onClose() {
        if (adSession != null) {
          adSession.finish();
          adSession = null;
        }
      }
    });
  }

  /**
   * Polls once a second while the ad stays on screen. The declared type makes the else branch
   * reachable only when webView is null, and then visibility is checked once, immediately.
   * destroyed stops new polls but not one already posted.
   */
  public void scheduleVisibilityCheck(final ViewGroup parent) {
    if (webView instanceof BaseWebView) {
      if (destroyed) {
        return;
      }

      ThreadUtil.postToMainDelayed(new Runnable() {
        @Override
        public void run() {
          LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-118, -100}),
                    CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                       new byte[]{})
                        + isAdVisible(container) +
                        CipherUtil.StringDecryptor.decrypt(new byte[]{108}, new byte[]{64, 105}) + width +
                        CipherUtil.StringDecryptor.decrypt(new byte[]{20}, new byte[]{}) + height +
                        CipherUtil.StringDecryptor.decrypt(new byte[]{-114},
                                                           new byte[]{-94, 95}) +
                        CommonUtils.isViewObscured(container, placement, CommonUtils.dpToPxSimple(parent.getContext(), width), CommonUtils.dpToPxSimple(parent.getContext(), height)));
          // Leaving the screen ends polling with onAdClosed; obscured ticks, and every tick after
          // the impression, just poll again without counting.
          if (isAdVisible(container)) {
            if (CommonUtils.isViewObscured(container, placement, CommonUtils.dpToPxSimple(parent.getContext(), width), CommonUtils.dpToPxSimple(parent.getContext(), height))) {
              scheduleVisibilityCheck(parent);
            } else {
              if (skipVisibilityCheck) {
                scheduleVisibilityCheck(parent);
              } else {
                // The limit is expireSeconds if configured, else 0. With expireSeconds 2 the first
                // counted tick gives 1 < 2 and polls again, the second reaches 2 and records the
                // impression; with no limits the first counted tick records it.
                ++retryCount;

                int retryLimit = 0;

                if (placement != null &&
                    placement.displayConfig != null && placement.displayConfig.limits != null) {
                  retryLimit = placement.displayConfig.limits.expireSeconds;
                }

                if (retryCount >= retryLimit) {
                  // The skip flag stops repeat recording, but polling goes on so onAdClosed can
                  // still fire when the ad leaves the screen.
                  setSkipVisibilityCheck(WebViewAd.this, true);
                  trackImpression();
                  scheduleVisibilityCheck(parent);
                } else {
                  scheduleVisibilityCheck(parent);
                }
              }
            }
          } else {
            if (listener != null) {
              listener.onAdClosed();
            }
          }
        }
      }, 1000L);
    } else {
      if (isAdVisible(container) && !CommonUtils.isViewObscured(container, placement, CommonUtils.dpToPxSimple(parent.getContext(), width), CommonUtils.dpToPxSimple(parent.getContext(), height))) {
        trackImpression();
      }
    }
  }

  @Override
  public void doLoad() {
    // Views are created here, so the work runs on the main thread; any Throwable becomes
    // onAdLoadFailed rather than propagating.
    ThreadUtil.postToMain(new Runnable() {
      @Override
      public void run() {
        try {
          // The WebView class depends on whether response.name contains a fixed decoded marker;
          // priority 7 sets the constructor's boolean flag.
          if (response.name.contains(CipherUtil.StringDecryptor.decrypt(new byte[]{-57, -96, -53, -69, -50, -4, -64, -95}, new byte[]{-86, -46}))) {
            webView = new HtmlWebView(container.getContext(),
                                      response != null && response.priority == 7);
          } else {
            webView = new AdWebView(container.getContext(),
                                    response != null && response.priority == 7);
          }

          buildLayout();

          // Fires before the HTML loads, which waits for the first layout pass.
          if (listener != null) {
            listener.onAdLoaded();
          }

          htmlLoaded = false;

          final ViewTreeObserver observer = container.getViewTreeObserver();
          if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new LayoutReadyListener(WebViewAd.this, observer));
          }
        } catch (Throwable t) {
          if (listener != null) {
            listener.onAdLoadFailed(TorneRelAdError.internalError(CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                                                                    new byte[]{-29, 36})));
          }
        }
      }
    });
  }

  /**
   * True only when the view is shown and both its size and its on-screen visible rect are strictly
   * larger than the ad size in pixels; if the ad width converts to 640 px, a 640 px wide container
   * fails and 641 px passes.
   */
  public final boolean isAdVisible(View v) {
    if (v.getVisibility() != View.VISIBLE || !v.isShown()) {
      LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                   new byte[]{}),
                CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-29, 109}));
      return false;
    }
    int widthPx = CommonUtils.dpToPxSimple(v.getContext(), width);
    int heightPx = CommonUtils.dpToPxSimple(v.getContext(), height);
    if (v.getWidth() <= widthPx || v.getHeight() <= heightPx) {
      return false;
    }

    Rect rect = new Rect();
    if (!v.getGlobalVisibleRect(rect)) {
      return false;
    }
    if (rect.width() > widthPx && rect.height() > heightPx) {
      return true;
    }

    return false;
  }

  /**
   * Static setters that assign the flag and return the value passed in.
   */
  public static boolean setUrlHandlingEnabled(WebViewAd ad, boolean b) {
    ad.urlHandlingEnabled = b;
    return b;
  }

  public static boolean setHtmlLoaded(WebViewAd ad, boolean b) {
    ad.htmlLoaded = b;
    return b;
  }

  public static boolean setSkipVisibilityCheck(WebViewAd ad, boolean b) {
    ad.skipVisibilityCheck = b;
    return b;
  }
}
