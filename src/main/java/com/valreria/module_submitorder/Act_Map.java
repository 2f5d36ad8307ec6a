/*
 * Lets the user pick a point on a Google map and returns its latitude, longitude and a geocoded
 * street name to the launching screen with result code 2. onResume checks the GPS provider and
 * either prompts for settings or calls loadMap, whose async callback onMapReady builds the
 * GoogleApiClient once, reads a preset point from the launch extras and connects. onConnected then
 * places the first marker, installs the tap and my-location handlers and requests location
 * updates. The first onLocationChanged redraws the marker, centres the camera and stops updates.
 * All handlers share selectedLatLng and selectedMarker, removing the old marker before adding a
 * new one so the map holds one pick marker at a time.
 */
package com.valreria.module_submitorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.valreria.module_submitorder.model.ConfirmDialog;
import com.valreria.setting.coustom.LocaleHelper;
import com.valreria.setting.coustom.ToastHelper;
import com.valreria.setting.pref.AppPreferences;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own Play Services connection callback, fused location listener and map-ready
 * callback, so every asynchronous step of the flow lands back in this activity.
 */
public class Act_Map extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener , LocationListener , OnMapReadyCallback {

    GoogleMap googleMap ;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    Typeface appTypeface , awesomeTypeface;
    AppPreferences settings;
    /**
     * Marker currently drawn for the chosen point, kept so each new pick can remove the previous
     * one first.
     */
    Marker selectedMarker;
    /**
     * The point the submit button sends back; it stays null until it comes from the launch extras,
     * a location fix, a map tap or the my-location button.
     */
    LatLng selectedLatLng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would repeat the
        // map load and the client connection.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LocaleHelper displayHelper = new LocaleHelper(getBaseContext());
        displayHelper.createLocalizedContext();

        settings = new AppPreferences(this);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // update the color of the status bar
            Window window = getWindow();
            // The status bar colour set on the next line only shows when the window is flagged to
            // draw the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colours are stored as bare hex without the leading hash, so "#" is prepended before
            // parsing; the second argument is the fallback when the preference is absent.
            window.setStatusBarColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_STATUSBAR_BG", "f53600")));
        }

        setContentView(R.layout.act_map);

        appTypeface = AppPreferences.getAppTypeface(this);
        // The icon glyphs in the bar are characters of this icon font, so these TextViews must use
        // it to show icons instead of letters.
        awesomeTypeface = Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");


        TextView txtBack = (TextView) findViewById(R.id.bar_txt_back);
        txtBack.setTypeface(appTypeface);
        TextView txtTitle = (TextView) findViewById(R.id.bar_txt_cat);
        txtTitle.setTypeface(appTypeface);
        LinearLayout rlBack = (LinearLayout) findViewById(R.id.bar_rl_back);
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView imgCat = (TextView) findViewById(R.id.bar_img_cat);
        imgCat.setTypeface(awesomeTypeface);
        TextView imgBack = (TextView) findViewById(R.id.bar_img_back);
        imgBack.setTypeface(awesomeTypeface);

        txtBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        imgBack.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        txtTitle.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));
        imgCat.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));


        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bar);
        relativeLayout.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));


        Button btnSubmit = (Button) findViewById(R.id.act_map_btn);
        btnSubmit.setTypeface(appTypeface);
        btnSubmit.setBackgroundColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_BG", "f5363e")));
        btnSubmit.setTextColor(Color.parseColor("#" + settings.getString3("COLOR_GENERAL_ACTIONBAR_TXT", "ffffff")));

        // On submit, a chosen point is packed into the result; with no point, or if anything in
        // building the result throws, the same not-selected toast is shown and the screen stays
        // open.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (selectedLatLng != null) {
                        // Copying the launching intent keeps its original extras in the result,
                        // and the three new extras overwrite any lat, lng or name_street already
                        // in it.
                        Intent intent = new Intent(getIntent());
                        intent.putExtra("lat", selectedLatLng.latitude);
                        intent.putExtra("lng", selectedLatLng.longitude);
                        intent.putExtra("name_street", getAddressName(Act_Map.this, selectedLatLng.latitude, selectedLatLng.longitude));
                        // The caller tells this result apart by code 2; onBackPressed then
                        // finishes the activity, delivering it.
                        setResult(2, intent);
                        onBackPressed();
                    } else {
                        ToastHelper.makeToast(Act_Map.this, getResources().getString(R.string.not_selected_loc), ToastHelper.LENGTH_SHORT).show2();
                    }
                } catch (Exception e) {
                    ToastHelper.makeToast(Act_Map.this, getResources().getString(R.string.not_selected_loc), ToastHelper.LENGTH_SHORT).show2();
                }

            }
        });
    }

    /**
     * Runs on first show and again on return from the settings screen, so the GPS check repeats
     * after the user has had a chance to turn it on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            showGpsPrompt();
        }else{
            loadMap();
        }
    }

    /**
     * Confirm opens the system settings screen so the user can turn location on; cancel loads the
     * map anyway, relying on network-based positions and manual taps.
     */
    private void showGpsPrompt(){
        new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Intent loc = new Intent(Settings.ACTION_SETTINGS);
                startActivityForResult(loc, 0);
            }

            @Override
            public void onCancel2() {
                loadMap();
            }

        } , getResources().getString(R.string.turnon_device_locator), getResources().getString(R.string.action_settings) , getResources().getString(R.string.laghv) ).show();

    }


    /**
     * Runs after loadMap's getMapAsync delivers the map; the map must be stored before connecting
     * because onConnected and every listener draw on this field.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMyLocationEnabled(true);

        // The null check builds the client only once, even when onResume reloads the map several
        // times.
        if (googleApiClient == null) {
            buildGoogleApiClient();
        }


        // The preset counts only when both extras are non-zero; with lat 35.7 and lng 0, or with
        // the extras absent so getDouble returns 0, the point stays null and the device position
        // is used later.
        if ( getIntent().getExtras().getDouble("lat") != Double.valueOf("0")
                && getIntent().getExtras().getDouble("lng") != Double.valueOf("0")
                ){

            selectedLatLng = new LatLng(
                 getIntent().getExtras().getDouble("lat") ,
                 getIntent().getExtras().getDouble("lng")
            );

        }

        googleApiClient.connect();

    }


    /**
     * Registers this activity for connect, failure and location callbacks; the client is only
     * built here, and connecting happens separately in onMapReady.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null, for example before any fix exists, in which case no
        // marker is placed and a marker appears only after a tap or the first location update.
        Location location = LocationServices.FusedLocationApi.getLastLocation( googleApiClient );
        if (location == null) {

        }else{
            //If everything went fine lets get latitude and longitude

            MarkerOptions markerOptions = new MarkerOptions();

            // A preset point from the intent wins over the device position; only when nothing was
            // preset does the last known location become the selection, titled as the current
            // position.
            if (selectedLatLng == null){
                selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                markerOptions.position(selectedLatLng);
                markerOptions.title(getResources().getString(R.string.position_curent));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
            }else{
                markerOptions.position(selectedLatLng);
                markerOptions.title("");
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
            }

            selectedMarker = googleMap.addMarker(markerOptions);

        }


        // A tap replaces the marker and makes the tapped point the selection, overriding any
        // preset or device position.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if (selectedMarker != null) {
                    selectedMarker.remove();
                }

                MarkerOptions marker = new MarkerOptions();
                marker.position(point);
                marker.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
                selectedMarker = googleMap.addMarker(marker);

                selectedLatLng = point;
            }
        });

        // Moves the pick marker to the device position shown by the map's my-location layer; any
        // failure, such as no position being known yet, is swallowed so the button still works.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                try {
                    if (selectedMarker != null) {
                        selectedMarker.remove();
                    }


                    LatLng point = new LatLng(
                            googleMap.getMyLocation().getLatitude(),
                            googleMap.getMyLocation().getLongitude()
                    );
                    MarkerOptions marker = new MarkerOptions();
                    marker.position(point);
                    marker.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
                    selectedMarker = googleMap.addMarker(marker);

                    selectedLatLng = point;

                }catch (Exception ee){

                }

                // Returning false lets the map still perform its default camera move to the user's
                // location after this handler runs.
                return false;
            }
        });



        // Asks for fixes about every 5 seconds and no faster than every 3 seconds at balanced
        // power, though onLocationChanged unsubscribes after the first one.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }






    @Override
    public void onConnectionSuspended(int i) {
        ToastHelper.makeToast(this, "onConnectionSuspended", ToastHelper.LENGTH_SHORT).show2();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        ToastHelper.makeToast(this, "onConnectionFailed", ToastHelper.LENGTH_SHORT).show2();
    }

    /**
     * Handles the first location update: it redraws the marker and moves the camera, then
     * unsubscribes, so later updates cannot move the camera away from the user's pick.
     */
    @Override
    public void onLocationChanged(Location location) {

        if (selectedMarker != null) {
            selectedMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();

        // Like onConnected, an existing selection is kept and redrawn; the fix becomes the
        // selection only when none exists yet.
        if (selectedLatLng == null) {
            selectedLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            markerOptions.position(selectedLatLng);
            markerOptions.title(getResources().getString(R.string.position_curent));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
        }else{
            markerOptions.position(selectedLatLng);
            markerOptions.title("");
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker( BitmapDescriptorFactory.HUE_MAGENTA ));
        }

        selectedMarker = googleMap.addMarker(markerOptions);

        //Move the camera to the selected position
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 15));

        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }





    SupportMapFragment mapFragment;

    /**
     * getMapAsync invokes onMapReady later on the main thread; the fragment is looked up in the
     * act_map layout by its id.
     */
    private void loadMap(){
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.act_map_map);
        mapFragment.getMapAsync(this);
    }


    // Joins admin area, locality and street, skipping the missing parts
    public static String getAddressName(Context context, double latitude, double longitude){

        // For example, admin area "A", locality "B" and street "C" give "A,B,C"; with locality
        // missing that becomes "A,C", and with only a street it is just "C".
        String addressName = "";

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // Asks the platform geocoder for at most one address; this is a blocking lookup that
            // may use the network.
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList == null || addressList.isEmpty()) {
                // No match for the coordinates returns the localized unknown text instead of an
                // empty string.
                return context.getResources().getString(R.string.unknown);
            }
            Address obj = addressList.get(0);
            String add = "";
            String strAdminArea = obj.getAdminArea();
            String strLocality = obj.getLocality();
            String strStreetAdress = obj.getThoroughfare();

            // The literal text "null" is treated the same as a missing field for each part.
            if (strAdminArea == null || strAdminArea.equals("null")) strAdminArea = "";
            if (strLocality == null || strLocality.equals("null")) {
                add = strAdminArea;
            } else if (!strAdminArea.equals("")) {
                add = strAdminArea + "," + strLocality;
            } else {
                add = strLocality;
            }
            if (strStreetAdress != null && !strStreetAdress.equals("null")) {
                if (!add.equals("")) {
                    add = add + "," + strStreetAdress;
                } else {
                    add = strStreetAdress;
                }
            }
            addressName = add;
        } catch (IOException e) {
            e.printStackTrace();
            addressName = context.getResources().getString(R.string.unknown);
        }

        return addressName;
    }


    @Override
    protected void onDestroy() {
        // Disconnecting releases the Play Services connection; the client is null when the map
        // never became ready, so it is guarded.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
