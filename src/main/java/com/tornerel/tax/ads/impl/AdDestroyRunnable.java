package com.tornerel.tax.ads.impl;

import android.util.Log;

import com.tornerel.tax.crypto.CipherUtil;

// Destroys a native ad whose container is no longer visible: finishes its OM session.
public class AdDestroyRunnable implements Runnable {

    public final NativeWebAd ad;

    public AdDestroyRunnable(NativeWebAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        try {
            if (ad.adSession != null) {
                ad.adSession.finish();
                ad.adSession = null;
            }
        } catch (Throwable t) {
            Log.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), "destroy failed", t);
        }
    }
}
