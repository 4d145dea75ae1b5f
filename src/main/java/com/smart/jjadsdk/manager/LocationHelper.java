/*
 * Supplies latitude and longitude from values stored in AdApiConfig and refreshes them in the
 * background. getLatitude returns the stored value at once, then tries the system's last known
 * location and writes it back. If there is none, it restarts the Baidu LocationClient when the
 * stored data is missing or older than two minutes. start must run first for that restart, because
 * locationClient stays null until then, and the Baidu client is only touched when its classes are
 * on the classpath.
 */
package com.smart.jjadsdk.manager;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.smart.jjadsdk.common.task.BackgroundTask;
import com.smart.jjadsdk.common.task.TaskExecutor;
import com.smart.jjadsdk.debug.AppLogger;
import com.smart.jjadsdk.prefs.AdApiConfig;

import java.util.List;

public class LocationHelper {

    private static final String TAG = "b";

    private static volatile LocationHelper instance;

    static {
        instance = new LocationHelper();
    }

    private LocationClient locationClient = null;
    /**
     * Set only after start finishes, so repeated start calls create no second client.
     */
    private boolean started = false;

    private Context context;

    // -999.0 means no cached value
    private double cachedLatitude = -999.0;
    private double cachedLongitude = -999.0;

    private LocationHelper() {

    }

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Returns without doing anything if already started or if the Baidu library is absent, leaving
     * locationClient null.
     */
    public void start(Context context) {
        if (started) {
            return;
        }

        if (!isBaiduLocationAvailable()) {
            return;
        }

        this.context = context.getApplicationContext();

        locationClient = new LocationClient(context.getApplicationContext());

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setScanSpan(0);
        option.setOpenGps(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 = 300000 ms, a five-minute Wi-Fi cache timeout.
        option.setWifiCacheTimeOut(5 * 60 * 1000);
        option.setEnableSimulateGps(true);
        option.setNeedNewVersionRgc(false);
        locationClient.setLocOption(option);

        locationClient.registerLocationListener(new BaiduLocationListener(context.getApplicationContext()));
        locationClient.start();
        AppLogger.logDebug(TAG, "MyLocationListener..init=");
        started = true;
    }

    /**
     * The returned value is what AdApiConfig held before this call; a refresh started here only
     * affects later calls. Double.parseDouble throws if the stored string is null or not a number.
     */
    public double getLatitude(final Context context) {
        cachedLatitude = Double.parseDouble(AdApiConfig.getInstance(context.getApplicationContext()).getLatitude());

        AppLogger.logDebug(TAG, "getSystemLocation");
        TaskExecutor.getInstance().execute(new BackgroundTask("getLocation") {
            @Override
            protected void doTask() {
                Location loc = getSystemLocation(context);
                if (loc != null) { // system location.
                    AppLogger.logDebug(TAG, "SystemListener..startv==" + loc.getLatitude() + "LON=" + loc.getLongitude());
                    // Only this system path writes new coordinates; the Baidu branch just restarts
                    // the client.
                    AdApiConfig.getInstance(context.getApplicationContext()).setLatitude(Double.toString(loc.getLatitude()));
                    AdApiConfig.getInstance(context.getApplicationContext()).setLongitude(Double.toString(loc.getLongitude()));
                } else { // 获取百度定位信息
                    if (isBaiduLocationAvailable()) {
                        AppLogger.logDebug(TAG, "getLastKnownLat..");
                        // refresh when nothing is cached or the stored location is older than two minutes
                        if (cachedLatitude == -999.0
                                || System.currentTimeMillis() - AdApiConfig.getInstance(context.getApplicationContext()).getLocationTime() > 120000L) {
                            // Example: a stored time 180000 ms old exceeds 120000 and triggers a
                            // restart, while 60000 ms old does not. Without a prior start call,
                            // locationClient is null and nothing happens.
                            if (locationClient != null) {
                                if (locationClient.isStarted()) {
                                    locationClient.restart();
                                    AppLogger.logDebug(TAG, "MyLocationListener..restart=");
                                } else {
                                    locationClient.start();
                                    AppLogger.logDebug(TAG, "MyLocationListener..start=");
                                }
                            }
                        }
                    }
                }
            }
        });
        return cachedLatitude;
    }

    /**
     * Reads the stored longitude and starts no refresh; cachedLongitude is written here and read
     * nowhere else.
     */
    public double getLongitude(Context context) {
        cachedLongitude = Double.parseDouble(AdApiConfig.getInstance(context.getApplicationContext()).getLongitude());
        return cachedLongitude;
    }

    /**
     * Returns the enabled provider fix with the smallest accuracy radius (8 m beats 30 m),
     * otherwise falling back to the best coarse, low-power provider. Any exception, such as a
     * missing location permission, is logged, and whatever was found so far, possibly null, is
     * returned.
     */
    private Location getSystemLocation(Context context) {
        AppLogger.logDebug(TAG, "getLastKnownLocation");
        Location bestLocation = null;
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = locationManager.getProviders(true);
            for (String provider : providers) {
                Location lc = locationManager.getLastKnownLocation(provider);
                if (lc == null) {
                    continue;
                }

                if (bestLocation == null || lc.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = lc;
                }
            }
            if (bestLocation == null) {
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setAltitudeRequired(false);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                String provider = locationManager.getBestProvider(criteria, true);
                if (!TextUtils.isEmpty(provider)) {
                    bestLocation = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (Exception e) {
            AppLogger.logDebug("DeviceUtils", e.getMessage());
        }
        return bestLocation;
    }

    /**
     * Holds only the application context it is given; an instance is registered on locationClient
     * in start.
     */
    public static class BaiduLocationListener extends BDAbstractLocationListener {
        private Context context;

        public BaiduLocationListener(Context context) {
            this.context = context;
        }
    }

    /**
     * Class.forName probes at runtime, so callers skip the Baidu client when the library is not
     * bundled; a missing class prints a stack trace on every check.
     */
    private boolean isBaiduLocationAvailable() {

        try {
            Class.forName("com.baidu.location.BDLocation");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * Does nothing when the library is absent or start never created a client.
     */
    public void stop() {
        if (!isBaiduLocationAvailable()) {
            return;
        }

        if (locationClient != null) {
            AppLogger.logDebug(TAG, "MyLocationListener..stop=");
            locationClient.stop();
        }
    }
}
