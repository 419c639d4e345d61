package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ServidorPruebas;

/** Employee clocking in kiosk mode: a card clocks in, the next clocks out; the minimum interval. */
@RunWith(RobolectricTestRunner.class)
public class FichajeEmpleadoTest {
  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
    TrabPruebas.parametro(app, SqlKeys.Term_FichajeEmpleadoKiosko, "1");
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
  }

  @After
  public void parar() {
    servidor.parar();
  }

  private FichajeEmpleadoActivity pantalla() {
    Intent i = new Intent(RuntimeEnvironment.getApplication(), FichajeEmpleadoActivity.class).putExtra("Identificar", true);
    return Robolectric.buildActivity(FichajeEmpleadoActivity.class, i).setup().get();
  }

  private int fichajes() throws Exception {
    return TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_FichajeEmpleado WHERE CodigoEmpleado = 7");
  }

  private boolean enviado() {
    try {
      return TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_FichajeEmpleado WHERE Traspasado = 0") == 0;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Test
  public void unaTarjetaFichaLaEntradaYLaSiguienteLaSalidaYAmbasLleganAlServidor() throws Exception {
    TrabPruebas.parametro(app, SqlKeys.Term_FichjEmpld_MinIntervalo, "0");
    FichajeEmpleadoActivity a = pantalla();

    app.Evento_TagNfcRead("CARD7");
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size() == 1));
    assertEquals(1, fichajes());
    assertNull(app.dbHelp().ExecuteScalar_String("SELECT HoraSalida FROM PDA_FichajeEmpleado WHERE CodigoEmpleado = 7"));

    app.Evento_TagNfcRead("CARD7");
    assertTrue(CoreTestSupport.esperar(() -> !servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").get(0).get("HoraSalida", "").isEmpty()));
    assertEquals("the exit closes the same clocking", 1, fichajes());
    assertEquals(1, servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size());
    assertTrue("the answer marks it sent", CoreTestSupport.esperar(() -> enviado()));
    assertTrue(((TextView) a.findViewById(R.id.lbMensajes)).getText().toString()
        .startsWith(a.getString(R.string.msg_salida_registrada)));
  }

  @Test
  public void dentroDelIntervaloMinimoElServidorLoRechaza() throws Exception {
    TrabPruebas.parametro(app, SqlKeys.Term_FichjEmpld_MinIntervalo, "1");
    servidor.parametro("Term_FichjEmpld_MinIntervalo", "1");
    FichajeEmpleadoActivity a = pantalla();

    app.Evento_TagNfcRead("CARD7");
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size() == 1));

    app.Evento_TagNfcRead("CARD7");
    TextView msg = a.findViewById(R.id.lbMensajes);
    assertTrue(CoreTestSupport.esperar(() -> msg.getText().toString().equals(a.getString(R.string.msg_fichaje_min_intervalo))));
    assertEquals("no exit recorded", 1, fichajes());
    assertNull(app.dbHelp().ExecuteScalar_String("SELECT HoraSalida FROM PDA_FichajeEmpleado WHERE CodigoEmpleado = 7"));
  }

  @Test
  public void laConsultaEnElHiloDelLlamanteTambienAvisaPorBroadcast() throws Exception {
    TrabPruebas.parametro(app, SqlKeys.Term_FichjEmpld_MinIntervalo, "1");
    servidor.parametro("Term_FichjEmpld_MinIntervalo", "1");
    pantalla();
    app.Evento_TagNfcRead("CARD7");
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size() == 1));

    List<Intent> avisos = new ArrayList<>();
    BroadcastReceiver r = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) { avisos.add(intent); }
    };
    IntentFilter filtro = new IntentFilter(Constantes.BROADCAST_WS_FICHAJEPENDIENTE);
    filtro.addAction(Constantes.BROADCAST_WS_FICHAJE_MIN_INTERVALO);
    app.registerReceiver(r, filtro);
    app.wsCl().ExisteFichajeEmpleadoPendiente(7, false, false);
    app.wsCl().ExisteFichajeEmpleadoMinIntervalo(7, false, false);
    shadowOf(Looper.getMainLooper()).idle();
    app.unregisterReceiver(r);

    assertEquals(2, avisos.size());
    assertEquals(7, avisos.get(0).getIntExtra("CodigoEmpleado", 0));
    assertEquals(1, avisos.get(0).getIntExtra("FichjePendiente", -1));
    assertEquals(7, avisos.get(1).getIntExtra("CodigoEmpleado", 0));
    assertEquals(1, avisos.get(1).getIntExtra("FichjeMinIntervalo", -1));
  }

  @Test
  public void unaTarjetaDesconocidaNoFicha() throws Exception {
    FichajeEmpleadoActivity a = pantalla();
    app.Evento_TagNfcRead("OTRA");
    assertEquals(0, fichajes());
    assertEquals(a.getString(R.string.msg_empleado_no_identificado), ((TextView) a.findViewById(R.id.lbMensajes)).getText().toString());
  }
}
