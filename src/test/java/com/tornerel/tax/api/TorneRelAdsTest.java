package com.tornerel.tax.api;

import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorneRelAdsTest {

    @Test
    public void initKeepsTheApplicationContext() {
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAds.init(app);
        assertSame(app, TorneRelAds.getContext());
    }
}
