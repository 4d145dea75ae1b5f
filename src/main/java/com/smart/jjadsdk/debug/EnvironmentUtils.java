/*
 * Reports test mode when a marker file exists under the external storage path that DeviceInfo
 * supplies.
 */
package com.smart.jjadsdk.debug;

import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.file.FileUtils;

public class EnvironmentUtils {
    /**
     * 是否为测试状态
     */
    public static boolean isTestMode() {
        return FileUtils.exists(DeviceInfo.getExternalStoragePath() + "Smart_System_Environment_Config/Smart_Advertisement_Sdk_test");
    }
}
