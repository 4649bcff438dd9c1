package com.lannevel.adx.sdk;

/**
 * Download progress listener for download ads.
 */
public interface LiquidAdDownloadListener {

    void onDownloadStart(String url);
}
