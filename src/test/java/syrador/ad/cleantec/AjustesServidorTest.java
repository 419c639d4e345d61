package syrador.ad.cleantec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.EditTextPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The maintenance hub against the back-office stand-in: its address typed in the settings, refreshing the terminal's parameters. */
@RunWith(RobolectricTestRunner.class)
public class AjustesServidorTest {
  private stubs.server.ServidorPruebas servidor;
  private CleanTECApp app;

  @Before
  public void setUp() throws Exception {
    servidor = new stubs.server.ServidorPruebas();
    app = TrabPruebas.iniciar(servidor);
  }

  @After
  public void tearDown() {
    servidor.parar();
  }

  @Test
  public void refreshingTheParametersBringsTheServersOnes() throws Exception {
    servidor.parametro(SqlKeys.Term_TextoBotonListServc, "Mis servicios");
    ActivityAjustes ajustes = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    ajustes.findViewById(R.id.btActParams).performClick();
    assertTrue(CoreTestSupport.esperar(() -> app.dbFunc().ValorParametro(SqlKeys.Term_TextoBotonListServc).equals("Mis servicios")));
    assertTrue(app.DBVersion(true) > 0);
  }

  @Test
  public void anAddressTypedInTheSettingsReachesTheServer() throws Exception {
    app = TrabPruebas.iniciar("");
    ActivityAjustes ajustes = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    ajustes.findViewById(R.id.btConfig).performClick();
    ShadowActivity.IntentForResult pedida = shadowOf(ajustes).getNextStartedActivityForResult();
    ActivityConfiguracion conf = Robolectric.buildActivity(ActivityConfiguracion.class, pedida.intent).setup().get();
    ((EditTextPreference) conf.findPreference(SettingKeys.ws_url)).setText(servidor.server.url());
    conf.finish();
    shadowOf(ajustes).receiveResult(pedida.intent, Activity.RESULT_CANCELED, null);
    assertTrue(app.wsCl().ws_EmparejarImei("1111", "", 0, "").Guardado);
  }
}
