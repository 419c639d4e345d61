package syrador.ad.cleantec;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.widget.EditText;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjTarea;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

/**
 * Detail screen that finalizes one or several selected Partes de Servicio together with their
 * pending services.
 */
public class ActivityDetallePartesServicios extends BaseActivity {
    private boolean  _tiempo_real = false; // True: La finalización usará la fecha/hora actual del móvil. False: Usará las fechas/hora seleccionadas.
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados = null;
    /**
     * When true, parts whose zone passes _Term_DentroRadioGPSParaConfirmar_FiltroZonas can only be
     * finalized within the site's GPS radius.
     */
    private boolean _Term_DentroRadioGPSParaConfirmar = false;
    private String _Term_DentroRadioGPSParaConfirmar_FiltroZonas = "";
    /**
     * Last known position. Latitude and longitude both 0 is taken as no fix.
     */
    private double gpsUltimaPosicionLatitud;
    private double gpsUltimaPosicionLongitud;
    private boolean gpsUltimaPosicionEsGps;


    /**
     * Finalizes the selected parts in three stages. First come the checks: location service,
     * distance to site and additional tracking codes. Then each part is saved with its pending
     * services, and finally a toast is shown and the screen closes with RESULT_OK. A failed check
     * returns before any part is finalized.
     */
    private void FinalizarPartesServicios() {
        try {
            // With nothing selected the method returns silently: no toast, and the activity stays
            // open.
            if (partesServiciosSeleccionados == null)
                return;
            if (partesServiciosSeleccionados.size() == 0)
                return;

            // Necesitamos el Listado completo de Actividades para saber algunas cosas de los seleccionados
            ArrayList<ObjParteServicioActividad> listadoCompletoActividades = ListadoActividades(_objParteServicio, true, true);

            // Si hay configurado bloquear el finalizar cuando no está activo el servicio de Localización, comprobamos
            // que el servicio de localización esté corriendo
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz) || _Term_DentroRadioGPSParaConfirmar) {
                if (!getApp().ServicioLocalizacionActivo()) {
                    DialogoSinLocalizacion();
                    return;
                }
            }

            // Comprobamos la ubicación y los Códigos de Seguimiento Adicionales de los servicios pendientes
            // de los Partes seleccionados
            Boolean guardar = true;
            Boolean seguir = true;
            for (String key : partesServiciosSeleccionados) {
                if (!key.contains("/"))
                    continue;
                String[] claveSeparada = key.split("/");
                if (claveSeparada.length != 2)
                    continue;

                // Valores clave por separado
                String serie_ = claveSeparada[0];
                // Keys are "serie/numero", and a key with more than one slash is skipped. A
                // non-numeric number throws, and the outer catch aborts the finish.
                int numero_ = Integer.parseInt(claveSeparada[1]);


                // Datos extraidos del Parte de Servicio
                ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                if (curParteServicio == null)
                    continue;
                // A Numero of 0 or less is treated as no record.
                if (curParteServicio.Numero <= 0)
                    continue;

                // Si hay que comprobar ubicación GPS (Parámetro de empresa)
                if (_Term_DentroRadioGPSParaConfirmar) {
                    // Si la Zona del sitio cumple el filtro
                    if (getApp().dbFunc().Codigo_CumpleFiltro(curParteServicio.CodigoZona, _Term_DentroRadioGPSParaConfirmar_FiltroZonas)) {
                        // si tiene GPS el Sitio
                        int sitioGPSRadio = getApp().dbFunc().Sitio_RadioGPS(curParteServicio.CodigoSitio);
                        // A radius of 0 or less means the site has no GPS restriction.
                        if (sitioGPSRadio > 0) {
                            // Las coordenadas del Sitio
                            String miCoordenadas = getApp().dbFunc().Sitio_CoordenadasGps(curParteServicio.CodigoSitio);
                            // Site coordinates are a "lat,lon" string. Anything that does not
                            // split into exactly two pieces also skips the check. A non-numeric
                            // piece throws NumberFormatException, which lands in the outer catch
                            // and aborts the finish.
                            String[] miCoordenadasDiv = miCoordenadas.split(",");
                            if (miCoordenadasDiv.length == 2) {
                                // si estoy cerca del sitio
                                if ((Double.parseDouble(miCoordenadasDiv[0]) != 0) && (Double.parseDouble(miCoordenadasDiv[1]) != 0)) {
                                    // Me baso en la precisión del GPS
                                    float gpsPrec = getApp().locAccuracy();
                                    // pero si el "error" es superior al radio del sitio, lo limito al radio
                                    if (gpsPrec > sitioGPSRadio)
                                        gpsPrec = sitioGPSRadio;

                                    float[] results = new float[1];
                                    Location.distanceBetween(Double.parseDouble(miCoordenadasDiv[0]), Double.parseDouble(miCoordenadasDiv[1]), gpsUltimaPosicionLatitud, gpsUltimaPosicionLongitud, results);
                                    // The tolerance is the site radius plus the reported GPS
                                    // accuracy, with the accuracy capped at the radius, so it
                                    // never exceeds twice the radius. Example: radius 50 m,
                                    // accuracy 120 m capped to 50, limit 100 m. A fix 80 m away
                                    // passes and one 100 m away fails.
                                    boolean cercaDeSitio = results[0] < (sitioGPSRadio + gpsPrec);
                                    if (!cercaDeSitio) {
                                        // && binds tighter than ||, so this reads "(latitude and
                                        // longitude are both 0) or the last fix is not from GPS".
                                        // A 0,0 position is taken as no fix at all.
                                        if ((gpsUltimaPosicionLatitud == 0) && (gpsUltimaPosicionLongitud == 0) || !gpsUltimaPosicionEsGps) {
                                            getApp().MostrarMensajeEmergente(this, "Ubicación GPS imprecisa o GPS desactivado.\nPor favor comprueba que el GPS está activado, y que estás en un lugar con buena señal GPS");
                                        } else {
                                            // Below 1000 m the distance is shown in whole metres.
                                            // Above that it is shown in whole kilometres rounded
                                            // down, so 2750 m reads "más de 2 Kilómetros". The
                                            // bracketed number is the site radius.
                                            if (results[0] < 1000)
                                                getApp().MostrarMensajeEmergente(this, "Hay que estar cerca del sitio.\nEstas a " + (long) results[0] + " metros [" + String.valueOf(sitioGPSRadio) + "]");
                                            else
                                                getApp().MostrarMensajeEmergente(this, "Hay que estar cerca del sitio.\nEstas a más de " + (long) (results[0] / 1000) + " Kilómetros [" + String.valueOf(sitioGPSRadio) + "].");
                                        }
                                        guardar = false;
                                        // One part out of range stops the whole batch. No part is
                                        // finalized, and the remaining selected parts are not
                                        // checked.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                               " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) +   // IdParteServicio
                               "  ORDER BY Serie, Numero, NumeroServicio ";
                String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                if (lisPendientes != null) {
                    // Row 0 of the ExecuteDataTable result is not a data row: the loops start at 1
                    // and the logged count is length - 1. Column 2 holds NumeroServicio.
                    for (int f = 1; f < lisPendientes.length; f++) {
                        int NumServ = Integer.valueOf(lisPendientes[f][2]);
                        // Datos extraidos del Servicio Pendiente
                        ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                        if (curServicioPendiente == null)
                            continue;
                        if (curServicioPendiente.NumeroServicio <= 0)
                            continue;

                        // Lo vamos a finalizar, ver si el cod. seg. adic. es necesario que sea distinto
                        for (ObjParteServicioActividad actividad : listadoCompletoActividades) {
                            // SI Tipo Servicios coinciden:
                            //    SI UnidadesRealizadas = 0 Y CodSegAdic<>''
                            //       CodSegAdic=''
                            //    SINO SI UnidadesRealizadas = >0 Y CodSegAdic=''
                            //       SI PARTE_SERVICIO.relcGrupSvcCodAdic<>nothing y TipoServicio<>0 y Unidades>0 y CodSegAdic=''
                            //          SI el TipoServicio está relacionado con un Grupo de Servicios:
                            //             CODIGO_SEGUIMIENTO_ADICIONAL=PADRE.relcGrupSvcCodAdic.Value (para ese grupo)
                            if (actividad.CodigoTipoServicio == curServicioPendiente.TipoServicio) {
                                // With no units done, the code is cleared both through
                                // GuardarTarea and directly in Servicios_Pendientes, so the
                                // re-check below cannot block this service.
                                if (actividad.UnidadesRealizadas <= 0) {
                                    if (curServicioPendiente.CodSegAdicional.length() > 0) {
                                        curServicioPendiente.CodSegAdicional = "";
                                        getApp().dtTareas().GuardarTarea(curServicioPendiente);
                                        String query_ = " UPDATE Servicios_Pendientes SET CodSegAdicional = ''" + " ";
                                        query_ += " WHERE Serie = " + "'" + curServicioPendiente.Serie + "'" + " ";
                                        query_ += "    AND Numero = " + String.valueOf(curServicioPendiente.Numero);
                                        query_ += "    AND NumeroServicio = " + String.valueOf(curServicioPendiente.NumeroServicio);
                                        getApp().dbHelp().ExecuteNonQuery(query_);
                                    }
                                } else if ((actividad.UnidadesRealizadas > 0) && (curServicioPendiente.CodSegAdicional.length() == 0)) {
                                    // relcGrupSvcCodAdic comes from the part shown on screen, and
                                    // it is applied to the services of every selected part.
                                    if ((_objParteServicio.relcGrupSvcCodAdic != null) && (curServicioPendiente.TipoServicio > 0) && (curServicioPendiente.Unidades > 0) && (_objParteServicio.relcGrupSvcCodAdic.size() > 0)) {
                                        String GrupoServicioRelacionado = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(curServicioPendiente.TipoServicio);
                                        if (!GrupoServicioRelacionado.equals("")) {
                                            if (_objParteServicio.relcGrupSvcCodAdic.containsKey(GrupoServicioRelacionado)) {
                                                curServicioPendiente.CodSegAdicional = _objParteServicio.relcGrupSvcCodAdic.get(GrupoServicioRelacionado);
                                                getApp().dtTareas().GuardarTarea(curServicioPendiente);
                                                // Single quotes in the code are doubled so the SQL
                                                // literal stays well formed.
                                                String query_ = " UPDATE Servicios_Pendientes SET CodSegAdicional = " + "'" + curServicioPendiente.CodSegAdicional.replace("'", "''") + "'" + " ";
                                                query_ += " WHERE Serie = " + "'" + curServicioPendiente.Serie + "'" + " ";
                                                query_ += "    AND Numero = " + String.valueOf(curServicioPendiente.Numero);
                                                query_ += "    AND NumeroServicio = " + String.valueOf(curServicioPendiente.NumeroServicio);
                                                getApp().dbHelp().ExecuteNonQuery(query_);
                                            }
                                        }
                                    }
                                }
                                //   Comprobamos de nuevo si hay algún servicio pendiente que todavía no tenga su Cód. Seguimiento Adicional
                                if ((actividad.CodigoTipoServicio == curServicioPendiente.TipoServicio) && (actividad.UnidadesRealizadas > 0) && (!getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(curServicioPendiente.TipoServicio).equals("")) && (curServicioPendiente.CodSegAdicional.length() == 0)) {
                                    seguir = false;
                                    getApp().MostrarMensajeEmergente(this, R.string.msg_hay_codigos_seguimiento_adicionales_pendientes);
                                    // This break only leaves the activity loop. The remaining
                                    // services and parts are still examined and may repeat the
                                    // message, but seguir stays false and nothing is finalized.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Comprobación final, hay algún error que impida Guardar los Servicios
            if (!guardar || !seguir)
                return;


            // Si ha de continuar el proceso de finalizar Partes y Servicios:
            int lTPartesFinalizados = 0;
            // A single timestamp is shared, so in real-time mode every part, repair and service
            // gets the same finish instant.
            Date curFecha = new Date();

            // With one part selected, the on-screen object _objParteServicio is saved as is,
            // keeping its edits. With several selected, each part is reloaded from the pending
            // store and receives copies of the screen's materials, incidences and files.
            if (partesServiciosSeleccionados.size() == 1) {
                ObjParteServicio curParteServicio = _objParteServicio;

                // Returning here keeps the activity open and shows no toast.
                if (curParteServicio == null)
                    return;
                if (curParteServicio.Numero <= 0)
                    return;

                // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                if (!comprobarLotesNumerosSerieUnidades(curParteServicio))
                    return;


                // Actualizar Datos de Finalizado el Parte de Servicio
                if (_tiempo_real) {
                    // Asignamos la fecha y hora actual al Parte
                    curParteServicio.Fecha = curFecha;
                    // In real-time mode the part's start and end coincide, so its own duration
                    // becomes zero. Repairs and services keep their durations.
                    curParteServicio.HIni = curFecha;
                    curParteServicio.HFin = curFecha;
                }
                // The position is taken from the last stored fix whether or not real-time mode is
                // on.
                curParteServicio.GpsLatitud = gpsUltimaPosicionLatitud;
                curParteServicio.GpsLongitud = gpsUltimaPosicionLongitud;
                curParteServicio.Gps = gpsUltimaPosicionEsGps;

                // Runs before the repairs and services below copy CellId and CellLac from the
                // part.
                ObtenerCellId(curParteServicio);

                curParteServicio.Finalizado = true;
                curParteServicio.CodigoVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                {
                    // saco las Observaciones
                    EditText editText = findViewById(R.id.txtObserv);
                    if (editText != null)
                        curParteServicio.Observaciones = editText.getText().toString();
                }

                // Finalizar las Reparaciones del Parte conservando su duración en minutos
                if (_objParteServicio.Reparaciones != null) {
                    for (ObjTarea reparacion : _objParteServicio.Reparaciones) {
                        // Duration is kept in whole minutes, truncated. Example: 10:00:30 to
                        // 10:45:10 gives 44 minutes, and finishing at 12:00:00 sets HIni to
                        // 11:16:00. HIni and HFin must be non-null here.
                        long reparacionMinutos = (reparacion.HFin.getTime() - reparacion.HIni.getTime()) / 1000L / 60L;
                        if (_tiempo_real) {
                            reparacion.Fecha = curFecha;
                            reparacion.HFin = curFecha;
                            reparacion.HIni = new Date(reparacion.HFin.getTime() - reparacionMinutos * 60000L);
                        }
                        reparacion.GpsLatitud = curParteServicio.GpsLatitud;
                        reparacion.GpsLongitud = curParteServicio.GpsLongitud;
                        reparacion.CellId = curParteServicio.CellId;
                        reparacion.CellLac = curParteServicio.CellLac;
                        reparacion.Gps = curParteServicio.Gps;
                        reparacion.set_Estado(1);
                    }
                }

                // Guardar el Parte Servicio
                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios: " + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero));
                // The pending part and its pending services are only removed once the finalized
                // part is saved. If removing the pending part fails, its services stay pending but
                // the part still counts as finalized.
                if (getApp().dtPartesServicios().GuardarParteServicio(curParteServicio)) {
                    // Borrar el Parte Servicio
                    if (getApp().dtPartesServicios().BorrarParteServicioPendiente(curParteServicio.Serie, curParteServicio.Numero)) {
                        {
                            // Listeners get the recount of pending parts after each removal.
                            Intent cuenta_partesserv_pendientes = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                            cuenta_partesserv_pendientes.putExtra("pendientes", getApp().dbFunc().CuentaPartesServiciosPendientes());
                            getApp().sendBroadcast(cuenta_partesserv_pendientes);
                        }
                        // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                        String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                                       " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) + // IdParteServicio
                                       "  ORDER BY Serie, Numero, NumeroServicio ";
                        String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                        if (lisPendientes != null) {
                            _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes Recuento: " + String.valueOf(lisPendientes.length - 1));
                            for (int f = 1; f < lisPendientes.length; f++) {
                                int NumServ = Integer.valueOf(lisPendientes[f][2]);
                                // Datos extraidos del Servicio Pendiente
                                ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                                if (curServicioPendiente == null)
                                    continue;
                                if (curServicioPendiente.NumeroServicio <= 0)
                                    continue;

                                // Llevamos el tiempo empleado desde Inicio hasta Fin
                                long servicioMinutos = (curServicioPendiente.HFin.getTime() - curServicioPendiente.HIni.getTime()) / 1000L / 60L; // Asumimos la precisión de minutos

                                if (_tiempo_real) {
                                    // Asignamos la fecha y hora actual al Servicio
                                    curServicioPendiente.Fecha = curFecha;
                                    curServicioPendiente.HFin = curFecha; // Finalmente
                                    curServicioPendiente.HIni = new Date(curServicioPendiente.HFin.getTime() - (servicioMinutos * 60000L));
                                }

                                // Finalizar el Servicio pendiente
                                curServicioPendiente.GpsLatitud = curParteServicio.GpsLatitud;
                                curServicioPendiente.GpsLongitud = curParteServicio.GpsLongitud;
                                curServicioPendiente.CellId = curParteServicio.CellId;
                                curServicioPendiente.CellLac = curParteServicio.CellLac;
                                curServicioPendiente.Gps = curParteServicio.Gps;

                                // Same state value as given to the repairs above.
                                curServicioPendiente.set_Estado(1);
                                // Desmarcamos el servicio en espera por haber sido finalizado
                                curServicioPendiente.EnEspera = false;
                                curServicioPendiente.idVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.Servicios_Pendientes. Id:" + curServicioPendiente.Serie + "-" + String.valueOf(curServicioPendiente.Numero) + "/" + String.valueOf(curServicioPendiente.NumeroServicio) + " Coordenadas:" + curServicioPendiente.GpsLatitud + "," + curServicioPendiente.GpsLongitud + " EsGps:" + String.valueOf(curServicioPendiente.Gps));
                                // Guardar el Servicio pendiente
                                if (!getApp().dtTareas().GuardarTarea(curServicioPendiente))
                                    continue;
                                // Borrar el Servicio pendiente
                                if (!getApp().dtTareas().BorrarServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ))
                                    continue;

                                {
                                    Intent cuenta_serv_pendientes = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                    cuenta_serv_pendientes.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
                                    getApp().sendBroadcast(cuenta_serv_pendientes);
                                }
                            }
                        }
                    }

                    lTPartesFinalizados = 1; // Terminado
                }
            } else if (partesServiciosSeleccionados.size() > 1) {
                // Actualizamos datos de finalizado (en el Parte de Servicio) y de productos
                for (String key : partesServiciosSeleccionados) {
                    if (!key.contains("/"))
                        continue;
                    String[] claveSeparada = key.split("/");
                    if (claveSeparada.length != 2)
                        continue;

                    // Valores clave por separado
                    String serie_ = claveSeparada[0];
                    int numero_ = Integer.parseInt(claveSeparada[1]);


                    // Datos extraidos del Parte de Servicio
                    ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                    if (curParteServicio == null)
                        continue;
                    if (curParteServicio.Numero <= 0)
                        continue;

                    // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ProductosBorrados.addAll(curParteServicio.Productos);
                    ListadoMateriales(curParteServicio);
                    if (!comprobarLotesNumerosSerieUnidades(curParteServicio))
                        return;
                }

                for (String key : partesServiciosSeleccionados) {
                    if (!key.contains("/"))
                        continue;
                    String[] claveSeparada = key.split("/");
                    if (claveSeparada.length != 2)
                        continue;

                    // Valores clave por separado
                    String serie_ = claveSeparada[0];
                    int numero_ = Integer.parseInt(claveSeparada[1]);


                    // Datos extraidos del Parte de Servicio
                    ObjParteServicio curParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(serie_, numero_);
                    if (curParteServicio == null)
                        continue;
                    if (curParteServicio.Numero <= 0)
                        continue;

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.IncidenciasBorradas.addAll(curParteServicio.Incidencias);
                    // Tratamiento de Incidencias
                    if ((_objParteServicio.Incidencias != null) && (_objParteServicio.Incidencias.size() > 0)) {
                        for (ObjParteServicioIncidencia incidencia : _objParteServicio.Incidencias) {
                            ObjParteServicioIncidencia nuevaIncidencia = new ObjParteServicioIncidencia();
                            nuevaIncidencia.IdParteServicio = curParteServicio.idInterno;
                            nuevaIncidencia.TipoServicio = incidencia.TipoServicio;
                            nuevaIncidencia.TipoIncidencia = incidencia.TipoIncidencia;
                            nuevaIncidencia.CodigoOficio = incidencia.CodigoOficio;
                            nuevaIncidencia.NumIncidencia = incidencia.NumIncidencia;
                            nuevaIncidencia.CodigoCalificacion = incidencia.CodigoCalificacion;
                            nuevaIncidencia.Observaciones = incidencia.Observaciones;
                            nuevaIncidencia.GrupoTiposIncidencias = incidencia.GrupoTiposIncidencias;
                            nuevaIncidencia.FechaPrevistaFinIncidencia = incidencia.FechaPrevistaFinIncidencia;
                            nuevaIncidencia.Unidades = incidencia.Unidades;
                            nuevaIncidencia.Traspasado = false;
                            nuevaIncidencia.NumFichero = incidencia.NumFichero;
                            nuevaIncidencia.RowGuid = UUID.randomUUID().toString();
                            curParteServicio.Incidencias.add(nuevaIncidencia);
                        }
                    }

                    if (_tiempo_real) {
                        // Asignamos la fecha y hora actual al Parte
                        curParteServicio.Fecha = curFecha;
                        curParteServicio.HIni = curFecha;
                        curParteServicio.HFin = curFecha;
                    }
                    curParteServicio.GpsLatitud = gpsUltimaPosicionLatitud;
                    curParteServicio.GpsLongitud = gpsUltimaPosicionLongitud;
                    curParteServicio.Gps = gpsUltimaPosicionEsGps;

                    ObtenerCellId(curParteServicio);

                    curParteServicio.Finalizado = true;
                    curParteServicio.CodigoVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                    {
                        // saco las Observaciones
                        EditText editText = findViewById(R.id.txtObserv);
                        // The same observations text from the screen is written to every selected
                        // part.
                        if (editText != null)
                            curParteServicio.Observaciones = editText.getText().toString();
                    }
                    // Actualizar productos en el Parte de Servicio. Si no mostrar error.
                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ProductosBorrados.addAll(curParteServicio.Productos);
                    ListadoMateriales(curParteServicio);

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    curParteServicio.ReparacionesBorradas.addAll(curParteServicio.Reparaciones);

                    // ELIMINAMOS lo ya exister en BD, y añadimos lo de la pantalla
                    for (ObjParteServicioFichero fichero : curParteServicio.Ficheros)
                        curParteServicio.FicherosBorrados.add(fichero);
                    if (_objParteServicio.Ficheros != null) {
                        for (ObjParteServicioFichero fichero : _objParteServicio.Ficheros) {
                            ObjParteServicioFichero nuevoFichero = new ObjParteServicioFichero();
                            nuevoFichero.IdParteServicio = curParteServicio.idInterno;
                            nuevoFichero.NumFichero = fichero.NumFichero;
                            nuevoFichero.TipoFichero = fichero.TipoFichero;
                            nuevoFichero.NombreFichero = fichero.NombreFichero;
                            nuevoFichero.RutaFichero = fichero.RutaFichero;
                            nuevoFichero.Observaciones = fichero.Observaciones;
                            nuevoFichero.Traspasado = fichero.Traspasado;
                            nuevoFichero.EsFirma = fichero.EsFirma;
                            // Copied files get a new rowguid and this part's idInterno, but keep
                            // the source's Traspasado flag.
                            nuevoFichero.rowguid = UUID.randomUUID().toString();
                            nuevoFichero.DescManual = fichero.DescManual;

                            curParteServicio.Ficheros.add(nuevoFichero);
                        }
                    }

                    if (getApp().dtPartesServicios().GuardarParteServicio(curParteServicio)) {
                        // The part is counted as soon as the save succeeds, even if removing the
                        // pending copy then fails.
                        lTPartesFinalizados++;
                        _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios " + "Id:" + String.valueOf(curParteServicio.idInterno) + " IdParte:" + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + " Finalizado:true");
                        if (getApp().dtPartesServicios().BorrarParteServicioPendiente(curParteServicio.Serie, curParteServicio.Numero)) {
                            {
                                Intent cuenta_partesserv_pendientes = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                                cuenta_partesserv_pendientes.putExtra("pendientes", getApp().dbFunc().CuentaPartesServiciosPendientes());
                                getApp().sendBroadcast(cuenta_partesserv_pendientes);
                            }
                            // Obtenemos los Servicios_Pendientes asociados al Parte de Servicio
                            String query = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes" + " " +
                                           " WHERE Serie = " + "'" + curParteServicio.Serie + "'" + " " + " AND Numero = " + String.valueOf(curParteServicio.Numero) + // IdParteServicio
                                           "  ORDER BY Serie, Numero, NumeroServicio ";
                            String[][] lisPendientes = getApp().dbHelp().ExecuteDataTable(query);
                            if (lisPendientes != null) {
                                _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes Recuento: " + String.valueOf(lisPendientes.length - 1));
                                for (int f = 1; f < lisPendientes.length; f++) {
                                    int NumServ = Integer.valueOf(lisPendientes[f][2]);
                                    _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.ServiciosPendientes: " + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + "-" + String.valueOf(NumServ));
                                    // Datos extraidos del Servicio Pendiente
                                    ObjTarea curServicioPendiente = getApp().dtTareas().getRegistroServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ, true);
                                    if (curServicioPendiente == null)
                                        continue;
                                    if (curServicioPendiente.NumeroServicio <= 0)
                                        continue;

                                    // Llevamos el tiempo empleado desde Inicio hasta Fin
                                    long servicioMinutos = (curServicioPendiente.HFin.getTime() - curServicioPendiente.HIni.getTime()) / 1000L / 60L; // Asumimos la precisión de minutos

                                    if (_tiempo_real) {
                                        // Asignamos la fecha y hora actual al Servicio
                                        curServicioPendiente.Fecha = curFecha;
                                        curServicioPendiente.HFin = curFecha; // Finalmente
                                        curServicioPendiente.HIni = new Date(curServicioPendiente.HFin.getTime() - (servicioMinutos * 60000L));
                                    }

                                    // Finalizar el Servicio pendiente
                                    curServicioPendiente.GpsLatitud = curParteServicio.GpsLatitud;
                                    curServicioPendiente.GpsLongitud = curParteServicio.GpsLongitud;
                                    curServicioPendiente.CellId = curParteServicio.CellId;
                                    curServicioPendiente.CellLac = curParteServicio.CellLac;
                                    curServicioPendiente.Gps = curParteServicio.Gps;

                                    curServicioPendiente.set_Estado(1);
                                    // Desmarcamos el servicio en espera por haber sido finalizado
                                    curServicioPendiente.EnEspera = false;
                                    curServicioPendiente.idVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                                    _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios.Servicios_Pendientes. Id:" + curServicioPendiente.Serie + "-" + String.valueOf(curServicioPendiente.Numero) + "/" + String.valueOf(curServicioPendiente.NumeroServicio) + " Coordenadas:" + curServicioPendiente.GpsLatitud + "," + curServicioPendiente.GpsLongitud + " EsGps:" + String.valueOf(curServicioPendiente.Gps));
                                    // Guardar el Servicio pendiente
                                    if (getApp().dtTareas().GuardarTarea(curServicioPendiente)) {
                                        // Borrar el Servicio pendiente
                                        if (getApp().dtTareas().BorrarServicioPendiente(curParteServicio.Serie, curParteServicio.Numero, NumServ)) {
                                            {
                                                Intent cuenta_serv_pendientes = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                                cuenta_serv_pendientes.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
                                                getApp().sendBroadcast(cuenta_serv_pendientes);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        _app.Log().LogDebug("ActivityDetallePartesServicios.FinalizarPartesServicios " + "Id:" + String.valueOf(curParteServicio.idInterno) + " IdParte:" + curParteServicio.Serie + "-" + String.valueOf(curParteServicio.Numero) + " Finalizado:false");
                    }
                }
            }

            // A count of zero shows the "none selected" text whatever the reason, including when
            // every save failed.
            if (lTPartesFinalizados == 1)
                getApp().myToastShort("Parte de Servicio finalizado");
            else if (lTPartesFinalizados > 1)
                getApp().myToastShort(String.valueOf(lTPartesFinalizados) + " Partes de Servicio finalizados");
            else
                getApp().myToastShort("Ningún Parte de Servicio seleccionado");

            QuitarLastActivity();
            // -1 is Activity.RESULT_OK.
            setResult(-1);   // Le devolverá el resultado a la actividad padre
            // finishAndRemoveTask exists from API 21 (Lollipop) on. Older versions only finish.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                finishAndRemoveTask();
            else
                finish();
            System.gc();
        } catch (SecurityException eSeguridad) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FinalizarPartesServicios.", eSeguridad);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.FinalizarPartesServicios.", e);
        }
    }



}
