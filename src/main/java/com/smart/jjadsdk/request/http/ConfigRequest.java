/*
 * Fetches the server's package-name list with a parameterless GET to the spot path taken from
 * string resources, and returns the raw body for the caller to parse.
 */
package com.smart.jjadsdk.request.http;

import android.content.Context;

import com.smart.jjadsdk.R;
import com.smart.jjadsdk.request.ApiException;
import com.smart.jjadsdk.request.UrlBuilder;

/**
 * 服务端下发的包名列表请求
 */
public class ConfigRequest
{

    private Context context;

    public ConfigRequest(Context context)
    {
        this.context = context;
    }

    /**
     * @return the answer as is: a JSON array of package names
     */
    public String requestConfig() throws ApiException
    {
        String url = UrlBuilder.buildUrl(context, context.getString(R.string.smart_ads_api_spot_path), null);
        // Errors pass through from HttpRequester unchanged.
        return HttpRequester.getInstance(context).get(url);
    }
}
