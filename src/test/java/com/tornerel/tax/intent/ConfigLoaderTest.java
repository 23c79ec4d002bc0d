package com.tornerel.tax.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.util.Base64;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.config.ConfigReader;
import com.tornerel.tax.core.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void startWithNothingStoredAnswersEmptyValues() {
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAds.init(app);

        assertEquals("", AdManager.getInstance().eventTracker.key);
        assertEquals("", AdManager.getInstance().eventTracker.iv);
        assertEquals("", ConfigLoader.getPrimaryId());
        assertEquals("", ConfigLoader.getSecondaryValue());
    }

    @Test
    public void aStoredConfigIsReadButItsCharsetIsHiddenSoNothingIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        String stored = Base64.encodeToString("{\"\":\"id-1\"}".getBytes(), Base64.NO_WRAP);
        Bundle metaData = new Bundle();
        metaData.putString(ConfigLoader.storedConfigKey, stored);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals(stored, ConfigReader.read(app, ConfigLoader.storedConfigKey));

        ConfigLoader.loadConfig(app);

        // The stored bytes are read with a hidden (empty) charset name: the JSON is never parsed.
        assertEquals("", ConfigLoader.getPrimaryId());
        assertEquals("", ConfigLoader.getPrimaryValue());
        assertEquals("", ConfigLoader.getSecondaryId());
        assertTrue(app.getSharedPreferences("", 0).getAll().isEmpty());
    }
}
