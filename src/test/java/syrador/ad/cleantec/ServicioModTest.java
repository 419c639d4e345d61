package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The service screen's jobs: create a service, complete a pending one, open a completed one. */
@RunWith(RobolectricTestRunner.class)
public class ServicioModTest {

  private CleanTECApp datos() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea) VALUES (7, 'S7', 'Oficina Centro', 'Z1', 'A1')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (3, 'LIM', 'Limpieza')");
    return app;
  }

  private static void guardar(Activity act) {
    act.findViewById(R.id.btGuardar).performClick();
    AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void createsAServiceForASiteAndAType() throws Exception {
    CleanTECApp app = datos();
    Intent in = new Intent(app, ServicioModActivity.class).putExtra("IdSitio", 7);
    ServicioModActivity act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();

    act.findViewById(R.id.btTipoServicio).performClick();
    Intent lista = shadowOf(act).getNextStartedActivityForResult().intent;
    assertEquals(ActivityLTabla.class.getName(), lista.getComponent().getClassName());
    shadowOf(act).receiveResult(lista, Activity.RESULT_OK, new Intent().putExtra("value", "3"));
    guardar(act);

    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE IdSitio = 7 AND TipoServicio = 3 AND EnEspera = 0 AND CodigoZona = 'Z1'"));
    assertTrue(act.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
  }

  @Test
  public void aPendingServiceLeftOnHoldIsTakenOffThePendingListWhenCompletedLater() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_ServEnEspera, "1");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid) "
        + "VALUES ('A', 10, 1, '2026-12-16', '2026-12-16 08:00:00', 7, 3, 0, 'g-a-10-1')");
    Intent in = new Intent(app, ServicioModActivity.class).putExtra("Serie", "A").putExtra("Numero", 10).putExtra("NumeroServicio", 1);
    ServicioModActivity act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();
    act.findViewById(R.id.btEspera).performClick();
    AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes"));

    // reopened from the list of services, by its IdTarea, and completed
    Integer idTarea = app.dbHelp().ExecuteScalar_Int("SELECT IdTarea FROM PDA_Tareas WHERE Serie = 'A' AND Numero = 10 AND NumeroServicio = 1 AND EnEspera = 1");
    in = new Intent(app, ServicioModActivity.class).putExtra("IdTarea", idTarea.intValue());
    act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();
    guardar(act);

    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE Serie = 'A' AND Numero = 10 AND NumeroServicio = 1 AND EnEspera = 0"));
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes"));
  }

  @Test
  public void aServiceWithoutTypeIsRefused() throws Exception {
    CleanTECApp app = datos();
    Intent in = new Intent(app, ServicioModActivity.class).putExtra("IdSitio", 7);
    ServicioModActivity act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();
    guardar(act);

    assertEquals(app.getString(R.string.msg_indicar_tipos_servicios), ShadowToast.getTextOfLatestToast());
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas"));
  }

  @Test
  public void completesAPendingServiceAndTakesItOffThePendingList() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid) "
        + "VALUES ('A', 10, 1, '2026-12-16', '2026-12-16 08:00:00', 7, 3, 0, 'g-a-10-1')");
    Intent in = new Intent(app, ServicioModActivity.class).putExtra("Serie", "A").putExtra("Numero", 10).putExtra("NumeroServicio", 1);
    ServicioModActivity act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();
    assertTrue(((android.widget.TextView) act.findViewById(R.id.lbNumServicio)).getText().toString().endsWith("A-10-1"));
    guardar(act);

    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE Serie = 'A' AND Numero = 10 AND NumeroServicio = 1 AND IdSitio = 7"));
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes"));
  }

  @Test
  public void aCompletedServiceOpensReadOnlyThroughTheTrampoline() throws Exception {
    CleanTECApp app = datos();
    Intent in = new Intent(app, ActivityServicioCompletado.class).putExtra("Serie", "A").putExtra("Numero", 10).putExtra("NumeroServicio", 1);
    Robolectric.buildActivity(ActivityServicioCompletado.class, in).setup();
    Intent abierto = shadowOf(app).getNextStartedActivity();
    assertEquals(ServicioModActivity.class.getName(), abierto.getComponent().getClassName());
    assertEquals(1, abierto.getIntExtra("Completado", 0));
    assertEquals("A", abierto.getStringExtra("Serie"));
  }

  @Test
  public void aSavedServiceReachesTheBackOffice() throws Exception {
    stubs.server.BackOfficeServer servidor = new stubs.server.BackOfficeServer(0, java.nio.file.Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = datos();
      CoreTestSupport.emparejar(app, servidor);

      Intent in = new Intent(app, ServicioModActivity.class).putExtra("IdSitio", 7);
      ServicioModActivity act = Robolectric.buildActivity(ServicioModActivity.class, in).setup().get();
      act.findViewById(R.id.btTipoServicio).performClick();
      shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("value", "3"));
      ((android.widget.EditText) act.findViewById(R.id.txtObserv)).setText("Sin novedad");
      guardar(act);

      stubs.server.DataStore db = stubs.server.ServidorPruebas.db(servidor);
      CoreTestSupport.esperar(() -> !db.select("Servicios_Completados", r -> "Sin novedad".equals(r.get("Observaciones"))).isEmpty());
      java.util.List<stubs.server.DataStore.Row> recibidos = db.select("Servicios_Completados", r -> "Sin novedad".equals(r.get("Observaciones")));
      assertEquals(1, recibidos.size());
      assertEquals(7, recibidos.get(0).getInt("CodigoSitio"));
      assertEquals(3, recibidos.get(0).getInt("Tipo"));
    } finally {
      servidor.stop();
    }
  }

  @Test
  public void aTypeWithTheStateScreenIsCompletedByChangingItsState() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_EnvCambEstdServc, "1"); // state changes are recorded for sending
    app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET AppPantallaServicioCambioEstado = 1 WHERE CodigoInterno = 3");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposEstados (CodigoInterno, Codigo, Descripcion) VALUES (5, 'GE', 'Obra')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposEstados_Estados (CodigoGrupo, CodigoEstado, Codigo, Estado, Tipo, Orden) VALUES "
        + "(5, 1, 'PEN', 'Pendiente', 3, 1), (5, 2, 'ESP', 'En espera', 3, 2), (5, 3, 'FIN', 'Terminado', 1, 3)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid, GrupoEstados) "
        + "VALUES ('A', 10, 1, '2026-12-16', '2026-12-16 08:00:00', 7, 3, 0, 'g-a-10-1', 5)");
    MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
    inicio.MostrarServicioPendiente("A", 10, 1);
    Intent abierto = shadowOf(inicio).getNextStartedActivityForResult().intent;
    assertEquals(ServicioCambioEstadoActivity.class.getName(), abierto.getComponent().getClassName());
    ServicioCambioEstadoActivity act = Robolectric.buildActivity(ServicioCambioEstadoActivity.class, abierto).setup().get();

    // the state buttons (rows of buttons, each with its state code as hint) are rebuilt after each change
    android.view.ViewGroup estados = act.findViewById(R.id.lyEstados);
    java.util.function.Consumer<String> estado = codigo -> {
      for (int f = 0; f < estados.getChildCount(); f++) {
        android.view.ViewGroup fila = (android.view.ViewGroup) estados.getChildAt(f);
        for (int b = 0; b < fila.getChildCount(); b++)
          if (codigo.equals(String.valueOf(((android.widget.Button) fila.getChildAt(b)).getHint()))) { fila.getChildAt(b).performClick(); return; }
      }
    };
    estado.accept("1"); // pending: refused
    act.findViewById(R.id.btFinalizar).performClick();
    assertEquals(app.getString(R.string.msg_indicar_estado_completado_o_cancelado), ShadowToast.getTextOfLatestToast());
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes"));

    estado.accept("3"); // completed
    ((android.widget.EditText) act.findViewById(R.id.txtObserv)).setText("Hecho");
    act.findViewById(R.id.btFinalizar).performClick();

    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas WHERE Serie = 'A' AND Numero = 10 AND NumeroServicio = 1 AND Estado = 3 AND IdSitio = 7 AND Observaciones = 'Hecho'"));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas_CambioEstado WHERE RowGuid = 'g-a-10-1' AND CodigoEstado = 3"));
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Servicios_Pendientes"));
    assertTrue(act.isFinishing());
  }

  @Test
  public void aSavedServiceKeepsTheSuggestedQuantityOfItsProducts() throws Exception {
    CleanTECApp app = datos();
    syrador.ad.cleantec.Objetos.ObjTarea tarea = new syrador.ad.cleantec.Objetos.ObjTarea();
    tarea.idSitio = 7;
    tarea.TipoServicio = 3;
    syrador.ad.cleantec.Objetos.ObjTareaProducto producto = new syrador.ad.cleantec.Objetos.ObjTareaProducto();
    producto.CodigoProducto = 51;
    producto.CantidadSugerida = 4.0;
    producto.Cantidad = 1.0;
    tarea.Productos.add(producto);
    assertTrue(app.dtTareas().GuardarTarea(tarea));

    // opened again and saved, as the service screen does
    syrador.ad.cleantec.Objetos.ObjTarea leida = app.dtTareas().getRegistroTarea(tarea.idInterno, true);
    assertTrue(app.dtTareas().GuardarTarea(leida));
    assertEquals(Integer.valueOf(4), app.dbHelp().ExecuteScalar_Int("SELECT CantidadSugerida FROM PDA_Tareas_Productos WHERE IdTarea = " + tarea.idInterno + " AND CodigoProducto = 51"));
  }

  @Test
  public void aServiceWithoutStateGroupShowsTheDefaultStatesAndThoseOfItsType() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET AppPantallaServicioCambioEstado = 1 WHERE CodigoInterno = 3");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios_Estados (CodigoTipoServicio, CodigoEstado, Estado, Tipo) VALUES (3, 4, 'Revisado', 3)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid) "
        + "VALUES ('A', 10, 1, '2026-12-16', '2026-12-16 08:00:00', 7, 3, 0, 'g-a-10-1')");
    Intent in = new Intent(app, ServicioCambioEstadoActivity.class).putExtra("Serie", "A").putExtra("Numero", 10).putExtra("NumeroServicio", 1);
    ServicioCambioEstadoActivity act = Robolectric.buildActivity(ServicioCambioEstadoActivity.class, in).setup().get();

    // the state buttons carry their state code as hint
    StringBuilder codigos = new StringBuilder();
    android.view.ViewGroup estados = act.findViewById(R.id.lyEstados);
    for (int f = 0; f < estados.getChildCount(); f++) {
      android.view.ViewGroup fila = (android.view.ViewGroup) estados.getChildAt(f);
      for (int b = 0; b < fila.getChildCount(); b++) codigos.append(((android.widget.Button) fila.getChildAt(b)).getHint()).append(' ');
    }
    assertTrue(codigos.toString(), codigos.toString().startsWith("0 1 2 3 4 "));
  }
}
