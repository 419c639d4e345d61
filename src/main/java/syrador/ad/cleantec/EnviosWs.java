/*
 * Moves locally recorded field data from the device's SQLite tables to the web service client
 * returned by _app.wsCl(), and records the outcome back in those tables. Rows wait in queues
 * marked by Traspasado = 0 or NULL, a non-null RegModif, a negative NumeroFichero, or simply by
 * being present (logs, device events, NFC tags). TransmitirPendiente walks every queue in a fixed
 * parent-before-child order; each Transmitir method turns one row into an ObjWs request, and the
 * matching Resultado method takes the server's ObjWsResult. On success it flags or deletes the
 * row, copies back server-assigned keys, rebroadcasts the pending count and sends the children
 * that were waiting for those keys. On failure it shows a toast throttled through the shared
 * _lastErrNo/_lastErr pair and leaves the row queued for the next pass.
 */
package syrador.ad.cleantec;
import android.os.Handler;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import android.content.Intent;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.File;
import java.util.TimeZone;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjTraspasoActivosLin;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivosLinea;
import syrador.ad.cleantec.Objetos.ObjParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import java.io.DataInputStream;
import java.io.FileInputStream;
import org.kobjects.base64.Base64;
import android.os.Build;
import syrador.ad.cleantec.Objetos.ObjEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjSitio;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoHuella;
import syrador.ad.cleantec.Objetos.ObjWsSitio;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;
import android.annotation.SuppressLint;
import android.database.DatabaseUtils;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsRevFichaje;
import syrador.ad.cleantec.Objetos.ObjWsRevFichajeRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsSegIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsSitioContacto;
import syrador.ad.cleantec.Objetos.ObjWsTareaGpsEstado;
import java.util.ArrayList;
import android.os.Process;
import android.text.TextUtils;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;

/**
 * One instance owns the error-throttle fields. Every Resultado method reads and writes the same
 * pair, so a suppressed toast in one handler can be caused by an identical error number raised a
 * moment earlier by a different handler.
 */
@SuppressWarnings({ "unused"})
public class EnviosWs {

    // Handler that re-posts the periodic pass. IniciarClase creates it on the calling thread, so
    // every scheduled pass runs on that thread's Looper.
    private Handler _hndlEnvios = null;

    // Used both as the delay before the first periodic pass and as the gap between passes; the
    // separate 5 s one-off pass in IniciarClase is not counted against it.
    private static final int INTERVAL = 300000; // 5 minutes
    private CleanTECApp _app;
    // Error number of the last toast shown. Together with _lastErr it suppresses a repeat toast
    // with the same number for 60060 ms.
    private int _lastErrNo = 0;
    // Read from SystemClock.elapsedRealtime, so changing the device clock does not shorten or
    // lengthen the one-minute suppression window.
    private long _lastErr = 0;							//Momento del último error de la Respuesta del WebService
    // Default service type read once from the parameters table at construction. TransmitirTarea
    // uses it only when a task's own TipoServicio is zero or negative and this value is positive.
    private int _tipServDef = 0;

    // With a null StateManager the default service type stays 0, which turns off the substitution;
    // every other method uses _app directly, so a real app object is needed for any transmission.
    public EnviosWs(CleanTECApp StateManager)
    {
        this._app = StateManager;
        if(StateManager != null)
            _tipServDef = StateManager.dbFunc().ValorIntParametro(SqlKeys.TiposServicios);
    }

    // Starts the background cycle: one pass 5 s after the call and then a pass every INTERVAL. new
    // Handler() binds to the current thread's Looper, so this must be called from a thread that
    // has one, normally the main thread.
    public void IniciarClase()
    {
        try {
            // Local handler for the quick first pass; it is not kept, and the pass it posts runs
            // once.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The early pass sends whatever was queued while the app was closed, without
                    // waiting five minutes.
                    TransmitirPendiente();
                }
            }, 5000);

            // The repeating runnable is first posted on the local handler and afterwards re-posts
            // itself on _hndlEnvios; both were created on the same thread, so all runs share that
            // Looper.
            _hndlEnvios = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs the whole pass synchronously on the Looper thread before rescheduling.
                    TransmitirPendiente();
                    // Re-posting after the pass means the next pass starts INTERVAL after this one
                    // finishes. Example: a pass that takes 20 s starting at 0:00 ends at 0:20 and
                    // the next starts at 5:20, not 5:00.
                    _hndlEnvios.postDelayed(this, INTERVAL);
                }
            }, INTERVAL);

        } catch (Exception ex) {
            // A failure while scheduling is only logged; no pass is queued in that case.
            _app.Log().LogError("Error EnviosWs.IniciarClase.", ex);
        }
    }

    // Sums COUNT(*) over every outbound queue and returns the total, which the callers broadcast
    // as the "pendientes" extra. A null count adds nothing. Queries inside their own try create
    // the table when it is missing and add 0; an exception outside those inner blocks stops the
    // remaining counts and the partial sum is returned.
    public int RegistrosPendientes()
    {
        // Running total; starts at 0 so an empty database, or a failure on the first query, yields
        // 0.
        int pendientes = 0;

        try
        {
            // Counts every unsent task, while TransmitirPendiente also skips tasks still EnEspera
            // or with a negative IdSitio, so this total can be larger than what one pass actually
            // sends.
            Integer iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            // ExecuteScalar_Int returns an Integer; the null check guards the unboxing in the
            // addition.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            // Task files are counted even before their task is sent; they are only transmitted
            // once the task row has Traspasado = 1.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Ficheros  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de incidencias.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Incidencias  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            // Same pattern for each queue: a null result adds nothing.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de partes de servicios.
            try {
                // This table can be absent on databases created before it existed, hence the
                // separate try.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                // The driver's message is matched case-insensitively on "no such table"; only then
                // is the table created from the DDL held by dbHelp, and other errors are swallowed
                // with a contribution of 0.
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServicios);
            }

            //Pendientes traspaso de incidencias de partes de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Incidencias  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de ficheros de partes de servicios.
            try {
                // Same missing-table handling, using the DDL for the service-part files table.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Ficheros  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
            }

            //Pendientes traspaso de productos de partes de servicios.
            try {
                // Same missing-table handling for the service-part products table.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Partes_Servicios_Productos  WHERE Traspasado = 0 OR Traspasado IS NULL ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            } catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
            }

            //Pendientes traspaso de lotes de productos y partes de servicios.
            try {
                // Lots and serial numbers of service-part products, counted with the same
                // missing-table recovery.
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
            // Questionnaire answers of tasks, counted regardless of whether their task has already
            // been sent.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de códigos adicionales.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CodigosAdicionales  WHERE Traspasado = 0 OR Traspasado IS NULL ");
            // Additional tracking codes, counted with the same unsent test.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de códigos de sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Codigos  WHERE Traspasado = 0 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado  WHERE Traspasado = 0 ");
            // Clock-in records; the pass itself also sends those with NULL Traspasado, which this
            // count leaves out.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de los fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Respuestas  WHERE Traspasado = 0 ");
            // Answers attached to clock-in records.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de ficheros de los fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_FichajeEmpleado_Ficheros  WHERE Traspasado = 0 ");
            // Files attached to clock-in records.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de traspasos de activos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos  WHERE Traspasado = 0 ");
            // Asset transfer headers.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de líneas de traspasos de activos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_TraspasosActivos_Lineas  WHERE Traspasado = 0 ");
            // Asset transfer lines, which are sent as one batch per header.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de productos de las tareas y servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Productos  WHERE Traspasado = 0 ");
            // Task products counted with Traspasado = 0 only.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo  WHERE Traspasado = 0 ");
            // Work report headers.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios_Respuestas  WHERE Traspasado = 0 ");
            // Answers on work report lines.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de servicios de partes de trabajos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Servicios  WHERE Traspasado = 0 ");
            // Lines (services) of work reports.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de inasistencias.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_PartesTrabajo_Inasistencias  WHERE Traspasado = 0 ");
            // Absences on work reports.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios  WHERE RegModif = 1 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de recursos de las tareas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_Recursos  WHERE Traspasado = 0 ");
            // Task resources.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de operarios externos.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM EmpleadosExternos  WHERE RegModif = 1 ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de asignaciones de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarServicios WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Service-to-terminal assignments.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de asignaciones de empleados a servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_AsignarEmpleadoServicios WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Employee-to-service assignments.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de huellas dactilares.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Huellas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Fingerprint templates.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de incidencias cerradas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Incidencias_Cerradas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Closed incidents; their rows are deleted on success rather than flagged.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de revisión de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Clock-in review headers.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de respuestas de revisión de fichajes.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Revision_Fichajes_Respuestas WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Answers of clock-in reviews.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de datos incompletos de tareas.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_DatosIncompletos WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Task completion marks, counted only when DatosCompletos = 1 as with service parts.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de registro de log de servicios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_LOG_Servicios ");
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de los cambios de estados de las tareas.
            try {
                // Task state changes, with missing-table recovery.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM PDA_Tareas_CambioEstado WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
                if (iTmp != null)
                    pendientes = pendientes + iTmp;
            }catch (Exception ex) {
                if (ex.getMessage().toLowerCase().indexOf("no such table") >= 0)
                    _app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaTarCambEstd);
            }

            //Pendientes traspaso de registro de beacons bluetooth.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Registro_BeaconsBluetooth WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ");
            // Bluetooth beacon readings.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de contactos de los sitios.
            iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Sitios_Contactos WHERE RegModif = 1 ");
            // Site contacts are pending while RegModif = 1; success sets it to 0.
            if(iTmp != null)
                pendientes = pendientes + iTmp;

            //Pendientes traspaso de estados de geolocalización de una tarea.
            try {
                // GPS state records of tasks, with missing-table recovery.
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
                // A negative NumeroFichero marks an employee file not yet accepted; success
                // replaces it with the positive number from the server.
                iTmp = _app.dbHelp().ExecuteScalar_Int(" SELECT COUNT(*) FROM Empleados_Ficheros WHERE NumeroFichero < 0 ");
                if(iTmp != null)
                    pendientes = pendientes + iTmp;
            }catch (Exception ex) {
                // Here any exception, not only a missing table, runs the table-creation statement.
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
            // The error is logged and the sum gathered so far is still returned.
            _app.Log().LogError("Error EnviosWs.RegistrosPendientes.", ex);
        }

        return pendientes;
    }

    // Posts a single pass 5 s later on the caller's Looper; no thread is started and nothing
    // repeats.
    public void Thread_TransmitirPendiente()
    {
        try {
            // The handler binds to the calling thread, so this needs a Looper thread like
            // IniciarClase.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransmitirPendiente();
                }
            }, 5000);

        } catch (Exception ex) {
            // Scheduling errors are only logged.
            _app.Log().LogError("Error EnviosWs.Thread_TransmitirPendiente.", ex);
        }
    }

	

				
	// One full transmission pass. Parents go before children: tasks, then their incidents,
	// answers, files, products, resources, GPS states and codes; clock-ins before their answers
	// and files; asset, report, part and warehouse headers before their lines. Child queries
	// accept only rows whose parent is already flagged or numbered, so a child whose parent is
	// sent in this same pass is picked up by the chaining in the parent's Resultado method or on a
	// later pass.
	public void TransmitirPendiente()
	{
		try {
			
			// A missing connection skips the whole pass; the per-row calls below pass false so
			// they do not check again.
			if ( !_app.CheckInternet() ) return;

			
			// Los cambios de estado van en su propio try para que un error en ellos
			// no impida procesar el resto de pendientes.
									
			try {		

				// State changes are read with SELECT * because the row's Id, RowGuid, state code
				// and time are all needed.
				List<rowTable> listadoCE = _app.dbHelp().ExecuteDataRows( " SELECT * FROM PDA_Tareas_CambioEstado WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " );
				
				// A null list means nothing to read, not an error.
				if ( listadoCE != null ) {
				
					for ( rowTable dr : listadoCE ) {
						
						// ParamActEstdServc is an inner class of the client, so it is created
						// through the client instance.
						CleanTECWS.ParamActEstdServc params = _app.wsCl().new ParamActEstdServc();		
						params.IdLin = dr.getInt("Id");
						params.rowIdSvc = dr.getString("RowGuid");
						params.codEstado = dr.getInt("CodigoEstado");	
						
						// Fixed locale keeps digit parsing independent of the device language;
						// stored times use this exact pattern.
						SimpleDateFormat sdfHoraLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
						String fechaLocal = dr.getString("FechaHora");
						// An empty FechaHora leaves fechaModif at its default instead of failing
						// the parse.
						if ( ! fechaLocal.equals("") ) {
							Date fechaHoraLocal = sdfHoraLocal.parse( fechaLocal );
							// Local time is converted with ConvertHoraWS before it goes to the
							// service, as for every other date sent here.
							params.fechaModif = _app.ConvertHoraWS( fechaHoraLocal );
						}
						
						// Nothing in this loop changes Traspasado; the row stays queued here until
						// some other code flags it.
						_app.wsCl().ActualizarEstadoServicio( params );	
					}			
				
				} // listadoCE != null 
				

			} 
			catch ( Exception ex ) {
				// A missing state-change table is created so the next pass can read it; any other
				// error in this block is swallowed so the rest of the pass still runs.
				if ( ex.getMessage().toLowerCase().indexOf( "no such table" ) >= 0 ) {	// Si no existe la creo
					_app.dbHelp().ExecuteNonQuery( _app.dbHelp().sqlPdaTarCambEstd );
				}
			}
				
			
			// Quito la marca "En espera" a las tareas cuya hora de inicio
			// es anterior a 48 horas antes de la fecha actual
			String qup = " UPDATE PDA_Tareas SET EnEspera = 0 "; 
			// The comparison is on text, which works because the "yyyy-MM-dd HH:mm:ss" pattern
			// sorts in time order, provided HoraIni is stored in that same pattern.
			qup += " WHERE EnEspera = 1 AND HoraIni < '";
			final SimpleDateFormat sdfa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			// Starts from the current system time and is then moved back.
			Date dact = new Date(); // Obtiene la fecha del sistema
			// 172800000 ms = 48 h × 3600 s × 1000 ms. Example: at 10:00 on a given day, tasks
			// whose HoraIni is before 10:00 two days earlier lose the EnEspera flag.
			long ms = dact.getTime() - 172800000L; // 48 horas antes
			dact.setTime( ms );			
			// The cutoff is written as a quoted literal in the same pattern as the stored times.
			qup += sdfa.format( dact ) + "' ";
			// Runs before the task query so tasks released here are sent in this same pass.
			_app.dbHelp().ExecuteNonQuery( qup );
			
			// ------------------------------------------------------------------- //
						
			
			// Servicios de limpieza pendientes de trasmitir
			String qstr = 
					" SELECT IdTarea, ParteServicios FROM PDA_Tareas " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " +
					"\tAND ( EnEspera = 0 OR EnEspera IS NULL ) ";
			// A negative IdSitio means the site itself is still local; ResultadoGuardarSitio
			// rewrites those tasks with the server's code and resets their Traspasado, so they are
			// sent on a later pass.
			qstr += " AND ( IdSitio >= 0 ) ";
			// Only IdTarea and ParteServicios are read; TransmitirTarea loads the full record
			// itself.
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					boolean parteServ = false;
					// ParteServicios = 1 routes the task to the service-part save call instead of
					// the plain task save.
					if ( dr.getInt("ParteServicios") == 1 ) { parteServ = true; }						
					// false: the connection was already checked at the top of the pass.
					TransmitirTarea( dr.getInt("IdTarea"), false, parteServ );		
				}			
		
			} // listado != null 
			
			// Incidencias pendientes
			TransmitirIncidencias( 0 );

			// Respuestas de los servicios pendientes
			TransmitirRespuestas( 0 );

			// Ficheros de los servicios pendientes
			TransmitirFicheros( 0 );

			// Productos de los servicios pendientes
			TransmitirTareasProductos( 0 );

			// Recursos de los servicios pendientes
			TransmitirTareasRecursos( 0 );

			// Estados GPS de los servicios pendientes
			TransmitirTareasGpsEstados( 0 );
			
			// Códigos asociados de los servicios
			TransmitirCodigosAsociados();
			
			// Códigos seguimiento adicionales
			TransmitirTareasCodigosAdicionales( 0 );
		
			
			// Servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT IdFichaje FROM PDA_FichajeEmpleado " +
					" WHERE Traspasado = 0 OR Traspasado IS NULL ";
			// Clock-in records pending transmission; each one is loaded in full by
			// TransmitirFichajeEmpleado.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					// ResultadoGuardarFichajeEmpleado stores the server's series, number and line
					// and then sends this record's answers.
					TransmitirFichajeEmpleado( dr.getInt("IdFichaje") , false );		
		
				}			
		
			}
			
			// Respuesta de los servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT * FROM PDA_FichajeEmpleado_Respuestas " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Answers whose clock-in has no server line number yet are skipped inside
			// TransmitirFichajeEmpleadoRespuesta and stay queued.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {				
				for ( rowTable dr : listado ) {
					// The whole row is passed, so the sender needs no second query.
					TransmitirFichajeEmpleadoRespuesta( dr, false );						
				}			
			}
			
			// Ficheros de los servicios de jornada (registro de fichaje) pendientes de transmitir
			qstr = 
					" SELECT * FROM PDA_FichajeEmpleado_Ficheros " +
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Files of clock-ins, with the same skip for clock-ins without a server line number.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {				
				for ( rowTable dr : listado ) {
					TransmitirFichajeEmpleadoFichero( dr, false );						
				}			
			}
			
			// Traspasos de activos pendientes de transmitir
			qstr = 
					" SELECT IdTraspaso FROM PDA_TraspasosActivos " + 
					" WHERE Traspasado = 0 OR Traspasado IS NULL ";
			// Asset transfer headers.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					// On success the header's lines are sent through the chained call in
					// ResultadoGuardarTraspasoActivos.
					TransmitirTraspasoActivos( dr.getInt("IdTraspaso"), false );		
		
				}			
		
			}

			// Lineas de los traspasos de activos pendientes de transmitir
			TransmitirTraspasoActivosLineas();


			// Partes de trabajo pendientes de tranmisitir
			qstr = 
					" SELECT IdParte FROM PDA_PartesTrabajo " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Work report headers.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
						
					TransmitirParteTrabajo( dr.getInt("IdParte"), false );		
		
				}			
		
			}
			
			// Lineas de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoServicios( 0 );	

			// Inasistencias de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoInasistencias( 0 );				
			
			// Respuestas de los partes de trabajo pendientes de transmitir
			TransmitirParteTrabajoRespuestas( 0, 0 );				
			
			// Sitios pendientes de transmitir
			qstr = 
					" SELECT CodigoInterno FROM Sitios " + 
					" WHERE ( NOT RegModif IS NULL ) ";
			// Every site with a non-null RegModif is sent; success sets RegModif back to NULL.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					// CodigoInterno may be negative for a site created on the device.
					TransmitirSitio( dr.getInt("CodigoInterno"), false );			
				}
			}

			// Empleados externos pendientes de transmitir
			qstr = 
					" SELECT CodigoInterno FROM EmpleadosExternos " + 
					" WHERE ( NOT RegModif IS NULL ) ";
			// External employees follow the same RegModif convention as sites.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirEmpleadoExterno( dr.getInt("CodigoInterno"), false );			
				}
			}
			
			// Asignar terminales a servicios pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero, NumeroServicio, CodTerminal FROM PDA_AsignarServicios " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			// The terminal code read here is passed into the parameter TransmitirAsignarServicio
			// names CodigoEmpleado.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirAsignarServicio( dr.getString("Serie"), dr.getInt("Numero"), dr.getInt("NumeroServicio"), dr.getInt("CodTerminal"), false );			
				}
			}

			// Asignar empleados a servicios pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero, NumeroServicio, CodEmpleado FROM PDA_AsignarEmpleadoServicios " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					// Rows missing series, number, service number or employee code are dropped
					// silently inside the sender.
					TransmitirAsignarEmpleadoServicio( dr.getString("Serie"), dr.getInt("Numero"), dr.getInt("NumeroServicio"), dr.getInt("CodEmpleado"), false );			
				}
			}

			// Huellas dactilares de empleados pendientes de transmitir
			qstr = 
					" SELECT CodigoEmpleado, NumeroHuella FROM Empleados_Huellas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Fingerprint rows, keyed by employee and finger number.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirEmpleadoHuella( dr.getInt("CodigoEmpleado"), dr.getInt("NumeroHuella"), false );			
				}
			}

			// Incidencias cerradas pendientes de transmitir
			qstr = 
					" SELECT Serie, Numero FROM PDA_Incidencias_Cerradas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " ;
			// Closed incidents, keyed by series and number.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_SegIncidencia( dr.getString("Serie"), dr.getInt("Numero"), false );			
				}
			}

			// Revisión de fichajes pendientes de transmitir
			qstr = 
					" SELECT PSerie, PNumero, NumeroLinea FROM PDA_Revision_Fichajes " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Clock-in review headers, keyed by PSerie, PNumero and NumeroLinea.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_RevFichaje( dr.getString("PSerie"), dr.getInt("PNumero"), dr.getInt("NumeroLinea"), false );			
				}
			}

			// Respuestas de la revisión de fichajes pendientes de transmitir
			qstr = 
					" SELECT PSerie, PNumero, NumeroLinea, NumeroPregunta FROM PDA_Revision_Fichajes_Respuestas " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Review answers add NumeroPregunta to that key.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					Transmitir_RevFichajeRespuesta( dr.getString("PSerie"), dr.getInt("PNumero"), dr.getInt("NumeroLinea"), dr.getInt("NumeroPregunta"), false );			
				}
			}

			// Servicios con datos completados pendientes de transmitir
			qstr = 
					" SELECT IdTarea, rowguid FROM PDA_Tareas_DatosIncompletos " + 
					" WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Tasks whose missing data was later completed; only the rowguid is needed for the
			// mark.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					
					// The completion mark goes straight to the client;
					// ServicioCompletadoTransmitido takes the same rowguid to flag the row sent.
					_app.wsCl().MarcarServicioDatosCompletos( dr.getString("rowguid") );			
					
				}
			}
			
			// Partes de servicios con datos completados pendientes de transmitir
			qstr = 
					" SELECT IdParteServicio, rowguid FROM Pda_Partes_Servicios_DatosIncompletos " + 
					" WHERE DatosCompletos = 1 AND ( Traspasado = 0 OR Traspasado IS NULL ) ";
			
			// Same completion marks for service parts.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					
					// ParteServicioCompletadoTransmitido is the matching method that flags these
					// rows.
					_app.wsCl().MarcarParteServicioDatosCompletos( dr.getString("rowguid") );			
					
				}
			}

			// Partes de servicios pendientes de transmitir
			try {
				
				qstr = 
						" SELECT IdParteServicio FROM PDA_Partes_Servicios " + 
						" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
				// Service-part headers; their children are gated on the header being flagged.
				listado = _app.dbHelp().ExecuteDataRows( qstr );
	
				if ( listado != null ) {
					for ( rowTable dr : listado ) {			
						// false: no extra connection check.
						TransmitirParteServicio( dr.getInt("IdParteServicio"), false );			
					}
				}
							
			} 
			catch ( Exception ex ) {
				// A missing service-part table is created; other errors here are swallowed and the
				// pass continues.
				if ( ex.getMessage().toLowerCase().indexOf( "no such table" ) >= 0 ) {	// Si no existe la creo
					_app.dbHelp().ExecuteNonQuery( _app.dbHelp().sqlPdaPartesServicios );
				}
			}
			
			// Lineas de los partes de servicios pendientes de transmitir
			TransmitirParteServicioIncidencias( 0 );	

			// Files of service parts, read and encoded on the background executor.
			TransmitirParteServicioFicheros( 0 );	

			// Products of service parts.
			TransmitirParteServicioProductos( 0 );	

			// Lots and serial numbers of service-part products.
			TransmitirParteServicioProductosLotesNumerosSerie( 0 );	

			// Pauses of service parts.
			TransmitirParteServicioPausas( 0 );	


			
			// Traspasos de almacén pendientes de transmitir
			qstr = 
					" SELECT Id FROM PDA_Almacen_Traspasos " + 
					" WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Warehouse transfer headers; on success their server IdTraspaso is stored and
			// children follow.
			listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
				for ( rowTable dr : listado ) {			
					TransmitirAlmacenTraspaso( dr.getInt("Id"), false );			
				}
			}			

			// Partes de servicios de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoPartesServicios( 0 );

			// Movimientos de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoMovimientos( 0 );

			// Lotes y números de serie de los movimientos de traspasos de almacén pendientes de transmitir
			TransmitirAlmacenTraspasoMovimientoLotesNumerosSerie( 0, 0 );

			// Transmite los log de servicios
			TransmitirLogServicios( false );
						
			// Transmite registros de beacons procesados por bluetooth
			TransmitirRegistrosBeaconsBluetooth( 0 );		
			
			// Transmite contactos de sitios
			TransmitirSitiosContactos( 0, 0 );		
			
			// Transmite eventos del dispositivo
			TransmitirEventosDispositivo();	
			
			// Transmite ficheros de empleado
			TransmitirFicherosEmpleados( 0 );	
			
			// Transmite códigos asociados
			TransmitirCodigosAsociados();	
						
			// Transmite tags asociados a empleados
			Transmitir_TagsNfc_Empleados();	

			
		} catch(Exception ex) {
			// Any exception not caught by an inner block ends the rest of the pass; the next
			// scheduled pass starts again from the top.
			_app.Log().LogError( "Error EnviosWs.TransmitirPendiente.", ex );
		}
			
	}
		
	// Sends pending task incidents. The first query joins by IdTarea; on a full scan (IdTarea <=
	// 0) a second query also finds orphans whose IdTarea no longer exists locally but whose
	// RowIdSvc equals another task's rowguid. Both require the task to be flagged and not
	// EnEspera. Example: an incident with IdTarea 12 and RowIdSvc X, where task 12 is gone and
	// task 40 has rowguid X and is sent, is found by the second query.
	public void TransmitirIncidencias( int IdTarea ) {
		// Incidencias pendientes de trasmitir
		// ( Todas excepto las de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT I.* FROM PDA_Tareas_Incidencias AS I " + 
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = I.IdTarea " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// A specific task narrows the first query; the orphan search is skipped in that case.
			if ( IdTarea > 0 ) qstr += " AND I.IdTarea = " + String.valueOf( IdTarea );
			// Appended after the optional filter because every branch needs it.
			qstr += " AND T.Traspasado = 1 "; // Para que no traspase las incidencias si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirIncidencia( dr, false );		
				}			
		
			}

			// Orphans are searched only on a full scan; the per-task calls from
			// ResultadoGuardarTarea do not search for them.
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Incidencias AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase las incidencias si el servicio no se ha traspasado antes
				// The LEFT JOIN with H.IdTarea IS NULL keeps only rows whose own IdTarea matches
				// no task, so rows already found by the first query are not sent twice.
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						// TransmitirIncidencia falls back to the RowIdSvc lookup for these rows
						// because their IdTarea finds nothing.
						TransmitirIncidencia( dr, false );		
					}			

				}
			}
							
		} catch(Exception ex) {
			// A failure in either query is logged; already dispatched rows are unaffected.
			_app.Log().LogError( "Error EnviosWs.TransmitirIncidencias.", ex );
		}
	}
	
	// Same two-query pattern as TransmitirIncidencias, for questionnaire answers. Answers marked
	// NoAplica or NoPeriodicidad are flagged locally inside TransmitirRespuesta instead of being
	// sent.
	public void TransmitirRespuestas( int IdTarea ) {
		// Respuestas pendientes de trasmitir
		// ( Todas excepto las de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT R.* FROM PDA_Tareas_Respuestas AS R " + 
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = R.IdTarea " +
					" WHERE ( R.Traspasado = 0 OR R.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// Restricts to one task when called from ResultadoGuardarTarea.
			if ( IdTarea > 0 ) qstr += " AND R.IdTarea = " + String.valueOf( IdTarea );
			// Without this gate an answer could reach the server before the task it belongs to
			// exists there.
			qstr += " AND T.Traspasado = 1 ";  // Para que no traspase las respuestas si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirRespuesta( dr, false );		
				}			
		
			}
			
			
			// Orphan answers linked by RowIdSvc are only searched on a full scan.
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Respuestas AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase las respuestas si el servicio no se ha traspasado antes
				// Same LEFT JOIN exclusion as for incidents keeps the two result sets disjoint.
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						TransmitirRespuesta( dr, false );		
					}			

				}
			}
		} catch(Exception ex) {
			// Logged only; the rows stay queued.
			_app.Log().LogError( "Error EnviosWs.TransmitirRespuestas.", ex );
		}
	}
	
	// Same two-query pattern for task files. Each file is handed to the background executor, so
	// this method returns before any file is read or sent.
	public void TransmitirFicheros( int IdTarea ) {
		// Ficheros pendientes de trasmitir
		// ( Todos excepto los de las tareas en espera (no procesadas) )
		try {
			
			String qstr = 
					" SELECT F.* FROM PDA_Tareas_Ficheros AS F " +
					" INNER JOIN PDA_Tareas AS T ON T.IdTarea = F.IdTarea " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
					"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// Limits to one task when chained from a successful task save.
			if ( IdTarea > 0 ) qstr += " AND F.IdTarea = " + String.valueOf( IdTarea );
			// Files wait for their task to be flagged.
			qstr += " AND T.Traspasado = 1 "; // Para que no traspase los ficheros si el servicio no se ha traspasado antes
			List<rowTable> listado = _app.dbHelp().ExecuteDataRows( qstr );

			if ( listado != null ) {
	
				for ( rowTable dr : listado ) {
					TransmitirFichero( dr, false );		
				}			
		
			}
			
			// Orphan files are only looked for on a full scan.
			if ( IdTarea <= 0 ) {
				// Busco también de la tabla de Tareas con rowguid por si se hubiera movido y tuviera un nuevo IdTarea en función del rowguid
				qstr = 
						" SELECT F.* FROM PDA_Tareas_Ficheros AS F " + 
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = F.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> F.IdTarea AND T.rowguid = F.RowIdSvc " +
						" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND F.RowIdSvc <> '' ";
				qstr += " AND T.Traspasado = 1 "; // Para que no traspase los ficheros si el servicio no se ha traspasado antes
				// Rows found here are dispatched the same way as the first set.
				listado = _app.dbHelp().ExecuteDataRows( qstr );

				if ( listado != null ) {

					for ( rowTable dr : listado ) {
						TransmitirFichero( dr, false );		
					}			

				}
			}
			
		} catch(Exception ex) {
			// Errors in the queries are logged; files already queued on the executor carry on.
			_app.Log().LogError( "Error EnviosWs.TransmitirFicheros.", ex );
		}
	}
	
	// Builds and sends one task. Returns early for IdTarea <= 0, for a failed connection check
	// when EstoyEnInterfaz is true, and for a task whose site is still local (idSitio < 0). The
	// local row is not changed here; ResultadoGuardarTarea records the outcome.
	public void TransmitirTarea( int IdTarea, boolean EstoyEnInterfaz, boolean ParteServicios ) {	
		
		// Transmite un servicio de limpieza al servicio Web
		
		if ( IdTarea <= 0 ) return;
		
		try {
			
			// Calls from a screen check the connection here; the background pass has already
			// checked.
			if ( EstoyEnInterfaz ) {
				if ( !_app.CheckInternet() ) return;
			}
			
			ObjWsTarea tarObj = new ObjWsTarea();
			
			// The returned object is used without a null check, so the lookup is expected to
			// return an object even when nothing matches.
			ObjTarea st = _app.dtTareas().getRegistroTarea( IdTarea , false );
			
			// A negative site code means the site is not yet on the server; the task waits until
			// ResultadoGuardarSitio assigns a real code.
			if ( st.idSitio < 0 ) return ;
			
			// Creamos objeto con los datos del servicio		
			tarObj.IdTarea = st.idInterno;			
			tarObj.IdSitio = st.idSitio;
			// Each Date is converted with ConvertHoraWS before it goes on the wire.
			tarObj.Fecha = _app.ConvertHoraWS( st.Fecha );
			tarObj.HoraIni = _app.ConvertHoraWS( st.HIni );
			tarObj.HoraFin = _app.ConvertHoraWS( st.HFin );
			tarObj.CodigoZona = st.codZona;
			tarObj.TipoServicio = st.TipoServicio;					
			// Estado is computed by a method on ObjTarea rather than copied from a field.
			tarObj.Estado = st.Estado();
			tarObj.CodigoEmpleado = st.idEmpleado;			
			tarObj.CodigoVehiculo = st.idVehiculo;
			tarObj.Observaciones = st.Observaciones;			
			tarObj.Traspasado = st.Traspasado;
			tarObj.CodigoCuestionario = st.CodCuestionario;
			tarObj.Serie = st.Serie;
			tarObj.Numero = st.Numero;
			tarObj.NumeroServicio = st.NumeroServicio;
			tarObj.GpsLatitud = st.GpsLatitud;
			tarObj.GpsLongitud = st.GpsLongitud;
			tarObj.CellId = st.CellId;
			tarObj.CellLac = st.CellLac;
			tarObj.Gps = st.Gps;
			tarObj.RowGuid = st.RowGuid;
			tarObj.Incd_Serie = st.Incd_Serie;				
			tarObj.Incd_Numero = st.Incd_Numero;
			tarObj.CodigoProveedor = st.Proveedor;
			tarObj.Periodicidad = st.Periodicidad;
			tarObj.CodigoSeguimiento = st.CodigoSeguimiento;
			tarObj.CodCliente = st.CodCliente;
			tarObj.Incd_CodEstado = st.Incd_CodEstado;
			tarObj.CodigoContenedor = st.CodigoContenedor;
			tarObj.GrupoEstados = st.GrupoEstados;
			tarObj.GrupoTiposIncidencias = st.GrupoTiposIncidencias;
			tarObj.Unidades = st.Unidades;
			tarObj.CodigoRecorrido = st.CodigoRecorrido;
			tarObj.CodigoAgrupacion = st.CodigoAgrupacion;
			tarObj.GrupoServicios = st.GrupoServicios;
			tarObj.NumLineaCausaProblema = st.NumLineaCausaProblema;
			tarObj.SitiosHijo = st.SitiosHijo;
			// HoraModificado is copied as stored, unlike the three times converted above.
			tarObj.HoraModificado = st.HoraModificado;
			tarObj.CodSegAdicional = st.CodSegAdicional;
						
			// Example: a task with TipoServicio 0 and a configured default of 5 is sent with 5;
			// the local row keeps 0.
			if ( (tarObj.TipoServicio <= 0 ) && (_tipServDef > 0) ) {		// Tipo de servicio por defecto
				tarObj.TipoServicio = _tipServDef;
			}
			
			
			// Para controlar si se ha de añadir indicador de que se han completado los datos del servicio
			tarObj.DatosIncompletos = ServicioConDatosPendientes( st.idInterno, st.RowGuid );
		
									
	        // Envío del servicio
			if (ParteServicios) {
				_app.wsCl().GuardarTareaParteServicio( tarObj );
			} else {
				_app.wsCl().GuardarTarea( tarObj );			
			}
						
		} catch(Exception ex) {
			// Any failure while reading or building is logged and the task stays queued.
			_app.Log().LogError( "Error EnviosWs.TransmitirTarea.", ex );
		}
		
		
	}

	
	// Sends one task incident. The task supplies series, number and service number; if it is not
	// found by IdTarea it is looked up by the row's RowIdSvc, which is how orphans from the second
	// query are resolved. When a file number is set, the linked file's RowGuid is looked up so the
	// server can join them.
	public void TransmitirIncidencia(rowTable row, boolean con_chequeo){
		// A null row, which the callers never pass from a non-null list, is ignored.
		if (row == null)
			return;
		try {
			// con_chequeo adds a connection check for calls made outside the pass.
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}
			ObjWsIncidencia inci = new ObjWsIncidencia();
			ObjTarea tarea;
			tarea = _app.dtTareas().getRegistroTarea(row.getInt("IdTarea"), false);
			// A task that is not found is recognised by idInterno <= 0.
			if (tarea.idInterno<=0){
				// The fallback only runs when the row has a RowIdSvc; otherwise series and number
				// come from the empty lookup result.
				if (!row.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(row.getString("RowIdSvc"));
			}

			// The row's own IdTarea is sent even when the task was found by rowguid;
			// ResultadoGuardarIncidencia uses it to flag the row.
			inci.IdTarea = row.getInt("IdTarea");
			inci.TipoServicio = row.getInt("TipoServicio");

			inci.TipoIncidencia = row.getInt("TipoIncidencia");
			inci.Observaciones = row.getString("Observaciones");

			// Rows come from the unsent queue, so this normally stays false.
			if (row.getInt("Traspasado")==1)
				inci.Traspasado = true;

			inci.Serie = tarea.Serie;
			inci.Numero = tarea.Numero;
			inci.NumeroServicio = tarea.NumeroServicio;
			inci.CodigoCalif = row.getInt("CodigoCalif");
			inci.NumIncidencia = row.getInt("NumIncidencia");
			inci.RowGuid = row.getString("RowGuid");
			inci.NumFichero = row.getInt("NumFichero");
			inci.GrupoTiposIncidencias = row.getInt("GrupoTiposIncidencias");

			String sdf = "yyyy-MM-dd HH:mm:ss";
			// Same fixed pattern and locale as the stored incident dates.
			SimpleDateFormat format = new SimpleDateFormat(sdf, Locale.FRANCE);
			String sfecha = row.getString("FechaPrevistaFinIncidencia");
			// An empty date is sent as the FechaVacia date instead of being parsed.
			if (!sfecha.equals("")){
				Date fecha = format.parse(sfecha);
				inci.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(fecha);
			}else{
				FechaVacia fv = new FechaVacia();
				inci.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(fv.getDate());
			}


			inci.rowIdFichero = row.getString("rowIdFichero");
			// A positive NumFichero links the incident to a task file; its RowGuid replaces the
			// one stored on the incident when it is found and not empty.
			if (inci.NumFichero>0) {
				String sql = " SELECT RowGuid FROM PDA_Tareas_Ficheros  WHERE IdTarea = " + String.valueOf(inci.IdTarea);
				sql += " AND NumeroFichero = " + String.valueOf(inci.NumFichero);
				// Files without a RowGuid are ignored by the lookup.
				sql += " AND RowGuid <> '' ";
				String rowFichero = _app.dbHelp().ExecuteScalar_String(sql);
				// A null or empty lookup keeps the value read from the incident row.
				if (rowFichero!=null && !rowFichero.equals(""))
					inci.rowIdFichero = rowFichero;
			}
			// The save result is handled by ResultadoGuardarIncidencia with the incident's key
			// columns.
			_app.wsCl().GuardarIncidencia(inci);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirIncidencia.", e);
		}
	}

	// Sends one questionnaire answer, with the same task lookup and rowguid fallback as incidents.
	// Answers marked not applicable, or outside their periodicity, are flagged locally and never
	// sent.
	public void TransmitirRespuesta(rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}

			ObjWsRespuesta resp = new ObjWsRespuesta();
			ObjTarea tarea;
			// Resolved first by IdTarea, then by RowIdSvc when that finds nothing.
			tarea = _app.dtTareas().getRegistroTarea(row.getInt("IdTarea"), false);
			if (tarea.idInterno<=0){
				if (!row.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(row.getString("RowIdSvc"));
			}

			resp.IdTarea = row.getInt("IdTarea");
			resp.CodigoCuestionario = row.getInt("CodigoCuestionario");

			resp.NumeroPregunta = row.getInt("NumeroPregunta");
			resp.Respuesta = row.getString("Respuesta");
			// A database NULL is sent as the text "NULL" so the server can tell it apart from an
			// empty answer.
			if (row.IsNull("Respuesta")){
				resp.Respuesta = "NULL";
			}

			resp.Observaciones = row.getString("Observaciones");
			resp.CodigoRespuesta = row.getString("CodigoRespuesta");

			if (row.getInt("Traspasado")==1)
				resp.Traspasado = true;

			resp.Serie = tarea.Serie;
			resp.Numero = tarea.Numero;
			resp.NumeroServicio = tarea.NumeroServicio;
			// The task's rowguid is preferred; if the found task has none, the row's own RowIdSvc
			// is sent.
			resp.RowidServicio = tarea.RowGuid;
			if (tarea.RowGuid.equals("")){
				resp.RowidServicio = row.getString("RowIdSvc");
			}

			if (row.getInt("NoVisible")==1)
				resp.NoVisible = true;
			resp.Periodicidad = row.getInt("Periodicidad");
			resp.RespuestaMemo = row.getString("RespuestaMemo");
			resp.NumeroFichero = row.getInt("NumeroFichero");
			resp.NumeroFicheroFirma = row.getInt("NumeroFicheroFirma");
			resp.FormasPlano = row.getString("FormasPlano");
			// Either flag makes the answer count as sent without a web call. Example: an answer
			// with NoAplica = 1 gets Traspasado = 1 here and GuardarRespuesta is never called for
			// it.
			if (row.getInt("NoAplica")==1 || row.getInt("NoPeriodicidad")==1){
				String sql = " UPDATE PDA_Tareas_Respuestas SET  Traspasado = 1  ";
				// IDs are taken with getString and placed unquoted, so they must be numeric text.
				sql += " WHERE IdTarea = " + row.getString("IdTarea") + " ";
				sql += " 	AND CodigoCuestionario = " + row.getString("CodigoCuestionario");
				sql += "	AND NumeroPregunta = " + row.getString("NumeroPregunta");
				_app.dbHelp().ExecuteNonQuery(sql);
				// Returns before the web call; no pending-count broadcast is sent for these rows.
				return;
			}
			// ResultadoGuardarRespuesta flags the row using task, questionnaire and question
			// number.
			_app.wsCl().GuardarRespuesta(resp);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirRespuesta.", e);
		}
	}

	// Sends a task file without blocking the caller: the row is wrapped in TransmitirFicheroRun
	// and run on the shared background executor, where the file is read, encoded and sent.
	public void TransmitirFichero(final rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			if (con_chequeo) {
				if (!_app.CheckInternet())
					return;
			}
			// The row reference is captured by the runnable; reading the file happens later on
			// another thread.
			Runnable obj = new TransmitirFicheroRun(row);
			DefaultExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(obj);
		} catch (Exception ex) {
			// Only failures to enqueue are caught here; failures inside the runnable are logged by
			// the runnable.
			_app.Log().LogError("Error EnviosWs.TransmitirFichero.", ex);
		}
	}

	// Handles the result of a task save. On success it stores the server's series, number, service
	// number and optional tracking code; announces the saved task; copies those numbers into asset
	// transfers that point at the task and requeues them; broadcasts the pending count; and then
	// sends every kind of child of the task, whose queries now see the task as flagged. On failure
	// it shows a throttled toast and leaves the task queued.
	public void ResultadoGuardarTarea(ObjWsResult res, int idtarea) {
		if (res == null) {
			return;
		}
		// Non-positive ids are ignored because there is no local row to update.
		if (idtarea <= 0) {
			return;
		}
		try {

			if (res.Guardado == true) {
				String sql;
				// The literal text "anyType{}" in the result is treated as an empty series.
				if (res.Serie.equals("anyType{}"))
					res.Serie = "";
				// Single quotes are doubled for the SQL literal. Example: a series O'A is written
				// as 'O''A'.
				sql = " UPDATE PDA_Tareas SET  Traspasado = 1, Serie = '"
						+ res.Serie.replace("'", "''") + "',   Numero = "
						+ String.valueOf(res.Numero) + ",   NumeroServicio = "
						+ String.valueOf(res.NumeroServicio) + " ";
				// The tracking code is overwritten only when the server returns a real one; an
				// empty value or "anyType{}" keeps the local code.
				if (!res.CodigoSeguimiento.equals("")
						&& !res.CodigoSeguimiento.equals("anyType{}")) {
					sql += " , CodigoSeguimiento = '"
							+ res.CodigoSeguimiento.replace("'", "''") + "' ";
				}
				sql += " WHERE IdTarea = " + String.valueOf(idtarea);
				_app.dbHelp().ExecuteNonQuery(sql);


				// Broadcast action "syrador.ad.cleantec.ws_tarea_guardada" carries the local
				// IdTarea for screens showing that task.
				Intent broadcastIntent = new Intent(
						"syrador.ad.cleantec.ws_tarea_guardada");
				broadcastIntent.putExtra("IdTarea", idtarea);
				_app.sendBroadcast(broadcastIntent);

				// Asset transfers linked by Serv_IdTarea receive the server's service key and
				// Traspasado = 0, so they are sent again carrying the numbers the server just
				// assigned.
				sql = " UPDATE PDA_TraspasosActivos SET  ";
				sql += " 	Serv_Serie = '" + res.Serie.replace("'", "''") + "',  ";
				sql += " 	Serv_Numero = " + String.valueOf(res.Numero) + ", ";
				sql += " 	Serv_NumServicio = "
						+ String.valueOf(res.NumeroServicio) + ", ";
				sql += " 	Traspasado = 0 ";
				sql += " WHERE Serv_IdTarea = " + String.valueOf(idtarea);
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				// RegistrosPendientes runs every count query synchronously before the broadcast is
				// sent.
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);

				// Runs after the UPDATE above so the T.Traspasado = 1 gate in each child query
				// passes for this task.
				TransmitirIncidencias(idtarea);
				TransmitirRespuestas(idtarea);
				TransmitirFicheros(idtarea);
				TransmitirTareasProductos(idtarea);
				TransmitirTareasRecursos(idtarea);
				TransmitirTareasGpsEstados(idtarea);
				// Tracking codes come last; the order among children is otherwise the same as in
				// the main pass.
				TransmitirTareasCodigosAdicionales(idtarea);

			} else {
				// Throttle: a repeat of the same error number within 60060 ms shows nothing.
				// Example: error 5 at 0 s is shown, error 5 at 30 s is hidden, error 7 at 31 s is
				// shown and becomes the last one, so error 5 at 40 s is shown again.
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				// Recorded only when the toast is actually shown, so the window restarts from the
				// last visible toast.
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Tarea WS (" + String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				// The message includes the local IdTarea, the server error number and its text.
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTarea.", ex);
		}
	}

	// Handles the result of an incident save. Success flags the incident by its five-column key,
	// re-evaluates whether the task still has unsent data, and broadcasts the pending count;
	// failure shows a throttled toast.
	public void ResultadoGuardarIncidencia(ObjWsResult res, int idtarea,
			int tsvc, int tinc, int numincidencia, int grtinc) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				// The key is task, service type, incident type, incident number and incident-type
				// group; all five must match.
				sql = " UPDATE PDA_Tareas_Incidencias SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += " 	AND TipoServicio = " + String.valueOf(tsvc);
				sql += "	AND TipoIncidencia = " + String.valueOf(tinc);
				sql += "	AND NumIncidencia = " + String.valueOf(numincidencia);
				sql += "	AND GrupoTiposIncidencias = "
						+ String.valueOf(grtinc);
				_app.dbHelp().ExecuteNonQuery(sql);

				// With an empty rowguid no DatosIncompletos row is inserted; with
				// comprobarCompletos true, if nothing is left pending and the task already has
				// such a row, it is set complete and the completion mark is sent.
				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent4 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent4.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent4);

			} else {
				// Same one-minute suppression as the other handlers, sharing the same fields.
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Incidencia WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarIncidencia.", ex);
		}
	}

	// Handles the result of an answer save. Success flags the answer by task, questionnaire and
	// question number and re-evaluates the task's completeness; failure shows a throttled toast.
	public void ResultadoGuardarRespuesta(ObjWsResult res, int idtarea,
			int codcues, int numpreg) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				// All three key columns are required; the same question in another questionnaire
				// stays pending.
				sql = " UPDATE PDA_Tareas_Respuestas SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += " 	AND CodigoCuestionario = "
						+ String.valueOf(codcues);
				sql += "	AND NumeroPregunta = " + String.valueOf(numpreg);
				_app.dbHelp().ExecuteNonQuery(sql);

				// May send the task's completion mark once this was its last unsent child.
				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);

			} else {
				// The toast is suppressed when the same error number came less than 60060 ms ago.
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Respuesta WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "]  " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarRespuesta.", ex);
		}
	}

	// Handles the result of a task file save. Besides the usual success path, a failure reporting
	// empty content ("FicheroBase64 Vacio") for an older task whose file no longer exists on disk
	// flags the file as sent, so it stops failing on every pass.
	public void ResultadoGuardarFichero(ObjWsResult res, int idtarea,
			int numfich) {
		if (res == null) {
			return;
		}
		if (idtarea <= 0) {
			return;
		}
		try {
			if (res.Guardado == true) {
				String sql;
				// The file is identified by task and file number.
				sql = " UPDATE PDA_Tareas_Ficheros SET  Traspasado = 1  ";
				sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
				sql += "	AND NumeroFichero = " + String.valueOf(numfich);
				_app.dbHelp().ExecuteNonQuery(sql);

				// Re-evaluates whether the task still has unsent children and may send its
				// completion mark.
				ServicioConDatosPendientes(idtarea, "", true);

				Intent broadcastIntent3 = new Intent(
						"syrador.ad.cleantec.update_ws_pendientes");
				broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(broadcastIntent3);
			} else {
				// Only this specific server message enters the cleanup branch; any other error
				// goes straight to the toast.
				if (res.Mensaje.indexOf("FicheroBase64 Vacio")>=0){
					SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
					Date dtAhora = new Date();
					// 24 × 60 × 60 × 1000 = 86400000 ms, one day back.
					Date dtAyer = new Date(dtAhora.getTime() - 24 * 60 * 60 * 1000);
					String sql = " SELECT IdTarea FROM PDA_Tareas WHERE IdTarea = " + String.valueOf(idtarea);
					// The cutoff is midnight at the start of yesterday. Example: during any hour
					// of day D, a task dated D-2 qualifies and a task dated early on D-1 does not.
					sql += " AND Fecha < '" + sdf5.format(dtAyer) + " 00:00:00' ";
					// A null result means the task is recent or absent, so the file keeps being
					// retried.
					Integer exist = _app.dbHelp().ExecuteScalar_Int(sql);
					if (exist!=null){
						sql = " SELECT RutaFichero FROM PDA_Tareas_Ficheros   ";
						// Rows with an empty path are excluded, so this branch only applies when a
						// path was recorded.
						sql += " WHERE RutaFichero <> ''  AND IdTarea = " + String.valueOf(idtarea);
						sql += "	AND NumeroFichero = " + String.valueOf(numfich);
						rowTable row = _app.dbHelp().ExecuteDataRow(sql);
						if (row!=null){
							File f = new File(row.getString("RutaFichero"));
							// A file still present on disk keeps being retried; only a vanished
							// file is given up.
							if (!f.exists()){
								sql = " UPDATE PDA_Tareas_Ficheros SET  Traspasado = 1  ";
								sql += " WHERE IdTarea = " + String.valueOf(idtarea) + " ";
								sql += "	AND NumeroFichero = " + String.valueOf(numfich);
								_app.dbHelp().ExecuteNonQuery(sql);

								Intent broadcastIntent3 = new Intent(
										"syrador.ad.cleantec.update_ws_pendientes");
								broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
								_app.sendBroadcast(broadcastIntent3);
								// Returns before the throttle and toast, so this case shows no
								// error.
								return;
							}
						}
					}
				}
				// Any other failure is toasted once per error number per minute.
				if (res.NumeroError == _lastErrNo
						&& SystemClock.elapsedRealtime() - _lastErr < 60060)
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String msg_err = "Error Guardar Fichero WS ("
						+ String.valueOf(idtarea) + ")["
						+ String.valueOf(res.NumeroError) + "] " + res.Mensaje;
				_app.myToastShort(msg_err);
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarFichero.", ex);
		}
	}


	// Sends every site code with Traspasado = 0; CodigoAsociadoTrasmitido flags each one
	// afterwards by code and site.
	public void TransmitirCodigosAsociados() {
		try {
			// Rows with NULL Traspasado are not selected here.
			String sql = " SELECT * FROM Sitios_Codigos  WHERE ( Traspasado = 0 ) ";
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if (rows!=null){
				for (rowTable r : rows) {
					TransmitirCodigoAsociado(r, false);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirCodigosAsociados.", e);
		}
	}

	// Sends one code-to-site association, reading only Codigo and IdSitio from the row.
	public void TransmitirCodigoAsociado(rowTable row, boolean con_chequeo){
		if (row == null)
			return;
		try {
			// Connection check only when requested.
			if (con_chequeo)
				if (!_app.CheckInternet())
					return;
			String Codigo = row.getString("Codigo");
			int IdSitio = row.getInt("IdSitio");
			// The client receives the raw code and site; nothing is flagged locally here.
			_app.wsCl().Asociar_TagSitio(Codigo, IdSitio);
		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirCodigoAsociado.", ex);
		}
	}

	// Flags one site code as sent and broadcasts the new pending count. An empty code or a
	// non-positive site is ignored.
	public void CodigoAsociadoTrasmitido(String codigo, int idsitio) {
		try {
			if (codigo.equals(""))
				return;
			if (idsitio <= 0)
				return;
			String sql;
			sql = " UPDATE Sitios_Codigos SET  Traspasado = 1  ";
			// Quotes in the code are doubled for the literal.
			sql += " WHERE Codigo = '" + codigo.replace("'", "''") + "' ";
			sql += " 	AND IdSitio = " + String.valueOf(idsitio);
			_app.dbHelp().ExecuteNonQuery(sql);

			Intent broadcastIntent3 = new Intent(
					"syrador.ad.cleantec.update_ws_pendientes");
			broadcastIntent3.putExtra("pendientes", RegistrosPendientes());
			_app.sendBroadcast(broadcastIntent3);

		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.CodigoAsociadoTrasmitido.", ex);
		}
	}

	// Broadcasts the current pending total without changing any row, for screens that want a
	// refresh.
	public void ActualizarTransPendientes(){
		Intent broadcastIntent4 = new Intent(
				"syrador.ad.cleantec.update_ws_pendientes");
		broadcastIntent4.putExtra("pendientes",
				RegistrosPendientes());
		_app.sendBroadcast(broadcastIntent4);
	}


	// Sends one clock-in record. Returns on a non-positive id, a failed optional connection check,
	// or a record that is missing or has IdFichaje <= 0. Entry and exit UTC offsets are sent only
	// for times that are set.
	public void TransmitirFichajeEmpleado(final int id, boolean con_chequeo){
		if (id <= 0)
			return;
		try {
			if (con_chequeo) 
				if (!_app.CheckInternet())
					return;

			ObjWsFichajeEmpleado soap_fichaje = new ObjWsFichajeEmpleado();

			// getRegistroFichajeEmpleado may return null, which is checked below.
			ObjFichajeEmpleado fichaje = _app.dbFunc().getRegistroFichajeEmpleado(id);
			if (fichaje==null)
				return;

			if (fichaje.IdFichaje<=0)
				return;

			soap_fichaje.IdFichaje = fichaje.IdFichaje;
			soap_fichaje.CodigoEmpleado = fichaje.CodigoEmpleado;
			soap_fichaje.CodigoTurno = fichaje.CodigoTurno;
			// Dates are converted with ConvertHoraWS like the other senders.
			soap_fichaje.Fecha = _app.ConvertHoraWS(fichaje.Fecha);
			soap_fichaje.IdSitioEntrada = fichaje.IdSitioEntrada;
			soap_fichaje.HoraEntrada = _app.ConvertHoraWS(fichaje.HoraEntrada);
			soap_fichaje.MotivoEntrada = fichaje.MotivoEntrada;
			soap_fichaje.IdSitioSalida = fichaje.IdSitioSalida;
			soap_fichaje.HoraSalida = _app.ConvertHoraWS(fichaje.HoraSalida);
			soap_fichaje.MotivoSalida = fichaje.MotivoSalida;
			soap_fichaje.Traspasado = fichaje.Traspasado;
			soap_fichaje.Serie = fichaje.Serie;
			soap_fichaje.Numero = fichaje.Numero;
			soap_fichaje.NumeroLinea = fichaje.NumeroLinea;
			soap_fichaje.RowGuid = fichaje.RowGuid;
			soap_fichaje.TipoServicio = fichaje.TipoServicio;
			soap_fichaje.TipoServicio_Salida = fichaje.TipoServicio_Salida;

			soap_fichaje.Entd_Latitud = fichaje.Entd_Latitud;
			soap_fichaje.Entd_Longitud = fichaje.Entd_Longitud;
			soap_fichaje.Entd_Cellid = fichaje.Entd_Cellid;
			soap_fichaje.Entd_Lac = fichaje.Entd_Lac;
			soap_fichaje.Sald_Latitud = fichaje.Sald_Latitud;
			soap_fichaje.Sald_Longitud = fichaje.Sald_Longitud;
			soap_fichaje.Sald_Cellid = fichaje.Sald_Cellid;
			soap_fichaje.Sald_Lac = fichaje.Sald_Lac;

			// The device's default time zone is used to compute offsets.
			TimeZone timeZone = TimeZone.getDefault();
			// A time equal to the FechaVacia date counts as unset and its offset field keeps its
			// default.
			if (!fichaje.HoraEntrada.equals(new FechaVacia().getDate())){
				// getOffset returns milliseconds for that instant, including daylight saving;
				// /1000/60 gives minutes. Example: 7200000 ms becomes 120.
				int TimeOffSet_Entrada = timeZone.getOffset(fichaje.HoraEntrada.getTime()) / 1000 / 60;   // offset en minutos
				soap_fichaje.UtcOffset_Entrada = TimeOffSet_Entrada;
			}
			if (!fichaje.HoraSalida.equals(new FechaVacia().getDate())){
				int TimeOffSet_Salida = timeZone.getOffset(fichaje.HoraSalida.getTime()) / 1000 / 60;   // offset en minutos
				soap_fichaje.UtcOffset_Salida = TimeOffSet_Salida;
			}
			// ResultadoGuardarFichajeEmpleado stores the server's series, number and line for this
			// IdFichaje.
			_app.wsCl().GuardarFichajeEmpleado(soap_fichaje);

		} catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleado.", ex);
		}
	}
	// Sends every unsent answer of one clock-in, checking the connection before each one; used
	// after the clock-in itself is saved.
	public void TransmitirFichajeEmpleadoRespuestas(int IdFichaje){
		if (IdFichaje <= 0)
			return;
		try {
			String sql = " SELECT * FROM PDA_FichajeEmpleado_Respuestas  ";
			sql += " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) ";
			// Restricted to the given clock-in.
			sql += "  AND IdFichaje = " + String.valueOf(IdFichaje);

			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if (rows!=null){
				for (rowTable r : rows) {
					// true: each answer checks connectivity because this is not inside the pass.
					TransmitirFichajeEmpleadoRespuesta(r, true);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoRespuestas.", e);
		}
	}

	
	// Sends one clock-in answer through the work-report answer call, using IdFichaje as IdParte
	// and the clock-in's server series, number and line. Answers of clock-ins not yet numbered by
	// the server (NumeroLinea <= 0) are skipped and stay queued.
	public void TransmitirFichajeEmpleadoRespuesta( rowTable rRes, boolean comprobarConexion ){
		if( rRes == null ) return;
		try {
			
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			ObjWsParteTrabajoRespuesta par = new ObjWsParteTrabajoRespuesta();
			// The clock-in record supplies the server key; the answer row supplies the question
			// data.
			ObjFichajeEmpleado f = _app.dbFunc().getRegistroFichajeEmpleado(rRes.getInt("IdFichaje"));
			if( f == null ) return;
			
			// Without a server line number the server could not attach the answer, so it waits.
			if( f.IdFichaje <= 0 || f.NumeroLinea <= 0 ) return;
			
			par.IdParte = f.IdFichaje;
			par.Serie = f.Serie;
			par.Numero = f.Numero;
			par.NumeroLinea = f.NumeroLinea;
			par.RowGuidFichaje = f.RowGuid;
			// Exit answers take the exit service type, entry answers the entry service type.
			if( rRes.getInt("EsSalida") == 1 ){
				par.EsSalida = true;
				par.TipoServicio = f.TipoServicio_Salida;
			}
			else{
				par.EsSalida = false;
				par.TipoServicio = f.TipoServicio;
			}
			
			par.CodigoCuestionario = rRes.getInt("CodigoCuestionario");
			par.NumeroPregunta = rRes.getInt("NumeroPregunta");
			par.Respuesta = rRes.getString("Respuesta");
			par.Observaciones = rRes.getString("Observaciones");
			par.CodigoRespuesta = rRes.getString("CodigoRespuesta");
			if( rRes.getInt("NoVisible") == 1 )
				par.NoVisible = true;
			par.Periodicidad = rRes.getInt("Periodicidad");
			par.RespuestaMemo = rRes.getString("RespuestaMemo");
			par.NumeroFichero = rRes.getInt("NumeroFichero");
			
			// Its result handler is ResultadoGuardarParteTrabajoRespuesta with esParte false.
			_app.wsCl().GuardarParteTrabajoRespuesta(par);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoRespuesta.", e); }
	}
	
	// Handles the result of a clock-in save. Success stores the server's series, number and line,
	// broadcasts the count and sends the clock-in's answers; files are not chained here and are
	// sent by the pass. Failure shows a throttled toast.
	public void ResultadoGuardarFichajeEmpleado( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				// "anyType{}" is stored as an empty series.
				if( res.Serie.equals("anyType{}") ) res.Serie = "";
				String fSQL = 
						  " UPDATE PDA_FichajeEmpleado SET "
						+ " Traspasado = 1, Serie = '" + res.Serie.replace("'", "''") + "',"
						+ "   Numero = " + String.valueOf(res.Numero) + ","
						+ "   NumeroLinea = " + String.valueOf(res.NumeroLinea)
						+ "  WHERE IdFichaje = " + String.valueOf(id);
				// After this update the answers and files of this clock-in pass their NumeroLinea
				// > 0 check.
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
				
				// Answers are sent now rather than waiting for the next pass.
				TransmitirFichajeEmpleadoRespuestas(id);
			}
			else{
				// Same 60060 ms suppression of repeated error numbers.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Fichaje Empleado WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "]  "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarFichajeEmpleado.", e); }
	}
	
	// Sends one asset transfer header. Returns on a non-positive id, a failed optional connection
	// check, or a record that is missing or has IdTraspaso <= 0.
	public void TransmitirTraspasoActivos( int id, boolean comprobarConexion ) {
		if( id <= 0 ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			ObjWsTraspasoActivos traspaso = new ObjWsTraspasoActivos();
			// The loaded record also carries the lines, but only header fields are sent here.
			ObjTraspasoActivos o = _app.dtTraspAct().getRegistroTraspaso(id);
			if( o == null ) return;
			if( o.IdTraspaso <= 0 ) return;
			
			traspaso.IdTraspaso = o.IdTraspaso;
			traspaso.Fecha = _app.ConvertHoraWS(o.Fecha);
			traspaso.Hora = _app.ConvertHoraWS(o.Hora);
			traspaso.TipoActivo = o.TipoActivo;
			traspaso.CodigoOrigen = o.CodigoOrigen;
			traspaso.CodigoDestino = o.CodigoDestino;
			traspaso.Observaciones = o.Observaciones;
			traspaso.Serv_Serie = o.Serv_Serie;
			traspaso.Serv_Numero = o.Serv_Numero;
			traspaso.Serv_NumServicio = o.Serv_NumServicio;
			// The linked service is identified by both its key and its rowguid; the Serv_ fields
			// may have been refreshed by ResultadoGuardarTarea.
			traspaso.Serv_RowGuid = o.Serv_RowGuid;
			traspaso.Serv_IdTarea = o.Serv_IdTarea;
			traspaso.Traspasado = o.Traspasado;
			traspaso.Serie = o.Serie;
			traspaso.Numero = o.Numero;
			traspaso.RowGuid = o.RowGuid;
			
			// ResultadoGuardarTraspasoActivos stores the server's series and number.
			_app.wsCl().GuardarTraspasoActivos( traspaso );
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivos.", e); }
	}
	
	// Handles the result of an asset transfer save. Success stores series and number, broadcasts
	// the count and sends all lines of the transfer; failure shows a throttled toast.
	public void ResultadoGuardarTraspasoActivos( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				if( res.Serie.equals("anyType{}") ) res.Serie = "";
				String fSQL = 
						  " UPDATE PDA_TraspasosActivos SET "
						+ " Traspasado = 1, Serie = '" + res.Serie.replace("'", "''") + "',"
						+ "   Numero = " + String.valueOf(res.Numero) 
						+ "  WHERE IdTraspaso = " + String.valueOf(id);
				// Once Numero is set, the transfer's lines pass the C.Numero > 0 filter used for
				// batch sending.
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
				
				// false: no second connection check.
				TransmitirTraspasoActivosLineas(id, false);
			}
			else{
				// Repeated error numbers within 60060 ms are not shown again.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Traspaso Activos WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTraspasoActivos.", e); }
	}
	
	// Finds each transfer that has unsent lines and a server number, and sends its lines in one
	// batch per transfer.
	public void TransmitirTraspasoActivosLineas() {
		try {
			String SQL = "SELECT L.IdTraspaso"
				+ " FROM PDA_TraspasosActivos_Lineas AS L "
				+ " INNER JOIN PDA_TraspasosActivos AS C "
				+ " \tON C.IdTraspaso = L.IdTraspaso "
				+ " WHERE ( L.Traspasado = 0 OR L.Traspasado IS NULL )"
				+ " AND C.Numero > 0 "
				+ " GROUP BY L.IdTraspaso ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				// Column 0 is IdTraspaso, the only selected column.
				for (rowTable r : rRes)
					TransmitirTraspasoActivosLineas( r.getInt(0), false );
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivosLineas.", e); }
	}
	
	// Sends all lines of one transfer as a single array, each stamped with the terminal's IMEI and
	// the header's server series and number. Returns when the transfer or its line list is missing
	// or empty.
	public void TransmitirTraspasoActivosLineas( int id, boolean comprobarConexion ) {
		if( id <= 0 ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			ObjTraspasoActivos traspaso = _app.dtTraspAct().getRegistroTraspaso(id);
			if( traspaso == null ) return;
			if( traspaso.IdTraspaso <= 0 ) return;
			if( traspaso.Lineas == null ) return;
			// An empty line list sends nothing.
			if( traspaso.Lineas.size() <= 0 ) return;
			
			//Transmitir Lineas
			String imei = _app.ImeiTerminal();
			// The array has exactly one slot per loaded line, filled in list order.
			ObjWsTraspasoActivosLinea[] Lineas = new ObjWsTraspasoActivosLinea[ traspaso.Lineas.size() ];
			int i = 0;
			for (ObjTraspasoActivosLin l : traspaso.Lineas) {
				Lineas[i] = new ObjWsTraspasoActivosLinea();
				Lineas[i].Imei = imei;
				Lineas[i].IdTraspaso = l.IdTraspaso;
				Lineas[i].TipoActivo = l.TipoActivo;
				Lineas[i].CodigoActivo = l.CodigoActivo;
				Lineas[i].Hora = _app.ConvertHoraWS(l.Hora);
				Lineas[i].Observaciones = l.Observaciones;
				Lineas[i].Traspasado = l.Traspasado;
				// Series and number come from the header, not the line, so they reflect the server
				// values stored by ResultadoGuardarTraspasoActivos.
				Lineas[i].Serie = traspaso.Serie;
				Lineas[i].Numero = traspaso.Numero;
				Lineas[i].NumeroLinea = l.NumeroLinea;
				
				// A literal "anyType{}" series is sent as empty.
				if( Lineas[i].Serie.equals("anyType{}") ) Lineas[i].Serie = "";
				
				i++;
			}
			
			// The transfer id and rowguid go with the array; ResultadoGuardarTraspasoActivosLineas
			// flags by id.
			_app.wsCl().GuardarTraspasoActivosLineas( id, traspaso.RowGuid, Lineas );
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTraspasoActivos.", e); }
	}
	
	
	
	// Handles the result of a line batch. Success flags every line of the transfer at once, since
	// they were sent together; failure shows a throttled toast.
	public void ResultadoGuardarTraspasoActivosLineas( ObjWsResult res, int id ){
		if( res == null || id <= 0 ) return;
		try {
			if( res.Guardado ){
				// No line number in the WHERE: the whole transfer's lines are flagged.
				String fSQL = 
						  " UPDATE PDA_TraspasosActivos_Lineas SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTraspaso = " + String.valueOf(id);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				// Same repeated-error suppression.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Lineas de Traspaso Activos WS (" + String.valueOf(id) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTraspasoActivosLineas.", e); }
	}
	
	// Handles the result of a task product save; task and line must both be positive. Success
	// flags the product, re-evaluates task completeness and broadcasts; failure shows a throttled
	// toast.
	public void ResultadoGuardarTareaProducto( ObjWsResult res, int idTarea, int linea ){
		if( res == null || idTarea <= 0 || linea <= 0 ) return;
		try {
			if( res.Guardado ){
				// Keyed by task and product line number.
				String fSQL = 
						  " UPDATE PDA_Tareas_Productos SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTarea = " + String.valueOf(idTarea)
						+ "\tAND NumLinea = " + String.valueOf(linea);
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				// May send the task's completion mark if this product was the last pending child.
				ServicioConDatosPendientes(idTarea, "", true);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				// Same repeated-error suppression.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar Producto WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaProducto.", e); }
	}
	
	// Sends unsent task products with the same two-query pattern as incidents: direct join by
	// IdTarea, then on a full scan the orphans linked by RowIdSvc. Both require the task to be
	// flagged and not EnEspera.
	public void TransmitirTareasProductos( int idTarea ) {
		try {
			String SQL = " SELECT P.* FROM PDA_Tareas_Productos AS P "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// A specific task narrows the first query only.
			if( idTarea > 0 ) SQL += " AND P.IdTarea = " + String.valueOf(idTarea);
			// Products wait until their task is flagged.
			SQL += " AND T.Traspasado = 1 ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				for (rowTable r : rRes)
					TransmitirTareaProducto( r, false );
			}
			
			// The orphan search runs only on a full scan.
			if( idTarea <= 0 ){
				
				//Productos cuya IdTarea no existe, enlazados a su servicio por RowIdSvc
				SQL = " SELECT P.* FROM PDA_Tareas_Productos AS P "
						+ " LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) "
						+ " AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
				SQL += " AND T.Traspasado = 1 ";
				// The LEFT JOIN exclusion keeps these rows distinct from the first set.
				List<rowTable> rRes2 = _app.dbHelp().ExecuteDataRows(SQL);
				if( rRes2 != null ){
					for (rowTable r : rRes2)
						TransmitirTareaProducto( r, false );
				}
			}
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTarasProductos.", e); }
	}
	
	// Sends one task product. Prices, quantities and discounts are read as doubles; start and end
	// dates are parsed date-only. Series, number and service number come from the task, found by
	// IdTarea or else by RowIdSvc.
	public void TransmitirTareaProducto( rowTable r, boolean comprobarConexion ) {
		if( r == null ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			
			// Date-only pattern; DateFormat.parse ignores trailing text, so a stored value with a
			// time part still parses to that day.
			SimpleDateFormat sdfFW = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
			ObjWsTareaProducto producto = new ObjWsTareaProducto();
			
			ObjTarea tarea = _app.dtTareas().getRegistroTarea(r.getInt("IdTarea"), false );
			// The fallback lookup runs only when the task is missing and the row carries a
			// RowIdSvc.
			if( tarea.idInterno <= 0 && !r.getString("RowIdSvc").equals("") )
				tarea = _app.dtTareas().getDatosServicio( r.getString("RowIdSvc") );

			producto.IdTarea = r.getInt("IdTarea");
			producto.NumLinea = r.getInt("NumLinea");
			producto.CodigoProducto = r.getInt("CodigoProducto");
			producto.Descripcion = r.getString("Descripcion");
			producto.Cantidad = r.getDouble("Cantidad");
			producto.PrecioVenta = r.getDouble("PrecioVenta");
			producto.PrecioCompra = r.getDouble("PrecioCompra");
			producto.DtoVenta = r.getDouble("DtoVenta");
			producto.DtoCompra = r.getDouble("DtoCompra");
			producto.Observaciones = r.getString("Observaciones");
			// Both flags are true only when the column equals exactly 1.
			if( r.getInt("Traspasado") == 1 ) producto.Traspasado = true;
			if( r.getInt("EsCompra") == 1 ) producto.EsCompra = true;
			// A NULL rowguid leaves RowIdLinea at its default.
			if( !r.IsNull("rowguid") ) producto.RowIdLinea = r.getString("rowguid");
			producto.Serie = tarea.Serie;
			producto.Numero = tarea.Numero;
			producto.NumeroServicio = tarea.NumeroServicio;
			producto.RowIdServicio = tarea.RowGuid;
			// The row's own RowIdSvc is used when the found task has no rowguid.
			if( tarea.RowGuid.equals("") ) producto.RowIdServicio = r.getString("RowIdSvc");
			
			producto.NumeroSerie = r.getString("NumeroSerie");
			producto.Lote = r.getString("Lote");
			
			producto.CodigoAmbito = r.getString("CodigoAmbito");
			
			String fec = r.getString("FechaInicio");
			// Empty start or end dates are left unset.
			if( !fec.equals("") ) producto.FechaInicio = _app.ConvertHoraWS(sdfFW.parse(fec));
			
			fec = r.getString("FechaFin");
			if( !fec.equals("") ) producto.FechaFin = _app.ConvertHoraWS(sdfFW.parse(fec));
			
			// ResultadoGuardarTareaProducto flags it by task and line.
			_app.wsCl().GuardarTareaProducto(producto);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTareaProducto.", e); }
	}
	
	// Handles the result of an additional-code save; task and line must be positive. Success flags
	// the code, re-evaluates task completeness and broadcasts; failure shows a throttled toast.
	public void ResultadoGuardarTareaCodigoAdicional( ObjWsResult res, int idTarea, int linea ){
		if( res == null || idTarea <= 0 || linea <= 0 ) return;
		try {
			if( res.Guardado ){
				String fSQL = 
						  " UPDATE PDA_Tareas_CodigosAdicionales SET "
						+ " Traspasado = 1 "
						+ " WHERE IdTarea = " + String.valueOf(idTarea)
						+ "\tAND NumLinea = " + String.valueOf(linea);
				// Keyed by task and line number.
				_app.dbHelp().ExecuteNonQuery(fSQL);
				
				// Last pending child triggers the completion mark.
				ServicioConDatosPendientes(idTarea, "", true);
				
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
			else{
				// Same repeated-error suppression.
				if( res.NumeroError == _lastErrNo && ( SystemClock.elapsedRealtime() - _lastErr ) < 60060 )
					return;
				_lastErrNo = res.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();
				String s = "Error Guardar CodigoAdicional WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(res.NumeroError) + "] "+ res.Mensaje;
				_app.myToastShort(s);
			}
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaCodigoAdicional.", e); }
	}
	
	// Sends unsent additional tracking codes with the same direct-then-orphan pattern and the same
	// task gating as products.
	public void TransmitirTareasCodigosAdicionales( int idTarea ) {
		try {
			String SQL = " SELECT P.* FROM PDA_Tareas_CodigosAdicionales AS P "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ";
			// A specific task narrows the first query.
			if( idTarea > 0 ) SQL += " AND P.IdTarea = " + String.valueOf(idTarea);
			SQL += " AND T.Traspasado = 1 ";
			List<rowTable> rRes = _app.dbHelp().ExecuteDataRows(SQL);
			if( rRes != null ){
				for (rowTable r : rRes)
					TransmitirTareaCodigoAdicional( r, false );
			}
			
			// Orphans linked by RowIdSvc are searched on a full scan only.
			if( idTarea <= 0 ){
				
				//Codigos adicionales cuya IdTarea no existe, enlazados a su servicio por RowIdSvc
				SQL = " SELECT P.* FROM PDA_Tareas_CodigosAdicionales AS P "
						+ " LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea "
						+ " INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc "
						+ " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL )"
						+ " \tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) "
						+ " AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
				SQL += " AND T.Traspasado = 1 ";
				// Rows here have an IdTarea that no longer exists locally.
				List<rowTable> rRes2 = _app.dbHelp().ExecuteDataRows(SQL);
				if( rRes2 != null ){
					for (rowTable r : rRes2)
						TransmitirTareaCodigoAdicional( r, false );
				}
			}
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTarasCodigosAdicionales.", e); }
	}
	
	// Sends one additional code with its quantity; the task is resolved as for products.
	public void TransmitirTareaCodigoAdicional( rowTable r, boolean comprobarConexion ) {
		if( r == null ) return;
		try {
			if( comprobarConexion ){
				if ( !_app.CheckInternet() )
					return;
			}
			ObjWsTareaCodigoAdicional codAdd = new ObjWsTareaCodigoAdicional();
			
			// Resolved by IdTarea, falling back to RowIdSvc when that finds nothing.
			ObjTarea tarea = _app.dtTareas().getRegistroTarea(r.getInt("IdTarea"), false );
			if( tarea.idInterno <= 0 && !r.getString("RowIdSvc").equals("") )
				tarea = _app.dtTareas().getDatosServicio( r.getString("RowIdSvc") );
			
			codAdd.IdTarea = r.getInt("IdTarea");
			codAdd.NumLinea = r.getInt("NumLinea");
			codAdd.Codigo = r.getString("Codigo");
			// Cantidad is read as an integer here, unlike product quantities.
			codAdd.Cantidad = r.getInt("Cantidad");
			if( !r.IsNull("rowguid") ) codAdd.RowIdLinea = r.getString("rowguid");
			codAdd.Serie = tarea.Serie;
			codAdd.Numero = tarea.Numero;
			codAdd.NumeroServicio = tarea.NumeroServicio;
			codAdd.RowIdServicio = tarea.RowGuid;
			// Falls back to the row's RowIdSvc when the found task has no rowguid.
			if( tarea.RowGuid.equals("") ) codAdd.RowIdServicio = r.getString("RowIdSvc");
			
			// ResultadoGuardarTareaCodigoAdicional flags it by task and line.
			_app.wsCl().GuardarTareaCodigoAdicional(codAdd);
			
		} catch( Exception e ) { _app.Log().LogError("Error EnviosWs.TransmitirTareaCodigoAdicional.", e); }
	}

	
	/**
	 * Envia a traves de WS un registro de Parte Trabajo L
	 * @param idParte Identificador Parte de Trabajo a enviar
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajo(int idParte, boolean checkInternet) {
		// A non-positive id never reaches the database.
		if (idParte <= 0) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajo oWs = new ObjWsParteTrabajo(); 
			// The record is used without a null check.
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(idParte, false);
			oWs.IdParte = registro.IdParte;
			oWs.Fecha = _app.ConvertHoraWS(registro.Fecha);
			oWs.HoraInicio = _app.ConvertHoraWS(registro.HoraInicio);
			oWs.HoraFin = _app.ConvertHoraWS(registro.HoraFin);
			oWs.HoraModificado = _app.ConvertHoraWS(registro.HoraModificado);
			oWs.CodigoZona = registro.CodigoZona;
			oWs.CodigoTurno = registro.CodigoTurno;
			oWs.CodigoEmpleado = registro.CodigoEmpleado;
			oWs.Observaciones = registro.Observaciones;
			oWs.Finalizado =  registro.Finalizado;
			oWs.HoraEntrada = _app.ConvertHoraWS(registro.HoraEntrada);
			oWs.HoraSalida = _app.ConvertHoraWS(registro.HoraSalida);
			oWs.Traspasado =  registro.Traspasado;
			oWs.Area = registro.Area;
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.RowGuid = registro.RowGuid;
			// Firma
			if (registro.Firma != null) {
				// The signature bytes are encoded with the bundled Base64 class; without a
				// signature the field is left at its default.
				oWs.FirmaBase64 = Base64.encode(registro.Firma);
			}
			
			// Calcular UtcOffsets
			TimeZone tz = TimeZone.getDefault();
			// Each of the four times gets an offset only when it differs from the FechaVacia date.
			// Example: an unset HoraFin leaves UtcOffset_HoraFin at its default.
			if (!registro.HoraInicio.equals(new FechaVacia().getDate())) {
				// Milliseconds divided by 1000 and by 60 give minutes, so 3600000 becomes 60.
				oWs.UtcOffset_HoraInicio = tz.getOffset(registro.HoraInicio.getTime()) / 1000 / 60;
			}
			if (!registro.HoraFin.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraFin = tz.getOffset(registro.HoraFin.getTime()) / 1000 / 60;
			}
			if (!registro.HoraEntrada.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraEntrada = tz.getOffset(registro.HoraEntrada.getTime()) / 1000 / 60;
			}
			if (!registro.HoraSalida.equals(new FechaVacia().getDate())) {
				oWs.UtcOffset_HoraSalida = tz.getOffset(registro.HoraSalida.getTime()) / 1000 / 60;
			}
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajo(oWs);
		}
		catch(Exception ex) {
			// The header stays queued on any failure.
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajo.", ex);
		}
	}
	
	/**
	 * Envia a traves de WS las lineas de un registro de Parte Trabajo L
	 * @param idParte Identificador Parte de Trabajo a enviar. Si es inferior a uno se recorren todos los registros.
	 */
	public void TransmitirParteTrabajoServicios(int idParte) {
		try {
			// Lines wait until the header has a server Numero, because each line is sent with it.
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Servicios AS I " +
					" INNER JOIN PDA_PartesTrabajo AS T ON T.IdParte = I.IdParte " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Numero > 0 ";
			// Narrowed to one report when chained from ResultadoGuardarParteTrabajo.
			if (idParte > 0) {
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					// false: no connection check per line.
					TransmitirParteTrabajoServicio(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicios.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices respuestas de servicios de Partes de Trabajo
	 * @param idParte Parte del servicios. Si es inferior a uno se recorren todos los registros.
	 * @param numeroLinea Linea del servicio. Si es inferior a uno se recorren todas las lineas.
	 */
	public void TransmitirParteTrabajoRespuestas(int idParte, int numeroLinea) {
		try {
			// Answers are joined to their line on IdParte and NumeroLinea and wait until that line
			// is flagged.
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Servicios_Respuestas AS I " +
					" INNER JOIN PDA_PartesTrabajo_Servicios AS T " +
					" ON T.IdParte = I.IdParte " +
					" AND T.NumeroLinea = I.NumeroLinea  " + 
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Traspasado = 1 ";
			// Both filters are optional and combine: a report alone, or a single line of it.
			if (idParte > 0) {
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			if (numeroLinea > 0) {
				cs += " AND I.NumeroLinea = " + String.valueOf(numeroLinea);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					// TransmitirParteTrabajoRespuesta also re-checks that the report is numbered
					// and that the line exists.
					TransmitirParteTrabajoRespuesta(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoRespuestas.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices inasistencias de los Partes de Trabajo
	 * @param idParte Parte del servicios. Si es inferior a uno se recorren todos los registros.
	 */
	public void TransmitirParteTrabajoInasistencias(int idParte) {
		try {
			// Absences wait until the header has a server Numero.
			String cs = " SELECT I.* FROM PDA_PartesTrabajo_Inasistencias AS I " +
					" INNER JOIN PDA_PartesTrabajo AS T ON T.IdParte = I.IdParte " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" \tAND T.Numero > 0 ";
			// Narrowed to one report when chained after a header save.
			if (idParte > 0) {
				cs += " AND I.IdParte = " + String.valueOf(idParte);
			}
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(cs);
			if (rows != null) {
				for (rowTable row : rows) {
					// false: no connection check per row.
					TransmitirParteTrabajoInasistencia(row, false);
				}
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoInasistencias.", ex);
		}
	}
	
	/**
	 * Guardar por Webservices linea del servicio de un Parte de Trabajos.
	 * @param row Registro Linea del servicio a Guardar.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoServicio(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoServicio oWs = new ObjWsParteTrabajoServicio(); 
			// The header supplies series and number; the row supplies everything else.
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			// A line whose report has no server number yet is not sent and stays queued.
			if (registro.Numero <= 0) {
				return;
			}
			
			// Calcular UtcOffsets
			TimeZone tz = TimeZone.getDefault();
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			
			// Same fixed pattern and locale used for stored times throughout this class.
			SimpleDateFormat sdfSqliteDate = new SimpleDateFormat(
	                "yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			String tme = row.getString("HoraEntrada");
			// A set entry time is converted and its offset computed from the same instant; the
			// string is parsed twice.
			if (!tme.equals("")) {
				oWs.HoraEntrada = _app.ConvertHoraWS(sdfSqliteDate.parse(tme));
				// Minutes from UTC at that moment, e.g. 3600000 ms gives 60.
				oWs.UtcOffset_Entrada = tz.getOffset(sdfSqliteDate.parse(tme).getTime()) / 1000 / 60; 
			}
			else {
				// Unset entry is sent as the FechaVacia date with no offset.
				oWs.HoraEntrada = _app.ConvertHoraWS(new FechaVacia().getDate());
			}
			
			tme = row.getString("HoraSalida");
			if (!tme.equals("")) {
				// Same handling for the exit time.
				oWs.HoraSalida = _app.ConvertHoraWS(sdfSqliteDate.parse(tme));
				oWs.UtcOffset_Salida = tz.getOffset(sdfSqliteDate.parse(tme).getTime()) / 1000 / 60;
			}
			else {
				// Unset exit is sent as the FechaVacia date.
				oWs.HoraSalida = _app.ConvertHoraWS(new FechaVacia().getDate());
			}
			
			oWs.MotivoEntrada = row.getInt("MotivoEntrada");
			oWs.MotivoSalida = row.getInt("MotivoSalida");
			oWs.CodigoEmpleado = row.getInt("CodigoEmpleado");
			oWs.CodigoSitio = row.getInt("CodigoSitio");
			oWs.CodigoZona = row.getString("CodigoZona");
			oWs.Observaciones = row.getString("Observaciones");
			oWs.TipoServicio = row.getInt("TipoServicio");
			oWs.TipoServicio_Salida = row.getInt("TipoServicio_Salida");
			
			// Normally false, since only unsent lines are selected.
			if (row.getInt("Traspasado") == 1) {
				oWs.Traspasado = true;
			}
			oWs.Area = row.getString("Area");
			oWs.RowGuid = row.getString("RowGuid");
			
			// Firma Entrada
			if (!row.getString("FirmaEntrada").equals("")) {
				try {
					File f = new File(row.getString("FirmaEntrada"));
					if (f.exists() && f.length() > 0) {
						// The buffer is sized from the file length cast to int, so the whole file
						// is held in memory.
						byte[] bytes = new byte[(int)f.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(f));
						// readFully fills the whole buffer or throws.
						in.readFully(bytes);
						in.close();
						// A null encoding result is replaced by an empty string.
						oWs.FirmaEntrada = _app.EncodeBase64(bytes);
						if (oWs.FirmaEntrada == null) {
							oWs.FirmaEntrada = "";
						}
					}
				}
				catch (Exception ex) {
					// A failure reading the entry signature is logged and the line is still sent
					// without it.
					_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.FirmaEntrada.", ex);
				}
			}
			
			// Firma Salida
			if (!row.getString("FirmaSalida").equals("")) {
				try {
					File f = new File(row.getString("FirmaSalida"));
					if (f.exists() && f.length() > 0) {
						byte[] bytes = new byte[(int)f.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(f));
						in.readFully(bytes);
						in.close();
						oWs.FirmaSalida = _app.EncodeBase64(bytes);
						if (oWs.FirmaSalida == null) {
							oWs.FirmaSalida = "";
						}
					}
				}
				catch (Exception ex) {
					// Exit signature failures are logged separately and do not stop the send.
					_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.FirmaSalida.", ex);
				}
			}

			// GPS
			oWs.Entd_Latitud = row.getDouble("Entd_Latitud");
			oWs.Entd_Longitud = row.getDouble("Entd_Longitud");
			oWs.Entd_Cellid = row.getInt("Entd_Cellid");
			oWs.Entd_Lac = row.getInt("Entd_Lac");
			oWs.Sald_Latitud = row.getDouble("Sald_Latitud");
			oWs.Sald_Longitud = row.getDouble("Sald_Longitud");
			oWs.Sald_Cellid = row.getInt("Sald_Cellid");
			oWs.Sald_Lac = row.getInt("Sald_Lac");
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoServicio(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoServicio.", ex);
		}
	}
	
	/**
	 * Envia por Webservices una respuesta a una pregunta de un servicio.
	 * @param row Registro con la respuesta.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoRespuesta(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}
		
		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoRespuesta oWs = new ObjWsParteTrabajoRespuesta(); 
			// The report must have a server number.
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			if (registro.Numero <= 0) {
				return;
			}
			// Comprobar que existe el fichaje
			ObjParteTrabajoServicio rs = _app.dtPartTrabj().getRegistroServicio(row.getInt("IdParte"), row.getInt("NumeroLinea"));
			if (rs == null) {
				return;
			}
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			// The server receives the line's rowguid to attach the answer.
			oWs.RowGuidFichaje = rs.RowGuid;
			// EsSalida = 1 marks an exit answer; any other value means entry.
			if (row.getInt("EsSalida") == 1) {
				oWs.EsSalida = true;
			}
			else {
				oWs.EsSalida = false;
			}
			oWs.CodigoCuestionario = row.getInt("CodigoCuestionario");
			oWs.NumeroPregunta = row.getInt("NumeroPregunta");
			oWs.Respuesta = row.getString("Respuesta");
			oWs.Observaciones = row.getString("Observaciones");
			oWs.CodigoRespuesta = row.getString("CodigoRespuesta");
			if (row.getInt("NoVisible") == 1) {
				oWs.NoVisible = true;
			}
			oWs.Periodicidad = row.getInt("Periodicidad");
			oWs.RespuestaMemo = row.getString("RespuestaMemo");
			
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoRespuesta(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoRespuesta.", ex);
		}
	}
	
	/**
	 * Transmitir por Webservices inasistencia de un Parte de Trabajo
	 * @param row Registro de inasistencia.
	 * @param checkInternet True, si requiere comprobar conectividad a internet, inmediatamente antes del envío.
	 */
	public void TransmitirParteTrabajoInasistencia(rowTable row, boolean checkInternet) {
		if (row == null) {
			return;
		}

		try {
			// Comprobar si disponemos de conexion a Internet
			if (checkInternet) {
				if (!_app.CheckInternet()) {
					return;
				}
			}
			
			ObjWsParteTrabajoInasistencia oWs = new ObjWsParteTrabajoInasistencia(); 
			// The report must have a server number before its absences are sent.
			ObjParteTrabajo registro = _app.dtPartTrabj().getRegistroParte(row.getInt("IdParte"), false);
			if (registro.Numero <= 0) {
				return;
			}
			
			oWs.IdParte = row.getInt("IdParte");
			oWs.Serie = registro.Serie;
			oWs.Numero = registro.Numero;
			oWs.NumeroLinea = row.getInt("NumeroLinea");
			oWs.CodigoEmpleado = row.getInt("CodigoEmpleado");
			oWs.Motivo = row.getInt("Motivo");
			oWs.Observaciones = row.getString("Observaciones");
			if (row.getInt("Traspasado") == 1) {
				oWs.Traspasado = true;
			}
			oWs.Area = row.getString("Area");
			oWs.RowGuid = row.getString("RowGuid");
			// Parcial = 1 marks a partial absence whose length is in Horas.
			if (row.getInt("Parcial") == 1) {
				oWs.Parcial = true;
			}
			// Hours are read as a double, so fractions are kept.
			oWs.Horas = row.getDouble("Horas");
			
			
			// Envio Webservice
			_app.wsCl().GuardarParteTrabajoInasistencia(oWs);
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteTrabajoInasistencia.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de un Parte de Trabajo
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajo(ObjWsResult oWs, int idParte) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				// Stores the server's series and number; these open the Numero > 0 gate for lines
				// and absences.
				String cs = " UPDATE PDA_PartesTrabajo SET " +
					" Traspasado = 1, Serie = '" + oWs.Serie.replace("'", "''") + "',  " +
					" Numero = " + String.valueOf(oWs.Numero) + " " +
					" WHERE IdParte = " + String.valueOf(idParte);
				// Must run before the chained sends below so their queries see the number.
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes"); 
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
				
				// Envios de los servicios asociados, si procediese
				TransmitirParteTrabajoServicios(idParte);
				TransmitirParteTrabajoInasistencias(idParte);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					// Same repeated-error window of 60060 ms.
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajo.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de una linea de servicio 
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajoServicio(ObjWsResult oWs, int idParte, int numeroLinea) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0 || numeroLinea <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				// Keyed by report and line number.
				String cs = " UPDATE PDA_PartesTrabajo_Servicios SET Traspasado = 1 " +
					" WHERE IdParte = " + String.valueOf(idParte) +
					" AND NumeroLinea = " + String.valueOf(numeroLinea);
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				// Broadcast before chaining so the count reflects this line.
				_app.sendBroadcast(ii);
				
				// Envio de las respuestas asociados, si procediese
				TransmitirParteTrabajoRespuestas(idParte, numeroLinea);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					// Same repeated-error window.
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Fichaje Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoServicio.", ex);
		}
	}


	/**
	 * Procesar la respuesta al Guardado de una respuesta a una pregunta de fichaje
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 * @param esSalida El registro guardado es una salida o entrada.
	 * @param codigoCuestionario Codigo del cuestionario a procesar.
	 * @param numeroPregunta Numero de pregunta procesada.
	 * @param esParte True, si la respuesta es un parte, en otro caso, la respuesta es un fichaje.
	 */
	public void ResultadoGuardarParteTrabajoRespuesta(ObjWsResult oWs, int idParte, int numeroLinea, 
			boolean esSalida, int codigoCuestionario, int numeroPregunta, boolean esParte) {
		if (oWs == null) {
			return;
		}
		// All three numbers must be positive; a zero question number is ignored.
		if (idParte <= 0 || numeroLinea <= 0 || numeroPregunta <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				String es = "0";
				if (esSalida) {
					es = "1";
				}
				
				String cs = "";
				
				// esParte picks the report-answer table; otherwise idParte is an IdFichaje and the
				// clock-in answer table is updated.
				if (esParte) {
					cs = " UPDATE PDA_PartesTrabajo_Servicios_Respuestas SET Traspasado = 1 " +
						" WHERE IdParte = " + String.valueOf(idParte) +
						" AND NumeroLinea = " + String.valueOf(numeroLinea);
					cs += " AND EsSalida = " + es + " AND CodigoCuestionario = " + String.valueOf(codigoCuestionario);
					// Report answers are keyed by report, line, exit flag, questionnaire and
					// question.
					cs += " AND NumeroPregunta = " + String.valueOf(numeroPregunta);
				}
				else {
					// Clock-in answers are keyed without a line number, because IdFichaje already
					// identifies the clock-in.
					cs = " UPDATE PDA_FichajeEmpleado_Respuestas SET Traspasado = 1 " +
							" WHERE IdFichaje = " + String.valueOf(idParte) + " ";
					cs += " AND EsSalida = " + es + " AND CodigoCuestionario = " + String.valueOf(codigoCuestionario);
					cs += " AND NumeroPregunta = " + String.valueOf(numeroPregunta);
				}
				
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					// Same repeated-error window.
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Respuesta Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoRespuesta.", ex);
		}
	}

	/**
	 * Procesar la respuesta al Guardado de una inasistencia 
	 * @param oWs Objeto con el resultado de la operación.
	 * @param idParte Parte donde procesar el resultado del Guardado.
	 * @param numeroLinea Linea donde procesar el resultado del Guardado.
	 */
	public void ResultadoGuardarParteTrabajoInasistencia(ObjWsResult oWs, int idParte, int numeroLinea) {
		if (oWs == null) {
			return;
		}
		if (idParte <= 0 || numeroLinea <= 0) {
			return;
		}

		try {
			if (oWs.Guardado) {
				// Actualizar Registro
				if (oWs.Serie.equals("anyType{}")) {
					oWs.Serie = "";
				}
				
				// Keyed by report and absence line.
				String cs = " UPDATE PDA_PartesTrabajo_Inasistencias SET Traspasado = 1 " +
						" WHERE IdParte = " + String.valueOf(idParte) +
						" AND NumeroLinea = " + String.valueOf(numeroLinea);
				
				_app.dbHelp().ExecuteNonQuery(cs);
				
				// Comunicar Servicio Local
				Intent ii = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				ii.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(ii);
			}
			else {
				// Controlar que nos se procese el mismo error mas de una vez el el tiempo de un minuto.
				if (oWs.NumeroError == _lastErrNo) {
					// Same repeated-error window.
					if ( (SystemClock.elapsedRealtime() - _lastErr) < 60060L ) {
						return;
					}
				}
				
				this._lastErrNo = oWs.NumeroError;
				this._lastErr = SystemClock.elapsedRealtime();

				// Mostrar mensaje
				String mnsj = "Error Guardar Inasistencia Parte Trabajo WS (" + String.valueOf(idParte) + ")[" + String.valueOf(oWs.NumeroError) + "] " + oWs.Mensaje;
				_app.myToastShort(mnsj);
			}
		}
		catch(Exception ex) {
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteTrabajoInasistencia.", ex);
		}
	}


	//endregion

	public void TransmitirSitio(int codSitio, boolean eliminarCaid){
		// Sends one site. Code 0 is ignored; negative codes are sites created on the device and
		// waiting for a server code. The image is sent only when it exists and was modified.
		if ( codSitio == 0 ){
			return;
		}

		try{
			// eliminarCaid triggers a connection check before sending.
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsSitio obj = new ObjWsSitio();

			// The record is used without a null check.
			ObjSitio objSitio = _app.dtSitios().getRegistroSitio(codSitio);

			obj.CodigoInterno = objSitio.CodigoInterno;
			obj.Codigo = objSitio.Codigo;
			obj.Descripcion = objSitio.Descripcion;

			obj.CodigoZona = objSitio.CodigoZona;
			obj.CodigoTipo = objSitio.CodigoTipo;
			obj.CodigoArea = objSitio.CodigoArea;
			obj.Latitud = objSitio.Latitud;
			obj.Longitud = objSitio.Longitud;

			obj.CodigoAlternativo = objSitio.CodigoAlternativo;
			obj.CodigoAmbito = objSitio.CodigoAmbito;
			obj.RegistroPadre = objSitio.RegistroPadre;
			obj.RowGuid = objSitio.RowGuid;
			obj.Observaciones = objSitio.Observaciones;

			obj.TipoVia = objSitio.TipoVia;
			obj.Direccion1 = objSitio.Direccion1;
			obj.Direccion2 = objSitio.Direccion2;
			obj.Bloque = objSitio.Bloque;
			obj.Portal = objSitio.Portal;
			obj.Letra = objSitio.Letra;
			obj.Escalera = objSitio.Escalera;
			obj.Piso = objSitio.Piso;
			obj.Mano = objSitio.Mano;
			obj.Poblacion = objSitio.Poblacion;
			obj.Provincia = objSitio.Provincia;
			obj.CodigoPostal = objSitio.CodigoPostal;
			obj.Pais = objSitio.Pais;
			obj.Telefono = objSitio.Telefono;
			obj.TelfMovil = objSitio.TelfMovil;
			obj.Contacto = objSitio.Contacto;
			obj.EMail = objSitio.Email;

			// Unmodified images are not resent, which keeps the request small.
			if (objSitio.Imagen != null && objSitio.ImgModif ){
				obj.ImagenBase64 = Base64.encode(objSitio.Imagen);
			}

			obj.CodCliente = objSitio.CodCliente;
			obj.CodigoMunicipio = objSitio.CodigoMunicipio;

			obj.ReferenciaCatastral = objSitio.ReferenciaCatastral;

			// ResultadoGuardarSitio replaces the local code with the server's code.
			_app.wsCl().GuardarSitio(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirSitio.", ex);
		}
	}

	// Handles the result of a site save. On success the site takes the server's code
	// (result.Numero) and optionally its Codigo (result.Serie), RegModif is cleared, and for a
	// device-created site every task and child site pointing at the old negative code is
	// re-pointed. Failure shows a throttled toast.
	public void ResultadoGuardarSitio(ObjWsResult result, int codSitio){
		if(result == null || codSitio == 0){
			return;
		}
		try{
			if(result.Guardado){
				// The app is told about the code change first, before the tables are rewritten.
				_app.Update_NewSite(codSitio, result.Numero);

				// Clearing RegModif removes the site from the pending queue.
				String SqlUpdate = " UPDATE Sitios SET CodigoInterno = " + String.valueOf(result.Numero) +
						", RegModif = NULL ";
				// A non-empty series that is not "anyType{}" becomes the site's visible code.
				if (!result.Serie.equals("") && !result.Serie.equals("anyType{}") ) {
					SqlUpdate += " , Codigo = '" + result.Serie.replace("'", "''") + "' ";
				}
				SqlUpdate += " WHERE CodigoInterno = " + String.valueOf(codSitio) + " ";
				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// Only device-created sites have references to rewrite. Example: local site -3
				// saved as 1207 makes tasks with IdSitio -3 become 1207 with Traspasado 0, so the
				// next pass sends them, now passing IdSitio >= 0.
				if ( codSitio < 0 ){
					SqlUpdate = " UPDATE PDA_Tareas SET Traspasado = 0, IdSitio = " + String.valueOf(result.Numero) +
							"  WHERE IdSitio = " + String.valueOf(codSitio) + " ";
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);

					// Child sites keep their parent link by taking the new code.
					SqlUpdate = " UPDATE Sitios SET RegistroPadre = " + String.valueOf(result.Numero) +
							"  WHERE RegistroPadre = " + String.valueOf(codSitio) + " ";
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);
				}

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar Sitio WS (" + String.valueOf(codSitio) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarSitio.", ex);
		}
	}

	// Handles the result of a task resource save; task and line must be positive. Success flags
	// the resource, re-evaluates completeness and broadcasts; failure shows a throttled toast.
	public void ResultadoGuardarTareaRecurso(ObjWsResult result, int idTarea, int NumLinea){
		if(result == null || idTarea <= 0 || NumLinea <= 0){
			return;
		}
		try{
			if(result.Guardado){
				// Keyed by task and line number.
				String SqlUpdate = " UPDATE PDA_Tareas_Recursos" +
						" SET  Traspasado = 1 " +
						" WHERE IdTarea = " + String.valueOf(idTarea) + "\t" +
						"AND NumLinea = " + String.valueOf(NumLinea);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// May send the completion mark for the task.
				ServicioConDatosPendientes(idTarea, "", true);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar Recurso WS (" + String.valueOf(idTarea) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaRecurso.", ex);
		}
	}

	// Sends unsent task resources: first by IdTarea (optionally one task), then on a full scan the
	// orphans linked by RowIdSvc. Both require the task to be flagged and not EnEspera.
	public void TransmitirTareasRecursos(int idTarea){

		try{
			// The conditional picks the filtered or unfiltered query; the trailing Traspasado gate
			// is appended to whichever is chosen.
			String SqlP =  (idTarea > 0 ?
					" SELECT P.* FROM PDA_Tareas_Recursos AS P " +
							" INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
							" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
							"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
							" AND P.IdTarea = " + String.valueOf(idTarea)
							:
							" SELECT P.* FROM PDA_Tareas_Recursos AS P " +
									" INNER JOIN PDA_Tareas AS T ON T.IdTarea = P.IdTarea " +
									" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
									"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) ") +
					" AND T.Traspasado = 1 ";

			List<rowTable> list = _app.dbHelp().ExecuteDataRows(SqlP);
			if (list != null) {
				for (rowTable row : list) {
					TransmitirTareaRecurso(row, false);
				}
			}

			// Orphans are searched only on a full scan.
			if ( idTarea <= 0 ){
				//comprobar lineas con IdTarea por Servicio
				SqlP = " SELECT P.* FROM PDA_Tareas_Recursos AS P " +
						" LEFT JOIN PDA_Tareas AS H ON H.IdTarea = P.IdTarea " +
						" INNER JOIN PDA_Tareas AS T ON T.IdTarea <> P.IdTarea AND T.rowguid = P.RowIdSvc " +
						" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
						"\tAND ( T.EnEspera = 0 OR T.EnEspera IS NULL ) " +
						" AND H.IdTarea IS NULL AND P.RowIdSvc <> '' ";
						// Same task gate for the orphan query.
						SqlP += " AND T.Traspasado = 1 ";

				list = _app.dbHelp().ExecuteDataRows(SqlP);
				if (list != null) {
					for (rowTable row : list) {
						TransmitirTareaRecurso(row, false);
					}
				}
			}

		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.TransmitirTarasRecursos.", ex);
		}
	}

	// Sends one resource. Start and end times are parsed only when the column is not NULL and not
	// empty; the task is resolved by IdTarea or else by RowIdSvc.
	public void TransmitirTareaRecurso(rowTable rowP, boolean eliminarCaid){
		if ( rowP == null){
			return;
		}

		try{
			// eliminarCaid requests a connection check.
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsTareaRecurso obj = new ObjWsTareaRecurso();

			ObjTarea objTarea = _app.dtTareas().getRegistroTarea(rowP.getInt("IdTarea"), false);
			// A missing task is recognised by idInterno <= 0.
			if ( objTarea.idInterno <= 0 ){
				if ( !rowP.getString("RowIdSvc").equals("") ){
					objTarea = _app.dtTareas().getDatosServicio(rowP.getString("RowIdSvc"));
				}
			}

			obj.IdTarea = rowP.getInt("IdTarea");
			obj.NumLinea = rowP.getInt("NumLinea");

			obj.TipoLinea = rowP.getInt("TipoLinea");
			obj.Codigo = rowP.getString("Codigo");
			// CodigoInterno can be a local negative external-employee code;
			// ResultadoGuardarEmpleadoExterno rewrites such lines and resets them to unsent.
			obj.CodigoInterno = rowP.getInt("CodigoInterno");
			obj.CodigoOficio = rowP.getString("CodigoOficio");

			obj.Unidades = rowP.getInt("Unidades");
			obj.Observaciones = rowP.getString("Observaciones");
			obj.NumContacto = rowP.getInt("NumContacto");
			obj.RowIdLinea = rowP.getString("rowguid");

			obj.Serie = objTarea.Serie;
			obj.Numero = objTarea.Numero;
			obj.NumeroServicio = objTarea.NumeroServicio;
			obj.RowIdServicio = objTarea.RowGuid;
			// The row's RowIdSvc is used when the task has no rowguid.
			if ( objTarea.RowGuid.equals("") ){
				obj.RowIdServicio = rowP.getString("RowIdSvc");
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
			String strHora;
			// A NULL or empty time leaves the field unset.
			if ( !rowP.isNull("HoraInicio") ) {
				strHora = rowP.getString("HoraInicio");
				if (strHora.length() > 0){
					obj.HoraInicio = _app.ConvertHoraWS( sdf.parse( strHora ) );
				}
			}
			if ( !rowP.isNull("HoraFin") ) {
				strHora = rowP.getString("HoraFin");
				if (strHora.length() > 0){
					obj.HoraFin = _app.ConvertHoraWS( sdf.parse( strHora ) );
				}
			}

			// ResultadoGuardarTareaRecurso flags it by task and line.
			_app.wsCl().GuardarTareaRecurso(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirTareaRecurso.", ex);
		}
	}

	// Sends one external employee. Code 0 is ignored; negative codes are employees created on the
	// device. The photo is sent only when present and modified.
	public void TransmitirEmpleadoExterno(int codEmpl, boolean eliminarCaid){
		if ( codEmpl == 0 ){
			return;
		}

		try{
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			ObjWsEmpleadoExterno obj = new ObjWsEmpleadoExterno();

			// The record is used without a null check.
			ObjEmpleadoExterno objEmp = _app.dtEmpleadosExternos().getRegistroEmpleadoExterno(codEmpl);
			obj.CodigoInterno = objEmp.CodigoInterno;
			obj.Codigo = objEmp.Codigo;
			obj.Nombre = objEmp.Nombre;
			obj.Apellidos = objEmp.Apellidos;

			obj.CodigoZona = objEmp.CodigoZona;
			obj.CodigoGrupo = objEmp.CodigoGrupo;
			obj.CodigoArea = objEmp.CodigoArea;
			obj.NumeroTarjeta = objEmp.NumeroTarjeta;
			obj.Nif = objEmp.Nif;
			obj.CodigoTurno = objEmp.CodigoTurno;
			obj.CodigoHorario = objEmp.CodigoHorario;
			obj.RowGuid = objEmp.RowGuid;
			obj.Observaciones = objEmp.Observaciones;

			// Only a modified photo is encoded and sent.
			if (objEmp.Imagen != null && objEmp.ImgModif ){
				obj.ImagenBase64 = Base64.encode(objEmp.Imagen);
			}

			// ResultadoGuardarEmpleadoExterno replaces the local code with the server's.
			_app.wsCl().GuardarEmpleadoExterno(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirEmpleadoExterno.", ex);
		}
	}

	// Asks the server to assign a service; all four values must be set and positive, or nothing is
	// sent.
	public void TransmitirAsignarServicio(String Serie, int Numero, int NumeroServicio, int CodigoEmpleado, boolean eliminarCaid){
		try{
			// The null-free check runs inside the try, so a null series is logged rather than
			// thrown.
			if ( Serie.equals("") || Numero <= 0 || NumeroServicio <= 0 || CodigoEmpleado <= 0 ){
				return;
			}

			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			// ResultadoAsignarServicio flags the row and may rewrite the service key.
			_app.wsCl().AsignarServicio(Serie, Numero, NumeroServicio, CodigoEmpleado);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirServicioAsignado.", ex);
		}
	}

	// Handles the result of a fingerprint save. Success flags the template by employee and finger
	// number and broadcasts; failure shows a throttled toast.
	public void ResultadoGuardarEmpleadoHuella(ObjWsResult result, int codigoEmpleado, int numeroHuella){
		if(result == null || codigoEmpleado <= 0 || numeroHuella <= 0){
			return;
		}
		try{
			if(result.Guardado){
				// Both key parts must match; other fingers of the employee stay pending.
				String SqlUpdate = " UPDATE Empleados_Huellas" +
						" SET Traspasado = 1 " +
						" WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado) +
						" AND NumeroHuella = " + String.valueOf(numeroHuella);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar EmpleadoHuella WS (" + String.valueOf(codigoEmpleado) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarEmpleadoHuella.", ex);
		}
	}

	// Handles the result of a closed-incident save. Success deletes the row instead of flagging
	// it, so RegistrosPendientes no longer counts it; failure shows a throttled toast.
	public void ResultadoGuardarSegIncidencia(ObjWsResult result, String Serie, int Numero){
		if(result == null || Numero <= 0){
			return;
		}
		try{
			if(result.Guardado){
				// The series is escaped by doubling quotes.
				String SqlUpdate = " DELETE FROM PDA_Incidencias_Cerradas " +
						" WHERE Serie = '" + Serie.replace("'", "''") + "'" +
						" AND Numero = " + String.valueOf(Numero);

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar SegIncidencia WS (" + Serie + "-" + String.valueOf(Numero) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarSegIncidencia.", ex);
		}
	}

	// Handles the result of an external-employee save. On success the employee takes the server
	// code and optional Codigo, RegModif is cleared, and for a device-created employee the
	// resource lines of TipoLinea 42 that referenced the old code are re-pointed and requeued.
	// Failure shows a throttled toast.
	public void ResultadoGuardarEmpleadoExterno(ObjWsResult result, int codEmp){
		if(result == null || codEmp == 0){
			return;
		}
		try{
			if(result.Guardado){
				// The app is told about the code change before the tables are rewritten.
				_app.Update_NewEmplExt(codEmp, result.Numero);

				String SqlUpdate = " UPDATE EmpleadosExternos SET CodigoInterno = " + String.valueOf(result.Numero) +
						", RegModif = NULL ";
				// A non-empty series that is not "anyType{}" becomes the employee's Codigo.
				if ( !result.Serie.equals("") && !result.Serie.equals("anyType{}") ) {
					SqlUpdate += " , Codigo = '" + result.Serie.replace("'", "''") + "' ";
				}
				SqlUpdate += " WHERE CodigoInterno = " + String.valueOf(codEmp) + " ";

				_app.dbHelp().ExecuteNonQuery(SqlUpdate);

				// Only negative (device-created) codes have references to rewrite. Example:
				// employee -2 saved as 345 makes matching resource lines use 345 and Traspasado 0,
				// so they are sent again with the real code.
				if ( codEmp < 0 ){
					SqlUpdate = " UPDATE PDA_Tareas_Recursos SET Traspasado = 0, CodigoInterno = " + String.valueOf(result.Numero) +
							"  WHERE CodigoInterno = " + String.valueOf(codEmp) + " AND TipoLinea = " + String.valueOf(42);
					_app.dbHelp().ExecuteNonQuery(SqlUpdate);
				}

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Guardar EmpleadoExterno WS (" + String.valueOf(codEmp) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarEmpleadoExterno.", ex);
		}
	}

	// Handles the result of a service assignment. The row is flagged sent in every success case.
	// When the server returns a service number it may have assigned a new service key, which is
	// then copied into the pending services, the assignment row and the pending transfers that
	// used the old key.
	public void ResultadoAsignarServicio(ObjWsResult result, String Serie, int Numero, int NumeroServicio){
		if(result == null || NumeroServicio <= 0){
			return;
		}
		try{
			if(result.Guardado){
				String s;
				// A positive NumeroServicio in the result means the server returned the service
				// key to use from now on.
				if ( result.NumeroServicio > 0 ){
					s =    " UPDATE Servicios_Pendientes SET " +
							"\tSerie = '" + result.Serie.replace("'", "''") + "', ";
					s +=   	"\tNumero = " + String.valueOf(result.Numero) + ", ";
					s +=   	"\tNumeroServicio = " + String.valueOf(result.NumeroServicio) + " ";

					// A positive NumeroLinea in the result is stored as the service's employee
					// code.
					if ( result.NumeroLinea > 0 ) {
						s += " , CodigoEmpleado = " + String.valueOf(result.NumeroLinea) + " ";
					}

					// The WHERE uses the old key passed in, so the update runs before anything
					// else changes it.
					s +=	" WHERE Serie = '" + Serie.replace("'", "''") + "' ";
					s +=	" \tAND Numero = " + String.valueOf(Numero) + " ";
					s +=	" \tAND NumeroServicio = " + String.valueOf(NumeroServicio) + " ";

					_app.dbHelp().ExecuteNonQuery(s);
				}

				// Default statement flags the row only.
				s = "UPDATE PDA_AsignarServicios" +
						" SET Traspasado = 1 ";
				// With a new key the statement is rebuilt so the row also takes the new series,
				// number and service number.
				if ( result.NumeroServicio > 0 ) {
					s = "UPDATE PDA_AsignarServicios" +
							" SET Traspasado = 1 ";
					s += " , Serie = '" + result.Serie.replace("'", "''") + "' ";
					s += " , Numero = " + String.valueOf(result.Numero) + " ";
					s += " , NumeroServicio = " + String.valueOf(result.NumeroServicio) + " ";
				}
				// Still matched by the old key, which this very update replaces.
				s +=	" WHERE Serie = '" + Serie.replace("'", "''") + "' ";
				s +=	" \tAND Numero = " + String.valueOf(Numero) + " ";
				s +=	" \tAND NumeroServicio = " + String.valueOf(NumeroServicio) + " ";

				_app.dbHelp().ExecuteNonQuery(s);

				// Pending transfers pointing at the old service key are moved to the new one.
				if ( result.NumeroServicio > 0 ){
					s =    		"UPDATE Traspasos_Pendientes SET " +
							" Serv_Serie = '" + result.Serie.replace("'", "''") + "' ";
					s +=   	" , Serv_Numero = " + String.valueOf(result.Numero) + " ";
					s +=   	" , Serv_NumServicio = " + String.valueOf(result.NumeroServicio) + " ";

					s +=	" WHERE Serv_Serie = '" + Serie.replace("'", "''") + "' ";
					s +=	" \tAND Serv_Numero = " + String.valueOf(Numero) + " ";
					s +=	" \tAND Serv_NumServicio = " + String.valueOf(NumeroServicio) + " ";

					_app.dbHelp().ExecuteNonQuery(s);
				}

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}else{
				//Evitar Mensaje de error repetido
				if ( result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < 60060 ){
					return;
				}
				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String strMsg = "Error Asignar Servicio WS (" + Serie + "/" + String.valueOf(Numero) + "/" + String.valueOf(NumeroServicio) + ")[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(strMsg);
			}
		}
		catch(Exception ex){
			_app.Log().LogError("Error EnviosWs.ResultadoAsignarServicio.", ex);
		}
	}

	//region Empleado Huella
	public void TransmitirEmpleadoHuella(int codigoEmpleado, int numeroHuella, boolean eliminarCaid){
		// Both parts of the key must be positive.
		if ( codigoEmpleado <= 0 || numeroHuella <= 0 ){
			return;
		}

		try{
			// eliminarCaid requests a connection check.
			if ( eliminarCaid && !_app.CheckInternet()){
				return;
			}

			String sql = " SELECT * FROM Empleados_Huellas " +
					" WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado) +
					" AND NumeroHuella = " + String.valueOf(numeroHuella);

			rowTable rowP = _app.dbHelp().ExecuteDataRow(sql);
			// A row deleted since the pass query is skipped.
			if (rowP == null) {
				return;
			}

			ObjWsEmpleadoHuella obj = new ObjWsEmpleadoHuella();

			obj.CodigoEmpleado = codigoEmpleado;
			obj.NumeroHuella = numeroHuella;
			obj.DatosHuella = rowP.getString("DatosHuella");
			// Borrado is sent as stored, so deletions reach the server through the same call.
			obj.Borrado = rowP.getInt("Borrado");
			obj.RowGuid = rowP.getString("RowGuid");

			//Lectores de huella QuaneTia
			if ( Build.MODEL.indexOf("QuaneTia") >= 0 ){
				obj.TipoHuella = 2;
			}

			// ResultadoGuardarEmpleadoHuella flags the row.
			_app.wsCl().GuardarEmpleadoHuella(obj);

		}catch (Exception ex) {
			_app.Log().LogError("Error EnviosWs.TransmitirEmpleadoHuella.", ex);
		}
	}


	// Sends the follow-up of one closed incident, read again from PDA_Incidencias_Cerradas by
	// series and number. Closing time and date are sent only when Cerrada = 1 and the value is not
	// empty.
	public void Transmitir_SegIncidencia(String pSerie, int pNumero, boolean libreWifi){
		if (pNumero <= 0) return;

		try {
			if (libreWifi) {
				// libreWifi triggers a connection check.
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Incidencias_Cerradas ";
			// DatabaseUtils.sqlEscapeString wraps the series in quotes and escapes embedded
			// quotes.
			sql += " WHERE Serie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND Numero = " + String.valueOf(pNumero);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			if(dr == null) return;

			ObjWsSegIncidencia objSegIncidencia = new ObjWsSegIncidencia();

			objSegIncidencia.Serie = pSerie;
			objSegIncidencia.Numero = pNumero;

			// An open incident still sends its state code and notes.
			if(dr.getInt("Cerrada") == 1){
				//Cerrada
				objSegIncidencia.Cerrada = true;

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);

				if (!dr.getString("HoraCierre").equals("")) {
					// Closing time uses the full date-time pattern.
					objSegIncidencia.HoraCierre = _app.ConvertHoraWS(format.parse(dr.getString("HoraCierre")));
				}

				@SuppressLint("SimpleDateFormat")
				SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

				if (!dr.getString("FechaCierre").equals("")) {
					// Closing date uses the date-only pattern.
					objSegIncidencia.FechaCierre = _app.ConvertHoraWS(format2.parse(dr.getString("FechaCierre")));
				}
			}

			objSegIncidencia.CodigoEstado = dr.getInt("CodigoEstado");
			objSegIncidencia.Observaciones = dr.getString("Observaciones");
			objSegIncidencia.RowGuid = dr.getString("RowGuid");

			// ResultadoGuardarSegIncidencia deletes the row on success.
			_app.wsCl().GuardarSeguimientoIncidencia(objSegIncidencia);

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_SegIncidencia.",e);
		}

	}

	// Sends one clock-in review line. Fecha is parsed date-only; entry and exit times, when set,
	// are sent with their UTC offset in minutes.
	public void Transmitir_RevFichaje(String pSerie, int pNumero, int pNumeroLinea, boolean libreWifi){
		if (pNumeroLinea <= 0) return;

		try {
			if (libreWifi) {
				// libreWifi triggers a connection check.
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Revision_Fichajes ";
			sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND PNumero = " + String.valueOf(pNumero);
			sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			// A row that no longer exists is skipped.
			if(dr == null) return;

			TimeZone tz = TimeZone.getDefault();

			ObjWsRevFichaje obj = new ObjWsRevFichaje();

			obj.PSerie = pSerie;
			obj.PNumero = pNumero;
			obj.NumeroLinea = pNumeroLinea;

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

			if (!dr.getString("Fecha").equals("")) {
				obj.Fecha = _app.ConvertHoraWS(format.parse(dr.getString("Fecha")));
			}

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.FRANCE);

			if (!dr.getString("HoraEntrada").equals("")) {
				// The offset is computed for the entry instant, so daylight saving on that date is
				// respected.
				obj.HoraEntrada = _app.ConvertHoraWS(format2.parse(dr.getString("HoraEntrada")));
				obj.UtcOffset_Entrada = tz.getOffset( format2.parse(dr.getString("HoraEntrada")).getTime() ) / 1000 / 60;
			}

			if (!dr.getString("HoraSalida").equals("")) {
				// Exit time and offset follow the same rule.
				obj.HoraSalida = _app.ConvertHoraWS(format2.parse(dr.getString("HoraSalida")));
				obj.UtcOffset_Salida = tz.getOffset( format2.parse(dr.getString("HoraSalida")).getTime() ) / 1000 / 60;
			}

			obj.CodigoEmpleado = dr.getInt("CodigoEmpleado");
			obj.CodigoSitio = dr.getInt("CodigoSitio");
			obj.CodigoSitio_Salida = dr.getInt("CodigoSitio_Salida");
			obj.TipoServicio = dr.getInt("TipoServicio");
			obj.TipoServicio_Salida = dr.getInt("TipoServicio_Salida");

			obj.rowguid = dr.getString("rowguid");

			// ResultadoGuardarRevFichaje flags the row.
			_app.wsCl().GuardarRevFichaje(obj);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_RevFichaje.",e);
		}

	}

	// Handles the result of a review save. Success flags the row by PSerie, PNumero and
	// NumeroLinea and broadcasts; failure toasts unless it repeats the last error number within
	// the window.
	public void ResultadoGuardarRevFichaje(ObjWsResult r, String pSerie, int pNumero, int pNumeroLinea){
		// A null result or non-positive number is ignored.
		if (r != null && pNumero > 0) {
			try {
				if (r.Guardado) {

					String sql = " UPDATE PDA_Revision_Fichajes SET Traspasado = 1 ";
					sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
					sql += " AND PNumero = " + String.valueOf(pNumero);
					sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);

					_app.dbHelp().ExecuteNonQuery(sql);

					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					intent.putExtra("pendientes", RegistrosPendientes());
					_app.sendBroadcast(intent);

				} else {
					// Written the other way round from most handlers but equivalent: show when the
					// number differs or at least 60060 ms (1000 × 60 + 60) have passed.
					if (r.NumeroError != _lastErrNo || SystemClock.elapsedRealtime() - _lastErr >= (1000 * 60 + 60)){
						_lastErrNo = r.NumeroError;
						_lastErr = SystemClock.elapsedRealtime();
						String msgError = "Error Guardar Rev. Fichaje WS (" + pSerie + "-" + String.valueOf(pNumero) + ")";
						msgError += "[" + String.valueOf(r.NumeroError) + "] " + r.Mensaje;
						_app.myToastShort(msgError);
					}

				}
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarRevFichaje.",e);
			}

		}
	}

	// Sends one answer of a clock-in review, read again by its four-part key.
	public void Transmitir_RevFichajeRespuesta(String pSerie, int pNumero, int pNumeroLinea, int pNumeroPregunta, boolean libreWifi){
		if (pNumeroLinea <= 0) return;

		try {
			if (libreWifi) {
				// libreWifi triggers a connection check.
				if (!_app.CheckInternet()) return;
			}

			String sql = " SELECT * FROM PDA_Revision_Fichajes_Respuestas ";
			sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
			sql += " AND PNumero = " + String.valueOf(pNumero);
			sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);
			sql += " AND NumeroPregunta = " + String.valueOf(pNumeroPregunta);

			rowTable dr = _app.dbHelp().ExecuteDataRow(sql);
			if(dr == null) return;

			ObjWsRevFichajeRespuesta obj = new ObjWsRevFichajeRespuesta();

			obj.PSerie = pSerie;
			obj.PNumero = pNumero;
			obj.NumeroLinea = pNumeroLinea;
			obj.NumeroPregunta = pNumeroPregunta;

			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.FRANCE);

			if (!dr.getString("Fecha").equals("")) {
				obj.Fecha = _app.ConvertHoraWS(format.parse(dr.getString("Fecha")));
			}

			// Only EsSalida = 1 marks an exit answer.
			if(dr.getInt("EsSalida") == 1){
				//EsSalida
				obj.EsSalida = true;
			}

			obj.Serie = dr.getString("Serie");
			obj.Numero = dr.getInt("Numero");
			obj.NumeroServicio = dr.getInt("NumeroServicio");
			obj.CodigoCuestionario = dr.getInt("CodigoCuestionario");
			obj.Respuesta = dr.getString("Respuesta");
			obj.TipoServicio = dr.getInt("TipoServicio");
			obj.CodigoEmpleado = dr.getInt("CodigoEmpleado");

			obj.rowguid = dr.getString("rowguid");
			obj.RowidServicio = dr.getString("RowidServicio");
			obj.RespuestaMemo = dr.getString("RespuestaMemo");

			// ResultadoGuardarRevFichajeRespuesta flags the row.
			_app.wsCl().GuardarRevFichajeRespuesta(obj);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.Transmitir_RevFichajeRespuesta.",e);
		}

	}

	// Handles the result of a review answer save; the four-part key selects the row to flag.
	public void ResultadoGuardarRevFichajeRespuesta(ObjWsResult r, String pSerie, int pNumero, int pNumeroLinea, int pNumeroPregunta){
		if (r != null && pNumero > 0) {
			try {
				if (r.Guardado) {

					String sql = " UPDATE PDA_Revision_Fichajes_Respuestas SET Traspasado = 1 ";
					sql += " WHERE PSerie = " + DatabaseUtils.sqlEscapeString(pSerie) + " ";
					sql += " AND PNumero = " + String.valueOf(pNumero);
					sql += " AND NumeroLinea = " + String.valueOf(pNumeroLinea);
					sql += " AND NumeroPregunta = " + String.valueOf(pNumeroPregunta);

					_app.dbHelp().ExecuteNonQuery(sql);

					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					intent.putExtra("pendientes", RegistrosPendientes());
					_app.sendBroadcast(intent);

				} else {
					// Same equivalent throttle as ResultadoGuardarRevFichaje.
					if (r.NumeroError != _lastErrNo || SystemClock.elapsedRealtime() - _lastErr >= (1000 * 60 + 60)){
						_lastErrNo = r.NumeroError;
						_lastErr = SystemClock.elapsedRealtime();
						String msgError = "Error Guardar Rev. Fichaje Resp. WS (" + pSerie + "-" + String.valueOf(pNumero) + ")";
						msgError += "[" + String.valueOf(r.NumeroError) + "] " + r.Mensaje;
						_app.myToastShort(msgError);
					}
				}
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarRevFichajeRespuesta.",e);
			}

		}
	}

	// Two-argument form: reports pending children and records incompleteness, without ever marking
	// the task complete.
	public boolean ServicioConDatosPendientes(int pIdTarea, String pRowguid){
		return ServicioConDatosPendientes(pIdTarea, pRowguid, false);
	}
	// Returns true when the task has any unsent file, incident, answer, resource, product or GPS
	// state, checking in that order and stopping at the first hit. With true it resets or inserts
	// the task's PDA_Tareas_DatosIncompletos row as incomplete; with false and comprobarCompletos
	// it marks an existing row complete and sends the completion mark.
	public boolean ServicioConDatosPendientes(int pIdTarea, String pRowguid, boolean comprobarCompletos){
		boolean r = false;
		// Non-positive ids return false without touching any table.
		if (pIdTarea <= 0) return r;
		try {
			// On databases older than 4.81 this bookkeeping does not run and every task reports no
			// pending data.
			if ( _app.DBVersion() < 4.81) return r;

			String sql = " SELECT IdTarea FROM PDA_Tareas_Ficheros";
			sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
			sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";

			//Buscamos ficheros pendientes
			Integer pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
			if (pdaTar != null) r = true;

			// Each later check runs only if nothing has been found yet.
			if (!r){
				//Buscamos incidencias pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Incidencias";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos respuestas pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Respuestas";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos recursos pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Recursos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos productos pendientes
				sql = " SELECT IdTarea FROM PDA_Tareas_Productos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null) r = true;

			}

			if (!r){
				//Buscamos gps pendientes
				try {
					sql = " SELECT IdTarea FROM PDA_Tareas_GpsEstados";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
					pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
					if (pdaTar != null) r = true;
				} catch(Exception e){
					if (e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
						_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlTarGpsEstd);
					}
				}
			}



			// Pending children: an existing row is reset to DatosCompletos 0 and Traspasado 0.
			if (r){
				sql = " SELECT IdTarea FROM PDA_Tareas_DatosIncompletos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				pdaTar = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pdaTar != null){
					sql = " UPDATE PDA_Tareas_DatosIncompletos SET DatosCompletos = 0, Traspasado = 0 ";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					_app.dbHelp().ExecuteNonQuery(sql);
				} else {
					// Without a rowguid no row is inserted; the result handlers pass "", so only
					// TransmitirTarea can create the row.
					if (!pRowguid.equals("")) {
						sql =  " INSERT INTO PDA_Tareas_DatosIncompletos ( ";
						sql += " IdTarea, rowguid, DatosCompletos, Traspasado ";
						sql += " ) VALUES ( ";
						sql += " " + String.valueOf(pIdTarea) + ", " + DatabaseUtils.sqlEscapeString(pRowguid) + ", ";
						sql += " 0, 0 ) ";
						_app.dbHelp().ExecuteNonQuery(sql);
					}
				}
			} else if (!r && comprobarCompletos){
				//Marcar como completado
				sql = " SELECT rowguid FROM PDA_Tareas_DatosIncompletos";
				sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
				String rowguidAux = _app.dbHelp().ExecuteScalar_String(sql);
				// TextUtils.isEmpty treats both null and "" as no row.
				if (!TextUtils.isEmpty(rowguidAux)){
					sql = " UPDATE PDA_Tareas_DatosIncompletos SET DatosCompletos = 1, Traspasado = 0 ";
					sql += " WHERE IdTarea = " + String.valueOf(pIdTarea);
					_app.dbHelp().ExecuteNonQuery(sql);
					// The completion mark is sent right away; ServicioCompletadoTransmitido flags
					// it by rowguid.
					_app.wsCl().MarcarServicioDatosCompletos(rowguidAux);
				}
			}

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ServicioConDatosPendientes.",e);
		}
		// The return value is also sent to the server as DatosIncompletos by TransmitirTarea.
		return r;
	}

	// Flags a task's completion mark as sent, found by rowguid, and broadcasts; an empty rowguid
	// does nothing.
	public void ServicioCompletadoTransmitido(String pRowguid) {
		try {
			if (!pRowguid.equals("")){
				String sql = " UPDATE PDA_Tareas_DatosIncompletos SET Traspasado = 1 ";
				sql += " WHERE rowguid = " + DatabaseUtils.sqlEscapeString(pRowguid) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ServicioCompletadoTransmitido.",e);
		}
	}

	// Deletes one sent service-log row by Id and broadcasts; ids <= 0 are ignored.
	public void LogServicioGuardadoWs(int pId){
		if (pId > 0) {
			try {
				String sql = " DELETE FROM PDA_LOG_Servicios ";
				sql += " WHERE Id = " + String.valueOf(pId);

				_app.dbHelp().ExecuteNonQuery(sql);

				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				intent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(intent);
			} catch (Exception e) {
				_app.Log().LogError("Error EnviosWs.LogServicioGuardadoWs.",e);
			}
		}

	}

	// Sends one service-part header. Building it calls ParteServicioConDatosPendientes with
	// completion checking on, so this may also send a completion mark when nothing is left
	// pending.
	public void TransmitirParteServicio(int pIdParteServicio, boolean libreWifi){
		if (pIdParteServicio <= 0) return;

		try {
			if (libreWifi) {
				// libreWifi triggers a connection check.
				if (!_app.CheckInternet()) return;
			}

			ObjWsParteServicio objPS = new ObjWsParteServicio();
			// The record is used without a null check.
			ObjParteServicio os = _app.dtPartesServicios().getRegistroParteServicio(pIdParteServicio, false);
			int CodigoSitio = os.CodigoSitio;
			objPS.IdParteServicio = os.idInterno;
			objPS.Serie = os.Serie;
			objPS.Numero = os.Numero;
			objPS.Fecha = _app.ConvertHoraWS(os.Fecha);
			objPS.CodigoZona = os.CodigoZona;
			objPS.CodigoSitio = os.CodigoSitio;
			objPS.TipoServicio = os.TipoServicio;
			objPS.CodigoEmpleado = os.CodigoEmpleado;
			objPS.Observaciones = os.Observaciones;
			objPS.RowGuid = os.RowGuid;
			objPS.Area = os.Area;
			objPS.CodigoVehiculo = os.CodigoVehiculo;
			objPS.CodigoRecorrido = os.CodigoRecorrido;

			objPS.HoraIni = _app.ConvertHoraWS(os.HIni);
			objPS.HoraFin = _app.ConvertHoraWS(os.HFin);
			objPS.CodigoTurno = os.CodigoTurno;
			objPS.GrupoTiposIncidencias = os.GrupoTiposIncidencias;
			objPS.Finalizado = os.Finalizado;

			objPS.Traspasado = os.Traspasado;

			objPS.GpsLatitud = os.GpsLatitud;
			objPS.GpsLongitud = os.GpsLongitud;
			objPS.CellId = os.CellId;
			objPS.CellLac = os.CellLac;
			objPS.Gps = os.Gps;

			// True here means the part still has unsent children; the server receives it as
			// DatosIncompletos.
			objPS.DatosIncompletos = ParteServicioConDatosPendientes(os.idInterno, os.RowGuid, true);

			// ResultadoGuardarParteServicio stores the server's series and number.
			_app.wsCl().GuardarParteServicio(objPS);
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicio.",e);
		}

	}

	// Two-argument form: records incompleteness without marking completion.
	public boolean ParteServicioConDatosPendientes(int pIdParteServicio, String pRowguid){
		return ParteServicioConDatosPendientes(pIdParteServicio, pRowguid, false);
	}

	// Same logic as ServicioConDatosPendientes for service parts: files, incidents, products, lots
	// and pauses are checked in turn, and the DatosIncompletos row is reset, inserted or marked
	// complete accordingly. Databases older than 5.36 skip it and return false.
	public boolean ParteServicioConDatosPendientes(int pIdParteServicio, String pRowguid, boolean comprobarCompletos){
		boolean r = false;
		if (pIdParteServicio <= 0) return r;
		try {
			if ( _app.DBVersion() < 5.36) return r;

			// Files are checked in their own try because that table may be missing; it is then
			// created and counts as nothing pending.
			try {
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Ficheros";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;
			} catch (Exception _e) {
				if (_e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
				}
			}

			if (!r){
				//Buscamos incidencias pendientes
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Incidencias";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			if (!r){
				//Buscamos productos pendientes
				try {
				String sql = " SELECT IdParteServicio FROM PDA_Partes_Servicios_Productos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;
				} catch (Exception _e) {
					if (_e.getMessage().toLowerCase().indexOf("no such table") >= 0) {
						_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
					}
				}
			}

			if (!r){
				//Buscamos lotes/números de serie pendientes
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			if (!r){
				//Buscamos pausas pendientes
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_Pausas";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				sql += " AND ( Traspasado IS NULL OR Traspasado = 0 ) ";
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null) r = true;

			}

			// Pending children reset an existing row or insert one when a rowguid is given.
			if (r){
				String sql = " SELECT IdParteServicio FROM Pda_Partes_Servicios_DatosIncompletos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				Integer pP = _app.dbHelp().ExecuteScalar_Int(sql);
				if (pP != null){
					sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET DatosCompletos = 0, Traspasado = 0 ";
					sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
					_app.dbHelp().ExecuteNonQuery(sql);
				} else {
					if (!pRowguid.equals("")) {
						sql =  " INSERT INTO Pda_Partes_Servicios_DatosIncompletos ( ";
						sql += " IdParteServicio, rowguid, DatosCompletos, Traspasado ";
						sql += " ) VALUES ( ";
						sql += " " + String.valueOf(pIdParteServicio) + ", " + DatabaseUtils.sqlEscapeString(pRowguid) + ", ";
						sql += " 0, 0 ) ";
						_app.dbHelp().ExecuteNonQuery(sql);
					}
				}
			} else if (!r && comprobarCompletos){
				//Marcar como completado
				String sql = " SELECT rowguid FROM Pda_Partes_Servicios_DatosIncompletos";
				sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
				String rowguidAux = _app.dbHelp().ExecuteScalar_String(sql);
				if (!TextUtils.isEmpty(rowguidAux)){
					sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET DatosCompletos = 1, Traspasado = 0 ";
					sql += " WHERE IdParteServicio = " + String.valueOf(pIdParteServicio);
					_app.dbHelp().ExecuteNonQuery(sql);
					// The matching flag is set by ParteServicioCompletadoTransmitido.
					_app.wsCl().MarcarParteServicioDatosCompletos(rowguidAux);
				}
			}

		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.ParteServicioConDatosPendientes.",e);
		}
		return r;
	}

	
	// Handles the result of a service-part save. Success stores the server's series and number,
	// announces the saved part, broadcasts the count and sends all five kinds of children; failure
	// shows a throttled toast.
	public void ResultadoGuardarParteServicio(ObjWsResult result, int idParteServicioCompletado)
	{
		if(result!=null && idParteServicioCompletado>0)
		{
			try
			{
				if(result.Guardado)
				{
					// A literal "anyType{}" series is stored as empty.
					if(result.Serie.equals("anyType{}")) result.Serie="";
					
					String sql;
					Intent intent;
					
					//Actualizo en local
					sql = " UPDATE Pda_Partes_Servicios SET " +
							" Traspasado = 1, " +
							" Serie = '" + result.Serie.replace("'", "''") + "', " +
							" Numero = " + String.valueOf(result.Numero) + " " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicioCompletado);
					// Must run before the chained sends, whose queries require T.Traspasado = 1.
					_app.dbHelp().ExecuteNonQuery(sql);
					
            		// Broadcast action "syrador.ad.cleantec.ws_parteservicio_guardado" carries the
            		// local part id.
            		intent = new Intent("syrador.ad.cleantec.ws_parteservicio_guardado");
            		intent.putExtra("IdParteServicio", idParteServicioCompletado);
					_app.sendBroadcast(intent);
					
					//Aviso para que se actualice el número de pendientes
					intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
	            	
	            	// Children of this part only, in the same order as in the main pass.
	            	TransmitirParteServicioIncidencias(idParteServicioCompletado);
	            	TransmitirParteServicioFicheros(idParteServicioCompletado);
	            	TransmitirParteServicioProductos(idParteServicioCompletado);
	            	TransmitirParteServicioProductosLotesNumerosSerie(idParteServicioCompletado);
	            	TransmitirParteServicioPausas(idParteServicioCompletado);
				}
				else
				{
					// Same repeated-error window.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio WS (" + String.valueOf(idParteServicioCompletado) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioCompletado.", e);
			}
		}
	}	
	// Flags a service-part completion mark as sent by rowguid and broadcasts; an empty rowguid
	// does nothing.
	public void ParteServicioCompletadoTransmitido(String rowguid)
	{
		try
		{
			// Quotes are doubled in the literal.
			if(!rowguid.equals(""))
			{
				String sql;
				
				//Actualizo en local
				sql = " UPDATE Pda_Partes_Servicios_DatosIncompletos SET Traspasado = 1 " +
						" WHERE rowguid = '" + rowguid.replace("'", "''") + "' ";
				_app.dbHelp().ExecuteNonQuery(sql);
				
				//Aviso para que se actualice el número de pendientes
				Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            	intent.putExtra("pendientes", RegistrosPendientes());
            	_app.sendBroadcast(intent);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ParteServicioCompletadoTransmitido.", e);
		}
	}

	public void TransmitirParteServicioIncidencias(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			// Without a part id every pending incident of a flagged part is selected; with one,
			// only that part's.
			if(idParteServicio<=0) sql = " SELECT I.* " +
					" FROM Pda_Partes_Servicios_Incidencias AS I " +
					" INNER JOIN Pda_Partes_Servicios AS T ON T.IdParteServicio = I.IdParteServicio " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) ";
            else sql = " SELECT I.* " +
					" FROM Pda_Partes_Servicios_Incidencias AS I " +
					" INNER JOIN Pda_Partes_Servicios AS T ON T.IdParteServicio = I.IdParteServicio " +
					" WHERE ( I.Traspasado = 0 OR I.Traspasado IS NULL ) " +
					" AND I.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Incidents wait until their part is flagged.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioIncidencia(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirIncidenciasParteServicio.", e);
		}
	}
	// Sends one service-part incident; siHayInternet true adds a connection check, false skips it.
	public void TransmitirParteServicioIncidencia(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioIncidencia objIncidencia = new ObjWsParteServicioIncidencia();
					// Series and number come from the part, which must already be numbered by the
					// server.
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	                objIncidencia.IdParteServicio = row.getInt("IdParteServicio");
					objIncidencia.Serie = objParteServicio.Serie;
					objIncidencia.Numero = objParteServicio.Numero;
	                objIncidencia.TipoServicio = row.getInt("TipoServicio");
	                objIncidencia.TipoIncidencia = row.getInt("TipoIncidencia");
	                objIncidencia.CodigoOficio = row.getString("CodigoOficio");
	                objIncidencia.NumIncidencia = row.getInt("NumIncidencia");
	                objIncidencia.CodigoCalificacion = row.getInt("CodigoCalificacion");
	                objIncidencia.Observaciones = row.getString("Observaciones");
	                objIncidencia.GrupoTiposIncidencias = row.getInt("GrupoTiposIncidencias");
	                objIncidencia.NumFichero = row.getInt("NumFichero");
	                objIncidencia.Unidades = row.getInt("Unidades");
	                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
	                String fecha = row.getString("FechaPrevistaFinIncidencia");
	                // Empty dates are sent as the FechaVacia date.
	                if(!fecha.equals(""))
	                	objIncidencia.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(sdf.parse(fecha));
	                else
	                	objIncidencia.FechaPrevistaFinIncidencia = _app.ConvertHoraWS(new FechaVacia().getDate());
					objIncidencia.RowGuid = row.getString("RowGuid");
	                if(row.getInt("Traspasado")==1) objIncidencia.Traspasado = true;
	                
	            	// ResultadoGuardarParteServicioIncidencia flags it by its five-column key.
	            	_app.wsCl().GuardarParteServicioIncidencia(objIncidencia);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioIncidencia.", e);
		}
	}
	// Handles the result of a service-part incident save. Success flags the incident, re-evaluates
	// the part's completeness and broadcasts; failure shows a throttled toast.
	public void ResultadoGuardarParteServicioIncidencia(ObjWsResult result, int idParteServicio, int tipoServicio, int tipoIncidencia, int numIncidencia, int grupoTiposIncidencias)
	{
		if(result!=null && idParteServicio>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE Pda_Partes_Servicios_Incidencias SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							" \tAND TipoServicio = " + String.valueOf(tipoServicio) +
							"\tAND TipoIncidencia = " + String.valueOf(tipoIncidencia) +
							"\tAND NumIncidencia = " + String.valueOf(numIncidencia) +
							"\tAND GrupoTiposIncidencias = " + String.valueOf(grupoTiposIncidencias);
					// After flagging, the part may turn out to have nothing pending.
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					// Same repeated-error window.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
							
					String mensError;
					mensError = "Error Guardar Parte Servicio Incidencia WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioIncidencia.", e);
			}
		}
	}
	
	public void TransmitirParteServicioFicheros(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			// Same optional-part filter as for incidents.
			if(idParteServicio<=0) sql = " SELECT F.* " +
					" FROM PDA_Partes_Servicios_Ficheros AS F " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = F.IdParteServicio " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) ";
            else sql = " SELECT F.* " +
					" FROM PDA_Partes_Servicios_Ficheros AS F " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = F.IdParteServicio " +
					" WHERE ( F.Traspasado = 0 OR F.Traspasado IS NULL ) " +
					" AND F.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Files wait until their part is flagged.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					// Each file is queued on the background executor.
					TransmitirParteServicioFichero(row, false);
				}
			}
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			// A null message is checked first; a missing table is created and a failure to create
			// it is ignored.
			if(msg!=null && msg.toLowerCase().indexOf("no such table")>=0)
			{
				try
				{
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServiciosFicheros);
				}
				catch(Exception e2) {}
			}
			// The original error is logged in every case.
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosFicheros.", e);
		}
	}
	// Queues one service-part file on the background executor; siHayInternet adds a connection
	// check first.
	public void TransmitirParteServicioFichero(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					DefaultExecutorSupplier.getInstance().forBackgroundTasks()
					.execute(new TransmitirParteServicioFicheroRun(row));
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioFichero.", e);
		}
	}
	// Handles the result of a service-part file save. Like the task-file handler, an empty-content
	// failure for an older part whose file has vanished flags the file as sent and shows no toast.
	public void ResultadoGuardarParteServicioFichero(ObjWsResult result, int idParteServicio, int numeroFichero)
	{
		if(result!=null && idParteServicio>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE PDA_Partes_Servicios_Ficheros SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
					// Keyed by part and file number.
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					// Only the empty-content message enters the cleanup branch.
					if(result.Mensaje.indexOf("FicheroBase64 Vacio")>=0)
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
						Date dt = new Date();
						// 86400 × 1000 ms is one day; the cutoff is midnight at the start of
						// yesterday.
						Date dt1 = new Date(dt.getTime() - (86400 * 1000));//esto calcula ayer
                		String sql = " SELECT IdTarea FROM PDA_Partes_Servicios_Ficheros" +
                				" WHERE IdParteServicio = " + String.valueOf(idParteServicio);
                		sql += " AND Fecha < '" + sdf.format(dt1) + " 00:00:00' ";
                		// A non-null result means at least one file row of this part is dated
                		// before the cutoff.
                		Integer idtarea = _app.dbHelp().ExecuteScalar_Int(sql);
                		if(idtarea!=null)
                		{
                			//Si el fichero ya no existe lo marco como traspasado para que no de más errores.
	                		sql = " SELECT RutaFichero FROM PDA_Partes_Servicios_Ficheros " +
                					" WHERE RutaFichero <> '' " +
                					" AND IdParteServicio = " + String.valueOf(idParteServicio) +
                					"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
	                		rowTable row = _app.dbHelp().ExecuteDataRow(sql);
	                		if(row!=null)
	                		{
	                			File file = new File(row.getString("RutaFichero"));
		                		// Only a file missing from disk is given up; an existing one keeps
		                		// being retried.
		                		if(file.exists() == false)
		                		{
			                		//Actualizo en local
									sql = " UPDATE PDA_Partes_Servicios_Ficheros SET " +
											" Traspasado = 1 " +
											" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
											"\tAND NumeroFichero = " + String.valueOf(numeroFichero);
									_app.dbHelp().ExecuteNonQuery(sql);
									
									//Aviso para que se actualice el número de pendientes
									Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
					            	intent.putExtra("pendientes", RegistrosPendientes());
					            	_app.sendBroadcast(intent);
									// Returns before the toast.
									return;
		                		}
	                		}
                		}
					}
					
					// Same repeated-error window for every other failure.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Fichero WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioFichero.", e);
			}
		}
	}
	
	public void TransmitirParteServicioProductos(int idParteServicio)
	{
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			// Same optional-part filter as the other part children.
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM PDA_Partes_Servicios_Productos AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM PDA_Partes_Servicios_Productos AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Products wait until their part is flagged.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioProducto(row, false);
				}
			}
		}
		catch(Exception e)
		{
			String msg = e.getMessage();
			// On a missing table both the products table and the parts table DDL are run; errors
			// while creating are ignored.
			if(msg!=null && msg.toLowerCase().indexOf("no such table")>=0)
			{
				try
				{
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPartesServiciosProdt);
					_app.dbHelp().ExecuteNonQuery(_app.dbHelp().sqlPdaPartesServicios);
				}
				catch(Exception e2) {}
			}
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosProductos.", e);
		}
	}
	// Sends one service-part product; RowIdServicio and RowIdLinea come from the row rather than
	// from the part.
	public void TransmitirParteServicioProducto(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioProducto objProducto = new ObjWsParteServicioProducto();
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	                objProducto.IdParteServicio = row.getInt("IdParteServicio");
					// Series and number come from the part.
					objProducto.Serie = objParteServicio.Serie;
					objProducto.Numero = objParteServicio.Numero;
	                objProducto.RowIdServicio = row.getString("RowIdServicio");
	                objProducto.NumLinea = row.getInt("NumLinea");
	                objProducto.CodigoProducto = row.getInt("CodigoProducto");
	                objProducto.Descripcion = row.getString("Descripcion");
	                objProducto.CantidadSugerida = row.getDouble("CantidadSugerida");
	                objProducto.Cantidad = row.getDouble("Cantidad");
	                objProducto.PrecioVenta = row.getDouble("PrecioVenta");
	                objProducto.PrecioCompra = row.getDouble("PrecioCompra");
	                objProducto.DtoVenta = row.getDouble("DtoVenta");
	                objProducto.DtoCompra = row.getDouble("DtoCompra");
	                objProducto.Observaciones = row.getString("Observaciones");
	                if(row.getInt("EsCompra")==1) objProducto.EsCompra = true;
	                if(row.getInt("Traspasado")==1) objProducto.Traspasado = true;
	                objProducto.RowIdLinea = row.getString("RowIdLinea");
	                // Desechable, EsCompra and Traspasado are true only for a stored 1.
	                if(row.getInt("Desechable")==1) objProducto.Desechable = true;
	                objProducto.Lote = row.getString("Lote");
	                objProducto.NumeroSerie = row.getString("NumeroSerie");
	                
	            	// ResultadoGuardarParteServicioProducto flags it by part and line.
	            	_app.wsCl().GuardarParteServicioProducto(objProducto);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProducto.", e);
		}
	}
	// Handles the result of a service-part product save; part and line must be positive.
	public void ResultadoGuardarParteServicioProducto(ObjWsResult result, int idParteServicio, int numLinea)
	{
		if(result!=null && idParteServicio>0 && numLinea>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE PDA_Partes_Servicios_Productos SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumLinea = " + String.valueOf(numLinea);
					// Keyed by part and line.
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					// Same repeated-error window.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Producto WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioProducto.", e);
			}
		}
	}
	
	public void TransmitirParteServicioProductosLotesNumerosSerie(int idParteServicio)
	{
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			// Same optional-part filter for lots and serial numbers.
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Productos_LotesNumerosSerie AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Lots wait until their part is flagged.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioProductoLoteNumeroSerie(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProductosLotesNumerosSerie.", e);
		}
	}
	// Sends one lot or serial number of a service-part product, with the part's series and number.
	public void TransmitirParteServicioProductoLoteNumeroSerie(rowTable row, boolean siHayInternet) {
		try {
			if(row!=null)
			{
				if(siHayInternet==false || _app.CheckInternet())
				{
					ObjWsParteServicioProductoLoteNumeroSerie objProducto = new ObjWsParteServicioProductoLoteNumeroSerie();
					ObjParteServicio objParteServicio = _app.dtPartesServicios().getRegistroParteServicio(row.getInt("IdParteServicio"), false);
					
	            	objProducto.IdParteServicio = row.getInt("IdParteServicio");
					objProducto.Serie = objParteServicio.Serie;
					objProducto.Numero = objParteServicio.Numero;
					objProducto.NumLinea = row.getInt("NumLinea");
					objProducto.Id = row.getInt("Id");
					objProducto.Lote = row.getString("Lote");
					objProducto.NumeroSerie = row.getString("NumeroSerie");
					objProducto.Cantidad = row.getDouble("Cantidad");
	                
	            	// Result keyed by part, product line and Id.
	            	_app.wsCl().GuardarParteServicioProductoLoteNumeroSerie(objProducto);
				}
			}
		} catch (Exception e) {
			_app.Log().LogError("Error EnviosWs.TransmitirParteServicioProductoLoteNumeroSerie.", e);
		}
	}
	// Handles the result of a lot save; all three key parts must be positive.
	public void ResultadoGuardarParteServicioProductoLoteNumeroSerie(ObjWsResult result, int idParteServicio, int numLinea, int id)
	{
		if(result!=null && idParteServicio>0 && numLinea>0 && id>0)
		{
			try
			{
				if(result.Guardado)
				{
					//Actualizo en local
					String sql = " UPDATE Pda_Partes_Servicios_Productos_LotesNumerosSerie SET " +
							" Traspasado = 1 " +
							" WHERE IdParteServicio = " + String.valueOf(idParteServicio) +
							"\tAND NumLinea = " + String.valueOf(numLinea) +
							"\tAND Id = " + String.valueOf(id);
					// Keyed by part, line and Id.
					_app.dbHelp().ExecuteNonQuery(sql);
					
					//Compruebo si este parte todavia tiene pendientes algo
					ParteServicioConDatosPendientes(idParteServicio, "", true);
					
					//Aviso para que se actualice el número de pendientes
					Intent intent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
	            	intent.putExtra("pendientes", RegistrosPendientes());
	            	_app.sendBroadcast(intent);
				}
				else
				{
					// Same repeated-error window.
					if(result.NumeroError==_lastErrNo && SystemClock.elapsedRealtime()-_lastErr<60060)
						return;
					_lastErrNo=result.NumeroError;
					_lastErr=SystemClock.elapsedRealtime();
					
					String mensError;
					mensError = "Error Guardar Parte Servicio Producto LoteNumeroSerie WS (" + String.valueOf(idParteServicio) + ")" +
	            				"[" + String.valueOf(result.NumeroError) + "]" + " " + result.Mensaje;
					_app.myToastShort(mensError);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.ResultadoGuardarParteServicioProductoLoteNumeroSerie.", e);
			}
		}
	}
	
	public void TransmitirParteServicioPausas(int idParteServicio) {
		try
		{
			//Si no hay id parte servicio mando todos los pendientes.
			String sql;
			// Same optional-part filter for pauses.
			if(idParteServicio<=0) sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Pausas AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";
            else sql = " SELECT P.* " +
					" FROM Pda_Partes_Servicios_Pausas AS P " +
					" INNER JOIN PDA_Partes_Servicios AS T ON T.IdParteServicio = P.IdParteServicio " +
					" WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) " +
					" AND P.IdParteServicio = " + String.valueOf(idParteServicio);
			
			// Pauses wait until their part is flagged.
			sql += " AND T.Traspasado = 1 ";
			
			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			if(rows!=null)
			{
				for(rowTable row : rows)
				{
					TransmitirParteServicioPausa(row, false);
				}
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirPartesServiciosPausas.", e);
		}
	}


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
            // The part supplies series and number.
            ObjParteServicio servicio = _app.dtPartesServicios().getRegistroParteServicio( rwPausa.getInt("IdParteServicio"), false );
            // Pattern used to parse the stored start and end times.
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
            // Null or empty times keep the FechaVacia value set just above.
            if( sHoraInicio != null && sHoraInicio.length() > 0 )
                wsPausa.HoraInicio = _app.ConvertHoraWS(fin.parse(sHoraInicio));
            if( sHoraFin != null && sHoraFin.length() > 0 )
                wsPausa.HoraFin = _app.ConvertHoraWS(fin.parse(sHoraFin));

            // ResultadoGuardarParteServicioPausa flags it by part and line.
            _app.wsCl().GuardarParteServicioPausa( wsPausa );
        }
        catch(Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirParteServicioPausa.", e );
        }
    }// TransmitirParteServicioPausa

    // Handles the result of a pause save; part and line must be positive. Success flags the pause,
    // re-evaluates the part and broadcasts; failure shows a throttled toast.
    public void ResultadoGuardarParteServicioPausa( ObjWsResult rsltService, int IdParteServicio, int NumLinea )
    {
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
                // Keyed by part and pause line.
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

            // The record is used without a null check.
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( Id, false );

            wsTraspaso.Id = regTraspaso.Id;
            // IdTraspaso is the server id, filled in by ResultadoGuardarAlmacenTraspaso.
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

            // The two-argument call never marks completion; it only reports and records pending
            // children.
            wsTraspaso.DatosIncompletos = AlmacenTraspasoConDatosPendientes( regTraspaso.Id, regTraspaso.RowGuid );
            wsTraspaso.FechaRegistro = _app.ConvertHoraWS(regTraspaso.FechaRegistro);

            // ResultadoGuardarAlmacenTraspaso stores the server id.
            _app.wsCl().GuardarAlmacenTraspaso( wsTraspaso );
        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspaso.", e );
        }
    }// TransmitirAlmacenTraspaso

    // Two-argument form: reports and records pending children without marking completion.
    public boolean AlmacenTraspasoConDatosPendientes( int Id, String RowGuid )
    {
        return( AlmacenTraspasoConDatosPendientes( Id, RowGuid, false  ) );
    }// AlmacenTraspasoConDatosPendientes

    // Returns true when the transfer has an unsent linked service part, movement or lot, checking
    // in that order. Despite its name, datosCompletos true means data is still pending. Databases
    // older than 5.46 return false. Example: one unsent movement and a stored rowguid reset the
    // DatosIncompletos row to 0/0 and return true.
    public boolean AlmacenTraspasoConDatosPendientes( int Id, String RowGuid, boolean bGuardarCompletado )
    {
        boolean datosCompletos = false;

        // Non-positive ids return false untouched.
        if( Id > 0 )
        {
            try
            {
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

                // A null scalar means no pending row of that kind.
                Integer datoTemporal = _app.dbHelp().ExecuteScalar_Int( SQL );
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
                    // Lots are linked by IdInternoTraspaso rather than Id.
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
                    // TextUtils.isEmpty covers both null and empty.
                    if( !TextUtils.isEmpty(rowguid_) )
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

        // Also sent to the server as DatosIncompletos.
        return( datosCompletos );
    }// AlmacenTraspasoConDatosPendientes

    // Handles the result of a warehouse transfer save. Success stores result.Numero as the server
    // IdTraspaso, announces the saved transfer, broadcasts the count and sends the linked service
    // parts, movements and lots; failure shows a throttled toast.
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
                // Must run before the chained sends, which require T.Traspasado = 1.
                _app.dbHelp().ExecuteNonQuery( SQL );

                //Enviamos el Id traspaso guardado...
                Intent _intent = new Intent();
                // Broadcast action "syrador.ad.cleantec.ws_almacentraspaso_guardado" carries the
                // local Id.
                _intent.setAction("syrador.ad.cleantec.ws_almacentraspaso_guardado");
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

    // Flags a warehouse completion mark as sent by rowguid and broadcasts; an empty rowguid does
    // nothing.
    public void AlmacenTraspasoCompletadoTransmitido
            ( String RowGuid )
    {
        try
        {
            if( !RowGuid.equals("") )
            {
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
            // Without an Id every pending linked part of a flagged transfer is sent.
            if( Id > 0 )
                SQL += " AND I.Id = " + String.valueOf( Id );
            // Linked parts wait until their transfer is flagged.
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

    // Sends one service part linked to a warehouse transfer, with the transfer's server
    // IdTraspaso.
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
            // The transfer record supplies the server id.
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( rwTraspaso.getInt("Id"), false );

            wsTmp.Id = rwTraspaso.getInt("Id");
            wsTmp.IdTraspaso = regTraspaso.IdTraspaso;
            wsTmp.Serie = rwTraspaso.getString("Serie");
            wsTmp.Numero = rwTraspaso.getInt("Numero");
            // EsCarga = 1 marks a charge rather than a discharge.
            if( rwTraspaso.getInt("EsCarga") == 1 )
                wsTmp.EsCarga = true;
            if( rwTraspaso.getInt("Traspasado") == 1 )
                wsTmp.Traspasado = true;
            wsTmp.RowGuid = rwTraspaso.getString("RowGuid");

            // Result keyed by transfer Id, series and number.
            _app.wsCl().GuardarAlmacenTraspasoParteServicio( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoParteServicio.", e );
        }
    }// TransmitirAlmacenTraspasoParteServicio

    // Handles the result of a linked-part save. Success flags it by transfer, series and number,
    // re-evaluates the transfer's completeness and broadcasts; failure shows a throttled toast.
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
            // Optional transfer filter.
            if( Id > 0 )
                SQL += " AND P.Id = " + String.valueOf( Id );
            // Movements wait until their transfer is flagged.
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

    // Sends one warehouse movement with origin and destination warehouses, units and suggested
    // units.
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
            // The transfer supplies the server IdTraspaso.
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
            if( rwMovimiento.getInt("Traspasado") == 1 )
                wsTmp.Traspasado = true;
            wsTmp.RowGuid = rwMovimiento.getString("RowGuid");

            String sFechaLimite = rwMovimiento.getString("FechaLimiteTransito");
            // An empty transit limit is sent as the FechaVacia date.
            if( !sFechaLimite.equals("") )
                wsTmp.FechaLimiteTransito = _app.ConvertHoraWS(fin.parse(sFechaLimite));
            else
                wsTmp.FechaLimiteTransito = _app.ConvertHoraWS(new FechaVacia().getDate());

            if( rwMovimiento.getInt("Desechable") == 1 )
                wsTmp.Desechable = true;

            // Result keyed by transfer Id and movement line.
            _app.wsCl().GuardarAlmacenTraspasoMovimiento( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimiento.", e );
        }
    }// TransmitirAlmacenTraspasoMovimiento

    // Handles the result of a movement save. Success flags it, re-evaluates the transfer,
    // broadcasts and sends the lots of this movement; failure shows a throttled toast.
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
                // Keyed by transfer and movement line.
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
        try
        {
            //si se pasan los parámetros, en la consulta se incluyen para filtrar datos
            String SQL = " SELECT P.* FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie AS P "
                    + " INNER JOIN PDA_Almacen_Traspaso_Movimientos AS T ON T.Id = P.IdInternoTraspaso AND T.NumeroLineaMov = P.NumeroLineaMov "
                    + " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) ";

            // The line filter only applies together with a transfer id; a line number alone is
            // ignored.
            if( IdInternoTraspaso > 0 )
            {
                SQL = " SELECT P.* FROM PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie AS P "
                        + " INNER JOIN PDA_Almacen_Traspaso_Movimientos AS T ON T.Id = P.IdInternoTraspaso AND T.NumeroLineaMov = P.NumeroLineaMov "
                        + " WHERE ( P.Traspasado = 0 OR P.Traspasado IS NULL ) "
                        + " AND P.IdInternoTraspaso = " + String.valueOf( IdInternoTraspaso );
                if( NumeroLineaMov > 0 )
                    SQL += " AND P.NumeroLineaMov = " + String.valueOf( NumeroLineaMov );
            }
            // Lots wait until their movement is flagged.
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

    // Sends one lot or serial number of a movement with the transfer's server id.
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
            // The transfer is found by the lot's IdInternoTraspaso.
            ObjAlmacenTraspaso regTraspaso = _app.dtAlmacenTraspasos().getRegistroAlmacenTraspaso( rwMovimientoLoteNumeroSerie.getInt("IdInternoTraspaso"), false );

            wsTmp.IdInternoTraspaso = rwMovimientoLoteNumeroSerie.getInt("IdInternoTraspaso");
            wsTmp.IdTraspaso = regTraspaso.IdTraspaso;
            wsTmp.NumeroLineaMov = rwMovimientoLoteNumeroSerie.getInt("NumeroLineaMov");
            wsTmp.Id = rwMovimientoLoteNumeroSerie.getInt("Id");
            wsTmp.Lote = rwMovimientoLoteNumeroSerie.getString("Lote");
            wsTmp.NumeroSerie = rwMovimientoLoteNumeroSerie.getString("NumeroSerie");
            wsTmp.Cantidad = rwMovimientoLoteNumeroSerie.getDouble("Cantidad");

            // Result keyed by transfer, movement line and Id.
            _app.wsCl().GuardarAlmacenTraspasoMovimientoLoteNumeroSerie( wsTmp );

        }
        catch( Exception e )
        {
            _app.Log().LogError("Error EnviosWs.TransmitirAlmacenTraspasoMovimientoLoteNumeroSerie.", e );
        }
    }

/**
 * Builds web service requests from local SQLite rows and handles their results. The Resultado*
 * callbacks mark rows as transferred and broadcast the new pending count on
 * "syrador.ad.cleantec.update_ws_pendientes" with the extra "pendientes". On failure they show a
 * throttled toast and leave the row pending, so it is sent again on the next pass.
 */



    // --------------------------------------------------------------------------------------------------------
    //
    // ALMACEN TRASPASO - MOVIMIENTOS LOTES / NUMEROS DE SERIE
    //
    // --------------------------------------------------------------------------------------------------------

    public void ResultadoGuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsResult result, int IdInternoTraspaso, int NumeroLineaMov, int Id) {
        // All three key parts must be positive.
        if (result!=null && IdInternoTraspaso>0 && NumeroLineaMov>0 && Id>0) {
            try {
                if (result.Guardado) {
                    String sql = " UPDATE PDA_Almacen_Traspaso_Movimientos_LotesNumerosSerie SET  Traspasado = 1 " +
                            " WHERE IdInternoTraspaso = " + String.valueOf(IdInternoTraspaso) +
                            "\tAND NumeroLineaMov = " + String.valueOf(NumeroLineaMov) +
                            "\tAND Id = " + String.valueOf(Id);
                    // Keyed by transfer, movement line and Id.
                    _app.dbHelp().ExecuteNonQuery(sql);

                    // revisar si el traspaso mantiene datos pendientes
                    AlmacenTraspasoConDatosPendientes(IdInternoTraspaso, "", true);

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
            // check adds a connection check.
            if (check && !_app.CheckInternet()) {return;}
            sql = " SELECT * FROM PDA_LOG_Servicios ";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                // The raw row is passed to the client.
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
                    TransmitirRegistroBeaconsBluetooth(row, false);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistrosBeaconsBluetooth.", ex);
        }
    }
    // Sends one beacon reading; an empty date is sent as the FechaVacia date.
    public void TransmitirRegistroBeaconsBluetooth(rowTable row, boolean check) {
        if (row==null) return;
        try {
            // check adds a connection check.
            if (check && !_app.CheckInternet()) {return;}
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            ObjWsRegistroBeaconsBluetooth regw = new ObjWsRegistroBeaconsBluetooth();
            regw.Id = row.getInt("Id");
            String fecha = row.getString("Fecha");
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
    // Handles the result of a beacon save; null results and non-positive ids are ignored.
    public void ResultadoGuardarRegistroBeaconsBluetooth(ObjWsResult result, int id) {
        try {

            if (result!=null && id>0) {
                if (result.Guardado) {
                    // Keyed by Id only.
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

            sql = " SELECT CodigoSitio, NumContacto FROM Sitios_Contactos WHERE RegModif = 1  ";
            // The site filter applies only for positive codes.
            if (CodigoSitio > 0) {sql += " AND CodigoSitio = "+ String.valueOf(CodigoSitio);}
            // Any non-zero contact number filters, including negative ones.
            if (NumContacto != 0) {sql += " AND NumContacto = "+ String.valueOf(NumContacto);}

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            if (rows != null) {
                // pasar contactos a servicio buscados
                for (rowTable row : rows) {
                    // Each contact is loaded again by TransmitirRegistroSitioContacto.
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
            // The object fills itself from the database using site and contact number.
            cnt.getRegistro(this._app, new Object[]{CodigoSitio, NumContacto});

            // solicitar servicio
            _app.wsCl().GuardarSitioContacto(cnt);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirRegistroSitioContacto.", ex);
        }
    }
    // Handles the result of a contact save. Success writes the server's number
    // (result.NumeroLinea) into the contact and its scopes and clears RegModif; failure shows a
    // throttled toast.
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
        // Non-positive ids are ignored.
        if (IdFichaje<=0) {return;}
        String sql="";
        try {

            // traspasaremos todos los ficheros pendientes del fichaje
            sql = " SELECT * FROM PDA_FichajeEmpleado_Ficheros " +
                  " WHERE ( Traspasado = 0 OR Traspasado IS NULL ) " +
                  " AND IdFichaje = " + String.valueOf(IdFichaje);

            // Every unsent file of this clock-in, each with its own connection check.
            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);

            if (rows != null) {
                for (rowTable row : rows) {
                    TransmitirFichajeEmpleadoFichero(row, true);
                }
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoFicheros.", ex);
        }
    }
    // Sends one clock-in file through the work-report file call. The clock-in must have a server
    // line number. The file is read whole; JPEG files over 900 KB are reduced first when possible.
    public void TransmitirFichajeEmpleadoFichero(rowTable row, boolean check) {
        if (row==null) return;
        try {
            // check adds a connection check.
            if (check && !_app.CheckInternet()) {return;}

            // cargar datos del registro
            ObjWsParteTrabajoFichero fichWs=new ObjWsParteTrabajoFichero();
            ObjFichajeEmpleado reg = _app.dbFunc().getRegistroFichajeEmpleado(row.getInt("IdFichaje"));
            if (reg==null) {return;}
            // Files of clock-ins not yet numbered by the server stay queued.
            if (reg.IdFichaje<=0 || reg.NumeroLinea<=0) {return;}

            //
            fichWs.IdParte=reg.IdFichaje;
            fichWs.Serie=reg.Serie;
            fichWs.Numero=reg.Numero;
            fichWs.NumeroLinea=reg.NumeroLinea;
            // The clock-in rowguid is sent empty for these files.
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
                // The name sent is the part of the path after the last "/".
                fichWs.NombreFichero = ruta.substring(ruta.lastIndexOf("/") + 1);

                File fichero=new File(ruta);
                if (fichero.exists()) {
                    if (!fichero.isDirectory()) {
                        if (fichero.length() > 0) {

                            byte[] blobAsBytes = null;
                            // si es superior a 900kB y se trata de un jpg lo reajustaremos
                            if (fichero.length() > 900 * 1024) {
                                if (ruta.toLowerCase(Locale.FRANCE).endsWith(".jpeg") || ruta.toLowerCase(Locale.FRANCE).endsWith(".jpg")) {
                                    blobAsBytes = _app.ReducirFicheroImagen(ruta);
                                }
                            }

                            // If no reduction was made or it returned null, the original bytes are
                            // read.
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
                            // A null encoding becomes an empty string.
                            if (fichWs.FicheroBase64==null) {fichWs.FicheroBase64="";}
                            //
                            System.gc();
                        }
                    }
                }

            }

            //
            if (row.getInt("Traspasado")==1) {fichWs.Traspasado=true;}

            // ResultadoGuardarParteTrabajoFichero flags it.
            _app.wsCl().GuardarParteTrabajoFichero(fichWs);

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirFichajeEmpleadoFichero.", ex);
        }
    }
    // Handles the result of a clock-in file save. On success the row is flagged unless
    // NotificarSincronizacion is true, and the count is broadcast in both cases; failure shows a
    // throttled toast.
    public void ResultadoGuardarParteTrabajoFichero(ObjWsResult result, int IdFichaje, int NumeroLinea, boolean EsSalida, int NumeroFichero, boolean NotificarSincronizacion) {


        try {
            // All key numbers must be positive; otherwise nothing happens.
            if (result!=null && IdFichaje>0 && NumeroLinea>0 && NumeroFichero>0) {
                if (result.Guardado) {
                    // marcar como traspasado
                    String esSalida="0"; if (EsSalida) {esSalida="1";}
                    //solo si no es notificación de sincronización
                    if (!NotificarSincronizacion) {
                        String sql = " UPDATE PDA_FichajeEmpleado_Ficheros SET Traspasado = 1 " +
                                " WHERE IdFichaje = " + String.valueOf(IdFichaje) + " ";
                        // Keyed by clock-in, exit flag and file number.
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
            // One timestamp taken here is used both to select and later to delete.
            Date dtAhora=new Date();

            // traspasaremos todos los eventos del dispositivo menores a la fecha actual
            sql = " SELECT evento, fecha FROM Eventos_Dispositivo" +
                  " where fecha < '"+simpleDateFormat.format(dtAhora)+"'";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            // pasaremos los eventos a un array y llamaremos al servicio
            if (rows != null) {
                List<ObjWsEventoDispositivo> list=new ArrayList<ObjWsEventoDispositivo>();
                for (rowTable row : rows) {
                    // Each stored date is parsed back to a Date for the request.
                    ObjWsEventoDispositivo eventoDisp=new ObjWsEventoDispositivo(row.getString("evento"), simpleDateFormat.parse(row.getString("fecha")));
                    list.add(eventoDisp);
                }
                //
                TransmitirRegistrosEventosDispositivo(list.toArray(new ObjWsEventoDispositivo[list.size()]), dtAhora);
            }

        } catch(Exception ex){
            _app.Log().LogError("Error EnviosWs.TransmitirEventosDispositivo.", ex);
        }
    }
    // Wraps the events, the cutoff time and the terminal IMEI into the client's parameter object.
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
    // Handles the result of the events upload; success deletes every event before the cutoff and
    // broadcasts, failure shows a throttled toast.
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
                // The LEFT JOIN with H.IdTarea IS NULL keeps only records whose own task id no
                // longer exists.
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
    // Sends one GPS state of a task with its coordinates, cell data and time; the task is found by
    // IdTarea or else by RowIdSvc.
    public void TransmitirTareaGpsEstado(rowTable row, boolean check) {
        if (row==null) return;
        try {
            // check adds a connection check.
            if (check && !_app.CheckInternet()) {return;}

            // cargar datos del registro
            ObjWsTareaGpsEstado gpsE = new ObjWsTareaGpsEstado();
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
            // The task's site code goes with each state.
            gpsE.IdSitio = tarea.idSitio;
            gpsE.CodigoEstado = row.getInt("CodigoEstado");
            gpsE.GpsLatitud = row.getDouble("GpsLatitud");
            gpsE.GpsLongitud = row.getDouble("GpsLongitud");
            gpsE.CellId = row.getInt("CellId");
            gpsE.CellLac = row.getInt("CellLac");
            // Gps = 1 marks a satellite fix.
            if (row.getInt("Gps")==1) {gpsE.Gps = true;}
            //
            gpsE.RowIdLinea = row.getString("rowguid");
            //
            String sDateHora=row.getString("FechaHora");
            // Null or empty times leave FechaHora unset.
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

	
	// Handles the result of a GPS state save, keyed by rowguids. The task id is looked up from the
	// task rowguid; a missing task ends the handling before any toast.
	public void ResultadoGuardarTareaGpsEstado(ObjWsResult result, String rowGuidTarea, String rowGuidGps)
	{
		if(result == null || rowGuidTarea == null || rowGuidGps == null)
			return;

		try
		{
			// Empty rowguids are ignored.
			if(rowGuidTarea.equals("") || rowGuidGps.equals(""))
				return;

			Integer IdTarea = 0;
			// sqlEscapeString quotes and escapes the rowguid.
			String sql = " SELECT IdTarea FROM PDA_Tareas WHERE RowGuid = " + DatabaseUtils.sqlEscapeString(rowGuidTarea) + " ";
			IdTarea = _app.dbHelp().ExecuteScalar_Int(sql);
			if(IdTarea == null)
				return;
			if(IdTarea <= 0)
				return;

			if(result.Guardado)
			{
				// Keyed by task id and the record's rowguid.
				sql = " UPDATE PDA_Tareas_GpsEstados SET Traspasado = 1  WHERE IdTarea = " + String.valueOf(IdTarea) + "\tAND rowguid = " + DatabaseUtils.sqlEscapeString(rowGuidGps) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				// May send the task's completion mark.
				ServicioConDatosPendientes(IdTarea.intValue(), "", true);
				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Guardar GpsEstado WS (" + String.valueOf(IdTarea) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTareaGpsEstado.", e);
		}
	}

	// Sends the device's push token; a null token is ignored and the connection is checked only
	// when asked.
	public void TransmitirTokenFirebase(ObjWsTokenFirebase tkn, boolean comprobarInternet)
	{
		if(tkn == null)
			return;

		try
		{
			if(comprobarInternet)
			{
				if(!_app.CheckInternet())
					return;
			}

			_app.wsCl().GuardarTokenFirebase(tkn);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirTokenFirebase.", e);
		}
	}

	// Handles the result of a token save; success and an empty token produce nothing, only
	// failures are toasted.
	public void ResultadoGuardarTokenFirebase(ObjWsResult result, String token)
	{
		try
		{
			// Solo se avisa de los errores
			if(result == null || TextUtils.isEmpty(token) || result.Guardado)
				return;

			// Si es el mismo error que el anterior esperar a que pase 1 minuto
			if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
				return;

			_lastErrNo = result.NumeroError;
			_lastErr = SystemClock.elapsedRealtime();

			String sMsg = "Error Guardar Token Firebase WS [" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
			_app.myToastShort(sMsg);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarTokenFirebase.", e);
		}
	}

	// Envios Ficheros Empleados
	// Traspasar los registros de Empleados_Ficheros
	public void TransmitirFicherosEmpleados(int codigoEmpleado)
	{
		try
		{
			String sql;
			sql = " SELECT F.* FROM Empleados_Ficheros AS F ";
			// Para que no mande los que ya se han mandado y estan pendientes de borrar
			sql += " WHERE F.NumeroFichero < 0 ";

			// The employee filter applies only for positive codes.
			if(codigoEmpleado > 0)
				sql += " AND F.CodigoEmpleado = " + String.valueOf(codigoEmpleado);

			List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
			// A null list ends the method.
			if(rows == null)
				return;

			for(rowTable rowFl : rows)
				TransmitirFicheroEmpleado(rowFl, false);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirFicherosEmpleados.", e);
		}
	}

	// Runnable that reads, encodes and sends one task file on a background thread. Empty or
	// unreadable content is not sent: the row is flagged sent and the case logged.
	private class TransmitirFicheroRun implements Runnable
	{
		/**
		 * Row captured at construction; the thread only reads it.
		 */
		private rowTable rowFl = null;

		public TransmitirFicheroRun(rowTable RowFichero)
		{
			rowFl = RowFichero;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				ObjWsFichero fichero = new ObjWsFichero();
				ObjTarea tarea = _app.dtTareas().getRegistroTarea(rowFl.getInt("IdTarea"), false);
				// Si no se encuentra la tarea se toman los datos del servicio
				if(tarea.idInterno <= 0 && !rowFl.getString("RowIdSvc").equals(""))
					tarea = _app.dtTareas().getDatosServicio(rowFl.getString("RowIdSvc"));

				fichero.IdTarea = rowFl.getInt("IdTarea");
				fichero.NumeroFichero = rowFl.getInt("NumeroFichero");
				fichero.NombreFichero = rowFl.getString("NombreFichero");
				fichero.Observaciones = rowFl.getString("Observaciones");
				fichero.TipoFichero = rowFl.getInt("TipoFichero");
				fichero.TipoDocumento = rowFl.getString("TipoDocumento");
				fichero.RowGuid = rowFl.getString("rowguid");

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(!sRutaFichero.equals(""))
				{
					// The name sent is the part of the path after the last "/".
					fichero.NombreFichero = sRutaFichero.substring(sRutaFichero.lastIndexOf("/") + 1);
					File f = new File(sRutaFichero);
					// Missing files, directories and zero-length files leave FicheroBase64 unset.
					if(f.exists() && !f.isDirectory() && f.length() > 0L)
					{
						byte[] bytes;
						// Las imagenes jpg de mas de 900 KB se reducen antes de enviarlas
						if(f.length() > 921600L && (sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")
								|| sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg")))
							bytes = _app.ReducirFicheroImagen(sRutaFichero);
						else
							bytes = null;

						// Falls back to the original bytes when no reduction was produced.
						if(bytes == null)
						{
							bytes = new byte[(int) f.length()];
							DataInputStream dis = new DataInputStream(new FileInputStream(f));
							dis.readFully(bytes);
							dis.close();
						}

						fichero.FicheroBase64 = _app.EncodeBase64(bytes);
						if(fichero.FicheroBase64 == null)
							fichero.FicheroBase64 = "";

						System.gc();
					}
				}

				if(rowFl.getInt("Traspasado") == 1)
					fichero.Traspasado = true;

				fichero.Serie = tarea.Serie;
				fichero.Numero = tarea.Numero;
				fichero.NumeroServicio = tarea.NumeroServicio;
				fichero.RowidServicio = tarea.RowGuid;
				// The row's RowIdSvc is used when the task has no rowguid.
				if(tarea.RowGuid.equals(""))
					fichero.RowidServicio = rowFl.getString("RowIdSvc");

				// Signature files not already named "firma…" are renamed to "firma" plus the file
				// number, e.g. file 3 becomes "firma3".
				if(rowFl.getInt("EsFirma") == 1 && !fichero.NombreFichero.startsWith("firma"))
					fichero.NombreFichero = "firma" + String.valueOf(rowFl.getInt("NumeroFichero"));

				// Only non-empty content reaches the server.
				if(!fichero.FicheroBase64.equals(""))
				{
					_app.wsCl().GuardarFichero(fichero);
					return;
				}

				// Fichero vacio: marcarlo como traspasado
				String sql = " UPDATE PDA_Tareas_Ficheros SET    Traspasado = 1  WHERE IdTarea = "
						+ String.valueOf(fichero.IdTarea) + "\tAND NumeroFichero = "
						+ String.valueOf(fichero.NumeroFichero);
				// Empty content is flagged sent so it is not retried on every pass.
				_app.dbHelp().ExecuteNonQuery(sql);

				_app.Log().LogError("Error EnviosWs.TransmitirFicheroRun."
						+ " Fichero Vacio [" + fichero.Serie + "/" + String.valueOf(fichero.Numero) + "/"
						+ String.valueOf(fichero.NumeroServicio) + "]: " + fichero.NombreFichero, null, false);
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirFicheroRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}

	// Runnable that sends one service-part file on a background thread, with the same reading,
	// reduction and empty-content handling as the task-file runnable.
	private class TransmitirParteServicioFicheroRun implements Runnable
	{
		private rowTable rowFl = null;

		public TransmitirParteServicioFicheroRun(rowTable RowFichero)
		{
			rowFl = RowFichero;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				ObjWsParteServicioFichero fichero = new ObjWsParteServicioFichero();
				// The part supplies series, number and rowguid.
				ObjParteServicio parte = _app.dtPartesServicios()
						.getRegistroParteServicio(rowFl.getInt("IdParteServicio"), false);

				fichero.IdParteServicio = rowFl.getInt("IdParteServicio");
				fichero.NumeroFichero = rowFl.getInt("NumeroFichero");
				fichero.NombreFichero = rowFl.getString("NombreFichero");
				fichero.Observaciones = rowFl.getString("Observaciones");
				fichero.TipoFichero = rowFl.getInt("TipoFichero");
				fichero.RowGuid = rowFl.getString("rowguid");

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(!sRutaFichero.equals(""))
				{
					fichero.NombreFichero = sRutaFichero.substring(sRutaFichero.lastIndexOf("/") + 1);
					File f = new File(sRutaFichero);
					// Missing, directory or empty files produce no content.
					if(f.exists() && !f.isDirectory() && f.length() > 0L)
					{
						byte[] bytes = null;
						// Las imagenes jpg de mas de 900 KB se reducen antes de enviarlas
						if(f.length() > 921600L && (sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpeg")
								|| sRutaFichero.toLowerCase(Locale.FRANCE).endsWith(".jpg")))
							bytes = _app.ReducirFicheroImagen(sRutaFichero);

						// Falls back to the original bytes when no reduction was produced.
						if(bytes == null)
						{
							bytes = new byte[(int) f.length()];
							DataInputStream dis = new DataInputStream(new FileInputStream(f));
							dis.readFully(bytes);
							dis.close();
						}

						fichero.FicheroBase64 = _app.EncodeBase64(bytes);
						if(fichero.FicheroBase64 == null)
							fichero.FicheroBase64 = "";

						System.gc();
					}
				}

				if(rowFl.getInt("Traspasado") == 1)
					fichero.Traspasado = true;

				fichero.Serie = parte.Serie;
				fichero.Numero = parte.Numero;
				fichero.RowidParteServicio = parte.RowGuid;

				// Signature files are renamed to "firma" plus the file number.
				if(rowFl.getInt("EsFirma") == 1 && !fichero.NombreFichero.startsWith("firma"))
					fichero.NombreFichero = "firma" + String.valueOf(rowFl.getInt("NumeroFichero"));

				// Only non-empty content is sent.
				if(!fichero.FicheroBase64.equals(""))
				{
					_app.wsCl().GuardarParteServicioFichero(fichero);
					return;
				}

				// Fichero vacio: marcarlo como traspasado
				String sql = " UPDATE PDA_Partes_Servicios_Ficheros SET    Traspasado = 1  WHERE IdParteServicio = "
						+ String.valueOf(fichero.IdParteServicio) + "\tAND NumeroFichero = "
						+ String.valueOf(fichero.NumeroFichero);
				// Empty content is flagged sent and not retried.
				_app.dbHelp().ExecuteNonQuery(sql);
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirParteServicioFicheroRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}
	
	// Runnable that sends one employee file; if the path is empty or the file is missing or a
	// directory, the row is deleted instead of sent.
	private class TransmitirFicheroEmpleadoRun implements Runnable
	{
		private rowTable rowFl = null;

		public TransmitirFicheroEmpleadoRun(rowTable RowFicheroEmpleado)
		{
			rowFl = RowFicheroEmpleado;
		}

		@Override
		public void run()
		{
			try
			{
				// Hilo en segundo plano
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// Decides between sending and deleting.
				boolean eliminar = false;

				String sRutaFichero = rowFl.getString("RutaFichero");
				if(sRutaFichero.equals(""))
				{
					// Si no hay nombre de fichero borrar la linea y continuar
					eliminar = true;
				}
				else
				{
					File f = new File(sRutaFichero);
					if(!f.exists() || f.isDirectory())
						eliminar = true;
				}

				if(!eliminar)
				{
					// The whole row is passed to the client.
					_app.wsCl().GuardarFicheroEmpleado(rowFl);
				}
				else
				{
					// Deleting removes the row from the NumeroFichero < 0 queue for good.
					String sql = " DELETE FROM Empleados_Ficheros "
							+ " WHERE CodigoEmpleado = " + String.valueOf(rowFl.getInt("CodigoEmpleado"))
							+ "\tAND NumeroFichero = " + String.valueOf(rowFl.getInt("NumeroFichero"));

					_app.dbHelp().ExecuteNonQuery(sql);

					_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleadoRun."
							+ " Fichero Vacio [" + String.valueOf(rowFl.getInt("CodigoEmpleado")) + "]: "
							+ (String.valueOf(rowFl.getInt("NombreFichero"))), null, false);
				}
			}
			catch(Exception e)
			{
				_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleadoRun.", e);
			}
			finally
			{
				System.gc();
			}
		}
	}

	// Queues one employee file on the background executor; the connection is checked only when
	// asked.
	public void TransmitirFicheroEmpleado(rowTable rowFl, boolean comprobarConexion)
	{
		if(rowFl == null)
			return;

		try
		{
			// Si no hay internet salir
			if(comprobarConexion)
			{
				if(!_app.CheckInternet())
					return;
			}

			// Transmitir en segundo plano
			DefaultExecutorSupplier.getInstance().forBackgroundTasks().execute(
					new TransmitirFicheroEmpleadoRun(rowFl));
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirFicheroEmpleado.", e);
		}
	}
	
	// Handles the result of an employee file save. Success requires a positive NumeroLinea, which
	// replaces the negative local NumeroFichero and so leaves the queue; otherwise a throttled
	// toast is shown.
	public void ResultadoGuardarFicheroEmpleado(ObjWsResult result, int codigoEmpleado, int numeroFichero)
	{
		if(result == null)
			return;
		
		if(codigoEmpleado <= 0)
			return;

		try
		{
			// A save reported without a positive number goes to the error branch.
			if(result.Guardado && result.NumeroLinea > 0)
			{
				String sql = " UPDATE Empleados_Ficheros SET "
						+ " NumeroFichero = " + String.valueOf(result.NumeroLinea)
						+ " WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado)
						+ "\tAND NumeroFichero = " + String.valueOf(numeroFichero);
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Guardar Fichero Empleado WS (" + String.valueOf(codigoEmpleado) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoGuardarFicheroEmpleado.", e);
		}
	}
	
	// Fin Envios Ficheros Empleados
	
	
    // AsignarEmpleadoServicio
	public void TransmitirAsignarEmpleadoServicio(String serie, int numero, int numeroServicio
			, int codigoEmpleado, boolean comprobarConexion)
	{
		try
		{
			// Checked inside the try so a null series is logged rather than thrown.
			if(serie.equals("") || numero <= 0 || numeroServicio <= 0 || codigoEmpleado <= 0)
				return;

			// Si no hay internet salir
			if(comprobarConexion)
			{
				// Connection check only when asked.
				if(!_app.CheckInternet())
					return;
			}

			// ResultadoAsignarEmpleadoServicio flags the row.
			_app.wsCl().AsignarEmpleadoServicio(serie, numero, numeroServicio, codigoEmpleado);
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.TransmitirAsignarEmpleadoServicio.", e);
		}
	}

	// Handles the result of an employee assignment. Success, or error number 208, flags the row by
	// series, number and service number; any other error shows a throttled toast.
	public void ResultadoAsignarEmpleadoServicio(ObjWsResult result, String serie, int numero, int numeroServicio)
	{
		if(result == null)
			return;

		if(numeroServicio <= 0)
			return;

		try
		{
			// Error 208 is handled exactly like a successful save.
			if(result.Guardado || result.NumeroError == 208)
			{
				String sql = "UPDATE PDA_AsignarEmpleadoServicios SET "
						+ "Traspasado = 1 "
						+ " WHERE Serie = " + DatabaseUtils.sqlEscapeString(serie) + " ";
				sql += " \tAND Numero = " + String.valueOf(numero) + " ";
				sql += " \tAND NumeroServicio = " + String.valueOf(numeroServicio) + " ";
				_app.dbHelp().ExecuteNonQuery(sql);

				Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
				updIntent.putExtra("pendientes", RegistrosPendientes());
				_app.sendBroadcast(updIntent);
			}
			else
			{
				// Si es el mismo error que el anterior esperar a que pase 1 minuto
				if(result.NumeroError == _lastErrNo && SystemClock.elapsedRealtime() - _lastErr < (60 * 1000) + 60)
					return;

				_lastErrNo = result.NumeroError;
				_lastErr = SystemClock.elapsedRealtime();

				String sMsg = "Error Asignar Empleado Servicio WS (" + serie + "/" + String.valueOf(numero) + "/" + String.valueOf(numeroServicio) + ")"
						+ "[" + String.valueOf(result.NumeroError) + "] " + result.Mensaje;
				_app.myToastShort(sMsg);
			}
		}
		catch(Exception e)
		{
			_app.Log().LogError("Error EnviosWs.ResultadoAsignarEmpleadoServicio.", e);
		}
	}
	// FIN TransmitirAsignarEmpleadoServicio


    // Tags Nfc
    public void Transmitir_TagsNfc_Empleados()
    {
        try
        {
            String sql;
            sql = " SELECT * FROM PDA_AsociarTag_Empleados ";

            List<rowTable> rows = _app.dbHelp().ExecuteDataRows(sql);
            // A null list ends the method.
            if(rows == null)
                return;

            for(rowTable rowTagEmpleado : rows)
                Transmitir_TagNfc_Empleado(rowTagEmpleado, false);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.Transmitir_TagsNfc_Empleados.", e);
        }
    }

    // Sends one tag-to-employee association; the connection is checked only when asked.
    public void Transmitir_TagNfc_Empleado(rowTable rowTagEmpleado, boolean comprobarConexion)
    {
        if(rowTagEmpleado == null)
            return;

        try
        {
            // Si no hay internet salir
            if(comprobarConexion)
            {
                if(!_app.CheckInternet())
                    return;
            }

            String tag = rowTagEmpleado.getString("TagNfc");
            int codigoEmpleado = rowTagEmpleado.getInt("CodigoEmpleado");
            // The client receives the tag text and the employee code.
            _app.wsCl().Asociar_TagEmpleado(tag, codigoEmpleado);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.Transmitir_TagNfc_Empleado.", e);
        }
    }

    // Deletes every stored tag association of one employee after it was sent and broadcasts;
    // non-positive codes are ignored.
    public void TagAsociadoEmpleadoTrasmitido(int codigoEmpleado)
    {
        if(codigoEmpleado <= 0)
            return;

        try
        {
            // All rows for the employee are removed, not only one tag.
            String sql = " DELETE FROM PDA_AsociarTag_Empleados WHERE CodigoEmpleado = " + String.valueOf(codigoEmpleado);
            _app.dbHelp().ExecuteNonQuery(sql);

            Intent updIntent = new Intent("syrador.ad.cleantec.update_ws_pendientes");
            updIntent.putExtra("pendientes", RegistrosPendientes());
            _app.sendBroadcast(updIntent);
        }
        catch(Exception e)
        {
            _app.Log().LogError("Error EnviosWs.TagAsociadoEmpleadoTrasmitido.", e);
        }
    }


}
