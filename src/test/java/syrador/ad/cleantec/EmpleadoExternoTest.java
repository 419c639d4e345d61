package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ServidorPruebas;

/** Register an external employee: saved with a temporary negative code, returned to the caller, sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class EmpleadoExternoTest {
  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
  }

  @After
  public void parar() {
    servidor.parar();
  }

  @Test
  public void registraUnEmpleadoExterno() throws Exception {
    ActivityEmpleadoExterno a = Robolectric.buildActivity(ActivityEmpleadoExterno.class).setup().get();
    a.findViewById(R.id.btGuardar).performClick();
    assertFalse("a name is required", a.isFinishing());

    ((EditText) a.findViewById(R.id.txtNombre)).setText("Luis");
    ((EditText) a.findViewById(R.id.txtApellidos)).setText("Pérez");
    ((EditText) a.findViewById(R.id.txtNif)).setText("12345678Z");
    a.findViewById(R.id.btGuardar).performClick();

    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    int cod = shadowOf(a).getResultIntent().getIntExtra("value", 0);
    assertEquals(-1, cod);
    assertEquals("Luis Pérez", app.dbHelp().ExecuteScalar_String("SELECT Empleado FROM EmpleadosExternos WHERE CodigoInterno = " + cod));
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("EmpleadosExternos", "Nif", "12345678Z").size() == 1));
  }
}
