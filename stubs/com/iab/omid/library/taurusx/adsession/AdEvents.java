/*
 * Stand-in for the Open Measurement (viewability) SDK build that this ad SDK links
 * (com.iab.omid.library.taurusx), which no public repository serves. Only the types and members
 * the ad SDK calls; an ad session records its state (registered view, friendly obstructions,
 * started, events) so a run can read it. It measures nothing.
 */
package com.iab.omid.library.taurusx.adsession;

public class AdEvents {

    public final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        adSession.events.add("impression");
    }

    public void loaded() {
        adSession.events.add("loaded");
    }
}
