package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ServidorPruebas;

/** The terminal employee's documents: add two files from storage (sent to the server), list them, open one. */
@RunWith(RobolectricTestRunner.class)
public class FicherosEmpleadoTest {
  private ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void iniciar() throws Exception {
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
    TrabPruebas.parametro(app, SqlKeys.Term_CodEmpleado, "7");
    TrabPruebas.parametro(app, SqlKeys.Term_VerFicherosEmpleado, "1");
    TrabPruebas.parametro(app, SqlKeys.Term_AddFicherosEmpleado, "1");
  }

  @After
  public void parar() {
    servidor.parar();
  }

  private void anadir(ActivityFicherosEmpleado a, String fichero, String nombre) throws Exception {
    Files.write(new File(Environment.getExternalStorageDirectory(), fichero).toPath(), ("contenido de " + nombre).getBytes("UTF-8"));
    a.findViewById(R.id.btAdd).performClick();
    AlertDialog lista = ShadowAlertDialog.getLatestAlertDialog();
    ListView lv = lista.getListView();
    for (int i = 0; i < lv.getAdapter().getCount(); i++)
      if (fichero.equals(lv.getAdapter().getItem(i))) shadowOf(lv).performItemClick(i);
    Dialog alta = ShadowDialog.getLatestDialog();
    ((EditText) alta.findViewById(R.id.txtNombre)).setText(nombre);
    ((EditText) alta.findViewById(R.id.txtObserv)).setText("entregado hoy");
    alta.findViewById(R.id.btAceptar).performClick();
  }

  @Test
  public void anadeDosDocumentosLosEnviaYAbreUno() throws Exception {
    ActivityFicherosEmpleado a = Robolectric.buildActivity(ActivityFicherosEmpleado.class).setup().get();
    anadir(a, "nomina.pdf", "Nomina.pdf");
    anadir(a, "contrato.pdf", "Contrato.pdf");
    assertEquals("both new files are kept", Integer.valueOf(2), TrabPruebas.entero(app, "SELECT COUNT(*) FROM Empleados_Ficheros WHERE CodigoEmpleado = 7"));
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("Empleados_Ficheros", "CodigoEmpleado", "7").size() == 2));

    // browse them again and open one
    ActivityFicherosEmpleado b = Robolectric.buildActivity(ActivityFicherosEmpleado.class).setup().get();
    TextView fila = CoreTestSupport.celda(b.findViewById(R.id.gridFicheros), "Contrato.pdf");
    assertNotNull(fila);
    fila.performClick();
    Intent ver = shadowOf(b).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, ver.getAction());
    assertEquals("application/pdf", ver.getType());
  }

  @Test
  public void losDocumentosDelServidorSeDescarganYLaDescargaTermina() throws Exception {
    app.wsCl().datosTabla("empleados_ficheros");

    // the client asks again from the key of the last file it kept until none is left
    assertTrue(CoreTestSupport.esperar(() -> Boolean.TRUE.equals(app._arrCache.get("empleados_ficheros"))));
    assertEquals(Integer.valueOf(2), TrabPruebas.entero(app, "SELECT COUNT(*) FROM Empleados_Ficheros WHERE CodigoEmpleado = 1"));
    assertEquals(Integer.valueOf(3), TrabPruebas.entero(app, "SELECT COUNT(*) FROM Empleados_Ficheros"));
    assertTrue(new File(app.CarpetaFicheros(), "6f1c2a10-0010-4000-8000-000000000002").exists());
  }
}
