// Stand-in for the phone's camera as Play services' CameraSource drives it (it opens the camera, shows its
// preview on the screen's surface and feeds its frames to the detector), which this host lacks.
// robolectric.properties instruments com.google.android.gms.vision and names this shadow: start and stop
// need no camera. What the camera sees reaches the text recognizer through ShadowTextRecognizer.sees.
package com.google.android.gms.vision;

import android.view.SurfaceHolder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = CameraSource.class, isInAndroidSdk = false)
public class ShadowCameraSource {
  @RealObject private CameraSource real;

  @Implementation
  protected CameraSource start(SurfaceHolder holder) {
    return real;
  }

  @Implementation
  protected void stop() {
  }
}
