package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {

    private CleanTECApp _app;

    /**
     * Loads one page of visibility conditions from a SOAP response. Returns true when the load
     * finishes, null when a further page has been requested, and false on null input or any error.
     * When Term_CargarPreguntasModif is on, rows are merged straight into
     * Cuestionarios_Visibilidad. Otherwise they are collected in Tmp_Cuestionarios_Visibilidad,
     * which replaces the real table only after the last page.
     */
    public synchronized Boolean ActualizarCuestionariosVisibilidad(SoapObject sop)
    {
        Boolean result = false;
        int numRegistros = 0;
        String lastIdCarga = "";
        String ultimoId = "";
        try {
            if (sop == null) {return false;}
            // The replace only works if the shared CREATE text contains this exact substring,
            // including the trailing space. If that text changes, the statement would create or
            // touch the real table instead of the temporary one.
            String sql = _app.dbHelp().sqlCuestVisb.replace("IF NOT EXISTS Cuestionarios_Visibilidad ", "IF NOT EXISTS Tmp_Cuestionarios_Visibilidad ");
            _app.dbHelp().ExecuteNonQuery(sql);

            String nomTabla = "Tmp_Cuestionarios_Visibilidad";
            String sql2 = "";
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) { nomTabla = "Cuestionarios_Visibilidad"; }

            Integer numReg = 0;
            // A non-empty stored last id means this call continues a paged load. The count starts
            // from the rows already in the target table, so the "nothing loaded" test below also
            // accounts for earlier pages. On a first page the temporary table is emptied instead.
            if (_app.get_lastId_CuestVisibilidad().equals("") == false) {
                sql2 = " SELECT COUNT(*) FROM Tmp_Cuestionarios_Visibilidad ";
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                    sql2 = " SELECT COUNT(*) FROM Cuestionarios_Visibilidad ";}
                numReg = _app.dbHelp().ExecuteScalar_Int(sql2);
                if (numReg != null) {numRegistros = numReg ;} else {numRegistros = 0;}
            } else {
                _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Cuestionarios_Visibilidad ");
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif))
                {
                    numReg = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Cuestionarios_Visibilidad ");
                    if (numReg != null) {numRegistros = numReg ;} else {numRegistros = 0;}
                }
            }
            // The INSERT below always names Descatalogado, so a temporary table built without that
            // column would make every insert fail.
            if (_app.dbHelp().ExisteColumna("Tmp_Cuestionarios_Visibilidad", "Descatalogado") == false)
            {
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios_Visibilidad ADD COLUMN Descatalogado int ");
            }
            int i, i2;
            String sql_1, sql_2;
            SoapObject nodoAux;
            SimpleDateFormat dteFormatAux = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.FRANCE );
            Date fechaIni = new FechaVacia().getDate(),
                    fechaFin = new FechaVacia().getDate();

            for (i = 0; i < sop.getPropertyCount(); i++) {
                SoapObject nodo1 = (SoapObject) sop.getProperty(i);
                if (nodo1 != null) {
                    if (nodo1.getPropertyCount() > 0) {
                        SoapObject nodo2 = (SoapObject) nodo1.getProperty(0);
                        if (nodo2.getPropertyCount() > 0) {
                            for (i2 = 0; i2 < nodo2.getPropertyCount(); i2++) {
                                int codCuestionario = 0, numPregunta = 0, numCondicion = 0, numPregComp = 0;
                                String descripcion = "", operadorLogico = "", operadorComp = "", valorComp = "";
                                boolean descatalogado = false;
                                nodoAux = (SoapObject) nodo2.getProperty(i2);
                                // Entries without CodigoCuestionario are skipped. Any other
                                // missing field defaults to 0 or an empty string, and a
                                // non-numeric number field throws and fails the load.
                                if (nodoAux != null && nodoAux.hasProperty("CodigoCuestionario")) {
                                    if (nodoAux.hasProperty("CodigoCuestionario")) {
                                        codCuestionario = Integer.parseInt(nodoAux.getProperty("CodigoCuestionario").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroPregunta")) {
                                        numPregunta = Integer.parseInt(nodoAux.getProperty("NumeroPregunta").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroCondicion")) {
                                        numCondicion = Integer.parseInt(nodoAux.getProperty("NumeroCondicion").toString());
                                    }
                                    if (nodoAux.hasProperty("NumPregComp")) {
                                        numPregComp = Integer.parseInt(nodoAux.getProperty("NumPregComp").toString());
                                    }
                                    if (nodoAux.hasProperty("Descripcion")) {
                                        descripcion = nodoAux.getProperty("Descripcion").toString();
                                        // ksoap2 renders an empty element as the text anyType{},
                                        // so it is stored as an empty string.
                                        if(descripcion.equals("anyType{}"))
                                            descripcion = "";
                                    }
                                    if (nodoAux.hasProperty("OperadorLogico")) {
                                        operadorLogico = nodoAux.getProperty("OperadorLogico").toString();
                                        if(operadorLogico.equals("anyType{}"))
                                            operadorLogico = "";
                                    }
                                    if (nodoAux.hasProperty("OperadorComparacion")) {
                                        operadorComp = nodoAux.getProperty("OperadorComparacion").toString();
                                        if(operadorComp.equals("anyType{}"))
                                            operadorComp = "";
                                    }
                                    if (nodoAux.hasProperty("ValorComparacion")) {
                                        valorComp = nodoAux.getProperty("ValorComparacion").toString();
                                        if(valorComp.equals("anyType{}"))
                                            valorComp = "";
                                    }
                                    if (nodoAux.hasProperty("Descatalogado")) {
                                        // Only the exact text "true" marks a row as discontinued;
                                        // anything else stores 0.
                                        if(nodoAux.getProperty("Descatalogado").toString().equals("true"))
                                            descatalogado = true;
                                    }
                                    if (nodoAux.hasProperty("Hora_Servidor")) {
                                        String aux = nodoAux.getProperty("Hora_Servidor").toString();
                                        // Only the first 19 characters, "yyyy-MM-ddTHH:mm:ss", are
                                        // kept; any fraction or offset after them is dropped. The
                                        // T is then turned into a space to match the pattern. A
                                        // shorter value throws and fails the whole load.
                                        fechaFin = dteFormatAux.parse(aux.substring(0, 19).replace("T", " "));

                                        // Runs while fechaIni still holds the empty date. On a
                                        // first page the server time is stored as the load's start
                                        // date. On later pages the start date comes back from
                                        // storage, so the date recorded at the end is the first
                                        // page's server time, not the last.
                                        if(fechaIni.equals(new FechaVacia().getDate())) {
                                            if (_app.get_lastId_CuestVisibilidad().equals(""))
                                                _app.SetFechaIniCuestVisibilidad(fechaFin);
                                            else
                                                fechaIni = _app.getFechaIniCuestVisibilidad();

                                            if (_app.GetYear(fechaIni) < 2017)
                                                fechaIni = fechaFin; // fecha de carga anterior a 2017: se toma la hora del servidor
                                        }
                                    }
                                    // Reset for every record, so only the last record's LASTID
                                    // decides whether another page is requested.
                                    lastIdCarga = "";
                                    if (nodoAux.hasProperty("LASTID")) {
                                        lastIdCarga = nodoAux.getProperty("LASTID").toString();
                                        if(lastIdCarga.equals("anyType{}"))
                                            lastIdCarga = "";
                                    }

                                    // miramos que el registro no esté ya insertado en la tabla definitiva
                                    boolean insertarRegistro = true;
                                    // In merge mode an existing row with the same
                                    // CodigoCuestionario, NumeroPregunta and NumeroCondicion is
                                    // updated rather than inserted. A non-null scalar means such a
                                    // row was found.
                                    if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)==true)
                                    {
                                        sql_2 = " SELECT CodigoCuestionario FROM Cuestionarios_Visibilidad WHERE CodigoCuestionario = "+ String.valueOf(codCuestionario);
                                        sql_2 += " AND NumeroPregunta = "+ String.valueOf(numPregunta)+ " AND NumeroCondicion = "+ String.valueOf(numCondicion);
                                        numReg = _app.dbHelp().ExecuteScalar_Int(sql_2);
                                        if (numReg != null) {
                                            insertarRegistro = false;
                                        }
                                    }

                                    if (insertarRegistro == true) {
                                        // Text values are quoted with inner single quotes doubled,
                                        // e.g. l'eau becomes 'l''eau'.
                                        sql_1 = " INSERT INTO " + nomTabla + " ( " +
                                                " CodigoCuestionario, NumeroPregunta, NumeroCondicion, " +
                                                " NumPregComp, Descripcion, OperadorLogico, " +
                                                " OperadorComparacion, ValorComparacion, Descatalogado " +
                                                " ) VALUES ( " +
                                                String.valueOf(codCuestionario) + ", " +
                                                String.valueOf(numPregunta) + ", " +
                                                String.valueOf(numCondicion) + ", " +
                                                String.valueOf(numPregComp) + ", " +
                                                "'" + descripcion.replace("'", "''") + "', " +
                                                "'" + operadorLogico.replace("'", "''") + "', " +
                                                "'" + operadorComp.replace("'", "''") + "', " +
                                                "'" + valorComp.replace("'", "''") + "', " +
                                                String.valueOf(descatalogado ? 1 : 0) + " ) ";
                                    } else {
                                        sql_1 = " UPDATE Cuestionarios_Visibilidad SET " +
                                                "    NumPregComp = " + String.valueOf(numPregComp) +
                                                "    , Descripcion = '" + descripcion.replace("'", "''") + "' " +
                                                "    , OperadorLogico = '" + operadorLogico.replace("'", "''") + "' " +
                                                "    , OperadorComparacion = '" + operadorComp.replace("'", "''") + "' " +
                                                "    , ValorComparacion = '" + valorComp.replace("'", "''") + "' " +
                                                "    , Descatalogado = " + String.valueOf(descatalogado ? 1 : 0) +
                                                " WHERE CodigoCuestionario = " + String.valueOf(codCuestionario) +
                                                " AND NumeroPregunta = " + String.valueOf(numPregunta) +
                                                " AND NumeroCondicion = " + String.valueOf(numCondicion);
                                    }
                                    try {
                                        _app.dbHelp().ExecuteNonQuery(sql_1, false);
                                        ultimoId = String.valueOf(codCuestionario) + "/" + String.valueOf(numPregunta) + "/" + String.valueOf(numCondicion);
                                        numRegistros++;
                                    } catch (Exception ex_1) {
                                        if (ex_1.getMessage().indexOf("UNIQUE constraint failed") < 0) {
                                            throw ex_1;
                                        }
                                        ultimoId = String.valueOf(codCuestionario) + "/" + String.valueOf(numPregunta) + "/" + String.valueOf(numCondicion);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // sin registros cargados no se piden más datos
            if (!lastIdCarga.equals("") && numRegistros <= 0)
                lastIdCarga = "";

            // In merge mode, once paging has ended, the start date becomes the recorded load date
            // and the resume id is cleared.
            if ((!fechaIni.equals(new FechaVacia().getDate()))&&(lastIdCarga.equals(""))&&(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)))
            {
                _app.SetFechaCargaCuestVisibilidad(fechaIni);
                _app.SetLastIdCuestVisibilidad("");
            }

            if (lastIdCarga.equals(""))
                _app.SetLastIdCuestVisibilidad("");

            if (lastIdCarga.equals("") == false)
            {
                // The key of the last row written, as "cod/pregunta/condicion", is kept as the
                // resume point. The next request is keyed by the server's LASTID.
                if (!ultimoId.equals(""))
                    _app.SetLastIdCuestVisibilidad(ultimoId);
                // recuperar más datos
                _app.wsCl().datosTabla("cuestionarios_visibilidad",true, false, lastIdCarga);
                // Returning null, neither true nor false, means more pages are pending. Callers
                // must test for null before unboxing, or they get a NullPointerException. The
                // table swap and ActualizarInfoSync are deferred until a page arrives with no
                // LASTID.
                return null;
            }
            else
            {
                // Only the full-load mode swaps tables. Here nomTabla starts with "Tmp_", so
                // stripping that prefix yields "Cuestionarios_Visibilidad". In merge mode the rows
                // are already in the real table.
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif) == false)
                {
                    // The drop must come first, because a rename to an existing table name fails.
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS " + nomTabla.substring("Tmp_".length()));
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE " + nomTabla + " RENAME TO " + nomTabla.substring("Tmp_".length()));
                }
            }

            ActualizarInfoSync("Cuestionarios_Visibilidad", numRegistros);
            result = true;
        }
        catch (Exception ex)
        {
            // Keeps the last row written as the resume point, so a later page can continue after
            // it.
            if (ultimoId.equals("")==false)
            {
                _app.SetLastIdCuestVisibilidad(ultimoId);
            }

            _app.Log().LogError("Error TablasCache.Cuestionarios_Visibilidad.", ex);
            // Discards the partly filled temporary table; the real table is left as it was. Errors
            // from the drop are ignored so the original failure is the one logged.
            try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Cuestionarios_Visibilidad"); }
            catch(Exception ex2){};
        }
        return result;
    }

    /**
     * Rebuilds Cuestionarios_Obligatoriedad from one SOAP response in a single call, with no
     * paging. Returns false on null input or any error, leaving the existing table in place.
     */
    public synchronized Boolean ActualizarCuestionariosObligatoriedad(SoapObject sop)
    {
        Boolean result = false;
        int numRegistros = 0;
        try {
            if (sop == null) {return false;}
            String sql = _app.dbHelp().sqlCuestOblig.replace("IF NOT EXISTS Cuestionarios_Obligatoriedad ", "IF NOT EXISTS Tmp_Cuestionarios_Obligatoriedad ");
            _app.dbHelp().ExecuteNonQuery(sql);
            // Clears any rows left in the temporary table, since it is created only if it does not
            // already exist.
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Cuestionarios_Obligatoriedad ");
            int i, i2;
            String sql_1;
            SoapObject nodoAux;
            for (i = 0; i < sop.getPropertyCount(); i++) {
                SoapObject nodo1 = (SoapObject) sop.getProperty(i);
                if (nodo1 != null) {
                    if (nodo1.getPropertyCount() > 0) {
                        SoapObject nodo2 = (SoapObject) nodo1.getProperty(0);
                        if (nodo2.getPropertyCount() > 0) {
                            for (i2 = 0; i2 < nodo2.getPropertyCount(); i2++) {
                                int codCuestionario = 0, numPregunta = 0, numCondicion = 0, numPregComp = 0;
                                String descripcion = "", operadorLogico = "", operadorComp = "", valorComp = "";
                                nodoAux = (SoapObject) nodo2.getProperty(i2);
                                if (nodoAux != null && nodoAux.hasProperty("CodigoCuestionario")) {
                                    if (nodoAux.hasProperty("CodigoCuestionario")) {
                                        codCuestionario = Integer.parseInt(nodoAux.getProperty("CodigoCuestionario").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroPregunta")) {
                                        numPregunta = Integer.parseInt(nodoAux.getProperty("NumeroPregunta").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroCondicion")) {
                                        numCondicion = Integer.parseInt(nodoAux.getProperty("NumeroCondicion").toString());
                                    }
                                    if (nodoAux.hasProperty("NumPregComp")) {
                                        numPregComp = Integer.parseInt(nodoAux.getProperty("NumPregComp").toString());
                                    }
                                    if (nodoAux.hasProperty("Descripcion")) {
                                        descripcion = nodoAux.getProperty("Descripcion").toString();
                                        if(descripcion.equals("anyType{}"))
                                            descripcion = "";
                                    }
                                    if (nodoAux.hasProperty("OperadorLogico")) {
                                        operadorLogico = nodoAux.getProperty("OperadorLogico").toString();
                                        if(operadorLogico.equals("anyType{}"))
                                            operadorLogico = "";
                                    }
                                    if (nodoAux.hasProperty("OperadorComparacion")) {
                                        operadorComp = nodoAux.getProperty("OperadorComparacion").toString();
                                        if(operadorComp.equals("anyType{}"))
                                            operadorComp = "";
                                    }
                                    if (nodoAux.hasProperty("ValorComparacion")) {
                                        valorComp = nodoAux.getProperty("ValorComparacion").toString();
                                        if(valorComp.equals("anyType{}"))
                                            valorComp = "";
                                    }
                                    sql_1 = " INSERT INTO Tmp_Cuestionarios_Obligatoriedad ( " +
                                            " CodigoCuestionario, NumeroPregunta, NumeroCondicion, " +
                                            " NumPregComp, Descripcion, OperadorLogico, " +
                                            " OperadorComparacion, ValorComparacion " +
                                            " ) VALUES ( " +
                                            String.valueOf(codCuestionario) + ", " +
                                            String.valueOf(numPregunta) + ", " +
                                            String.valueOf(numCondicion) + ", " +
                                            String.valueOf(numPregComp) + ", " +
                                            "'" + descripcion.replace("'", "''") + "', " +
                                            "'" + operadorLogico.replace("'", "''") + "', " +
                                            "'" + operadorComp.replace("'", "''") + "', " +
                                            "'" + valorComp.replace("'", "''") + "' ) ";
                                    try {
                                        _app.dbHelp().ExecuteNonQuery(sql_1, false);
                                        numRegistros++;
                                    } catch (Exception ex_1) {
                                        // Duplicate keys are skipped and not counted; any other
                                        // insert error aborts the rebuild.
                                        if (ex_1.getMessage().indexOf("UNIQUE constraint failed") < 0) {
                                            throw ex_1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The drop must come before the rename, because renaming onto an existing table name
            // fails.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Cuestionarios_Obligatoriedad");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios_Obligatoriedad RENAME TO Cuestionarios_Obligatoriedad");
            ActualizarInfoSync("Cuestionarios_Obligatoriedad", numRegistros);
            result = true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.Cuestionarios_Obligatoriedad.", ex);
            // Only the temporary table is dropped, so a failed load keeps the previous data.
            try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Cuestionarios_Obligatoriedad"); }
            catch(Exception ex2){};
        }
        return result;
    }

    /**
     * Rebuilds Cuestionarios_RespuestasCascada from one SOAP response. Unlike the other loaders,
     * any insert error, duplicates included, aborts the whole rebuild and returns false.
     */
    public synchronized boolean ActualizarCuestionariosRespuestasCascada(SoapObject sop) {
        boolean result = false;
        if (sop==null) { return false; }
        try {
            int i, i2;
            String sql, sql_1;
            SoapObject nodo1, nodo2, nodoAux;
            int numRegistros = 0;
            String operadorComparacion, valorComparacion, valorRespuesta;
            int codCuestionario, numPregunta, numCondicion, numPregRespuesta;

            sql = _app.dbHelp().sqlCuestRespCasc.replace("IF NOT EXISTS Cuestionarios_RespuestasCascada ", "IF NOT EXISTS Tmp_Cuestionarios_RespuestasCascada ");
            _app.dbHelp().ExecuteNonQuery(sql);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Cuestionarios_RespuestasCascada ");

            for (i = 0; i < sop.getPropertyCount(); i++) {
                nodo1 = (SoapObject) sop.getProperty(i);
                if (nodo1 != null) {
                    if (nodo1.getPropertyCount() > 0) {
                        // Only the first child of each top-level node is read; its children are
                        // the data rows.
                        nodo2 = (SoapObject) nodo1.getProperty(0);
                        if (nodo2.getPropertyCount() > 0) {
                            for (i2 = 0; i2 < nodo2.getPropertyCount(); i2++) {

                                codCuestionario = 0;
                                numPregunta = 0;
                                numCondicion = 0;
                                numPregRespuesta = 0;
                                operadorComparacion = "";
                                valorComparacion = "";
                                valorRespuesta = "";

                                nodoAux = (SoapObject) nodo2.getProperty(i2);
                                if (nodoAux != null && nodoAux.hasProperty("CodigoCuestionario")) {

                                    if (nodoAux.hasProperty("CodigoCuestionario")) {
                                        codCuestionario = Integer.parseInt(nodoAux.getProperty("CodigoCuestionario").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroPregunta")) {
                                        numPregunta = Integer.parseInt(nodoAux.getProperty("NumeroPregunta").toString());
                                    }
                                    if (nodoAux.hasProperty("NumeroCondicion")) {
                                        numCondicion = Integer.parseInt(nodoAux.getProperty("NumeroCondicion").toString());
                                    }
                                    if (nodoAux.hasProperty("OperadorComparacion")) {
                                        operadorComparacion = nodoAux.getProperty("OperadorComparacion").toString();
                                        if(operadorComparacion.equals("anyType{}"))
                                            operadorComparacion = "";
                                    }
                                    if (nodoAux.hasProperty("ValorComparacion")) {
                                        valorComparacion = nodoAux.getProperty("ValorComparacion").toString();
                                        if(valorComparacion.equals("anyType{}"))
                                            valorComparacion = "";
                                    }
                                    if (nodoAux.hasProperty("NumPregRespuesta")) {
                                        numPregRespuesta = Integer.parseInt(nodoAux.getProperty("NumPregRespuesta").toString());
                                    }
                                    if (nodoAux.hasProperty("ValorRespuesta")) {
                                        valorRespuesta = nodoAux.getProperty("ValorRespuesta").toString();
                                        if(valorRespuesta.equals("anyType{}"))
                                            valorRespuesta = "";
                                    }

                                    sql_1 = " INSERT INTO Tmp_Cuestionarios_RespuestasCascada ( " +
                                            " CodigoCuestionario, NumeroPregunta, NumeroCondicion, " +
                                            " OperadorComparacion, ValorComparacion, NumPregRespuesta, ValorRespuesta " +
                                            " ) VALUES ( " +
                                            String.valueOf(codCuestionario) + ", " +
                                            String.valueOf(numPregunta) + ", " +
                                            String.valueOf(numCondicion) + ", " +
                                            "'" + operadorComparacion.replace("'", "''") + "', " +
                                            "'" + valorComparacion.replace("'", "''") + "', " +
                                            String.valueOf(numPregRespuesta) + ", " +
                                            "'" + valorRespuesta.replace("'", "''") + "' ) ";
                                    _app.dbHelp().ExecuteNonQuery(sql_1);
                                    numRegistros++;
                                }
                            }
                        }
                    }
                }
            }
            // The old table is dropped only after every row has reached the temporary table, so an
            // error during the loop leaves it untouched.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Cuestionarios_RespuestasCascada");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios_RespuestasCascada RENAME TO Cuestionarios_RespuestasCascada");
            ActualizarInfoSync("Cuestionarios_RespuestasCascada", numRegistros);
            result = true;
        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.Cuestionarios_RespuestasCascada.", ex);
            try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Cuestionarios_RespuestasCascada"); }
            catch(Exception ex2) {};
        }
        return result;
    }

}
