package com.tornerel.tax.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void intentUrlWithFallbackStartsTheAppThatResolvesIt() {
        ComponentName game = new ComponentName("com.example.game", "com.example.game.Level");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("game");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(host);

        assertTrue(IntentHelper.handleIntentUrl(host, webView,
                "intent://open/level1#Intent;scheme=game;S.browser_fallback_url=http%3A%2F%2F127.0.0.1%2Ffallback;end"));

        // the fallback extra's name is a hidden string (empty at run time): the fallback is not read
        assertNull(shadowOf(webView).getLastLoadedUrl());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Uri.parse("game://open/level1"), started.getData());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());
    }

    @Test
    public void urlNothingCanOpenStartsNothing() throws Exception {
        IntentHelper.dispatchUrl(app, "nothing://here");
        assertFalse(IntentHelper.handleIntentUrl(app, null, "intent://here#Intent;scheme=nothing;end"));
        try {
            IntentHelper.openUri(app, Uri.parse("nothing://here"));
            fail();
        } catch (IntentException expected) {
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
