package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Rebuilds local history tables from SOAP responses. Each rebuild fills a Tmp_ table and then
 * swaps it in. The methods are synchronized on this instance, so two rebuilds never share a Tmp_
 * table at the same time.
 */
public class TablasCache {
    private CleanTECApp _app;


    /**
     * Replaces PartesTrabajo_Historico with the records in objeto. Returns false on any error, in
     * which case the old table is kept.
     */
    public synchronized boolean Actualizar_PartesTrabajo_Historico(SoapObject objeto) {
        boolean blnRet = true;

        try {

            // Validamos si carga o no
            if (objeto == null){
                // With no response, the call succeeds only when loading of work parts is turned
                // off. If it is turned on, a missing response counts as a failure.
                return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo);
            }

            // Definición de variables
            String strGuid;

            // Formatadores
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            // This formatter is used only for Fecha values that are exactly 10 characters long.
            // Both formatters are created per call and not shared between calls.
            SimpleDateFormat formatterDay = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);

            // Cambiamos la cadena para crear una tabla temporal
            String sql1 = _app.dbHelp().sqlPartTrabj_Hist;
            // The replace only matches this exact text, including the trailing space. If the
            // CREATE statement in sqlPartTrabj_Hist is worded differently, nothing is replaced,
            // the real table is created instead, and the DELETE on Tmp_ below throws, so the
            // method returns false.
            sql1 = sql1.replace("IF NOT EXISTS PartesTrabajo_Historico ", "IF NOT EXISTS Tmp_PartesTrabajo_Historico ");

            // Creación de la tabla
            getApp().dbHelp().ExecuteNonQuery(sql1);
            // The temp table is created with IF NOT EXISTS, so it may survive a failed earlier run
            // with rows in it. It is emptied so those rows do not mix with this load.
            getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_PartesTrabajo_Historico ");

            // Contador
            int intCnt = 0;

            // Recorremos el objeto
            for (int i = 0; i < objeto.getPropertyCount(); i++) {

                // Objeto del recorrido
                SoapObject objTmp = (SoapObject) (objeto.getProperty(i));

                // Lista de resultados
                if (objTmp != null && objTmp.getPropertyCount() > 0) {
                    // The expected shape is objeto, then each property i, then its first child as
                    // the record list, then each record j. Any property that is not a SoapObject
                    // makes the cast throw, and the whole table update returns false.
                    SoapObject tmp = (SoapObject) (objTmp.getProperty(0));

                    // Registro a registro
                    if (tmp.getPropertyCount() > 0) {

                        // Recorremos los registros
                        for (int j = 0; j < tmp.getPropertyCount(); j++) {

                            SoapObject info = (SoapObject) (tmp.getProperty(j));
                            if (info != null) {
                                // Datos
                                // Solo se procesan los registros con guid
                                if (info.hasProperty("rowguid")) {

                                    // Variables base
                                    String strSerie = "";
                                    int intNumero = 0;
                                    // Dates missing from the record keep the FechaVacia value and
                                    // are still written through the formatter.
                                    Date datFecha = new FechaVacia().getDate();
                                    Date datHoraIni = new FechaVacia().getDate();
                                    Date datHoraFin = new FechaVacia().getDate();
                                    String strCodZona = "";
                                    int intCodTurno = 0;
                                    int intCodemple = 0;
                                    String strObserv = "";
                                    strGuid = "";
                                    int intFinal = 0;
                                    Date datHoraEnt = new FechaVacia().getDate();
                                    Date datHoraSal = new FechaVacia().getDate();
                                    String strArea = "";
                                    String blnFirma = "";

                                    // Serie
                                    if (info.hasProperty("Serie")) {
                                        strSerie = info.getProperty("Serie").toString();
                                        // ksoap2 prints an empty element as the text anyType{}. It
                                        // is stored as an empty string instead.
                                        if (strSerie.equals("anyType{}")){
                                            strSerie = "";
                                        }
                                    }

                                    // Número
                                    if (info.hasProperty("Numero")) {
                                        // parseInt throws on anyType{} or empty text. One bad
                                        // number aborts the whole table update and returns false.
                                        intNumero = Integer.parseInt(info.getProperty("Numero").toString());
                                    }

                                    // Fecha
                                    if (info.hasProperty("Fecha")) {

                                        // A 10-character value is taken as date only (yyyy-MM-dd).
                                        // Anything longer is treated as a timestamp: a value such
                                        // as yyyy-MM-ddTHH:mm:ss.fff+hh:mm is cut to its first 19
                                        // characters, and the T becomes a space. A value shorter
                                        // than 19 characters that is not exactly 10 makes
                                        // substring throw, which aborts the whole update.
                                        if(info.getProperty("Fecha").toString().length() == 10) {
                                            datFecha = formatterDay.parse(info.getProperty("Fecha").toString());
                                        } else {
                                            datFecha = formatter.parse(
                                                    info.getProperty("Fecha").toString().substring(0, 19).replace("T", " "));
                                        }
                                    }

                                    // Inicio
                                    if (info.hasProperty("HoraInicio")) {
                                        // The value is cut to 19 characters, yyyy-MM-ddTHH:mm:ss,
                                        // and T is replaced by a space to match the formatter. A
                                        // shorter value, such as anyType{}, throws and aborts the
                                        // whole update.
                                        datHoraIni = formatter.parse(info.getProperty("HoraInicio").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // Fin
                                    if (info.hasProperty("HoraFin")) {
                                        datHoraFin = formatter.parse(info.getProperty("HoraFin").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // Cód. Zona
                                    if (info.hasProperty("CodigoZona")) {
                                        strCodZona = info.getProperty("CodigoZona").toString();
                                        if (strCodZona.equals("anyType{}")){
                                            strCodZona = "";
                                        }
                                    }

                                    // Cód. Turno
                                    if (info.hasProperty("CodigoTurno")) {
                                        intCodTurno = Integer.parseInt(info.getProperty("CodigoTurno").toString());
                                    }

                                    // Cód. Empleado
                                    if (info.hasProperty("CodigoEmpleado")) {
                                        intCodemple = Integer.parseInt(info.getProperty("CodigoEmpleado").toString());
                                    }

                                    // Observaciones
                                    if (info.hasProperty("Observaciones")) {
                                        strObserv = info.getProperty("Observaciones").toString();
                                        if (strObserv.equals("anyType{}")){
                                            strObserv = "";
                                        }
                                    }

                                    // RowGuid
                                    if (info.hasProperty("rowguid")) {
                                        strGuid = info.getProperty("rowguid").toString();
                                        if (strGuid.equals("anyType{}")){
                                            strGuid = "";
                                        }
                                    }

                                    // Área
                                    if (info.hasProperty("Area")) {
                                        strArea = info.getProperty("Area").toString();
                                        if (strArea.equals("anyType{}")){
                                            strArea = "";
                                        }
                                    }

                                    // Finalizado
                                    if (info.hasProperty("Finalizado")) {
                                        // The value is stored as 1 only for the exact lowercase
                                        // text "true". Any other value, including anyType{}, stays
                                        // 0.
                                        if (info.getProperty("Finalizado").toString().equals("true")) {
                                            intFinal = 1;
                                        }
                                    }

                                    // HoraEntrada
                                    if (info.hasProperty("HoraEntrada")) {
                                        datHoraEnt = formatter.parse(info.getProperty("HoraEntrada").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // HoraSalida
                                    if (info.hasProperty("HoraSalida")) {
                                        datHoraSal = formatter.parse(info.getProperty("HoraSalida").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // Firma
                                    if (info.hasProperty("Firma")) {
                                        blnFirma = info.getProperty("Firma").toString();
                                        if (blnFirma.equals("anyType{}")){
                                            blnFirma = "";
                                        }
                                    }

                                    // IdParte
                                    int intIdParte = 0;
                                    // This links the history row to the local part with the same
                                    // rowguid. When there is no local match, PDA_IdParte is stored
                                    // as 0.
                                    if (!strGuid.equals("")) {

                                        // Búsqueda
                                        String strSql = "SELECT IdParte FROM PDA_PartesTrabajo WHERE rowguid = '" + strGuid.replace("'", "''") + "' ";

                                        // A null result means no local part has this rowguid, and
                                        // intIdParte then stays 0.
                                        Integer temp = _app.dbHelp().ExecuteScalar_Int(strSql);

                                        if (temp != null) {
                                            intIdParte = temp;
                                        }
                                    }

                                    // Insertamos solo si hay guid
                                    if (!strGuid.equals("")) {
                                        // The column list and the value list are built separately.
                                        // Their order must match one for one, ending with RowGuid,
                                        // Firma and PDA_IdParte.
                                        String strSql = "INSERT INTO Tmp_PartesTrabajo_Historico ( " +
                                                " Serie, " +
                                                " Numero, " +
                                                " Fecha, " +
                                                " HoraInicio, " +
                                                " HoraFin, " +
                                                " CodigoZona, " +
                                                " CodigoTurno, " +
                                                " CodigoEmpleado, " +
                                                " Observaciones, " +
                                                " Finalizado, " +
                                                " HoraEntrada, " +
                                                " HoraSalida, " +
                                                " Area, " +
                                                " RowGuid, " +
                                                " Firma, " +
                                                " PDA_IdParte " +
                                                " ) VALUES ( " +
                                                " '" + strSerie.replace("'", "''") + "', " +
                                                " " + String.valueOf(intNumero) + ", " +
                                                " '" + formatter.format(datFecha) + "', " +
                                                " '" + formatter.format(datHoraIni) + "', " +
                                                " '" + formatter.format(datHoraFin) + "', " +
                                                " '" + strCodZona.replace("'", "''") + "', " +
                                                String.valueOf(intCodTurno) + ", " +
                                                String.valueOf(intCodemple) + ", " +
                                                " '" + strObserv.replace("'", "''") + "', " +
                                                String.valueOf(intFinal) + ", " +
                                                " '" + formatter.format(datHoraEnt) + "', " +
                                                " '" + formatter.format(datHoraSal) + "', " +
                                                " '" + strArea.replace("'", "''") + "', " +
                                                " '" + strGuid.replace("'", "''") + "' ";

                                        // Firma
                                        if (blnFirma.equals("")) {
                                            strSql += " , NULL ";
                                        } else {
                                            // This is the only ? placeholder in the statement, so
                                            // the parameter list below holds exactly one value,
                                            // the decoded signature bytes. Every other value is
                                            // written inline.
                                            strSql += " , " + " ? ";
                                        }


                                        strSql += " , " + String.valueOf(intIdParte);


                                        strSql += " ) ";

                                        // This must test the same condition as the placeholder
                                        // choice above. Otherwise the number of ? marks and the
                                        // number of parameters would differ.
                                        if (!blnFirma.equals("")) {
                                            List blnParams = new ArrayList<>();
                                            // The signature arrives as Base64 text and is stored
                                            // as bytes. A decode failure lands in the catch and
                                            // aborts the update.
                                            byte[] tmpBlob = _app.DecodeBase64(blnFirma);
                                            blnParams.add(tmpBlob);

                                            _app.dbHelp().ExecuteNonQuery(strSql, blnParams);

                                        }else {
                                            _app.dbHelp().ExecuteNonQuery(strSql);
                                        }

                                        // The counter covers only rows actually inserted, not
                                        // records skipped for an empty guid.
                                        intCnt++;
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Reemplazamos las tablas
            getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS PartesTrabajo_Historico");
            // The old table is dropped only after every record has been loaded, so any earlier
            // exception leaves the previous history intact. The drop must come before the rename,
            // because SQLite refuses to rename onto an existing table name.
            getApp().dbHelp().ExecuteNonQuery(
                    "ALTER TABLE Tmp_PartesTrabajo_Historico RENAME TO PartesTrabajo_Historico");

            // Actualizamos la info de sync.
            ActualizarInfoSync("PartesTrabajo_Historico", intCnt);

        } catch (Exception ex) {
            // Any exception leaves the current history table untouched. Partial rows stay in the
            // Tmp_ table until the next run empties it.
            blnRet = false;
            _app.Log().LogError("Error TablasCache.Actualizar_PartesTrabajo_Historico.", ex);
        }

        return blnRet;
    }

    /**
     * Replaces PartesTrabajo_Servicios_Historico with the records in objeto. Returns false on any
     * error, in which case the old table is kept.
     */
    public synchronized boolean Actualizar_PartesTrabajo_Servicios_Historico(SoapObject objeto) {
        boolean blnRet = true;

        try {

            // Validamos si carga o no
            if (objeto == null){
                // With no response, the call succeeds only when loading of work parts is turned
                // off.
                return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo);
            }

            // Definición de variables
            String strGuid;

            // Formatadores
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            // Cambiamos la cadena para crear una tabla temporal
            String sql1 = _app.dbHelp().sqlPartTrabj_Serv_Hist;
            // The replace only matches this exact text, including the trailing space. If it
            // misses, the DELETE on the Tmp_ table below throws and the method returns false.
            sql1 = sql1.replace("IF NOT EXISTS PartesTrabajo_Servicios_Historico ",
                    "IF NOT EXISTS Tmp_PartesTrabajo_Servicios_Historico ");

            // Creación de la tabla
            getApp().dbHelp().ExecuteNonQuery(sql1);
            // Empties rows left in the temp table by an earlier run that failed before the rename.
            getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_PartesTrabajo_Servicios_Historico ");

            // Contador
            int intCnt = 0;

            // Recorremos el objeto
            for (int i = 0; i < objeto.getPropertyCount(); i++) {

                // Objeto del recorrido
                SoapObject objTmp = (SoapObject) (objeto.getProperty(i));

                // Lista de resultados
                if (objTmp != null && objTmp.getPropertyCount() > 0) {
                    // Only the first child of each property is read as the record list. A
                    // non-SoapObject value makes the cast throw and aborts the whole update.
                    SoapObject tmp = (SoapObject) (objTmp.getProperty(0));

                    // Registro a registro
                    if (tmp.getPropertyCount() > 0) {

                        // Recorremos los registros
                        for (int j = 0; j < tmp.getPropertyCount(); j++) {

                            SoapObject info = (SoapObject) (tmp.getProperty(j));
                            if (info != null) {
                                // Datos
                                // Solo se procesan los registros con guid
                                if (info.hasProperty("rowguid")) {

                                    // Variables base
                                    String strSerie = "";
                                    int intNumero = 0;
                                    int intNumLin = 0;
                                    Date datHoraEnt = new FechaVacia().getDate();
                                    Date datHoraSal = new FechaVacia().getDate();
                                    int intMotEnt = 0;
                                    int intMotSal = 0;
                                    String strCodZona = "";
                                    int intCodemple = 0;
                                    int intCodVehiculo = 0;
                                    int intCodRecorrido = 0;
                                    int intCodSitioEnt = 0;
                                    int intTipoServ = 0;
                                    int intTipoServSal = 0;
                                    String strObserv = "";
                                    strGuid = "";
                                    String strArea = "";
                                    int intCodSitioSal = 0;

                                    // Serie
                                    if (info.hasProperty("Serie")) {
                                        strSerie = info.getProperty("Serie").toString();
                                        if (strSerie.equals("anyType{}")){
                                            strSerie = "";
                                        }
                                    }

                                    // Número
                                    if (info.hasProperty("Numero")) {
                                        // parseInt throws on anyType{} or empty text. One bad
                                        // number aborts the whole table update.
                                        intNumero = Integer.parseInt(info.getProperty("Numero").toString());
                                    }

                                    // Número de línea
                                    if (info.hasProperty("NumeroLinea")) {
                                        intNumLin = Integer.parseInt(info.getProperty("NumeroLinea").toString());
                                    }

                                    // Entrada
                                    if (info.hasProperty("HoraEntrada")) {
                                        // The value is cut to 19 characters with T replaced by a
                                        // space. A shorter value throws and aborts the whole
                                        // update.
                                        datHoraEnt = formatter.parse(
                                                info.getProperty("HoraEntrada").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // Salida
                                    if (info.hasProperty("HoraSalida")) {
                                        datHoraSal = formatter.parse(
                                                info.getProperty("HoraSalida").toString().substring(0, 19).replace("T", " "));
                                    }

                                    // Mot. Entrada
                                    if (info.hasProperty("MotivoEntrada")) {
                                        intMotEnt = Integer.parseInt(info.getProperty("MotivoEntrada").toString());
                                    }

                                    // Mot. Salida
                                    if (info.hasProperty("MotivoSalida")) {
                                        intMotSal = Integer.parseInt(info.getProperty("MotivoSalida").toString());
                                    }

                                    // Cód. Zona
                                    if (info.hasProperty("CodigoZona")) {
                                        strCodZona = info.getProperty("CodigoZona").toString();
                                        if (strCodZona.equals("anyType{}")){
                                            strCodZona = "";
                                        }
                                    }

                                    // Cód. Empleado
                                    if (info.hasProperty("CodigoEmpleado")) {
                                        intCodemple = Integer.parseInt(info.getProperty("CodigoEmpleado").toString());
                                    }

                                    // Vehículo
                                    if (info.hasProperty("CodigoVehiculo")) {
                                        intCodVehiculo = Integer.parseInt(info.getProperty("CodigoVehiculo").toString());
                                    }

                                    // Recorrido
                                    if (info.hasProperty("CodigoRecorrido")) {
                                        intCodRecorrido = Integer.parseInt(info.getProperty("CodigoRecorrido").toString());
                                    }

                                    // Sitio Entrada
                                    if (info.hasProperty("CodigoSitio")) {
                                        intCodSitioEnt = Integer.parseInt(info.getProperty("CodigoSitio").toString());
                                    }

                                    // Tipo Servicio
                                    if (info.hasProperty("TipoServicio")) {
                                        intTipoServ = Integer.parseInt(info.getProperty("TipoServicio").toString());
                                    }

                                    // Tipo Servicio Salida
                                    if (info.hasProperty("TipoServicio_Salida")) {
                                        intTipoServSal = Integer.parseInt(info.getProperty("TipoServicio_Salida").toString());
                                    }

                                    // Observaciones
                                    if (info.hasProperty("Observaciones")) {
                                        strObserv = info.getProperty("Observaciones").toString();
                                        if (strObserv.equals("anyType{}")){
                                            strObserv = "";
                                        }
                                    }

                                    // RowGuid
                                    if (info.hasProperty("rowguid")) {
                                        strGuid = info.getProperty("rowguid").toString();
                                        if (strGuid.equals("anyType{}")){
                                            strGuid = "";
                                        }
                                    }

                                    // Área
                                    if (info.hasProperty("Area")) {
                                        strArea = info.getProperty("Area").toString();
                                        if (strArea.equals("anyType{}")){
                                            strArea = "";
                                        }
                                    }

                                    // Cód. Sitio salida
                                    if (info.hasProperty("CodigoSitio_Salida")) {
                                        intCodSitioSal = Integer.parseInt(info.getProperty("CodigoSitio_Salida").toString());
                                    }

                                    // IdParte y NumeroLinea
                                    int intIdParte = 0;
                                    int intRecId = 0;
                                    if (!strGuid.equals("")) {

                                        // Búsqueda
                                        String strSql = "SELECT IdParte, NumeroLinea FROM PDA_PartesTrabajo_Servicios WHERE rowguid = '" + strGuid.replace("'", "''") + "' ";

                                        // A null row means no local line matches, and both PDA_
                                        // columns are stored as 0.
                                        rowTable pdpTrabajo = _app.dbHelp().ExecuteDataRow(strSql);
                                        if (pdpTrabajo != null) {
                                            intIdParte = pdpTrabajo.getInt("IdParte");
                                            intRecId = pdpTrabajo.getInt("NumeroLinea");
                                        }
                                    }

                                    // Insertamos solo si hay guid
                                    if (!strGuid.equals("")) {
                                        // The column order must match the value order below. Note
                                        // that CodigoSitio takes intCodSitioEnt.
                                        String strSql = "INSERT INTO Tmp_PartesTrabajo_Servicios_Historico ( " +
                                                " Serie, " +
                                                " Numero, " +
                                                " NumeroLinea, " +
                                                " HoraEntrada, " +
                                                " HoraSalida, " +
                                                " MotivoEntrada, " +
                                                " MotivoSalida, " +
                                                " CodigoEmpleado, " +
                                                " CodigoVehiculo, " +
                                                " CodigoSitio, " +
                                                " CodigoSitio_Salida, " +
                                                " CodigoRecorrido, " +
                                                " CodigoZona, " +
                                                " TipoServicio, " +
                                                " TipoServicio_Salida, " +
                                                " Observaciones, " +
                                                " Area, " +
                                                " RowGuid, " +
                                                " PDA_IdParte, " +
                                                " PDA_NumeroLinea " +
                                                " ) VALUES ( " +
                                                " '" + strSerie.replace("'", "''") + "', " +
                                                " " + String.valueOf(intNumero) + ", " +
                                                " " + String.valueOf(intNumLin) + ", " +
                                                " '" + formatter.format(datHoraEnt) + "', " +
                                                " '" + formatter.format(datHoraSal) + "', " +
                                                String.valueOf(intMotEnt) + ", " +
                                                String.valueOf(intMotSal) + ", " +
                                                String.valueOf(intCodemple) + ", " +
                                                String.valueOf(intCodVehiculo) + ", " +
                                                String.valueOf(intCodSitioEnt) + ", " +
                                                String.valueOf(intCodSitioSal) + ", " +
                                                String.valueOf(intCodRecorrido) + ", " +
                                                " '" + strCodZona.replace("'", "''") + "', " +
                                                String.valueOf(intTipoServ) + ", " +
                                                String.valueOf(intTipoServSal) + ", " +
                                                " '" + strObserv.replace("'", "''") + "', " +
                                                " '" + strArea.replace("'", "''") + "', " +
                                                " '" + strGuid.replace("'", "''") + "' ";

                                        strSql += " , " + String.valueOf(intIdParte);
                                        strSql += " , " + String.valueOf(intRecId);


                                        strSql += " ) ";

                                        _app.dbHelp().ExecuteNonQuery(strSql);

                                        intCnt++;
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Reemplazamos las tablas
            getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS PartesTrabajo_Servicios_Historico");
            // The drop comes before the rename because SQLite will not rename onto an existing
            // table. Both run only after all records loaded without an exception.
            getApp().dbHelp().ExecuteNonQuery(
                    "ALTER TABLE Tmp_PartesTrabajo_Servicios_Historico RENAME TO PartesTrabajo_Servicios_Historico");

            // Actualizamos la info de sync.
            ActualizarInfoSync("PartesTrabajo_Servicios_Historico", intCnt);

        } catch (Exception ex) {
            // Any exception leaves the current history table untouched. Partial rows stay in the
            // Tmp_ table until the next run.
            blnRet = false;
            _app.Log().LogError("Error TablasCache.Actualizar_PartesTrabajo_Servicios_Historico.", ex);
        }

        return blnRet;
    }

    /**
     * Replaces PartesTrabajo_Inasistencias_Historico with the records in objeto. Returns false on
     * any error, in which case the old table is kept. This table has no date columns, so no
     * formatter is needed.
     */
    public synchronized boolean Actualizar_PartesTrabajo_Inasistencias_Historico(SoapObject objeto) {
        boolean blnRet = true;

        try {

            // Validamos si carga o no
            if (objeto == null){
                // With no response, the call succeeds only when loading of work parts is turned
                // off.
                return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPartesTrabajo);
            }

            // Definición de variables
            String strGuid;

            // Cambiamos la cadena para crear una tabla temporal
            String sql1 = _app.dbHelp().sqlPartTrabj_Inast_Hist;
            // The replace only matches this exact text, including the trailing space. If it
            // misses, the DELETE on the Tmp_ table below throws and the method returns false.
            sql1 = sql1.replace("IF NOT EXISTS PartesTrabajo_Inasistencias_Historico ", "IF NOT EXISTS Tmp_PartesTrabajo_Inasistencias_Historico ");

            // Creación de la tabla
            getApp().dbHelp().ExecuteNonQuery(sql1);
            // Empties rows left in the temp table by an earlier run that failed before the rename.
            getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_PartesTrabajo_Inasistencias_Historico ");

            // Contador
            int intCnt = 0;

            // Recorremos el objeto
            for (int i = 0; i < objeto.getPropertyCount(); i++) {

                // Objeto del recorrido
                SoapObject objTmp = (SoapObject) (objeto.getProperty(i));

                // Lista de resultados
                if (objTmp != null && objTmp.getPropertyCount() > 0) {
                    // Only the first child of each property is read as the record list. A
                    // non-SoapObject value makes the cast throw and aborts the whole update.
                    SoapObject tmp = (SoapObject) (objTmp.getProperty(0));

                    // Registro a registro
                    if (tmp.getPropertyCount() > 0) {

                        // Recorremos los registros
                        for (int j = 0; j < tmp.getPropertyCount(); j++) {

                            SoapObject info = (SoapObject) (tmp.getProperty(j));
                            if (info != null) {
                                // Datos
                                // Solo se procesan los registros con guid
                                if (info.hasProperty("rowguid")) {

                                    // Variables base
                                    String strSerie = "";
                                    int intNumero = 0;
                                    int intNumLin = 0;
                                    int intMotEnt = 0;
                                    int intcodEmple = 0;
                                    String strObserv = "";
                                    strGuid = "";
                                    String strArea = "";
                                    // Kept as the text "0" or "1" because it is written unquoted
                                    // into the SQL.
                                    String blnParcial = "0";
                                    double dblHoras = 0;

                                    // Serie
                                    if (info.hasProperty("Serie")) {
                                        strSerie = info.getProperty("Serie").toString();
                                        if (strSerie.equals("anyType{}")){
                                            strSerie = "";
                                        }
                                    }

                                    // Número
                                    if (info.hasProperty("Numero")) {
                                        // parseInt throws on anyType{} or empty text. One bad
                                        // number aborts the whole table update.
                                        intNumero = Integer.parseInt(info.getProperty("Numero").toString());
                                    }

                                    // Número de línea
                                    if (info.hasProperty("NumeroLinea")) {
                                        intNumLin = Integer.parseInt(info.getProperty("NumeroLinea").toString());
                                    }

                                    // Motivo
                                    if (info.hasProperty("Motivo")) {
                                        intMotEnt = Integer.parseInt(info.getProperty("Motivo").toString());
                                    }

                                    // Cód. Empleado
                                    if (info.hasProperty("CodigoEmpleado")) {
                                        intcodEmple = Integer.parseInt(info.getProperty("CodigoEmpleado").toString());
                                    }

                                    // Observaciones
                                    if (info.hasProperty("Observaciones")) {
                                        strObserv = info.getProperty("Observaciones").toString();
                                        if (strObserv.equals("anyType{}")){
                                            strObserv = "";
                                        }
                                    }

                                    // RowGuid
                                    if (info.hasProperty("rowguid")) {
                                        strGuid = info.getProperty("rowguid").toString();
                                        if (strGuid.equals("anyType{}")){
                                            strGuid = "";
                                        }
                                    }

                                    // Área
                                    if (info.hasProperty("Area")) {
                                        strArea = info.getProperty("Area").toString();
                                        if (strArea.equals("anyType{}")){
                                            strArea = "";
                                        }
                                    }

                                    // Parcial
                                    if (info.hasProperty("Parcial")) {
                                        // Only the exact lowercase text "true" marks the absence
                                        // as partial.
                                        if(info.getProperty("Parcial").toString().equals("true")){
                                            blnParcial = "1";
                                        }
                                    }

                                    // Horas
                                    if (info.hasProperty("Horas")) {
                                        // parseDouble always expects a dot as decimal separator,
                                        // whatever the device locale. Malformed text throws and
                                        // aborts the whole update.
                                        dblHoras = Double.parseDouble(info.getProperty("Horas").toString());
                                    }

                                    // IdParte y NumeroLinea
                                    int intIdParte = 0;
                                    int intRecId = 0;
                                    if (!strGuid.equals("")) {

                                        // Búsqueda
                                        String strSql = "SELECT IdParte, NumeroLinea FROM PDA_PartesTrabajo_Inasistencias WHERE rowguid = '" + strGuid.replace("'", "''") + "' ";

                                        // A null row means no local line matches, and both PDA_
                                        // columns are stored as 0.
                                        rowTable pdpTrabajo = _app.dbHelp().ExecuteDataRow(strSql);
                                        if (pdpTrabajo != null) {
                                            intIdParte = pdpTrabajo.getInt("IdParte");
                                            intRecId = pdpTrabajo.getInt("NumeroLinea");
                                        }
                                    }

                                    // Insertamos solo si hay guid
                                    if (!strGuid.equals("")) {
                                        // The column order must match the value order, including
                                        // the last four values appended after RowGuid.
                                        String strSql = "INSERT INTO Tmp_PartesTrabajo_Inasistencias_Historico ( " +
                                                " Serie, " +
                                                " Numero, " +
                                                " NumeroLinea, " +
                                                " Motivo, " +
                                                " CodigoEmpleado, " +
                                                " Observaciones, " +
                                                " Area, " +
                                                " RowGuid, " +
                                                " PDA_IdParte, " +
                                                " PDA_NumeroLinea, " +
                                                " Parcial, " +
                                                " Horas " +
                                                " ) VALUES ( " +
                                                " '" + strSerie.replace("'", "''") + "', " +
                                                " " + String.valueOf(intNumero) + ", " +
                                                " " + String.valueOf(intNumLin) + ", " +
                                                String.valueOf(intMotEnt) + ", " +
                                                String.valueOf(intcodEmple) + ", " +
                                                " '" + strObserv.replace("'", "''") + "', " +
                                                " '" + strArea.replace("'", "''") + "', " +
                                                " '" + strGuid.replace("'", "''") + "' ";

                                        strSql += " , " + String.valueOf(intIdParte);
                                        strSql += " , " + String.valueOf(intRecId);

                                        strSql += " , " + blnParcial;
                                        // String.valueOf always prints a double with a dot. For
                                        // example, 7.5 gives "7.5" and a whole 8 gives "8.0", and
                                        // both are valid SQL numbers.
                                        strSql += " , " + String.valueOf(dblHoras).replace(",", ".");

                                        strSql += " ) ";

                                        _app.dbHelp().ExecuteNonQuery(strSql);

                                        intCnt++;
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Reemplazamos las tablas
            getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS PartesTrabajo_Inasistencias_Historico");
            // The drop comes before the rename because SQLite will not rename onto an existing
            // table. Both run only after all records loaded without an exception.
            getApp().dbHelp().ExecuteNonQuery(
                    "ALTER TABLE Tmp_PartesTrabajo_Inasistencias_Historico RENAME TO PartesTrabajo_Inasistencias_Historico");

            // Actualizamos la info de sync.
            ActualizarInfoSync("PartesTrabajo_Inasistencias_Historico", intCnt);

        } catch (Exception ex) {
            // Any exception leaves the current history table untouched. Partial rows stay in the
            // Tmp_ table until the next run.
            blnRet = false;
            _app.Log().LogError("Error TablasCache.Actualizar_PartesTrabajo_Inasistencias_Historico.", ex);
        }

        return blnRet;
    }

}
