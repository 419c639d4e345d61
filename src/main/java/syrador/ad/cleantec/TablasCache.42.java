package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps local copies of tables sent by the web service. Each table is either rebuilt in a Tmp_
 * copy and swapped in at the end, or written straight into the live table when
 * Term_CargarSitiosModif is on.
 */
public class TablasCache
{
    private CleanTECApp _app;

    /**
     * Rebuilds the table in full from one response. Returns false on null input or on any error,
     * such as a non-numeric TipoServicio, NumLinea or NumFotosOblig that makes parseInt throw and
     * aborts the whole load.
     */
    private synchronized boolean Actualizar_TiposServicios_NumFotos(SoapObject datosTabla)
    {
        boolean devolver = false;
        try
        {
            if(datosTabla == null) return false;

            String strSQL = _app.dbHelp().sqlTipServNFots;
            // The replace only works if the create statement holds exactly this text, trailing
            // space included. If it does not match, the live table is created instead and the
            // DELETE below fails on the missing Tmp table.
            strSQL = strSQL.replace("IF NOT EXISTS TiposServicios_NumFotos ", "IF NOT EXISTS Tmp_TiposServicios_NumFotos ");
            getApp().dbHelp().ExecuteNonQuery(strSQL);

            // Clears rows left by an earlier load that stopped before the rename.
            getApp().dbHelp().ExecuteNonQuery("DELETE FROM Tmp_TiposServicios_NumFotos ");

            int numRegistros = 0;
            for(int i=0; i < datosTabla.getPropertyCount(); i++)
            {
                SoapObject root = (SoapObject) datosTabla.getProperty(i);
                if(root == null || root.getPropertyCount() <= 0)
                    continue;

                SoapObject listaRegistros = (SoapObject) root.getProperty(0);
                if(listaRegistros.getPropertyCount() <= 0)
                    continue;

                for(int j=0; j < listaRegistros.getPropertyCount(); j++)
                {
                    SoapObject registro = (SoapObject) listaRegistros.getProperty(j);
                    if(registro == null) continue;
                    // Records without TipoServicio or TipoSitio are skipped. NumLinea and
                    // NumFotosOblig default to 0 when absent.
                    if(!registro.hasProperty("TipoServicio")) continue;
                    if(!registro.hasProperty("TipoSitio")) continue;

                    int tipoServ = 0;
                    int NumLin = 0;
                    String tipoSitio = "";
                    int NumFotos = 0;

                    if(registro.hasProperty("TipoServicio")) tipoServ = Integer.parseInt(registro.getProperty("TipoServicio").toString());
                    if(registro.hasProperty("NumLinea")) NumLin = Integer.parseInt(registro.getProperty("NumLinea").toString());
                    if(registro.hasProperty("TipoSitio"))
                    {
                        tipoSitio = registro.getProperty("TipoSitio").toString();
                        // "anyType{}" is the text an empty element gives, so it is stored as an
                        // empty string.
                        if(tipoSitio.equals("anyType{}")) tipoSitio = "";
                    }
                    if(registro.hasProperty("NumFotosOblig")) NumFotos = Integer.parseInt(registro.getProperty("NumFotosOblig").toString());

                    strSQL = "INSERT INTO Tmp_TiposServicios_NumFotos (  TipoServicio, NumLinea, TipoSitio, NumFotosOblig  ) VALUES (  ";
                    strSQL += String.valueOf(tipoServ) + ",  ";               //  TipoServicio,
                    strSQL += String.valueOf(NumLin) + ",  ";                //  NumLinea,
                    strSQL += "'" + tipoSitio.replace("'","''") + "' ";       //  TipoSitio,
                    strSQL += " , " + String.valueOf(NumFotos);             //  NumFotosOblig,
                    strSQL += " ) ";

                    _app.dbHelp().ExecuteNonQuery(strSQL);
                    numRegistros++;
                }
            }

            // Drop comes first because the rename fails while a table with the target name exists.
            getApp().dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS TiposServicios_NumFotos");
            getApp().dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_TiposServicios_NumFotos RENAME TO TiposServicios_NumFotos");

            ActualizarInfoSync("TiposServicios_NumFotos", numRegistros);

            devolver = true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.Actualizar_TiposServicios_NumFotos.", ex);
        }
        return devolver;
    }

    private void ActualizarInfoSync(String tabla, int numRegistros)
    {
        ActualizarInfoSync(tabla, numRegistros, false);
    }

    /**
     * Records the outcome of a table load in PDA_InfoSync, keyed by the lowercased table name. An
     * error call sets UltimoError and leaves NumRegistros and UltimaSync unchanged on an existing
     * row. Failures are only logged, so they never change the caller's result.
     */
    private void ActualizarInfoSync(String tabla, int numRegistros, boolean errorSync)
    {
        String strSQL = "";

        try
        {
            // SELECT Tabla FROM PDA_InfoSync WHERE Tabla
            strSQL = "SELECT Tabla FROM PDA_InfoSync WHERE Tabla = '" + tabla.toLowerCase(Locale.FRANCE) + "' ";
            Object valor = (errorSync)
                    ? _app.dbHelp().ExecuteScalar_String(strSQL)
                    : _app.dbHelp().ExecuteScalar_String(strSQL);
            // Lowercasing uses a fixed locale, so the key does not depend on the device language.
            if(errorSync)
            {
                if(valor == null)
                {
                    strSQL = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ";
                    strSQL += "'" + tabla.toLowerCase(Locale.FRANCE) + "', "; //  Tabla,
                    strSQL += String.valueOf(numRegistros) + ", ";          //  NumRegistros,
                    strSQL += "NULL, ";                                     //  UltimaSync,
                    strSQL += "DateTime('now') ";                           //  UltimoError
                    strSQL += ") ";
                }
                else
                {
                    strSQL = " UPDATE PDA_InfoSync SET UltimoError = DateTime('now') ";
                    strSQL += " WHERE Tabla = '" + tabla.toLowerCase(Locale.FRANCE) + "' ";
                }
            }
            else
            {
                if(valor == null)
                {
                    strSQL = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ";
                    strSQL += "'" + tabla.toLowerCase(Locale.FRANCE) + "', "; //  Tabla,
                    strSQL += String.valueOf(numRegistros) + ", ";          //  NumRegistros,
                    strSQL += "DateTime('now'), ";                          //  UltimaSync,
                    strSQL += "NULL ";                                      //  UltimoError
                    strSQL += ") ";
                }
                else
                {
                    strSQL = " UPDATE PDA_InfoSync SET UltimaSync = DateTime('now'), NumRegistros = " + String.valueOf(numRegistros);
                    strSQL += "  WHERE Tabla = '" + tabla.toLowerCase(Locale.FRANCE) + "' ";
                }
            }

            _app.dbHelp().ExecuteNonQuery(strSQL);
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.ActualizarInfoSync.", ex);
        }
    }

    public synchronized Boolean ActualizarProductosAmbitos(SoapObject datosTabla)
    {
        return ActualizarProductosAmbitos(datosTabla, false);
    }

    /**
     * Returns true when the load is finished, null when another page was requested with LASTID,
     * and false on null input or error. A manual load ignores LASTID, writes into the live table
     * with a DescargaManual timestamp and never clears Tmp_Productos_Ambitos.
     */
    public synchronized Boolean ActualizarProductosAmbitos(SoapObject datosTabla, boolean CargarManualmnete)
    {
        Boolean devolver = false;
        String strSQL = "";
        String lastId = "";
        String lastIdDtSync = "";
        try
        {
            if(datosTabla == null) return false;

            strSQL = _app.dbHelp().sqlProductos_Ambt;
            _app.dbHelp().ExecuteNonQuery(strSQL);      // Creamos si no existe.
            strSQL = strSQL.replace("IF NOT EXISTS Productos_Ambitos ", "IF NOT EXISTS Tmp_Productos_Ambitos ");
            _app.dbHelp().ExecuteNonQuery(strSQL);      // Creamos si no existe.

            // An empty stored id means a new load. A stored id means this call continues a paged
            // load, so Tmp keeps its rows.
            if(!CargarManualmnete) lastId = _app.getLastIdProductosAmbitos();

            int numRegistros = 0;
            if(lastId.equals(""))
            {
                if(!CargarManualmnete) _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Productos_Ambitos ");
                // numRegistros starts from the rows already present, so the InfoSync count covers
                // the whole table and not just this page.
                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || CargarManualmnete)
                {
                    strSQL = " SELECT COUNT(*) FROM Productos_Ambitos ";
                    numRegistros = _app.dbHelp().ExecuteScalar_Int(strSQL);      // Cuando termine la función hago el cambio e los datos
                }
            }
            else
            {
                strSQL = (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                        ? " SELECT COUNT(*) FROM Productos_Ambitos "
                        : " SELECT COUNT(*) FROM Tmp_Productos_Ambitos ";
                numRegistros = _app.dbHelp().ExecuteScalar_Int(strSQL);
            }

            int CargaCorrecta = 0;
            for(int i=0; i < datosTabla.getPropertyCount(); i++)
            {
                SoapObject root = (SoapObject) datosTabla.getProperty(i);
                if(root == null || root.getPropertyCount() <= 0)
                    continue;

                SoapObject listaRegistros = (SoapObject) root.getProperty(0);
                if(listaRegistros.getPropertyCount() <= 0)
                    continue;

                for(int j=0; j < listaRegistros.getPropertyCount(); j++)
                {
                    SoapObject registro = (SoapObject) listaRegistros.getProperty(j);
                    if(registro == null || !registro.hasProperty("CodigoProducto")) continue;

                    int codProd = 0;
                    String codAmb = "";
                    if(registro.hasProperty("CodigoProducto")) codProd = Integer.parseInt(registro.getProperty("CodigoProducto").toString());
                    if(registro.hasProperty("CodigoAmbito"))
                    {
                        codAmb = registro.getProperty("CodigoAmbito").toString();
                        if(codAmb.equals("anyType{}")) codAmb = "";
                    }
                    lastId = "";
                    if(registro.hasProperty("LASTID") && !CargarManualmnete)
                    {
                        lastId = registro.getProperty("LASTID").toString();
                        if(lastId.equals("anyType{}")) lastId = "";
                    }

                    String tabla = "Tmp_Productos_Ambitos";
                    boolean inserta = true;

                    // In direct mode an existing CodigoProducto/CodigoAmbito pair is not inserted
                    // again. The query returning null means no matching row.
                    if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif) || CargarManualmnete)
                    {
                        tabla = "Productos_Ambitos";

                        strSQL = " SELECT CodigoProducto FROM Productos_Ambitos WHERE CodigoProducto = " + String.valueOf(codProd);
                        strSQL += " AND CodigoAmbito = '" + codAmb.replace("'","''") + "' ";

                        inserta = (_app.dbHelp().ExecuteScalar_Int(strSQL) == null);
                    }

                    if(inserta)
                    {
                        strSQL = " INSERT INTO " + tabla + " (  CodigoProducto, CodigoAmbito ";
                        if(CargarManualmnete) strSQL += " , DescargaManual ";
                        strSQL += " ) VALUES (  ";

                        strSQL += String.valueOf(codProd) + ",  ";              //  CodigoProducto,
                        strSQL += "'" + codAmb.replace("'","''") + "' ";                 //  CodigoAmbito,
                        if(CargarManualmnete)
                        strSQL += " , DateTime('now') ";
                        strSQL += " ) ";
                        _app.dbHelp().ExecuteNonQuery(strSQL);
                    }

                    // Counted even when the row already existed and was not inserted.
                    numRegistros++;
                    CargaCorrecta++;
                    // Key of the last record handled, for example product 12 with ambit "A1" gives
                    // "12/A1". This is what gets stored as the resume point.
                    lastIdDtSync = String.valueOf(codProd) + "/" + codAmb;
                }
            }

            // After the loop, lastId holds the LASTID of the last record only, so a final record
            // without LASTID ends the paging.
            if(lastId.equals("") && !CargarManualmnete && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
            {
                _app.SetLastIdProductosAmbitos("");
            }

            // Si no entra en este if, todavía le quedan datoa
            if(!lastId.equals("") && (numRegistros <= 0 || CargaCorrecta <= 0)) lastId = "";

            // A page that loaded nothing stops the paging, so empty pages are not requested over
            // and over.
            if(!lastId.equals(""))
            {
                _app.SetLastIdProductosAmbitos(lastIdDtSync);
                _app.wsCl().datosTabla("productos_ambitos", true, false, lastId);
            }

            // The swap only happens once the last page has arrived and only when rows were
            // collected in Tmp.
            if(lastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Productos_Ambitos");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Productos_Ambitos RENAME TO Productos_Ambitos");
            }

            ActualizarInfoSync("productos_ambitos", numRegistros);

            devolver = (!lastId.equals("")) ? null : true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.ActualizarProductosAmbitos (" + lastId + ").", ex);

            // The temporary table is dropped so the next full load starts from a freshly created
            // one. A manual load leaves it alone.
            if(!CargarManualmnete)
            {
                try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Productos_Ambitos "); }
                catch (Exception e) { /* Nada, no pasa nada */ }
            }
        }
        return devolver;

    }

    /**
     * Same paging and return rules as ActualizarProductosAmbitos, without a manual mode. Records
     * marked Descatalogado are deleted from the live table instead of being stored.
     */
    public synchronized Boolean ActualizarProductosLotesNumerosSerie(SoapObject datosTabla)
    {
        Boolean devolver = false;
        String strSQL = "";
        String lastId = "";
        String lastIdDtSync = "";
        try
        {
            if(datosTabla == null) return false;

            strSQL = _app.dbHelp().sqlProductos_LotesNumerosSerie;
            _app.dbHelp().ExecuteNonQuery(strSQL);      // Creamos si no existe.

            strSQL = strSQL.replace("IF NOT EXISTS Productos_LotesNumerosSerie ", "IF NOT EXISTS Tmp_Productos_LotesNumerosSerie ");
            _app.dbHelp().ExecuteNonQuery(strSQL);      // Creamos si no existe.

            int numRegistros = 0;
            lastId = _app.getLastIdProductosLotesNumerosSerie();
            if(lastId.equals(""))
            {
                // Only a new load clears Tmp. A continued load appends to the rows of the earlier
                // pages.
                _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Productos_LotesNumerosSerie ");

                if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                {
                    strSQL = " SELECT COUNT(*) FROM Productos_LotesNumerosSerie ";
                    numRegistros = _app.dbHelp().ExecuteScalar_Int(strSQL);      // Cuando termine la función hago el cambio e los datos
                }
            }
            else
            {
                strSQL = (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                        ? " SELECT COUNT(*) FROM Productos_LotesNumerosSerie "
                        : " SELECT COUNT(*) FROM Tmp_Productos_LotesNumerosSerie ";
                numRegistros = _app.dbHelp().ExecuteScalar_Int(strSQL);
            }

            int CargaCorrecta = 0;
            for(int i=0; i < datosTabla.getPropertyCount(); i++)
            {
                SoapObject root = (SoapObject) datosTabla.getProperty(i);
                if(root == null || root.getPropertyCount() <= 0)
                    continue;

                SoapObject listaRegistros = (SoapObject) root.getProperty(0);
                if(listaRegistros.getPropertyCount() <= 0)
                    continue;

                SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                Date fechaActual = new FechaVacia().getDate();
                Date fechaMayor = new FechaVacia().getDate();

                for(int j=0; j < listaRegistros.getPropertyCount(); j++)
                {
                    SoapObject registro = (SoapObject) listaRegistros.getProperty(j);
                    if(registro == null || !registro.hasProperty("CodigoProducto")) continue;

                    int codAlmacen = 0;
                    int codProd = 0;
                    String lote = "";
                    String serie = "";
                    boolean Descatalogado = false;

                    if(registro.hasProperty("CodigoAlmacen")) codAlmacen = Integer.parseInt(registro.getProperty("CodigoAlmacen").toString());
                    if(registro.hasProperty("CodigoProducto")) codProd = Integer.parseInt(registro.getProperty("CodigoProducto").toString());
                    if(registro.hasProperty("Lote"))
                    {
                        lote = registro.getProperty("Lote").toString();
                        if(lote.equals("anyType{}")) lote = "";
                    }

                    if(registro.hasProperty("NumeroSerie"))
                    {
                        serie = registro.getProperty("NumeroSerie").toString();
                        if(serie.equals("anyType{}")) serie = "";
                    }
                    // Only the exact text "true" marks a record as Descatalogado.
                    if(registro.hasProperty("Descatalogado")) Descatalogado = (registro.getProperty("Descatalogado").toString().equals("true"));
                    lastId = "";
                    if(registro.hasProperty("LASTID"))
                    {
                        lastId = registro.getProperty("LASTID").toString();
                        if(lastId.equals("anyType{}")) lastId = "";
                    }

                    if(!Descatalogado)
                    {
                        String tabla = "Tmp_Productos_LotesNumerosSerie";
                        boolean inserta = true;
                        if(_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                        {
                            tabla = "Productos_LotesNumerosSerie";

                            strSQL = " SELECT CodigoProducto FROM Productos_LotesNumerosSerie ";
                            strSQL += " WHERE CodigoAlmacen = " + String.valueOf(codAlmacen);
                            strSQL += " AND CodigoProducto = " + String.valueOf(codProd);
                            strSQL += " AND Lote = '" + lote.replace("'","''") + "' ";
                            strSQL += " AND NumeroSerie = '" + serie.replace("'","''") + "' ";

                            // A null result means no row with the same almacén, product, lote and
                            // serie exists, so the record is inserted.
                            inserta = (_app.dbHelp().ExecuteScalar_Int(strSQL) == null);
                        }

                        if(inserta)
                        {
                            strSQL = " INSERT INTO " + tabla + " (  CodigoAlmacen, CodigoProducto, Lote, NumeroSerie ";
                            strSQL += " ) VALUES (  ";

                            strSQL += String.valueOf(codAlmacen) + ",  ";           //  CodigoAlmacen,
                            strSQL += String.valueOf(codProd) + ",  ";              //  CodigoProducto,
                            strSQL += "'" + lote.replace("'","''") + "',  ";        //  Lote,
                            strSQL += "'" + serie.replace("'","''") + "' ";         //  NumeroSerie,
                            strSQL += " ) ";
                        }
                        else
                        {
                            strSQL = " UPDATE " + tabla + " SET  CodigoAlmacen = " + String.valueOf(codAlmacen);
                            strSQL += ",  CodigoProducto = " + String.valueOf(codProd);
                            strSQL += ",  Lote = '" + lote.replace("'","''") + "'";
                            strSQL += ",  NumeroSerie = '" + serie.replace("'","''") + "' ";
                            strSQL += " WHERE CodigoAlmacen = " + String.valueOf(codAlmacen);
                            strSQL += " AND CodigoProducto = " + String.valueOf(codProd);
                            strSQL += " AND Lote = '" + lote.replace("'","''") + "' ";
                            strSQL += " AND NumeroSerie = '" + serie.replace("'","''") + "' ";
                        }
                        _app.dbHelp().ExecuteNonQuery(strSQL);

                        numRegistros++;
                        CargaCorrecta++;

                        // Resume key built from all four fields, for example almacén 3, product
                        // 1050, lote "L7" and empty serie give "3/1050/L7/".
                        lastIdDtSync = String.valueOf(codAlmacen) + "/" + String.valueOf(codProd) + "/" + lote + "/" + serie;
                    }
                    else
                    {
                        // A failed delete is logged and the loop goes on with the next record. The
                        // deleted record is not counted.
                        try
                        {
                            strSQL = " DELETE FROM Productos_LotesNumerosSerie ";
                            strSQL += " WHERE CodigoAlmacen = " + String.valueOf(codAlmacen);
                            strSQL += " AND CodigoProducto = " + String.valueOf(codProd);
                            strSQL += " AND Lote = '" + lote.replace("'","''") + "' ";
                            strSQL += " AND NumeroSerie = '" + serie.replace("'","''") + "' ";
                            _app.dbHelp().ExecuteNonQuery(strSQL);
                        }
                        catch (Exception e)
                        {
                            _app.Log().LogError("Error TablasCache.ActualizarProductosLotesNumerosSerie (Descatalogado) (" + lastId + ").", e);
                        }
                    }
                }

                // Al terminar cada lista se guarda el punto desde el que seguir la descarga
                if(!fechaMayor.equals(new FechaVacia().getDate()))
                {
                    if(lastId.equals("") && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                    {
                        _app.SetFechaCargaProductosLotesNumerosSerie(fechaMayor);
                        _app.SetLastIdProductosLotesNumerosSerie("");
                    }
                }

                // Si no entra en este if, todavía le quedan datoa
                if(!lastId.equals("") && (numRegistros <= 0 || CargaCorrecta <= 0)) lastId = "";

                // Checked after every list, so each list with a LASTID on its last record requests
                // a further page.
                if(!lastId.equals(""))
                {
                    _app.SetLastIdProductosLotesNumerosSerie(lastIdDtSync);
                    _app.wsCl().datosTabla("productos_lotesnumerosserie", true, false, lastId);
                }
                else _app.SetLastIdProductosLotesNumerosSerie("");
            }

            // The swap is skipped in direct mode, where rows already went into the live table.
            if(lastId.equals("") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Productos_LotesNumerosSerie");
                _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Productos_LotesNumerosSerie RENAME TO Productos_LotesNumerosSerie");
            }

            // In direct mode the table is counted again, because updated rows were also added to
            // numRegistros and deleted ones never subtracted.
            ActualizarInfoSync("productos_lotesnumerosserie", (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif))
                                                                    ? _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Productos_LotesNumerosSerie ")
                                                                    : numRegistros);

            devolver = (!lastId.equals("")) ? null : true;
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error TablasCache.ActualizarProductosLotesNumerosSerie (" + lastId + ").", ex);

            // A failed load drops the temporary table so a later load does not append to a partial
            // copy.
            try { _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Productos_LotesNumerosSerie "); }
            catch (Exception e) { /* Nada, no pasa nada */ }
        }
        return devolver;

    }
}
