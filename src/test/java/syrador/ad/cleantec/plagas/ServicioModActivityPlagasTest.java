package syrador.ad.cleantec.plagas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syrador.ad.cleantec.ActivityLTabla;
import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.CoreTestSupport;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

/** The pest-control questionnaire of a report's service: answers and their photos, a product used, the client's signature, its documents. */
@RunWith(RobolectricTestRunner.class)
public class ServicioModActivityPlagasTest {

  /** As the report's detail opens the questionnaire: the pending service's task is saved first and its id handed on. */
  private static Intent pantalla(CleanTECApp app, ObjTarea tarea) {
    app.dtTareas().GuardarTarea(tarea);
    ArrayList<String> ids = new ArrayList<>();
    ids.add("P/30");
    return new Intent(app, ServicioModActivityPlagas.class).putExtra("Serie", "P").putExtra("Numero", 30).putExtra("NumeroServicio", 1)
        .putExtra("IdTarea", tarea.idInterno).putExtra("SoloLectura", false).putExtra("Completado", false).putStringArrayListExtra("IdPartes", ids)
        .putExtra("TipoServicio", 4);
  }

  @Test
  public void answersTheQuestionnaireWithAProductAndTheClientsSignature() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9");
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarProductos, "1");
    app.dbFunc().GuardarParametro("wsad_skpl_codigotipoproductoplagas", "RT");
    app.dbHelp().ExecuteNonQuery("UPDATE TiposServicios SET CargarListaProductos = 1 WHERE CodigoInterno = 4");
    app.dbHelp().ExecuteNonQuery("UPDATE Servicios_Pendientes SET CodigoCuestionario = 12 WHERE Numero = 30");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Cuestionarios_Preguntas (CodigoCuestionario, NumeroPregunta, Codigo, Pregunta, TipoPregunta, Respuesta, Obligatoria, Orden) "
        + "VALUES (12, 1, 'P1', 'Cebos consumidos', 2, '', 1, 1)");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Productos (CodigoInterno, Codigo, Descripcion, CodigoTipo) VALUES (51, 'BR-1', 'Bromadiolona', 'RT')");

    ObjTarea tarea = app.dtTareas().getRegistroServicioPendiente("P", 30, 1, true);
    ServicioModActivityPlagas act = Robolectric.buildActivity(ServicioModActivityPlagas.class, pantalla(app, tarea).putExtra("tbFirmaPlagas", true)).setup().get();

    CoreTestSupport.esperar(() -> act.findViewById(syrador.ad.cleantec.Cuestionarios._prefixEd + 1) != null);
    ((EditText) act.findViewById(syrador.ad.cleantec.Cuestionarios._prefixEd + 1)).setText("3 de 5");

    act.findViewById(R.id.btProductSelect).performClick();
    Intent lista = shadowOf(act).getNextStartedActivityForResult().intent;
    assertEquals(ActivityLTabla.class.getName(), lista.getComponent().getClassName());
    shadowOf(act).receiveResult(lista, Activity.RESULT_OK, new Intent().putExtra("value", "51"));
    ((EditText) act.findViewById(R.id.txtProductCant)).setText("2");
    act.findViewById(R.id.btProdGuardar).performClick();

    act.findViewById(R.id.btFirmaCliente).performClick();
    CoreTestSupport.firmar(act);

    act.findViewById(R.id.btGuardar).performClick();
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // saved at once: no confirmation unless configured
    assertTrue(act.isFinishing());
    assertEquals(Integer.valueOf(2), app.dbHelp().ExecuteScalar_Int("SELECT Cantidad FROM PDA_Tareas_Productos WHERE IdTarea = " + tarea.idInterno + " AND CodigoProducto = 51"));
    assertEquals("3 de 5", app.dbHelp().ExecuteScalar_String("SELECT Respuesta FROM PDA_Tareas_Respuestas WHERE IdTarea = " + tarea.idInterno + " AND NumeroPregunta = 1"));
    assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas_Ficheros WHERE IdTarea = " + tarea.idInterno + " AND EsFirma = 1"));
  }

  @Test
  public void answersAQuestionWithAPhoto() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9");
    app.dbHelp().ExecuteNonQuery("UPDATE Servicios_Pendientes SET CodigoCuestionario = 12 WHERE Numero = 30");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Cuestionarios_Preguntas (CodigoCuestionario, NumeroPregunta, Codigo, Pregunta, TipoPregunta, Respuesta, Obligatoria, Orden, ImagenOpcional) "
        + "VALUES (12, 1, 'P1', 'Estado del cebo', 2, '', 1, 1, 1)");
    ObjTarea tarea = app.dtTareas().getRegistroServicioPendiente("P", 30, 1, true);
    ServicioModActivityPlagas act = Robolectric.buildActivity(ServicioModActivityPlagas.class, pantalla(app, tarea)).setup().get();

    CoreTestSupport.esperar(() -> act.findViewById(9009000 + 1) != null); // the question's photo button (Cuestionarios' prefix 9009000 + question)
    android.view.View btImagen = act.findViewById(9009000 + 1);
    ((EditText) act.findViewById(syrador.ad.cleantec.Cuestionarios._prefixEd + 1)).setText("Comido");
    btImagen.performClick(); // opens the dialog and starts the camera at once
    Intent camara = shadowOf(act).getNextStartedActivityForResult().intent;
    assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
    android.net.Uri salida = camara.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
    try (java.io.OutputStream o = new java.io.FileOutputStream(new java.io.File(app.CarpetaCapturas(), salida.getLastPathSegment()))) {
      android.graphics.Bitmap.createBitmap(30, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
    }
    shadowOf(act).receiveResult(camara, Activity.RESULT_OK, new Intent());
    android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ((EditText) dialogo.findViewById(R.id.txtFlNomb)).setText("Cebo 1");
    dialogo.findViewById(R.id.btFlGuardar).performClick();
    assertTrue(!dialogo.isShowing());

    act.findViewById(R.id.btGuardar).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(act.isFinishing());
    Integer numFichero = app.dbHelp().ExecuteScalar_Int("SELECT NumeroFichero FROM PDA_Tareas_Respuestas WHERE IdTarea = " + tarea.idInterno + " AND NumeroPregunta = 1");
    assertTrue(numFichero > 0);
    assertEquals("Cebo 1", app.dbHelp().ExecuteScalar_String("SELECT NombreFichero FROM PDA_Tareas_Ficheros WHERE IdTarea = " + tarea.idInterno
        + " AND NumeroFichero = " + numFichero + " AND EsFirma = 0"));
    assertTrue(new java.io.File(app.dbHelp().ExecuteScalar_String("SELECT RutaFichero FROM PDA_Tareas_Ficheros WHERE IdTarea = " + tarea.idInterno
        + " AND NumeroFichero = " + numFichero)).length() > 0);
  }

  @Test
  public void anImageChosenFromTheGalleryIsSavedToTheAppsOwnFileLeavingTheUsersFileAsItIs() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "9");
    app.dbFunc().GuardarParametro(SqlKeys.Term_SelectFotoPreguntas, "1");
    app.dbFunc().GuardarParametro(SqlKeys.wsad_maxsize_image, "1");
    app.dbHelp().ExecuteNonQuery("UPDATE Servicios_Pendientes SET CodigoCuestionario = 12 WHERE Numero = 30");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Cuestionarios_Preguntas (CodigoCuestionario, NumeroPregunta, Codigo, Pregunta, TipoPregunta, Respuesta, Obligatoria, Orden, ImagenOpcional) "
        + "VALUES (12, 1, 'P1', 'Estado del cebo', 2, '', 1, 1, 1)");
    java.io.File galeria = CoreTestSupport.imagenDeGaleria("DCIM/foto.jpg");
    byte[] original = java.nio.file.Files.readAllBytes(galeria.toPath());
    // the media store answers the file behind the chosen image's id
    org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
      @Override public boolean onCreate() { return true; }
      @Override public android.database.Cursor query(android.net.Uri u, String[] c, String s, String[] a, String o) {
        android.database.MatrixCursor m = new android.database.MatrixCursor(c);
        m.addRow(new Object[] {galeria.getAbsolutePath()});
        return m;
      }
      @Override public String getType(android.net.Uri u) { return null; }
      @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
      @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
      @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    });
    ObjTarea tarea = app.dtTareas().getRegistroServicioPendiente("P", 30, 1, true);
    ServicioModActivityPlagas act = Robolectric.buildActivity(ServicioModActivityPlagas.class, pantalla(app, tarea)).setup().get();

    CoreTestSupport.esperar(() -> act.findViewById(9009000 + 1) != null);
    ((EditText) act.findViewById(syrador.ad.cleantec.Cuestionarios._prefixEd + 1)).setText("Comido");
    act.findViewById(9009000 + 1).performClick(); // opens the dialog and starts the camera, left unanswered
    shadowOf(act).getNextStartedActivityForResult();
    android.app.Dialog dialogo = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    dialogo.findViewById(R.id.btSeleccionar).performClick();
    Intent eleccion = shadowOf(act).getNextStartedActivityForResult().intent;
    shadowOf(act).receiveResult(eleccion, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
    dialogo.findViewById(R.id.btFlGuardar).performClick();
    act.findViewById(R.id.btGuardar).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(act.isFinishing());

    assertTrue("the user's file is unchanged", java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(galeria.toPath())));
    String ruta = app.dbHelp().ExecuteScalar_String("SELECT F.RutaFichero FROM PDA_Tareas_Ficheros AS F INNER JOIN PDA_Tareas_Respuestas AS R "
        + "ON R.IdTarea = F.IdTarea AND R.NumeroFichero = F.NumeroFichero WHERE R.IdTarea = " + tarea.idInterno + " AND R.NumeroPregunta = 1");
    assertTrue(ruta, ruta.startsWith(app.CarpetaCapturas() + "/"));
    assertTrue(new java.io.File(ruta).exists());
  }

  @Test
  public void opensAPdfOfTheServiceTypeFromTheFilesTab() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro(SqlKeys.Term_CargarFichTipServ, "1");
    byte[] pdf = "%PDF-1.4\n1 0 obj << >> endobj\n%%EOF\n".getBytes("US-ASCII");
    ArrayList<byte[]> blob = new ArrayList<>();
    blob.add(pdf);
    app.dbHelp().ExecuteNonQuery("INSERT INTO TiposServicios_Ficheros (TipoServicio, NumeroFichero, NombreFichero, Fichero, RutaFichero, Observaciones, rowguid, UrlDescarga) "
        + "VALUES (4, 1, 'Ficha seguridad.pdf', ?, '', 'Raticida', 'tsf-1', '')", blob);

    // as the report's detail opens it (ActivityDetallePartesServicios.MostrarServicioCuestionario)
    ObjTarea tarea = app.dtTareas().getRegistroServicioPendiente("P", 30, 1, true);
    app.dtTareas().GuardarTarea(tarea);
    ArrayList<String> ids = new ArrayList<>();
    ids.add("P/30");
    Intent in = new Intent(app, ServicioModActivityPlagas.class).putExtra("Serie", "P").putExtra("Numero", 30).putExtra("NumeroServicio", 1)
        .putExtra("IdTarea", tarea.idInterno).putExtra("SoloLectura", false).putExtra("Completado", false).putStringArrayListExtra("IdPartes", ids);
    ServicioModActivityPlagas act = Robolectric.buildActivity(ServicioModActivityPlagas.class, in).setup().get();

    android.widget.TabHost tabs = act.findViewById(R.id.tabhost);
    assertEquals(android.view.View.VISIBLE, tabs.getTabWidget().getChildTabViewAt(4).getVisibility());
    tabs.setCurrentTab(4);
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(syrador.ad.cleantec.PartesServiciosTest.pulsarFila(act.findViewById(R.id.gridFlTipServ), 0));

    Intent ver = shadowOf(act).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, ver.getAction());
    assertEquals("application/pdf", ver.getType());
    assertEquals("content", ver.getData().getScheme());
    assertEquals("syrador.ad.cleantec.ServicioModActivity", ver.getData().getAuthority());
    // left open: Robolectric's close of a provider's file descriptor needs java.io opened to it on this JDK
    java.io.InputStream leido = app.getContentResolver().openInputStream(ver.getData());
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    for (int b; (b = leido.read()) >= 0; ) bytes.write(b);
    org.junit.Assert.assertArrayEquals(pdf, bytes.toByteArray());
  }
}
