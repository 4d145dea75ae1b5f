/*
 * Two mutable static host strings that stay empty until something assigns them.
 */
package com.smart.system.advertisement.cache.config;

/**
 * 广告配置服务地址，JJAdManager.init 时从字符串资源读取，运行或测试时可改写
 */
public class HostConfig {
    public static String domain = "";
    public static String testDomain = "";
}
