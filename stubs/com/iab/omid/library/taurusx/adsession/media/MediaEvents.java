/*
 * Stand-in for the Open Measurement (viewability) SDK build that this ad SDK links
 * (com.iab.omid.library.taurusx), which no public repository serves. Only the types and members
 * the ad SDK calls; an ad session records its state (registered view, friendly obstructions,
 * started, events) so a run can read it. It measures nothing.
 */
package com.iab.omid.library.taurusx.adsession.media;

import com.iab.omid.library.taurusx.adsession.AdSession;

public class MediaEvents {

    public final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    public void bufferStart() {
        adSession.events.add("bufferStart");
    }

    public void bufferFinish() {
        adSession.events.add("bufferFinish");
    }
}
