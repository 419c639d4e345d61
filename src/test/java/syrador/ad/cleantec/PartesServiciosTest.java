package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.vision.text.ShadowTextRecognizer;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The service-report jobs: list pending reports, filter them, open them, record and finish. */
@RunWith(RobolectricTestRunner.class)
public class PartesServiciosTest {

  private CleanTECApp datos() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbFunc().GuardarParametro(SqlKeys.Activo_PartesServicios, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Activo_ServiciosPendientes, "1");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion, CodigoZona) VALUES (7, 'S7', 'Oficina Centro', 'Z1')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios (CodigoInterno, Codigo, Descripcion, CodigoZona) VALUES (8, 'S8', 'Nave Norte', 'Z1')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (3, 'LIM', 'Limpieza')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha, CodigoZona, CodigoSitio, TipoServicio, RowGuid, HoraIni) "
        + "VALUES ('P', 20, '2026-12-16 00:00:00', 'Z1', 7, 3, 'g-p-20', '2026-12-16 08:00:00')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Partes_Servicios_Pendientes (Serie, Numero, Fecha, CodigoZona, CodigoSitio, TipoServicio, RowGuid, HoraIni) "
        + "VALUES ('P', 21, '2026-12-16 00:00:00', 'Z1', 8, 3, 'g-p-21', '2026-12-16 09:00:00')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes (Serie, Numero, NumeroServicio, Fecha, HoraIni, CodigoSitio, TipoServicio, CodigoEstado, RowGuid, Unidades) "
        + "VALUES ('P', 20, 1, '2026-12-16 00:00:00', '2026-12-16 08:00:00', 7, 3, 0, 'g-p-20-1', 1)");
    return app;
  }

  private static String texto(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  @Test
  public void listsPendingReportsFiltersThemBySiteAndOpensTheChosenOne() throws Exception {
    CleanTECApp app = datos();
    ActivityFinPartesServicios lista = Robolectric.buildActivity(ActivityFinPartesServicios.class).setup().get();
    assertEquals(app.getString(R.string.msg_cuenta_partes_servicios, 2), texto(lista, R.id.lbNumPartesServicios));

    // the filter screen: a site chosen from its list comes back as a criterion
    lista.findViewById(R.id.btFiltrar).performClick();
    Intent aFiltro = shadowOf(lista).getNextStartedActivityForResult().intent;
    ActivityFiltroServicios filtro = Robolectric.buildActivity(ActivityFiltroServicios.class, aFiltro).setup().get();
    filtro.findViewById(R.id.btSitio).performClick();
    Intent aSitios = shadowOf(filtro).getNextStartedActivityForResult().intent;
    shadowOf(filtro).receiveResult(aSitios, Activity.RESULT_OK, new Intent().putExtra("value", "7"));
    filtro.findViewById(R.id.btAceptar).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(filtro).getResultCode());
    Intent criterios = shadowOf(filtro).getResultIntent();
    assertEquals(7, criterios.getIntExtra("CodigoSitio", 0));

    shadowOf(lista).receiveResult(aFiltro, Activity.RESULT_OK, criterios);
    assertEquals(app.getString(R.string.msg_cuenta_partes_servicios, 1), texto(lista, R.id.lbNumPartesServicios));

    lista.findViewById(R.id.btSelAll).performClick();
    lista.findViewById(R.id.btDetalles).performClick();
    Intent detalle = shadowOf(lista).getNextStartedActivityForResult().intent;
    assertEquals(ActivityDetallePartesServicios.class.getName(), detalle.getComponent().getClassName());
    ArrayList<String> ids = detalle.getStringArrayListExtra("IdPartes");
    assertEquals(1, ids.size());
    assertEquals("P/20", ids.get(0));
  }

  public static void aceptarDialogos(Activity a) {
    for (int i = 0; i < 4 && !a.isFinishing(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
      if (!(d instanceof AlertDialog) || !d.isShowing()) return;
      ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private ActivityDetallePartesServicios abrir(CleanTECApp app, String... ids) {
    ArrayList<String> lista = new ArrayList<>(java.util.Arrays.asList(ids));
    Intent in = new Intent(app, ActivityDetallePartesServicios.class).putStringArrayListExtra("IdPartes", lista);
    return Robolectric.buildActivity(ActivityDetallePartesServicios.class, in).setup().get();
  }

  @Test
  public void recordsObservationsSavesAndFinishesAReport() throws Exception {
    CleanTECApp app = datos();
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    ((EditText) det.findViewById(R.id.txtObserv)).setText("Cristales limpios");
    det.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(det);
    assertEquals("Cristales limpios", app.dbHelp().ExecuteScalar_String("SELECT Observaciones FROM PDA_Partes_Servicios WHERE Serie = 'P' AND Numero = 20"));

    det = abrir(app, "P/20");
    det.findViewById(R.id.btFinalizar).performClick();
    aceptarDialogos(det);
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT Finalizado FROM PDA_Partes_Servicios WHERE Serie = 'P' AND Numero = 20"));
    assertTrue(det.isFinishing());
  }

  private static String aviso() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
  }

  private static void posicion(CleanTECApp app, boolean activa, double lat, double lon) {
    android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, activa);
    shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    if (activa) {
      android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
      l.setLatitude(lat);
      l.setLongitude(lon);
      l.setAccuracy(5);
      l.setTime(System.currentTimeMillis());
      shadowOf(lm).simulateLocation(l);
      app.ActualizarPosicionGps();
    }
  }

  private static Integer finalizado(CleanTECApp app) throws Exception {
    return app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Partes_Servicios WHERE Serie = 'P' AND Numero = 20 AND Finalizado = 1");
  }

  @Test
  public void finishingNeedsTheLocationServiceWhenConfigured() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_BloqServcSinLocaliz, "1");
    posicion(app, false, 0, 0);
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    det.findViewById(R.id.btFinalizar).performClick();
    aceptarDialogos(det);
    assertTrue(aviso(), aviso().startsWith("Servicio Localizacion no Activo"));
    assertEquals(Integer.valueOf(0), finalizado(app));
  }

  @Test
  public void finishingInsideTheSiteRadiusOnly() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar_FiltroZonas, "Z");
    app.dbHelp().ExecuteNonQuery("UPDATE Sitios SET Latitud = 40.4168, Longitud = -3.7038, RadioGPS = 100 WHERE CodigoInterno = 7");

    posicion(app, true, 40.4268, -3.7038); // about 1.1 km north
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    det.findViewById(R.id.btFinalizar).performClick();
    aceptarDialogos(det);
    assertTrue(aviso(), aviso().startsWith("Hay que estar cerca del sitio"));
    assertEquals(Integer.valueOf(0), finalizado(app));

    posicion(app, true, 40.4169, -3.7038); // about 11 m away
    det = abrir(app, "P/20");
    det.findViewById(R.id.btFinalizar).performClick();
    aceptarDialogos(det);
    assertEquals(Integer.valueOf(1), finalizado(app));
  }

  @Test
  public void choosingEmployeesForOnlineAssignmentNeedsADateAndAnEmployee() throws Exception {
    CleanTECApp app = datos();
    Intent in = new Intent(app, ActivityFiltroServicios.class).putExtra("AsignEmpldOnline", true);
    ActivityFiltroServicios filtro = Robolectric.buildActivity(ActivityFiltroServicios.class, in).setup().get();

    filtro.findViewById(R.id.btAceptar).performClick();
    assertEquals(app.getString(R.string.msg_falta_fecha), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

    filtro.findViewById(R.id.btFechaIni).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    android.app.DatePickerDialog fecha = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    fecha.updateDate(2026, 11, 17);
    fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    filtro.findViewById(R.id.btAceptar).performClick();
    assertEquals(app.getString(R.string.msg_falta_empleado), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    assertTrue(!filtro.isFinishing());

    filtro.findViewById(R.id.btEmpleado).performClick();
    Intent empleados = shadowOf(filtro).getNextStartedActivityForResult().intent;
    shadowOf(filtro).receiveResult(empleados, Activity.RESULT_OK, new Intent().putExtra("value", "12"));
    filtro.findViewById(R.id.btAceptar).performClick();
    Intent criterios = shadowOf(filtro).getResultIntent();
    assertEquals("17/12/2026", criterios.getStringExtra("FechaIni"));
    assertEquals(12, criterios.getIntExtra("CodigoEmpleado", 0));
  }

  @Test
  public void aFinishedReportReachesTheBackOffice() throws Exception {
    stubs.server.BackOfficeServer servidor = new stubs.server.BackOfficeServer(0, java.nio.file.Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = datos();
      CoreTestSupport.emparejar(app, servidor);

      ActivityDetallePartesServicios det = abrir(app, "P/20");
      ((EditText) det.findViewById(R.id.txtObserv)).setText("Todo correcto");
      det.findViewById(R.id.btFinalizar).performClick();
      aceptarDialogos(det);
      assertEquals(Integer.valueOf(1), finalizado(app));

      stubs.server.DataStore db = stubs.server.ServidorPruebas.db(servidor);
      CoreTestSupport.esperar(() -> !db.select("Partes_Servicios_Completados", r -> "g-p-20".equals(r.get("rowguid"))).isEmpty());
      java.util.List<stubs.server.DataStore.Row> recibidos = db.select("Partes_Servicios_Completados", r -> "g-p-20".equals(r.get("rowguid")));
      assertEquals(1, recibidos.size());
      assertEquals(7, recibidos.get(0).getInt("CodigoSitio"));
      assertEquals("Todo correcto", recibidos.get(0).get("Observaciones"));
    } finally {
      servidor.stop();
    }
  }

  /** Taps a row of a table (the cells MyAdapterTable tags "row/column"). */
  public static boolean pulsarFila(android.view.View v, int fila) {
    if (v.getTag() instanceof String && ((String) v.getTag()).startsWith(fila + "/") && v.hasOnClickListeners()) {
      v.performClick();
      return true;
    }
    if (v instanceof android.view.ViewGroup)
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
        if (pulsarFila(((android.view.ViewGroup) v).getChildAt(i), fila)) return true;
    return false;
  }

  /** Picks the first row of the list in the latest dialog and accepts it. */
  public static void elegirEnDialogo() {
    shadowOf(Looper.getMainLooper()).idle();
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(pulsarFila(d.findViewById(R.id.table_fix), 0));
    d.findViewById(R.id.btAceptar).performClick();
  }

  @Test
  public void anExtraTrackingCodeIsTypedForTheChosenService() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9"); // the server's database has service groups with codes
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServicios (Codigo, Descripcion, RequiereCodSegAdicional) VALUES ('G1', 'Con precinto', 1)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServiciosLin (CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad) VALUES ('G1', 3, 0, 0)");

    ActivityDetallePartesServicios det = abrir(app, "P/20");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(pulsarFila(det.findViewById(R.id.gridServicios), 0));
    det.findViewById(R.id.btQrCodSegAdic).performClick();
    android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((EditText) dlg.findViewById(R.id.txtCodSegAdic)).setText("PR-0042");
    dlg.findViewById(R.id.btAceptar).performClick();
    assertEquals("PR-0042", app.dbHelp().ExecuteScalar_String("SELECT CodSegAdicional FROM Servicios_Pendientes WHERE Serie = 'P' AND Numero = 20 AND NumeroServicio = 1"));
  }

  @Test
  public void theClientSignsTheReportAndTheSignatureIsSavedWithIt() throws Exception {
    CleanTECApp app = datos();
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    det.findViewById(R.id.btFirmar).performClick();
    byte[] png = CoreTestSupport.firmar(det);

    det.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(det);
    String ruta = app.dbHelp().ExecuteScalar_String("SELECT F.RutaFichero FROM PDA_Partes_Servicios_Ficheros AS F "
        + "INNER JOIN PDA_Partes_Servicios AS P ON P.IdParteServicio = F.IdParteServicio WHERE P.Serie = 'P' AND P.Numero = 20 AND F.EsFirma = 1");
    assertTrue(ruta, ruta != null && new java.io.File(ruta).length() == png.length);
  }

  @Test
  public void theExtraTrackingCodeComesFromTextRecognitionAndMustMatchTheFormat() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9");
    app.dbFunc().GuardarParametro(SqlKeys.Term_ExpresionRegular_CodSeg, "PR-\\d{4}");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServicios (Codigo, Descripcion, RequiereCodSegAdicional) VALUES ('G1', 'Con precinto', 1)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServiciosLin (CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad) VALUES ('G1', 3, 0, 0)");
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(pulsarFila(det.findViewById(R.id.gridServicios), 0));
    det.findViewById(R.id.btQrCodSegAdic).performClick();
    android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();

    ((EditText) dlg.findViewById(R.id.txtCodSegAdic)).setText("42");
    dlg.findViewById(R.id.btAceptar).performClick();
    assertEquals("El valor indicado no cumple con el formato requerido", aviso());

    dlg.findViewById(R.id.btReconocimientoTexto).performClick();
    Intent ocr = shadowOf(det).getNextStartedActivityForResult().intent;
    assertEquals(ActivityReconocimientoTexto.class.getName(), ocr.getComponent().getClassName());
    assertEquals("PR-\\d{4}", ocr.getStringExtra("ExpresionRegular"));
    // the recogniser's screen opens and is cancelled
    ActivityReconocimientoTexto pantalla = Robolectric.buildActivity(ActivityReconocimientoTexto.class, ocr).setup().get();
    pantalla.findViewById(R.id.btCancelar).performClick();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(pantalla).getResultCode());

    shadowOf(det).receiveResult(ocr, Activity.RESULT_OK, new Intent().putExtra("value", "PR-0099"));
    assertEquals("PR-0099", ((EditText) dlg.findViewById(R.id.txtCodSegAdic)).getText().toString());
    dlg.findViewById(R.id.btAceptar).performClick();
    assertEquals("PR-0099", app.dbHelp().ExecuteScalar_String("SELECT CodSegAdicional FROM Servicios_Pendientes WHERE Serie = 'P' AND Numero = 20 AND NumeroServicio = 1"));
  }

  @Test
  public void theRecognisedWordMatchingTheFormatIsShownAndReturned() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    Intent ocr = new Intent(app, ActivityReconocimientoTexto.class).putExtra("ExpresionRegular", "[A-Z]{2}[0-9]{4}");
    ActivityReconocimientoTexto pantalla = Robolectric.buildActivity(ActivityReconocimientoTexto.class, ocr).setup().get();
    ShadowTextRecognizer.sees("Lote AB1234 caja");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("AB1234", texto(pantalla, R.id.text_view));
    assertEquals(View.VISIBLE, pantalla.findViewById(R.id.btGuardar).getVisibility());
    pantalla.findViewById(R.id.btGuardar).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(pantalla).getResultCode());
    assertEquals("AB1234", shadowOf(pantalla).getResultIntent().getStringExtra("value"));
  }

  @Test
  public void anIncidentIsRecordedOnTheChosenActivityAndSavedWithTheReport() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios_Incidencias (CodigoTipoServicio, CodigoInterno, CodigoIncidencia, Incidencia, Orden, GrupoIncidencia) VALUES (3, 5, 'CER', 'Cerrado', 1, '')");
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(pulsarFila(det.findViewById(R.id.gridServicios), 0));
    det.findViewById(R.id.btServicioAltaIncidencia).performClick();
    det.findViewById(R.id.BtTipoInc).performClick();
    elegirEnDialogo();
    ((EditText) det.findViewById(R.id.txtIncObserv)).setText("Puerta cerrada");
    det.findViewById(R.id.btIncGuardar).performClick();

    det.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(det);
    String[][] inc = app.dbHelp().ExecuteDataTable("SELECT I.TipoServicio, I.TipoIncidencia, I.Observaciones FROM Pda_Partes_Servicios_Incidencias AS I "
        + "INNER JOIN PDA_Partes_Servicios AS P ON P.IdParteServicio = I.IdParteServicio WHERE P.Serie = 'P' AND P.Numero = 20");
    assertEquals(2, inc.length);
    assertEquals("3", inc[1][0]);
    assertEquals("5", inc[1][1]);
    assertEquals("Puerta cerrada", inc[1][2]);
  }

  @Test
  public void aMaterialUsedIsSplitIntoLotsSavedWithTheReportAndSent() throws Exception {
    stubs.server.BackOfficeServer servidor = new stubs.server.BackOfficeServer(0, java.nio.file.Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = datos();
      CoreTestSupport.emparejar(app, servidor);
      app.dbFunc().GuardarParametro(SqlKeys.Productos_Lote_NumeroSerie_Multiples_LineaProducto, "1");
      app.dbHelp().ExecuteNonQuery("INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote) VALUES (40, 'DET', 'Detergente', 1)");
      app.dbHelp().ExecuteNonQuery("INSERT INTO ListasProductos (CodigoInterno, Codigo, Descripcion) VALUES (9, 'L9', 'Limpieza')");
      app.dbHelp().ExecuteNonQuery("INSERT INTO ListasProductos_Lineas (CodigoLista, NumLinea, CodigoProducto, Unidades) VALUES (9, 1, 40, 3)");
      app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET CodigoListaProductos = 9 WHERE CodigoInterno = 3");
      ActivityDetallePartesServicios det = abrir(app, "P/20");
      ((android.widget.TabHost) det.findViewById(R.id.tabhost)).setCurrentTab(2);
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(pulsarFila(det.findViewById(R.id.gridMaterialesUtilizados), 0));
      assertEquals("3.0", ((EditText) det.findViewById(R.id.txtMaterialUtilizadoUnidadesUsadas)).getText().toString());

      det.findViewById(R.id.btMaterialUtilizadoLotesNumerosSerie).performClick();
      Intent aLotes = shadowOf(det).getNextStartedActivityForResult().intent;
      ActivityLotesNumerosSerie lotes = Robolectric.buildActivity(ActivityLotesNumerosSerie.class, aLotes).setup().get();
      LotesNumerosSerieTest.linea(lotes, "L1", "1");
      LotesNumerosSerieTest.linea(lotes, "L2", "2");
      lotes.findViewById(R.id.btAceptar).performClick();
      shadowOf(det).receiveResult(aLotes, shadowOf(lotes).getResultCode(), shadowOf(lotes).getResultIntent());

      det.findViewById(R.id.btGuardar).performClick();
      aceptarDialogos(det);
      String de = " FROM PDA_Partes_Servicios AS P INNER JOIN Pda_Partes_Servicios_Productos AS L ON L.IdParteServicio = P.IdParteServicio ";
      assertEquals(3.0, Double.parseDouble(app.dbHelp().ExecuteScalar_String("SELECT L.Cantidad" + de + "WHERE P.Serie = 'P' AND P.Numero = 20 AND L.CodigoProducto = 40")), 0);
      String[][] lns = app.dbHelp().ExecuteDataTable("SELECT N.Lote, N.Cantidad" + de + "INNER JOIN Pda_Partes_Servicios_Productos_LotesNumerosSerie AS N "
          + "ON N.IdParteServicio = L.IdParteServicio AND N.NumLinea = L.NumLinea WHERE P.Serie = 'P' AND P.Numero = 20 ORDER BY N.Lote");
      assertEquals(3, lns.length);
      assertEquals("L1", lns[1][0]);
      assertEquals(1.0, Double.parseDouble(lns[1][1]), 0);
      assertEquals("L2", lns[2][0]);
      assertEquals(2.0, Double.parseDouble(lns[2][1]), 0);

      stubs.server.DataStore db = stubs.server.ServidorPruebas.db(servidor);
      java.util.function.Predicate<stubs.server.DataStore.Row> deP20 = r -> "P".equals(r.get("Serie")) && "20".equals(String.valueOf(r.get("Numero")));
      CoreTestSupport.esperar(() -> db.select("Partes_Servicios_Productos_LotesNumerosSerie", deP20).size() >= 2);
      java.util.List<String> recibidos = new ArrayList<>();
      for (stubs.server.DataStore.Row r : db.select("Partes_Servicios_Productos_LotesNumerosSerie", deP20)) recibidos.add(r.get("Lote") + "=" + r.get("Cantidad"));
      java.util.Collections.sort(recibidos);
      assertEquals(java.util.Arrays.asList("L1=1.0", "L2=2.0"), recibidos);
    } finally {
      servidor.stop();
    }
  }

  @Test
  public void finishingFromTheListSplitsTheMaterialOverItsLotsOnce() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, Lote) VALUES (40, 'DET', 'Detergente', 1)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO ListasProductos (CodigoInterno, Codigo, Descripcion) VALUES (9, 'L9', 'Limpieza')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO ListasProductos_Lineas (CodigoLista, NumLinea, CodigoProducto, Unidades) VALUES (9, 1, 40, 3)");
    app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET CodigoListaProductos = 9 WHERE CodigoInterno = 3");
    // the service's principal material comes in two lots, each holding the 3 units the list asks for
    app.dbHelp().ExecuteNonQuery("INSERT INTO Servicios_Pendientes_Recursos (Serie, Numero, NumeroServicio, NumLinea, TipoLinea, CodigoInterno, Unidades, Lote, NumeroSerie) "
        + "VALUES ('P', 20, 1, 1, 51, 40, 0, 'L1', ''), ('P', 20, 1, 2, 51, 40, 0, 'L2', '')");
    ActivityFinPartesServicios lista = Robolectric.buildActivity(ActivityFinPartesServicios.class).setup().get();
    lista.findViewById(R.id.btSelAll).performClick();
    lista.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(lista);

    String de = " FROM PDA_Partes_Servicios AS P INNER JOIN Pda_Partes_Servicios_Productos AS L ON L.IdParteServicio = P.IdParteServicio ";
    assertEquals(Integer.valueOf(1), finalizado(app));
    assertEquals(3.0, Double.parseDouble(app.dbHelp().ExecuteScalar_String("SELECT L.Cantidad" + de + "WHERE P.Serie = 'P' AND P.Numero = 20 AND L.CodigoProducto = 40")), 0);
    String[][] lns = app.dbHelp().ExecuteDataTable("SELECT N.Lote, N.Cantidad" + de + "INNER JOIN Pda_Partes_Servicios_Productos_LotesNumerosSerie AS N "
        + "ON N.IdParteServicio = L.IdParteServicio AND N.NumLinea = L.NumLinea WHERE P.Serie = 'P' AND P.Numero = 20");
    assertEquals(2, lns.length);
    assertEquals("L1", lns[1][0]);
    assertEquals(3.0, Double.parseDouble(lns[1][1]), 0);
  }

  @Test
  public void aRepairWithItsCauseIsSavedWithTheReportAsATask() throws Exception {
    CleanTECApp app = datos();
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios (CodigoInterno, Codigo, Descripcion) VALUES (4, 'REP', 'Reparacion')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Sitios_Contratos (CodigoSitio, NumLinea, TipoServicio) VALUES (7, 1, 4)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServicios (Codigo, Descripcion) VALUES ('G2', 'Averias')");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServiciosLin (CodigoGrupo, TipoServicio, CodigoCuestionario, Periodicidad) VALUES ('G2', 4, 0, 0)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO GruposServicios_CausasProblemas (CodigoGrupo, NumLinea, Causa, CodigoProblema, DescripcionProblema) VALUES ('G2', 1, 'Fuga', 'P1', 'Fuga de agua')");
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    ((android.widget.TabHost) det.findViewById(R.id.tabhost)).setCurrentTab(3);
    for (int bt : new int[] {R.id.BtTipoServicioReparacion, R.id.BtReparacionCausaProblema}) {
      det.findViewById(bt).performClick();
      elegirEnDialogo();
    }
    ((EditText) det.findViewById(R.id.txtReparacionTiempo)).setText("30");
    det.findViewById(R.id.btReparacionGuardar).performClick();

    det.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(det);
    String[][] rep = app.dbHelp().ExecuteDataTable("SELECT TipoServicio, GrupoServicios, NumLineaCausaProblema, IdSitio FROM PDA_Tareas "
        + "WHERE Serie = 'P' AND Numero = 20 AND ParteServicios = 1 AND TipoServicio = 4");
    assertEquals(2, rep.length);
    assertEquals("G2", rep[1][1]);
    assertEquals("1", rep[1][2]);
    assertEquals("7", rep[1][3]);
  }

  @Test
  public void anActivityOfTheReportIsRecordedAsATaskAndItsQuestionnaireTakesASignatureWithItsSignatureAndProductsTabs() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9");
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarProductos, "1");
    app.DBVersion(true);
    app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET CargarListaProductos = 1 WHERE CodigoInterno = 3");
    app.dbHelp().ExecuteNonQuery("UPDATE Servicios_Pendientes SET CodigoCuestionario = 2 WHERE Serie = 'P' AND Numero = 20");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Cuestionarios_Preguntas (CodigoCuestionario, NumeroPregunta, Codigo, Pregunta, TipoPregunta, Respuesta, Obligatoria, Orden, FirmaOpcional) "
        + "VALUES (2, 1, 'P1', 'Conforme', 2, '', 0, 1, 1)");
    ActivityDetallePartesServicios det = abrir(app, "P/20");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(pulsarFila(det.findViewById(R.id.gridServicios), 0));
    det.findViewById(R.id.btServicioCuestionario).performClick();

    Integer tarea = app.dbHelp().ExecuteScalar_Int("SELECT IdTarea FROM PDA_Tareas WHERE Serie = 'P' AND Numero = 20 AND NumeroServicio = 1 AND TipoServicio = 3 AND IdSitio = 7");
    Intent cuestionario = shadowOf(det).getNextStartedActivityForResult().intent;
    assertEquals(syrador.ad.cleantec.plagas.ServicioModActivityPlagas.class.getName(), cuestionario.getComponent().getClassName());
    assertEquals(tarea.intValue(), cuestionario.getIntExtra("IdTarea", 0));
    syrador.ad.cleantec.plagas.ServicioModActivityPlagas plagas = Robolectric.buildActivity(syrador.ad.cleantec.plagas.ServicioModActivityPlagas.class, cuestionario).setup().get();
    assertTrue(!plagas.isFinishing());
    android.widget.TabWidget pestanas = ((android.widget.TabHost) plagas.findViewById(R.id.tabhost)).getTabWidget();
    assertEquals(android.view.View.VISIBLE, pestanas.getChildTabViewAt(2).getVisibility());   // products
    assertEquals(android.view.View.VISIBLE, pestanas.getChildTabViewAt(3).getVisibility());   // the client's signature

    // the question's signature button (Cuestionarios' prefix 9409000 + question) opens the pad; its drawing answers it
    CoreTestSupport.esperar(() -> plagas.findViewById(9409000 + 1) != null);
    plagas.findViewById(9409000 + 1).performClick();
    CoreTestSupport.firmar(plagas);
    plagas.findViewById(R.id.btGuardar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Integer firma = app.dbHelp().ExecuteScalar_Int("SELECT NumeroFicheroFirma FROM PDA_Tareas_Respuestas WHERE IdTarea = " + tarea + " AND NumeroPregunta = 1");
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT EsFirma FROM PDA_Tareas_Ficheros WHERE IdTarea = " + tarea + " AND NumeroFichero = " + firma));
  }

  @Test
  public void aPhotoFromTheCameraAChosenFileAndAnImageFromStorageAreAttachedToTheReport() throws Exception {
    CleanTECApp app = datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_SelectFicheros, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_SelectFicherosImagen, "1");
    ActivityDetallePartesServicios det = abrir(app, "P/20");

    det.findViewById(R.id.btCapturar).performClick();
    Intent camara = shadowOf(det).getNextStartedActivityForResult().intent;
    android.net.Uri salida = camara.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    try (java.io.FileOutputStream foto = new java.io.FileOutputStream(app.CarpetaCapturas() + "/" + salida.getLastPathSegment())) {
      android.graphics.Bitmap.createBitmap(32, 24, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, foto);
    }
    shadowOf(det).receiveResult(camara, Activity.RESULT_OK, null);
    ((EditText) det.findViewById(R.id.txtFlNomb)).setText("Fachada");
    det.findViewById(R.id.btFlGuardar).performClick();

    java.io.File pdf = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "informe.pdf");
    java.nio.file.Files.write(pdf.toPath(), new byte[] {1, 2, 3});
    det.findViewById(R.id.btSelFichero).performClick();
    AlertDialog carpeta = ShadowAlertDialog.getLatestAlertDialog();
    android.widget.ListAdapter entradas = carpeta.getListView().getAdapter();
    for (int n = 0; n < entradas.getCount(); n++)
      if ("informe.pdf".equals(entradas.getItem(n))) shadowOf(carpeta).clickOnItem(n);
    det.findViewById(R.id.btFlGuardar).performClick();

    // an image picked from storage (the picker answers its address), turned by a single tap
    java.io.File patio = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "patio.jpg");
    try (java.io.FileOutputStream o = new java.io.FileOutputStream(patio)) {
      android.graphics.Bitmap.createBitmap(40, 24, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, o);
    }
    byte[] original = java.nio.file.Files.readAllBytes(patio.toPath());
    det.findViewById(R.id.btSelFicheroImg).performClick();
    org.robolectric.shadows.ShadowActivity.IntentForResult galeria = shadowOf(det).getNextStartedActivityForResult();
    assertEquals(41002, galeria.requestCode);
    shadowOf(det).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(patio)));
    det.findViewById(R.id.imgFl).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
    ((EditText) det.findViewById(R.id.txtFlNomb)).setText("Patio");
    det.findViewById(R.id.btFlGuardar).performClick();

    det.findViewById(R.id.btGuardar).performClick();
    aceptarDialogos(det);
    String[][] fl = app.dbHelp().ExecuteDataTable("SELECT F.NombreFichero, F.RutaFichero, F.TipoFichero FROM PDA_Partes_Servicios_Ficheros AS F "
        + "INNER JOIN PDA_Partes_Servicios AS P ON P.IdParteServicio = F.IdParteServicio WHERE P.Serie = 'P' AND P.Numero = 20 ORDER BY F.NumeroFichero");
    assertEquals(4, fl.length);
    assertEquals("Fachada", fl[1][0]);
    assertTrue(fl[1][1], new java.io.File(fl[1][1]).length() > 0);
    assertEquals("informe.pdf", fl[2][0]);
    assertEquals(pdf.getAbsolutePath(), fl[2][1]);
    assertEquals("0", fl[2][2]);
    assertEquals("Patio", fl[3][0]);
    assertTrue(fl[3][1], new java.io.File(fl[3][1]).length() > 0);
    assertTrue("the user's file is unchanged", java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(patio.toPath())));
    assertTrue(fl[3][1], fl[3][1].startsWith(app.CarpetaCapturas() + "/"));
  }
}
