package com.tornerel.tax.video.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.api.TorneRelAdsTest;
import com.tornerel.tax.report.AdEventType;
import com.tornerel.tax.stub.AdServiceStub;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebAdPageTest {

    AdServiceStub server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        Application app = RuntimeEnvironment.getApplication();
        // The pipeline's ReportUploader gives the device info (its store is made as in TorneRelAdsTest).
        TorneRelAdsTest.prepareStore(app);
        TorneRelAds.init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    WebAdPage show(String url) {
        WebAdPage page = new WebAdPage(activity);
        FrameLayout layout = new FrameLayout(activity);
        page.webContainer = new FrameLayout(activity);
        page.closeButton = new View(activity);
        page.skipButton = new View(activity);
        layout.addView(page.webContainer);
        layout.addView(page.closeButton);
        layout.addView(page.skipButton);
        page.setContentView(layout);
        page.url = url;
        page.eventSender = new AdEventType("request-1", "page");
        page.show();
        ShadowLooper.idleMainLooper();
        return page;
    }

    static String loadedUrl(WebAdPage page) {
        return shadowOf((WebView) page.webContainer.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void showLoadsTheUrlWithTheDeviceInfo() throws Exception {
        String url = server.url("/page");
        WebAdPage page = show(url);

        assertTrue(page.isShowing());
        assertEquals(page.url, loadedUrl(page));
        String prefix = url + "?device_info=";
        assertTrue(page.url, page.url.startsWith(prefix));
        // One query value: the device info JSON, URL-encoded. Its keys are hidden, so its one
        // value is the last one put, the device's country.
        JSONObject deviceInfo = new JSONObject(URLDecoder.decode(page.url.substring(prefix.length()), "UTF-8"));
        assertEquals("US", deviceInfo.getString(""));
        assertFalse(page.url.substring(prefix.length()).contains("&"));
    }

    @Test
    public void aUrlWithAQueryGetsTheDeviceInfoAfterAnAmpersand() {
        String url = server.url("/page?slot=1");
        WebAdPage page = show(url);

        assertTrue(page.url, page.url.startsWith(url + "&device_info="));
        assertEquals(page.url, loadedUrl(page));
    }

    @Test
    public void closeAndSkipButtonsCloseThePage() {
        WebAdPage page = show(server.url("/page"));

        page.closeButton.performClick();
        assertFalse(page.isShowing());
        page.show();
        page.skipButton.performClick();
        assertFalse(page.isShowing());
    }
}
