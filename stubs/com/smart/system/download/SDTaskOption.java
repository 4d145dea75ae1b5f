// Stand-in for the maker's download library (com.smart.system.download, not served): the options of one task.
package com.smart.system.download;

public class SDTaskOption {

    final String url;
    boolean needToast;
    boolean needNormalInstall;

    /** The second argument (show in the notification bar) has no effect here: this stand-in shows no notification. */
    public SDTaskOption(String url, boolean showNotification) {
        this.url = url;
    }

    /** Toasts when the task starts and when it fails. */
    public void setNeedToast(boolean needToast) {
        this.needToast = needToast;
    }

    /** Starts the install of the file as soon as it has arrived. */
    public void setNeedNormalInstall(boolean needNormalInstall) {
        this.needNormalInstall = needNormalInstall;
    }

    /** No effect here: this stand-in cannot tell when an install is over. */
    public void setDeleteAfterInstall(boolean deleteAfterInstall) {
    }

    /** No effect here: an app without system rights cannot install silently. */
    public void setNeedSilentInstall(boolean needSilentInstall) {
    }
}
