package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start: the manifest's launcher reaches its home grid, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private CleanTECApp app;

  @Before
  public void setUp() {
    app = CoreTestSupport.iniciar();
  }

  /** Parameters as the server sends them; a version above 0 makes the home screen read them. */
  private void parametros(String... claveValor) {
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    for (int i = 0; i < claveValor.length; i += 2) app.dbFunc().GuardarParametro(claveValor[i], claveValor[i + 1]);
    app.DBVersion(true);
  }

  private MainActivity arrancar() {
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull(launch);
    assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    MainActivity act = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    // the splash shows first; what follows it runs 5.1 s later
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
    return act;
  }

  /** The screen the home screen opened for a result (the permission request aside), or null. */
  private ShadowActivity.IntentForResult abierta(MainActivity act) {
    ShadowActivity.IntentForResult r;
    while ((r = shadowOf(act).getNextStartedActivityForResult()) != null) {
      if (r.intent.getComponent() != null) return r;
    }
    return null;
  }

  @Test
  public void launcherReachesTheHomeGridWithItsCounters() {
    MainActivity act = arrancar();
    assertFalse(act.isFinishing());
    assertEquals(View.VISIBLE, act.findViewById(R.id.btConfig).getVisibility());
    assertEquals(View.VISIBLE, act.findViewById(R.id.btCerrar).getVisibility());
    assertNotNull(act.getWindow().findViewById(R.id.imgLogo));
    assertEquals("Transacciones pendientes: 0", ((TextView) act.findViewById(R.id.txtWs)).getText().toString());
    assertEquals("Servicios pendientes (0)", ((Button) act.findViewById(R.id.btCompletarServicio)).getText().toString());
    assertNull(abierta(act));
  }

  @Test
  public void modulesShowAsTheParametersEnableThem() {
    parametros(SqlKeys.Activo_ServiciosPendientes, "1", SqlKeys.Term_NoBot_Ajustes, "1");
    MainActivity act = arrancar();
    assertEquals(View.VISIBLE, act.findViewById(R.id.btCompletarServicio).getVisibility());
    assertEquals(View.GONE, act.findViewById(R.id.btConfig).getVisibility());

    CoreTestSupport.iniciar();
    app = (CleanTECApp) org.robolectric.RuntimeEnvironment.getApplication();
    parametros(SqlKeys.Activo_ServiciosPendientes, "0", SqlKeys.Term_NoBot_Ajustes, "0");
    act = arrancar();
    assertEquals(View.GONE, act.findViewById(R.id.btCompletarServicio).getVisibility());
    assertEquals(View.VISIBLE, act.findViewById(R.id.btConfig).getVisibility());
  }

  @Test
  public void theSeedsBasicLicenceHidesTheLicensedModulesAndKeepsTheirKeysOff() throws Exception {
    stubs.server.ServidorPruebas servidor = new stubs.server.ServidorPruebas();
    try {
      String[] claves = {SqlKeys.Activo_PartesTrabajo, SqlKeys.Term_FinalizarServicios, SqlKeys.Term_AsignarServPend};
      for (String c : claves) servidor.parametro(c, "1");
      app = TrabPruebas.iniciar(servidor);
      app.ActualizarParametros();
      assertTrue(CoreTestSupport.esperar(() -> app.TipoLicencia() == Constantes.TipoLicenciaTerminal.Basic));
      app.DBVersion(true);
      MainActivity act = arrancar();
      for (int id : new int[]{R.id.btParteTrabajo, R.id.btFinalizarServicios, R.id.btAsignarServicios})
        assertEquals(act.getResources().getResourceEntryName(id), View.GONE, act.findViewById(id).getVisibility());
      // and at the next start, from the stored parameters (the same app object starts again)
      app.SetTipoLicencia(Constantes.TipoLicenciaTerminal.Pro);
      CoreTestSupport.iniciar();
      for (String c : claves) {
        assertEquals("1", app.dbFunc().ValorParametro(c));
        assertFalse(c, app.dbFunc().ValorBooleanoParametro(c));
      }
    } finally {
      servidor.parar();
    }
  }

  @Test
  public void loginIsAskedOnlyWhenTheParametersRequireIt() throws Exception {
    parametros();
    assertNull(abierta(arrancar()));

    // a terminal password asks for the login even when no flag requires it
    parametros(SqlKeys.Term_Password, new TrippleDes().encrypt("1234"));
    ShadowActivity.IntentForResult login = abierta(arrancar());
    assertNotNull(login);
    assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
    assertEquals(9901, login.requestCode);

    // login required, no terminal password: asked only when some employee can log in
    parametros(SqlKeys.Term_Password, "", SqlKeys.Term_IdentificarEmpleado, "1");
    assertNull(abierta(arrancar()));
    app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados (CodigoInterno, Codigo, Empleado, Password) VALUES (7, 'E7', 'Ana', '"
        + new TrippleDes().encrypt("pw").trim() + "')");
    login = abierta(arrancar());
    assertNotNull(login);
    assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
  }

  @Test
  public void aConfigurationQrSetsTheServerAndHidesItsButton() throws Exception {
    MainActivity act = arrancar();
    act.findViewById(R.id.btQrConfig).performClick();
    ShadowActivity.IntentForResult lector = abierta(act);
    assertNotNull(lector);
    assertEquals(49374, lector.requestCode);
    String qr = "url:http://127.0.0.1:8089/ws.asmx\nws_user:terminal1\nws_pass:" + new TrippleDes().encrypt("clave").trim() + "\n";
    shadowOf(act).receiveResult(lector.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
    assertEquals("http://127.0.0.1:8089/ws.asmx", app.wsUrl());
    assertEquals("terminal1", app.wsUser());
    assertEquals("clave", app.wsPass());
    assertEquals(View.GONE, arrancar().findViewById(R.id.btQrConfig).getVisibility());
  }

  @Test
  public void completedServicesCounterFollowsTheDownload() throws Exception {
    stubs.server.ServidorPruebas srv = new stubs.server.ServidorPruebas();
    try {
      CoreTestSupport.emparejar(app, srv.server);
      parametros(SqlKeys.Term_ServiciosCompletados, "1");
      Button bt = arrancar().findViewById(R.id.btLServiciosCompletados);
      assertEquals("Servicios completados (0)", bt.getText().toString());
      stubs.server.DataStore db = stubs.server.ServidorPruebas.db(srv.server);
      for (String n : new String[] {"71", "72"})
        db.insert("Servicios_Completados", java.util.Map.of("NumeroServicio", "1", "Serie", "SC", "Numero", n, "CodigoSitio", "1"));
      int enServidor = db.table("Servicios_Completados").size();

      app.wsCl().datosTabla("Servicios_Completados");

      assertTrue(CoreTestSupport.esperar(() -> bt.getText().toString().equals("Servicios completados (" + enServidor + ")")));
    } finally {
      CoreTestSupport.terminarAsyncTasks();
      srv.parar();
    }
  }

  @Test
  public void eachHomeButtonOpensItsScreen() {
    // services are created only when a service module is active; clockings are reviewed only when checked
    parametros(SqlKeys.Activo_OtrosServicios, "1", SqlKeys.Term_ComprobacionFichajes, "1");
    app.SetWsUrl("http://127.0.0.1:1/ws.asmx");
    MainActivity act = arrancar();
    while (shadowOf(act).getNextStartedActivity() != null) {
      // what the start opened (the permission request)
    }
    Object[][] botones = {
        {R.id.btConfig, ActivityAjustes.class},
        {R.id.btAltaServicio, ServicioModActivity.class},
        {R.id.btListaServicios, ActivityLTabla.class},
        {R.id.btCompletarServicio, ActivityLTabla.class},
        {R.id.btLPartesServiciosPendientes, ActivityFinPartesServicios.class},
        {R.id.btCargaDescarga, ActivityCargaDescarga.class},
        {R.id.btParteTrabajo, ActivityParteTrabajo.class},
        {R.id.btFichajeEmpleado, FichajeEmpleadoActivity.class},
        {R.id.btFinalizarServicios, ActivityFinServicios.class},
        {R.id.btAsignarServicios, ActivityAsignServicios.class},
        {R.id.btEntregaProductos, ActivityEntregaProductos.class},
        {R.id.btRevisarFicajes, ActivityRevisionFichajes.class},
    };
    for (Object[] b : botones) {
      act.findViewById((Integer) b[0]).performClick();
      Intent abiertaPor = shadowOf(act).getNextStartedActivity();
      String nombre = act.getResources().getResourceEntryName((Integer) b[0]);
      assertNotNull(nombre, abiertaPor);
      assertEquals(nombre, ((Class<?>) b[1]).getName(), abiertaPor.getComponent().getClassName());
    }
  }
}
