/*
 * Returns the device's last known latitude or longitude as text, with "0.0" for every refusal or
 * gap. Each public getter checks the PrivacyConfig location flag, then getCoordinate checks the
 * fine-location permission. It prefers the last GPS fix when the GPS provider is enabled and has
 * one, and otherwise falls back to the last network-provider fix. Latitude and longitude are read
 * by separate calls, so the two values can come from different fixes.
 */
package mobi.oneway.sdk.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;

/**
 * Reads the device's last known location.
 */
public class LocationInfo extends AppContextUtil {


  public static String getLatitude() {
    if (!PrivacyConfig.getInstance().isAllowLocationInfo()) {
      return "0.0";
    }
    return getCoordinate(Coordinate.lat);
  }

  private static String getCoordinate(Coordinate latOrLon) {
    if (!hasLocationPermission()) {
      return "0.0";
    }
    LocationManager
        locationManager = (LocationManager) getService(Context.LOCATION_SERVICE);
    // A disabled GPS provider skips straight to the network provider, as does a missing GPS fix
    // below.
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
      return getNetworkCoordinate(latOrLon);
    }
    Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    if (location == null) {
      return getNetworkCoordinate(latOrLon);
    }
    switch (latOrLon) {
      case lat:
        return String.valueOf(location.getLatitude());
      case lon:
        return String.valueOf(location.getLongitude());
    }
    return "0.0";
  }

  public static String getLongitude() {
    if (!PrivacyConfig.getInstance().isAllowLocationInfo()) {
      return "0.0";
    }
    return getCoordinate(Coordinate.lon);
  }

  private static String getNetworkCoordinate(Coordinate latOrLon) {
    LocationManager
        locationManager = (LocationManager) getService(Context.LOCATION_SERVICE);
    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (location != null) {
      switch (latOrLon) {
        case lat:
          return String.valueOf(location.getLatitude());
        case lon:
          return String.valueOf(location.getLongitude());
        default:
      }
    }
    return "0.0";
  }

  /**
   * Only ACCESS_FINE_LOCATION is checked, through the package manager, for this app's own package.
   */
  private static boolean hasLocationPermission() {
    int checkPermission = AppContextUtil.getContext()
        .getPackageManager()
        .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
            AppContextUtil.getContext().getPackageName());
    return checkPermission == PackageManager.PERMISSION_GRANTED;
  }


  private enum Coordinate {
    lat, lon,
  }

}
