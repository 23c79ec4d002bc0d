/*
 * One-shot layout callback that starts a WebViewAd's HTML load once its container is laid out,
 * then records the impression at once or starts visibility polling, depending on the placement's
 * threshold.
 */
package com.tornerel.tax.ad.load;

import android.view.ViewTreeObserver;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.CommonUtils;
import com.tornerel.tax.log.LogUtil;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {

  public final WebViewAd webAd;
  public final ViewTreeObserver observer;

  public LayoutReadyListener(WebViewAd webAd, ViewTreeObserver observer) {
    this.webAd = webAd;
    this.observer = observer;
  }

  @Override
  public void onGlobalLayout() {
    // Unregisters after the first pass; if the observer is no longer alive it cannot be removed,
    // and the htmlLoaded check keeps later passes from reloading.
    if (observer.isAlive()) {
      observer.removeOnGlobalLayoutListener(this);
    }
    LogUtil.d(CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                 new byte[]{-93, 102}),
              CipherUtil.StringDecryptor.decrypt(new byte[]{},
                                                 new byte[]{}) +
                  webAd.container.getWidth() +
                  CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{-47, 26}) +
                  webAd.container.getHeight());

    // Load the HTML only on the first layout pass
    if (webAd.htmlLoaded) {
      return;
    }
    webAd.htmlLoaded = true;
    webAd.webView.loadHtmlResponse(webAd.response.name);

    if (CommonUtils.isThresholdZero(webAd.placement)) {
      webAd.trackImpression();
    } else {
      webAd.scheduleVisibilityCheck(webAd.container);
    }
  }
}
