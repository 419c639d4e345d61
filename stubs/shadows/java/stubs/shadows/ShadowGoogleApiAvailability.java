// Stand-in for Play services' presence on the phone (the com.google.android.gms package the app asks
// GoogleApiAvailability about), which the host has not: Play services answers that it is there and fit,
// ConnectionResult.SUCCESS. Its part in the push token, the Instance ID store, is written by the host's
// newtoken step (AppHost).
package stubs.shadows;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
public class ShadowGoogleApiAvailability {

  @Implementation
  protected int isGooglePlayServicesAvailable(Context context) {
    return ConnectionResult.SUCCESS;
  }
}
