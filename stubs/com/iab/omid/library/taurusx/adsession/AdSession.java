/*
 * Stand-in for the Open Measurement (viewability) SDK build that this ad SDK links
 * (com.iab.omid.library.taurusx), which no public repository serves. Only the types and members
 * the ad SDK calls; an ad session records its state (registered view, friendly obstructions,
 * started, events) so a run can read it. It measures nothing.
 */
package com.iab.omid.library.taurusx.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdSession {

    public View adView;
    public final List<View> obstructions = new ArrayList<>();
    public boolean started;
    // events in the order they occurred: "loaded", "impression", "bufferStart", ...
    public final List<String> events = new ArrayList<>();

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession();
    }

    public void registerAdView(View view) {
        adView = view;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        obstructions.add(view);
    }

    public void start() {
        started = true;
    }

    public void finish() {
    }
}
