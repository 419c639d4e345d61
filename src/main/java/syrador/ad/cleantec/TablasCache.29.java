package syrador.ad.cleantec;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Copies web service results into local cache tables. Calls are synchronized so the same instance
 * never fills Tmp_ListasProductos_Lineas from two threads at once.
 */
public class TablasCache {

    private CleanTECApp _app;

    // Loads the product-list lines received from the web service. With a full load the table is
    // rebuilt through Tmp_ListasProductos_Lineas; otherwise the rows are loaded page by page and
    // null is returned while the service still has more rows to send.
    public synchronized Boolean ActualizarListasProductos_Lineas(SoapObject wsResponse)
    {
        // Stays false on a null response or when an exception is caught. It is set to true or null
        // only just before a normal return.
        Boolean resultado = false;
        SoapObject oRes = null;
        SoapObject oTabla = null;
        SoapObject oReg = null;
        int x = 0;
        int y = 0;

        int regActualizados = 0;

        String plv = "";
        String lastId = "";
        // Text that ksoap2 gives for an empty element
        String vlk = "anyType{}";


        try
        {

            int cc1 = -1;
            // The parameter being true gives 0, which selects the full reload. Any other value
            // takes the paged path.
            cc1 = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarListasProductos_CargaCompleta) == true ? 0 : -1;

            if ( cc1 == 0 )
            {

                if (wsResponse == null) { return false; }

                // The temporary table's DDL is made from the main table's create statement. This
                // only works while sqlLProdLins contains exactly "IF NOT EXISTS
                // ListasProductos_Lineas ", including the trailing space.
                String sql1 = _app.dbHelp().sqlLProdLins.replace("IF NOT EXISTS ListasProductos_Lineas ", "IF NOT EXISTS Tmp_ListasProductos_Lineas ");
                _app.dbHelp().ExecuteNonQuery(sql1);

                sql1 = "DELETE FROM Tmp_ListasProductos_Lineas ";
                _app.dbHelp().ExecuteNonQuery(sql1);

                // Expected shape: each top-level property is a table whose first property holds
                // the rows. Empty or null levels are skipped.
                for (x = 0; x < wsResponse.getPropertyCount(); x++)
                {
                    oTabla = (SoapObject) wsResponse.getProperty(x);

                    if (oTabla == null) { continue; }

                    if (oTabla.getPropertyCount() <= 0) { continue; }

                    oRes = (SoapObject) oTabla.getProperty(0);

                    if (oRes.getPropertyCount() <= 0) { continue; }

                    for (y = 0; y < oRes.getPropertyCount(); y++)
                    {
                        oReg = (SoapObject) oRes.getProperty(y);

                        if (oReg == null) { continue; }

                        // Rows without both key fields are dropped, not inserted with zeros.
                        if (oReg.hasProperty("CodigoLista") == false) { continue; }
                        if (oReg.hasProperty("CodigoProducto") == false) { continue; }

                        int pCodigoLista = 0;
                        int pNumLinea = 0;
                        int pCodigoProducto = 0;
                        double pUnidades = 0;
                        String pObservaciones = "";
                        String pRowGuid = "";
                        double pPrecio = 0;
                        int pOrden = 0;
                        double pDtoVenta = 0;


                        // Integer.parseInt throws on non-numeric text. The catch then drops the
                        // temporary table and returns false, and on the full path the existing
                        // table is left untouched.
                        pCodigoLista = ( oReg.hasProperty("CodigoLista") ) ? Integer.parseInt( oReg.getProperty("CodigoLista").toString() ) : 0;
                        pNumLinea = (oReg.hasProperty("NumLinea") == true) ? Integer.parseInt(oReg.getProperty("NumLinea").toString()) : 0;

                        pCodigoProducto = (oReg.hasProperty("CodigoProducto") == true) ? Integer.parseInt(oReg.getProperty("CodigoProducto").toString()) : 0;

                        pUnidades = (oReg.hasProperty("Unidades") == true) ? _app.ToDouble(oReg.getProperty("Unidades").toString()) : 0;

                        if (oReg.hasProperty("Observaciones"))
                            pObservaciones = oReg.getProperty("Observaciones").toString();
                        if (pObservaciones.equals(vlk)) { pObservaciones = ""; }

                        if (oReg.hasProperty("rowguid"))
                            pRowGuid = oReg.getProperty("rowguid").toString();
                        if (pRowGuid.equals(vlk)) { pRowGuid = ""; }

                        pPrecio = (oReg.hasProperty("Precio") == true) ? _app.ToDouble(oReg.getProperty("Precio").toString()) : 0;

                        pOrden = (oReg.hasProperty("Orden") == true) ? Integer.parseInt(oReg.getProperty("Orden").toString()) : 0;

                        pDtoVenta = (oReg.hasProperty("DtoVenta") == true) ? _app.ToDouble(oReg.getProperty("DtoVenta").toString()) : 0;

                        String sql = " INSERT INTO Tmp_ListasProductos_Lineas" +
                                " (  CodigoLista, NumLinea, CodigoProducto, Unidades, Observaciones, Precio, Orden, DtoVenta, rowguid  )" +
                                " VALUES" +
                                " (  " + String.valueOf(pCodigoLista) + ", " +
                                " " + String.valueOf(pNumLinea) + ", " +
                                " " + String.valueOf(pCodigoProducto) + ", " +
                                " " + String.valueOf(pUnidades).replace(",", ".") + ", " +
                                " '" + pObservaciones.replace("'", "''") + "', " +
                                " " + String.valueOf(pPrecio).replace(",", ".") + ", " +
                                " " + String.valueOf(pOrden) + ", " +
                                " " + String.valueOf(pDtoVenta).replace(",", ".") + ", " +
                                " '" + pRowGuid.replace("'", "''") + "' ";
                        sql = sql + " ) ";

                        _app.dbHelp().ExecuteNonQuery(sql);


                        regActualizados++;

                    }

                }

                // The swap happens only after every row has been inserted. A failure earlier
                // leaves the previous ListasProductos_Lineas in place.
                sql1 = "DROP TABLE IF EXISTS ListasProductos_Lineas";
                _app.dbHelp().ExecuteNonQuery(sql1);

                sql1 = "ALTER TABLE Tmp_ListasProductos_Lineas RENAME TO ListasProductos_Lineas";
                _app.dbHelp().ExecuteNonQuery(sql1);


                ActualizarInfoSync("ListasProductos_Lineas", regActualizados);

                resultado = true;

                return resultado;

            }


            if (wsResponse == null) { return false; }

            String sqlTab = _app.dbHelp().sqlLProdLins;
            // The main table must exist even on the first page, because the counts, the upserts
            // and the final copy all read it.
            _app.dbHelp().ExecuteNonQuery(sqlTab);

            String sql1 = sqlTab.replace("IF NOT EXISTS ListasProductos_Lineas ", "IF NOT EXISTS Tmp_ListasProductos_Lineas ");

            _app.dbHelp().ExecuteNonQuery(sql1);

            lastId = _app.getLastIdListasProductosLineas();
            // An empty stored marker means this is the first page. Later pages keep adding to the
            // same temporary table.
            if ( lastId.equals("") )
            {
                sql1 = "DELETE FROM Tmp_ListasProductos_Lineas ";
                _app.dbHelp().ExecuteNonQuery(sql1);
            }

            String sqlCnt1 = "";
            int cntTot1 = 0;

            // cntTot1 starts from the rows already present and is increased once per processed
            // row. On the first page without Term_CargarSitiosModif it starts at 0, because the
            // temporary table was just cleared.
            if ( lastId.equals("") )
            {
                sqlCnt1 = " SELECT COUNT(*) FROM ListasProductos_Lineas ";
                cntTot1 = ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)  == true ) ? _app.dbHelp().ExecuteScalar_Int(sqlCnt1) : 0;
            }
            else
            {
                if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)  == true )
                    sqlCnt1 = " SELECT COUNT(*) FROM ListasProductos_Lineas ";
                else
                    sqlCnt1 = " SELECT COUNT(*) FROM Tmp_ListasProductos_Lineas ";
                cntTot1 = _app.dbHelp().ExecuteScalar_Int(sqlCnt1);
            }


            for (x = 0; x < wsResponse.getPropertyCount(); x++)
            {
                oTabla = (SoapObject) wsResponse.getProperty(x);


                if (oTabla == null) { continue; }

                if (oTabla.getPropertyCount() <= 0) { continue; }

                oRes = (SoapObject) oTabla.getProperty(0);

                if (oRes.getPropertyCount() <= 0) { continue; }

                for (y = 0; y < oRes.getPropertyCount(); y++)
                {
                    oReg = (SoapObject) oRes.getProperty(y);

                    if (oReg == null) { continue; }

                    if (oReg.hasProperty("CodigoLista") == false) { continue; }
                    if (oReg.hasProperty("CodigoProducto") == false) { continue; }

                    int pCodigoLista = 0;
                    int pNumLinea = 0;
                    int pCodigoProducto = 0;
                    double pUnidades = 0;
                    String pObservaciones = "";
                    String pRowGuid = "";
                    double pPrecio = 0;
                    int pOrden = 0;
                    double pDtoVenta = 0;


                    pCodigoLista = ( oReg.hasProperty("CodigoLista") ) ? Integer.parseInt( oReg.getProperty("CodigoLista").toString() ) : 0;
                    pNumLinea = (oReg.hasProperty("NumLinea") == true) ? Integer.parseInt(oReg.getProperty("NumLinea").toString()) : 0;

                    pCodigoProducto = (oReg.hasProperty("CodigoProducto") == true) ? Integer.parseInt(oReg.getProperty("CodigoProducto").toString()) : 0;

                    pUnidades = (oReg.hasProperty("Unidades") == true) ? _app.ToDouble(oReg.getProperty("Unidades").toString()) : 0;

                    if (oReg.hasProperty("Observaciones"))
                        pObservaciones = oReg.getProperty("Observaciones").toString();
                    if (pObservaciones.equals(vlk)) { pObservaciones = ""; }

                    if (oReg.hasProperty("rowguid"))
                        pRowGuid = oReg.getProperty("rowguid").toString();
                    if (pRowGuid.equals(vlk)) { pRowGuid = ""; }

                    pPrecio = (oReg.hasProperty("Precio") == true) ? _app.ToDouble(oReg.getProperty("Precio").toString()) : 0;

                    pOrden = (oReg.hasProperty("Orden") == true) ? Integer.parseInt(oReg.getProperty("Orden").toString()) : 0;

                    pDtoVenta = (oReg.hasProperty("DtoVenta") == true) ? _app.ToDouble(oReg.getProperty("DtoVenta").toString()) : 0;

                    // After the loop, lastId holds the LASTID of the last row. An empty value
                    // means the service has no more pages.
                    lastId = "";
                    if (oReg.hasProperty("LASTID"))
                        lastId = oReg.getProperty("LASTID").toString();
                    if (lastId.equals(vlk)) { lastId = ""; }


                    boolean flagIns = false;
                    String tabVtas = "";
                    boolean cc1a = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                    // With Term_CargarSitiosModif, rows are upserted directly into
                    // ListasProductos_Lineas, keyed by CodigoLista and NumLinea. Without it, every
                    // row goes into the temporary table and the swap happens after the last page.
                    if ( cc1a == true )
                    {
                        tabVtas = "ListasProductos_Lineas";

                        sql1 = " SELECT CodigoLista FROM ListasProductos_Lineas WHERE CodigoLista = " + String.valueOf(pCodigoLista);
                        sql1 = sql1 + " AND NumLinea = " + String.valueOf(pNumLinea) + " ";

                        // A null scalar means no row has that key, so the row is inserted.
                        // Otherwise the existing row is updated.
                        if (_app.dbHelp().ExecuteScalar_Int(sql1) == null) { flagIns = true; }

                    }
                    else
                    {
                        flagIns = true;
                        tabVtas = "Tmp_ListasProductos_Lineas";
                    }

                    if ( flagIns == true)
                    {
                        String sql = " INSERT INTO " + tabVtas +
                                " (  CodigoLista, NumLinea, CodigoProducto, Unidades, Observaciones, Precio, Orden, DtoVenta, rowguid  )" +
                                " VALUES" +
                                " (  " + String.valueOf(pCodigoLista) + ", " +
                                " " + String.valueOf(pNumLinea) + ", " +
                                " " + String.valueOf(pCodigoProducto) + ", " +
                                " " + String.valueOf(pUnidades).replace(",", ".") + ", " +
                                " '" + pObservaciones.replace("'", "''") + "', " +
                                " " + String.valueOf(pPrecio).replace(",", ".") + ", " +
                                " " + String.valueOf(pOrden) + ", " +
                                " " + String.valueOf(pDtoVenta).replace(",", ".") + ", " +
                                " '" + pRowGuid.replace("'", "''") + "' ";
                        sql = sql + " ) ";

                        _app.dbHelp().ExecuteNonQuery(sql);

                    }
                    else
                    {
                        String sql = " UPDATE " + tabVtas +
                                " SET " +
                                " CodigoProducto = " + String.valueOf(pCodigoProducto) + ", " +
                                " Unidades = " + String.valueOf(pUnidades).replace(",", ".") + ", " +
                                " Observaciones = '" + pObservaciones.replace("'", "''") + "', " +
                                " Precio = " + String.valueOf(pPrecio).replace(",", ".") + ", " +
                                " DtoVenta = " + String.valueOf(pDtoVenta).replace(",", ".") + ", " +
                                " Orden = " + String.valueOf(pOrden) + " ";
                        sql = sql + " WHERE CodigoLista = " + String.valueOf(pCodigoLista) + " ";
                        sql = sql + " AND NumLinea = " + String.valueOf(pNumLinea) + " ";

                        _app.dbHelp().ExecuteNonQuery(sql);

                    }


                    cntTot1++;

                    regActualizados++;

                    plv = String.valueOf(pCodigoLista) + "/" + String.valueOf(pNumLinea);

                }

            }

            if ( lastId.equals("") == true )
            {
                if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) == true )
                {
                    _app.SetLastIdListasProductosLineas("");
                }
            }


            // An empty page or an empty count ends the paging. Otherwise lastId would keep its
            // stored value and the same page would be requested again.
            if (lastId.equals("") == false)
            {
                if (  ( cntTot1 <= 0 ) || ( regActualizados <= 0)  )
                    lastId = "";
            }

            // Stores the marker and asks the service for the next page. The method then returns
            // null instead of true.
            if ( lastId.equals("") == false )
            {
                _app.SetLastIdListasProductosLineas(plv);
                _app.wsCl().datosTabla("ListasProductos_Lineas", true, false, lastId);
            }





            // Rows the service did not send are kept only if their DescargaManual is after
            // midnight 15 days ago. They are then swapped in with the received rows.
            if (lastId.equals(""))
            {
                if ( _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif)  == false )
                {
                    String pFch = "";

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                    Date dTmp1 = new Date();

                    // 15 × 86,400,000 ms = 1,296,000,000 ms. The date is compared as "yyyy-MM-dd
                    // 00:00:00" text, which orders correctly only while DescargaManual is stored
                    // in that format.
                    dTmp1 = new Date(dTmp1.getTime()-1296000000L);
                    pFch = sdf.format(dTmp1);

                    sql1 = " INSERT INTO Tmp_ListasProductos_Lineas " +
                            " SELECT C.* FROM ListasProductos_Lineas AS C " +
                            " LEFT JOIN Tmp_ListasProductos_Lineas AS T ON T.CodigoLista = C.CodigoLista AND T.NumLinea = C.NumLinea " +
                            " WHERE T.CodigoLista IS NULL AND C.DescargaManual > '" + pFch + " 00:00:00' "; // 15 días

                    _app.dbHelp().ExecuteNonQuery(sql1);

                    sql1 = "DROP TABLE IF EXISTS ListasProductos_Lineas";
                    _app.dbHelp().ExecuteNonQuery(sql1);

                    sql1 = "ALTER TABLE Tmp_ListasProductos_Lineas RENAME TO ListasProductos_Lineas";
                    _app.dbHelp().ExecuteNonQuery(sql1);
                }

            }


            // Reports the running total in cntTot1, not only the rows of this page.
            ActualizarInfoSync("ListasProductos_Lineas", cntTot1);


            if (lastId.equals(""))
            {
                resultado = true;
            }
            else
            {
                // Null tells the caller that more pages are pending. True means the load finished.
                resultado = null;
            }

            return resultado;

        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.ActualizarListasProductosLineas (" + lastId + ").", ex);
        }


        // Reached only after an exception. Dropping the temporary table makes the next load
        // rebuild it, and errors from this cleanup are ignored.
        try
        {
            String sql1 = "DROP TABLE IF EXISTS Tmp_ListasProductos_Lineas ";
            _app.dbHelp().ExecuteNonQuery(sql1);
        }
        catch (Exception ex2)
        {

        }


        return resultado;

    }

}
