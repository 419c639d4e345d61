package syrador.ad.cleantec;

import org.ksoap2.serialization.SoapObject;

/*
 * Refreshes several cached tables from a SOAP result, replacing each table's
 * contents through a temporary table and then recording the sync info.
 */
public class TablasCache
{
    private CleanTECApp _app;

    
    
    /**
     * Runs under the instance lock, so two refreshes never share the same Tmp table at once.
     * Returns true when the table was rebuilt, or when there is no result and the feature is off.
     */
    public synchronized boolean ActualizarPartesServiciosCompletados_Productos(SoapObject resultadoServicio)
    {
        boolean ret = false;
        
        try
        {
            if (resultadoServicio == null)
            {
                // With no result, an off feature counts as success: true when either flag is
                // false. The three employee refreshes below require both flags to be false.
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados) || !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))
                    return true;
                else
                    return false;
            }
            
            // The text replaced must match the create statement exactly, trailing space included.
            // If it does not, no Tmp table is created, the DELETE below throws, and the live table
            // is kept.
            String sql = _app.dbHelp().sqlPartesServiciosCmplProdt.replace("IF NOT EXISTS Partes_Servicios_Completados_Productos ", "IF NOT EXISTS Tmp_Partes_Servicios_Completados_Productos ");
            _app.dbHelp().ExecuteNonQuery(sql);
            
            // CREATE ... IF NOT EXISTS keeps a Tmp table left by an earlier run, so its rows are
            // cleared before filling.
            sql = "DELETE FROM Tmp_Partes_Servicios_Completados_Productos ";
            _app.dbHelp().ExecuteNonQuery(sql);
            
            SoapObject datos, columnas;
            String serie="", descripcion="", observaciones="", rowIdServicio="";
            int num=0, numLinea=0, codProducto=0;
            int esCompra, guardados=0;
            Double cantidadSugerida=0.0, cantidad=0.0, precioVenta=0.0, precioCompra=0.0, dtoVenta=0.0, dtoCompra=0.0;
            
            // Each top-level property holds a table as its first child, and every child of that
            // table is one row. Any other children of a top-level property are ignored.
            for(int i=0;i<resultadoServicio.getPropertyCount();i++)
            {
                datos = (SoapObject) resultadoServicio.getProperty(i);
                
                if (datos != null && datos.getPropertyCount() > 0)
                {
                    columnas = (SoapObject) datos.getProperty(0);
                    
                    if (columnas.getPropertyCount() > 0)
                    {
                        for(int r=0;r<columnas.getPropertyCount();r++)
                        {
                            SoapObject fila = (SoapObject) columnas.getProperty(r);
                            
                            // Rows without NumeroServicio are skipped and not counted in
                            // guardados. NumeroServicio itself is only a presence check and is
                            // never stored.
                            if (fila == null || !fila.hasProperty("NumeroServicio"))
                                continue;
                            
                            // Every field is reset per row, so a field missing from this row
                            // stores its default instead of the previous row's value.
                            serie="";
                            num=0;
                            numLinea=0;
                            codProducto=0;
                            descripcion="";
                            cantidadSugerida=0.0;
                            cantidad=0.0;
                            precioVenta=0.0;
                            precioCompra=0.0;
                            dtoVenta=0.0;
                            dtoCompra=0.0;
                            observaciones="";
                            esCompra=0;
                            rowIdServicio="";
                            
                            if (fila.hasProperty("Serie"))
                            {
                                serie=fila.getProperty("Serie").toString();
                                // ksoap2 renders an empty element as the text "anyType{}", so it
                                // is stored as an empty string.
                                if (serie.equals("anyType{}"))
                                    serie = "";
                            }
                            
                            // A value that parseInt cannot read throws, which aborts the whole
                            // refresh. The Tmp table is then dropped and the live table is not
                            // touched.
                            if (fila.hasProperty("Numero"))
                                num = Integer.parseInt(fila.getProperty("Numero").toString());
                            
                            if (fila.hasProperty("NumLinea"))
                                numLinea = Integer.parseInt(fila.getProperty("NumLinea").toString());
                            
                            if (fila.hasProperty("CodigoProducto"))
                                codProducto = Integer.parseInt(fila.getProperty("CodigoProducto").toString());
                            
                            if (fila.hasProperty("Descripcion"))
                            {
                                descripcion=fila.getProperty("Descripcion").toString();
                                if (descripcion.equals("anyType{}"))
                                    descripcion = "";
                            }
                            
                            if (fila.hasProperty("CantidadSugerida"))
                                cantidadSugerida = _app.ToDouble(fila.getProperty("CantidadSugerida").toString());
                            
                            if (fila.hasProperty("Cantidad"))
                                cantidad = _app.ToDouble(fila.getProperty("Cantidad").toString());
                            
                            if (fila.hasProperty("PrecioVenta"))
                                precioVenta = _app.ToDouble(fila.getProperty("PrecioVenta").toString());
                            
                            if (fila.hasProperty("PrecioCompra"))
                                precioCompra = _app.ToDouble(fila.getProperty("PrecioCompra").toString());
                            
                            if (fila.hasProperty("DtoVenta"))
                                dtoVenta = _app.ToDouble(fila.getProperty("DtoVenta").toString());
                            
                            if (fila.hasProperty("DtoCompra"))
                                dtoCompra = _app.ToDouble(fila.getProperty("DtoCompra").toString());
                            
                            if (fila.hasProperty("Observaciones"))
                            {
                                observaciones=fila.getProperty("Observaciones").toString();
                                if (observaciones.equals("anyType{}"))
                                    observaciones = "";
                            }
                            
                            // Only the exact text "true" sets 1. Any other value, including
                            // "True", stores 0.
                            if (fila.hasProperty("EsCompra") && fila.getProperty("EsCompra").toString().equals("true"))
                                esCompra=1;
                            
                            if (fila.hasProperty("RowIdServicio"))
                            {
                                rowIdServicio=fila.getProperty("RowIdServicio").toString();
                                if (rowIdServicio.equals("anyType{}"))
                                    rowIdServicio = "";
                            }
                            
                            // String values have single quotes doubled to stay inside the SQL
                            // literal, so O'Neil becomes 'O''Neil'. Numbers are written unquoted
                            // with a '.' decimal point, so 12.5 is written as 12.5.
                            sql = " INSERT INTO Tmp_Partes_Servicios_Completados_Productos " +
                            " (  " +
                            " Serie, " +
                            " Numero, " +
                            " NumLinea, " +
                            " CodigoProducto, " +
                            " Descripcion, " +
                            " CantidadSugerida, " +
                            " Cantidad, " +
                            " PrecioVenta, " +
                            " PrecioCompra, " +
                            " DtoVenta, " +
                            " DtoCompra, " +
                            " Observaciones, " +
                            " EsCompra, " +
                            " RowIdServicio " +
                            " ) VALUES (  " +
                            " '" + serie.replace("'", "''") + "', " +
                            " " + String.valueOf(num) + ", " +
                            " " + String.valueOf(numLinea) + ", " +
                            " " + String.valueOf(codProducto) + ", " +
                            " '" + descripcion.replace("'", "''") + "', " +
                            " " + String.valueOf(cantidadSugerida).replace(",", ".") + ", " +
                            " " + String.valueOf(cantidad).replace(",", ".") + ", " +
                            " " + String.valueOf(precioVenta).replace(",", ".") + ", " +
                            " " + String.valueOf(precioCompra).replace(",", ".") + ", " +
                            " " + String.valueOf(dtoVenta).replace(",", ".") + ", " +
                            " " + String.valueOf(dtoCompra).replace(",", ".") + ", " +
                            " '" + observaciones.replace("'", "''") + "', " +
                            " " + String.valueOf(esCompra) + ", " +
                            " '" + rowIdServicio.replace("'", "''") + "' " +
                            " ) ";
                            _app.dbHelp().ExecuteNonQuery(sql);
                            
                            guardados++;
                        }
                    }
                }
            }
            
            // The live table is dropped and the Tmp table renamed in its place. Between these two
            // statements neither name holds the live data. If the rename throws, the catch also
            // drops the Tmp table, so neither table remains.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Partes_Servicios_Completados_Productos ");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Partes_Servicios_Completados_Productos RENAME TO Partes_Servicios_Completados_Productos");
            
            // Called only after the swap, with the number of inserted rows. A result with no valid
            // rows still replaces the table with an empty one and records 0.
            ActualizarInfoSync("Partes_Servicios_Completados_Productos", guardados);
            
            ret = true;
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarPartesServiciosCompletados_Productos.", e);
            
            // Cleanup errors are swallowed so they do not replace the logged error or the false
            // result.
            try{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Partes_Servicios_Completados_Productos"); } catch(Exception ex){}
            
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Rebuilds Empleados_CodigosFichaje through Tmp_Empleados_CodigosFichaje. Returns true when
     * rebuilt, or when there is no result and both clock-in features are off.
     */
    public synchronized boolean ActualizarEmpleados_CodigosFichaje(SoapObject resultadoServicio)
    {
        boolean ret = false;
        
        try
        {
            if (resultadoServicio == null)
            {
                // With no result, this counts as success only when both flags are false. If either
                // feature is active, a missing result is a failure.
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
                    && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
                    return true;
                else
                    return false;
            }
            
            // The replaced text must match the create statement exactly. Otherwise the DELETE on
            // the Tmp table throws and the live table is kept.
            String sql = _app.dbHelp().sqlEmplCod.replace("IF NOT EXISTS Empleados_CodigosFichaje ", "IF NOT EXISTS Tmp_Empleados_CodigosFichaje ");
            _app.dbHelp().ExecuteNonQuery(sql);
            
            sql = "DELETE FROM Tmp_Empleados_CodigosFichaje ";
            _app.dbHelp().ExecuteNonQuery(sql);
            
            SoapObject datos, columnas;
            String idTermFichaje="", idEmplFichaje="";
            int codigoEmpleado=0;
            int guardados = 0;
            
            for(int i=0;i<resultadoServicio.getPropertyCount();i++)
            {
                datos = (SoapObject) resultadoServicio.getProperty(i);
                
                if (datos != null && datos.getPropertyCount() > 0)
                {
                    columnas = (SoapObject) datos.getProperty(0);
                    
                    if (columnas.getPropertyCount() > 0)
                    {
                        for(int r=0;r<columnas.getPropertyCount();r++)
                        {
                            SoapObject fila = (SoapObject) columnas.getProperty(r);
                            
                            // Rows without CodigoEmpleado are skipped and not counted. Because of
                            // this check, the later test on CodigoEmpleado always holds.
                            if (fila == null || !fila.hasProperty("CodigoEmpleado"))
                                continue;
                            
                            // Reset per row so missing IDs store empty strings rather than the
                            // previous row's values.
                            codigoEmpleado=0;
                            idTermFichaje="";
                            idEmplFichaje="";
                            
                            if (fila.hasProperty("CodigoEmpleado"))
                                codigoEmpleado = Integer.parseInt(fila.getProperty("CodigoEmpleado").toString());
                            
                            if (fila.hasProperty("IdTermFichaje"))
                            {
                                idTermFichaje=fila.getProperty("IdTermFichaje").toString();
                                // The ksoap2 text for an empty element is stored as an empty
                                // string.
                                if (idTermFichaje.equals("anyType{}"))
                                    idTermFichaje = "";
                            }
                            
                            if (fila.hasProperty("IdEmpleadoFichaje"))
                            {
                                idEmplFichaje=fila.getProperty("IdEmpleadoFichaje").toString();
                                if (idEmplFichaje.equals("anyType{}"))
                                    idEmplFichaje = "";
                            }
                            
                            // IDs are quoted with single quotes doubled. CodigoEmpleado is an int
                            // and is written unquoted.
                            sql = " INSERT INTO Tmp_Empleados_CodigosFichaje " +
                            " (  " +
                            " CodigoEmpleado, " +
                            " IdTermFichaje, " +
                            " IdEmpleadoFichaje " +
                            " ) VALUES (  " +
                            " " + String.valueOf(codigoEmpleado) + ", " +
                            " '" + idTermFichaje.replace("'", "''") + "', " +
                            " '" + idEmplFichaje.replace("'", "''") + "' " +
                            " ) ";
                            _app.dbHelp().ExecuteNonQuery(sql);
                            
                            guardados++;
                        }
                    }
                }
            }
            
            // Swap step: the live table is replaced by the filled Tmp table. After this point a
            // failure leaves no table under the live name.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Empleados_CodigosFichaje");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Empleados_CodigosFichaje RENAME TO Empleados_CodigosFichaje");
            
            ActualizarInfoSync("Empleados_CodigosFichaje", guardados);
            
            ret = true;
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarEmpleados_CodigosFichaje.", e);
            
            // Errors from the cleanup drop are swallowed.
            try{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Empleados_CodigosFichaje"); } catch(Exception ex){}
            
            ret = false;
        }
        
        return ret;
    }

    /**
     * Rebuilds Empleados_FiltrosTurnos through Tmp_Empleados_FiltrosTurnos. Each stored row pairs
     * one employee with one shift code.
     */
    public synchronized boolean ActualizarEmpleados_FiltrosTurnos(SoapObject resultadoServicio)
    {
        boolean ret = false;
        
        try
        {
            if (resultadoServicio == null)
            {
                // With no result, this is true only when both features are off, the same rule as
                // the clock-in codes.
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
                    && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
                    return true;
                else
                    return false;
            }
            
            String sql = _app.dbHelp().sqlEmplFTurn.replace("IF NOT EXISTS Empleados_FiltrosTurnos ", "IF NOT EXISTS Tmp_Empleados_FiltrosTurnos ");
            _app.dbHelp().ExecuteNonQuery(sql);
            
            sql = "DELETE FROM Tmp_Empleados_FiltrosTurnos ";
            _app.dbHelp().ExecuteNonQuery(sql);
            
            SoapObject datos, columnas;
            int codigoEmpleado=0, codigoTurno=0;
            int guardados = 0;
            
            for(int i=0;i<resultadoServicio.getPropertyCount();i++)
            {
                datos = (SoapObject) resultadoServicio.getProperty(i);
                
                if (datos != null && datos.getPropertyCount() > 0)
                {
                    columnas = (SoapObject) datos.getProperty(0);
                    
                    if (columnas.getPropertyCount() > 0)
                    {
                        for(int r=0;r<columnas.getPropertyCount();r++)
                        {
                            SoapObject fila = (SoapObject) columnas.getProperty(r);
                            
                            // Both keys must be present, so no row is stored with a default 0 for
                            // either code. Skipped rows are not counted.
                            if (fila == null || !fila.hasProperty("CodigoEmpleado") || !fila.hasProperty("CodigoTurno"))
                                continue;
                            
                            codigoEmpleado=0;
                            codigoTurno=0;
                            
                            // These presence checks always pass after the skip above. The parse
                            // can still throw on non-numeric text, which aborts the whole refresh.
                            if (fila.hasProperty("CodigoEmpleado"))
                                codigoEmpleado = Integer.parseInt(fila.getProperty("CodigoEmpleado").toString());
                            
                            if (fila.hasProperty("CodigoTurno"))
                                codigoTurno = Integer.parseInt(fila.getProperty("CodigoTurno").toString());
                            
                            sql = " INSERT INTO Tmp_Empleados_FiltrosTurnos " +
                            " (  " +
                            " CodigoEmpleado, " +
                            " CodigoTurno " +
                            " ) VALUES (  " +
                            " " + String.valueOf(codigoEmpleado) + ", " +
                            " " + String.valueOf(codigoTurno) + " " +
                            " ) ";
                            _app.dbHelp().ExecuteNonQuery(sql);
                            
                            guardados++;
                        }
                    }
                }
            }
            
            // Swap step: the live table is dropped, then the Tmp table is renamed in its place.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Empleados_FiltrosTurnos");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Empleados_FiltrosTurnos RENAME TO Empleados_FiltrosTurnos");
            
            ActualizarInfoSync("Empleados_FiltrosTurnos", guardados);
            
            ret = true;
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarEmpleados_FiltrosTurnos.", e);
            
            // Errors from the cleanup drop are swallowed.
            try{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Empleados_FiltrosTurnos"); } catch(Exception ex){}
            
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Rebuilds Motivos through Tmp_Motivos. Unlike the other refreshes, a missing result always
     * returns false, whatever the feature flags are.
     */
    public synchronized boolean ActualizarMotivos(SoapObject resultadoServicio)
    {
        boolean ret = false;
        
        // This check sits outside the try, so a null result returns before any table work.
        if (resultadoServicio == null)
        {
            return ret;
        }
        
        try
        {
            // The replaced text must match the create statement exactly, or the following DELETE
            // throws.
            String sql = _app.dbHelp().sqlMotivos.replace("IF NOT EXISTS Motivos ", "IF NOT EXISTS Tmp_Motivos ");
            _app.dbHelp().ExecuteNonQuery(sql);
            
            sql = "DELETE FROM Tmp_Motivos ";
            _app.dbHelp().ExecuteNonQuery(sql);
            
            SoapObject datos, columnas;
            String codigo="", descripcion="";
            int codigoInt=0, tipoMotivo=0;
            int guardados=0;
            boolean bloquearFichajes=false;
            
            for(int i=0;i<resultadoServicio.getPropertyCount();i++)
            {
                datos = (SoapObject) resultadoServicio.getProperty(i);
                
                if (datos != null && datos.getPropertyCount() > 0)
                {
                    columnas = (SoapObject) datos.getProperty(0);
                    
                    if (columnas.getPropertyCount() > 0)
                    {
                        for(int r=0;r<columnas.getPropertyCount();r++)
                        {
                            SoapObject fila = (SoapObject) columnas.getProperty(r);
                            
                            // Rows without CodigoInterno are skipped and not counted.
                            if (fila == null || !fila.hasProperty("CodigoInterno"))
                                continue;
                            
                            // Reset per row so missing fields store their defaults instead of the
                            // previous row's values.
                            codigoInt=0;
                            tipoMotivo=0;
                            codigo="";
                            descripcion="";
                            bloquearFichajes=false;
                            
                            if (fila.hasProperty("CodigoInterno"))
                                codigoInt = Integer.parseInt(fila.getProperty("CodigoInterno").toString());
                            
                            if (fila.hasProperty("TipoMotivo"))
                                tipoMotivo = Integer.parseInt(fila.getProperty("TipoMotivo").toString());
                            
                            if (fila.hasProperty("Codigo"))
                            {
                                codigo=fila.getProperty("Codigo").toString();
                                if (codigo.equals("anyType{}"))
                                    codigo = "";
                            }
                            
                            if (fila.hasProperty("Descripcion"))
                            {
                                descripcion=fila.getProperty("Descripcion").toString();
                                if (descripcion.equals("anyType{}"))
                                    descripcion = "";
                            }
                            
                            // Boolean.parseBoolean ignores case, so "True" counts here, unlike
                            // EsCompra above. Any other text or empty text gives false.
                            if (fila.hasProperty("BloquearFichajes"))
                                bloquearFichajes = Boolean.parseBoolean(fila.getProperty("BloquearFichajes").toString());
                            
                            // BloquearFichajes is stored as 1 or 0. Text fields have single quotes
                            // doubled.
                            sql = " INSERT INTO Tmp_Motivos " +
                            " (  " +
                            " CodigoInterno, " +
                            " TipoMotivo, " +
                            " Codigo, " +
                            " Descripcion, " +
                            " BloquearFichajes " +
                            " ) VALUES (  " +
                            " " + String.valueOf(codigoInt) + ", " +
                            " " + String.valueOf(tipoMotivo) + ", " +
                            " '" + codigo.replace("'", "''") + "', " +
                            " '" + descripcion.replace("'", "''") + "' " +
                            " , " + (bloquearFichajes ? "1" : "0") + " ) ";
                            _app.dbHelp().ExecuteNonQuery(sql);
                            
                            guardados++;
                        }
                    }
                }
            }
            
            // Swap step: the live table is dropped, then the Tmp table is renamed in its place.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Motivos");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Motivos RENAME TO Motivos");
            
            ActualizarInfoSync("Motivos", guardados);
            
            ret = true;
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarMotivos.", e);
            
            // Errors from the cleanup drop are swallowed.
            try{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Motivos"); } catch(Exception ex){}
            
            ret = false;
        }
        
        return ret;
    }
    
    /**
     * Rebuilds Horarios through Tmp_Horarios. With no result, returns true only when both features
     * are off.
     */
    public synchronized boolean ActualizarHorarios(SoapObject resultadoServicio)
    {
        boolean ret = false;
        
        try
        {
            if (resultadoServicio == null)
            {
                if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
                    && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
                    return true;
                else
                    return false;
            }
            
            // The replaced text must match the create statement exactly, or the following DELETE
            // throws.
            String sql = _app.dbHelp().sqlHorarios.replace("IF NOT EXISTS Horarios ", "IF NOT EXISTS Tmp_Horarios ");
            _app.dbHelp().ExecuteNonQuery(sql);
            
            sql = "DELETE FROM Tmp_Horarios ";
            _app.dbHelp().ExecuteNonQuery(sql);
            
            SoapObject datos, columnas;
            String descripcion="", area="", codigoZona="";
            int idHorario=0;
            int guardados=0;
            
            for(int i=0;i<resultadoServicio.getPropertyCount();i++)
            {
                datos = (SoapObject) resultadoServicio.getProperty(i);
                
                if (datos != null && datos.getPropertyCount() > 0)
                {
                    columnas = (SoapObject) datos.getProperty(0);
                    
                    if (columnas.getPropertyCount() > 0)
                    {
                        for(int r=0;r<columnas.getPropertyCount();r++)
                        {
                            SoapObject fila = (SoapObject) columnas.getProperty(r);
                            
                            // Rows without IdHorario are skipped and not counted.
                            if (fila == null || !fila.hasProperty("IdHorario"))
                                continue;
                            
                            // Reset per row so missing text fields store empty strings.
                            idHorario=0;
                            descripcion="";
                            area="";
                            codigoZona="";
                            
                            if (fila.hasProperty("IdHorario"))
                                idHorario = Integer.parseInt(fila.getProperty("IdHorario").toString());
                            
                            if (fila.hasProperty("Descripcion"))
                            {
                                descripcion=fila.getProperty("Descripcion").toString();
                                if (descripcion.equals("anyType{}"))
                                    descripcion = "";
                            }
                            
                            if (fila.hasProperty("Area"))
                            {
                                area=fila.getProperty("Area").toString();
                                if (area.equals("anyType{}"))
                                    area = "";
                            }
                            
                            if (fila.hasProperty("CodigoZona"))
                            {
                                codigoZona=fila.getProperty("CodigoZona").toString();
                                if (codigoZona.equals("anyType{}"))
                                    codigoZona = "";
                            }
                            
                            // Text columns are quoted with single quotes doubled. IdHorario is
                            // written unquoted.
                            sql = " INSERT INTO Tmp_Horarios " +
                            " (  " +
                            " IdHorario, " +
                            " Descripcion, " +
                            " Area, " +
                            " CodigoZona " +
                            " ) VALUES (  " +
                            " " + String.valueOf(idHorario) + ", " +
                            " '" + descripcion.replace("'", "''") + "', " +
                            " '" + area.replace("'", "''") + "', " +
                            " '" + codigoZona.replace("'", "''") + "' " +
                            " ) ";
                            _app.dbHelp().ExecuteNonQuery(sql);
                            
                            guardados++;
                        }
                    }
                }
            }
            
            // Swap step: the live table is dropped, then the Tmp table is renamed in its place.
            _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Horarios");
            _app.dbHelp().ExecuteNonQuery("ALTER TABLE Tmp_Horarios RENAME TO Horarios");
            
            // Records the row count only after the swap has succeeded.
            ActualizarInfoSync("Horarios", guardados);
            
            ret = true;
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error TablasCache.ActualizarHorarios.", e);
            
            // Errors from the cleanup drop are swallowed.
            try{ _app.dbHelp().ExecuteNonQuery("DROP TABLE IF EXISTS Tmp_Horarios"); } catch(Exception ex){}
            
            ret = false;
        }
        
        return ret;
    }
    
}
