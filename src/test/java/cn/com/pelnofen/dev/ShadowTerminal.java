// Stand-in for Terminal's native library (libAraBMApiDev, with libxml2 and libusb-1.0), which only
// the device has. Robolectric instruments Terminal (robolectric.properties: instrumentedPackages),
// so its loadLibrary calls do nothing and its native methods come here: the settings loaded are
// kept, and each peripheral's power is switched on or off at once.
package cn.com.pelnofen.dev;

import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = Terminal.class, isInAndroidSdk = false)
public class ShadowTerminal {
  private static byte[] settings;
  private static final Map<Integer, String> power = new HashMap<>();

  @Implementation
  protected static void loadSettings(byte[] xml) {
    settings = xml.clone();
  }

  @Implementation
  protected static String getSdkVersion() {
    return "stand-in 1.0";
  }

  @Implementation
  protected static int controlDevicePower(int deviceId, int subId, String op, long delayMillis) {
    if (!"on".equals(op) && !"off".equals(op)) return -1;
    power.put(deviceId, op);
    return 0;
  }

  @Resetter
  public static void reset() {
    settings = null;
    power.clear();
  }
}
