package syrador.ad.cleantec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/**
 * The terminal paired with the back-office stand-in (its seed data) and its whole cache
 * downloaded from it, through the app's own client and readers.
 */
@RunWith(RobolectricTestRunner.class)
public class WsServidorStandInTest {

  private BackOfficeServer server;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    server = new BackOfficeServer(0, Path.of("stubs/server/seed"));
    server.start();
    CoreTestSupport.reiniciar();
    // the app's AsyncTasks run one after another: what earlier tests left queued ends first
    CoreTestSupport.terminarAsyncTasks();
    app = (CleanTECApp) RuntimeEnvironment.getApplication();
    app.onCreate();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  @After
  public void parar() throws Exception {
    // the app's AsyncTasks run one after another: what this test left queued ends before the
    // server stops, so none waits on a closed port into the next test
    for (int i = 0; i < 3; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      CoreTestSupport.terminarAsyncTasks();
    }
    server.stop();
  }

  private int cuenta(String sql) {
    try {
      Integer n = app.dbHelp().ExecuteScalar_Int(sql);
      return n == null ? 0 : n;
    } catch (Exception e) {
      return -1;
    }
  }

  @Test
  public void emparejarDescargarParametrosYTodaLaCache() throws Exception {
    app.SetWsUrl(server.url());
    Thread.sleep(500);

    app.wsCl().EmparejarImei("1111", "", 0, "");
    assertTrue(CoreTestSupport.esperar(() -> "Terminal Emparejado".equals(ShadowToast.getTextOfLatestToast())));

    app.wsCl().ParametrosTerminal(false, false);
    assertTrue(CoreTestSupport.esperar(() -> app.DBVersion(true) > 0 && app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)));

    new ActualizarCache(app).ActualizarDatosCache();

    String[] tablas = {"Zonas", "Sitios", "Empleados", "TiposServicios", "Servicios_Pendientes",
        "Partes_Servicios_Pendientes", "Cuestionarios", "Cuestionarios_Preguntas",
        "Cuestionarios_Opciones"};
    assertTrue(CoreTestSupport.esperar(() -> {
      for (String t : tablas) {
        if (cuenta("SELECT COUNT(*) FROM " + t) <= 0) return false;
        synchronized (app) {
          if (!Boolean.TRUE.equals(app._arrCache.get(t.toLowerCase(java.util.Locale.ROOT)))) return false;
        }
      }
      return true;
    }));
  }
}
