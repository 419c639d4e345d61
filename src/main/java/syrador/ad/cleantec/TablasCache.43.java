package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
    private CleanTECApp _app;

    /**
     * Loads site/pest records from the web service response into Sitios_PlagasAux, possibly over
     * several pages. Synchronized so two loads never share the temp table.
     */
    public synchronized Boolean ActualizarSitiosPlagasAux(SoapObject wsResult) {
        String sqlTablaSitiosPlagasAux;
        String sqlDeleteTareas;
        String lastId = "";
        String ultimoCodigo = "";
        try {
            int reg = 0;
            if (wsResult == null) {
                return false;
            }
            String ambito;
            sqlTablaSitiosPlagasAux = this._app.dbHelp().sqlTablaSitiosPlagasAux;
            this._app.dbHelp().ExecuteNonQuery(sqlTablaSitiosPlagasAux);
            // Builds the temp table from the same DDL by renaming it in the text. This only works
            // while the DDL contains exactly "IF NOT EXISTS Sitios_PlagasAux " with the trailing
            // space.
            this._app.dbHelp().ExecuteNonQuery(sqlTablaSitiosPlagasAux.replace("IF NOT EXISTS Sitios_PlagasAux ", "IF NOT EXISTS Tmp_Sitios_PlagasAux "));
            lastId = this._app.getLastIdSitiosPlagasAux();
            // An empty stored last id means this is the first page of a load, so the temp table is
            // emptied. reg restarts from the rows already in whichever table this mode fills.
            if (lastId.equals("")) {
                this._app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Sitios_PlagasAux ");
                if (this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                    reg = this._app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_PlagasAux ").intValue();
                }
            } else {
                reg = this._app.dbHelp().ExecuteScalar_Int(this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ? " SELECT COUNT(*) FROM Sitios_PlagasAux " : " SELECT COUNT(*) FROM Tmp_Sitios_PlagasAux ").intValue();
            }
            int modif = 0;
            int i = 0;
            while (true) {
                if (i < wsResult.getPropertyCount()) {
                    SoapObject wsCacheRespuesta = (SoapObject) wsResult.getProperty(i);
                    // Empty or missing responses are skipped without touching any table.
                    if (wsCacheRespuesta == null || wsCacheRespuesta.getPropertyCount() <= 0) {
                        i++;
                    } else {
                        SoapObject ws_CacheSitios = (SoapObject) wsCacheRespuesta.getProperty(0);
                        if (ws_CacheSitios.getPropertyCount() <= 0) {
                            i++;
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                            new FechaVacia().getDate();
                            Date ultimaFechaServidor = new FechaVacia().getDate();
                            int j = 0;
                            while (j < ws_CacheSitios.getPropertyCount()) {
                                SoapObject cacheSitio = (SoapObject) ws_CacheSitios.getProperty(j);
                                if (cacheSitio != null && cacheSitio.hasProperty("CodigoSitio")) {
                                    String tDate;
                                    int codigo = cacheSitio.hasProperty("CodigoSitio") ? Integer.parseInt(cacheSitio.getProperty("CodigoSitio").toString()) : 0;
                                    int codProd = cacheSitio.hasProperty("CodigoProducto") ? Integer.parseInt(cacheSitio.getProperty("CodigoProducto").toString()) : 0;
                                    int unds = cacheSitio.hasProperty("UnidadesProducto") ? Integer.parseInt(cacheSitio.getProperty("UnidadesProducto").toString()) : 0;
                                    String areaTra = "";
                                    if (cacheSitio.hasProperty("AreaTratada")) {
                                        areaTra = cacheSitio.getProperty("AreaTratada").toString();
                                        // ksoap2 renders an empty element as "anyType{}", and that
                                        // is stored as an empty string.
                                        if (areaTra.equals("anyType{}")) {
                                            areaTra = "";
                                        }
                                    }
                                    String observ = "";
                                    if (cacheSitio.hasProperty("Observaciones")) {
                                        observ = cacheSitio.getProperty("Observaciones").toString();
                                        if (observ.equals("anyType{}")) {
                                            observ = "";
                                        }
                                    }
                                    String resAutCuest = "";
                                    if (cacheSitio.hasProperty("RespuestasAutoCuestionario")) {
                                        resAutCuest = cacheSitio.getProperty("RespuestasAutoCuestionario").toString();
                                        if (resAutCuest.equals("anyType{}")) {
                                            resAutCuest = "";
                                        }
                                    }
                                    int descatalogado = 0;
                                    if (cacheSitio.hasProperty("Descatalogado") && cacheSitio.getProperty("Descatalogado").toString().equals("true")) {
                                        descatalogado = 1;
                                    }
                                    ambito = "";
                                    if (cacheSitio.hasProperty("CodigoAmbito")) {
                                        tDate = cacheSitio.getProperty("CodigoAmbito").toString();
                                        ambito = tDate;
                                        if (tDate.equals("anyType{}")) {
                                            ambito = "";
                                        }
                                    }
                                    if (cacheSitio.hasProperty("Hora_Servidor")) {
                                        // Keeps the first 19 characters of the server time, the
                                        // yyyy-MM-ddTHH:mm:ss part, and swaps the T for a space so
                                        // it matches sdf. Any fractional seconds or zone suffix
                                        // are dropped. A value shorter than 19 characters throws,
                                        // and the outer catch then drops the temp table and
                                        // returns false.
                                        Date horaServidor = sdf.parse(cacheSitio.getProperty("Hora_Servidor").toString().substring(0, 19).replace("T", " "));
                                        // Runs only for the first row with a server time on this
                                        // page. A continued load keeps the start time from its
                                        // first page. A new load records this page's time as the
                                        // start.
                                        if (ultimaFechaServidor.equals(new FechaVacia().getDate())) {
                                            if (!this._app.getLastIdSitiosPlagasAux().equals("")) {
                                                ultimaFechaServidor = this._app.getFechaIniSitiosPlagasAux();
                                            } else {
                                                this._app.SetFechaIniSitiosPlagasAux(horaServidor);
                                            }
                                            // A year before 2017 is treated as no usable start
                                            // time, and this row's server time is used instead.
                                            if (this._app.GetYear(ultimaFechaServidor) < 2017) {
                                                ultimaFechaServidor = horaServidor;
                                            }
                                        }
                                    }
                                    // Reset on every site row, so after the loop lastId holds the
                                    // LASTID of the last row that had CodigoSitio, or "" if that
                                    // row had none.
                                    lastId = "";
                                    if (cacheSitio.hasProperty("LASTID")) {
                                        lastId = cacheSitio.getProperty("LASTID").toString();
                                        if (lastId.equals("anyType{}")) {
                                            lastId = "";
                                        }
                                    }
                                    if (descatalogado != 1) {
                                        String tableSitiosPlagasAux = "Tmp_Sitios_PlagasAux";
                                        boolean bExiste = false;
                                        if (this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                                            tableSitiosPlagasAux = "Sitios_PlagasAux";
                                            bExiste = this._app.dbHelp().ExecuteScalar_Int(" SELECT CodigoSitio FROM Sitios_PlagasAux WHERE CodigoSitio = " + String.valueOf(codigo)) == null;
                                        } else {
                                            // In full-load mode every row is inserted into the
                                            // temp table, which is emptied only when the first
                                            // page starts.
                                            bExiste = true;
                                        }
                                        if (bExiste) {
                                            // Text fields have single quotes doubled for SQL
                                            // literals. The numeric fields come from parseInt, so
                                            // a non-numeric value aborts the whole call.
                                            tDate = ((((((" INSERT INTO " + tableSitiosPlagasAux) + " (  CodigoSitio, CodigoProducto, UnidadesProducto, AreaTratada, Observaciones, RespuestasAutoCuestionario, CodigoAmbito ") + " ) VALUES (  " + String.valueOf(codigo) + ",  " + String.valueOf(codProd) + ",  " + String.valueOf(unds)) + ",  '" + areaTra.replace("'", "''") + "',  '" + observ.replace("'", "''")) + "',  '" + resAutCuest.replace("'", "''") + "',  '" + ambito.replace("'", "''")) + "' ") + " ) ";
                                        } else {
                                            tDate = (((("" + " UPDATE " + tableSitiosPlagasAux + " SET  CodigoProducto = " + String.valueOf(codProd) + ",  UnidadesProducto = " + String.valueOf(unds)) + ",  AreaTratada = '" + areaTra.replace("'", "''") + "',  Observaciones = '" + observ.replace("'", "''")) + "',  RespuestasAutoCuestionario = '" + resAutCuest.replace("'", "''") + "',  CodigoAmbito = '" + ambito.replace("'", "''")) + "' ") + " WHERE CodigoSitio = " + String.valueOf(codigo);
                                        }
                                        this._app.dbHelp().ExecuteNonQuery(tDate);
                                        modif++;
                                        ultimoCodigo = String.valueOf(codigo);
                                        reg++;
                                    } else {
                                        // A discontinued site is removed together with its tasks
                                        // not yet transferred (Traspasado = 0). The child tables
                                        // must be cleared before PDA_Tareas, because their
                                        // subqueries read from it. Errors are logged and the rest
                                        // of the page is still processed.
                                        try {
                                            sqlDeleteTareas = (" DELETE FROM Sitios_PlagasAux WHERE CodigoSitio = " + String.valueOf(codigo)) + " ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_Incidencias WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_Respuestas WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_Ficheros WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_Productos WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_Recursos WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas_CodigosAdicionales WHERE IdTarea IN ( SELECT IdTarea FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ) ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                            sqlDeleteTareas = "DELETE FROM PDA_Tareas WHERE IdSitio = " + String.valueOf(codigo) + " AND Traspasado = 0 ";
                                            this._app.dbHelp().ExecuteNonQuery(sqlDeleteTareas);
                                        } catch (Exception ex2) {
                                            this._app.Log().LogError("Error TablasCache.ActualizarSitiosPlagasAux (Descatalogado) (" + lastId + ").", ex2);
                                        }
                                    }
                                }
                                j++;
                            }
                            // Saves the load time only when a server time was seen and no further
                            // page is pending.
                            if (!(ultimaFechaServidor.equals(new FechaVacia().getDate()) || !lastId.equals(""))) {
                                this._app.SetFechaCargaSitiosPlagasAux(ultimaFechaServidor);
                                this._app.SetLastIdSitiosPlagasAux("");
                            }
                            // A page that carries a LASTID but wrote nothing is treated as the
                            // end, so no further page is requested.
                            if (!lastId.equals("") && (reg <= 0 || modif <= 0)) {
                                lastId = "";
                            }
                            if (!lastId.equals("")) {
                                // The resume point saved is the last code written, while the next
                                // request sends the server's LASTID.
                                this._app.SetLastIdSitiosPlagasAux(ultimoCodigo);
                                this._app.wsCl().datosTabla("Sitios_PlagasAux", true, false, lastId);
                            } else {
                                this._app.SetLastIdSitiosPlagasAux("");
                            }
                            i++;
                        }
                    }
                } else {
                    // A full load swaps the temp table in only after its last page. The old table
                    // is dropped first, because the rename fails if the name is taken.
                    if (lastId.equals("") && !this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                        this._app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_PlagasAux");
                        this._app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_PlagasAux RENAME TO Sitios_PlagasAux");
                    }
                    // Incremental mode counts the live table, since reg started from its row count
                    // and may miss existing rows that were only updated.
                    ActualizarInfoSync("Sitios_PlagasAux", this._app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ? this._app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_PlagasAux ").intValue() : reg);
                    if (!lastId.equals("")) {
                        // null means another page was requested and the load is not finished. true
                        // means it completed and false means it failed.
                        return null;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            this._app.Log().LogError("Error TablasCache.ActualizarSitiosPlagasAux (" + lastId + ").", e);
            // The partial temp table is discarded so it is never renamed in. The next call
            // recreates it empty.
            try {
                this._app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_PlagasAux ");
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
