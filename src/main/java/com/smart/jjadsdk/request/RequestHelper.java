/*
 * Builds the JSON body of an ad request. It combines slot ids and a computed slot size with app,
 * device, network and installed-package data gathered through the SDK's utility classes.
 * buildRequestJson fills each sub-object and then serializes the whole. On a JSONException it logs
 * the error and returns an empty string.
 */
package com.smart.jjadsdk.request;

import android.content.Context;
import android.os.Build;

import com.smart.jjadsdk.AdSlot;
import com.smart.jjadsdk.InstalledPackageFilter;
import com.smart.jjadsdk.common.base.DeviceInfo;
import com.smart.jjadsdk.common.util.DisplayUtils;
import com.smart.jjadsdk.common.util.NetworkUtils;
import com.smart.jjadsdk.common.util.PhoneIdUtils;
import com.smart.jjadsdk.common.util.UserAgentUtils;
import com.smart.jjadsdk.manager.LocationHelper;
import com.smart.jjadsdk.debug.AppLogger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper
{
    public static String buildRequestJson(Context context, AdSlot slot)
    {
        String json = "";
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject();

            //adslot
            JSONObject adslot = new JSONObject();
            adslot.put("app_id", slot.getAppId());
            adslot.put("adslot_id", slot.getSlotSid());
            int width = 0;
            int height = 0;

            // Only page sizes 8, 9 and 10 get a size. Any other value sends 0 for both adslot_w
            // and adslot_h.
            if(slot.getPageSize() == 8)
            {
                // Example: short side 1080 px and dpToPx(32) = 96 give width 984 and height
                // round(984*0.56) = 551.
                width = getMinScreenSide(context);
                width = width - DisplayUtils.dpToPx(context, 32);
                AppLogger.logDebug("RequestHelper", "BigImage...width="+width);
                height = (int) Math.round(width*0.56);
            }else if(slot.getPageSize() == 9){
                // Example: 1080 px short side, dpToPx(32) = 96 and dpToPx(4) = 12 give
                // (1080-96-12)/3 = 324, and the height is round(324*0.67) = 217.
                width = getMinScreenSide(context);
                width = width - DisplayUtils.dpToPx(context, 32) - DisplayUtils.dpToPx(context, 4);
                width = width/3;
                height = (int) Math.round(width*0.67);
            }else if(slot.getPageSize() == 10){
                // Fixed width; if dpToPx(100) = 300, height is round(300*0.67) = 201.
                width = DisplayUtils.dpToPx(context, 100);
                height = (int) Math.round(width*0.67);
            }

            adslot.put("adslot_w",width);
            adslot.put("adslot_h",height);

            jsonObject.put("adslot",adslot);

            //app
            JSONObject app = new JSONObject();
            app.put("app_version", DeviceInfo.getAppVersion(context));
            app.put("package_name", context.getPackageName());
            app.put("app_name", DeviceInfo.getAppName(context));
            jsonObject.put("app",app);

            //device
            JSONObject device = new JSONObject();
            device.put("os_type", 1);
            device.put("os_version", Build.VERSION.SDK_INT);
            device.put("vendor", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("imei", PhoneIdUtils.getImei(context));
            device.put("mac", DeviceInfo.getMac(context));
            device.put("imsi", DeviceInfo.getImsi(context));
            device.put("serialNo", Build.SERIAL);
            device.put("android_id", DeviceInfo.getAndroidId(context));
            device.put("width", DeviceInfo.getScreenWidth(context));
            device.put("height", DeviceInfo.getScreenHeight(context));
            device.put("density", DeviceInfo.getDensity(context));
            device.put("ppi", DisplayUtils.getPpi(context));
            device.put("size", DisplayUtils.getScreenSize(context));

            device.put("ua", UserAgentUtils.getUserAgent(context));

            double lat = LocationHelper.getInstance().getLatitude(context);
            // -999 from LocationHelper means no location, so both lat and lng are left out
            // together.
            if(lat!=-999)
            {
                device.put("lat", lat);
                device.put("lng", LocationHelper.getInstance().getLongitude(context));
            }


            jsonObject.put("device",device);

            //network
            JSONObject network = new JSONObject();
            network.put("connect_type", NetworkUtils.getConnectType(context));
            // carrier takes the same IMSI value as device.imsi.
            network.put("carrier", DeviceInfo.getImsi(context));
            network.put("mcc", DeviceInfo.getMcc(context));
            // lac and cid are always sent as 0.
            network.put("lac", 0);
            network.put("cid", 0);
            jsonObject.put("network",network);

            // local_apps keeps the order of the list returned by InstalledPackageFilter.
            List<String> allServicePkgs = InstalledPackageFilter.getInstalledServicePackages(context);
            Iterator<String> it = allServicePkgs.iterator();

            JSONArray jaApps = new JSONArray();

            while(it.hasNext())
            {
                jaApps.put(it.next());
            }

            jsonObject.put("local_apps",jaApps);


            // json changes only when every put succeeds, so a failure part way through still
            // returns "".
            json = jsonObject.toString();
        } catch (JSONException e) {
            AppLogger.log("RequestHelper", "request info error : " + e);
        }
        AppLogger.logDebug("RequestHelper", "jdoe request info = " + json);
        return json;
    }

    /**
     * Uses the shorter screen side so the slot size is the same in either orientation. For
     * example, 1080x2340 gives 1080.
     */
    private static int getMinScreenSide(Context context)
    {
        int width = DeviceInfo.getScreenWidth(context);
        int height = DeviceInfo.getScreenHeight(context);
        int minSide = width>height?height:width;
        AppLogger.logDebug("RequestHelper", "min width = "+minSide);
        return minSide;
    }


}
