package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A material's units split into lots: the lines must add up to the units consumed, no more, no less. */
@RunWith(RobolectricTestRunner.class)
public class LotesNumerosSerieTest {

  private ActivityLotesNumerosSerie abrir(double unidades) throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbFunc().GuardarParametro(SqlKeys.Activo_PartesServicios, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Activo_ServiciosPendientes, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Productos_Lote_NumeroSerie_Multiples_LineaProducto, "1");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote) VALUES (40, 'DET', 'Detergente', 1)");
    Intent in = new Intent(app, ActivityLotesNumerosSerie.class).putExtra("CodigoProducto", 40).putExtra("Unidades", unidades);
    return Robolectric.buildActivity(ActivityLotesNumerosSerie.class, in).setup().get();
  }

  static void linea(Activity a, String lote, String unidades) {
    a.findViewById(R.id.btNuevoLoteNumeroSerie).performClick();
    ((EditText) a.findViewById(R.id.txtLote)).setText(lote);
    ((EditText) a.findViewById(R.id.txtUnidadesLoteNumeroSerie)).setText(unidades);
    a.findViewById(R.id.btGuardarLoteNumeroSerie).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String aviso() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
  }

  @Test
  public void theLinesMustAddUpToTheUnitsConsumed() throws Exception {
    ActivityLotesNumerosSerie act = abrir(5.0);
    linea(act, "L1", "2");
    act.findViewById(R.id.btAceptar).performClick();
    assertTrue(aviso(), aviso().contains("inferiores"));
    assertFalse(act.isFinishing());

    linea(act, "L2", "4");
    assertTrue(aviso(), aviso().contains("superiores"));

    linea(act, "L2", "3");
    act.findViewById(R.id.btAceptar).performClick();
    assertTrue(act.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    assertEquals(new ArrayList<>(Arrays.asList("1;L1;;2.0", "2;L2;;3.0")),
        shadowOf(act).getResultIntent().getStringArrayListExtra("LotesNumerosSerie"));
  }

  @Test
  public void decimalLinesThatAddUpToTheUnitsAreSaved() throws Exception {
    ActivityLotesNumerosSerie act = abrir(0.3);
    linea(act, "L1", "0.1");
    linea(act, "L2", "0.2");
    act.findViewById(R.id.btAceptar).performClick();
    assertTrue(aviso(), act.isFinishing());
    assertEquals(new ArrayList<>(Arrays.asList("1;L1;;0.1", "2;L2;;0.2")),
        shadowOf(act).getResultIntent().getStringArrayListExtra("LotesNumerosSerie"));
  }

  @Test
  public void aLineNeedsALotOrSerialNumberAndUnits() throws Exception {
    ActivityLotesNumerosSerie act = abrir(5.0);
    linea(act, "", "2");
    assertTrue(aviso(), aviso().contains("Lote o Número de Serie"));
    linea(act, "L1", "0");
    assertTrue(aviso(), aviso().contains("unidades 0.0"));
  }
}
