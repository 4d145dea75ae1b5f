/*
 * Hosts the game screen, where a GLSurfaceView fills the activity. The game starts only once
 * UserAuthManager reports consent, either at once or after a request, and a rejection closes the
 * activity. Starting initializes ServiceManager and hands a new CocosGameManager to
 * JavaScriptToJavaBridge, which lets script calls reach it. Every lifecycle and system callback is
 * forwarded to the ServiceManager singleton, whether or not the game has started yet.
 */
package com.smart.game.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.smart.game.cocos2dx.bridge.JavaScriptToJavaBridge;

/**
 * 游戏主页面。Cocos 引擎不在本工程中，游戏画面的位置是一个 GLSurfaceView；
 * 用户同意授权后加载第三方SDK服务，并把 CocosGameManager 交给脚本桥。
 */
public class AppActivity extends Activity {

    /**
     * Surface that takes the game's place on screen; it is also passed to ServiceManager when the
     * services start.
     */
    private GLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new GLSurfaceView(this);
        setContentView(mGLSurfaceView);

        // The consent check runs on every creation, so a recreated activity starts the game again
        // without asking whenever isAuthorized already holds.
        UserAuthManager userAuthManager = new UserAuthManager(this);
        if (userAuthManager.isAuthorized()) {
            startGame();
        } else {
            userAuthManager.requestAuthorization(new UserAuthManager.AuthListener() {
                @Override
                public void onAuthorized() {
                    startGame();
                }

                @Override
                public void onRejected(String reason) {
                    finish();
                }
            });
        }
    }

    /**
     * Reached either directly from onCreate or from the authorization callback. The service setup
     * runs before the bridge receives the manager, so calls routed through the bridge come after
     * that setup.
     */
    private void startGame() {
        ServiceManager.getInstance().init(mGLSurfaceView, this);
        ServiceManager.getInstance().init(this);
        JavaScriptToJavaBridge.setCocosGameManager(new CocosGameManager(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each forwarding method calls super first and dispatches afterwards, so services are
        // notified after the platform has handled the event.
        ServiceManager.getInstance().dispatchStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ServiceManager.getInstance().dispatchRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServiceManager.getInstance().dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ServiceManager.getInstance().dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ServiceManager.getInstance().dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceManager.getInstance().dispatchDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is passed on unchanged, so a service can match the result to the
        // request it started.
        ServiceManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ServiceManager.getInstance().dispatchNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Dispatched before super, because super.onBackPressed finishes the activity by default;
        // this way services react while it is still running.
        ServiceManager.getInstance().dispatchBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ServiceManager.getInstance().dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ServiceManager.getInstance().dispatchRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ServiceManager.getInstance().dispatchSaveInstanceState(outState);
    }
}
