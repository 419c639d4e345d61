package com.quanetia.android.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.interfaces.RfidListener;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.sdk.service.RfidService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest extends KoinStarted {

  @Test
  public void cardReadReachesOnRfidRead() {
    List<String> cards = new ArrayList<>();
    // as ActivityLogin: a listener implementing onRfidRead only
    RfidService.INSTANCE.setListener(new RfidListener() {
      @Override public void onRfidRead(String rfidInfo) { cards.add(rfidInfo); }
    });
    RfidService.INSTANCE.register();
    device.readCard("0012345678");
    shadowOf(Looper.getMainLooper()).idle();
    RfidService.INSTANCE.unregister();
    assertEquals(Collections.singletonList("0012345678"), cards);
  }

  @Test
  public void fingerprintEnrolIdentifyVerifyDelete() {
    String[] pressed = new String[2];
    FingerprintService.INSTANCE.setListener(new FingerprintListener() {
      @Override public void onFingerprintPressed(String fingerprint, String template, int width, int height) {
        pressed[0] = fingerprint;
        pressed[1] = template;
      }
    });
    FingerprintService.INSTANCE.register();
    device.pressFinger(new byte[] {1, 2, 3, 4, 5, 6}, 3, 2);
    shadowOf(Looper.getMainLooper()).idle();
    FingerprintService.INSTANCE.unregister();

    String template = pressed[1];
    assertEquals(template, FingerprintService.INSTANCE.extract(pressed[0], 3, 2));
    assertNull(FingerprintService.INSTANCE.identify(template));
    FingerprintService.INSTANCE.enroll("7", Collections.singletonList(template));
    assertEquals("7", FingerprintService.INSTANCE.identify(template));
    assertTrue(FingerprintService.INSTANCE.verify(template, FingerprintService.INSTANCE.getTemplate("7")));
    FingerprintService.INSTANCE.delete("7");
    assertNull(FingerprintService.INSTANCE.identify(template));
  }
}
