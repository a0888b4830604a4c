/*
 * Receives location updates and writes each new latitude and longitude into the static
 * AdConfig.instance, so the latest fix replaces the previous one. Any exception while writing is
 * reported instead of thrown, and provider and status callbacks do nothing.
 */
package ad.display;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import ad.display.util.ErrorReporter;

public class LocationUpdater implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		try {
		AdConfig.instance.latitude = location.getLatitude();
		AdConfig.instance.longitude = location.getLongitude();
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider,
			int status, Bundle extras) {

	}

}
