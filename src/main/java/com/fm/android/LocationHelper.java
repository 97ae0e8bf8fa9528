package com.fm.android;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationHelper {
  
  static final String tag = LocationHelper.class.getSimpleName();
  private LocationListener locationListener;
  private LocationManager locationManager;
  private Context context;
  
  
  public LocationHelper(Context context, LocationManager locationManager,
      LocationListener locationListener) {
    this.context = context;
    this.locationManager = locationManager;
    this.locationListener = locationListener;
  }

  /**
   * location must be non-null. Time beats accuracy: a fix more than 120000 ms (two minutes) newer
   * always wins, and one more than two minutes older always loses.
   */
  public static boolean isBetterLocation(Location location,
      Location currentBestLocation) {
    if (currentBestLocation == null) {
      // A new location is always better than no location
      return true;
    }

    // Two minutes in milliseconds
    long timeDelta = location.getTime() - currentBestLocation.getTime();

    boolean isSignificantlyNewer = timeDelta > 120000L;
    boolean isSignificantlyOlder = timeDelta < -120000L;
    boolean isNewer = timeDelta > 0;

    if (isSignificantlyNewer) {
      return true;
      // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
      return false;
    }

    // Check whether the new location fix is more or less accurate
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
        .getAccuracy());
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    // Check if the old and new location are from the same provider
    boolean isFromSameProvider = equalsNullSafe(location.getProvider(),
        currentBestLocation.getProvider());
    
    // Determine location quality using a combination of timeliness and
    // accuracy
    if (isMoreAccurate) {
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    } else if (isNewer && !isSignificantlyLessAccurate
        && isFromSameProvider) {
      return true;
    }
    return false;
  }

  /** Checks whether two providers are the same (String). */
  public static boolean equalsNullSafe(String a, String b) {

    // Two null providers count as equal.
    return a == null ? b == null : a.equals(b);
  }
  
  String subLocality, locality;
  
  public void updateAddress(Location location) {
    
    
    double latitude= location.getLatitude();
    double longitude = location.getLongitude();

    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    try {
        // getFromLocation is a blocking call. Only the first of up to 10 results is used.
        List<Address> list = geocoder.getFromLocation(
                latitude, longitude, 10);
        StringBuffer sb = new StringBuffer();
        
        // The list is null or empty when nothing is found or no geocoder service is there.
        if (list != null && list.size() > 0) {
          
            Address address = list.get(0);
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
              sb.append(address.getAddressLine(i)).append("\n");
            }

            
            sb.append("SubLocal" + address.getSubLocality()).append("\n");
            sb.append("local" + address.getLocality()).append("\n");
            sb.append(address.getPostalCode()).append("\n");
            sb.append(address.getCountryName()).append(address.getAdminArea());
            
            // The fields change only when an address is found. With no result or an IOException
            // they keep their earlier values.
            subLocality = address.getSubLocality();
            locality = address.getLocality();
            
            Log.d(tag, String.format("location = " + sb.toString()));
        }
    } catch (IOException e) {
        Log.e(tag, "IO Exception", e);
    }
}

  
}
