package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Proves the build: aapt made R from src/main/res and Robolectric reads the app's manifest and resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
  @Test
  public void manifestAndResourcesAreTheApps() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    assertEquals(BuildConfig.APPLICATION_ID, app.getPackageName());
    assertEquals("CleanTEC", app.getString(R.string.app_name));
    assertEquals(BuildConfig.VERSION_CODE,
        app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
  }
}
