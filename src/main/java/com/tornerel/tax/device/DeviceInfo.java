package com.tornerel.tax.device;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.tornerel.tax.common.AppUtils;
import com.tornerel.tax.intent.service.ServiceHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息：上报时填入的设备状态
 */
public class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    // 系统设置里的设备标识，读一次后保留
    public static String settingsId;

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getTotalStorage(Context context) {
        try {
            return new StatFs(context.getFilesDir().getAbsolutePath()).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFreeStorage(Context context) {
        try {
            return new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    public static boolean isWifiConnected(Context context) {
        try {
            return "wifi".equals(AppUtils.getNetworkType(context));
        } catch (Exception e) {
            return false;
        }
    }

    public static int getBatteryLevel(Context context) {
        try {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            return 0;
        }
    }

    // 广告标识服务的“限制广告跟踪”开关
    public static boolean isAdTrackingLimited(Context context) {
        return ServiceHelper.isEnabled(context);
    }

    public static boolean isNfcAvailable(Context context) {
        try {
            return NfcAdapter.getDefaultAdapter(context) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isBluetoothEnabled(Context context) {
        try {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            return bm.getAdapter() != null && bm.getAdapter().isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isHeadsetPlugged(Context context) {
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return am.isWiredHeadsetOn();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    // 初始化时采集一次的设备基本信息
    public static JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
            if (context != null) {
                info.put("package", context.getPackageName());
                info.put("density", AppUtils.getScreenDensity(context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
