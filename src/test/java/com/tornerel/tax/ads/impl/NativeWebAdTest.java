package com.tornerel.tax.ads.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tornerel.tax.R;
import com.tornerel.tax.ad.load.AdLoadListener;
import com.tornerel.tax.ads.config.NativeAdContent;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.stub.AdServiceStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeWebAdTest {

    private AdServiceStub server;
    private FrameLayout root;
    private ImageView icon;
    private MediaView media;
    private View button;
    private NativeWebAd ad;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TorneRelAds.init(activity);
        root = new FrameLayout(activity);
        icon = new ImageView(activity);
        media = new MediaView(activity);
        button = new View(activity);
        root.addView(icon, 40, 40);
        root.addView(media, 300, 200);
        root.addView(button, 100, 40);
        activity.setContentView(root);

        // Hidden (empty) keys: every key of the response reads one value, here the display object
        // {"": 0} (impression at the first check); the content's keys are empty too, so {"": url}
        // gives every content field that url.
        AdConfigResponse response = AdConfigResponse.fromJson(
                new JSONObject().put("", new JSONObject().put("", new JSONObject().put("", 0))));
        response.adUnit.name = new JSONObject().put("", server.url("/native/img")).toString();
        response.adUnit.impressionUrls.add(server.url("/native/imp"));
        response.adUnit.trackingUrls.add(server.url("/native/click?x=__DOWN_X__"));
        response.adUnit.platform = server.url("/native/report");
        response.adUnit.extra = new AdConfigResponse.AdUnit.AdExtra();
        response.adUnit.extra.description = "About this ad";
        ad = new NativeWebAd("native-1", response);
        ad.listener = new AdLoadListener() {
            @Override public void onAdLoaded() { calls.add("loaded"); }
            @Override public void onAdImpression() { calls.add("impression"); }
            @Override public void onAdClicked() { calls.add("clicked"); }
        };
        ad.load();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bindAndShow() throws Exception {
        ad.bindViews(root, icon, media, Collections.singletonList(button), ad.content);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> server.hitsTo("/native/imp").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsBindsTracksTheImpressionAndIsDestroyedWhenHidden() throws Exception {
        bindAndShow();

        assertEquals("[loaded, impression]", calls.toString());
        assertEquals(server.url("/native/img"), icon.getTag());
        assertEquals(3, media.getChildCount());
        assertEquals(server.url("/native/img"), media.getChildAt(0).getTag());
        assertEquals(R.drawable.tornerel_ic_privacy, shadowOf(((ImageView) media.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tornerel_ic_more, shadowOf(((ImageView) media.getChildAt(2)).getDrawable()).getCreatedFromResId());
        await(() -> server.hitsTo("/native/img").size() == 2);
        assertEquals(root, ad.adSession.adView);
        assertTrue(ad.adSession.obstructions.contains(button));
        assertEquals("[loaded, impression]", ad.adSession.events.toString());

        root.setVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> ad.destroyed);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ad.adSession);
    }

    @Test
    public void aTapOnAClickViewTracksTheClickWithItsTouchRecord() throws Exception {
        bindAndShow();

        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 7, 9, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 8, 9, 0));

        await(() -> server.hitsTo("/native/click").size() == 1);
        assertEquals("x=7", server.hitsTo("/native/click").get(0).query);
        await(() -> server.hitsTo("/native/report").size() == 3);
        assertEquals("[loaded, impression, clicked]", calls.toString());
        assertEquals(now + 60, ad.touchData.eventTime);
        assertEquals("100", ad.reportData.width);
    }

    @Test
    public void contentThatIsNotThisAdsBindsNothing() throws Exception {
        ad.bindViews(root, icon, media, Collections.singletonList(button), new NativeAdContent());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 7, 9, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 7, 9, 0));
        assertEquals(0, media.getChildCount());
        assertNull(icon.getTag());
        assertNull(ad.adSession);
        assertEquals("[loaded]", calls.toString());
    }

    // The label's colour is a hidden (empty) string: Color.parseColor("") throws, so with the label
    // switched on bindViews stops there, before the OM session and the touch listeners.
    @Test(expected = StringIndexOutOfBoundsException.class)
    public void theLabelStopsOnItsHiddenColour() {
        ad.placement.displayConfig.switches.clickable = true;
        ad.bindViews(root, icon, media, Collections.singletonList(button), ad.content);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
