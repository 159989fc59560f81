/*
 * A started service that resolves one position and then ends itself. onStartCommand tries the last
 * known GPS fix, then the network fix, and otherwise asks for a single update with this service as
 * the listener. Whichever path yields a Location goes through onLocationChanged, which
 * reverse-geocodes it and stops the service. onDestroy removes the listener so a pending single
 * update can't arrive after the service is gone.
 */
package com.vellatra.credit.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位服务: 取得位置, 转成地址, 广播 "Address" (msg = {省, 市, 区}) 后停止
 */
public class LocationService extends Service implements LocationListener {
    private LocationManager locationManager;
    private Geocoder geocoder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // GPS is tried first; a null from a provider means it has no cached fix.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null)
                onLocationChanged(location);
            else
                locationManager.requestSingleUpdate(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, this, null);
        } catch (SecurityException | IllegalArgumentException e) {
            // Missing location permission or an unknown provider ends up here, and the service
            // stops without broadcasting.
            e.printStackTrace();
            stopSelf();
        }
        // START_NOT_STICKY tells the system not to recreate the service after it is killed, so no
        // lookup is repeated.
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // Only the first match is asked for; geocoding can throw IOException when the lookup
            // can't be done.
            List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list != null && !list.isEmpty()) {
                Address address = list.get(0);
                // Any of the three strings may be null if the Address lacks that level; when the
                // list is empty, nothing is broadcast.
                sendBroadcast(new Intent("Address").putExtra("msg",
                        new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality()}));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // stopSelf runs even after a geocoding failure, so the service never waits for a second
        // fix.
        stopSelf();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.removeUpdates(this);
    }
}
