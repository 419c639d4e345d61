package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the database jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CleanTECAppReglasTest {

  @Test
  public void booleanParameterValues() {
    CleanTECApp app = CoreTestSupport.iniciar();
    String[] verdaderos = {"1", "true", "TRUE", "yes", "t", "-1"};
    String[] falsos = {"0", "false", "no", "2"};
    for (String v : verdaderos) {
      app.dbFunc().GuardarParametro(SqlKeys.Term_RotarPantalla, v);
      assertTrue(v, app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla));
    }
    for (String v : falsos) {
      app.dbFunc().GuardarParametro(SqlKeys.Term_RotarPantalla, v);
      assertFalse(v, app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla));
    }
    assertFalse(app.dbFunc().ValorBooleanoParametro("clave_inexistente"));
  }

  @Test
  public void licenceType1TurnsThreeKeysOff() {
    CleanTECApp app = CoreTestSupport.iniciar();
    String[] claves = {SqlKeys.Activo_PartesTrabajo, SqlKeys.Term_FinalizarServicios, SqlKeys.Term_AsignarServPend};
    for (String c : claves) app.dbFunc().GuardarParametro(c, "1");
    app.dbFunc().GuardarParametro(SqlKeys.Term_RotarPantalla, "1");
    for (String c : claves) assertTrue(app.dbFunc().ValorBooleanoParametro(c));
    app.SetTipoLicencia(1);
    for (String c : claves) assertFalse(c, app.dbFunc().ValorBooleanoParametro(c));
    assertTrue(app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla));
  }

  @Test
  public void upgradeFromAnOlderVersionKeepsRows() throws Exception {
    CleanTECApp app = CoreTestSupport.iniciar();
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.5");
    app.dbHelp().ExecuteNonQuery("INSERT INTO Areas (Codigo, Descripcion) VALUES ('A1', 'Almacén')");
    // the same database as version 285 left it: without the table version 286 brought
    CoreTestSupport.reiniciar();
    File f = app.getDatabasePath("dbCleanTEC");
    SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    db.execSQL("DROP TABLE Terminales_ConfigEmpleados");
    db.setVersion(285);
    db.close();

    app.onCreate();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    assertEquals(Integer.valueOf(290), app.dbHelp().ExecuteScalar_Int("PRAGMA user_version"));
    assertEquals(8.5, app.DBVersion(true), 0.0001);
    assertEquals("Almacén", app.dbHelp().ExecuteScalar_String("SELECT Descripcion FROM Areas WHERE Codigo = 'A1'"));
    assertTrue(app.dbHelp().ExisteColumna("Terminales_ConfigEmpleados", "Orden"));
  }
}
