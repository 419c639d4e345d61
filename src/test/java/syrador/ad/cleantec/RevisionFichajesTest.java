package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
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

  private static TextView celda(View v, String texto) {
    if (v instanceof TextView && texto.equals(((TextView) v).getText().toString().trim())) return (TextView) v;
    if (v instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        TextView t = celda(((ViewGroup) v).getChildAt(i), texto);
        if (t != null) return t;
      }
    return null;
  }

  @Test
  public void corrigeLaHoraDeSalidaYLaEnvia() throws Exception {
    ActivityRevisionFichajes a = Robolectric.buildActivity(ActivityRevisionFichajes.class).setup().get();
    ShadowDialog.getLatestDialog().findViewById(R.id.btAceptar).performClick();   // the filter dialog opens first
    View tabla = a.findViewById(R.id.grdFichajes);
    tabla.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
    tabla.layout(0, 0, 480, 800);
    TextView fila = celda(tabla, "14:00");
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
}
