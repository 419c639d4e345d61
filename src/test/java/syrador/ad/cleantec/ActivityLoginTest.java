package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in: with the terminal password, and with an employee code and password. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
  private CleanTECApp app;

  @Before
  public void setUp() throws Exception {
    app = CoreTestSupport.iniciar();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.DBVersion(true);
    app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados (CodigoInterno, Codigo, Empleado, Password) VALUES (7, 'E7', 'Ana', '"
        + new TrippleDes().encrypt("pw").trim() + "')");
  }

  private ActivityLogin abrir() {
    return Robolectric.buildActivity(ActivityLogin.class).setup().get();
  }

  private static void escribir(Activity a, int id, String texto) {
    ((EditText) a.findViewById(id)).setText(texto);
  }

  private static String mensaje(Activity a) {
    return ((TextView) a.findViewById(R.id.lbMensajes)).getText().toString();
  }

  @Test
  public void terminalPasswordLogsInAndAWrongOneIsRefused() throws Exception {
    app.dbFunc().GuardarParametro(SqlKeys.Term_Password, new TrippleDes().encrypt("1234"));
    ActivityLogin a = abrir();
    assertEquals(View.VISIBLE, a.findViewById(R.id.txtPassTerminal).getVisibility());
    assertEquals(View.GONE, a.findViewById(R.id.txtPassEmpleado).getVisibility());

    escribir(a, R.id.txtPassTerminal, "9999");
    a.findViewById(R.id.btAceptar).performClick();
    assertEquals(a.getString(R.string.msg_contraseña_terminal_erronea), mensaje(a));
    assertFalse(a.isFinishing());

    escribir(a, R.id.txtPassTerminal, "1234");
    a.findViewById(R.id.btAceptar).performClick();
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
  }

  @Test
  public void employeeCodeAndPasswordLogInTheEmployee() {
    app.dbFunc().GuardarParametro(SqlKeys.Term_IdentificarEmpleado, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_PassCodigoEmpleado, "1");
    ActivityLogin a = abrir();
    assertEquals(View.GONE, a.findViewById(R.id.txtPassTerminal).getVisibility());

    escribir(a, R.id.txtPassCodigoEmpleado, "X1");
    escribir(a, R.id.txtPassEmpleado, "pw");
    a.findViewById(R.id.btAceptar).performClick();
    assertEquals(a.getString(R.string.msg_codigo_empledo_no_encontrado), mensaje(a));

    escribir(a, R.id.txtPassCodigoEmpleado, "E7");
    escribir(a, R.id.txtPassEmpleado, "mal");
    a.findViewById(R.id.btAceptar).performClick();
    assertEquals(a.getString(R.string.msg_contraseña_empleado_erronea), mensaje(a));
    assertFalse(a.isFinishing());

    escribir(a, R.id.txtPassEmpleado, "pw");
    a.findViewById(R.id.btAceptar).performClick();
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    assertEquals(7, app.dbFunc().codEmpleado_Login());
  }
}
