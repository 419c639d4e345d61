package syrador.ad.cleantec.plagas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syrador.ad.cleantec.ActivityFinPartesServicios;
import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.CoreTestSupport;
import syrador.ad.cleantec.PartesServiciosTest;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

/** The pest-control report's jobs, opened as the list of pending service reports opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlagasDetalleTest {

  static CleanTECApp datos() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    // the extra columns a service download adds to Servicios_Pendientes (TablasCache, OtrosDatos)
    for (int i = 1; i <= 9; i++)
      app.dbHelp().ExecuteNonQuery("ALTER TABLE Servicios_Pendientes ADD COLUMN Campo" + i + " nvarchar(250)");
    app.dbFunc().GuardarParametro(SqlKeys.Activo_PartesServicios, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Activo_ServiciosPendientes, "1");
    app.dbFunc().GuardarParametro("wsad_skpl_codigozonaplagas", "PL");
    app.dbFunc().GuardarParametro("wsad_skpl_tiposervicio_diagnostico_situacion", "5");
    app.dbFunc().GuardarParametro("wsad_skpl_tiposervicio_certificado_punto_control", "6");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion, CodigoZona) VALUES (7, 'S7', 'Almacen Sur', 'PL1')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (4, 'DES', 'Desratizacion')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (5, 'DIA', 'Diagnostico')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (6, 'CER', 'Certificado')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha, CodigoZona, CodigoSitio, TipoServicio, RowGuid, HoraIni, CodigoRecorrido) "
        + "VALUES ('P', 30, '2026-12-16 00:00:00', 'PL1', 7, 4, 'g-p-30', '2026-12-16 08:00:00', 2)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid, Unidades) "
        + "VALUES ('P', 30, 1, '2026-12-16 00:00:00', '2026-12-16 08:00:00', 7, 4, 0, 'g-p-30-1', 1)");
    return app;
  }

  static ActivityPlagasDetalle abrir(CleanTECApp app) {
    ArrayList<String> ids = new ArrayList<>();
    ids.add("P/30");
    Intent in = new Intent(app, ActivityPlagasDetalle.class).putExtra("codigoRecorrido", 2).putStringArrayListExtra("IdPartes", ids);
    return Robolectric.buildActivity(ActivityPlagasDetalle.class, in).setup().get();
  }

  @Test
  public void opensAPestControlReportFromThePendingList() throws Exception {
    CleanTECApp app = datos();
    ActivityFinPartesServicios lista = Robolectric.buildActivity(ActivityFinPartesServicios.class).setup().get();
    lista.findViewById(R.id.btSelAll).performClick();
    lista.findViewById(R.id.btDetalles).performClick();
    Intent detalle = shadowOf(lista).getNextStartedActivityForResult().intent;
    assertEquals(ActivityPlagasDetalle.class.getName(), detalle.getComponent().getClassName());
    assertEquals("P/30", detalle.getStringArrayListExtra("IdPartes").get(0));

    ActivityPlagasDetalle det = Robolectric.buildActivity(ActivityPlagasDetalle.class, detalle).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(!det.isFinishing());
    android.widget.TextView cuenta = det.findViewById(R.id.lbNumPartesServicios);
    assertEquals(app.getString(R.string.msg_cuenta_partes_servicios, 1), cuenta.getText().toString());
  }

  private static void guardarParte(ActivityPlagasDetalle det) {
    det.findViewById(R.id.btGuardar).performClick();
    PartesServiciosTest.aceptarDialogos(det);
  }

  @Test
  public void recordsAnIncidentOfTheReportsServiceAndTheObservations() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_MostrarParteServicioAmpliado, "1");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios_Incidencias (CodigoTipoServicio, CodigoInterno, CodigoIncidencia, Incidencia, Orden) VALUES (4, 9, 'RAT', 'Roedores vistos', 1)");
    ActivityPlagasDetalle det = abrir(app);
    ((android.widget.TabHost) det.findViewById(R.id.tabhost)).setCurrentTab(2);
    det.findViewById(R.id.btIncNueva).performClick();
    det.findViewById(R.id.BtTipoServicioInc).performClick();
    PartesServiciosTest.elegirEnDialogo();
    det.findViewById(R.id.BtTipoInc).performClick();
    PartesServiciosTest.elegirEnDialogo();
    ((EditText) det.findViewById(R.id.txtIncObserv)).setText("Junto al muelle");
    det.findViewById(R.id.btIncGuardar).performClick();
    ((EditText) det.findViewById(R.id.txtObserv)).setText("Cebos repuestos");
    guardarParte(det);

    assertTrue(det.isFinishing());
    assertEquals("Cebos repuestos", app.dbHelp().ExecuteScalar_String("SELECT Observaciones FROM PDA_Partes_Servicios WHERE Serie = 'P' AND Numero = 30"));
    assertEquals("Junto al muelle", app.dbHelp().ExecuteScalar_String("SELECT I.Observaciones FROM Pda_Partes_Servicios_Incidencias AS I "
        + "INNER JOIN PDA_Partes_Servicios AS P ON P.IdParteServicio = I.IdParteServicio WHERE P.Numero = 30 AND I.TipoServicio = 4 AND I.TipoIncidencia = 9"));
  }

  @Test
  public void attachesAPhotoAndTheSignatureToTheReport() throws Exception {
    CleanTECApp app = datos();
    ActivityPlagasDetalle det = abrir(app);
    det.findViewById(R.id.btCapturar).performClick();
    Intent camara = shadowOf(det).getNextStartedActivityForResult().intent;
    android.net.Uri salida = camara.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    try (java.io.OutputStream o = new java.io.FileOutputStream(new java.io.File(app.CarpetaCapturas(), salida.getLastPathSegment()))) {
      android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
    }
    shadowOf(det).receiveResult(camara, Activity.RESULT_OK, new Intent());
    ((EditText) det.findViewById(R.id.txtFlNomb)).setText("Cebo 3");
    det.findViewById(R.id.btFlGuardar).performClick();

    det.findViewById(R.id.btFirmar).performClick();
    syrador.ad.cleantec.CoreTestSupport.firmar(det);
    guardarParte(det);

    String sql = "SELECT COUNT(*) FROM PDA_Partes_Servicios_Ficheros AS F INNER JOIN PDA_Partes_Servicios AS P ON P.IdParteServicio = F.IdParteServicio WHERE P.Numero = 30 ";
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int(sql + "AND F.EsFirma = 0 AND F.NombreFichero = 'Cebo 3'"));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int(sql + "AND F.EsFirma = 1"));
  }

  @Test
  public void anImageChosenFromStorageIsSavedToTheAppsOwnCopySoTurningItLeavesTheUsersFileAsItIs() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_SelectFicheros, "1");
    java.io.File patio = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "patio.jpg");
    try (java.io.FileOutputStream o = new java.io.FileOutputStream(patio)) {
      android.graphics.Bitmap.createBitmap(40, 24, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, o);
    }
    byte[] original = java.nio.file.Files.readAllBytes(patio.toPath());
    ActivityPlagasDetalle det = abrir(app);
    det.findViewById(R.id.btSelFichero).performClick();
    android.app.AlertDialog carpeta = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
    android.widget.ListAdapter entradas = carpeta.getListView().getAdapter();
    for (int n = 0; n < entradas.getCount(); n++)
      if ("patio.jpg".equals(entradas.getItem(n))) shadowOf(carpeta).clickOnItem(n);
    det.findViewById(R.id.imgFl).performClick(); // a single tap turns the image
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
    ((EditText) det.findViewById(R.id.txtFlNomb)).setText("Patio");
    det.findViewById(R.id.btFlGuardar).performClick();
    guardarParte(det);

    assertTrue("the user's file is unchanged", java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(patio.toPath())));
    String ruta = app.dbHelp().ExecuteScalar_String("SELECT F.RutaFichero FROM PDA_Partes_Servicios_Ficheros AS F INNER JOIN PDA_Partes_Servicios AS P "
        + "ON P.IdParteServicio = F.IdParteServicio WHERE P.Numero = 30 AND F.NombreFichero = 'Patio'");
    assertTrue(ruta, ruta.startsWith(app.CarpetaCapturas() + "/"));
    assertTrue(new java.io.File(ruta).length() > 0);
  }

  @Test
  public void restartingTheDiagnosisOrTheCertificateDeletesOnlyThoseTasks() throws Exception {
    CleanTECApp app = datos();
    for (int tipo = 4; tipo <= 6; tipo++)
      app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_Tareas (Serie, Numero, NumeroServicio, IdSitio, TipoServicio, Traspasado) VALUES ('P', 30, " + tipo + ", 7, " + tipo + ", 0)");
    ActivityPlagasDetalle det = abrir(app);
    String cuenta = "SELECT COUNT(*) FROM PDA_Tareas WHERE TipoServicio = ";

    det.findViewById(R.id.btReiniciarDiagnostico).performClick();
    PartesServiciosTest.aceptarDialogos(det);
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int(cuenta + 5));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int(cuenta + 6));

    det.findViewById(R.id.btReiniciarCertificado).performClick();
    PartesServiciosTest.aceptarDialogos(det);
    assertEquals(Integer.valueOf(0), app.dbHelp().ExecuteScalar_Int(cuenta + 6));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int(cuenta + 4));
  }

  @Test
  public void aSavedPestControlReportReachesTheBackOffice() throws Exception {
    stubs.server.BackOfficeServer servidor = new stubs.server.BackOfficeServer(0, java.nio.file.Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = datos();
      CoreTestSupport.emparejar(app, servidor);

      ActivityPlagasDetalle det = abrir(app);
      ((EditText) det.findViewById(R.id.txtObserv)).setText("Sin actividad de roedores");
      guardarParte(det);

      stubs.server.DataStore db = stubs.server.ServidorPruebas.db(servidor);
      CoreTestSupport.esperar(() -> !db.select("Partes_Servicios_Completados", r -> "g-p-30".equals(r.get("rowguid"))).isEmpty());
      java.util.List<stubs.server.DataStore.Row> recibidos = db.select("Partes_Servicios_Completados", r -> "g-p-30".equals(r.get("rowguid")));
      assertEquals(1, recibidos.size());
      assertEquals(7, recibidos.get(0).getInt("CodigoSitio"));
      assertEquals("Sin actividad de roedores", recibidos.get(0).get("Observaciones"));
    } finally {
      servidor.stop();
    }
  }

  @Test
  public void aPestControlVisitOpensOnlyAloneAndOnlyWithTheReportModulesOn() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha, CodigoZona, CodigoSitio, TipoServicio, RowGuid, HoraIni, CodigoRecorrido) "
        + "VALUES ('P', 31, '2026-12-16 00:00:00', 'Z1', 7, 4, 'g-p-31', '2026-12-16 09:00:00', 2)");
    ActivityFinPartesServicios lista = Robolectric.buildActivity(ActivityFinPartesServicios.class).setup().get();
    lista.findViewById(R.id.btSelAll).performClick();
    lista.findViewById(R.id.btDetalles).performClick();
    assertEquals(null, shadowOf(lista).getNextStartedActivityForResult());
    assertEquals("Seleccione una única visita de plagas.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    app.dbFunc().GuardarParametro(SqlKeys.Activo_ServiciosPendientes, "0");
    ActivityPlagasDetalle det = abrir(app);
    assertTrue(det.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(det).getResultCode());
  }

  @Test
  public void theHomeScreensListOfFinishedReportsOpensAPestControlOneReadOnly() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.DBVersion(true);
    ActivityPlagasDetalle det = abrir(app);
    ((EditText) det.findViewById(R.id.txtObserv)).setText("Cebos revisados");
    guardarParte(det);
    // finished, as a finished report stands: marked so, its pending copy gone
    app.dbHelp().ExecuteNonQuery("UPDATE PDA_Partes_Servicios SET Finalizado = 1 WHERE Serie = 'P' AND Numero = 30");
    app.dtPartesServicios().BorrarParteServicioPendiente("P", 30);
    Integer id = app.dbHelp().ExecuteScalar_Int("SELECT IdParteServicio FROM PDA_Partes_Servicios WHERE Serie = 'P' AND Numero = 30");

    syrador.ad.cleantec.MainActivity main = Robolectric.buildActivity(syrador.ad.cleantec.MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5200)); // past the splash
    main.findViewById(R.id.btListaPartesServicios).performClick();
    org.robolectric.shadows.ShadowActivity.IntentForResult aLista;
    do aLista = shadowOf(main).getNextStartedActivityForResult(); while (aLista.intent.getComponent() == null);
    assertEquals(4108, aLista.requestCode);
    org.robolectric.android.controller.ActivityController<syrador.ad.cleantec.ActivityLTabla> c = Robolectric.buildActivity(syrador.ad.cleantec.ActivityLTabla.class, aLista.intent);
    shadowOf(c.get()).setCallingActivity(main.getComponentName());
    syrador.ad.cleantec.ActivityLTabla lista = c.setup().get();
    assertTrue(PartesServiciosTest.pulsarFila(CoreTestSupport.maquetar(lista.findViewById(R.id.table_fix)), 0));
    shadowOf(main).receiveResult(aLista.intent, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());

    Intent aPlagas = shadowOf(main).getNextStartedActivity();
    assertEquals(ActivityPlagasDetalle.class.getName(), aPlagas.getComponent().getClassName());
    assertEquals(id.intValue(), aPlagas.getIntExtra("IdParteServicio", 0));
    ActivityPlagasDetalle leido = Robolectric.buildActivity(ActivityPlagasDetalle.class, aPlagas).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    EditText obs = leido.findViewById(R.id.txtObserv);
    assertEquals("Cebos revisados", obs.getText().toString());
    assertTrue(!obs.isEnabled());
    android.widget.TextView cuenta = leido.findViewById(R.id.lbNumPartesServicios);
    assertEquals(app.getString(R.string.msg_cuenta_partes_servicios, 1), cuenta.getText().toString());
  }
}
