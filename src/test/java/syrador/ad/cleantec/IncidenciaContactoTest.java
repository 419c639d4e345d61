package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Follow up and close an incident; create and edit a site contact. */
@RunWith(RobolectricTestRunner.class)
public class IncidenciaContactoTest {

  private ActivityIncidencia incidencia(CleanTECApp app) {
    Intent in = new Intent(app, ActivityIncidencia.class).putExtra("Serie", "I").putExtra("Numero", 5);
    return Robolectric.buildActivity(ActivityIncidencia.class, in).setup().get();
  }

  @Test
  public void followsUpAndThenClosesAnIncident() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Incidencias (Serie, Numero, FechaApertura, HoraApertura, CodigoEstado, Observaciones, rowguid) "
        + "VALUES ('I', 5, '2026-12-15 10:00:00', '2026-12-15 10:00:00', 0, 'Fuga en aseo', 'g-i-5')");

    ActivityIncidencia act = incidencia(app);
    ((EditText) act.findViewById(R.id.txtObserv)).setText("Fontanero avisado");
    act.findViewById(R.id.btGuardar).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    assertEquals("Fontanero avisado", app.dbHelp().ExecuteScalar_String("SELECT Observaciones FROM Incidencias WHERE Serie = 'I' AND Numero = 5"));
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT Cerrada FROM PDA_Incidencias_Cerradas WHERE Serie = 'I' AND Numero = 5"));

    act = incidencia(app);
    ((CheckBox) act.findViewById(R.id.chkCerrada)).setChecked(true);
    ((EditText) act.findViewById(R.id.txtObserv)).setText("Reparada");
    act.findViewById(R.id.btGuardar).performClick();
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT Cerrada FROM PDA_Incidencias_Cerradas WHERE Serie = 'I' AND Numero = 5"));
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Incidencias"));
  }

  private ActivitySitioContacto contacto(CleanTECApp app, int num) {
    Intent in = new Intent(app, ActivitySitioContacto.class).putExtra("idSitio", 7).putExtra("numcontacto", num);
    return Robolectric.buildActivity(ActivitySitioContacto.class, in).setup().get();
  }

  @Test
  public void createsAndEditsASiteContactAndRefusesOneWithoutName() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion) VALUES (7, 'S7', 'Oficina Centro')");

    ActivitySitioContacto act = contacto(app, 0);
    act.findViewById(R.id.btGuardar).performClick();
    assertEquals(app.getString(R.string.msg_indicar_nombre), ShadowToast.getTextOfLatestToast());
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Sitios_Contactos"));

    ((EditText) act.findViewById(R.id.txtClNombre)).setText("Marta Gil");
    ((EditText) act.findViewById(R.id.txtClTelefono)).setText("600111222");
    act.findViewById(R.id.btGuardar).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    int num = shadowOf(act).getResultIntent().getIntExtra("value", 0);
    assertTrue(num != 0);
    assertEquals("Marta Gil", app.dbHelp().ExecuteScalar_String("SELECT NombreContacto FROM Sitios_Contactos WHERE CodigoSitio = 7 AND NumContacto = " + num));

    act = contacto(app, num);
    assertEquals("Marta Gil", ((EditText) act.findViewById(R.id.txtClNombre)).getText().toString());
    ((EditText) act.findViewById(R.id.txtClNombre)).setText("Marta Gil Ruiz");
    act.findViewById(R.id.btGuardar).performClick();
    assertEquals("Marta Gil Ruiz", app.dbHelp().ExecuteScalar_String("SELECT NombreContacto FROM Sitios_Contactos WHERE CodigoSitio = 7 AND NumContacto = " + num));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Sitios_Contactos"));
  }
}
