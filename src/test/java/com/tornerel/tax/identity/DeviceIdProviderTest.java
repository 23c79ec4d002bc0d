package com.tornerel.tax.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.tornerel.tax.intent.service.ServiceHelper;
import com.tornerel.tax.oaid.OaidManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceIdProvider provider = new DeviceIdProvider();

    @Before
    public void setUp() {
        OaidManager.cachedInfo = null;
        ServiceHelper.cached = null;
    }

    // The vendor id service of a device: answers transaction 1 with the id, 2 with the flag.
    // Its package, action and interface token are hidden strings, so "" at run time.
    private void registerIdService(String id) {
        PackageInfo info = new PackageInfo();
        info.packageName = "";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent("");
        intent.setPackage("");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "";
        resolveInfo.serviceInfo.name = "IdService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolveInfo);
        Binder binder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString(id);
                } else {
                    reply.writeInt(1);
                }
                return true;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("", "IdService"), binder);
    }

    // Runs the call on a worker thread while this (main) thread lets the binding connect.
    private static <T> T offMain(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (int i = 0; i < 500 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void readsOaidThroughVendorService() throws Exception {
        // The manufacturer names are hidden strings (""): the first provider, ServiceOaidProvider, answers
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "");
        registerIdService("oaid-1");

        assertEquals("oaid-1", offMain(() -> provider.getLocalId(app)));
        assertTrue(provider.isLocalEnabled(app));
    }

    @Test
    public void unknownManufacturerHasNoProvider() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        registerIdService("oaid-2");

        assertEquals("", offMain(() -> provider.getLocalId(app)));
        assertFalse(provider.isLocalEnabled(app));
    }

    @Test
    public void advertisingIdReadOffMainThreadOnly() throws Exception {
        registerIdService("ad-id-1");

        // On the main thread fetchServiceIdInfo refuses, nothing is kept
        assertEquals("", provider.getProviderId(app));
        assertFalse(provider.isProviderEnabled(app));

        assertEquals("ad-id-1", offMain(() -> provider.getProviderId(app)));
        assertTrue(provider.isProviderEnabled(app));
    }
}
