package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pending services in bulk: finish several at once, assign them to a terminal. */
@RunWith(RobolectricTestRunner.class)
public class ServiciosTest {

  private CleanTECApp datos() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion) VALUES (7, 'S7', 'Oficina Centro')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (3, 'LIM', 'Limpieza')");
    for (int n = 1; n <= 3; n++)
      app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, HoraFin, CodigoSitio, TipoServicio, CodigoEstado, RowGuid, Unidades) "
          + "VALUES ('A', 10, " + n + ", '2026-12-16 00:00:00', '2026-12-16 08:00:00', '2026-12-16 09:00:00', 7, 3, 0, 'g-a-10-" + n + "', 1)");
    return app;
  }

  /** Accepts the confirmation, whether a plain AlertDialog or the app's CustAlertDialog. */
  static void confirmar() {
    shadowOf(Looper.getMainLooper()).idle();
    Dialog d = ShadowDialog.getLatestDialog();
    if (d instanceof AlertDialog) ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    else d.findViewById(R.id.btAceptar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static int pendientes(CleanTECApp app) throws Exception {
    return app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes");
  }

  @Test
  public void finishesSeveralServicesAtOnce() throws Exception {
    CleanTECApp app = datos();
    ActivityFinServicios act = Robolectric.buildActivity(ActivityFinServicios.class).setup().get();
    assertEquals(app.getString(R.string.msg_cuenta_servicios, 3), ((TextView) act.findViewById(R.id.lbNumServicios)).getText().toString());

    act.findViewById(R.id.btSelAll).performClick();
    act.findViewById(R.id.btGuardar).performClick();
    confirmar();

    assertEquals(0, pendientes(app));
    assertEquals(Integer.valueOf(3), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE Serie = 'A' AND Numero = 10"));
    assertEquals(app.getString(R.string.msg_cuenta_servicios, 0), ((TextView) act.findViewById(R.id.lbNumServicios)).getText().toString());
  }

  @Test
  public void listsTheStateOfTheServicesStateGroupInAConfiguredColumnList() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("UPDATE Servicios_Pendientes SET GrupoEstados = 1");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposEstados_Estados (CodigoGrupo, CodigoEstado, Codigo, Estado) VALUES (1, 0, 'PEN', 'Pendiente')");
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "4.4");
    app.RecargarParametrosDB();
    app.dbFunc().GuardarParametro(SqlKeys.Term_LFinSvc_Campos, "Sitio;Estado");
    app.dbFunc().GuardarParametro(SqlKeys.Term_LAsignSvc_Campos, "Sitio;Estado");

    ActivityFinServicios fin = Robolectric.buildActivity(ActivityFinServicios.class).setup().get();
    assertEquals(app.getString(R.string.msg_cuenta_servicios, 3), ((TextView) fin.findViewById(R.id.lbNumServicios)).getText().toString());
    assertNotNull(CoreTestSupport.celda(fin.findViewById(R.id.gridServicios), "Pendiente"));

    ActivityAsignServicios asig = Robolectric.buildActivity(ActivityAsignServicios.class).setup().get();
    assertEquals(app.getString(R.string.msg_cuenta_servicios, 3), ((TextView) asig.findViewById(R.id.lbNumServicios)).getText().toString());
    assertNotNull(CoreTestSupport.celda(asig.findViewById(R.id.gridServicios), "Pendiente"));
  }

  @Test
  public void assignsTheChosenServicesToATerminal() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Terminales (CodigoInterno, IdTerminal) VALUES (2, 'T02')");
    ActivityAsignServicios act = Robolectric.buildActivity(ActivityAsignServicios.class).setup().get();

    act.findViewById(R.id.btGuardar).performClick();
    confirmar();
    assertEquals(app.getString(R.string.msg_indicar_terminal), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    act.findViewById(R.id.btTerminal).performClick();
    Intent lista = shadowOf(act).getNextStartedActivityForResult().intent;
    shadowOf(act).receiveResult(lista, Activity.RESULT_OK, new Intent().putExtra("value", "2"));
    act.findViewById(R.id.btSelAll).performClick();
    act.findViewById(R.id.btGuardar).performClick();
    confirmar();

    assertEquals(Integer.valueOf(3), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_AsignarServicios WHERE CodTerminal = 2 AND Serie = 'A'"));
  }
}
