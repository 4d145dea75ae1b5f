/*
 * Performs blocking HTTP GET requests through HttpURLConnection and returns the body as text. A
 * single process-wide instance keeps the application context, which is used only to get the
 * User-Agent. Each call blocks the calling thread until the body is read or a timeout fires.
 */
package com.smart.jjadsdk.request.http;

import android.content.Context;

import com.smart.jjadsdk.common.util.UserAgentUtils;
import com.smart.jjadsdk.request.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET 请求
 */
public class HttpRequester
{

    private static HttpRequester instance;

    private Context appContext;

    private HttpRequester(Context context)
    {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized HttpRequester getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new HttpRequester(context);
        }
        return instance;
    }

    /**
     * Returns the body as UTF-8 text. A status other than 200 or a failed connection throws
     * ApiException with the status (or -1) as its code.
     */
    public String get(String url) throws ApiException
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds; a timeout is an IOException and
            // becomes code -1.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("User-Agent", UserAgentUtils.getUserAgent(appContext));
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                throw new ApiException(status, "http status " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; )
            {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        }
        catch (IOException e)
        {
            throw new ApiException(-1, e);
        }
        finally
        {
            // Disconnect runs on every path, including the throw for a status other than 200.
            if (conn != null)
            {
                conn.disconnect();
            }
        }
    }
}
