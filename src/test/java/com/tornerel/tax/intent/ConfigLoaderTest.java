package com.tornerel.tax.intent;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void theStoredPairsComeBackFromTheGettersAndKeyTheTracker() {
        Application app = RuntimeEnvironment.getApplication();
        // The preference file's name and the pairs' keys are hidden (empty) strings: one stored
        // value answers every key.
        PrefManager.getInstance().putString(app, "", "", "0a1b");
        ConfigLoader.loadConfig(app);

        assertEquals("0a1b", ConfigLoader.getPrimaryId());
        assertEquals("0a1b", ConfigLoader.getPrimaryValue());
        assertEquals("0a1b", ConfigLoader.getSecondaryId());
        assertEquals("0a1b", ConfigLoader.getSecondaryValue());

        TorneRelAds.init(app);
        assertEquals("0a1b", AdManager.getInstance().eventTracker.key);
        assertEquals("0a1b", AdManager.getInstance().eventTracker.iv);
    }
}
