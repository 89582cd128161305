/*
 * Keeps one location listener for the whole process and remembers the newest fix. The listener
 * registers with the GPS and network providers when first requested, and it starts from a
 * provider's last known location so callers can read coordinates at once. Callers check
 * canGetLocation before trusting the numbers and call stopUsingGPS to unregister; the next
 * getInstance then registers again.
 */
package com.renrero.callnotes;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The one location listener of the app. getInstance starts the updates, stopUsingGPS ends them;
 * the coordinates are those of the last fix, 0 while there is none.
 */
public class GPSTracker implements LocationListener {
	/**
	 * Cleared by stopUsingGPS, so a later getInstance builds a new, registered listener.
	 */
	private static GPSTracker sInstance = null;

	private final LocationManager mLocationManager;
	private Location mLocation = null;

	public static GPSTracker getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GPSTracker(context.getApplicationContext());
		return sInstance;
	}

	private GPSTracker(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first, so its last known location wins when both providers have one; the
		// network fix fills in only when GPS gave none.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					// Zero time and zero distance ask for every update, and callbacks run on the
					// main thread whatever thread built the tracker.
					mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
					if (mLocation == null)
						mLocation = mLocationManager.getLastKnownLocation(provider);
				}
			} catch (SecurityException e) {
				// location permission not granted: no fix from this provider
			}
		}
	}

	public boolean canGetLocation() {
		return mLocation != null;
	}

	public double getLatitude() {
		// A missing fix reads as 0, but 0, 0 is also a real place, so only canGetLocation tells
		// the two apart.
		return mLocation == null ? 0 : mLocation.getLatitude();
	}

	public double getLongitude() {
		return mLocation == null ? 0 : mLocation.getLongitude();
	}

	public void stopUsingGPS() {
		mLocationManager.removeUpdates(this);
		sInstance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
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
