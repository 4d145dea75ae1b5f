/*
 * Builds request URLs by joining the base host, a path, encoded common device parameters and
 * optional extra parameters. The host is chosen by test mode. Common and extra pairs both go
 * through encodeParams, which drops empty values before URL-encoding.
 */
package com.smart.jjadsdk.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.base.ServerUrls;
import com.smart.jjadsdk.common.util.DisplayUtils;
import com.smart.jjadsdk.debug.EnvironmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder
{

    /**
     * Nothing is inserted between uri and the common parameters, so any "?" must come from uri.
     */
    public static String buildUrl(Context context, String uri, List<NameValuePair> nvps)
    {
        // 1.host
        String initUrl = resolveBaseUrl();

        // 2.uri
        initUrl += uri;

        // 3.common params
        initUrl += buildCommonParams(context);

        // 4.personality params
        if (nvps != null && nvps.size() > 0) {
            initUrl = initUrl + "&"
                    + encodeParams(nvps, "utf-8");
        }

        // 5.return url
        return initUrl;
    }

    private static String buildCommonParams(Context context)
    {
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("dn", DisplayUtils.getDeviceName()));
        headers.add(new BasicNameValuePair("d", String.valueOf(Build.VERSION.SDK_INT)));
        headers.add(new BasicNameValuePair("ch", DeviceInfo.getChannel(context)));
        headers.add(new BasicNameValuePair("lan", Locale.getDefault().getLanguage()));
        headers.add(new BasicNameValuePair("mcc", DeviceInfo.getMcc(context)));
        headers.add(new BasicNameValuePair("f", String.valueOf(8020000)));
        return encodeParams(headers, "utf-8");
    }

    /**
     * Skips null pairs and pairs with null or empty values. For example, [dn=Pixel 5, ch=""]
     * becomes "dn=Pixel+5", because URLEncodedUtils.format joins pairs with "&" and form-encodes
     * spaces as "+".
     */
    private static String encodeParams(List<? extends NameValuePair> headers, String charset)
    {
        List<NameValuePair> nvps = new ArrayList<>();
        if (headers != null) {
            for (NameValuePair p : headers) {
                if (p == null) {
                    continue;
                }
                if (!TextUtils.isEmpty(p.getValue())) {
                    nvps.add(p);
                }
            }
        }
        return URLEncodedUtils.format(nvps, "utf-8");
    }

    /**
     * With proxySetAddr empty, the host depends only on EnvironmentUtils.isTestMode().
     */
    private static String resolveBaseUrl() {

        String proxySetAddr = "";

        if (!TextUtils.isEmpty(proxySetAddr)) {
            return proxySetAddr;
        }

        if (EnvironmentUtils.isTestMode()) {
            return ServerUrls.DEBUG_URL;
        } else {
            return ServerUrls.RELEASE_URL;
        }
    }
}
