package com.dralador.mobile.android.common.geo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.dralador.mobile.android.R;

import java.util.List;

/**
 * Location fixes for the screens, from the framework's GPS and network providers. Updates start
 * in the constructor (some screens never call Start) and reach the callback on the main thread.
 */
public class FusedLocationService implements LocationListener {

    private static final long UpdateIntervalMs = 60 * 1000;
    private static final float UpdateMinDistanceM = 0;

    private final Activity mActivity;
    private final LocationManager mCallback;
    private final android.location.LocationManager mLocationManager;
    private Location mLocation;
    private AlertDialog mSettingsDialog;

    public FusedLocationService(Activity activity, LocationManager callback) {
        mActivity = activity;
        mCallback = callback;
        mLocationManager = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Start();
    }

    /**
     * Asks the GPS and network providers (those the device has) for updates.
     */
    public void Start() {
        List<String> providers = mLocationManager.getAllProviders();
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER,
                android.location.LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                try {
                    mLocationManager.requestLocationUpdates(provider, UpdateIntervalMs, UpdateMinDistanceM,
                            this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    // Location permission not granted: no updates from this provider.
                }
            }
        }
    }

    public void Stop() {
        mLocationManager.removeUpdates(this);
    }

    public void Pause() {
        Stop();
    }

    public void Resume() {
        Start();
    }

    /**
     * Forgets the latest fix, so getLocation falls back to the last known one until a new fix.
     */
    public void ResetLocation() {
        mLocation = null;
    }

    /**
     * The latest fix, else the newest last known one of the providers; null if there is none.
     */
    public Location getLocation() {
        if (mLocation != null) {
            return mLocation;
        }
        Location best = null;
        for (String provider : mLocationManager.getAllProviders()) {
            try {
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException e) {
                // Location permission not granted.
            }
        }
        return best;
    }

    /**
     * With location turned off (no GPS or network provider enabled), offers the location settings
     * screen.
     */
    public void VerifyLocationSettings() {
        if (IsProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || IsProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // Screens call this more than once while starting; one dialog is enough.
        if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
            return;
        }
        mSettingsDialog = new AlertDialog.Builder(mActivity)
                .setMessage(R.string.dialogNoLocation)
                .setPositiveButton("Location settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private boolean IsProviderEnabled(String Provider) {
        return mLocationManager.getAllProviders().contains(Provider) && mLocationManager.isProviderEnabled(Provider);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        mCallback.onLocationUpdated(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
