package syrador.ad.cleantec.plagas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import syrador.ad.cleantec.CleanTECApp;
import syrador.ad.cleantec.R;

/** The site plans of a pest-control report: the plans page opens for the report's site and reloads. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPlagasPlanosTest {

  @Test
  public void opensTheSitePlansAndReloadsThem() throws Exception {
    CleanTECApp app = ActivityPlagasDetalleTest.datos();
    app.dbFunc().GuardarParametro("wsad_skpl_urlplanosapp", "http://localhost:8089/planos/?app=1");
    ArrayList<String> ids = new ArrayList<>();
    ids.add("P/30");
    // the extras the report's detail hands on when its plans button is pressed
    Intent in = new Intent(app, ActivityPlagasPlanos.class).putExtra("SoloLectura", false).putExtra("Completado", false)
        .putExtra("IdParteServicio", -1).putStringArrayListExtra("IdPartes", ids);
    ActivityPlagasPlanos act = Robolectric.buildActivity(ActivityPlagasPlanos.class, in).setup().get();

    WebView web = act.findViewById(R.id.webPlanos);
    String url = shadowOf(web).getLastLoadedUrl();
    assertTrue(url, url.startsWith("http://localhost:8089/planos/?app=1&CodigoSitio=7&CodigoZona=PL1&Imei="));
    assertTrue(act.findViewById(R.id.btGuardar).isEnabled());

    web.loadUrl("about:blank");
    act.findViewById(R.id.btRecargar).performClick();
    assertEquals(url, shadowOf(web).getLastLoadedUrl());
  }
}
