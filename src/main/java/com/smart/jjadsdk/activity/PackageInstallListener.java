/*
 * Callback that SmartAppPackageReceiver calls with each newly added package name.
 */
package com.smart.jjadsdk.activity;

/**
 * 应用安装监听
 */
public interface PackageInstallListener {

    void onPackageInstalled(String packageName);
}
