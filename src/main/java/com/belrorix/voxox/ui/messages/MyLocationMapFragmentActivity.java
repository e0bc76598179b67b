/*
 * Shows the device's current location on a Google map and hands it, with a reverse-geocoded
 * address, back to the activity that started this one. GPS and network updates are requested in
 * onResume and removed in onPause. Each fix reaches onLocationChanged, which acts only while the
 * map has activated this class as its location source: it moves the map's location layer,
 * recentres the camera and starts a background geocode. The geocode task fills the address field
 * that the send button puts into the result intent. A progress dialog shown at creation stays up
 * until the first accepted fix.
 */
package com.belrorix.voxox.ui.messages;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.voicepass.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MyLocationMapFragmentActivity extends SherlockFragmentActivity implements LocationListener,
    LocationSource {

  /**
   * Latest address from the geocode task; it stays null until a lookup succeeds, so the result may
   * carry a null address.
   */
  private String address;
  private Location lastLocation;
  /**
   * Set together with lastLocation on the first accepted fix; sendMyLocationOnClick uses it to
   * choose between returning a result and showing the waiting dialog.
   */
  private boolean hasLocation;
  private ProgressDialog progressDialog;

  private GoogleMap map;
  /**
   * Listener handed over by the map through activate; while it is null, onLocationChanged ignores
   * incoming fixes.
   */
  private LocationSource.OnLocationChangedListener cameraListener;
  /**
   * Kept so startGeocoding can tell whether a lookup is still running and not start a second one.
   */
  private GeocodeLocationTask geocodeTask;
  private LocationManager locationManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_location_map);

    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    initMap();
    progressDialog = ProgressDialog.show(this, "", getString(R.string.info_dialog_location_message),
        false, true);
    progressDialog.setOnCancelListener(new FinishOnCancelListener(this));

    String contactDisplayTitle = null;
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      contactDisplayTitle = extras.getString("VoxoxMyLocationMapContactDisplayTitle");
    }

    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    // Falls back to info_msg_na when the caller passed no contact title.
    actionBar.setTitle(contactDisplayTitle == null ? getString(R.string.info_msg_na)
        : contactDisplayTitle);
    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(getString(R.color.colorActionBarDetail))));
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Repeated here because getMap can return null during onCreate; initMap does nothing once map
    // is set.
    initMap();

    // Requested on every resume, since onPause removes the updates.
    if (locationManager != null) {
      boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

      if (isGPSEnabled) {
        // At most one update every 5000 ms or 20 metres; when both providers are on, GPS and
        // network fixes reach the same listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20, this);
      }
      if (isNetworkEnabled) {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 20, this);
      }
    }

    if (locationManager != null && map != null) {
      map.setMyLocationEnabled(true);
    }
  }

  @Override
  public void onPause() {
    if (locationManager != null) {
      // Removes both providers' requests from onResume, so no fixes arrive while paused.
      locationManager.removeUpdates(this);
    }
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The dialog may still be showing if no fix ever arrived.
    progressDialog.dismiss();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // Item id 0 and the Up button both close the screen without setting a result.
      case 0:
      case android.R.id.home:
        finish();
        handled = true;
        break;
    }
    return handled;
  }

  /**
   * Initialize map
   */
  private void initMap() {
    if (map == null) {
      // If getMap returns null, map stays null and the next onResume tries again.
      map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
      if (map != null) {
        configureMap();
        // Registering as location source makes the map call activate, which supplies the listener
        // that onLocationChanged needs.
        map.setLocationSource(this);
      }
    }
  }

  /**
   * Configure map
   */
  private void configureMap() {
    map.setMyLocationEnabled(true);
    map.moveCamera(CameraUpdateFactory.zoomTo(12.f));
  }

  /**
   * Performed when map initialised for the first time and capable of getting location.
   */
  @Override
  public void activate(LocationSource.OnLocationChangedListener listener) {
    cameraListener = listener;
  }

  /**
   * Performed when the location source is deactivated.
   */
  @Override
  public void deactivate() {
    cameraListener = null;
  }

  /**
   * Performed when location has been changed.
   */
  @Override
  public void onLocationChanged(Location location) {
    if (cameraListener != null) {
      // Only the first call closes a visible dialog; later fixes dismiss an already dismissed
      // dialog.
      progressDialog.dismiss();
      lastLocation = location;
      hasLocation = true;
      // Moves the map's my-location marker to the new fix.
      cameraListener.onLocationChanged(location);
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(
          new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12.0f));
      // Requested on every fix, but startGeocoding skips it while an earlier lookup is still
      // running.
      startGeocoding();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
    // Not implemented
  }

  @Override
  public void onProviderEnabled(String provider) {
    // Not implemented
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Not implemented
  }

  /**
   * OnClick event listener for sendMyLocation button.
   * 
   * @param view View
   */
  public void sendMyLocationOnClick(View view) {
    // Without a fix yet, a dialog asks the user about the location still in progress instead of
    // returning.
    if (hasLocation) {
      if (lastLocation != null) {
        // The launching intent is reused as the result, so its original extras go back along with
        // the three location extras.
        Intent intent = getIntent();
        intent.putExtra("myLocationLatitude", lastLocation.getLatitude());
        intent.putExtra("myLocationLongitude", lastLocation.getLongitude());
        intent.putExtra("myLocationAddress", address);
        setResult(RESULT_OK, intent);
        finish();
      }
    } else {
      showLocationDialog();
    }
  }

  /**
   * Start geocoding in separate thread.
   */
  private void startGeocoding() {
    // A new task starts only when none exists or the last one finished; fixes arriving during a
    // lookup are not geocoded.
    if (lastLocation != null
        && (geocodeTask == null || geocodeTask.getStatus() == AsyncTask.Status.FINISHED)) {
      geocodeTask = new GeocodeLocationTask(this);
      geocodeTask.execute(new Location[] {lastLocation});
    }
  }

  /**
   * Geocode task.
   */
  private class GeocodeLocationTask extends AsyncTask<Location, Void, String> {

    /**
     * The geocoding dialog; it shadows the activity's own progressDialog field.
     */
    private ProgressDialog progressDialog;
    private final Context context;

    public GeocodeLocationTask(Context c) {
      context = c;
    }

    @Override
    protected String doInBackground(Location... params) {
      return geocodeLocation(params);
    }

    @Override
    protected void onPostExecute(String result) {
      showAddress(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
      showGeocodingProgress(values);
    }

    protected String geocodeLocation(Location... params) {
      // Runs onProgressUpdate on the UI thread, so the geocoding dialog appears before the
      // blocking lookup.
      publishProgress();
      Geocoder geocoder = new Geocoder(context, Locale.getDefault());
      try {
        List<Address> addresses = geocoder.getFromLocation(params[0].getLatitude(),
            params[0].getLongitude(), 1);
        if (addresses != null && !addresses.isEmpty()) {
          Address address = addresses.get(0);
          StringBuilder sb = new StringBuilder();
          // getMaxAddressLineIndex is inclusive and each line gets a trailing newline; two lines
          // give "line0\nline1\n", and an index of -1 gives an empty string.
          for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i)).append("\n");
          }
          return sb.toString();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      // Reached on IOException or when no address is found; showAddress then leaves address
      // unchanged.
      return null;
    }

    protected void showGeocodingProgress(Void... values) {
      super.onProgressUpdate(values);
      // No dialog is shown for an activity that is finishing.
      if (!MyLocationMapFragmentActivity.this.isFinishing()) {
        progressDialog = ProgressDialog.show(context, "", getString(R.string.info_dialog_geo_message),
            false, true);
      }
    }

    protected void showAddress(String result) {
      super.onPostExecute(result);
      try {
        // The address is stored only if the geocoding dialog was shown, so a result that arrives
        // while finishing is discarded.
        if (progressDialog != null) {
          progressDialog.cancel();
          if (result != null) {
            address = result;
            Toast.makeText(context, address, Toast.LENGTH_LONG).show();
          }
        }
      } catch (IllegalArgumentException e) {
        // Leave blank
      }

      // Re-center map to the location
      if (hasLocation) {
        // Uses lastLocation, which may be a newer fix than the one just geocoded.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(
            new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12.0f));
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Pre-API 11 path reached through showDialog(0); the id is not checked.
    return new AlertDialog.Builder(this)
        .setTitle(R.string.info_getting_location_in_progress)
        .setPositiveButton(R.string.alert_dialog_yes, new FinishOnClickListener(this))
        .setNegativeButton(R.string.alert_dialog_no, new NoOpDialogClickListener(this)).create();
  }

  public void onLocationDialogCancelled() {
  }

  public void closeActivity() {
    finish();
  }

  /**
   * Shows the location dialog, using a DialogFragment on API 11 and above.
   */
  @TargetApi(11)
  void showLocationDialog() {
    // API 11 and above use the platform FragmentManager, not the support one used for the map.
    if (Build.VERSION.SDK_INT >= 11) {
      LocationDialogFragment frag = LocationDialogFragment.newInstance(R.string.info_getting_location_in_progress);
      frag.show(getFragmentManager(), "dialog");
    } else {
      showDialog(0);
    }
  }

  /**
   * Dialog.
   */
  @TargetApi(11)
  public static class LocationDialogFragment extends DialogFragment {

    public static LocationDialogFragment newInstance(int title) {
      LocationDialogFragment frag = new LocationDialogFragment();
      Bundle args = new Bundle();
      // The title resource id travels in the arguments so onCreateDialog can read it after the
      // fragment is recreated.
      args.putInt("title", title);
      frag.setArguments(args);
      return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      int title = getArguments().getInt("title");

      return new AlertDialog.Builder(getActivity())
          .setIcon(R.drawable.main_logo)
          .setTitle(title)
          .setPositiveButton(R.string.alert_dialog_yes,
              new MyLocationConfirmClickListener(this))
          .setNegativeButton(R.string.alert_dialog_no,
              new MyLocationCancelClickListener(this)).create();
    }
  }

  /**
   * Builds the error_address_my_coordinates label followed by the coordinates in parentheses;
   * latitude 12.5 and longitude -3.25 give "<label> (12.5,-3.25)".
   */
  public static String formatCoordinates(Context context, double latitude, double longitude) {
    StringBuilder sb = new StringBuilder();
    sb.append(context.getString(R.string.error_address_my_coordinates))
        .append(" (")
        .append(latitude)
        .append(",")
        .append(longitude)
        .append(")");
    return sb.toString();
  }
}
