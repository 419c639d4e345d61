/*
 * Client for the SOAP web service behind the app, built on ksoap2. It keeps a primary and a backup
 * service URL, the operation names sent to the server, and flags for which optional operations the
 * server offers. The constructor reads both URLs from the application object and, when a primary
 * URL exists, runs ComprobarMetodosWebService to set those flags; the URL setters run it again.
 * Each public entry point takes an async flag: true starts an AsyncTask, false calls the matching
 * ws_ method on the caller's thread. Parameter results are handed to dbFunctions tasks that store
 * them.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import syrador.ad.cleantec.Objetos.ObjServicio;
import org.ksoap2.serialization.SoapObject;

/**
 * One instance holds the URLs, the optional-method flags and the cached application. The inner
 * AsyncTask classes are non-static, so each task reads this instance's _app and URLs.
 */
public class CleanTECWS {

    /**
     * Namespace paired with each Metodo_ constant below, which is the operation name sent to the
     * service.
     */
    private static final String ws_namespace = "http://tempuri.org/";
    private static final String Metodo_ParametrosTerminal = "ParametrosTerminal";
    private static final String Metodo_ParametrosXmlTerminal = "ParametrosXmlTerminal";
    private static final String Metodo_InformacionSitio = "InformacionSitio";
    private static final String Metodo_Asociar_TagSitio = "Asociar_TagSitio";
    private static final String Metodo_Asociar_TagSitioTipoServicio = "Asociar_TagSitioTipoServicio";
    private static final String Metodo_Asociar_TagEmpleado = "Asociar_TagEmpleado";
    private static final String Metodo_datosTablaServicio = "datosTablaServicio";
    private static final String Metodo_datosTablaFModif = "datosTablaFModif";
    private static final String Metodo_datosTabla = "datosTabla";
    private static final String Metodo_GuardarTareaGpsEstado = "GuardarTareaGpsEstado";
    /**
     * GuardarFichero2 to GuardarFichero5 are separate operations; the _guardFich4 and _guardFich5
     * flags record whether the newer ones exist on the server.
     */
    private static final String Metodo_GuardarFichero2 = "GuardarFichero2";
    private static final String Metodo_GuardarFichero3 = "GuardarFichero3";
    private static final String Metodo_GuardarFichero4 = "GuardarFichero4";
    private static final String Metodo_GuardarFichero5 = "GuardarFichero5";
    private static final String Metodo_GuardarFichajeEmpleado = "GuardarFichajeEmpleado";
    private static final String Metodo_GuardarTarea = "GuardarTarea";
    private static final String Metodo_GuardarTareaParteServicio = "GuardarTareaParteServicio";
    private static final String Metodo_GuardarTareaProducto = "GuardarTareaProducto";
    private static final String Metodo_GuardarTareaRecurso = "GuardarTareaRecurso";
    private static final String Metodo_GuardarTareaCodigoAdicional = "GuardarTareaCodigoAdicional";
    private static final String Metodo_GuardarParteServicio = "GuardarParteServicio";
    private static final String Metodo_GuardarAlmacenTraspaso = "GuardarAlmacenTraspaso";
    private static final String Metodo_GuardarAlmacenTraspasoMovimiento = "GuardarAlmacenTraspasoMovimiento";
    private static final String Metodo_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie = "GuardarAlmacenTraspasoMovimientoLoteNumeroSerie";
    private static final String Metodo_GuardarParteTrabajo = "GuardarParteTrabajo";
    private static final String Metodo_GuardarParteTrabajoServicio = "GuardarParteTrabajoServicio";
    private static final String Metodo_GuardarParteTrabajoFichero = "GuardarParteTrabajoFichero";
    private static final String Metodo_GuardarParteTrabajoInasistencia = "GuardarParteTrabajoInasistencia";
    private static final String Metodo_GuardarParteTrabajoRespuesta = "GuardarParteTrabajoRespuesta";
    private static final String Metodo_GuardarRevisionFichaje = "GuardarRevisionFichaje";
    private static final String Metodo_GuardarRevisionFichajeRespuesta = "GuardarRevisionFichajeRespuesta";
    private static final String Metodo_GuardarEventosDispositivo = "GuardarEventosDispositivo";
    private static final String Metodo_GuardarRegistroBeaconsBluetooth = "GuardarRegistroBeaconsBluetooth";
    private static final String Metodo_GuardarEmpleadoExterno = "GuardarEmpleadoExterno";
    private static final String Metodo_GuardarParteServicioIncidencia = "GuardarParteServicioIncidencia";
    private static final String Metodo_GuardarParteServicioFichero = "GuardarParteServicioFichero";
    private static final String Metodo_GuardarParteServicioPausa = "GuardarParteServicioPausa";
    private static final String Metodo_GuardarParteServicioProducto = "GuardarParteServicioProducto";
    private static final String Metodo_GuardarParteServicioProductoLoteNumeroSerie = "GuardarParteServicioProductoLoteNumeroSerie";
    private static final String Metodo_GuardarAlmacenTraspasoParteServicio = "GuardarAlmacenTraspasoParteServicio";
    private static final String Metodo_GuardarFicheroEmpleado = "GuardarFicheroEmpleado";
    private static final String Metodo_GuardarIncidencia = "GuardarIncidencia";
    private static final String Metodo_GuardarSeguimientoIncidencia = "GuardarSeguimientoIncidencia";
    private static final String Metodo_GuardarRespuesta = "GuardarRespuesta";
    private static final String Metodo_GuardarTokenFirebase = "GuardarTokenFirebase";
    private static final String Metodo_GuardarTraspasoActivos = "GuardarTraspasoActivos";
    private static final String Metodo_GuardarTraspasoActivosLineas = "GuardarTraspasoActivosLineas";
    private static final String Metodo_GuardarSitio = "GuardarSitio";
    private static final String Metodo_GuardarSitioContacto = "GuardarSitioContacto";
    private static final String Metodo_GuardarServicio = "GuardarServicio";
    private static final String Metodo_GuardarEmpleadoHuella = "GuardarEmpleadoHuella";
    private static final String Metodo_ImeiValido = "ImeiValido";
    /**
     * The constant name and the operation name differ here: the server operation carries a _String
     * suffix.
     */
    private static final String Metodo_ObtenerTraducciones = "ObtenerTraducciones_String";
    private static final String Metodo_ActualizarPosicionTerminal = "ActualizarPosicionTerminal";
    private static final String Metodo_ActualizarPosicionTerminal2 = "ActualizarPosicionTerminal2";
    private static final String Metodo_DescargaManualFicherosServicio = "DescargaManualFicherosServicio";
    private static final String Metodo_AsignarEmpleadoServicio = "AsignarEmpleadoServicio";
    /**
     * The server operation sent for this constant is BorrarFichero3, not BorrarFichero.
     */
    private static final String Metodo_BorrarFichero = "BorrarFichero3";
    private static final String Metodo_ActualizarEstadoServicio = "ActualizarEstadoServicio";
    private static final String Metodo_BorrarTarea = "BorrarTarea";
    private static final String Metodo_BorrarTareaParteServicio = "BorrarTareaParteServicio";
    private static final String Metodo_BorrarTareaProducto = "BorrarTareaProducto";
    private static final String Metodo_BorrarTareaRecurso = "BorrarTareaRecurso";
    private static final String Metodo_BorrarTareaCodigoAdicional = "BorrarTareaCodigoAdicional";
    private static final String Metodo_BorrarParteServicioIncidencia = "BorrarParteServicioIncidencia";
    private static final String Metodo_BorrarParteServicioFichero = "BorrarParteServicioFichero";
    private static final String Metodo_BorrarParteServicioProducto = "BorrarParteServicioProducto";
    private static final String Metodo_BorrarParteServicioProductoLoteNumeroSerie = "BorrarParteServicioProductoLoteNumeroSerie";
    private static final String Metodo_BorrarAlmacenTraspasoParteServicio = "BorrarAlmacenTraspasoParteServicio";
    private static final String Metodo_BorrarAlmacenTraspasoMovimiento = "BorrarAlmacenTraspasoMovimiento";
    private static final String Metodo_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie = "BorrarAlmacenTraspasoMovimientoLoteNumeroSerie";
    private static final String Metodo_BorrarIncidencia = "BorrarIncidencia";
    private static final String Metodo_ActualizarParametroTerminal = "ActualizarParametroTerminal ";
    private static final String Metodo_EmparejarImei = "EmparejarImei";
    private static final String Metodo_DesEmparejarImei = "DesEmparejarImei";
    private static final String Metodo_HoraUtcServidor = "HoraUtcServidor";
    /**
     * EmparejarImei2 to EmparejarImei4 pair with the _emprImei2 to _emprImei4 flags, which are set
     * only when the probe finds them on the server.
     */
    private static final String Metodo_EmparejarImei2 = "EmparejarImei2";
    private static final String Metodo_EmparejarImei3 = "EmparejarImei3";
    private static final String Metodo_EmparejarImei4 = "EmparejarImei4";
    private static final String Metodo_ActualizarInfoImei = "ActualizarInfoImei";
    private static final String Metodo_SemillaToken = "SemillaToken";
    private static final String Metodo_ObtenerToken = "ObtenerToken";
    private static final String Metodo_ExisteFichajeEmpleadoMinIntervalo = "ExisteFichajeEmpleadoMinIntervalo";
    private static final String Metodo_ExisteFichajeEmpleadoPendiente = "ExisteFichajeEmpleadoPendiente";
    private static final String Metodo_ObtenerCodigoSeguimientoServicio = "ObtenerCodigoSeguimientoServicio";
    private static final String Metodo_RegitroLogServicio = "RegitroLogServicio";
    private static final String Metodo_datosTablaServiciosAsignarEmpleado = "datosTablaServiciosAsignarEmpleado";
    private static final String Metodo_AsignarServicioPendiente = "AsignarServicioPendiente";
    private static final String Metodo_datosTablaFModif_LId = "datosTablaFModif_LId";
    private static final String Metodo_datosTablaSitiosManual = "datosTablaSitiosManual";
    private static final String Metodo_MarcarServicioDatosCompletos = "MarcarServicioDatosCompletos";
    private static final String Metodo_datosTablaEmpleadosAsignarServicios = "datosTablaEmpleadosAsignarServicios";
    private static final String Metodo_MarcarParteServicioDatosCompletos = "MarcarParteServicioDatosCompletos";
    private static final String Metodo_MarcarAlmacenTraspasoDatosCompletos = "MarcarAlmacenTraspasoDatosCompletos";
    private static final String Metodo_BorrarParteTrabajoInasistencia = "BorrarParteTrabajoInasistencia";

    private static final String Metodo_BorrarParteTrabajoServicio = "BorrarParteTrabajoServicio";

    /**
     * Error number treated as an invalid token. errorToken below holds the same value 121, so a
     * test against either constant matches the same error.
     */
    private static final int NumError_TokenNoValido = 121;

    private static final int errorToken = 121;
    GsmCellLocation location;
    int lac;
    int cellid;
    /**
     * Set once in the constructor. Both getApp and the parameter methods use it to reach the
     * application object.
     */
    private Context mContext = null;
    /**
     * An empty string means no URL is set. The constructor replaces it only with a non-empty value
     * from the app, and the probe runs only when it is non-empty.
     */
    private String _url = "";
    private String _url_backup = "";
    /**
     * Public fields, starting as false, empty and zero, that callers can read directly.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    /**
     * Built once in the constructor with a fixed action string.
     */
    private Intent intentMsgWs;

    private int _lastErrNo = 0;
    private long _lastErr = 0;

    /**
     * Filled directly by the constructor or lazily by getApp. The catch blocks call _app.Log() to
     * write their log entries.
     */
    private CleanTECApp _app = null;

    // Flags for optional web service methods available on the server
    private boolean _guardFich5 = false;
    private boolean _guardFich4 = false;
    private boolean _emprImei2 = false;
    private boolean _emprImei3 = false;
    private boolean _emprImei4 = false;
    private boolean _obtnCodSeg = false;
    private boolean _regLogSvc = false;
    private boolean _erroCheckMet = false;
    private long _lastSolToken = 0;

    /**
     * Casts the application context only on first use and then reuses the cached value. It returns
     * null when both _app and mContext are null.
     */
    private CleanTECApp getApp() {
        if (_app == null && mContext != null) {
            _app = (CleanTECApp) mContext.getApplicationContext();
        }
        return _app;
    }


    /**
     * Order matters here: the application is cast first because the URLs come from it, keep-alive
     * is turned off before any request, and the method probe runs last, once _url is known. Any
     * exception along the way is logged instead of thrown, so construction always completes.
     */
    public CleanTECWS(Context context) {
        mContext = context;
        intentMsgWs = new Intent("syrador.ad.cleantec.msg_webservice");
        try {
            _app = (CleanTECApp) mContext.getApplicationContext();
            if (!_app.wsUrl().equals("")) {
                _url = _app.wsUrl();
            }
            if (!_app.wsUrlBackup().equals("")) {
                _url_backup = _app.wsUrlBackup();
            }

            // This is a JVM-wide system property. It turns off persistent HTTP connections for the
            // whole process, not just for this instance.
            System.setProperty("http.keepAlive", "false");
            if (!_url.equals("")) {
                ComprobarMetodosWebService();
            }
        } catch (Exception e) {
            _app.Log().LogError("Error Constructor CleanTECWS.", e);
        }
    }

    /**
     * A null or empty URL is ignored and the current one is kept. A new URL triggers a fresh
     * probe, so the optional-method flags describe the new server and not the old one.
     */
    public void ActualizarUrlWs(String url) {
        if (url == null) return;
        try {
            if (!url.equals("")) {
                _url = url;
                ComprobarMetodosWebService();
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ActualizarUrlWs.", e);
        }
    }

    /**
     * Same rules as ActualizarUrlWs. Setting a backup URL also re-runs the probe, even though _url
     * is unchanged.
     */
    public void ActualizarUrlWsBackup(String url_backup) {
        if (url_backup == null) return;
        try {
            if (!url_backup.equals("")) {
                _url_backup = url_backup;
                ComprobarMetodosWebService();
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ActualizarUrlWsBackup.", e);
        }
    }



    /**
     * Reports the _obtnCodSeg flag. It stays false until a probe has found
     * ObtenerCodigoSeguimientoServicio on the server.
     */
    public boolean ConMetodo_ObtenerCodigoSeguimientoServicio() {
        return _obtnCodSeg;
    }

    /**
     * With async, the reply reaches MensajeInfoSitio through onPostExecute. The synchronous branch
     * calls ws_InfoSitio, drops its result and never calls MensajeInfoSitio.
     */
    public void InformacionSitio(String codigoTag, Boolean async) {
        if (async) {
            new Async_InfoSitio().execute(codigoTag);
        } else {
            ws_InfoSitio(codigoTag);
        }
    }

    /**
     * Runs ws_InfoSitio on a background thread. onPostExecute then runs on the main thread, wraps
     * the reply in InfoSitio and passes it to MensajeInfoSitio.
     */
    public class Async_InfoSitio extends AsyncTask<String, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(String... args) {
            SoapObject res = null;
            try {
                // Names the background thread so this work can be picked out in logs and thread
                // dumps.
                Thread.currentThread().setName("CleanTECWS.Async_InfoSitio.");
                res = ws_InfoSitio(args[0]);
            } catch (Exception e) {
                // Any exception leaves res null. onPostExecute then skips the message entirely.
                _app.Log().LogError("Error Async_InfoSitio.", e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(SoapObject results) {
            if (results != null) {
                InfoSitio infoSitio = new InfoSitio(results);
                MensajeInfoSitio(infoSitio);
            }
        }
    }

    /**
     * Same async switch as InformacionSitio. The synchronous branch ignores whatever
     * ws_GuardarServicio returns.
     */
    public void GuardarServicio(ObjServicio servicio, Boolean async) {
        if (async) {
            new Async_GuardarServicio().execute(servicio);
        } else {
            ws_GuardarServicio(servicio);
        }
    }

    // region Actualizar parametros


    public void ParametrosTerminal() {
        ParametrosTerminal(true);
    }

    /**
     * The overloads fill in defaults along a chain: no argument means async true, then actFecCarg
     * true, then sumario false.
     */
    public void ParametrosTerminal(Boolean async) {
        ParametrosTerminal(async, true);
    }

    public void ParametrosTerminal(Boolean async, boolean actFecCarg) {
        ParametrosTerminal(async, actFecCarg, false);
    }

    /**
     * The sync-params flag is set before any work. It is cleared here only when an exception
     * reaches the outer catch; normal returns, including the early returns below, leave it set.
     */
    public void ParametrosTerminal(Boolean async, boolean actFecCarg, boolean sumario) {
        try {
            _app.SetSyncParams(true);
            if (async) {
                // A status notification appears only when actFecCarg is false. For example,
                // ParametrosTerminal(true, false) shows it, while ParametrosTerminal() does not.
                if (!actFecCarg) {
                    _app.LanzarNotificacionEstado(R.string.msg_actualizando_parametros);
                }
                // Both booleans travel to the task as its execute parameters, in this order.
                new Async_ParametrosTerminal().execute(actFecCarg, sumario);
            } else {
                // Only the synchronous branch calls CheckWsConnection before the request.
                CheckWsConnection();
                SoapObject result = ws_ParametrosTerminal();
                if (result != null) {
                    try {
                        // An empty reply, or a null first property, ends the call without storing
                        // anything.
                        if (result.getPropertyCount() <= 0) return;
                        if (result.getProperty(0) == null) return;
                        // The parameters are expected as a nested SoapObject in the first
                        // property. A reply of any other type fails the cast, and the inner catch
                        // logs the error.
                        SoapObject childSoap = (SoapObject) result.getProperty(0);
                        if (childSoap != null) {
                            CleanTECApp aplicacion = (CleanTECApp) mContext.getApplicationContext();
                            // confActParametros is an inner class of dbFunctions, so it is created
                            // through the instance returned by dbFunc().
                            dbFunctions.confActParametros datos = aplicacion.dbFunc().new confActParametros();
                            datos.parametros = childSoap;
                            datos.actFecCarg = actFecCarg;
                            // Even in the synchronous branch the database update runs as a
                            // separate task. This method can therefore return before the
                            // parameters are stored.
                            aplicacion.dbFunc().new ActualizarParametrosTask().execute(datos);
                        }
                    } catch (Exception e) {
                        _app.Log().LogError("Error CleanTECWS.ParametrosTerminal.", e);
                    }
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ParametrosTerminal.", e);
            _app.SetSyncParams(false);
        }
    }


    public void ParametrosXmlTerminal() {
        ParametrosXmlTerminal(true);
    }

    /**
     * Follows the same reply checks as ParametrosTerminal. It does not set the sync-params flag,
     * does not call CheckWsConnection and has no actFecCarg option. Stored data goes to
     * ActualizarParametrosXmlTask.
     */
    public void ParametrosXmlTerminal(Boolean async) {
        try {
            if (async) {
                new Async_ParametrosXmlTerminal().execute();
            } else {
                SoapObject result = ws_ParametrosXmlTerminal();
                if (result != null) {
                    try {
                        // An empty reply, or a null first property, returns without queuing any
                        // database task.
                        if (result.getPropertyCount() <= 0) return;
                        if (result.getProperty(0) == null) return;
                        SoapObject childSoap = (SoapObject) result.getProperty(0);
                        if (childSoap != null) {
                            CleanTECApp aplicacion = (CleanTECApp) mContext.getApplicationContext();
                            dbFunctions.confActParametros datos = aplicacion.dbFunc().new confActParametros();
                            datos.parametros = childSoap;
                            // The update runs as its own task, so a synchronous caller is not kept
                            // waiting for storage to finish.
                            aplicacion.dbFunc().new ActualizarParametrosXmlTask().execute(datos);
                        }
                    } catch (Exception e) {
                        _app.Log().LogError("Error CleanTECWS.ParametrosXmlTerminal.", e);
                    }
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ParametrosXmlTerminal.", e);
        }
    }

}
