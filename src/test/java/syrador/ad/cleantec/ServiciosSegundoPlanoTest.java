package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The services and the NFC reader as the platform drives them: a push message and a new push
 * token handed to ServicioFirebase, the position alarm's tick reaching ServicioPosicion, a tag
 * read delivered to ActivityReadNFC.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiciosSegundoPlanoTest {

  private ServidorWsPrueba ws;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    ws = new ServidorWsPrueba();
    app = CoreTestSupport.iniciar();
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
  }

  @After
  public void parar() {
    ws.parar();
    FirebaseApp.clearInstancesForTest();
  }

  private void urlEnAjustes() {
    app.SetWsUrl(ws.url());
  }

  @Test
  public void mensajePushEjecutaSuComandoYMuestraSuAviso() throws Exception {
    urlEnAjustes();
    ServicioFirebase servicio = Robolectric.buildService(ServicioFirebase.class).create().get();
    Bundle datos = new Bundle();
    datos.putString("cmd", "ActualizarParametros");
    datos.putString("gcm.n.e", "1");
    datos.putString("gcm.n.title", "Aviso");
    datos.putString("gcm.n.body", "Parámetros nuevos");

    servicio.onMessageReceived(new RemoteMessage(datos));

    assertTrue(CoreTestSupport.esperar(() -> ws.de("ParametrosTerminal").size() > 0));
    List<Notification> avisos = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    assertEquals(1, avisos.size());
    assertEquals("Aviso - Parámetros nuevos", shadowOf(avisos.get(0)).getContentText().toString());
  }

  @Test
  public void nuevoTokenPushSeEnviaAlServidor() throws Exception {
    urlEnAjustes();
    // Firebase started from the app's values as the process starts, and the token Play services handed its sender
    CoreTestSupport.iniciarProveedores(app);
    CoreTestSupport.guardarTokenPush(app, "tk-nuevo");
    ServicioFirebase servicio = Robolectric.buildService(ServicioFirebase.class).create().get();

    servicio.onNewToken("tk-nuevo");

    assertTrue(CoreTestSupport.esperar(() -> ws.de("GuardarTokenFirebase").size() > 0));
    assertEquals("tk-nuevo", ws.de("GuardarTokenFirebase").get(0).valor("Token"));
    assertEquals(app.ImeiTerminal(), ws.de("GuardarTokenFirebase").get(0).valor("Imei"));
  }

  private List<ScheduledAlarm> alarmasPosicion(AlarmManager am) {
    List<ScheduledAlarm> r = new ArrayList<>();
    for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
      Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
      if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(RecibidorAlarmEnvPosicion.class.getName())) r.add(a);
    }
    return r;
  }

  @Test
  public void posicionSeEnviaEnCadaAvisoDeLaAlarma() throws Exception {
    urlEnAjustes();
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Location l = new Location(LocationManager.GPS_PROVIDER);
    l.setLatitude(40.4168);
    l.setLongitude(-3.7038);
    l.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    app.dbFunc().GuardarParametro(SqlKeys.Term_FreqPosicionGps, "5");
    AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    app.IniciarAplicacion();
    Intent arranque = shadowOf(app).getNextStartedService();
    assertEquals(ServicioPosicion.class.getName(), arranque.getComponent().getClassName());
    Robolectric.buildService(ServicioPosicion.class, arranque).create().startCommand(0, 1);
    assertEquals(1, alarmasPosicion(am).size());
    shadowOf(am).fireAlarm(alarmasPosicion(am).get(0));

    assertTrue(CoreTestSupport.esperar(() -> ws.de("ActualizarPosicionTerminal").size() > 0));
    assertEquals(40.4168, Double.parseDouble(ws.de("ActualizarPosicionTerminal").get(0).valor("Latitud")), 1e-9);
    assertEquals(1, alarmasPosicion(am).size());

    // the parameter cleared: the re-armed alarm and the service stop
    app.dbFunc().GuardarParametro(SqlKeys.Term_FreqPosicionGps, "0");
    app.ComprobarParamEnvioPosicion();
    assertEquals(0, alarmasPosicion(am).size());
    assertEquals(ServicioPosicion.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  /** A tag read, as the NFC service hands it to the screen in front (an NfcA tag 04A12B3C). */
  private Intent lecturaNfc(Class<?> pantalla) {
    Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
        ClassParameter.from(byte[].class, new byte[] {0x04, (byte) 0xA1, 0x2B, 0x3C}),
        ClassParameter.from(int[].class, new int[] {1}),
        ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
        ClassParameter.from(long.class, 0L));
    return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClass(app, pantalla).putExtra(NfcAdapter.EXTRA_TAG, tag);
  }

  @Test
  public void etiquetaNfcLlegaAlManejadorDeLaApp() {
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.DBVersion(true);
    String[] leida = new String[1];
    app.addNfcLeidoListener((codigo, momento) -> leida[0] = codigo);
    Intent lectura = lecturaNfc(ActivityReadNFC.class);

    Robolectric.buildActivity(ActivityReadNFC.class, lectura).setup();

    assertEquals("04A12B3C", leida[0]);
    // the screens read tags through the app's parser
    assertEquals("04A12B3C", app.nfcPars().procesarIntent(lectura));
  }

  @Test
  public void etiquetaLeidaEnSegundoPlanoCreaElServicioDelSitioComoEnInicio() throws Exception {
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.dbFunc().GuardarParametro(SqlKeys.Term_CrearServcNfc1Lect, "1");
    app.DBVersion(true);
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion) VALUES (7, 'S7', 'Oficina Centro')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (3, 'LIM', 'Limpieza')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios_Codigos (IdSitio, Codigo, TipoServicio) VALUES (7, '04A12B3C', 3)");
    org.robolectric.android.controller.ActivityController<MainActivity> inicio = Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5200)); // the splash

    // on the home screen, the reader's intent comes to it
    inicio.newIntent(lecturaNfc(MainActivity.class));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE IdSitio = 7 AND TipoServicio = 3"));

    // in the background (the home screen paused), the platform starts ActivityReadNFC with it
    inicio.pause().stop();
    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    Robolectric.buildActivity(ActivityReadNFC.class, lecturaNfc(ActivityReadNFC.class)).setup();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals(Integer.valueOf(2), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE IdSitio = 7 AND TipoServicio = 3"));
  }
}
