/*
 * Base for web-rendered ads that turns a click into a started activity and records impressions and
 * clicks. handleUrl tries the response's pkg, then its label, through IntentHelper, and otherwise
 * routes the URL by prefix to openDeepLink, an intent-URL handler or openLandingPage, which all
 * start through safedkStartActivity. trackImpression and trackClickEvents share the once-only
 * flags declared here: each reporting block runs only while its flag is false and then sets it.
 */
package com.tornerel.tax.ad.load;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.safedk.android.utils.Logger;
import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.report.TouchInfo;
import com.tornerel.tax.report.ReportData;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.intent.IntentConfig;
import com.tornerel.tax.intent.IntentHelper;
import com.tornerel.tax.intent.ThreadUtil;
import com.tornerel.tax.intent.UrlUtils;
import com.tornerel.tax.intent.store.PlacementStore;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxWebViewActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AbstractWebAd extends AbstractAdLoader {

  /**
   * Read by WebViewAd.scheduleVisibilityCheck, which queues no new visibility checks once this is
   * true.
   */
  public boolean destroyed;
  /**
   * Keeps impressionOccurred to one call; it is set inside the main-thread runnable, not on the
   * thread calling trackImpression.
   */
  public boolean impressionRecorded;
  /**
   * Counts unobscured, visible polling ticks in WebViewAd and is never reset there, so the counted
   * ticks need not be consecutive.
   */
  public int retryCount;

  /**
   * WebViewAd finishes this session and nulls it on close; trackImpression skips the measurement
   * event while it or adEvents is null.
   */
  public AdSession adSession;
  public AdEvents adEvents;
  /**
   * Ad size in dp, converted with dpToPxSimple where used; zero or less makes WebViewAd fall back
   * to MATCH_PARENT/WRAP_CONTENT.
   */
  public int width;
  public int height;
  public boolean impressionUrlsSent;
  public boolean viewableUrlsSent;
  public boolean eventUrlsSent;

  public AbstractWebAd(String adUnitId, AdConfigResponse response) {
    super(adUnitId, response);
  }

  /**
   * Depth-first walk that appends to the caller's list without clearing it; a group's descendants
   * are added before the group, so A (holding B) followed by C yields B, A, C.
   */
  public void collectChildViews(ViewGroup viewsGroup, ArrayList<View> views) {
    int childCount = viewsGroup.getChildCount();

    for (int i = 0; i < childCount; ++i) {
      View child = viewsGroup.getChildAt(i);
      if (child instanceof ViewGroup) {
        collectChildViews((ViewGroup) child, views);
      }
      views.add(child);
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed because startActivity may be called from a non-Activity
   * context.
   */
  public final void openDeepLink(Context context, String url) {
    Intent intent = new Intent(
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
    intent.setData(Uri.parse(url));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    safedkStartActivity(context, intent);
  }

  /**
   * Opens the URL in an external handler when IntentConfig.openInBrowser is set, otherwise in
   * TaxWebViewActivity with the URL, a placement key and the ad unit id as extras.
   */
  public void openLandingPage(Context context, String url) {
    Intent intent;

    if (IntentConfig.openInBrowser) {
      intent = new Intent(
          CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}),
          Uri.parse(url));
      intent.addCategory(
          CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
    } else {
      intent = new Intent(context, TaxWebViewActivity.class);
      intent.putExtra(
          CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{73, 109}),
          url);
      // The placement object is not put in the intent; it is registered under a fresh random UUID
      // and only that key travels as an extra.
      final String placementKey = UUID.randomUUID().toString();
      PlacementStore.instance().register(placementKey, placement);

      intent.putExtra(
          CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}),
          placementKey);
      intent.putExtra(
          CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-10, 69}),
          adUnitId);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    safedkStartActivity(context, intent);
  }

  /**
   * Returns true when something claimed the click. A non-empty pkg wins: it is dispatched if
   * openable, else a non-empty label is; the URL is consulted only when neither path applied.
   */
  public boolean handleUrl(final Context context, String url) {
    final AdConfigResponse.AdUnit data = response;
    String pkg = data.pkg;
    String label = data.label;

    if (!TextUtils.isEmpty(pkg)) {
      if (IntentHelper.isOpenableUrl(context, pkg)) {
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{31, 70});
        IntentHelper.dispatchUrl(context, pkg);
        return true;
      } else if (!TextUtils.isEmpty(label)) {
        CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        IntentHelper.dispatchUrl(context, label);
        return true;
      }
    }

    if (TextUtils.isEmpty(url)) {
      return false;
    }

    // Prefix order matters: deep link first, then the special intent prefix, then landing page; no
    // match, or any thrown exception (which is logged), yields false.
    try {
      if (url.startsWith(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{97, -30}))) {
        openDeepLink(context, url);
        return true;
      } else if (IntentHelper.hasSpecialPrefix(url)) {
        return IntentHelper.handleIntentUrl(context, null, url);
      } else if (url.startsWith(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-2, 87}))) {
        openLandingPage(context, url);
        return true;
      }
    } catch (Throwable t) {
      LogUtil.v(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}),
                CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                   new byte[]{}) + t.getMessage());
    }

    return false;
  }

  /**
   * The measurement event and both URL batches fire at most once each, but onAdImpression and
   * reportShowResult(1) run on every call.
   */
  public void trackImpression() {
    LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-5, 60}),
              CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                 new byte[]{-120, -13}));
    // Posted to the main thread, so it may fire after the URL reports below.
    ThreadUtil.postToMain(new Runnable() {
      @Override
      public void run() {
        try {
          if (adSession != null && !impressionRecorded && adEvents != null) {
            impressionRecorded = true;
            adEvents.impressionOccurred();
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });

    if (!impressionUrlsSent && response != null) {
      AdReporter.trackUrls(TorneRelAds.getContext(),
                           response.impressionUrls,
                           CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                              new byte[]{}));

      AdReporter.reportEvent(TorneRelAds.getContext(),
                             response.platform,
                             CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                                new byte[]{26, 79}), 0L, placement);

      impressionUrlsSent = true;
    }

    if (!viewableUrlsSent && response != null) {
      AdReporter.trackUrls(TorneRelAds.getContext(),
                           response.viewableUrls,
                           CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                              new byte[]{}));

      AdReporter.reportEvent(TorneRelAds.getContext(),
                             response.platform,
                             CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                                new byte[]{}), 0L, placement);

      viewableUrlsSent = true;
    }

    if (listener != null) {
      listener.onAdImpression();
    }
    if (eventType != null) {
      eventType.reportShowResult(1);
    }
  }

  /**
   * Only the first call with a non-null response does anything: macros in urls are filled from
   * reportData, reportData is attached as JSON to the event, and the touch goes to eventType.
   */
  public void trackClickEvents(ArrayList<String> urls, ReportData reportData, TouchInfo touchInfo) {
    if (!eventUrlsSent && response != null) {
      AdReporter.trackUrls(TorneRelAds.getContext(),
                           UrlUtils.expandMacros(urls, reportData),
                           CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                              new byte[]{-13, 117}));

      JSONObject reportExtraData = AdReporter.toJson(reportData);
      AdReporter.reportEventWithExtras(TorneRelAds.getContext(),
                                       response.platform,
                                       CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                                          new byte[]{-25, 24}), 0L, placement,
                                       reportExtraData, null);
      eventUrlsSent = true;

      eventType.reportTouchEvent(reportData, touchInfo);
    }
  }

  /**
   * A null intent is dropped silently; exceptions from startActivity propagate, and handleUrl
   * catches those from its paths.
   */
  public static void safedkStartActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
