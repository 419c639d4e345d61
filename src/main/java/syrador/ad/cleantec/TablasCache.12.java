package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

public class TablasCache {
    private CleanTECApp _app;


    /**
     * CargaManual = true inserts straight into Sitios_Codigos, skipping existing IdSitio/Codigo
     * pairs and stamping DescargaManual. false rebuilds the table in Tmp_Sitios_Codigos and swaps
     * it in. Returns false on null input or on any exception.
     */
    public synchronized boolean ActualizarSitiosCodigos(SoapObject xmlMainNode, boolean CargaManual) {

        //region *** Variables ***
        boolean boReturn = false;
        String sql = "";
        String sqlTable = "";
        int iReg = 0;
        int iIdSitio = 0;
        String sCodigo = "";
        int iTipoServicio = 0;
        //endregion


        if ( xmlMainNode == null ) { return false; }


        try {

            //region *** Crear/Verificar la Tabla con el query "CREATE TABLE IF NOT EXISTS ***

            sql = _app.dbHelp().sqlSitiosCodigos;
            _app.dbHelp().ExecuteNonQuery(sql);

            // The temporary table is built from the same CREATE text. This only works while
            // sqlSitiosCodigos contains exactly "IF NOT EXISTS Sitios_Codigos " with the trailing
            // space; otherwise no Tmp table is created and the DELETE below throws.
            sqlTable = sql.replace("IF NOT EXISTS Sitios_Codigos ", "IF NOT EXISTS Tmp_Sitios_Codigos ");
            _app.dbHelp().ExecuteNonQuery(sqlTable);
            // Clears rows left by an earlier run that failed before the rename, so a full load
            // starts empty.
            sql = "DELETE FROM Tmp_Sitios_Codigos ";
            _app.dbHelp().ExecuteNonQuery(sql);

            //endregion


            //region *** Verificar si la Tabla No Existe ***

            boolean tabExite = false;
            try {
                sql = " select DISTINCT tbl_name from sqlite_master where tbl_name = 'Sitios_Codigos' ";
                Object oReg = _app.dbHelp().ExecuteScalar_Int(sql);
                tabExite = oReg == null;
            } catch (Exception ex) {}

            //endregion


            if (CargaManual) { iReg = _app.dbHelp().ExecuteScalar_Int( " SELECT COUNT(*) FROM Sitios_Codigos " ); }


            //region *** Obtener los Datos del WS desde la Respuesta Soap ***

            int i = 0;
            while ( i < xmlMainNode.getPropertyCount()) {

                 SoapObject xmlNode = ((SoapObject) xmlMainNode.getProperty(i));

                 SoapObject xmlSubNode = null;

                 List<rowTable> dtSitiosCode = null;

                 //region *** xmlNode > xmlSubNode ***
                 if ( xmlNode != null && xmlNode.getPropertyCount() > 0 ) {
                     // Only the first child of each node is read; its children are the data rows.
                     xmlSubNode = ((SoapObject) xmlNode.getProperty(0));

                    // Las filas de datos cuelgan del primer subnodo ***
                    if ( xmlSubNode.getPropertyCount() > 0 ) {


                        for ( int r = 0; r < xmlSubNode.getPropertyCount(); r++ ) {

                            //region > Obtengo los Datos desde el Nodo o Fila del Message ***

                            SoapObject row = (SoapObject) xmlSubNode.getProperty(r);
                            if( row == null || !row.hasProperty("IdSitio") ) {
                                continue;
                            }

                            iIdSitio = 0;
                            // parseInt throws on empty or non-numeric text. That aborts the whole
                            // load into the catch block, where a full load drops Tmp and leaves
                            // Sitios_Codigos as it was before the swap.
                            if ( row.hasProperty("IdSitio") ) { iIdSitio = Integer.parseInt(row.getProperty("IdSitio").toString()); }

                            sCodigo = "";
                            if ( row.hasProperty("Codigo") ) {

                                sCodigo = row.getProperty("Codigo").toString();
                                // ksoap2 renders an empty or nil element as the text "anyType{}",
                                // so it is treated as an empty code.
                                if ( sCodigo.equals("anyType{}") ) { sCodigo = ""; }
                            }

                            iTipoServicio = 0;
                            // Unlike IdSitio, an empty TipoServicio is accepted and stored as 0.
                            if ( row.hasProperty("TipoServicio") && !row.getProperty("TipoServicio").toString().equals("") ) {
                                iTipoServicio = Integer.parseInt(row.getProperty("TipoServicio").toString());
                            }

                            //endregion


                            //region > Verificar si el Código de Sitio No Existe ***

                            if ( CargaManual ) {

                                sql = " SELECT IdSitio FROM Sitios_Codigos WHERE IdSitio = " + String.valueOf(iIdSitio) + " AND Codigo = '" + sCodigo.replace("'", "''") + "' ";
                                Object oSitio = _app.dbHelp().ExecuteScalar_Int(sql);

                                // Same IdSitio and Codigo already present: the row is skipped and
                                // not counted.
                                if ( oSitio != null ) { continue; }
                            }

                            //endregion


                            // Insertar la Fila actual en la Tabla SQL ***
                            sql = "";
                            sql = sql + ( CargaManual ? " INSERT INTO Sitios_Codigos ( " : " INSERT INTO Tmp_Sitios_Codigos ( " );
                            sql = sql + " IdSitio, Codigo, Traspasado, TipoServicio ";

                            if ( CargaManual ) { sql = sql + " , DescargaManual "; }

                            sql = sql + " ) VALUES ( ";
                            sql = sql + " " + String.valueOf(iIdSitio) + ", ";
                            sql = sql + " '" + sCodigo.replace("'", "''") + "',";
                            // Rows from the service get Traspasado NULL. The copy at 145 filters
                            // on Traspasado = 0, and NULL never equals 0, so those rows are not
                            // copied back.
                            sql = sql + " NULL, ";
                            sql = sql + " " + String.valueOf(iTipoServicio) + " ";

                            if ( CargaManual ) { sql = sql + " , DateTime('now') "; }

                            sql = sql + " ) ";

                            _app.dbHelp().ExecuteNonQuery(sql);

                            iReg++;
                        }


                        //region *** Copiar Todos los Datos desde la real a la Temporal ***

                        if ( !tabExite && !CargaManual ) {

                            dtSitiosCode = _app.dbHelp().ExecuteDataRows("SELECT IdSitio, Codigo, TipoServicio  FROM Sitios_Codigos WHERE Traspasado = 0 ");
                            if ( dtSitiosCode != null ) {
                                for (rowTable row : dtSitiosCode ) {

                                    iTipoServicio = 0;
                                    if ( !row.getString("TipoServicio").equals("") ) { iTipoServicio = row.getInt("TipoServicio"); }

                                    sql = " SELECT IdSitio FROM Tmp_Sitios_Codigos  WHERE IdSitio = " + row.getString("IdSitio");
                                    sql = sql + "\tAND Codigo = '" + row.getString("Codigo").replace("'", "''") + "' ";

                                    Object oReg = _app.dbHelp().ExecuteScalar_Int(sql);
                                    if (oReg == null) {

                                        sql = " INSERT INTO Tmp_Sitios_Codigos";
                                        sql = sql + " (  IdSitio, Codigo, Traspasado, TipoServicio  )";
                                        sql = sql + " VALUES ( ";
                                        sql = sql + " " + row.getString("IdSitio") + ",";
                                        sql = sql + "  '" + row.getString("Codigo").replace("'", "''") + "',";
                                        sql = sql + " 0, ";
                                        sql = sql + " " + String.valueOf(iTipoServicio) + " ";
                                        sql = sql + " ) ";

                                        _app.dbHelp().ExecuteNonQuery(sql);
                                    }
                                }
                            }
                        }

                        //endregion

                    }
                 }

                i++;
            }

            //endregion



            //region *** Recuperar los Registros de Descarga Manual de los últimos 15 días ***

            if ( !CargaManual ) {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                Date dtFecha = new Date();

                // 1000*60*60*24*15 = 1,296,000,000 ms (15 days), computed as int before the cast.
                // Int tops out at 2,147,483,647, so a span of 25 days or more would overflow
                // before widening to long.
                Long Tiempo30Dias =  (long) (1000 * 60 * 60 * 24 * 15); // 15 Días
                Date dtFecha30Dias = new Date(dtFecha.getTime() - Tiempo30Dias);

                sql = " INSERT INTO Tmp_Sitios_Codigos ";
                // C.* only lines up with Tmp because both tables come from the same CREATE text.
                // Any column added to one must also be added to the other.
                sql = sql + " SELECT C.* FROM Sitios_Codigos AS C ";
                sql = sql + " LEFT JOIN Tmp_Sitios_Codigos AS T ON T.IdSitio = C.IdSitio AND T.Codigo = C.Codigo ";
                // DateTime('now') stores text as 'YYYY-MM-DD HH:MM:SS', so comparing against
                // '<date 15 days back> 00:00:00' as text keeps chronological order. Manually
                // downloaded rows from that window survive the swap, unless the service already
                // sent the same IdSitio/Codigo.
                sql = sql + "  WHERE T.IdSitio IS NULL AND C.DescargaManual > '" + sdf.format(dtFecha30Dias) + " 00:00:00' ";

                _app.dbHelp().ExecuteNonQuery(sql);
            }

            //endregion


            //region *** Borrar la Tabla SQL Principal y Renombrar Después la Temporal como Principal ***

            if ( !CargaManual ) {
                // DROP and RENAME run only after all inserts succeed. A failure earlier leaves the
                // old table in place.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_Codigos ");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_Codigos RENAME TO Sitios_Codigos");
            }

            //endregion


            ActualizarInfoSync("Sitios_Codigos", iReg);

            boReturn = true;


        } catch (Exception e) {

            _app.Log().LogError("Error TablasCache.ActualizarSitiosCodigos.", e);

            if ( !CargaManual ) {
                // Removes the half-built table so the next full load recreates it from the CREATE
                // text.
                try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_Codigos"); } catch (Exception ex) {}
            }
        }



        return boReturn;
    }

    /**
     * Loads contracts page by page. Returns true when the load is finished, null when another page
     * has been requested, false on null input or error. With Term_CargarSitiosModif set, rows are
     * inserted or updated directly in Sitios_Contratos by CodigoSitio/NumLinea; otherwise they go
     * to Tmp_Sitios_Contratos and are swapped in after the last page.
     */
    public synchronized Boolean ActualizarSitiosContratos(SoapObject xmlMainNode) {

        //region *** Variables ***
        boolean boReturn = false;
        String sql = "";
        String sqlTable = "";
        int iReg = 0;
        int iCodigoSitio = 0;
        int iNumLinea = 0;
        String sCodigoContrato = "";
        String sNumLineaContrato = "";
        int iTipoServicio = 0;
        int iUnidades = 0;
        int iCodigoEmpleado = 0;
        Date dtFechaInicial = null;
        Date dtFechaFinal = null;
        int iActivo = 0;
        String sObservaciones = "";
        String sRowGuid = "";
        String _LastID = "";
        String _LastID_Temp = "";
        //endregion


        if ( xmlMainNode == null ) { return false; }


        try {

            //region *** Crear/Verificar la Tabla con el query "CREATE TABLE IF NOT EXISTS ***

            sql = _app.dbHelp().sqlSitiosContratos;
            _app.dbHelp().ExecuteNonQuery(sql);

            sqlTable = sql.replace("IF NOT EXISTS Sitios_Contratos ", "IF NOT EXISTS Tmp_Sitios_Contratos ");
            _app.dbHelp().ExecuteNonQuery(sqlTable);

            //endregion


            //region *** Verificar si se está Haciendo una Carga Parcial o se Empieza de Cero ***

            _LastID = _app.getLastIdSitiosContratos();

            SoapObject xmlNode = null;
            // A stored last id means a partial load is in progress. Tmp is kept and iReg resumes
            // from the rows already loaded.
            if ( !_LastID.equals("") ) {

                // Recuperar el Número de Registros Actual ***
                sql = ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ? " SELECT COUNT(*) FROM Sitios_Contratos " : " SELECT COUNT(*) FROM Tmp_Sitios_Contratos " );
                iReg = _app.dbHelp().ExecuteScalar_Int(sql);

            } else {

                // Borrar el Contenido de la Tabla Temporal ***

                sql = "DELETE FROM Tmp_Sitios_Contratos ";
                // Only a fresh load clears Tmp; continuation pages append to it.
                _app.dbHelp().ExecuteNonQuery(sql);

                // Con el Parámetro de "Modificaciones" activo se parte del Número de Registros de la Tabla Principal ***

                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)) {
                    iReg = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Contratos ");
                } else {
                    iReg = 0;
                }

            }

            //endregion


            //region *** Obtener los Datos del WS desde la Respuesta Soap ***

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            // Same pattern as the parser, so parsed dates are written back as 'yyyy-MM-dd
            // HH:mm:ss' text. The method is synchronized, so these formatters are not shared
            // across threads.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            int iProps = 0;
            int i = 0;
            while ( i < xmlMainNode.getPropertyCount()) {

                xmlNode = ((SoapObject) xmlMainNode.getProperty(i));

                SoapObject xmlSubNode = null;

                //region *** xmlNode > xmlSubNode ***
                if ( xmlNode != null && xmlNode.getPropertyCount() > 0 ) {
                    xmlSubNode = ((SoapObject) xmlNode.getProperty(0));

                    // Las filas de datos cuelgan del primer subnodo ***
                    if ( xmlSubNode.getPropertyCount() > 0 ) {


                        for ( int r = 0; r < xmlSubNode.getPropertyCount(); r++ ) {

                            //region > Obtengo los Datos desde el Nodo o Fila del Message ***

                            SoapObject row = (SoapObject) xmlSubNode.getProperty(r);
                            if( row == null || !row.hasProperty("CodigoSitio") || !row.hasProperty("NumLinea") ) {
                                continue;
                            }

                            iCodigoSitio = 0;
                            if ( row.hasProperty("CodigoSitio") ) { iCodigoSitio = Integer.parseInt(row.getProperty("CodigoSitio").toString()); }

                            iNumLinea = 0;
                            if ( row.hasProperty("NumLinea") ) { iNumLinea = Integer.parseInt(row.getProperty("NumLinea").toString()); }

                            sCodigoContrato = "";
                            if ( row.hasProperty("CodigoContrato") ) {

                                sCodigoContrato = row.getProperty("CodigoContrato").toString();
                                if (sCodigoContrato.equals("anyType{}")) {
                                    sCodigoContrato = "";
                                }
                            }

                            sNumLineaContrato = "";
                            if ( row.hasProperty("NumLineaContrato") ) {

                                sNumLineaContrato = row.getProperty("NumLineaContrato").toString();
                                if (sNumLineaContrato.equals("anyType{}")) {
                                    sNumLineaContrato = "";
                                }
                            }

                            iTipoServicio = 0;
                            if ( row.hasProperty("TipoServicio") ) {
                                iTipoServicio = Integer.parseInt(row.getProperty("TipoServicio").toString());
                            }
                            iUnidades = 0;
                            if ( row.hasProperty("Unidades") ) {
                                iUnidades = Integer.parseInt(row.getProperty("Unidades").toString());
                            }

                            iCodigoEmpleado = 0;
                            if ( row.hasProperty("CodigoEmpleado") ) {
                                iCodigoEmpleado = Integer.parseInt(row.getProperty("CodigoEmpleado").toString());
                            }

                            // Absent dates fall back to FechaVacia, so both date columns are
                            // always written.
                            dtFechaInicial = new FechaVacia().getDate();
                            if ( row.hasProperty("FechaInicial") ) {
                                // Keeps the first 19 characters, "yyyy-MM-ddTHH:mm:ss", dropping
                                // fractions or zone, and swaps T for a space to match sdf. A
                                // shorter value throws and aborts the load.
                                dtFechaInicial = sdf.parse(row.getProperty("FechaInicial").toString().substring(0, 19).replace("T", " "));
                            }

                            dtFechaFinal = new FechaVacia().getDate();
                            if ( row.hasProperty("FechaFinal") ) {
                                dtFechaFinal = sdf.parse(row.getProperty("FechaFinal").toString().substring(0, 19).replace("T", " "));
                            }

                            iActivo = 0;
                            // Only the exact text "true" yields 1, which is stored in the
                            // Descatalogado column.
                            if ( row.hasProperty("Descatalogado") && row.getProperty("Descatalogado").toString().equals("true") ) {
                                iActivo = 1;
                            }

                            sObservaciones = "";
                            if ( row.hasProperty("Observaciones") ) {

                                sObservaciones = row.getProperty("Observaciones").toString();
                                if (sObservaciones.equals("anyType{}")) {
                                    sObservaciones = "";
                                }
                            }
                            sRowGuid = "";
                            if ( row.hasProperty("rowguid") ) {

                                sRowGuid = row.getProperty("rowguid").toString();
                                if ( sRowGuid.equals("anyType{}") ) { sRowGuid = ""; }
                            }

                            // Overwritten on every row, so after the loop it holds the LASTID of
                            // the last row read, or "" if that row had none.
                            _LastID = "";
                            if ( row.hasProperty("LASTID") ) {

                                _LastID = row.getProperty("LASTID").toString();
                                if ( _LastID.equals("anyType{}") ) { _LastID = ""; }

                            } else {
                                _LastID = "";
                            }

                            //endregion


                            //region > Verificar si el Registro No Existe o simplemente se Actualiza ***

                            int iIns = 1;
                            String sTabla = "Tmp_Sitios_Contratos";

                            // Re-read for every row, so the insert-or-update choice follows the
                            // current parameter value.
                            if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ) {

                                sTabla = "Sitios_Contratos";
                                sql = " SELECT CodigoSitio FROM Sitios_Contratos WHERE CodigoSitio = " + String.valueOf(iCodigoSitio);
                                sql = sql + " AND NumLinea = " + String.valueOf(iNumLinea) + " ";

                                Object oSitio = _app.dbHelp().ExecuteScalar_Int(sql);
                                if ( oSitio != null ) { iIns = 0; } else { iIns = 1; }
                            }

                            //endregion


                            //region > Insertar ó Actualizar el Registro ***

                            sql = "";
                            if ( iIns == 1 ) {

                                sql = " INSERT INTO " + sTabla + " ( ";
                                sql = sql + " CodigoSitio, CodigoContrato, NumLineaContrato, NumLinea, TipoServicio, ";
                                sql = sql + " Unidades, CodigoEmpleado, FechaInicial, FechaFinal, ";
                                sql = sql + " Descatalogado, Observaciones, rowguid ";
                                sql = sql + " ) VALUES ( ";
                                sql = sql + " " + String.valueOf(iCodigoSitio) + ", ";
                                sql = sql + " '" + sCodigoContrato.replace("'", "''") + "', ";
                                sql = sql + " '" + sNumLineaContrato.replace("'", "''") + "', ";
                                sql = sql + " " + String.valueOf(iNumLinea) + ", ";
                                sql = sql + " " + String.valueOf(iTipoServicio) + ", ";
                                sql = sql + " " + String.valueOf(iUnidades) + ", ";
                                sql = sql + " " + String.valueOf(iCodigoEmpleado) + ", ";
                                sql = sql + " '" + sdf2.format(dtFechaInicial) + "', ";
                                sql = sql + " '" + sdf2.format(dtFechaFinal) + "', ";
                                sql = sql + " " + String.valueOf(iActivo) + ", ";
                                sql = sql + " '" + sObservaciones.replace("'", "''") + "', ";
                                sql = sql + " '" + sRowGuid.replace("'", "''") + "' ";
                                sql = sql + " ) ";

                            } else {

                                sql = " UPDATE " + sTabla + " SET ";
                                sql = sql + " CodigoContrato = '" + sCodigoContrato.replace("'", "''") + "', ";
                                sql = sql + " NumLineaContrato = '" + sNumLineaContrato.replace("'", "''") + "', ";
                                sql = sql + " TipoServicio = " + String.valueOf(iTipoServicio) + ", ";
                                sql = sql + " Unidades = " + String.valueOf(iUnidades) + ", ";
                                sql = sql + " CodigoEmpleado = " + String.valueOf(iCodigoEmpleado) + ", ";
                                sql = sql + " FechaInicial = '" + sdf2.format(dtFechaInicial) + "', ";
                                sql = sql + " FechaFinal = '" + sdf2.format(dtFechaFinal) + "', ";
                                sql = sql + " Descatalogado = " + String.valueOf(iActivo) + ", ";
                                sql = sql + " Observaciones = '" + sObservaciones.replace("'", "''") + "', ";
                                sql = sql + " rowguid = '" + sRowGuid.replace("'", "''") + "' ";
                                sql = sql + " WHERE CodigoSitio = " + String.valueOf(iCodigoSitio);
                                sql = sql + "  AND NumLinea = " + String.valueOf(iNumLinea) + " ";
                            }

                            _app.dbHelp().ExecuteNonQuery(sql);

                            //endregion


                            //region > Se Incrementa el Número de Registros ***

                            iProps++;
                            iReg++;

                            //endregion


                            //region > Se Guarda la Clave "CodigoSitio/NumLinea" del Último Registro ***

                            _LastID_Temp = String.valueOf(iCodigoSitio) + "/" + String.valueOf(iNumLinea);

                            //endregion
                        }

                    }
                }

                i++;
            }

            //endregion



            if ( _LastID.equals("") && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ) { _app.SetLastIdSitiosContratos(""); }
            // A page that produced no rows ends the paging even if LASTID was set, which stops an
            // endless request loop.
            if ( !_LastID.equals("") && ( iReg <= 0 || iProps <= 0 ) ) { _LastID = ""; }


            //region *** Volver a Lanzar el Proceso en Cada una de las Tablas que se ha cargado parcialmente varias veces ***

            if ( !_LastID.equals("") ) {

                // Saves the resume point before requesting the next page, because the request may
                // run the update again.
                _app.SetLastIdSitiosContratos( _LastID_Temp );
                _app.wsCl().datosTabla("Sitios_Contratos", true, false, _LastID);

            }

            //endregion


            //region *** Borrar la Tabla SQL Principal y Renombrar Después la Temporal como Principal ***

            if ( _LastID.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) ) {

                    // Final page of a full load: the manually downloaded rows from the last 15
                    // days that the service did not resend are merged in, then Tmp replaces the
                    // main table. 1,296,000,000 ms is 15 days, with the same int limit as in the
                    // codes table.
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                    Date dtFecha = new Date();

                    Long Tiempo30Dias =  (long) (1000 * 60 * 60 * 24 * 15); // 15 Días
                    Date dtFecha30Dias = new Date(dtFecha.getTime() - Tiempo30Dias);

                    sql = " INSERT INTO Tmp_Sitios_Contratos ";
                    sql = sql + " SELECT C.* FROM Sitios_Contratos AS C ";
                    // Rows match on CodigoSitio/NumLinea, the same key used for the update path.
                    sql = sql + " LEFT JOIN Tmp_Sitios_Contratos AS T ON T.CodigoSitio = C.CodigoSitio AND T.NumLinea = C.NumLinea";
                    sql = sql + "  WHERE T.CodigoSitio IS NULL AND C.DescargaManual > '" + sdf.format(dtFecha30Dias) + " 00:00:00' ";

                    _app.dbHelp().ExecuteNonQuery(sql);

                    _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Sitios_Contratos");
                    _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Sitios_Contratos RENAME TO Sitios_Contratos");
            }

            //endregion


            ActualizarInfoSync("Sitios_Contratos", iReg);

            // null indica que la carga continúa en una nueva petición parcial ***
            return !_LastID.equals("") ? null : true;


        } catch (Exception e) {

            _app.Log().LogError("Error TablasCache.ActualizarSitiosContratos (" + _LastID + ").", e);
        }


        // Reached only after an exception, because both success paths return earlier. Pages
        // already loaded into Tmp are discarded and false is returned.
        try {
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Sitios_Contratos ");
        } catch (Exception ex) {}

        return boReturn;
    }

    /**
     * Delegates with false.
     */
    public synchronized boolean ActualizarSitiosPadres(SoapObject xmlMainNode) {

        return ActualizarSitiosPadres(xmlMainNode, false);
    }


}
