package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Refreshes local cache tables from SOAP responses. Each method fills a Tmp_ copy, drops the live
 * table and renames the copy over it. The methods are synchronized on the instance, so two
 * refreshes through the same object never share a temporary table at the same time.
 */
public class TablasCache {

    private CleanTECApp _app;

    /**
     * Rebuilds Cuestionarios_BloqEstado from the response. It returns true only when every row was
     * written, the tables were swapped and the sync info was updated. A null response returns
     * false and leaves all tables untouched.
     */
    public synchronized boolean ActualizarCuestionariosBloqEstado(SoapObject respuesta) {
        boolean val = false;
        try {

            if (respuesta == null) {
                return val;
            }

            //Creamos tabla temporal vacia
            String sql = _app.dbHelp().sqlCuestBlqEst;
            // The replace needs the exact text "IF NOT EXISTS Cuestionarios_BloqEstado " with its
            // trailing space. If the create statement is written differently, nothing is replaced,
            // and the DELETE below then targets a table that was never created.
            sql = sql.replace("IF NOT EXISTS Cuestionarios_BloqEstado ", "IF NOT EXISTS Tmp_Cuestionarios_BloqEstado ");
            _app.dbHelp().ExecuteNonQuery(sql);

            //Limpieza tabla temporal
            sql = "DELETE FROM Tmp_Cuestionarios_BloqEstado ";
            // IF NOT EXISTS keeps a temporary table left over from an earlier run whose cleanup
            // did not happen. Emptying it stops old rows from mixing into the new copy.
            _app.dbHelp().ExecuteNonQuery(sql);

            //Propiedades respuesta
            int p = 0;
            SoapObject grpDatos;
            SoapObject regDatos;
            SoapObject columDatos;
            String cadena = "";

            //Variables campos
            int codigoCuestionario = 0;
            int numeroPregunta = 0;
            int numeroCondicion = 0;

            String descripcion = "";
            String operadorComparacion = "";
            String valorComparacion = "";
            int grupoEstados = 0;
            String estados = "";

            //Recorremos los Cuestionario_BloqEstado de la respuesta
            for (int i = 0; i < respuesta.getPropertyCount(); i++) {
                //grupo de datos
                grpDatos = (SoapObject) respuesta.getProperty(i);
                if (grpDatos != null) {
                    if (grpDatos.getPropertyCount() > 0) {
                        //lista de registros
                        regDatos = (SoapObject) grpDatos.getProperty(0);
                        if (regDatos.getPropertyCount() > 0) {
                            //cada uno de los registros
                            for (int k = 0; k < regDatos.getPropertyCount(); k++) {
                                columDatos = (SoapObject) regDatos.getProperty(k);
                                if (columDatos != null) {
                                    // A row without CodigoCuestionario is skipped and not counted
                                    // in p.
                                    if (columDatos.hasProperty("CodigoCuestionario")) {

                                        // Every field is reset for each row, so a column missing
                                        // from this row cannot carry over the previous row's
                                        // value.
                                        codigoCuestionario = 0;
                                        numeroPregunta = 0;
                                        numeroCondicion = 0;
                                        descripcion = "";
                                        operadorComparacion = "";
                                        valorComparacion = "";
                                        grupoEstados = 0;
                                        estados = "";


                                        //Leemos datos de la tabla
                                        if (columDatos.hasProperty("CodigoCuestionario")) {
                                            cadena = columDatos.getProperty("CodigoCuestionario").toString();
                                            // A non-numeric or empty value throws
                                            // NumberFormatException. That aborts the whole
                                            // refresh: the catch drops the temporary table and the
                                            // method returns false.
                                            codigoCuestionario = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroPregunta")) {
                                            cadena = columDatos.getProperty("NumeroPregunta").toString();
                                            numeroPregunta = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroCondicion")) {
                                            cadena = columDatos.getProperty("NumeroCondicion").toString();
                                            numeroCondicion = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("Descripcion")) {
                                            descripcion = columDatos.getProperty("Descripcion").toString();
                                            // ksoap2 renders an element with no content as
                                            // anyType{} when converted to text. It is stored as an
                                            // empty string instead.
                                            if (descripcion.equals("anyType{}")) {
                                                descripcion = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("OperadorComparacion")) {
                                            operadorComparacion = columDatos.getProperty("OperadorComparacion").toString();
                                            if (operadorComparacion.equals("anyType{}")) {
                                                operadorComparacion = "";
                                            }
                                        }

                                        if (columDatos.hasProperty("ValorComparacion")) {
                                            valorComparacion = columDatos.getProperty("ValorComparacion").toString();
                                            if (valorComparacion.equals("anyType{}")) {
                                                valorComparacion = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("GrupoEstados")) {
                                            cadena = columDatos.getProperty("GrupoEstados").toString();
                                            grupoEstados = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("Estados")) {
                                            estados = columDatos.getProperty("Estados").toString();
                                            if (estados.equals("anyType{}")) {
                                                estados = "";
                                            }
                                        }

                                        //Grabamos registro
                                        sql = " INSERT INTO Tmp_Cuestionarios_BloqEstado (  CodigoCuestionario, NumeroPregunta, NumeroCondicion,  Descripcion, OperadorComparacion, ValorComparacion,  GrupoEstados, Estados  ) VALUES (  "
                                                + String.valueOf(codigoCuestionario) + ",  " + String.valueOf(numeroPregunta) + ",  " + String.valueOf(numeroCondicion) + ",  '"
                                                + descripcion.replace("'", "''") + "',  '" + operadorComparacion.replace("'", "''") + "',  '" + valorComparacion.replace("'", "''")
                                                + "',  " + String.valueOf(grupoEstados) + "  , '" + estados.replace("'", "''") + "'  ) ";

                                        _app.dbHelp().ExecuteNonQuery(sql);

                                        // p counts only the rows actually inserted. It becomes the
                                        // figure recorded by ActualizarInfoSync.
                                        p++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //Renombramos tabla
            sql = "DROP TABLE IF EXISTS Cuestionarios_BloqEstado";
            // The live table is only replaced after every row has been inserted, so an error while
            // reading the response leaves the old data in place. The rename needs the target name
            // free, which is why the drop comes first.
            _app.dbHelp().ExecuteNonQuery(sql);

            sql = "ALTER TABLE Tmp_Cuestionarios_BloqEstado RENAME TO Cuestionarios_BloqEstado";
            _app.dbHelp().ExecuteNonQuery(sql);

            //Actualizamos info de sincronizacion
            ActualizarInfoSync("Cuestionarios_BloqEstado", p);

            // This is reached only after both the rename and the sync update succeeded.
            val = true;

        } catch (Exception ex) {
            // The temporary table is dropped so the next run starts from an empty copy. Errors
            // during this cleanup are swallowed so that the method still returns false.
            _app.Log().LogError("Error TablasCache.Cuestionarios_BloqEstado.", ex);

            try {
                //Eliminar temporal
                String sql = "";
                sql = "DROP TABLE IF EXISTS Tmp_Cuestionarios_BloqEstado";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {
            }
        }

        return val;

    }

    /**
     * Rebuilds Cuestionarios_Grupos from the response with the same temporary-table swap. It
     * returns true only after the rename and the sync info update, and false on a null response or
     * on any error.
     */
    public synchronized boolean ActualizarCuestionariosGrupos(SoapObject respuesta) {
        boolean val = false;
        try {

            if (respuesta == null) {
                return val;
            }

            //Creamos tabla temporal vacia
            String sql = _app.dbHelp().sqlCuestGpr;
            // As in the other method, the exact text with its trailing space must appear in
            // sqlCuestGpr, or the temporary table is never created.
            sql = sql.replace("IF NOT EXISTS Cuestionarios_Grupos ", "IF NOT EXISTS Tmp_Cuestionarios_Grupos ");
            _app.dbHelp().ExecuteNonQuery(sql);

            //Limpieza tabla temporal
            sql = "DELETE FROM Tmp_Cuestionarios_Grupos ";
            // This clears rows left in the temporary table by a run that failed before its
            // cleanup.
            _app.dbHelp().ExecuteNonQuery(sql);

            //Propiedades respuesta
            int p = 0;
            SoapObject grpDatos;
            SoapObject regDatos;
            SoapObject columDatos;
            String cadena = "";

            //Variables campos
            int codigoCuestionario = 0;
            int numeroGrupo = 0;
            String codigoGrupo = "";
            String grupo = "";
            String descripcion = "";
            int preguntaMaestra = 0;
            int mostrarOcultar = 0;
            int preguntasOcultas = 0;
            int orden = 0;
            int numeroGrupoPadre = 0;
            String color = "";
            int preguntaCheckCarga = 0;

            //Recorremos los Cuestionarios_Grupos de la respuesta
            for (int i = 0; i < respuesta.getPropertyCount(); i++) {
                //grupo de datos
                grpDatos = (SoapObject) respuesta.getProperty(i);
                if (grpDatos != null) {
                    if (grpDatos.getPropertyCount() > 0) {
                        //lista de registros
                        regDatos = (SoapObject) grpDatos.getProperty(0);
                        if (regDatos.getPropertyCount() > 0) {
                            //cada uno de los registros
                            for (int k = 0; k < regDatos.getPropertyCount(); k++) {
                                columDatos = (SoapObject) regDatos.getProperty(k);
                                if (columDatos != null) {
                                    // Rows without CodigoCuestionario are skipped and not counted.
                                    if (columDatos.hasProperty("CodigoCuestionario")) {

                                        // Each row starts from these defaults, so an absent column
                                        // is stored as 0 or as an empty string.
                                        codigoCuestionario = 0;
                                        numeroGrupo = 0;
                                        codigoGrupo = "";
                                        grupo = "";
                                        descripcion = "";
                                        preguntaMaestra = 0;
                                        mostrarOcultar = 0;
                                        preguntasOcultas = 0;
                                        orden = 0;
                                        numeroGrupoPadre = 0;
                                        color = "";
                                        preguntaCheckCarga = 0;


                                        //Leemos datos de la tabla
                                        if (columDatos.hasProperty("CodigoCuestionario")) {
                                            cadena = columDatos.getProperty("CodigoCuestionario").toString();
                                            codigoCuestionario = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroGrupo")) {
                                            cadena = columDatos.getProperty("NumeroGrupo").toString();
                                            numeroGrupo = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("CodigoGrupo")) {
                                            codigoGrupo = columDatos.getProperty("CodigoGrupo").toString();
                                            if (codigoGrupo.equals("anyType{}")) {
                                                codigoGrupo = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("Grupo")) {
                                            grupo = columDatos.getProperty("Grupo").toString();
                                            if (grupo.equals("anyType{}")) {
                                                grupo = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("Descripcion")) {
                                            descripcion = columDatos.getProperty("Descripcion").toString();
                                            if (descripcion.equals("anyType{}")) {
                                                descripcion = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("PreguntaMaestra")) {
                                            cadena = columDatos.getProperty("PreguntaMaestra").toString();
                                            preguntaMaestra = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("MostrarOcultar")) {
                                            cadena = columDatos.getProperty("MostrarOcultar").toString();
                                            // Only the exact lowercase text true gives 1. Any
                                            // other value, including True or 1, gives 0.
                                            mostrarOcultar = cadena.equals("true") ? 1 : 0;
                                        }
                                        if (columDatos.hasProperty("PreguntasOcultas")) {
                                            cadena = columDatos.getProperty("PreguntasOcultas").toString();
                                            preguntasOcultas = cadena.equals("true") ? 1 : 0;
                                        }
                                        if (columDatos.hasProperty("Orden")) {
                                            cadena = columDatos.getProperty("Orden").toString();
                                            orden = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroGrupoPadre")) {
                                            cadena = columDatos.getProperty("NumeroGrupoPadre").toString();
                                            numeroGrupoPadre = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("Color")) {
                                            color = columDatos.getProperty("Color").toString();
                                            if (color.equals("anyType{}")) {
                                                color = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("PreguntaCheckCarga")) {
                                            cadena = columDatos.getProperty("PreguntaCheckCarga").toString();
                                            // Like every integer field here, a non-numeric value
                                            // aborts the whole rebuild.
                                            preguntaCheckCarga = Integer.parseInt(cadena);
                                        }

                                        //Grabamos registro
                                        sql = " INSERT INTO Tmp_Cuestionarios_Grupos (  CodigoCuestionario, NumeroGrupo, CodigoGrupo, Grupo,   Descripcion, PreguntaMaestra, MostrarOcultar, PreguntasOcultas, Orden,  NumeroGrupoPadre, Color, PreguntaCheckCarga  ) VALUES (  "
                                                + String.valueOf(codigoCuestionario) + ",  " + String.valueOf(numeroGrupo) + ",  '" + codigoGrupo.replace("'", "''") + "',  '" + grupo.replace("'", "''")
                                                + "',  '" + descripcion.replace("'", "''") + "',  " + String.valueOf(preguntaMaestra) + ",  " + String.valueOf(mostrarOcultar) + ",  "
                                                + String.valueOf(preguntasOcultas) + ",  " + String.valueOf(orden) + ",  " + String.valueOf(numeroGrupoPadre) + ",  '" + color.replace("'", "''")
                                                + "',  " + String.valueOf(preguntaCheckCarga) + "  ) ";

                                        _app.dbHelp().ExecuteNonQuery(sql);

                                        p++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            //Renombramos tabla
            sql = "DROP TABLE IF EXISTS Cuestionarios_Grupos";
            // The live table is dropped only after all rows are inserted, so parse errors earlier
            // leave it unchanged.
            _app.dbHelp().ExecuteNonQuery(sql);

            sql = "ALTER TABLE Tmp_Cuestionarios_Grupos RENAME TO Cuestionarios_Grupos";
            _app.dbHelp().ExecuteNonQuery(sql);

            //Actualizamos info de sincronizacion
            ActualizarInfoSync("Cuestionarios_Grupos", p);

            val = true;

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.Cuestionarios_Grupos.", ex);

            try {
                //Eliminar temporal
                String sql = "";
                sql = "DROP TABLE IF EXISTS Tmp_Cuestionarios_Grupos";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {
            }
        }

        return val;

    }

    /**
     * Works in one of two modes chosen by Term_RespServcPend_AlVuelo. With it on, rows go straight
     * into the live table, replacing any row with the same key. With it off, the table is rebuilt
     * in a temporary copy and swapped in, like the other methods. On success it marks the answers
     * download state as 1; on failure, or on a null response when a download was expected, it
     * marks it as 0.
     */
    public synchronized boolean ActualizarServiciosPendientes_Respuestas(SoapObject respuesta) {
        boolean val = false;
        try {

            if (respuesta == null) {
                //Sin respuesta solo es correcto si no se esperaba descarga de respuestas
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarRespServPend) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo))
                    return true;
                // Answers were expected but none arrived, so the download is marked as not done.
                _app.Set_EstadoDescargaRespServPend(0);
                return false;
            }

            String tabla = "Tmp_";
            int p = 0;
            String sql;
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo)) {

                // An empty prefix points the INSERT at the live table. The same empty value is
                // later tested to choose delete-then-insert.
                tabla = "";
                sql = _app.dbHelp().sqlServPendResp;
                // In on-the-fly mode the create statement runs against the live table itself, so
                // the table exists before the delete and insert below.
                _app.dbHelp().ExecuteNonQuery(sql);

                // p begins at the table's current row count, and each inserted row adds one to it.
                p = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Servicios_Pendientes_Respuestas ");

            } else {

                //Creamos tabla temporal vacia
                sql = _app.dbHelp().sqlServPendResp;
                sql = sql.replace("IF NOT EXISTS Servicios_Pendientes_Respuestas ", "IF NOT EXISTS Tmp_Servicios_Pendientes_Respuestas ");
                _app.dbHelp().ExecuteNonQuery(sql);

                //Limpieza tabla temporal
                sql = "DELETE FROM Tmp_Servicios_Pendientes_Respuestas ";
                _app.dbHelp().ExecuteNonQuery(sql);

                // The INSERT below names FechaCarga, NumeroFicheroFirma and FechaModificado. These
                // columns are added to the temporary table when its create statement lacks them,
                // so that the insert does not fail.
                if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "FechaCarga")) {
                    sql = "ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN FechaCarga datetime ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                }
                if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "NumeroFicheroFirma")) {
                    sql = "ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN NumeroFicheroFirma int ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                }
                if (!_app.dbHelp().ExisteColumna("Tmp_Servicios_Pendientes_Respuestas", "FechaModificado")) {
                    sql = "ALTER TABLE Tmp_Servicios_Pendientes_Respuestas ADD COLUMN FechaModificado datetime ";
                    _app.dbHelp().ExecuteNonQuery(sql);
                }
            }

            //Propiedades respuesta

            SoapObject grpDatos;
            SoapObject regDatos;
            SoapObject columDatos;

            //Variables campos
            String cadena = "";
            String serie = "";
            int numero = 0;
            int numeroServicio = 0;
            String fechaStr = "";
            Date fecha;

            int codigoCuestionario = 0;
            int numeroPregunta = 0;
            String respuestaCues = "";
            String observaciones = "";
            String codigoRespuesta = "";
            int noVisible = 0;
            int noAplica = 0;
            int noPeriodicidad = 0;
            int periodicidad = 0;
            String respuestaMemo = "";
            int numeroFichero = 0;
            String formasPlano = "";
            int sideFile;

            for (int i = 0; i < respuesta.getPropertyCount(); i++) {
                //grupo de datos
                grpDatos = (SoapObject) respuesta.getProperty(i);
                if (grpDatos != null) {
                    if (grpDatos.getPropertyCount() > 0) {
                        //lista de registros
                        regDatos = (SoapObject) grpDatos.getProperty(0);
                        if (regDatos.getPropertyCount() > 0) {

                            // One fixed pattern and locale is used both to parse FechaModificado
                            // and to write it back. The stored text therefore does not depend on
                            // the device locale.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                            //cada uno de los registros
                            for (int k = 0; k < regDatos.getPropertyCount(); k++) {
                                columDatos = (SoapObject) regDatos.getProperty(k);
                                if (columDatos != null) {
                                    // A row without NumeroServicio is skipped and not counted.
                                    if (columDatos.hasProperty("NumeroServicio")) {

                                        serie = "";
                                        numero = 0;
                                        numeroServicio = 0;
                                        // When the row has no FechaModificado, the time the row
                                        // was read is stored instead.
                                        fecha = new Date();

                                        codigoCuestionario = 0;
                                        numeroPregunta = 0;
                                        // A row without a Respuesta element stores the four-letter
                                        // text NULL inside quotes, not SQL NULL. A Respuesta that
                                        // is present but empty stores an empty string instead.
                                        respuestaCues = "NULL";
                                        observaciones = "";
                                        codigoRespuesta = "";
                                        noVisible = 0;
                                        noAplica = 0;
                                        noPeriodicidad = 0;
                                        periodicidad = 0;
                                        respuestaMemo = "";
                                        numeroFichero = 0;
                                        formasPlano = "";
                                        sideFile = 0;

                                        //Leemos datos de la tabla
                                        if (columDatos.hasProperty("Serie")) {
                                            serie = columDatos.getProperty("Serie").toString();
                                            if (serie.equals("anyType{}")) {
                                                serie = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("Numero")) {
                                            cadena = columDatos.getProperty("Numero").toString();
                                            numero = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroServicio")) {
                                            cadena = columDatos.getProperty("NumeroServicio").toString();
                                            numeroServicio = Integer.parseInt(cadena);
                                        }

                                        if (columDatos.hasProperty("CodigoCuestionario")) {
                                            cadena = columDatos.getProperty("CodigoCuestionario").toString();
                                            codigoCuestionario = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("NumeroPregunta")) {
                                            cadena = columDatos.getProperty("NumeroPregunta").toString();
                                            numeroPregunta = Integer.parseInt(cadena);
                                        }

                                        if (columDatos.hasProperty("Respuesta")) {
                                            respuestaCues = columDatos.getProperty("Respuesta").toString();
                                            if (respuestaCues.equals("anyType{}")) {
                                                respuestaCues = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("RespuestaMemo")) {
                                            respuestaMemo = columDatos.getProperty("RespuestaMemo").toString();
                                            if (respuestaMemo.equals("anyType{}")) {
                                                respuestaMemo = "";
                                            }
                                        }

                                        if (columDatos.hasProperty("Observaciones")) {
                                            observaciones = columDatos.getProperty("Observaciones").toString();
                                            if (observaciones.equals("anyType{}")) {
                                                observaciones = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("CodigoRespuesta")) {
                                            codigoRespuesta = columDatos.getProperty("CodigoRespuesta").toString();
                                            if (codigoRespuesta.equals("anyType{}")) {
                                                codigoRespuesta = "";
                                            }
                                        }
                                        if (columDatos.hasProperty("NoVisible")) {
                                            cadena = columDatos.getProperty("NoVisible").toString();
                                            noVisible = cadena.equals("true") ? 1 : 0;
                                        }
                                        if (columDatos.hasProperty("NoAplica")) {
                                            cadena = columDatos.getProperty("NoAplica").toString();
                                            noAplica = cadena.equals("true") ? 1 : 0;
                                        }
                                        if (columDatos.hasProperty("NoPeriodicidad")) {
                                            cadena = columDatos.getProperty("NoPeriodicidad").toString();
                                            noPeriodicidad = cadena.equals("true") ? 1 : 0;
                                        }
                                        if (columDatos.hasProperty("Periodicidad")) {
                                            cadena = columDatos.getProperty("Periodicidad").toString();
                                            periodicidad = Integer.parseInt(cadena);
                                        }

                                        if (columDatos.hasProperty("NumeroFichero")) {
                                            cadena = columDatos.getProperty("NumeroFichero").toString();
                                            numeroFichero = Integer.parseInt(cadena);
                                        }
                                        if (columDatos.hasProperty("FormasPlano")) {
                                            formasPlano = columDatos.getProperty("FormasPlano").toString();
                                            if (formasPlano.equals("anyType{}")) {
                                                formasPlano = "";
                                            }
                                        }

                                        if (columDatos.hasProperty("NumeroFicheroFirma")) {
                                            cadena = columDatos.getProperty("NumeroFicheroFirma").toString();
                                            sideFile = Integer.parseInt(cadena);
                                        }

                                        if (columDatos.hasProperty("FechaModificado")) {
                                            fechaStr = columDatos.getProperty("FechaModificado").toString();

                                            // Takes the first 19 characters and swaps the T
                                            // separator for a space, so a value in the form
                                            // yyyy-MM-ddTHH:mm:ss followed by fractions or a zone
                                            // offset keeps only date and time, and any offset is
                                            // ignored. A value shorter than 19 characters throws
                                            // here, and so does one that does not match the
                                            // pattern; either aborts the whole download.
                                            fecha = dateFormat.parse(fechaStr.substring(0, 19).replace("T", " "));
                                        }


                                        //Borramos si ya existe
                                        if (tabla.equals("")) {
                                            // The key is Serie, Numero, NumeroServicio,
                                            // CodigoCuestionario and NumeroPregunta. Deleting it
                                            // first makes a re-sent answer replace the stored one
                                            // instead of adding a second row. Only the live-table
                                            // mode needs this, because the temporary table starts
                                            // empty.
                                            sql = " DELETE FROM Servicios_Pendientes_Respuestas " +
                                                    " WHERE Serie = '" + serie.replace("'", "''") + "' AND Numero = " + String.valueOf(numero) +
                                                    " AND NumeroServicio = " + String.valueOf(numeroServicio);

                                            sql = sql + "    AND CodigoCuestionario = " + String.valueOf(codigoCuestionario) +
                                                    " AND NumeroPregunta = " + String.valueOf(numeroPregunta);

                                            _app.dbHelp().ExecuteNonQuery(sql);
                                        }

                                        //Grabamos registro
                                        sql = " INSERT INTO " + tabla + "Servicios_Pendientes_Respuestas (  Serie, Numero, NumeroServicio, CodigoCuestionario, NumeroPregunta,  Respuesta, Observaciones, CodigoRespuesta," +
                                                " NoVisible, NoAplica, NoPeriodicidad, Periodicidad, RespuestaMemo, NumeroFichero,  FormasPlano, NumeroFicheroFirma, FechaModificado, FechaCarga  ) VALUES (  "
                                                + "'" + serie.replace("'", "''") + "',  " + String.valueOf(numero) + ",  " + String.valueOf(numeroServicio) + ",  " + String.valueOf(codigoCuestionario) +
                                                ",  " + String.valueOf(numeroPregunta) + ",  '" + respuestaCues.replace("'", "''") + "',  '" + observaciones.replace("'", "''") + "',  '" + codigoRespuesta.replace("'", "''") +
                                                "',  " + String.valueOf(noVisible) + ",  " + String.valueOf(noAplica) + ",  " + String.valueOf(noPeriodicidad) + ",  " + String.valueOf(periodicidad) +
                                                ",  '" + respuestaMemo.replace("'", "''") + "',  " + String.valueOf(numeroFichero) + ",  '" + formasPlano.replace("'", "''") + "',  " + String.valueOf(sideFile) + ",  '" + dateFormat.format(fecha) + "',  datetime('now', 'localtime') ) ";

                                        // FechaModificado holds the server's value, or the time
                                        // the row was read when the server sent none. FechaCarga
                                        // is filled by SQLite with the local time of the insert.
                                        _app.dbHelp().ExecuteNonQuery(sql);

                                        p++;

                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The parameter is read again here. The temporary table exists only when the
            // non-on-the-fly branch ran above, so this check has to match that earlier choice.
            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo)) {

                //Renombramos tabla
                sql = "DROP TABLE IF EXISTS Servicios_Pendientes_Respuestas ";
                _app.dbHelp().ExecuteNonQuery(sql);

                sql = "ALTER TABLE Tmp_Servicios_Pendientes_Respuestas RENAME TO Servicios_Pendientes_Respuestas";
                _app.dbHelp().ExecuteNonQuery(sql);

            }

            //Actualizamos info de sincronizacion
            ActualizarInfoSync("Servicios_Pendientes_Respuestas", p);

            val = true;

            //Marcamos estado de descarga de respuestas
            _app.Set_EstadoDescargaRespServPend(1);

        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.ActualizarServiciosPendientes_Respuestas.", ex);

            try {
                //Eliminar temporal
                String sql = "";
                sql = "DROP TABLE IF EXISTS Tmp_Servicios_Pendientes_Respuestas";
                _app.dbHelp().ExecuteNonQuery(sql);
            } catch (Exception ex2) {
            }
            // In on-the-fly mode there is no temporary table, so rows written to the live table
            // before the failure stay there even though the state goes back to 0.
            _app.Set_EstadoDescargaRespServPend(0);
        }
        return val;
    }
}
