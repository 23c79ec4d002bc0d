package com.tornerel.tax.ad.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.FrameLayout;

import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.intent.IntentConfig;
import com.tornerel.tax.ui.TaxWebViewActivity;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickThroughTest {

    final Application app = RuntimeEnvironment.getApplication();

    WebViewAd ad(String pkg, String label) {
        AdConfigResponse placement = new AdConfigResponse();
        placement.adUnit = new AdConfigResponse.AdUnit();
        placement.adUnit.pkg = pkg;
        placement.adUnit.label = label;
        WebViewAd ad = new WebViewAd("unit-1", placement, new FrameLayout(app));
        ad.response = placement.adUnit;
        return ad;
    }

    @After
    public void reset() {
        IntentConfig.openInBrowser = false;
    }

    @Test
    public void clickUrlStartsAnActivityWithItsData() {
        assertTrue(ad(null, null).handleUrl(app, "http://127.0.0.1/click?id=7"));

        // the deep-link prefix is a hidden string (empty at run time): each click URL takes that branch
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("http://127.0.0.1/click?id=7"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openablePackageUrlOpensInTheInAppBrowser() {
        String pkg = "http://127.0.0.1/store/details?id=com.example.game";
        assertTrue(ad(pkg, null).handleUrl(app, "http://127.0.0.1/click"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TaxBrowserActivity.class.getName(), started.getComponent().getClassName());
        TaxBrowserActivity browser = Robolectric.buildActivity(TaxBrowserActivity.class, started).setup().get();
        assertEquals(pkg, shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void packageNotOpenableDispatchesTheLabelToTheStore() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);

        assertTrue(ad("com.example.game", "market://details?id=com.example.game")
                .handleUrl(app, "http://127.0.0.1/click"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.game"), started.getData());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void landingPageOpensInTaxWebViewActivityUnlessSetToTheBrowser() {
        ad(null, null).openLandingPage(app, "http://127.0.0.1/landing");
        assertEquals(TaxWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        IntentConfig.openInBrowser = true;
        ad(null, null).openLandingPage(app, "http://127.0.0.1/landing");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNull(started.getComponent());
        assertEquals(Uri.parse("http://127.0.0.1/landing"), started.getData());
    }
}
