package com.tornerel.tax.ad.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.response.AdConfigResponse;
import com.tornerel.tax.intent.ThreadUtil;
import com.tornerel.tax.intent.cache.DiskCacheManager;
import com.tornerel.tax.stub.AdServiceStub;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VastAdLoaderTest {

    /** Records the ad listener's calls. */
    public static class Recorder extends AdLoadListener {
        public final List<String> calls = new CopyOnWriteArrayList<>();
        public TorneRelAdError error;

        @Override public void onAdLoaded() { calls.add("loaded"); }
        @Override public void onAdLoadFailed(TorneRelAdError e) { error = e; calls.add("failed"); }
        @Override public void onAdVideoStart() { calls.add("videoStart"); }
        @Override public void onAdVideoEnd() { calls.add("videoEnd"); }
        @Override public void onAdReward() { calls.add("reward"); }
        @Override public void onAdRewardFailed() { calls.add("rewardFailed"); }
    }

    private AdServiceStub server;

    @Before
    public void setUp() throws Exception {
        server = new AdServiceStub();
        TorneRelAds.init(RuntimeEnvironment.getApplication());
        DiskCacheManager.cache = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A VAST ad whose media file and reports are at the stand-in server; skip after 5 s, countdown cap 5 s. */
    public static AdConfigResponse vastAd(AdServiceStub server) {
        AdConfigResponse ad = new AdConfigResponse();
        ad.adUnit = new AdConfigResponse.AdUnit();
        ad.adUnit.name = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\">" + server.url("/media/ad.mp4") + "</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        ad.adUnit.platform = server.url("/reward/video");
        ad.displayConfig = new AdConfigResponse.DisplayConfig();
        ad.displayConfig.switches = new AdConfigResponse.DisplayConfig.SwitchConfig();
        ad.displayConfig.switches.skipTimePrimary = 5000;
        ad.displayConfig.switches.allowSkip = true;
        ad.displayConfig.switches.maxDuration = 5000;
        ad.displayConfig.switches.volume = 1f;
        return ad;
    }

    public static VastAdLoader load(AdServiceStub server, Recorder recorder) throws Exception {
        server.setResponse("MEDIA-BYTES");
        VastAdLoader loader = new VastAdLoader("unit-video", vastAd(server));
        loader.listener = recorder;
        loader.load();
        for (int i = 0; i < 200 && recorder.calls.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loader;
    }

    /** Opens the loaded ad and returns the intent started, with the cached file given to the player shadow. */
    public static Intent open(VastAdLoader loader, int videoMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(loader.vastConfig.getDiskMediaFileUrl()),
                new ShadowMediaPlayer.MediaInfo(videoMs, 0));
        loader.openAdActivity();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void vastLoadCachesTheMediaFileAndOpensTheVideoActivity() throws Exception {
        Recorder recorder = new Recorder();
        VastAdLoader loader = load(server, recorder);

        assertEquals("[loaded]", recorder.calls.toString());
        File cached = new File(loader.vastConfig.getDiskMediaFileUrl());
        assertEquals("MEDIA-BYTES", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
        assertEquals("/media/ad.mp4", server.hits.get(0).path);
        assertEquals(TaxVideoActivity.class.getName(), open(loader, 30000).getComponent().getClassName());
    }

    @Test
    public void mediaThatCannotBeHadFailsWithADownloadError() throws Exception {
        server.setStatus(404);
        Recorder recorder = new Recorder();
        VastAdLoader loader = load(server, recorder);

        assertEquals("[failed]", recorder.calls.toString());
        assertEquals(TorneRelAdError.DOWNLOAD_ERROR, recorder.error.getCode());
        assertEquals("404", recorder.error.getMessage());
        assertNull(loader.vastConfig);
    }

    @Test
    public void aJournalLeftByAnEarlierRunFailsTheNextLoad() throws Exception {
        load(server, new Recorder());
        // a restart: the journal stays in the cache folder, and reading it back needs a hidden charset name
        DiskCacheManager.cache = null;
        Recorder recorder = new Recorder();
        load(server, recorder);

        assertEquals("[failed]", recorder.calls.toString());
        assertEquals(TorneRelAdError.DOWNLOAD_ERROR, recorder.error.getCode());
        assertTrue(ThreadUtil.workerHandler.getLooper().getThread().isAlive());
    }

    @Test
    public void appOpenAdCountsDownFromTheCapAndCloses() throws Exception {
        Recorder recorder = new Recorder();
        VastAdLoader loader = load(server, recorder);
        // the app-open format's name is a hidden string, empty at run time
        loader.adFormat = "";
        Intent intent = open(loader, 12500);
        assertEquals(AppOpenAdActivity.class.getName(), intent.getComponent().getClassName());

        AppOpenAdActivity activity = Robolectric.buildActivity(AppOpenAdActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5s", activity.countdownText.getText().toString());
        assertTrue(recorder.calls.contains("videoStart"));

        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }
}
