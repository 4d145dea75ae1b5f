/*
 * Starts JJAdManager with the ad configuration read from the app's assets. It then passes resume,
 * pause and destroy to JJAdManager for every configured ad position.
 */
package com.smart.game.cocos2dx.service;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.ad.AdConfigCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 广告服务：初始化 JJAdManager 并载入 assets/ad_config.json 中的广告配置，把页面生命周期转给 JJAdManager。
 */
public class AdService extends SDKClass {

    @Override
    public void init(Context context) {
        JJAdManager.getInstance().init(context, false);
        try (InputStream in = context.getAssets().open("ad_config.json")) {
            // The \\A delimiter matches only the start of the input, so next() returns the whole
            // file as one UTF-8 string; a missing asset is printed and initConfigData is never
            // called.
            JJAdManager.getInstance().initConfigData(context, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        JJAdManager.getInstance().onResume(adIds());
    }

    @Override
    public void onPause() {
        JJAdManager.getInstance().onPause(adIds());
    }

    @Override
    public void onDestroy() {
        JJAdManager.getInstance().onDestroy(adIds());
    }

    /** 游戏页面使用配置中的全部广告位 */
    private List<String> adIds() {
        // A new list of the config map's keys is built on each call, so every lifecycle call reads
        // the current keys.
        return new ArrayList<>(AdConfigCache.getConfigMap().keySet());
    }
}
