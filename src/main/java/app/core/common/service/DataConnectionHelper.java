package app.core.common.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import app.util.Logger;

/**
 * Gets the user's location for the alert log directions and opens the wireless settings.
 * <p>
 * The location is delivered to the registered Handler as a Message with what = 0 and
 * obj = {@link Location}.
 */
public class DataConnectionHelper {

    private static final String TAG = DataConnectionHelper.class.getSimpleName();

    /**
     * Message.what of a location fix.
     */
    private static final int MSG_WHAT_LOCATION_FOUND = 0;

    private static Context appContext;
    private static DataConnectionHelper instance;

    public static synchronized DataConnectionHelper getInstance(Context context) {
        if (appContext == null) {
            // The application context, so that the helper does not keep an activity alive.
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new DataConnectionHelper();
        }
        return instance;
    }

    /**
     * Sends the last known location (GPS, else network) to the handler; when there is none, asks
     * for a single update and sends that one.
     */
    public void registerHandler(final Handler handler) {
        try {
            LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location != null) {
                Logger.info(TAG, "in registerHandler. sending last known location");
                handler.obtainMessage(MSG_WHAT_LOCATION_FOUND, location).sendToTarget();
                return;
            }

            String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            Logger.info(TAG, "in registerHandler. no last known location, requesting an update from " + provider);

            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location updatedLocation) {
                    Logger.info(TAG, "in onLocationChanged. sending location");
                    handler.obtainMessage(MSG_WHAT_LOCATION_FOUND, updatedLocation).sendToTarget();
                }

                @Override
                public void onStatusChanged(String changedProvider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String enabledProvider) {
                }

                @Override
                public void onProviderDisabled(String disabledProvider) {
                }
            }, handler.getLooper());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Exception in registerHandler: " + e.getLocalizedMessage());
        }
    }

    /**
     * Opens the wireless and network settings, where the data connection is turned on.
     */
    public void startDataConnection() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
}
