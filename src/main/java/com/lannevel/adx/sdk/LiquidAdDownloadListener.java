package com.lannevel.adx.sdk;

/**
 * 下载类广告的下载进度监听。
 */
public interface LiquidAdDownloadListener {

    void onDownloadStart(String url);
}
