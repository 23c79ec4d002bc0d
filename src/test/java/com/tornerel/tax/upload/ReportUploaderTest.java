package com.tornerel.tax.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornerel.tax.api.TorneRelAdsTest;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.http.HttpClient;
import com.tornerel.tax.stub.AdServiceStub;
import com.tornerel.tax.tracking.EventTracker;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {

    @Test
    public void queuedEventsAreNotReadBackFromTheHiddenTableAndTheUploadIsRescheduled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAdsTest.prepareStore(app);
        EventTracker tracker = new EventTracker();
        RemoteConfig.initialize(app, tracker);
        for (int i = 0; i < 3; i++) {
            tracker.track(new JSONObject().put("n", i));
        }
        TorneRelAdsTest.waitForCount(tracker, 3);
        AdServiceStub server = new AdServiceStub();
        ReportUploader uploader = tracker.reportUploader;
        uploader.handler.removeMessages(1);

        uploader.upload(server.url("/upload"), true);

        assertEquals(0, uploader.lastUploadTime);
        assertTrue(uploader.handler.hasMessages(1));
        assertTrue(server.hits.isEmpty());
        server.stop();
    }

    @Test
    public void thePostAnswersSuccessOnlyForNoContent() throws Exception {
        AdServiceStub server = new AdServiceStub();
        assertEquals(true, post(server, 204));
        assertEquals(false, post(server, 500));
        // A 200 body is read with a hidden (empty) charset name, which fails.
        assertEquals(false, post(server, 200));
        assertEquals(3, server.hitsTo("/upload").size());
        server.stop();
    }

    private static Boolean post(AdServiceStub server, int status) throws InterruptedException {
        server.setStatus(status);
        BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);
        HttpClient.post(server.url("/upload"), null, new byte[]{1, 2, 3}, 5,
                new ReportUploader.ResultListener(null, result::add));
        return result.poll(10, TimeUnit.SECONDS);
    }
}
