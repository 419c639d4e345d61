package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings behind the admin password, and what the settings screen stores for the client. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
  private CleanTECApp app;

  @Before
  public void setUp() {
    app = CoreTestSupport.iniciar();
  }

  @Test
  public void settingsOpenBehindTheAdminPassword() {
    app.SetAppPass("adm1n");
    ActivityAjustes ajustes = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    ajustes.findViewById(R.id.btConfig).performClick();
    ShadowActivity.IntentForResult pedida = shadowOf(ajustes).getNextStartedActivityForResult();
    assertEquals(ActivityPassword.class.getName(), pedida.intent.getComponent().getClassName());
    assertEquals(901, pedida.requestCode);

    ActivityPassword pass = Robolectric.buildActivity(ActivityPassword.class, pedida.intent).setup().get();
    ((EditText) pass.findViewById(R.id.txtPassword)).setText("otra");
    pass.findViewById(R.id.btAceptar).performClick();
    assertFalse(pass.isFinishing());
    assertEquals("Contraseña Incorrecta.", ((TextView) pass.findViewById(R.id.lbMensajes)).getText().toString());
    ((EditText) pass.findViewById(R.id.txtPassword)).setText("adm1n");
    pass.findViewById(R.id.btAceptar).performClick();
    assertTrue(pass.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(pass).getResultCode());

    shadowOf(ajustes).receiveResult(pedida.intent, Activity.RESULT_OK, new Intent());
    ShadowActivity.IntentForResult conf = shadowOf(ajustes).getNextStartedActivityForResult();
    assertNotNull(conf);
    assertEquals(ActivityConfiguracion.class.getName(), conf.intent.getComponent().getClassName());
  }

  @Test
  public void aDoubleTapOnTheTitleAsksForTheHiddenOptionsPasswordAndRefusesAWrongOne() {
    // both layouts: the grid and the list
    for (String enLista : new String[]{"0", "1"}) {
      app.dbFunc().GuardarParametro(SqlKeys.Term_BotonesInicio_EnLista, enLista);
      ShadowDialog.reset();
      ActivityAjustes ajustes = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
      View titulo = ajustes.findViewById(R.id.lbTitulo);
      long t = SystemClock.uptimeMillis();
      int[][] toques = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
      for (int[] e : toques) titulo.dispatchTouchEvent(MotionEvent.obtain(t, t + e[0], e[1], 5, 5, 0));
      Dialog pass = ShadowDialog.getLatestDialog();
      assertNotNull(enLista, pass);
      ((EditText) pass.findViewById(R.id.txtPassword)).setText("123");
      pass.findViewById(R.id.btAceptar).performClick();
      assertEquals(ajustes.getString(R.string.lb_contraseña_incorrecta), ((TextView) pass.findViewById(R.id.lbMensajes)).getText().toString());
      assertEquals(View.GONE, ajustes.findViewById(R.id.lyFila8b).getVisibility());
    }
  }

  @Test
  public void deletingTheOrphansLeavesNoneTheScreenCountsAndKeepsTheRowsOfAService() throws Exception {
    app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_Tareas (IdTarea, Traspasado) VALUES (1, 0)");
    for (int t = 1; t <= 2; t++)
      app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_Tareas_Respuestas (IdTarea, CodigoCuestionario, NumeroPregunta, Traspasado) VALUES (" + t + ", 1, 1, 0)");
    ActivityAjustes ajustes = Robolectric.buildActivity(ActivityAjustes.class).setup().get();
    ajustes.findViewById(R.id.btBorrarHuerfanos).performClick();
    ServiciosTest.confirmar();
    ajustes.MostrarInfoTransPend();
    String cuenta = shadowOf(ajustes).getNextStartedActivity().getStringExtra("sql");
    assertEquals(0, (int) app.dbHelp().ExecuteScalar_Int("SELECT SUM(Huerfanos) FROM ( " + cuenta + " )"));
    assertEquals(1, (int) app.dbHelp().ExecuteScalar_Int("SELECT COUNT(*) FROM PDA_Tareas_Respuestas WHERE IdTarea = 1"));
  }

  @Test
  public void theSettingsScreenStoresTheServerUrlUserAndPasswordTheClientReads() {
    ActivityConfiguracion conf = Robolectric.buildActivity(ActivityConfiguracion.class).setup().get();
    ((EditTextPreference) conf.findPreference(SettingKeys.ws_url)).setText("http://127.0.0.1:8089/ws.asmx");
    ((EditTextPreference) conf.findPreference(SettingKeys.ws_user)).setText("terminal1");
    ((EditTextPreference) conf.findPreference(SettingKeys.ws_pass)).setText("clave");
    assertEquals("http://127.0.0.1:8089/ws.asmx", app.wsUrl());
    assertEquals("terminal1", app.wsUser());
    assertEquals("clave", app.wsPass());
    // the password is kept encrypted, and its summary never shows it
    assertNotEquals("clave", PreferenceManager.getDefaultSharedPreferences(app).getString(SettingKeys.ws_pass, ""));
    assertEquals("terminal1", conf.findPreference(SettingKeys.ws_user).getSummary().toString());
    assertNotEquals("clave", String.valueOf(conf.findPreference(SettingKeys.ws_pass).getSummary()));
  }
}
