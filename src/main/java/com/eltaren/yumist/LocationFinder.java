package com.eltaren.yumist;

import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Finishes the splash location step in one of two ways: the first reading within accuracyThreshold
 * meters, or the timer running out. Both paths set app.fineLocation, mark location as loaded and
 * call tryToGoHome.
 */
public class LocationFinder implements
/**
 * Location class implements Google Play Services' Location Listeners.
 * 
 */
ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	private GoogleApiClient apiClient;
	private LocationRequest locationRequest;
	private CountDownTimer timeoutTimer;
	
	Splash splash;
	private MyApplication app;
	
	int maxAttempts = 5;
	float accuracyThreshold  = 30;// in meters
	long timeoutMillis = 5000;// 5 seconds

	@Override
	public void onConnected(Bundle connectionHint) {
		MyApplication.logMessage("Connection succeeded");
		
		// Updates are requested only after the client reports a connection, and the splash stays
		// not loaded until a reading or the timeout arrives.
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
		splash.setLocationLoaded(false);
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		MyApplication.logMessage("Connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		MyApplication.logMessage("Connection failed");
	}

	/**
	 * Builds the location request and a timer that falls back to the last known
	 * location when no accurate enough reading arrives in time.
	 */
	LocationFinder(Splash splashActivity) {
		super();
		this.splash = splashActivity;
		app = (MyApplication) splash.getApplication();
		
		locationRequest = LocationRequest.create().setInterval(1000L).setFastestInterval(16L).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		
		// The timer length always comes from getRefreshInterval, so the initial 5000 on the field
		// never reaches the timer.
		timeoutMillis = MyApplication.getRefreshInterval();
		timeoutTimer = new CountDownTimer(timeoutMillis, 1000) {

	     public void onTick(long millisUntilFinished) {
	         MyApplication.logMessage("MyLocationClient.java tick! " + millisUntilFinished / 1000 + " seconds to go.");
	     }

	     public void onFinish() {
	    	 // The timeout path always uses the last known location. Readings that missed the
	    	 // threshold are never stored.
	    	 Location currentLocation = tryGetLastLocation();
	 		app.fineLocation = currentLocation;
	 		removeLocationUpdates();
	 		splash.setLocationLoaded(true);
	 		splash.tryToGoHome();
	     }
	  };
	}

	private Location tryGetLastLocation() {
		MyApplication.logMessage("MyLocationClient.java tryToGetLastLocation()");
		// This is returned when start has not been called yet or no last known location exists:
		// latitude 0, longitude 0.
		Location lastLocation = new Location("");
		lastLocation.setLatitude(0);
		lastLocation.setLongitude(0);

		if (apiClient != null) {
			MyApplication.logMessage("MyLocationClient.java getting last location");
			Location knownLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
				
			if (knownLocation != null)
				return knownLocation;
			MyApplication.logMessage("MyLocationClient.java last known location is null");
		}
		return lastLocation;
	}
	private void removeLocationUpdates() {
		MyApplication.logMessage("MyLocationHandler::removeLocationUpdates() ");

		if (apiClient != null) {
			MyApplication.logMessage("MyLocationHandler::removeLocationUpdates() removing updates");

			// Updates are removed only when apiClient.isConnected() holds. Otherwise none are
			// registered yet, and disconnecting stops the pending connection from requesting them.
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				apiClient.disconnect();
			} else {
				MyApplication.logMessage("MyLocationHandler::removeLocationUpdates() Google Api client is still not connecting. Handling exception");
				apiClient.disconnect();
			}
		}
	}
	public void setAccuracyThreshold(float threshold) {
		this.accuracyThreshold = threshold;
	}
	/**
	 * The timer starts here, before the client connects, so connection time counts against the
	 * timeout.
	 */
	public void start(GoogleApiClient client) {
		apiClient = client;
		// Start the timer!
		timeoutTimer.start();
	}
	@Override
	public void onLocationChanged(Location location) {
		MyApplication.logMessage("MyLocationHandler::removeLocationUpdates() latitude = " + 
				location.getLatitude() +
				", longitude = " + 
				location.getLongitude() + "; Accuracy = " + location.getAccuracy());
		// Equal counts as accurate: with a threshold of 30, a reading of 30.0 m is accepted.
		if (location.getAccuracy() <= accuracyThreshold) {
			if (apiClient != null && apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				apiClient.disconnect();
			}
			app.fineLocation = location;
			
			// Cancelling keeps onFinish from replacing fineLocation with the fallback and calling
			// tryToGoHome a second time.
			if (timeoutTimer != null) timeoutTimer.cancel();
	 		splash.setLocationLoaded(true);
			splash.tryToGoHome();
		}
	}

}
