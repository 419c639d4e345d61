package syrador.ad.cleantec;
import android.os.Handler;

/**
 * Queues transmissions of pending rows on Android Handlers and counts rows not yet sent across the
 * local tables.
 */
public class EnviosWs {

    private Handler _hndlEnvios = null;

    private static final int INTERVAL = 300000; // 5 minutes
    private CleanTECApp _app;
    private int _lastErrNo = 0;
    private long _lastErr = 0;
    private int _tipServDef = 0;

    /**
     * With a null StateManager, _tipServDef stays 0 and the parameter lookup is skipped.
     */
    public EnviosWs(CleanTECApp StateManager)
    {
        this._app = StateManager;
        if(StateManager != null)
            _tipServDef = StateManager.dbFunc().ValorIntParametro(SqlKeys.TiposServicios);
    }

    /**
     * Schedules one send 5000 ms after the call, plus a repeating send every INTERVAL (300000 ms).
     * Each new Handler() binds to the calling thread's Looper, so this must run on a thread that
     * has one. Otherwise the constructor throws and the error is only logged.
     */
    public void IniciarClase()
    {
        try {
            Handler handler = new Handler();
            // One-shot early send, 5 s after start, so pending data goes out without waiting for
            // the first 5-minute tick.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransmitirPendiente();
                }
            }, 5000);

            _hndlEnvios = new Handler();
            // The first periodic tick is posted on handler, and every later one on _hndlEnvios.
            // Both are bound to the same Looper, so the sends run on the same thread. Calling
            // IniciarClase twice starts a second independent cycle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The send runs before the repost, so the next tick is INTERVAL after this
                    // send finishes, not on a fixed clock.
                    TransmitirPendiente();
                    _hndlEnvios.postDelayed(this, INTERVAL);
                }
            }, INTERVAL);

        } catch (Exception ex) {
            _app.Log().LogError("Error EnviosWs.IniciarClase.", ex);
        }
    }

    /**
     * Returns the total number of rows still waiting to be sent, summed over every outgoing table.
     * If an unguarded query throws, the remaining counts are skipped and the partial sum so far is
     * returned. A null scalar adds nothing.
     */
    public int RegistrosPendientes()
    {
        int pendientes = 0;

        try
        {
            // In most tables, both Traspasado = 0 and NULL mean not yet sent. Tables whose query
            // checks only = 0 do not count NULL rows.
            Integer iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Ficheros  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de incidencias.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Incidencias  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de partes de servicios.
            try {
                // The guarded queries cover tables that may not exist on older local databases. On
                // a "no such table" error, the table is created and counts as 0 for this call.
                // Other errors are swallowed and also count as 0.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                // Matching is done on the lower-cased message text, so only errors whose message
                // contains "no such table" trigger the create statement.
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServicios);
            }

            //Pendientes traspaso de incidencias de partes de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Incidencias  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de ficheros de partes de servicios.
            try {
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Ficheros  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
            }

            //Pendientes traspaso de productos de partes de servicios.
            try {
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Productos  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
            }

            //Pendientes traspaso de lotes de productos y partes de servicios.
            try {
                // Pending lot and serial rows are counted separately from their product lines, so
                // one product with several lots adds several to the total.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdtLotesNumerosSerie);
            }

            //Pendientes traspaso de datos incompletos de partes de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Pda_Partes_Servicios_DatosIncompletos WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas del cuestionario.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Respuestas  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de códigos adicionales.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CodigosAdicionales  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de códigos de sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Codigos  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de los fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de ficheros de los fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Ficheros  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de traspasos de activos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de líneas de traspasos de activos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos_Lineas  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de productos de las tareas y servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Productos  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios_Respuestas  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de servicios de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de inasistencias.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Inasistencias  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios  WHERE RegModif = 1 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de recursos de las tareas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Recursos  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de operarios externos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM EmpleadosExternos  WHERE RegModif = 1 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de asignaciones de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarServicios WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de asignaciones de empleados a servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarEmpleadoServicios WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de huellas dactilares.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Huellas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de incidencias cerradas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Incidencias_Cerradas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de revisión de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de revisión de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes_Respuestas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de datos incompletos de tareas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_DatosIncompletos WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de registro de log de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_LOG_Servicios ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de los cambios de estados de las tareas.
            try {
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CambioEstado WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            }catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaTarCambEstd);
            }

            //Pendientes traspaso de registro de beacons bluetooth.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Registro_BeaconsBluetooth WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de contactos de los sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Contactos WHERE RegModif = 1 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de estados de geolocalización de una tarea.
            try {
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_GpsEstados  WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            }catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlTarGpsEstd);
            }

            //Pendientes traspaso de eventos del dispositivo.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Eventos_Dispositivo ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de ficheros de los empleados
            try {
                // Employee files awaiting upload carry a negative NumeroFichero. Zero and positive
                // values are not counted.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Ficheros WHERE NumeroFichero < 0 ");
                if(iTmp != null)
                    pendientes = pendientes + iTmp;
            }catch (Exception ex) {
                // Any exception here, not only a missing table, runs the create statement
                // sqlEmpFl. A failure of that statement escapes to the outer catch and ends the
                // count.
                _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlEmpFl);
            }

            //Pendientes traspasos de almacen

            //Pendientes traspaso de muevimientos de almacen.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspasos  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de las líneas pdas por código de servicio de los movimientos de almacen.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_PartesServicios  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de imputaciones o desimputaciones de almacén.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de lotes y números de series de las líneas pdas de almacen.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de los datos incompletos de imputaciones o desimputaciones de almacen.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Almacen_Traspaso_DatosIncompletos WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de los tag de los empleados.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsociarTag_Empleados ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error EnviosWs.RegistrosPendientes.", ex);
        }

        // The sum is a plain int, intended as a display or decision count rather than an exact
        // audit. Mid-way failures are logged and leave it short.
        return pendientes;
    }

    /**
     * Schedules a single send 5000 ms from now on the caller's Looper thread, despite the name; no
     * new thread is created. The same Looper requirement as in IniciarClase applies.
     */
    public void Thread_TransmitirPendiente()
    {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransmitirPendiente();
                }
            }, 5000);

        } catch (Exception ex) {
            _app.Log().LogError("Error EnviosWs.Thread_TransmitirPendiente.", ex);
        }
    }


}
