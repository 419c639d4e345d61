package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackOfficeServer;
import stubs.server.DataStore;

/** Assigning the day's pending services to an employee, online: downloaded from the back office and sent back. */
@RunWith(RobolectricTestRunner.class)
public class AsignarEmpleadosTest {

  @Test
  public void assignsTheDownloadedServicesToTheChosenEmployee() throws Exception {
    BackOfficeServer servidor = new BackOfficeServer(0, Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = CoreTestSupport.iniciar();
      app.dbFunc().GuardarParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine, "1");
      CoreTestSupport.emparejar(app, servidor);

      // the criteria the filter screen returns in this mode: the day and the employee whose services move
      Intent in = new Intent(app, ActivityAsignEmpldServicios.class)
          .putExtra("FechaIni", new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date()))
          .putExtra("CodigoEmpleado", 1);
      DataStore db = stubs.server.ServidorPruebas.db(servidor);
      int deAna = db.select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == 1).size();
      int deLuis = db.select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == 2).size();
      ActivityAsignEmpldServicios act = Robolectric.buildActivity(ActivityAsignEmpldServicios.class, in).setup().get();
      TextView cuenta = act.findViewById(R.id.lbNumServicios);
      CoreTestSupport.esperar(() -> cuenta.getText().toString().equals(app.getString(R.string.msg_cuenta_servicios, deAna)));
      assertEquals(app.getString(R.string.msg_cuenta_servicios, deAna), cuenta.getText().toString());

      // the services first (a change of selection drops the employee chosen), then the employee
      act.findViewById(R.id.btSelAll).performClick();
      // the first tap downloads the employees available that day, then lists them: every one, not only the filter's
      act.findViewById(R.id.btEmpleado).performClick();
      CoreTestSupport.esperar(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
      assertEquals(Integer.valueOf(db.select("Empleados", null).size()), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Empleados_Asign_ServcPend"));
      Intent empleados = shadowOf(act).getNextStartedActivityForResult().intent;
      shadowOf(act).receiveResult(empleados, Activity.RESULT_OK, new Intent().putExtra("value", "2"));
      act.findViewById(R.id.btGuardar).performClick();
      ServiciosTest.confirmar();

      CoreTestSupport.esperar(() -> db.select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == 2).size() == deAna + deLuis);
      assertEquals(deAna + deLuis, db.select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == 2).size());
    } finally {
      servidor.stop();
    }
  }

  @Test
  public void listsTheStateColumnOfTheDownloadedServicesOfTheAmbitoChosen() throws Exception {
    BackOfficeServer servidor = new BackOfficeServer(0, Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = CoreTestSupport.iniciar();
      app.dbFunc().GuardarParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine, "1");
      CoreTestSupport.emparejar(app, servidor);
      // a state group's states (the seed's services are in group 1) and a column list with Estado, on a 4.4 database
      app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "4.4");
      app.RecargarParametrosDB();
      app.dbFunc().GuardarParametro(SqlKeys.Term_LAsignSvc_Campos, "Sitio;Estado");
      app.dbHelp().ExecuteNonQuery("INSERT INTO GruposEstados_Estados (CodigoGrupo, CodigoEstado, Codigo, Estado) VALUES (1, 1, 'PEN', 'Pendiente')");
      // site 2 is in ambito EXT through its Sitios_Ambitos row
      app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion) VALUES (2, 'S002', 'Nave Puerto')");
      app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios_Ambitos (CodigoSitio, CodigoAmbito) VALUES (2, 'EXT')");

      Intent in = new Intent(app, ActivityAsignEmpldServicios.class)
          .putExtra("FechaIni", new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(new Date()))
          .putExtra("CodigoEmpleado", 1).putExtra("CodigoAmbito", "EXT");
      int deAnaEnExt = stubs.server.ServidorPruebas.db(servidor).select("Servicios_Pendientes", s -> s.getInt("CodigoEmpleado") == 1 && s.getInt("CodigoSitio") == 2).size();
      ActivityAsignEmpldServicios act = Robolectric.buildActivity(ActivityAsignEmpldServicios.class, in).setup().get();
      TextView cuenta = act.findViewById(R.id.lbNumServicios);
      CoreTestSupport.esperar(() -> cuenta.getText().toString().equals(app.getString(R.string.msg_cuenta_servicios, deAnaEnExt)));
      assertEquals(app.getString(R.string.msg_cuenta_servicios, deAnaEnExt), cuenta.getText().toString());
      assertNotNull(CoreTestSupport.celda(act.findViewById(R.id.gridServicios), "Pendiente"));
    } finally {
      servidor.stop();
    }
  }
}
