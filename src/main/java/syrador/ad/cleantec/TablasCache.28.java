package syrador.ad.cleantec;
import org.ksoap2.serialization.SoapObject;

/**
 * Keeps the local cache tables in step with the server. Each method builds a Tmp_ copy of its
 * table from a SOAP response, fills it row by row, and only then drops the live table and renames
 * the copy into its place.
 */
public class TablasCache
{
    private CleanTECApp _app;

    ////////////////////////////////////////////////////////////////////////
    // Actualiza la tabla de cache de productos no entregar.
    ////////////////////////////////////////////////////////////////////////
    public synchronized boolean ActualizarProductosNoEntregar(SoapObject soFPrds)
    {
        boolean fRetorno = false;
        String sSQL = "";

        if (soFPrds == null)
            return false;

        try
        {
            sSQL = _app.dbHelp().sqlPrdNoEntg;
            // The replacement only takes effect if the stored CREATE text contains this exact
            // phrase, including the trailing space. If the text differs, the statement runs
            // unchanged against the live table name.
            sSQL = sSQL.replace("IF NOT EXISTS ProductosNoEntregar ",
                                  "IF NOT EXISTS Tmp_ProductosNoEntregar ");

            _app.dbHelp().ExecuteNonQuery(sSQL);
            // CREATE IF NOT EXISTS keeps a Tmp_ table left by an earlier run whose cleanup failed.
            // Emptying it stops old rows from mixing with the new ones.
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_ProductosNoEntregar ");

            SoapObject so1 = null;
            SoapObject so2 = null;
            SoapObject so3 = null;

            int iCount = 0;

            int iTipoLinea = 0;
            int iCodigoEmpleado = 0;
            int iCodigoProducto = 0;
            String sTipoProducto = "";
            String sGrupoEmpleados = "";

            for (int i = 0; i < soFPrds.getPropertyCount(); i++)
            {
                so1 = (SoapObject) soFPrds.getProperty(i);
                // A null or empty top-level entry is skipped rather than treated as an error.
                if (so1 == null || so1.getPropertyCount() == 0)
                    continue;

                // Only the first child of each entry is read. Its children are the data rows.
                so2 = (SoapObject) so1.getProperty(0);
                if (so2.getPropertyCount() == 0)
                    continue;

                for (int j = 0; j < so2.getPropertyCount(); j++)
                {
                    so3 = (SoapObject) so2.getProperty(j);
                    // Rows without the three key fields are skipped and not counted.
                    if (so3 == null || !so3.hasProperty("TipoLinea") ||
                                       !so3.hasProperty("CodigoEmpleado") ||
                                       !so3.hasProperty("CodigoProducto"))
                        continue;

                    // Reset for each row so that an optional field missing here does not keep the
                    // previous row's value.
                    iTipoLinea = 0;
                    iCodigoEmpleado = 0;
                    iCodigoProducto = 0;
                    sTipoProducto = "";
                    sGrupoEmpleados = "";

                    if (so3.hasProperty("TipoLinea"))
                        iTipoLinea = Integer.parseInt(so3.getProperty("TipoLinea").toString());

                    if (so3.hasProperty("CodigoEmpleado"))
                        iCodigoEmpleado = Integer.parseInt(so3.getProperty("CodigoEmpleado").toString());

                    if (so3.hasProperty("CodigoProducto"))
                        iCodigoProducto = Integer.parseInt(so3.getProperty("CodigoProducto").toString());

                    if (so3.hasProperty("TipoProducto"))
                    {
                        sTipoProducto = so3.getProperty("TipoProducto").toString();
                        // ksoap2 renders an empty or nil element as "anyType{}" through toString,
                        // so that text is stored as an empty string.
                        if (sTipoProducto.equals("anyType{}"))
                            sTipoProducto = "";
                    }

                    if (so3.hasProperty("GrupoEmpleados"))
                    {
                        sGrupoEmpleados = so3.getProperty("GrupoEmpleados").toString();
                        if (sGrupoEmpleados.equals("anyType{}"))
                            sGrupoEmpleados = "";
                    }

                    // A row is stored only if it names a product code above zero or a product
                    // type. For example, of 3 received rows where one has code 0 and an empty
                    // type, 2 are inserted and iCount ends at 2.
                    if (iCodigoProducto > 0 || !sTipoProducto.equals(""))
                    {
                        sSQL = " INSERT INTO Tmp_ProductosNoEntregar ( " +
                               " TipoLinea, CodigoEmpleado, CodigoProducto, TipoProducto, GrupoEmpleados " +
                               " ) VALUES ( " +
                               " " + String.valueOf(iTipoLinea) + ", " +
                               " " + String.valueOf(iCodigoEmpleado) + ", " +
                               " " + String.valueOf(iCodigoProducto) + ", " +
                               " '" + sTipoProducto.replace("'", "''") + "', " +
                               " '" + sGrupoEmpleados.replace("'", "''") + "' " +
                               " ) ";

                       _app.dbHelp().ExecuteNonQuery(sSQL);
                       iCount++;
                    }
                }
            }

            // The live table is replaced only after every row has been inserted, so a failure
            // while reading the response never empties the current cache.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS ProductosNoEntregar");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_ProductosNoEntregar RENAME TO ProductosNoEntregar");

            // Records the number of rows actually inserted, not the number received.
            ActualizarInfoSync("ProductosNoEntregar", iCount);

            fRetorno = true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarProductosNoEntregar.", e);
            // Best-effort cleanup. Any error here is ignored so that the first error stays the one
            // logged and false is returned.
            try
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_ProductosNoEntregar ");
            }
            catch (Exception e1)
            {
            }
        }

        return fRetorno;
    }

    ////////////////////////////////////////////////////////////////////////
    // Actualiza la tabla de cache de productos entrega max.
    ////////////////////////////////////////////////////////////////////////
    public synchronized boolean ActualizarProductosEntregaMax(SoapObject soFPrdMax)
    {
        boolean fRetorno = false;
        String sSQL = "";

        if (soFPrdMax == null)
            return false;

        try
        {
            sSQL = _app.dbHelp().sqlPrdEntgMax;
            sSQL = sSQL.replace("IF NOT EXISTS ProductosEntregaMax ",
                                  "IF NOT EXISTS Tmp_ProductosEntregaMax ");

            // Creates the Tmp_ copy only if the replacement above matched. Otherwise the CREATE
            // targets the live name.
            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_ProductosEntregaMax ");

            SoapObject so1 = null;
            SoapObject so2 = null;
            SoapObject so3 = null;

            int iCount = 0;

            int iTipoLinea = 0;
            int iCodigoEmpleado = 0;
            int iCodigoProducto = 0;
            int iCantidad = 0;
            String sTipoProducto = "";
            String sGrupoEmpleados = "";

            for (int i = 0; i < soFPrdMax.getPropertyCount(); i++)
            {
                so1 = (SoapObject) soFPrdMax.getProperty(i);
                if (so1 == null || so1.getPropertyCount() == 0)
                    continue;

                so2 = (SoapObject) so1.getProperty(0);
                if (so2.getPropertyCount() == 0)
                    continue;

                for (int j = 0; j < so2.getPropertyCount(); j++)
                {
                    so3 = (SoapObject) so2.getProperty(j);
                    // Unlike ProductosNoEntregar, CodigoProducto is not required here. A row can
                    // still qualify through TipoProducto alone.
                    if (so3 == null || !so3.hasProperty("TipoLinea") ||
                                       !so3.hasProperty("CodigoEmpleado") ||
                                       !so3.hasProperty("Cantidad"))
                        continue;

                    // Reset for each row, including the quantity, so missing fields fall back to 0
                    // or an empty string.
                    iTipoLinea = 0;
                    iCodigoEmpleado = 0;
                    iCodigoProducto = 0;
                    sTipoProducto = "";
                    sGrupoEmpleados = "";
                    iCantidad = 0;

                    if (so3.hasProperty("TipoLinea"))
                        iTipoLinea = Integer.parseInt(so3.getProperty("TipoLinea").toString());

                    if (so3.hasProperty("CodigoEmpleado"))
                        iCodigoEmpleado = Integer.parseInt(so3.getProperty("CodigoEmpleado").toString());

                    if (so3.hasProperty("CodigoProducto"))
                        iCodigoProducto = Integer.parseInt(so3.getProperty("CodigoProducto").toString());

                    if (so3.hasProperty("TipoProducto"))
                    {
                        sTipoProducto = so3.getProperty("TipoProducto").toString();
                        if (sTipoProducto.equals("anyType{}"))
                            sTipoProducto = "";
                    }

                    if (so3.hasProperty("GrupoEmpleados"))
                    {
                        sGrupoEmpleados = so3.getProperty("GrupoEmpleados").toString();
                        if (sGrupoEmpleados.equals("anyType{}"))
                            sGrupoEmpleados = "";
                    }

                    if (so3.hasProperty("Cantidad"))
                        iCantidad = Integer.parseInt(so3.getProperty("Cantidad").toString());

                    // Besides a product code or type, a quantity above zero is required. Rows with
                    // Cantidad 0 or negative are dropped and not counted.
                    if ((iCodigoProducto > 0 || !sTipoProducto.equals("")) && iCantidad > 0)
                    {
                        sSQL = " INSERT INTO Tmp_ProductosEntregaMax ( " +
                               " TipoLinea, CodigoEmpleado, CodigoProducto, " +
                               " TipoProducto, GrupoEmpleados, Cantidad " +
                               " ) VALUES ( " +
                               " " + String.valueOf(iTipoLinea) + ", " +
                               " " + String.valueOf(iCodigoEmpleado) + ", " +
                               " " + String.valueOf(iCodigoProducto) + ", " +
                               " '" + sTipoProducto.replace("'", "''") + "', " +
                               " '" + sGrupoEmpleados.replace("'", "''") + "', " +
                               " " + String.valueOf(iCantidad) + " " +
                               " ) ";

                       _app.dbHelp().ExecuteNonQuery(sSQL);
                       iCount++;
                    }
                }
            }

            // Swap happens only after all inserts succeed.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS ProductosEntregaMax");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_ProductosEntregaMax RENAME TO ProductosEntregaMax");

            ActualizarInfoSync("ProductosEntregaMax", iCount);

            fRetorno = true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarProductosEntregaMax.", e);
            // Cleanup errors are ignored. The method still returns false.
            try
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_ProductosEntregaMax ");
            }
            catch (Exception e1)
            {
            }
        }

        return fRetorno;
    }

    ////////////////////////////////////////////////////////////////////////
    // Actualiza la tabla de cache de contenedores.
    ////////////////////////////////////////////////////////////////////////
    public synchronized boolean ActualizarContenedores(SoapObject soFCont)
    {
        boolean fRetorno = false;
        String sSQL = "";

        if (soFCont == null)
            return false;

        try
        {
            // The CREATE text must contain "IF NOT EXISTS Contenedores " exactly for the Tmp_ name
            // to be substituted.
            sSQL = _app.dbHelp().sqlContd;
            sSQL = sSQL.replace("IF NOT EXISTS Contenedores ",
                                  "IF NOT EXISTS Tmp_Contenedores ");

            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Contenedores ");

            SoapObject so1 = null;
            SoapObject so2 = null;
            SoapObject so3 = null;

            int iCount = 0;

            int iCodigoInterno = 0;
            String sCodigo = "";
            String sDescripcion = "";
            String sCodigoZona = "";
            String sCodigoArea = "";
            int iCodigoMunicipio = 0;
            int iPuntoRecogida = 0;
            double dLatitud = 0;
            double dLongitud = 0;
            String sTipoContenedor = "";
            String sMunicipio = "";
            String sDescPuntoRecogida = "";
            String sDescTipoContenedor = "";
            String sRowGuid = "";

            for (int i = 0; i < soFCont.getPropertyCount(); i++)
            {
                so1 = (SoapObject) soFCont.getProperty(i);
                if (so1 == null || so1.getPropertyCount() == 0)
                    continue;

                so2 = (SoapObject) so1.getProperty(0);
                if (so2.getPropertyCount() == 0)
                    continue;

                for (int j = 0; j < so2.getPropertyCount(); j++)
                {
                    so3 = (SoapObject) so2.getProperty(j);

                    // Only these two fields are required. All other columns default to 0 or an
                    // empty string when absent.
                    if (so3 == null || !so3.hasProperty("CodigoInterno") ||
                                       !so3.hasProperty("Descripcion"))
                        continue;

                    // Every column is reset so a row never inherits the previous row's values.
                    iCodigoInterno = 0;
                    sCodigo = "";
                    sDescripcion = "";
                    sCodigoZona = "";
                    sCodigoArea = "";
                    iCodigoMunicipio = 0;
                    iPuntoRecogida = 0;
                    dLatitud = 0;
                    dLongitud = 0;
                    sTipoContenedor = "";
                    sMunicipio = "";
                    sDescPuntoRecogida = "";
                    sDescTipoContenedor = "";
                    sRowGuid = "";

                    if (so3.hasProperty("CodigoInterno"))
                        iCodigoInterno = Integer.parseInt(so3.getProperty("CodigoInterno").toString());

                    if (so3.hasProperty("Codigo"))
                    {
                        sCodigo = so3.getProperty("Codigo").toString();
                        if (sCodigo.equals("anyType{}"))
                            sCodigo = "";
                    }

                    if (so3.hasProperty("Descripcion"))
                    {
                        sDescripcion = so3.getProperty("Descripcion").toString();
                        if (sDescripcion.equals("anyType{}"))
                            sDescripcion = "";
                    }

                    if (so3.hasProperty("CodigoZona"))
                    {
                        sCodigoZona = so3.getProperty("CodigoZona").toString();
                        if (sCodigoZona.equals("anyType{}"))
                            sCodigoZona = "";
                    }

                    if (so3.hasProperty("CodigoArea"))
                    {
                        sCodigoArea = so3.getProperty("CodigoArea").toString();
                        if (sCodigoArea.equals("anyType{}"))
                            sCodigoArea = "";
                    }

                    if (so3.hasProperty("CodigoMunicipio"))
                        iCodigoMunicipio = Integer.parseInt(so3.getProperty("CodigoMunicipio").toString());

                    if (so3.hasProperty("PuntoRecogida"))
                        iPuntoRecogida = Integer.parseInt(so3.getProperty("PuntoRecogida").toString());

                    if (so3.hasProperty("Latitud"))
                        dLatitud = _app.ToDouble(so3.getProperty("Latitud").toString());

                    if (so3.hasProperty("Longitud"))
                        dLongitud = _app.ToDouble(so3.getProperty("Longitud").toString());

                    if (so3.hasProperty("TipoContenedor"))
                    {
                        sTipoContenedor = so3.getProperty("TipoContenedor").toString();
                        if (sTipoContenedor.equals("anyType{}"))
                            sTipoContenedor = "";
                    }

                    if (so3.hasProperty("Municipio"))
                    {
                        sMunicipio = so3.getProperty("Municipio").toString();
                        if (sMunicipio.equals("anyType{}"))
                            sMunicipio = "";
                    }

                    if (so3.hasProperty("DescPuntoRecogida"))
                    {
                        sDescPuntoRecogida = so3.getProperty("DescPuntoRecogida").toString();
                        if (sDescPuntoRecogida.equals("anyType{}"))
                            sDescPuntoRecogida = "";
                    }

                    if (so3.hasProperty("DescTipoContenedor"))
                    {
                        sDescTipoContenedor = so3.getProperty("DescTipoContenedor").toString();
                        if (sDescTipoContenedor.equals("anyType{}"))
                            sDescTipoContenedor = "";
                    }

                    if (so3.hasProperty("rowguid"))
                    {
                        sRowGuid = so3.getProperty("rowguid").toString();
                        if (sRowGuid.equals("anyType{}"))
                            sRowGuid = "";
                    }

                    sSQL = " INSERT INTO Tmp_Contenedores ( " +
                           " CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea, " +
                           " CodigoMunicipio, PuntoRecogida, Latitud, Longitud, TipoContenedor, " +
                           " Municipio, DescPuntoRecogida, DescTipoContenedor, rowguid " +
                           " ) VALUES ( " +
                           " " + String.valueOf(iCodigoInterno) + ", " +
                           " '" + sCodigo.replace("'", "''") + "', " +
                           " '" + sDescripcion.replace("'", "''") + "', " +
                           " '" + sCodigoZona.replace("'", "''") + "', " +
                           " '" + sCodigoArea.replace("'", "''") + "', " +
                           " " + String.valueOf(iCodigoMunicipio) + ", " +
                           " " + String.valueOf(iPuntoRecogida) + ", " +
                           " " + String.valueOf(dLatitud).replace(",", ".") + ", " +
                           " " + String.valueOf(dLongitud).replace(",", ".") + ", " +
                           " '" + sTipoContenedor.replace("'", "''") + "', " +
                           " '" + sMunicipio.replace("'", "''") + "', " +
                           " '" + sDescPuntoRecogida.replace("'", "''") + "', " +
                           " '" + sDescTipoContenedor.replace("'", "''") + "', " +
                           " '" + sRowGuid.replace("'", "''") + "' " +
                           " ) ";

                   _app.dbHelp().ExecuteNonQuery(sSQL);
                   iCount++;
                }
            }

            // The old table is dropped only after all rows are in Tmp_Contenedores.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Contenedores");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Contenedores RENAME TO Contenedores");

            ActualizarInfoSync("Contenedores", iCount);

            fRetorno = true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarContenedores.", e);
            try
            {
                // Cleanup errors are ignored. The caller only sees false.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Contenedores ");
            }
            catch (Exception e1)
            {
            }
            fRetorno = false;
        }

        return fRetorno;
    }

    ////////////////////////////////////////////////////////////////////////
    // Actualiza la tabla de cache de listas de productos.
    ////////////////////////////////////////////////////////////////////////
    public synchronized boolean ActualizarListasProductos(SoapObject soFLProds)
    {
        boolean fRetorno = false;
        String sSQL = "";

        if (soFLProds == null)
            return false;

        try
        {
            // The Tmp_ name is substituted only if the stored CREATE text matches this phrase
            // exactly.
            sSQL = _app.dbHelp().sqlLProd;
            sSQL = sSQL.replace("IF NOT EXISTS ListasProductos ",
                                  "IF NOT EXISTS Tmp_ListasProductos ");

            _app.dbHelp().ExecuteNonQuery(sSQL);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_ListasProductos ");

            SoapObject so1 = null;
            SoapObject so2 = null;
            SoapObject so3 = null;

            int iCount = 0;

            int iCodigoInterno = 0;
            String sCodigo = "";
            String sDescripcion = "";
            int iDescatalogado = 0;
            String sCodigoArea = "";
            String sRowGuid = "";

            for (int i = 0; i < soFLProds.getPropertyCount(); i++)
            {
                so1 = (SoapObject) soFLProds.getProperty(i);
                if (so1 == null || so1.getPropertyCount() == 0)
                    continue;

                so2 = (SoapObject) so1.getProperty(0);
                if (so2.getPropertyCount() == 0)
                    continue;

                for (int j = 0; j < so2.getPropertyCount(); j++)
                {
                    so3 = (SoapObject) so2.getProperty(j);
                    // Rows missing either key field are skipped and not counted.
                    if (so3 == null || !so3.hasProperty("CodigoInterno") || !so3.hasProperty("Descripcion"))
                        continue;

                    // Reset for each row so optional fields do not carry over from the previous
                    // row.
                    iCodigoInterno = 0;
                    sCodigo = "";
                    sDescripcion = "";
                    iDescatalogado = 0;
                    sCodigoArea = "";
                    sRowGuid = "";

                    if (so3.hasProperty("CodigoInterno"))
                        iCodigoInterno = Integer.parseInt(so3.getProperty("CodigoInterno").toString());

                    if (so3.hasProperty("Codigo"))
                    {
                        sCodigo = so3.getProperty("Codigo").toString();
                        if (sCodigo.equals("anyType{}"))
                            sCodigo = "";
                    }

                    if (so3.hasProperty("Descripcion"))
                    {
                        sDescripcion = so3.getProperty("Descripcion").toString();
                        if (sDescripcion.equals("anyType{}"))
                            sDescripcion = "";
                    }

                    if (so3.hasProperty("CodigoArea"))
                    {
                        sCodigoArea = so3.getProperty("CodigoArea").toString();
                        if (sCodigoArea.equals("anyType{}"))
                            sCodigoArea = "";
                    }

                    if (so3.hasProperty("Descatalogado"))
                        if (so3.getProperty("Descatalogado").toString().equals("true"))
                            iDescatalogado = 1;

                    if (so3.hasProperty("rowguid"))
                    {
                        sRowGuid = so3.getProperty("rowguid").toString();
                        if (sRowGuid.equals("anyType{}"))
                            sRowGuid = "";
                    }

                    // Descatalogado is written as the integer 0 or 1, not as text.
                    sSQL = " INSERT INTO Tmp_ListasProductos ( " +
                           " CodigoInterno, Codigo, Descripcion, Descatalogado, CodigoArea, rowguid " +
                           " ) VALUES ( " +
                           " " + String.valueOf(iCodigoInterno) + ", " +
                           " '" + sCodigo.replace("'", "''") + "', " +
                           " '" + sDescripcion.replace("'", "''") + "', " +
                           " " + String.valueOf(iDescatalogado) + ", " +
                           " '" + sCodigoArea.replace("'", "''") + "', " +
                           " '" + sRowGuid.replace("'", "''") + "' " +
                           " ) ";

                   _app.dbHelp().ExecuteNonQuery(sSQL);
                   iCount++;
                }
            }

            // Swap happens only after every row has been inserted.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS ListasProductos");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_ListasProductos RENAME TO ListasProductos");

            ActualizarInfoSync("ListasProductos", iCount);

            fRetorno = true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarListasProductos.", e);
            try
            {
                // Cleanup errors are ignored. The method returns false.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_ListasProductos ");
            }
            catch (Exception e1)
            {
            }
        }

        return fRetorno;
    }

}
