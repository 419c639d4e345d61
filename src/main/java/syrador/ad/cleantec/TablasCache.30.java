package syrador.ad.cleantec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.ksoap2.serialization.SoapObject;

/**
 * Rebuilds local cache tables from SOAP results. Each method fills a Tmp_ table, then drops the
 * live table and renames the Tmp_ table in its place. A failed run leaves the previous live table
 * as it was up to the DROP step. Methods are synchronized, so two rebuilds on one instance never
 * share a Tmp_ table.
 */
public class TablasCache
{

    /**
     * Source of the database helper, the parameter lookup and the error log used below.
     */
    private CleanTECApp _app;

    /**
     * Returns true only after the swap and the sync-info update both succeed. A null result
     * returns false and touches no table.
     */
    public synchronized boolean ActualizarListasProductos_GruposEmpleados(SoapObject result)
    {
        if (result == null)
            return false;

        try
        {
            // Turns the live table's CREATE statement into one for the Tmp_ table. The match needs
            // the exact text, including the trailing space. If it is missing, no Tmp_ table is
            // created, the DELETE below throws, and the method returns false.
            String sqlProd = _app.dbHelp().sqlLProdGEmp.replace("IF NOT EXISTS ListasProductos_GruposEmpleados ", "IF NOT EXISTS Tmp_ListasProductos_GruposEmpleados ");

            _app.dbHelp().ExecuteNonQuery(sqlProd);
            // Clears rows a previous run may have left in an existing Tmp_ table, so only this
            // result's rows are swapped in.
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_ListasProductos_GruposEmpleados ");

            int iReg = 0;
            for (int i = 0; i < result.getPropertyCount(); i++)
            {
                // Only the first child of each top-level property is read as the row set. A child
                // that is not a SoapObject throws ClassCastException and aborts the whole rebuild.
                SoapObject objeto = (SoapObject) result.getProperty(i);
                if (objeto == null || objeto.getPropertyCount() <= 0)
                    continue;

                SoapObject dataset = (SoapObject) objeto.getProperty(0);
                if (dataset.getPropertyCount() <= 0)
                    continue;

                for (int j = 0; j < dataset.getPropertyCount(); j++)
                {
                    SoapObject INF = (SoapObject) dataset.getProperty(j);
                    // Rows lacking CodigoLista or GrupoEmpleados are skipped and not counted.
                    // Because of this test, the two hasProperty checks for those fields below
                    // always pass.
                    if (INF != null && INF.hasProperty("CodigoLista") && INF.hasProperty("GrupoEmpleados"))
                    {
                        int iCodigoLista = 0;
                        String sGrupoEmpleados = "";
                        String sRowGuid = "";

                        if (INF.hasProperty("CodigoLista"))
                        {
                            // A non-numeric value, including an empty element, throws
                            // NumberFormatException and fails the entire rebuild, not just this
                            // row.
                            iCodigoLista = Integer.parseInt(INF.getProperty("CodigoLista").toString());
                        }

                        if (INF.hasProperty("GrupoEmpleados"))
                        {
                            sGrupoEmpleados = INF.getProperty("GrupoEmpleados").toString();
                            // ksoap2 prints an empty element as anyType{}, so that text is stored
                            // as an empty string.
                            if (sGrupoEmpleados.equals("anyType{}")) sGrupoEmpleados = "";
                        }
                        if (INF.hasProperty("rowguid"))
                        {
                            sRowGuid = INF.getProperty("rowguid").toString();
                            if (sRowGuid.equals("anyType{}")) sRowGuid = "";
                        }

                        // Single quotes are doubled to keep SQL string literals intact, e.g. a'b
                        // is written as 'a''b'. Integer fields go in unquoted.
                        String sql = " INSERT INTO Tmp_ListasProductos_GruposEmpleados ( " +
                                " CodigoLista, GrupoEmpleados, rowguid " +
                                " ) VALUES ( " +
                                " " + String.valueOf(iCodigoLista) + ", " +
                                " '" + sGrupoEmpleados.replace("'", "''") + "', " +
                                " '" + sRowGuid.replace("'", "''") + "' " +
                                " ) ";
                        _app.dbHelp().ExecuteNonQuery(sql);

                        // Counts inserted rows only. Skipped rows are not included in the figure
                        // passed to ActualizarInfoSync.
                        iReg++;
                    }
                }
            }

            // The live table must be dropped before the rename, because renaming onto an existing
            // table name fails.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS ListasProductos_GruposEmpleados");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_ListasProductos_GruposEmpleados RENAME TO ListasProductos_GruposEmpleados");

            ActualizarInfoSync("ListasProductos_GruposEmpleados", iReg);

            return true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarListasProductos_GruposEmpleados.", e);
            try
            {
                // Removes the partly filled Tmp_ table. A failure here is ignored so the method
                // still logs the first error and returns false.
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_ListasProductos_GruposEmpleados ");
            }
            catch (Exception unused)
            {
            }
        }
        return false;
    }

    /**
     * Same rebuild-and-swap flow as ActualizarListasProductos_GruposEmpleados, for Terminales. A
     * null result returns false.
     */
    public synchronized boolean ActualizarTerminales(SoapObject result)
    {
        if (result == null)
            return false;

        try
        {
            String sqlTerm = _app.dbHelp().sqlTerm.replace("IF NOT EXISTS Terminales ", "IF NOT EXISTS Tmp_Terminales ");

            _app.dbHelp().ExecuteNonQuery(sqlTerm);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Terminales ");

            int iReg = 0;
            for (int i = 0; i < result.getPropertyCount(); i++)
            {
                SoapObject objeto = (SoapObject) result.getProperty(i);
                if (objeto == null || objeto.getPropertyCount() <= 0)
                    continue;

                SoapObject dataset = (SoapObject) objeto.getProperty(0);
                if (dataset.getPropertyCount() <= 0)
                    continue;

                for (int j = 0; j < dataset.getPropertyCount(); j++)
                {
                    SoapObject INF = (SoapObject) dataset.getProperty(j);
                    // A row is kept only if it has CodigoInterno, IdTerminal and SerieServicios.
                    // The other fields default to an empty string or 0 when absent.
                    if (INF != null && INF.hasProperty("CodigoInterno") && INF.hasProperty("IdTerminal") && INF.hasProperty("SerieServicios"))
                    {
                        int iCodigoInterno = 0;
                        String sIdTerminal = "";
                        String sDescripcion = "";
                        String sSerieServicios = "";
                        int iCodigoEmpleado = 0;
                        String sArea = "";
                        String sImei = "";
                        String sTelefono = "";
                        String sPassTerminal = "";
                        String sPassTerminal_Hash = "";

                        if (INF.hasProperty("CodigoInterno"))
                        {
                            iCodigoInterno = Integer.parseInt(INF.getProperty("CodigoInterno").toString());
                        }

                        if (INF.hasProperty("IdTerminal"))
                        {
                            sIdTerminal = INF.getProperty("IdTerminal").toString();
                            if (sIdTerminal.equals("anyType{}")) sIdTerminal = "";
                        }
                        if (INF.hasProperty("Descripcion"))
                        {
                            sDescripcion = INF.getProperty("Descripcion").toString();
                            if (sDescripcion.equals("anyType{}")) sDescripcion = "";
                        }
                        if (INF.hasProperty("SerieServicios"))
                        {
                            sSerieServicios = INF.getProperty("SerieServicios").toString();
                            if (sSerieServicios.equals("anyType{}")) sSerieServicios = "";
                        }

                        if (INF.hasProperty("CodigoEmpleado"))
                        {
                            // An empty or non-numeric CodigoEmpleado throws and fails the whole
                            // rebuild.
                            iCodigoEmpleado = Integer.parseInt(INF.getProperty("CodigoEmpleado").toString());
                        }
                        if (INF.hasProperty("Area"))
                        {
                            sArea = INF.getProperty("Area").toString();
                            if (sArea.equals("anyType{}")) sArea = "";
                        }
                        if (INF.hasProperty("Imei"))
                        {
                            sImei = INF.getProperty("Imei").toString();
                            if (sImei.equals("anyType{}")) sImei = "";
                        }
                        if (INF.hasProperty("Telefono"))
                        {
                            sTelefono = INF.getProperty("Telefono").toString();
                            if (sTelefono.equals("anyType{}")) sTelefono = "";
                        }
                        if (INF.hasProperty("PassTerminal"))
                        {
                            sPassTerminal = INF.getProperty("PassTerminal").toString();
                            if (sPassTerminal.equals("anyType{}")) sPassTerminal = "";
                        }
                        if (INF.hasProperty("PassTerminal_Hash"))
                        {
                            sPassTerminal_Hash = INF.getProperty("PassTerminal_Hash").toString();
                            if (sPassTerminal_Hash.equals("anyType{}")) sPassTerminal_Hash = "";
                        }

                        // Every text value has its quotes doubled before it is embedded in the
                        // statement.
                        String sql = " INSERT INTO Tmp_Terminales ( " +
                                " CodigoInterno, IdTerminal, Descripcion, " +
                                " SerieServicios, CodigoEmpleado, Area, Imei, Telefono, " +
                                " PassTerminal, PassTerminal_Hash " +
                                " ) VALUES ( " +
                                " " + String.valueOf(iCodigoInterno) + ", " +
                                " '" + sIdTerminal.replace("'", "''") + "', " +
                                " '" + sDescripcion.replace("'", "''") + "', " +
                                " '" + sSerieServicios.replace("'", "''") + "', " +
                                " " + String.valueOf(iCodigoEmpleado) + ", " +
                                " '" + sArea.replace("'", "''") + "', " +
                                " '" + sImei.replace("'", "''") + "', " +
                                " '" + sTelefono.replace("'", "''") + "', " +
                                " '" + sPassTerminal.replace("'", "''") + "', " +
                                " '" + sPassTerminal_Hash.replace("'", "''") + "' " +
                                " ) ";
                        _app.dbHelp().ExecuteNonQuery(sql);

                        iReg++;
                    }
                }
            }

            // Drop must come before rename, for the same reason as the list-products swap.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Terminales");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Terminales RENAME TO Terminales");

            ActualizarInfoSync("Terminales", iReg);

            return true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarTerminales.", e);
            try
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Terminales ");
            }
            catch (Exception e2)
            {
            }
        }
        return false;
    }

    /**
     * Same rebuild-and-swap flow for Servicios_Completados, with a different rule for a null
     * result.
     */
    public synchronized boolean ActualizarServiciosCompletados(SoapObject result)
    {
        try
        {
            // With a null result, success depends on the Term_ServiciosCompletados parameter. If
            // the parameter is false, this returns true; if it is true, it returns false. The
            // lookup runs inside try, so a lookup error is logged and also returns false.
            if (result == null) return !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados);

            String sqlServCompl = _app.dbHelp().sqlServCompl.replace("IF NOT EXISTS Servicios_Completados ", "IF NOT EXISTS Tmp_Servicios_Completados ");

            _app.dbHelp().ExecuteNonQuery(sqlServCompl);
            _app.dbHelp().ExecuteNonQuery("DELETE FROM Tmp_Servicios_Completados ");

            int iReg = 0;
            for (int i = 0; i < result.getPropertyCount(); i++)
            {
                SoapObject objeto = (SoapObject) result.getProperty(i);
                if (objeto == null || objeto.getPropertyCount() <= 0)
                    continue;

                SoapObject dataset = (SoapObject) objeto.getProperty(0);
                if (dataset.getPropertyCount() <= 0)
                    continue;

                for (int j = 0; j < dataset.getPropertyCount(); j++)
                {
                    SoapObject INF = (SoapObject) dataset.getProperty(j);
                    // Only NumeroServicio is required. Every other field keeps its default when
                    // absent.
                    if (INF != null && INF.hasProperty("NumeroServicio"))
                    {
                        // The formatters are local to each row, so no SimpleDateFormat instance is
                        // shared between calls.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
                        SimpleDateFormat dfFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                        String sSerie = "";
                        int iNumero = 0;
                        int iNumeroServicio = 0;
                        // Missing dates keep the FechaVacia value and are still written through
                        // dfFecha.
                        Date dFecha = new FechaVacia().getDate();
                        Date dHoraIni = new FechaVacia().getDate();
                        Date dHoraFin = new FechaVacia().getDate();
                        String sCodigoZona = "";
                        int iCodigoSitio = 0;
                        String sArea = "";
                        int iTipoServicio = 0;
                        int iCodigoEstado = 0;
                        int iCodigoEmpleado = 0;
                        int iCodigoVehiculo = 0;
                        int iCodigoContenedor = 0;
                        String sObservaciones = "";
                        int iCodigoCuestionario = 0;
                        String sRowGuid = "";
                        String sIncd_Serie = "";
                        int iIncd_Numero = 0;
                        int iCodigoProveedor = 0;
                        int iPeriodicidad = 0;
                        String sCodigoSeguimiento = "";
                        String sCodSegAdicional = "";
                        int iCodCliente = 0;
                        int iGrupoEstados = 0;
                        int iUnidades = 0;
                        int iGrupoTiposIncidencias = 0;
                        int iCodigoAsociacion = 0;

                        if (INF.hasProperty("Serie"))
                        {
                            sSerie = INF.getProperty("Serie").toString();
                            if (sSerie.equals("anyType{}")) sSerie = "";
                        }
                        if (INF.hasProperty("Numero"))
                        {
                            iNumero = Integer.parseInt(INF.getProperty("Numero").toString());
                        }
                        if (INF.hasProperty("NumeroServicio"))
                        {
                            iNumeroServicio = Integer.parseInt(INF.getProperty("NumeroServicio").toString());
                        }
                        if (INF.hasProperty("Fecha"))
                        {
                            // A 10-character value is a date only (yyyy-MM-dd) and is read at
                            // midnight. Anything else is cut to its first 19 characters with T
                            // replaced by a space. For example, yyyy-MM-ddTHH:mm:ss.fff+hh:mm
                            // becomes yyyy-MM-dd HH:mm:ss, and the fraction and offset are
                            // dropped.
                            if (INF.getProperty("Fecha").toString().length() == 10)
                                dFecha = dfDate.parse(INF.getProperty("Fecha").toString());
                            else
                                dFecha = df.parse(INF.getProperty("Fecha").toString().substring(0, 19).replace("T", " "));
                        }
                        if (INF.hasProperty("HoraIni"))
                        {
                            // HoraIni and HoraFin have no date-only branch. A value shorter than
                            // 19 characters throws StringIndexOutOfBoundsException and fails the
                            // rebuild.
                            dHoraIni = df.parse(INF.getProperty("HoraIni").toString().substring(0, 19).replace("T", " "));
                        }
                        if (INF.hasProperty("HoraFin"))
                        {
                            dHoraFin = df.parse(INF.getProperty("HoraFin").toString().substring(0, 19).replace("T", " "));
                        }
                        if (INF.hasProperty("CodigoZona"))
                        {
                            sCodigoZona = INF.getProperty("CodigoZona").toString();
                            if (sCodigoZona.equals("anyType{}")) sCodigoZona = "";
                        }
                        if (INF.hasProperty("CodigoSitio"))
                        {
                            iCodigoSitio = Integer.parseInt(INF.getProperty("CodigoSitio").toString());
                        }
                        if (INF.hasProperty("Area"))
                        {
                            sArea = INF.getProperty("Area").toString();
                            if (sArea.equals("anyType{}")) sArea = "";
                        }
                        if (INF.hasProperty("Tipo"))
                        {
                            // The source field Tipo is stored in the TipoServicio column.
                            iTipoServicio = Integer.parseInt(INF.getProperty("Tipo").toString());
                        }
                        if (INF.hasProperty("CodigoEstado"))
                        {
                            iCodigoEstado = Integer.parseInt(INF.getProperty("CodigoEstado").toString());
                        }
                        if (INF.hasProperty("CodigoEmpleado"))
                        {
                            iCodigoEmpleado = Integer.parseInt(INF.getProperty("CodigoEmpleado").toString());
                        }
                        if (INF.hasProperty("CodigoVehiculo"))
                        {
                            iCodigoVehiculo = Integer.parseInt(INF.getProperty("CodigoVehiculo").toString());
                        }
                        if (INF.hasProperty("CodigoContenedor"))
                        {
                            iCodigoContenedor = Integer.parseInt(INF.getProperty("CodigoContenedor").toString());
                        }
                        if (INF.hasProperty("Observaciones"))
                        {
                            sObservaciones = INF.getProperty("Observaciones").toString();
                            if (sObservaciones.equals("anyType{}")) sObservaciones = "";
                        }
                        if (INF.hasProperty("CodigoCuestionario"))
                        {
                            iCodigoCuestionario = Integer.parseInt(INF.getProperty("CodigoCuestionario").toString());
                        }
                        // The source rowguid is stored in the RowGuid column.
                        if (INF.hasProperty("rowguid"))
                        {
                            sRowGuid = INF.getProperty("rowguid").toString();
                            if (sRowGuid.equals("anyType{}")) sRowGuid = "";
                        }
                        if (INF.hasProperty("Incd_Serie"))
                        {
                            sIncd_Serie = INF.getProperty("Incd_Serie").toString();
                            if (sIncd_Serie.equals("anyType{}")) sIncd_Serie = "";
                        }
                        if (INF.hasProperty("Incd_Numero"))
                        {
                            iIncd_Numero = Integer.parseInt(INF.getProperty("Incd_Numero").toString());
                        }
                        if (INF.hasProperty("CodigoProveedor"))
                        {
                            iCodigoProveedor = Integer.parseInt(INF.getProperty("CodigoProveedor").toString());
                        }

                        // Periodicidad and the numeric fields after it follow the same rule:
                        // present but non-numeric aborts the rebuild.
                        if (INF.hasProperty("Periodicidad"))
                            iPeriodicidad = Integer.parseInt(INF.getProperty("Periodicidad").toString());

                        if (INF.hasProperty("CodigoSeguimiento"))
                        {
                            sCodigoSeguimiento = INF.getProperty("CodigoSeguimiento").toString();
                            if (sCodigoSeguimiento.equals("anyType{}")) sCodigoSeguimiento = "";
                        }
                        if (INF.hasProperty("CodSegAdicional"))
                        {
                            sCodSegAdicional = INF.getProperty("CodSegAdicional").toString();
                            if (sCodSegAdicional.equals("anyType{}")) sCodSegAdicional = "";
                        }
                        // The source CodigoCliente is stored in the CodCliente column.
                        if (INF.hasProperty("CodigoCliente"))
                        {
                            iCodCliente = Integer.parseInt(INF.getProperty("CodigoCliente").toString());
                        }

                        if (INF.hasProperty("GrupoEstados"))
                            iGrupoEstados = Integer.parseInt(INF.getProperty("GrupoEstados").toString());

                        if (INF.hasProperty("Unidades"))
                            iUnidades = Integer.parseInt(INF.getProperty("Unidades").toString());

                        if (INF.hasProperty("GrupoTiposIncidencias"))
                            iGrupoTiposIncidencias = Integer.parseInt(INF.getProperty("GrupoTiposIncidencias").toString());

                        if (INF.hasProperty("CodigoAsociacion"))
                            iCodigoAsociacion = Integer.parseInt(INF.getProperty("CodigoAsociacion").toString());

                        // Column order must match the VALUES order below: 28 columns, text and
                        // dates quoted, integers unquoted.
                        String sql = " INSERT INTO Tmp_Servicios_Completados ( " +
                                " Serie, Numero, NumeroServicio, Fecha, HoraIni, HoraFin, " +
                                " CodigoZona, CodigoSitio, Area, TipoServicio, CodigoEstado, " +
                                " CodigoEmpleado, CodigoVehiculo, CodigoContenedor, " +
                                " Observaciones, CodigoCuestionario, RowGuid,  " +
                                " Incd_Serie, Incd_Numero, CodigoProveedor, Periodicidad, " +
                                " CodigoSeguimiento, CodSegAdicional, CodCliente, GrupoEstados, " +
                                " Unidades, GrupoTiposIncidencias, CodigoAsociacion " +
                                " ) VALUES ( " +
                                " '" + sSerie.replace("'", "''") + "', " +
                                " " + String.valueOf(iNumero) + ", " +
                                " " + String.valueOf(iNumeroServicio) + ", " +
                                " '" + dfFecha.format(dFecha) + "', " +
                                " '" + dfFecha.format(dHoraIni) + "', " +
                                " '" + dfFecha.format(dHoraFin) + "', " +
                                " '" + sCodigoZona.replace("'", "''") + "', " +
                                " " + String.valueOf(iCodigoSitio) + ", " +
                                " '" + sArea.replace("'", "''") + "', " +
                                " " + String.valueOf(iTipoServicio) + ", " +
                                " " + String.valueOf(iCodigoEstado) + ", " +
                                " " + String.valueOf(iCodigoEmpleado) + ", " +
                                " " + String.valueOf(iCodigoVehiculo) + ", " +
                                " " + String.valueOf(iCodigoContenedor) + ", " +
                                " '" + sObservaciones.replace("'", "''") + "', " +
                                " " + String.valueOf(iCodigoCuestionario) + ", " +
                                " '" + sRowGuid.replace("'", "''") + "', " +
                                " '" + sIncd_Serie.replace("'", "''") + "', " +
                                " " + String.valueOf(iIncd_Numero) + ", " +
                                " " + String.valueOf(iCodigoProveedor) + ", " +
                                " " + String.valueOf(iPeriodicidad) + ", " +
                                " '" + sCodigoSeguimiento.replace("'", "''") + "', " +
                                " '" + sCodSegAdicional.replace("'", "''") + "', " +
                                " " + String.valueOf(iCodCliente) + ", " +
                                " " + String.valueOf(iGrupoEstados) + ", " +
                                " " + String.valueOf(iUnidades) + ", " +
                                " " + String.valueOf(iGrupoTiposIncidencias) + ", " +
                                " " + String.valueOf(iCodigoAsociacion) + " " +
                                " ) ";
                        _app.dbHelp().ExecuteNonQuery(sql);

                        iReg++;
                    }
                }
            }

            // Drop before rename. Between these two statements the live table does not exist.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Servicios_Completados ");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Servicios_Completados RENAME TO Servicios_Completados");

            // Records the number of rows actually inserted into the new table.
            ActualizarInfoSync("Servicios_Completados", iReg);

            return true;
        }
        catch (Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarServiciosCompletados.", e);
            try
            {
                _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Servicios_Completados");
            }
            catch (Exception unused)
            {
            }
        }
        return false;
    }

}
