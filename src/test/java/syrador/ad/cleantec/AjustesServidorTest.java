package syrador.ad.cleantec;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The maintenance hub against the back-office stand-in: refreshing the terminal's parameters. */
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
}
