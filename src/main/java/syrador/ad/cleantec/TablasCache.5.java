package syrador.ad.cleantec;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
    private CleanTECApp _app;
    // ================ SERIES ================
    public synchronized boolean ActualizarSeries(SoapObject ResultadoWS) {
        boolean miRes = false;
        String tname = "Series";
        try {
            // 0. Si ResultadoWS es nulo salir:
            if (ResultadoWS == null) {
                return false;
            }
            // 1. Crear tabla de trabajo:
            // ==========================
            // Modificar el script de creación de SQLite
            // para cambiar el nombre de la tabla principal:
            String sqlCreate = _app.dbHelp().sqlSeries
                    .replace(
                            "IF NOT EXISTS " + tname + " ",
                            "IF NOT EXISTS Tmp_" + tname + " ");
            // Ejecutar el script de creación de la tabla de trabajo:
            _app.dbHelp().ExecuteNonQuery(sqlCreate);
            // Deja vacía la tabla de trabajo:
            String sql = "DELETE FROM Tmp_" + tname + " ";
            // The create script uses IF NOT EXISTS, so a leftover work table keeps its old rows.
            // Empty it before loading.
            _app.dbHelp().ExecuteNonQuery(sql);
            // 2. Cargar datos en la Tabla de trabajo:
            // =======================================
            String sqlListaValor = "";
            SoapObject SoapListaValor = null;
            int nRegs = 0;
            // Cada bloque del resultado trae en su primera propiedad
            // el SoapObject con la lista de series:
            for (int i = 0; i < ResultadoWS.getPropertyCount(); i++) {
                SoapObject SoapRes = (SoapObject) ResultadoWS.getProperty(i);
                if (SoapRes != null && SoapRes.getPropertyCount() > 0) {
                    SoapObject Registro = (SoapObject) SoapRes.getProperty(0);
                    if (Registro.getPropertyCount() > 0) {
                        for (int j = 0; j < Registro.getPropertyCount(); j++) {
                            SoapListaValor = (SoapObject) Registro.getProperty(j);
                            if (SoapListaValor == null) {
                                continue;
                            }
                            int TipoOperacion = 0;
                            String Serie = "";
                            int Contador = 0;
                            String Descripcion = "";
                            int LongitudRelleno = 0;
                            // Solo se graban los registros que traen Serie:
                            if (SoapListaValor.hasProperty("Serie")) {
                                if (SoapListaValor.hasProperty("TipoOperacion")) {
                                    // A non-numeric value makes parseInt throw, which aborts the
                                    // whole refresh rather than skipping the row.
                                    TipoOperacion = Integer.parseInt(SoapListaValor.getProperty("TipoOperacion").toString());
                                }
                                if (SoapListaValor.hasProperty("Serie")) {
                                    Serie = SoapListaValor.getProperty("Serie").toString();
                                    // "anyType{}" is the text an empty SOAP element gives, so
                                    // store it as an empty string.
                                    if (Serie.equals("anyType{}")) {
                                        Serie = "";
                                    }
                                }
                                if (SoapListaValor.hasProperty("Contador")) {
                                    Contador = Integer.parseInt(SoapListaValor.getProperty("Contador").toString());
                                }
                                if (SoapListaValor.hasProperty("Descripcion")) {
                                    Descripcion = SoapListaValor.getProperty("Descripcion").toString();
                                    if (Descripcion.equals("anyType{}")) {
                                        Descripcion = "";
                                    }
                                }
                                if (SoapListaValor.hasProperty("LongitudRelleno")) {
                                    LongitudRelleno = Integer.parseInt(SoapListaValor.getProperty("LongitudRelleno").toString());
                                }
                                sqlListaValor = " INSERT INTO Tmp_Series " +
                                        "(  TipoOperacion, Serie, Contador, Descripcion, LongitudRelleno " +
                                        " ) VALUES ( " +
                                        " " + String.valueOf(TipoOperacion) + ", " +
                                        " '" + Serie.replace("'","''") + "', " +
                                        " " + String.valueOf(Contador) + ", " +
                                        " '" + Descripcion.replace("'","''") + "', " +
                                        " " + String.valueOf(LongitudRelleno) +
                                        "  ) ";
                                _app.dbHelp().ExecuteNonQuery(sqlListaValor);
                                nRegs++;
                            } // fin de if - si Serie
                        } // fin de for-j - recorrer las series.
                    } // fin de if - si hay series en Registro.
                } // fin de if - si hay SoapRes.
            } // fin de for-i. - buscar bloques de datos.
            // 3. Borrar la tabla original:
            sql = "DROP TABLE IF EXISTS " + tname;
            // The original must be dropped first, because RENAME fails if a table named Series
            // already exists.
            _app.dbHelp().ExecuteNonQuery(sql);
            // 4. Renombrar la tabla de trabajo a su nombre original:
            sql = "ALTER TABLE Tmp_" + tname + " RENAME TO " + tname;
            _app.dbHelp().ExecuteNonQuery(sql);
            // nRegs counts only the rows that had Serie and were inserted.
            ActualizarInfoSync(tname, nRegs);
            miRes = true; // exitoso.
        } catch (Exception ex) {
            miRes = false;
            _app.Log().LogError("Error TablasCache.Actualizar"+tname+".", ex);
            try {
                // On any failure the work table is dropped. If the failure comes before the DROP
                // of Series, the original table and its rows stay as they were.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_" + tname);
            } catch (Exception exf) {
            }
        }
        return miRes;
    } // fin de Actualizar Series.
}
