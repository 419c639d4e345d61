package syrador.ad.cleantec.plagas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.CoreTestSupport;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;

/**
 * The site plans of a pest-control report: the plans page opens for the report's site and reloads;
 * Save brings the control points edited on the page into the offline tables.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlagasPlanosTest {

  @Test
  public void opensTheSitePlansAndReloadsThem() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro("wsad_skpl_urlplanosapp", "http://localhost:8089/planos/?app=1");
    ActivityPlagasPlanos act = abrir(app);

    WebView web = act.findViewById(R.id.webPlanos);
    String url = shadowOf(web).getLastLoadedUrl();
    assertTrue(url, url.startsWith("http://localhost:8089/planos/?app=1&CodigoSitio=7&CodigoZona=PL1&Imei="));
    assertTrue(act.findViewById(R.id.btGuardar).isEnabled());

    web.loadUrl("about:blank");
    act.findViewById(R.id.btRecargar).performClick();
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
  }

  /** As the report's detail opens it when its plans button is pressed (ActivityDetallePartesServicios.MostrarPlano). */
  private static ActivityPlagasPlanos abrir(CleanTECApp app) {
    ArrayList<String> ids = new ArrayList<>();
    ids.add("P/30");
    Intent in = new Intent(app, ActivityPlagasPlanos.class).putExtra("SoloLectura", false).putExtra("Completado", false)
        .putExtra("IdParteServicio", -1).putStringArrayListExtra("IdPartes", ids);
    return Robolectric.buildActivity(ActivityPlagasPlanos.class, in).setup().get();
  }

  @Test
  public void saveBeforeTheDataParametersArrivedEndsWithAnErrorAndTheCloseButton() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro("wsad_skpl_urlplanosapp", "http://localhost:8089/planos/?app=1");
    ActivityPlagasPlanos act = abrir(app);

    act.findViewById(R.id.btGuardar).performClick();

    Dialog d = ShadowDialog.getLatestDialog();
    TextView mensajes = d.findViewById(R.id.lbMensajes);
    long fin = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < fin && !mensajes.getText().toString().contains("Error al Descargar Datos")) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    assertTrue(mensajes.getText().toString(), mensajes.getText().toString().contains("Error al Descargar Datos"));
    assertEquals(View.VISIBLE, d.findViewById(R.id.btCerrar).getVisibility());
  }

  @Test
  public void saveBringsTheControlPointsEditedOnThePlansPage() throws Exception {
    stubs.server.BackOfficeServer servidor = new stubs.server.BackOfficeServer(0, java.nio.file.Path.of("stubs/server/seed"));
    servidor.start();
    try {
      CleanTECApp app = ActivityPlagasDetalleTest.datos();
      CoreTestSupport.emparejar(app, servidor);
      // a manual site download needs the data parameters received and the terminal's manual download on
      app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.70");
      app.dbFunc().GuardarParametro(SqlKeys.Term_DescargaSitiosManual, "1");
      app.DBVersion(true);
      app.dbFunc().GuardarParametro("wsad_skpl_urlplanosapp", "http://127.0.0.1:" + servidor.port() + "/planos/?app=1");
      ActivityPlagasPlanos act = abrir(app);

      // the page's form for control point 9 (a point on the plan of site 7), sent to the page's URL
      String url = shadowOf((WebView) act.findViewById(R.id.webPlanos)).getLastLoadedUrl();
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream os = c.getOutputStream()) {
        os.write("PuntoControl=9&CodigoProducto=3&UnidadesProducto=6&AreaTratada=Muelle+norte&Observaciones=Cebo+repuesto".getBytes(StandardCharsets.UTF_8));
      }
      assertEquals(200, c.getResponseCode());

      act.findViewById(R.id.btGuardar).performClick();

      Dialog d = ShadowDialog.getLatestDialog();
      TextView mensajes = d.findViewById(R.id.lbMensajes);
      String sql = "SELECT COUNT(*) FROM Sitios_PlagasAux WHERE CodigoSitio = 9 AND UnidadesProducto = 6 AND AreaTratada = 'Muelle norte'";
      long fin = System.currentTimeMillis() + 60000;
      while (System.currentTimeMillis() < fin
          && !(mensajes.getText().toString().contains("Proceso finalizado OK") && Integer.valueOf(1).equals(app.dbHelp().ExecuteScalar_Int(sql)))) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
      }
      assertEquals(Integer.valueOf(1), app.dbHelp().ExecuteScalar_Int(sql));
      // the plan and its two control points hang from the report's site
      assertTrue(mensajes.getText().toString(), mensajes.getText().toString().contains("Sitios Descargados: 3\nProceso finalizado OK"));
      assertEquals(Integer.valueOf(2), app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM Sitios WHERE RegistroPadre = 8"));
      assertEquals(View.VISIBLE, d.findViewById(R.id.btCerrar).getVisibility());
    } finally {
      servidor.stop();
    }
  }
}
