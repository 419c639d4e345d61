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
import org.robolectric.shadows.ShadowLog;

import stubs.server.DataStore;
import stubs.server.ServidorPruebas;

/**
 * The terminal paired with the back-office stand-in (its seed data) and its whole cache
 * downloaded from it, through the app's own client and readers.
 */
@RunWith(RobolectricTestRunner.class)
public class WsServidorStandInTest {

  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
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
    servidor.parar();
  }

  private int cuenta(String sql) {
    try {
      Integer n = app.dbHelp().ExecuteScalar_Int(sql);
      return n == null ? 0 : n;
    } catch (Exception e) {
      return -1;
    }
  }

  /** Each seed table (tables/NAME.csv) and its row count. */
  private static java.util.Map<String, Integer> semilla() throws Exception {
    java.util.Map<String, Integer> m = new java.util.TreeMap<>();
    try (java.util.stream.Stream<Path> fs = java.nio.file.Files.list(Path.of("stubs/server/seed/tables"))) {
      for (Path f : (Iterable<Path>) fs::iterator)
        m.put(f.getFileName().toString().replace(".csv", ""), DataStore.readCsv(f).size());
    }
    return m;
  }

  @Test
  public void emparejarYDescargarCadaTablaDeLaSemilla() throws Exception {
    CoreTestSupport.emparejar(app, servidor.server);
    app.wsCl().ParametrosTerminal(false, false);
    assertTrue(CoreTestSupport.esperar(() -> app.DBVersion(true) > 0 && app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)
        && app.TipoLicencia() == Constantes.TipoLicenciaTerminal.Basic));
    // the seed's Basic licence keeps the work-report and assignment tables off: the Pro licence, by test code
    app.SetTipoLicencia(Constantes.TipoLicenciaTerminal.Pro);
    ShadowLog.clear();

    new ActualizarCache(app).ActualizarDatosCache();

    java.util.Map<String, Integer> seed = semilla();
    // the tables are counted once each has synced (the test's queries stay out of the sync's way)
    java.util.function.Supplier<java.util.List<String>> sinSincronizar = () -> {
      synchronized (app) {
        return seed.keySet().stream().filter(t -> app._arrCache.get(t.toLowerCase(java.util.Locale.ROOT)) == null)
            .collect(java.util.stream.Collectors.toList());
      }
    };
    CoreTestSupport.esperar(() -> sinSincronizar.get().isEmpty());
    assertEquals(java.util.Collections.emptyList(), sinSincronizar.get());
    java.util.Map<String, Integer> distintas = new java.util.TreeMap<>();
    seed.forEach((t, n) -> {
      if (cuenta("SELECT COUNT(*) FROM " + t) != n) distintas.put(t, cuenta("SELECT COUNT(*) FROM " + t));
    });
    assertEquals(java.util.Collections.emptyMap(), distintas);
    // the completed-services list's own query names the seed's Term_Servc_OtrosDatos fields
    assertEquals(2, cuenta("SELECT COUNT(*) FROM (" + app.dbFunc().sqlLServiciosCompletados() + ")"));
    java.util.List<String> errores = new java.util.ArrayList<>();
    for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("syrador.ad.cleantec")) if (l.type == android.util.Log.ERROR) errores.add(l.msg);
    assertEquals(java.util.Collections.emptyList(), errores);
  }

  @Test
  public void conTokenObligatorioElTerminalObtieneSuTokenLoUsaYLoRenueva() throws Exception {
    servidor.parametro(SqlKeys.Term_TokenObligatorio, "1");
    app.SetWsUser("terminal");
    app.SetWsPass("clave");
    CoreTestSupport.emparejar(app, servidor.server);

    // its parameters tell the terminal that a token is needed, and it asks for one at once
    app.wsCl().ParametrosTerminal(false, false);
    assertTrue(CoreTestSupport.esperar(() -> !app.get_ws_Token().isEmpty()));
    String token = app.get_ws_Token();
    assertEquals("1", app.wsCl().ws_ImeiValido());

    // less than half an hour left (and past the client's pause between two seeds): renewed
    app.Set_ws_Token_FechaBaja(new java.util.Date(System.currentTimeMillis() + 10 * 60000));
    org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(6));
    assertEquals("1", app.wsCl().ws_ImeiValido());
    assertTrue(CoreTestSupport.esperar(() -> !app.get_ws_Token().equals(token)));
    assertEquals("1", app.wsCl().ws_ImeiValido());
    // a token the server did not give is refused
    app.Set_ws_Token(token);
    assertEquals("", app.wsCl().ws_ImeiValido());
  }

  /**
   * Paired, its parameters down (the switch given among them), a full refresh from the stand-in:
   * every table of the refresh reports, so the end is stamped and the sync is over.
   */
  private void cacheCompletaTermina(String interruptor) throws Exception {
    CoreTestSupport.emparejar(app, servidor.server);
    app.wsCl().ParametrosTerminal(false, false);
    assertTrue(CoreTestSupport.esperar(() -> app.DBVersion(true) > 0 && app.dbFunc().ValorBooleanoParametro(interruptor)));
    app.ActualizarDatosCache();
    assertTrue(CoreTestSupport.esperar(() -> !app.getFechaCacheFin().equals(new FechaVacia().getDate())));
    assertFalse(app.syncEjecutando());
  }

  @Test
  public void alarmaDeServiciosPendientesTrasLaCacheCompletaTraeElNuevo() throws Exception {
    cacheCompletaTermina(SqlKeys.Activo_ServiciosPendientes);

    // a service the back office adds after the refresh
    DataStore db = ServidorPruebas.db(servidor.server);
    java.util.Map<String, String> nuevo = new java.util.LinkedHashMap<>(db.first("Servicios_Pendientes", r -> true).cols);
    nuevo.put("Numero", "901");
    nuevo.put("rowguid", "6f1c2a10-000b-4000-8000-000000000901");
    db.insert("Servicios_Pendientes", nuevo);
    app.sendBroadcast(new Intent(app, RecibidorAlarmCacheServPend.class));

    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Servicios_Pendientes WHERE Numero = 901") == 1));
  }

  @Test
  public void enUnQuaneTiaConHuellasLaCacheCompletaTermina() throws Exception {
    org.robolectric.shadows.ShadowBuild.setModel("QuaneTia Q1");   // its fingerprints come as Empleados_Huellas_Tipo2
    servidor.parametro(SqlKeys.Term_FichajeHuella, "1");
    cacheCompletaTermina(SqlKeys.Term_FichajeHuella);
  }

  @Test
  public void unServicioCompletadoSaleDeLosPendientesYUnCambioDeEstadoNo() throws Exception {
    CoreTestSupport.emparejar(app, servidor.server);
    DataStore db = ServidorPruebas.db(servidor.server);
    app.wsCl().MarcarServicioDatosCompletos("6f1c2a10-000b-4000-8000-000000000001");   // SP/1/1's task complete
    assertTrue(CoreTestSupport.esperar(() -> db.first("DatosCompletos", r -> true) != null));
    CleanTECWS.ParamActEstdServc enCurso = app.wsCl().new ParamActEstdServc();
    enCurso.rowIdSvc = "6f1c2a10-000b-4000-8000-000000000003";   // SP/3/1 en curso
    enCurso.codEstado = 2;
    app.wsCl().ActualizarEstadoServicio(enCurso, false);

    app.wsCl().datosTabla("servicios_pendientes");
    assertTrue(CoreTestSupport.esperar(() -> cuenta("SELECT COUNT(*) FROM Servicios_Pendientes") > 0));
    assertEquals(0, cuenta("SELECT COUNT(*) FROM Servicios_Pendientes WHERE Serie = 'SP' AND Numero = 1"));
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Servicios_Pendientes WHERE Serie = 'SP' AND Numero = 3 AND CodigoEstado = 2"));
  }

  @Test
  public void unContactoNuevoDelTerminalSigueVisibleTrasLaDescarga() throws Exception {
    CoreTestSupport.emparejar(app, servidor.server);
    syrador.ad.cleantec.Objetos.ObjWsSitioContacto c = new syrador.ad.cleantec.Objetos.ObjWsSitioContacto();
    c.CodigoSitio = 1;
    c.NombreContacto = "Pedro Sanz";
    assertTrue(app.wsCl().ws_GuardarSitioContacto(c).Guardado);
    descargarContactos();
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Sitios_Contactos WHERE NombreContacto = 'Pedro Sanz' AND Visible = 1"));
  }

  @Test
  public void contactosDescargadosConModificarActivoSeQuedan() throws Exception {
    DataStore db = ServidorPruebas.db(servidor.server);
    db.insert("Sitios_Contactos", java.util.Map.of("CodigoSitio", "1", "NumContacto", "91", "NombreContacto", "Marta Gil"));
    db.insert("Sitios_Contactos_Ambitos", java.util.Map.of("CodigoSitio", "1", "NumContacto", "91", "CodigoAmbito", "AMB1"));
    CoreTestSupport.emparejar(app, servidor.server);
    descargarContactos();
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Sitios_Contactos WHERE CodigoSitio = 1 AND NumContacto = 91 AND NombreContacto = 'Marta Gil'"));
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Sitios_Contactos_Ambitos WHERE CodigoSitio = 1 AND NumContacto = 91 AND CodigoAmbito = 'AMB1'"));
  }

  /** A full download of the site contacts and their scopes (no last id, no load by modification date), contacts modifiable. */
  private void descargarContactos() throws Exception {
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarSitiosContactos, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_ModificarSitiosContactos, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarSitiosModif, "0");

    app.wsCl().datosTabla("sitios_contactos");
    app.wsCl().datosTabla("sitios_contactos_ambitos");

    assertTrue(CoreTestSupport.esperar(() -> {
      synchronized (app) {
        return app._arrCache.containsKey("sitios_contactos") && app._arrCache.containsKey("sitios_contactos_ambitos");
      }
    }));
  }
}
