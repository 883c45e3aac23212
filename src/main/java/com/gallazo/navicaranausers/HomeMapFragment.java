/*
 * Shows service centres on a map around wherever the camera settles, fetching them from a web API
 * each time the camera goes idle and keeping one marker per centre in step with the latest result.
 * Tapping a marker fills a detail card and, when the user has at least one car, loads that
 * centre's services for the default car; when none come back, an enquiry button can post a service
 * enquiry instead. Control runs from onCreateView through init to the asynchronous onMapReady,
 * then from onCameraIdle to serviceCentreListApiCall and addMarkers, and from onMarkerClick to
 * servicesListAPICal. The methods share the selected centre, the marker list, the last camera
 * target and the stored user latitude and longitude in preferences.
 */
package com.gallazo.navicaranausers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gallazo.adapter.ServicesAdapter;
import com.gallazo.connection.WebConnections;
import com.gallazo.data.AppPreferenceData;
import com.gallazo.data.RawData;
import com.gallazo.data.ServiceCentreDataModel;
import com.gallazo.data.ServicesDataModel;
import com.gallazo.locationservices.UserLocation;
import com.gallazo.navicarnausers.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own map, camera and marker-click callback: onMapReady registers it for every
 * camera event and addMarkers registers it for marker clicks, but only the idle and marker-click
 * callbacks do any work.
 */
public class HomeMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener,
		GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMarkerClickListener {
	
	/**
	 * Assigned from getContext in onCreateView and used for requests, dialogs, toasts and starting
	 * activities; the click handlers cast it to Activity for the screen transition animations.
	 */
	Context context;
	LinearLayout serviceCenterDetailCard;
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Replaced by a new list on every successful centre-list response; addMarkers compares the
	 * markers on the map against it.
	 */
	List<ServiceCentreDataModel> serviceCentreDataModelList;
	FloatingActionButton floatingBtnList;
	RecyclerView recyclerViewServices;
	ServicesAdapter servicesAdapter;
	List<ServicesDataModel> servicesDataModelList;
	View rootView;
	/**
	 * Holds only the centre parsed last in the response loop; onMarkerClick declares a local of
	 * the same name that hides this field.
	 */
	ServiceCentreDataModel serviceCentreDataModel;

	/**
	 * One zoom level used by every camera animation in this class.
	 */
	float mapZoom = 14;
	/**
	 * Stays null until onMapReady runs, which is why onResume checks it before moving the camera.
	 */
	private GoogleMap mMap = null;

	public HomeMapFragment() {
	}

	/**
	 * Set only when the attached context is an Activity; it is the Activity passed to the
	 * permission request in onMapReady.
	 */
	private Activity myContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			myContext = (Activity) context;
		}
	}
	/**
	 * Returns a new instance of this fragment for the given section
	 * number.
	 */
	public static HomeMapFragment newInstance(int sectionNumber) {
		HomeMapFragment fragment = new HomeMapFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The request queue and progress dialog are created before init, because init asks for the
		// map and the map callbacks that follow can start requests on the queue.
		rootView = inflater.inflate(R.layout.activity_car_service_map, container, false);
        context = getContext();
        queue = Volley.newRequestQueue(context);
        progress = new ProgressDialog(context);
		init();
		return rootView;
	}
	/**
	 * Created in init; reads and writes the stored user coordinates, mobile number, user ID and
	 * the recent-location history.
	 */
	AppPreferenceData appPreferenceData;
	ProgressDialog progress;
	Button btnEnquire;
	RequestQueue queue;
	/**
	 * Shown together with btnEnquire when a centre returns no services for the user's car, and
	 * hidden again when services arrive.
	 */
	TextView txtvNoServiceAval;

	/**
	 * Looks up the views, wires the list button, close button and enquiry button, and requests the
	 * map, whose readiness arrives later through onMapReady.
	 */
	void init() {
		appPreferenceData = new AppPreferenceData(context);
		floatingBtnList = (FloatingActionButton) rootView.findViewById(R.id.fab_service_list);
		floatingBtnList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The camera centre is saved as the user location, and added to the
                // recent-location history, before the list screen opens. Before the camera has
                // first settled the stored location, where it is headed, stays.
                if (cameraLatLng != null) {
                    // Preferences hold floats, so the camera's double coordinates are narrowed
                    // here; storeUserLocation compares against these same float values.
                    appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) cameraLatLng.latitude);
                    appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) cameraLatLng.longitude);
                    storeUserLocation();
                }
                Intent intent = new Intent(context, CarServiceListActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
		});

		// Horizontal list inside the detail card that servicesListAPICal fills for the selected
		// centre.
		recyclerViewServices = (RecyclerView) rootView.findViewById(R.id.recycler_service_list_map);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		recyclerViewServices.setLayoutManager(layoutManager);
		recyclerViewServices.setItemAnimator(new DefaultItemAnimator());
		TextView closeServiceCentrePops = (TextView) rootView.findViewById(R.id.close_service_centre_pop);
		txtvNoServiceAval = (TextView) rootView.findViewById(R.id.txtv_map_no_service_aval);
		btnEnquire = (Button) rootView.findViewById(R.id.btn_map_service_enquire);
		serviceCenterDetailCard = (LinearLayout) rootView.findViewById(R.id.layout_service_station_details);
		// The close control is a text view drawn with an icon font, so its text renders as a
		// glyph.
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");
		closeServiceCentrePops.setTypeface(font);
		closeServiceCentrePops.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeServiceCenterDetailsPop();
			}
		});
		// The map fragment is nested in this fragment's layout, so it is found through the child
		// fragment manager; getMapAsync later calls onMapReady on this fragment.
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.service_station_result_map);
		mapFragment.getMapAsync(this);
		btnEnquire.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored mobile number sends the user to the dialog that leads to the
				// profile screen instead of posting the enquiry.
				if (!appPreferenceData.getStoredValue(AppPreferenceData.UserMobileNumber)
						.equalsIgnoreCase("")) {
					EnquiryAPICall();
				} else {
					mobileNoAlertBox();
				}
			}
		});
	}

	/**
	 * Posts an enquiry for selectedServiceCentre with the user ID and the default car. The enquiry
	 * button only becomes visible in the no-services branch of servicesListAPICal, which runs
	 * after a marker click and only when the car list is non-empty, so both the selected centre
	 * and the default car exist by then.
	 */
	private void EnquiryAPICall() {
        // The dialog cannot be cancelled, so the screen stays blocked until the success or error
        // listener dismisses it.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apiKey", "YOUR_API_KEY");
			jsonObject.put("serviceCenterID", selectedServiceCentre.getServiceCenterID());
			jsonObject.put("userID", appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
			jsonObject.put("userCarID", RawData.getMyCarsDataModelList()
					.get(RawData.getMyDefaultCarPosition()).getUserCarID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String mRequestBody = jsonObject.toString();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServiceEnquiry",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
                        progress.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only a success status shows the confirmation; any other status just
							// leaves the dialog dismissed with no message.
							if (jsonObject.getInt("status") == RawData.SUCCESS) {
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
								alertDialog.setMessage(getString(R.string.req_has_been_proceed));
								alertDialog.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								alertDialog.setCancelable(false);
								alertDialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}
				}) {

			// The JSON text is sent as the raw body, encoded with the platform default charset,
			// and the content type is declared both in the headers and through getBodyContentType.
			@Override
			public byte[] getBody() throws AuthFailureError {
				return mRequestBody.getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Content-Type", "application/json");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

		};
		// Every request in this class uses the same shared retry policy from RawData.
		stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
		queue.add(stringRequest);
	}

    /**
     * Cancel has no listener, so it only closes the dialog; Add opens the profile screen where a
     * mobile number can be entered.
     */
    private void mobileNoAlertBox() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setMessage(getString(R.string.add_mob_no));

        alertDialog.setNegativeButton(getString(R.string.cancel), null);
        alertDialog.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, MyProfileActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

	/**
	 * The request code matches the one onMapReady passes when it asks for location permission.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RawData.MY_PERMISSIONS_REQUEST_LOCATION:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The map is asked for on the main thread, as getMapAsync requires.
					rootView.post(new Runnable() {
						@Override
						public void run() {
							try {
								// Asking for the map again runs onMapReady a second time; with
								// permission now granted it passes the check and turns on the
								// my-location layer.
								SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
										.findFragmentById(R.id.service_station_result_map);
								mapFragment.getMapAsync(HomeMapFragment.this);
							} catch (Exception e) {
							}
						}
					});
				} else {
					// On denial the map keeps working, but without the my-location layer.
					Toast.makeText(context, getString(R.string.denied_to_show_location),
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Sets up gestures and camera listeners, starts the camera towards the stored user location,
	 * and turns on the my-location layer only once permission is held.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setOnCameraMoveListener(this);
		UiSettings mUiSettings = mMap.getUiSettings();
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setTiltGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);

		// The idle listener is what drives fetching centres, so the animation started below also
		// leads to a centre fetch once it settles.
		mMap.setOnCameraIdleListener(this);
		mMap.setOnCameraMoveStartedListener(this);
		mMap.setOnCameraMoveListener(this);
		mMap.setOnCameraMoveCanceledListener(this);

		// If the stored coordinates are 0,0, the camera settles on exactly that point and
		// onCameraIdle skips the fetch.
		CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(appPreferenceData
				.getStoredFloatValue(AppPreferenceData.UserLatitude), appPreferenceData
				.getStoredFloatValue(AppPreferenceData.UserLongitude)), mapZoom);
		mMap.animateCamera(center);

		// setMyLocationEnabled below needs a granted location permission. Without one the method
		// returns here, and the request code must match the case in onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
				.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myContext,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					RawData.MY_PERMISSIONS_REQUEST_LOCATION);
			return;
		}
		mMap.setMyLocationEnabled(true);
	}

	/**
	 * Requests centres around the given point; the index, offset and searchRadius values are the
	 * same constants on every call. No progress dialog is shown here, so the map stays usable
	 * while a fetch runs after each camera stop.
	 */
	private void serviceCentreListApiCall(LatLng latLng) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apiKey", "YOUR_API_KEY");
			jsonObject.put("Lat", latLng.latitude);
			jsonObject.put("Long", latLng.longitude);
			jsonObject.put("index", 0);
			jsonObject.put("offset", 300);
			jsonObject.put("searchRadius", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String mRequestBody = jsonObject.toString();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServiceCenterList",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A non-success status leaves the current markers untouched.
							if (jsonObject.getInt("status") == RawData.SUCCESS) {
								JSONArray jsonArray = jsonObject.getJSONArray("serviceCenterList");
								serviceCentreDataModelList = new ArrayList<ServiceCentreDataModel>();
								for (int i = 0; i < jsonArray.length(); i++) {
									serviceCentreDataModel = ServiceCentreDataModel.parseServiceCentreList(jsonArray
											.getJSONObject(i));
									serviceCentreDataModelList.add(serviceCentreDataModel);
								}
								// The first successful response sets this to an empty list; the
								// next response, finding it empty, stores its own list; after that
								// the value no longer changes.
								if (previousServiceCenterList == null) {
									previousServiceCenterList = new ArrayList<ServiceCentreDataModel>();
								} else if (previousServiceCenterList.size() == 0) {
									previousServiceCenterList = serviceCentreDataModelList;
								}
								addMarkers();
							}
						} catch (JSONException | ParseException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return mRequestBody.getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				headers.put("Content-Type", "application/json");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

		};
		stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
		queue.add(stringRequest);
	}

	/**
	 * Markers currently on the map, each tagged with its ServiceCentreDataModel; addMarkers keeps
	 * this list matching the map.
	 */
	List<Marker> preMarkers = new ArrayList<>();
	List<ServiceCentreDataModel> previousServiceCenterList;
	/**
	 * Target of the last settled camera; null until the first idle event, which the list button
	 * checks.
	 */
	LatLng cameraLatLng;

	/**
	 * These three camera callbacks do nothing; only the idle callback triggers work.
	 */
	@Override
	public void onCameraMoveStarted(int i) {
	}

	@Override
	public void onCameraMove() {

	}

	@Override
	public void onCameraMoveCanceled() {

	}

	/**
	 * Runs whenever a gesture or animation settles. A target of exactly 0,0 is skipped, for
	 * example a camera that has not yet moved from its default position.
	 */
	@Override
	public void onCameraIdle() {
		cameraLatLng = mMap.getCameraPosition().target;
		if (!cameraLatLng.equals(new LatLng(0.0d, 0.0d))) {
			serviceCentreListApiCall(cameraLatLng);
		}
	}

	/**
	 * Makes the markers match serviceCentreDataModelList by centre ID in two passes. For markers
	 * for IDs 1, 2 and 3 and a new list of 2, 3 and 4, the first pass removes marker 1, the second
	 * adds marker 4, and markers 2 and 3 are kept as the same objects, so a selected pin keeps its
	 * icon.
	 */
	void addMarkers() {
		boolean isMarkerAval;
		// Drop markers whose service centre is no longer in the list
		if (preMarkers.size() > 0) {
			for (int i = 0; i < preMarkers.size(); i++) {
				isMarkerAval = false;
				for (int j = 0; j < serviceCentreDataModelList.size(); j++) {
					if (((ServiceCentreDataModel) preMarkers.get(i).getTag())
							.getServiceCenterID() == serviceCentreDataModelList.get(j)
							.getServiceCenterID()) {

						isMarkerAval = true;
						break;
					}
				}
				if (!isMarkerAval) {
					// The marker is taken off the map and out of the list, and i is decreased so
					// the element that shifts into slot i is still checked.
					preMarkers.get(i).remove();
					preMarkers.remove(i);
					i--;
				}
			}
		}
		// Add markers for service centres not yet on the map
		for (int i = 0; i < serviceCentreDataModelList.size(); i++) {
			isMarkerAval = false;
			for (int j = 0; j < preMarkers.size(); j++) {
				if (((ServiceCentreDataModel) preMarkers.get(j).getTag())
						.getServiceCenterID() == serviceCentreDataModelList.get(i)
						.getServiceCenterID()) {

					isMarkerAval = true;
					break;
				}
			}
			if (!isMarkerAval) {
				// The title is the centre name, which onMarkerClick later reads back for the card.
				Marker marker = mMap.addMarker(new MarkerOptions()
						.position(new LatLng(serviceCentreDataModelList.get(i).getLatitude(), serviceCentreDataModelList
								.get(i).getLongitude())).title(serviceCentreDataModelList.get(i).getName()));
				// This tag links a marker to its centre; both passes here and onMarkerClick rely
				// on it.
				marker.setTag(serviceCentreDataModelList.get(i));
				try {
					// If the icon cannot be set, the marker keeps the default icon but is still
					// tracked.
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gpsmapicons));
				} catch (Exception e) {
					e.printStackTrace();
				}
				preMarkers.add(marker);
			}
		}
		mMap.setOnMarkerClickListener(this);
	}

	private Marker previousMarker;

	/**
	 * Highlights the tapped marker, fills the detail card and publishes the selection. Returning
	 * true tells the map the click is handled, so its default marker behaviour does not run.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			// The previously selected marker gets its normal icon back before the new one gets the
			// selected pin; tapping the same marker twice just resets it and selects it again.
			if (previousMarker != null) {
				previousMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gpsmapicons));
			}
			previousMarker = marker;
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_selected_pin));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every later use of selectedServiceCentre depends on the tag set here: the enquiry request, the
		// services request and the detail card click.
		selectedServiceCentre = (ServiceCentreDataModel) marker.getTag();
		TextView serviceCenterName = (TextView) rootView.findViewById(R.id.txte_service_card_map_name);
		serviceCenterName.setText(marker.getTitle());

		RatingBar ratingBar = (RatingBar) rootView.findViewById(R.id.service_card_map_garage_rating);
		// The rating is held as a string and parsed to a float for the rating bar.
		ratingBar.setRating(Float.parseFloat(selectedServiceCentre.getRating()));

		View statusView = rootView.findViewById(R.id.view_map_service_center_status);
		// A status of 1 colours the dot with the primary colour; any other value gets the offline
		// colour.
		if (selectedServiceCentre.getServiceCenterStatus() == 1) {
			statusView.setBackgroundResource(R.drawable.shape_circle);
			// The background is set first, and the shape drawable is a GradientDrawable, so its
			// fill colour can be changed directly.
			GradientDrawable gradientDrawable = (GradientDrawable) statusView.getBackground();
			gradientDrawable.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
		} else {
			statusView.setBackgroundResource(R.drawable.shape_circle);
			GradientDrawable gradientDrawable = (GradientDrawable) statusView.getBackground();
			gradientDrawable.setColor(ContextCompat.getColor(context, R.color.serviceCenterOffline));
		}

		try {
			// The image URL is the vendor documents base address followed by the centre's image
			// name.
			String imageUri = WebConnections.vendor_docs + selectedServiceCentre.getServiceCenterImage();
			Picasso.with(context)
					.load(imageUri)
					.placeholder(R.drawable.ic_car_logo_58)
					.into((ImageView) rootView.findViewById(R.id.imgv_map_service_service_center));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The card and services request need a default car, because servicesListAPICal reads its
		// IDs; without any car the user is sent to add one, with FromSendEnquire passed as an
		// extra.
		if (RawData.getMyCarsDataModelList().size() > 0) {
			floatingBtnList.setVisibility(View.GONE);
			rootView.findViewById(R.id.fab_home_view).setVisibility(View.GONE);
			serviceCenterDetailCard.setVisibility(View.VISIBLE);
			servicesListAPICal();
		} else {
			Intent intent = new Intent(context, AddCarActivity.class);
			intent.putExtra("AddCarActivity", FromSendEnquire);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
			Toast.makeText(context, context.getString(R.string.please_add_at_least_one_car), Toast.LENGTH_SHORT)
					.show();
		}

        // A partial copy of the selection, without coordinates or status, is published to RawData
        // for other screens; this runs on both branches above.
        ServiceCentreDataModel serviceCentreDataModel = new ServiceCentreDataModel();
        serviceCentreDataModel.setAddress(selectedServiceCentre.getAddress());
        serviceCentreDataModel.setRating(selectedServiceCentre.getRating());
        serviceCentreDataModel.setDateOfEstablishment(selectedServiceCentre.getDateOfEstablishment());
        serviceCentreDataModel.setEmail(selectedServiceCentre.getEmail());
        serviceCentreDataModel.setMobileNo(selectedServiceCentre.getMobileNo());
        serviceCentreDataModel.setOwnerName(selectedServiceCentre.getOwnerName());
        serviceCentreDataModel.setPhone(selectedServiceCentre.getPhone());
        serviceCentreDataModel.setServiceCenterID(selectedServiceCentre.getServiceCenterID());
        serviceCentreDataModel.setName(selectedServiceCentre.getName());
        serviceCentreDataModel.setServiceCenterImage(selectedServiceCentre.getServiceCenterImage());
        RawData.setSelectedServiceCenterDataModel(serviceCentreDataModel);

		// The listener is replaced on every marker click, so it always acts on the latest
		// selection.
		serviceCenterDetailCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The centre's coordinates are stored before storeUserLocation runs, because that
				// method reads the stored values to build the history entry.
				appPreferenceData.storeIt(AppPreferenceData.UserLatitude, (float) selectedServiceCentre.getLatitude());
				appPreferenceData.storeIt(AppPreferenceData.UserLongitude, (float) selectedServiceCentre.getLongitude());
                storeUserLocation();
				Intent intent = new Intent(context, ServiceCentreDetailsActivity.class);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.animation_right, R.anim.animation_left);
				closeServiceCenterDetailsPop();
			}
		});
		return true;
	}

	ServiceCentreDataModel selectedServiceCentre;

	/**
	 * Passed to AddCarActivity as the extra named AddCarActivity when the user taps a marker
	 * without having any car.
	 */
	public static int FromSendEnquire = 3;

	/**
	 * Loads the selected centre's services filtered by the default car's model body and variant
	 * IDs, with fixed index and offset values, and switches the card between the services list and
	 * the no-service message with the enquiry button.
	 */
	private void servicesListAPICal() {
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.wait_while_loading));
        progress.show();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("apiKey", "YOUR_API_KEY");
			jsonObject.put("serviceCenterID", selectedServiceCentre.getServiceCenterID());
			jsonObject.put("index", 0);
			jsonObject.put("offset", 20);
			jsonObject
					.put("modelBodyID",
							RawData.getMyCarsDataModelList().get(RawData.getMyDefaultCarPosition())
									.getCarModelBodyID());
			jsonObject
					.put("varientID", RawData.getMyCarsDataModelList()
							.get(RawData.getMyDefaultCarPosition()).getMyCarVariantID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String mRequestBody = jsonObject.toString();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, WebConnections.api_link + "ServicesListNew",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
                        progress.dismiss();
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A success status replaces the list with a fresh adapter built with
							// the centre's coordinates; any other status shows the no-service
							// message and the enquiry button instead.
							if (jsonObject.getInt("status") == RawData.SUCCESS) {
								JSONArray jsonArray = jsonObject.getJSONArray("servicesList");
								servicesDataModelList = new ArrayList<>();
								for (int i = 0; i < jsonArray.length(); i++) {
									String description = jsonArray.getJSONObject(i).getString("description");
									long duration = jsonArray.getJSONObject(i).getLong("duration");
									double rate = jsonArray.getJSONObject(i).getDouble("rate");
									int serviceID = jsonArray.getJSONObject(i).getInt("serviceID");
									String serviceName = jsonArray.getJSONObject(i).getString("serviceName");
									// Each service is read field by field from its JSON object;
									// the 0 and 1 arguments are the same for every entry.
									ServicesDataModel servicesDataModel = new ServicesDataModel(serviceID, 0, serviceName, description,
											duration, rate, 1);
									servicesDataModelList.add(servicesDataModel);
								}
								txtvNoServiceAval.setVisibility(View.GONE);
								btnEnquire.setVisibility(View.GONE);
								recyclerViewServices.setVisibility(View.VISIBLE);
								servicesAdapter = new ServicesAdapter(servicesDataModelList, context,
										selectedServiceCentre.getLatitude(), selectedServiceCentre.getLongitude());
								recyclerViewServices.setAdapter(servicesAdapter);
							} else {
								recyclerViewServices.setVisibility(View.GONE);
								txtvNoServiceAval.setVisibility(View.VISIBLE);
								btnEnquire.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
			}
		}) {

			@Override
			public byte[] getBody() throws AuthFailureError {
				return mRequestBody.getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				return headers;
			}

			@Override
			public String getBodyContentType() {
				return "application/json";
			}

		};
		stringRequest.setRetryPolicy(RawData.defaultRetryPolicy);
		queue.add(stringRequest);
	}

	/**
	 * Hides the card, brings back both floating buttons and resets the selected marker's icon;
	 * previousMarker keeps its value, so the next click simply resets it again.
	 */
	void closeServiceCenterDetailsPop(){
		serviceCenterDetailCard.setVisibility(View.GONE);
		floatingBtnList.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.fab_home_view).setVisibility(View.VISIBLE);
		if (previousMarker != null) {
			try {
				previousMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_gpsmapicons));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Filled by getUserLocation with the device's first reported position.
	 */
	LatLng myLatLng = null;

	/**
	 * Takes a single device location fix: the listener is removed after the first non-null
	 * location. The camera then goes to the stored location if both coordinates are non-zero, or
	 * else to the device location. Any failure, such as a map that is not ready yet, is only
	 * printed.
	 */
	void getUserLocation() {
		final UserLocation userLocation = new UserLocation();
		userLocation.getLocation(context, new LocationListener() {
			@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
			@Override public void onProviderEnabled(String provider) { }
			@Override public void onProviderDisabled(String provider) { }
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					try {
						myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
						userLocation.removeEvent();
						if ((appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude) != 0)
								&& (appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude) != 0)) {
							CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(appPreferenceData
									.getStoredFloatValue(AppPreferenceData.UserLatitude), appPreferenceData
									.getStoredFloatValue(AppPreferenceData.UserLongitude)), mapZoom);
							mMap.animateCamera(center);
						} else {
							CameraUpdate center = CameraUpdateFactory.newLatLngZoom(myLatLng, mapZoom);
							mMap.animateCamera(center);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Clears the selected address in RawData, then re-centres on the stored location when the map
	 * is ready and both coordinates are non-zero, so returning from the list or detail screens
	 * shows the saved point. On the first resume the map is still null and this step is skipped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		RawData.setMyAddressDataModel(null);
		if (mMap != null && (appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude) != 0)
				&& (appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude) != 0)) {
			CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(appPreferenceData
					.getStoredFloatValue(AppPreferenceData.UserLatitude), appPreferenceData
					.getStoredFloatValue(AppPreferenceData.UserLongitude)), mapZoom);
			mMap.animateCamera(center);
		}
	}

    // Keeps a short history of recent locations, dropping the oldest once more than five are stored
    private void storeUserLocation() {
        // Reads the current stored latitude and longitude, so callers must store them before
        // calling.
        try {
            JSONArray jsonArray = new JSONArray();
            // With no stored history, the array starts with this one entry.
            if (appPreferenceData.getStoredValue(AppPreferenceData.LocationArray).equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                jsonArray.put(jsonObject);
                appPreferenceData.storeIt(AppPreferenceData.LocationArray, jsonArray.toString());
            } else {
                jsonArray = new JSONArray(appPreferenceData
                        .getStoredValue(AppPreferenceData.LocationArray));
                boolean isAvailable = false;
                JSONObject jsonObject = new JSONObject();
                for (int j = 0; j < jsonArray.length(); j++) {
                    // Stored coordinates are floats while JSON holds doubles, so each entry is
                    // cast back to float; the same saved point then compares equal and is not
                    // added twice.
                    if (((float) jsonArray.getJSONObject(j).getDouble("lat")) == appPreferenceData
                            .getStoredFloatValue(AppPreferenceData.UserLatitude)
                            && ((float) jsonArray.getJSONObject(j).getDouble("long")) == appPreferenceData
                            .getStoredFloatValue(AppPreferenceData.UserLongitude)) {
                        isAvailable = true;
                        break;
                    }
                }
                if (!isAvailable) {
                    // A history that already holds five entries gets the new one appended, then is
                    // copied from index 1, for example five entries become six and then five again
                    // with the oldest gone.
                    if (jsonArray.length() > 4) {
                        jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                        jsonArray.put(jsonObject);
                        JSONArray withoutOldest = new JSONArray();
                        for (int k = 1; k < jsonArray.length(); k++) {
                            withoutOldest.put(jsonArray.get(k));
                        }
                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, withoutOldest
                                .toString());
                    } else {
                        jsonObject.put("lat", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLatitude));
                        jsonObject.put("long", appPreferenceData.getStoredFloatValue(AppPreferenceData.UserLongitude));
                        jsonArray.put(jsonObject);
                        appPreferenceData.storeIt(AppPreferenceData.LocationArray, jsonArray
                                .toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
