package com.tornerel.tax.api;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 原生广告的素材容器：宿主放入自己的布局，NativeWebAd.bindViews 在其中加入图片、隐私、更多和标签视图
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }
}
