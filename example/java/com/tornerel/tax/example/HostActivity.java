package com.tornerel.tax.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.stub.AdServiceStub;

/**
 * Example host app: one Activity that starts the SDK, shows each ad kind from an ad response
 * it holds (its URLs at the local ad-service stand-in) and prints what came back.
 */
public class HostActivity extends Activity {

    static AdServiceStub server;
    FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);

        TorneRelAds.init(this);
        print("init: context kept = " + (TorneRelAds.getContext() != null));
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }
}
