/*
 * Finds the user's location, either from a place picked in the autocomplete fragment or by
 * detecting it on the device. Both paths store latitude and longitude as floats in preferences and
 * write a one-entry JSON array of them under LocationArray. They then open IntroScreenActivity and
 * finish this screen. Detection runs from a tap, through the permission check, the GPS check and
 * then getUserLocation, where the first non-null fix is stored and its listener removed.
 * backAllowed and userLocation link detection to Back handling and to onDestroy.
 */
package com.gallazo.navicaranausers;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.locationservices.UserLocation;
import com.gallazo.navicarnausers.R;
import com.gallazo.view.ExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndLocationActivity extends FragmentActivity {
	Context context;
	AppPreferenceData appPreferenceData;
	/**
	 * Used only to check whether the GPS provider is enabled.
	 */
	LocationManager manager;
	ProgressBar progressBar;
	LinearLayout layAutoDetect;
	TextView txtvManually;
	/**
	 * The latest fix, set only when a non-null location arrives.
	 */
	LatLng myLatLng = null;
	PlaceAutocompleteFragment autocompleteFragment;
	/**
	 * backAllowed starts true and turns false when detection starts. It becomes true again
	 * once a fix is stored, which blocks Back while detection runs.
	 */
	boolean statusOfGPS, locationPermission = false,backAllowed=true;
	/**
	 * The detection running, if any; null once its fix has arrived.
	 */
	UserLocation userLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(HelpAndLocationActivity.this));
		context = this;
		setContentView(R.layout.activity_help_and_location);
		init();
	}

	private void init() {
		appPreferenceData = new AppPreferenceData(context);
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		txtvManually = (TextView) findViewById(R.id.txtv_enter_text_manually);
		progressBar = (ProgressBar) findViewById(R.id.pb_user_location_loader);
		layAutoDetect = (LinearLayout) findViewById(R.id.lay_detect_user_location);

		autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete);
		autocompleteFragment.setHint("Or Enter Location Manually");

		autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
			@Override
			public void onPlaceSelected(Place place) {
				// Coordinates are kept as floats, so they carry less precision than the double
				// values the place returns.
				appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) place.getLatLng().latitude);
				appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) place.getLatLng().longitude);
				// storeUserLocation reads the coordinates back from preferences, so it must run
				// after both storeIt calls.
				storeUserLocation();
				startScreen();
			}

			@Override
			public void onError(Status status) {

			}
		});

		layAutoDetect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GPS state is read on each tap and reused by onRequestPermissionsResult, which
				// therefore relies on the value from the tap that made the request.
				statusOfGPS =manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				// Either fine or coarse permission is enough; a request is made only when both are
				// missing. The request code must match the case in onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(HelpAndLocationActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION)) {

						ActivityCompat.requestPermissions(HelpAndLocationActivity.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION},
								RawData.MY_PERMISSIONS_REQUEST_LOCATION);

					} else {

						ActivityCompat.requestPermissions(HelpAndLocationActivity.this,
								new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
										Manifest.permission.ACCESS_COARSE_LOCATION},
								RawData.MY_PERMISSIONS_REQUEST_LOCATION);
					}
				}else{
					//Permission already granted
					locationPermission=true;
					// Only the GPS provider is checked; with GPS off the user is sent toward the
					// settings dialog instead of detecting.
					if(statusOfGPS){
						progressBar.setVisibility(View.VISIBLE);
						getUserLocation();
						}else{
								showGPSDisabledAlertToUser();
							}
				}
			}});

		txtvManually.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the tap to the autocomplete fragment's own search button, opening the
				// same place picker.
				findViewById(R.id.place_autocomplete_search_button).performClick();
			}
		});


	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		switch (requestCode) {
			case RawData.MY_PERMISSIONS_REQUEST_LOCATION: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//User Location using Near Me
					locationPermission=true;
					// Uses the GPS state read on the tap that triggered this request.
					if(statusOfGPS){
						progressBar.setVisibility(View.VISIBLE);
						getUserLocation();
					}
					else{
						showGPSDisabledAlertToUser();
					}
				} else {
					// permission denied
					Toast.makeText(context,getString(R.string.denied_to_show_location),Toast.LENGTH_SHORT).show();
					}
				// Returning from the settings screen does not restart detection; the user taps
				// again, which reads the GPS state anew.
				return;
			}
		}
	}

	private void showGPSDisabledAlertToUser() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so it closes only through one of its two buttons.
		alertDialogBuilder.setMessage(getString(R.string.gallazo_need_loc))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.enable_location),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		// A null listener makes Cancel just close the dialog.
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Writes [{"lat":…, "long":…}] from the stored floats, replacing whatever LocationArray held
	 * before.
	 */
	private void storeUserLocation() {

		try{
			JSONArray jsonArray =new JSONArray();
			JSONObject locationObj= new JSONObject();
			locationObj.put("lat",appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
			locationObj.put("long",appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
			jsonArray.put(locationObj);
			appPreferenceData.storeIt(AppPreferenceData.LocationArray,jsonArray.toString());
		}catch(JSONException e){
			e.printStackTrace();
		}



	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	void getUserLocation(){
		// A detection already running keeps its listener, so a second tap registers no other.
		if(userLocation!=null) return;
		// Back stays blocked until a non-null fix arrives.
		backAllowed=false;
		userLocation=new UserLocation();
			userLocation.getLocation(context, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					try{
						// A null location keeps the listener registered and only shows a toast, so
						// detection goes on and Back stays blocked.
						if (location != null) {
							progressBar.setVisibility(View.GONE);
							myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
							// Stored the same way as a picked place, so both paths leave identical
							// preference data.
							appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float)myLatLng.latitude);
							appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float)myLatLng.longitude);
							storeUserLocation();
							// The listener is removed and cleared before startScreen, so a later
							// fix cannot run this flow a second time.
							userLocation.removeEvent();
							userLocation=null;
							backAllowed=true;
							startScreen();
						}else{
							Toast.makeText(context,getString(R.string.address_not_found),Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception ex){
						ex.printStackTrace();
					}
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
			});
	}

	@Override
	protected void onDestroy() {
		// A detection still running when the screen goes is stopped, so no later fix is stored
		// over a place picked meanwhile or opens the intro again.
		if(userLocation!=null) userLocation.removeEvent();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back works only while no detection is waiting for its fix.
		if(backAllowed){
			super.onBackPressed();
			overridePendingTransition(R.anim.animation_back_right, R.anim.animation_back_left);
		}
		else{
			Toast.makeText(context,getString(R.string.detecting_your_location),Toast.LENGTH_SHORT).show();
		}
	}

	private void startScreen(){
		// Finishing here keeps this screen off the back stack once the intro opens.
		startActivity(new Intent(context,IntroScreenActivity.class));
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}


}
