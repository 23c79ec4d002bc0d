package com.tornerel.tax.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tornerel.tax.api.TorneRelAds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void forgetSettings() {
        RemoteConfig.configJson = null;
    }

    @Test
    public void lookupsWalkNestedKeysAndFallBackToDefaults() throws Exception {
        // The key separator is a hidden (empty) string, so each character of a key is one level.
        RemoteConfig.configJson = new JSONObject("{\"a\":{\"b\":7,\"c\":\"x\",\"f\":0.25}}");
        assertEquals(Integer.valueOf(7), RemoteConfig.getValue("ab", 0));
        assertEquals(Long.valueOf(7), RemoteConfig.getValue("ab", 0L));
        assertEquals("x", RemoteConfig.getValue("ac", ""));
        assertEquals(0.25f, RemoteConfig.getValue("af", 1f), 0f);
        assertEquals(Integer.valueOf(5), RemoteConfig.getValue("ad", 5));
    }

    @Test
    public void theSettingsPathIsTheFilesFolderSoNoSettingsAreRead() {
        Application app = RuntimeEnvironment.getApplication();
        TorneRelAds.init(app);
        // The settings folder and file names are hidden (empty) strings.
        assertEquals(app.getFilesDir().getAbsolutePath(), RemoteConfig.getConfigPath());
    }
}
