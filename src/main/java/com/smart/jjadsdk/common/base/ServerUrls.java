/*
 * Holds the two ad server base URLs as mutable static strings.
 */
package com.smart.jjadsdk.common.base;

/**
 * 广告服务端地址。默认指向本机，运行或测试时可直接改写。
 */
public class ServerUrls {

    public static String DEBUG_URL = "http://localhost:8780/";

    public static String RELEASE_URL = "http://localhost:8780/";
}
