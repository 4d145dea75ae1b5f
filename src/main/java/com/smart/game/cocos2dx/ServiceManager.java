package com.smart.game.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.smart.game.cocos2dx.service.SDKClass;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第三方SDK管理类
 */
public class ServiceManager {

    /**
     * Created lazily on the first getInstance() call. The constructor is public, so other
     * instances can still exist, each with its own service list.
     */
    private static ServiceManager instance;
    private Context context;
    private List<SDKClass> services;

    public ServiceManager() {
        this.context = null;
        services = new ArrayList<>();
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Only services that are already loaded receive the context. Calling this before
     * loadServices() or init(GLSurfaceView, Context) initialises nothing.
     */
    public void init(Context context) {
        this.context = context;
        for (SDKClass service : services) {
            service.init(context);
        }
    }

    /**
     * Builds a new list and swaps it in at the end. Any exception stops the loop: a missing asset,
     * bad JSON, an unknown class, or a class that is not an SDKClass. The services created before
     * the failure still replace the old list. The context must be set first.
     */
    public void loadServices() {
        List<SDKClass> services = new ArrayList<>();
        try {
            String jsonString = readAssetText(context, "project.json");
            JSONObject json = new JSONObject(jsonString);
            JSONArray serviceClass = json.getJSONArray("serviceClassPath");
            if (serviceClass == null) {
                return;
            }
            int len = serviceClass.length();
            for (int i = 0; i < len; i++) {
                String className = serviceClass.getString(i);
                // Each entry must name a class with a public no-argument constructor. The array
                // order becomes the dispatch order.
                services.add((SDKClass) Class.forName(className).newInstance());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.services = services;
    }

    /**
     * Lines are joined without separators, which JSON tolerates. An IOException discards any
     * partial text and returns an empty string, which JSONObject then rejects.
     */
    private String readAssetText(Context context, String fileName) {
        StringBuilder jsonString = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                jsonString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            jsonString.delete(0, jsonString.length());
        }

        return jsonString.toString().trim();
    }

    /**
     * Replaces the service list and gives each new service the view. It does not call
     * init(Context) on them, and earlier instances are dropped without onDestroy.
     */
    public void init(GLSurfaceView glSurfaceView,Context context) {
        this.context = context;
        loadServices();

        for (SDKClass sdkc : services) {
            sdkc.setGLSurfaceView(glSurfaceView);
        }
    }


    /**
     * Every dispatch method forwards in list order and does nothing while the list is empty.
     */
    public void dispatchResume() {
        for (SDKClass sdkc : services) {
            sdkc.onResume();
        }
    }

    public void dispatchPause() {
        for (SDKClass sdkc : services) {
            sdkc.onPause();
        }
    }

    public void dispatchDestroy() {
        for (SDKClass sdkc : services) {
            sdkc.onDestroy();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKClass sdkc : services) {
            sdkc.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchNewIntent(Intent intent) {
        for (SDKClass sdkc : services) {
            sdkc.onNewIntent(intent);
        }
    }

    public void dispatchRestart() {
        for (SDKClass sdkc : services) {
            sdkc.onRestart();
        }
    }

    public void dispatchStop() {
        for (SDKClass sdkc : services) {
            sdkc.onStop();
        }
    }

    public void dispatchBackPressed() {
        for (SDKClass sdkc : services) {
            sdkc.onBackPressed();
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (SDKClass sdkc : services) {
            sdkc.onConfigurationChanged(newConfig);
        }
    }

    public void dispatchRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKClass sdkc : services) {
            sdkc.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        for (SDKClass sdkc : services) {
            sdkc.onSaveInstanceState(outState);
        }
    }

    public void dispatchStart() {
        for (SDKClass sdkc : services) {
            sdkc.onStart();
        }
    }

}
