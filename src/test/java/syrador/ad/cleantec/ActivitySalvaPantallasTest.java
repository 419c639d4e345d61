package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screensaver: a clock with no images set, the images when the parameters name them; the app's
 * screens open it after the idle minutes the parameters set.
 */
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

  /** Whether the screen opened the screensaver (among what it started since last asked). */
  private static boolean abrioSalvaPantallas(android.app.Activity act) {
    android.content.Intent i;
    boolean abierto = false;
    while ((i = shadowOf(act).getNextStartedActivity()) != null)
      abierto |= i.getComponent() != null && i.getComponent().getClassName().equals(ActivitySalvaPantallas.class.getName());
    return abierto;
  }

  private static void pasan(int segundos) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
  }

  private static void tocar(android.app.Activity act) {
    act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
  }

  @Test
  public void opensAfterTheIdleMinutesWithoutATouchUnlessSwitchedOff() {
    app.dbFunc().GuardarParametro(SqlKeys.Term_MinutosSalvaPantallas, "2");
    app.dbFunc().GuardarParametro(SqlKeys.Term_NoSalvaPantallas, "1");
    MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
    pasan(180);
    assertFalse(abrioSalvaPantallas(home));

    app.dbFunc().GuardarParametro(SqlKeys.Term_NoSalvaPantallas, "0");
    tocar(home);
    pasan(90);
    // a touch starts the count again
    tocar(home);
    pasan(90);
    assertFalse(abrioSalvaPantallas(home));
    pasan(31);
    assertTrue(abrioSalvaPantallas(home));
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
