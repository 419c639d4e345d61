package stubs.server;

import java.nio.file.Path;
import java.util.List;

/** The back-office stand-in for the trab tests: started on a free port, its stored rows read back. */
public final class ServidorPruebas {
  public final BackOfficeServer server;

  public ServidorPruebas() throws Exception {
    server = new BackOfficeServer(0, Path.of("stubs/server/seed"));
    server.start();
  }

  /** The seed's terminal paired with this IMEI, as EmparejarImei leaves it. */
  public void emparejar(String imei) {
    DataStore.Row t = server.ops.db.first("Terminales", r -> "1".equals(r.get("CodigoInterno", "")));
    server.ops.db.update(t, java.util.Map.of("Imei", imei));
  }

  public void parametro(String clave, String valor) {
    server.ops.parametros.put(clave, valor);
  }

  /** The rows of a table whose column holds the value. */
  public List<DataStore.Row> filas(String tabla, String columna, String valor) {
    return server.ops.db.select(tabla, r -> valor.equals(r.get(columna, "")));
  }

  /** The stand-in's stored tables, for the tests outside this package (Operaciones keeps them to it). */
  public static DataStore db(BackOfficeServer server) {
    return server.ops.db;
  }

  public void parar() {
    server.stop();
  }
}
