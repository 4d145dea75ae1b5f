/*
 * Fetches the ad list. It wraps the request JSON as a req query parameter, builds the URL from a
 * string-resource path and issues a GET through HttpRequester. It then parses the answer into
 * AdItem objects whose images come from AdConfigLoader. Protocol errors and JSON errors both
 * surface as ApiException.
 */
package com.smart.jjadsdk.request.http;

import android.content.Context;

import com.smart.jjadsdk.R;
import com.smart.jjadsdk.manager.AdConfigLoader;
import com.smart.jjadsdk.request.ApiException;
import com.smart.jjadsdk.request.UrlBuilder;
import com.smart.jjadsdk.request.model.AdItem;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告列表请求：请求 JSON 以参数 req 发往广告接口，应答 {"code":0,"msg":"","ads":[...]} 解析为 AdItem 列表
 */
public class AdListRequest
{

    private Context context;

    public AdListRequest(Context context)
    {
        this.context = context;
    }

    /**
     * @return the ads; a non-zero "code" in the answer throws ApiException carrying it
     */
    public List<AdItem> requestAds(String requestJson) throws ApiException
    {
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("req", requestJson));
        String url = UrlBuilder.buildUrl(context, context.getString(R.string.smart_ads_api_api_path), nvps);
        String body = HttpRequester.getInstance(context).get(url);
        try
        {
            JSONObject answer = new JSONObject(body);
            // A missing code defaults to -1, so an answer without it is treated as an error.
            int code = answer.optInt("code", -1);
            if (code != 0)
            {
                throw new ApiException(code, answer.optString("msg"), code);
            }
            List<AdItem> adItems = new ArrayList<>();
            JSONArray ads = answer.optJSONArray("ads");
            // A missing ads array yields an empty list rather than an error.
            for (int i = 0; ads != null && i < ads.length(); i++)
            {
                JSONObject ad = ads.getJSONObject(i);
                adItems.add(new AdItem(ad, AdConfigLoader.getInstance().parseImageList(ad.optJSONArray("img_list"))));
            }
            return adItems;
        }
        catch (JSONException e)
        {
            // Malformed JSON, or an ads entry that is not an object, becomes code -1.
            throw new ApiException(-1, e);
        }
    }
}
