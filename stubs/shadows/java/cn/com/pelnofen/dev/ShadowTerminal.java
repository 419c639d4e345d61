// Stand-in for Terminal's native library (libAraBMApiDev, with libxml2 and libusb-1.0), which only
// the device has. Robolectric instruments Terminal (robolectric.properties: instrumentedPackages),
// so its loadLibrary calls do nothing and its native methods come here: loading the settings and
// switching a peripheral's power on or off succeed at once.
package cn.com.pelnofen.dev;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Terminal.class, isInAndroidSdk = false)
public class ShadowTerminal {

  @Implementation
  protected static void loadSettings(byte[] xml) {
  }

  @Implementation
  protected static String getSdkVersion() {
    return "stand-in 1.0";
  }

  @Implementation
  protected static int controlDevicePower(int deviceId, int subId, String op, long delayMillis) {
    if (!"on".equals(op) && !"off".equals(op)) return -1;
    return 0;
  }
}
