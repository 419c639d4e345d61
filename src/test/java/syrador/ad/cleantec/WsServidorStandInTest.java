package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import stubs.server.DataStore;
import stubs.server.ServidorPruebas;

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

  @Test
  public void alarmaDeServiciosPendientesTrasLaCacheCompletaTraeElNuevo() throws Exception {
    CoreTestSupport.emparejar(app, server);
    app.wsCl().ParametrosTerminal(false, false);
    assertTrue(CoreTestSupport.esperar(() -> app.DBVersion(true) > 0 && app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)));
    app.ActualizarDatosCache();
    // every table of the refresh reports: the end is stamped and the sync is over
    assertTrue(CoreTestSupport.esperar(() -> !app.getFechaCacheFin().equals(new FechaVacia().getDate())));
    assertFalse(app.syncEjecutando());

    // a service the back office adds after the refresh
    DataStore db = ServidorPruebas.db(server);
    java.util.Map<String, String> nuevo = new java.util.LinkedHashMap<>(db.first("Servicios_Pendientes", r -> true).cols);
    nuevo.put("Numero", "901");
    nuevo.put("rowguid", "6f1c2a10-000b-4000-8000-000000000901");
    db.insert("Servicios_Pendientes", nuevo);
    app.sendBroadcast(new Intent(app, RecibidorAlarmCacheServPend.class));

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Servicios_Pendientes WHERE Numero = 901") == 1));
  }

  @Test
  public void contactosDescargadosConModificarActivoSeQuedan() throws Exception {
    DataStore db = ServidorPruebas.db(server);
    db.insert("Sitios_Contactos", java.util.Map.of("CodigoSitio", "1", "NumContacto", "91", "NombreContacto", "Marta Gil"));
    db.insert("Sitios_Contactos_Ambitos", java.util.Map.of("CodigoSitio", "1", "NumContacto", "91", "CodigoAmbito", "AMB1"));
    CoreTestSupport.emparejar(app, server);
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarSitiosContactos, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_ModificarSitiosContactos, "1");

    // a full download: no last id, no load by modification date
    app.wsCl().datosTabla("sitios_contactos");
    app.wsCl().datosTabla("sitios_contactos_ambitos");

    assertTrue(CoreTestSupport.esperar(() -> {
      synchronized (app) {
        return app._arrCache.containsKey("sitios_contactos") && app._arrCache.containsKey("sitios_contactos_ambitos");
      }
    }));
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Sitios_Contactos WHERE CodigoSitio = 1 AND NumContacto = 91 AND NombreContacto = 'Marta Gil'"));
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Sitios_Contactos_Ambitos WHERE CodigoSitio = 1 AND NumContacto = 91 AND CodigoAmbito = 'AMB1'"));
  }
}
