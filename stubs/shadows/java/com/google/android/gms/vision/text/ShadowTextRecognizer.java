// Stand-in for Play services' text recognition (the vision module a phone downloads, which reads the text
// in the camera's frames), which this host lacks. robolectric.properties instruments
// com.google.android.gms.vision and names this shadow and ShadowDetector: the recognizer an app builds is
// operational, and the processor set on it is kept (ShadowDetector). sees(text) is what the camera shows
// it: one detection, handed to that processor as the recognizer hands one per frame, with one text block
// whose lines are the text's lines. The host's step cameratext calls it.
package com.google.android.gms.vision.text;

import android.util.SparseArray;
import com.google.android.gms.internal.vision.zzac;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.ShadowDetector;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TextRecognizer.class, isInAndroidSdk = false)
public class ShadowTextRecognizer extends ShadowDetector<TextBlock> {

  @Implementation
  protected boolean isOperational() {
    return true;
  }

  /** What the camera shows the recognizer whose processor was set last: the text, lines split on "\n". */
  @SuppressWarnings("unchecked")
  public static void sees(String text) {
    if (processor == null) throw new IllegalStateException("no text recognizer has a processor");
    SparseArray<zzac> lines = new SparseArray<>();
    for (String line : text.split("\n")) {
      // a line of the module's answer: only its text (no boxes, language or confidence)
      lines.append(lines.size(), new zzac(null, null, null, null, line, 0f, null, 0, false, 0, 0));
    }
    SparseArray<TextBlock> blocks = new SparseArray<>();
    blocks.append(0, new TextBlock(lines));
    ((Detector.Processor<TextBlock>) processor).receiveDetections(new Detector.Detections<>(blocks, new Frame.Metadata(), true));
  }
}
