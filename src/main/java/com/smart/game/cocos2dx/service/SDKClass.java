/*
 * Base class for the third-party SDK services. Each method stands for one activity or application
 * event and does nothing here, so a service overrides only the ones it needs. init receives a
 * Context, and the surface setter gives a service the game's GLSurfaceView.
 */
package com.smart.game.cocos2dx.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * 第三方SDK服务的基类，由 ServiceManager 按 project.json 的 serviceClassPath 创建并分发回调；
 * 每个回调默认什么都不做。
 */
public class SDKClass {

    public void init(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }
}
