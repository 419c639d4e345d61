package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens on a phone of 360 by 740 dp, walked by touch from the launcher: on each one, every control and
 * text the app shows has a size, lies on the screen (scrolled to, where it scrolls) and takes a finger's touch
 * at its middle, and every button has its word.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class PantallasTest {
  private stubs.server.ServidorPruebas servidor;
  private CleanTECApp app;
  /** The screens open, the top first: each with the intent that opened it and its request code. */
  private final Deque<Object[]> pila = new ArrayDeque<>();

  @Before
  public void setUp() throws Exception {
    servidor = new stubs.server.ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
  }

  @After
  public void tearDown() {
    servidor.parar();
  }

  @Test
  public void everyScreenWithinReachFromTheStartFitsAndTakesTouches() throws Exception {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    pila.push(new Object[] {Robolectric.buildActivity(MainActivity.class, launch).setup().get(), launch, -1});
    idle(5200);
    // "Actualizar datos": the terminal's parameters first, then its tables
    tocar(R.id.btActCache);
    assertTrue(CoreTestSupport.esperar(() -> app.DBVersion(true) > 0));
    tocar(R.id.btActCache);
    assertTrue(CoreTestSupport.esperar(() -> !app.syncEjecutando() && arriba().findViewById(R.id.btCompletarServicio).isShown()));
    comprobar(arriba());

    ir(R.id.btConfig, ActivityAjustes.class);
    ir(R.id.btVerLogs, ActivityVerLogs.class);
    atras();
    atras();

    ir(R.id.btCompletarServicio, ActivityLTabla.class);
    // a row is chosen with two taps
    tocar(CoreTestSupport.buscar(arriba().getWindow().getDecorView(), "Oficinas Centro"));
    tocar(CoreTestSupport.buscar(arriba().getWindow().getDecorView(), "Oficinas Centro"));
    atras();
    ir(0, ServicioModActivity.class);
    atras();

    ir(R.id.btLPartesServiciosPendientes, ActivityFinPartesServicios.class);
    tocar(CoreTestSupport.buscar(arriba().getWindow().getDecorView(), "Oficinas Centro"));
    ir(R.id.btDetalles, ActivityDetallePartesServicios.class);
    TabHost pestañas = arriba().findViewById(R.id.tabhost);
    for (int i = 1; i < pestañas.getTabWidget().getTabCount(); i++) {
      tocar(pestañas.getTabWidget().getChildTabViewAt(i));
      comprobar(arriba());
      if (pestañas.getCurrentView().getId() == R.id.tbvIncidencias) {
        // a new incident's service type is picked in a dialog with a filter
        tocar(R.id.btIncNueva);
        tocar(R.id.BtTipoServicioInc);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        comprobar(arriba());
        ShadowDialog.getLatestDialog().dismiss();
      }
    }
  }

  private Activity arriba() {
    return (Activity) pila.peek()[0];
  }

  /** A touch on the top screen's view (0: none, the screen opens one itself) opens the screen, which then fits. */
  private void ir(int id, Class<? extends Activity> clase) {
    if (id != 0) tocar(id);
    // the app's own screen started last (the OS's prompts aside), and the request code of a start for a result
    ShadowActivity desde = shadowOf(arriba());
    Intent i;
    while ((i = desde.getNextStartedActivity()) != null && i.getComponent() == null) {
    }
    assertNotNull("the touch opened no " + clase.getSimpleName(), i);
    int codigo = -1;
    for (ShadowActivity.IntentForResult r; (r = desde.getNextStartedActivityForResult()) != null; ) {
      if (r.intent.filterEquals(i)) codigo = r.requestCode;
    }
    assertEquals(clase.getName(), i.getComponent().getClassName());
    ActivityController<? extends Activity> c = Robolectric.buildActivity(clase, i);
    if (codigo >= 0) shadowOf(c.get()).setCallingActivity(arriba().getComponentName());
    pila.push(new Object[] {c.setup().get(), i, codigo});
    idle(300);
    comprobar(arriba());
  }

  /** The top screen closes (Back, unless it closed itself) and hands its result to the one below. */
  private void atras() {
    Object[] hija = pila.pop();
    Activity a = (Activity) hija[0];
    if (!a.isFinishing()) a.onBackPressed();
    idle(100);
    if ((int) hija[2] >= 0) shadowOf(arriba()).receiveResult((Intent) hija[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    idle(300);
  }

  private static void idle(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  private void tocar(int id) {
    tocar(arriba().findViewById(id));
  }

  /** A finger's tap in the middle of the view, through the top screen's window. */
  private void tocar(View v) {
    Activity a = arriba();
    float[] c = centro(v);
    long t = SystemClock.uptimeMillis();
    a.dispatchTouchEvent(evento(t, t, MotionEvent.ACTION_DOWN, c));
    a.dispatchTouchEvent(evento(t, t + 50, MotionEvent.ACTION_UP, c));
    idle(300);
  }

  private static MotionEvent evento(long down, long t, int accion, float[] c) {
    return MotionEvent.obtain(down, t, accion, c[0], c[1], 0);
  }

  /** The middle of the view's shown part, in its window, after its scrolling holders bring it in. */
  private static float[] centro(View v) {
    v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
    idle(10);
    Rect r = new Rect();
    v.getGlobalVisibleRect(r);
    return new float[] {r.exactCenterX(), r.exactCenterY()};
  }

  /** Every control and text the screen shows, then those of the dialog on it. */
  private static void comprobar(Activity a) {
    idle(100);
    comprobar(a.getLocalClassName(), a.getWindow().getDecorView(), a.getWindow().getDecorView());
    Dialog d = ShadowDialog.getLatestDialog();
    if (d != null && d.isShowing()) comprobar(a.getLocalClassName() + " (dialog)", d.getWindow().getDecorView(), d.getWindow().getDecorView());
  }

  private static void comprobar(String pantalla, View raiz, View v) {
    if (!v.isShown()) return;
    if (v instanceof AdapterView) return;
    if (v.getId() >>> 24 == 0x7f && (v.isClickable() || v instanceof TextView && ((TextView) v).getText().length() > 0)) {
      String nombre = pantalla + " " + v.getResources().getResourceEntryName(v.getId());
      if (v.getWidth() == 0 || v.getHeight() == 0) fail(nombre + " is " + v.getWidth() + "x" + v.getHeight() + " px");
      if (v instanceof Button && ((Button) v).getText().length() == 0 && TextUtils.isEmpty(((Button) v).getHint()) && ((Button) v).getCompoundDrawables()[1] == null)
        fail(nombre + " has no word");
      float[] c = centro(v);
      Rect r = new Rect();
      if (!v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < Math.min(v.getHeight(), raiz.getHeight() / 2)
          || r.right > raiz.getWidth() || r.bottom > raiz.getHeight())
        fail(nombre + " is cut off or off the screen: " + r + " of " + v.getWidth() + "x" + v.getHeight());
      if (v.isClickable() && v.isEnabled()) {
        long t = SystemClock.uptimeMillis();
        raiz.dispatchTouchEvent(evento(t, t, MotionEvent.ACTION_DOWN, c));
        View tocada = raiz;
        for (Object t0; tocada instanceof ViewGroup && (t0 = ReflectionHelpers.getField(tocada, "mFirstTouchTarget")) != null; )
          tocada = ReflectionHelpers.getField(t0, "child");
        raiz.dispatchTouchEvent(evento(t, t, MotionEvent.ACTION_CANCEL, c));
        idle(10);
        while (tocada != v && tocada.getParent() instanceof View) tocada = (View) tocada.getParent();
        if (tocada != v) fail(nombre + " is covered: a touch at its middle " + r + " does not reach it");
      }
    }
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) comprobar(pantalla, raiz, ((ViewGroup) v).getChildAt(i));
  }
}
