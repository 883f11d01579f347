package com.torbezo.common.library.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class LocationUtils {
  /**
   * In kilometres, so distances here are in km.
   */
  private static final double EARTH_RADIUS = 6371;

  public static double getCosEarthDistanceRatio(double distance) {
    // Converts a surface distance to its central angle in radians, e.g. 6371 km gives cos(1 rad),
    // about 0.54.
    double earthRatio = distance / EARTH_RADIUS;
    return Math.cos(earthRatio);
  }

  /**
   * Works out the distance between 2 coordinates on the globe.
   *
   * Uses the spherical law of cosines.
   *  R = earth's radius (mean radius = 6,371km);
   *  Note that angles need to be in radians to pass to trig functions!
   */
  public static double getDistanceBetweenCoordinates(double lat1, double lon1, double lat2, double lon2) {
     double dLon = Math.toRadians(lon2-lon1);
     double a = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) + 
       	        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
       	        Math.cos(dLon);
     // The central angle in radians times the radius gives kilometres, e.g. a 0.01 rad angle is
     // about 63.7 km.
     // Rounding can push the sum for the same point just above 1, which acos would turn into NaN.
     return Math.acos(Math.min(a, 1)) * EARTH_RADIUS;
  }

  /**
   * Listens for updates on the GPS location. It resolves the best possible location and listens
   * for the best available location (either the network or GPS)
   * @return True if at least one location provider could be listened to, else false
   */
  public static boolean listenForGPSUpdate(Context context, LocationListener locationListener, long restTime){
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean result = false;

    try{
      // A minimum distance of 0 means updates are limited only by restTime, in milliseconds.
      locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, restTime, 0, locationListener);
      result = true;
    }catch(Exception e){
      Log.w("LocationUtils", "Network location provider not available");
    }

    try{
      locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, restTime, 0, locationListener);
      // The same listener gets fixes from both providers; the caller must tell them apart.
      result = true;
    }catch(Exception e){
      Log.w("LocationUtils", "GPS location provider not available");
    }

    // True if either provider registered; unlistenForGPSUpdate removes both at once.
    return result;
  }

  /**
   * Removes any previously set requestLocationUpdates
   */
  public static void unlistenForGPSUpdate( Context context, LocationListener locationListener){
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    locationManager.removeUpdates(locationListener);
  }
  
  /**
   * Converts a double value to a *E6 value
   */
  public static double convertToE6(double value){
    // For example, -33.87 becomes -33870000.0; the result stays a double and is not rounded.
    return value * 1E6;
  }
  
  /**
   * Converts a *E6 value to a double value
   */
  public static double convertFromE6(double e6Value){
    return e6Value / 1E6;
  }
  
  /**
   * Performs a lookup using Google Geocoder and returns the suburb name
   */
  public static String getSuburbNameFromGoogle(Context context, double latitude, double longitude){
    StringBuilder suburb = new StringBuilder();
    Geocoder geocoder;
    List<Address> address;
    geocoder = new Geocoder(context);
    
    try {
      // Asks for at most one match; an empty list leaves the result empty.
      address = geocoder.getFromLocation(latitude, longitude, 1);
      if(address.size() > 0){
        int addresslength = address.get(0).getMaxAddressLineIndex();
        // Needs at least two address lines, because the line before the last one is used.
        if(addresslength > 0){
          // Removes runs of two or more capitals and all digits, e.g. "Sydney NSW 2000" becomes
          // "Sydney  " with its spaces kept.
          suburb.append(address.get(0).getAddressLine(addresslength - 1)
              .replaceAll("[A-Z]{2,}","")
              .replaceAll("[0-9]", ""));
        }
      }
    } catch (IOException e) {
      // On a lookup failure an empty string is returned.
      e.printStackTrace();
    }
    
    return suburb.toString();
  }
}
