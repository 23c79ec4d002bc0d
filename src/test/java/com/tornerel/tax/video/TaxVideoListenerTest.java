package com.tornerel.tax.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.tornerel.tax.ad.load.VastAdLoader;
import com.tornerel.tax.ad.load.VastAdLoaderTest;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.intent.cache.DiskCacheManager;
import com.tornerel.tax.stub.AdServiceStub;
import com.tornerel.tax.ui.TaxVideoActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaxVideoListenerTest {

    private AdServiceStub server;
    private VastAdLoaderTest.Recorder recorder;
    private TaxVideoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        TorneRelAds.init(RuntimeEnvironment.getApplication());
        DiskCacheManager.cache = null;
        recorder = new VastAdLoaderTest.Recorder();
        VastAdLoader loader = VastAdLoaderTest.load(server, recorder);
        activity = Robolectric.buildActivity(TaxVideoActivity.class, VastAdLoaderTest.open(loader, 30000)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void skipComesOnlyAfterTheSkipSecondsHaveWhollyPassed() {
        // skip after 5 s, compared in whole seconds: not at 5.9 s, yes from 6 s
        shadowOf(Looper.getMainLooper()).idleFor(5900, TimeUnit.MILLISECONDS);
        assertEquals("24s", activity.countdownText.getText().toString());
        assertEquals(View.GONE, activity.skipButton.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.skipButton.getVisibility());
        assertEquals("23s", activity.countdownText.getText().toString());
    }

    @Test
    public void theRewardAnswerReachesTheAdListenerAtTheEnd() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
        for (int i = 0; i < 200 && !recorder.calls.contains("reward"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(recorder.calls.toString(), recorder.calls.contains("videoEnd"));
        // one reward answer: only the check at the end carries the reward listener, not the PLAY_* reports
        assertEquals(recorder.calls.toString(), 1, recorder.calls.stream().filter("reward"::equals).count());
    }
}
