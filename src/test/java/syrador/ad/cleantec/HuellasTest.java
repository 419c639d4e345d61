package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quanetia.android.core.interfaces.FingerprintListener;
import com.quanetia.android.core.sdk.service.FingerprintService;
import com.quanetia.android.core.service.CoreServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;

import stubs.server.ServidorPruebas;

/** Fingerprints through the SDK and the reader stand-in: enrol three reads of a finger, then clock by that finger. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)   // the app starts on the device model set below, as on the terminal
public class HuellasTest {
  private static final byte[] DEDO = {3, 1, 4, 1, 5, 9};
  private ServidorPruebas servidor;
  private CleanTECApp app;
  private CoreServiceProvider lector;

  @Before
  public void iniciar() throws Exception {
    ShadowBuild.setModel("QuaneTia Q1");   // the SDK's reader is used on QuaneTia devices
    servidor = new ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
    lector = CoreServiceProvider.get(app);
    TrabPruebas.empleado(app, 7, "Ana", "CARD7");
  }

  @After
  public void parar() {
    servidor.parar();
  }

  private void dedo() throws InterruptedException {
    lector.pressFinger(DEDO, 3, 2);
    CoreTestSupport.esperar(() -> true);
  }

  @Test
  public void registraUnaHuellaDeTresLecturasYLaEnviaAlServidor() throws Exception {
    ActivityRegistrarHuellas huellas = Robolectric.buildActivity(ActivityRegistrarHuellas.class).setup().get();
    assertEquals(View.GONE, huellas.findViewById(R.id.lnlyHuella1).getVisibility());
    huellas.findViewById(R.id.btEmpleado).performClick();
    shadowOf(huellas).receiveResult(shadowOf(huellas).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("value", "7"));
    assertEquals(View.VISIBLE, huellas.findViewById(R.id.lnlyHuella1).getVisibility());

    huellas.findViewById(R.id.btRegHuella1).performClick();
    Intent i = shadowOf(huellas).getNextStartedActivity();
    assertEquals(7, i.getIntExtra("CodigoEmpleado", 0));
    ActivityRegistrarHuella lectura = Robolectric.buildActivity(ActivityRegistrarHuella.class, i).setup().get();
    dedo();
    dedo();
    assertEquals(View.VISIBLE, lectura.findViewById(R.id.lnlyHuella2).getVisibility());
    dedo();
    assertTrue(lectura.isFinishing());
    assertNotNull(shadowOf(lectura).getResultIntent().getStringExtra("Template"));
    shadowOf(huellas).receiveResult(i, shadowOf(lectura).getResultCode(), shadowOf(lectura).getResultIntent());

    assertEquals(Integer.valueOf(1), TrabPruebas.entero(app, "SELECT COUNT(*) FROM Empleados_Huellas WHERE CodigoEmpleado = 7 AND NumeroHuella = 1 AND DatosHuella <> ''"));
    assertEquals(View.VISIBLE, huellas.findViewById(R.id.lnlyHuella2).getVisibility());
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("Empleados_Huellas", "CodigoEmpleado", "7").size() == 1));
  }

  @Test
  public void unaHuellaNuevaNoSobrescribeLaGuardadaEnOtraCasilla() throws Exception {
    // the employee keeps fingers 1 and 3 (finger 2 was deleted): the screen shows them in slots 1 and 2
    for (int n : new int[] {1, 3}) {
      app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados_Huellas (CodigoEmpleado, NumeroHuella, DatosHuella, Traspasado, Borrado, rowguid) "
          + "VALUES (7, " + n + ", 'H" + n + "', 1, 0, 'rg-huella-7-" + n + "')");
    }
    ActivityRegistrarHuellas huellas = Robolectric.buildActivity(ActivityRegistrarHuellas.class).setup().get();
    huellas.findViewById(R.id.btEmpleado).performClick();
    shadowOf(huellas).receiveResult(shadowOf(huellas).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("value", "7"));
    assertEquals(View.VISIBLE, huellas.findViewById(R.id.lnlyHuella3).getVisibility());

    huellas.findViewById(R.id.btRegHuella3).performClick();
    Intent i = shadowOf(huellas).getNextStartedActivity();
    shadowOf(huellas).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("Template", "NUEVA"));

    assertEquals(Integer.valueOf(3), TrabPruebas.entero(app, "SELECT COUNT(*) FROM Empleados_Huellas WHERE CodigoEmpleado = 7 AND DatosHuella <> '' AND Borrado = 0"));
    assertEquals("H3", app.dbHelp().ExecuteScalar_String("SELECT DatosHuella FROM Empleados_Huellas WHERE CodigoEmpleado = 7 AND NumeroHuella = 3"));
  }

  @Test
  public void elDedoRegistradoIdentificaAlEmpleadoYFicha() throws Exception {
    // a finger enrolled for employee 7 (as ActivityRegistrarHuellas stores it)
    String[] plantilla = new String[1];
    FingerprintService.INSTANCE.setListener(new FingerprintListener() {
      @Override public void onFingerprintPressed(String fingerprint, String template, int width, int height) {
        plantilla[0] = template;
      }
    });
    FingerprintService.INSTANCE.register();
    dedo();
    FingerprintService.INSTANCE.unregister();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados_Huellas (CodigoEmpleado, NumeroHuella, DatosHuella, Traspasado, Borrado, rowguid) "
        + "VALUES (7, 1, '" + plantilla[0] + "', 1, 0, 'rg-huella-7-1')");

    ActivityFichajeHuella a = Robolectric.buildActivity(ActivityFichajeHuella.class).setup().get();
    dedo();
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size() == 1));
    assertTrue(((TextView) a.findViewById(R.id.lbMensajes)).getText().toString().startsWith(a.getString(R.string.msg_entrada_registrada)));
  }

  @Test
  public void enUnBm7500ElDedoRegistradoFichaASuEmpleadoPorElLectorDelTerminal() throws Exception {
    ShadowBuild.setModel("BM7500");
    app = TrabPruebas.iniciar(servidor);   // started again on the terminal with its own reader (CleanTECApp.mFScanner)
    cn.com.pelnofen.fp.FingerprintImage dedo = new cn.com.pelnofen.fp.FingerprintImage(DEDO, 3, 2);
    byte[] rasgo = (byte[]) cn.com.pelnofen.fp.Bione.extractFeature(dedo).data;
    app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados_Huellas (CodigoEmpleado, NumeroHuella, DatosHuella, Traspasado, Borrado, rowguid) VALUES (7, 1, '"
        + app.EncodeBase64((byte[]) cn.com.pelnofen.fp.Bione.makeTemplate(rasgo, rasgo, rasgo).data) + "', 1, 0, 'rg-huella-7-1')");
    app.Actualiza_FingerPrintDb_Hilo();   // the reader loaded, as after the table download
    assertTrue(CoreTestSupport.esperar(() -> {
      try { return TrabPruebas.entero(app, "SELECT COUNT(*) FROM Relacion_Huellas_FpDb WHERE CodigoEmpleado = 7") == 1; } catch (Exception e) { return false; }
    }));

    org.robolectric.android.controller.ActivityController<ActivityFichajeHuella> c = Robolectric.buildActivity(ActivityFichajeHuella.class).setup();
    cn.com.pelnofen.fp.FingerprintScanner.pressFinger(dedo);
    assertTrue(CoreTestSupport.esperar(() -> servidor.filas("FichajesEmpleados", "CodigoEmpleado", "7").size() == 1));
    assertTrue(((TextView) c.get().findViewById(R.id.lbMensajes)).getText().toString().startsWith(app.getString(R.string.msg_entrada_registrada)));
    c.pause().stop().destroy();   // the screen closed ends its reading
  }
}
