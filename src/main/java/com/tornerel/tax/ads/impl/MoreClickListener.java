package com.tornerel.tax.ads.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

// The "more" icon of a native ad: shows the ad's description in a dialog over the host Activity.
public class MoreClickListener implements View.OnClickListener {

    public final Context context;
    public final String description;

    public MoreClickListener(NativeWebAd ad, Context context, String description) {
        this.context = context;
        this.description = description;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(context).setMessage(description).show();
    }
}
