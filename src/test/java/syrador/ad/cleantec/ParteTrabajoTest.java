package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ServidorPruebas;
import syrador.ad.cleantec.Objetos.ObjFichaje_Respuesta;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;

/** Today's work report: start it, clock an entry and an exit by card, record an absence, sign and send it; open it again. */
@RunWith(RobolectricTestRunner.class)
public class ParteTrabajoTest {
  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Motivos (CodigoInterno, TipoMotivo, Codigo, Descripcion) VALUES (5, 2, 'AUS', 'Ausencia')");
  }

  @After
  public void parar() {
    servidor.parar();
  }

  /** Runs the screen the report started with the intent it sent, and hands its result back. */
  private <T extends Activity> T abrir(Activity desde, Class<T> clase) {
    Intent i = shadowOf(desde).getNextStartedActivity();
    assertNotNull(i);
    assertEquals(clase.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(clase, i).setup().get();
  }

  private static void devolver(Activity a, Activity hija, int rq) {
    shadowOf(a).receiveResult(new Intent(a, hija.getClass()), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
  }

  private static Intent valor(String v) {
    return new Intent().putExtra("value", v);
  }

  @Test
  public void elParteDelDiaConSusFichajesYUnaInasistenciaSeFirmaYSeEnvia() throws Exception {
    ActivityController<ActivityParteTrabajo> c = Robolectric.buildActivity(ActivityParteTrabajo.class).setup();
    ActivityParteTrabajo parte = c.get();
    parte.findViewById(R.id.btGuardar).performClick();            // start today's report

    parte.findViewById(R.id.btEntrada).performClick();
    ActivityParteTrabajoServicio entrada = abrir(parte, ActivityParteTrabajoServicio.class);
    app.Evento_TagNfcRead("CARD7");                                 // the card clocks the entry
    entrada.finish();

    parte.findViewById(R.id.btSalida).performClick();
    ActivityParteTrabajoServicio salida = abrir(parte, ActivityParteTrabajoServicio.class);
    app.Evento_TagNfcRead("CARD7");                                 // and the exit of the same line
    salida.finish();

    int idParte = TrabPruebas.entero(app, "SELECT MAX(IdParte) FROM PDA_PartesTrabajo");
    assertEquals(Integer.valueOf(1), TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios WHERE IdParte = " + idParte
        + " AND CodigoEmpleado = 7 AND HoraEntrada IS NOT NULL AND HoraSalida IS NOT NULL"));

    parte.findViewById(R.id.btNuevaInasistencia).performClick();
    ActivityParteTrabajoInasistencia ausencia = abrir(parte, ActivityParteTrabajoInasistencia.class);
    ausencia.findViewById(R.id.btEmpleado).performClick();
    shadowOf(ausencia).receiveResult(shadowOf(ausencia).getNextStartedActivity(), Activity.RESULT_OK, valor("7"));
    ausencia.findViewById(R.id.btMotivo).performClick();
    shadowOf(ausencia).receiveResult(shadowOf(ausencia).getNextStartedActivity(), Activity.RESULT_OK, valor("5"));
    ((EditText) ausencia.findViewById(R.id.txtObserv)).setText("médico");
    ausencia.findViewById(R.id.btGuardar).performClick();
    assertTrue(ausencia.isFinishing());
    devolver(parte, ausencia, 1207);
    assertEquals(Integer.valueOf(1), TrabPruebas.entero(app, "SELECT COUNT(*) FROM PDA_PartesTrabajo_Inasistencias WHERE IdParte = " + idParte
        + " AND CodigoEmpleado = 7 AND Motivo = 5"));

    Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    b.compress(Bitmap.CompressFormat.PNG, 100, png);
    ((SignatureView) parte.findViewById(R.id.firma)).LoadSignature(png.toByteArray());
    ((EditText) parte.findViewById(R.id.txtObserv)).setText("sin novedad");
    ((CheckBox) parte.findViewById(R.id.chkFinalizado)).setChecked(true);
    parte.findViewById(R.id.btGuardar).performClick();              // sign and send
    assertTrue(parte.isFinishing());

    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("PartesTrabajo_Historico", "Observaciones", "sin novedad").size() == 1));
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("PartesTrabajo_Inasistencias_Historico", "Observaciones", "médico").size() == 1));
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("PartesTrabajo_Servicios_Historico", "CodigoEmpleado", "7").size() == 1));

    // a past report opens again from its id, as the list of reports opens it
    Intent i = new Intent(app, ActivityParteTrabajo.class).putExtra("IdParte", idParte);
    ActivityParteTrabajo otra = Robolectric.buildActivity(ActivityParteTrabajo.class, i).setup().get();
    assertEquals("sin novedad", ((EditText) otra.findViewById(R.id.txtObserv)).getText().toString());
    assertTrue(((CheckBox) otra.findViewById(R.id.chkFinalizado)).isChecked());
  }

  @Test
  public void laEntradaPorTarjetaGuardaElSitioElegido() throws Exception {
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion) VALUES (12, 'S12', 'Oficina Centro')");
    ActivityParteTrabajo parte = Robolectric.buildActivity(ActivityParteTrabajo.class).setup().get();
    parte.findViewById(R.id.btGuardar).performClick();
    parte.findViewById(R.id.btEntrada).performClick();
    ActivityParteTrabajoServicio entrada = abrir(parte, ActivityParteTrabajoServicio.class);
    entrada.findViewById(R.id.btSitio).performClick();              // the site, chosen from the list
    shadowOf(entrada).receiveResult(shadowOf(entrada).getNextStartedActivity(), Activity.RESULT_OK, valor("12"));
    app.Evento_TagNfcRead("CARD7");                                 // then the card clocks the entry

    assertEquals(Integer.valueOf(12), TrabPruebas.entero(app, "SELECT CodigoSitio FROM PDA_PartesTrabajo_Servicios WHERE CodigoEmpleado = 7"));
  }

  @Test
  public void lasRespuestasDeUnaLineaSeLeenConSuCuestionarioYPregunta() throws Exception {
    app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_PartesTrabajo_Servicios (IdParte, NumeroLinea, CodigoEmpleado) VALUES (90, 1, 7)");
    ObjFichaje_Respuesta r = new ObjFichaje_Respuesta();
    r.IdParte = 90;
    r.NumeroLinea = 1;
    r.CodCuestionario = 12;
    r.NumPregunta = 3;
    r.Respuesta = "Si";
    assertTrue(app.dtPartTrabj().GuardarRespuesta(r));

    ObjParteTrabajoServicio linea = app.dtPartTrabj().getRegistroServicio(90, 1);
    assertEquals(1, linea.Respuestas.size());
    assertEquals(12, linea.Respuestas.get(0).CodCuestionario);
    assertEquals(3, linea.Respuestas.get(0).NumPregunta);
  }
}
