/*
 * Sets up Open Measurement for a native ad; bindViews in NativeWebAd posts it to the main thread.
 * It creates the session from the ad's response, stores the session and its events object on the
 * ad, registers the container, marks the given views as friendly obstructions, starts the session
 * and signals loaded. Any failure is only logged.
 */
package com.tornerel.tax.ads.impl;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.tornerel.tax.ads.OmidHelper;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.CipherUtil;

import java.util.ArrayList;

public class AdSessionStarter implements Runnable {

    public final NativeWebAd ad;
    public final ViewGroup container;
    public final ArrayList<View> friendlyViews;

    public AdSessionStarter(NativeWebAd ad, ViewGroup container, ArrayList<View> friendlyViews) {
        this.ad = ad;
        this.container = container;
        this.friendlyViews = friendlyViews;
    }

    @Override
    public void run() {
        try {
            // When the helper returns null, the ad's session is left null and no events,
            // registration or start follow.
            ad.adSession = OmidHelper.createAdSession(TorneRelAds.getContext(),
                                                      null,
                                                      CreativeType.NATIVE_DISPLAY, ad.response);
            if (ad.adSession != null) {
                ad.adEvents = AdEvents.createAdEvents(ad.adSession);

                ad.adSession.registerAdView(container);

                if (friendlyViews != null) {
                    for (View view : friendlyViews) {
                        if (view != null) {
                            // Null entries are skipped rather than aborting the setup.
                            ad.adSession.addFriendlyObstruction(view, FriendlyObstructionPurpose.OTHER, null);
                        }
                    }
                }

                // The view is registered and the obstructions are added before start, and loaded
                // is sent only after start.
                ad.adSession.start();
                if (ad.adEvents != null) {
                    ad.adEvents.loaded();
                }
            }
        } catch (Throwable t) {
            Log.d(CipherUtil.decrypt(new byte[]{}, new byte[]{}), CipherUtil.decrypt(new byte[]{}, new byte[]{-102, 61}), t);
        }
    }
}
