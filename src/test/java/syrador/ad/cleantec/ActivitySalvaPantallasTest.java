package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screensaver: a clock with no images set, the images when the parameters name them. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySalvaPantallasTest {
  private CleanTECApp app;

  @Before
  public void setUp() {
    app = CoreTestSupport.iniciar();
  }

  @Test
  public void showsTheClockAndClosesOnATouch() {
    ActivitySalvaPantallas a = Robolectric.buildActivity(ActivitySalvaPantallas.class).setup().get();
    assertEquals(View.GONE, a.findViewById(R.id.imgBackGround).getVisibility());
    assertTrue(((TextView) a.findViewById(R.id.lbHora)).getText().toString().matches("\\d\\d:\\d\\d"));
    assertFalse(a.isFinishing());
    a.onUserInteraction();
    assertTrue(a.isFinishing());
  }

  @Test
  public void showsTheImagesTheParametersName() {
    // a 1x1 PNG
    app.dbFunc().GuardarParametroXml("Term_ImgSalvaPantallas_3",
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    app.dbFunc().GuardarParametro(SqlKeys.Term_FicherosImgSalvaPantallas, "3; 9");
    ActivitySalvaPantallas a = Robolectric.buildActivity(ActivitySalvaPantallas.class).setup().get();
    assertEquals(View.VISIBLE, a.findViewById(R.id.imgBackGround).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.lbHora).getVisibility());
  }
}
