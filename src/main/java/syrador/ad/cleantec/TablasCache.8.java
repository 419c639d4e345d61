package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

    private CleanTECApp _app;

    /**
     * Loads one page of service types from a SOAP response and returns three states. It returns
     * true when the load is complete, null when more pages were requested with a LASTID, and false
     * on null input or any error. It is synchronized because every page writes to the same
     * Tmp_TiposServicios table and the same stored last id.
     */
    public synchronized Boolean ActualizarTiposServicios(SoapObject result) {
        Boolean lRet = false;
        Exception ex;
        int iCountBase = 0;
        String sSQL = "";
        String sLastId = "";
        String sNewLastId = "";
        //
        try {
            if (result == null) {
                return false;
            }
            // Crear tablas si no existen
            sSQL = _app.dbHelp().sqlTiposServicios;
            _app.dbHelp().ExecuteNonQuery(sSQL);
            // This reuses the CREATE statement to build a temp table with the same schema. It
            // relies on sqlTiposServicios containing exactly "IF NOT EXISTS TiposServicios " with
            // the trailing space; otherwise the replace does nothing and the same table is created
            // twice.
            sSQL = sSQL.replace("IF NOT EXISTS TiposServicios ", "IF NOT EXISTS Tmp_TiposServicios ");
            _app.dbHelp().ExecuteNonQuery(sSQL);
            // Primera vez sobreescribo los datos
            sLastId = _app.getLastIdTiposServicios();
            // An empty stored last id means this is the first page of a load, so leftover temp
            // rows are cleared. Later pages keep appending to the same temp table.
            if (sLastId.equals("")) {
                sSQL = "DELETE FROM Tmp_TiposServicios ";
                _app.dbHelp().ExecuteNonQuery(sSQL);
                // With Term_CargarSitiosModif set, rows are written straight into TiposServicios,
                // so the count starts from the rows already there. Without it the temp table is
                // built and swapped in at the end.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                    sSQL = " SELECT COUNT(*) FROM TiposServicios ";
                    iCountBase = _app.dbHelp().ExecuteScalar_Int(sSQL);
                }
            } else {
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                    sSQL = " SELECT COUNT(*) FROM TiposServicios ";
                } else {
                    sSQL = " SELECT COUNT(*) FROM Tmp_TiposServicios ";
                }
                iCountBase = _app.dbHelp().ExecuteScalar_Int(sSQL);
            }
            // Actualizar campos
            if (!_app.dbHelp().ExisteColumna("Tmp_TiposServicios", "EstadoObligatorio")) {
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios ADD COLUMN EstadoObligatorio int ");
            }
            if (!_app.dbHelp().ExisteColumna("Tmp_TiposServicios", "EstadosImagenesObligatorias")) {
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios ADD COLUMN EstadosImagenesObligatorias nvarchar(250) ");
            }
            // Consultar datos
            int iCont = 0;
            int iRegistros = 0;
            SoapObject soTmp;
            SoapObject result2;
            // Each property of result wraps an object whose first property holds the row list.
            // Wrappers that are null or empty are skipped.
            while (iCont < result.getPropertyCount()) {
                result2 = (SoapObject) result.getProperty(iCont);
                if (result2 != null)
                    if (result2.getPropertyCount() > 0) {
                        result2 = (SoapObject) result2.getProperty(0);
                        if (result2.getPropertyCount() > 0) {
                            int Codigo = 0;
                            String sCodigo = "";
                            String sDescripcion = "";
                            int CodigoCuestionario = 0;
                            int IdIcono = 0;
                            int EstadoDefecto = 0;
                            int TraspasoActivos = 0;
                            int Periodicidad = 0;
                            int NumFotosOblig = 0;
                            int NumFirmasOblig = 0;
                            int GrupoEstados = 0;
                            int CodigoListaProductos = 0;
                            int GrupoTiposIncidencias = 0;
                            int Desechable = 0;
                            int CargarListaProductos = 0;
                            int SitiosHijo = 0;
                            int EstadoObligatorio =0;
                            int AppPantallaServicioCambioEstado = 0;
                            String EstadosImagenesObligatorias ="";
                            // Control fecha
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                            // The empty date is a sentinel compared with equals to mean "not set
                            // yet". It is reset for each row list.
                            Date dFechaUltima = new FechaVacia().getDate();
                            Date dFechaServidor = new FechaVacia().getDate();
                            //
                            try {
                                int iCont2 = 0;
                                while (iCont2 < result2.getPropertyCount()) {
                                    soTmp = (SoapObject) result2.getProperty(iCont2);
                                    if (soTmp != null)
                                        if (soTmp.hasProperty("CodigoInterno")) {
                                            sDescripcion = "";
                                            //
                                            sCodigo = "";

                                            if (soTmp.hasProperty("CodigoInterno"))
                                                Codigo = Integer.parseInt(soTmp.getProperty("CodigoInterno").toString());
                                            else
                                                Codigo = 0;
                                            //
                                            if (soTmp.hasProperty("Codigo")) {
                                                sCodigo = soTmp.getProperty("Codigo").toString();
                                                // ksoap2 renders an empty or nil element as the text
                                                // "anyType{}", so it is stored as an empty string.
                                                if (sCodigo.equals("anyType{}"))
                                                    sCodigo = "";
                                            }
                                            if (soTmp.hasProperty("Descripcion")) {
                                                sDescripcion = soTmp.getProperty("Descripcion").toString();
                                                if (sDescripcion.equals("anyType{}"))
                                                    sDescripcion = "";
                                            }
                                            if (soTmp.hasProperty("CodigoCuestionario"))
                                                CodigoCuestionario = Integer.parseInt(soTmp.getProperty("CodigoCuestionario").toString());
                                            else
                                                CodigoCuestionario = 0;
                                            if (soTmp.hasProperty("IdIcono"))
                                                IdIcono = Integer.parseInt(soTmp.getProperty("IdIcono").toString());
                                            else
                                                IdIcono = 0;
                                            if (soTmp.hasProperty("EstadoDefecto"))
                                                EstadoDefecto = Integer.parseInt(soTmp.getProperty("EstadoDefecto").toString());
                                            else
                                                EstadoDefecto = 0;
                                            if (soTmp.hasProperty("TraspasoActivos")) {
                                                // Only the exact text "true" maps to 1. Any other
                                                // value, or a missing element, stores 0.
                                                if (soTmp.getProperty("TraspasoActivos").toString().equals("true"))
                                                    TraspasoActivos = 1;
                                                else
                                                    TraspasoActivos = 0;
                                            } else
                                                TraspasoActivos = 0;
                                            if (soTmp.hasProperty("Periodicidad"))
                                                Periodicidad = Integer.parseInt(soTmp.getProperty("Periodicidad").toString());
                                            else
                                                Periodicidad = 0;
                                            if (soTmp.hasProperty("NumFotosOblig"))
                                                NumFotosOblig = Integer.parseInt(soTmp.getProperty("NumFotosOblig").toString());
                                            else
                                                NumFotosOblig = 0;
                                            if (soTmp.hasProperty("NumFirmasOblig"))
                                                NumFirmasOblig = Integer.parseInt(soTmp.getProperty("NumFirmasOblig").toString());
                                            else
                                                NumFirmasOblig = 0;
                                            if (soTmp.hasProperty("GrupoEstados"))
                                                GrupoEstados = Integer.parseInt(soTmp.getProperty("GrupoEstados").toString());
                                            else
                                                GrupoEstados = 0;
                                            if (soTmp.hasProperty("GrupoTiposIncidencias"))
                                                GrupoTiposIncidencias = Integer.parseInt(soTmp.getProperty("GrupoTiposIncidencias").toString());
                                            else
                                                GrupoTiposIncidencias = 0;
                                            if (soTmp.hasProperty("CodigoListaProductos"))
                                                CodigoListaProductos = Integer.parseInt(soTmp.getProperty("CodigoListaProductos").toString());
                                            else
                                                CodigoListaProductos = 0;
                                            if (soTmp.hasProperty("CargarListaProductos") && (soTmp.getProperty("CargarListaProductos").toString().equals("true")))
                                                CargarListaProductos = 1;
                                            else
                                                CargarListaProductos = 0;
                                            if (soTmp.hasProperty("Desechable") && (soTmp.getProperty("Desechable").toString().equals("true")))
                                                Desechable = 1;
                                            else
                                                Desechable = 0;
                                            if (soTmp.hasProperty("SitiosHijo") && (soTmp.getProperty("SitiosHijo").toString().equals("true")))
                                                SitiosHijo = 1;
                                            else
                                                SitiosHijo = 0;
                                            //
                                            if (soTmp.hasProperty("EstadoObligatorio") && (soTmp.getProperty("EstadoObligatorio").toString().equals("true")))
                                                EstadoObligatorio = 1;
                                            else
                                                EstadoObligatorio = 0;
                                            //
                                            if (soTmp.hasProperty("AppPantallaServicioCambioEstado") && (soTmp.getProperty("AppPantallaServicioCambioEstado").toString().equals("true")))
                                                AppPantallaServicioCambioEstado = 1;
                                            else
                                                AppPantallaServicioCambioEstado = 0;
                                            //
                                            if (soTmp.hasProperty("EstadosImagenesObligatorias")) {
                                                EstadosImagenesObligatorias = soTmp.getProperty("EstadosImagenesObligatorias").toString();
                                                if (EstadosImagenesObligatorias.equals("anyType{}"))
                                                    EstadosImagenesObligatorias = "";
                                            } else
                                                EstadosImagenesObligatorias = "";

                                            // < Fecha ultima descarga

                                            if (soTmp.hasProperty("Hora_Servidor")) {
                                                String sHora = soTmp.getProperty("Hora_Servidor").toString();
                                                // This keeps the first 19 characters, the length of
                                                // "yyyy-MM-ddTHH:mm:ss", and swaps the T so the text
                                                // matches sdf. A shorter value throws and fails the
                                                // load.
                                                sHora = sHora.substring(0,19).replace("T"," ");
                                                dFechaServidor = sdf.parse(sHora);
                                                // The date is fixed only once per row list, by the
                                                // first row that carries Hora_Servidor. On a
                                                // continuation page the saved start date is used. On
                                                // a first page the server time is stored as the load
                                                // start.
                                                if (dFechaUltima .equals(new FechaVacia().getDate()) ) {
                                                    if (!_app.getLastIdTiposServicios().equals("")) {
                                                        dFechaUltima = _app.getFechaIniTiposServicios();
                                                    } else
                                                        _app.SetFechaIniTiposServicios(dFechaServidor);
                                                    // A stored date with a year below 2017 is replaced
                                                    // by the server time.
                                                    if (_app.GetYear(dFechaUltima) < 2017) {
                                                        dFechaUltima = dFechaServidor;
                                                    }
                                                }
                                            }

                                            // < Ultimo ID
                                            sLastId = "";
                                            if (soTmp.hasProperty("LASTID")) {
                                                sLastId = soTmp.getProperty("LASTID").toString();
                                                if (sLastId.equals("anyType{}"))
                                                    sLastId = "";
                                            }

                                            //
                                            String sTabla = "Tmp_TiposServicios";
                                            boolean ExisteRegistro = true;
                                            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                                                sSQL = " SELECT CodigoInterno FROM TiposServicios WHERE CodigoInterno = " + String.valueOf(Codigo);
                                                sTabla = "TiposServicios";
                                                // A null scalar means no row has this CodigoInterno,
                                                // so it is inserted. Otherwise the existing row is
                                                // updated.
                                                if (_app.dbHelp().ExecuteScalar_Int(sSQL) == null) {
                                                    ExisteRegistro = true;
                                                } else
                                                    ExisteRegistro = false;
                                            }
                                            if (ExisteRegistro) {
                                                // Text values have single quotes doubled so they
                                                // stay inside the SQL string literal. Numeric fields
                                                // are plain ints and need no quoting.
                                                sSQL = " INSERT INTO  " + sTabla + " (  CodigoInterno, Codigo, Descripcion, CodigoCuestionario,  IdIcono, EstadoDefecto, TraspasoActivos, Periodicidad,  NumFotosOblig, NumFirmasOblig, GrupoEstados, GrupoTiposIncidencias,  CodigoListaProductos, CargarListaProductos,  Desechable, SitiosHijo,  EstadoObligatorio, AppPantallaServicioCambioEstado, EstadosImagenesObligatorias ";
                                                //
                                                sSQL = sSQL + " ) VALUES (  "
                                                        + String.valueOf(Codigo) + ",  '" + sCodigo.replace("'", "''") + "',  '" + sDescripcion.replace("'", "''") + "',  " + String.valueOf(CodigoCuestionario) + ",  " + String.valueOf(IdIcono) + ",  " + String.valueOf(EstadoDefecto) + ",  " + String.valueOf(TraspasoActivos) + ",  " + String.valueOf(Periodicidad) + ",  " + String.valueOf(NumFotosOblig) + ",  " + String.valueOf(NumFirmasOblig) + ",  " + String.valueOf(GrupoEstados) + ",  " + String.valueOf(GrupoTiposIncidencias) + ",  " + String.valueOf(CodigoListaProductos) + ",  " + String.valueOf(CargarListaProductos) + ",  " + String.valueOf(Desechable) + ",  " + String.valueOf(SitiosHijo) + ",  "
                                                        + String.valueOf(EstadoObligatorio) + ",  " + String.valueOf(AppPantallaServicioCambioEstado) + " ";
                                                sSQL = sSQL + " , '" + EstadosImagenesObligatorias.replace("'", "''") + "' ";
                                                sSQL = sSQL + " ) ";
                                            } else {
                                                sSQL = " UPDATE " + sTabla + " SET "
                                                        + " Codigo = " + "'" + sCodigo.replace("'", "''") + "', "
                                                        + " Descripcion = " + "'" + sDescripcion.replace("'", "''") + "', "
                                                        + " CodigoCuestionario = " + String.valueOf(CodigoCuestionario) + ", "
                                                        + " IdIcono = " + String.valueOf(IdIcono) + ", "
                                                        + " EstadoDefecto = " + String.valueOf(EstadoDefecto) + ", "
                                                        + " TraspasoActivos = " + String.valueOf(TraspasoActivos) + ", "
                                                        + " Periodicidad = " + String.valueOf(Periodicidad) + ", "
                                                        + " NumFotosOblig = " + String.valueOf(NumFotosOblig) + ", "
                                                        + " NumFirmasOblig = " + String.valueOf(NumFirmasOblig) + ", "
                                                        + " GrupoEstados = " + String.valueOf(GrupoEstados) + ", "
                                                        + " GrupoTiposIncidencias = " + String.valueOf(GrupoTiposIncidencias) + ", "
                                                        + " CodigoListaProductos = " + String.valueOf(CodigoListaProductos) + ", "
                                                        + " CargarListaProductos = " + String.valueOf(CargarListaProductos) + ", "
                                                        + " Desechable = " + String.valueOf(Desechable) + ", "
                                                        + " SitiosHijo = " + String.valueOf(SitiosHijo) + ", "
                                                        + " EstadoObligatorio = " + String.valueOf(EstadoObligatorio) + ", "
                                                        + " AppPantallaServicioCambioEstado = " + String.valueOf(AppPantallaServicioCambioEstado) + " ";
                                                sSQL = sSQL + " , EstadosImagenesObligatorias = '" + EstadosImagenesObligatorias.replace("'", "''") + "' ";
                                                sSQL = sSQL + " WHERE CodigoInterno = " + String.valueOf(Codigo);
                                            }
                                            _app.dbHelp().ExecuteNonQuery(sSQL);
                                            //
                                            iCountBase += 1;
                                            iRegistros += 1;
                                            // The CodigoInterno of the last written row is stored
                                            // as the resume point, not the LASTID text.
                                            sNewLastId = String.valueOf(Codigo);
                                        }
                                    iCont2 += 1;
                                }
                                // On the final page in the modified-rows mode, this records when
                                // the load took place and clears the resume point.
                                if (!dFechaUltima.equals(new FechaVacia().getDate()))
                                    if (sLastId.equals(""))
                                        if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                                            _app.SetFechaCargaTiposServicios(dFechaUltima);
                                            _app.SetLastIdTiposServicios("");
                                        }
                                // Verificar si todo ha cuadrado, por seguridad no continuar si es igual a 0
                                if (!sLastId.equals("")) {
                                    // A zero base count or a page that wrote no rows stops paging,
                                    // so an empty reply cannot keep requesting more pages.
                                    if ((iCountBase <= 0) || (iRegistros <= 0))
                                    {
                                        sLastId ="";
                                    }
                                }
                                // Verificar si hay cargas posteriores
                                if (!sLastId.equals("")) {
                                    _app.SetLastIdTiposServicios(sNewLastId);
                                    // This requests the next page of "tiposservicios", passing the
                                    // LASTID the server sent. The method then returns null.
                                    _app.wsCl().datosTabla("tiposservicios", true, false, sLastId);
                                } else
                                    _app.SetLastIdTiposServicios("");
                            } catch (Exception ex2) {
                                // The exception is rethrown so the outer handler logs it and drops
                                // the temp table.
                                throw ex2;
                            }
                        }
                    }
                iCont += 1;
            }
            // Carga completa: conservar locales y descargas manuales de los ultimos 15 dias
            if (sLastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                sSQL = " INSERT INTO Tmp_TiposServicios (" + _app.dbHelp().columnasTiposServicios + ") SELECT "
                        + _app.dbHelp().columnasTiposServicios + " FROM TiposServicios WHERE CodigoInterno < 0 ";
                _app.dbHelp().ExecuteNonQuery(sSQL);
                SimpleDateFormat sdfDia = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                Date dHoy = new Date();
                // 1296000000 ms = 15 × 86,400,000 ms, which is 15 days. The cutoff is then
                // truncated to 00:00:00 of that day. The comparison is textual, so it orders
                // correctly only when DescargaManual is stored as "yyyy-MM-dd HH:mm:ss" text.
                Date dLimite = new Date(dHoy.getTime() - 1296000000L);
                sSQL = " INSERT INTO Tmp_TiposServicios (" + _app.dbHelp().columnasTiposServicios + ") SELECT "
                        + _app.dbHelp().columnasTiposServicios + " FROM TiposServicios WHERE DescargaManual > '"
                        + sdfDia.format(dLimite) + " 00:00:00' ";
                // The NOT IN keeps a local row that is also a recent manual download from being
                // copied twice.
                sSQL = sSQL + " AND NOT CodigoInterno IN ( SELECT CodigoInterno FROM Tmp_TiposServicios ) ";
                _app.dbHelp().ExecuteNonQuery(sSQL);
                // The old table is dropped before the rename because RENAME fails if the target
                // name exists. Between these two statements no TiposServicios table exists.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios RENAME TO TiposServicios");
            }
            // The sync info is updated on every successful page, including ones that requested
            // more pages.
            ActualizarInfoSync("TiposServicios", iCountBase);
            //
            if (!sLastId.equals(""))
                return null;
            else
                return true;
        } catch (Exception e) {
            ex = e;
        }
        // This is reached only after an exception. sSQL holds the statement that was being built
        // or run when it failed.
        _app.Log().LogError("Error TablasCache.ActualizarTiposServicios (" + sLastId + "): " + sSQL, ex);
        // Eliminar Temporal
        try {
            // The partial temp table is discarded so the next load starts from CREATE again.
            // Failures here are ignored so the method still returns false.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_TiposServicios");
        } catch (Exception e) {
        }

        return lRet;
    }


}
