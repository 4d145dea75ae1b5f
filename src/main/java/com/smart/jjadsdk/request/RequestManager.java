/*
 * Keeps one lazily created instance holding the application context. Each call builds a new
 * AdListRequest or ConfigRequest and passes back its result or its ApiException.
 */
package com.smart.jjadsdk.request;

import android.content.Context;

import com.smart.jjadsdk.request.model.AdItem;
import com.smart.jjadsdk.request.http.AdListRequest;
import com.smart.jjadsdk.request.http.ConfigRequest;

import java.util.List;

public class RequestManager
{
    private static RequestManager instance;

    private Context appContext;

    /**
     * Stores the application context, so a passed Activity is not held. The constructor is public,
     * so more instances can exist alongside the singleton.
     */
    public RequestManager(Context context)
    {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context)
    {
        if( instance==null)
        {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public List<AdItem> getAdList(String requestJson) throws ApiException
    {
        AdListRequest request = new AdListRequest(appContext.getApplicationContext() );
        // A fresh request object is built on every call.
        return request.requestAds( requestJson );
    }

    public String fetchConfig() throws ApiException
    {
        ConfigRequest request = new ConfigRequest(appContext.getApplicationContext());
        return request.requestConfig();
    }
}
