/*
 * Fills ad tracking URLs with click and device values: each placeholder token found in a URL is
 * replaced by the matching value from a MacroValues object, and numeric fields are turned into
 * text first. appendClickId runs replaceMacros over every URL in a list, then adds a click_id
 * parameter. The MacroValues object must be filled before either call, because any token whose
 * value is unset is replaced by an empty string.
 */
package com.smart.jjadsdk.macro;

import android.text.TextUtils;

import com.smart.jjadsdk.debug.AppLogger;

import java.util.List;

public class MacroReplacer
{

    /**
     * Works on a local copy and assigns it only after the whole replace chain finishes. If url, mv
     * or any getter value is null, the resulting NullPointerException is caught and the input url
     * comes back unchanged (null for a null url).
     */
    public static String replaceMacros(String url, MacroValues mv){

        String newUrl = url;
        AppLogger.logDebug("MacroReplaceHelper:", "oldUrl:" + newUrl);

        try {
            // Replacements run in order, so a token listed twice keeps its first value. __UP_X__
            // gets getUpX() and __WIDTH__ gets getWidth(), and the later __UP_X__ and __WIDTH__
            // steps find nothing left to replace. Default floats become "0.0" and the default
            // latitude becomes "-999.0".
            newUrl = newUrl.replace("__DN_X__", mv.getDownX())
                    .replace("__DN_Y__", mv.getDownY())
                    .replace("__UP_X__", mv.getUpX())
                    .replace("__UP_Y__", mv.getUpY())
                    .replace("__DN_AX__", mv.getDownAx())
                    .replace("__DN_AY__", mv.getDownAy())
                    .replace("__UP_AX__", mv.getUpAx())
                    .replace("__UP_AY__", mv.getUpAy())
                    .replace("__WIDTH__", mv.getWidth())
                    .replace("__HEIGHT__", mv.getHeight())
                    .replace("__RQ_WIDTH__", mv.getRqWidth())
                    .replace("__RQ_HEIGHT__", mv.getRqHeight())
                    .replace("__TIMESTAMP__", mv.getTimestamp())
                    .replace("__TIME_SECOND__", mv.getTimeSecond())
                    .replace("__CLICK_UP_TS__", mv.getClickUpTs())

                    .replace("__down_x__", mv.getDownAx())
                    .replace("__down_y__", mv.getDownAy())
                    .replace("__up_x__", mv.getUpAx())
                    .replace("__up_y__", mv.getUpAy())
                    .replace("__re_down_x__", mv.getDownX())
                    .replace("__re_down_y__", mv.getDownY())
                    .replace("__re_up_x__", mv.getUpX())
                    .replace("__re_up_y__", mv.getUpY())
                    .replace("__utc_ts__", mv.getUtcTs())
                    .replace("__utc_end_ts__", mv.getClickUpTs())
                    .replace("__width__", mv.getRqWidth())
                    .replace("__height__", mv.getRqHeight())
                    .replace("__CLICKID__", mv.getClickId())

                    .replace("__DOWN_X__", mv.getDownAx())
                    .replace("__DOWN_Y__", mv.getDownAy())
                    .replace("__UP_X__", mv.getUpAx())
                    .replace("__UP_Y__", mv.getUpAy())
                    .replace("__RE_DOWN_X__", mv.getDownX())
                    .replace("__RE_DOWN_Y__", mv.getDownY())
                    .replace("__RE_UP_X__", mv.getUpX())
                    .replace("__RE_UP_Y__", mv.getUpY())
                    .replace("__WIDTH__", mv.getRqWidth())
                    .replace("__HEIGHT__", mv.getRqHeight())
                    .replace("#CLICK_ID#", mv.getClickId())
                    .replace("__TIMESTAMP__", mv.getTimestamp())
                    .replace("__SECONDS__", mv.getSeconds())
            .replace("__DOWN_X_F__", Float.toString(mv.getDownXF()))
            .replace("__DOWN_Y_F__", Float.toString(mv.getDownYF()))
            .replace("__UP_X_F__", Float.toString(mv.getUpXF()))
            .replace("__UP_Y_F__", Float.toString(mv.getUpYF()))
            .replace("__LAT__", Double.toString(mv.getLat()))
            .replace("__LON__", Double.toString(mv.getLon()))


            ;

            AppLogger.logDebug("MacroReplaceHelper:", "newUrl:" + newUrl);

        } catch (Exception e) {
            return newUrl;
        }

        return newUrl;
    }


    /**
     * Changes trackUrls in place and returns the same list, so the list must support set(). An
     * empty list comes back untouched.
     */
    public static List<String> appendClickId(MacroValues mv, String clickId, List<String> trackUrls)
    {
        StringBuffer sb ;
        for(int i=0; i<trackUrls.size(); i++)
        {
            String url = trackUrls.get(i);
            url = replaceMacros(url, mv);

            sb = new StringBuffer();
            sb.append(url);

            // A null or empty clickId adds nothing. Otherwise, for example, "a?x=1" with "42"
            // becomes "a?x=1&click_id=42".
            if(!TextUtils.isEmpty(clickId))
            {
                sb.append("&click_id=").append(clickId);
            }

            AppLogger.logDebug("MacroReplaceHelper", "StringBuffer:" + sb);

            trackUrls.set(i, sb.toString());
        }
        return trackUrls;
    }

}
