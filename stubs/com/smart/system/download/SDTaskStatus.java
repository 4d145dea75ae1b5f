// Stand-in for the maker's download library (com.smart.system.download, not served): the state of one task.
package com.smart.system.download;

public class SDTaskStatus {

    /** 1 waiting, 2 running, 4 paused, 8 finished, 16 failed */
    private final int downloadStatus;

    SDTaskStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }
}
