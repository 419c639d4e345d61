package syrador.ad.cleantec;

import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitioContacto;
import syrador.ad.cleantec.Objetos.ObjWsTareaGpsEstado;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds web service requests from local SQLite rows and handles their results. The Resultado*
 * callbacks mark rows as transferred and broadcast the new pending count on
 * "syrador.ad.cleantec.update_ws_pendientes" with the extra "pendientes". On failure they show a
 * throttled toast and leave the row pending, so it is sent again on the next pass.
 */
public class EnviosWs {

    private CleanTECApp _app;

    /**
     * One throttle shared by every Resultado* handler. A failure with the same NumeroError as the
     * last shown one, within 60060 ms of it, is not shown, whatever record type it came from. A
     * different error number is always shown and restarts the window.
     */
    private int _lastErrNo=0;
    /**
     * Measured with SystemClock.elapsedRealtime (time since boot). Because both fields start at 0,
     * a first error numbered 0 is not shown if it arrives within 60060 ms of boot.
     */
    private long _lastErr=0;



    // --------------------------------------------------------------------------------------------------------
    //
    // ALMACEN TRASPASO - MOVIMIENTOS LOTES / NUMEROS DE SERIE
    //
    // --------------------------------------------------------------------------------------------------------

    public void ResultadoGuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsResult result, int IdInternoTraspaso, int NumeroLineaMov, int Id) {
        // All three keys must be positive. Otherwise the result is ignored and nothing is marked.
        if (result!=null && IdInternoTraspaso>0 && NumeroLineaMov>0 && Id>0) {
            try {
                if (result.Guardado) {
                    // The clauses are joined with tab characters. SQLite accepts tabs as
                    // whitespace.
                    String sql = " UPDATE PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie SET  Traspasado = 1 " +
                            " WHERE IdInternoTraspaso = " + String.valueOf(IdInternoTraspaso) +
                            "\tAND NumeroLineaMov = " + String.valueOf(NumeroLineaMov) +
                            "\tAND Id = " + String.valueOf(Id);
                    _app.dbHelp().ExecuteNonQuery(sql);

                    // revisar si el traspaso mantiene datos pendientes
                    AlmacenTraspasoConDatosPendientes(IdInternoTraspaso, "", true);

                    // para notificar el valor de registros pendientes
                    Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
                    // The count is taken after the UPDATE above, so it already excludes this row.
                    intent.putExtra("pendientes", RegistrosPendientes());
                    _app.sendBroadcast(intent);

                } else {
                    // registraremos el error para evitar repetirlos
                    if (result.NumeroError==this._lastErrNo && SystemClock.elapsedRealtime()-this._lastErr<60060) {
                        return;
                    }
                    this._lastErrNo = result.NumeroError;
                    this._lastErr = SystemClock.elapsedRealtime();

                    _app.myToastShort("Error Guardar Almacen Traspaso Movimiento LotesNumerosSerie WS ("+String.valueOf(IdInternoTraspaso)+"-"+String.valueOf(NumeroLineaMov)+"/"+String.valueOf(Id)+")["+String.valueOf(result.NumeroError)+"] " + result.Mensaje);
                }
            } catch(Exception ex){
                _app.Log().LogError("Error EnviosWs.ResultadoGuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
            }
        }
    }



    // --------------------------------------------------------------------------------------------------------
    //
    // LOG Servicios: traspasaremos las llamadas a los servicios WS
    //
    // --------------------------------------------------------------------------------------------------------

    // check param = comprobar si disponemos de Internet
    public void TransmitirLogServicios(boolean check) {
        String sql="";
        try {
            // Connectivity is checked only when requested. Every row is sent, since the query has
            // no filter and nothing is marked here.
            if (check && !_app.CheckInternet()) {return;}
            sql = " SELECT * FROM PDA_LOG_Servicios ";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                for (rowTable row : rows) { _app.wsCl().RegitroLogServicio(row);}
            }
        }
        catch (Exception e) {
            _app.Log().LogError("Error EnviosWs.TransmitirLogServicios.", e);
        }
    }



    // --------------------------------------------------------------------------------------------------------
    //
    // REGISTROS BEACONS BLUETOOTH
    //
    // --------------------------------------------------------------------------------------------------------

    public void TransmitirRegistrosBeaconsBluetooth(int id) {
        String sql="";
        try {
            // traspasaremos los registros pendientes, o solo el indicado
            if (id>0) {
                // With an id, the row is still sent only while it is pending. An already
                // transferred id sends nothing.
                sql = " SELECT * FROM Registro_BeaconsBluetooth " +
                        " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " +
                        " AND Id = " + String.valueOf(id);
            } else {
                sql = " SELECT * FROM Registro_BeaconsBluetooth " +
                        " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
            }

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                for (rowTable row : rows) {
                    // check=false, so the caller is responsible for connectivity.
                    TransmitirRegistroBeaconsBluetooth(row, false);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistrosBeaconsBluetooth.", ex);
        }
    }
    public void TransmitirRegistroBeaconsBluetooth(rowTable row, boolean check) {
        if (row==null) return;
        try {
            if (check && !_app.CheckInternet()) {return;}
            // A fixed locale keeps parsing of the stored dates independent of the device settings.
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            ObjWsRegistroBeaconsBluetooth regw = new ObjWsRegistroBeaconsBluetooth();
            regw.Id = row.getInt("Id");
            String fecha = row.getString("Fecha");
            // An empty Fecha is sent as the FechaVacia date rather than left unset.
            if (!fecha.equals("")) {
                regw.Fecha = _app.ConvertHoraWS(simpleDateFormat.parse(fecha));
            } else {
                regw.Fecha = _app.ConvertHoraWS(new FechaVacia().getDate());
            }
            // obtenemos los datos guardados
            regw.TipoEvento = row.getString("TipoEvento");
            regw.BluetoothAddress = row.getString("BluetoothAddress");
            regw.BluetoothName = row.getString("BluetoothName");
            regw.NamespaceId = row.getString("NamespaceId");
            regw.InstanceId = row.getString("InstanceId");
            //
            regw.Rssi = row.getInt("Rssi");
            regw.TxPower = row.getInt("TxPower");
            regw.Distance = row.getDouble("Distance");
            //
            if (row.getInt("Traspasado")==1) {regw.Traspasado=true;}
            //
            regw.RowGuid = row.getString("RowGuid");
            //
            _app.wsCl().GuardarRegistroBeaconsBluetooth(regw);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistroBeaconsBluetooth.", ex);
        }
    }
    public void ResultadoGuardarRegistroBeaconsBluetooth(ObjWsResult result, int id) {
        try {

            // Ids of 0 or below are ignored, so no row is marked.
            if (result!=null && id>0) {
                if (result.Guardado) {
                    String sql = " UPDATE Registro_BeaconsBluetooth " +
                            "SET  Traspasado = 1 " +
                            " WHERE Id = " + String.valueOf(id);

                    _app.dbHelp().ExecuteNonQuery(sql);

                    // para notificar el valor de registros pendientes
                    Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
                    intent.putExtra("pendientes", RegistrosPendientes());
                    _app.sendBroadcast(intent);

                } else {
                    // registraremos el error para evitar repetirlos
                    if (result.NumeroError==this._lastErrNo && SystemClock.elapsedRealtime()-this._lastErr<60060) {
                        return;
                    }
                    this._lastErrNo = result.NumeroError;
                    this._lastErr = SystemClock.elapsedRealtime();

                    _app.myToastShort("Error Guardar Registro Beacons Bluetooth WS ("+String.valueOf(id)+")["+String.valueOf(result.NumeroError)+"] " + result.Mensaje);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarRegistroBeaconsBluetooth.", ex);
        }
    }



    // --------------------------------------------------------------------------------------------------------
    //
    // SITIOS - CONTACTOS
    //
    // --------------------------------------------------------------------------------------------------------

    public void TransmitirSitiosContactos(int CodigoSitio, int NumContacto) {
        try {
            String sql="";

            // Only rows flagged RegModif = 1 are sent. ResultadoGuardarSitioContacto clears the
            // flag.
            sql = " SELECT CodigoSitio, NumContacto FROM Sitios_Contactos WHERE RegModif = 1  ";
            if (CodigoSitio > 0) {sql += " AND CodigoSitio = "+ String.valueOf(CodigoSitio);}
            // The site filter applies only when CodigoSitio is positive. The contact filter
            // applies to any non-zero value, negative numbers included.
            if (NumContacto != 0) {sql += " AND NumContacto = "+ String.valueOf(NumContacto);}

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            if (rows != null) {
                // pasar contactos a servicio buscados
                for (rowTable row : rows) {
                    TransmitirRegistroSitioContacto(row.getInt("CodigoSitio"), row.getInt("NumContacto"));
                }
            }
        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirSitiosContactos.", ex);
        }
    }
    public void TransmitirRegistroSitioContacto(int CodigoSitio, int NumContacto) {
        try {
            // cargar datos modificados
            ObjWsSitioContacto cnt=new ObjWsSitioContacto();
            // The record is reloaded by site and contact number, so the values sent are the ones
            // stored now, not the ones from the earlier query.
            cnt.getRegistro(this._app, new Object[]{CodigoSitio, NumContacto});

            // solicitar servicio
            _app.wsCl().GuardarSitioContacto(cnt);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistroSitioContacto.", ex);
        }
    }
    public void ResultadoGuardarSitioContacto(ObjWsResult result, ObjWsSitioContacto contacto) {
        try {

            if (result==null || contacto==null) {return;}

            if (result.Guardado) {

                // mantener datos
                String sql = " UPDATE sitios_contactos"
                        + " SET RegModif = 0, NumContacto = " + result.NumeroLinea
                        + " WHERE CodigoSitio = " + String.valueOf(contacto.CodigoSitio)
                        + "       AND NumContacto = " + String.valueOf(contacto.NumContacto) + "; ";
                //
                _app.dbHelp().ExecuteNonQuery(sql);

                // mantener ambitos
                sql = " UPDATE sitios_contactos_ambitos"
                                 + " SET RegModif = 0, NumContacto = " + result.NumeroLinea
                                 + " WHERE CodigoSitio = " + String.valueOf(contacto.CodigoSitio)
                                 + "       AND NumContacto = " + String.valueOf(contacto.NumContacto) + "; ";
                //
                _app.dbHelp().ExecuteNonQuery(sql);

                // para notificar el valor de registros pendientes
                Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
                intent.putExtra("pendientes", RegistrosPendientes());
                _app.sendBroadcast(intent);

            } else {
                // registraremos el error para evitar repetirlos
                if (result.NumeroError==this._lastErrNo && SystemClock.elapsedRealtime()-this._lastErr<60060) {
                    return;
                }
                this._lastErrNo = result.NumeroError;
                this._lastErr = SystemClock.elapsedRealtime();

                _app.myToastShort("Error Guardar Registro SitioContacto WS (" + String.valueOf(contacto.CodigoSitio) + " - " + String.valueOf(contacto.NumContacto) + ")["+String.valueOf(result.NumeroError)+"] " + result.Mensaje);
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarSitioContacto.", ex);
        }

    }



    // --------------------------------------------------------------------------------------------------------
    //
    // FICHAJE EMPLEADO ficheros asociados
    //
    // --------------------------------------------------------------------------------------------------------

    public void TransmitirFichajeEmpleadoFicheros(int IdFichaje) {
        if (IdFichaje<=0) {return;}
        String sql="";
        try {

            // traspasaremos todos los ficheros pendientes del fichaje
            sql = " SELECT * FROM PDA_FichajeEmpleado_Ficheros " +
                  " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " +
                  " AND IdFichaje = " + String.valueOf(IdFichaje);

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                for (rowTable row : rows) {
                    // check=true, so each file re-checks connectivity and stops sending once it is
                    // lost.
                    TransmitirFichajeEmpleadoFichero(row, true);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoFicheros.", ex);
        }
    }
    public void TransmitirFichajeEmpleadoFichero(rowTable row, boolean check) {
        if (row==null) return;
        try {
            if (check && !_app.CheckInternet()) {return;}

            // cargar datos del registro
            ObjWsParteTrabajoFichero fichWs=new ObjWsParteTrabajoFichero();
            ObjFichajeEmpleado reg = _app.dbFunc().getRegistroFichajeEmpleado(row.getInt("IdFichaje"));
            if (reg==null) {return;}
            // The request is keyed on the fichaje's IdFichaje and NumeroLinea, so a fichaje
            // without both positive is skipped.
            if (reg.IdFichaje<=0 || reg.NumeroLinea<=0) {return;}

            //
            fichWs.IdParte=reg.IdFichaje;
            fichWs.Serie=reg.Serie;
            fichWs.Numero=reg.Numero;
            fichWs.NumeroLinea=reg.NumeroLinea;
            fichWs.RowGuidFichaje="";
            //
            if (row.getInt("EsSalida")==1) {
                fichWs.EsSalida = true;
                fichWs.TipoServicio=reg.TipoServicio_Salida;
            } else {
                fichWs.EsSalida = false;
                fichWs.TipoServicio=reg.TipoServicio;
            }

            fichWs.NumeroFichero=row.getInt("NumeroFichero");
            fichWs.TipoFichero=row.getInt("TipoFichero");

            fichWs.NombreFichero = row.getString("NombreFichero");
            fichWs.Observaciones = row.getString("Observaciones");
            fichWs.RowGuid = row.getString("RowGuid");



            // cargar fichero como BLOB
            String ruta=row.getString("RutaFichero");
            if (!ruta.equals("")) {
                // When a path exists, its last segment overrides the stored NombreFichero.
                fichWs.NombreFichero = ruta.substring(ruta.lastIndexOf("/") + 1);

                File fichero=new File(ruta);
                if (fichero.exists()) {
                    if (!fichero.isDirectory()) {
                        // Empty or missing files, and directories, are still sent, but without
                        // FicheroBase64.
                        if (fichero.length() > 0) {

                            byte[] blobAsBytes = null;
                            // si es superior a 900kB y se trata de un jpg lo reajustaremos
                            if (fichero.length() > 900 * 1024) {
                                if (ruta.toLowerCase(Locale.FRANCE).endsWith(".jpeg") || ruta.toLowerCase(Locale.FRANCE).endsWith(".jpg")) {
                                    blobAsBytes = _app.ReducirFicheroImagen(ruta);
                                }
                            }

                            // A non-image file, or a failed reduction (null), falls back to
                            // sending the raw bytes.
                            if (blobAsBytes==null) {
                                // cargar el fichero
                                blobAsBytes = new byte[(int) fichero.length()];
                                //read file into bytes[]
                                DataInputStream dis = new DataInputStream(new FileInputStream(fichero));
                                dis.readFully(blobAsBytes);
                                dis.close();
                            }

                            //
                            fichWs.FicheroBase64 = _app.EncodeBase64(blobAsBytes);
                            // A null encoding is sent as an empty string, so the field is never
                            // null.
                            if (fichWs.FicheroBase64==null) {fichWs.FicheroBase64="";}
                            //
                            System.gc();
                        }
                    }
                }

            }

            //
            if (row.getInt("Traspasado")==1) {fichWs.Traspasado=true;}

            _app.wsCl().GuardarParteTrabajoFichero(fichWs);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoFichero.", ex);
        }
    }
    public void ResultadoGuardarParteTrabajoFichero(ObjWsResult result, int IdFichaje, int NumeroLinea, boolean EsSalida, int NumeroFichero, boolean NotificarSincronizacion) {


        try {
            if (result!=null && IdFichaje>0 && NumeroLinea>0 && NumeroFichero>0) {
                if (result.Guardado) {
                    // marcar como traspasado
                    String esSalida="0"; if (EsSalida) {esSalida="1";}
                    //solo si no es notificación de sincronización
                    if (!NotificarSincronizacion) {
                        String sql = " UPDATE PDA_FichajeEmpleado_Ficheros SET Traspasado = 1 " +
                                " WHERE IdFichaje = " + String.valueOf(IdFichaje) + " ";
                        // EsSalida is part of the key: entry and exit files of one fichaje can
                        // share a NumeroFichero.
                        sql += " AND EsSalida = " + esSalida + " AND NumeroFichero = " + String.valueOf(NumeroFichero);
                        _app.dbHelp().ExecuteNonQuery(sql);
                    }

                    // para notificar el valor de registros pendientes
                    Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
                    intent.putExtra("pendientes", RegistrosPendientes());
                    _app.sendBroadcast(intent);

                } else {
                    // registraremos el error para evitar repetirlos
                    if (result.NumeroError==this._lastErrNo && SystemClock.elapsedRealtime()-this._lastErr<60060) {
                        return;
                    }
                    this._lastErrNo = result.NumeroError;
                    this._lastErr = SystemClock.elapsedRealtime();

                    _app.myToastShort("Error Guardar Fichero Parte Trabajo WS ("+String.valueOf(IdFichaje)+")["+String.valueOf(result.NumeroError)+"] " + result.Mensaje);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoFichero.", ex);
        }
    }



    // --------------------------------------------------------------------------------------------------------
    //
    // EVENTOS DISPOSITIVO
    //
    // --------------------------------------------------------------------------------------------------------

    public void TransmitirEventosDispositivo() {
        String sql="";

        try {
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            // This cutoff is taken once and passed to the result handler. The DELETE there uses
            // the same instant, so events written after this SELECT are neither sent nor deleted.
            Date dtAhora=new Date();

            // traspasaremos todos los eventos del dispositivo menores a la fecha actual
            sql = " SELECT evento, fecha FROM Eventos_Dispositivo" +
                  " where fecha < '"+simpleDateFormat.format(dtAhora)+"'";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            // pasaremos los eventos a un array y llamaremos al servicio
            if (rows != null) {
                List<ObjWsEventoDispositivo> list=new ArrayList<ObjWsEventoDispositivo>();
                for (rowTable row : rows) {
                    // If any stored fecha fails to parse, the exception ends the whole batch and
                    // nothing is sent.
                    ObjWsEventoDispositivo eventoDisp=new ObjWsEventoDispositivo(row.getString("evento"), simpleDateFormat.parse(row.getString("fecha")));
                    list.add(eventoDisp);
                }
                //
                TransmitirRegistrosEventosDispositivo((ObjWsEventoDispositivo[])list.toArray(new ObjWsEventoDispositivo[list.size()]), dtAhora);
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirEventosDispositivo.", ex);
        }
    }
    public void TransmitirRegistrosEventosDispositivo(ObjWsEventoDispositivo[] eventos, Date dtAhora) {
        try {

            // llamamos al servicio con el array de eventos
            CleanTECWS.ParamsAsync_EventoDispositivo param = new CleanTECWS.ParamsAsync_EventoDispositivo();
            param.eventos=eventos;
            param.Fecha=dtAhora;
            param.Imei=_app.ImeiTerminal();
            _app.wsCl().GuardarEventosDispositivo(param);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistrosEventosDispositivo.", ex);
        }
    }
    public void ResultadoGuardarEventosDispositivo(ObjWsResult result, Date hoy) {
        // la fecha indica hasta cuándo eliminar localmente los eventos ya transmitidos
        try {

            if (result!=null && hoy!=null) {
                if (result.Guardado) {
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

                    // eliminar registros anteriores a la fecha indicada
                    String sql = " delete from Eventos_Dispositivo " +
                            " where fecha< '"+simpleDateFormat.format(hoy)+"' ";
                    _app.dbHelp().ExecuteNonQuery(sql);

                    // para notificar el valor de registros pendientes
                    Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
                    intent.putExtra("pendientes", RegistrosPendientes());
                    _app.sendBroadcast(intent);

                } else {
                    // registraremos el error para evitar repetirlos
                    if (result.NumeroError==this._lastErrNo && SystemClock.elapsedRealtime()-this._lastErr<60060) {
                        return;
                    }
                    this._lastErrNo = result.NumeroError;
                    this._lastErr = SystemClock.elapsedRealtime();

                    _app.myToastShort("Error Guardar EventosDispositivo ["+String.valueOf(result.NumeroError)+"] " + result.Mensaje);
                }

            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.ResultadoGuardarEventosDispositivo.", ex);
        }
    }



    // --------------------------------------------------------------------------------------------------------
    //
    // ESTADOS GPS TAREA
    //
    // --------------------------------------------------------------------------------------------------------

    public void TransmitirTareasGpsEstados(int IdTarea) {
        String sql="";
        try {

            // traspasaremos los registros pendientes, o solo los de la tarea indicada
            if (IdTarea>0) {
                sql = " SELECT P.* FROM PDA_Tareas_GpsEstados AS P " +
                      " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
                      " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
                      "\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
                      " AND P.IdTarea = " + String.valueOf(IdTarea);
            } else {
                sql = " SELECT P.* FROM PDA_Tareas_GpsEstados AS P " +
                      " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
                      " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
                      "\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
            }
            //solo aquellos de tareas ya traspasadas
            sql += " AND T.Traspasado = 1 ";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                for (rowTable row : rows) {
                    TransmitirTareaGpsEstado(row, false);
                }
            }


            // si no se informó retraspasaremos los registros de estado GPS de tareas que no hayan sido traspasados donde dicha tarea local si esté traspasada, pero se haya modificado el RowGuid, por lo tanto el IdTarea no concuerde.
            if (IdTarea<=0) {
                sql = " SELECT P.* FROM PDA_Tareas_GpsEstados AS P " +
                        " LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea " +
                        " INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc " +
                        " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
                        "\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
                        " AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
                //solo aquellos de tareas ya traspasadas
                sql += " AND T.Traspasado = 1 ";

                List<rowTable> rows_huerfanos = _app.dbHelp().ExecuteDataRows(sql);

                if (rows_huerfanos != null) {
                    for (rowTable row : rows_huerfanos) {
                        TransmitirTareaGpsEstado(row, false);
                    }
                }

            }


        } catch(Exception ex){
            // si el error indica que la tabla PDA_Tareas_GpsEstados no existe entonces la creamos
            if (ex.getMessage().toLowerCase().indexOf("no such table")>=0) {
                try {
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlTarGpsEstd);
                } catch (Exception ex2) {
                }
            }

            _app.Log().LogError("Error EnviosWs.TransmitirGpsEstados.", ex);
        }
    }
    public void TransmitirTareaGpsEstado(rowTable row, boolean check) {
        if (row==null) return;
        try {
            if (check && !_app.CheckInternet()) {return;}

            // cargar datos del registro
            ObjWsTareaGpsEstado gpsE = new ObjWsTareaGpsEstado();
            // Tasks that got a new RowId are looked up a second time below. The code assumes this
            // call returns a non-null object, since idInterno is read straight away.
            ObjTarea tarea=_app.dtTareas().getRegistroTarea(row.getInt("IdTarea"), false);
            //
            // para el caso de tareas que cambiaron el RowId: buscar la tarea por el RowId del servicio
            if (tarea.idInterno<=0 && !row.getString("RowIdSvc").equals("")) {
                tarea=_app.dtTareas().getDatosServicio(row.getString("RowIdSvc"));
            }

            gpsE.Serie = tarea.Serie;
            gpsE.Numero = tarea.Numero;
            gpsE.NumeroServicio = tarea.NumeroServicio;
            gpsE.RowIdServicio = tarea.RowGuid;
            gpsE.IdSitio = tarea.idSitio;
            gpsE.CodigoEstado = row.getInt("CodigoEstado");
            gpsE.GpsLatitud = row.getDouble("GpsLatitud");
            gpsE.GpsLongitud = row.getDouble("GpsLongitud");
            // Cell data is sent as stored, whether or not a GPS fix was taken (the Gps flag).
            gpsE.CellId = row.getInt("CellId");
            gpsE.CellLac = row.getInt("CellLac");
            if (row.getInt("Gps")==1) {gpsE.Gps = true;}
            //
            gpsE.RowIdLinea = row.getString("rowguid");
            //
            String sDateHora=row.getString("FechaHora");
            // If FechaHora is empty, it stays at its default in the request.
            if (sDateHora != null && sDateHora.length()>0) {
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                gpsE.FechaHora=_app.ConvertHoraWS(simpleDateFormat.parse(sDateHora));
            }

            // solicitar servicio
            _app.wsCl().GuardarTareaGpsEstado(gpsE);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirGpsEstado.", ex);
        }
    }



}
