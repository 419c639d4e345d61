package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app's receivers as the platform drives them: the broadcasts it sends (boot, device events,
 * restart) and the alarms CleanTECApp and the receivers schedule, fired from the alarm manager.
 */
@RunWith(RobolectricTestRunner.class)
public class RecibidoresTest {

  private ServidorWsPrueba ws;
  private CleanTECApp app;
  private AlarmManager am;

  @Before
  public void iniciar() throws Exception {
    ws = new ServidorWsPrueba();
    app = CoreTestSupport.iniciar();
    am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    // the user allowed exact alarms (API 31+), as the app asks
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
  }

  @After
  public void parar() {
    ws.parar();
  }

  private void urlEnAjustes() {
    app.SetWsUrl(ws.url());
  }

  private void parametro(String clave, String valor) {
    app.dbFunc().GuardarParametro(clave, valor);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int cuenta(String sql) throws Exception {
    Integer n = app.dbHelp().ExecuteScalar_Int(sql);
    return n == null ? 0 : n;
  }

  /** The alarms set for this receiver. */
  private List<ScheduledAlarm> alarmas(Class<?> receptor) {
    List<ScheduledAlarm> r = new ArrayList<>();
    for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
      if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(receptor.getName())) r.add(a);
    }
    return r;
  }

  private void disparar(Class<?> receptor) {
    List<ScheduledAlarm> a = alarmas(receptor);
    assertEquals(1, a.size());
    shadowOf(am).fireAlarm(a.get(0));
    idle();
  }

  private Intent siguientePantalla() {
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void trasElArranqueVuelveAlModoDeLosParametros() {
    ShadowBuild.setModel("BM7550");
    parametro(SqlKeys.Term_FichajeHuella, "1");
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    Intent i = siguientePantalla();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertTrue(i.getBooleanExtra("FichajeHuellas", false));

    parametro(SqlKeys.Term_FichajeHuella, "0");
    parametro(SqlKeys.Term_FichajeEmpleadoKiosko, "1");
    parametro(SqlKeys.Term_FichajeEmpleado, "1");
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    i = siguientePantalla();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertTrue(i.getBooleanExtra("FichajeEmpleado", false));
  }

  @Test
  public void eventosDelDispositivoSeGuardanYSeEnvian() throws Exception {
    urlEnAjustes();
    app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
    idle();
    assertEquals(1, cuenta("SELECT COUNT(*) FROM Eventos_Dispositivo WHERE evento = 'apagar'"));
    // events go out with the next one a second later (those of the current second wait)
    Thread.sleep(1100);
    // low battery reaches the receiver CleanTECApp registers at run time
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    idle();
    assertTrue(cuenta("SELECT COUNT(*) FROM Eventos_Dispositivo WHERE evento = 'bateria baja'") >= 1);
    assertTrue(CoreTestSupport.esperar(() -> ws.de("GuardarEventosDispositivo").stream().anyMatch(p -> p.cuerpo.contains("apagar"))));
  }

  @Test
  public void alarmaCacheActualizaParametrosYTablas() throws Exception {
    urlEnAjustes();
    app.IniciarAplicacion();
    disparar(RecibidorAlarmCache.class);
    assertTrue(CoreTestSupport.esperar(() -> ws.de("ParametrosTerminal").size() > 0));
    assertTrue(app.get_Last_RecibidorAlarmCache() > 0);
  }

  @Test
  public void alarmaServiciosPendientesActualizaYSeVuelveAProgramar() {
    parametro(SqlKeys.term_maxcache_servpend, "5");
    app.IniciarAplicacion();
    disparar(RecibidorAlarmCacheServPend.class);
    assertTrue(app.get_Last_RecibidorAlarmCachePend() > 0);
    List<ScheduledAlarm> a = alarmas(RecibidorAlarmCacheServPend.class);
    assertEquals(1, a.size());
    long dentro = a.get(0).triggerAtTime - System.currentTimeMillis();
    assertTrue(dentro > 4 * 60000L && dentro <= 5 * 60000L);
  }

  @Test
  public void alarmaProductosLlenaLosProductosConLaSeleccionDelServidor() throws Exception {
    stubs.server.ServidorPruebas servidor = new stubs.server.ServidorPruebas();
    try {
      CoreTestSupport.emparejar(app, servidor.server);
      // the selection's address comes with the terminal's parameters
      app.wsCl().ParametrosTerminal(false, false);
      assertTrue(CoreTestSupport.esperar(() -> !app.dbFunc().ValorParametro(SqlKeys.Term_WSSelecionProductos).isEmpty()));
      app.IniciarAplicacion();
      disparar(RecibidorAlarmWsProductos.class);
      assertTrue(CoreTestSupport.esperar(() -> app.dbFunc().stock_ProductoWS(3) == 12));
      assertEquals(3, cuenta("SELECT COUNT(*) FROM Productos_WS"));
    } finally {
      servidor.parar();
    }
  }

  @Test
  public void alarmaFichajeHuellasDevuelveLaPantallaDeFichaje() {
    parametro(SqlKeys.Term_FichajeHuella, "1");
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("last_activity", "ActivityFichajeHuella").commit();
    // another app is in front
    ActivityManager.RunningAppProcessInfo otra = new ActivityManager.RunningAppProcessInfo("com.otra.app", 4242, null);
    otra.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(otra));
    app.IniciarAplicacion();
    disparar(RecibidorAlarmFichajeHuellas.class);
    Intent i = siguientePantalla();
    assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
    assertTrue(i.getBooleanExtra("FichajeHuellas", false));
  }

  @Test
  public void avisoDeServiciosPendientesSeRepite() {
    app.DialogoServiciosPendientes();
    assertEquals(ActivityDialogTabla.class.getName(), siguientePantalla().getComponent().getClassName());
    disparar(RecibidorRepetirNotifServcPend.class);
    Intent i = siguientePantalla();
    assertEquals(ActivityDialogTabla.class.getName(), i.getComponent().getClassName());
    assertEquals("1", i.getStringExtra("PopNotifServcPend"));
    assertEquals(1, alarmas(RecibidorRepetirNotifServcPend.class).size());
  }

  @Test
  public void reiniciarAppRelanzaLaPantallaPrincipal() {
    app.sendBroadcast(new Intent(Constantes.BROADCAST_REINICIAR_APP).setPackage(app.getPackageName()));
    idle();
    assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    ScheduledAlarm a = shadowOf(am).peekNextScheduledAlarm();
    assertTrue(shadowOf(a.operation).isActivityIntent());
    assertEquals(MainActivity.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
  }
}
