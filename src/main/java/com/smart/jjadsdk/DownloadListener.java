package com.smart.jjadsdk;

/**
 * Download callbacks from an ad view. The package name identifies the same app in both calls.
 */
public interface DownloadListener {

    void onDownloadStarted(String packageName, String appName);

    void onDownloadFinished(String packageName,String appName);

}
