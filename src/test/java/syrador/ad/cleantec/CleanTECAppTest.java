package syrador.ad.cleantec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of CleanTECApp and the local database, through the app the manifest starts. */
@RunWith(RobolectricTestRunner.class)
public class CleanTECAppTest {
  private CleanTECApp app;

  @Before
  public void setUp() {
    // the tables are created by a post of dbCleanTEC.onCreate, run by the idle in iniciar()
    app = CoreTestSupport.iniciar();
  }

  @Test
  public void startsWithItsDatabaseAtTheCodesVersion() throws Exception {
    assertEquals(Integer.valueOf(290), app.dbHelp().ExecuteScalar_Int("PRAGMA user_version"));
    assertTrue(app.dbHelp().ExisteColumna("PARAMETROS", "VALOR"));
    assertTrue(app.dbHelp().ExisteColumna("Servicios_Pendientes", "CodigoSitio"));
    assertTrue(app.DBVersion() <= 0);
  }

  @Test
  public void parametersAreWrittenAndRead() {
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.dbFunc().GuardarParametro(SqlKeys.Term_GridSize, "3");
    app.dbFunc().GuardarParametro(SqlKeys.Term_GridSize, "4");
    assertEquals("4", app.dbFunc().ValorParametro(SqlKeys.Term_GridSize));
    assertEquals(4, app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize));
    assertEquals(8.7, app.DBVersion(true), 0.0001);
  }

  @Test
  public void cifrarBaseDatosMovesToTheEncryptedStoreKeepingParameters() throws Exception {
    app.dbFunc().GuardarParametro(SqlKeys.Term_GridSize, "5");
    assertFalse(app.dbHelp().dbCifrada());
    app.dbHelp().CifrarBaseDatos();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(app.dbHelp().dbCifrada());
    assertEquals("5", app.dbFunc().ValorParametro(SqlKeys.Term_GridSize));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("db_cifrada", false));
    assertTrue(app.getDatabasePath("dbCleanTEC1").exists());
  }

  @Test
  public void clearingDataEmptiesTablesAndSyncMarks() {
    app.dbFunc().GuardarParametro(SqlKeys.BDVersion, "8.7");
    app.SetLastIdClientes("C42");
    app.BorrarDatosTerminal();
    app.BorrarFechasUltimaSincronizacion();
    assertEquals("", app.dbFunc().ValorParametro(SqlKeys.BDVersion));
    assertTrue(app.DBVersion() <= 0);
    assertEquals("", app.getLastIdClientes());
  }

  @Test
  public void storedPasswordsAreEncryptedAndReadBack() throws Exception {
    app.SetWsPass("s3cr3t");
    app.SetAppPass("ajustes");
    String guardada = PreferenceManager.getDefaultSharedPreferences(app).getString(SettingKeys.ws_pass, "");
    assertNotEquals("s3cr3t", guardada);
    assertEquals("s3cr3t", new TrippleDes().decrypt(guardada));
    assertEquals("s3cr3t", app.wsPass());
    assertEquals("ajustes", app.passApplication());
  }

  @Test
  public void errorsGoToTheLogFilesTheLogsScreenReads() throws Exception {
    app.Log().LogError("prueba de registro", new Exception("fallo"));
    File[] ficheros = app.Log().GetFicherosLog(1);
    assertNotNull(ficheros);
    boolean encontrado = false;
    for (File f : ficheros)
      if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("prueba de registro")) encontrado = true;
    assertTrue(encontrado);
  }

  @Test
  public void syncStateIsKeptUnderBothSpellings() {
    Date d = new Date(1700000000000L);
    app.SetFechaCargaClientes(d);
    app.SetLastIdIncidencias("I7");
    assertEquals(d, app.getFechaCargClientes());
    assertEquals("I7", app.get_lastId_Incidencias());
    assertEquals(new FechaVacia().getDate(), app.getFechaCargSitiosContratos());
  }
}
