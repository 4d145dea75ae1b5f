/*
 * Plain holder for one partner ad configuration under a position. Fields used across packages are
 * public and assigned directly. The ranking and limit fields are package-private, so only this
 * package can write them; AdConfigCache.parse fills them and getters expose them.
 */
package com.smart.system.advertisement.ad;

/**
 * 一个广告位下的一条合作方广告配置，由 AdConfigCache 从配置 json 解析得到
 */
public class AdConfig {
    /** 广告位id（配置分组的 key） */
    public String positionId;
    /** 本条配置的id */
    public String adId;
    /** 合作方名称：TT、BD、JD、JJ、BMOB、SM、TTGM、OPPO、VIVO */
    public String partner;
    /** 合作方的广告位id */
    public String placementId;
    /** 广告类型：1 开屏，2 插屏，3/4/5/9 信息流，6/7 banner，10 激励视频 */
    public int adType;
    /** 同一合作方广告位两次请求的最小间隔（毫秒），0 不限制 */
    public long requestInterval;
    /**
     * When the config omits them, cacheEnabled defaults to false, cacheCount to 0 and
     * preloadEnabled to false.
     */
    public boolean cacheEnabled;
    public int cacheCount;
    public boolean preloadEnabled;
    /** 缓存广告的有效时长（毫秒） */
    public long expireTime;
    /** 1 表示接收窗口焦点事件 */
    public int mode;

    /**
     * Defaults when the json omits them: adStyle 4, priority 1, weight, decayRate, ecpm and
     * coefficient 1, limitCount -1, timeout 5000 ms, and the rest 0 or false.
     */
    int adStyle;
    int priority;
    long priorityDuration;
    double weight;
    double decayRate;
    double ecpm;
    double coefficient;
    int limitCount;
    long timeout;
    boolean disabled;
    int platformType;
    int accessType;

    /** 展现形式：决定 JJAdManager 选用的分组任务 */
    public int getAdStyle() {
        return adStyle;
    }

    /** 优先级，数值越小优先级越高 */
    public int getPriority() {
        return priority;
    }

    /** 优先时段时长（毫秒） */
    public long getPriorityDuration() {
        return priorityDuration;
    }

    public double getWeight() {
        return weight;
    }

    public double getDecayRate() {
        return decayRate;
    }

    public double getEcpm() {
        return ecpm;
    }

    public double getCoefficient() {
        return coefficient;
    }

    /** 最多下发的广告数，负数表示不限制 */
    public int getLimitCount() {
        return limitCount;
    }

    /** 单次请求超时（毫秒） */
    public long getTimeout() {
        return timeout;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getPlatformType() {
        return platformType;
    }

    public int getAccessType() {
        return accessType;
    }
}
