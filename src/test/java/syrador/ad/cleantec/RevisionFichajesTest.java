package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServidorPruebas;

/** Review the day's clockings: open one from the grid, correct its exit hour, save; the correction reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class RevisionFichajesTest {
  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
    String ayer = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE).format(app.Ayer());   // the filter's first day
    app.dbHelp().ExecuteNonQuery("INSERT INTO PartesTrabajo_Historico (Serie, Numero, Fecha) VALUES ('PT', 1, '" + ayer + " 00:00:00')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO PartesTrabajo_Servicios_Historico (Serie, Numero, NumeroLinea, CodigoEmpleado, HoraEntrada, HoraSalida, rowguid) "
        + "VALUES ('PT', 1, 1, 7, '" + ayer + " 08:00:00', '" + ayer + " 14:00:00', 'rg-linea-1')");
  }

  @After
  public void parar() {
    servidor.parar();
  }

  @Test
  public void corrigeLaHoraDeSalidaYLaEnvia() throws Exception {
    ActivityRevisionFichajes a = Robolectric.buildActivity(ActivityRevisionFichajes.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();   // the filter dialog opens first
    TextView fila = CoreTestSupport.celda(a.findViewById(R.id.grdFichajes), "14:00");
    assertNotNull(fila);
    fila.performClick();
    fila.performClick();                                   // double tap opens the clocking

    Dialog d = ShadowDialog.getLatestDialog();
    assertEquals("08:00", ((EditText) d.findViewById(R.id.txtHEntd)).getText().toString());
    ((EditText) d.findViewById(R.id.txtHSald)).setText("15:30");
    d.findViewById(R.id.btAceptar).performClick();
    a.findViewById(R.id.btAceptar).performClick();         // save the review

    assertEquals(Integer.valueOf(1), TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_Revision_Fichajes WHERE PSerie = 'PT' AND PNumero = 1 "
        + "AND NumeroLinea = 1 AND strftime('%H:%M', HoraSalida) = '15:30'"));
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("RevisionesFichajes", "NumeroLinea", "1").size() == 1));
  }

  @Test
  public void laFichaCerradaConAtrasSeVuelveAAbrir() throws Exception {
    ActivityRevisionFichajes a = Robolectric.buildActivity(ActivityRevisionFichajes.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();
    TextView fila = CoreTestSupport.celda(a.findViewById(R.id.grdFichajes), "14:00");
    fila.performClick();
    fila.performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    d.onBackPressed();                                     // closed with the back key, not its buttons
    shadowOf(Looper.getMainLooper()).idle();

    fila.performClick();
    fila.performClick();
    Dialog otra = ShadowDialog.getLatestDialog();
    assertNotSame(d, otra);
    assertTrue(otra.isShowing());
  }
}
