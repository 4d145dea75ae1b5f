/*
 * Holds one click's touch coordinates, ad slot sizes, timestamps and location for MacroReplacer to
 * substitute into tracking URLs. String fields start empty, so tokens for unset values are erased
 * rather than left in the URL. Float and double fields are converted with Float.toString and
 * Double.toString. Callers set the values they have, then pass the object to replaceMacros.
 */
package com.smart.jjadsdk.macro;

public class MacroValues
{
    //第一次接触屏幕的 x 坐标值
    private String downX = "";
    //第一次接触屏幕的 y 坐标值
    private String downY = "";
    //离开屏幕的 x 坐标值
    private String upX = "";
    //离开屏幕的 y 坐标值
    private String upY = "";
    //物理按压点的 x 坐标值
    private String downAx = "";
    //物理按压点的 y 坐标值
    private String downAy = "";
    //物理抬起点的 x 坐标值
    private String upAx = "";
    //物理抬起点的 y 坐标值
    private String upAy = "";

    //广告位宽度值
    private String width = "";
    //广告位高度值
    private String height = "";
    //请求广告时广告位宽度值
    private String rqWidth = "";
    //请求广告时广告位高度值
    private String rqHeight = "";
    //点击 id
    private String clickId = "";
    //时间戳
    private String timestamp = "";
    //秒为单位的时间戳
    private String timeSecond = "";
    //以秒计算的时间戳
    private String seconds = "";

    /**
     * Feeds both __CLICK_UP_TS__ and __utc_end_ts__.
     */
    private String clickUpTs = "";

    private String spare = "";

    //以 utc 时间为基准的时间戳。
    private String utcTs = "";

    /**
     * Used only by the ..._F__ tokens. Unset values appear as "0.0".
     */
    private float downXF = 0;
    private float downYF = 0;
    private float upXF = 0;
    private float upYF = 0;

    /**
     * -999 is the same value RequestHelper treats as "no location" from LocationHelper.
     * MacroReplacer still writes it, as "-999.0".
     */
    private double lat = -999;
    private double lon = -999;



    /**
     * Feeds __DN_X__, __re_down_x__ and __RE_DOWN_X__. A null set here makes replaceMacros return
     * the URL unchanged.
     */
    public String getDownX() {
        return downX;
    }

    public void setDownX(String downX) {
        this.downX = downX;
    }

    public String getDownY() {
        return downY;
    }

    public void setDownY(String downY) {
        this.downY = downY;
    }

    public String getUpX() {
        return upX;
    }

    public void setUpX(String upX) {
        this.upX = upX;
    }

    public String getUpY() {
        return upY;
    }

    public void setUpY(String upY) {
        this.upY = upY;
    }

    /**
     * Feeds __DN_AX__, __down_x__ and __DOWN_X__.
     */
    public String getDownAx() {
        return downAx;
    }

    public void setDownAx(String downAx) {
        this.downAx = downAx;
    }

    public String getDownAy() {
        return downAy;
    }

    public void setDownAy(String downAy) {
        this.downAy = downAy;
    }

    public String getUpAx() {
        return upAx;
    }

    public void setUpAx(String upAx) {
        this.upAx = upAx;
    }

    public String getUpAy() {
        return upAy;
    }

    public void setUpAy(String upAy) {
        this.upAy = upAy;
    }

    /**
     * Feeds only __WIDTH__. The later __WIDTH__ step that uses rqWidth never matches.
     */
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Feeds __RQ_WIDTH__ and __width__.
     */
    public String getRqWidth() {
        return rqWidth;
    }

    public void setRqWidth(String rqWidth) {
        this.rqWidth = rqWidth;
    }

    public String getRqHeight() {
        return rqHeight;
    }

    public void setRqHeight(String rqHeight) {
        this.rqHeight = rqHeight;
    }

    public void setClickUpTs(String clickUpTs) {
        this.clickUpTs = clickUpTs;
    }

    public String getClickUpTs() {
        return clickUpTs;
    }

    public void setTimeSecond(String timeSecond) {
        this.timeSecond = timeSecond;
    }

    public String getTimeSecond() {
        return timeSecond;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }


    public void setUtcTs(String utcTs) {
        this.utcTs = utcTs;
    }

    public String getUtcTs() {
        return utcTs;
    }

    public String getClickId() {
        return clickId;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public void setSeconds(String seconds) {
        this.seconds = seconds;
    }

    public String getSeconds() {
        return seconds;
    }

    public float getDownXF() {
        return downXF;
    }

    public void setDownXF(float downXF) {
        this.downXF = downXF;
    }

    public float getDownYF() {
        return downYF;
    }

    public void setDownYF(float downYF) {
        this.downYF = downYF;
    }

    public float getUpXF() {
        return upXF;
    }

    public void setUpXF(float upXF) {
        this.upXF = upXF;
    }

    public float getUpYF() {
        return upYF;
    }

    public void setUpYF(float upYF) {
        this.upYF = upYF;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
