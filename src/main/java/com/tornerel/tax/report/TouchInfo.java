/*
 * Holds the timing and input-device details of one touch, which AdEventType.reportTouchEvent
 * copies into its click payload and logs through toString. setDevice fills deviceId and deviceName
 * from the event's InputDevice and keeps the defaults of -1 and an empty name when the event has
 * no device. Callers set the four time fields directly.
 */
package com.tornerel.tax.report;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.tornerel.tax.CipherUtil;

public class TouchInfo {
    public long eventTime;
    public long downTime;
    public long downTimestamp;
    public long upTimestamp;
    /**
     * Stays -1 when setDevice was never called or found no device.
     */
    public int deviceId = -1;
    public String deviceName = "";


    public void setDevice(MotionEvent motionEvent) {
        InputDevice device = motionEvent.getDevice();
        if (device != null) {
            this.deviceId = device.getId();
            this.deviceName = device.getName();
        }
    }

    @Override
    public String toString() {
        // Joins each field after a label string from CipherUtil.StringDecryptor.decrypt, then
        // closes with a quote and a brace.
        return CipherUtil.StringDecryptor.decrypt(
                new byte[]{},
                new byte[]{}
        ) + eventTime +
                CipherUtil.StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{}
                ) + downTime +
                CipherUtil.StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{}
                ) + downTimestamp +
                CipherUtil.StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{}
                ) + upTimestamp +
                CipherUtil.StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{}
                ) + deviceId +
                CipherUtil.StringDecryptor.decrypt(
                        new byte[]{},
                        new byte[]{-128,31}
                ) + deviceName + '\'' +
                '}';
    }

}
