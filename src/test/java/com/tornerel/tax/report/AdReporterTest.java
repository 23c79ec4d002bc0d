package com.tornerel.tax.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornerel.tax.ad.load.AdLoadListener;
import com.tornerel.tax.ads.RewardVerifyListener;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.intent.FileUtil;
import com.tornerel.tax.stub.AdServiceStub;
import com.tornerel.tax.ui.TaxVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {

    private AdServiceStub server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        app = RuntimeEnvironment.getApplication();
        TorneRelAds.init(app);
        ReportCache.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trackingHitReachesTheServer() throws Exception {
        AdReporter.trackUrls(app, Collections.singletonList(server.url("/track/impression")), "req-1");

        await(() -> server.hitsTo("/track/impression").size() == 1);
        assertEquals("GET", server.hits.get(0).method);
    }

    @Test
    public void failedTrackIsCachedAndTheRetryStopsAtTheNetworkCheck() throws Exception {
        ReportCache cache = ReportCache.getInstance(app);
        server.setStatus(500);
        AdReporter.trackUrls(app, Collections.singletonList(server.url("/track/click")), "req-2");
        await(() -> cached(cache).size() == 1);
        // The tracking record's keys are hidden (empty) strings, so only the last value stands.
        assertEquals("{\"\":\"req-2\"}", cached(cache).get(0));

        server.setStatus(200);
        AdReporter.trackUrls(app, Collections.singletonList(server.url("/track/click")), "req-2");
        await(() -> cache.lastRetryTime > 0 && cache.retryExecutor == null);

        // The network check asks for a hidden (empty) service name: the retry sends nothing.
        assertEquals(2, server.hitsTo("/track/click").size());
        assertEquals(1, cached(cache).size());
    }

    @Test
    public void rewardCheckAnswerInvalidReachesOnAdRewardFailed() throws Exception {
        // the stand-in answers {"is_valid": false} for a video that did not play
        assertEquals("[failed]", checkReward(server.url("/reward/check")).toString());
    }

    @Test
    public void aRewardAnswerThatIsNoJsonFailsTheReward() throws Exception {
        server.setResponse("ok");
        assertEquals("[failed]", checkReward(server.url("/check")).toString());
    }

    private List<String> checkReward(String url) throws Exception {
        final List<String> calls = new ArrayList<>();
        TaxVideoActivity activity = new TaxVideoActivity();
        activity.adListener = new AdLoadListener() {
            @Override
            public void onAdReward() {
                calls.add("reward");
            }

            @Override
            public void onAdRewardFailed() {
                calls.add("failed");
            }
        };
        JSONObject extras = new JSONObject().put("totalDuration", 0);
        AdReporter.reportEventWithExtras(app, url, "req-3", 0,
                new AdConfigResponse(), extras, new RewardVerifyListener(activity));

        await(() -> calls.size() == 1);
        ShadowLooper.idleMainLooper();
        return calls;
    }

    private static List<String> cached(ReportCache cache) {
        List<String> out = new ArrayList<>();
        for (File file : cache.cacheDir.listFiles()) {
            if (file.isFile()) {
                out.add(FileUtil.readFileText(file));
            }
        }
        return out;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.call());
    }
}
