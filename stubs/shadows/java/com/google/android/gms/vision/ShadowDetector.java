// Part of the stand-in for Play services' text recognition (ShadowTextRecognizer, which extends this shadow,
// as TextRecognizer extends Detector): Detector's setProcessor keeps the processor set on a text recognizer,
// the recognizer keeping it too, so that what the camera sees can be handed to it.
package com.google.android.gms.vision;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.gms.vision.text.TextRecognizer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(value = Detector.class, isInAndroidSdk = false)
public class ShadowDetector<T> {
  /** The processor set last on a text recognizer. */
  protected static Detector.Processor<?> processor;

  @RealObject private Detector<T> real;

  @Implementation
  protected void setProcessor(Detector.Processor<T> p) {
    if (real instanceof TextRecognizer) processor = p;
    reflector(DetectorReflector.class, real).setProcessor(p);
  }

  @Resetter
  public static void reset() {
    processor = null;
  }

  @ForType(Detector.class)
  interface DetectorReflector {
    @Direct
    void setProcessor(Detector.Processor<?> p);
  }
}
