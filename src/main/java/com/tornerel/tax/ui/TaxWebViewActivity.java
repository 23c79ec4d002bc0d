package com.tornerel.tax.ui;

import com.tornerel.tax.CipherUtil;
import com.tornerel.tax.intent.store.PlacementStore;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

/**
 * 广告落地页：AbstractWebAd.openLandingPage 打开，用 WebView 加载传入的 URL；
 * 关闭时释放 PlacementStore 里为它保存的广告配置
 */
public class TaxWebViewActivity extends TaxBrowserActivity {

    public String placementKey;

    // 与 AbstractWebAd.openLandingPage 放入时同样的 key
    @Override
    protected String readUrl() {
        placementKey = getIntent().getStringExtra(
            CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        return getIntent().getStringExtra(
            CipherUtil.StringDecryptor.decrypt(new byte[]{}, new byte[]{73, 109}));
    }

    @Override
    protected void onDestroy() {
        PlacementStore.instance().remove(placementKey);
        super.onDestroy();
    }
}
