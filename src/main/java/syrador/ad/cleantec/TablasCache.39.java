package syrador.ad.cleantec;
import android.util.Log;
import org.ksoap2.serialization.SoapObject;

/**
 * Replaces local cache tables with the rows of a SOAP sync response. Each method builds a Tmp_
 * copy of its table, fills it, then drops the live table and renames the copy in its place.
 */
public class TablasCache {
    private CleanTECApp _app;

    
    // #region SINCRONIZAR: Recorridos
    public synchronized boolean Actualizar_Recorridos(SoapObject sync_Recorridos) {

        int rlog = 0;

        try {
            if (sync_Recorridos == null) {

                // A null response leaves Recorridos untouched. It counts as success only when the
                // Term_SelectFiltroRecorrido parameter is false. With that parameter set, a
                // missing response reports failure.
                return !(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido));

            } else {

                // Creamos una copia vacía de la tabla.
                String sql = _app.dbHelp().sqlRecord;
                // The replace matches the literal "IF NOT EXISTS Recorridos " including the
                // trailing space. If sqlRecord is written differently, the text is unchanged and
                // the statement targets Recorridos itself. The DELETE below then fails unless a
                // Tmp_Recorridos survives from an earlier call.
                sql = sql.replace("IF NOT EXISTS Recorridos ",
                        "IF NOT EXISTS Tmp_Recorridos ");
                getApp().dbHelp().ExecuteNonQuery(sql);

                // Vaciamos la tabla temporal.
                getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Recorridos ");



                // Expected nesting: each property of the response is an object whose first child
                // lists the rows, and children after the first are ignored. A property that is not
                // a SoapObject throws ClassCastException, which ends in the catch.
                for (int fila = 0; fila < sync_Recorridos.getPropertyCount(); fila++) {
                    SoapObject rec = (SoapObject) sync_Recorridos.getProperty(fila);
                    if (rec != null) {
                        if (rec.getPropertyCount() > 0) {
                            SoapObject recd0 = (SoapObject) rec.getProperty(0);
                            // A null first child makes getPropertyCount throw
                            // NullPointerException, handled by the catch like any other failure.
                            if (recd0.getPropertyCount() > 0) {
                                for (int rowpos = 0; rowpos < recd0.getPropertyCount(); rowpos++) {

                                    SoapObject record = (SoapObject) recd0.getProperty(rowpos);
                                    if (record != null) {
                                        // A row missing rowguid or CodigoInterno is skipped
                                        // without being counted. Because of this check, the
                                        // hasProperty tests on those two fields below are always
                                        // true.
                                        if (record.hasProperty("rowguid")
                                        && record.hasProperty("CodigoInterno")) {
                                        String rowguid ="";
                                        // Defaults for optional fields absent from the row: 0 for
                                        // numbers and empty text for strings.
                                        int CodigoInterno = 0;
                                        int Frecuencia = 0;
                                        // Day flags default to 1, and only the exact text "false"
                                        // clears one. A missing flag, a nil or any other value
                                        // leaves the day set to 1.
                                        int DLunes = 1;
                                        int DMartes = 1;
                                        int DMiercoles = 1;
                                        int DJueves = 1;
                                        int DViernes = 1;
                                        int DSabado = 1;
                                        int DDomingo = 1;

                                        int IdIcono = 0;
                                        int ComportamientoFestivos = 0;
                                        String Codigo = "";
                                        String Descripcion= "";
                                        String CodigoZona= "";
                                        String CodigoArea= "";
                                        String TipoRecorrido= "";
                                        String TipoFrecuencia= "";
                                        String Observaciones= "";


                                        if (record.hasProperty("CodigoInterno")) {
                                            // Integer.parseInt throws on a nil ("anyType{}"),
                                            // empty or non-integer value. That aborts the whole
                                            // sync: the catch returns false and the live table is
                                            // kept.
                                            CodigoInterno = Integer.parseInt(record.getProperty("CodigoInterno").toString());
                                        }
                                        if (record.hasProperty("Codigo")) {
                                            Codigo = record.getProperty("Codigo").toString();
                                            // The text "anyType{}" is what an empty element yields
                                            // here, and it is stored as an empty string.
                                            if (Codigo.equals("anyType{}")) {
                                                Codigo = "";
                                            }
                                        }
                                        if (record.hasProperty("Descripcion")) {
                                            Descripcion = record.getProperty("Descripcion").toString();
                                            if (Descripcion.equals("anyType{}")) {
                                                Descripcion = "";
                                            }
                                        }
                                        if (record.hasProperty("CodigoZona")) {
                                            CodigoZona = record.getProperty("CodigoZona").toString();
                                            if (CodigoZona.equals("anyType{}")) {
                                                CodigoZona = "";
                                            }
                                        }
                                        if (record.hasProperty("CodigoArea")) {
                                            CodigoArea = record.getProperty("CodigoArea").toString();
                                            if (CodigoArea.equals("anyType{}")) {
                                                CodigoArea = "";
                                            }
                                        }
                                        if (record.hasProperty("TipoRecorrido")) {
                                            TipoRecorrido = record.getProperty("TipoRecorrido").toString();
                                            if (TipoRecorrido.equals("anyType{}")) {
                                                TipoRecorrido = "";
                                            }
                                        }
                                        if (record.hasProperty("IdIcono")) {
                                            // Same parse rule as CodigoInterno: a nil or
                                            // non-integer IdIcono fails the whole call.
                                            IdIcono = Integer.parseInt(record.getProperty("IdIcono").toString());
                                        }
                                        if (record.hasProperty("TipoFrecuencia")) {
                                            TipoFrecuencia = record.getProperty("TipoFrecuencia").toString();
                                            if (TipoFrecuencia.equals("anyType{}")) {
                                                TipoFrecuencia = "";
                                            }
                                        }
                                        if (record.hasProperty("Frecuencia")) {
                                            Frecuencia = Integer.parseInt(record.getProperty("Frecuencia").toString());
                                        }
                                        if (record.hasProperty("DLunes")) {
                                            if (record.getProperty("DLunes").toString().equals("false")) DLunes = 0;
                                        }
                                        if (record.hasProperty("DMartes")) {
                                            if (record.getProperty("DMartes").toString().equals("false")) DMartes = 0;
                                        }
                                        if (record.hasProperty("DMiercoles")) {
                                            if (record.getProperty("DMiercoles").toString().equals("false")) DMiercoles = 0;
                                        }
                                        if (record.hasProperty("DJueves")) {
                                            if (record.getProperty("DJueves").toString().equals("false")) DJueves = 0;
                                        }
                                        if (record.hasProperty("DViernes")) {
                                            if (record.getProperty("DViernes").toString().equals("false")) DViernes = 0;
                                        }
                                        if (record.hasProperty("DSabado")) {
                                            if (record.getProperty("DSabado").toString().equals("false")) DSabado = 0;
                                        }
                                        if (record.hasProperty("DDomingo")) {
                                            if (record.getProperty("DDomingo").toString().equals("false")) DDomingo = 0;
                                        }
                                        if (record.hasProperty("rowguid")) {
                                            rowguid = record.getProperty("rowguid").toString();
                                            if (rowguid.equals("anyType{}")) {
                                                rowguid = "";
                                            }
                                        }
                                        if (record.hasProperty("Observaciones")) {
                                            Observaciones = record.getProperty("Observaciones").toString();
                                            if (Observaciones.equals("anyType{}")) {
                                                Observaciones = "";
                                            }
                                        }
                                        if (record.hasProperty("ComportamientoFestivos")) {
                                            ComportamientoFestivos = Integer.parseInt(record.getProperty("ComportamientoFestivos").toString());
                                        }

                                        // Rows whose rowguid is empty or "anyType{}" are neither
                                        // inserted nor counted in rlog.
                                        if (!(rowguid.equals(""))) {

                                            // Text values are written as SQL literals with each
                                            // single quote doubled, so a Codigo of R'1 becomes
                                            // 'R''1'. Integers and day flags go in unquoted.
                                            String sqlUpd = "INSERT INTO Tmp_Recorridos (" +
                                                    " CodigoInterno," +
                                                    " Codigo," +
                                                    " Descripcion," +
                                                    " CodigoZona," +
                                                    " CodigoArea, " +
                                                    " TipoRecorrido," +
                                                    " IdIcono," +
                                                    " TipoFrecuencia," +
                                                    " Frecuencia, " +
                                                    " DLunes," +
                                                    " DMartes," +
                                                    " DMiercoles," +
                                                    " DJueves," +
                                                    " DViernes," +
                                                    " DSabado," +
                                                    " DDomingo," +
                                                    " Observaciones," +
                                                    " rowguid," +
                                                    " ComportamientoFestivos" +
                                                    " ) VALUES (" +
                                                    " " + String.valueOf(CodigoInterno) + "," +
                                                    " '" + Codigo.replace("'", "''") + "'," +
                                                    " '" + Descripcion.replace("'", "''") + "'," +
                                                    " '" + CodigoZona.replace("'", "''") + "'," +
                                                    " '" + CodigoArea.replace("'", "''") + "'," +
                                                    " '" + TipoRecorrido.replace("'", "''") + "'," +
                                                    " " + String.valueOf(IdIcono) + "," +
                                                    " '" + TipoFrecuencia.replace("'", "''") + "'," +
                                                    " " +  String.valueOf(Frecuencia) + "," +
                                                    " " +  String.valueOf(DLunes) + "," +
                                                    " " +  String.valueOf(DMartes) + "," +
                                                    " " +  String.valueOf(DMiercoles) + "," +
                                                    " " +  String.valueOf(DJueves) + "," +
                                                    " " +  String.valueOf(DViernes) + "," +
                                                    " " +  String.valueOf(DSabado) + "," +
                                                    " " +  String.valueOf(DDomingo) + "," +
                                                    " '" + Observaciones.replace("'", "''") + "'," +
                                                    " '" + rowguid.replace("'", "''") + "'," +
                                                    " " + String.valueOf(ComportamientoFestivos);

                                            // Closes the VALUES list opened above.
                                            sqlUpd += " ) ";
                                            _app.dbHelp().ExecuteNonQuery(sqlUpd);

                                            // rlog counts only rows actually inserted. It is what
                                            // ActualizarInfoSync receives, not the number of rows
                                            // in the response.
                                            rlog++;

                                        }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The live table is dropped only after every row has been inserted. Any exception
                // in the loop therefore jumps to the catch while the previous Recorridos is still
                // in place. An empty or rowless response still reaches here and replaces
                // Recorridos with an empty table.
                getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Recorridos");
                // After the rename no Tmp_Recorridos remains, so the next call recreates it from
                // sqlRecord.
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Recorridos RENAME TO Recorridos");

                // Recorded after the rename, so the count is only stored when the table was
                // replaced.
                ActualizarInfoSync("Recorridos", rlog);
            }

            // Also reached when no row was inserted, in which case the table is now empty.
            return true;
        } catch (Exception ex) {
            // Tmp_Recorridos may keep the rows inserted before the failure. The DELETE at the
            // start of the next call clears them.
            _app.Log().LogError("Error TablasCache.Actualizar_Recorridos.", ex);
            return false;
        }


    }
    // #endregion
    
    // #region SINCRONIZAR: RecorridosLin
        public synchronized boolean Actualizar_RecorridosLin(SoapObject sync_RecorridosLin) {

        int rlog = 0;

        try {
            if (sync_RecorridosLin == null) {

                // Same null rule as Actualizar_Recorridos, driven by the same
                // Term_SelectFiltroRecorrido parameter.
                return !(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido));

            } else {

                // Creamos una copia vacía de la tabla.
                String sql = _app.dbHelp().sqlRecordLin;
                // Depends on sqlRecordLin containing "IF NOT EXISTS RecorridosLin " with the
                // trailing space. Otherwise the DELETE below fails as in Actualizar_Recorridos.
                sql = sql.replace("IF NOT EXISTS RecorridosLin ",
                        "IF NOT EXISTS Tmp_RecorridosLin ");
                getApp().dbHelp().ExecuteNonQuery(sql);

                // Vaciamos la tabla temporal.
                getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_RecorridosLin ");


                for (int fila = 0; fila < sync_RecorridosLin.getPropertyCount(); fila++) {
                    SoapObject rec = (SoapObject) sync_RecorridosLin.getProperty(fila);
                    if (rec != null) {
                        if (rec.getPropertyCount() > 0) {
                            SoapObject recd0 = (SoapObject) rec.getProperty(0);
                            if (recd0.getPropertyCount() > 0) {
                                for (int rowpos = 0; rowpos < recd0.getPropertyCount(); rowpos++) {

                                    SoapObject record = (SoapObject) recd0.getProperty(rowpos);
                                    if (record != null) {
                                        // A line needs rowguid, CodigoRecorrido and NumLinea, or
                                        // it is skipped and not counted. Orden, TipoPunto and
                                        // CodigoSitio default to 0 when absent.
                                        if (record.hasProperty("rowguid")
                                                && record.hasProperty("CodigoRecorrido")
                                                && record.hasProperty("NumLinea")) {

                                            int CodigoRecorrido = 0;
                                            int NumLinea = 0;
                                            int Orden = 0;
                                            int TipoPunto = 0;
                                            int CodigoSitio = 0;
                                            // Day flags start at 1 and are cleared only by the
                                            // exact text "false".
                                            int DLunes = 1;
                                            int DMartes = 1;
                                            int DMiercoles = 1;
                                            int DJueves = 1;
                                            int DViernes = 1;
                                            int DSabado = 1;
                                            int DDomingo = 1;
                                            String rowguid = "";
                                            String Observaciones = "";

                                            if (record.hasProperty("CodigoRecorrido")) {
                                                // Any of these integer fields holding a nil or
                                                // non-integer value throws and fails the whole sync,
                                                // keeping the old RecorridosLin.
                                                CodigoRecorrido = Integer.parseInt(record.getProperty("CodigoRecorrido").toString());
                                            }
                                            if (record.hasProperty("NumLinea")) {
                                                NumLinea = Integer.parseInt(record.getProperty("NumLinea").toString());
                                            }
                                            if (record.hasProperty("Orden")) {
                                                Orden = Integer.parseInt(record.getProperty("Orden").toString());
                                            }
                                            if (record.hasProperty("TipoPunto")) {
                                                TipoPunto = Integer.parseInt(record.getProperty("TipoPunto").toString());
                                            }
                                            if (record.hasProperty("CodigoSitio")) {
                                                CodigoSitio = Integer.parseInt(record.getProperty("CodigoSitio").toString());
                                            }
                                            if (record.hasProperty("DLunes")) {
                                                if (record.getProperty("DLunes").toString().equals("false")) DLunes = 0;
                                            }
                                            if (record.hasProperty("DMartes")) {
                                                if (record.getProperty("DMartes").toString().equals("false")) DMartes = 0;
                                            }
                                            if (record.hasProperty("DMiercoles")) {
                                                if (record.getProperty("DMiercoles").toString().equals("false")) DMiercoles = 0;
                                            }
                                            if (record.hasProperty("DJueves")) {
                                                if (record.getProperty("DJueves").toString().equals("false")) DJueves = 0;
                                            }
                                            if (record.hasProperty("DViernes")) {
                                                if (record.getProperty("DViernes").toString().equals("false")) DViernes = 0;
                                            }
                                            if (record.hasProperty("DSabado")) {
                                                if (record.getProperty("DSabado").toString().equals("false")) DSabado = 0;
                                            }
                                            if (record.hasProperty("DDomingo")) {
                                                if (record.getProperty("DDomingo").toString().equals("false")) DDomingo = 0;
                                            }
                                            if (record.hasProperty("rowguid")) {
                                                rowguid = record.getProperty("rowguid").toString();
                                                if (rowguid.equals("anyType{}")) {
                                                    rowguid = "";
                                                }
                                            }
                                            if (record.hasProperty("Observaciones")) {
                                                Observaciones = record.getProperty("Observaciones").toString();
                                                if (Observaciones.equals("anyType{}")) {
                                                    Observaciones = "";
                                                }
                                            }

                                            // An empty or "anyType{}" rowguid keeps the line out
                                            // of the table and out of rlog.
                                            if (!(rowguid.equals(""))) {

                                                String sqlUpd = "INSERT INTO Tmp_RecorridosLin (" +
                                                        " CodigoRecorrido," +
                                                        " NumLinea," +
                                                        " Orden," +
                                                        " TipoPunto," +
                                                        " CodigoSitio, " +
                                                        " DLunes," +
                                                        " DMartes," +
                                                        " DMiercoles," +
                                                        " DJueves," +
                                                        " DViernes," +
                                                        " DSabado," +
                                                        " DDomingo," +
                                                        " Observaciones," +
                                                        " rowguid" +
                                                        " ) VALUES (" +
                                                        " " + String.valueOf(CodigoRecorrido) + "," +
                                                        " " + String.valueOf(NumLinea) + "," +
                                                        " " + String.valueOf(Orden) + "," +
                                                        " " + String.valueOf(TipoPunto) + "," +
                                                        " " + String.valueOf(CodigoSitio) + "," +
                                                        " " + String.valueOf(DLunes) + "," +
                                                        " " + String.valueOf(DMartes) + "," +
                                                        " " + String.valueOf(DMiercoles) + "," +
                                                        " " + String.valueOf(DJueves) + "," +
                                                        " " + String.valueOf(DViernes) + "," +
                                                        " " + String.valueOf(DSabado) + "," +
                                                        " " + String.valueOf(DDomingo) + "," +
                                                        " '" + Observaciones.replace("'", "''") + "'," +
                                                        " '" + rowguid.replace("'", "''") + "'";

                                                sqlUpd += " ) ";
                                                _app.dbHelp().ExecuteNonQuery(sqlUpd);

                                                rlog++;

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The old RecorridosLin is dropped only after every line was inserted, so a
                // failure in the loop keeps it. An empty response replaces it with an empty table.
                getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS RecorridosLin");
                // The rename consumes Tmp_RecorridosLin; the next call recreates it.
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_RecorridosLin RENAME TO RecorridosLin");

                ActualizarInfoSync("RecorridosLin", rlog);
            }

            return true;
        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.Actualizar_RecorridosLin.", ex);
            return false;
        }


    }
    // #endregion
    
    // #region SINCRONIZAR: Recorridos_TiposServicios
        public synchronized boolean Actualizar_Recorridos_TiposServicios(SoapObject sync_Recorridos_TiposServicios) {

        int rlog = 0;

        try {
            if (sync_Recorridos_TiposServicios == null) {

                // Same null rule and same parameter as the other two methods.
                return !(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFiltroRecorrido));

            } else {

                // Creamos una copia vacía de la tabla.
                String sql = _app.dbHelp().sqlRecordTipServ;
                // Depends on sqlRecordTipServ containing "IF NOT EXISTS Recorridos_TiposServicios
                // " with the trailing space.
                sql = sql.replace("IF NOT EXISTS Recorridos_TiposServicios ",
                        "IF NOT EXISTS Tmp_Recorridos_TiposServicios ");
                getApp().dbHelp().ExecuteNonQuery(sql);

                // Vaciamos la tabla temporal.
                getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Recorridos_TiposServicios ");


                for (int fila = 0; fila < sync_Recorridos_TiposServicios.getPropertyCount(); fila++) {
                    SoapObject rec = (SoapObject) sync_Recorridos_TiposServicios.getProperty(fila);
                    if (rec != null) {
                        if (rec.getPropertyCount() > 0) {
                            SoapObject recd0 = (SoapObject) rec.getProperty(0);
                            if (recd0.getPropertyCount() > 0) {
                                for (int rowpos = 0; rowpos < recd0.getPropertyCount(); rowpos++) {

                                    SoapObject record = (SoapObject) recd0.getProperty(rowpos);
                                    if (record != null) {
                                        // A row needs rowguid, CodigoRecorrido and
                                        // CodigoTipoServicio; without all three it is skipped and
                                        // not counted.
                                        if (record.hasProperty("rowguid")
                                        && record.hasProperty("CodigoRecorrido")
                                        && record.hasProperty("CodigoTipoServicio")){

                                            int CodigoRecorrido = 0;
                                            int CodigoTipoServicio = 0;
                                            String rowguid = "";

                                            if (record.hasProperty("CodigoRecorrido")) {
                                                // A nil or non-integer code throws and fails the
                                                // call, leaving Recorridos_TiposServicios as it was.
                                                CodigoRecorrido = Integer.parseInt(record.getProperty("CodigoRecorrido").toString());
                                            }
                                            if (record.hasProperty("CodigoTipoServicio")) {
                                                CodigoTipoServicio = Integer.parseInt(record.getProperty("CodigoTipoServicio").toString());
                                            }
                                            if (record.hasProperty("rowguid")) {
                                                rowguid = record.getProperty("rowguid").toString();
                                                if (rowguid.equals("anyType{}")) {
                                                    rowguid = "";
                                                }
                                            }

                                            if (!(rowguid.equals(""))) {

                                                // rowguid is the only text value, so it is the only
                                                // one with quotes doubled.
                                                String sqlUpd = "INSERT INTO Tmp_Recorridos_TiposServicios (" +
                                                        " CodigoRecorrido," +
                                                        " CodigoTipoServicio," +
                                                        " rowguid" +
                                                        " ) VALUES (" +
                                                        " " + String.valueOf(CodigoRecorrido) + "," +
                                                        " " + String.valueOf(CodigoTipoServicio) + "," +
                                                        " '" + rowguid.replace("'", "''") + "'";

                                                sqlUpd += " ) ";
                                                _app.dbHelp().ExecuteNonQuery(sqlUpd);

                                                rlog++;

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Dropping after the loop keeps the old table on failure, while an empty response
                // leaves the table empty.
                getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Recorridos_TiposServicios");
                getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Recorridos_TiposServicios RENAME TO Recorridos_TiposServicios");

                ActualizarInfoSync("Recorridos_TiposServicios", rlog);
            }

            return true;
        } catch (Exception ex) {
            _app.Log().LogError("Error TablasCache.Actualizar_Recorridos_TiposServicios.", ex);
            return false;
        }


    }
    // #endregion

}
