/*
 * Runs the client side of SOAP web-service calls off the UI thread and hands the outcomes back to
 * the application object. Table downloads go through either an AsyncTask (Async_datosTabla) or a
 * plain Runnable (Hilo_datosTabla); both take a ParamsSyncTabla, call ws_datosTabla in the
 * background, and then report to the main thread. A successful download is passed to an
 * ActualizarTablaThread, and every failure or skip ends in _app.TablaSincronizada. The remaining
 * tasks each send one record (task, incident, answer, file, tag link) through the matching ws_
 * call and, for saves, pass the ObjWsResult to a Mensaje... method on the UI thread. All of them
 * log errors through the shared _app, which they also use for settings and callbacks.
 */
package syrador.ad.cleantec;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;

public class CleanTECWS {

    /**
     * Shared by every inner task for logging, reading boolean settings through dbFunc() and
     * reporting sync results, so it must be set before any task runs.
     */
    private CleanTECApp _app = null;

    /**
     * Carries every argument of one table download in a single object, because AsyncTask.execute
     * and the Hilo_datosTabla constructor accept only one parameter type.
     */
    private class ParamsSyncTabla {
        public String nombreTabla = "";
        /**
         * Passed through unchanged to TablaSincronizada and ActualizarTablaThread; nothing in this
         * class branches on it.
         */
        public Boolean tablaUnica = false;
        /**
         * Forwarded to ws_datosTabla together with the filters, date and service id; these fields
         * are never interpreted here.
         */
        public String lastId = "";
        public ObjWsFiltrosSitios filtroSitios = null;
        public Date FechaModif = null;
        public String IdSvc = "";
    }

    /**
     * Downloads one table's data in doInBackground and, in onPostExecute on the UI thread, either
     * starts the local update or marks the table as synchronized.
     */
    public class Async_datosTabla extends AsyncTask<ParamsSyncTabla, Void, SoapObject> {

        /**
         * Copied from the parameters in the background so onPostExecute can still read them, since
         * AsyncTask passes only the SOAP result to that method.
         */
        private String _nombreTabla = "";
        private Boolean _tablaUnica = false;
        private String _lastId = "";
        private ObjWsFiltrosSitios _filtros = null;
        private Date _fechaModif = null;
        private String _IdSvc = "";

        @Override
        protected SoapObject doInBackground(ParamsSyncTabla... params) {

            SoapObject result = null;
            try {
                // Names the worker thread, first generically and then with the table name, so
                // thread dumps and logs show which download is running.
                Thread.currentThread().setName("CleanTECWS.Async_datosTabla");
                // Only params[0] is used; any further ParamsSyncTabla passed to execute are
                // ignored.
                if (params == null || params.length<=0) return null;
                _nombreTabla = params[0].nombreTabla;
                _tablaUnica = params[0].tablaUnica;
                _lastId = params[0].lastId;
                _filtros = params[0].filtroSitios;
                _fechaModif = params[0].FechaModif;
                _IdSvc = params[0].IdSvc;
                Thread.currentThread().setName("CleanTECWS.Async_datosTabla: " + _nombreTabla);
                if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Async_datosTabla:ActualizarTabla: " + _nombreTabla + "; ");
                // Any exception here is logged and result stays null, so onPostExecute takes the
                // failure path rather than the task crashing.
                result = ws_datosTabla(params[0].nombreTabla, _lastId, _filtros, _fechaModif, _IdSvc);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_datosTabla.doInBackground [" + _nombreTabla + "].",e);
            }
            return result;

        }

        @Override
        protected void onPostExecute(SoapObject result) {

            try {
                // A null result means the call failed or threw. Before reporting failure, each
                // branch checks whether the module behind that table is turned off in the
                // settings. If it is, the table counts as synchronized (true), so the sync does
                // not wait on data that was never meant to be downloaded.
                if (result==null) {
                    //Si no esta activo el módulo, no se hace la descarga
                    if (_nombreTabla.equals("servicios_pendientes") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
                        // Example: for "servicios_pendientes" with Activo_ServiciosPendientes
                        // false, the table is reported as synced with true and nothing else runs.
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    }
                    else if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado) &&
                            (_nombreTabla.equals("empleados_codigosfichaje") ||
                             _nombreTabla.equals("horarios") ||
                             _nombreTabla.equals("horarioslin"))) {
                        // The three clock-in tables are skipped only when both
                        // Activo_PartesTrabajo and Term_FichajeEmpleado are false. For example,
                        // "horarios" with Activo_PartesTrabajo true falls through to the failure
                        // report below.
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("tiposservicios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("sitios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("sitios_ficheros_servpend") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
                        // The flag is reported under "sitios_ficheros", not under the requested
                        // name, so both download variants settle the same table entry.
                        _app.TablaSincronizada("sitios_ficheros",true,_tablaUnica);
                        return;
                    }else if (_nombreTabla.equals("tipossitios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    }else if (_nombreTabla.equals("empleados_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("partes_servicios_pendientes") &&
                            (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes) ||
                                 !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
                        // Skipped if either Activo_ServiciosPendientes or Activo_PartesServicios
                        // is off; the table needs both modules.
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("servicios_pendientes_respuestas")) {
                        // For this table the download state is reset to 0 before the failure is
                        // reported, and execution then continues to the false report below.
                        _app.Set_EstadoDescargaRespServPend(0);
                    }
                    // Reached when no skip rule matched: the table is reported as not
                    // synchronized.
                    _app.TablaSincronizada(_nombreTabla,false,_tablaUnica);
                    return;
                }
                // An empty response is handled with the same module-off rules as a null one:
                // disabled modules count as synced, and anything else is reported as a failure.
                if( result.getPropertyCount()<=0) {
                    //Si no esta activo el módulo, no se hace la descarga
                    if (_nombreTabla.equals("servicios_pendientes") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado) &&
                            (_nombreTabla.equals("empleados_codigosfichaje") ||
                                _nombreTabla.equals("horarios") ||
                                _nombreTabla.equals("horarioslin"))) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("tiposservicios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("sitios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("sitios_ficheros_servpend") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
                        // Like the null branch, the servpend variant reports under
                        // "sitios_ficheros".
                        _app.TablaSincronizada("sitios_ficheros",true,_tablaUnica);
                        return;
                    }else if (_nombreTabla.equals("tipossitios_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("empleados_ficheros") &&
                            !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    }  else if (_nombreTabla.equals("partes_servicios_pendientes") &&
                            (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes) ||
                                !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
                        _app.TablaSincronizada(_nombreTabla,true,_tablaUnica);
                        return;
                    } else if (_nombreTabla.equals("servicios_pendientes_respuestas")) {
                        // Resets the answer download state before falling through to the false
                        // report, as in the null branch.
                        _app.Set_EstadoDescargaRespServPend(0);
                    }
                    _app.TablaSincronizada(_nombreTabla,false,_tablaUnica);
                    return;
                }
                // A response with properties but a null first element is treated as a failure,
                // with no module checks.
                if (result.getProperty(0)==null) {
                    _app.TablaSincronizada(_nombreTabla,false,_tablaUnica);
                    return;
                }
                // Only the first property is used as the table payload; any further properties are
                // ignored.
                SoapObject result_ = (SoapObject)result.getProperty(0);
                TablasCache.ParamsActualizarTabla arg = _app.dtCache().new ParamsActualizarTabla();
                arg.soapParams = result_;
                arg.nombreTabla = _nombreTabla;
                arg.tablaUnica = _tablaUnica;
                // Each update runs on its own thread inside a ThreadGroup named after the table.
                // The write therefore happens off the UI thread, and this method returns
                // immediately; completion is reported from that thread, not from here.
                ThreadGroup tg = new ThreadGroup("ActualizarTabla_" + _nombreTabla);
                new Thread(tg, new ActualizarTablaThread(_app, result_, _nombreTabla, _tablaUnica)).start();

            } catch (Exception e) {
                // Errors here, for example from reading settings or casting the first property to
                // SoapObject, are only logged, and no TablaSincronizada call is made for that
                // table.
                _app.Log().LogError("Error Async_datosTabla.onPostExecute [" + _nombreTabla + "].",e);
            }

        }
    }

    /**
     * Does the same download as Async_datosTabla on a caller-supplied thread, then posts the
     * result to the main looper for Hilo_ResultadoDatosTabla to handle.
     */
    public class Hilo_datosTabla implements Runnable {
        private String _nombreTabla = "";
        private Boolean _tablaUnica = false;
        private String _lastId = "";
        private ObjWsFiltrosSitios _filtros = null;
        private Date _fechaModif = null;
        private String _IdSvc = "";
        /**
         * Set once by the constructor; a null value skips the web-service call but the result is
         * still posted.
         */
        private ParamsSyncTabla params;
        public Hilo_datosTabla(ParamsSyncTabla params){
            this.params = params;
        }
        @Override
        public void run() {
            SoapObject result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Hilo_datosTabla");
                if (params!=null) {
                    _nombreTabla = params.nombreTabla;
                    _tablaUnica = params.tablaUnica;
                    _lastId = params.lastId;
                    _filtros = params.filtroSitios;
                    _fechaModif = params.FechaModif;
                    _IdSvc = params.IdSvc;
                    Thread.currentThread().setName("CleanTECWS.Hilo_datosTabla: " + _nombreTabla);
                    if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Hilo_datosTabla:run: " + _nombreTabla + "; ");
                    // Runs synchronously on whatever thread executes run(), so this Runnable must
                    // not be run on the UI thread.
                    result = ws_datosTabla(params.nombreTabla, _lastId, _filtros, _fechaModif,_IdSvc);
                }
            } catch (Exception e) {
                _app.Log().LogError("Error Hilo_datosTabla.run [" + _nombreTabla + "].", e);
            }
            // Posting to the main looper happens after the try block, so even when params is null
            // or the call throws, a Hilo_ResultadoDatosTabla with a null result and the copied (or
            // default empty) arguments is always delivered.
            Handler procMensajes = new Handler(Looper.getMainLooper());
            //Mostrar el resultado del proceso
            procMensajes.post(new Hilo_ResultadoDatosTabla(result, _nombreTabla, _tablaUnica, _lastId, _filtros, _fechaModif, _IdSvc));

        }
    }

    /**
     * Sends one task to the service in the background and, on the UI thread, reports a non-null
     * result through MensajeGuardarTarea keyed by the task's IdTarea.
     */
    public class Async_GuardarTarea extends AsyncTask<ObjWsTarea, Void, ObjWsResult> {

        private ObjWsTarea _objTar = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTarea... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTarea.");
                // A null array returns null. An empty array throws inside the try block, which
                // logs the error and leaves result null.
                if (params == null) return null;
                _objTar = params[0];
                result = ws_GuardarTarea(_objTar);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarTarea.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
            // Nothing is reported when the call failed (null result) or the parameters never
            // reached _objTar, so MensajeGuardarTarea only sees completed calls.
            if (result!=null && _objTar!=null) {
                MensajeGuardarTarea(result,_objTar.IdTarea);
            }
        }
    }

    /**
     * Saves one incident and reports the outcome with the identifying fields (task, service type,
     * incident type, number and group) that MensajeGuardarIncidencia needs.
     */
    public class Async_GuardarIncidencia extends AsyncTask<ObjWsIncidencia, Void, ObjWsResult> {

        private ObjWsIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsIncidencia... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarIncidencia.");
                if (params == null) return null;
                _objInc = params[0];
                result = ws_GuardarIncidencia(_objInc);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarIncidencia.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
            if (result!=null && _objInc!=null) {
                MensajeGuardarIncidencia(result, _objInc.IdTarea,
                        _objInc.TipoServicio, _objInc.TipoIncidencia, _objInc.NumIncidencia, _objInc.GrupoTiposIncidencias);
            }
        }
    }

    /**
     * Deletes one incident in the background. onPostExecute is empty, so the result is only
     * visible in the error log when the call throws.
     */
    public class Async_BorrarIncidencia extends AsyncTask<ObjWsIncidencia, Void, ObjWsResult> {

        private ObjWsIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsIncidencia... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarIncidencia.");
                if (params == null) return null;
                _objInc = params[0];
                result = ws_BorrarIncidencia(_objInc);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarIncidencia.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {}
    }

    /**
     * Deletes one service-report incident; as with the other delete tasks, nothing is reported
     * back after the call.
     */
    public class Async_BorrarParteServicioIncidencia extends AsyncTask<ObjWsParteServicioIncidencia, Void, ObjWsResult> {

        private ObjWsParteServicioIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioIncidencia... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioIncidencia.");
                if (params == null) return null;
                _objInc = params[0];
                result = ws_BorrarParteServicioIncidencia(_objInc);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarParteServicioIncidencia.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {}
    }

    /**
     * Saves one questionnaire answer and reports it by task, questionnaire code and question
     * number.
     */
    public class Async_GuardarRespuesta extends AsyncTask<ObjWsRespuesta, Void, ObjWsResult> {

        private ObjWsRespuesta _objRes = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsRespuesta... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarRespuesta.");
                if (params == null) return null;
                _objRes = params[0];
                result = ws_GuardarRespuesta(_objRes);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarRespuesta.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
            if (result!=null && _objRes!=null) {
                MensajeGuardarRespuesta(result, _objRes.IdTarea,
                        _objRes.CodigoCuestionario, _objRes.NumeroPregunta);
            }
        }
    }

    /**
     * Deletes a task given as an ObjTarea rather than a web-service object. The outcome is
     * reported by the task's idInterno, not by IdTarea.
     */
    public class Async_BorrarTarea extends AsyncTask<ObjTarea, Void, ObjWsResult> {

        private ObjTarea _objSvc = null;

        @Override
        protected ObjWsResult doInBackground(ObjTarea... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTarea.");
                if (params == null) return null;
                _objSvc = params[0];
                result = ws_BorrarTarea(_objSvc);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarTarea.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
            if (result!=null && _objSvc!=null) {
                MensajeBorrarTarea(result, _objSvc.idInterno);
            }
        }
    }

    /**
     * Uploads one file record and reports the result by task id and file number through
     * MensajeGuardarFichero.
     */
    public class Async_GuardarFichero extends AsyncTask<ObjWsFichero, Void, ObjWsResult> {

        private ObjWsFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsFichero... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarFichero.");
                if (params == null) return null;
                _objFl = params[0];
                result = ws_GuardarFichero(_objFl);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarFichero.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
            if (result!=null && _objFl!=null) {
                MensajeGuardarFichero(result, _objFl.IdTarea, _objFl.NumeroFichero);
            }
        }
    }

    /**
     * Deletes one file record; the result is discarded and only exceptions are logged.
     */
    public class Async_BorrarFichero extends AsyncTask<ObjWsFichero, Void, ObjWsResult> {

        private ObjWsFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsFichero... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarFichero.");
                if (params == null) return null;
                _objFl = params[0];
                result = ws_BorrarFichero(_objFl);
            } catch (Exception e) {
                _app.Log().LogError("Error ws_BorrarFichero.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {}
    }

    /**
     * Links a tag to a site. The first string is the tag id, and the second is the site id as
     * decimal text.
     */
    public class Async_Asociar_TagSitio extends AsyncTask<String, Void, String> {

        /**
         * Set only when doInBackground throws, so onPostExecute can tell a failed call from an
         * empty answer.
         */
        private boolean _error_ws = false;
        private String _idTag = "";
        private int _idSitio = 0;

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                Thread.currentThread().setName("CleanTECWS.Async_Asociar_TagSitio.");
                if (params == null) return "";
                // Fewer than two strings returns "" at once, and onPostExecute then does nothing.
                if (params.length<2) return "";
                _idTag = params[0];
                // A non-numeric site id throws NumberFormatException here; it is caught below,
                // sets _error_ws and skips the call.
                _idSitio = Integer.valueOf(params[1]);
                result = ws_Asociar_TagSitio(_idTag,_idSitio);
            } catch (Exception e) {
                _error_ws = true;
                _app.Log().LogError("Error Async_Asociar_TagSitio.doInBackground.",e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // An error or an empty answer ends the task without notifying anyone.
                if (_error_ws==true || result.equals("")) return;
                // Only the exact answer "1" counts as success and triggers
                // CodigoAsociadoTrasmitido with the tag and site. Any other text, such as "0", is
                // silently ignored.
                if (result.equals("1")) _app.envWs().CodigoAsociadoTrasmitido(_idTag,_idSitio);

            } catch (Exception e) {
                _app.Log().LogError("Error Async_Asociar_TagSitio.onPostExecute.",e);
            }
        }

    }

}
