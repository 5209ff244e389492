/*
 * Runs TourCreatorActivity.getMyLocation only when both location permissions are held, asking for
 * them first when they are not. The activity must forward its permission result here, where
 * request code 0 is matched and the call is retried only if every permission was granted.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.os.Build;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class TourCreatorActivityPermissionsDispatcher {
  private static final int REQUEST_GETMYLOCATION = 0;

  private static final String[] PERMISSION_GETMYLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private TourCreatorActivityPermissionsDispatcher() {
  }

  /**
   * Either calls getMyLocation right away or starts the system request; the outcome then arrives
   * only through onRequestPermissionsResult.
   */
  static void getMyLocationWithCheck(TourCreatorActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMYLOCATION)) {
      target.getMyLocation();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GETMYLOCATION, REQUEST_GETMYLOCATION);
    }
  }

  static void onRequestPermissionsResult(TourCreatorActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GETMYLOCATION:
      // On apps targeting below Marshmallow, grant results are not reliable, so the actual
      // permission state is checked and nothing runs if it is missing.
      if (PermissionUtils.getTargetSdkVersion(target) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target, PERMISSION_GETMYLOCATION)) {
        return;
      }
      // Needs every entry in grantResults to be granted; if one of the two permissions is denied,
      // getMyLocation is not called.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.getMyLocation();
      }
      break;
      default:
      break;
    }
  }
}
