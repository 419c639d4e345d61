package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;

import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Sends locally pending rows (pauses, warehouse transfers and their partes, movements and lots) to
 * the web service. It handles the replies by setting Traspasado = 1 and broadcasting
 * update_ws_pendientes with the new pending count.
 */
public class EnviosWs
{
    // VAR -------------------------------------------------------------------
    private CleanTECApp _app;
    private int _lastErrNo;
    private long _lastErr;

    //PUBLIC ---------------------------------------------------------------------------------------

    //GUARDAR -- Parte Servicio Pausa ------------------------------------------
    public void TransmitirParteServicioPausa( rowTable rwPausa, boolean bTestConnection )
    {
        if( rwPausa == null )
            return;

        try
        {
            if( bTestConnection )
            {
                if( !_app.CheckInternet() )
                    return;
            }

            ObjWsParteServicioPausa wsPausa = new ObjWsParteServicioPausa();
            ObjParteServicio servicio = _app.dtPartesServicios().getRegistroParteServicio( rwPausa.getInt("IdParteServicio"), false );
            // A new formatter is built on every call because SimpleDateFormat keeps internal state
            // and is not safe to share between threads. The pattern is fully numeric, so the
            // locale only matters for parsing the digits.
            SimpleDateFormat fin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            wsPausa.IdParteServicio = rwPausa.getInt("IdParteServicio");
            wsPausa.Serie = servicio.Serie;
            wsPausa.Numero = servicio.Numero;
            wsPausa.NumLinea = rwPausa.getInt("NumLinea");

            //inicializadas a 0, para que no reviente cuando son vacías.
            wsPausa.HoraInicio = new FechaVacia().getDate();
            wsPausa.HoraFin = new FechaVacia().getDate();
            String sHoraInicio = rwPausa.getString("HoraInicio");
            String sHoraFin = rwPausa.getString("HoraFin");
            // A null or empty hour keeps the empty date set above, and only non-empty text is
            // parsed. A parse failure aborts the whole send and is logged.
            if( sHoraInicio != null && sHoraInicio.length() > 0 )
                wsPausa.HoraInicio = _app.ConvertHoraWS(fin.parse(sHoraInicio));
            if( sHoraFin != null && sHoraFin.length() > 0 )
                wsPausa.HoraFin = _app.ConvertHoraWS(fin.parse(sHoraFin));

            // Sending does not mark the row. Traspasado is set only by
            // ResultadoGuardarParteServicioPausa when Guardado is true.
            _app.wsCl().GuardarParteServicioPausa( wsPausa );
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirParteServicioPausa.", e );
        }
    }// TransmitirParteServicioPausa

    public void ResultadoGuardarParteServicioPausa( ObjWsResult rsltService, int IdParteServicio, int NumLinea )
    {
        // Non-positive keys are ignored because they cannot match a stored pause row.
        if( rsltService == null || IdParteServicio <= 0 || NumLinea <= 0 )
            return;

        try
        {
            if( rsltService.Guardado )
            {
                //marcamos pausa transmitida
                String SQL = " UPDATE Pda_Partes_Servicios_Pausas SET "
                        + " Traspasado = 1 "
                        + " WHERE IdParteServicio = " + String.valueOf(IdParteServicio)
                        + "\tAND NumLinea = " + String.valueOf(NumLinea);
                // The update comes before RegistrosPendientes is read for the broadcast, so
                // receivers get the count without this pause.
                _app.dbHelp().ExecuteNonQuery(SQL);

                //marcamos el parte también si queda completado
                ParteServicioConDatosPendientes( IdParteServicio,"",true );

                //enviamos actualizar pendientes en los diferentes hilos...
                Intent _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.update_ws_pendientes");
                _intent.putExtra("pendientes", RegistrosPendientes() );
                _app.sendBroadcast(_intent);
            }
            else
            {
                //ver si el error es igual que el anterior y han pasado menos de 1 minuto, no lo mostramos,
                // sino se puede llegar a un bucle infinito
                if( _lastErrNo == rsltService.NumeroError && ( (SystemClock.elapsedRealtime() - _lastErr ) < (1000 * 60) + 60 ) )
                    return;
                else
                {
                    // _lastErrNo and _lastErr are shared by every result handler in this class.
                    // The same error number from any kind of record within 60060 ms (1000 * 60 +
                    // 60) is dropped without a toast, and only a shown error restarts the window.
                    _lastErrNo = rsltService.NumeroError;
                    _lastErr = SystemClock.elapsedRealtime();

                    String info = "Error Guardar Parte Servicio Pausa WS (" + String.valueOf(IdParteServicio) + ")[" + String.valueOf(rsltService.NumeroError) + "] " + rsltService.Mensaje;
                    _app.myToastShort(info);
                }
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioPausa.", e );
        }
    }// ResultadoGuardarParteServicioPausa

    //GUARDAR -- PDA Almacén Traspaso ------------------------------------------
    public void TransmitirAlmacenTraspaso( int Id, boolean bTestConnection )
    {
        // Ids <= 0 are never sent.
        if( Id <= 0  )
            return;

        try
        {
                if( bTestConnection )
            {
                if( !_app.CheckInternet() )
                    return;
            }

            ObjWsAlmacenTraspaso wsTraspaso = new ObjWsAlmacenTraspaso();

            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( Id, false );

            wsTraspaso.Id = regTraspaso.Id;
            wsTraspaso.IdTraspaso = regTraspaso.IdTraspaso;
            wsTraspaso.Fecha = _app.ConvertHoraWS(regTraspaso.Fecha);
            wsTraspaso.Hora = _app.ConvertHoraWS(regTraspaso.Hora);
            wsTraspaso.ProximosDias = regTraspaso.ProximosDias;
            wsTraspaso.Desde = _app.ConvertHoraWS(regTraspaso.Desde);
            wsTraspaso.Parcial = regTraspaso.Parcial;
            wsTraspaso.CodigoEmpleado = regTraspaso.CodigoEmpleado;
            wsTraspaso.CodigoVehiculo = regTraspaso.CodigoVehiculo;
            wsTraspaso.CodigoArea = regTraspaso.CodigoArea;
            wsTraspaso.Traspasado = regTraspaso.Traspasado;
            wsTraspaso.RowGuid = regTraspaso.RowGuid;

            // Called with bGuardarCompletado false, so this can only create or reset the pending
            // row. It never marks it completed or notifies the server of completion.
            wsTraspaso.DatosIncompletos = AlmacenTraspasoConDatosPendientes( regTraspaso.Id, regTraspaso.RowGuid );
            wsTraspaso.FechaRegistro = _app.ConvertHoraWS(regTraspaso.FechaRegistro);

            _app.wsCl().GuardarAlmacenTraspaso( wsTraspaso );
        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspaso.", e );
        }
    }// TransmitirAlmacenTraspaso

    /**
     * Check only: it can create or reset the pending row but never marks it completed.
     */
    public boolean AlmacenTraspasoConDatosPendientes( int Id, String RowGuid )
    {
        return( AlmacenTraspasoConDatosPendientes( Id, RowGuid, false  ) );
    }// AlmacenTraspasoConDatosPendientes

    /**
     * Despite its name, datosCompletos ends up true when at least one parte, movement or lot row
     * of this transfer still has Traspasado 0 or NULL. It returns false for Id <= 0, for an old
     * database, or when nothing is pending. On an exception it returns whatever was found before
     * the failure.
     */
    public boolean AlmacenTraspasoConDatosPendientes( int Id, String RowGuid, boolean bGuardarCompletado )
    {
        boolean datosCompletos = false;

        if( Id > 0 )
        {
            try
            {
                // Below version 5.46 no table is read and false is returned, so callers see no
                // pending data.
                if(_app.DBVersion() < 5.46 )
                {
                    //si la versión de la base de datos es menor que la 5.4.6 no podemos realizar proceso
                    return( false );
                }

                /* 1. Si el pendiente está en la tabla de traspaso de partes servicios o movimientos, y en la de datos incompletos, lo actualizamos a pendiente (guardado a 0)
                * 2. Si el pendiente está en tablas de traspaso de partes o de movimientos y NO está en tabla de datos incompletos, lo insertamos como pendiente (guardado a 0)
                * 3. Si el pendiente NO está en tablas de traspaso de partes o movimientos y está en tabla de datos incompletos, lo actualizamos a transmitido (guardado a 1)
                * */

                //1 - TMP PARTES
                String SQL = " SELECT Id FROM PDA_Almacen_Traspaso_PartesServicios WHERE Id = " + String.valueOf( Id )
                        + " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";

                Integer datoTemporal = _app.dbHelp().ExecuteScalar_Int( SQL );
                // A non-null scalar means at least one untransmitted row exists. Later checks are
                // skipped once one is found.
                if( datoTemporal != null )
                    datosCompletos = true;

                //1 - TMP MOVIMIENTOS
                if( !datosCompletos )
                {
                    SQL = " SELECT Id FROM PDA_Almacen_Traspaso_Movimientos WHERE Id = " + String.valueOf( Id )
                            + " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
                    datoTemporal = _app.dbHelp().ExecuteScalar_Int( SQL );
                    if( datoTemporal != null )
                        datosCompletos = true;
                }

                //1 - TMP LOTES
                if( !datosCompletos )
                {
                    SQL = " SELECT Id FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie WHERE IdInternoTraspaso = " + String.valueOf( Id )
                            + " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
                    datoTemporal = _app.dbHelp().ExecuteScalar_Int( SQL );
                    if( datoTemporal != null )
                        datosCompletos = true;
                }

                //1 - Actualizar
                if( datosCompletos )
                {
                    //buscamos si existe
                    SQL = " SELECT Id FROM PDA_Almacen_Traspaso_DatosIncompletos WHERE Id = " + String.valueOf( Id );
                    datoTemporal = _app.dbHelp().ExecuteScalar_Int( SQL );

                    if( datoTemporal != null )
                    {
                        //actualizamos como guardado pendiente datos completos
                        SQL = " UPDATE PDA_Almacen_Traspaso_DatosIncompletos SET"
                                + " DatosCompletos = 0, Traspasado = 0 "
                                + " WHERE Id = " + String.valueOf( Id );
                        _app.dbHelp().ExecuteNonQuery( SQL );
                    }
                    else //.... 2 - Insertar
                    {
                        //si no aparece lo insertamos
                        if( !RowGuid.equals("") )
                        {
                            SQL = " INSERT INTO PDA_Almacen_Traspaso_DatosIncompletos ( "
                                    + " Id, rowguid, DatosCompletos, Traspasado "
                                    + " ) VALUES (  "
                                    + " " + String.valueOf( Id ) + ", '" + RowGuid.replace("'", "''") + "', "
                                    + " 0, 0 ) ";
                            _app.dbHelp().ExecuteNonQuery( SQL );
                        }
                    }
                }
                else if( !datosCompletos && bGuardarCompletado )
                {
                    //leemos el guid guardado en la tabla pendiente
                    SQL = " SELECT rowguid FROM PDA_Almacen_Traspaso_DatosIncompletos WHERE Id = " + String.valueOf( Id );
                    String rowguid_ = _app.dbHelp().ExecuteScalar_String( SQL );
                    if( rowguid_ != "" )
                    {
                        //3 - Actualizar - si se habían enviado...
                        SQL = " UPDATE PDA_Almacen_Traspaso_DatosIncompletos SET"
                                + " DatosCompletos = 1, Traspasado = 0 "
                                + " WHERE Id = " + String.valueOf( Id );
                        _app.dbHelp().ExecuteNonQuery( SQL );

                        //marcar como traspasado solamente el marcaje de pendiente completado
                        _app.wsCl().MarcarAlmacenTraspasoDatosCompletos(rowguid_);
                    }
                }
            }
            catch(Exception e )
            {
                _app.Log().LogError("Error EnviosWs.AlmacenTraspasoConDatosPendientes.", e );
            }
        }

        return( datosCompletos );
    }// AlmacenTraspasoConDatosPendientes

    /**
     * On success the transfer is marked and its children are sent. On failure only a throttled
     * toast is shown and the row stays pending for a later send.
     */
    public void ResultadoGuardarAlmacenTraspaso( ObjWsResult rsltService, int Id )
    {
        if( rsltService == null || Id <= 0 )
            return;

        try
        {
            if( rsltService.Guardado )
            {
                //marcamos traspaso transmitido
                String SQL = " UPDATE PDA_Almacen_Traspasos SET "
                        + " Traspasado = 1, "
                        + " IdTraspaso = " + String.valueOf(rsltService.Numero)
                        + "  WHERE Id = " + String.valueOf( Id );
                // This must run before the three sends below. Their queries only pick child rows
                // whose parent transfer already has Traspasado = 1.
                _app.dbHelp().ExecuteNonQuery( SQL );

                //Enviamos el Id traspaso guardado...
                Intent _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.ws_almacentraspaso_guardado");
                // Receivers get the local Id, not the server IdTraspaso.
                _intent.putExtra("Id", (Id) );
                _app.sendBroadcast(_intent);

                //enviamos actualizar pendientes en los diferentes hilos...
                _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.update_ws_pendientes");
                _intent.putExtra("pendientes", RegistrosPendientes() );
                _app.sendBroadcast(_intent);

                //y ahora -- transmitimos datos
                TransmitirAlmacenTraspasoPartesServicios( Id );

                TransmitirAlmacenTraspasoMovimientos( Id );

                // NumeroLineaMov 0 sends every pending lot of this transfer, but only for
                // movements already marked transmitted. Lots of movements still in flight are
                // skipped here and go out from ResultadoGuardarAlmacenTraspasoMovimiento once that
                // movement is marked.
                TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie( Id, 0 );

            }
            else
            {
                //ver si el error es igual que el anterior y han pasado menos de 1 minuto, no lo mostramos,
                // sino se puede llegar a un bucle infinito
                if( _lastErrNo == rsltService.NumeroError && ( (SystemClock.elapsedRealtime() - _lastErr ) < (1000 * 60) + 60 ) )
                    return;
                else
                {
                    // Same shared throttle as the pause handler: a repeated NumeroError within
                    // 60060 ms is not shown.
                    _lastErrNo = rsltService.NumeroError;
                    _lastErr = SystemClock.elapsedRealtime();

                    String info = "Error Guardar Almacen Traspaso WS (" + String.valueOf(Id) + ")[" + String.valueOf(rsltService.NumeroError) + "] " + rsltService.Mensaje;
                    _app.myToastShort(info);
                }
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarAlmacenTraspaso.", e );
        }
    }// ResultadoGuardarAlmacenTraspaso

    /**
     * Called with the rowguid of a completion mark. An empty guid does nothing, and a null one
     * throws and is logged.
     */
    public void AlmacenTraspasoCompletadoTransmitido
            ( String RowGuid )
    {
        try
        {
            if( !RowGuid.equals("") )
            {
                // Matches by rowguid, not Id, because the completion mark was sent by guid.
                String SQL = " UPDATE PDA_Almacen_Traspaso_DatosIncompletos SET Traspasado = 1 "
                        + " WHERE rowguid = '" + RowGuid.replace("'", "''") + "' ";
                _app.dbHelp().ExecuteNonQuery( SQL );

                //enviamos actualizar pendientes en los diferentes hilos...
                Intent _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.update_ws_pendientes");
                _intent.putExtra("pendientes", RegistrosPendientes() );
                _app.sendBroadcast(_intent);
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.AlmacenTraspasoCompletadoTransmitido.", e );
        }
    }// AlmacenTraspasoCompletadoTransmitido

    //------------------------------------------------------------------------------------
    //GUARDAR -- PDA Almacén Traspaso Partes Servicios
    public void TransmitirAlmacenTraspasoPartesServicios( int Id )
    {
        try
        {
            String SQL = " SELECT I.* FROM PDA_Almacen_Traspaso_PartesServicios AS I "
                    + " INNER JOIN PDA_Almacen_Traspasos AS T ON T.Id = I.Id "
                    + " WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) ";
            // Id <= 0 leaves out the Id filter and sends pending rows of every transmitted
            // transfer.
            if( Id > 0 )
                SQL += " AND I.Id = " + String.valueOf( Id );
            // Appended after the optional Id filter. Child rows of a transfer not yet marked
            // transmitted are never sent.
            SQL += " AND T.Traspasado = 1 ";

            List<rowTable> datosPendientes = _app.dbHelp().ExecuteDataRows(SQL);
            if( datosPendientes != null )
            {
                for( rowTable drPendiente : datosPendientes )
                    TransmitirAlmacenTraspasoParteServicio(drPendiente, false);
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoPartesServicios.", e );
        }
    }// TransmitirAlmacenTraspasoPartesServicios

    public void TransmitirAlmacenTraspasoParteServicio( rowTable rwTraspaso, boolean bTestConnection )
    {
        if( rwTraspaso == null )
            return;

        try
        {
            if( bTestConnection )
            {
                if( !_app.CheckInternet() )
                    return;
            }

            ObjWsAlmacenTraspasoParteServicio wsTmp = new ObjWsAlmacenTraspasoParteServicio();
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( rwTraspaso.getInt("Id"), false );

            wsTmp.Id = rwTraspaso.getInt("Id");
            wsTmp.IdTraspaso = regTraspaso.IdTraspaso;
            wsTmp.Serie = rwTraspaso.getString("Serie");
            wsTmp.Numero = rwTraspaso.getInt("Numero");
            // Any value other than exactly 1, including NULL read as another value, leaves EsCarga
            // false.
            if( rwTraspaso.getInt("EsCarga") == 1 )
                wsTmp.EsCarga = true;
            // Rows from the batch query always have Traspasado 0 or NULL, so on that path this
            // flag stays false.
            if( rwTraspaso.getInt("Traspasado") == 1 )
                wsTmp.Traspasado = true;
            wsTmp.RowGuid = rwTraspaso.getString("RowGuid");

            _app.wsCl().GuardarAlmacenTraspasoParteServicio( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoParteServicio.", e );
        }
    }// TransmitirAlmacenTraspasoParteServicio

    /**
     * Serie and Numero together with Id pick the single parte row, since one transfer can hold
     * several partes.
     */
    public void ResultadoGuardarAlmacenTraspasoParteServicio( ObjWsResult rsltService, int Id, String Serie, int Numero )
    {
        if( rsltService == null || Id <= 0 )
            return;

        try
        {
            if( rsltService.Guardado )
            {
                //marcamos transmitido
                String SQL = " UPDATE PDA_Almacen_Traspaso_PartesServicios SET "
                        + " Traspasado = 1 "
                        + " WHERE Id = " + String.valueOf( Id )
                        + " \tAND Serie = '" + ( Serie == null ? null : Serie.replace("'", "''") ) + "'"
                        + " \tAND Numero = " + String.valueOf( Numero );
                // The row is marked before the pending check below, so it no longer counts as
                // pending there.
                _app.dbHelp().ExecuteNonQuery( SQL );

                //comprobar si todos los elementos del traspaso están traspasados, para marcar también como completado el traspaso
                AlmacenTraspasoConDatosPendientes( Id, "", true );

                //enviamos actualizar pendientes en los diferentes hilos...
                Intent _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.update_ws_pendientes");
                _intent.putExtra("pendientes", RegistrosPendientes() );
                _app.sendBroadcast(_intent);
            }
            else
            {
                //ver si el error es igual que el anterior y han pasado menos de 1 minuto, no lo mostramos,
                // sino se puede llegar a un bucle infinito
                if( _lastErrNo == rsltService.NumeroError && ( (SystemClock.elapsedRealtime() - _lastErr ) < (1000 * 60) + 60 ) )
                    return;
                else
                {
                    // Same shared throttle: a repeated NumeroError within 60060 ms is not shown.
                    _lastErrNo = rsltService.NumeroError;
                    _lastErr = SystemClock.elapsedRealtime();

                    String info = "Error Guardar Almacen Traspaso Parte Servicio WS (" + String.valueOf(Id) + ")[" + String.valueOf(rsltService.NumeroError) + "] " + rsltService.Mensaje;
                    _app.myToastShort(info);
                }
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarAlmacenTraspasoParteServicio.", e );
        }
    }// ResultadoGuardarAlmacenTraspasoParteServicio

    //------------------------------------------------------------------------------------
    //GUARDAR -- PDA Almacén Traspaso Movimientos
    public void TransmitirAlmacenTraspasoMovimientos( int Id )
    {
        try
        {
            String SQL = " SELECT P.* FROM PDA_Almacen_Traspaso_Movimientos AS P "
                    + " INNER JOIN PDA_Almacen_Traspasos AS T ON T.Id = P.Id "
                    + " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            // Id <= 0 sends pending movements of every transmitted transfer.
            if( Id > 0 )
                SQL += " AND P.Id = " + String.valueOf( Id );
            SQL += " AND T.Traspasado = 1 ";

            List<rowTable> datosPendientes = _app.dbHelp().ExecuteDataRows(SQL);
            if( datosPendientes != null )
            {
                for( rowTable drPendiente : datosPendientes )
                    TransmitirAlmacenTraspasoMovimiento(drPendiente, false);
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimientos.", e );
        }
    }// TransmitirAlmacenTraspasoMovimientos

    public void TransmitirAlmacenTraspasoMovimiento( rowTable rwMovimiento, boolean bTestConnection )
    {
        if( rwMovimiento == null )
            return;

        try
        {
            if( bTestConnection )
            {
                if( !_app.CheckInternet() )
                    return;
            }

            SimpleDateFormat fin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            ObjWsAlmacenTraspasoMovimiento wsTmp = new ObjWsAlmacenTraspasoMovimiento();
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( rwMovimiento.getInt("Id"), false );

            wsTmp.Id = rwMovimiento.getInt("Id");
            wsTmp.IdTraspaso = regTraspaso.IdTraspaso;
            wsTmp.NumeroLineaMov = rwMovimiento.getInt("NumeroLineaMov");
            if( rwMovimiento.getInt("EsCarga") == 1 )
                wsTmp.EsCarga = true;
            wsTmp.CodigoAlmacen_Origen = rwMovimiento.getInt("CodigoAlmacen_Origen");
            wsTmp.CodigoAlmacen_Destino = rwMovimiento.getInt("CodigoAlmacen_Destino");
            wsTmp.CodigoProducto = rwMovimiento.getInt("CodigoProducto");
            wsTmp.Unidades = rwMovimiento.getDouble("Unidades");
            wsTmp.UnidadesSugeridas = rwMovimiento.getDouble("UnidadesSugeridas");
            // Rows from the batch query always have Traspasado 0 or NULL, so on that path this
            // flag stays false.
            if( rwMovimiento.getInt("Traspasado") == 1 )
                wsTmp.Traspasado = true;
            wsTmp.RowGuid = rwMovimiento.getString("RowGuid");

            String sFechaLimite = rwMovimiento.getString("FechaLimiteTransito");
            // The column must not be null here, or equals throws and the movement is logged, not
            // sent. An empty string sends the empty date passed through ConvertHoraWS, unlike the
            // pause hours, which send it unconverted.
            if( !sFechaLimite.equals("") )
                wsTmp.FechaLimiteTransito = _app.ConvertHoraWS(fin.parse(sFechaLimite));
            else
                wsTmp.FechaLimiteTransito = _app.ConvertHoraWS(new FechaVacia().getDate());

            if( rwMovimiento.getInt("Desechable") == 1 )
                wsTmp.Desechable = true;

            _app.wsCl().GuardarAlmacenTraspasoMovimiento( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimiento.", e );
        }
    }// TransmitirAlmacenTraspasoMovimiento

    /**
     * Id and NumeroLineaMov together pick one movement line. Non-positive values are ignored.
     */
    public void ResultadoGuardarAlmacenTraspasoMovimiento( ObjWsResult rsltService, int Id, int NumeroLineaMov )
    {
        if( rsltService == null || Id <= 0 || NumeroLineaMov <= 0 )
            return;

        try
        {
            if( rsltService.Guardado )
            {
                //marcamos transmitido -- movimiento
                String SQL = " UPDATE PDA_Almacen_Traspaso_Movimientos SET "
                        + " Traspasado = 1 "
                        + " WHERE Id = " + String.valueOf( Id )
                        + "\tAND NumeroLineaMov = " + String.valueOf( NumeroLineaMov );
                // The movement is marked before its lots are sent at the end. The lot query joins
                // on the movement with T.Traspasado = 1 and would find nothing otherwise.
                _app.dbHelp().ExecuteNonQuery( SQL );

                //comprobar si todos los elementos del traspaso están traspasados, para marcar también como completado el traspaso
                AlmacenTraspasoConDatosPendientes( Id, "", true );

                //enviamos actualizar pendientes en los diferentes hilos...
                Intent _intent = new Intent();
                _intent.setAction("syrador.ad.cleantec.update_ws_pendientes");
                _intent.putExtra("pendientes", RegistrosPendientes() );
                _app.sendBroadcast(_intent);

                //transmitir lotes número serie
                TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie( Id, NumeroLineaMov );
            }
            else
            {
                //ver si el error es igual que el anterior y han pasado menos de 1 minuto, no lo mostramos,
                // sino se puede llegar a un bucle infinito
                if( _lastErrNo == rsltService.NumeroError && ( (SystemClock.elapsedRealtime() - _lastErr ) < (1000 * 60) + 60 ) )
                    return;
                else
                {
                    // Same shared throttle: a repeated NumeroError within 60060 ms is not shown.
                    _lastErrNo = rsltService.NumeroError;
                    _lastErr = SystemClock.elapsedRealtime();

                    String info = "Error Guardar Almacen Traspaso Movimiento WS (" + String.valueOf(Id) + ")[" + String.valueOf(rsltService.NumeroError) + "] " + rsltService.Mensaje;
                    _app.myToastShort(info);
                }
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarAlmacenTraspasoMovimiento.", e );
        }
    }// ResultadoGuardarAlmacenTraspasoMovimiento

    //------------------------------------------------------------------------------------
    //GUARDAR -- PDA Almacén Traspaso Movimientos LotesNumerosSerie
    public void TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie( int IdInternoTraspaso, int NumeroLineaMov )
    {
        // With no positive IdInternoTraspaso the base query is kept and filters only on pending
        // lots.
        try
        {
            //si se pasan los parámetros, en la consulta se incluyen para filtrar datos
            String SQL = " SELECT P.* FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie AS P "
                    + " INNER JOIN PDA_Almacen_Traspaso_Movimientos AS T ON T.Id = P.IdInternoTraspaso AND T.NumeroLineaMov = P.NumeroLineaMov "
                    + " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";

            if( IdInternoTraspaso > 0 )
            {
                SQL = " SELECT P.* FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie AS P "
                        + " INNER JOIN PDA_Almacen_Traspaso_Movimientos AS T ON T.Id = P.IdInternoTraspaso AND T.NumeroLineaMov = P.NumeroLineaMov "
                        + " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) "
                        + " AND P.IdInternoTraspaso = " + String.valueOf( IdInternoTraspaso );
                // NumeroLineaMov only narrows the query when IdInternoTraspaso > 0. With
                // IdInternoTraspaso <= 0 it is ignored and pending lots of all transfers are sent.
                if( NumeroLineaMov > 0 )
                    SQL += " AND P.NumeroLineaMov = " + String.valueOf( NumeroLineaMov );
            }
            // T is the movement table here, not the transfer. A lot is only sent after its own
            // movement has been confirmed.
            SQL += " AND T.Traspasado = 1 ";

            List<rowTable> datosPendientes = _app.dbHelp().ExecuteDataRows(SQL);
            if( datosPendientes != null )
            {
                for( rowTable drPendiente : datosPendientes )
                    TransmitirAlmacenTraspasoMovimientoLoteNumeroSerie(drPendiente, false);
            }
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie.", e );
        }
    }//TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie

    /**
     * IdInternoTraspaso is the local transfer Id, and it is used to look up the server IdTraspaso.
     */
    public void TransmitirAlmacenTraspasoMovimientoLoteNumeroSerie( rowTable rwMovimientoLoteNumeroSerie, boolean bTestConnection )
    {
        if( rwMovimientoLoteNumeroSerie == null )
            return;

        try
        {
            if( bTestConnection )
            {
                if( !_app.CheckInternet() )
                    return;
            }

            SimpleDateFormat fin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

            ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie wsTmp = new ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie();
            // The server transfer number comes from the parent transfer, which must already be
            // saved with IdTraspaso from its result.
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( rwMovimientoLoteNumeroSerie.getInt("IdInternoTraspaso"), false );

            wsTmp.IdInternoTraspaso = rwMovimientoLoteNumeroSerie.getInt("IdInternoTraspaso");
            wsTmp.IdTraspaso = regTraspaso.IdTraspaso;
            wsTmp.NumeroLineaMov = rwMovimientoLoteNumeroSerie.getInt("NumeroLineaMov");
            wsTmp.Id = rwMovimientoLoteNumeroSerie.getInt("Id");
            wsTmp.Lote = rwMovimientoLoteNumeroSerie.getString("Lote");
            wsTmp.NumeroSerie = rwMovimientoLoteNumeroSerie.getString("NumeroSerie");
            wsTmp.Cantidad = rwMovimientoLoteNumeroSerie.getDouble("Cantidad");

            _app.wsCl().GuardarAlmacenTraspasoMovimientoLoteNumeroSerie( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimientoLoteNumeroSerie.", e );
        }
    }// TransmitirAlmacenTraspasoMovimientoLoteNumeroSerie

}
