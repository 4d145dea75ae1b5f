/*
 * Supplies the http.agent system property as User-Agent, or an empty string when it is unset.
 */
package com.smart.jjadsdk.common.util;

import android.content.Context;

/**
 * 请求使用的 User-Agent
 */
public class UserAgentUtils {

    public static String getUserAgent(Context context) {
        String ua = System.getProperty("http.agent");
        return ua != null ? ua : "";
    }
}
