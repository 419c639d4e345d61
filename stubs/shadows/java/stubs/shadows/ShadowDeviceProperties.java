// Stand-in for the device's system properties as android.os.SystemProperties reads and sets them:
// one store with the stand-in setprop, getprop, start and stop (stubs/bin), the file $STANDIN_PROPS
// (default: standin-device.props in $TMPDIR or /tmp), one "name=value" a line. A property the store
// doesn't hold reads as Robolectric's build properties. clear() empties the store (the SDK's tests
// start each test with it: KoinStarted).
package stubs.shadows;

import android.os.SystemProperties;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;

@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class ShadowDeviceProperties extends ShadowSystemProperties {

  private static Path store() {
    String path = System.getenv("STANDIN_PROPS");
    return Paths.get(path != null ? path : Objects.requireNonNullElse(System.getenv("TMPDIR"), "/tmp") + "/standin-device.props");
  }

  private static synchronized List<String> lines() {
    try {
      return Files.exists(store()) ? new ArrayList<>(Files.readAllLines(store())) : new ArrayList<>();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The stored value (the last line of the name), or null. */
  private static String stored(String key) {
    String value = null;
    for (String line : lines()) if (line.startsWith(key + "=")) value = line.substring(key.length() + 1);
    return value;
  }

  @Implementation
  protected static String native_get(String key) {
    return native_get(key, "");
  }

  @Implementation
  protected static String native_get(String key, String def) {
    String value = stored(key);
    return value != null ? value : ShadowSystemProperties.native_get(key, def);
  }

  @Implementation
  protected static synchronized void native_set(String key, String value) {
    List<String> lines = lines();
    lines.removeIf(line -> line.startsWith(key + "="));
    lines.add(key + "=" + value);
    try {
      Files.write(store(), lines);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static void clear() {
    try {
      Files.deleteIfExists(store());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
