package syrador.ad.cleantec;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/** Start and data shared by the work-report and clocking tests. */
final class TrabPruebas {
  private TrabPruebas() {
  }

  /** The app started afresh (CoreTestSupport) against the web service at url ("" for none). */
  static CleanTECApp iniciar(String url) {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        .edit().putString(SettingKeys.ws_url, url).commit();
    return CoreTestSupport.iniciar();
  }

  /** The app started against the back-office stand-in, its terminal paired there. */
  static CleanTECApp iniciar(stubs.server.ServidorPruebas servidor) {
    CleanTECApp app = iniciar(servidor.server.url());
    servidor.emparejar(app.ImeiTerminal());
    return app;
  }

  static void parametro(CleanTECApp app, String clave, String valor) throws Exception {
    app.dbHelp().ExecuteNonQuery("DELETE FROM PARAMETROS WHERE CLAVE = '" + clave + "'");
    app.dbHelp().ExecuteNonQuery("INSERT INTO PARAMETROS (CLAVE, VALOR) VALUES ('" + clave + "', '" + valor + "')");
  }

  static void empleado(CleanTECApp app, int cod, String nombre, String tarjeta) throws Exception {
    app.dbHelp().ExecuteNonQuery("INSERT INTO Empleados (CodigoInterno, Codigo, Empleado, Nombre, Apellidos, NumeroTarjeta, rowguid) "
        + "VALUES (" + cod + ", 'E" + cod + "', '" + nombre + "', '" + nombre + "', '', '" + tarjeta + "', 'rg-empleado-" + cod + "')");
  }

  static Integer entero(CleanTECApp app, String sql) throws Exception {
    return app.dbHelp().ExecuteScalar_Int(sql);
  }
}
