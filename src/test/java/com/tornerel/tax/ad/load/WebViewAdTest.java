package com.tornerel.tax.ad.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.stub.AdServiceStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebViewAdTest {

    private AdServiceStub server;
    private Activity activity;
    private FrameLayout container;
    private final List<String> calls = new ArrayList<>();

    private final AdLoadListener listener = new AdLoadListener() {
        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdLoadFailed(TorneRelAdError error) { calls.add("failed " + error.getCode()); }
        @Override public void onAdImpression() { calls.add("impression"); }
        @Override public void onAdClicked() { calls.add("clicked"); }
        @Override public void onAdClosed() { calls.add("closed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorneRelAds.init(activity.getApplication());
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The response's keys are hidden (empty) strings, so every key reads the same value: here the
    // limits object {"": 0} gives the percent 0 and expireSeconds 0, and a limits value that is no
    // object gives RemoteConfig's defaults. The markup and the URLs, whose keys are hidden too, are
    // set as a host holding them would.
    private WebViewAd load(Object limits, int width, int height) throws Exception {
        AdConfigResponse response = AdConfigResponse.fromJson(
                new JSONObject().put("", new JSONObject().put("", limits)));
        response.adUnit.name = "<html><body>ad</body></html>";
        response.adUnit.impressionUrls.add(server.url("/imp"));
        response.adUnit.trackingUrls.add(server.url("/click?x=__DOWN_X__"));
        response.adUnit.platform = server.url("/report");
        WebViewAd ad = new WebViewAd("unit-1", response, container);
        ad.listener = listener;
        ad.width = width;
        ad.height = height;
        ad.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ad;
    }

    @Test
    public void loadsTracksTheImpressionAtOnceAndTracksAClick() throws Exception {
        WebViewAd ad = load(new JSONObject().put("", 0), 0, 0);

        await(() -> server.hitsTo("/imp").size() == 1);
        assertEquals("[loaded, impression]", calls.toString());
        assertTrue(ad.adSession.started);

        long now = SystemClock.uptimeMillis();
        ad.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 7, 9, 0));
        ad.webView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 7, 9, 0));
        await(() -> server.hitsTo("/click").size() == 1);
        assertEquals("x=7", server.hitsTo("/click").get(0).query);
        assertEquals("[loaded, impression, clicked]", calls.toString());
    }

    @Test
    public void responseWithoutAnAdUnitFailsWithAParseError() throws Exception {
        WebViewAd ad = new WebViewAd("unit-1", AdConfigResponse.fromJson(new JSONObject()), container);
        ad.listener = listener;
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[failed " + TorneRelAdError.PARSE_ERROR + "]", calls.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void withoutLimitsACoveredAdHoldsTheImpressionUntilVisibleForASecond() throws Exception {
        load(JSONObject.NULL, 0, 0);
        View cover = new View(activity);
        cover.setBackgroundColor(Color.BLACK);
        ((FrameLayout) container.getParent()).addView(cover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[loaded]", calls.toString());

        ((FrameLayout) container.getParent()).removeView(cover);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.hitsTo("/imp").size() == 1);
        assertEquals("[loaded, impression]", calls.toString());
    }

    // The ad's size is in dp: 100 x 50 dp are 300 x 150 px here, of which the clipped container shows 150.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void onADenseScreenAMostlyClippedAdIsNotVisible() throws Exception {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 160);
        params.leftMargin = -250;
        container.setLayoutParams(params);
        load(JSONObject.NULL, 100, 50);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[loaded, closed]", calls.toString());
    }

    // The response's keys are hidden: an ad unit value that is no object holds no video object.
    @Test
    public void anAdUnitWithoutItsVideoObjectStillParses() throws Exception {
        assertNotNull(AdConfigResponse.fromJson(new JSONObject().put("", 1)).adUnit);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
