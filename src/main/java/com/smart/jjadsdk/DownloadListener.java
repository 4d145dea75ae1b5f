package com.smart.jjadsdk;

/**
 * Download callbacks from an ad view. The url identifies the same download in both calls.
 */
public interface DownloadListener {

    void onDownloadStarted(String url, String mimetype);

    void onDownloadFinished(String url,String saveFilePath);

}
