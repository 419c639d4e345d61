package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache
{
    private CleanTECApp _app;

    /**
     * Returns true when the load is complete, null when a further batch was requested from the web
     * service, and false on null input or after any exception. Synchronized because every call
     * shares the temporary table and the progress values kept in _app.
     */
    public synchronized Boolean ActualizarCuestionariosOpciones(SoapObject ListaDatos) {
        String strSQL = "";
        Boolean result = false;
        String strLastID = "";

        String lastIdCuestOpc = "";

        try {
            if (ListaDatos == null) return false;

            String strTabla = "Cuestionarios_Opciones";

            strSQL = _app.dbHelp().sqlCuestOpc;
            _app.dbHelp().ExecuteNonQuery(strSQL);

            // This creates the Tmp_ table from the same DDL. It only works if sqlCuestOpc contains
            // the exact text "IF NOT EXISTS Cuestionarios_Opciones " with the trailing space;
            // otherwise the first statement simply runs again.
            strSQL = strSQL.replace("IF NOT EXISTS " + strTabla + " ", "IF NOT EXISTS Tmp_" + strTabla + " ");
            _app.dbHelp().ExecuteNonQuery(strSQL);

            strTabla = "Tmp_" + strTabla;

            // Comprobar si se debe utilizar la tabla de cache de preguntas/opciones
            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif))
                strTabla = "Cuestionarios_Opciones";

            int nRegistros = 0;
            // A non-empty last ID means this call continues a paged load, so the existing row
            // count is carried over. An empty one starts a fresh load, so the temporary table is
            // emptied first.
            if (!_app.getLastIdCuestOpciones().equals("")) {
                strSQL = " SELECT COUNT(*) FROM " + strTabla + " ";
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif))
                    strSQL = " SELECT COUNT(*) FROM Cuestionarios_Opciones ";
                Integer countReg = _app.dbHelp().ExecuteScalar_Int(strSQL);
                nRegistros = (countReg != null) ? countReg.intValue() : 0;
            }
            else {
                strSQL = "DELETE FROM Tmp_Cuestionarios_Opciones ";
                _app.dbHelp().ExecuteNonQuery(strSQL);

                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                    strSQL = " SELECT COUNT(*) FROM Cuestionarios_Opciones ";
                    Integer countReg = _app.dbHelp().ExecuteScalar_Int(strSQL);
                    nRegistros = (countReg != null) ? countReg.intValue() : 0;
                }
            }

            SimpleDateFormat _formatoFechaLk = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            new FechaVacia().getDate();
            Date _fechaMin = new FechaVacia().getDate();

            lastIdCuestOpc = "";

            for (int i = 0; i < ListaDatos.getPropertyCount(); i++) {
                SoapObject objLote = (SoapObject)ListaDatos.getProperty(i);
                if (objLote != null && objLote.getPropertyCount() > 0) {
                    SoapObject objDatos = (SoapObject) objLote.getProperty(0);

                    if (objDatos.getPropertyCount() > 0) {
                        for (int nDato = 0; nDato < objDatos.getPropertyCount(); nDato++) {
                            SoapObject item = (SoapObject) objDatos.getProperty(nDato);
                            if (item == null || !item.hasProperty("CodigoCuestionario")) continue;

                            String Codigo = "";
                            String TextoOpcion = "";
                            int nimTCodigoCuestionario = 0;
                            if (item.hasProperty("CodigoCuestionario"))
                                nimTCodigoCuestionario = Integer.parseInt(item.getProperty("CodigoCuestionario").toString());

                            int nNumeroPregunta = 0;
                            if (item.hasProperty("NumeroPregunta"))
                                nNumeroPregunta = Integer.parseInt(item.getProperty("NumeroPregunta").toString());

                            int nNumeroOpcion = 0;
                            if (item.hasProperty("NumeroOpcion"))
                                nNumeroOpcion = Integer.parseInt(item.getProperty("NumeroOpcion").toString());

                            if (item.hasProperty("Codigo")) {
                                Codigo = item.getProperty("Codigo").toString();

                                if (Codigo.equals("anyType{}")) Codigo = "";
                            }

                            if (item.hasProperty("TextoOpcion")) {
                                TextoOpcion = item.getProperty("TextoOpcion").toString();
                                if (TextoOpcion.equals("anyType{}")) TextoOpcion = "";
                            }

                            int Orden = 0;
                            if (item.hasProperty("Orden")) Orden = Integer.parseInt(item.getProperty("Orden").toString());

                            boolean Descatalogado = false;
                            if (item.hasProperty("Descatalogado")) {
                                if (item.getProperty("Descatalogado").toString().equals("true")) Descatalogado = true;
                            }

                            if (item.hasProperty("Hora_Servidor")) {
                                strSQL = item.getProperty("Hora_Servidor").toString();
                                // Keeps the first 19 characters and swaps the separator, e.g.
                                // "yyyy-MM-ddTHH:mm:ss.fff" becomes "yyyy-MM-dd HH:mm:ss". A
                                // shorter value throws and ends in the outer catch.
                                strSQL = strSQL.substring(0, 19).replace("T", " ");
                                Date fechaAux = _formatoFechaLk.parse(strSQL);

                                // Only the first item carrying a server time sets _fechaMin. A
                                // continued load restores the stored start date, while a fresh
                                // load stores this item's time as the start date.
                                if (_fechaMin.equals(new FechaVacia().getDate())) {
                                    if (!_app.getLastIdCuestOpciones().equals(""))
                                        _fechaMin = _app.getFechaIniCuestOpciones();
                                    else
                                        _app.SetFechaIniCuestOpciones(fechaAux);

                                    int nAnno = 0;
                                    nAnno = _app.GetYear(_fechaMin);
                                    if (nAnno < 2017)
                                        _fechaMin = fechaAux;
                                }
                            }

                            // Reset for each item, so after the loop only the last item's LASTID
                            // counts.
                            strLastID = "";
                            if (item.hasProperty("LASTID")) {
                                strLastID = item.getProperty("LASTID").toString();

                                if (strLastID.equals("anyType{}")) strLastID = "";
                            }

                            boolean bInsertar = true;
                            if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                                strSQL = " SELECT CodigoCuestionario FROM Cuestionarios_Opciones WHERE CodigoCuestionario = " + String.valueOf(nimTCodigoCuestionario);
                                strSQL = strSQL + " AND NumeroPregunta = " + String.valueOf(nNumeroPregunta) + " AND NumeroOpcion = " + String.valueOf(nNumeroOpcion);

                                // A non-null result is taken to mean the row already exists, so it
                                // is updated rather than inserted.
                                Integer checkCountInt = _app.dbHelp().ExecuteScalar_Int(strSQL);
                                if (checkCountInt != null) bInsertar = false;
                            }

                            if (!bInsertar) {
                                strSQL = " UPDATE Cuestionarios_Opciones SET ";
                                strSQL = strSQL + "  Codigo = '" + Codigo.replace("'", "''") + "' ";
                                strSQL = strSQL + "  , TextoOpcion = '" + TextoOpcion.replace("'", "''") + "' ";
                                strSQL = strSQL + "  , Orden = " + String.valueOf(Orden);
                                strSQL = strSQL + "  , Descatalogado = " + String.valueOf(Descatalogado ? 1 : 0);
                                strSQL = strSQL + " WHERE CodigoCuestionario = " + String.valueOf(nimTCodigoCuestionario);
                                strSQL = strSQL + " AND NumeroPregunta = " + String.valueOf(nNumeroPregunta) + " AND NumeroOpcion = " + String.valueOf(nNumeroOpcion);

                                _app.dbHelp().ExecuteNonQuery(strSQL, false);

                                // Progress key in the form cuestionario/pregunta/opcion, e.g.
                                // "12/3/1".
                                lastIdCuestOpc = String.valueOf(nimTCodigoCuestionario) + "/" + String.valueOf(nNumeroPregunta) + "/" + String.valueOf(nNumeroOpcion);
                            } else {
                                strSQL = " INSERT INTO " + strTabla + " (";
                                strSQL = strSQL + "  CodigoCuestionario, NumeroPregunta, NumeroOpcion,  Codigo, TextoOpcion, Orden, Descatalogado  ";
                                strSQL = strSQL + ") VALUES (  ";
                                strSQL = strSQL + String.valueOf(nimTCodigoCuestionario) + ",  " + String.valueOf(nNumeroPregunta) + ",  " + String.valueOf(nNumeroOpcion) + ",  ";
                                strSQL = strSQL + "'" + Codigo.replace("'", "''") + "',  '" + TextoOpcion.replace("'", "''") + "',  " + String.valueOf(Orden) + ",  " + String.valueOf(Descatalogado ? 1 : 0) + "  ";
                                strSQL = strSQL + ") ";

                                try {
                                    _app.dbHelp().ExecuteNonQuery(strSQL, false);

                                    lastIdCuestOpc = String.valueOf(nimTCodigoCuestionario) + "/" + String.valueOf(nNumeroPregunta) + "/" + String.valueOf(nNumeroOpcion);
                                } catch (Exception exCtrlDupli) {
                                    // Duplicate rows are skipped and not counted, but they still
                                    // advance the progress key. Any other error goes to the outer
                                    // catch.
                                    if (exCtrlDupli.getMessage().indexOf("UNIQUE constraint failed") >= 0) {
                                        lastIdCuestOpc = String.valueOf(nimTCodigoCuestionario) + "/" + String.valueOf(nNumeroPregunta) + "/" + String.valueOf(nNumeroOpcion);
                                        continue;
                                    } else throw exCtrlDupli;
                                }
                            }

                            nRegistros++;
                        }
                    }
                }
            }

            // A LASTID that comes with no rows at all ends paging instead of requesting another
            // batch.
            if (!strLastID.equals("") && nRegistros <= 0) strLastID = "";

            if (!_fechaMin.equals(new FechaVacia().getDate()) && strLastID.equals("") && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                _app.SetFechaCargaCuestOpciones(_fechaMin);
                _app.SetLastIdCuestOpciones("");
            }

            if (strLastID.equals("")) _app.SetLastIdCuestOpciones("");

            // Saves progress, asks for the batch after strLastID, and returns null so the caller
            // knows the load is still running.
            if (!strLastID.equals("")) {
                if (!lastIdCuestOpc.equals(""))
                    _app.SetLastIdCuestOpciones(lastIdCuestOpc);

                _app.wsCl().datosTabla("cuestionarios_opciones", true, false, strLastID);
                return null;
            } else {
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif)) {
                    // Drop and rename in this order, since the rename needs the old name to be
                    // free.
                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Cuestionarios_Opciones");
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Cuestionarios_Opciones RENAME TO Cuestionarios_Opciones");
                }

                ActualizarInfoSync("Cuestionarios_Opciones", nRegistros);
                return true;
            }
        } catch(Exception ex) {
            // Keeps the progress reached so far, so a later call resumes after the last stored
            // row.
            if (!lastIdCuestOpc.equals("")) _app.SetLastIdCuestOpciones(lastIdCuestOpc);

            _app.Log().LogError("Error TablasCache.ActualizarCuestionarios_Opciones.", ex);
        }

        try {
            // Reached only after an exception, because every other path returns earlier. Failures
            // here are ignored.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Cuestionarios_Opciones");
        } catch (Exception exDrop) { }
        return result;
    }
}
