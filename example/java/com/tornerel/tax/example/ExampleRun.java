package com.tornerel.tax.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.os.Bundle;
import android.util.Base64;

import com.tornerel.tax.intent.ConfigLoader;
import com.tornerel.tax.stub.AdServiceStub;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the example: Robolectric plays the device that hosts HostActivity.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    public static void main(String[] args) throws Exception {
        HostActivity.server = new AdServiceStub();
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(f -> System.out.println("[example] failed: " + f.getTrace()));
        HostActivity.server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's id service (advertising id and OAID): a binder that answers transaction 1 with
     * the id and 2 with the flag. Its package, action and the manufacturer names the SDK looks for
     * are hidden (empty) strings, so the device here is made by "".
     */
    static void registerIdService() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "");
        PackageInfo info = new PackageInfo();
        info.packageName = "";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent("").setPackage("");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "";
        resolveInfo.serviceInfo.name = "IdService";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("", "IdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        data.enforceInterface("");
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString("device-id-0001");
                        } else {
                            reply.writeInt(1);
                        }
                        return true;
                    }
                });
    }

    /** The host app's manifest meta-data: its stored id config, base64 JSON, under the SDK's (hidden, empty) key. */
    static void storeConfig() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(ConfigLoader.storedConfigKey, Base64.encodeToString("{\"\":\"example-id\"}".getBytes(), Base64.NO_WRAP));
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void run() throws Exception {
        // The sandbox loads its own HostActivity class: give that one the server too.
        HostActivity.server = new AdServiceStub();
        // The device's video player: Robolectric's media player shadow plays any file for 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        registerIdService();
        storeConfig();
        Robolectric.buildActivity(HostActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // 10 s of device time: posted work runs, and the video ad screens the SDK starts are created.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent started;
            while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started.getComponent() == null || !started.getComponent().getClassName().matches(".*\\.ui\\.(TaxVideo|AppOpenAd)Activity")) {
                    continue;
                }
                HostActivity.print("device: started " + started.getComponent().getShortClassName());
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            }
        }
    }
}
