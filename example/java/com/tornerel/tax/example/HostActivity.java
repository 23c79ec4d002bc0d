package com.tornerel.tax.example;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornerel.tax.ad.load.AdLoadListener;
import com.tornerel.tax.ad.load.VastAdLoader;
import com.tornerel.tax.ad.load.WebViewAd;
import com.tornerel.tax.ads.impl.NativeWebAd;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.core.AdManager;
import com.tornerel.tax.identity.DeviceIdProvider;
import com.tornerel.tax.intent.ConfigLoader;
import com.tornerel.tax.intent.service.ServiceHelper;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.report.AdReporter;
import com.tornerel.tax.stub.AdServiceStub;
import com.tornerel.tax.tracking.EventTracker;
import com.tornerel.tax.video.web.WebAdPage;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Example host app: one Activity that starts the SDK, shows each ad kind from an ad response
 * it holds (its URLs at the local ad-service stand-in) and prints what came back.
 */
public class HostActivity extends Activity {

    static AdServiceStub server;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);

        TorneRelAds.init(this);
        print("init: context kept = " + (TorneRelAds.getContext() != null));
        pipeline();
        reports();
        banner();
        video();
        nativeAd();
        click();
        deviceIds();
        webPage();
        storedConfig();
    }

    /** The event pipeline that init starts: a few events, and what the store made of them. */
    void pipeline() {
        EventTracker tracker = AdManager.getInstance().eventTracker;
        AdEventType events = new AdEventType("example-1", "banner");
        events.reportSimple();
        events.reportShowResult(1);
        events.reportDuration(System.currentTimeMillis() - 1000);
        print("pipeline: initialized = " + tracker.initialized + ", store = " + tracker.taskExecutor.recordDao.dbHelper.getDatabaseName()
                + (tracker.initialized ? "" : " (not created: its table SQL is a hidden, empty string, so the 3 events are dropped)"));
    }

    /** Tracking URL and event report of an ad response, sent to the stand-in server. */
    void reports() {
        AdConfigResponse ad = new AdConfigResponse();
        ad.requestId = "example-1";
        int before = server.hits.size();
        AdReporter.trackUrls(this, java.util.Collections.singletonList(server.url("/track/impression")), ad.requestId);
        AdReporter.reportEvent(this, server.url("/report/show"), ad.requestId, 0, ad);
        await(() -> server.hits.size() >= before + 2);
        print("reports: server received " + server.hits.subList(before, server.hits.size()));
    }

    /** A web (HTML) banner in a slot of the screen: load, impression, a tap, and what the server got. */
    void banner() {
        try {
            // The response's keys are hidden (empty) strings (README), so every key reads one value:
            // here a display object {"": 0}, impression at once. Markup and URLs are set as held.
            AdConfigResponse response = AdConfigResponse.fromJson(new JSONObject("{\"\":{\"\":{\"\":0}}}"));
            response.adUnit.name = "<html><body>banner</body></html>";
            response.adUnit.impressionUrls.add(server.url("/banner/impression"));
            response.adUnit.trackingUrls.add(server.url("/banner/click?x=__DOWN_X__"));
            response.adUnit.platform = server.url("/banner/report");
            FrameLayout slot = new FrameLayout(this);
            container.addView(slot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150));
            final WebViewAd ad = new WebViewAd("banner-1", response, slot);
            ad.listener = new AdLoadListener() {
                @Override public void onAdLoaded() { print("banner: onAdLoaded"); }
                @Override public void onAdLoadFailed(TorneRelAdError error) { print("banner: onAdLoadFailed " + error); }
                @Override public void onAdClicked() { print("banner: onAdClicked"); }
                @Override public void onAdImpression() {
                    print("banner: onAdImpression");
                    container.post(() -> {
                        print("banner: OM session started = " + ad.adSession.started + ", events " + ad.adSession.events);
                        long t = SystemClock.uptimeMillis();
                        ad.webView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 12, 8, 0));
                        ad.webView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 12, 8, 0));
                        await(() -> server.hitsTo("/banner/").size() >= 5);
                        print("banner: server received " + server.hitsTo("/banner/"));
                    });
                }
            };
            ad.load();
        } catch (Exception e) {
            print("banner: " + e);
        }
    }

    /** A VAST video ad: its media file at the stand-in server, shown once loaded, with the reward check. */
    void video() {
        AdConfigResponse ad = new AdConfigResponse();
        ad.adUnit = new AdConfigResponse.AdUnit();
        ad.adUnit.name = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>"
                + server.url("/video/ad.mp4") + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        ad.adUnit.platform = server.url("/reward/video");
        ad.displayConfig = new AdConfigResponse.DisplayConfig();
        ad.displayConfig.switches = new AdConfigResponse.DisplayConfig.SwitchConfig();
        ad.displayConfig.switches.skipTimePrimary = 3000; // skip after 3 s
        final VastAdLoader loader = new VastAdLoader("video-1", ad);
        loader.listener = new AdLoadListener() {
            @Override public void onAdLoaded() {
                print("video: onAdLoaded, media cached at " + loader.vastConfig.getDiskMediaFileUrl());
                loader.openAdActivity();
            }
            @Override public void onAdLoadFailed(TorneRelAdError error) { print("video: onAdLoadFailed " + error); }
            @Override public void onAdVideoStart() { print("video: onAdVideoStart"); }
            @Override public void onAdVideoEnd() { print("video: onAdVideoEnd"); }
            @Override public void onAdRewardFailed() { print("video: onAdRewardFailed"); }
            @Override public void onAdReward() {
                await(() -> server.hitsTo("/reward/video").size() >= 6);
                print("video: onAdReward; reports received " + server.hitsTo("/reward/video"));
            }
        };
        loader.load();
    }

    /** A native ad bound to the host's own views: load, bind, impression, a tap, and what the server got. */
    void nativeAd() {
        try {
            // Hidden (empty) keys (README): the content {"": url} gives every content field that url.
            AdConfigResponse response = AdConfigResponse.fromJson(new JSONObject("{\"\":{\"\":{\"\":0}}}"));
            response.adUnit.name = new JSONObject().put("", server.url("/native/image.png")).toString();
            response.adUnit.impressionUrls.add(server.url("/native/impression"));
            response.adUnit.trackingUrls.add(server.url("/native/click?x=__DOWN_X__"));
            response.adUnit.platform = server.url("/native/report");
            response.adUnit.extra = new AdConfigResponse.AdUnit.AdExtra();
            response.adUnit.extra.description = "About this ad";
            final FrameLayout slot = new FrameLayout(this);
            final ImageView icon = new ImageView(this);
            final MediaView media = new MediaView(this);
            slot.addView(icon, 40, 40);
            slot.addView(media, new FrameLayout.LayoutParams(300, 150, Gravity.BOTTOM));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 200);
            params.topMargin = 160;
            container.addView(slot, params);
            final NativeWebAd ad = new NativeWebAd("native-1", response);
            ad.listener = new AdLoadListener() {
                @Override public void onAdLoaded() { print("native: onAdLoaded, content click URL " + ad.content.clickUrl); }
                @Override public void onAdLoadFailed(TorneRelAdError error) { print("native: onAdLoadFailed " + error); }
                @Override public void onAdClicked() { print("native: onAdClicked"); }
                @Override public void onAdImpression() {
                    print("native: onAdImpression");
                    container.post(() -> {
                        print("native: OM session started = " + ad.adSession.started + ", events " + ad.adSession.events);
                        long t = SystemClock.uptimeMillis();
                        media.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 30, 0));
                        media.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 30, 0));
                        new Thread(() -> {
                            await(() -> server.hitsTo("/native/").size() >= 7);
                            print("native: server received " + server.hitsTo("/native/"));
                        }).start();
                    });
                }
            };
            ad.load();
            ad.bindViews(slot, icon, media, null, ad.content);
            StringBuilder bound = new StringBuilder();
            for (int i = 0; i < media.getChildCount(); i++) {
                bound.append(media.getChildAt(i).getClass().getSimpleName()).append(' ');
            }
            print("native: bound icon " + icon.getTag() + ", media view holds " + bound.toString().trim());
        } catch (Exception e) {
            print("native: " + e);
        }
    }

    /** Ad clicks (as a banner's page opens a URL after a tap): the package URL, then a click URL. */
    void click() {
        try {
            AdConfigResponse response = AdConfigResponse.fromJson(new JSONObject("{\"\":{\"\":{\"\":0}}}"));
            response.adUnit.pkg = server.url("/click/store?id=com.example.game");
            WebViewAd ad = new WebViewAd("click-1", response, container);
            ad.response = response.adUnit;
            ContextWrapper host = new ContextWrapper(this) {
                @Override
                public void startActivity(Intent intent) {
                    print("click: started " + intent.toUri(0));
                    super.startActivity(intent);
                }
            };
            print("click: package URL handled = " + ad.handleUrl(host, server.url("/click/landing")));
            response.adUnit.pkg = null;
            print("click: click URL handled = " + ad.handleUrl(host, server.url("/click/landing")));
        } catch (Exception e) {
            print("click: " + e);
        }
    }

    /** Device ids from the device's id services (ExampleRun registers them), read off the main thread. */
    void deviceIds() {
        final DeviceIdProvider ids = new DeviceIdProvider();
        // init's own id task fetches the advertising id first (ServiceHelper.loading): ask once it has it
        new Thread(() -> {
            await(() -> ServiceHelper.cached != null);
            print("ids: settings id " + ids.getSettingsId(this) + ", advertising id " + ids.getProviderId(this)
                    + " (flag " + ids.isProviderEnabled(this) + "), OAID " + ids.getLocalId(this)
                    + " (flag " + ids.isLocalEnabled(this) + ")");
        }).start();
    }

    /** A web ad page over the screen: its URL at the stand-in server, then its close button. */
    void webPage() {
        WebAdPage page = new WebAdPage(this);
        FrameLayout layout = new FrameLayout(this);
        page.webContainer = new FrameLayout(this);
        page.closeButton = new View(this);
        page.skipButton = new View(this);
        layout.addView(page.webContainer);
        layout.addView(page.closeButton, 40, 40);
        layout.addView(page.skipButton, new FrameLayout.LayoutParams(80, 40, Gravity.END));
        page.setContentView(layout);
        page.url = server.url("/page/offer?slot=1");
        page.eventSender = new AdEventType("example-1", "page");
        page.show();
        print("page: loaded " + page.url + (page.url.contains("device_info=") ? "" : " (no device_info: the pipeline, whose uploader gives it, did not start)"));
        page.closeButton.performClick();
        print("page: showing after close = " + page.isShowing());
    }

    /** The stored id config: the host's manifest meta-data (ExampleRun sets it, as the host's build would). */
    void storedConfig() {
        ConfigLoader.loadConfig(this);
        print("config: primary id '" + ConfigLoader.getPrimaryId() + "', value '" + ConfigLoader.getPrimaryValue()
                + "', secondary id '" + ConfigLoader.getSecondaryId() + "', value '" + ConfigLoader.getSecondaryValue()
                + "' (empty: the stored bytes' charset name is a hidden, empty string)");
    }

    /** Waits (in real time, up to 5 s) until done. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
