package com.tornerel.tax.video.web;

import android.app.Activity;
import android.app.Dialog;

/**
 * A full-screen page (a dialog) shown over the host activity; closePage dismisses it.
 */
public class BaseAdPage extends Dialog {
    public Activity hostActivity;

    public BaseAdPage(Activity context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        hostActivity = context;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public void closePage() {
        dismiss();
    }
}
