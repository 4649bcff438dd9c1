package com.lannevel.adx.sdk;

/**
 * Notified when a download ad starts its download.
 */
public interface LiquidAdDownloadListener {

    /**
     * url is the bid's link. AdUtils.adClick calls this only for download actions, after reporting
     * the click and before opening that link.
     */
    void onDownloadStart(String url);
}
