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
import android.telephony.TelephonyManager;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjResult;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.SoapEnvelope;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import java.io.EOFException;
import java.util.Date;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpResponseException;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.ksoap2.serialization.MarshalBase64;
import android.os.SystemClock;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
import java.net.SocketTimeoutException;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import org.ksoap2.SoapFault;
import syrador.ad.cleantec.Objetos.ObjWsFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivosLinea;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajo;
import java.io.IOException;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsSitio;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoHuella;
import syrador.ad.cleantec.Objetos.ObjWsRevFichaje;
import syrador.ad.cleantec.Objetos.ObjWsSegIncidencia;
import android.os.Build;
import syrador.ad.cleantec.Objetos.ObjWsRevFichajeRespuesta;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import java.net.HttpURLConnection;
import java.net.URL;
import syrador.ad.cleantec.Objetos.ObjRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsSitioContacto;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsTareaGpsEstado;
import syrador.ad.cleantec.Objetos.ObjWsToken;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;
import org.ksoap2.transport.ServiceConnection;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosAsignarEmpleado;
import org.ksoap2.serialization.Marshal;
import android.os.Handler;
import android.os.Debug;
import android.os.Looper;
import java.io.BufferedInputStream;
import javax.net.ssl.SSLHandshakeException;

/**
 * One instance holds the URLs, the optional-method flags and the cached application. The inner
 * AsyncTask classes are non-static, so each task reads this instance's _app and URLs.
 */
@SuppressWarnings({"WeakerAccess", "deprecation"})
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

/*
 * Wraps two SOAP calls to a .NET-style service, GuardarServicio and InformacionSitio, and holds
 * helpers that read the GSM cell and broadcast results as Intents. Both web methods share one
 * sequence: give up early when no URL or no connectivity, build the request, add DeviceId and
 * token when the stored parameter requires them, then send with optional Basic authentication.
 * Each send gets one retry on a socket failure. ws_GuardarServicio also leaves its outcome in the
 * public fields guardado, msgWs and numError, which callers read after the call returns.
 */

    public SoapObject ws_GuardarServicio(ObjServicio objServicio) {

        guardado = false;
        msgWs = "";
        numError = 0;

        if (_url.equals(""))
            return null;
        if (!_app.CheckInternet())
            return null;

        SoapObject response = null;
        HttpTransportSE	http = null;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarServicio");

            // Overwrites Imei on the caller's object before it is serialized, so the caller sees
            // the terminal IMEI afterwards.
            objServicio.Imei = _app.ImeiTerminal();
            request.addProperty("ObjServ", objServicio);

            SoapSerializationEnvelope soapMessageEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapMessageEnvelope.dotNet = true;
            soapMessageEnvelope.setOutputSoapObject(request);
            // Maps ObjServicio to its simple class name in the tempuri namespace so the envelope
            // can serialize it as a complex type; without it the ObjServ property could not be
            // marshalled.
            soapMessageEnvelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
            // Registers marshallers so Date and float properties inside the request can be written
            // to and read from the envelope.
            new MarshalDate().register(soapMessageEnvelope);
            new MarshalFloat().register(soapMessageEnvelope);

            // When Token_Solicitado() reports true, the call waits 10 s before reading the token,
            // so the request takes the token value current after that pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            CleanTECApp appContext = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout() is in seconds and is converted to milliseconds here, e.g. 30 becomes
            // 30000.
            http = new HttpTransportSE(_url, appContext.wsTimeout()*1000);
            String SOAP_ACTION= "http://tempuri.org/GuardarServicio";

            // One retry after 10 seconds when the connection fails
            for (int i=0; i < 2; i++) {
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; otherwise the call goes out without credentials.
                    boolean agregarHd = !appContext.wsUser().equals("") && !appContext.wsPass().equals("");
                    if (agregarHd) {
                        final String info = appContext.wsUser() + ":" + appContext.wsPass();
                        String retval = "Basic " + Base64.encodeToString(info.getBytes(), 0x2);

                        final List<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("Authorization", retval));
                        http.call(SOAP_ACTION, soapMessageEnvelope, headers);
                    } else
                        http.call(SOAP_ACTION, soapMessageEnvelope);
                    break;
                } catch (SocketException e) {
                    // On the first SocketException (i = 0) the loop waits 10 s and tries again; a
                    // second one is rethrown to the outer catch. Other exceptions are never
                    // retried.
                    if (i > 0)
                        throw e;
                    Thread.sleep(1000 * 10);
                }
            }

            // Stays null if the server returned no body, and then guardado and msgWs keep their
            // reset values.
            response = (SoapObject)soapMessageEnvelope.bodyIn;
            if (response != null) {
                ObjResult oResult = new ObjResult(response);
                guardado = oResult.Guardado;
                msgWs = oResult.Mensaje;
            }

            return response;
        }
        catch (Exception exception) {
            _app.Log().LogError("Error ws_GuardarServicio.", exception);
            // Returns null if the failure came before the body was read; if ObjResult parsing
            // failed, it returns the raw body while guardado stays false.
            return response;
        }
        finally {
            // Cleanup errors are swallowed so they cannot replace the value already being
            // returned.
            if (http != null){
                try {
                    http.reset();
                    if (http.getServiceConnection() != null)
                        http.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Fills location, cellid and lac from the telephony service; a null cell location sets both
     * numbers to 0.
     */
    private void ObtenerCellId()
    {
        try{
            TelephonyManager tm =  (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A location that is not a GsmCellLocation throws here, and the exception is logged
            // while cellid and lac keep their previous values.
            location = (GsmCellLocation) tm.getCellLocation();

            if (location==null){
                cellid=0;
                lac=0;
            }
            else {
                cellid=location.getCid();
                lac=location.getLac();
            }
        }
        catch(SecurityException e) {
            _app.Log().LogError("Error ObtenerCellId.", e);
        }
        catch (Exception e) {
            _app.Log().LogError("Error ObtenerCellId.", e);
        }
    }
    /**
     * Reuses the Intent last built by MensajeInfoSitio or MensajeGuardarServicio and sends only a
     * non-empty message; called before either of them, the null Intent throws and the error is
     * only logged.
     */
    private void MensajeWebService(String msg)
    {
        if (msg == null) return;
        try{
            if (msg.equals("")) return;
            // Because the Intent is reused, the broadcast also carries every extra set by the
            // earlier builder.
            intentMsgWs.putExtra("MsgWs", msg);
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeWebService.", ex);
        }
    }

    /**
     * Broadcasts the site data as string extras on the msg_webservice action, with InfoSitio set
     * to 1 to mark the kind of payload.
     */
    private void MensajeInfoSitio (InfoSitio infoSitio)
    {
        if (infoSitio==null) return;
        try{
            intentMsgWs = new Intent("syrador.ad.cleantec.msg_webservice");
            intentMsgWs.putExtra("InfoSitio", "1");//Tipo de informacion
            intentMsgWs.putExtra("CodigoInterno", Integer.toString(infoSitio.CodigoInterno));
            intentMsgWs.putExtra("Codigo", infoSitio.Codigo);
            intentMsgWs.putExtra("Descripcion", infoSitio.Descripcion);
            intentMsgWs.putExtra("CodigoAlternativo", infoSitio.CodigoAlternativo);
            intentMsgWs.putExtra("DescripcionAlternativa", infoSitio.DescripcionAlternativa);
            intentMsgWs.putExtra("Observaciones", infoSitio.Observaciones);
            // A null gLa or gLo throws here, so nothing is broadcast and only the error is logged.
            intentMsgWs.putExtra("gLa", infoSitio.gLa.toString());
            intentMsgWs.putExtra("gLo", infoSitio.gLo.toString());
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeInfoSitio.", ex);
        }
    }

    private void MensajeGuardarServicio(ObjResult objResult, Boolean salida)
    {
        if (objResult==null) return;
        try{
            intentMsgWs = new Intent("syrador.ad.cleantec.msg_webservice");
            intentMsgWs.putExtra("GuardarServicio", "1");   //Tipo de informacion
            // Guardado travels as the text true or false, and Salida as 1 or 0.
            intentMsgWs.putExtra("Guardado", Boolean.toString(objResult.Guardado));
            intentMsgWs.putExtra("Mensaje", objResult.Mensaje);
            if (salida)
                intentMsgWs.putExtra("Salida", "1");
            else
                intentMsgWs.putExtra("Salida", "0");
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeGuardarServicio.", ex);
        }
    }

    /**
     * Unlike ws_GuardarServicio, this method does not touch guardado or msgWs and returns null on
     * any exception.
     */
    public SoapObject ws_InfoSitio(String tagSitio)
    {
        if (_url.equals(""))
            return null;
        if (!_app.CheckInternet())
            return null;

        HttpTransportSE	http = null;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "InformacionSitio");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tagSitio", tagSitio);

            // Token handling mirrors ws_GuardarServicio, but the properties are added before the
            // envelope is built, which is harmless because the envelope holds the same request
            // object.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapMessageEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapMessageEnvelope.dotNet = true;
            soapMessageEnvelope.setOutputSoapObject(request);
            new MarshalDate().register(soapMessageEnvelope);
            new MarshalFloat().register(soapMessageEnvelope);

            CleanTECApp appContext = (CleanTECApp)mContext.getApplicationContext();
            http = new HttpTransportSE(_url, appContext.wsTimeout()*1000);
            String SOAP_ACTION= "http://tempuri.org/InformacionSitio";

            // One retry after 10 seconds when the connection fails
            for (int i=0; i < 2; i++) {
                try {
                    boolean agregarHd = !appContext.wsUser().equals("") && !appContext.wsPass().equals("");
                    if (agregarHd) {
                        final String info = appContext.wsUser() + ":" + appContext.wsPass();
                        String retval = "Basic " + Base64.encodeToString(info.getBytes(), 0x2);

                        final List<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("Authorization", retval));
                        http.call(SOAP_ACTION, soapMessageEnvelope, headers);
                    } else
                        http.call(SOAP_ACTION, soapMessageEnvelope);
                    break;
                } catch (SocketException e) {
                    if (i > 0)
                        throw e;
                    Thread.sleep(1000 * 10);
                }
            }

            SoapObject response = null;
            response = (SoapObject)soapMessageEnvelope.bodyIn;
            // Falls back to getResponse() when bodyIn is empty; a fault or non-SoapObject result
            // there throws and leads to the null return below.
            if (response == null)
                response = (SoapObject)soapMessageEnvelope.getResponse();

            return response;
        }
        catch (Exception exception) {
            _app.Log().LogError("Error ws_InfoSitio.", exception);
            return null;
        }
        finally {
            if (http != null){
                try {
                    http.reset();
                    if (http.getServiceConnection() != null)
                        http.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }
    }
    
    
    /**
     * Returns the ParametrosTerminal response body, or null when there is no URL, no connectivity,
     * or any exception. Non-empty URLs from the app overwrite the stored ones first, so a change
     * applies to this call and stays in the fields for later calls.
     */
    private SoapObject ws_ParametrosTerminal() {
        SoapObject bodyRet = null;
        HttpTransportSE transport = null;
        try {
            String urlChange = _app.GetUrlWsChange();
            if (!urlChange.equals("")) {
                _url = urlChange;
            }
            String urlBackupChange = _app.GetUrlWsBackupChange();
            if (!urlBackupChange.equals("")) {
                _url_backup = urlBackupChange;
            }
            // Checked after the override, so an app-supplied URL can fill an empty field.
            if (_url.equals("")) {
                return null;
            }
            if (!_app.CheckInternet()) {
                return null;
            }
            
            String _urlB = "";
            if (!_url_backup.equals("")) {
                _urlB = _url_backup;
            }
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "ParametrosTerminal";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());

            // When this parameter is true, DeviceId and token are sent along with Imei; if
            // Token_Solicitado returns true, the call first waits 10 s before reading the token.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true) {
                if (Token_Solicitado() == true) {
                    Thread.sleep(10 * 1000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 serialize the request in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Registers date and float (de)serializers, which the plain envelope lacks.
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            new MarshalFloat().register(envelope);

            // wsTimeout is in seconds and is turned into milliseconds here: 30 becomes a 30000 ms
            // transport timeout.
            transport = new HttpTransportSE(_url, (((CleanTECApp) mContext.getApplicationContext()).wsTimeout() * 1000));
            String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

            // Un único reintento, tras 10 s, si la conexión falla
            for (int ia = 0; ia < 2; ia++) {
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; if either is empty, the call goes out without credentials.
                    if (((CleanTECApp) mContext.getApplicationContext()).wsUser().equals("")) {
                        transport.call(SOAP_ACTION, envelope);
                    } else {
                        if (((CleanTECApp) mContext.getApplicationContext()).wsPass().equals("")) {
                            transport.call(SOAP_ACTION, envelope);
                        } else {
                            String creds = ((CleanTECApp) mContext.getApplicationContext()).wsUser() + ":" + ((CleanTECApp) mContext.getApplicationContext()).wsPass();
                            List headerList = new ArrayList();
                            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
                            transport.call(SOAP_ACTION, envelope, headerList);
                        }
                    }
                    // Leaves the loop on success, so the second attempt never runs.
                    break;
                } catch (SocketException se) {
                    // Trace: a first SocketException (ia = 0) waits 10 s and loops; a second one
                    // (ia = 1) is rethrown to the outer catch, which logs it and returns null.
                    // Other exceptions, such as SOAP faults, are never retried. The worst case is
                    // therefore about two timeouts plus 10 s, plus 10 s more if a token wait
                    // happened.
                    if (ia > 0) {
                        throw se;
                    }
                    Thread.sleep(10 * 1000);
                }
            }
            // Prefers bodyIn and falls back to getResponse when it is null; a response that is not
            // a SoapObject throws ClassCastException, which the catch below turns into null.
            bodyRet = (SoapObject) envelope.bodyIn;
            if (bodyRet == null) {
                Object resultsRequestSOAP = envelope.getResponse();
                if (resultsRequestSOAP != null) {
                    bodyRet = (SoapObject) resultsRequestSOAP;
                }
            }
        } catch (Exception e) {
            bodyRet = null;
            _app.Log().LogError("Error ws_ParametrosTerminal.", e);
        } finally {
            // Runs on every exit, including the early returns, where transport is still null;
            // cleanup errors are swallowed so they cannot replace the result.
            try {
                if (transport != null) {
                    transport.reset();
                    if (transport.getServiceConnection() != null) {
                        transport.getServiceConnection().disconnect();
                    }
                    transport = null;
                }
            } catch (Exception ex) {

            }
        }
        return bodyRet;
    }

    /**
     * Same flow and result rules as ws_ParametrosTerminal, but it does not refresh URLs from the
     * app, so it uses _url as currently stored.
     */
    public SoapObject ws_ParametrosXmlTerminal() {
        SoapObject bodyRet = null;
        HttpTransportSE transport = null;
        try {
            if (_url.equals("")) {
                return null;
            }
            if (_app.CheckInternet() == false) {
                return null;
            }
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = "ParametrosXmlTerminal";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true) {
                if (Token_Solicitado() == true) {
                    Thread.sleep(10 * 1000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(envelope);
            new MarshalFloat().register(envelope);

            transport = new HttpTransportSE(_url, (((CleanTECApp) mContext.getApplicationContext()).wsTimeout() * 1000));
            String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

            // Un único reintento, tras 10 s, si la conexión falla
            for (int ia = 0; ia < 2; ia++) {
                try {
                    if (((CleanTECApp) mContext.getApplicationContext()).wsUser().equals("")) {
                        transport.call(SOAP_ACTION, envelope);
                    } else {
                        if (((CleanTECApp) mContext.getApplicationContext()).wsPass().equals("")) {
                            transport.call(SOAP_ACTION, envelope);
                        } else {
                            String creds = ((CleanTECApp) mContext.getApplicationContext()).wsUser() + ":" + ((CleanTECApp) mContext.getApplicationContext()).wsPass();
                            List headerList = new ArrayList();
                            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
                            transport.call(SOAP_ACTION, envelope, headerList);
                        }
                    }
                    break;
                } catch (SocketException se) {
                    if (ia > 0) {
                        throw se;
                    }
                    Thread.sleep(10 * 1000);
                }
            }
            bodyRet = (SoapObject) envelope.bodyIn;
            if (bodyRet == null) {
                Object resultsRequestSOAP = envelope.getResponse();
                if (resultsRequestSOAP != null) {
                    bodyRet = (SoapObject) resultsRequestSOAP;

                }
            }

        } catch (Exception e) {
            bodyRet = null;
            _app.Log().LogError("Error ws_ParametrosXmlTerminal.", e);
        } finally {
            try {
                if (transport != null) {
                    transport.reset();
                    if (transport.getServiceConnection() != null) {
                        transport.getServiceConnection().disconnect();
                    }
                    transport = null;
                }
            } catch (Exception ex) {

            }
        }
        return bodyRet;
    }

/*
 * Calls SOAP 1.1 web methods that return terminal parameters for this device's IMEI, and starts an
 * IMEI check either in the background or on the calling thread. Each web call follows the same
 * path: it returns null when there is no URL or no connectivity, builds the request, and may add
 * DeviceId and token. It then registers date and float marshalling and calls the server, retrying
 * once on a socket failure. The endpoint is kept in the shared _url field, and
 * ws_ParametrosTerminal refreshes it from the app before calling, so ws_ParametrosXmlTerminal uses
 * whatever value was last stored there. Any error is logged and the method returns null.
 */

    
    /**
     * Defaults to running in the background and not forced.
     */
    public void ImeiValido() {
        ImeiValido(true);
    }

    public void ImeiValido(Boolean EnSegundoPlano) {
        ImeiValido(EnSegundoPlano, false);
    }
    /**
     * Does nothing when _url is null or empty; null is tested first so the equals call cannot
     * throw.
     */
    public void ImeiValido(Boolean EnSegundoPlano, boolean force) {
        try {
            if (_url == null) {
                return;
            }
            if (_url.equals("")) {
                return;
            }
            // In background mode, force is handed to Async_ImeiValido and this method returns at
            // once. Otherwise ws_ImeiValido runs on the calling thread, and its failures are
            // logged under their own message. A null EnSegundoPlano throws during unboxing and is
            // caught by the outer handler.
            if (EnSegundoPlano) {
                new Async_ImeiValido().execute(force);
            } else {
                try {
                    ws_ImeiValido();
                } catch (Exception ex) {
                    _app.Log().LogError("Error ImeiValido.", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ImeiValido.", ex);
        }
    }

/*
 * Calls a SOAP web service and starts table synchronization with it. ws_ImeiValido builds an
 * ImeiValido request with the terminal IMEI and sometimes a device id and token. It sends the
 * request with optional Basic authentication and one retry on network errors, then maps the reply
 * to "1", "0" or "". The datosTabla overloads fill in defaults until the full version runs. That
 * version either packs the arguments into a ParamsSyncTabla for an AsyncTask or plain thread, or
 * calls ws_datosTabla on the caller's thread.
 */


    /**
     * Returns "1" when the service answers true, "0" when it answers false, and "" in every other
     * case. Those cases are an empty URL, no internet, an unknown reply, or any exception, which
     * is logged rather than thrown.
     */
    public String ws_ImeiValido() throws Exception
    {
        // Verificamos que el IMEI esté permitido
        String result = "";

        HttpTransportSE ht = null;
        try {
            // VALIDACIONES
            if (_url.equals(""))
                return "";

            if (!_app.CheckInternet())
                return "";


            // preparacion...
            final String SOAP_ACTION = "http://tempuri.org/ImeiValido";

            SoapObject modelo = new SoapObject("http://tempuri.org/", "ImeiValido");

            modelo.addProperty("Imei", _app.ImeiTerminal());

            // Token obligatorio para el WS
            boolean ws_wstoken= getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio);
            // When the Term_TokenObligatorio parameter is set, DeviceId and token are sent too. If
            // Token_Solicitado() reports true, the method waits 10 seconds before reading the
            // app's token.
            if (ws_wstoken == true)
            {
                if (this.Token_Solicitado())
                    Thread.sleep(10 * 1000);
                modelo.addProperty("DeviceId", _app.GetDeviceId());
                modelo.addProperty("token", getApp().get_ws_Token());
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Marks the envelope for a .NET-style service, matching the tempuri.org namespace used
            // for the action and request.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(modelo);
            // Lets the envelope map ObjServicio elements in the tempuri.org namespace, keyed by
            // the class's simple name.
            envelope.addMapping("http://tempuri.org/",ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            final String URL_CONEXION = _url;

            CleanTECApp appContext = ((CleanTECApp) mContext.getApplicationContext());
            // The app setting is in seconds and the transport takes milliseconds, so a setting of
            // 30 becomes 30000.
            ht = new HttpTransportSE(URL_CONEXION, appContext.wsTimeout()*1000);
            // Inicializar variables
            boolean ok = true;
            // Counts failed attempts; the loop stops after a success or once i passes 1.
            int i = 0;
            do {// Reintentos
                ok = true;
                try {
                    // Seguridad http
                    if (appContext.wsUser().equals("") || appContext.wsPass().equals("")) {
                        try {
                            ht.call(SOAP_ACTION, envelope);
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        String userPassword = appContext.wsUser() + ":" + appContext.wsPass();

                        List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
                        // Basic authentication header: "user:pass" is Base64-encoded with NO_WRAP
                        // so no line break ends up inside the header value.
                        headerList.add(new org.ksoap2.HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP)));
                        ht.call(SOAP_ACTION, envelope, headerList);
                    }

                    ok = true;
                } catch (SocketException se) {
                    // The first SocketException sets i to 1, sleeps 10 seconds and retries once. A
                    // second one sets i to 2 and is rethrown, so the outer catch logs it and "" is
                    // returned. Other exception types skip the retry and go straight to the outer
                    // catch.
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw se;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                } catch (EOFException eofe) {
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw eofe;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                } catch (HttpResponseException hre) {
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw hre;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
            } while ((ok == false) && (i <= 1));
            // GUARDO EL OBJETO
            SoapPrimitive sopa = (SoapPrimitive) envelope.getResponse();

            // VALIDO LA RESPUESTA
            if (sopa != null) {
                // The reply is compared as text, so any value other than exactly "true" or "false"
                // leaves result at "".
                if (sopa.toString().equals("true")) { // IMEI ok!...
                    result = "1";
                } else if (sopa.toString().equals("false")) {
                    result = "0";
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_ImeiValido.",ex);
        }  finally {
            // Always resets the transport and drops any open connection, even after an early
            // return or an error. Exceptions during this cleanup are ignored.
            if (ht!=null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }

        return result;
    }




    /**
     * Carries one table's sync arguments to the background task or thread in a single object.
     */
    private class ParamsSyncTabla {
        public String nombreTabla= "";
        public Boolean tablaUnica= false;
        public String lastId= "";
        public ObjWsFiltrosSitios filtroSitios= null;

        /**
         * Stays null and IdSvc stays "" unless the caller supplies non-null values.
         */
        public java.util.Date FechaModif= null;
        public String IdSvc= "";
    }

    public void datosTabla(String nombreTabla)
    {
        datosTabla(nombreTabla, true); // default online
    }

    public void datosTabla(String nombreTabla, Boolean online)
    {
        // Always passes true for online and false for tablaUnica.
        datosTabla(nombreTabla, true, false);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica)
    {
        datosTabla(nombreTabla, online, tablaUnica, "");
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, null);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, filtroSitios, null);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, filtroSitios, FechaModif, "");
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif, String IdSvc) {
        // Defaults async to true, so the online path uses an AsyncTask.
        datosTabla(nombreTabla,online,tablaUnica,lastId,filtroSitios,FechaModif,IdSvc,true);
    }

    /**
     * @param nombreTabla  La tabla a procesar
     * @param online true para sincronizar en segundo plano
     * @param tablaUnica force False cuando es parte de un conjunto
     * @param lastId id del ultimo registro procesado puede ser vacio
     * @param filtroSitios debe ser null si no queremos filtrar los sitios
     * @param async true para usar AsyncTask, false para usar un hilo
     */
    public void datosTabla(final String nombreTabla, final Boolean online, final Boolean tablaUnica, final String lastId, final ObjWsFiltrosSitios filtroSitios, final java.util.Date FechaModif, final String IdSvc, final Boolean async)
    {
        try
        {
            // online is a Boolean, so a null value throws NullPointerException on unboxing. The
            // outer catch then logs it and marks the table as not synchronized.
            if (online==true)
            {
                // Invoco la tabla solo cuando estoy online

                ParamsSyncTabla paramTabla= new ParamsSyncTabla();
                paramTabla.nombreTabla= nombreTabla;
                paramTabla.tablaUnica= tablaUnica;
                paramTabla.lastId= lastId;
                paramTabla.filtroSitios= filtroSitios;

                if (FechaModif!=null)
                    paramTabla.FechaModif= FechaModif;
                if (IdSvc!=null)
                    paramTabla.IdSvc= IdSvc;


                // true runs an Async_datosTabla task and false a Hilo_datosTabla on a new Thread;
                // either way this method returns before the sync finishes.
                if (async==true) {
                    new Async_datosTabla().execute(paramTabla);
                } else { // Es for hilo
                    new Thread(new Hilo_datosTabla(paramTabla)).start();
                }
            }
            else
            {// Modo Offline
                try
                {
                    // The offline path runs the request on the caller's thread, does not pass
                    // IdSvc to it, and hands the answer on as Hilo_datosTabla does.
                    new Hilo_ResultadoDatosTabla(this.ws_datosTabla(nombreTabla, lastId, filtroSitios, FechaModif),
                            nombreTabla, tablaUnica, lastId, filtroSitios, FechaModif, IdSvc).run();
                }
                catch (Exception ex) {
                    // enganchar el error y notificar al usuario
                    _app.Log().LogError("Error datosTabla.", ex);
                }
            }
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error CleanTECWS.datosTabla.", ex);
            // Tells the app this table failed to sync, passing tablaUnica so the app can tell a
            // single table from one in a set.
            _app.TablaSincronizada(nombreTabla, false, tablaUnica);
        }
    }




    private SoapObject ws_datosTabla(String nombreTabla, String lastId, ObjWsFiltrosSitios filtroSitios) {
        // Fills in a null modification date and goes on to the next overload.
        return this.ws_datosTabla(nombreTabla, lastId, filtroSitios, null);
    }

    private SoapObject ws_datosTabla(String nombreTabla, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif) {
        // Adds an empty IdSvc and delegates to the five-argument version, which does the actual
        // request.
        return this.ws_datosTabla(nombreTabla, lastId, filtroSitios, FechaModif, "");
    }

/*
 * Downloads one table's rows from a SOAP web service and returns the parsed response body, or null
 * when the download is skipped or fails. The method first decides whether the call may run at all.
 * It then picks an incremental cut-off for each table: a stored last-load date and a last id, both
 * read from the application object, with some tables gated by terminal parameters and some moved
 * back one day. Those values, a manual site filter, a caller load date or a service id then choose
 * which service operation is called and which fields it carries. The call goes through a ksoap2
 * HTTP transport with optional basic authentication and token fields, and is retried once after a
 * 10-second pause on communication errors. The transport and the temporary response file are
 * released in a finally block.
 */

    // DATOS TABLA
    private SoapObject ws_datosTabla(String tabla, String lastId, ObjWsFiltrosSitios objWsFiltrosSitios, Date fechaCarga, String IdServicio){

        // Returns the response body as a SoapObject, or null on any early exit or caught
        // exception. Callers must treat null as "nothing downloaded".
        SoapObject request = null;
        SoapObject respuesta = null;

        CleanTECApp app = null;
        File fichTemporal = null;

        // Declared outside the try so the finally block can reset and disconnect whatever
        // transport was created.
        HttpTransportSE transporte = null;
        // Kept outside the retry loop so the error log in the catch can report which attempt
        // failed: 0 for the first call, 1 for the retry.
        int i = 0;

        try {

            // An empty URL or table name skips the call. A null table name throws here instead,
            // and the outer catch logs it and the method returns null.
            if (_url.equals("") || tabla.equals(""))
                return null;

            if( !_app.CheckInternet() )
                return null;

            // Same application type as _app, but obtained through the context. Load dates, cache
            // dir, timeout and credentials are read through this reference.
            app = (CleanTECApp) mContext.getApplicationContext();
            _app.Log().LogDebug(" " + "ws_datosTabla: " + tabla + "; lastId: " + lastId);

            // The else below binds to the inner table-name test, not to the null check. With
            // filters, only the listed DescargaManual_ tables go on, and only when
            // Term_DescargaSitiosManual is on. Any other table with filters returns null. Without
            // filters, every table goes on.
            if( objWsFiltrosSitios != null )
                if( tabla.equals("DescargaManual_Sitios") || tabla.equals("DescargaManual_Sitios_Cuenta") ||
                        tabla.equals("DescargaManual_Sitios_Codigos") || tabla.equals("DescargaManual_Sitios_Padres") ||
                        tabla.equals("DescargaManual_Sitios_Ambitos") || tabla.equals("DescargaManual_Sitios_Ficheros") ||
                        tabla.equals("DescargaManual_Sitios_PlagasAux") ) {
                        if( !app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_DescargaSitiosManual) ){
                            System.gc();
                            return null;
                        }
            } else {
                System.gc();
                return null;
            }


        // The temporary file is created in the app cache dir and named after the table. It is
        // handed to every transport call as the response output file and deleted after success and
        // again in finally.
        fichTemporal = File.createTempFile(tabla, ".xml", app.getCacheDir());
        boolean incluirFechaModif = false;
        boolean incluirLastId = false;
        boolean debugActivo = false;
        String nombreTabla = tabla;

        // The FechaVacia date serves as the "no date" marker throughout. Any table not matched
        // below keeps it, so incluirFechaModif stays false and only lastId can make the request
        // incremental.
        Date fechaModif = new FechaVacia().getDate();
        // Lower-casing with a fixed locale keeps these comparisons independent of the device
        // locale. The four file tables each read their own stored date and last id.
        if( nombreTabla.toLowerCase(Locale.FRANCE).equals("tiposservicios_ficheros") || nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ficheros")
                || nombreTabla.toLowerCase(Locale.FRANCE).equals("tipossitios_ficheros")|| nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_ficheros")){

            if (nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_ficheros")  ) {
                fechaModif = app.getFechaCargEmpleadosFicheros();
                // A stored date different from the marker is sent as fechaModif. Otherwise the
                // marker is kept and no date filter is sent.
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                // A lastId passed by the caller always wins. The stored one is only used when the
                // argument is empty. A null lastId throws here and ends in the outer catch.
                if (lastId.equals(""))
                    lastId = _app.getLastIdEmpleadosFicheros();

                // The formatter is used only for the debug line below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("empleados_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("tipossitios_ficheros")) {
                fechaModif = app.getFechaCargTiposSitiosFicheros();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTiposSitiosFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tipossitios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ficheros")) {
                // For sitios_ficheros the stored date is only used when Term_CargarSitiosModif is
                // on. When it is off, the date stays empty but the stored last id still applies.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosFicheros();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else {
                fechaModif = app.getFechaCargTipServFicheros();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTipServFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tiposservicios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }

            // Las tablas de ficheros activan la depuración del transporte
            debugActivo = true;

        }else{

            if (nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_huellas") ||
                    nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_huellas_tipo2")) {
                // Both fingerprint tables share one stored load date and one stored last id, so
                // they always advance together.
                fechaModif = app.getFechaCargEmplHuellas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                }else {
                    fechaModif = new FechaVacia().getDate();

                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdEmplHuellas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("empleados_huellas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios")) {
                // With Term_CargarSitiosModif off, fechaModif remains the marker, the check below
                // fails, and the table downloads without a date filter.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva){
                    fechaModif = app.getFechaCargSitios();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitios();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ambitos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva){
                    fechaModif = app.getFechaCargSitios();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    // The cut-off is moved back one calendar day so that the overlap re-fetches
                    // rows changed around the last load. Example: a stored load at day 15, 10:00
                    // is sent as day 14, 10:00.
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosAmbitos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos_ambitos")) {
                // Product scope and lot/serial tables are gated by Term_CargarProductos rather
                // than the sites parameter, and they also go back one day.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos);
                if (bActiva) {
                    fechaModif = app.getFechaCargProductosAmbitos();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();
                if (lastId.equals(""))
                    lastId = _app.getLastIdProductosAmbitos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("productos_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos_lotesnumerosserie")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos);
                if (bActiva) {
                    fechaModif = app.getFechaCargProductosLotesNumerosSerie();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();
                if (lastId.equals(""))
                    lastId = _app.getLastIdProductosLotesNumerosSerie();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("productos_lotesnumerosserie: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_opciones")) {
                // The three questionnaire tables are gated by Term_CargarPreguntasModif and step
                // back one day like the site scopes.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestOpciones();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdCuestOpciones();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_opciones: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_preguntas")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestPreguntas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.get_lastId_CuestPreguntas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_preguntas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_visibilidad")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestVisibilidad();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.get_lastId_CuestVisibilidad();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_visibilidad: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("incidencias")) {
                // Incidencias uses only a last id. Its fechaModif stays the marker, which is still
                // sent when the lastId variant is chosen.
                if (lastId.equals(""))
                    lastId = _app.get_lastId_Incidencias();

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("listasproductos_lineas")) {
                // Product list lines, clients, service group lines, products and service types are
                // not gated by any parameter. Their stored date is used whenever it is not the
                // marker.
                fechaModif = app.getFechaCargListasProductosLineas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdListasProductosLineas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("listasproductos_lineas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contratos")) {
                // For contracts, contacts and contact scopes the stored date is read only when
                // Term_CargarSitiosModif is on. Otherwise the date filter is simply omitted.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContratos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContratos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contratos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);


            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contactos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContactos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContactos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contactos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contactos_ambitos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContactosAmbitos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContactosAmbitos();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contactos_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("clientes")) {
                fechaModif = app.getFechaCargClientes();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdClientes();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("clientes: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("gruposservicioslin")) {
                fechaModif = app.getFechaCargGruposServiciosLin();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdGruposServiciosLin();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("gruposservicioslin: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos")) {
                    fechaModif = app.getFechaCargProductos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();

                    if (lastId.equals(""))
                        lastId = _app.getLastIdProductos();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    _app.Log().LogDebug("productos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("tiposservicios")) {
                fechaModif = app.getFechaCargTiposServicios();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTiposServicios();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tiposservicios: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_plagasaux")) {
                // Pest auxiliary data combines both rules: it is gated by Term_CargarSitiosModif
                // and stepped back one day.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosPlagasAux();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(fechaModif);
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        fechaModif = c.getTime();
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosPlagasAux();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_plagasaux: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);
            }

        }

        // Any non-empty last id, whether from the caller or the stored value, switches the request
        // to the date-plus-id operation.
        if( !lastId.equals("") )
            incluirLastId = true;

        // The operation name is chosen by precedence: manual filters, then a last id, then a
        // stored date. Without either of those, a non-empty caller fechaCarga and then a service
        // id can each replace the plain datosTabla name.
        if( objWsFiltrosSitios != null )
            request = new SoapObject("http://tempuri.org/",
                "datosTablaSitiosManual");
        else
            if( incluirLastId )
                request = new SoapObject("http://tempuri.org/",
                    "datosTablaFModif_LId");
            else {
                if( !incluirFechaModif ) {
                    request = new SoapObject("http://tempuri.org/",
                        "datosTabla");

                    if( fechaCarga != null )
                        if( !fechaCarga.equals(new FechaVacia().getDate()) )
                            request = new SoapObject("http://tempuri.org/",
                                "datosTablaFModif");

                    // A service id qualifies when it is longer than 10 characters and contains '-'
                    // after the first position. Example: "12345678-abc" has length 12 and '-' at
                    // index 8, so it qualifies. A value starting with '-' does not.
                    if( IdServicio != null )
                        if( IdServicio.length() > 10 )
                            if( IdServicio.indexOf("-") > 0 )
                                request = new SoapObject("http://tempuri.org/",
                                    "datosTablaServicio");
                } else
                    request = new SoapObject("http://tempuri.org/",
                        "datosTablaFModif");
            }

            // ksoap2 writes properties in the order they are added, so Imei and nombreTabla always
            // come first.
            request.addProperty("Imei", _app.ImeiTerminal());

            // The manual download prefix is removed in either casing before being sent. Example:
            // "DescargaManual_Sitios_Cuenta" is sent as "Sitios_Cuenta".
            if( objWsFiltrosSitios != null )
                request.addProperty("nombreTabla", tabla.replace("DescargaManual_", "").replace("descargamanual_","") );
            else
                request.addProperty("nombreTabla", tabla );

            // Default action for the plain full download, used when none of the branches below
            // applies.
            String SOAPACTION = "http://tempuri.org/datosTabla";

            // The SOAP action and extra fields follow their own precedence. When fechaCarga is
            // non-null, the service id is not examined here even if that date is the empty marker.
            if( objWsFiltrosSitios != null ) {
                request.addProperty("filtros", objWsFiltrosSitios);
                SOAPACTION = "http://tempuri.org/datosTablaSitiosManual";
            } else
                if( incluirLastId){
                    // In the last-id variant the date is always sent, even when it is still the
                    // marker, because this operation takes both fields.
                    request.addProperty("fechaModif", _app.ConvertHoraWS(fechaModif));
                    request.addProperty("lastId", lastId);
                    SOAPACTION = "http://tempuri.org/datosTablaFModif_LId";
                } else
                    if ( incluirFechaModif ) {
                        request.addProperty("fechaModif", _app.ConvertHoraWS(fechaModif));
                        SOAPACTION = "http://tempuri.org/datosTablaFModif";
                    } else
                        if (fechaCarga != null) {
                            if (!fechaCarga.equals(new FechaVacia().getDate())) {
                                request.addProperty("fechaModif", _app.ConvertHoraWS(fechaCarga));
                                SOAPACTION = "http://tempuri.org/datosTablaFModif";
                            }
                        } else
                            if( IdServicio != null ) {
                                if( IdServicio.length() > 10 )
                                    if( IdServicio.indexOf("-") > 0 ) {
                                        request.addProperty("IdSvc", IdServicio);
                                        SOAPACTION = "http://tempuri.org/datosTablaServicio";
                                    }
                            }

            // When tokens are mandatory, the device id and current token are appended. If
            // Token_Solicitado() reports true, the method waits 10 seconds before reading the
            // token.
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                if (Token_Solicitado())
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Enables the ksoap2 serialization style expected by .NET services.
            envelope.dotNet = true;

            // Maps the filter object to the FiltrosSitios type so it serializes as a structured
            // parameter.
            if( objWsFiltrosSitios != null )
                envelope.addMapping("http://tempuri.org/", "FiltrosSitios", ObjWsFiltrosSitios.ObjWsFiltrosSitios_CLASS);   // mapeo

            envelope.setOutputSoapObject(request);

            // Registers marshallers so Date, float and byte array values in the request can be
            // serialized.
            new MarshalDate().register(envelope);	// serialización
            new MarshalFloat().register(envelope);
            new MarshalBase64().register(envelope);

            // The configured timeout is in seconds and the transport takes milliseconds. Example:
            // 30 becomes 30000.
            transporte = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // Only the file tables turn on transport debug, which makes ksoap2 keep the request
            // and response dumps.
            if( debugActivo )
                transporte.debug = true;

            // With bug reporting on, earlier marker rows (Tabla starting with ' -- ') are removed
            // first, so at most one marker exists at a time. Example: table "Clientes" writes the
            // row ' -- clientes' with NumRegistros -1.
            if( _app.BugReport() ) {
                _app.dbHelp().ExecuteNonQuery(" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
                String sql = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- " + tabla.toLowerCase(Locale.FRANCE) + "', -1, NULL, DateTime('now') ) ";
                _app.dbHelp().ExecuteNonQuery(sql);
            }

        // DOS INTENTOS: ante un error de comunicación se espera y se reintenta una vez
        for (i = 0; i < 2; ++i )
                try {
                    // Creamos el header de cabecera para la autentificación
                    String username = app.wsUser();

                    // Basic authentication is only sent when both user and password are non-empty.
                    // Otherwise the call carries no extra headers.
                    if (!username.equals("") && !app.wsPass().equals("")) {
                        String state = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        // NO_WRAP keeps the Base64 text on one line, as an HTTP header value
                        // requires.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(state.getBytes(), Base64.NO_WRAP)));
                        transporte.call(SOAPACTION, envelope, headerList, fichTemporal);
                    } else
                        transporte.call(SOAPACTION, envelope, null, fichTemporal);
                    // A successful call leaves the loop so the retry is never attempted.
                    break;
                } catch (SocketException | EOFException | HttpResponseException e3) {
                    // A second communication failure is rethrown to the outer catch. Other
                    // exception types never reach this handler and end the method at once.
                    if( i > 0 )
                        throw e3;

                    System.gc();
                    // Waits 10 seconds before the single retry.
                    Thread.sleep(10000);

                    // The retry gets a fresh envelope built exactly like the first one, with the
                    // same request, mapping and marshallers. Both setups must be changed together.
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;

                   if( objWsFiltrosSitios != null )
                       envelope.addMapping("http://tempuri.org/", "FiltrosSitios", ObjWsFiltrosSitios.ObjWsFiltrosSitios_CLASS);   // mapeo

                    envelope.setOutputSoapObject(request);

                    new MarshalDate().register(envelope);	// serialización
                    new MarshalFloat().register(envelope);
                    new MarshalBase64().register(envelope);
                }

            _app.Log().LogDebug(" ws_datosTabla (getResponse): " + tabla);
            // bodyIn holds the parsed body. getResponse is the fallback when it is null. A fault
            // body is not a SoapObject, so the cast throws, the outer catch logs it and null is
            // returned.
            respuesta = (SoapObject) envelope.bodyIn;
            if( respuesta == null )
                respuesta = (SoapObject) envelope.getResponse();

            if( respuesta != null )
                _app.Log().LogDebug(" ws_datosTabla (OK): " + tabla);

            // The response file is removed on success. The finally block repeats the check for the
            // failure paths.
            if( fichTemporal != null )
                if( fichTemporal.exists() )
                    fichTemporal.delete();

    } catch (Exception e) {
        // The log carries the table, the attempt index and the last id used, so a failed
        // incremental download can be traced.
        _app.Log().LogError("Error ws_datosTabla [" + tabla + "](" + String.valueOf(i) + "){" + lastId + "}.", e);
    } finally {
        // Cleanup errors are swallowed so they cannot replace the result or the already logged
        // error.
        if( transporte != null ) {
            try {
                transporte.reset();
                if( transporte.getServiceConnection() != null )
                    transporte.getServiceConnection().disconnect();
            } catch (Exception e) {}
        }
        if( fichTemporal != null ) {
            try {
                if( fichTemporal.exists() )
                    fichTemporal.delete();
            } catch (Exception e) {}
        }
        System.gc();
    }

        // Null unless the call completed and a body was read.
        return respuesta;
    }

/*
 * Sends task and incident records to a SOAP web service and turns each reply into an ObjWsResult.
 * Public wrappers start an AsyncTask whose background thread calls the blocking ws_ method. Every
 * ws_ method follows the same sequence: reset the shared status fields, stop early if there is no
 * URL or no connection, build the request, optionally attach the device id and token, call the
 * service with one retry on socket failure, then copy the reply into guardado, msgWs and numError.
 * Instances share those status fields, so they describe only the most recent ws_ call.
 */
/**
 * Holds the endpoint, the application context and the outcome of the last call; all network work
 * goes through the ws_ methods.
 */

    /**
     * Runs ws_GuardarTarea off the calling thread; an exception thrown while starting the task is
     * logged and not rethrown.
     */
    public void GuardarTarea(ObjWsTarea obj) {
        try {
            new Async_GuardarTarea().execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarTarea.", ex);
        }
    }

    /**
     * Passes a non-null result and the mantenimiento value to envWs().ResultadoGuardarTarea; a
     * null result, which ws_GuardarTarea returns for skipped calls, is dropped silently.
     */
    private void MensajeGuardarTarea(ObjWsResult resultado, int mantenimiento) {
        try {
            if (resultado == null) {return;}
            _app.envWs().ResultadoGuardarTarea(resultado, mantenimiento);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarTarea.", ex);
        }
    }

    /**
     * Blocking call that must not run on the UI thread, since it waits on the network and may
     * sleep twice for 10 seconds. It returns null when skipped or when there is no reply body, the
     * parsed result otherwise, and a synthetic result with code 1998 after a timeout or 1999 after
     * any other failure.
     */
    public ObjWsResult ws_GuardarTarea(ObjWsTarea obj) {
        final String NombreMetodo="GuardarTarea";

        // Set here so the timeout log has a start time even if the failure happens before the
        // request is sent.
        long Inicio = SystemClock.elapsedRealtime();
        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;
            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            // Pause applied when Token_Solicitado() reports true, before the token is read.
            int sleepTimeOut = 10000;
            if (_url.equals("")) { return resul; }

            if (!_app.CheckInternet()) {
                return resul;
            }
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The caller's Imei is overwritten with the terminal's value before the object is
            // serialized, so the caller's object is changed too.
            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjTar", obj);

            // The DeviceId and token properties are sent only when the Term_TokenObligatorio
            // parameter is true. get_ws_Token is read after the optional pause, so whatever value
            // it holds at that moment is the one sent.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialize the envelope in the style a .NET service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the ObjTarea type name to the task class so the envelope can serialize the
            // ObjTar property.
            envelope.addMapping(NAMESPACE, "ObjTarea", ObjWsTarea.ObjWsTarea_CLASS);


            // Without these marshals, ksoap2 cannot serialize date and float fields of the request
            // objects.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp)mContext.getApplicationContext();
            Inicio = SystemClock.elapsedRealtime();
            // wsTimeout is in seconds; for example, 30 becomes a 30000 ms transport timeout.
            int timeOutMilisegundos = wsapp.wsTimeout() * 1000;
            androidHttpTransport = new HttpTransportSE(_url, timeOutMilisegundos);

            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                // Only a SocketException is retried. SocketTimeoutException is not a subclass of
                // it, so a timeout leaves the loop at once and reaches the outer handler. On the
                // first failure (i=0) the code sleeps 10 seconds and tries again; on the second it
                // rethrows.
                try {
                    // Sends an Authorization header only when both the user and the password are
                    // non-empty; otherwise the call goes out without extra headers.
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encodeToString(cadAuth.getBytes(), Base64.NO_WRAP)));
                        // Reset just before each attempt so the logged duration covers only the
                        // last call, not the token pause or an earlier failed attempt.
                        Inicio = SystemClock.elapsedRealtime();
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        Inicio = SystemClock.elapsedRealtime();
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // After a successful call, bodyIn holds the parsed response; if it is null, resul
            // stays null and the status fields keep their reset values.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                // The server's error number 121 triggers SemillaToken before the result is
                // returned.
                if (resul.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
            // Releases the connection on the success path. The local is then set to null, so the
            // finally block skips a second release.
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) { }
            androidHttpTransport = null;
            return resul;
        } catch (SocketTimeoutException stEx) {
            // Se ha alcanzado el timeout de la petición.
            float Segundos = (float)Math.round((double)(SystemClock.elapsedRealtime() - Inicio) / 1000 * 100) / 100;
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarTarea (Timeout)";
            resul.NumeroError = 1998;
            // Segundos rounds the elapsed time to two decimals. For example, 12345 ms gives
            // 12.345, then 1234.5 after multiplying by 100, 1235 after Math.round, and 12.35 in
            // the log.
            _app.Log().LogError("Error ws_GuardarTarea (" + _url + ")[" +String.valueOf(Segundos) +"].", stEx);
            return resul;

        } catch (Exception ex) {
            // Any other failure, including a null obj (which fails at the Imei assignment) or a
            // second SocketException, ends here with code 1999.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarTarea";
            resul.NumeroError = 1999;
            _app.Log().LogError("Error ws_GuardarTarea.", ex);
            return resul;

        } finally {
            // Runs on every exit, but finds a live transport only when an exception skipped the
            // normal cleanup; errors while closing are ignored.
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {
            }
            androidHttpTransport = null;
            // Requests garbage collection after every call to this method, whatever the outcome.
            System.gc();
        }
    }

    /**
     * Starts the background task for ws_GuardarIncidencia; a failure while starting it is only
     * logged.
     */
    public void GuardarIncidencia(ObjWsIncidencia obj) {
        try {
            new Async_GuardarIncidencia().execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarIncidencia.", ex);
        }
    }

    /**
     * Forwards a non-null result to envWs().ResultadoGuardarIncidencia along with the five
     * identifying integers, unchanged; a null result is ignored.
     */
    private void MensajeGuardarIncidencia(ObjWsResult resultado,int iptpt, int ickey, int clave, int tipo, int fila) {
        try {
            if (resultado == null) {return;}
            _app.envWs().ResultadoGuardarIncidencia(resultado,iptpt, ickey, clave, tipo, fila);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarIncidencia.", ex);
        }
    }

    /**
     * Same sequence as ws_GuardarTarea, but sends the incident as ObjInc. A null obj returns null
     * before any work is done. There is no separate timeout branch: a SocketTimeoutException falls
     * into the general handler with code 1991.
     */
    public ObjWsResult ws_GuardarIncidencia(ObjWsIncidencia obj) {
        final String NombreMetodo="GuardarIncidencia";

        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;

            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            int sleepTimeOut = 10000;
            // Both checks happen before the status fields are used, so a skipped call leaves them
            // at false, "" and 0.
            if ((_url.equals("")) || (obj == null)) { return resul;}
            if (!_app.CheckInternet()) {return resul;}
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjInc", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The incident class is registered under the name ObjIncidencia; the same mapping is
            // used by ws_BorrarIncidencia.
            envelope.addMapping(NAMESPACE, "ObjIncidencia", ObjWsIncidencia.ObjWsIncidencia_CLASS);

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp) mContext.getApplicationContext();
            int timeOutMilisegundos = wsapp.wsTimeout()*1000;
            androidHttpTransport = new HttpTransportSE(_url,timeOutMilisegundos);

            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                // Retried once after 10 seconds on SocketException only; a second failure is
                // rethrown to the handler below.
                try {
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encodeToString(cadAuth.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // When a reply body is present, its outcome is copied into the shared fields, and
            // error 121 triggers SemillaToken as in the other calls.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                if (resul.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection()!=null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
            return resul;

        } catch (Exception ex) {
            // Any failure, including a timeout or a second socket error, produces this result with
            // code 1991 and a log entry.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarIncidencia";
            resul.NumeroError = 1991;
            _app.Log().LogError("Error ws_GuardarIncidencia.", ex);
            return resul;

        } finally {
            try {
                if (androidHttpTransport!=null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection()!=null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
        }
    }

    /**
     * Starts Async_BorrarIncidencia for the given incident; an exception while starting it is
     * logged.
     */
    public void BorrarIncidencia(ObjWsIncidencia incidencia) {
        try {
            new Async_BorrarIncidencia().execute(incidencia);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarIncidencia.", ex);
        }
    }

    /**
     * Background wrapper around ws_BorrarIncidencia. onPostExecute does nothing, so the outcome
     * can be read only through the shared status fields and the log.
     */
    public class Async_BorrarIncidencia extends AsyncTask<ObjWsIncidencia, Void, ObjWsResult> {
        /**
         * Keeps the incident passed to the last run of this task.
         */
        private ObjWsIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsIncidencia... params) {
            ObjWsResult result = null;
            try {
                // Names the worker thread so that log output and thread dumps show which call it
                // is running.
                Thread.currentThread().setName("CleanTECWS.Async_BorrarIncidencia.");

                // A null varargs array returns null without a call; only the first element is used
                // when several are passed.
                if (params == null) {return null;}
                _objInc = params[0];
                result = ws_BorrarIncidencia(_objInc);

            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarIncidencia.doInBackground.", ex);
            }
            return result;
        }


        /**
         * Runs on the main thread after doInBackground and leaves the result unused.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

    /**
     * Same request sequence as ws_GuardarIncidencia, sent to the BorrarIncidencia operation with
     * the incident under ObjInc. It returns null when skipped or when there is no reply body, and
     * code 1992 after any exception.
     */
    public ObjWsResult ws_BorrarIncidencia(ObjWsIncidencia obj) {
        final String NombreMetodo="BorrarIncidencia";

        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;
            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            int sleepTimeOut = 10000;
            // A null incident or an empty URL stops the call before the terminal's Imei is written
            // into the object.
            if ((_url.equals("")) || (obj == null)) { return resul;}
            if (!_app.CheckInternet()) {return resul;}
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjInc", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            envelope.addMapping(NAMESPACE, "ObjIncidencia", ObjWsIncidencia.ObjWsIncidencia_CLASS);

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp)mContext.getApplicationContext();

            int timeOutMilisegundos = wsapp.wsTimeout()*1000;
            androidHttpTransport = new HttpTransportSE(_url,timeOutMilisegundos);



            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                try {
                    // Builds the auth header on each attempt, so a retry uses the current wsUser
                    // and wsPass values.
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encodeToString(cadAuth.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // Only a parsed reply body updates guardado, msgWs and numError.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                if (resul.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection()!=null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) { }
            androidHttpTransport = null;
            return resul;

        } catch (Exception ex) {
            // Timeouts, a second SocketException and any other failure all end here with code
            // 1992.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_BorrarIncidencia";
            resul.NumeroError = 1992;
            _app.Log().LogError("Error ws_BorrarIncidencia.", ex);
            return resul;

        } finally {
            try {
                if (androidHttpTransport!=null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
        }
    }

    /**
     * Starts Async_BorrarParteServicioIncidencia for the given record; an exception while starting
     * it is logged and not rethrown.
     */
    public void BorrarParteServicioIncidencia(ObjWsParteServicioIncidencia incidencia) {
        try {
            new Async_BorrarParteServicioIncidencia().execute(incidencia);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarParteServicioIncidencia.", ex);
        }
    }

    /**
     * Runs ws_BorrarParteServicioIncidencia on a background thread. Like the other delete task, it
     * does nothing with the result when it finishes.
     */
    public class Async_BorrarParteServicioIncidencia extends AsyncTask<ObjWsParteServicioIncidencia, Void, ObjWsResult> {
        private ObjWsParteServicioIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioIncidencia... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioIncidencia.");

                // Returns null for a null parameter array; otherwise only the first record is sent
                // and kept in _objInc.
                if (params == null) {return null;}
                _objInc = params[0];
                result = ws_BorrarParteServicioIncidencia(_objInc);

            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarParteServicioIncidencia.doInBackground.", ex);
            }
            return result;
        }


        /**
         * Empty, so the result returned by doInBackground is dropped on the main thread.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

/**
 * Every ws_ method follows the same sequence. It resets the shared result fields and returns null
 * when the URL is empty, the argument is null or CheckInternet fails. Otherwise it builds the SOAP
 * request, optionally adds the device id and token, and sends it with up to two attempts. The
 * reply is copied into both the returned ObjWsResult and the shared fields. A null return means no
 * call was attempted, while any exception yields a non-null result with Guardado false and a
 * per-method NumeroError.
 */

    //XT_BorrarTarea
    public class Async_BorrarTarea extends AsyncTask<ObjTarea, Void, ObjWsResult> {
        /**
         * Set in doInBackground so that onPostExecute, which receives only the result, can still
         * report this task's idInterno.
         */
        private ObjTarea _objSvc = null;

        /**
         * Runs ws_BorrarTarea off the UI thread. Returns null when no array is passed; an empty
         * array makes obj[0] throw, which is logged and also yields null. A null element reaches
         * ws_BorrarTarea, which returns null.
         */
        @Override
        protected ObjWsResult doInBackground(ObjTarea...obj ) {
            ObjWsResult objWs = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTarea.");
                if (obj == null) {
                    return objWs;
                }
                _objSvc = obj[0];
                objWs = ws_BorrarTarea(_objSvc);
            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarTarea.doInBackground.", ex);
            }
            return objWs;
        }

        /**
         * Runs on the UI thread after doInBackground. A null result, meaning nothing was sent or
         * the task threw before getting a result, shows nothing; otherwise MensajeBorrarTarea
         * decides whether a toast is needed.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
            if (result == null) {
                return;
            }
            if (_objSvc != null) {
                MensajeBorrarTarea(result, _objSvc.idInterno);
            }
        }
    }

    ////////////////////////////////////
    // XT_BorrarParteServicioIncidencia //
    ////////////////////////////////////
    public ObjWsResult ws_BorrarParteServicioIncidencia(ObjWsParteServicioIncidencia objInc) {
        HttpTransportSE httpTransportSE = null;
        ObjWsResult objWs = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (objInc == null) {
                return null;
            }
            if (!_app.CheckInternet()) {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarParteServicioIncidencia");
            // Writes the terminal IMEI into the caller's object before it is added, so the caller
            // sees Imei changed after the call.
            objInc.Imei = _app.ImeiTerminal();
            request.addProperty("ObjInc", objInc);

            // When the Term_TokenObligatorio parameter is true, DeviceId and token are appended
            // after the object. If Token_Solicitado returns true the thread first sleeps 10 s, so
            // get_ws_Token is read only after that wait.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the request in the form a .NET service expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the SOAP type ObjParteServicioIncidencia to this class so the ObjInc property
            // is serialized under that type name.
            envelope.addMapping("http://tempuri.org/", "ObjParteServicioIncidencia", ObjWsParteServicioIncidencia.ObjWsParteServicioIncidencia_CLASS);
            // Registering these marshals lets date and float values of the object be written into
            // the envelope.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp cleanTECApp = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout is in seconds and converted to milliseconds; for example 30 gives 30000 ms
            // per attempt. For that value the worst case is a 10 s token wait, 30 s, a 10 s pause
            // and 30 s again, about 80 s, so this method blocks its thread that long.
            httpTransportSE = new HttpTransportSE(_url, (cleanTECApp.wsTimeout() * 1000));
            SocketException socketException = null;
            // Only a SocketException is retried. The first one pauses 10 s and loops; the second
            // is rethrown to the outer catch. Any other exception leaves the loop at once.
            for (int i = 0; i < 2; i++) {//En caso de timeout volver a llamar una vez más.
                try {
                    socketException = null;
                    // Basic authentication is added only when both user and password are
                    // non-empty. For user u and password p, the header value is "Basic " plus the
                    // Base64 of "u:p". NO_WRAP keeps the encoded value free of line breaks, which
                    // a header value cannot contain.
                    if (!cleanTECApp.wsUser().equals("") && !cleanTECApp.wsPass().equals("")) {
                        String auth = cleanTECApp.wsUser() + ":" + cleanTECApp.wsPass();

                        List<org.ksoap2.HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new org.ksoap2.HeaderProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/BorrarParteServicioIncidencia", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/BorrarParteServicioIncidencia", envelope);
                    }
                    socketException = null;
                    break;
                } catch (SocketException socketteEx) {
                    socketException = socketteEx;
                    if (i > 0) {
                        throw socketException;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }
            // bodyIn holds the parsed reply; the cast assumes a SoapObject, so any other type
            // throws ClassCastException and ends in the catch below.
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                objWs = new ObjWsResult(response);
                guardado = objWs.Guardado;
                msgWs = objWs.Mensaje;
                numError = objWs.NumeroError;
                // A reply with NumeroError 121 also calls SemillaToken; the result is still
                // returned to the caller unchanged.
                if (objWs.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            // Any failure, including the rethrown second SocketException, becomes a non-null
            // result with Guardado false and NumeroError 1992, distinct from the null early
            // returns. The shared fields are not set from it.
            objWs = new ObjWsResult();
            objWs.Guardado = false;
            objWs.Mensaje = "Error ws_BorrarParteServicioIncidencia";
            objWs.NumeroError = 1992;
            _app.Log().LogError("Error ws_BorrarParteServicioIncidencia.", ex);
        } finally {
            // Runs on every path, including early returns where httpTransportSE is still null.
            // Reset and disconnect release the connection, and errors there are swallowed so they
            // never replace the returned result.
            if (httpTransportSE != null) {
                try {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null) {
                        httpTransportSE.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {
                    // ignored: connection already closed
                }
            }
        }
        return objWs;
    }

    /////////////////////////
    // XT_GuardarRespuesta //
    /////////////////////////
    public void GuardarRespuesta(ObjWsRespuesta objResp) {
        // Creates a new Async_GuardarRespuesta on every call, since an AsyncTask instance can be
        // executed only once. Failures while starting it are logged, not rethrown.
        try {
            new Async_GuardarRespuesta().execute(objResp);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarRespuesta.", ex);
        }
    }

    /**
     * Forwards a non-null reply together with serieN, numeroN and idViaje to
     * envWs().ResultadoGuardarRespuesta. A null reply is dropped without notice, and exceptions
     * from the handler are only logged.
     */
    private void MensajeGuardarRespuesta(ObjWsResult objWs, int serieN, int numeroN, int idViaje) {
        try {
            if (objWs == null) {
                return;
            }
            _app.envWs().ResultadoGuardarRespuesta(objWs, serieN, numeroN, idViaje);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarRespuesta.", ex);
        }
    }

    /**
     * Same flow as ws_BorrarParteServicioIncidencia, but sends an ObjWsRespuesta under the
     * property ObjRes and reports failure as NumeroError 1993.
     */
    public ObjWsResult ws_GuardarRespuesta(ObjWsRespuesta objRes) {
        HttpTransportSE httpTransportSE = null;
        ObjWsResult objWs = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (objRes == null) {
                return null;
            }
            if (!_app.CheckInternet()) {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarRespuesta");
            // As with ObjInc, the caller's object gets the terminal IMEI written into it.
            objRes.Imei = _app.ImeiTerminal();
            request.addProperty("ObjRes", objRes);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the SOAP type ObjRespuesta to this class so ObjRes is serialized with that type
            // name.
            envelope.addMapping("http://tempuri.org/", "ObjRespuesta", ObjWsRespuesta.ObjWsRespuesta_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp cleanTECApp = (CleanTECApp) mContext.getApplicationContext();

            httpTransportSE = new HttpTransportSE(_url, (cleanTECApp.wsTimeout() * 1000));
            SocketException socketException = null;
            // Same two-attempt retry: the first SocketException waits 10 s, the second goes to the
            // catch and produces NumeroError 1993.
            for (int i = 0; i < 2; i++) {//En caso de timeout volver a llamar una vez más.
                try {
                    socketException = null;
                    if (!cleanTECApp.wsUser().equals("") && !cleanTECApp.wsPass().equals("")) {
                        String auth = cleanTECApp.wsUser() + ":" + cleanTECApp.wsPass();

                        List<org.ksoap2.HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new org.ksoap2.HeaderProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/GuardarRespuesta", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/GuardarRespuesta", envelope);
                    }
                    socketException = null;
                    break;
                } catch (SocketException socketteEx) {
                    socketException = socketteEx;
                    if (i > 0) {
                        throw socketException;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                objWs = new ObjWsResult(response);
                guardado = objWs.Guardado;
                msgWs = objWs.Mensaje;
                numError = objWs.NumeroError;
                if (objWs.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            // Failure result for this method, told apart from the other two by NumeroError 1993.
            objWs = new ObjWsResult();
            objWs.Guardado = false;
            objWs.Mensaje = "Error ws_GuardarRespuesta";
            objWs.NumeroError = 1993;
            _app.Log().LogError("Error ws_GuardarRespuesta.", ex);
        } finally {
            if (httpTransportSE != null) {
                try {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null) {
                        httpTransportSE.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {
                    // ignored: connection already closed
                }
            }
        }
        return objWs;
    }

    ////////////////////////////////////
    // XT_BorrarTarea //
    ////////////////////////////////////
    public void BorrarTarea(ObjTarea obj) {
        // Starts a new Async_BorrarTarea per call and returns before the service answers; the
        // outcome arrives later in MensajeBorrarTarea on the UI thread.
        try {
            new Async_BorrarTarea().execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarTarea.", ex);
        }
    }

    /**
     * Only a failed deletion is reported. For idInterno 5 and NumeroError 1994, the toast reads
     * "Error Borrar Tarea WS (5)[1994]". A reply with Guardado true shows nothing.
     */
    private void MensajeBorrarTarea(ObjWsResult objWs, int nIdInterno) {
        try {
            if (objWs == null) {
                return;
            }
            if (!objWs.Guardado) {
                String msg = "Error Borrar Tarea WS (" + String.valueOf(nIdInterno) + ")[" + String.valueOf(objWs.NumeroError) + "]";
                _app.myToastShort(msg);
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeBorrarTarea.", ex);
        }
    }

    /**
     * Unlike the other two methods, the task is not sent as an object. Imei, Serie, Numero and
     * NumeroServicio go as separate properties, so no class mapping is added to the envelope.
     */
    public ObjWsResult ws_BorrarTarea(ObjTarea obj) {
        HttpTransportSE httpTransportSE = null;
        ObjWsResult objWs = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (obj == null) {
                return null;
            }
            if (!_app.CheckInternet()) {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarTarea");
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Serie", obj.Serie);
            request.addProperty("Numero", obj.Numero);
            request.addProperty("NumeroServicio", obj.NumeroServicio);

            // Same token rule: the parameter decides whether DeviceId and token are added, with
            // the 10 s wait when Token_Solicitado is true.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            //Register just date&float
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp cleanTECApp = (CleanTECApp) mContext.getApplicationContext();

            httpTransportSE = new HttpTransportSE(_url, (cleanTECApp.wsTimeout() * 1000));
            SocketException socketException = null;
            // Up to two attempts; a second SocketException is rethrown and becomes the NumeroError
            // 1994 result.
            for (int i = 0; i < 2; i++) {//En caso de timeout volver a llamar una vez más.
                try {
                    socketException = null;
                    if (!cleanTECApp.wsUser().equals("") && !cleanTECApp.wsPass().equals("")) {
                        String auth = cleanTECApp.wsUser() + ":" + cleanTECApp.wsPass();

                        List<org.ksoap2.HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new org.ksoap2.HeaderProperty("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/BorrarTarea", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/BorrarTarea", envelope);
                    }
                    socketException = null;
                    break;
                } catch (SocketException socketteEx) {
                    socketException = socketteEx;
                    if (i > 0) {
                        throw socketException;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response != null) {
                objWs = new ObjWsResult(response);
                guardado = objWs.Guardado;
                msgWs = objWs.Mensaje;
                numError = objWs.NumeroError;
                // As in the other methods, NumeroError 121 calls SemillaToken without changing the
                // returned result.
                if (objWs.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            // Because Guardado is false here, a failure in the background task still reaches
            // MensajeBorrarTarea and is shown as a toast with 1994.
            objWs = new ObjWsResult();
            objWs.Guardado = false;
            objWs.Mensaje = "Error ws_BorrarTarea";
            objWs.NumeroError = 1994;
            _app.Log().LogError("Error ws_BorrarTarea.", ex);
        } finally {
            // Releases the connection on every exit path, ignoring any error raised while closing
            // it.
            if (httpTransportSE != null) {
                try {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null) {
                        httpTransportSE.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {
                    // ignored: connection already closed
                }
            }
        }
        return objWs;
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

/*
 * Sends SOAP 1.1 requests through ksoap2's HttpTransportSE to the service at _url, to upload or
 * delete a file record tied to a service and to link a tag to a site. Each ws_ method first
 * returns early (null or "") when the URL is empty, input is missing or CheckInternet() fails.
 * Otherwise it builds a SoapObject, adds DeviceId and token when the Term_TokenObligatorio
 * parameter is on, and posts it with optional Basic authentication. A SocketException on the first
 * attempt is retried once after ten seconds; any other failure ends in the method's catch block.
 * The non-ws_ wrappers hand the same work to AsyncTask subclasses, and the public result fields
 * are shared by every call on one instance, so overlapping calls overwrite each other's outcome.
 */

    /**
     * The result is null when the preconditions fail or the response has no body. It is a failure
     * result with the fault string on a SOAP fault, one parsed from the body on success, or one
     * with NumeroError 1995 after any exception.
     */
    public ObjWsResult ws_GuardarFichero(ObjWsFichero Fl) {

        ObjWsResult res        = null;
        // Starts as "GuardarFichero2" so the branch that builds that request need not set it. The
        // name is reused in the SOAPAction and in log messages.
        String metodo = "GuardarFichero2";
        HttpTransportSE ht = null;

        try {
            guardado = false;
            msgWs    = "";
            numError = 0;

            if (_url.equals("") || Fl == null) return null;
            if (!_app.CheckInternet()) return null;

            SoapObject request = null;

            // Example: with all three flags false, TipoFichero 0 selects GuardarFichero3 and
            // TipoFichero 2 selects GuardarFichero2. With _erroCheckMet true, GuardarFichero4 is
            // chosen whatever TipoFichero is.
            if (_guardFich5) {
                request = new SoapObject("http://tempuri.org/", "GuardarFichero5");
                metodo = "GuardarFichero5";
            } else if (_guardFich4 || _erroCheckMet){
                request = new SoapObject("http://tempuri.org/", "GuardarFichero4");
                metodo = "GuardarFichero4";
            }else{
                if (Fl.TipoFichero == 0) {
                    request = new SoapObject("http://tempuri.org/", "GuardarFichero3");
                    metodo = "GuardarFichero3";
                } else {
                    request = new SoapObject("http://tempuri.org/", "GuardarFichero2");
                }
            }


            // Overwrites Imei on the caller's object, so the caller sees the terminal value after
            // the call.
            Fl.Imei = _app.ImeiTerminal();
            request.addProperty("Imei", Fl.Imei);
            request.addProperty("Serie", Fl.Serie);
            request.addProperty("Numero", Fl.Numero);
            request.addProperty("NumeroServicio", Fl.NumeroServicio);
            request.addProperty("NumeroFichero", Fl.NumeroFichero);
            request.addProperty("Nombre", Fl.NombreFichero);
            request.addProperty("FicheroBase64", Fl.FicheroBase64);
            request.addProperty("Observaciones", Fl.Observaciones);
            request.addProperty("TipoFichero", Fl.TipoFichero);

            // rowguid goes with operations 4 and 5. _erroCheckMet also adds tipoDoc below, so a
            // forced GuardarFichero4 carries tipoDoc, while one chosen by _guardFich4 alone does
            // not.
            if (_guardFich4 || _guardFich5 || _erroCheckMet) {
                request.addProperty("rowguid", Fl.RowGuid);
            }

            if (_guardFich5 || _erroCheckMet) {
                request.addProperty("tipoDoc", Fl.TipoDocumento);
            }

            // When Token_Solicitado() returns true, the thread sleeps ten seconds before
            // get_ws_Token() is read. This makes the method blocking, so it must stay off the UI
            // thread.
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 qualify the parameters with the namespace, in the form that .NET
            // ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers the marshallers that let date and floating-point property values be
            // written into and read from the envelope.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            // Timeout and credentials come from the application object reached through mContext. A
            // null mContext throws here, and the catch turns that into the 1995 result.
            final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout() is in seconds and HttpTransportSE takes milliseconds, so a value of 30
            // gives 30000.
            ht = new HttpTransportSE(_url, app.wsTimeout()*1000);



            // On the first pass (i = 0), a SocketException sleeps ten seconds and continues; on
            // the second it is rethrown, and success breaks out. Other exceptions propagate at
            // once. With a 30-second timeout, the worst case is about 30 + 10 + 30 seconds.
            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    // The Basic header is sent only when both user and password are non-empty.
                    // NO_WRAP keeps the Base64 value free of line breaks, which would corrupt the
                    // HTTP header.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/" + metodo, envelope, header);
                    } else {
                        ht.call("http://tempuri.org/" + metodo, envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexión total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex != null){
                    if (i > 0){
                        throw ex;
                    }else{
                        Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                        continue;
                    }
                }
                break;
            }

            // A null bodyIn leaves res null, the same value the early returns give, while the
            // result fields keep their cleared values.
            if (envelope.bodyIn != null) {

                // A fault becomes a failure result built from ObjWsResult(null). numError stays 0
                // because only guardado and msgWs are set.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault fault = (SoapFault) envelope.bodyIn;

                    guardado = false;
                    msgWs = fault.faultstring;
                    res = new ObjWsResult(null);
                    res.Guardado = false;
                    res.Mensaje = msgWs;

                    _app.Log().LogError("Error ws_GuardarFichero (" + metodo + "):\n" + msgWs, null);
                } else {
                    SoapObject so = (SoapObject) envelope.bodyIn;

                    if (so != null) {
                        res = new ObjWsResult(so);
                        guardado = res.Guardado;
                        msgWs = res.Mensaje;
                        numError = res.NumeroError;

                        // Runs after the fields are copied, so the returned result and numError
                        // still report 121.
                        if(res.NumeroError == NumError_TokenNoValido){
                            // si NumeroError = 121 se vuelve a llamar a SemillaToken()
                            SemillaToken();
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Only res carries the 1995 code and the exception text. guardado, msgWs and numError
            // keep the values cleared on entry.
            res = new ObjWsResult();
            res.Guardado = false;
            res.Mensaje = "Error ws_GuardarFichero (" + metodo + "): "+ex.getMessage();
            res.NumeroError = 1995;
            _app.Log().LogError("Error ws_GuardarFichero (" + metodo + ").", ex);
        }finally {
            // Cleanup runs on every path that created the transport. Exceptions while resetting or
            // disconnecting are swallowed so they cannot replace the result being returned.
            if (ht != null){
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null) {
                        ht.getServiceConnection().disconnect();
                    }
                } catch (Exception ex2) { }
            }
        }

        return res;

    }

	/**
	 * Returns at once; only exceptions raised while starting the task are caught and logged here.
	 */
	public void GuardarFichero(ObjWsFichero Fl) {
		try {
            new Async_GuardarFichero().execute(Fl);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarFichero.", ex);
		}
	}

	/**
	 * A null result is ignored. Otherwise the result and the two counts are passed to
	 * envWs().ResultadoGuardarFichero, and any exception from that call is logged rather than
	 * thrown.
	 */
	private void MensajeGuardarFichero(ObjWsResult R, int SeriesL, int mantL) {
		if (R == null) return;
		try {
			_app.envWs().ResultadoGuardarFichero(R, SeriesL, mantL);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarFichero.", ex);
		}
	}

	/**
	 * Always calls BorrarFichero3 with the same fields as an upload, FicheroBase64 included, but
	 * never rowguid or tipoDoc.
	 */
	public ObjWsResult ws_BorrarFichero(ObjWsFichero Fl) {

		ObjWsResult res = null;
        HttpTransportSE ht = null;

		try {
			guardado = false;
			msgWs = "";
            numError = 0;

			if (_url.equals("") || Fl == null) return null;
			if (!_app.CheckInternet()) return null;

			SoapObject request = null;

			 request   = new SoapObject("http://tempuri.org/", "BorrarFichero3");

			Fl.Imei = _app.ImeiTerminal();
			request.addProperty("Imei", Fl.Imei);
			request.addProperty("Serie", Fl.Serie);
			request.addProperty("Numero", Fl.Numero);
			request.addProperty("NumeroServicio", Fl.NumeroServicio);
			request.addProperty("NumeroFichero", Fl.NumeroFichero);
			request.addProperty("Nombre", Fl.NombreFichero);
			request.addProperty("FicheroBase64", Fl.FicheroBase64);
			request.addProperty("Observaciones", Fl.Observaciones);
			request.addProperty("TipoFichero", Fl.TipoFichero);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

			ht = new HttpTransportSE(_url, app.wsTimeout()*1000);


            // Same retry rule as in ws_GuardarFichero, written with an early break: success stops,
            // the first SocketException waits ten seconds, the second is rethrown.
            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/BorrarFichero3", envelope, header);
                    } else {
                        ht.call("http://tempuri.org/BorrarFichero3", envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexión total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex == null) {
                    break;
                }
                if (i > 0){
                    throw ex;
                }else{
                    Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                }
            }

			// There is no fault check here. If bodyIn holds a SoapFault, this cast throws
			// ClassCastException, and the result is the fixed 1996 failure instead of the fault
			// text.
			SoapObject so = (SoapObject) envelope.bodyIn;

			if (so != null) {
				res = new ObjWsResult(so);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
                numError = res.NumeroError;

                if(res.NumeroError == NumError_TokenNoValido){
                    // si NumeroError = 121 se vuelve a llamar a SemillaToken()
                    SemillaToken();
                }
			}

		} catch (Exception ex) {
			// Unlike the upload path, the message omits the exception text. The details reach only
			// the log.
			res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarFichero";
			res.NumeroError = 1996;
			_app.Log().LogError("Error ws_BorrarFichero.", ex);
		}finally {
            try {
                if (ht != null){
                    ht.reset();
                    if (ht.getServiceConnection() != null) ht.getServiceConnection().disconnect();
                }
            }catch (Exception ex){

            }
        }

		return res;

	}

	/**
	 * Returns at once; the deletion result is produced on the task's thread and not passed back to
	 * the caller.
	 */
	public void BorrarFichero(ObjWsFichero Fl) {
		try {
			new Async_BorrarFichero().execute(Fl);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarFichero.", ex);
		}
	}

    //por defecto siempre se hace de manera asincrona.
    public void Asociar_TagSitio(String tag, int idSitio) {
        // The two-argument form always passes true, so the call runs on Async_Asociar_TagSitio.
        Asociar_TagSitio(tag, idSitio, true);
    }
     /**
      * The task receives both values as strings, so idSitio 42 is sent as "42". The synchronous
      * path discards the returned string and logs its exceptions; a null async flag throws on
      * unboxing and is logged by the outer catch.
      */
     public void Asociar_TagSitio(String tag, int idSitio, Boolean async) {
        try {
            if(async) {
                String[] sParam = new String[2];
                sParam[0] = tag;
                sParam[1] = String.valueOf(idSitio);

                new Async_Asociar_TagSitio().execute(sParam);
            }else{
                try {
                    ws_Asociar_TagSitio(tag, idSitio);
                } catch (Exception ex) {
                    _app.Log().LogError("Error Asociar_TagSitio.", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTEWS.Asociar_TagSitio.", ex);
        }
    }

    /**
     * Returns "1" for a true reply and "0" for a false one. It returns "" when skipped, on any
     * other reply, or on error, since the catch logs every exception instead of rethrowing. A null
     * tag throws in the first check and also ends as "".
     */
    public String ws_Asociar_TagSitio(String tag, int idSitio) throws Exception {
        String res = "";
        HttpTransportSE ht = null;

        try {
            if (_url.equals("") || tag.equals("") || idSitio <= 0) return res;
            if (!_app.CheckInternet()) return res;

            SoapObject request = null;

            request = new SoapObject("http://tempuri.org/", "Asociar_TagSitio");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            request.addProperty("idSitio", idSitio);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;


            envelope.setOutputSoapObject(request);

            // Maps the ObjServicio type name in the tempuri namespace to that class, so ksoap2 can
            // build ObjServicio instances from matching response elements.
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            ht = new HttpTransportSE(_url, app.wsTimeout()*1000);


            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/Asociar_TagSitio", envelope, header);
                    } else {
                        ht.call("http://tempuri.org/Asociar_TagSitio", envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexion total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex == null) {
                    break;
                }
                if (i > 0){
                    throw ex;
                }else{
                    Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                }
            }

            // getResponse() throws when the body is a SoapFault, which lands in the catch and
            // yields "". The exact string comparison means a reply such as "True" also yields "".
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            if (response != null) {
                if(response.toString().equals("true")) {
                    res = "1";
                }
                else if(response.toString().equals("false")) {
                    res = "0";
                }
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error ws_Asociar_TagSitio.", ex);
        }finally {
            try {
                if (ht != null){
                    ht.reset();
                    if (ht.getServiceConnection() != null) ht.getServiceConnection().disconnect();
                }
            }catch (Exception ex){

            }
        }

        return res;
    }

    /**
     * Like the two-argument Asociar_TagSitio, this form always passes true for the async flag.
     */
    public void Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio) {
        Asociar_TagSitioTipoServicio(tag, idSitio, tipoServicio, true);
    }

/*
 * Calls SOAP operations in the tempuri.org namespace to link a tag to a site and service type,
 * save an employee clock-in, and report the terminal's GPS position. Each ws_ method follows the
 * same path: check the URL and connectivity, build a request with the terminal IMEI and an
 * optional device token, send it with an optional Basic auth header and one retry on socket
 * failure, read the reply, then reset and disconnect the transport. The public methods without the
 * ws_ prefix pass their arguments to async task classes so the call runs in the background.
 * Results from the save and position calls are also copied into shared public fields.
 */




    /**
     * When enSegundoPlano is false the call runs on the caller's thread and its "1"/"0"/"" result
     * is discarded; failures are only logged in both branches.
     */
    public void Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio, Boolean enSegundoPlano) {
        try{

            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            if (enSegundoPlano) {
                // The async task receives only strings, so both ints are converted here and must
                // be parsed back in the same slot order: tag, site, service type.
                String[] mStringArray = new String[3];
                mStringArray[0] = tag;
                mStringArray[1] = String.valueOf(idSitio);
                mStringArray[2] = String.valueOf(tipoServicio);
                Async_Asociar_TagSitioTipoServicio mAsync_Asociar_TagSitioTipoServicio= new Async_Asociar_TagSitioTipoServicio();
                mAsync_Asociar_TagSitioTipoServicio.execute(mStringArray);
            } else {
                try {
                    ws_Asociar_TagSitioTipoServicio(tag, idSitio, tipoServicio);
                } catch (Exception ex) {
                    _app.Log().LogError("Error Asociar_TagSitioTipoServicio.", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTEWS.Asociar_TagSitioTipoServicio.", ex);
        }
    }


    /**
     * Asocia un tag con un sitio y un tipo de servicio
     * @param tag etiqueta
     * @param idSitio id del sitio
     * @param tipoServicio tipo de servicio
     * @return String : "1" si el servicio responde true; "0" si responde false; "" en otro caso
     */
    public String ws_Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio) throws Exception {
        String WebService= "Asociar_TagSitioTipoServicio";
        SoapObject request= null;
        String result= "";

        HttpTransportSE httpTransport= null;

        try {

            // Guard clauses: empty URL, empty tag or a site id of zero or less return "" with no
            // request; tipoServicio is sent unchecked.
            if (_url.equals("")) return "";
            if (tag.equals("")) return "";
            if (idSitio<=0) return "";

            //verificamos el internet
            if (!_app.CheckInternet()) return "";

            request= new SoapObject("http://tempuri.org/", WebService);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            request.addProperty("idSitio", idSitio);
            request.addProperty("tipoServicio", tipoServicio);

            // The token is only added when the terminal parameter requires it; if a token request
            // is pending the thread pauses 10 s first, and get_ws_Token() is read after that
            // pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            // 110 selects SOAP 1.1 in ksoap2, and dotNet makes the envelope use the element and
            // namespace style expected by a .NET service.
            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);

            //definimos los resultados
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            // wsTimeout() is in seconds and the transport takes milliseconds, e.g. 30 gives 30000.
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            int SoapExceptionCount= 0;
            // At most two attempts: a SocketException on the first attempt waits 10 s and retries;
            // a second one is rethrown to the outer catch, which logs it and returns "". Other
            // exceptions skip the retry entirely.
            while (SoapExceptionCount < 2) {
                try {
                    // Basic auth is used only when both user and password are non-empty; NO_WRAP
                    // keeps the Base64 value on one line, as a header value requires.
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }

            //Obtenemos resultado de la respuesta del servicio.
            SoapPrimitive resultRequestSOAP= (SoapPrimitive) envelope.getResponse();
            // The reply is compared as text, so only exactly "true" or "false" map to "1" or "0";
            // a null reply or any other text leaves "".
            if(resultRequestSOAP!=null) {
                if (resultRequestSOAP.toString().equals("true")) {
                    result= "1";
                } else if (resultRequestSOAP.toString().equals("false")) {
                    result= "0";
                } else {
                    result= "";
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_Asociar_TagSitioTipoServicio.", ex);
            result= "";
        }
        finally {
            // Runs on every exit, including the early returns, but those happen before the
            // transport exists, so the null check skips cleanup; errors while closing are ignored
            // so they cannot replace the result.
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return result;
    }




    /**
     * Envia un fichaje de empleado al servicio web
     * @param objFj fichaje a guardar
     * @return ObjWsResult con el resultado del servicio; null si no hay url, internet o respuesta
     */
    public ObjWsResult ws_GuardarFichajeEmpleado(ObjWsFichajeEmpleado objFj){
        String WebService= "GuardarFichajeEmpleado";
        ObjWsResult mObjWsResult= null;
        HttpTransportSE httpTransport= null;
        // The shared result fields are cleared first, so after an early return or exception they
        // read false, "" and 0 rather than a previous call's values.
        guardado= false;
        msgWs= "";
        numError= 0;
        int SoapExceptionCount= 0;

        try{

            // Null here means no request was made; after an exception the method instead returns a
            // local result with NumeroError 1809, so callers must check both cases.
            if (_url.equals("")) return null;

            //verificamos el internet
            if (!_app.CheckInternet()) return null;

            SoapObject request= new SoapObject("http://tempuri.org/", WebService);
            // Writes the terminal IMEI into the caller's object before it is serialized as the
            // ObjFj property.
            objFj.Imei= _app.ImeiTerminal();
            request.addProperty("ObjFj", objFj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);

            //definimos los resultados
            envelope.addMapping("http://tempuri.org/", "ObjFichajeEmpleado", ObjWsFichajeEmpleado.ObjWsFichajeEmpleado_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            while (SoapExceptionCount < 2) {
                try {
                    //si hay user y pass se usa
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }

            //Obtenemos resultado de la respuesta del servicio.
            SoapObject bodyIn= (SoapObject)envelope.bodyIn;
            if (bodyIn != null) {
                mObjWsResult= new ObjWsResult(bodyIn);
                guardado= mObjWsResult.Guardado;
                msgWs= mObjWsResult.Mensaje;
                numError= mObjWsResult.NumeroError;

                //con el error 121 se llama a SemillaToken
                if (mObjWsResult.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            // Unlike the normal path, this failure result does not update guardado, msgWs or
            // numError, which keep the values cleared at entry.
            mObjWsResult= new ObjWsResult();
            mObjWsResult.Guardado= false;
            mObjWsResult.Mensaje= "Error ws_GuardarFichajeEmpleado";
            mObjWsResult.NumeroError= 1809;
            _app.Log().LogError("Error ws_GuardarFichajeEmpleado.", ex);
        }
        finally {
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return mObjWsResult;
    }


    /**
     * Wraps the record in a one-element array because the async task takes varargs; exceptions
     * while starting the task are logged and not rethrown.
     */
    public void GuardarFichajeEmpleado(ObjWsFichajeEmpleado objFj) {
        try {
            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            Async_GuardarFichajeEmpleado mAsync_GuardarFichajeEmpleado= new Async_GuardarFichajeEmpleado();
            ObjWsFichajeEmpleado[] mObjWsFichajeEmpleado= new ObjWsFichajeEmpleado[1];
            mObjWsFichajeEmpleado[0]= objFj;
            mAsync_GuardarFichajeEmpleado.execute(mObjWsFichajeEmpleado);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarFichajeEmpleado.", ex);
        }
    }




    /**
     * A null result, such as when no request was made, is ignored; otherwise the result and SmsId
     * go to envWs() and send failures are only logged.
     */
    private void MensajeGuardarFichajeEmpleado(ObjWsResult mObjWsResult, int SmsId) {
        if (mObjWsResult == null) { return; }
        try {
            //enviamos el resultado del ws
            _app.envWs().ResultadoGuardarFichajeEmpleado(mObjWsResult, SmsId);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarFichajeEmpleado.", ex);
        }
    }



    //-----------------------------------------------------------------------

    /**
     * Actualiza posicion del terminal
     * @param latitud latitud
     * @param longitud longitud
     * @param fechagps fecha del gps
     * @return ObjWsResult
     */
    public ObjWsResult ws_ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps) throws Exception {
        String WebService= "ActualizarPosicionTerminal";
        ObjWsResult mObjWsResult= null;
        HttpTransportSE httpTransport= null;

        try {

            if (_url.equals("")) return null;

            // A zero latitude or longitude is treated as no fix and nothing is sent; unlike the
            // save call, the shared fields are not cleared, so they keep the last call's values
            // after this or any other early return.
            if (latitud==0 || longitud==0) return null;

            //verificamos el internet
            if (!_app.CheckInternet()) return null;

            String _imei= _app.ImeiTerminal();
            String _imeiReal= _app.ImeiRealTerminal();

            //con imei distinto del real y version de BD 8.68 o superior se usa el servicio 2
            if (!_imei.equals(_imeiReal) && _app.DBVersion() >= 8.68) {
                WebService+= "2";
            }

            SoapObject request= new SoapObject("http://tempuri.org/", WebService);

            //indicar parametros para servicio
            request.addProperty("Imei", _imei);
            request.addProperty("Latitud", latitud);
            request.addProperty("Longitud", longitud);
            // The date is converted by ConvertHoraWS before sending, while the async entry point
            // below passes it as a formatted string.
            request.addProperty("Fecha", _app.ConvertHoraWS(fechagps));
            //con imei distinto del real y version de BD 8.68 o superior se envia el imei real
            if (!_imei.equals(_imeiReal) && _app.DBVersion() >= 8.68) {
                request.addProperty("ImeiReal", _imeiReal);
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            int SoapExceptionCount= 0;
            while (SoapExceptionCount < 2) {
                try {
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }
            // The same parsing and 121 handling as the save call; on exception this method returns
            // null instead of a failure object.
            SoapObject bodyIn= (SoapObject)envelope.bodyIn;
            if (bodyIn != null) {
                mObjWsResult= new ObjWsResult(bodyIn);
                guardado= mObjWsResult.Guardado;
                msgWs= mObjWsResult.Mensaje;
                numError= mObjWsResult.NumeroError;

                //con el error 121 se llama a SemillaToken
                if (mObjWsResult.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_ActualizarPosicionTerminal.", ex);
        }
        finally {
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return mObjWsResult;
    }


    /**
     * Uses -1 for Completo when the caller gives none.
     */
    public void ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps) {
        ActualizarPosicionTerminal(latitud, longitud, fechagps, -1);
    }


    public void ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps, int Completo) {
        try {
            // The async task takes strings, so values are flattened in the order latitude,
            // longitude, date, Completo; a fix at 12:05:09 on a given day becomes "yyyy-MM-dd
            // 12:05:09", and the task must parse that same pattern back.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            String[] mStringArray = new String[4];
            mStringArray[0] = String.valueOf(latitud);
            mStringArray[1] = String.valueOf(longitud);
            mStringArray[2] = formatter.format(fechagps);
            // Completo is only carried to the async task here and is not a parameter of
            // ws_ActualizarPosicionTerminal.
            mStringArray[3] = String.valueOf(Completo);
            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            Async_ActualizarPosicionTerminal mAsync_ActualizarPosicionTerminal= new Async_ActualizarPosicionTerminal();
            mAsync_ActualizarPosicionTerminal.execute(mStringArray);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ActualizarPosicionTerminal.", ex);
        }
    }

/*
 * Sends asset transfers, their lines and task-product records to a SOAP web service through
 * ksoap2, and turns each reply into an ObjWsResult. Every ws_ method follows the same path: check
 * its inputs and connectivity, build the request, add DeviceId and token when the terminal
 * parameter requires them, set up the envelope, call with or without Basic authentication, then
 * parse the body. Each ws_ call first clears the public guardado, msgWs and numError fields and
 * refills them only from a parsed reply, so a later call overwrites what an earlier one left. The
 * public wrappers without the ws_ prefix start asynchronous tasks, and the private Mensaje methods
 * pass a non-null result to _app.envWs().
 */

    /**
     * Returns null when the URL is empty, there is no internet or the reply has no body. Returns
     * the parsed reply when one arrives, and a made-up failure with NumeroError 1819 on any
     * exception.
     */
    public ObjWsResult ws_GuardarTraspasoActivos(ObjWsTraspasoActivos obj) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (_url.equals("")) // No hay URL del ws, no se puede conectar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTraspasoActivos");

            // The caller's object is changed here: its Imei is replaced by the terminal's IMEI
            // before it is added as ObjTrp.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjTrp", obj);

            // When Term_TokenObligatorio is true, DeviceId and token are appended after the
            // object. If Token_Solicitado returns true, the thread first blocks for 10 seconds
            // before the token is read.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                     Thread.sleep(10000);
                 request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write namespace-qualified parameters in the form .NET services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping lets the envelope serialise ObjWsTraspasoActivos under the type name
            // ObjTraspasoActivos; the date and float marshals let those field types serialise.
            envelope.addMapping("http://tempuri.org/", "ObjTraspasoActivos", ObjWsTraspasoActivos.ObjWsTraspasoActivos_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout is in seconds and is turned into milliseconds, so 30 becomes 30000.
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    // If either the user or the password is empty, no Authorization header is
                    // sent. Otherwise "user:pass" is Base64-encoded without line breaks, so user a
                    // and pass b give "Basic YTpi".
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTraspasoActivos", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTraspasoActivos", envelope, headerList);
                    }
                    // Leaves the retry loop after the first call that throws nothing.
                    break;
                }
                catch (SocketException e){
                    // The first SocketException waits 10 seconds and tries again, and the second
                    // is rethrown to the outer catch. Any other exception skips the retry.
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            // A null body leaves wsRes null, so the caller gets null even though the call
            // completed.
            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                // Error number 121 triggers SemillaToken; the result returned still reports the
                // failure.
                if (wsRes.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            // Also reached by the rethrown SocketException and by an interrupted sleep.
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error ws_GuardarTraspasoActivos";
            wsRes.NumeroError = 1819;
            _app.Log().LogError("Error ws_GuardarTraspasoActivos.", e);
        } finally {
            // Runs on the early null returns too, when transport is still null. Errors during
            // reset or disconnect are swallowed so they cannot replace the result.
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }
    /**
     * Only starts the task; nothing is returned, and a failure to start is logged and swallowed.
     */
    public void GuardarTraspasoActivos(ObjWsTraspasoActivos value) {
        try{
            (new Async_GuardarTraspasoActivos()).execute(value);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivos.", e);
        }
    }
    /**
     * A null result, as after a missing URL or no internet, is dropped silently; mode is passed on
     * unchanged.
     */
    private void MensajeGuardarTraspasoActivos(ObjWsResult wsRes, int mode) {
        if (wsRes==null)
            return;
        try {
            _app.envWs().ResultadoGuardarTraspasoActivos(wsRes, mode);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.MensajeGuardarTraspasoActivos.", e);
        }
    }

    /**
     * Bundles the three arguments into one object, since the task's execute call receives them as
     * a single value.
     */
    private class ParamsAsync_TraspasoLineas{
        public int IdTraspaso = 0;
        public String Trasp_RowGuid = "";
        public ObjWsTraspasoActivosLinea[] objLins = null;
    }
    /**
     * Also returns null when the GUID is empty or the array is null or empty. A null Trasp_RowGuid
     * throws inside the try and gives the error result with code 1818.
     */
    public ObjWsResult ws_GuardarTraspasoActivosLineas(String Trasp_RowGuid, ObjWsTraspasoActivosLinea[] objLins) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (Trasp_RowGuid.equals("") || objLins==null || objLins.length<=0)
                return null;

            if (_url.equals("")) // No hay URL del ws, no se puede conectar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTraspasoActivosLineas");
            // Unlike the header send, the top-level Imei is a separate property, and the lines
            // keep their own Imei values.
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Trasp_RowGuid", Trasp_RowGuid);

            // Lines are built by hand as one ObjTraspasoActivosLin child per array item, in array
            // order, all inside an objLins wrapper. Three lines give three children in the same
            // order.
            SoapObject Aux = new SoapObject("http://tempuri.org/", "objLins");
            for(int i=0;i<objLins.length; i++)
            {
                SoapObject Linea = new SoapObject("http://tempuri.org/", "ObjTraspasoActivosLin");
                Linea.addProperty("Imei", objLins[i].Imei);
                Linea.addProperty("IdTraspaso", objLins[i].IdTraspaso);
                Linea.addProperty("TipoActivo", objLins[i].TipoActivo);
                Linea.addProperty("CodigoActivo", objLins[i].CodigoActivo);
                Linea.addProperty("Hora", objLins[i].Hora);
                Linea.addProperty("Observaciones", objLins[i].Observaciones);
                Linea.addProperty("Traspasado", objLins[i].Traspasado);
                Linea.addProperty("Serie", objLins[i].Serie);
                Linea.addProperty("Numero", objLins[i].Numero);
                Linea.addProperty("NumeroLinea", objLins[i].NumeroLinea);
                Aux.addSoapObject(Linea);
            }
            // The wrapper is added after Imei and Trasp_RowGuid and before any DeviceId and token,
            // and properties are written in the order they are added.
            request.addSoapObject(Aux);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.addMapping("http://tempuri.org/", "ObjTraspasoActivosLin", ObjWsTraspasoActivosLinea.ObjWsTraspasoActivosLinea_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTraspasoActivosLineas", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTraspasoActivosLineas", envelope, headerList);
                    }
                    break;
                }
                catch (SocketException e){
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                if (wsRes.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error CleanTECWS.ws_GuardarTraspasoActivosLineas";
            // 1818 marks a failure of the lines send, apart from 1819 for the header and 1989 for
            // task products.
            wsRes.NumeroError = 1818;
            _app.Log().LogError("Error CleanTECWS.ws_GuardarTraspasoActivosLineas.", e);
        } finally {
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }
    /**
     * IdTraspaso is stored in the bundle along with the GUID and lines; the task started here is
     * the inner class of the same name.
     */
    public void GuardarTraspasoActivosLineas(int IdTraspaso, String Trasp_RowGuid, ObjWsTraspasoActivosLinea[] objLins) {
        try{
            ParamsAsync_TraspasoLineas oP = new ParamsAsync_TraspasoLineas();
            oP.IdTraspaso = IdTraspaso;
            oP.Trasp_RowGuid = Trasp_RowGuid;
            oP.objLins = objLins;
            (new GuardarTraspasoActivosLineas()).execute(oP);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivosLineas.", e);
        }
    }
    /**
     * Same pass-through as for the header, routed to the lines handler on envWs.
     */
    private void MensajeGuardarTraspasoActivosLineas(ObjWsResult wsRes, int mode) {
        if (wsRes==null)
            return;
        try {
            _app.envWs().ResultadoGuardarTraspasoActivosLineas(wsRes, mode);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.MensajeGuardarTraspasoActivosLineas.", e);
        }
    }

    /**
     * A null obj returns null at once, a check the transfer send does not make. Exceptions give
     * NumeroError 1989.
     */
    public ObjWsResult ws_GuardarTareaProducto(ObjWsTareaProducto obj) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (_url.equals("") || obj==null) // Sin URL del ws o sin datos, no se puede enviar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTareaProducto");

            // The caller's object is changed: its Imei is replaced by the terminal's IMEI, and it
            // is sent as ObjPr.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjPr", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping lets the object serialise under the type name ObjTareaProducto.
            envelope.addMapping("http://tempuri.org/", "ObjTareaProducto", ObjWsTareaProducto.ObjWsTareaProducto_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    // The same credential rule applies: both the user and the password must be
                    // non-empty to send the Basic header.
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTareaProducto", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTareaProducto", envelope, headerList);
                    }
                    break;
                }
                catch (SocketException e){
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                // As in the other sends, error 121 calls SemillaToken, and the shared fields have
                // already taken the reply's values.
                if (wsRes.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error ws_GuardarTareaProducto";
            wsRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarTareaProducto.", e);
        } finally {
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }

/*
 * Calls SOAP web service operations that save or delete task products and task additional codes.
 * The ws_ methods do this synchronously, and the public wrappers run them on a background thread
 * through an AsyncTask. Each ws_ method resets the shared guardado, msgWs and numError fields and
 * checks the URL, the input and connectivity. It then stamps the terminal IMEI on the object, may
 * add a device id and token, and posts the envelope with optional Basic authentication and one
 * retry after a socket failure. The parsed ObjWsResult is returned and also copied into the shared
 * fields, so when several calls run at once those fields show whichever one finished last.
 */

	/**
	 * Deletes one task product off the main thread; onPostExecute is empty, so the result reaches
	 * callers only through the shared fields of the outer object.
	 */
	public class Async_BorrarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult> {

		private ObjWsTareaProducto _objProd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaProducto... params) {
			ObjWsResult objRet = null;

			try {
				// Renames the pool thread so log entries and thread dumps show which task ran;
				// pool threads are reused, so the name stays until another task changes it.
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaProducto.");

				// Only the first argument is used; an empty array makes params[0] throw, which the
				// catch turns into a logged null result.
				if (params == null) {
					return null;
				}

				_objProd = params[0];

				objRet = ws_BorrarTareaProducto(_objProd);

			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaProducto.doInBackground.", ex);
				objRet = null;
			}

			return objRet;
		}

		@Override
		protected void onPostExecute(final ObjWsResult result) {
		}
	}

	/**
	 * Same flow as Async_BorrarTareaProducto but for an additional code, calling
	 * ws_BorrarTareaCodigoAdicional.
	 */
	public class Async_BorrarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult> {

		private ObjWsTareaCodigoAdicional _objProd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaCodigoAdicional... params) {
			ObjWsResult objRet = null;

			try {
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaCodigoAdicional.");

				if (params == null) {
					return null;
				}

				_objProd = params[0];

				objRet = ws_BorrarTareaCodigoAdicional(_objProd);

			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaCodigoAdicional.doInBackground.", ex);
				objRet = null;
			}

			return objRet;
		}

		@Override
		protected void onPostExecute(final ObjWsResult result) {
		}
	}

	/**
	 * Deletes a task product on the server and returns its ObjWsResult. It returns null when the
	 * URL is empty, objtar is null or there is no connection, and an error result with code 1988
	 * when anything throws. Network I/O and sleeps of 10 seconds run on the calling thread, so
	 * Android forbids calling it from the main thread.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_BorrarTareaProducto(ObjWsTareaProducto objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "BorrarTareaProducto";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			// These early returns leave the shared fields at their reset values; the finally block
			// still runs but has no transport to close.
			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			// Overwrites the caller's object, so after the call it always carries the terminal's
			// IMEI.
			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			// When the token parameter is on and Token_Solicitado() reports true, waits 10 seconds
			// before reading the token, then sends DeviceId and token alongside ObjPr.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 write the request with namespace-qualified elements, the form a .NET
			// service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			// Maps the XML type ObjTareaProducto to the Java class so the ObjPr property can be
			// serialized.
			envelope.addMapping(NAMESPACE, "ObjTareaProducto", ObjWsTareaProducto.ObjWsTareaProducto_CLASS);

			// Registers marshallers so Date and float or double fields of the object can be
			// written into the envelope.
			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			// wsTimeout() is in seconds and the transport takes milliseconds, so 30 becomes 30000;
			// the initial 1 is always overwritten.
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			// Trace: the first SocketException sleeps 10 seconds, sets esperas to 1 and the loop
			// repeats; a second one is rethrown to the outer catch. Any other exception leaves at
			// once without a retry, and success breaks out.
			do {
				try {
					// Basic authentication is added only when both user and password are
					// non-empty; NO_WRAP keeps the Base64 value on one line, as a header needs.
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			// The response body is read only after a successful call; a null body leaves objRet
			// null and the shared fields at their reset values.
			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == NumError_TokenNoValido) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			// The error result is returned but not copied into the shared fields, which keep
			// whatever they held when the exception was thrown.
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_BorrarTareaProducto";
			objRet.NumeroError = 1988;

			_app.Log().LogError("Error ws_BorrarTareaProducto.", e);
		} finally {
			// Resets the transport and disconnects its connection on every path, and ignores any
			// failure so cleanup cannot replace the result.
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Returns at once; the save runs on an AsyncTask, and only a failure to start it is logged
	 * here.
	 */
	public void GuardarTareaProducto(ObjWsTareaProducto objtar) {
		try {
			Async_GuardarTareaProducto async = new Async_GuardarTareaProducto();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaProducto.", ex);
		}
	}

	/**
	 * Forwards a non-null result with its action and message codes to envWs(). A null result is
	 * ignored, and any exception thrown there is logged, not propagated.
	 */
	private void MensajeGuardarTareaProducto(final ObjWsResult res, final int accion, final int mensaje) {
		if (res == null) {
			return;
		}

		try {
			_app.envWs().ResultadoGuardarTareaProducto(res, accion, mensaje);

		} catch (final Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaProducto.", ex);
		}
	}

	/**
	 * Creates a new Async_BorrarTareaProducto for each call, since an AsyncTask instance can run
	 * only once; the delete result is not delivered back to the caller.
	 */
	public void BorrarTareaProducto(ObjWsTareaProducto objtar) {
		try {
			Async_BorrarTareaProducto async = new Async_BorrarTareaProducto();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaProducto.", ex);
		}
	}

	/**
	 * Saves an additional code with the same sequence as ws_BorrarTareaProducto. It maps
	 * ObjTareaCodigoAdicional instead and returns code 1989 when anything throws.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_GuardarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GuardarTareaCodigoAdicional";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			envelope.addMapping(NAMESPACE, "ObjTareaCodigoAdicional", ObjWsTareaCodigoAdicional.ObjWsTareaCodigoAdicional_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			// Same single socket retry: at most two attempts and one 10-second wait before the
			// error result.
			do {
				try {
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == NumError_TokenNoValido) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			// The code 1989 sets this save apart from the two deletes, which both use 1988.
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_GuardarTareaCodigoAdicional";
			objRet.NumeroError = 1989;

			_app.Log().LogError("Error ws_GuardarTareaCodigoAdicional.", e);
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Deletes an additional code with the same sequence as ws_BorrarTareaProducto. Its error
	 * result also carries 1988, so only the message text tells the two deletes apart.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_BorrarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "BorrarTareaCodigoAdicional";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			envelope.addMapping(NAMESPACE, "ObjTareaCodigoAdicional", ObjWsTareaCodigoAdicional.ObjWsTareaCodigoAdicional_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			do {
				try {
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			// As in the other methods, a non-null body is parsed and copied into the shared fields
			// before the 121 check.
			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == NumError_TokenNoValido) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_BorrarTareaCodigoAdicional";
			objRet.NumeroError = 1988;

			_app.Log().LogError("Error ws_BorrarTareaCodigoAdicional.", e);
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Background counterpart of ws_GuardarTareaCodigoAdicional; returns immediately, and only a
	 * failure to start the task is logged.
	 */
	public void GuardarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		try {
			Async_GuardarTareaCodigoAdicional async = new Async_GuardarTareaCodigoAdicional();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaCodigoAdicional.", ex);
		}
	}

	/**
	 * Passes a non-null result to envWs().ResultadoGuardarTareaCodigoAdicional and logs, instead
	 * of throwing, if that fails.
	 */
	private void MensajeGuardarTareaCodigoAdicional(final ObjWsResult res, final int accion, final int mensaje) {
		if (res == null) {
			return;
		}

		try {
			_app.envWs().ResultadoGuardarTareaCodigoAdicional(res, accion, mensaje);

		} catch (final Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaCodigoAdicional.", ex);
		}
	}

	/**
	 * Creates a new Async_BorrarTareaCodigoAdicional for each call; its result is visible only
	 * through guardado, msgWs and numError.
	 */
	public void BorrarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		try {
			Async_BorrarTareaCodigoAdicional async = new Async_BorrarTareaCodigoAdicional();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaCodigoAdicional.", ex);
		}
	}

/*
 * Sends a terminal parameter update and a work part to a SOAP web service and reads back a save
 * result. Each public wrapper hands its arguments to an asynchronous task, and the ws_ methods do
 * the blocking work. They check the URL and connectivity, build the request, add the device id and
 * token when the parameter requires them, and send it with optional Basic authentication. A
 * connection failure is retried once after 10 s. The reply is parsed into ObjWsResult and copied
 * into guardado, msgWs and numError, which every call overwrites and every caller shares.
 */

    /**
     * Actualiza un parametro en terminal.
     */
    public void ActualizarParametroTerminal(String clave, String valor) {
        try {
            // A new task object is created for every call. A failure to create or start it is
            // logged, not thrown.
            Async_ActualizarParametroTerminal task = new Async_ActualizarParametroTerminal();
            task.execute(clave, valor);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ActualizarParametroTerminal.", ex);
        }
    }

    /**
     * Returns null when the URL or clave is empty, there is no connection, the reply body is null,
     * or any exception is caught and logged. Callers must handle null.
     */
    public ObjWsResult ws_ActualizarParametroTerminal(String clave, String valor) throws Exception {

        HttpTransportSE ht = null;
        String SOAP_ACTION = "http://tempuri.org/ActualizarParametroTerminal ";
        String METHOD_NAME = "ActualizarParametroTerminal ";
        String NAMESPACE = "http://tempuri.org/";

        ObjWsResult respuesta = null;
        try {
            // A null clave throws a NullPointerException here, which the RuntimeException handler
            // logs. An empty valor is still sent.
            if (_url.equals("") || clave.equals(""))
                return respuesta;

            if (!_app.CheckInternet()) {
                return respuesta;
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Clave", clave);
            request.addProperty("Valor", valor);
            // When the token is mandatory, the method waits 10 s if Token_Solicitado() returns
            // true, and only then reads the device id and token.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10000);

                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.addMapping(NAMESPACE, "ObjRespuestaGuardar", ObjWsResult.ObjWsResult_CLASS);

            CleanTECApp app = ((CleanTECApp)mContext.getApplicationContext());
            // The timeout setting is in seconds, so a value of 30 gives 30000 ms.
            ht = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            byte[] byteArray;

            // Un solo reintento, tras 10 s, si falla la conexion.
            int intento = 0;
            // Trace: intento 0 fails with SocketException, so the method sleeps 10 s and sets
            // intento to 1. A second failure is rethrown and logged below. Other exceptions are
            // never retried, and success leaves the loop.
            while (intento < 2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        // The header is added only when both user and password are non-empty. For
                        // example, "u:p" becomes "Basic dTpw". NO_WRAP keeps the encoded value on
                        // one line.
                        String authKey = app.wsUser() + ":" + app.wsPass();
                        byteArray = authKey.getBytes();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        // Add Authorization : byte
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(byteArray, Base64.NO_WRAP)));
                        ht.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        ht.call(SOAP_ACTION, envelope);
                    }
                    break;
                } catch (SocketException se) {
                    if (intento > 0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                        intento++;
                    }
                }
            }

            SoapObject result = (SoapObject) envelope.bodyIn;
            if (result != null) {
                respuesta = new ObjWsResult(result);
                guardado = respuesta.Guardado;
                msgWs = respuesta.Mensaje;
                numError = respuesta.NumeroError;
                // For error 121, SemillaToken() is called, and the result is still returned to the
                // caller.
                if (respuesta.NumeroError == NumError_TokenNoValido)
                    SemillaToken();   //Se solicita la semilla.
            }

        } catch (ClassCastException ex) {
            _app.Log().LogError("Error ws_ActualizarParametroTerminal(3).", ex);
        } catch (RuntimeException ex) {
            _app.Log().LogError("Error ws_ActualizarParametroTerminal(0).", ex);
        } catch (SocketException ex) {
            _app.Log().LogError("Error ws_ActualizarParametroTerminal(2).", ex);
        } catch (IOException ex) {
            _app.Log().LogError("Error ws_ActualizarParametroTerminal(1).", ex);
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_ActualizarParametroTerminal.", ex);
        } finally {
            // Cleanup errors are swallowed so that they never replace the result.
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception ex2) { }
            }
        }
        return respuesta;
    }

    /**
     * The part object is passed as-is to the task, so the task sees any later changes the caller
     * makes to it.
     */
    public void GuardarParteTrabajo(ObjWsParteTrabajo parte) {
        try {
            Async_GuardarParteTrabajo task = new Async_GuardarParteTrabajo();
            task.execute(parte);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajo.", ex);
        }
    }

    /**
     * A null result is ignored. A non-null result and the index i go to envWs(), and any failure
     * there is only logged.
     */
    private void MensajeGuardarParteTrabajo(ObjWsResult result, int i) {
        if (result == null)
            return;
        try {
            _app.envWs().ResultadoGuardarParteTrabajo(result, i);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajo.", ex);
        }
    }

    /**
     * Never throws. It returns null on an empty URL, no connection or a null body. On any
     * exception it returns a built result with Guardado false and NumeroError 1751, while the
     * public fields keep their cleared or updated values.
     */
    public ObjWsResult ws_GuardarParteTrabajo(ObjWsParteTrabajo parte) {

        ObjWsResult res = null;
        HttpTransportSE ht = null;
        String SOAP_ACTION = "http://tempuri.org/GuardarParteTrabajo";
        String METHOD_NAME = "GuardarParteTrabajo";
        String NAMESPACE = "http://tempuri.org/";

        try {
            // Clearing the fields first keeps an early return from exposing the previous call's
            // outcome.
            guardado=false;
            msgWs="";
            numError=0;
            if (_url.equals(""))
                return res;

            if (!_app.CheckInternet()) {
                return res;
            }

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // This writes into the caller's object, which keeps the terminal IMEI after the call.
            parte.Imei = _app.ImeiTerminal();
            request.addProperty("ObjPart", parte);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10000);

                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the ObjParteTrabajo type to the part class. The date and float marshals let
            // ksoap2 serialize the part's Date and float fields, which it cannot do without them.
            envelope.addMapping(NAMESPACE, "ObjParteTrabajo", ObjWsParteTrabajo.ObjWsParteTrabajo_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = ((CleanTECApp)mContext.getApplicationContext());
            ht = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            byte[] byteArray;

            // Un solo reintento, tras 10 s, si falla la conexion.
            int intento = 0;
            // Same single retry as above. A second SocketException falls into the generic handler,
            // which builds the error result.
            while (intento < 2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String authKey = app.wsUser() + ":" + app.wsPass();
                        byteArray = authKey.getBytes();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        // Add Authorization : byte
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(byteArray, Base64.NO_WRAP)));
                        ht.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        ht.call(SOAP_ACTION, envelope);
                    }
                    break;
                } catch (SocketException se) {
                    if (intento>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                        intento++;
                    }
                }
            }

            SoapObject result = (SoapObject) envelope.bodyIn;
            if (result != null) {
                res = new ObjWsResult(result);
                guardado = res.Guardado;
                msgWs = res.Mensaje;
                numError = res.NumeroError;
                if (res.NumeroError == NumError_TokenNoValido)
                    SemillaToken();   //Se solicita la semilla.
            }

        } catch (Exception ex) {
            // The result is built here so that callers still get a non-null failure result after a
            // transport or serialization error.
            res = new ObjWsResult();
            res.Guardado = false;
            res.Mensaje = "Error ws_GuardarParteTrabajo";
            res.NumeroError = 1751;
            _app.Log().LogError("Error ws_GuardarParteTrabajo.", ex);
        } finally {
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception ex2) { }
            }
        }
        return res;
    }
    //endregion
    //region public class Async_BorrarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    public class Async_BorrarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    {
        /**
         * Used only for the background call; onPostExecute below does nothing with the reply.
         */
        private ObjWsParteTrabajoServicio _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoServicio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteTrabajoServicio.");
                if (mis_params == null) return null;

                _objFl = mis_params[0];
                res = ws_BorrarParteTrabajoServicio(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteTrabajoServicio.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Empty, so the outcome of deleting a service line is never reported.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }

    public void GuardarParteTrabajoServicio(ObjWsParteTrabajoServicio objFl) {
        try {
            Async_GuardarParteTrabajoServicio mTask_GuardarParteTrabajoServicio = new Async_GuardarParteTrabajoServicio();
            mTask_GuardarParteTrabajoServicio.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoServicio.", ex);
        }
    }

    public void GuardarParteTrabajoRespuesta(ObjWsParteTrabajoRespuesta objFl) {
        try {
            Async_GuardarParteTrabajoRespuesta mTask_GuardarParteTrabajoRespuesta = new Async_GuardarParteTrabajoRespuesta();
            mTask_GuardarParteTrabajoRespuesta.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoRespuesta.", ex);
        }
    }

    public void GuardarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objFl) {
        try {
            Async_GuardarParteTrabajoInasistencia mTask_GuardarParteTrabajoInasistencia = new Async_GuardarParteTrabajoInasistencia();
            mTask_GuardarParteTrabajoInasistencia.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoInasistencia.", ex);
        }
    }

    public void BorrarParteTrabajoServicio(ObjWsParteTrabajoServicio objFl) {
        try {
            Async_BorrarParteTrabajoServicio mTask_BorrarParteTrabajoServicio = new Async_BorrarParteTrabajoServicio();
            mTask_BorrarParteTrabajoServicio.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarParteTrabajoServicio.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoServicio(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoServicio(objres, idFlMasivo, identificador);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoServicio.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoRespuesta(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador,
                                            boolean guardarFl, int cantpedidos, int cantpendientemensaje, boolean verPercepcionCheckeo) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoRespuesta(objres, idFlMasivo, identificador, guardarFl, cantpedidos, cantpendientemensaje, verPercepcionCheckeo);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoRespuesta.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoInasistencia(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoInasistencia(objres, idFlMasivo, identificador);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoInasistencia.", ex);
        }
    }


    public ObjWsResult ws_GuardarParteTrabajoServicio(ObjWsParteTrabajoServicio obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoServicio";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoServicio", ObjWsParteTrabajoServicio.ObjWsParteTrabajoServicio_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.useDefaultSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoServicio";
            resws.NumeroError = 1752;
            _app.Log().LogError("Error ws_GuardarParteTrabajoServicio.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

    public ObjWsResult ws_GuardarParteTrabajoRespuesta(ObjWsParteTrabajoRespuesta obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoRespuesta";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoRespuesta", ObjWsParteTrabajoRespuesta.ObjWsParteTrabajoRespuesta_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.useDefaultSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoRespuesta";
            resws.NumeroError = 17521;
            _app.Log().LogError("Error ws_GuardarParteTrabajoRespuesta.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

    public ObjWsResult ws_GuardarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoInasistencia";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoInasistencia", ObjWsParteTrabajoInasistencia.ObjWsParteTrabajoInasistencia_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.useDefaultSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }

            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoInasistencia";
            resws.NumeroError = 1753;
            _app.Log().LogError("Error ws_GuardarParteTrabajoInasistencia.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

/*
 * Sends work-part deletions, site saves and task-resource saves to a SOAP web service through
 * ksoap2, and turns each reply into an ObjWsResult. Every ws_ method follows the same path: reset
 * the shared result fields, check the URL, the argument and connectivity, then build the request
 * with the terminal's IMEI and, when a terminal parameter requires it, a device id and token. It
 * then calls the service, retrying once after a socket error. A parsed reply's saved flag, message
 * and error number are copied into guardado, msgWs and numError, so callers can read them after
 * the call. The void wrappers only hand their argument to async task objects through execute.
 */

	//Parte Trabajo
	public ObjWsResult ws_BorrarParteTrabajoServicio(ObjWsParteTrabajoServicio objParte){

		// Declared before the try so that finally can release the transport when an exception is
		// thrown midway. It is still null on the early returns.
		HttpTransportSE transporte = null;
		SoapSerializationEnvelope snvEnvelope =null;
		SoapObject resSoap = null;

	 	try{
			// Reset first so a caller never reads values left by a previous call, even when this
			// call returns null.
			guardado = false;
			msgWs = "";
			numError = 0;
				
			// Each null return means nothing was sent: there is no URL, no argument or no network.
			// The shared fields keep their reset values.
			if (_url.equals("") ){ 
				return null; 
			}

			if (objParte == null ){
				return null; 
			}
				
			if (!_app.CheckInternet()){ 
				return null; 
			}

			//Propiedades y parámetros del método a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","BorrarParteTrabajoServicio");

	        //Agregamos parámetros
			objParte.Imei = _app.ImeiTerminal();
			// The caller's object is modified, because its Imei is overwritten just before it is
			// added as ObjFl.
			rpc.addProperty("ObjFl",objParte);
			 
			// When the terminal parameter requires a token, DeviceId and token are added after
			// ObjFl, in that order. If Token_Solicitado() returns true, the thread blocks 10
			// seconds before get_ws_Token() is read.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parámetros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					
		    // ksoap2's .NET mode, so parameters are serialized the way an ASP.NET-style service
		    // expects.
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps the service's type name to the local class so ObjFl is written as that type.
			snvEnvelope.addMapping("http://tempuri.org/","ObjParteTrabajoServicio",ObjWsParteTrabajoServicio.ObjWsParteTrabajoServicio_CLASS);
			// Registering MarshalDate and MarshalFloat lets Date and float fields of the object be
			// serialized.
			new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);    
				
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			// The timeout is converted to milliseconds: a wsTimeout() of 30 gives 30000 ms for
			// each attempt.
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
				  
			// At most two attempts. A SocketException on the first waits 10 seconds and retries;
			// one on the second is rethrown to the outer catch. Any other exception is not
			// retried, so with the token wait one call can sleep 20 seconds on top of two
			// timeouts.
			for (int cont = 0;cont<2;cont++){
				try{
					// The Basic header is added only when both user and password are non-empty.
					// For user "u" and password "p" it becomes "Basic dTpw", and NO_WRAP keeps the
					// value on one line.
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/BorrarParteTrabajoServicio",snvEnvelope,headerPropertyArrayList);
					}//con autenticación básica
					else{
					  transporte.call("http://tempuri.org/BorrarParteTrabajoServicio",snvEnvelope);
					}//sin autenticación
					// Leaves the loop after a successful call so the request is not sent a second
					// time.
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
				
			//Respuesta de parte de servicio
			resSoap = (SoapObject)snvEnvelope.bodyIn;
				
			ObjWsResult res =null;
			// A missing body returns null and leaves the shared fields at their reset values.
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				// Only this path copies the reply into the shared fields, and only this path can
				// trigger SemillaToken() on error 121.
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				if (res.NumeroError==NumError_TokenNoValido) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
				
		}catch(Exception e) {			
			// Every exception ends here, including the rethrown second SocketException and an
			// InterruptedException from the sleeps. It becomes a result with Guardado false and
			// this method's fixed error number, and guardado, msgWs and numError are not updated.
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarParteTrabajoServicio";
			res.NumeroError = 1754; 
			_app.Log().LogError("Error ws_BorrarParteTrabajoServicio.",e);
		    return res;
		}finally{
			// Runs on every exit, including the early returns, where transporte is still null.
			// Reset and disconnect release the HTTP connection, and their own exceptions are
			// swallowed so cleanup never replaces the returned result.
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
			
	}

	public void BorrarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objParte){
		try{
			// Passes objParte to a new Async_BorrarParteTrabajoInasistencia and returns at once.
			// Only an exception from starting the task is logged, and no result reaches the
			// caller.
			new Async_BorrarParteTrabajoInasistencia().execute(objParte);
		}catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteTrabajoInasistencia.",e); 
		}
	}

	/**
	 * Same flow as ws_BorrarParteTrabajoServicio. It sends the inasistencia object as ObjFl to
	 * BorrarParteTrabajoInasistencia and reports 1754 when an exception occurs.
	 */
	public ObjWsResult ws_BorrarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objParte){

		HttpTransportSE transporte = null;
		SoapSerializationEnvelope snvEnvelope =null;
		SoapObject resSoap = null;

	    try{
	    	guardado = false;
	    	msgWs = "";
	    	numError = 0;
				
	    	if (_url.equals("") ){ 
				return null; 
			}
				
	    	if (objParte == null ){ 
				return null; 
			}
				
	    	if (!_app.CheckInternet()){ 
				return null; 
			}
				
	      //Propiedades y parametro del metodo a llamar
	    	SoapObject rpc = new SoapObject("http://tempuri.org/","BorrarParteTrabajoInasistencia");
			 
	    	//Agregamos Parametros
	    	objParte.Imei = _app.ImeiTerminal();
	    	rpc.addProperty("ObjFl",objParte);
			
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
				
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
			snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// The mapping uses the inasistencia type name, so ObjFl is serialized as that type
			// rather than the servicio one.
			snvEnvelope.addMapping("http://tempuri.org/","ObjParteTrabajoInasistencia",ObjWsParteTrabajoInasistencia.ObjWsParteTrabajoInasistencia_CLASS);
	    	new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
				
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);				  

			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
						String user = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
						headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/BorrarParteTrabajoInasistencia",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/BorrarParteTrabajoInasistencia",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
				
			//Respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
				
			ObjWsResult res =null;
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				// Error 121 triggers SemillaToken() here too, after the reply fields have been
				// copied.
				if (res.NumeroError==NumError_TokenNoValido) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
				
		}catch(Exception e) {			
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarParteTrabajoInasistencia";
			res.NumeroError = 1754; 
			_app.Log().LogError("Error ws_BorrarParteTrabajoInasistencia.",e);
		    return res;
		}finally{
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
	}

	/**
	 * Same flow for GuardarSitio, with the object sent as ObjSit. There is no null check on
	 * objSitio: a null argument throws at the Imei assignment, and the catch turns that into a
	 * 1801 result without sending anything.
	 */
	public ObjWsResult ws_GuardarSitio(ObjWsSitio objSitio){

		HttpTransportSE transporte = null;
	 	SoapSerializationEnvelope snvEnvelope =null;
	 	SoapObject resSoap = null;

	 	try{
			guardado = false;
			msgWs = "";
			numError = 0;
			
			if (_url.equals("") ){ 
				return null; 
			}
			
			if (!_app.CheckInternet()){ 
				return null; 
			}

			//Propiedades y parametro del metodo a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","GuardarSitio");

	         //Agregamos Parametros
			objSitio.Imei = _app.ImeiTerminal();
			rpc.addProperty("ObjSit",objSitio);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					   
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps ObjSitio to the local site class for the ObjSit property.
			snvEnvelope.addMapping("http://tempuri.org/","ObjSitio",ObjWsSitio.ObjWsSitio_CLASS);
		    new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
						
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
			  
			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/GuardarSitio",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/GuardarSitio",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					// Same rule in one line: only a SocketException on the second attempt escapes
					// the loop.
					if (cont>0) throw e;
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}

			//Respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
						
			ObjWsResult res =null;
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				// The 121 check runs only when a body was parsed, so a null body never requests a
				// new token.
				if (res.NumeroError==NumError_TokenNoValido) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
						
		}catch(Exception e) {			
			// The site save reports its own error number, 1801, which tells this failure apart
			// from the deletions' 1754.
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_GuardarSitio";
			res.NumeroError = 1801; 
			_app.Log().LogError("Error ws_GuardarSitio.",e);
		    return res;
		}finally{
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
					
	}

	public void GuardarSitio(ObjWsSitio objSitio){
		try{
			// Passes objSitio to a new Async_GuardarSitio and returns immediately, without a
			// result.
			new Async_GuardarSitio().execute(objSitio);
		}catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarSitio.",e); 
		}
	}

	/**
	 * Forwards a result and its code to _app.envWs().ResultadoGuardarSitio. A null result is
	 * ignored, and an exception there is logged rather than passed to the caller.
	 */
	private void MensajeGuardarSitio(ObjWsResult resEnv,int codigoError){
		if (resEnv==null) return;
		try{
			_app.envWs().ResultadoGuardarSitio(resEnv,codigoError);
		}catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarSitio.",e);
		}
	}

	/**
	 * Same flow for GuardarTareaRecurso, sending objTareaRecurso as ObjRec and reporting 1789 when
	 * an exception occurs.
	 */
	public ObjWsResult ws_GuardarTareaRecurso(ObjWsTareaRecurso objTareaRecurso){

		HttpTransportSE transporte = null;
	 	SoapSerializationEnvelope snvEnvelope =null;
	 	SoapObject resSoap = null;

	  	try{
			guardado = false;
			msgWs = "";
			numError = 0;
				
			if (_url.equals("") ){ 
				return null; 
			}
			
			// Unlike ws_GuardarSitio, a null argument returns null here before anything is built.
			if (objTareaRecurso == null ){
				return null; 
			}
			
			if (!_app.CheckInternet()){ 
				return null; 
			}
						
  		  //Propiedades y parametro del metodo a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","GuardarTareaRecurso");
				 
  		    //Agregamos Parametros
			objTareaRecurso.Imei = _app.ImeiTerminal();
			rpc.addProperty("ObjRec",objTareaRecurso);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps ObjTareaRecurso to the local class so ObjRec is written as that type.
			snvEnvelope.addMapping("http://tempuri.org/","ObjTareaRecurso",ObjWsTareaRecurso.ObjWsTareaRecurso_CLASS);
		    new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
				   
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
				
			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/GuardarTareaRecurso",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/GuardarTareaRecurso",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
			
			//Obtenemos respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
			
			ObjWsResult res =null;
			if (resSoap!=null){
				// Copies the reply into the shared fields so callers that read guardado or msgWs
				// see this request's outcome.
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				if (res.NumeroError==NumError_TokenNoValido) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}
				
		return res;
				
	  	}catch(Exception e) {			
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_GuardarTareaRecurso";
			res.NumeroError = 1789; 
			_app.Log().LogError("Error ws_GuardarTareaRecurso.",e);
			return res;
  		}finally{
  			// Same cleanup as the other methods. It runs after the return value is computed and
  			// cannot change that value.
  			if (transporte!=null){
  				try{ transporte.reset();
  				     if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
  				} catch (Exception e1) {}
  			}
  		}
				
	}

    public ObjWsResult ws_BorrarTareaRecurso(ObjWsTareaRecurso obj) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            // A null return means nothing was sent. This is distinct from the error result built
            // in the catch block, so callers must handle both.
            if (_url.equals("") || obj == null) return null;

            if (!_app.CheckInternet()) return null;

            soap =
                    new SoapObject("http://tempuri.org/", "BorrarTareaRecurso"); // set up request BorrarTareaRecurso
            // Overwrites the caller's object in place, so the passed instance carries this
            // terminal's Imei after the call.
            obj.Imei = _app.ImeiTerminal();

            soap.addProperty("ObjRec", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                // Blocks this thread for 10000 ms when Token_Solicitado() returns true, and only
                // then reads the token. This is one reason the method must not run on the UI
                // thread.
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // With dotNet set, ksoap2 writes the parameters in the form .NET services expect.
            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            // Serializes ObjWsTareaRecurso under the type name ObjTareaRecurso in the tempuri
            // namespace. The name must match what the service declares.
            soapEnv.addMapping("http://tempuri.org/", "ObjTareaRecurso", ObjWsTareaRecurso.ObjWsTareaRecurso_CLASS);

            // Registers float and double marshalling so properties of those types can be written
            // into the envelope.
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            // wsTimeout() is multiplied by 1000 because HttpTransportSE takes milliseconds. For
            // example, 30 gives 30000 ms.
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    // The Authorization header is sent only when both user and password are
                    // non-empty. Otherwise the call goes without extra headers.
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/BorrarTareaRecurso", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/BorrarTareaRecurso", soapEnv);

                    // Leaves the loop after the first successful call. Without it, a second
                    // identical request would be sent.
                    break;
                } catch (SocketException se) {
                    // Only a SocketException is retried. The first one waits 10 s and tries again,
                    // and the second is rethrown into the outer catch, so there are at most two
                    // attempts. Other exceptions go straight to the catch block.
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            // A body that is not a SoapObject makes this cast throw, which also ends in the error
            // result below.
            soap = (SoapObject) soapEnv.bodyIn;

            // A null body leaves result null and the status fields at their reset values.
            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                // Reply code 121 triggers SemillaToken() after the fields are copied. The result
                // is still returned unchanged.
                if (result.NumeroError == NumError_TokenNoValido) SemillaToken();
            }
        } catch (Exception e) {
            // Each ws_ method uses its own fixed code (1788 here, 1841 and 1217 below), so the
            // failing call can be told apart. The status fields are not touched here.
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarTareaRecurso";
            result.NumeroError = 1788;

            _app.Log().LogError("Error ws_BorrarTareaRecurso.", e);
        } finally {
            // Cleanup swallows its own exceptions so it never replaces the result being returned.
            // ht is null on the early returns, so this is skipped then.
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }
	// #End Region

	// #Region "Async_BorrarTareaRecurso"
	public class Async_BorrarTareaRecurso extends AsyncTask<ObjWsTareaRecurso, Void, ObjWsResult> {

		private ObjWsTareaRecurso _objRec = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaRecurso... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaRecurso.");
				if (params == null) {
					return null;
				}
				_objRec = params[0];
				result = ws_BorrarTareaRecurso(_objRec);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaRecurso.doInBackground.", ex);
			}
			return result;
		}

		/**
		 * The reply is dropped, so a deletion never shows a message, even when it fails.
		 */
		@Override
		protected void onPostExecute(ObjWsResult result) {
		}
	}

/*
 * Wraps three calls to a SOAP service made with ksoap2: deleting a task resource, saving an
 * external employee and assigning a pending service. Each ws_ method follows the same blocking
 * sequence: reset the public status fields, return null early on bad input or no connection, build
 * the request, add device id and token when the token parameter is on, send with one retry on a
 * socket error, then copy the reply into the status fields. The public wrappers without the ws_
 * prefix start task objects so the blocking calls run off the caller's thread. The status fields
 * belong to the instance, so overlapping calls on one instance overwrite each other's values. The
 * private Mensaje helpers pass a result on to envWs().
 */

    /**
     * Returns as soon as the task is started. Only errors from creating or starting it are logged
     * here.
     */
    public void GuardarTareaRecurso(ObjWsTareaRecurso obj) {
        try {
            Async_GuardarTareaRecurso async = new Async_GuardarTareaRecurso();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTareaRecurso.", e);
        }
    }

    /**
     * A null result is ignored. Otherwise result, numero and posicion go to envWs(), and any
     * failure there is logged, not thrown.
     */
    private void MensajeGuardarTareaRecurso(ObjWsResult result, int numero, int posicion) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarTareaRecurso(result, numero, posicion);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarTareaRecurso.", e);
        }
    }

    /**
     * Same pattern as GuardarTareaRecurso, but no callback receives the result, since
     * Async_BorrarTareaRecurso drops it.
     */
    public void BorrarTareaRecurso(ObjWsTareaRecurso obj) {
        try {
            Async_BorrarTareaRecurso async = new Async_BorrarTareaRecurso();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ObjWsTareaRecurso.", e);
        }
    }

    /**
     * Same sequence as ws_BorrarTareaRecurso, but it sends the object as ObjEmplExt, registers
     * date marshalling and uses error code 1841.
     */
    public ObjWsResult ws_GuardarEmpleadoExterno(ObjWsEmpleadoExterno obj) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || obj == null) return null;

            if (!_app.CheckInternet()) return null;

            soap = new SoapObject("http://tempuri.org/", "GuardarEmpleadoExterno");
            obj.Imei = _app.ImeiTerminal();

            soap.addProperty("ObjEmplExt", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            // The mapped type name starts with a lowercase o and must match the service's name
            // exactly.
            soapEnv.addMapping("http://tempuri.org/", "objEmpleadoExterno", ObjWsEmpleadoExterno.ObjWsEmpleadoExterno_CLASS);

            // Registers Date marshalling so date properties of the object can be serialized.
            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(soapEnv);
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/GuardarEmpleadoExterno", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/GuardarEmpleadoExterno", soapEnv);

                    break;
                } catch (SocketException se) {
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            soap = (SoapObject) soapEnv.bodyIn;

            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                if (result.NumeroError == NumError_TokenNoValido) SemillaToken();
            }
        } catch (Exception e) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_GuardarEmpleadoExterno";
            result.NumeroError = 1841;

            _app.Log().LogError("Error ws_GuardarEmpleadoExterno.", e);
        } finally {
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    public void GuardarEmpleadoExterno(ObjWsEmpleadoExterno obj) {
        try {
            Async_GuardarEmpleadoExterno async = new Async_GuardarEmpleadoExterno();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarEmpleadoExterno.", e);
        }
    }

    /**
     * Same contract as MensajeGuardarTareaRecurso, forwarding only numero alongside the result.
     */
    private void MensajeGuardarEmpleadoExterno(ObjWsResult result, int numero) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarEmpleadoExterno(result, numero);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarEmpleadoExterno.", e);
        }
    }

    /**
     * Sends scalar parameters instead of a mapped object, so there is no addMapping call. The SOAP
     * operation is AsignarServicioPendiente.
     */
    public ObjWsResult ws_AsignarServicio(String serie, int numero, int servicio, int codTerminal) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            // Any of numero, servicio or codTerminal at 0 or below, or an empty serie, returns
            // null without contacting the server. A null serie throws here instead and yields the
            // 1217 error result.
            if (_url.equals("") || serie.equals("") || numero <= 0 || servicio <= 0 || codTerminal <= 0)
                return null;

            if (!_app.CheckInternet()) return null;

            soap = new SoapObject("http://tempuri.org/", "AsignarServicioPendiente");

            // The Imei is sent as its own property, read from _app at call time.
            soap.addProperty("Imei", _app.ImeiTerminal());
            soap.addProperty("Serie", serie);
            soap.addProperty("Numero", numero);
            soap.addProperty("NumServicio", servicio);
            soap.addProperty("codTerminal", codTerminal);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(soapEnv);
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/AsignarServicioPendiente", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/AsignarServicioPendiente", soapEnv);

                    break;
                } catch (SocketException se) {
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            soap = (SoapObject) soapEnv.bodyIn;

            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                if (result.NumeroError == NumError_TokenNoValido) SemillaToken();
            }
        } catch (Exception e) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_AsignarServicio";
            result.NumeroError = 1217;

            _app.Log().LogError("Error ws_AsignarServicio.", e);
        } finally {
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Packs the four values into one String array with the numbers as decimal text. For example,
     * ("A", 5, 2, 7) becomes {"A", "5", "2", "7"}, and a null serie stays null in the array.
     */
    public void AsignarServicio(String serie, int numero, int servicio, int codTerminal) {
        try {
            String[] sParams = new String[]{
                    serie, String.valueOf(numero), String.valueOf(servicio), String.valueOf(codTerminal)};
            Async_AsignarServicio async = new Async_AsignarServicio();
            async.execute(sParams);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.AsignarServicio.", e);
        }
    }

    /**
     * Passes serie, numero and servicio with the result, but not codTerminal. A null result is
     * skipped, and failures are logged.
     */
    private void MensajeAsignarServicio(ObjWsResult result, String serie, int numero, int servicio) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoAsignarServicio(result, serie, numero, servicio);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeAsignarServicio.", e);
        }
    }

/*
 * Sends three kinds of records to a SOAP web service with ksoap2: fingerprint employee data,
 * incident follow-ups and clock-in revisions. Each kind has a public entry point that hands the
 * object to an Async_ helper and a blocking ws_ method that builds the request, optionally adds
 * device id and token, sends it with optional Basic authentication and one socket retry, and
 * parses the reply into an ObjWsResult. The ws_ methods also copy the outcome into the shared
 * public fields guardado, msgWs and numError. The Mensaje methods pass a finished result on to the
 * application's envWs handler.
 */

    /**
     * Returns at once without a result. An exception while starting the helper is logged, not
     * thrown, so callers cannot tell whether the send was queued.
     */
    public void GuardarEmpleadoHuella(ObjWsEmpleadoHuella obj)
    {
        try {
            new Async_GuardarEmpleadoHuella().execute(obj);
        }
        catch (Exception e) {  _app.Log().LogError("Error CleanTECWS.GuardarEmpleadoHuella.", e); }
    }

    /**
     * Blocking network call that can also sleep up to 20 seconds, so it must run off the main
     * thread. It returns null when the URL is empty, obj is null or there is no connection, and
     * also when the response body is null. It returns a parsed result on a reply and a built
     * failure result on any exception.
     */
    public ObjWsResult ws_GuardarEmpleadoHuella(ObjWsEmpleadoHuella obj) {
        String METHOD_NAME = "GuardarEmpleadoHuella";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

			if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            // Writes the terminal IMEI into the caller's object before it is serialized, so the
            // object passed in is changed.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjEmplHuella", obj);

			// Device id and token are added only when the Term_TokenObligatorio parameter is true.
			// If Token_Solicitado() reports true, the thread waits 10 seconds before
			// get_ws_Token() is read.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the envelope in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps the element name to the object's class so ksoap2 can serialize it. The date and
            // float marshallers let Date and float values inside it be written.
            envelope.addMapping("http://tempuri.org/", "objEmpleadoHuella", ObjWsEmpleadoHuella.ObjWsEmpleadoHuella_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout() is taken as seconds and converted here; for example, 30 becomes 30000 ms
            // for both connect and read.
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            // Trace: the first SocketException at num 0 sleeps 10 s, num becomes 1 and the loop
            // runs again. A second SocketException at num 1 is rethrown to the outer catch. Any
            // other exception skips the retry.
            while ( bRetry && num<2)
            {
                try {
                    // The Authorization header is sent only when both user and password are
                    // non-empty. For example, user "a" with password "b" encodes "a:b", and
                    // NO_WRAP keeps newlines out of the header value.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String authorizationString = "Basic "
                                + Base64.encodeToString((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", authorizationString));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    bRetry = false;
                } catch (SocketException ex) {
                    if (num > 0 ) throw ex;
                    bRetry = true;
                    Thread.sleep(10000);
                }
                num++;
            }

            // The envelope body is read only after the loop ends without throwing, so a response
            // exists here.
            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
              // Error number 121 from the service triggers SemillaToken(), but the same result is
              // still returned to the caller.
              if (objResult.NumeroError == NumError_TokenNoValido) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            // Every failure, including a second socket error or an interrupted sleep, becomes this
            // result with Guardado false and code 3143. The exception is logged rather than
            // rethrown.
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarEmpleadoHuella";
            objResult.NumeroError = 3143;
            _app.Log().LogError("Error ws_GuardarEmpleadoHuella.", ex);
        }
        finally
        {
            try {
                // Runs on both success and failure so the HTTP connection is released after each
                // request. Errors while releasing are ignored.
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * A null result, from any early-return case, is dropped here, so envWs is told nothing about
     * it. Exceptions thrown by the handler are logged.
     */
    private void MensajeGuardarEmpleadoHuella(ObjWsResult result, int nIntentos, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarEmpleadoHuella(result, nIntentos, modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error Envio MensajeGuardarEmpleadoHuella.",e); }
   }

    /**
     * Same fire-and-forget pattern as GuardarEmpleadoHuella, for incident follow-ups.
     */
    public void GuardarSeguimientoIncidencia(ObjWsSegIncidencia obj)
    {
        try {
            new Async_GuardarSeguimientoIncidencia().execute(obj);
        }
        catch (Exception e) { _app.Log().LogError("Error CleanTECWS.GuardarSeguimientoIncidencia.", e); }
    }

    /**
     * Same flow as ws_GuardarEmpleadoHuella: the object goes out as property ObjIncd under element
     * name objSegIncidencia, and an exception yields error code 3151.
     */
    public ObjWsResult ws_GuardarSeguimientoIncidencia(ObjWsSegIncidencia obj) {
        String METHOD_NAME = "GuardarSeguimientoIncidencia";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

            if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjIncd", obj);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				// As for the fingerprint record: waits 10 s when Token_Solicitado() is true, then
				// attaches device id and token.
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.addMapping("http://tempuri.org/", "objSegIncidencia", ObjWsSegIncidencia.ObjWsSegIncidencia_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            while ( bRetry && num<2)
            {
               try {
                  if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                     String authorizationString = "Basic "
                             + Base64.encodeToString((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                     List<HeaderProperty> headerList = new ArrayList();
                     headerList.add(new HeaderProperty("Authorization", authorizationString));
                     androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                  } else {
                     androidHttpTransport.call(SOAP_ACTION,envelope);
                  }
                  bRetry = false;
               } catch (SocketException ex) {
                  if (num > 0 ) throw ex;
                  bRetry = true;
                  Thread.sleep(10000);
               }
               num++;
            }

            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
                // Error number 121 calls SemillaToken(), and the parsed result is still returned
                // unchanged.
                if (objResult.NumeroError == NumError_TokenNoValido) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            // Failure result for this operation uses code 3151 so it can be told apart from the
            // other two ws_ methods.
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarSeguimientoIncidencia";
            objResult.NumeroError = 3151;
            _app.Log().LogError("Error ws_GuardarSeguimientoIncidencia.", ex);
        }
        finally
        {
            
            try {
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * Passes the installation id through to ResultadoGuardarSegIncidencia. Null results are
     * ignored.
     */
    private void Mensaje_GuardarSeguimientoIncidencia(ObjWsResult result, String idInstalacion, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarSegIncidencia(result, idInstalacion, modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error Envio Mensaje_GuardarSeguimientoIncidencia.",e); }
   }

    /**
     * Same fire-and-forget pattern for clock-in revisions. Errors starting the helper are only
     * logged.
     */
    public void GuardarRevFichaje(ObjWsRevFichaje obj)
    {
        try {
            new Async_GuardarRevFichaje().execute(obj);
        }
        catch (Exception e) { _app.Log().LogError("Error CleanTECWS.GuardarRevFichaje.", e); }
    }

    /**
     * The remote operation is GuardarRevisionFichaje, whose name differs from this method's. The
     * object is sent as property ObjFl, and an exception yields code 3161.
     */
    public ObjWsResult ws_GuardarRevFichaje(ObjWsRevFichaje obj) {
        String METHOD_NAME = "GuardarRevisionFichaje";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

            if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				// Adds the same optional 10-second wait and device id and token step as the other
				// two ws_ methods.
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The element name here starts with a capital letter, unlike the other two mappings.
            envelope.addMapping("http://tempuri.org/", "ObjRevFichaje", ObjWsRevFichaje.ObjWsRevFichaje_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            while ( bRetry && num<2)
            {
               try {
                  if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                     String authorizationString = "Basic "
                             + Base64.encodeToString((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                     List<HeaderProperty> headerList = new ArrayList();
                     headerList.add(new HeaderProperty("Authorization", authorizationString));
                     androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                  } else {
                     androidHttpTransport.call(SOAP_ACTION, envelope);
                  }
                  bRetry = false;
               } catch (SocketException ex) {
                  if (num > 0 ) throw ex;
                  bRetry = true;
                  Thread.sleep(10000);
               }
               num++;
            }

            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
                // Error number 121 triggers SemillaToken(), as in the other operations.
                if (objResult.NumeroError == NumError_TokenNoValido) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarRevFichaje";
            objResult.NumeroError = 3161;
            _app.Log().LogError("Error ws_GuardarRevFichaje.", ex);
        }
        finally
        {
            
            try {
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * Forwards the result with its text and attempt count to ResultadoGuardarRevFichaje. Null
     * results are ignored and handler exceptions are logged.
     */
    private void Mensaje_GuardarRevFichaje(ObjWsResult result, String texto, int nIntentos, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarRevFichaje(result, texto, nIntentos,  modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error CleanTECWS.Mensaje_GuardarRevFichaje.",e); }
   }


    /**
     * Sends the review answer and returns the server's result. It returns null when there is no
     * URL, no answer object or no internet, and a result with error 3162 when any exception
     * occurs, so callers must handle both cases.
     */
    public ObjWsResult ws_GuardarRevFichajeRespuesta(ObjWsRevFichajeRespuesta ObjResp) {
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (ObjResp == null) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarRevisionFichajeRespuesta");
            // The answer's Imei is always overwritten with this terminal's IMEI, whatever the
            // caller put there.
            ObjResp.Imei = _app.ImeiTerminal();
            request.addProperty("ObjResp", ObjResp);
            // When Token_Solicitado reports true, the method waits 10 s before reading
            // get_ws_Token, so the token is read only after that pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            // Without this mapping the answer object would not be serialized under the
            // ObjRevFichajeRespuesta type name.
            soapEnvelope.addMapping("http://tempuri.org/", "ObjRevFichajeRespuesta", ObjWsRevFichajeRespuesta.ObjWsRevFichajeRespuesta_CLASS);
            // Registering these marshals lets date and float properties of the request be written
            // into the envelope.
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            // wsTimeout is in seconds and the transport takes milliseconds, so a setting of 30
            // gives 30000.
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    // The header is sent only when both user and password are non-empty. For user
                    // "a" and password "b" it is "Basic " plus the unwrapped Base64 of "a:b".
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarRevisionFichajeRespuesta", soapEnvelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarRevisionFichajeRespuesta", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    // The first SocketException waits 10 s and retries once, and the second is
                    // rethrown into the outer catch. SocketTimeoutException is not a
                    // SocketException, so a timeout fails at once without a retry.
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            // A body that is not a SoapObject makes this cast throw, and the catch turns that into
            // the 3162 result. A null body returns null.
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            ObjWsResult result = null;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error number 121 triggers SemillaToken, but the result is still returned to the
                // caller unchanged.
                if (result.NumeroError == NumError_TokenNoValido){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_GuardarRevFichajeRespuesta";
            r.NumeroError = 3162;
            _app.Log().LogError("Error ws_GuardarRevFichajeRespuesta.", e);

            return r;
        } finally {
            // Cleanup errors are swallowed so they cannot replace the result or exception from the
            // try block.
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }

    }

/*
 * Calls a SOAP web service for three operations: saving a clock-in review answer, pairing this
 * terminal's IMEI with a pairing code, and unpairing it. Each ws_ method first clears the shared
 * guardado, msgWs and numError fields. It then builds a ksoap2 request, adds DeviceId and token
 * when the token parameter is on, and posts it with optional Basic auth and one retry after a
 * socket error. Finally it copies the reply into an ObjWsResult and those fields. The public
 * methods only start async tasks, and the Mensaje_ methods turn a finished result into toasts or
 * forward it to envWs.
 */


    /**
     * Only a failure to start the task is logged here, and the service result is never returned to
     * this caller.
     */
    public void GuardarRevFichajeRespuesta(ObjWsRevFichajeRespuesta ObjResp) {
        try {
            Async_GuardarRevFichajeRespuesta task =  new Async_GuardarRevFichajeRespuesta();
            task.execute(ObjResp);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRevFichajeRespuesta.", e);
        }
    }

    /**
     * A null result (no URL, no answer or no internet) is dropped silently. Otherwise the result,
     * message, port and both clock-in codes go to envWs unchanged.
     */
    private void Mensaje_GuardarRevFichajeRespuesta(ObjWsResult result, String mensaje, int Port, int codFich1, int codFich2) {
        if (result == null) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarRevFichajeRespuesta(result, mensaje, Port, codFich1, codFich2);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.Mensaje_GuardarRevFichajeRespuesta.", e);
        }
    }

    /**
     * Passing an empty codAlfEmpleado means the EmparejarImei4 variant is never chosen through
     * this overload.
     */
    private ObjWsResult ws_EmparejarImei(String codEmparj, String email, int codEmpleado) {
        return ws_EmparejarImei( codEmparj,  email,  codEmpleado, "");
    }

    /**
     * Pairs the IMEI under codEmparj. Each later if overrides the operation picked by an earlier
     * one. For example, with _emprImei2 and _emprImei3 set, codEmpleado 5 and codAlfEmpleado "",
     * the request is EmparejarImei3. With only _erroCheckMet, codEmpleado 0 and codAlfEmpleado
     * "X", it is EmparejarImei4. Exceptions give error 90101.
     */
    public ObjWsResult ws_EmparejarImei(String codEmparj, String email, int codEmpleado, String codAlfEmpleado) {
        SoapSerializationEnvelope soapEnvelope;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            // A null codEmparj or codAlfEmpleado throws here or below, and the catch turns it into
            // the 90101 result.
            if (codEmparj.equals("")) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "EmparejarImei");
            if (_emprImei2 || _erroCheckMet) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei2");
            }
            if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei3");
            }
            if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei4");
            }

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("codEmparj", codEmparj);
            // The device description is sent as manufacturer and model joined by " - ".
            String _desc = Build.MANUFACTURER + " - " + Build.MODEL;
            request.addProperty("Descrip", _desc);

            // email goes only with _emprImei2, _emprImei3 or _erroCheckMet, not with _emprImei4
            // alone. The two employee codes use the same tests that chose the operation, so the
            // properties always match the request name.
            if (_emprImei2 || _emprImei3 || _erroCheckMet) { request.addProperty("email", email);  }
            if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) { request.addProperty("codEmpleado", codEmpleado);  }
            if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) { request.addProperty("codAlfEmpleado", codAlfEmpleado);   }
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            ObjWsResult result = null;
            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        String _userCredentials = "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP);
                        headerList.add(new HeaderProperty("Authorization", _userCredentials));
                        // The SOAP action is chosen with the same tests as the request name but
                        // checked from variant 4 downward, so it names the same operation. Any
                        // change to those tests must be made in both places.
                        if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei4", soapEnvelope, headerList);
                        } else if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei3", soapEnvelope, headerList);
                        } else if (_emprImei2 || _erroCheckMet) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei2", soapEnvelope, headerList);
                        } else {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei", soapEnvelope, headerList);
                        }
                    } else {
                        if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei4", soapEnvelope);
                        } else if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei3", soapEnvelope);
                        } else if (_emprImei2 || _erroCheckMet) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei2", soapEnvelope);
                        } else {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei", soapEnvelope);
                        }
                    }
                    break;
                } catch (SocketException e) {
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            // As in the answer upload, a non-SoapObject body fails the cast into the catch, and a
            // null body leaves the result null.
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error 121 calls SemillaToken but the pairing result is still returned as
                // received.
                if (result.NumeroError == NumError_TokenNoValido){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_EmparejarImei";
            r.NumeroError = 90101;
            _app.Log().LogError("Error ws_EmparejarImei.", e);

            return r;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }

    }


    /**
     * All four values reach the task as strings, with codEmpleado converted by String.valueOf, so
     * the task gets them in this order.
     */
    public void EmparejarImei(String codEmparj, String cupon, int codEmpleado, String codAlfEmpleado) {
        try {
            Async_EmparejarImei task =  new Async_EmparejarImei();
            task.execute(codEmparj, cupon, String.valueOf(codEmpleado), codAlfEmpleado);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.EmparejarImei.", e);
        }
    }

    /**
     * On success it shows a confirmation and calls ImeiValido(true, true). Error 700104 also calls
     * ImeiValido(true, true) after showing the error toast. For NumeroError 5 and Mensaje "x" the
     * toast reads "Error EmparejarImei; Nº 5; x".
     */
    private void Mensaje_EmparejarImei(ObjWsResult result) {
        try {
            String _err = "";
            if (result == null) {
                _app.myToast("Error EmparejarImei. Sin Respuesta.");
                return;
            }
            if (result.Guardado) {
                _app.myToast("Terminal Emparejado");
                ImeiValido(true, true);
            } else {
                _err = "Error EmparejarImei; Nº " + String.valueOf(result.NumeroError);
                // A null Mensaje would throw here, and the catch below only logs it, so no toast
                // is shown.
                if (!result.Mensaje.equals("")) {
                    _err += "; " + result.Mensaje;
                }
                _app.myToast(_err);
                if (result.NumeroError == 700104) {
                    ImeiValido(true, true);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error Envio Mensaje_EmparejarImei.", e);
        }
    }


    /**
     * Same flow as the pairing call but always uses the DesEmparejarImei operation with only Imei,
     * codEmparj and the optional token. Exceptions give error 90102 and an empty code gives null.
     */
    private ObjWsResult ws_DesEmparejarImei(String codEmparj) {
        SoapSerializationEnvelope soapEnvelope;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (codEmparj.equals("")) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "DesEmparejarImei");
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("codEmparj", codEmparj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userCredentials.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/DesEmparejarImei", soapEnvelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/DesEmparejarImei", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    // As in the other calls, only a SocketException is retried, once, after 10 s.
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            ObjWsResult result = null;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error 121 calls SemillaToken here as in the other operations.
                if (result.NumeroError == NumError_TokenNoValido){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_DesEmparejarImei";
            r.NumeroError = 90102;
            _app.Log().LogError("Error ws_DesEmparejarImei.", e);

            return r;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }

    }


    /**
     * The unpairing result reaches the user only through the task, because nothing is returned
     * here.
     */
    public void DesEmparejarImei(String codEmparj) {
        try {
            Async_DesEmparejarImei task =  new Async_DesEmparejarImei();
            task.execute(codEmparj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.DesEmparejarImei.", e);
        }
    }

    /**
     * Unlike pairing, no server error number changes the IMEI state here. Every outcome only
     * produces a toast.
     */
    private void Mensaje_DesEmparejarImei(ObjWsResult result) {
        try {
            String _err = "";
            if (result == null) {
                _app.myToast("Error DesEmparejarImei. Sin Respuesta.");
                return;
            }
            if (!result.Guardado) {
                _err = "Error DesEmparejarImei; Nº " + String.valueOf(result.NumeroError);
                if (!result.Mensaje.equals("")) {
                    _err += "; " + result.Mensaje;
                }
                _app.myToast(_err);
            } else {
                _app.myToast("Terminal DesEmparejado");
            }
        } catch (Exception e) {
            _app.Log().LogError("Error Envio Mensaje_DesEmparejarImei.", e);
        }
    }

	//#endregion

	// #End Region

	// #Region "Async_CheckWsConnection"
	private class Async_CheckWsConnection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.currentThread().setName("CleanTECWS.Async_InfoSitio.");
				// Errors are only logged; this task reports nothing on the UI thread.
				CheckWsConnection();
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_CheckWsConnection.", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
    
    //#region ws_MarcarServicioDatosCompletos
    
    private boolean ws_MarcarServicioDatosCompletos(String rowidSvc) throws Exception {
        HttpTransportSE httpTran = null;
        try {
            
            // Each guard returns false without opening a connection: no URL, an empty service id,
            // or no internet.
            if (_url.equals("")) {
                return false;
            }
            
            if (rowidSvc.equals("")) return false;
            
            if (!_app.CheckInternet()) {
                return false;
            }

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "MarcarServicioDatosCompletos";
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject soapMet = new SoapObject(NAMESPACE, METHOD_NAME);

            // Propiedades
            soapMet.addProperty("Imei", _app.ImeiTerminal());
            soapMet.addProperty("rowidSvc", rowidSvc);
                
            // When the token parameter is on, the request also carries the device id and the
            // current token; if Token_Solicitado() reports true, the thread first sleeps 10
            // seconds before reading the token.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    //esperar antes de enviar el token solicitado
                    Thread.sleep(10000);
                }

                //proporcionar el DeviceID
                soapMet.addProperty("DeviceId", _app.GetDeviceId());
                //envio del Token
                soapMet.addProperty("token", getApp().get_ws_Token());
            }

            // Referencia a la envoltura del mensaje     
            SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(
                    110);
            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soapMet);
            
            //--- Classes se utilizarán
            Class<?> myClass = ObjServicio.ObjServicio_CLASS;
            // Registers ObjServicio under its simple class name in the tempuri namespace, so
            // elements with that name map to that class.
            soapEnv.addMapping(NAMESPACE, myClass.getSimpleName(), myClass);

            // Invocar servicio web

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout() is in seconds and the transport expects milliseconds, so a setting of 30
            // becomes 30000.
            httpTran = new HttpTransportSE(this._url, app.wsTimeout() * 1000);

            //un reintento tras 10 segundos si falla la conexion
            for (int intento_conexion = 0; intento_conexion < 2; intento_conexion++) {
                // Each pass of this two-pass loop rebuilds the credential header and makes one
                // call; break leaves the loop on the first call that does not throw.
                try {

                    // Basic authentication is used only when both user and password are non-empty;
                    // if either is empty the call goes out without an Authorization header.
                    boolean concredenciales = false;
                    if (!app.wsUser().equals("")) {
                        if (!app.wsPass().equals("")) {
                            concredenciales = true;
                        }
                    }

                    if (concredenciales) {
                        final String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        // The header value is "Basic " plus Base64 of "user:pass"; NO_WRAP keeps
                        // the encoding on one line, as a header value needs. For user "a" and
                        // password "b" this gives "Basic YTpi".
                        headerList.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(credentials.getBytes(), android.util.Base64.NO_WRAP)));

                        httpTran.call(SOAP_ACTION, soapEnv, headerList);
                    } else {
                        // Invocar servicio web
                        httpTran.call(SOAP_ACTION, soapEnv);
                    }
                    break;
                    
                } catch (SocketException ex) {
                    // On the first pass a socket, EOF or HTTP error waits 10 seconds and lets the
                    // loop try again; on the second pass it is rethrown to the outer catch, which
                    // logs it and returns false. Other exception types skip the retry and go
                    // straight to the outer catch.
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                            
                } catch (EOFException ex) {
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                    
                } catch (HttpResponseException ex) {
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }
            
            boolean result;
            // If the response is not a SoapPrimitive, the cast throws and the outer catch handles
            // it.
            SoapPrimitive res = (SoapPrimitive) soapEnv.getResponse();

            if (res != null) {
                // Only the exact text "true" yields true; "false", any other text and a null
                // response all yield false.
                if (res.toString().equals("true")) {
                    result = true;
                } else if (res.toString().equals("false")) {
                    result = false;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } catch (Exception ex) {
            // Every failure is logged first. The result is then true only when the message
            // contains "HTTP SOAPAction" at a position after its first character; otherwise it is
            // false.
            _app.Log().LogError("Error ws_MarcarServicioDatosCompletos.", ex);
            
            if (ex.getMessage().indexOf("HTTP SOAPAction") > 0) {
                return true;
            }
            
            return false;
        } finally {
            // Runs on every exit path, including the early returns, where httpTran is still null.
            // It resets the transport and closes its connection, and ignores any error while doing
            // so.
            try {
                if (httpTran != null) {
                    httpTran.reset();

                    if (httpTran.getServiceConnection() != null) {
                        httpTran.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception exi) {
                //ignorar errores al cerrar la conexion
            }
        }
    }
    
    //#endregion
    
    //#region ws_RegitroLogServicio
    
    private boolean ws_RegitroLogServicio(String rowidSvc, Date fechaHora, int tipoLog) throws Exception {
        HttpTransportSE httpTran = null;
        try {
            
            if (_url.equals("")) {
                return false;
            }
            
            if (rowidSvc.equals("")) return false;
            
            if (!_app.CheckInternet()) {
                return false;
            }
            
            // Checked after the URL, id and internet guards, so with both flags false nothing is
            // sent.
            if ((!_regLogSvc) && (!_erroCheckMet)) return false;

            final String NAMESPACE = "http://tempuri.org/";
            final String METHOD_NAME = "RegitroLogServicio";
            final String SOAP_ACTION = NAMESPACE + METHOD_NAME;

            SoapObject soapMet = new SoapObject(NAMESPACE, METHOD_NAME);

            // Propiedades
            soapMet.addProperty("Imei", _app.ImeiTerminal());
            soapMet.addProperty("rowidSvc", rowidSvc);
            // fechaHora is a Date, which ksoap2 can serialize only once MarshalDate is registered
            // on the envelope, as is done below.
            soapMet.addProperty("fechaHora", fechaHora);
            soapMet.addProperty("tipoLog", tipoLog);
                
            // Same token handling as in ws_MarcarServicioDatosCompletos: an optional 10-second
            // wait, then the device id and token are added.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    //esperar antes de enviar el token solicitado
                    Thread.sleep(10000);
                }

                //proporcionar el DeviceID
                soapMet.addProperty("DeviceId", _app.GetDeviceId());
                //envio del Token
                soapMet.addProperty("token", getApp().get_ws_Token());
            }

            // Referencia a la envoltura del mensaje     
            SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(
                    110);
            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soapMet);
            
            //--- Classes se utilizarán
            MarshalDate myMD = new MarshalDate();
            // Must run before the call; without it the Date property could not be written into the
            // request.
            myMD.register(soapEnv);
            
            Class<?> myClass = ObjServicio.ObjServicio_CLASS;
            soapEnv.addMapping(NAMESPACE, myClass.getSimpleName(), myClass);

            // Invocar servicio web

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            httpTran = new HttpTransportSE(this._url, app.wsTimeout() * 1000);

            //un reintento tras 10 segundos si falla la conexion
            for (int intento_conexion = 0; intento_conexion < 2; intento_conexion++) {
                try {

                    boolean concredenciales = false;
                    if (!app.wsUser().equals("")) {
                        if (!app.wsPass().equals("")) {
                            concredenciales = true;
                        }
                    }

                    if (concredenciales) {
                        final String credentials = app.wsUser() + ":"
                                + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(credentials
                                .getBytes(), android.util.Base64.NO_WRAP)));

                        httpTran.call(SOAP_ACTION, soapEnv, headerList);
                    } else {
                        // Invocar servicio web
                        httpTran.call(SOAP_ACTION, soapEnv);
                    }
                    break;
                    
                } catch (SocketException ex) {
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                            
                } catch (EOFException ex) {
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                    
                } catch (HttpResponseException ex) {
                    //Error HTTP.
                    if (intento_conexion > 0) {
                        throw ex;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }
            
            boolean result;
            // As in the other method, only the literal "true" counts as success.
            SoapPrimitive res = (SoapPrimitive) soapEnv.getResponse();

            if (res != null) {
                if (res.toString().equals("true")) {
                    result = true;
                } else if (res.toString().equals("false")) {
                    result = false;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
            return result;
        } catch (Exception ex) {
            // Unlike ws_MarcarServicioDatosCompletos, every exception here ends with false after
            // it is logged.
            _app.Log().LogError("Error ws_RegitroLogServicio.", ex);
            
            ex.getMessage().indexOf("HTTP SOAPAction");
            
            return false;
        } finally {
            try {
                if (httpTran != null) {
                    // Cleanup mirrors the other method; errors during reset or disconnect are
                    // swallowed, so they never replace the return value.
                    httpTran.reset();

                    if (httpTran.getServiceConnection() != null) {
                        httpTran.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception exi) {
                //ignorar errores al cerrar la conexion
            }
        }
    }
    
    //#endregion

    //region Marcar servicio datos completos
    
    public void MarcarServicioDatosCompletos(String rowidSvc) {
        // Returns at once on a null or empty id; otherwise starts
        // Async_MarcarServicioDatosCompletos and returns without waiting for the result.
        try {
            if (rowidSvc == null) return;
            if (rowidSvc.equals("")) return;
            Async_MarcarServicioDatosCompletos rs = new Async_MarcarServicioDatosCompletos();
            // Only errors raised while starting the task are caught and logged here; whatever
            // happens inside the task is not seen by this method.
            rs.execute(rowidSvc);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.MarcarServicioDatosCompletos.", ex);
        }
    }
    
    //endregion
    
    //region Registro log servicio
    
    public void RegitroLogServicio(rowTable linfo) {
        try {
            // A null row is dropped silently; any other row goes to Async_RegitroLogServicio and
            // runs in the background.
            if (linfo == null) return;
            Async_RegitroLogServicio rs = new Async_RegitroLogServicio();
            rs.execute(linfo);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.RegitroLogServicio.", ex);
        }
    }
    
    //endregion
    
    //region Comprobar metodos       
    
    private void ComprobarMetodosWebService() {
        try {
            // Starts the connection check and the method check as two separate AsyncTasks; this
            // method waits for neither and sets no order between them.
            Async_CheckWsConnection chr = new Async_CheckWsConnection();
            chr.execute();
            
            // The method check is started even if the connection-check task fails to start, as
            // long as starting it did not throw.
            tarea_ComprobarMetodosWebService wsm = new tarea_ComprobarMetodosWebService();
            wsm.execute();
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ComprobarMetodosWebService.", ex);
        }
    }
    
    //endregion
    
    //region Funciones auxiliares
    
    // Lee todo el flujo en una sola cadena, sin saltos de linea.
    private String readStream(InputStream is) {

        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        String linea;
        try {
            // Uses the platform default charset to decode the bytes.
            br = new BufferedReader(new InputStreamReader(is));

            // Line terminators are dropped, so lines "a" and "b" come back as "ab".
            while ((linea = br.readLine()) != null) {
                sb.append(linea);
            }

        } catch (IOException e) {
            // On a read error the text gathered so far is still returned; the error is printed,
            // not thrown.
            System.out.println("Se ha producido un error");

        } finally {
            // Closing the BufferedReader also closes the wrapped InputStream, so the caller must
            // not use it afterwards.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    System.out.println("Se ha producido un error");

                }
            }
        }

        // An empty stream returns "" and never null.
        return sb.toString();
    }

/*
 * Calls a SOAP web service to download a service's files, save a service report (parte) and mark a
 * report as data-complete. The public methods either hand the work to an AsyncTask or call the
 * service directly. Each private ws_ method builds a request, adds DeviceId and token when the
 * terminal parameter requires them, and sends it through HttpTransportSE. A failed call is retried
 * once after 10 seconds, with optional Basic authentication, and the connection is always released
 * in a finally block. The save call also copies its outcome into the public fields guardado, msgWs
 * and numError.
 */
/**
 * Web-service calls that download service files, save service reports and mark them as complete,
 * with retry handling.
 */


    /**
     * Función web de descarga manual de ficheros de un servicio.
     */
    private SoapObject ws_DescargrFicherosServicio(String idParte) throws Exception {

        // Stays null on every early return and on every exception, so callers get null whenever no
        // response body was read.
        SoapObject resSoap = null;
        HttpTransportSE httpTransportSE = null;
        try {
            if (_url.equals("") || idParte.equals(""))
                return null;

            if (!_app.CheckInternet())
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "DescargaManualFicherosServicio");
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("rowidSvc", idParte);

            // When the token parameter is set and Token_Solicitado() returns true, the request
            // waits 10 seconds before it reads get_ws_Token(), so a token asked for just now has
            // time to arrive.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {

                if (Token_Solicitado())
                    Thread.sleep(10000);

                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize the request in the form that .NET ASMX services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the service XML type named after ObjServicio's simple class name to that class,
            // so the response can be deserialized into it.
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout() is in seconds and HttpTransportSE takes milliseconds; for example, 30
            // becomes 30000 ms.
            httpTransportSE = new HttpTransportSE(_url, (globalVariable.wsTimeout() * 1000));
            // Makes at most two attempts: a socket, EOF or HTTP error on attempt 0 sleeps 10
            // seconds and retries, the same error on attempt 1 is rethrown to the outer catch, and
            // a success breaks out at once.
            for (int t = 0; t < 2; t++) {
                try {
                    // Basic authentication is sent only when both user and password are non-empty;
                    // for user "u" and password "p", "u:p" is Base64-encoded with NO_WRAP, so no
                    // line break ends up inside the header value.
                    if (!globalVariable.wsUser().equals("") && !globalVariable.wsPass().equals("")) {
                        String login = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/DescargaManualFicherosServicio", envelope, headerPropertyList);
                    } else
                        httpTransportSE.call("http://tempuri.org/DescargaManualFicherosServicio", envelope);

                    break;

                } catch (SocketException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                } catch (EOFException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                } catch (HttpResponseException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                }

            }
            // Reads the parsed body directly and only falls back to getResponse() when bodyIn is
            // null.
            resSoap = (SoapObject) envelope.bodyIn;
            if (resSoap == null)
                resSoap = (SoapObject) envelope.getResponse();

        } catch (Exception e) {

            _app.Log().LogError("Error ws_DescargrFicherosServicio.", e);

            if (e.getMessage().indexOf("HTTP SOAPAction") > 0)
                return null;

        } finally {
            // Releases the HTTP connection however the call ended; any error during cleanup is
            // swallowed so it cannot replace the result or the exception that was already logged.
            try {
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }

            } catch (Exception c) {
            }
        }
        return resSoap;
    }

    /**
     * Llamada a funcion web descarga ficheros de parte servicio.
     */
    public void DescargrFicherosServicio(String rowidSvc) {
        try {

            if (rowidSvc.equals(""))
                return;

            // execute takes varargs, so the single id is wrapped in a one-element array; an empty
            // id is dropped before any task starts.
            String[] urls = {rowidSvc};
            new Async_DescargrFicherosServicio().execute(urls);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.DescargrFicherosServicio.", e);
        }
    }


    /**
     * Funcion web que usaremos para guardar los datos del parte.
     */
    public void GuardarParteServicio(ObjWsParteServicio parte) {
        try {
            // Runs the save off the calling thread; a failure to start the task is only logged.
            new Async_GuardarParteServicio().execute(parte);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteServicio.", e);
        }
    }

    /**
     * Pasamos a envWs el resultado de la función web guardar parte.
     */
    private void MensajeGuardarParteServicio(ObjWsResult obj, int indSendPendiente) {
        // A null result is ignored, so nothing is forwarded to envWs().
        if (obj == null)
            return;

        try {
            // Forwards the result together with indSendPendiente, so the receiver can tell which
            // pending send the result belongs to.
            _app.envWs().ResultadoGuardarParteServicio(obj, indSendPendiente);

        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarParteServicio.", e);
        }

    }


    /**
     * Función web de guardado de parte de servicio.
     */
    public ObjWsResult ws_GuardarParteServicio(ObjWsParteServicio objParteWs) {
        ObjWsResult wRes = null;
        HttpTransportSE httpTransportSE = null;
        try {
            // The shared result fields are cleared before the checks below, so an early return
            // leaves them false, "" and 0 instead of keeping values from an earlier save.
            guardado = false;
            msgWs = "";
            numError = 0;

            if (_url.equals(""))
                return null;

            if (!_app.CheckInternet())
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarParteServicio");
            // Stamps the terminal IMEI into the object before it is serialized, which overwrites
            // any value the caller set.
            objParteWs.Imei = _app.ImeiTerminal();
            request.addProperty("ObjParteServicio", objParteWs);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {

                if (Token_Solicitado())
                    Thread.sleep(10000);

                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps the ObjParteServicio XML type to ObjWsParteServicio; MarshalDate and
            // MarshalFloat let ksoap2 serialize the object's date and float values.
            envelope.addMapping("http://tempuri.org/", "ObjParteServicio", ObjWsParteServicio.ObjWsParteServicio_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            httpTransportSE = new HttpTransportSE(_url, (globalVariable.wsTimeout() * 1000));

            // Only SocketException is retried here; any other failure goes straight to the outer
            // catch and produces the 1999 result.
            for (int t = 0; t < 2; t++) {
                try {
                    if (!globalVariable.wsUser().equals("") && !globalVariable.wsPass().equals("")) {
                        String login = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/GuardarParteServicio", envelope, headerPropertyList);
                    } else
                        httpTransportSE.call("http://tempuri.org/GuardarParteServicio", envelope);

                    break;

                } catch (SocketException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000); //Esperar 10 segundos y reintentar
                }

            }
            // When the body is null, wRes stays null and the shared fields keep their reset
            // values.
            SoapObject Result = (SoapObject) envelope.bodyIn;
            if (Result != null) {
                wRes = new ObjWsResult(Result);
                guardado = wRes.Guardado;
                msgWs = wRes.Mensaje;
                numError = wRes.NumeroError;
                // Error number 121 from the service triggers SemillaToken() after the result has
                // been copied out.
                if (wRes.NumeroError == NumError_TokenNoValido){
                    SemillaToken();
                }
            }

        } catch (Exception e) {
            // Any exception is turned into a non-null result with Guardado false and NumeroError
            // 1999, so callers of this method need no exception handling.
            wRes = new ObjWsResult();
            wRes.Guardado = false;
            wRes.Mensaje = "Error ws_GuardarParteServicio";
            wRes.NumeroError = 1999;
            _app.Log().LogError("Error ws_GuardarParteServicio.", e);

        } finally {
            try {
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }

            } catch (Exception c) {
            }

            // Requests garbage collection after every save, whether it succeeded or not.
            System.gc();
        }
        return wRes;
    }


    /**
     * Marca de forma asíncrona el parte de servicio como de datos completos.
     */
    public void MarcarParteServicioDatosCompletos(String rowidParte) {

        try {
            // Null and empty ids both return without starting a task; null is checked first so
            // equals() is never called on null.
            if (rowidParte == null)
                return;

            if (rowidParte.equals(""))
                return;

            String[] urls = {rowidParte};
            new Async_MarcarParteServicioDatosCompletos().execute(urls);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.MarcarParteServicioDatosCompletos.", e);
        }
    }

    /**
     * Función web que marca el parte de servicio con datos completos.
     */
    private boolean ws_MarcarParteServicioDatosCompletos(String rowidParte) throws Exception {

        // Only a response whose text is exactly "true" sets this to true; "false", null or any
        // other value leaves it false.
        boolean resMarcar = false;
        HttpTransportSE httpTransportSE = null;

        try {
            if (_url.equals("") || rowidParte.equals(""))
                return false;

            if (!_app.CheckInternet())
                return false;

            SoapObject request = new SoapObject("http://tempuri.org/", "MarcarParteServicioDatosCompletos");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("rowidParteSvc", rowidParte);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {

                if (Token_Solicitado())
                    Thread.sleep(10000);

                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the ObjParteServicio XML type to its class so the envelope can resolve that
            // type in the exchange.
            envelope.addMapping("http://tempuri.org/", ObjParteServicio.ObjParteServicio_CLASS.getSimpleName(), ObjParteServicio.ObjParteServicio_CLASS);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            httpTransportSE = new HttpTransportSE(_url, (globalVariable.wsTimeout() * 1000));
            for (int t = 0; t < 2; t++) {
                try {
                    if (!globalVariable.wsUser().equals("") && !globalVariable.wsPass().equals("")) {
                        String login = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(login.getBytes(), Base64.NO_WRAP)));

                        httpTransportSE.call("http://tempuri.org/" + "MarcarParteServicioDatosCompletos", envelope, headerPropertyList);
                    } else
                        httpTransportSE.call("http://tempuri.org/" + "MarcarParteServicioDatosCompletos", envelope);

                    break;

                } catch (SocketException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                } catch (EOFException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                } catch (HttpResponseException c) {
                    if (t > 0)
                        throw c;
                    else
                        Thread.sleep(10000);
                }

            }
            // The service returns a primitive, so the response is read through getResponse()
            // rather than bodyIn.
            SoapPrimitive resSoap = (SoapPrimitive) envelope.getResponse();
            if (resSoap != null)
                if (resSoap.toString().equals("true"))
                    resMarcar = true;
                else if (resSoap.toString().equals("false"))
                    resMarcar = false;

        } catch (Exception e) {
            _app.Log().LogError("Error ws_MarcarParteServicioDatosCompletos.", e);
            // An exception whose message contains "HTTP SOAPAction" after its first character
            // makes the method return true; any other exception returns false.
            resMarcar = e.getMessage().indexOf("HTTP SOAPAction") > 0;
        } finally {
            try {
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }

            } catch (Exception c) {
            }
        }

        return resMarcar;
    }
    /// <summary>
    /// Async_BorrarParteServicioFichero .RunWorkerAsync(_objFl)
    /// </summary>
    public class Async_BorrarParteServicioFichero extends AsyncTask<ObjWsParteServicioFichero, Void, ObjWsResult> {

        /**
         * Set only for the call; onPostExecute is empty, so nothing reads it afterwards.
         */
        private ObjWsParteServicioFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioFichero...objWsParteServicioFichero ) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioFichero.");
                // Si no hay ficheros
                if (objWsParteServicioFichero == null) return null;

                // Invocar al WS
                _objFl = objWsParteServicioFichero[0];
                // The same record type as the save task is passed to
                // ws_BorrarParteServicioFichero.
                objWsResult = ws_BorrarParteServicioFichero(_objFl);
            }
            catch (Exception ex)
            {
                // The log text names ws_BorrarParteServicioFichero rather than the task class, so
                // search for that string when tracing this failure.
                _app.Log().LogError("Error ws_BorrarParteServicioFichero.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: the delete result is neither checked nor reported, so a failed delete shows only
         * in the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

	/**
	 * Returns null when nothing was sent, a reply-based result on success, or a result with code
	 * 1991 on any exception, including a reply body that is not a SoapObject.
	 */
	public ObjWsResult ws_GuardarParteServicioIncidencia(ObjWsParteServicioIncidencia o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			// These early returns leave aht null, so the finally block has nothing to close.
			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","GuardarParteServicioIncidencia");
			
			// The caller's object is modified here, so its Imei afterwards holds the terminal
			// value that was sent.
			o.Imei = _app.ImeiTerminal();
			
			// The whole incident object goes as one property, which is why the type mapping below
			// is needed for serialization.
			solicitud.addProperty("ObjInc", o);

			// When the parameter is true, DeviceId and token are added after an optional
			// ten-second wait if Token_Solicitado reports a pending request.
			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());				
				solicitud.addProperty("token", getApp().get_ws_Token());
				
			}
			
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);
			// Tells the serializer which class stands for the ObjParteServicioIncidencia type in
			// the request namespace.
			soapEnvelope.addMapping("http://tempuri.org/", "ObjParteServicioIncidencia", ObjWsParteServicioIncidencia.ObjWsParteServicioIncidencia_CLASS ); 
			new MarshalDate().register(soapEnvelope);  
			new MarshalFloat().register(soapEnvelope);
		 
			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			// wsTimeout is multiplied by 1000, so a value of 30 gives a 30000 ms transport
			// timeout.
			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			// Trace: attempt 0 throws SocketException, 0 < 1 so it sleeps and loops; attempt 1
			// throws again, 1 < 1 is false, so the exception reaches the outer catch. Other
			// exceptions are never retried.
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					// The Basic header is sent only when both user and password are non-empty;
					// NO_WRAP keeps the encoded value on one line as an HTTP header needs.
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encodeToString(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/GuardarParteServicioIncidencia", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/GuardarParteServicioIncidencia", soapEnvelope);
					}
					// Leaving the loop on the first successful call stops a second send of the
					// same request.
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// A null body leaves ret null, so the caller gets null as in the early returns.
			SoapObject resu = (SoapObject) soapEnvelope.bodyIn;

			if(resu != null)
			{
				ret = new ObjWsResult(resu);
				guardado = ret.Guardado;
				msgWs = ret.Mensaje;
				this.numError = ret.NumeroError;
				// es un codigo de token no encontrado...
				if(ret.NumeroError == NumError_TokenNoValido){
					// forzar a solicitar un token nuevo..
					SemillaToken();
				}
			}


		} catch (Exception e) {
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_GuardarParteServicioIncidencia";
			ret.NumeroError = 1991;
			_app.Log().LogError("Error ws_GuardarParteServicioIncidencia.", e);
		}finally{
			// Errors while closing are swallowed so cleanup never replaces the result already
			// chosen.
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}
		
		return ret;
	}

/*
 * Sends service-report incidents and file attachments to a SOAP web service, and asks it to delete
 * attachments. Each ws_ method first resets the shared guardado, msgWs and numError fields. It
 * returns null without any request when the URL is empty, the argument is null or there is no
 * connection. Otherwise it builds a SOAP 1.1 request, adds device id and token when the terminal
 * parameter demands them, and calls the service with optional Basic authentication and one retry
 * on socket errors. The reply becomes an ObjWsResult whose values are copied into the shared
 * fields, and any exception yields an error result with a fixed code instead. The public methods
 * without the ws_ prefix only start AsyncTask subclasses.
 */
// webService CleanTEC

	/**
	 * Starts an Async_GuardarParteServicioIncidencia task with o; an exception from execute is
	 * logged and not rethrown.
	 */
	public void GuardarParteServicioIncidencia(ObjWsParteServicioIncidencia o) {
		try {
			new Async_GuardarParteServicioIncidencia().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioIncidencia.",
					ex);
		}
	}

	/**
	 * Forwards a non-null result and the given values to envWs; a null result is ignored and
	 * forwarding errors are only logged.
	 */
	private void MensajeGuardarParteServicioIncidencia(ObjWsResult res, int es_linea, int valido, int no_conf , int no_med, int msg_id) {
		if(res == null) return;
		try {
			_app.envWs().ResultadoGuardarParteServicioIncidencia(res, es_linea, valido, no_conf, no_med, msg_id);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioIncidencia.", ex);
		}
	}

	/**
	 * Unlike the incident call, the fields of o are sent one by one as separate properties, so no
	 * type mapping is registered.
	 */
	public ObjWsResult ws_GuardarParteServicioFichero(ObjWsParteServicioFichero o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","GuardarParteServicioFichero");

			// The caller's object gets the terminal Imei before it is copied into the request.
			o.Imei = _app.ImeiTerminal();


			solicitud.addProperty("Imei", o.Imei);
			solicitud.addProperty("IdParteServicio", o.IdParteServicio);
			solicitud.addProperty("Serie", o.Serie);
			solicitud.addProperty("Numero", o.Numero);
			solicitud.addProperty("NumeroFichero", o.NumeroFichero);
			solicitud.addProperty("TipoFichero", o.TipoFichero);
			solicitud.addProperty("NombreFichero", o.NombreFichero);
			solicitud.addProperty("FicheroBase64", o.FicheroBase64);
			solicitud.addProperty("Observaciones", o.Observaciones);
			solicitud.addProperty("RowidParteServicio", o.RowidParteServicio);
			solicitud.addProperty("RowGuid", o.RowGuid);



			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());
				solicitud.addProperty("token", getApp().get_ws_Token());
			}


			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);

			new MarshalDate().register(soapEnvelope);
			new MarshalFloat().register(soapEnvelope);

			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encodeToString(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/" + "GuardarParteServicioFichero", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/" + "GuardarParteServicioFichero", soapEnvelope);
					}
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// A SOAP fault body is handled here rather than failing the SoapObject cast, so faults
			// return a result carrying the fault string.
			SoapObject aux = null;
			if (soapEnvelope.bodyIn != null) {
				if (soapEnvelope.bodyIn instanceof org.ksoap2.SoapFault) {
					org.ksoap2.SoapFault fault = (org.ksoap2.SoapFault) soapEnvelope.bodyIn;

					this.guardado = false;
					this.msgWs = fault.faultstring;
					// The result built from null gets its values from the fields just set, and
					// numError keeps the 0 from the reset.
					ret = new ObjWsResult(null);
					ret.Guardado = this.guardado;
					ret.Mensaje = this.msgWs;

					_app.Log().LogError(
							"Error ws_GuardarParteServicioFichero ("
									+ "GuardarParteServicioFichero" + "):\n"
									+ this.msgWs, null);
				} else {
					aux = (SoapObject) soapEnvelope.bodyIn;

					if(aux != null)
					{
						ret = new ObjWsResult(aux);
						guardado = ret.Guardado;
						msgWs = ret.Mensaje;
						this.numError = ret.NumeroError;
						// es un codigo de token no encontrado...
						if(ret.NumeroError == NumError_TokenNoValido){
							// forzar a solicitar un token nuevo..
							SemillaToken();
						}
					}
				}
			}


		} catch (Exception e) {
			// Code 1995 marks an exception in this call, and the message includes the exception
			// text.
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_GuardarParteServicioFichero ("
					+ "GuardarParteServicioFichero" + "): " + e.getMessage();
			ret.NumeroError = 1995;
			_app.Log().LogError("Error ws_GuardarParteServicioFichero ("
					+ "GuardarParteServicioFichero" + ").", e);
		}finally{
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}

		return ret;
	}

	/**
	 * Starts an Async_GuardarParteServicioFichero task with o; execute failures are logged only.
	 */
	public void GuardarParteServicioFichero(ObjWsParteServicioFichero o) {
		try {
			new Async_GuardarParteServicioFichero().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioFichero.",
					ex);
		}
	}

	/**
	 * Passes the result with num_fl and fl_sec to envWs; a null result is skipped.
	 */
	private void MensajeGuardarParteServicioFichero(ObjWsResult res, int num_fl, int fl_sec) {
		if(res == null) return;
		try {
			_app.envWs().ResultadoGuardarParteServicioFichero(res, num_fl, fl_sec);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioFichero.", ex);
		}
	}



	/**
	 * Sends the same property set as the file save, FicheroBase64 included, to the delete
	 * operation; exceptions give code 1996.
	 */
	public ObjWsResult ws_BorrarParteServicioFichero(ObjWsParteServicioFichero o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","BorrarParteServicioFichero");

			o.Imei = _app.ImeiTerminal();


			solicitud.addProperty("Imei", o.Imei);
			solicitud.addProperty("IdParteServicio", o.IdParteServicio);
			solicitud.addProperty("Serie", o.Serie);
			solicitud.addProperty("Numero", o.Numero);
			solicitud.addProperty("NumeroFichero", o.NumeroFichero);
			solicitud.addProperty("TipoFichero", o.TipoFichero);
			solicitud.addProperty("NombreFichero", o.NombreFichero);
			solicitud.addProperty("FicheroBase64", o.FicheroBase64);
			solicitud.addProperty("Observaciones", o.Observaciones);
			solicitud.addProperty("RowidParteServicio", o.RowidParteServicio);
			solicitud.addProperty("RowGuid", o.RowGuid);



			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());
				solicitud.addProperty("token", getApp().get_ws_Token());
			}


			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);

			new MarshalDate().register(soapEnvelope);
			new MarshalFloat().register(soapEnvelope);

			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encodeToString(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/BorrarParteServicioFichero", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/BorrarParteServicioFichero", soapEnvelope);
					}
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// As in the incident call, a body that is not a SoapObject fails this cast and ends in
			// the catch block.
			SoapObject resu = (SoapObject) soapEnvelope.bodyIn;

			if(resu != null)
			{
				ret = new ObjWsResult(resu);
				guardado = ret.Guardado;
				msgWs = ret.Mensaje;
				this.numError = ret.NumeroError;
				// es un codigo de token no encontrado...
				if(ret.NumeroError == NumError_TokenNoValido){
					// forzar a solicitar un token nuevo..
					SemillaToken();
				}
			}


		} catch (Exception e) {
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_BorrarParteServicioFichero";
			ret.NumeroError = 1996;
			_app.Log().LogError("Error ws_BorrarParteServicioFichero.", e);
		}finally{
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}

		return ret;
	}

	/**
	 * Starts Async_BorrarParteServicioFichero, whose result is discarded, so callers learn the
	 * outcome only from the shared fields and log.
	 */
	public void BorrarParteServicioFichero(ObjWsParteServicioFichero o) {
		try {
			new Async_BorrarParteServicioFichero().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteServicioFichero.",
					ex);
		}
	}

    /**
     * Returns null, not an error result, when there is no URL, no product or no connection. It
     * returns an ObjWsResult built from the reply on success, or one with code 1989 when anything
     * throws. Callers must therefore handle three outcomes: null, a server result, and the local
     * error result.
     */
    public ObjWsResult ws_GuardarParteServicioProducto(ObjWsParteServicioProducto objPr)
    {
        ObjWsResult objRes = null;
        HttpTransportSE androidHttpTransport = null;
        final String SOAP_ACTION = "http://tempuri.org/GuardarParteServicioProducto";
        final String METHOD_NAME = "GuardarParteServicioProducto";
        final String NAMESPACE = "http://tempuri.org/";
        final String _key_param1 = "ObjPr";

        try
        {
            // Reset before any early return, so a null return leaves guardado false, msgWs empty
            // and numError 0, not the values from an earlier call.
            guardado=false;
            msgWs="";
            numError=0;

            if (_url.equals(""))
                return null;

            if (objPr==null)
                return null;

            // No network means no attempt and no retry; the method returns null at once.
            if (!_app.CheckInternet()) {
                return null;
            }


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The terminal IMEI is written into the caller's own object before it is added, so the
            // caller sees the Imei field changed after the call.
            objPr.Imei = _app.ImeiTerminal();
            request.addProperty(_key_param1, objPr);

            // Token-protected calls: wait while a token request is pending, then send device id and token
            if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                // The wait happens only once and lasts a fixed 10 seconds. Then whatever
                // get_ws_Token returns is sent, even if the token request is still pending.
                if (this.Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",this.getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Marks the envelope as .NET style so kSOAP formats the request the way a .NET service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps the server type name ObjParteServicioProducto in the tempuri namespace to the
            // local class, so kSOAP can serialize objPr as that type. Without it, the complex
            // property could not be written.
            envelope.addMapping(NAMESPACE, "ObjParteServicioProducto", ObjWsParteServicioProducto.ObjWsParteServicioProducto_CLASS);
            // Registers the date and float marshallers so the object's date and float fields can
            // be serialized.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout() is in seconds and the transport takes milliseconds. For example, a
            // setting of 30 gives a 30000 ms timeout.
            androidHttpTransport = new HttpTransportSE(_url,(app.wsTimeout()*1000));

            // One retry after 10 seconds on a socket error
            int wsReconnect = 0;
            while (wsReconnect<2) {
                try {
                    // The Authorization header is added only when both the user and the password
                    // are non-empty. Otherwise the call goes out with no extra headers.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String username = app.wsUser();
                        String password = app.wsPass();
                        String credentials = username + ":" + password;
                        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        java.util.List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }catch(SocketException ex){
                    // Trace: on the first failure wsReconnect is 0, so the loop sleeps 10 s and
                    // tries again with wsReconnect at 1. A second SocketException is rethrown to
                    // the outer catch. Other exception types are not retried.
                    if (wsReconnect>0) throw ex;
                    Thread.sleep(1000*10);
                }
                wsReconnect++;
            }
            // Reached only after a successful call. A null body leaves objRes null, so the method
            // returns null even though the call went through.
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response!=null) {
                objRes = new ObjWsResult(response);
                guardado=objRes.Guardado;
                msgWs = objRes.Mensaje;
                numError = objRes.NumeroError;

                // Error 121: the token must be requested again
                if (objRes.NumeroError==NumError_TokenNoValido)
                {
                    // The result is still returned to the caller as is. Only the token is renewed
                    // for later calls.
                    this.SemillaToken();
                }
            }

        } catch (Exception ex) {

            // Any exception, including a second socket failure, ends here. It becomes a result
            // with Guardado false and fixed code 1989, and the status fields keep their reset
            // values.
            objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_GuardarParteServicioProducto";
            objRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarParteServicioProducto.",ex);
        } finally {
            // Cleanup runs on every path, including the early null returns, where the transport is
            // still null. Its own exceptions are swallowed so they cannot replace objRes.
            if (androidHttpTransport!=null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {}
            }
        }
        return objRes;
    }

/*
 * Sends service-part product records to a SOAP web service and reports whether the server saved
 * them. ws_GuardarParteServicioProducto, ws_BorrarParteServicioProducto and
 * ws_GuardarParteServicioProductoLoteNumeroSerie all run the same steps: reset the shared status
 * fields, check the preconditions, build the request, add the token if the parameter requires it,
 * call with basic auth and one retry, and copy the reply into an ObjWsResult. The public wrappers
 * without the ws_ prefix run those calls on an AsyncTask so the caller's thread never blocks.
 * Every call writes the same guardado, msgWs and numError fields, so they only describe the most
 * recent call.
 */
/**
 * Builds requests from the application object for the terminal id, token, credentials and timeout,
 * and from the context for the current CleanTECApp.
 */

    /**
     * Runs the save in the background and returns at once. The result is not given back to the
     * caller here; exceptions from starting the task are only logged.
     */
    public void GuardarParteServicioProducto(ObjWsParteServicioProducto objPr)
    {
        try
        {
            Async_GuardarParteServicioProducto asg = new Async_GuardarParteServicioProducto();
            asg.execute(objPr);
        }
        catch (Exception ex)
        {
            this._app.Log().LogError("Error CleanTECWS.GuardarParteServicioProducto.",ex);
        }
    }

    /**
     * Passes a result and the part identifiers to envWs for handling. A null result, as the ws_
     * methods return on early exit, is dropped with no message.
     */
    private void MensajeGuardarParteServicioProducto(ObjWsResult rst, int idParteServicio, int IdServicioPadre)
    {
        if (rst==null)
            return;

        try
        {
            this._app.envWs().ResultadoGuardarParteServicioProducto(rst,idParteServicio, IdServicioPadre);
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error Envio MensajeGuardarParteServicioProducto.",ex);
        }
    }

    /**
     * Same flow as the save call, using the BorrarParteServicioProducto action. The local error
     * result uses code 1988 in place of 1989.
     */
    public ObjWsResult ws_BorrarParteServicioProducto(ObjWsParteServicioProducto objPr)
    {
        ObjWsResult objRes = null;
        HttpTransportSE androidHttpTransport = null;
        final String SOAP_ACTION = "http://tempuri.org/BorrarParteServicioProducto";
        final String METHOD_NAME = "BorrarParteServicioProducto";
        final String NAMESPACE = "http://tempuri.org/";
        final String _key_param1 = "ObjPr";

        try
        {
            // Reset before the checks, so a null return leaves the status fields cleared.
            guardado=false;
            msgWs="";
            numError=0;

            if (_url.equals(""))
                return null;

            if (objPr==null)
                return null;

            if (!_app.CheckInternet()) {
                return null;
            }


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            objPr.Imei = _app.ImeiTerminal();
            request.addProperty(_key_param1, objPr);


            // Token-protected calls: wait while a token request is pending, then send device id and token
            if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (this.Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",this.getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Uses the same type mapping as the save call, since delete sends the same product
            // object.
            envelope.addMapping(NAMESPACE, "ObjParteServicioProducto", ObjWsParteServicioProducto.ObjWsParteServicioProducto_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url,(app.wsTimeout()*1000));

            // One retry after 10 seconds on a socket error
            int wsReconnect = 0;
            while (wsReconnect<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String username = app.wsUser();
                        String password = app.wsPass();
                        String credentials = username + ":" + password;
                        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        java.util.List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }catch(SocketException ex){
                    // The second socket failure goes to the outer catch and becomes the 1988
                    // result.
                    if (wsReconnect>0) throw ex;
                    Thread.sleep(1000*10);
                }
                wsReconnect++;
            }
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response!=null) {
                objRes = new ObjWsResult(response);
                guardado=objRes.Guardado;
                msgWs = objRes.Mensaje;
                numError = objRes.NumeroError;

                // Error 121: the token must be requested again
                if (objRes.NumeroError==NumError_TokenNoValido)
                {
                    // Forces a new token for later calls; this delete is not repeated.
                    this.SemillaToken();
                }
            }

        } catch (Exception ex) {

            // Fixed code 1988 marks a local failure of the delete, as distinct from a code the
            // server returned.
            objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_BorrarParteServicioProducto";
            objRes.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarParteServicioProducto.",ex);
        } finally {
            if (androidHttpTransport!=null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {}
            }
        }
        return objRes;
    }

    /**
     * Fire-and-forget: the delete runs on an AsyncTask and its result is not reported back, since
     * onPostExecute has no body.
     */
    public void BorrarParteServicioProducto(ObjWsParteServicioProducto objPr)
    {
        try
        {
            Async_BorrarParteServicioProducto asg = new Async_BorrarParteServicioProducto();
            asg.execute(objPr);
        }
        catch (Exception ex)
        {
            this._app.Log().LogError("Error CleanTECWS.BorrarParteServicioProducto.",ex);
        }
    }
    /// <summary>
    /// Async_BorrarParteServicioProducto .RunWorkerAsync(_objProd)
    /// </summary>
    public class Async_BorrarParteServicioProducto extends AsyncTask<ObjWsParteServicioProducto, Void, ObjWsResult> {

        /**
         * Set for the call only; this task never reports, so the field is not read after the call.
         */
        private ObjWsParteServicioProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProducto... objWsProducto) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioProducto.");
                // Si no hay productos
                if (objWsProducto == null) return null;

                // Invocar al WS
                _objProd = objWsProducto[0];
                // Goes to ws_BorrarParteServicioProducto with the same record type the save task
                // uses.
                objWsResult = ws_BorrarParteServicioProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteServicioProducto.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: a delete result is dropped and failures reach only the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

    /**
     * Same flow as the product save, but sends a lot or serial number record under the parameter
     * name ObjPrLoteNumeroSerie. Local failures also use code 1989.
     */
    public ObjWsResult ws_GuardarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie objPr)
    {
        ObjWsResult objRes = null;
        HttpTransportSE androidHttpTransport = null;
        final String SOAP_ACTION = "http://tempuri.org/GuardarParteServicioProductoLoteNumeroSerie";
        final String METHOD_NAME = "GuardarParteServicioProductoLoteNumeroSerie";
        final String NAMESPACE = "http://tempuri.org/";
        // The server reads the record by this parameter name, which differs from the ObjPr used by
        // the product calls.
        final String _key_param1 = "ObjPrLoteNumeroSerie";

        try
        {
            guardado=false;
            msgWs="";
            numError=0;

            if (_url.equals(""))
                return null;

            if (objPr==null)
                return null;

            if (!_app.CheckInternet()) {
                return null;
            }


            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            objPr.Imei = _app.ImeiTerminal();
            request.addProperty(_key_param1, objPr);

            // Token-protected calls: wait while a token request is pending, then send device id and token
            if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (this.Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",this.getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // This type needs its own mapping; without it kSOAP could not serialize the lot or
            // serial record as ObjParteServicioProductoLoteNumeroSerie.
            envelope.addMapping(NAMESPACE, "ObjParteServicioProductoLoteNumeroSerie", ObjWsParteServicioProductoLoteNumeroSerie.ObjWsParteServicioProductoLoteNumeroSerie_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url,(app.wsTimeout()*1000));

            // One retry after 10 seconds on a socket error
            int wsReconnect = 0;
            while (wsReconnect<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String username = app.wsUser();
                        String password = app.wsPass();
                        String credentials = username + ":" + password;
                        final String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        java.util.List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }catch(SocketException ex){
                    // Same single retry as the other calls: the first socket error waits 10 s, and
                    // the second is rethrown.
                    if (wsReconnect>0) throw ex;
                    Thread.sleep(1000*10);
                }
                wsReconnect++;
            }
            SoapObject response = (SoapObject) envelope.bodyIn;
            if (response!=null) {
                objRes = new ObjWsResult(response);
                guardado=objRes.Guardado;
                msgWs = objRes.Mensaje;
                numError = objRes.NumeroError;

                // Error 121: the token must be requested again
                if (objRes.NumeroError==NumError_TokenNoValido)
                {
                    // Renews the token for later calls only; this record is not resent.
                    this.SemillaToken();
                }
            }

        } catch (Exception ex) {

            objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_GuardarParteServicioProductoLoteNumeroSerie";
            // The same 1989 code as the product save, so the code alone does not tell which of the
            // two saves failed; the message names it.
            objRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarParteServicioProductoLoteNumeroSerie.",ex);
        } finally {
            if (androidHttpTransport!=null) {
                try {
                    // Resets the transport and closes its connection; any exception here is
                    // ignored.
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                } catch (Exception ex) {}
            }
        }
        return objRes;
    }

    /**
     * Starts the lot or serial save on an AsyncTask and returns at once. Only failures to start
     * the task are logged.
     */
    public void GuardarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie objPr)
    {
        try
        {
            Async_GuardarParteServicioProductoLoteNumeroSerie asg = new Async_GuardarParteServicioProductoLoteNumeroSerie();
            asg.execute(objPr);
        }
        catch (Exception ex)
        {
            this._app.Log().LogError("Error CleanTECWS.GuardarParteServicioProductoLoteNumeroSerie.",ex);
        }
    }

    /**
     * Like MensajeGuardarParteServicioProducto, but it also passes the Producto id so envWs can
     * match the result to the right product line.
     */
    private void MensajeGuardarParteServicioProductoLoteNumeroSerie(ObjWsResult rst, int idParteServicio,
                                                                    int IdServicioPadre, int Producto)
    {
        if (rst==null)
            return;

        try
        {
            // A null result never reaches envWs because of the check above. Exceptions thrown
            // there are logged and not rethrown.
            this._app.envWs().ResultadoGuardarParteServicioProductoLoteNumeroSerie(rst,idParteServicio,IdServicioPadre, Producto);
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error Envio MensajeGuardarParteServicioProductoLoteNumeroSerie.",ex);
        }
    }

/*
 * Sends service-report data (lot/serial deletions, pauses and tasks) to a SOAP web service with
 * ksoap2. Each public void method passes its object to an Async_ helper's execute and returns at
 * once. Each ws_ method makes the request on the calling thread in a fixed order: clear the shared
 * result fields, check preconditions, build the request (adding the device id and token when the
 * parameter requires them), then call with Basic auth if credentials exist. It then copies the
 * ObjWsResult into the shared fields and always releases the transport in finally. The private
 * Mensaje methods report a result back to the app.
 */

///////////////////////////////////////////////////////////////
	public void BorrarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie  Serie)
	{
		// Only errors raised while creating or starting the helper are caught and logged here, and
		// no result reaches the caller.
		try {
		   
			Async_BorrarParteServicioProductoLoteNumeroSerie t = new Async_BorrarParteServicioProductoLoteNumeroSerie();
			t.execute(Serie);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteServicioProductoLoteNumeroSerie.", e);
		}
	}
///////////////////////////////////////////////////////////////
	public ObjWsResult ws_BorrarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie Serie)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			// Cleared before the early returns, so a call that returns null leaves false, empty
			// and 0 behind, not the previous call's values.
			guardado=false;
			msgWs="";
			numError=0;
			
			// A null return means no URL, no input, no connectivity or an empty response body,
			// while an exception produces an ObjWsResult with Guardado false.
			if (_url.equals("")){
				return null;
			}
			
			if (Serie==null){
				return null;
			}	
			
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "BorrarParteServicioProductoLoteNumeroSerie");						

			// Writes the terminal IMEI into the caller's object, so the argument is changed even
			// if the call fails later.
			Serie.Imei=_app.ImeiTerminal();	
			
			request.addProperty("ObjPrLoteNumeroSerie", Serie);

			// DeviceId and token are sent only when the Term_TokenObligatorio parameter is true.
			// When Token_Solicitado() returns true, the thread waits 10 seconds before it reads
			// get_ws_Token().
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// Makes ksoap2 encode the request the way .NET SOAP services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			// Binds the XML type name in the tempuri namespace to the Java class, so ksoap2 can
			// serialize the object passed as ObjPrLoteNumeroSerie.
			envelope.addMapping("http://tempuri.org/", "ObjParteServicioProductoLoteNumeroSerie", ObjWsParteServicioProductoLoteNumeroSerie.ObjWsParteServicioProductoLoteNumeroSerie_CLASS);

			// Registers date and float marshallers so Date and float/double properties of the
			// object can be written to the envelope.
			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	// The configured timeout is in seconds and HttpTransportSE takes milliseconds, so a
	    	// setting of 30 becomes 30000.
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		// Only SocketException is retried. SocketTimeoutException is not its subclass, so
	    		// a timeout and any other failure skip the retry and go straight to the outer
	    		// catch.
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/BorrarParteServicioProductoLoteNumeroSerie", envelope);
	    			} else {
	    				// The credentials are joined as user:pass and Base64-encoded without line
	    				// breaks, because a header value must be one line: user a and password b
	    				// give the header value Basic YTpi.
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/BorrarParteServicioProductoLoteNumeroSerie", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				// Trace: a failure on the first pass (i is 0) sleeps 10 seconds and loops; a
   				// failure on the second pass (i is 1) rethrows, and the outer catch turns it into
   				// the error result.
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			// The response is read from the envelope that call() filled in. If the body is null,
			// control leaves the try and the method returns null after the finally.
			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == NumError_TokenNoValido) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			// Any exception, including interruption during a sleep, becomes a failed result with
			// code 1988 for this method. The shared fields keep the values they had when the
			// exception hit.
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_BorrarParteServicioProductoLoteNumeroSerie";
			res.NumeroError = 1988;
			
			_app.Log().LogError("Error ws_BorrarParteServicioProductoLoteNumeroSerie.", e);
			return res;
		}
		finally {
			// Cleanup errors are swallowed so they can never replace the value already being
			// returned.
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
		}
		
		return null;
	}
///////////////////////////////////////////////////////////////
	public void GuardarParteServicioPausa(ObjWsParteServicioPausa pausa)
	{
		try {
		   
			Async_GuardarParteServicioPausa t = new Async_GuardarParteServicioPausa();
			t.execute(pausa);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioPausa.", e);
		}
	}
///////////////////////////////////////////////////////////////
	public ObjWsResult ws_GuardarParteServicioPausa(ObjWsParteServicioPausa pausa)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			guardado=false;
			msgWs="";
			numError=0;
			
			if (_url.equals("")){
				return null;
			}
			
			// Same flow as the deletion call, with its own SOAP action, parameter name pausa, type
			// mapping and failure code.
			if (pausa==null){
				return null;
			}	
			
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "GuardarParteServicioPausa");						

			pausa.Imei=_app.ImeiTerminal();	
			
			request.addProperty("pausa", pausa);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			envelope.addMapping("http://tempuri.org/", "ObjParteServicioPausa", ObjWsParteServicioPausa.ObjWsParteServicioPausa_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/GuardarParteServicioPausa", envelope);
	    			} else {
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/GuardarParteServicioPausa", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == NumError_TokenNoValido) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_GuardarParteServicioPausa";
			// Failure code that marks an exception in the pause call, separate from the other
			// methods' codes.
			res.NumeroError = 1989;
			
			_app.Log().LogError("Error ws_GuardarParteServicioPausa.", e);
			return res;
		}
		finally {
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
		}
		
		return null;
	}
	
	private void MensajeGuardarParteServicioPausa(ObjWsResult res, int posLinea, int posLote)
	{		
		// A null result, meaning the call never reached the server, is ignored here.
		if (res==null) return;
		
		try {
			// Passes the result and both positions to envWs(), and any error raised there is
			// logged, not propagated.
			_app.envWs().ResultadoGuardarParteServicioPausa(res, posLinea, posLote);
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioPausa.", e);
		}		
	}	
///////////////////////////////////////////////////////////////
	public void GuardarTareaParteServicio(ObjWsTarea Tarea)
	{
		try {
		   
			Async_GuardarTareaParteServicio t = new Async_GuardarTareaParteServicio();
			t.execute(Tarea);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaParteServicio.", e);
		}
	}
///////////////////////////////////////////////////////////////	
	public ObjWsResult ws_GuardarTareaParteServicio(ObjWsTarea Tarea)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			guardado=false;
			msgWs="";
			numError=0;
			
			if (_url.equals("")){
				return null;
			}			

			// Tarea is never checked for null. A null argument fails at the Imei assignment, and
			// the catch returns the 1999 result instead of null.
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTareaParteServicio");						

			Tarea.Imei=_app.ImeiTerminal();	
			
			request.addProperty("ObjTar", Tarea);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			envelope.addMapping("http://tempuri.org/", "ObjTarea", ObjWsTarea.ObjWsTarea_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/GuardarTareaParteServicio", envelope);
	    			} else {
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/GuardarTareaParteServicio", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == NumError_TokenNoValido) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_GuardarTareaParteServicio";
			res.NumeroError = 1999;
			
			_app.Log().LogError("Error ws_GuardarTareaParteServicio.", e);
			return res;
		}
		finally {
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
			
			// Runs after every exit from this method, including early returns, unlike the other
			// ws_ methods.
			System.gc();
		}
		
		return null;
	}
	
	private void MensajeGuardarTareaParteServicio(ObjWsResult res, int posLinea)
	{		
		if (res==null) return;
		
		try {		
			// Forwards the result with its line position to envWs(). A failure there is logged
			// only.
			_app.envWs().ResultadoGuardarTarea(res, posLinea);
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaParteServicio.", e);
		}		
	}	
///////////////////////////////////////////////////////////////
	public void BorrarTareaParteServicio(ObjTarea Tarea)
	{
		try {
		   
			Async_BorrarTareaParteServicio t = new Async_BorrarTareaParteServicio();
			t.execute(Tarea);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaParteServicio.", e);
		}
	}
	
	/**
	 * Feedback goes only to the user as a short toast, and a successful deletion shows nothing.
	 */
	private void MensajeBorrarTareaParteServicio(ObjWsResult res, int posLinea)
	{		
		if (res==null) return;
		
		try {		
			
			if (!res.Guardado){
				// For example, posLinea 3 and NumeroError 1999 produce the message Error Borrar
				// Tarea Parte Servicio WS (3)[1999].
				String msg="Error Borrar Tarea Parte Servicio WS ("+String.valueOf(posLinea)+")["+String.valueOf(res.NumeroError)+"]";					
				_app.myToastShort(msg);								
			}
			
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeBorrarTareaParteServicio.", e);
		}		
	}

    /**
     * Returns null when the URL is empty, the task is null, there is no connection or the server
     * sends no body; it returns an error result with code 1994 when anything throws.
     */
    public ObjWsResult ws_BorrarTareaParteServicio(ObjTarea _tarea) {

        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE http = null;

        try {

            if (this._url.equals(""))
                return null;

            if (_tarea == null)
                return null;

            if (!_app.CheckInternet()) {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarTareaParteServicio");

            request.addProperty("Imei", _app.ImeiTerminal());

            request.addProperty("Serie", _tarea.Serie);
            request.addProperty("Numero", _tarea.Numero);
            request.addProperty("NumeroServicio", _tarea.NumeroServicio);
            request.addProperty("RowGuid", _tarea.RowGuid);

            // The wait on a pending token request comes before get_ws_Token() is read, so the
            // token sent is the one available after the pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10 * 1000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the request in the .NET style that the tempuri.org service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers marshals so Date and float values in the request can be serialized;
            // without them such properties would fail to encode.
            MarshalDate md = new MarshalDate();
            md.register(envelope);

            MarshalFloat mf = new MarshalFloat();
            mf.register(envelope);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout() is in seconds and HttpTransportSE takes milliseconds; for example a
            // setting of 30 becomes 30000.
            http = new HttpTransportSE(this._url, globalVariable.wsTimeout() * 1000);

            // One retry after a socket failure
            int count = 0;
            while (true) {
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; otherwise the call goes out without credentials.
                    if (globalVariable.wsUser().equals("") == false && globalVariable.wsPass().equals("") == false) {
                        String auth = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic "
                                + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        http.call("http://tempuri.org/BorrarTareaParteServicio", envelope, headerList);
                    } else {
                        http.call("http://tempuri.org/BorrarTareaParteServicio", envelope);
                    }
                    break;
                }
                catch(SocketException er) {
                    // With count 0 the first SocketException sleeps 10 s and count becomes 1; a
                    // second SocketException is rethrown into the outer catch. So there are at
                    // most two attempts, and other exceptions are not retried.
                    if (count > 0) {
                        throw er;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
                count++;
            }

            SoapObject response = null;

            // A null body skips the block below, so the method returns null and the status fields
            // stay reset.
            response = (SoapObject)envelope.bodyIn;

            ObjWsResult resultado = null;

            if (response != null) {
                resultado = new ObjWsResult(response);

                guardado = resultado.Guardado;
                msgWs = resultado.Mensaje;
                numError = resultado.NumeroError;

                // 121: token rejected, request a new seed
                if (resultado.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }

            return resultado;

        }
        catch (Exception er) {
            // The fallback result lets callers tell a local or transport failure (1994) from a
            // server-side refusal carried in NumeroError.
            ObjWsResult resultado = new ObjWsResult();
            resultado.Guardado = false;
            resultado.Mensaje = "Error ws_BorrarTareaParteServicio";
            resultado.NumeroError = 1994;

            this._app.Log().LogError("Error ws_BorrarTareaParteServicio." , er);
            return resultado;
        }
        finally {
            try {

                // Runs on every exit, including the early returns. http is still null on those
                // returns, so nothing is released there; otherwise the transport is reset and its
                // connection closed, and any error doing so is ignored.
                if (http != null) {
                    http.reset();
                    if ( http.getServiceConnection() != null )
                        http.getServiceConnection().disconnect();
                }

            }
            catch(Exception er) { }
        }

    }

/*
 * Calls a SOAP web service in the tempuri.org namespace to delete a service-report task, save a
 * warehouse transfer and mark a transfer's data as complete. Each ws_ method checks the URL and
 * connectivity and builds a request carrying the terminal Imei. When the token parameter is on,
 * the request also carries the device id and token. It sends the request over HttpTransportSE,
 * with Basic credentials when configured and one retry after a 10 second pause. Replies are parsed
 * into ObjWsResult or a boolean and copied into the public guardado, msgWs and numError fields,
 * which every ws_ call resets first, so concurrent calls overwrite each other's values.
 */

    /**
     * Hands the transfer to Async_GuardarAlmacenTraspaso and returns at once; only errors raised
     * while starting it are logged here.
     */
    public void GuardarAlmacenTraspaso(ObjWsAlmacenTraspaso values) {
        try {
            Async_GuardarAlmacenTraspaso process = new Async_GuardarAlmacenTraspaso();
            process.execute(values);
        } catch(Exception er) {
            _app.Log().LogError("Error CleanTECWS.GuardarAlmacenTraspaso." , er);
        }
    }

    /**
     * Forwards a result and its cached transfer number to envWs(); a null result, which the ws_
     * method returns when it sends nothing, is ignored.
     */
    private void MensajeGuardarAlmacenTraspaso(ObjWsResult results, int numTraspasoCache) {
        if ( results == null )
            return;

        try {
            _app.envWs().ResultadoGuardarAlmacenTraspaso (results, numTraspasoCache);
        }
        catch(Exception err) {
            this._app.Log().LogError("Error Envio MensajeGuardarAlmacenTraspaso." , err);
        }
    }

    /**
     * Follows the same steps as ws_BorrarTareaParteServicio, but sends the whole transfer object
     * and reports failures with code 1999. It has no null check on values: a null makes the Imei
     * assignment throw, giving the 1999 result.
     */
    public ObjWsResult ws_GuardarAlmacenTraspaso(ObjWsAlmacenTraspaso values) {

        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE http = null;

        try {

            if (this._url.equals(""))
                return null;

            if (!_app.CheckInternet()) {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarAlmacenTraspaso");

            String Imei = _app.ImeiTerminal();
            // Writes the terminal Imei into the caller's object before sending, so the caller sees
            // the changed field after the call.
            values.Imei = Imei;
            request.addProperty("ObjAlmacenTraspaso", values);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10 * 1000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps the ObjAlmacenTraspaso element in the tempuri.org namespace to the transfer
            // class, so the envelope serializes values as that type.
            envelope.addMapping("http://tempuri.org/", "ObjAlmacenTraspaso" , ObjWsAlmacenTraspaso.ObjWsAlmacenTraspaso_CLASS);

            MarshalDate md = new MarshalDate();
            md.register(envelope);

            MarshalFloat mf = new MarshalFloat();
            mf.register(envelope);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            http = new HttpTransportSE(this._url, globalVariable.wsTimeout() * 1000);

            // One retry after a socket failure
            int count = 0;
            while (true) {
                try {
                    if (globalVariable.wsUser().equals("") == false && globalVariable.wsPass().equals("") == false) {
                        String auth = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic "
                                + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        http.call("http://tempuri.org/GuardarAlmacenTraspaso", envelope, headerList);
                    } else {
                        http.call("http://tempuri.org/GuardarAlmacenTraspaso", envelope);
                    }
                    break;
                }
                catch(SocketException er) {
                    if (count > 0) {
                        throw er;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
                count++;
            }

            SoapObject response = null;

            response = (SoapObject)envelope.bodyIn;

            ObjWsResult resultado = null;

            if (response != null) {
                resultado = new ObjWsResult(response);

                guardado = resultado.Guardado;
                msgWs = resultado.Mensaje;
                numError = resultado.NumeroError;

                // 121: token rejected, request a new seed
                if (resultado.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }

            return resultado;

        }
        catch (Exception er) {
            ObjWsResult resultado = new ObjWsResult();
            resultado.Guardado = false;
            resultado.Mensaje = "Error ws_GuardarAlmacenTraspaso";
            resultado.NumeroError = 1999;

            this._app.Log().LogError("Error ws_GuardarAlmacenTraspaso." , er);
            return resultado;
        }
        finally {
            try {

                if (http != null) {
                    http.reset();
                    if ( http.getServiceConnection() != null )
                        http.getServiceConnection().disconnect();
                }

            }
            catch(Exception er) { }
            System.gc();
        }

    }

    /**
     * An empty id is ignored; a null id throws on equals, and that error is logged rather than
     * passed to the caller.
     */
    public void MarcarAlmacenTraspasoDatosCompletos(String rowIdT) {
        try {
            if (rowIdT.equals("")) return;

            Async_MarcarAlmacenTraspasoDatosCompletos process = new Async_MarcarAlmacenTraspasoDatosCompletos();
            process.execute(rowIdT);
        } catch(Exception er) {
            _app.Log().LogError("Error CleanTECWS.MarcarAlmacenTraspasoDatosCompletos." , er);
        }
    }

    /**
     * Returns true only when the server answers with the text "true"; an empty URL or id, no
     * connection, a null reply or any other text all give false.
     */
    private boolean ws_MarcarAlmacenTraspasoDatosCompletos(String rowIdT) throws Exception {

        boolean datosOk = false;

        HttpTransportSE http = null;

        try {

            if (_url.equals("")) return false;
            if (rowIdT.equals("")) return false;

            if (!_app.CheckInternet()) return false;

            SoapObject request = new SoapObject("http://tempuri.org/", "MarcarAlmacenTraspasoDatosCompletos");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("rowIdT", rowIdT);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10 * 1000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The element name is the class's simple name, so renaming ObjAlmacenTraspaso changes
            // the name sent to the server.
            envelope.addMapping("http://tempuri.org/", ObjAlmacenTraspaso.ObjAlmacenTraspaso_CLASS.getSimpleName() , ObjAlmacenTraspaso.ObjAlmacenTraspaso_CLASS);

            CleanTECApp globalVariable = (CleanTECApp) mContext.getApplicationContext();
            http = new HttpTransportSE(_url, globalVariable.wsTimeout() * 1000);

            // One retry after a socket, EOF or HTTP response failure
            int count = 0;
            // Same two-attempt rule as the other methods, but EOFException and
            // HttpResponseException also earn the single 10 second retry.
            while (true) {
                try {
                    if (globalVariable.wsUser().equals("") == false && globalVariable.wsPass().equals("") == false) {
                        String auth = globalVariable.wsUser() + ":" + globalVariable.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic "
                                + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP)));

                        http.call("http://tempuri.org/MarcarAlmacenTraspasoDatosCompletos", envelope, headerList);
                    } else {
                        http.call("http://tempuri.org/MarcarAlmacenTraspasoDatosCompletos", envelope);
                    }
                    break;
                }
                catch(SocketException er) {
                    if (count > 0) {
                        throw er;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
                catch (EOFException er) {
                    if (count > 0) {
                        throw er;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
                catch(HttpResponseException er) {
                    if (count > 0) {
                        throw er;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
                count++;
            }

            SoapPrimitive response = null;

            // getResponse() reads the reply as a primitive value; a reply of another shape fails
            // the cast and falls to the catch block.
            response = (SoapPrimitive) envelope.getResponse();

            if (response != null) {
                String p = response.toString();
                if (p.equals("true"))
                    datosOk = true;
                else if (p.equals("false"))
                    datosOk = false;
                else
                    datosOk = false;
            }

        }
        catch (Exception er) {
            this._app.Log().LogError("Error ws_MarcarAlmacenTraspasoDatosCompletos." , er);
            // A SOAPAction error from the server is taken as success
            datosOk = er.getMessage().indexOf("HTTP SOAPAction") > 0;
        }
        finally {
            try {

                if (http != null) {
                    http.reset();
                    if ( http.getServiceConnection() != null )
                        http.getServiceConnection().disconnect();
                }
            }
            catch(Exception er) {
            }
        }

        // Reached after the finally block has released the connection, on both the normal and the
        // exception path.
        return datosOk;
    }

/*
 * Sends warehouse-transfer service parts and movements to a SOAP web service through ksoap2, and
 * returns the server's reply as an ObjWsResult. Each ws_ method runs the same sequence: it clears
 * the shared result fields, checks the URL, the argument and connectivity, and stamps the terminal
 * IMEI on the object. It then optionally adds DeviceId and token, builds the envelope, and posts
 * with at most one retry after a socket error. The reply is copied into guardado, msgWs and
 * numError, so these always reflect the most recent ws_ call on this instance. The public methods
 * without the ws_ prefix only start Async_ tasks with the object.
 */

    /**
     * Saves one service part remotely. It returns null without contacting the server when the URL
     * is empty, obj is null, CheckInternet fails, or the reply body is null. Any exception becomes
     * a result with Guardado false and NumeroError 1989.
     */
    public ObjWsResult ws_GuardarAlmacenTraspasoParteServicio(ObjWsAlmacenTraspasoParteServicio obj) {
        HttpTransportSE httpTransportSE = null;
        try {
            // Resetting first keeps values from an earlier call from surviving an early return or
            // an exception.
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || obj == null)
                return null;

            if (!_app.CheckInternet())
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarAlmacenTraspasoParteServicio");

            // This writes into the caller's object before it is serialized, so obj keeps the
            // terminal IMEI after the call.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspParteServ", obj);

            // The token is only sent when the Term_TokenObligatorio parameter is true. If
            // Token_Solicitado returns true, the thread sleeps 10 seconds before get_ws_Token is
            // read, so the token is read after the wait.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Switches ksoap2 to its .NET-style serialization for this envelope.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers obj's class under the simple name of ObjAlmacenTraspasoParteServicio in
            // the tempuri namespace, so the nested object is written with that type name.
            envelope.addMapping("http://tempuri.org/", ObjAlmacenTraspasoParteServicio.ObjAlmacenTraspasoParteServicio_CLASS.getSimpleName(),
                    ObjWsAlmacenTraspasoParteServicio.ObjWsAlmacenTraspasoParteServicio_CLASS);
            // Without these marshals ksoap2 cannot serialize Date and float or double properties
            // of obj.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout is in seconds and the transport takes milliseconds, so a setting of 30
            // gives 30000.
            httpTransportSE = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // One retry after a socket error
            for (int i = 0; i < 2; i++) {
                // The same envelope and transport are reused on the retry. Only SocketException is
                // retried; any other exception goes straight to the outer catch.
                try {
                    // Basic authentication is added only when both user and password are
                    // non-empty; otherwise the call goes without an Authorization header.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        // NO_WRAP keeps the encoded "user:pass" on one line, since a line break
                        // would split the header value.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)));
                        httpTransportSE.call("http://tempuri.org/GuardarAlmacenTraspasoParteServicio", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/GuardarAlmacenTraspasoParteServicio", envelope);
                    }

                    // Leaving the loop after a successful call is what stops a second request from
                    // being sent.
                    break;
                } catch (SocketException e) {
                    // Trace: the socket fails at i=0, the thread sleeps 10 s, and i=1 tries again;
                    // a second failure at i=1 is rethrown and becomes the 1989 error result.
                    if (i > 0) {
                        throw e;
                    }
                    Thread.sleep(10000);
                }
            }

            // The reply is read from bodyIn after the loop. It can be null, in which case the
            // method returns null and the shared fields stay cleared.
            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
            ObjWsResult objClass = null;
            if (resultRequestSOAP != null) {
                objClass = new ObjWsResult(resultRequestSOAP);
                guardado = objClass.Guardado;
                msgWs = objClass.Mensaje;
                numError = objClass.NumeroError;

                // When the server answers with NumeroError 121, SemillaToken is called before the
                // result is returned.
                if (objClass.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }

            }
            return objClass;

        } catch (Exception e) {
            // The caller always gets a non-null result on failure, unlike the early-return cases,
            // which give null.
            ObjWsResult objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_GuardarAlmacenTraspasoParteServicio";
            objRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarAlmacenTraspasoParteServicio.", e);
            return objRes;
        } finally {
            // Cleanup errors are swallowed so they never replace the value already being returned
            // or the error result.
            try {
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Runs the save off the calling thread. Only an exception from starting the task is caught and
     * logged here.
     */
    public void GuardarAlmacenTraspasoParteServicio(ObjWsAlmacenTraspasoParteServicio obj) {
        try {
            new Async_GuardarAlmacenTraspasoParteServicio().execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarAlmacenTraspasoParteServicio.", e);
        }
    }

    /**
     * A null result is ignored; otherwise the outcome goes on to envWs together with the status
     * code, message and number given by the caller.
     */
    private void MensajeGuardarAlmacenTraspasoParteServicio(ObjWsResult result, int correcto, String msg, int num) {
        try {
            if (result == null) return;
            _app.envWs().ResultadoGuardarAlmacenTraspasoParteServicio(result, correcto, msg, num);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarAlmacenTraspasoParteServicio.", e);
        }
    }

    /**
     * Deletes a service part. It follows the same steps as the save, but uses the
     * BorrarAlmacenTraspasoParteServicio action and reports its own error number.
     */
    public ObjWsResult ws_BorrarAlmacenTraspasoParteServicio(ObjWsAlmacenTraspasoParteServicio obj) {
        HttpTransportSE httpTransportSE = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || obj == null)
                return null;

            if (!_app.CheckInternet())
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarAlmacenTraspasoParteServicio");

            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspParteServ", obj);

            // Same token rule as the save: the token is read only after any 10 s wait.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.addMapping("http://tempuri.org/", ObjAlmacenTraspasoParteServicio.ObjAlmacenTraspasoParteServicio_CLASS.getSimpleName(),
                    ObjWsAlmacenTraspasoParteServicio.ObjWsAlmacenTraspasoParteServicio_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            httpTransportSE = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // One retry after a socket error
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)));
                        httpTransportSE.call("http://tempuri.org/BorrarAlmacenTraspasoParteServicio", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/BorrarAlmacenTraspasoParteServicio", envelope);
                    }

                    break;
                } catch (SocketException e) {
                    if (i > 0) {
                        throw e;
                    }
                    Thread.sleep(10000);
                }
            }

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
            ObjWsResult objClass = null;
            if (resultRequestSOAP != null) {
                objClass = new ObjWsResult(resultRequestSOAP);
                guardado = objClass.Guardado;
                msgWs = objClass.Mensaje;
                numError = objClass.NumeroError;

                // NumeroError 121 triggers SemillaToken here too.
                if (objClass.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }

            }
            return objClass;

        } catch (Exception e) {
            ObjWsResult objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_BorrarAlmacenTraspasoParteServicio";
            // Failures of the delete carry 1988, so they can be told apart from save failures,
            // which carry 1989.
            objRes.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarAlmacenTraspasoParteServicio.", e);
            return objRes;
        } finally {
            // Transport cleanup runs on every exit path, including early returns after the
            // transport was created.
            try {
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Starts the delete task with obj and logs, rather than rethrows, any exception from starting
     * it.
     */
    public void BorrarAlmacenTraspasoParteServicio(ObjWsAlmacenTraspasoParteServicio obj) {
        try {
            new Async_BorrarAlmacenTraspasoParteServicio().execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.BorrarAlmacenTraspasoParteServicio.", e);
        }
    }

    /**
     * Saves a stock movement. It works like the service-part save, but uses its own action,
     * property name and type mapping. Failures also report 1989, the same as
     * ws_GuardarAlmacenTraspasoParteServicio.
     */
    public ObjWsResult ws_GuardarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        HttpTransportSE httpTransportSE = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || obj == null)
                return null;

            if (!_app.CheckInternet())
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarAlmacenTraspasoMovimiento");

            obj.Imei = _app.ImeiTerminal();
            // The property name ObjAlmTraspMov is part of the request the server parses, so it has
            // to stay in step with the remote operation.
            request.addProperty("ObjAlmTraspMov", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps ObjWsAlmacenTraspasoMovimiento under the simple name of
            // ObjAlmacenTraspasoMovimiento, the same way the service-part calls map their object.
            envelope.addMapping("http://tempuri.org/", ObjAlmacenTraspasoMovimiento.ObjAlmacenTraspasoMovimiento_CLASS.getSimpleName(),
                    ObjWsAlmacenTraspasoMovimiento.ObjWsAlmacenTraspasoMovimiento_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            httpTransportSE = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // One retry after a socket error
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)));
                        httpTransportSE.call("http://tempuri.org/GuardarAlmacenTraspasoMovimiento", envelope, headerList);
                    } else {
                        httpTransportSE.call("http://tempuri.org/GuardarAlmacenTraspasoMovimiento", envelope);
                    }

                    break;
                } catch (SocketException e) {
                    if (i > 0) {
                        throw e;
                    }
                    Thread.sleep(10000);
                }
            }

            SoapObject resultRequestSOAP = (SoapObject) envelope.bodyIn;
            ObjWsResult objClass = null;
            if (resultRequestSOAP != null) {
                objClass = new ObjWsResult(resultRequestSOAP);
                guardado = objClass.Guardado;
                msgWs = objClass.Mensaje;
                numError = objClass.NumeroError;

                // Token renewal through SemillaToken follows the same 121 check as the other
                // calls.
                if (objClass.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }

            }
            return objClass;

        } catch (Exception e) {
            ObjWsResult objRes = new ObjWsResult();
            objRes.Guardado = false;
            objRes.Mensaje = "Error ws_GuardarAlmacenTraspasoMovimiento";
            objRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarAlmacenTraspasoMovimiento.", e);
            return objRes;
        } finally {
            try {
                // The transport is null only if the method returned or threw before it was
                // created, so there is nothing to close in that case.
                if (httpTransportSE != null) {
                    httpTransportSE.reset();
                    if (httpTransportSE.getServiceConnection() != null)
                        httpTransportSE.getServiceConnection().disconnect();
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Starts the movement save task with obj; exceptions from starting it are logged and not
     * propagated.
     */
    public void GuardarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        try {
            new Async_GuardarAlmacenTraspasoMovimiento().execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarAlmacenTraspasoMovimiento.", e);
        }
    }

    /**
     * Unlike the service-part version, no message text is passed on, only the result, the status
     * code and the number.
     */
    private void MensajeGuardarAlmacenTraspasoMovimiento(ObjWsResult result, int correcto, int num) {
        try {
            if (result == null) return;
            _app.envWs().ResultadoGuardarAlmacenTraspasoMovimiento(result, correcto, num);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarAlmacenTraspasoMovimiento.", e);
        }
    }
    // endregion

    // region Objeto ObjWsAlmacenTraspasoMovimiento

    public ObjWsResult ws_BorrarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        // Stays null on the early returns and when the reply body is empty, so callers must check
        // for null as well as for Guardado.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            // These three guards return null without touching the network: no endpoint, no object,
            // or CheckInternet reporting no connection.
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarAlmacenTraspasoMovimiento");
            // Writes the terminal IMEI into the caller's object before it is serialized, so the
            // caller sees the change.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspMov", obj);
            // Device id and token are added only when the Term_TokenObligatorio parameter is true;
            // if Token_Solicitado() returns true, the thread first sleeps 10 seconds before the
            // token is read.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            // Maps the tempuri type name to the object's class, so ksoap2 writes the property
            // under that type.
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    ObjAlmacenTraspasoMovimiento.ObjAlmacenTraspasoMovimiento_CLASS.getSimpleName(),
                    ObjWsAlmacenTraspasoMovimiento.ObjWsAlmacenTraspasoMovimiento_CLASS);

            // These marshallers let the object's date and float fields be written into the
            // envelope.
            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout is multiplied by 1000 because HttpTransportSE takes milliseconds; a
            // setting of 30 gives 30000.
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            // At most two attempts are made. A SocketException on the first attempt (num 0) sleeps
            // 10 seconds and retries; on the second (num 1) it is rethrown into the outer catch.
            // Any other exception skips the retry entirely.
            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimiento", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimiento", soapEnvelope);
                    }
                    // Leaves the loop after the first attempt that returns without a
                    // SocketException.
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // When the server reports error 121, SemillaToken is called after the status
                // fields have been copied.
                if (result.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        } catch (Exception ex) {
            // Any failure, including the rethrown second SocketException, becomes a result with
            // Guardado false and error 1988 rather than an exception; the shared fields keep their
            // reset values.
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarAlmacenTraspasoMovimiento";
            result.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarAlmacenTraspasoMovimiento.", ex);
        } finally {
            // Cleanup runs on every path, and its own exceptions are swallowed so it cannot
            // replace the result or the logged error.
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

/*
 * Sends warehouse transfer movements and their lot/serial-number rows to a .NET-style SOAP service
 * in the tempuri namespace, and turns each reply into an ObjWsResult. Each ws_ method first resets
 * the shared status fields and checks the URL, the input and connectivity. It then builds a
 * request carrying the terminal IMEI and, when required, the device id and token, and posts it
 * through HttpTransportSE with one retry on socket failure. Finally it copies the reply into
 * guardado, msgWs and numError. The public wrappers without the ws_ prefix run that work on
 * AsyncTask instances, and ObtenerCodigoSeguimientoServicio waits for its task's value.
 * CheckWsConnection swaps the primary and backup endpoints when only the backup answers.
 */

    /**
     * Runs the removal on a background AsyncTask and returns immediately; the outcome is not
     * returned here, and only an exception while starting the task is logged.
     */
    public void BorrarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        try {
            Async_BorrarAlmacenTraspasoMovimiento async = new Async_BorrarAlmacenTraspasoMovimiento();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarAlmacenTraspasoMovimiento.", ex);
        }
    }

    // endregion
    // region Objeto ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie

    public ObjWsResult ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        // Same flow as ws_BorrarAlmacenTraspasoMovimiento, but for one lot/serial-number row sent
        // as ObjAlmTraspMovLoteNumeroSerie; its catch block reports error 1989.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarAlmacenTraspasoMovimientoLoteNumeroSerie");
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspMovLoteNumeroSerie", obj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            // The type name is given here as a literal rather than taken from a class's simple
            // name.
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    "ObjAlmacenTraspasoMovimientoLoteNumeroSerie",
                    ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie_CLASS);

            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                if (result.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        } catch (Exception ex) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie";
            result.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Starts the save on a background task and returns at once without its result.
     */
    public void GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        try {
            Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie async = new Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    /**
     * Passes a save result, together with the local movement, warehouse and pending ids, to envWs;
     * a null result is ignored, and errors from the handler are logged, not rethrown.
     */
    private void MensajeAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsResult result, int valMov_local, int idAlm_local, int idPend_local) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarAlmacenTraspasoMovimientoLoteNumeroSerie(result, valMov_local, idAlm_local, idPend_local);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    // endregion
    // region Objeto ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie

    public ObjWsResult ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        // Removal counterpart of the lot/serial-number save; the object goes under the property
        // name ObjPrLoteNumeroSerie, and failures report error 1988.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarAlmacenTraspasoMovimientoLoteNumeroSerie");
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjPrLoteNumeroSerie", obj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    "ObjAlmacenTraspasoMovimientoLoteNumeroSerie",
                    ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie_CLASS);

            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                if (result.NumeroError == NumError_TokenNoValido)
                    SemillaToken();
            }
        } catch (Exception ex) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie";
            result.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Starts the removal on a background task without waiting for it.
     */
    public void BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        try {
            Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie async = new Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    // endregion

    public class Async_ObtenerCodigoSeguimientoServicio extends AsyncTask<String, Void, String> {
        /**
         * Set when the background call throws, in which case the task's value stays the empty
         * string.
         */
        private boolean _error_ws = false;

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Naming the worker thread makes its log entries and thread dumps identifiable.
                Thread.currentThread().setName("CleanTECWS.Async_ObtenerCodigoSeguimientoServicio.");
                // Reads only the first parameter; an empty params array throws, which is logged,
                // and the task returns "".
                result = ws_ObtenerCodigoSeguimientoServicio(params[0]);
            } catch (Exception ex) {
                _error_ws = true;
                _app.Log().LogError("Error Async_ObtenerCodigoSeguimientoServicio.doInBackground.", ex);
            }
            return result;
        }

        /**
         * Nothing is done on the UI thread; ObtenerCodigoSeguimientoServicio reads the value
         * through get() instead.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Probes _url and falls back to _url_backup. A 200 from the primary leaves both unchanged;
     * otherwise a 200 from the backup swaps them. Example: if _url A fails and _url_backup B
     * answers 200, the result is _url B and _url_backup A.
     */
    private void CheckWsConnection() {
        try {
            if (_url.equals("") || _url_backup.equals("")) return;
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.CheckWsConnection.", ex);
            return;
        }

        // check ws principal
        boolean bconectar = false;
        try {
            // Each probe waits at most 15 seconds to connect; any exception, including a timeout
            // or a bad URL, counts as no answer.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(_url).openConnection());
            urlc.setConnectTimeout(15000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) bconectar = true;
            urlc.disconnect();
        } catch (Exception io) {
        }

        // The backup is probed only when the primary did not answer 200.
        if (bconectar) return;

        // check ws backup: si responde, se intercambia con la url principal
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(_url_backup).openConnection());
            urlc.setConnectTimeout(15000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                // The swap goes through a temporary so that the failed primary is kept as the new
                // backup.
                String url_temp = _url_backup;
                _url_backup = _url;
                _url = url_temp;
            }
            urlc.disconnect();
        } catch (Exception io) {
        }
    }

    /**
     * Blocks the calling thread with get() until the background task finishes; returns "" when the
     * task yields null or when waiting fails.
     */
    public String ObtenerCodigoSeguimientoServicio(String identificador) {
        String result = "";
        try {
            Async_ObtenerCodigoSeguimientoServicio async = new Async_ObtenerCodigoSeguimientoServicio();
            String resultado = async.execute(identificador).get();
            if (resultado != null) result = resultado;
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ObtenerCodigoSeguimientoServicio.", ex);
        }

        return result;
    }

/*
 * Wraps calls to a SOAP web service (namespace tempuri.org) made with ksoap2. Each ws_ method
 * builds a request carrying the terminal Imei and, when the Term_TokenObligatorio parameter is on,
 * a DeviceId and token. It then sends the request to _url, with an optional Basic Authorization
 * header and one retry on network errors, and catches and logs every failure so it returns an
 * empty or null result. The public wrappers without the ws_ prefix check their input and either
 * hand the work to a thread or AsyncTask, or run the ws_ call inline and act on its result.
 */

    // region | ParamActEstdServc |
    public class ParamActEstdServc {
        /**
         * Id of the PDA_Tareas_CambioEstado row that is set to Traspasado = 1 once the server
         * accepts the update.
         */
        public int IdLin = 0;
        /**
         * Must be non-empty, or ActualizarEstadoServicio returns without calling the service.
         */
        public String rowIdSvc = "";
        public int codEstado = 0;
        public Date fechaModif = new FechaVacia().getDate();

        public void ParamActEstdServc() {}
    }
    // endregion

    // region | ws_ObtenerCodigoSeguimientoServicio (VALOR DEVUELTO) |
    public String ws_ObtenerCodigoSeguimientoServicio(String rowIdSvc) throws Exception {

        // Stays empty on every early return and on any caught failure, so callers cannot tell an
        // error from an empty code.
        String ret = "";

        HttpTransportSE androidHttpTransport = null;
        try {
            if (_url.equals("")) return ret;
            if (!_app.CheckInternet()) return ret;

            SoapObject _ObtenerCodigoSeguimiento =
                    new SoapObject("http://tempuri.org/", "ObtenerCodigoSeguimientoServicio");

            _ObtenerCodigoSeguimiento.addProperty("Imei", _app.ImeiTerminal());
            _ObtenerCodigoSeguimiento.addProperty("rowidSvc", rowIdSvc);
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){   // Si se hacen validaciones por token en el WS

                if (Token_Solicitado())         // Si hubiera petición activa, esperar 10 segundos
                {
                    Thread.sleep(10000);
                }

                // DeviceId and token are sent only in token mode, and the token is read after the
                // optional wait.
                _ObtenerCodigoSeguimiento.addProperty("DeviceId", _app.GetDeviceId());
                _ObtenerCodigoSeguimiento.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet mode makes ksoap2 write the parameters in the form .NET services expect, and
            // the mapping lets ObjServicio elements in a reply be read into that class.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(_ObtenerCodigoSeguimiento);
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            // The user, password and timeout come from the application context, while logging and
            // token data come from _app.
            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout is in seconds and the transport takes milliseconds, so a setting of 30
            // gives 30000.
            androidHttpTransport =
                    new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // Hasta dos intentos; en el segundo fallo se propaga la excepción
            for(int i = 0; i < 2; i++) {
                try{
                    // Basic authentication is used only when both user and password are set; if
                    // either is empty the call goes out without an Authorization header.
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        // blank user & password did company configuration
                        androidHttpTransport.call("http://tempuri.org/ObtenerCodigoSeguimientoServicio", envelope);
                    } else {
                        // User & Pass authentication
                        String credentials = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> headerList = new ArrayList<>();
                        // NO_WRAP keeps the Base64 text on one line, because a line break inside
                        // the header value would split the header.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)));

                        androidHttpTransport.call("http://tempuri.org/ObtenerCodigoSeguimientoServicio", envelope, headerList);
                    }
                    // Setting i to 9 ends the loop after a successful call: the increment makes it
                    // 10, past the bound of 2.
                    i = 9;
                } catch (SocketException e) {
                    // On the first attempt these three network errors cause a 10-second pause and
                    // one retry with the same envelope. On the second attempt they are rethrown
                    // into the outer catch, which logs them and returns the empty result. Any
                    // other exception skips the retry.
                    if (i > 0) throw e;
                    Thread.sleep(10000);
                } catch (EOFException e) {
                    if (i > 0) throw e;
                    Thread.sleep(10000);
                } catch (HttpResponseException h) {
                    if (i > 0) throw h;
                    Thread.sleep(10000);
                }
            }

            // The reply must be a simple value; a structured reply fails the cast, ends in the
            // catch and leaves the empty result.
            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (soapResponse != null)
                ret = soapResponse.toString().trim();
        }
        catch(Exception e) {
            _app.Log().LogError("Error ws_ObtenerCodigoSeguimientoServicio.", e);
        }
        finally {
            // Cleanup resets the transport and closes its connection on every path, and its errors
            // are swallowed so they cannot replace the result being returned.
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
                }
            }
            catch(Exception ex0) {}
        }

        return ret;
    }
    // endregion

    // region | ws_ExisteFichajeEmpleadoPendiente |
    /**
     * Comprueba si existe un fichaje pendiente para el empleado con código "codEmpleado"
     * @param codEmpleado
     */
    public void ExisteFichajeEmpleadoPendiente(int codEmpleado) { ExisteFichajeEmpleadoPendiente(codEmpleado, true); }
    /**
     * Comprueba si existe un fichaje pendiente para el empleado con código "codEmpleado"
     * @param codEmpleado
     * @param async
     */
    public void ExisteFichajeEmpleadoPendiente(int codEmpleado, boolean async) { ExisteFichajeEmpleadoPendiente(codEmpleado, async, false); }
    /**
     * Comprueba si existe un fichaje pendiente para el empleado con código "codEmpleado"
     * @param codEmpleado
     * @param async
     * @param hilo
     */
    public void ExisteFichajeEmpleadoPendiente(int codEmpleado, boolean async, boolean hilo) {
        try {
            // An employee code of 0 or less is rejected here, before any thread, task or request
            // is started.
            if (_url == null || codEmpleado <= 0) return;
            if (_url.equals("")) return;

            // hilo takes precedence over async: the check runs on a plain thread, and this method
            // returns at once without a result.
            if (hilo) {
                Thread th = new Thread(new Hilo_ExisteFichajeEmpleadoPendiente(codEmpleado));
                th.start();
                return;
            }

            if (async)    //Llamada asíncrona
                new Async_ExisteFichajeEmpleadoPendiente().execute(codEmpleado);
            else        //Llamada síncrona (iría en un hilo)
            {
                try {
                    Boolean boolValor = ws_ExisteFichajeEmpleadoPendiente(codEmpleado);
                    Intent inte = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
                    inte.putExtra("ExisteFichajeEmpleadoPendiente", "1");
                    inte.putExtra("CodigoEmpleado", codEmpleado);
                    try {
                        // FichjePendiente holds 1 for pending and 0 for none. It holds -1 when the
                        // service gave no usable answer: no connection, an error, or a reply other
                        // than true or false.
                        if (boolValor == null) {
                            inte.putExtra("FichjePendiente", -1);
                        } else if (boolValor)  // Existe fichaje pendiente
                        {
                            inte.putExtra("FichjePendiente", 1);
                        } else // No existe fichaje pendiente
                        {
                            inte.putExtra("FichjePendiente", 0);
                        }
                    } catch (Exception e) {
                        _app.Log().LogError("Error ExisteFichajeEmpleadoPendiente.", e);
                    }
                    mContext.sendBroadcast(inte);
                } catch (Exception e) {
                    _app.Log().LogError("Error ExisteFichajeEmpleadoPendiente.", e);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ExisteFichajeEmpleadoPendiente.", e);
        }
    }

    /**
     * Returns TRUE or FALSE only when the reply text is exactly true or false. The comparison is
     * case-sensitive, so True yields null, as do an empty URL, a code of 0 or less, no connection
     * and any caught failure.
     */
    public Boolean ws_ExisteFichajeEmpleadoPendiente(int codEmpleado) throws Exception {
        Boolean resultado = null;

        HttpTransportSE androidHttpTransport = null;
        try {
            if (_url.equals("") || codEmpleado <= 0) return null;

            if (!_app.CheckInternet()) return null;

            SoapObject _ExisteFichajeEmpleadoPendiente =
                    new SoapObject("http://tempuri.org/", "ExisteFichajeEmpleadoPendiente");

            _ExisteFichajeEmpleadoPendiente.addProperty("Imei", _app.ImeiTerminal());
            _ExisteFichajeEmpleadoPendiente.addProperty("codEmpleado", codEmpleado);
            // The token handling matches the tracking-code call: a 10-second wait while a token
            // request is active, then DeviceId and token are added.
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){   // Si se hacen validaciones por token en el WS

                if (Token_Solicitado())         // Si hubiera petición activa, esperar 10 segundos
                {
                    Thread.sleep(10000);
                }

                _ExisteFichajeEmpleadoPendiente.addProperty("DeviceId", _app.GetDeviceId());
                _ExisteFichajeEmpleadoPendiente.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(_ExisteFichajeEmpleadoPendiente);
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport =
                    new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // Hasta dos intentos; en el segundo fallo se propaga la excepción
            for(int i = 0; i < 2; i++) {
                try{
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        // blank user & password did company configuration
                        androidHttpTransport.call("http://tempuri.org/ExisteFichajeEmpleadoPendiente", envelope);
                    } else {
                        // User & Pass authentication
                        String credentials = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP)));

                        androidHttpTransport.call("http://tempuri.org/ExisteFichajeEmpleadoPendiente", envelope, headerList);
                    }
                    i = 9;
                } catch (SocketException e) {
                    if (i > 0) throw e;
                    // Same retry rule as the tracking-code call, but with a 5-second pause before
                    // the second attempt.
                    Thread.sleep(5000);
                } catch (EOFException e) {
                    if (i > 0) throw e;
                    Thread.sleep(5000);
                } catch (HttpResponseException h) {
                    if (i > 0) throw h;
                    Thread.sleep(5000);
                }
            }

            SoapPrimitive soapResponse = (SoapPrimitive) envelope.getResponse();
            if (soapResponse != null) {
                if (soapResponse.toString().equals("true"))
                    resultado = true;
                else if (soapResponse.toString().equals("false"))
                    resultado = false;
            }
        }
        catch(Exception e) {
            _app.Log().LogError("Error ws_ExisteFichajeEmpleadoPendiente.", e);
        }
        finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
                }
            }
            catch(Exception ex0) {}
        }

        return resultado;
    }
    // endregion

    // region | ws_ActualizarEstadoServicio |
    public void ActualizarEstadoServicio(ParamActEstdServc param) { ActualizarEstadoServicio(param, Boolean.valueOf(true)); }
    /**
     * The one-argument overload passes true, so by default the update runs through
     * Async_ActualizarEstadoServicio.
     */
    public void ActualizarEstadoServicio(ParamActEstdServc param, Boolean async) {
        try {
            if (_url == null || param == null) return;
            if (_url.equals("")) return;
            // A null rowIdSvc throws here, and the outer catch only logs it.
            if (param.rowIdSvc.equals("")) return;

            // async is unboxed, so a null value throws and is only logged by the outer catch.
            if (async)  //Llamada asíncrona
                new Async_ActualizarEstadoServicio().execute(param);
            else        //Llamada síncrona (iría en un hilo)
            {
                try {
                    // The row is marked as transferred only after the service returns true, and a
                    // false result or an exception leaves it unmarked. IdLin is concatenated into
                    // the SQL, so an IdLin of 42 gives WHERE Id = 42.
                    if (ws_ActualizarEstadoServicio(param)) {
                        String strQry = " UPDATE PDA_Tareas_CambioEstado SET Traspasado = 1 WHERE Id = " + String.valueOf(param.IdLin);
                        _app.dbHelp().ExecuteNonQuery(strQry);

                        // Called only after a successful service call and row update, never when
                        // the update was rejected.
                        _app.envWs().ActualizarTransPendientes();
                    }
                } catch (Exception e) {
                    _app.Log().LogError("Error ActualizarEstadoServicio.", e);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ActualizarEstadoServicio.", e);
        }
    }

/*
 * Sends terminal data to a .NET-style SOAP web service in the tempuri.org namespace and reports
 * each outcome. Every ws_ call follows one path: check the URL and internet access, build a
 * SoapObject with the terminal Imei, and append DeviceId and token when the Term_TokenObligatorio
 * parameter is on. It then serializes through an envelope with date and float marshalling, posts
 * via HttpTransportSE with optional HTTP Basic authentication and one retry, and parses the reply.
 * The Guardar* ws_ calls also copy their result into the shared fields guardado, msgWs and
 * numError. The public non-ws methods pass objects to Async_ task instances, and the Mensaje*
 * methods forward results to _app.envWs().
 */

    /**
     * Returns true only when the reply is a primitive whose text is exactly "true", compared
     * case-sensitively, so "True" gives false. A null pas, empty _url or rowIdSvc, no internet,
     * any caught exception or a null response all give false.
     */
    public boolean ws_ActualizarEstadoServicio(ParamActEstdServc pas) throws Exception {
        boolean ret = false;
        if (pas == null) { return false; }
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            if(_url.equals("") || pas.rowIdSvc.equals("")){ return false; }
            if (!_app.CheckInternet()) { return false; }
            SoapObject request = new SoapObject("http://tempuri.org/","ActualizarEstadoServicio");
            request.addProperty("Imei",_app.ImeiTerminal());
            request.addProperty("rowIdSvc", pas.rowIdSvc);
            request.addProperty("codEstado", pas.codEstado);
            request.addProperty("fechaModif", pas.fechaModif);

            // When the token is required, DeviceId and token are added after the main properties.
            // If Token_Solicitado() returns true, the calling thread first blocks for 10 s and
            // only then reads the token.
            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers the marshal that lets the envelope serialize the Date value fechaModif.
            new MarshalDate().register(envelope);
            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout is taken in seconds and converted to milliseconds, e.g. 30 becomes 30000.
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // At most two attempts. A first SocketException, HttpResponseException or EOFException
            // waits 5 s and retries; on the second attempt it is rethrown to the outer catch,
            // giving false. Any other exception skips the retry, and break ends the loop after a
            // successful call.
            for (int i = 0; i < 2; i++) {
                try {
                    // Basic authentication is used only when both user and password are non-empty.
                    // The header value is "Basic " plus Base64 of "user:pass", and NO_WRAP keeps
                    // line breaks out of the header.
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/ActualizarEstadoServicio", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/ActualizarEstadoServicio", envelope);
                    }
                    break;
                }
                catch (SocketException se) { if (i > 0) { throw se;} else {Thread.sleep(5000L);} }
                catch (HttpResponseException sh) { if (i > 0) { throw sh;} else {Thread.sleep(5000L);} }
                catch (EOFException ef) { if (i > 0) { throw ef;} else {Thread.sleep(5000L);} }
            }
            // getResponse reads the single result value of the body, which the cast below expects
            // to be a primitive.
            Object response = envelope.getResponse();
            if (response != null) {
                SoapPrimitive mSoap = (SoapPrimitive) response;
                ret = mSoap.toString().equals("true");
                if (!ret) {
                    mSoap.toString().equals("false");
                }
            }
            return ret;
        } catch (Exception e) {
            _app.Log().LogError("Error ws_ActualizarEstadoServicio.",e);
            return false;
        } finally {
            // Runs on every exit path, including early returns after the transport exists. Cleanup
            // errors are swallowed so they never replace the return value.
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    // ********************************************************************************************** Registro Beacon Bluetooth
    public ObjWsResult ws_GuardarRegistroBeaconsBluetooth(ObjWsRegistroBeaconsBluetooth wrb) {
        // Returns null when _url is empty, wrb is null or there is no internet, and also when the
        // reply body is null. Otherwise it returns the parsed ObjWsResult, or a locally built
        // error result if anything throws.
        ObjWsResult rwr = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            // Reset before the early returns, so a null result leaves guardado false, msgWs empty
            // and numError 0.
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || wrb == null) { return null; }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarRegistroBeaconsBluetooth");
            // The caller's object is modified: its Imei is overwritten with this terminal's value
            // before serialization.
            wrb.Imei = _app.ImeiTerminal();
            request.addProperty("ObjReg", wrb);

            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the simple class name of ObjRegistroBeaconsBluetooth in the tempuri.org
            // namespace to ObjWsRegistroBeaconsBluetooth, so the nested ObjReg property is
            // serialized with that type name.
            envelope.addMapping("http://tempuri.org/", ObjRegistroBeaconsBluetooth.ObjRegistroBeaconsBluetooth_CLASS.getSimpleName(),ObjWsRegistroBeaconsBluetooth.ObjWsRegistroBeaconsBluetooth_CLASS);
            new MarshalDate().register(envelope);
            // Registers float marshalling as well, for floating-point fields inside the object.
            new MarshalFloat().register(envelope);
            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // Only a SocketException is retried here, after 10 s. HttpResponseException and
            // EOFException go straight to the outer catch, unlike the 5 s status-update retries.
            for (int i = 0; i < 2; i++) {
                try {
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarRegistroBeaconsBluetooth", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarRegistroBeaconsBluetooth", envelope);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i > 0) { throw e;} else {Thread.sleep(10000L);}
                }
            }
            // Reads the whole response body as an object, which ObjWsResult parses into Guardado,
            // Mensaje and NumeroError.
            final SoapObject resSoap = (SoapObject) envelope.bodyIn;
            if (resSoap != null) {
                rwr = new ObjWsResult(resSoap);
                guardado = rwr.Guardado;
                msgWs = rwr.Mensaje;
                numError = rwr.NumeroError;
                // 121: token no válido, se solicita uno nuevo
                if (rwr.NumeroError == NumError_TokenNoValido) { SemillaToken(); }
            }
            return rwr;
        } catch (Exception e) {
            // The error result carries the fixed number 1989 for this method, while the shared
            // fields keep their reset values.
            rwr = new ObjWsResult();
            rwr.Guardado = false;
            rwr.Mensaje = "Error ws_GuardarRegistroBeaconsBluetooth";
            rwr.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarRegistroBeaconsBluetooth.",e);
            return rwr;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Each call passes wrb to a fresh Async_GuardarRegistroBeaconsBluetooth instance. Only
     * exceptions raised while starting it are logged here; later outcomes are not reported by this
     * method.
     */
    public void GuardarRegistroBeaconsBluetooth(ObjWsRegistroBeaconsBluetooth wrb) {
        try {
            new Async_GuardarRegistroBeaconsBluetooth().execute(wrb);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRegistroBeaconsBluetooth.",e);
        }
    }

    /**
     * A null result is ignored. Otherwise the result and attempt count go to envWs, and any
     * exception there is logged rather than propagated.
     */
    private void MensajeGuardarRegistroBeaconsBluetooth(ObjWsResult result, int intentos) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarRegistroBeaconsBluetooth(result,intentos);
        } catch (Exception e) {
            _app.Log().LogError("Error MensajeGuardarRegistroBeaconsBluetooth.",e);
        }
    }

    // ********************************************************************************************** Contacto
    public ObjWsResult ws_GuardarSitioContacto(ObjWsSitioContacto sc) {
        // Follows the same flow as the beacon upload: the same null returns and shared-field
        // updates, plus renewal of the token on error 121.
        ObjWsResult rwr = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            // Early returns come after the shared fields are reset, so the caller sees null
            // together with guardado false.
            if (_url.equals("") || sc == null) { return null; }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/","GuardarSitioContacto");
            // Overwrites the Imei in the caller's object before it is serialized as
            // sitio_contacto.
            sc.Imei = _app.ImeiTerminal();
            request.addProperty("sitio_contacto",sc);

            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping uses the runtime class of sc under the name ObjSitioContacto, so any
            // subclass passed in is serialized with that name.
            envelope.addMapping("http://tempuri.org/","ObjSitioContacto", sc.getClass());
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // Two attempts, with a 10 s pause after a first SocketException; any other exception
            // goes to the catch below.
            for (int i = 0; i < 2; i++) {
                try {
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/" + "GuardarSitioContacto", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/" + "GuardarSitioContacto", envelope);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i > 0) { throw e;} else {Thread.sleep(10000L);}
                }
            }
            // A null body leaves rwr null, so the method returns null even after the call
            // succeeded.
            final SoapObject resSoap = (SoapObject) envelope.bodyIn;
            if (resSoap != null) {
                rwr = new ObjWsResult(resSoap);
                guardado = rwr.Guardado;
                msgWs = rwr.Mensaje;
                numError = rwr.NumeroError;
                // 121: token no válido, se solicita uno nuevo
                if (rwr.NumeroError == NumError_TokenNoValido) { SemillaToken(); }
            }
            return rwr;
        } catch (Exception e) {
            // The error result uses its own fixed number, 1990, which sets this method's failures
            // apart from the beacon upload's 1989.
            rwr = new ObjWsResult();
            rwr.Guardado = false;
            rwr.Mensaje = "Error ws_GuardarSitioContacto";
            rwr.NumeroError = 1990;
            _app.Log().LogError("Error ws_GuardarSitioContacto.",e);
            return rwr;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Each call creates a new Async_GuardarSitioContacto instance and runs it with cs. Only
     * failures while starting it are caught and logged here.
     */
    public void GuardarSitioContacto(ObjWsSitioContacto cs) {
        try {
            new Async_GuardarSitioContacto().execute(cs);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRegistroBeaconsBluetooth.",e);
        }
    }

    /**
     * Passes both the result and the original contact object on, so envWs can act on the record
     * that was sent. A null result is dropped.
     */
    private void MensajeGuardarSitioContacto(ObjWsResult result, ObjWsSitioContacto cs) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarSitioContacto(result,cs);
        } catch (Exception e) {
            _app.Log().LogError("Error MensajeGuardarRegistroBeaconsBluetooth.",e);
        }
    }

    // ********************************************************************************************** Parte de trabajo fichero
    public void GuardarParteTrabajoFichero(ObjWsParteTrabajoFichero pt) {
        // The work order file object is handed to a new Async_GuardarParteTrabajoFichero instance.
        // This method returns without waiting for the upload.
        try {
            new Async_GuardarParteTrabajoFichero().execute(pt);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoFichero.",e);
        }
    }

    /**
     * Forwards the result with the part number, series, delete, type and print flags unchanged to
     * envWs. A null result is ignored and any exception there is only logged.
     */
    private void MensajeGuardarParteTrabajoFichero(ObjWsResult result, int numParte, int numSerie, boolean borrar, int tipo, boolean imprimir) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoFichero(result,numParte, numSerie, borrar, tipo, imprimir);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoFichero.",e);
        }
    }

/*
 * Sends work-part file records, GPS task states and device event lists to a SOAP web service
 * through ksoap2, and keeps the service token seed refreshed. Each ws_ method follows the same
 * path: it clears the shared result fields, skips when there is no URL or no connection, builds
 * the request, and adds the device id and token when the terminal parameter demands them. It then
 * posts with optional Basic authentication, retries once after a socket failure, and copies the
 * reply into guardado, msgWs and numError. The public Guardar methods hand the upload to
 * AsyncTasks, and the Mensaje helpers forward non-null results to the app's envWs handler. A reply
 * carrying error number 121 starts a token seed request, which SemillaToken throttles and runs on
 * a thread, on an AsyncTask or inline.
 */

    /**
     * Bundles the IMEI, the date and the event array for an asynchronous events upload; only Fecha
     * is read back, when the result is forwarded to ResultadoGuardarEventosDispositivo.
     */
    public static class ParamsAsync_EventoDispositivo {
        public String Imei;
        public Date Fecha;
        public ObjWsEventoDispositivo[] eventos = null;

        ParamsAsync_EventoDispositivo() {

        }
    }

    //----------------------------------------------------------------------------------------------

    public ObjWsResult ws_GuardarParteTrabajoFichero(ObjWsParteTrabajoFichero ObjFl)  {
        // Uploads one work-part file record. Returns null when there is no URL, no connection or
        // no reply body, and an error result numbered 17521 on any exception; otherwise it returns
        // the parsed reply.
        String SOAP_ACTION = "http://tempuri.org/GuardarParteTrabajoFichero";
        String METHOD_NAME = "GuardarParteTrabajoFichero";

        HttpTransportSE androidHttpTransport = null;
        ObjWsResult ResultWS = null;
        SoapSerializationEnvelope envelope = null;
        int intentos = 0;

        try {
            // Cleared before the early returns so a null result never leaves the previous call's
            // outcome in these fields.
            guardado = false;
            msgWs = "";
            numError = 0;

            if(_url.equals("")) return null;
            if(!_app.CheckInternet()) return null;

            SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            // Writes the IMEI into the caller's object before serialization, so the object passed
            // in is modified.
            ObjFl.Imei = _app.ImeiTerminal();
            Request.addProperty("ObjFl", ObjFl);

            // When the Term_TokenObligatorio parameter is true, DeviceId and token are added. If
            // Token_Solicitado() reports true, the call first waits 5000 * 2 = 10000 ms, and it
            // reads the token only after that wait.
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(5000 * 2);
                Request.addProperty("DeviceId", _app.GetDeviceId());
                Request.addProperty("token", getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write parameters in the namespace-qualified form that .NET services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            // Maps the service type name to the local class so the object property is serialized
            // field by field.
            envelope.addMapping("http://tempuri.org/", "ObjParteTrabajoFichero", ObjWsParteTrabajoFichero.ObjWsParteTrabajoFichero_CLASS);

            // Registers marshalling for Date and for float/double values held in the request
            // object.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout() is taken as seconds: a value of 30 gives a 30000 ms timeout.
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // one retry after a socket failure
            int TRY_MAX = 2;
            // Trace: attempt 0 throws SocketException, the thread sleeps 10 s, then attempt 1
            // runs. If attempt 1 also throws, the exception is rethrown and the outer catch builds
            // the error result. Any other exception skips the retry, and success leaves the loop
            // through break.
            for (intentos=0; intentos < TRY_MAX; ++intentos) {
                try {
                    // Basic authentication is sent only when both user and password are non-empty;
                    // NO_WRAP keeps the Base64 text on one line, because a line break would split
                    // the header.
                    if(!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String usercreds = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> httpHeaders = new ArrayList<HeaderProperty>();
                        httpHeaders.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(usercreds.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope,httpHeaders);
                    }else{
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (intentos > 0) throw e;
                    Thread.sleep(10 * 1000);
                } //SocketException
            } //for

            // bodyIn holds the parsed reply. When it is null, ResultWS stays null and the fields
            // keep their cleared values.
            SoapObject resultSoap = (SoapObject) envelope.bodyIn;
            if (resultSoap != null) {
                ResultWS = new ObjWsResult(resultSoap);

                guardado = ResultWS.Guardado;
                msgWs = ResultWS.Mensaje;
                numError = ResultWS.NumeroError;

                // On error number 121 a new token seed is requested on its own thread through
                // SemillaToken(), and this reply is still returned unchanged.
                if(ResultWS.NumeroError == NumError_TokenNoValido){
                    SemillaToken();
                }

            }

        } catch (Exception de) {
            // Any exception, including a second SocketException, becomes a failed result with this
            // method's own number. Callers therefore get a non-null result on failure but null
            // when the call was skipped.
            ResultWS = new ObjWsResult();
            ResultWS.Guardado = false;
            ResultWS.Mensaje = "Error ws_GuardarParteTrabajoFichero";
            ResultWS.NumeroError = 17521;

            _app.Log().LogError("Error ws_GuardarParteTrabajoFichero." ,  de);

        } finally {
            // Releases the connection after both success and failure; exceptions here are
            // swallowed so cleanup never replaces the result being returned.
            try{
                if(androidHttpTransport!=null) {
                    androidHttpTransport.reset();
                    if(androidHttpTransport.getServiceConnection()!=null){
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }

            }catch (Exception ee1){}
        }

        return ResultWS;
    }

    //----------------------------------------------------------------------------------------------

    public ObjWsResult ws_GuardarTareaGpsEstado(ObjWsTareaGpsEstado ObjGps) {
        // Same flow for a GPS task state. A null ObjGps also returns null, and failures carry
        // error number 1989.
        String SOAP_ACTION = "http://tempuri.org/GuardarTareaGpsEstado";
        String METHOD_NAME = "GuardarTareaGpsEstado";

        HttpTransportSE androidHttpTransport = null;
        ObjWsResult ResultWS = null;
        SoapSerializationEnvelope envelope = null;
        int intentos = 0;

        try {
            guardado = false;
            msgWs = "";
            numError = 0;

            if (_url.equals("") || ObjGps == null) return null;
            if (!_app.CheckInternet()) return null;

            SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);

            // As with the file upload, the caller's object receives the IMEI.
            ObjGps.Imei = _app.ImeiTerminal();
            Request.addProperty("ObjGps", ObjGps);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(5000 * 2);
                Request.addProperty("DeviceId", _app.GetDeviceId());
                Request.addProperty("token", getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            envelope.addMapping("http://tempuri.org/", "ObjTareaGpsEstado", ObjWsTareaGpsEstado.ObjWsTareaGpsEstado_CLASS);

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // one retry after a socket failure
            int TRY_MAX = 2;
            for (intentos = 0; intentos < TRY_MAX; ++intentos) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String usercreds = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> httpHeaders = new ArrayList<HeaderProperty>();
                        httpHeaders.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(usercreds.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaders);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (intentos > 0) throw e;
                    Thread.sleep(10 * 1000);
                } //SocketException
            } //for

            SoapObject resultSoap = (SoapObject) envelope.bodyIn;
            if (resultSoap != null) {
                ResultWS = new ObjWsResult(resultSoap);

                guardado = ResultWS.Guardado;
                msgWs = ResultWS.Mensaje;
                numError = ResultWS.NumeroError;

                // Same token seed trigger as in the file upload.
                if (ResultWS.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }

        } catch (Exception de) {
            ResultWS = new ObjWsResult();
            ResultWS.Guardado = false;
            ResultWS.Mensaje = "Error ws_GuardarTareaGpsEstado";
            ResultWS.NumeroError = 1989;

            _app.Log().LogError("Error ws_GuardarTareaGpsEstado.", de);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }

            } catch (Exception ee1) {
            }
        }

        return ResultWS;
    }

    //----------------------------------------------------------------------------------------------

    public void GuardarTareaGpsEstado(ObjWsTareaGpsEstado ObG) {

        try {
            // Returns at once; the upload runs inside the task. Only exceptions raised while
            // creating or starting the task reach this catch.
            new Async_GuardarTareaGpsEstado().execute(ObG);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTareaGpsEstado."  ,e);
        }
    }

    //----------------------------------------------------------------------------------------------

    private void MensajeGuardarTareaGpsEstado(ObjWsResult result, String pos, String pos2) {
        // Drops null results from skipped calls, so the handler only sees calls that reached the
        // service or failed with an exception.
        if (result == null) return;

        try {
            // pos and pos2 are passed through untouched.
            _app.envWs().ResultadoGuardarTareaGpsEstado(result, pos, pos2);

        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarTareaGpsEstado.", e);
        }
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------------------------------------------------------------------------


    public ObjWsResult ws_GuardarEventosDispositivo(ObjWsEventoDispositivo[] eventos, Date Fecha) {
        // Holds only the namespace. The method name is appended at call time, which gives the same
        // action form as the other two methods.
        String SOAP_ACTION = "http://tempuri.org/";
        String METHOD_NAME = "GuardarEventosDispositivo";

        HttpTransportSE androidHttpTransport = null;
        ObjWsResult ResultWS = null;
        SoapSerializationEnvelope envelope = null;
        int intentos = 0;

        try {
            guardado = false;
            msgWs = "";
            numError = 0;

            // A null or empty array returns null before any URL or connection check.
            if (eventos == null) return null;
            if (eventos.length <= 0) return null;
            if (_url.equals("")) return null;
            if (!_app.CheckInternet()) return null;

            SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            Request.addProperty("Imei", _app.ImeiTerminal());
            // Dates go through ConvertHoraWS rather than MarshalDate, so the service receives
            // whatever form that method produces.
            Request.addProperty("Fecha", _app.ConvertHoraWS(Fecha));

            // The array is built by hand: an eventos element holds one ObjEventoDispositivo child
            // per item, each with only Evento and Fecha. For example, three events give three
            // children in array order.
            SoapObject EventosRequest = new SoapObject("http://tempuri.org/", "eventos");

            for (ObjWsEventoDispositivo item : eventos) {
                SoapObject tempRegistro = new SoapObject("http://tempuri.org/", "ObjEventoDispositivo");
                tempRegistro.addProperty("Evento", item.evento);
                tempRegistro.addProperty("Fecha", _app.ConvertHoraWS(item.fecha));
                EventosRequest.addSoapObject(tempRegistro);
            }

            Request.addSoapObject(EventosRequest);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(5000 * 2);
                Request.addProperty("DeviceId", _app.GetDeviceId());
                Request.addProperty("token", getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);

            // eventos[0] always exists here because empty arrays returned earlier; the mapping
            // uses its runtime class.
            envelope.addMapping("http://tempuri.org/", "ObjEventoDispositivo", eventos[0].getClass());

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            // one retry after a socket failure
            int TRY_MAX = 2;
            for (intentos = 0; intentos < TRY_MAX; ++intentos) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String usercreds = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> httpHeaders = new ArrayList<HeaderProperty>();
                        httpHeaders.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(usercreds.getBytes(), Base64.NO_WRAP)));
                        // Posts to the namespace joined with the method name.
                        androidHttpTransport.call(SOAP_ACTION+METHOD_NAME, envelope, httpHeaders);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION+METHOD_NAME, envelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (intentos > 0) throw e;
                    Thread.sleep(10 * 1000);
                } //SocketException
            } //for

            SoapObject resultSoap = (SoapObject) envelope.bodyIn;
            if (resultSoap != null) {
                ResultWS = new ObjWsResult(resultSoap);

                guardado = ResultWS.Guardado;
                msgWs = ResultWS.Mensaje;
                numError = ResultWS.NumeroError;

                if (ResultWS.NumeroError == NumError_TokenNoValido) {
                    SemillaToken();
                }
            }

        } catch (Exception de) {
            // Failures here carry error number 1818 and follow the same null-versus-error rules as
            // the other uploads.
            ResultWS = new ObjWsResult();
            ResultWS.Guardado = false;
            ResultWS.Mensaje = "Error CleanTECWS.ws_GuardarEventosDispositivo";
            ResultWS.NumeroError = 1818;

            _app.Log().LogError("Error CleanTECWS.ws_GuardarEventosDispositivo.", de);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }

            } catch (Exception ee1) {
            }
        }

        return ResultWS;
    }

    //----------------------------------------------------------------------------------------------

    public void GuardarEventosDispositivo(ParamsAsync_EventoDispositivo params) {

        try {
            // The params object goes to the task unchanged.
            new Async_GuardarEventosDispositivo().execute(params);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRegistroBeaconsBluetooth.", e);
        }
    }

    //----------------------------------------------------------------------------------------------

    private void MensajeGuardarEventosDispositivo(ObjWsResult result, ParamsAsync_EventoDispositivo params) {
        // Null results are dropped. Otherwise only params.Fecha is forwarded, so params must be
        // non-null whenever a result exists.
        if (result == null) return;

        try {
            _app.envWs().ResultadoGuardarEventosDispositivo(result, params.Fecha);

        } catch (Exception e) {
            _app.Log().LogError("Error MensajeGuardarRegistroBeaconsBluetooth.", e);
        }
    }

    //----------------------------------------------------------------------------------------------
    // TOKEN
    //----------------------------------------------------------------------------------------------
    public void SemillaToken() {
        // Default used after error 121: not asynchronous and on a new thread, so the caller is
        // never blocked by the seed request.
        SemillaToken(false, true);
    }

    /**
     * asincronico runs an Async_SemillaToken, otherwise actThread starts a Hilo_SemillaToken
     * thread, otherwise ws_SemillaToken runs inline on the caller's thread. Every path stores a
     * non-empty seed with Set_ws_Token_Semilla before calling ObtenerToken, in that order.
     */
    public void SemillaToken(boolean asincronico, boolean actThread) {

        try {
            // The null check comes first so equals() is never called on a null URL.
            if (_url == null) return;
            if(_url.equals("")) return;

            if(_lastSolToken > 0){
                // 1000 * 60 * 5 + 300 = 300300 ms. Example: stamp 1,000,000 and now 1,200,000 give
                // 200,000, which is below 300,300, so the call returns without a request.
                if(SystemClock.elapsedRealtime() - _lastSolToken < 1000 * 60 * 5 + 300) return;
            }

            if (asincronico) {
                Async_SemillaToken asyncSemillaToken = new Async_SemillaToken();
                asyncSemillaToken.execute();
            } else {
                if (actThread) {
                    Thread thSemillaToken = new Thread(new Hilo_SemillaToken());
                    thSemillaToken.start();
                } else {
                    // The inline path logs its own failure here; a null or empty seed returns
                    // quietly and does not call ObtenerToken.
                    try {
                        String semilla = ws_SemillaToken();
                        if (semilla == null) return;
                        if (semilla.equals("")) return;

                        _app.Set_ws_Token_Semilla(semilla);
                        ObtenerToken();

                    } catch (Exception e1) {
                        _app.Log().LogError("Error SemillaToken.", e1);
                    }
                }
            }
        } catch (Exception ee) {
            _app.Log().LogError("Error CleanTECWS.SemillaToken.", ee);
        }

    }

    /**
     * Gets the seed off the main thread. doInBackground returns "" on a null seed or an exception,
     * and _error_ws marks the exception case.
     */
    private class Async_SemillaToken extends AsyncTask<Void, Void, String> {
        private boolean _error_ws = false;

        @Override
        protected String doInBackground(Void... P) {

            String strSemilla = "";
            try {
                Thread.currentThread().setName("CleanTECWS.Async_SemillaToken.");
                String semilla = ws_SemillaToken();

                if (semilla != null) {
                    strSemilla = semilla;
                }

            } catch (Exception ee) {
                _error_ws = true;
                _app.Log().LogError("Error Async_SemillaToken.doInBackground.", ee);
            }

            return strSemilla;
        }

        /**
         * Runs on the main thread, so in this path the seed is stored and ObtenerToken is called
         * there; an empty seed or a flagged error stops before both.
         */
        @Override
        protected void onPostExecute(String semilla) {
            if (semilla == null) return;
            if (_error_ws || semilla.equals("")) return;

            if (_error_ws || semilla.equals("")) return;

            _app.Set_ws_Token_Semilla(semilla);
            ObtenerToken();

        }
    }

    //----------------------------------------------------------------------------------------------

    private class Hilo_SemillaToken implements Runnable {

        public Hilo_SemillaToken() {
        }

        /**
         * Unlike the AsyncTask path, storing the seed and calling ObtenerToken both happen on this
         * background thread.
         */
        @Override
        public void run() {

            try {
                Thread.currentThread().setName("CleanTECWS.SemillaToken");

                String semilla = ws_SemillaToken();

                // A null or empty seed ends the thread without changing the stored seed.
                if (semilla == null) return;
                if (semilla.equals("")) return;

                _app.Set_ws_Token_Semilla(semilla);
                ObtenerToken();

            } catch (Exception ee) {
                // Exceptions are logged and end the thread; nothing is reported back to the caller
                // of SemillaToken.
                getApp().Log().LogError("Error CleanTECWS.Hilo_SemillaToken.", ee);
            }
        }
    }

    /**
     * Returns the seed text from the SemillaToken operation, or "" when the URL is empty, there is
     * no connection, the response is null or empty, or any error occurs; errors are logged here
     * rather than passed to the caller.
     */
    public String ws_SemillaToken() throws Exception {
        String ret = "";

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;
        int solIntentos = 0;
        Boolean existeError = true;
        try {
            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "SemillaToken";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;

            // Returning before the timestamp is set means an unconfigured URL never starts the
            // 5-minute throttle.
            if (_url.equals("")) return ret;

            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                // No connection also returns before stamping, so the next call may try again
                // straight away.
                return ret;
            }

            // GUARDAREMOS EN VARIABLE LA HORA EN QUE PEDIMOS EL SEMILLA-TOKEN
            _lastSolToken = SystemClock.elapsedRealtime();

            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);

            // INFORMACION DEL TERMINAL
            mSOAPRequest.addProperty("Imei", _app.ImeiTerminal());


            // dotNet = true makes ksoap2 encode the request the way ASP.NET SOAP services expect;
            // the same envelope receives the response after call().
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // A SocketException, EOFException or HttpResponseException on the first try waits
                // 10 s and loops once more; the same on the second try is rethrown to the outer
                // catch. Example: try 0 fails, sleep, solIntentos becomes 1; try 1 fails, throw.
                // Any other exception leaves the loop at once.
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; otherwise the call goes out without it.
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                } catch (EOFException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                } catch (org.ksoap2.transport.HttpResponseException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // The response is expected to be a primitive; any other type throws a
            // ClassCastException, which the outer catch turns into "" and a cleared timestamp.
            SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
            if (resultsString != null) {
                // An empty string counts as a failure just like a null response.
                if (!resultsString.toString().equals("")) {
                    ret = resultsString.toString();
                    existeError = false;
                }
            }
            // SIN SEMILLA, PERMITIMOS VOLVER A SOLICITARLA
            if (existeError) {
                // Clearing the stamp lets Token_Solicitado ask for a seed again at once instead of
                // waiting out the throttle window.
                _lastSolToken = 0;
            }
        } catch (Exception e) {
            // Any failure, including a rethrown second network error, also clears the throttle;
            // the method then returns "".
            _lastSolToken = 0;

            _app.Log().LogError("Error ws_SemillaToken.", e);
        } finally {
            // CERRAMOS LA CONEXION AL SERVIDOR...
            if (mSOAPTransport != null) {
                try {
                    // Cleanup errors are swallowed so closing the transport can never replace the
                    // method's result or exception handling.
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            // The connection is taken after reset() and closed last, so the socket is released
            // even when the call failed.
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

/*
 * Talks to a SOAP web service on behalf of the terminal: it fetches a seed, turns the stored seed
 * into an access token, decides when that token must be renewed, and uploads a Firebase
 * registration record. Every ws_ method takes the same path: check the URL and connectivity, build
 * a SoapObject, wrap it in a .NET-style SOAP 1.1 envelope, call it up to twice with optional Basic
 * auth, read the response, then reset the transport and disconnect in finally. _lastSolToken is
 * shared by ws_SemillaToken and Token_Solicitado to throttle seed requests. Slow work runs on a
 * thread or Async_ task, and results go to _app.envWs().
 */


    // ===============================================
    public boolean Token_Solicitado() {
        // Returns true only when a token had to be requested because it was missing, had an empty
        // expiry or had already expired. It returns false when tokens are not required, a seed was
        // asked for recently, the token is still valid, or it is only being renewed early. Both
        // request paths call SemillaToken(false, true).
        boolean necesitaToken = false;
        try {
            // MIRAMOS SI NECESITAMOS RECIBIR TOKEN. SI NO LO ES, NO SOLICITAREMOS NINGUN TOKEN.
            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                return false;
            }

            // SI HEMOS SOLICITADO UN TOKEN HACE POCO, NO LO VOLVEMOS A SOLICITAR.
            if (_lastSolToken > 0) {
                // The window is 300 * 1000 + 300 = 300300 ms. Example: stamp 1,000,000 and now
                // 1,200,000 gives 200,000 < 300,300, so it returns false without asking again.
                if (SystemClock.elapsedRealtime() - _lastSolToken < 300 * 1000 + 300)
                {
                    return false;
                }
            }

            // SI NO EXISTE TOKEN EN EL TERMINAL, VOLVEMOS A SOLICITARLO
            if (_app.get_ws_Token().equals("")) necesitaToken = true;
            if (!necesitaToken) {
                // The expiry date is compared with FechaVacia().getDate() using Date.equals, which
                // matches the exact same millisecond instant used as the empty marker.
                Date tokenValido = _app.get_ws_Token_FechaBaja();

                // SI LA FECHA DEL TOKEN TAMBIEN ESTA VACIA, VOLVEMOS A SOLICITARLO
                if (tokenValido.equals(new FechaVacia().getDate())) {
                    necesitaToken = true;
                } else {
                    // COMPROBAMOS LOS MINUTOS QUE FALTAN PARA QUE EL TOKEN CADUQUE...
                    Date tokenAhora = new java.util.Date(); // obtenemos la fecha y hora del sistema.
                    // Obtenemos los milisegundos con el signo
                    long milliseconds = tokenValido.getTime() - tokenAhora.getTime();

                    // obtener el total en segundos ya con signo y luego dividir a minutos
                    // El resultado lo pasamos a tipo entero
                    int seconds = (int) (milliseconds / 1000);
                    // Integer division truncates toward zero: 59 s left gives 0 minutes and counts
                    // as expired; 29 min 59 s gives 29 and triggers early renewal; 30 minutes or
                    // more does nothing.
                    int minutes = seconds / 60; // obtener el numero en minutos

                    // SI YA HA CADUCADO, OBTENEMOS EL TOKEN...
                    if (minutes <= 0) {
                        // Expired or under a minute left: the request is made below and the method
                        // reports true.
                        necesitaToken = true;
                    } else if (minutes < 30) {
                        // RENOVAMOS EL TOKEN ANTES DE QUE CADUQUE.
                        this.SemillaToken(false, true);

                        // YA SE ESTA ACTUALIZANDO EL TOKEN.
                        necesitaToken = false;
                    }
                }
            }
            // Reached for a missing token, an empty expiry, or an expired token.
            if (necesitaToken) {
                this.SemillaToken(false, true);
            }
        } catch (Exception eg) {
            // Exceptions are logged and the value of necesitaToken at that moment is still
            // returned.
            _app.Log().LogError("Error CleanTECWS.Token_Solicitado.", eg);
        }
        // Early renewal returns false, so ws_GuardarTokenFirebase does not pause for it and sends
        // the current token.
        return necesitaToken;
    }


    /**
     * Builds the token request from the stored seed: it decrypts it with Descifrar_Aes, requires
     * the "Hora:" prefix, strips it, and encrypts the remainder with Cifrar_Aes as Secreto.
     * Secreto is sent with the IMEI and DeviceId. It returns an ObjWsToken built from the response
     * body, or null when a check fails or an error is logged.
     */
    public ObjWsToken ws_ObtenerToken() throws Exception {
        ObjWsToken objRet = null;
        SoapObject bodyIn = null;

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;


        int solIntentos = 0;
        try {
            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "ObtenerToken";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;

            if (_url.equals("")) return objRet;



            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                return objRet;
            }

            // PORCEDEMOS A COMPROBAR QUE TENGAMOS LA SEMILLA.
            if (_app.get_ws_Token_Semilla().equals("")) return objRet;
            // An empty stored seed has already returned null, so decryption only runs on a stored
            // value.
            String shora = _app.Descifrar_Aes(_app.get_ws_Token_Semilla());

            if (shora.equals("")) return objRet;
            // Example: a decrypted "Hora:X" passes the check and substring(5) leaves "X"; anything
            // without the prefix returns null.
            if (!shora.startsWith("Hora:")) return objRet;
            shora = shora.substring(5); // QUITO LOS 5 PRIMEROS CARACTERES -> Hora:

            // OBTENEMOS EL SECRETO
            String secreto = _app.Cifrar_Aes(shora);

            // An empty encryption result stops the request before any network call.
            if (secreto.equals("")) return objRet;


            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);
            // INFORMACION DEL TERMINAL Y SECRETO
            mSOAPRequest.addProperty("Imei", _app.ImeiTerminal());
            mSOAPRequest.addProperty("DeviceId", _app.GetDeviceId());
            mSOAPRequest.addProperty("Secreto", secreto);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // Same two-try rule as ws_SemillaToken: the three listed exception types get one
                // 10-second retry, and a second failure goes to the outer catch.
                try {
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                } catch (EOFException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                } catch (org.ksoap2.transport.HttpResponseException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // OBTENEMOS LA RESPUESTA
            bodyIn = (SoapObject) envelope.bodyIn;

            // With no body, null is returned and the stored token is left untouched by the caller.
            if (bodyIn != null) {
                objRet = new ObjWsToken(bodyIn);
            }
        } catch (Exception e) {
            // Errors are logged and null is returned, so the thread in Hilo_ObtenerToken simply
            // skips saving.
            _app.Log().LogError("Error ws_ObtenerToken.", e);
        } finally {
            if (mSOAPTransport != null) {
                try {
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return objRet;
    }

    // ====================================================================


    private void ObtenerToken() {
        // The network request runs on a new thread, since Android does not allow network I/O on
        // the main thread; this returns at once and the token is stored later by
        // Hilo_ObtenerToken.
        try {
            // INICIAMOS UN HILO DE OBTENCION DE TOKEN...
            Hilo_ObtenerToken objHilo = new Hilo_ObtenerToken();
            Thread trd = new Thread(objHilo);

            trd.start();
        } catch (Exception eg) {
            this.getApp().Log().LogError("Error CleanTECWS.ObtenerToken.", eg);
        }
    }

    /**
     * Calls ws_ObtenerToken and stores the token and its FechaBaja only when a non-empty token
     * comes back, so a failed request keeps the previous values; the saved FechaBaja is what
     * Token_Solicitado later checks.
     */
    private class Hilo_ObtenerToken implements Runnable {
        public Hilo_ObtenerToken() {
        } // CONSTRUCTOR VACIO.

        @Override
        public void run() {
            try {
                // Naming the thread makes it identifiable in logs and thread dumps.
                Thread.currentThread().setName("CleanTECWS.ObtenerToken");

                // OBTENEMOS EL TOKEN

                ObjWsToken objToken = ws_ObtenerToken();
                if (objToken != null) {
                    if (!objToken.Token.equals("")) {
                        // GUARDAMOS EL TOKEN Y LA FECHA DE LA BAJA
                        getApp().Set_ws_Token(objToken.Token);
                        // Token and expiry are stored together so Token_Solicitado never sees a
                        // new token paired with an empty expiry.
                        getApp().Set_ws_Token_FechaBaja(objToken.FechaBaja);
                    }
                }
            } catch (Exception eg) {
                getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerToken.", eg);
            }
        }
    }


    // =====================================================================================================
    // ================================= GUARDAR TOKENS-FIREBASE =====================================================
    // =====================================================================================================
    public ObjWsResult ws_GuardarTokenFirebase(ObjWsTokenFirebase registro) {
        // Sends registro to GuardarTokenFirebase and returns the ObjWsResult read from the
        // response. It returns null when the URL is empty, registro is null, there is no
        // connection, or the body is null. On any exception it returns a failure result with
        // NumeroError 1997 instead of throwing.
        ObjWsResult objRet = null;
        SoapObject bodyIn = null;

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;


        int solIntentos = 0;
        try {
            // Resetting first means early returns and failures leave false, "" and 0 in the public
            // fields.
            this.guardado = false;
            this.msgWs = "";
            this.numError = 0;

            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "GuardarTokenFirebase";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;


            if (_url.equals("") || registro == null) return objRet;


            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                return objRet;
            }

            // ENVIAREMOS EL REGISTRO AL SERVICIO WEB.
            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);

            // INFORMACION DEL TERMINAL
            registro.Imei = _app.ImeiTerminal();
            // The IMEI is written into the caller's registro object itself before it is added as
            // ObjReg.
            mSOAPRequest.addProperty("ObjReg", registro);

            // SI EL TOKEN ES OBLIGATORIO, LO ENVIAMOS JUNTO AL REGISTRO.
            if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                // SI NO HEMOS CARGADO EL TOKEN, VOLVEREMOS A INTENTARLO!!!
                if (Token_Solicitado()) {
                    // When Token_Solicitado had to request a token, a 10-second pause gives it
                    // time; the token added below is whatever is stored after the pause.
                    Thread.sleep(10 * 1000); // PAUSA MIENTRAS SE VALIDA EL TOKEN
                }

                // INFORMACION DEL DISPOSITIVO
                mSOAPRequest.addProperty("DeviceId", _app.GetDeviceId());

                // ENVIAMOS EL TOKEN DE CONEXION - PARA SABER QUE NO HA CADUCADO.
                mSOAPRequest.addProperty("token", this.getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // REGISTRAMOS LOS TIPOS DE DATOS PERSONALIZAOS
            envelope.addMapping(sNamespace, "ObjTokenFirebase", ObjWsTokenFirebase.ObjTokenFirebase_CLASS);

            // OBJETO QUE SE REGISTRA. DEBE UTILIZAR EL MISMO NAMESPACE SI ES PERSONALIZADO!!!
            MarshalDate mObj = new MarshalDate();
            // MarshalDate and MarshalFloat let ksoap2 serialize Date and float fields inside the
            // mapped ObjTokenFirebase record; without them those fields cannot be written.
            mObj.register(envelope);

            MarshalFloat mFloat = new MarshalFloat();
            mFloat.register(envelope);


            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // Only SocketException gets the 10-second retry here; EOF and HTTP errors go
                // straight to the catch and its 1997 result.
                try {
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // OBTENEMOS LA RESPUESTA
            bodyIn = (SoapObject) envelope.bodyIn;

            // The public fields are copied only from a real response, so callers can read
            // guardado, msgWs and numError after the call.
            if (bodyIn != null) {
                objRet = new ObjWsResult(bodyIn);
                this.guardado = objRet.Guardado;
                this.msgWs = objRet.Mensaje;
                this.numError = objRet.NumeroError;
            }
        } catch (Exception e) {
            // DEVOLVEMOS UN RESULTADO DE ERROR Y LO REGISTRAMOS
            objRet = new ObjWsResult();
            // This failure result is built only in the catch; the public fields keep the values
            // set at the start.
            objRet.Guardado = false;
            objRet.Mensaje = "Error ws_GuardarTokenFirebase";
            objRet.NumeroError = 1997;


            _app.Log().LogError("Error ws_GuardarTokenFirebase.", e);
        } finally {
            if (mSOAPTransport != null) {
                try {
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // Null means nothing was sent; a non-null result is either the server answer or the local
        // 1997 failure.
        return objRet;
    }

    /**
     * Hands registro to Async_GuardarTokenFirebase and returns at once; only an error while
     * starting the task is logged here.
     */
    public void GuardarTokenFirebase(ObjWsTokenFirebase registro) {
        try {

            new Async_GuardarTokenFirebase().execute(registro);
        } catch (Exception eg) {
            _app.Log().LogError("Error CleanTECWS.Async_GuardarTokenFirebase.", eg);
        }
    }

    /**
     * A null result is ignored; otherwise the result and modo are passed unchanged to
     * envWs().ResultadoGuardarTokenFirebase, and failures there are only logged.
     */
    private void MensajeGuardarTokenFirebase(ObjWsResult objRet, String modo) {
        if (objRet == null) return;
        try {
            // ENVIAMOS UN MENSAJE CON LOS RESULTADOS DE ENVIAR EL TOKEN DE FIREBASE AL SERVIDOR.
            _app.envWs().ResultadoGuardarTokenFirebase(objRet, modo);
        } catch (Exception eg) {
            _app.Log().LogError("Error MensajeGuardarTokenFirebase.", eg);
        }
    }


    // =====================================================================================================
    // ================================= GUARDAR FICHERO EMPLEADO =====================================================
    // =====================================================================================================
    public void GuardarFicheroEmpleado(rowTable item) {
        // Starts Async_GuardarFicheroEmpleado with item and returns immediately; errors from the
        // upload itself are not seen here.
        try {
            new Async_GuardarFicheroEmpleado().execute(item);
        } catch (Exception eg) {
            _app.Log().LogError("Error CleanTECWS.GuardarFicheroEmpleado.", eg);
        }
    }

    /**
     * Skips a null result and otherwise forwards the result with both file numbers to
     * envWs().ResultadoGuardarFicheroEmpleado, logging any failure.
     */
    private void MensajeGuardarFicheroEmpleado(ObjWsResult objRet, int numFicEmple, int numFicheroCambiado) {
        if (objRet == null) return;
        try {
            // ENVIAMOS UN MENSAJE CON LOS RESULTADOS DE GUARDAR EL FICHERO DEL EMPLEADO.
            _app.envWs().ResultadoGuardarFicheroEmpleado(objRet, numFicEmple, numFicheroCambiado);
        } catch (Exception eg) {
            _app.Log().LogError("Error Envio MensajeGuardarFicheroEmpleado.", eg);
        }
    }

/*
 * Calls a SOAP web service at the configured URL to upload an employee file, send log text,
 * download translations and check an employee's clock-ins. Each ws_ method first checks its
 * preconditions and returns null when one fails. It then builds a SoapObject and, when a parameter
 * requires it, adds the device id and token. The request goes through HttpTransportSE with
 * optional Basic authentication and one retry after a SocketException, and the reply is mapped
 * into an ObjWsResult. The public status fields mirror the latest call. mContext and _app must be
 * non-null before any call, and the log and translation work runs on background threads.
 */

	/**
	 * Returns null, with no log, for an empty URL, a null row, no internet, an empty path, a
	 * missing file, a directory or an empty response body. Otherwise it returns an ObjWsResult,
	 * even when an exception occurs.
	 */
	public ObjWsResult ws_GuardarFicheroEmpleado(rowTable reg) {
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;
		ObjWsResult result = null;
		HttpTransportSE transporte = null;
		try {
			this.guardado = false;
			this.msgWs = "";
			this.numError = 0;
			if(this._url.equals("")) return null;
			if(reg == null) return null;
			if(!this._app.CheckInternet()) return null;

			String rutaFichero = reg.getString("RutaFichero");
			if(rutaFichero.equals("")) return null;
			File fichero = new File(rutaFichero);
			if(!fichero.exists()) return null;
			if(fichero.isDirectory()) return null;
			// The whole file is read into memory in one array sized by casting its length to int,
			// so readFully either fills it completely or throws into the outer catch.
			byte[] fileData = new byte[(int)fichero.length()];
			DataInputStream fi = new DataInputStream(new FileInputStream(fichero));
			fi.readFully(fileData);
			fi.close();

			SoapObject request = new SoapObject("http://tempuri.org/","GuardarFicheroEmpleado");
			request.addProperty("Imei", this._app.ImeiTerminal());
			request.addProperty("CodigoEmpleado",reg.getInt("CodigoEmpleado"));
			request.addProperty("NumeroFichero",0);
			request.addProperty("Nombre",reg.getString("NombreFichero"));
			request.addProperty("FicheroBase64", this._app.EncodeBase64(fileData));
			
			request.addProperty("Observaciones",reg.getString("Observaciones"));
			request.addProperty("TipoFichero", reg.getInt("TipoFichero"));
			request.addProperty("rowguid", reg.getString("rowguid"));
			request.addProperty("tipoDoc", reg.getString("TipoDocumento"));
			
	        // When the Term_TokenObligatorio parameter is true, DeviceId and token are appended.
	        // If Token_Solicitado returns true, the call first waits 10 seconds before reading the
	        // token from the app.
	        if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}
			
				request.addProperty("DeviceId",this._app.GetDeviceId());
				request.addProperty("token", this.getApp().get_ws_Token());
	        }
			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 qualify the parameters in the way a .NET ASMX service
			// expects under the tempuri namespace.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			(new MarshalDate()).register(envelope);
			(new MarshalFloat()).register(envelope);

			app = ((CleanTECApp)this.mContext.getApplicationContext());
			// wsTimeout is in seconds and is converted to milliseconds, so a value of 30 gives
			// 30000.
			transporte = new HttpTransportSE(this._url, app.wsTimeout() * 1000);
				
			// Un reintento tras 10 segundos si falla la conexión
			for(int i = 0; i < 2; i++) {
				try {
					// The Authorization header is added only when both user and password are
					// non-empty; NO_WRAP keeps the Base64 of "user:pass" on one line so the header
					// is valid. Either call path breaks out of the loop on success.
					if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
						String creds = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/GuardarFicheroEmpleado", envelope, headerList);
						break;
					}
					transporte.call("http://tempuri.org/GuardarFicheroEmpleado", envelope);
					break;
				} catch (SocketException e) {
					// On the first SocketException (i = 0) it sleeps and retries; on the second (i
					// = 1) it rethrows to the outer catch. Any other exception skips the retry
					// entirely.
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			
			// A null body returns null directly; the finally block still resets and disconnects
			// the transport.
			if (envelope.bodyIn != null) {
				// A SoapFault copies its fault string into msgWs and the result and logs it,
				// leaving numError at 0.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault resp = (SoapFault) envelope.bodyIn;
					this.guardado = false;
					this.msgWs = resp.faultstring;
					result = new ObjWsResult(null);
					result.Guardado = false;
					result.Mensaje = this.msgWs;
					
					this._app.Log().LogError("Error ws_GuardarFicheroEmpleado (GuardarFicheroEmpleado):\n" + this.msgWs,null);
				} else {
					SoapObject resp = (SoapObject) envelope.bodyIn;
					if (resp == null) {
						return null;
					}

					result = new ObjWsResult(resp);
					this.guardado = result.Guardado;
					this.msgWs = result.Mensaje;
					this.numError = result.NumeroError;
					
					// A NumeroError of 121 from the service triggers SemillaToken after the fields
					// are updated.
					if(result.NumeroError == NumError_TokenNoValido) {
						SemillaToken();
					}
				}
			} else {
				return null;
			}			
		} catch (Exception ex) {
			// Any exception becomes a failed result with NumeroError 19951 instead of propagating,
			// and it is logged with its stack trace.
			result = new ObjWsResult();
			result.Guardado = false;
			result.Mensaje = "Error ws_GuardarFicheroEmpleado (GuardarFicheroEmpleado): " + ex.getMessage();
			result.NumeroError = 19951;

			this._app.Log().LogError("Error " + "ws_GuardarFicheroEmpleado" + " (" + "GuardarFicheroEmpleado" + ").", ex);
		} finally {
			// Cleanup errors are swallowed so they cannot replace the result or the exception path
			// already taken.
			if (transporte != null) {
				try {
					transporte.reset();
			        if (transporte.getServiceConnection() != null) {
			        	transporte.getServiceConnection().disconnect();
			        }					
				} catch (Exception ex2) {
				}
			}
		}
		return result;
	}
	/**
	 * Returns at once and ignores null or empty content; the work is handed to Hilo_EnviarEmailLog
	 * on a new thread.
	 */
	public void EnviarEmailLog(String nombreFichero, String contenido) {
		if(contenido == null) return;
		if(contenido.equals("")) return;
		new Thread(new Hilo_EnviarEmailLog(nombreFichero, contenido)).start();
	}

	/**
	 * Mirrors ws_GuardarFicheroEmpleado. A null contenido throws inside the try and comes back as
	 * a failed result with NumeroError 1995 rather than null.
	 */
	public ObjWsResult ws_EnviarEmailLog(String nombreFichero, String contenido) {
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;
		ObjWsResult result = null;
		HttpTransportSE transporte = null;
		try {
			this.guardado = false;
			this.msgWs = "";
			this.numError = 0;
			if(this._url.equals("")) return null;
			if(contenido.equals("")) return null;
			// Returns null when DBVersion is below 8.223, before any network check.
			if(this.getApp().DBVersion() < 8.223) return null;
			if(!this._app.CheckInternet()) return null;

			SoapObject request = new SoapObject("http://tempuri.org/","EnviarEmailLog");

			// The content is encoded as UTF-8 and then Base64 with DEFAULT flags, which inserts
			// line breaks, unlike the single-line NO_WRAP used for the auth header.
			String contenidoBase64 = Base64.encodeToString(contenido.getBytes("UTF-8"), Base64.DEFAULT);
			
			request.addProperty("Imei", this._app.ImeiTerminal());
			request.addProperty("Nombre", nombreFichero);
			request.addProperty("FicheroBase64", contenidoBase64);

	        if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}
			
				request.addProperty("DeviceId",this._app.GetDeviceId());
				request.addProperty("token", this.getApp().get_ws_Token());
	        }			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			(new MarshalDate()).register(envelope);
			(new MarshalFloat()).register(envelope);

			app = ((CleanTECApp)this.mContext.getApplicationContext());
			transporte = new HttpTransportSE(this._url, app.wsTimeout() * 1000);
				
			// Un reintento tras 10 segundos si falla la conexión
			for(int i = 0; i < 2; i++) {
				try {
					if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
						String creds = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/EnviarEmailLog", envelope, headerList);
						break;
					}
					transporte.call("http://tempuri.org/EnviarEmailLog", envelope);
					break;
				} catch (SocketException e) {
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			
			if (envelope.bodyIn != null) {
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault resp = (SoapFault) envelope.bodyIn;
					this.guardado = false;
					this.msgWs = resp.faultstring;
					result = new ObjWsResult(null);
					result.Guardado = false;
					result.Mensaje = this.msgWs;
					
					this._app.Log().LogError("Error ws_EnviarEmailLog (EnviarEmailLog):\n" + this.msgWs,null);
				} else {
					SoapObject resp = (SoapObject) envelope.bodyIn;
					if (resp == null) {
						return null;
					}

					result = new ObjWsResult(resp);
					this.guardado = result.Guardado;
					this.msgWs = result.Mensaje;
					this.numError = result.NumeroError;
					
					if(result.NumeroError == NumError_TokenNoValido) {
						SemillaToken();
					}
				}
			} else {
				return null;
			}			
		} catch (Exception ex) {
			result = new ObjWsResult();
			result.Guardado = false;
			result.Mensaje = "Error ws_EnviarEmailLog (EnviarEmailLog): " + ex.getMessage();
			result.NumeroError = 1995;

			this._app.Log().LogError("Error " + "ws_EnviarEmailLog" + " (" + "EnviarEmailLog" + ").", ex);			
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
			        if (transporte.getServiceConnection() != null) {
			        	transporte.getServiceConnection().disconnect();
			        }					
				} catch (Exception ex2) {
				}
			}			
		}
		return result;
	}

	/**
	 * Names its thread and logs any exception from ws_ObtenerTraducciones so nothing escapes the
	 * thread.
	 */
	private class Hilo_ObtenerTraducciones implements Runnable {
		public Hilo_ObtenerTraducciones() {
		}

		@Override
		public void run()
		{
			try {
				Thread.currentThread().setName("CleanTECWS.ObtenerTraducciones");
				ws_ObtenerTraducciones();
			} catch(Exception e) {
				getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerTraducciones.",e);
			}
		}
	}
	/**
	 * Sends the IMEI and the device language code, for example "es", without a token. The returned
	 * string is written to traducciones.json, and every error is only logged.
	 */
	public void ws_ObtenerTraducciones() {
		String NAMESPACE = "http://tempuri.org/";
		String URL = _url;
		
		String METHOD_NAME = "";
		String SOAP_ACTION = "";
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;

		HttpTransportSE transporte = null;
		try {
			METHOD_NAME = "ObtenerTraducciones_String";
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			request = new SoapObject(NAMESPACE,METHOD_NAME);

			request.addProperty("imei", this._app.ImeiTerminal());
			request.addProperty("idioma", Locale.getDefault().getLanguage());
			
			app = ((CleanTECApp)this.mContext.getApplicationContext());
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
						
			transporte = new HttpTransportSE(URL, app.wsTimeout() * 1000);
		
	        
	        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	        
			// The retry loop follows the same rule as the other calls: one 10-second wait after
			// the first SocketException, then the second one is rethrown.
			for (int i = 0; i < 2; i++) {
				try {
					// The header is added only in the first round because headerList is reused on
					// the retry, and adding it again would send a duplicate Authorization header.
					if (i == 0) // Solo en la primera ronda
					{
						if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
							String creds = app.wsUser() + ":" + app.wsPass();
							headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						}
					}
					// The header overload is always used, with an empty list when no credentials
					// are configured.
					transporte.call(SOAP_ACTION, envelope, headerList);
					break;
				} catch (SocketException e) {
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			// With ksoap2, getResponse throws the SoapFault when the body is a fault, so a fault
			// reaches the outer catch and is logged.
			SoapPrimitive resp = (SoapPrimitive)envelope.getResponse();
			if (resp != null) {
				String dato = resp.toString();
				String rutaFichero = "traducciones.json";
				// MODE_PRIVATE replaces any earlier traducciones.json in the app's private files.
				OutputStreamWriter fout = new OutputStreamWriter(app.openFileOutput(rutaFichero, Context.MODE_PRIVATE));
				fout.write(dato); 
				fout.close();
		    	
			}
			
			// InicializaTraducciones is called whether or not a new file was written in this call.
			app.InicializaTraducciones();
		} catch (Exception ex) {
			this._app.Log().LogError("Error CleanTECWS.ws_ObtenerTraducciones.",ex);
			
		}
		return;
	}
	
	/**
	 * Only starts the background thread and returns immediately; the result is reflected in the
	 * translation file.
	 */
	public void ObtenerTraducciones() {
		try {
			new Thread(new Hilo_ObtenerTraducciones()).start();			
		} catch(Exception e) {
			getApp().Log().LogError("Error CleanTECWS.ObtenerTraducciones.",e);
		}
	}
	
	/**
	 * Defaults to confirm = true and sincrono = false.
	 */
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado) {
		ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado, true);
	}
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado, boolean confirm) {
		ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado, confirm, false);
	}
	/**
	 * Returns without action for a null or empty URL or a CodigoEmpleado of zero or less. sincrono
	 * takes priority and starts Hilo_ExisteFichajeEmpleadoMinIntervalo; otherwise confirm runs
	 * Async_ExisteFichajeEmpleadoMinIntervalo, and the remaining case calls the ws_ method on the
	 * caller's thread.
	 */
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado, boolean confirm, boolean sincrono)  {
    	try {
			if (this._url == null) {
				return;
			}
			if (CodigoEmpleado <= 0) {
				return;
			}
			if (this._url.equals("")) {
				return;
			}

			if(sincrono) {
				new Thread(new Hilo_ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado)).start();
				return;
			}
	    	if(confirm) {
	    		Async_ExisteFichajeEmpleadoMinIntervalo t = new Async_ExisteFichajeEmpleadoMinIntervalo();
	    		t.execute(CodigoEmpleado);
	    	} else {
	    		Boolean r = null;
	    		try {
	    			r = ws_ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado);

					Intent bcIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
					
					bcIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo","1");
					bcIntent.putExtra("CodigoEmpleado",CodigoEmpleado);
					
		    		// The Boolean result maps to three values: null (no answer) gives -1, true
		    		// gives 1 and false gives 0.
		    		if (r == null) {
		    			bcIntent.putExtra("FichjeMinIntervalo",-1);				    		
		    		} else if (r) {
		    			bcIntent.putExtra("FichjeMinIntervalo",1);
		    		} else {
		    			bcIntent.putExtra("FichjeMinIntervalo",0);
		    		}
		    		mContext.sendBroadcast(bcIntent);
		    	} catch (Exception e) {
		    		this._app.Log().LogError("Error ExisteFichajeEmpleadoMinIntervalo.", e);
				}		    		
	    	}
		} catch (Exception ex) {
			this._app.Log().LogError("Error CleanTECWS.ExisteFichajeEmpleadoMinIntervalo.", ex);
	   }
	}

/*
 * Calls a SOAP web service through ksoap2 and turns the replies into Java values. One call asks
 * whether an employee has a clock-in within a minimum interval and returns a three-state Boolean.
 * The other fetches the services table used to assign employees, either on a new thread, through
 * an AsyncTask or on the calling thread, and then passes the SoapObject on for processing. Both
 * calls check the URL and connectivity first and send the terminal's identity, plus a device id
 * and token when a parameter requires them. They add Basic authentication when credentials exist,
 * retry once on socket, EOF or HTTP errors, and always release the connection in a finally block.
 */
// Client for the CleanTEC web service.

	/**
	 * Returns true or false only when the reply text is exactly one of those words. It returns
	 * null for an empty URL, a code of zero or less, no internet, any other reply or any
	 * exception, so callers must treat null as unknown.
	 */
	public Boolean ws_ExisteFichajeEmpleadoMinIntervalo(int pCodEmpleado) throws Exception {
		HttpTransportSE transporte = null;
		Boolean result = null;
    	try {
			if (_url.equals("") || pCodEmpleado <= 0) return result;
        	if (!_app.CheckInternet()) return result;
        	
    		String SOAP_ACTION = "http://tempuri.org/ExisteFichajeEmpleadoMinIntervalo";
    		SoapObject request = new SoapObject("http://tempuri.org/", "ExisteFichajeEmpleadoMinIntervalo");        	
        	request.addProperty("Imei", _app.ImeiTerminal());
        	request.addProperty("codEmpleado", pCodEmpleado);
        	
        	// The device id and token are sent only when the token parameter is on. If
        	// Token_Solicitado() returns true, the call waits 10 seconds before it reads the
        	// token.
        	if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
        		if (Token_Solicitado()) Thread.sleep(10000);
        		request.addProperty("DeviceId", _app.GetDeviceId());
            	request.addProperty("token", getApp().get_ws_Token());
        	}
 
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
        	envelope.setOutputSoapObject(request);        	
			// Registers ObjServicio under the tempuri namespace so that complex elements of that
			// name deserialize into it.
			envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
        	
        	CleanTECApp MyApp = (CleanTECApp)mContext.getApplicationContext();
			// The configured timeout is in seconds and is converted to milliseconds, so a setting
			// of 30 gives 30000.
			transporte = new HttpTransportSE(_url, MyApp.wsTimeout() * 1000);	
			// At most two attempts are made. A first SocketException, EOFException or
			// HttpResponseException waits 5 seconds and retries. The second is rethrown to the
			// outer catch, which logs it and returns null; any other exception goes there at once.
			for (int wi = 0; wi < 2; wi++) {  
				try {  
					// para autentificacion tipo basic
					if (!MyApp.wsUser().equals("") && !MyApp.wsPass().equals("")) {
						final String credentials = MyApp.wsUser() + ":" + MyApp.wsPass();
				        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				        // Both user and password must be non-empty. NO_WRAP keeps the encoded
				        // "user:pass" free of line breaks, which would corrupt the header.
				        String BasicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
				        headerList.add(new HeaderProperty("Authorization", BasicAuth));	
				        transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
				        transporte.call(SOAP_ACTION, envelope);
					}
					// Leaves the loop after the first successful call, so a success is never
					// repeated.
					break;
				} catch (SocketException e) {  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				} catch (EOFException e){  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				} catch (HttpResponseException e){  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				}  
			}  

        	// A reply that is not a primitive fails this cast, and the outer catch turns that into
        	// null.
        	SoapPrimitive resultado_xml =(SoapPrimitive)envelope.getResponse();
			if (resultado_xml != null) {
				// The comparison is case-sensitive, so "True" or "1" leaves the result null.
				if (resultado_xml.toString().equals("true")) result = true;
				if (resultado_xml.toString().equals("false")) result = false;
			}
			return result; 
        } catch (Exception e){
        	_app.Log().LogError("Error ws_ExisteFichajeEmpleadoMinIntervalo.", e);
        	return null;
        } finally {
        	// Cleanup errors are swallowed so they cannot replace the value already returned.
        	if (transporte != null) {
        		try {
        			transporte.reset();
        			if (transporte.getServiceConnection() != null) transporte.getServiceConnection().disconnect();
        		} catch (Exception ex) { }
        	}
        }
 	}
		        
	//----------------------------------------------------------
	// datosTablaServiciosAsignarEmpleado
	//----------------------------------------------------------
        
	public void datosTablaServiciosAsignarEmpleado (ObjWsFiltrosAsignarEmpleado pfiltros, boolean pPedirVentanaEspera, Boolean pHiloAsyncTask) {
		// A null filter is ignored silently; nothing is logged or processed.
		if (pfiltros == null) return;
		try  {
        	if (!getApp().CheckInternet()) return;
			// The wait-window flag wins over the AsyncTask flag. Only the last branch processes
			// the reply on the calling thread.
			if (pPedirVentanaEspera) {
				new Thread(new Hilo_datosTablaServiciosAsignarEmpleado(pfiltros)).start();
			} else if (pHiloAsyncTask) {
				new Async_datosTablaServiciosAsignarEmpleado().execute(pfiltros);
			} else {
				Procesar_RespWs_datosTablaServiciosAsignarEmpleado(ws_datosTablaServiciosAsignarEmpleado(pfiltros));
   			}
		} catch (Exception e) {
			getApp().Log().LogError("Error datosTablaServiciosAsignarEmpleado.", e);
		}
	}
	
	/**
	 * Forwards to the two-argument overload with false.
	 */
	private void Procesar_RespWs_datosTablaServiciosAsignarEmpleado(SoapObject resultado_xml) {
		Procesar_RespWs_datosTablaServiciosAsignarEmpleado(resultado_xml, false);
	}

	/**
	 * Returns null when the URL is empty, the filter is null, there is no internet or the on-line
	 * parameter is off. In those cases no temp file is created.
	 */
	private SoapObject ws_datosTablaServiciosAsignarEmpleado (ObjWsFiltrosAsignarEmpleado pfiltros) {
        HttpTransportSE transporte = null;
		SoapObject resultado_xml = null;
		File mFichTransfSO = null;
		boolean MostrarErrorsi0 = true;

        try {
			if (_url.equals("") || pfiltros == null) return null;
	        if (!getApp().CheckInternet()) return null;
	        _app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado.");
			// only queried when the on-line parameter is enabled
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine)) return null;
			// The transport receives this cache file for the call. It is deleted after a
			// successful call and again in finally, so no run leaves it behind.
			mFichTransfSO = File.createTempFile("Servicios_Pendientes_AsignEmpld", ".xml", getApp().getCacheDir());
			
	    	String SOAP_ACTION = "http://tempuri.org/datosTablaServiciosAsignarEmpleado";
	    	SoapObject request = new SoapObject("http://tempuri.org/", "datosTablaServiciosAsignarEmpleado");        	
        	request.addProperty("Imei", _app.ImeiTerminal());
        	request.addProperty("filtros", pfiltros);
        	
        	if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
        		if (Token_Solicitado()) Thread.sleep(10000);
        		request.addProperty("DeviceId", _app.GetDeviceId());
            	request.addProperty("token", getApp().get_ws_Token());
        	}
 
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
			// Maps the filter class to the element name FiltrosAsignarEmpleado so that pfiltros
			// can be serialized as a complex property.
			envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
        	envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// marshals for dates, floats and binary data
			Marshal marshalDate = new MarshalDate();
			marshalDate.register(envelope);
			Marshal marshalFloat = new MarshalFloat();
			marshalFloat.register(envelope);
			Marshal marshalBase64 = new MarshalBase64();
			marshalBase64.register(envelope);

			transporte = new HttpTransportSE(_url, getApp().wsTimeout() * 1000);	
			
		    // When BugReport() is true, it first removes every marker row whose Tabla starts with
		    // ' -- '. It then inserts one for this call with NumRegistros -1 and the current time
		    // in UltimoError.
		    MostrarErrorsi0 = _app.BugReport();
		    if (MostrarErrorsi0) {
				_app.dbHelp().ExecuteNonQuery(" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
				_app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- Servicios_Pendientes_AsignEmpld', -1, NULL, DateTime('now') ) ");
            }
			// Same two-attempt rule as the clock-in query, but it waits 10 seconds and runs a
			// garbage collection first. Each retry builds a new envelope with the same request,
			// mapping and marshals, so the second attempt does not reuse the failed envelope.
			for (int wi = 0; wi < 2; wi++) { 
				try {  
					// para autentificacion tipo basic
					if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
						final String credentials = _app.wsUser() + ":" + _app.wsPass();
				        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				        String BasicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(),Base64.NO_WRAP));
				        headerList.add(new HeaderProperty("Authorization", BasicAuth));	
				        transporte.call(SOAP_ACTION, envelope, headerList, mFichTransfSO);
					} else {
				        transporte.call(SOAP_ACTION, envelope, null, mFichTransfSO);
					}
		        	break;
		        } catch (SocketException e) {  
		        	if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
		        } catch (EOFException e){  
		        	if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
				} catch (HttpResponseException e){  
					if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
				}
			}
			_app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado (getResponse): ");
			// Reads the whole response body first and falls back to getResponse() only when bodyIn
			// is null.
			resultado_xml = (SoapObject) envelope.bodyIn;
			if (resultado_xml == null) resultado_xml = (SoapObject) envelope.getResponse();
			if (resultado_xml != null) _app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado (OK): ");
			// Deletes the temp file before returning. The finally block repeats this in case an
			// exception skipped it.
			if (mFichTransfSO != null && mFichTransfSO.exists()) mFichTransfSO.delete();
			return resultado_xml;
	    } catch (Exception e){
			_app.Log().LogError("Error ws_datosTablaServiciosAsignarEmpleado.", e);
			// a response already received is still returned
	    	return resultado_xml;
	    } finally {
	    	if (transporte != null) {
	    		try {
	    			transporte.reset();
	    			if (transporte.getServiceConnection() != null) transporte.getServiceConnection().disconnect();
	    		} catch (Exception ex) { }
	    	}
			if(mFichTransfSO != null) { 
                try { if(mFichTransfSO.exists()) mFichTransfSO.delete(); } catch(Exception e) { }
            }
			// Requests a garbage collection after every call, whether it succeeded or failed.
			System.gc();
	    }
	}

/*
 * Asks a SOAP web service which employees can be assigned to a list of pending services, and turns
 * the outcome into either a local table update or a failure broadcast. The public entry point
 * checks its inputs and connectivity. It then either hands the work to a new thread or calls the
 * request method and the response processor in turn on the caller's thread. The request method
 * builds the envelope from the filters, the service codes and, when required, the device id and
 * token. It retries once after a network failure and always tries to release the transport and
 * delete the temporary file. A failed or empty response marks the table as not synchronized and
 * broadcasts -1 downloaded services.
 */
    
    //===================================================================================
    // SERVICIOS LLAMADOR PARA DATOS+TABLAS. ======== asignar empleado.
    //===================================================================================
    
    private void Procesar_RespWs_datosTablaServiciosAsignarEmpleado(SoapObject result, boolean fromHilo)
    {
        // There are three failure cases: a null response, a response with no properties, or a null
        // first property. Each one marks Servicios_Pendientes_AsignEmpld as failed, broadcasts
        // ServiciosDescargados = -1 and returns. Any exception is logged and swallowed, so callers
        // never see a failure from here.
        try {
            
		  //Verifica el resultado.
		  if (result == null)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //=====================    
		      //Actualiza Todas las Actividades (Incluyendo la principal).
		      Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
		      // Every failure branch sends the same -1 extra on the same action, so listeners
		      // cannot tell the three cases apart.
		      loIntent.putExtra("ServiciosDescargados", -1);
		      getApp().sendBroadcast(loIntent); 
		      
		      // Returning here keeps the table update below from running without data.
		      return;
		  }
		  
		  //Obtiene el SoapObject de datos.
		  int cant = result.getPropertyCount(); 
		  // Zero properties is treated like a null response, because getProperty(0) below would
		  // have nothing to read.
		  if (cant <= 0)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //=====================    
			  //Actualiza Todas las Actividades (Incluyendo la principal).
			  Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
			  loIntent.putExtra("ServiciosDescargados", -1);
			  getApp().sendBroadcast(loIntent); 
			  
			  return; 	  
		  } 
		  
		  // Only the first property is used; it is the object applied to the cache below.
		  SoapObject oTb = (SoapObject)result.getProperty(0);
		  if (oTb == null)
		  {
		      //Indica que la actualización se finalizó con error.
		      _app.TablaSincronizada("Servicios_Pendientes_AsignEmpld", false, true, true);
		      //===================== 
		      
		      //Actualiza Todas las Actividades (Incluyendo la principal).
		      Intent loIntent = new Intent("syrador.ad.cleantec.ws_servicios_asign_empleado");
		      loIntent.putExtra("ServiciosDescargados", -1);
		      getApp().sendBroadcast(loIntent); 
		      
		      return;
		  } 
		  
		  TablasCache.ParamsActualizarTabla prm = _app.dtCache().new ParamsActualizarTabla();
		  prm.soapParams = oTb; prm.nombreTabla = "Servicios_Pendientes_AsignEmpld"; prm.tablaUnica = true;
		  
		  // When fromHilo is true, the table is written on a new thread and this method returns at
		  // once, so the table may not be updated yet when it returns. Otherwise the write
		  // finishes before returning.
		  if (fromHilo)  // == true  <<< BackGround
		  {
		      new Thread(new ActualizarTablaThread(this._app, oTb, "Servicios_Pendientes_AsignEmpld", true)).start();
		  }
		  else  //  false  <<< En Caliente
		  {
			  //Actualiza tablas Servicios_Pendientes_AsignEmpld.
			  //---------------------------------------------------  
			  //Aplica XML >>> SQLite.
			  getApp().dtCache().ActualizarTabla (oTb, "Servicios_Pendientes_AsignEmpld");
		  }  
		
      } catch (Exception ex) {
          getApp().Log().LogError("Error Procesar_RespWs_datosTablaServiciosAsignarEmpleado.", ex);
      }
      
  }
    
    /**
     * Returns silently when the filters are null, when the service list is null or empty, or when
     * CheckInternet reports no connection.
     */
    public void datosTablaEmpleadosAsignarServicios(ObjWsFiltrosAsignarEmpleado pFiltros, String [] pListaServicios,
                                                    boolean bFromHilo) {
        
          try {
            
            if (pFiltros == null) return;  
            if (pListaServicios == null) return;
            if (pListaServicios.length <= 0) return;
            
            if (!getApp().CheckInternet()) return;
            
            // In background mode, a Hilo_datosTablaEmpleadosAsignarServicios runnable with the
            // same arguments runs on a new thread. In direct mode, this call blocks through the
            // whole request: up to two attempts, a 10 second pause between them, and a possible 10
            // second token wait.
            if (bFromHilo)  //BackGround.
            {
                //Despacha Hilo.
                new Thread(new Hilo_datosTablaEmpleadosAsignarServicios(pFiltros, pListaServicios)).start();
            }
            else  //EnCaliente.
            {
                //Intenta obtener la Respuesta del Webservice.
                SoapObject response = ws_datosTablaEmpleadosAsignarServicios (pFiltros, pListaServicios);
                
                //Procesar Y/O Aplicar los Datos de Respuesta.
                Procesar_RespWs_datosTablaEmpleadosAsignarServicios (response);
            }
              
        } catch (Exception ex) {
            getApp().Log().LogError("Error datosTablaEmpleadosAsignarServicios.", ex);
        }      
  }    

    /**
     * Returns the response body, or null when a precondition fails, when the online assignment
     * parameter is off, or when the call fails before the response is read.
     */
    private SoapObject ws_datosTablaEmpleadosAsignarServicios (ObjWsFiltrosAsignarEmpleado pFiltros, String [] pListaServicios) {
       
        HttpTransportSE androidHttpTransport = null;
        // The transport writes the response into this file. Deletion is attempted after a success
        // and again in finally.
        File tempLocation = null;
        //Respuesta obtenida (se devuelve aun si falla un paso posterior).
        SoapObject result = null;
        
        try {
            
    		  //Constantes.  
    		  final String NAMESPACE = "http://tempuri.org/";
    		  final String METHOD_NAME = "datosTablaEmpleadosAsignarServicios"; 
    		  
    		  //Obtiene la url. No es necesario que el usuario ingrese estos datos.
    		  if (_url.equals("")) return null;
              
              if (pFiltros == null) return null;
              if (pListaServicios == null) return null;
              if (pListaServicios.length <= 0) return null;
              	
              if (!getApp().CheckInternet()) return null;                                 
            
              _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios.");
              
              //Solo si el parametro de asignacion en linea esta habilitado.
              if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine)) return null;
              
              //Archivo temporal donde se vuelca la respuesta.
              tempLocation = File.createTempFile("Empleados_Asign_ServcPend", ".xml", getApp().getCacheDir());
            
              /************************************************************
              * Parámetros de entrada.
              ************************************************************/
              
              //Estructura input del WS.
              SoapObject pRequest = new SoapObject(NAMESPACE, METHOD_NAME);
              // The terminal IMEI is always sent; filtros is serialized through the
              // FiltrosAsignarEmpleado mapping registered on the envelope.
              pRequest.addProperty("Imei", _app.ImeiTerminal());    
              
              //Parametros Filtros.
              pRequest.addProperty("filtros", pFiltros); 
              
              //Parametro: listaServicios: Lista de codigos de Servicios a Evaluar.
              SoapObject pLista = new SoapObject (NAMESPACE, "listaServicios"); //Lista.
              // Each service code becomes one child named string inside listaServicios, in array
              // order; codes A and B give two string children, A first.
              for(int i = 0; i < pListaServicios.length; i++) { pLista.addProperty("string", pListaServicios[i]); }
              pRequest.addSoapObject(pLista);
              
              //Si el parametro existe y es Verdadero, se verifica que el Token sea siempre enviado.
              boolean bTokObligatorio = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio);
              
              // When the token parameter is on, DeviceId and token are added. If
              // Token_Solicitado() is true, the thread first sleeps 10 seconds before reading the
              // token.
              if (bTokObligatorio) {
            	  //Esperar si solicitó token.
                  if (Token_Solicitado()) Thread.sleep(10000);
                   
                  //Id del Dispositivo
                  pRequest.addProperty ("DeviceId", _app.GetDeviceId()); 
                  
                  //Id del Token   
                  pRequest.addProperty ("token", getApp().get_ws_Token());
              }
              
              /************************************************************
              * Configuración del WS.
              ************************************************************/
              int integerConstant = 110;
              // 110 is the ksoap2 value for SOAP 1.1, and dotNet switches ksoap2 to the encoding
              // style that .NET services use.
              SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(integerConstant);
              envelope.dotNet = true;
              envelope.addMapping(NAMESPACE, "FiltrosAsignarEmpleado", ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
              envelope.setOutputSoapObject(pRequest);
              
              //Apply Registers.
              MarshalDate marshalEnv        = new MarshalDate();
              // The date, float and base64 marshals let the envelope write and read those types;
              // the same instances are registered again on a rebuilt envelope.
              marshalEnv.register(envelope);
              MarshalFloat marshalEnv2      = new MarshalFloat();
              marshalEnv2.register(envelope);
              MarshalBase64 marshalEnv3     = new MarshalBase64();
              marshalEnv3.register(envelope);
              
              // wsTimeout() is in seconds and the transport takes milliseconds, so a setting of 30
              // gives 30000 ms.
              androidHttpTransport = new HttpTransportSE(_url, getApp().wsTimeout() * 1000); //Standar
              
              // With bug reporting on, rows whose Tabla begins with ' -- ' are deleted first, so
              // PDA_InfoSync keeps a single marker row. That row is inserted with NumRegistros -1
              // and the current time in UltimoError.
              if (_app.BugReport()) {
                  _app.dbHelp().ExecuteNonQuery (" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
                  _app.dbHelp().ExecuteNonQuery ("INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- Empleados_Asign_ServcPend', -1, NULL, DateTime('now') ) ");
              }
              
              //Hasta 2 intentos; ante un fallo de red en el primero se espera y se reintenta.
              for (int intento = 0; intento < 2; intento++) {
                  // If attempt 0 fails with a socket, EOF or HTTP response error, the code waits
                  // 10 seconds and goes round again. The same failure in attempt 1 is rethrown to
                  // the outer catch, which logs it and returns null. Other exception types skip
                  // the retry and go straight to the outer catch.
                  try {
                      
                      // The Authorization header is sent only when both user and password are
                      // non-empty; its value is "Basic " plus the Base64 of user:pass with no line
                      // breaks.
                      if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                          //Autenticacion basica.
                          String credenciales = _app.wsUser() + ":" + _app.wsPass();
                          List<HeaderProperty> headers = new ArrayList<>();
                          headers.add(new HeaderProperty("Authorization",
                                  "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP)));
                          androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope, headers, tempLocation);
                      } else {
                          androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope, null, tempLocation);
                      }
                      // A successful call leaves the loop, so the second attempt runs only after a
                      // caught failure.
                      break;
                      
                  } catch (SocketException | EOFException | HttpResponseException ex) {
                      
                      if (intento > 0) throw ex;
                      
                      // The envelope used by the failed call is replaced by a new one. It gets the
                      // same request, mapping and marshals, so the retry sends the same content.
                      System.gc(); //Libera espacio.
                      Thread.sleep(10000L);
                      
                      //Volver a crear objeto envelope...
                      envelope = new SoapSerializationEnvelope(integerConstant);
                      envelope.dotNet = true;
                      envelope.addMapping(NAMESPACE, "FiltrosAsignarEmpleado", ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
                      envelope.setOutputSoapObject(pRequest);
                      marshalEnv.register(envelope);
                      marshalEnv2.register(envelope);
                      marshalEnv3.register(envelope);
                  }
              }
              
              _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios (getResponse): ");
              
              //Comprueba el objeto en el Envelope.
              SoapObject oRsp = (SoapObject)envelope.bodyIn;
              // bodyIn is read first and getResponse() only when bodyIn is null. If bodyIn is not
              // a SoapObject, the cast throws and the outer catch returns null.
              if (oRsp == null) {
                  oRsp = (SoapObject)envelope.getResponse();
              }
              result = oRsp;
              
              //Informa la Respuesta.
              if (result != null) { _app.Log().LogDebug(" ws_datosTablaEmpleadosAsignarServicios (OK): "); }
              
              //Elimina el archivo temporal.
              if (tempLocation != null) {
                  if (tempLocation.exists()) tempLocation.delete();
              }
              
              return result;

        } catch (Exception ex) {
            
              // Returns whatever result holds: null if the failure came before the response was
              // assigned, or the response if only a later step failed.
              _app.Log().LogError("Error ws_datosTablaEmpleadosAsignarServicios.", ex);
              
              return result;
              
        } finally {
            
              //Libera espacio.
              if (androidHttpTransport != null) {
                  // Errors while resetting or disconnecting are swallowed, so cleanup never
                  // replaces the value this method returns.
                  try { androidHttpTransport.reset(); if (androidHttpTransport.getServiceConnection() != null ) androidHttpTransport.getServiceConnection().disconnect(); } catch (Exception ex) { }
              }
              // Repeats the deletion for paths where an exception skipped the one after the
              // response was read.
              if (tempLocation != null) {
                  try { if (tempLocation.exists()) tempLocation.delete(); } catch (Exception ex) { }
              }
              System.gc();
        }
   }
    
    /**
     * Single-argument form used by the direct path of datosTablaEmpleadosAsignarServicios; it
     * forwards to the two-argument form, always with false.
     */
    private void Procesar_RespWs_datosTablaEmpleadosAsignarServicios(SoapObject result) {
        Procesar_RespWs_datosTablaEmpleadosAsignarServicios(result, false);
    }

/*
 * Wraps three SOAP calls to a .NET-style web service at _url: assigning an employee to a service,
 * reading the server's UTC time, and linking a tag to an employee. Each public entry point either
 * starts an AsyncTask or calls the matching ws_ method directly. The ws_ methods build a request,
 * may add a token and a Basic auth header, call the transport with one retry on SocketException,
 * and turn the reply into a result. The public guardado, msgWs and numError fields are overwritten
 * by some of these calls, so they describe only the latest call and are shared by every background
 * task using this instance.
 */

	//endregion "Variables Miembro"


    //region "ws_AsignarEmpleadoServicio"

    private void Procesar_RespWs_datosTablaEmpleadosAsignarServicios(SoapObject response, boolean enHilo){
        try {
            // Sin datos: se marca la tabla y se avisa con -1
            if(response==null || response.getPropertyCount()<=0 || response.getProperty(0)==null){
                // A missing first property counts as no data, the same as a null or empty
                // response. Receivers of the broadcast get -1 instead of a count, and the cache is
                // never touched on this path.
                _app.TablaSincronizada("Empleados_Asign_ServcPend", false, true, true);
                Intent intent = new Intent("syrador.ad.cleantec.ws_empleados_asign_servicios");
                intent.putExtra("EmpleadosDescargados", -1);
                getApp().sendBroadcast(intent);
                return;
            }

            // Only the first property of the response is taken as the table rows; any later
            // properties are ignored.
            SoapObject datos = (SoapObject) response.getProperty(0);
            TablasCache.ParamsActualizarTabla tabla = _app.dtCache().new ParamsActualizarTabla();
            tabla.soapParams = datos;
            tabla.nombreTabla = "Empleados_Asign_ServcPend";
            tabla.tablaUnica = true;

            // With enHilo the update runs on a new thread, so this method returns before the cache
            // holds the rows. Without it, the caller blocks until ActualizarTabla finishes.
            if(enHilo){
                new Thread(new ActualizarTablaThread(_app, datos, "Empleados_Asign_ServcPend", true)).start();
            }else{
                getApp().dtCache().ActualizarTabla(datos, "Empleados_Asign_ServcPend");
            }
        }
        catch(Exception ex){
            // Errors are logged, not rethrown, so callers cannot tell a failed update from a
            // successful one.
            getApp().Log().LogError("Error Procesar_RespWs_datosTablaEmpleadosAsignarServicios.", ex);}
    }
    public void AsignarEmpleadoServicio(String serie, int numero, int numServicio, int codEmpleado){

        try {
            // AsyncTask parameters are all strings, so the numbers travel as text in the order
            // serie, numero, numServicio, codEmpleado.
            new Async_AsignarEmpleadoServicio().execute(serie, String.valueOf(numero), String.valueOf(numServicio), String.valueOf(codEmpleado));
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTECWS.AsignarEmpleadoServicio.", ex);}
    }
    private void MensajeAsignarEmpleadoServicio(ObjWsResult result, String serie, int numero, int numServicio){
        // A null result, which ws_AsignarEmpleadoServicio returns for skipped calls or a missing
        // response, produces no message.
        if(result==null){ return;}
        try{
            _app.envWs().ResultadoAsignarEmpleadoServicio(result, serie, numero, numServicio);

        }
        catch(Exception ex){
            _app.Log().LogError("Error Envio MensajeAsignarEmpleadoServicio.", ex);}
    }
    public ObjWsResult ws_AsignarEmpleadoServicio(String serie, int numero, int numServicio, int codEmpleado){

        HttpTransportSE httpTransport = null;
        ObjWsResult result=null;
        final String SOAP_ACTION = "http://tempuri.org/AsignarEmpleadoServicio";
        final String METHOD_NAME = "AsignarEmpleadoServicio";

        try {
            guardado=false; msgWs=""; numError=0;
            // Invalid input or no connectivity returns null rather than an error object. Callers
            // can therefore tell a skipped call (null) from a failed one (NumeroError 1218).
            if(_url.equals("") || serie.equals("") || numero<=0 || numServicio<=0 || codEmpleado<=0 || !_app.CheckInternet()){ return null; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Serie", serie);
            request.addProperty("Numero", numero);
            request.addProperty("NumServicio", numServicio);
            request.addProperty("codEmpleado", codEmpleado);

            // Si requiere token para el WS
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
                // When Token_Solicitado() reports true, the thread waits 10 seconds before reading
                // the token. The token and DeviceId are only added when the terminal parameter
                // makes them mandatory.
                if(Token_Solicitado()){ Thread.sleep(10000);}
                request.addProperty("DeviceId", _app.GetDeviceId() );
                request.addProperty("token", getApp().get_ws_Token() );
            }



            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            // Serial manager
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout() is taken as seconds and converted to milliseconds, so a setting of 30
            // gives a 30000 ms timeout.
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));


            int intentos=0;
            // At most two attempts are made. A SocketException on attempt 0 waits 10 s and sets
            // intentos to 1; a second one is rethrown to the outer catch. With a 30 s timeout, the
            // worst case is about 70 s. Exceptions of any other type leave the loop at once with
            // no retry.
            while(intentos<2) {
                try {
                    // The Basic Authorization header is sent only when both user and password are
                    // non-empty; otherwise the call goes out without headers.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;

                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        // NO_WRAP keeps the Base64 value on one line, as a line break inside a
                        // header value would split the header.
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            SoapObject response = (SoapObject) envelope.bodyIn;
            if(response!=null){
                // The outcome is copied into the public fields so callers that only keep the
                // instance can read it.
                result=new ObjWsResult(response); guardado=result.Guardado; msgWs=result.Mensaje; numError=result.NumeroError;
                // Error number 121 triggers SemillaToken() after the result has been recorded.
                if(result.NumeroError==NumError_TokenNoValido){ SemillaToken(); }
            }
        }
        catch(Exception ex){
            // Any exception yields a failure object with NumeroError 1218. The public fields keep
            // the values they were reset to (false, "", 0), not these.
            result=new ObjWsResult(); result.Guardado=false; result.Mensaje="Error ws_AsignarEmpleadoServicio"; result.NumeroError=1218;
            _app.Log().LogError("Error ws_AsignarEmpleadoServicio.", ex);}
        finally{
            try{
                // When the method returns before the transport is created, httpTransport is null,
                // and the empty catch absorbs the resulting exception.
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }

    //endregion "ws_AsignarEmpleadoServicio"


    //region "ws_HoraUtcServidor"

    public class Async_HoraUtcServidor extends AsyncTask<String,Void,String>{


        // Ejecuta el WS
        @Override protected String doInBackground(String... params) {

            String result=null;

            // Naming the worker thread makes its entries identifiable in logs and thread dumps.
            try {Thread.currentThread().setName("CleanTECWS.Async_HoraUtcServidor.");
                result=ws_HoraUtcServidor();
            }
            catch(Exception ex){
                _app.Log().LogError("Error Async_HoraUtcServidor.doInBackground.",ex);
                result=null;
            }
            return result;
        }

        // Recoge el resultado
        @Override protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread; a null result leaves the previously stored
            // server time untouched.
            if (result!=null){ _app.set_HoraUtcServidor(result); }
        }
    }
    public void HoraUtcServidor(){
        try{
            new Async_HoraUtcServidor().execute();
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTECWS.HoraUtcServidor.", ex);}
    }
    public String ws_HoraUtcServidor(){

        HttpTransportSE httpTransport = null;
        String result=null;
        final String SOAP_ACTION = "http://tempuri.org/HoraUtcServidor";
        final String METHOD_NAME = "HoraUtcServidor";


        try {
            // This call clears guardado, msgWs and numError but never sets them, so a time request
            // wipes the status left by an earlier assignment.
            guardado=false; msgWs=""; numError=0;
            if(_url.equals("") ){ return null; }
            if(!_app.CheckInternet()){ return null; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            // Serial manager
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));

            int intentos=0;
            while(intentos<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;

                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            SoapObject response = (SoapObject) envelope.bodyIn;
            if(response!=null){
                // The value is returned as the raw text of HoraUtcServidorResult, with no parsing;
                // null stays as the overall result.
                String valor = response.getPropertyAsString("HoraUtcServidorResult");
                if(valor!=null){ result=valor; }
            }
        }
        catch(Exception ex){
            _app.Log().LogError("Error ws_HoraUtcServidor.", ex);}
        finally{
            try{
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }

    //endregion "ws_HoraUtcServidor"


    //region "ws_Asociar_TagEmpleado"

    public void Asociar_TagEmpleado(String tag, int codEmpleado){
        // Defaults to the asynchronous path.
        Asociar_TagEmpleado(tag, codEmpleado, true);
    }
    public void Asociar_TagEmpleado(String tag, int codEmpleado, Boolean async){

        try{
            if(async){
                new Async_Asociar_TagEmpleado().execute(tag, String.valueOf(codEmpleado) );
            }else{
                try {
                    // The synchronous path discards the "1"/"0"/"" result, so the caller learns
                    // nothing of the outcome.
                    ws_Asociar_TagEmpleado(tag, codEmpleado);
                }
                catch(Exception ex){_app.Log().LogError("Error Asociar_TagEmpleado.", ex);}
            }
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTEWS.Asociar_TagEmpleado.", ex);
        }
    }
    /**
     * Returns "1" when the service answers true, "0" for false, and "" for invalid input, no
     * connectivity, any error, or any other reply text. The method never changes guardado, msgWs
     * or numError.
     */
    public String ws_Asociar_TagEmpleado(String tag, int codEmpleado) throws Exception{

        HttpTransportSE httpTransport = null;
        String result="";
        final String SOAP_ACTION = "http://tempuri.org/Asociar_TagEmpleado";
        final String METHOD_NAME = "Asociar_TagEmpleado";

        try {
            // Validar entrada
            if(_url.equals("") || tag.equals("") || codEmpleado<=0 || !_app.CheckInternet()){ return ""; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            // The parameter name codEmpld is sent exactly as written and must match the service's
            // parameter name.
            request.addProperty("codEmpld", codEmpleado);

            // Si requiere token para el WS
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
                if(Token_Solicitado()){ Thread.sleep(10000);}
                request.addProperty("DeviceId", _app.GetDeviceId() );
                request.addProperty("token", getApp().get_ws_Token() );
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            // This envelope maps ObjServicio for deserialization and registers no date or float
            // marshals, unlike the other two calls.
            envelope.setOutputSoapObject(request);

            // Serial manager
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));


            int intentos=0;
            while(intentos<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;
                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            // A reply that is not a primitive causes a ClassCastException, which ends in the catch
            // below and returns "".
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            if(response!=null){
                // For example, a reply of "true" gives "1"; "True" matches neither test and leaves
                // result as "".
                if(response.toString().equals("true")){ result="1"; } else if(response.toString().equals("false")){ result="0"; }
            }
        }
        catch(Exception ex){
            // The catch handles every exception, so the declared throws Exception is never reached
            // from this body.
            _app.Log().LogError("Error ws_Asociar_TagEmpleado.", ex);}
        finally{
            try{
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }

/*
 * Sends calls to a SOAP web service and keeps them off the UI thread through AsyncTask subclasses.
 * Each task's doInBackground calls a ws_ method, and its onPostExecute reacts on the UI thread
 * with a toast, a message method, a parameter-update thread or a broadcast. The shared _app and
 * mContext supply credentials, timeout, device identifiers and logging, and _url must be non-empty
 * before any request is sent. Failures are logged rather than thrown, so callers see null or empty
 * results.
 */ 
	
	/**
	 * A null result (skipped or failed call) shows nothing; only a returned result with Guardado
	 * false shows the error toast.
	 */
	private class Async_ActualizarInfoImei extends AsyncTask<Void, Void, ObjWsResult> {
		@Override
		protected ObjWsResult doInBackground(Void... args) {
			ObjWsResult resultado = null; 
			try {
				// AsyncTask runs on pooled worker threads, so the name makes this task's thread
				// recognisable while it runs.
				Thread.currentThread().setName("CleanTECWS.Async_ActualizarInfoImei."); 
				resultado = ws_ActualizarInfoImei(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ActualizarInfoImei.", ex); 
			}
			return resultado; 
		}
		protected void onPostExecute(ObjWsResult resultado) {
			try {
				if (resultado != null) { if (!resultado.Guardado) { _app.myToast("Error Info. Imei Ws."); } }
			} catch (Exception ex) { }
		}
	}
	
	/**
	 * Returns null without sending anything when there is no URL, no internet, the two IMEI values
	 * are equal, or DBVersion is below 8.68. Exceptions inside are logged and yield null or the
	 * parsed result instead of propagating, despite the throws clause.
	 */
	public ObjWsResult ws_ActualizarInfoImei() throws Exception {
		ObjWsResult resultado = null;
		HttpTransportSE androidHttpTransport = null;
		try {
			String SOAP_ACTION = "http://tempuri.org/ActualizarInfoImei";
			String METHOD_NAME = "ActualizarInfoImei";
			if (_url.equals("")) { return null; }
			if (!_app.CheckInternet()) { return null; }
			String imei = _app.ImeiTerminal();
			String imeiReal = _app.ImeiRealTerminal();
			// Example: imei "A" and imeiReal "A" leave nothing to report, so no request is built.
			if ((imei.equals(imeiReal)) || (_app.DBVersion() < 8.68)) { return null; }
			SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
			request.addProperty("Imei", imei);
			request.addProperty("ImeiReal", imeiReal); 
            request.addProperty("VersionApp", String.valueOf(_app.VersionAplicacion())); 
            String sModelo = _app.getDeviceName(); 
            request.addProperty("Modelo", sModelo);
            // A release of "11" with SDK 30 is sent as "11 (30)".
            request.addProperty("VersionOs", android.os.Build.VERSION.RELEASE + " (" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ")"); 
			// DeviceId and token are added only when the terminal parameter requires a token.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) { 
				// Give a pending token request time to finish
				if (Token_Solicitado()) { 
					// This blocks the calling thread for ten seconds, so the method must not run
					// on the UI thread.
					Thread.sleep(10 * 1000); 
				}
				request.addProperty("DeviceId", _app.GetDeviceId()); 
				request.addProperty("token", getApp().get_ws_Token()); 
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Registering these marshallers lets Date and float values be serialized in the
			// envelope.
			new MarshalDate().register(envelope); 
			new MarshalFloat().register(envelope); 
			CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
			// wsTimeout is in seconds; a value of 30 becomes a 30000 ms transport timeout.
			androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
			SoapObject response;
			// One retry after a socket error
			int x = 0;
			// The first SocketException sleeps 10 s and retries; the second is rethrown, then
			// caught and logged by the outer catch. Other exceptions go straight to the outer
			// catch.
			while (x < 2) {
				try {
					// A Basic Authorization header is sent only when both user and password are
					// non-empty.
					if ((app.wsUser().equals("")) || (app.wsPass().equals(""))) {
						androidHttpTransport.call(SOAP_ACTION, envelope);
					} else {
						String wAuth = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						// User "u" and password "p" become "u:p" in Base64; NO_WRAP keeps the
						// header value free of line breaks.
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(wAuth.getBytes(), Base64.NO_WRAP)));
						androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
					}
					break;
				} catch (java.net.SocketException se) {
					if (x > 0) { throw se; }
					Thread.sleep(10 * 1000);
					x++;
				}
			}
			response = (SoapObject) envelope.bodyIn;
			// An empty body counts as no answer, and the shared fields keep their previous values.
			if (response == null) { return null; }
			resultado = new ObjWsResult(response);
			guardado = resultado.Guardado; 
			msgWs = resultado.Mensaje; 
			numError = resultado.NumeroError; 
			// Error 121: token rejected, request a new seed
			if (resultado.NumeroError == NumError_TokenNoValido) { 
				// The fields were copied first, so numError still reads 121 after the new seed is
				// requested.
				SemillaToken();
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error ws_ActualizarInfoImei.", ex);
		} finally {
			// Resetting and disconnecting in finally releases the connection on every path after
			// the transport is created, including the early null return.
			try {
				if (androidHttpTransport != null) {
					androidHttpTransport.reset(); 
					if (androidHttpTransport.getServiceConnection() != null) { 
						androidHttpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception ey) { }
		}
		return resultado;
	}
	
	/**
	 * The outcome reaches the user only through the toast in onPostExecute.
	 */
	public void ActualizarInfoImei() { 
		new Async_ActualizarInfoImei().execute(); 
	}

	/**
	 * Keeps the ObjServicio passed in so onPostExecute can tell from HFin whether the service was
	 * already finished.
	 */
	public class Async_GuardarServicio extends AsyncTask<ObjServicio, Void, SoapObject> {
		private ObjServicio _objServ = null; 
		protected SoapObject doInBackground(ObjServicio... args) {
			SoapObject objResultado = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarServicio."); 
				if (args == null) { return null; } 
				_objServ = args[0]; 
				objResultado = ws_GuardarServicio(args[0]); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarServicio.doInBackground.", ex); 
			}
			return objResultado; 
		}
		protected void onPostExecute(SoapObject objResultado) {
			if (objResultado != null) { 
				Boolean yaGuardado = false; 
				// An HFin that differs from the FechaVacia date means an end time is set, so the
				// result is reported with yaGuardado true.
				if ((_objServ != null) && (!_objServ.HFin.equals((new FechaVacia()).getDate()))) { yaGuardado = true; }  
				ObjResult resultado = new ObjResult(objResultado); 
	            MensajeGuardarServicio(resultado, yaGuardado); 
			}
		}
	} 
	
	/**
	 * args[0] sets _actFecCarga (default true) and args[1] sets _actCache (default false); both
	 * are forwarded to ActualizarParametrosThread.
	 */
	private class Async_ParametrosTerminal extends AsyncTask<Boolean, Void, SoapObject> {
		private Boolean _actFecCarga = true; 
		private Boolean _actCache = false; 
		protected SoapObject doInBackground(Boolean... args) { 
			SoapObject soapObject = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ParametrosTerminal."); 
				if ((args != null) && (args.length > 0)) { 
					_actFecCarga = args[0]; 
					if ((args.length > 1) && (args[1] != null)) { _actCache = args[1]; } 
				}
				// The connection check runs on the background thread before the request.
				CheckWsConnection(); 
				soapObject = ws_ParametrosTerminal(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosTerminal.", ex); 
			}
			return soapObject; 
		}
		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject == null) { return; } 
			try {
				// Only the first property is used as the parameter set; an empty response changes
				// nothing.
				if (soapObject.getPropertyCount() <= 0) { return; } 
				if (soapObject.getProperty(0) == null) { return; } 
				SoapObject objParametros = (SoapObject) soapObject.getProperty(0); 
				if (objParametros != null) {
					CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
					// The parameters are applied on a new thread, so onPostExecute returns to the
					// UI at once and the update finishes later.
					Thread actParametros = new Thread(new ActualizarParametrosThread(app, objParametros, _actFecCarga, _actCache)); 
					actParametros.start(); 
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosTerminal.onPostExecute.", ex); 
			}
		}
	}

	/**
	 * Same flow as Async_ParametrosTerminal, but without arguments; the first property goes to
	 * ActualizarParametrosXmlThread.
	 */
	private class Async_ParametrosXmlTerminal extends AsyncTask<Void, Void, SoapObject> {
		protected SoapObject doInBackground(Void... args) { 
			SoapObject soapObject = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ParametrosXmlTerminal."); 
				soapObject = ws_ParametrosXmlTerminal(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosXmlTerminal.", ex); 
			}
			return soapObject; 
		}
		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject == null) { return; } 
			try {
				if (soapObject.getPropertyCount() <= 0) { return; } 
				if (soapObject.getProperty(0) == null) { return; } 
				SoapObject objParametros = (SoapObject) soapObject.getProperty(0); 
				if (objParametros != null) {
					CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
					Thread actParametros = new Thread(new ActualizarParametrosXmlThread(app, objParametros)); 
					actParametros.start(); 
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosXmlTerminal.onPostExecute.", ex); 
			}
		}
	}
	
	/**
	 * The result "1" means valid, and any other non-empty text means invalid; an empty result or
	 * an exception means the service gave no answer.
	 */
	private class Async_ImeiValido extends AsyncTask<Boolean, Void, String> {
		private boolean _error_ws = false; 
		private boolean _actCache = false; 
		protected String doInBackground(Boolean... args) {
			String imeiValido = "";
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ImeiValido."); 
				// Only a non-null first argument overrides _actCache.
				if (args != null) { if (args.length > 0) { if (args[0] != null) { _actCache = args[0]; } } }
				imeiValido = ws_ImeiValido();
			} catch (Exception ex) {
				_error_ws = true; 
                _app.Log().LogError("Error Async_ImeiValido.doInBackground.", ex);
            }
			return imeiValido;
		}
		protected void onPostExecute(String imeiValido) {
			if ((_error_ws) || (imeiValido.equals(""))) {
				// No answer from the web service: check again later
	            Handler handler = new Handler(); 
	            handler.postDelayed(new Runnable() { 	
                	@Override
                	public void run() { 
                		ImeiValido(); 
                	} 
                }, 60 * 1000); 
	        } else { 
	        	// Both the valid and the invalid case broadcast ImeiValido "1" to signal that an
	        	// answer arrived; Valido carries the verdict.
	        	Intent in = new Intent("syrador.ad.cleantec.msg_webservice"); 
                in.putExtra("ImeiValido", "1");     
                if (imeiValido.equals("1")) { 
                	in.putExtra("Valido", "1"); 
                	ComprobarMetodosWebService();
                	// When a cache refresh was requested, the XML parameters are reloaded first
                	// and then the terminal parameters.
                	if (_actCache) { 
	                	_app.wsCl().ParametrosXmlTerminal(); 
	                	_app.wsCl().ParametrosTerminal(true, true, true); 
                	}
                } else { 
                	in.putExtra("Valido", "0");     
                	// An invalid IMEI with a stored pairing code triggers a pairing attempt 10 s
                	// later; without a code, only the broadcast is sent.
                	if (!_app.CodigoEmparejamiento().equals("")) { 
                		ComprobarMetodosWebService();
                		Handler handler = new Handler();
		                handler.postDelayed(new Runnable() {
		                    @Override
		                    public void run() { 
		                    	EmparejarImei(_app.CodigoEmparejamiento(), _app.EmailEmparejamiento(), _app.CodEmpldEmparejamiento(), _app.CodAlfEmpldEmparejamiento()); 
		                    }
		                }, 10 * 1000);
                	}
                }
                // Sent only after the service has answered; the retry path broadcasts nothing.
                mContext.sendBroadcast(in);
	        }
		}
	}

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

/*
 * Runs each web-service operation as its own Android AsyncTask, so the call happens off the main
 * thread and its reply is handled back on it. Each task takes its input in doInBackground, keeps
 * it in a field, calls the matching ws_ method and returns that method's result. onPostExecute
 * then uses the kept input to pass ids to a Mensaje method or to update local data; the delete
 * tasks ignore the reply. An exception in the background step is logged through _app and leaves a
 * null or empty result, and every onPostExecute treats that as nothing to do. The outer fields
 * _lastErrNo and _lastErr are shared by the position and parameter tasks and stop the same error
 * toast from repeating.
 */
/**
 * The task classes are inner, non-static classes, so each one holds this instance and reads _app
 * and the error-throttle fields from it. Create them through an instance, as in ws.new
 * Async_GuardarSitio(), and run each task object only once, since AsyncTask refuses a second
 * execute.
 */

// region acciones web services
    //region public class Async_Asociar_TagSitioTipoServicio extends AsyncTask<String, Void, String>
    public class Async_Asociar_TagSitioTipoServicio extends AsyncTask<String, Void, String>
    {
        /**
         * Set when parsing or the service call throws, so onPostExecute returns at once instead of
         * reading the empty result as a reply.
         */
        private boolean _error_ws = false;
        /**
         * These three are filled in doInBackground and read in onPostExecute, which AsyncTask runs
         * afterwards on the main thread; tag and site are passed on when the reply is success.
         */
        private String _idTag = "";
        private int _idSitio = 0;
        private int _tipoServicio = 0;

        /**
         * Expects at least three strings: tag id, site id and service type, and the last two are
         * parsed as integers. A null array or fewer than three items returns "" without calling
         * the service. A non-numeric id throws NumberFormatException, which is caught and logged,
         * and it sets _error_ws.
         */
        @Override
        protected String doInBackground(String... mis_params)
        {
            String res = "";
            try
            {
                // Names the pool thread so log entries and thread dumps show which task was
                // running on it.
                Thread.currentThread().setName("CleanTECWS.Async_Asociar_TagSitioTipoServicio.");
                if (mis_params == null) return ""; // Es obligatorio
                if (mis_params.length < 3) return ""; // Es obligatorio
                _idTag = mis_params[0];
                _idSitio = Integer.valueOf(mis_params[1]);
                _tipoServicio = Integer.valueOf(mis_params[2]);
                res = ws_Asociar_TagSitioTipoServicio(_idTag, _idSitio, _tipoServicio);
            }
            catch (Exception ex)
            {
                _error_ws = true;
                _app.Log().LogError("Error Async_Asociar_TagSitioTipoServicio.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Runs on the main thread with the string from doInBackground. Only the exact reply "1"
         * counts as success and calls CodigoAsociadoTrasmitido with the kept tag and site. Any
         * other reply is ignored. An exception from the callback is logged, so it does not reach
         * the UI thread.
         */
        @Override
        protected void onPostExecute(String resultado)
        {
            if (_error_ws) return;
            if (resultado.equals("")) return;

            try
            {
                if (resultado.equals("1"))
                {
                    _app.envWs().CodigoAsociadoTrasmitido(_idTag, _idSitio);
                }
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_Asociar_TagSitioTipoServicio.onPostExecute.", ex);
            }
        }
    }
    //endregion

    //region public class Async_GuardarFichajeEmpleado extends AsyncTask<ObjWsFichajeEmpleado, Void, ObjWsResult>
    public class Async_GuardarFichajeEmpleado extends AsyncTask<ObjWsFichajeEmpleado, Void, ObjWsResult>
    {
        /**
         * Kept so that onPostExecute, which runs after doInBackground, can pass this record's
         * IdFichaje along with the reply.
         */
        private ObjWsFichajeEmpleado _objFj = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsFichajeEmpleado... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarFichajeEmpleado.");
                // Only a null array is rejected here. An empty array makes mis_params[0] throw,
                // the catch logs it, res stays null and no message follows.
                if (mis_params == null) return null;

                _objFj = mis_params[0];
                res = ws_GuardarFichajeEmpleado(_objFj);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarGuardarFichajeEmpleado.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            // Null means the call failed or threw, so no message is shown for this clock-in
            // record.
            if (resultado == null) return;

            if (_objFj != null)
            {
                MensajeGuardarFichajeEmpleado(resultado, _objFj.IdFichaje);
            }
        }
    }

    //region public class Async_ActualizarPosicionTerminal extends AsyncTask<String, Void, ObjWsResult>
    public class Async_ActualizarPosicionTerminal extends AsyncTask<String, Void, ObjWsResult>
    {
        /**
         * -1 means no stored row is tied to this send. Only a positive id leads to the existence
         * check before the call and the DELETE after a success.
         */
        private int _idPosc = -1;

        /**
         * Parameters are latitude, longitude and a time in yyyy-MM-dd HH:mm:ss form, plus an
         * optional fourth item: the IdPosicion of a row in PDA_PosicionesGps. Fewer than three
         * items returns null. A bad number or time text throws, is logged, and also gives null.
         */
        @Override
        protected ObjWsResult doInBackground(String... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarPosicionTerminal.");
                if (mis_params == null) return null; // Es obligatorio
                if (mis_params.length < 3) return null; // Es obligatorio
                // A fixed locale stops the device's own locale from changing how the time text is
                // parsed.
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                Double lat = Double.parseDouble(mis_params[0]);
                Double lon = Double.parseDouble(mis_params[1]);
                Date fecha = df1.parse(mis_params[2]);
                if (mis_params.length > 3)
                {
                    _idPosc = Integer.valueOf(mis_params[3]);
                }

                if (_idPosc > 0)
                {
                    // The id goes straight into the SQL text. If the query returns null, the row
                    // is taken as gone and the send is skipped, so a position whose row was
                    // already removed is not sent again.
                    String sql = "SELECT IdPosicion FROM PDA_PosicionesGps WHERE IdPosicion = " + String.valueOf(_idPosc);
                    Integer iVal = _app.dbHelp().ExecuteScalar_Int(sql);
                    if (iVal == null) return null;
                }

                // With no fourth item, or an id of 0 or less, the position is sent without any
                // local check.
                res = ws_ActualizarPosicionTerminal(lat, lon, fecha);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_ActualizarPosicionTerminal.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            // El mismo error no se vuelve a mostrar antes de un minuto
            if (!resultado.Guardado)
            {
                // The same error number within 60060 ms of the last shown toast is dropped.
                // Example: error 7 is shown at 100000 ms. A repeat at 130000 gives 30000 < 60060
                // and returns. A repeat at 170000 gives 70000, so it is shown and the clock
                // restarts. A different error number is always shown at once.
                if (resultado.NumeroError==_lastErrNo)
                {
                    if ((SystemClock.elapsedRealtime() - _lastErr) < 60060L) return;
                }
                // These are updated only when a toast is shown, so the window runs from the last
                // shown toast, not from the last failure.
                _lastErrNo = resultado.NumeroError;
                _lastErr = SystemClock.elapsedRealtime();

                String msg = "Error ActualizarPosicionTermina WS [" + String.valueOf(resultado.NumeroError) + "]";
                _app.myToastShort(msg);
            }
            else
            {
                // After a successful save the stored row is deleted, so it is not sent again. If
                // the delete throws, the error is logged and the row stays in the table.
                if (_idPosc > 0)
                {
                    try
                    {
                        String sql = "DELETE FROM PDA_PosicionesGps WHERE IdPosicion = " + String.valueOf(_idPosc);
                        _app.dbHelp().ExecuteNonQuery(sql);
                    }
                    catch (Exception ex)
                    {
                        _app.Log().LogError("Error Async_ActualizarPosicionTerminal.onPostExecute.", ex);
                    }
                }
            }
        }
    }
    //endregion

    //region public class Async_GuardarTraspasoActivos extends AsyncTask<ObjWsTraspasoActivos, Void, ObjWsResult>
    public class Async_GuardarTraspasoActivos extends AsyncTask<ObjWsTraspasoActivos, Void, ObjWsResult>
    {
        /**
         * Holds the transfer header that was sent, so its IdTraspaso can go to
         * MensajeGuardarTraspasoActivos once the reply arrives.
         */
        private ObjWsTraspasoActivos _objTr = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTraspasoActivos... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTraspasoActivos.");
                if (mis_params == null) return null;

                _objTr = mis_params[0];
                res = ws_GuardarTraspasoActivos(_objTr);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTraspasoActivos.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objTr != null)
            {
                MensajeGuardarTraspasoActivos(resultado, _objTr.IdTraspaso);
            }
        }
    }
//endregion
    //region public class GuardarTraspasoActivosLineas extends AsyncTask<ParamsAsync_TraspasoLineas, Void, ObjWsResult>
    public class GuardarTraspasoActivosLineas extends AsyncTask<ParamsAsync_TraspasoLineas, Void, ObjWsResult>
    {
        private ParamsAsync_TraspasoLineas _objPrm = null;

        @Override
        protected ObjWsResult doInBackground(ParamsAsync_TraspasoLineas... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.GuardarTraspasoActivosLineas.");
                if (mis_params == null) return null;

                // Only the first element is used. A null element makes the field reads below
                // throw, which the catch logs, and the result stays null.
                _objPrm = mis_params[0];
                res = ws_GuardarTraspasoActivosLineas(_objPrm.Trasp_RowGuid, _objPrm.objLins);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivosLineas.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objPrm != null)
            {
                MensajeGuardarTraspasoActivosLineas(resultado, _objPrm.IdTraspaso);
            }
        }
    }
    //endregion

    //region public class Async_GuardarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    public class Async_GuardarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult>
    {
        /**
         * IdTarea and NumLinea of this product line are read after the reply and passed to
         * MensajeGuardarTareaProducto.
         */
        private ObjWsTareaProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaProducto... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaProducto.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_GuardarTareaProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaProducto.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objProd != null)
            {
                MensajeGuardarTareaProducto(resultado, _objProd.IdTarea, _objProd.NumLinea);
            }
        }
    }
    //endregion

    //region public class Async_GuardarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    public class Async_GuardarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult>
    {
        /**
         * Its IdTarea and NumLinea go to MensajeGuardarTareaCodigoAdicional with the reply, the
         * same way as for products.
         */
        private ObjWsTareaCodigoAdicional _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaCodigoAdicional... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaCodigoAdicional.");
                if (mis_params == null) return null;

                _objProd = mis_params[0];
                res = ws_GuardarTareaCodigoAdicional(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaCodigoAdicional.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objProd != null)
            {
                MensajeGuardarTareaCodigoAdicional(resultado, _objProd.IdTarea, _objProd.NumLinea);
            }
        }
    }
    //endregion

    //region public class Async_ActualizarParametroTerminal extends AsyncTask<String, Void, ObjWsResult>
    public class Async_ActualizarParametroTerminal extends AsyncTask<String, Void, ObjWsResult>
    {
        private String _clave = "";
        private String _valor = "";

        @Override
        protected ObjWsResult doInBackground(String... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarParametroTerminal.");
                // Needs a key and then a value. Fewer than two strings returns null without
                // calling the service.
                if (mis_params == null) return null; // Es obligatorio
                if (mis_params.length < 2) return null; // Es obligatorio
                _clave = mis_params[0];
                _valor = mis_params[1];

                res = ws_ActualizarParametroTerminal(_clave, _valor);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_ActualizarParametroTerminal.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            // A successful save gives no feedback. Failures use the same one-minute throttle and
            // the same shared state as the position task, so one error number is shown at most
            // once a minute across both tasks.
            if (!resultado.Guardado)
            {
                if (resultado.NumeroError==_lastErrNo)
                {
                    if ((SystemClock.elapsedRealtime() - _lastErr) < 60060L) return;
                }
                _lastErrNo = resultado.NumeroError;
                _lastErr = SystemClock.elapsedRealtime();

                String msg = "Error ActualizarParametroTerminal WS [" + String.valueOf(resultado.NumeroError) + "]";
                _app.myToastShort(msg);
            }
        }
    }
    //endregion

    //region public class Async_GuardarParteTrabajo extends AsyncTask<ObjWsParteTrabajo, Void, ObjWsResult>
    public class Async_GuardarParteTrabajo extends AsyncTask<ObjWsParteTrabajo, Void, ObjWsResult>
    {
        /**
         * Kept so its IdParte can go to MensajeGuardarParteTrabajo after the reply.
         */
        private ObjWsParteTrabajo _objPart = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajo... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajo.");
                if (mis_params == null) return null;

                _objPart = mis_params[0];
                res = ws_GuardarParteTrabajo(_objPart);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajo.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objPart != null)
            {
                MensajeGuardarParteTrabajo(resultado, _objPart.IdParte);
            }
        }
    }
    //endregion

    //region public class Async_GuardarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult>
    {
        /**
         * IdParte and NumeroLinea of this service line go to MensajeGuardarParteTrabajoServicio
         * with the reply.
         */
        private ObjWsParteTrabajoServicio _objServ = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoServicio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoServicio.");
                if (mis_params == null) return null;

                _objServ = mis_params[0];
                res = ws_GuardarParteTrabajoServicio(_objServ);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoServicio.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objServ != null)
            {
                MensajeGuardarParteTrabajoServicio(resultado, _objServ.IdParte, _objServ.NumeroLinea);
            }
        }
    }
    //endregion
    //region public class Async_GuardarParteTrabajoRespuesta extends AsyncTask<ObjWsParteTrabajoRespuesta, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoRespuesta extends AsyncTask<ObjWsParteTrabajoRespuesta, Void, ObjWsResult>
    {
        /**
         * Supplies part, line, exit flag, questionnaire code and question number to
         * MensajeGuardarParteTrabajoRespuesta once the reply arrives.
         */
        private ObjWsParteTrabajoRespuesta _objServ = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoRespuesta... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoRespuesta.");
                if (mis_params == null) return null;

                _objServ = mis_params[0];
                res = ws_GuardarParteTrabajoRespuesta(_objServ);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoRespuesta.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objServ != null)
            {
                // A TipoServicio of 0 or below, such as 0 or -1, marks the answer as having no
                // service type; 1 or more gives false.
                boolean esSinTipoServicio = (_objServ.TipoServicio <= 0);
                MensajeGuardarParteTrabajoRespuesta(resultado, _objServ.IdParte, _objServ.NumeroLinea, _objServ.EsSalida, _objServ.CodigoCuestionario, _objServ.NumeroPregunta, esSinTipoServicio);
            }
        }
    }
    //endregion
    //region public class Async_GuardarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    public class Async_GuardarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    {
        /**
         * IdParte and NumeroLinea of this absence record go to
         * MensajeGuardarParteTrabajoInasistencia with the reply.
         */
        private ObjWsParteTrabajoInasistencia _objIns = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoInasistencia... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoInasistencia.");
                if (mis_params == null) return null;

                _objIns = mis_params[0];
                res = ws_GuardarParteTrabajoInasistencia(_objIns);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteTrabajoInasistencia.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            if (resultado == null) return;

            if (_objIns != null)
            {
                MensajeGuardarParteTrabajoInasistencia(resultado, _objIns.IdParte, _objIns.NumeroLinea);
            }
        }
    }
    //endregion
    //region public class Async_BorrarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    public class Async_BorrarParteTrabajoInasistencia extends AsyncTask<ObjWsParteTrabajoInasistencia, Void, ObjWsResult>
    {
        /**
         * Used only for the background call; the reply is dropped below.
         */
        private ObjWsParteTrabajoInasistencia _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoInasistencia... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteTrabajoInasistencia.");
                if (mis_params == null) return null;

                _objFl = mis_params[0];
                res = ws_BorrarParteTrabajoInasistencia(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteTrabajoInasistencia.doInBackground.", ex);
            }
            return res;
        }

        /**
         * Empty, so the outcome of deleting an absence record is never reported.
         */
        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
        }
    }
    //endregion

    //region public class Async_GuardarSitio extends AsyncTask<ObjWsSitio, Void, ObjWsResult>
    public class Async_GuardarSitio extends AsyncTask<ObjWsSitio, Void, ObjWsResult>
    {
        /**
         * Kept so its CodigoInterno, not a numeric id, can go to MensajeGuardarSitio with the
         * reply.
         */
        private ObjWsSitio _objSit = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsSitio... mis_params)
        {
            ObjWsResult res = null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarSitio.");
                if (mis_params == null) return null;

                _objSit = mis_params[0];
                res = ws_GuardarSitio(_objSit);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarSitio.doInBackground.", ex);
            }
            return res;
        }

        @Override
        protected void onPostExecute(ObjWsResult resultado)
        {
            // Null means the save threw or returned nothing, so no message is shown for the site.
            if (resultado == null) return;

            if (_objSit != null)
            {
                MensajeGuardarSitio(resultado, _objSit.CodigoInterno);
            }
        }
    }

/*
 * Sends requests to the CleanTEC web service on background threads and hands each reply back on
 * the UI thread. Each inner AsyncTask unpacks its parameters in doInBackground and calls the
 * matching ws_ method. On any exception it logs the error and returns null. In onPostExecute it
 * passes a non-null reply to a Mensaje method or to the application object, and several tasks show
 * a toast when no reply arrived. The tasks are inner (non-static) classes, so they share the outer
 * _app and _url, and _app must be set before any task runs because even the exception handlers use
 * it. A separate task downloads the page at _url and turns the operation links it finds into
 * capability flags.
 */
	// #End Region

	// #Region "Async_X"

	// #Region "Async_GuardarTareaRecurso"
	public class Async_GuardarTareaRecurso extends AsyncTask<ObjWsTareaRecurso, Void, ObjWsResult> {

		/**
		 * Kept on the task so onPostExecute, on the UI thread, can report the task id and line
		 * number of the record that was sent.
		 */
		private ObjWsTareaRecurso _objRec = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaRecurso... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaRecurso.");
				// Only a null array is caught here; an empty varargs array makes params[0] throw,
				// and the catch below turns that into a logged null result.
				if (params == null) {
					return null;
				}
				_objRec = params[0];
				// Runs on the background thread; the call blocks until the service answers or
				// throws.
				result = ws_GuardarTareaRecurso(_objRec);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarTareaRecurso.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			// Both checks are needed: result is null after any failure, and _objRec stays null
			// when params was null.
			if ((result != null) && (_objRec != null)) {
				CleanTECWS.this.MensajeGuardarTareaRecurso(result, _objRec.IdTarea, _objRec.NumLinea);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarEmpleadoExterno"
	public class Async_GuardarEmpleadoExterno extends AsyncTask<ObjWsEmpleadoExterno, Void, ObjWsResult> {

		private ObjWsEmpleadoExterno _objEmpExt = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsEmpleadoExterno... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarEmpleadoExterno.");
				if (params == null) {
					return null;
				}
				_objEmpExt = params[0];
				result = ws_GuardarEmpleadoExterno(_objEmpExt);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarEmpleadoExterno.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objEmpExt != null)) {
				CleanTECWS.this.MensajeGuardarEmpleadoExterno(result, _objEmpExt.CodigoInterno);
			}
		}
	}
	// #End Region

	// #Region "Async_AsignarServicio"
	public class Async_AsignarServicio extends AsyncTask<String, Void, ObjWsResult> {

		/**
		 * Parsed values live in fields so onPostExecute can quote them; if parsing fails partway,
		 * the later fields keep their defaults, but no message is shown because result stays null.
		 */
		String _Serie = "";
		int _Numero = 0;
		int _NumServicio = 0;
		int _codTerminal = 0;

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_AsignarServicio.");
				if (params == null) {
					return null;
				}
				// Expects serie, numero, service number and terminal code in that order; with
				// fewer than four values nothing is sent and nothing is shown.
				if (params.length < 4) {
					return null;
				}
				_Serie = params[0];
				// A non-numeric string throws NumberFormatException, which is caught below, so
				// nothing is sent. Example: {"A","12","3","7"} gives serie A, numero 12, service
				// 3, terminal 7.
				_Numero = Integer.valueOf(params[1]);
				_NumServicio = Integer.valueOf(params[2]);
				_codTerminal = Integer.valueOf(params[3]);
				result = ws_AsignarServicio(_Serie, _Numero, _NumServicio, _codTerminal);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_AsignarServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				// The terminal code is sent to the service but not passed to the message.
				MensajeAsignarServicio(result, _Serie, _Numero, _NumServicio);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarEmpleadoHuella"
	public class Async_GuardarEmpleadoHuella extends AsyncTask<ObjWsEmpleadoHuella, Void, ObjWsResult> {

		private ObjWsEmpleadoHuella _objEmpH = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsEmpleadoHuella... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarEmpleadoHuella.");
				if (params == null) {
					return null;
				}
				_objEmpH = params[0];
				result = ws_GuardarEmpleadoHuella(_objEmpH);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarEmpleadoHuella.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objEmpH != null)) {
				// Passes CodigoEmpleado and NumeroHuella so the message can name the record that
				// was saved.
				CleanTECWS.this.MensajeGuardarEmpleadoHuella(
						result, _objEmpH.CodigoEmpleado, _objEmpH.NumeroHuella);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarSeguimientoIncidencia"
	public class Async_GuardarSeguimientoIncidencia extends AsyncTask<ObjWsSegIncidencia, Void, ObjWsResult> {

		private ObjWsSegIncidencia _objIncd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsSegIncidencia... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarSeguimientoIncidencia.");
				if (params == null) {
					return null;
				}
				_objIncd = params[0];
				result = ws_GuardarSeguimientoIncidencia(_objIncd);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarSeguimientoIncidencia.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objIncd != null)) {
				// The message is keyed by the Serie and Numero of the incident follow-up that was
				// sent.
				CleanTECWS.this.Mensaje_GuardarSeguimientoIncidencia(result, _objIncd.Serie, _objIncd.Numero);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarRevFichaje"
	public class Async_GuardarRevFichaje extends AsyncTask<ObjWsRevFichaje, Void, ObjWsResult> {

		private ObjWsRevFichaje _objReg = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsRevFichaje... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarRevFichaje.");
				if (params == null) {
					return null;
				}
				_objReg = params[0];
				result = ws_GuardarRevFichaje(_objReg);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarRevFichaje.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objReg != null)) {
				// PSerie, PNumero and NumeroLinea identify the checked line in the message.
				CleanTECWS.this.Mensaje_GuardarRevFichaje(
						result, _objReg.PSerie, _objReg.PNumero, _objReg.NumeroLinea);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarRevFichajeRespuesta"
	public class Async_GuardarRevFichajeRespuesta extends AsyncTask<ObjWsRevFichajeRespuesta, Void, ObjWsResult> {

		private ObjWsRevFichajeRespuesta _objReg = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsRevFichajeRespuesta... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarRevFichajeRespuesta.");
				if (params == null) {
					return null;
				}
				_objReg = params[0];
				result = ws_GuardarRevFichajeRespuesta(_objReg);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarRevFichajeRespuesta.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objReg != null)) {
				// Adds NumeroPregunta to the key, because one line can carry several answers.
				CleanTECWS.this.Mensaje_GuardarRevFichajeRespuesta(
						result, _objReg.PSerie, _objReg.PNumero, _objReg.NumeroLinea, _objReg.NumeroPregunta);
			}
		}
	}
	// #End Region

	// #Region "Async_EmparejarImei"
	public class Async_EmparejarImei extends AsyncTask<String, Void, ObjWsResult> {

		/**
		 * Each field keeps its default when its parameter is missing, so callers may pass one to
		 * four strings.
		 */
		String _codEmparj = "";
		String _emailEmparj = "";
		int _codEmpleado = 0;
		String _codAlfEmpleado = "";

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_EmparejarImei.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_codEmparj = params[0];
				// Example: {"ABC"} sends "ABC", "", 0, "". {"ABC","m","","E1"} sends employee code
				// 0, because the empty third value is skipped, and "E1" as the alphanumeric code.
				if (params.length >= 2) {
					_emailEmparj = params[1];
				}
				// A null or empty third value keeps 0 so parseInt is never called on it; a
				// non-numeric value still throws, which ends in a logged null result and the
				// no-reply toast.
				if ((params.length >= 3) && ((params[2] != null) && !params[2].equals(""))) {
					_codEmpleado = Integer.parseInt(params[2]);
				}
				if ((params.length >= 4) && (params[3] != null)) {
					_codAlfEmpleado = params[3];
				}
				result = ws_EmparejarImei(_codEmparj, _emailEmparj, _codEmpleado, _codAlfEmpleado);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_EmparejarImei.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				Mensaje_EmparejarImei(result);
			} else {
				_app.myToast("Error EmparejarImei. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_DesEmparejarImei"
	public class Async_DesEmparejarImei extends AsyncTask<String, Void, ObjWsResult> {

		String _codEmparj = "";

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_DesEmparejarImei.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_codEmparj = params[0];
				result = ws_DesEmparejarImei(_codEmparj);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_DesEmparejarImei.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				Mensaje_DesEmparejarImei(result);
			} else {
				_app.myToast("Error DesEmparejarImei. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_MarcarServicioDatosCompletos"
	private class Async_MarcarServicioDatosCompletos extends AsyncTask<String, Void, Boolean> {

		String _rowIdSvc = "";

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_MarcarServicioDatosCompletos.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_rowIdSvc = params[0];
				result = ws_MarcarServicioDatosCompletos(_rowIdSvc);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_MarcarServicioDatosCompletos.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Null means no reply or a failure and shows a toast. False is a reply that did not
			// confirm. Only true calls ServicioCompletadoTransmitido with the row id.
			if (result != null) {
				if (result) {
					_app.envWs().ServicioCompletadoTransmitido(_rowIdSvc);
				}
			} else {
				_app.myToast("Error MarcarServicioDatosCompletos. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_RegitroLogServicio"
	private class Async_RegitroLogServicio extends AsyncTask<rowTable, Void, Boolean> {

		int _Id = 0;
		String _rowIdSvc = "";
		/**
		 * Placeholder date that is replaced once the row's FechaHora has been parsed.
		 */
		Date _fechaHora = new FechaVacia().getDate();
		/**
		 * The row is never read for this value, so every call sends 0.
		 */
		int _tipoLog = 0;

		@Override
		protected Boolean doInBackground(rowTable... params) {
			Boolean result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_RegitroLogServicio.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				rowTable row = params[0];
				// A local instance with a fixed pattern; FechaHora text in any other shape throws
				// ParseException, which is caught below, so nothing is sent and onPostExecute
				// shows the toast.
				SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
				// The local Id is kept so onPostExecute can mark this exact log row once the
				// service confirms it.
				_Id = row.getInt("Id");
				_rowIdSvc = row.getString("rowguid");
				_fechaHora = fecha.parse(row.getString("FechaHora"));
				// The parsed local time goes through the application's conversion before it is
				// sent.
				_fechaHora = _app.ConvertHoraWS(_fechaHora);
				result = ws_RegitroLogServicio(_rowIdSvc, _fechaHora, _tipoLog);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_RegitroLogServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				if (result) {
					// Only a true reply marks the local log row _Id as saved; false leaves it
					// untouched with no message.
					_app.envWs().LogServicioGuardadoWs(_Id);
				}
			} else {
				_app.myToast("Error Async_RegitroLogServicio. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #End Region

	// #Region "Comprobacion de WebServices"

	// #Region "tarea_ComprobarMetodosWebService"
	private class tarea_ComprobarMetodosWebService extends AsyncTask<Void, Void, String> {

		private String _url_xml = "";

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			HttpURLConnection conn = null;
			try {
				// Without connectivity the task returns empty text, which onPostExecute ignores,
				// leaving the flags and _erroCheckMet unchanged.
				if (!_app.CheckInternet()) {
					return "";
				}

				Thread.currentThread().setName("CleanTECApp.tarea_ComprobarMetodosWebService.");
				// Takes _url as it is when the task runs.
				_url_xml = _url;
				URL url = new URL(_url_xml);
				conn = (HttpURLConnection) url.openConnection();
				// Only status 200 reads a body; any other status returns empty text without
				// setting the error flag.
				if (conn.getResponseCode() == 200) {
					InputStream input = new BufferedInputStream(conn.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(input));
					String inputLine = "";
					// Lines are joined with no separator, so the searches below run on one long
					// string.
					while ((inputLine = reader.readLine()) != null) {
						result += inputLine;
					}
					// Only the stream is closed here; the connection itself is released in
					// finally.
					input.close();
				}
			} catch (SSLHandshakeException e) {
				_erroCheckMet = true;
			} catch (Exception ex) {
				_erroCheckMet = true;
				_app.Log().LogError("Error tarea_ComprobarMetodosWebService.doInBackground.", ex);
			} finally {
				// conn is still null when building the URL or opening the connection failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Runs on the UI thread; null or empty text leaves every flag as it was.
				if ((result != null) && !result.equals("")) {
					// Each check is independent and looks for a link to the named operation
					// anywhere in the page text, so any mix of flags can be set.
					if (result.indexOf("RegistrarServicio.asmx?op=GuardarFichero5") > 0) {
						_guardFich5 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=GuardarFichero4") > 0) {
						_guardFich4 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei2") > 0) {
						_emprImei2 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei3") > 0) {
						_emprImei3 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei4") > 0) {
						_emprImei4 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=ObtenerCodigoSeguimientoServicio") > 0) {
						_obtnCodSeg = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=RegitroLogServicio") > 0) {
						_regLogSvc = true;
					}
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error tarea_ComprobarMetodosWebService.onPostExecute.", ex);
			}
		}
	}
	// #End Region

	// #End Region

	// #Region "Func_X_Hilo"

	// #Region "ws_DescargrFicherosServicio"
	private class Async_DescargrFicherosServicio extends AsyncTask<String, Void, SoapObject> {

		/**
		 * Row id of the service whose files are requested; kept on the task between the two
		 * phases.
		 */
		String _rowIdSvc = "";

		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_DescargrFicherosServicio.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_rowIdSvc = params[0];
				result = ws_DescargrFicherosServicio(_rowIdSvc);
			} catch (Exception ex) {
				_app.Log().LogError("Error ws_DescargrFicherosServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// There are three outcomes. No reply shows a toast and sets the download count to -2.
			// A reply with no table as its first property (none, null or a plain value) sets the
			// count to 0. Otherwise the first property is handed to a table update.
			if (result != null) {
				if (result.getPropertyCount() > 0 && result.getProperty(0) instanceof SoapObject) {
					SoapObject soapResult = (SoapObject) result.getProperty(0);
					TablasCache.ParamsActualizarTabla tabla = _app.dtCache().new ParamsActualizarTabla();
					tabla.soapParams = soapResult;
					tabla.nombreTabla = "descarga_servicios_ficheros";
					tabla.tablaUnica = true;
					// The table update runs on its own thread, off the UI thread. It gets the same
					// table name and the same true value as the tabla fields set above.
					Thread t = new Thread(new ActualizarTablaThread(
							_app, soapResult, "descarga_servicios_ficheros", true));
					t.start();
				} else {
					_app.SetCuentaFicherosDescarga(0);
				}
			} else {
				_app.myToast("Error DescargrFicherosServicio. Sin Respuesta.");
				_app.SetCuentaFicherosDescarga(-2);
			}
		}
	}

/*
 * Sends each kind of service record to the web service off the main thread, one AsyncTask subclass
 * per call. Each task's doInBackground names its worker thread, takes the first argument, keeps it
 * in a field and hands it to the matching ws_ method of the enclosing CleanTECWS. Then
 * onPostExecute runs on the UI thread with that result; Guardar tasks pass it, with keys read from
 * the kept record, to the matching Mensaje method, and most Borrar tasks ignore it. The two Marcar
 * tasks take a row id string, get a Boolean back, and on true notify _app.envWs(), or show a toast
 * when no answer came. All tasks are inner classes, so they must be created from a CleanTECWS
 * instance and share its _app field.
 */
/// <summary> Clase CleanTECWS.
///  Contiene las llamadas a los Web Services

    /// <summary>
    /// Async_GuardarParteServicio .RunWorkerAsync(_objParteServicio)
    /// </summary>
    public class Async_GuardarParteServicio extends AsyncTask<ObjWsParteServicio, Void, ObjWsResult> {

        /**
         * Holds the record taken in doInBackground so onPostExecute, which receives only the ws
         * result, can still read its IdParteServicio; it stays null when the argument array was
         * null, and that suppresses the report.
         */
        private ObjWsParteServicio _objParteServicio = null;

        /**
         * Runs on the AsyncTask worker thread; the thread name set first makes log lines and
         * thread dumps show which upload was running.
         */
        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicio... objWsParteServicio) {
            // Stays null when the argument array is null or the web call throws, and a null result
            // makes onPostExecute do nothing, so such failures reach only the log.
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicio.");
                // Si no hay partes
                if (objWsParteServicio == null) return null;

                // Invocar al WS
                _objParteServicio = objWsParteServicio[0];
                // Only the first element is sent and any further arguments to execute are ignored;
                // since an AsyncTask instance can run only once, each record needs its own task
                // instance.
                objWsResult = ws_GuardarParteServicio(_objParteServicio);
            }
            catch (Exception ex)
            {
                // Any exception from the web call is logged and swallowed, so the task completes
                // normally with a null result instead of crashing the worker thread.
                _app.Log().LogError("Error Async_GuardarParteServicio.doInBackground.", ex);
            }
            // The returned value is what AsyncTask delivers to onPostExecute on the UI thread.
            return objWsResult;
        }
        /**
         * Both the result and the kept record must be non-null before MensajeGuardarParteServicio
         * is called with the part id; the field written on the worker thread is visible here
         * because AsyncTask orders its callbacks.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objParteServicio != null)
                MensajeGuardarParteServicio(result, _objParteServicio.IdParteServicio);
        }
    }
        /**
         * Takes a row id string instead of a record and yields a three-way Boolean: true when the
         * ws call returns true, false when it returns false, null when the input was missing or
         * the call threw.
         */
        private class Async_MarcarParteServicioDatosCompletos extends AsyncTask<String, Void, Boolean> {

            /**
             * Row id of the current run, set in doInBackground and read in onPostExecute; it
             * starts empty, so it is never null there even when no id was given.
             */
            String _rowIdSvc ="";

            @Override
            protected Boolean doInBackground(String... rowIds) {

                // Left null on every early return and on exception, which onPostExecute treats as
                // no answer.
                Boolean res = null;
                try {
                    // Establecer Thread.currentThread().setName
                    Thread.currentThread().setName("CleanTECWS.Async_MarcarParteServicioDatosCompletos.");

                    // Si no hay Lineas
                    if (rowIds == null) return null;
                    // Unlike the record tasks, an empty array is also screened, so rowIds[0] below
                    // always exists.
                    if (rowIds.length < 1) return null;

                    // Invocar al WS
                    _rowIdSvc = rowIds[0];
                    // The whole outcome is the Boolean from ws_MarcarParteServicioDatosCompletos;
                    // there is no ObjWsResult and no Mensaje call for this task.
                    res = ws_MarcarParteServicioDatosCompletos(_rowIdSvc);
                }
                catch (Exception ex)
                {
                    _app.Log().LogError("Error Async_MarcarParteServicioDatosCompletos.doInBackground.", ex);
                }
                return res;
            }
            /**
             * Runs on the UI thread, so calls into envWs and the toast happen there.
             */
            @Override
            protected void onPostExecute(Boolean res) {

                // Procesar
                if( res != null  ) {
                    // Only an explicit true triggers ParteServicioCompletadoTransmitido with the
                    // kept row id; false takes no action and shows no toast.
                    if (res)
                        // Si se ha guardado en el servidor
                        _app.envWs().ParteServicioCompletadoTransmitido(_rowIdSvc);
                }
                else {
                    // Null covers a null or empty argument as well as an exception in the web
                    // call, so this toast also appears when nothing was sent at all.
                    _app.myToast("Error MarcarParteServicioDatosCompletos. Sin Respuesta.");
                }
            }
        }
    /// <summary>
    /// Async_GuardarParteServicioIncidencia .RunWorkerAsync(_objInc)
    /// </summary>
    public class Async_GuardarParteServicioIncidencia extends AsyncTask<ObjWsParteServicioIncidencia, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can read the incident's keys after the call; null when no argument
         * array was given.
         */
        private ObjWsParteServicioIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioIncidencia... objWsParteServicioIncidencia) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioIncidencia.");
                // Si no hay incidencias
                if (objWsParteServicioIncidencia == null) return null;

                // Invocar al WS
                _objInc = objWsParteServicioIncidencia[0];
                // Only the first incident is sent, as in the other record tasks.
                objWsResult = ws_GuardarParteServicioIncidencia(_objInc);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioIncidencia.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The report needs five keys from the kept record: IdParteServicio, TipoServicio,
         * TipoIncidencia, NumIncidencia and GrupoTiposIncidencias, all read from _objInc rather
         * than from the result.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objInc != null)
                MensajeGuardarParteServicioIncidencia(result,_objInc.IdParteServicio,_objInc.TipoServicio,
                        _objInc.TipoIncidencia,_objInc.NumIncidencia, _objInc.GrupoTiposIncidencias);
        }
    }

    /// <summary>
    /// Async_GuardarParteServicioFichero .RunWorkerAsync(_objFl)
    /// </summary>
    public class Async_GuardarParteServicioFichero extends AsyncTask<ObjWsParteServicioFichero, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can pass the part id and file number to the report.
         */
        private ObjWsParteServicioFichero _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioFichero... objWsParteServicioFichero) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioFichero.");
                // Si no hay ficheros
                if (objWsParteServicioFichero == null) return null;

                // Invocar al WS
                _objFl = objWsParteServicioFichero[0];
                // The first file in the array is the only one sent.
                objWsResult = ws_GuardarParteServicioFichero(_objFl);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioFichero.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * MensajeGuardarParteServicioFichero is keyed by IdParteServicio plus NumeroFichero, so
         * two files of one part are told apart by their number.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objFl != null)
                MensajeGuardarParteServicioFichero(result,_objFl.IdParteServicio,_objFl.NumeroFichero);
        }
    }
    /// <summary>
    /// Async_GuardarParteServicioProducto .RunWorkerAsync(_objProd)
    /// </summary>
    public class Async_GuardarParteServicioProducto extends AsyncTask<ObjWsParteServicioProducto, Void, ObjWsResult> {

        /**
         * Kept so the product line's part id and NumLinea are available after the call.
         */
        private ObjWsParteServicioProducto _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProducto... objWsProducto) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioProducto.");
                // Si no hay productos
                if (objWsProducto == null) return null;

                // Invocar al WS
                _objProd = objWsProducto[0];
                // Only objWsProducto[0] is sent; a null array returns early and leaves this field
                // null.
                objWsResult = ws_GuardarParteServicioProducto(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioProducto.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The product report is keyed by IdParteServicio and NumLinea taken from the kept record.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProd != null)
                MensajeGuardarParteServicioProducto(result,_objProd.IdParteServicio,_objProd.NumLinea);
        }
    }
    /// <summary>
    /// Async_GuardarParteServicioProductoLoteNumeroSerie .RunWorkerAsync(_objProdLoteNumeroSerie)
    /// </summary>
    public class Async_GuardarParteServicioProductoLoteNumeroSerie extends AsyncTask<ObjWsParteServicioProductoLoteNumeroSerie, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can read the three keys the lot or serial report needs.
         */
        private ObjWsParteServicioProductoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProductoLoteNumeroSerie... objWsProductoLoteNumeroSerie) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioProductoLoteNumeroSerie.");
                // Si no hay lotes / numeros de serie
                if (objWsProductoLoteNumeroSerie == null) return null;

                // Invocar al WS
                _objProdLoteNumeroSerie = objWsProductoLoteNumeroSerie[0];
                // One lot or serial entry per task run; extra array elements are ignored.
                objWsResult = ws_GuardarParteServicioProductoLoteNumeroSerie(_objProdLoteNumeroSerie);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioProductoLoteNumeroSerie.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Reported with three keys, IdParteServicio, NumLinea and Id, so one product line can
         * carry several entries told apart by Id.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProdLoteNumeroSerie != null)
                MensajeGuardarParteServicioProductoLoteNumeroSerie(result,_objProdLoteNumeroSerie.IdParteServicio,
                        _objProdLoteNumeroSerie.NumLinea, _objProdLoteNumeroSerie.Id);

        }
    }
    /// <summary>
    /// Async_BorrarParteServicioProductoLoteNumeroSerie .RunWorkerAsync(_objProdLoteNumeroSerie)
    /// </summary>
    public class Async_BorrarParteServicioProductoLoteNumeroSerie extends AsyncTask<ObjWsParteServicioProductoLoteNumeroSerie, Void, ObjWsResult> {

        /**
         * Set for the call only; no later callback reads it.
         */
        private ObjWsParteServicioProductoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProductoLoteNumeroSerie... objWsProductoLoteNumeroSerie) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioProductoLoteNumeroSerie.");
                // Si no hay lotes / numeros de serie
                if (objWsProductoLoteNumeroSerie == null) return null;

                // Invocar al WS
                _objProdLoteNumeroSerie = objWsProductoLoteNumeroSerie[0];
                // Same record type as the save task, handed to
                // ws_BorrarParteServicioProductoLoteNumeroSerie.
                objWsResult = ws_BorrarParteServicioProductoLoteNumeroSerie(_objProdLoteNumeroSerie);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteServicioProductoLoteNumeroSerie.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: nothing is reported for this delete.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

        }
    }

    /// <summary>
    /// Async_GuardarParteServicioPausa .RunWorkerAsync(pausa)
    /// </summary>
    public class Async_GuardarParteServicioPausa extends AsyncTask<ObjWsParteServicioPausa, Void, ObjWsResult> {

        /**
         * Despite the _objProd name, this holds the ObjWsParteServicioPausa being sent.
         */
        private ObjWsParteServicioPausa _objProd = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioPausa... objWsPausa) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteServicioPausa.");
                // Si no hay pausas
                if (objWsPausa == null) return null;

                // Invocar al WS
                _objProd = objWsPausa[0];
                // Only the first pause is sent; a null array ends the task with a null result.
                objWsResult = ws_GuardarParteServicioPausa(_objProd);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarParteServicioPausa.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The pause report is keyed by IdParteServicio and NumLinea of the kept pause.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objProd != null)
                MensajeGuardarParteServicioPausa(result,_objProd.IdParteServicio,_objProd.NumLinea);
        }
    }
    /// <summary>
    /// Async_GuardarTareaParteServicio .RunWorkerAsync(tarea)
    /// </summary>
    public class Async_GuardarTareaParteServicio extends AsyncTask<ObjWsTarea, Void, ObjWsResult> {

        /**
         * Kept so onPostExecute can pass the task's IdTarea to the report.
         */
        private ObjWsTarea _objTar = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTarea... objWsTarea) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaParteServicio.");
                // Si no hay tareas
                if (objWsTarea == null) return null;

                // Invocar al WS
                _objTar = objWsTarea[0];
                // Only objWsTarea[0] is sent to ws_GuardarTareaParteServicio.
                objWsResult = ws_GuardarTareaParteServicio(_objTar);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarTareaParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Unlike most reports here, this one is keyed by a single id, IdTarea.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objTar != null)
                MensajeGuardarTareaParteServicio(result,_objTar.IdTarea);
        }
    }
    /// <summary>
    /// Async_BorrarTareaParteServicio .RunWorkerAsync(tarea)
    /// </summary>
    public class Async_BorrarTareaParteServicio  extends AsyncTask<ObjTarea, Void, ObjWsResult> {

        /**
         * Takes an ObjTarea rather than an ObjWsTarea and is reported by that object's idInterno
         * field.
         */
        private ObjTarea _objSvc = null;

        @Override
        protected ObjWsResult doInBackground(ObjTarea... objTarea) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaParteServicio.");
                // Si no hay tareas
                if (objTarea == null) return null;

                // Invocar al WS
                _objSvc = objTarea[0];
                // The ObjTarea is passed straight to ws_BorrarTareaParteServicio.
                objWsResult = ws_BorrarTareaParteServicio(_objSvc);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarTareaParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Unlike the other Borrar tasks, this delete reports its result, through
         * MensajeBorrarTareaParteServicio with idInterno, when both result and record are
         * non-null.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objSvc != null)
                MensajeBorrarTareaParteServicio(result,_objSvc.idInterno);
        }
    }

    /// <summary>
    /// Async_GuardarAlmacenTraspaso .RunWorkerAsync(_objAlmacenTraspaso)
    /// </summary>
    public class Async_GuardarAlmacenTraspaso extends AsyncTask<ObjWsAlmacenTraspaso, Void, ObjWsResult> {

        /**
         * Kept so the transfer's Id can be passed to the report after the call.
         */
        private ObjWsAlmacenTraspaso _objAlmacenTraspaso = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspaso... objWsAlmacenTrapaso) {
            // Named result here, but it plays the same role as objWsResult in the other tasks:
            // null on missing input or exception.
            ObjWsResult result = null;
            try {
                // Establecer Thread.currentThread name
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspaso.");
                // Si no hay objetos
                if (objWsAlmacenTrapaso == null) return null;

                // Invocar al WS
                _objAlmacenTraspaso = objWsAlmacenTrapaso[0];
                // Only the first transfer in the array is sent.
                result = ws_GuardarAlmacenTraspaso(_objAlmacenTraspaso);
            }
            catch (Exception ex) {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspaso.doInBackground.", ex);
            }
            return result;
            }
        /**
         * Reports through MensajeGuardarAlmacenTraspaso with the transfer Id when both result and
         * record are non-null.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objAlmacenTraspaso != null)
                MensajeGuardarAlmacenTraspaso(result,_objAlmacenTraspaso.Id);
        }
    }
    /**
     * Mirrors Async_MarcarParteServicioDatosCompletos for transfers: a row id in, a three-way
     * Boolean out, with envWs notified only on true.
     */
    private class Async_MarcarAlmacenTraspasoDatosCompletos extends AsyncTask<String, Void, Boolean> {

        /**
         * Row id of this run; starts empty so onPostExecute never reads null.
         */
        String _rowIdT ="";

        @Override
        protected Boolean doInBackground(String... rowIds) {

            Boolean res = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_MarcarAlmacenTraspasoDatosCompletos.");

                // Si no hay Lineas
                if (rowIds == null) return null;
                // An empty array is screened too, so rowIds[0] below always exists.
                if (rowIds.length < 1) return null;

                // Invocar al WS
                _rowIdT = rowIds[0];
                // The Boolean from ws_MarcarAlmacenTraspasoDatosCompletos is the whole outcome of
                // this task.
                res = ws_MarcarAlmacenTraspasoDatosCompletos(_rowIdT);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_MarcarAlmacenTraspasoDatosCompletos.doInBackground.", ex);
            }
            return res;
        }
        @Override
        protected void onPostExecute(Boolean res) {

            // Procesar
            if( res != null  ) {
                // Only true triggers AlmacenTraspasoCompletadoTransmitido; false ends silently.
                if (res)
                    // Si se ha guardado en el servidor
                    _app.envWs().AlmacenTraspasoCompletadoTransmitido(_rowIdT);
            }
            else {
                // Shown for a null or empty argument and for an exception alike, since both leave
                // res null.
                _app.myToast("Error MarcarAlmacenTraspasoDatosCompletos. Sin Respuesta.");
            }
        }
     }
    /// <summary>
    /// Async_GuardarAlmacenTraspasoParteServicio .RunWorkerAsync(_objPS)
    /// </summary>
    public class Async_GuardarAlmacenTraspasoParteServicio extends AsyncTask<ObjWsAlmacenTraspasoParteServicio, Void, ObjWsResult> {

        /**
         * Kept so Id, Serie and Numero are available to the report.
         */
        private ObjWsAlmacenTraspasoParteServicio _objPS = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoParteServicio... objWsAlmacenTraspasoParteServicio) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoParteServicio.");
                // Si no hay partes
                if (objWsAlmacenTraspasoParteServicio == null) return null;

                // Invocar al WS
                _objPS = objWsAlmacenTraspasoParteServicio[0];
                // Only the first element is sent to ws_GuardarAlmacenTraspasoParteServicio.
                objWsResult = ws_GuardarAlmacenTraspasoParteServicio(_objPS);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * The report is keyed by the transfer Id plus the part's Serie and Numero, all read from
         * the kept record.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objPS != null)
                MensajeGuardarAlmacenTraspasoParteServicio(result,_objPS.Id, _objPS.Serie, _objPS.Numero);

        }
    }
    /// <summary>
    /// Async_BorrarAlmacenTraspasoParteServicio .RunWorkerAsync(_objPS)
    /// </summary>
    public class Async_BorrarAlmacenTraspasoParteServicio extends AsyncTask<ObjWsAlmacenTraspasoParteServicio, Void, ObjWsResult> {

        /**
         * Set for the call only; the empty onPostExecute never reads it.
         */
        private ObjWsAlmacenTraspasoParteServicio _objPS = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoParteServicio... objWsAlmacenTraspasoParteServicio) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoParteServicio.");
                // Si no hay partes
                if (objWsAlmacenTraspasoParteServicio == null) return null;

                // Invocar al WS
                _objPS = objWsAlmacenTraspasoParteServicio[0];
                // The same record type as the save task goes to
                // ws_BorrarAlmacenTraspasoParteServicio.
                objWsResult = ws_BorrarAlmacenTraspasoParteServicio(_objPS);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoParteServicio.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: this delete's result is discarded.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
           }
        }
    /// <summary>
    /// Async_GuardarAlmacenTraspasoMovimiento .RunWorkerAsync(_objM)
    /// </summary>
    public class Async_GuardarAlmacenTraspasoMovimiento extends AsyncTask<ObjWsAlmacenTraspasoMovimiento, Void, ObjWsResult> {

        /**
         * Kept so the transfer Id and movement line number reach the report.
         */
        private ObjWsAlmacenTraspasoMovimiento _objM = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimiento... objWsAlmacenTraspasoMovimiento) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoMovimiento.");
                // Si no hay movimientos
                if (objWsAlmacenTraspasoMovimiento == null) return null;

                // Invocar al WS
                _objM = objWsAlmacenTraspasoMovimiento[0];
                // Only the first movement is sent; further elements are ignored.
                objWsResult = ws_GuardarAlmacenTraspasoMovimiento(_objM);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoMovimiento.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Reported by transfer Id and NumeroLineaMov, so movements of one transfer are told apart
         * by line number.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {

            // Procesar
            if( result != null && _objM != null)
                MensajeGuardarAlmacenTraspasoMovimiento(result,_objM.Id, _objM.NumeroLineaMov);

        }
    }
    /// <summary>
    /// Async_BorrarAlmacenTraspasoMovimiento .RunWorkerAsync(_objM)
    /// </summary>
    public class Async_BorrarAlmacenTraspasoMovimiento extends AsyncTask<ObjWsAlmacenTraspasoMovimiento, Void, ObjWsResult> {

        /**
         * Set for the call only; not read after the call.
         */
        private ObjWsAlmacenTraspasoMovimiento _objM = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimiento... objWsAlmacenTraspasoMovimiento) {
            ObjWsResult objWsResult = null;
            try {
                // Establecer Thread.currentThread().setName
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoMovimiento.");
                // Si no hay movimientos
                if (objWsAlmacenTraspasoMovimiento == null) return null;

                // Invocar al WS
                _objM = objWsAlmacenTraspasoMovimiento[0];
                // Handed to ws_BorrarAlmacenTraspasoMovimiento with the same record type the save
                // task sends.
                objWsResult = ws_BorrarAlmacenTraspasoMovimiento(_objM);
            }
            catch (Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoMovimiento.doInBackground.", ex);
            }
            return objWsResult;
        }
        /**
         * Empty: no report follows a movement delete, and failures show only in the log.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
            }
        }

/*
 * Runs the app's web-service calls (the ws_ methods of this class) off the UI thread. It uses
 * AsyncTask subclasses, which call one ws_ method in doInBackground and pass the result to a
 * matching Mensaje handler in onPostExecute, and Runnable classes meant to run on plain threads.
 * Each AsyncTask copies its input into a field during doInBackground so that onPostExecute can
 * still read it afterwards. A null result or a missing input skips the handler. The shared state
 * is mContext, used for broadcasts, and _app, used for logging, the local database, toasts and
 * token storage. Getting a token is a chain: a seed worker stores the seed in _app and then calls
 * ObtenerToken.
 */

    /**
     * Sends one lot or serial-number record of a warehouse transfer movement and reports the
     * outcome through MensajeAlmacenTraspasoMovimientoLoteNumeroSerie.
     */
    public class Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie extends AsyncTask<ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie, Void, ObjWsResult> {
        private ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie... p) {
            ObjWsResult objResul = null;

            try {
                // AsyncTask reuses its pool threads, so this name stays on the worker thread until
                // the next task renames it; it tells log entries and thread dumps which task ran.
                Thread.currentThread().setName("CleanTECWS.Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.");
                // When there is no argument array, the task returns null before any call is made,
                // so onPostExecute does nothing.
                if (p == null)
                    return null;

                // Stored before the call so that onPostExecute can pass the transfer id, the
                // movement line number and the record id to the handler.
                _objProdLoteNumeroSerie = p[0];
                objResul = ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(p[0]);
            } catch (Exception e) {
                // After an exception objResul stays null, so no result handler runs; the failure
                // only appears in the log.
                _app.Log().LogError("Error Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // Both values are needed: a null result means the call failed, and a null record means
            // doInBackground returned early.
            if (objResul != null && _objProdLoteNumeroSerie != null)
                MensajeAlmacenTraspasoMovimientoLoteNumeroSerie(objResul, _objProdLoteNumeroSerie.IdInternoTraspaso, _objProdLoteNumeroSerie.NumeroLineaMov, _objProdLoteNumeroSerie.Id);
        }
    }

    /**
     * Sends a delete for one lot or serial-number record; onPostExecute is empty, so the result is
     * dropped and only exceptions leave a trace, in the log.
     */
    public class Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie extends AsyncTask<ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie, Void, ObjWsResult> {
        private ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie _objProdLoteNumeroSerie = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.");
                if (p == null)
                    return null;

                _objProdLoteNumeroSerie = p[0];
                objResul = ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
        }
    }

    /**
     * Sends one service state change. Only after the server confirms it is the matching local row
     * marked as transferred.
     */
    public class Async_ActualizarEstadoServicio extends AsyncTask<ParamActEstdServc, Void, Boolean> {

        private ParamActEstdServc _params;
        private boolean _error_ws = false;

        @Override
        protected Boolean doInBackground(ParamActEstdServc... p) {
            boolean bResul = false;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_ActualizarEstadoServicio.");
                // A null or empty argument array returns false, which onPostExecute treats like a
                // rejected update.
                if (p == null || p.length <= 0)
                    return false;

                // Kept in a field because onPostExecute needs IdLin to find the local row.
                _params = p[0];
                bResul = ws_ActualizarEstadoServicio(p[0]);

            }
            catch (Exception e){
                _error_ws = true;
                _app.Log().LogError("Error Async_ActualizarEstadoServicio.doInBackground.", e);
            }
            return bResul;
        }

        @Override
        protected void onPostExecute(Boolean bResul) {
            try {
                // On false, or after an exception in doInBackground, the row keeps its current
                // Traspasado value.
                if (bResul){
                    // IdLin is an int, so the text added to the query is only digits; for example
                    // IdLin 42 gives WHERE Id = 42.
                    String strSql = " UPDATE PDA_Tareas_CambioEstado SET Traspasado = 1" +
                                    " WHERE Id = " + String.valueOf(_params.IdLin);

                    _app.dbHelp().ExecuteNonQuery(strSql);

                    // Runs only after the UPDATE, so the pending-transfer refresh already sees
                    // this row as sent.
                    _app.envWs().ActualizarTransPendientes();
                }
            }
            catch (Exception e){
                _app.Log().LogError("Error Async_ActualizarEstadoServicio.onPostExecute.", e);
            }
        }
    }

    /**
     * Sends one Bluetooth beacon reading. On success, MensajeGuardarRegistroBeaconsBluetooth
     * receives the result and the reading's Id.
     */
    public class Async_GuardarRegistroBeaconsBluetooth extends AsyncTask<ObjWsRegistroBeaconsBluetooth, Void, ObjWsResult> {
        private ObjWsRegistroBeaconsBluetooth _objR = null;

        protected ObjWsResult doInBackground(ObjWsRegistroBeaconsBluetooth... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarRegistroBeaconsBluetooth.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarRegistroBeaconsBluetooth(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarRegistroBeaconsBluetooth.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // Only the record Id goes to the handler, not the whole reading.
            if (objResul !=  null && _objR != null)
                MensajeGuardarRegistroBeaconsBluetooth(objResul, _objR.Id);
        }
    }


    /**
     * Sends one site contact. Unlike the beacon task, it passes the whole contact object to
     * MensajeGuardarSitioContacto.
     */
    public class Async_GuardarSitioContacto extends AsyncTask<ObjWsSitioContacto, Void, ObjWsResult> {
        private ObjWsSitioContacto _objR = null;

        protected ObjWsResult doInBackground(ObjWsSitioContacto... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarSitioContacto.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarSitioContacto(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarSitioContacto.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objR != null)
                MensajeGuardarSitioContacto(objResul, _objR);
        }
    }

    /**
     * Uploads one file attached to a work report line and reports the result through
     * MensajeGuardarParteTrabajoFichero.
     */
    public class Async_GuardarParteTrabajoFichero extends AsyncTask<ObjWsParteTrabajoFichero, Void, ObjWsResult> {
        private ObjWsParteTrabajoFichero _objServ = null;

        protected ObjWsResult doInBackground(ObjWsParteTrabajoFichero... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarParteTrabajoFichero.");
                if (p == null)
                    return null;

                _objServ = p[0];
                objResul = ws_GuardarParteTrabajoFichero(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarParteTrabajoFichero.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objServ != null) {
                int TipoServ = _objServ.TipoServicio;
                // The file is identified by report id, line number, exit flag and file number;
                // this task always passes false as the last argument.
                MensajeGuardarParteTrabajoFichero(objResul, _objServ.IdParte, _objServ.NumeroLinea, _objServ.EsSalida, _objServ.NumeroFichero, false);
            }
        }
    }


    /**
     * Sends one task GPS or state record, identified afterwards by the service row id and the line
     * row id.
     */
    public class Async_GuardarTareaGpsEstado extends AsyncTask<ObjWsTareaGpsEstado, Void, ObjWsResult> {
        private ObjWsTareaGpsEstado _objGps = null;

        protected ObjWsResult doInBackground(ObjWsTareaGpsEstado... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaGpsEstado.");
                if (p == null)
                    return null;

                _objGps = p[0];
                objResul = ws_GuardarTareaGpsEstado(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarTareaGpsEstado.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objGps != null)
                MensajeGuardarTareaGpsEstado(objResul, _objGps.RowIdServicio, _objGps.RowIdLinea);
        }
    }



    public class Async_GuardarEventosDispositivo extends AsyncTask<ParamsAsync_EventoDispositivo, Void, ObjWsResult>{
        private ParamsAsync_EventoDispositivo _objR = null;

        @Override
        protected ObjWsResult doInBackground(ParamsAsync_EventoDispositivo... p) {
            ObjWsResult objResul = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarEventosDispositivo.");
                if (p == null)
                    return null;

                _objR = p[0];
                // Only eventos and Fecha go to the server; Imei is not passed in this call.
                objResul = ws_GuardarEventosDispositivo(_objR.eventos, _objR.Fecha);

            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarEventosDispositivo.doInBackground.", e);
            }
            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            // The whole parameter object is handed back, so the handler gets the same event array
            // that was sent.
            if (objResul !=  null && _objR != null)
                MensajeGuardarEventosDispositivo(objResul, _objR);
        }
    }


    /**
     * Asks the server whether an employee has a pending clock-in and answers only by broadcast.
     * The reply is sent even when the call fails.
     */
    public class Async_ExisteFichajeEmpleadoPendiente extends AsyncTask<Integer, Void, Boolean> {

        private boolean _error_ws = false;
        private int _codEmpleado = 0;

        @Override
        protected Boolean doInBackground(Integer... p) {
            // A nullable Boolean gives three outcomes: true, false, or null when there was no
            // argument, an exception occurred or the service returned null.
            Boolean bResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_ExisteFichajeEmpleadoPendiente.");
                if (p == null || p.length <= 0)
                    return null;

                // Stays 0 when the task returns early, so the broadcast then carries
                // CodigoEmpleado 0.
                _codEmpleado = p[0];
                bResul = ws_ExisteFichajeEmpleadoPendiente(p[0]);
            }
            catch (Exception e){
                _error_ws = true;
                _app.Log().LogError("Error Async_ExisteFichajeEmpleadoPendiente.doInBackground.", e);
            }
            return bResul;
        }

        @Override
        protected void onPostExecute(Boolean existe) {
            // Receivers filter on this action and must read the exact extra key FichjePendiente as
            // spelled here.
            Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
            intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
            intent.putExtra("CodigoEmpleado", _codEmpleado);

            // The extra is mapped to an int: null becomes -1, true becomes 1 and false becomes 0.
            if (existe == null)
                intent.putExtra("FichjePendiente", -1);
            else if (existe)
                intent.putExtra("FichjePendiente", 1);
            else
                intent.putExtra("FichjePendiente", 0);

            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Does the same pending clock-in check as Async_ExisteFichajeEmpleadoPendiente but runs as a
     * Runnable on a plain thread. Because of that, the broadcast is sent from the worker thread.
     */
    private class Hilo_ExisteFichajeEmpleadoPendiente implements Runnable {
        private boolean _error_ws = false;
        private int _codEmpleado = 0;

        public Hilo_ExisteFichajeEmpleadoPendiente(int codEmpleado){
            this._codEmpleado = codEmpleado;
        }

        @Override
        public void run() {
            Boolean existe;
            try {
                // For a code of zero or less the method returns without calling the server and
                // without sending any broadcast, so receivers get no reply.
                if (_codEmpleado <= 0)
                    return;

                Thread.currentThread().setName("CleanTECWS.ExisteFichajeEmpleadoPendiente");
                existe = ws_ExisteFichajeEmpleadoPendiente(_codEmpleado);

                Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
                intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
                intent.putExtra("CodigoEmpleado", _codEmpleado);

                if (existe == null)
                    intent.putExtra("FichjePendiente", -1);
                else if (existe)
                    intent.putExtra("FichjePendiente", 1);
                else
                    intent.putExtra("FichjePendiente", 0);

                mContext.sendBroadcast(intent);
            } catch (Exception e) {
                // An exception still produces a broadcast with FichjePendiente -1, so every
                // positive employee code gets exactly one reply.
                getApp().Log().LogError("Error CleanTECWS.Hilo_ExisteFichajeEmpleadoPendiente.", e);

                Intent intent = new Intent("syrador.ad.cleantec.ws_fichaje_pendiente");
                intent.putExtra("ExisteFichajeEmpleadoPendiente", "1");
                intent.putExtra("CodigoEmpleado", _codEmpleado);

                intent.putExtra("FichjePendiente", -1);
                mContext.sendBroadcast(intent);
            }
        }

    }

    /**
     * Registers the device's Firebase token with the server. On success the token string is passed
     * to MensajeGuardarTokenFirebase.
     */
    public class Async_GuardarTokenFirebase extends AsyncTask<ObjWsTokenFirebase, Void, ObjWsResult> {
        private ObjWsTokenFirebase _objR = null;

        protected ObjWsResult doInBackground(ObjWsTokenFirebase... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarTokenFirebase.");
                if (p == null)
                    return null;

                _objR = p[0];
                objResul = ws_GuardarTokenFirebase(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarTokenFirebase.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _objR != null)
                MensajeGuardarTokenFirebase(objResul, _objR.Token);
        }
    }

    /**
     * Uploads a file row for an employee. The row is kept so that the handler can read the
     * CodigoEmpleado and NumeroFichero columns from it afterwards.
     */
    public class Async_GuardarFicheroEmpleado extends AsyncTask<rowTable, Void, ObjWsResult> {
        private rowTable _rowFl = null;

        protected ObjWsResult doInBackground(rowTable... p) {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Async_GuardarFicheroEmpleado.");
                if (p == null)
                    return null;

                _rowFl = p[0];
                objResul = ws_GuardarFicheroEmpleado(p[0]);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_GuardarFicheroEmpleado.doInBackground.", e);
            }

            return objResul;
        }

        @Override
        protected void onPostExecute(ObjWsResult objResul) {
            if (objResul !=  null && _rowFl != null) {
                // Reads the columns from the row passed in, not from the server result, so the
                // handler matches the result to the local row.
                MensajeGuardarFicheroEmpleado(objResul, _rowFl.getInt("CodigoEmpleado"),_rowFl.getInt("NumeroFichero"));
            }
        }
    }

    /**
     * Sends a log text to the server under a file name and reports the outcome with a toast. The
     * run happens on the thread that executes this Runnable.
     */
    public class Hilo_EnviarEmailLog implements Runnable {
        private String _nombFile;
        private String _log;
        private ParamsSyncTabla params;

        public Hilo_EnviarEmailLog(String nombFile, String log){
            _nombFile = nombFile;
            _log = log;
        }

        @Override
        public void run() {
            ObjWsResult objResul = null;

            try {
                Thread.currentThread().setName("CleanTECWS.Hilo_EnviarEmailLog");
                // An empty log skips the call, and a null log throws here and is logged; in both
                // cases objResul stays null and the not-sent toast follows.
                if (!_log.equals(""))
                    objResul = ws_EnviarEmailLog(_nombFile, _log);

            } catch (Exception e) {
                _app.Log().LogError("Error Hilo_EnviarEmailLog.run.", e);
            }

            // There are three outcomes: Guardado true gives "Email Log enviado", while Guardado
            // false or no result gives "Email Log no enviado".
            if (objResul != null){
                if (objResul.Guardado)
                    _app.myToast("Email Log enviado");
                else
                    _app.myToast("Email Log no enviado");
            }
            else
                _app.myToast("Email Log no enviado");
        }
    }

/*
 * Wraps the enclosing class's web-service calls in background Runnables and AsyncTasks, then turns
 * their results into broadcasts, app-state updates or table-sync callbacks. Each task runs its ws_
 * call off the UI thread. Runnables act on the result on that same worker thread, while AsyncTasks
 * pass it from doInBackground to onPostExecute on the main thread. All tasks share the outer
 * mContext and _app, so both must be set before any task runs. Exceptions are caught and logged
 * inside each task, so a failed call shows up as a null or empty result instead of propagating.
 * Hilo_ResultadoDatosTabla takes a downloaded table response and either reports the table as
 * synchronized or hands its first property to the table cache.
 */

	/**
	 * Runnable form of the minimum-interval clocking check; the broadcast is sent from the worker
	 * thread itself, not from the main thread.
	 */
	private class Hilo_ExisteFichajeEmpleadoMinIntervalo implements Runnable {
		private boolean _error_ws = false;
		private int _codEmpleado = 0;
		
		public Hilo_ExisteFichajeEmpleadoMinIntervalo(int codEmpleado) {
			_codEmpleado = codEmpleado;
		}
		
		@Override
		public void run() {
			try {
				// A non-positive employee code ends the run without any broadcast, so a listener
				// waiting for this employee gets no reply at all.
				if (_codEmpleado <= 0) return;
				// Names the thread so it can be told apart in logs and thread dumps.
				Thread.currentThread().setName("CleanTECWS.ExisteFichajeEmpleadoMinIntervalo");
				Boolean Existe = ws_ExisteFichajeEmpleadoMinIntervalo(_codEmpleado);
				// Uses the same action and extras as the AsyncTask form so one receiver handles
				// both; FichjeMinIntervalo is tri-state: null from the service becomes -1, true
				// becomes 1, false becomes 0.
				Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
				mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
				mIntent.putExtra("CodigoEmpleado", _codEmpleado);
				if (Existe == null) mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
				else if (Existe) mIntent.putExtra("FichjeMinIntervalo", 1);
				else mIntent.putExtra("FichjeMinIntervalo", 0);
				mContext.sendBroadcast(mIntent);
			} catch (Exception e) {
				// Any exception still ends in a -1 broadcast for the same employee, so a waiting
				// receiver learns that the call failed.
				getApp().Log().LogError("Error CleanTECWS.Hilo_ExisteFichajeEmpleadoMinIntervalo.", e);
				Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
				mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
				mIntent.putExtra("CodigoEmpleado", _codEmpleado);
				mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
				mContext.sendBroadcast(mIntent);
			}
		}
	}
	
	
	
/*Tarea asincrona para obtener si existe un fichaje antes de un intervalo de tiempo*/
	public class Async_ExisteFichajeEmpleadoMinIntervalo extends AsyncTask<Integer, Void, Boolean>{
		private boolean _error_ws = false;
		/**
		 * Kept so onPostExecute can say which employee the answer belongs to; stays 0 when no code
		 * was passed.
		 */
		private int _codEmpleado = 0;

	@Override
	protected Boolean doInBackground(Integer... codEmpleado) {
		Boolean exiteFichajeEmpleadoMinIntervalo = null;
		try {
			Thread.currentThread().setName("CleanTECWS.Async_ExisteFichajeEmpleadoMinIntervalo.");
			// Missing or empty parameters return null, which onPostExecute broadcasts as -1 with
			// CodigoEmpleado 0.
			if (codEmpleado == null) return null;
			if (codEmpleado.length < 1) return null;
			_codEmpleado = codEmpleado[0];
			exiteFichajeEmpleadoMinIntervalo = ws_ExisteFichajeEmpleadoMinIntervalo(codEmpleado[0]);		
		} catch (Exception e) {
			_error_ws = true;
			_app.Log().LogError("Error Async_ExisteFichajeEmpleadoMinIntervalo.doInBackground.", e);
		}
		// Null comes back both after an exception and when the service itself returns null, so
		// onPostExecute cannot tell them apart and sends -1 for both.
		return exiteFichajeEmpleadoMinIntervalo;
	}
	
	/**
	 * Runs on the main thread after doInBackground; for example execute(42) with a true result
	 * broadcasts CodigoEmpleado=42 and FichjeMinIntervalo=1.
	 */
	protected void onPostExecute(Boolean Existe) {
		Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
		mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
		mIntent.putExtra("CodigoEmpleado", _codEmpleado);
		
		if (Existe == null) mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
		else if (Existe) mIntent.putExtra("FichjeMinIntervalo", 1); //return 1 En el caso de que exista un fichaje con respecto a los minutos
		else mIntent.putExtra("FichjeMinIntervalo", 0); //return 0 En el caso de que NO exista un fichaje con respecto a los minutos
		mContext.sendBroadcast(mIntent);
	}
}	

	
	
		
	/**
	 * Fetches the services table used for employee assignment and passes the raw SoapObject to the
	 * one-argument Procesar_RespWs_datosTablaServiciosAsignarEmpleado on the worker thread.
	 */
	public class Hilo_datosTablaServiciosAsignarEmpleado  implements Runnable {
		 private ObjWsFiltrosAsignarEmpleado _filtros;

		 public Hilo_datosTablaServiciosAsignarEmpleado(ObjWsFiltrosAsignarEmpleado filtros) {
		    _filtros = filtros;
		 }
		 
		 
		 public void run() {  
			try {
				Thread.currentThread().setName("CleanTECWS.Hilo_datosTablaServiciosAsignarEmpleado");
				// A null filter ends the thread before any service call, and nothing is processed.
				if (_filtros == null) return; //Finalizar el hilo
			 
				// The log line is written only while a debugger is attached.
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Hilo_datosTablaServiciosAsignarEmpleado:run; " );
				SoapObject Resp = ws_datosTablaServiciosAsignarEmpleado(_filtros);
					
				// Called even when Resp is null; errors thrown while processing are caught and
				// logged below.
				Procesar_RespWs_datosTablaServiciosAsignarEmpleado(Resp);
				
			} catch (Exception e) {
				_app.Log().LogError("Error Hilo_datosTablaServiciosAsignarEmpleado.run.", e);
			}
		 }		
	}
	
	/**
	 * AsyncTask form of the same fetch; processing happens on the main thread through the
	 * two-argument overload with true.
	 */
	public class Async_datosTablaServiciosAsignarEmpleado extends AsyncTask<ObjWsFiltrosAsignarEmpleado, Void, SoapObject>{
		private ObjWsFiltrosAsignarEmpleado _filtros;
		
		@Override
		protected SoapObject doInBackground(ObjWsFiltrosAsignarEmpleado... filtros) {
			SoapObject Resp = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_datosTablaServiciosAsignarEmpleado");
			    // With no filter, null is returned and onPostExecute still passes that null on for
			    // processing.
			    if (filtros == null) return null; //Finalizar el hilo
			    if (filtros.length < 1) return null; //Finalizar el hilo
			    _filtros = filtros[0];
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Async_datosTabla:Async_datosTablaServiciosAsignarEmpleado; " );
				Resp = ws_datosTablaServiciosAsignarEmpleado(_filtros);
			} catch (Exception e) {
				_app.Log().LogError("Error Async_datosTablaServiciosAsignarEmpleado.doInBackground.", e);
			}
			// Null here means either no filter or an exception during the call.
			return Resp;
		}

		protected void onPostExecute(SoapObject Resp) {
			Procesar_RespWs_datosTablaServiciosAsignarEmpleado(Resp, true);
		} 
	}
	
	
	
	/**
	 * Fetches employees for the given list of services; filter and list must both be non-null, or
	 * the thread ends without calling the service.
	 */
	public class Hilo_datosTablaEmpleadosAsignarServicios  implements Runnable {
		 private ObjWsFiltrosAsignarEmpleado _filtros;
		 private String[] _listaServicios = null;

		 public Hilo_datosTablaEmpleadosAsignarServicios(ObjWsFiltrosAsignarEmpleado filtros, String[] listaServicios) {
		    _filtros = filtros;
		 	_listaServicios = listaServicios;
		 }
		 
		 
		 public void run() {  
			try {
				Thread.currentThread().setName("CleanTECWS.Hilo_datosTablaEmpleadosAsignarServicios");
				if (_filtros == null) return; //Finalizar el hilo
				if (_listaServicios == null) return; //Finalizar el hilo
			 
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Hilo_datosTablaEmpleadosAsignarServicios:run; " );
				SoapObject Resp = ws_datosTablaEmpleadosAsignarServicios(_filtros, _listaServicios);
					
				Procesar_RespWs_datosTablaEmpleadosAsignarServicios(Resp);
				
			} catch (Exception e) {
				_app.Log().LogError("Error Hilo_datosTablaEmpleadosAsignarServicios.run.", e);
			}
		 }		
	}		
	
	
	
	/**
	 * Takes four strings in order: serie, numero, service number and employee code; the last three
	 * must be numeric.
	 */
	public class Async_AsignarEmpleadoServicio extends AsyncTask<String, Void, ObjWsResult>{
		String _Serie = "";
		int _Numero = 0;
		int _NumServicio = 0;
		int _codEmpleado = 0;
		
		@Override
		protected ObjWsResult doInBackground(String... codEmp) {
			ObjWsResult objResult = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_AsignarServicio.");
				if (codEmp == null) return null;			
				// Fewer than four strings returns null, so onPostExecute shows nothing.
				if (codEmp.length < 4) return null;
				_Serie = codEmp[0];
				// Integer.valueOf throws on non-numeric text, which is caught below; for example
				// {"A","12","x","7"} yields null and no message.
				_Numero = Integer.valueOf(codEmp[1]);
				_NumServicio = Integer.valueOf(codEmp[2]);
				_codEmpleado = Integer.valueOf(codEmp[3]);
				objResult = ws_AsignarEmpleadoServicio(_Serie, _Numero, _NumServicio, _codEmpleado);
			} catch (Exception e) {
				_app.Log().LogError("Error Async_AsignarEmpleadoServicio.doInBackground.", e);
			}
			return objResult;
		}

		protected void onPostExecute(ObjWsResult result) {
			// Only a non-null result reaches MensajeAsignarEmpleadoServicio; the employee code is
			// not passed on.
			if (result != null) MensajeAsignarEmpleadoServicio(result, _Serie, _Numero, _NumServicio); 
		} 
	}
	
	
	
	/*Tarea asincrona para asociar el tag al empleado*/
	public class Async_Asociar_TagEmpleado extends AsyncTask<String, Void, String>{
		/**
		 * Set only when doInBackground throws; onPostExecute then returns without acting on the
		 * result.
		 */
		private boolean _error_ws = false;
		private String _idTag = "";
		private int _codEmpld = 0;

	@Override
	protected String doInBackground(String... idTag) {
		String result = "";
		try {
			Thread.currentThread().setName("CleanTECWS.Async_Asociar_TagEmpleado.");
			if (idTag == null) return "";
			// Expects the tag id followed by the employee code; fewer than two strings returns ""
			// and nothing is marked.
			if (idTag.length < 2) return "";
			_idTag = idTag[0];
			// A non-numeric employee code throws here, which sets _error_ws and skips the service
			// call.
			_codEmpld = Integer.valueOf(idTag[1]);
			
			result = ws_Asociar_TagEmpleado(_idTag, _codEmpld);		
		} catch (Exception e) {
			_error_ws = true;
			_app.Log().LogError("Error Async_Asociar_TagEmpleado.doInBackground.", e);
		}
		
		return result;
	}
	
	protected void onPostExecute(String result) {
		//Si devuelve 1, el tag asociado al empleado se marca como transmitido
		if (_error_ws) return;		
		// An empty string means no call was made; of the non-empty values, only "1" marks the
		// employee's tag as transmitted, and any other value does nothing.
		if (result.equals("")) return;
		try {
			if (result.equals("1")) _app.envWs().TagAsociadoEmpleadoTrasmitido(_codEmpld);
		} catch (Exception e) {
			_app.Log().LogError("Error Async_Asociar_TagEmpleado.onPostExecute.", e);
		}
	}
}
	
	   
	/**
	 * Handles one downloaded table response on a worker thread; every early exit reports the table
	 * through TablaSincronizada, with true meaning done and false meaning failed.
	 */
	private class Hilo_ResultadoDatosTabla implements Runnable {
		private String _nombreTabla = "";
		private Boolean _tablaUnica = false;
		SoapObject result = null;
		private String _lastId;
		private ObjWsFiltrosSitios _filtros;
		private Date _fechaModif;
		private String _IdSvc;
		 
		public Hilo_ResultadoDatosTabla(SoapObject result, String nombreTabla, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtros, Date fechaModif, String IdSvc){
			_tablaUnica = false;
		    this.result = result;
		    _nombreTabla = nombreTabla;
		    _tablaUnica = tablaUnica;
		    _lastId = lastId; 
		    _filtros = filtros;
		   	_fechaModif = fechaModif;
		   	_IdSvc = IdSvc;
		}
		   
		public void run() {  
			try {		
				// A null result means the download failed. Tables whose feature is switched off in
				// settings are still reported true, so the failure does not count against the
				// sync, while any other table is reported false.
				if (result == null) {
  					// Example: for servicios_pendientes with Activo_ServiciosPendientes off, this
  					// reports TablaSincronizada("servicios_pendientes", true, _tablaUnica).
  					if (_nombreTabla.equals("servicios_pendientes") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//El acceder a estas tablas por el Activo_PartesTrabajo
  					if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
  						&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
  						&& (_nombreTabla.equals("empleados_codigosfichaje") || _nombreTabla.equals("horarios")|| _nombreTabla.equals("horarioslin"))) {
  						// These three tables are excused only when both Activo_PartesTrabajo and
  						// Term_FichajeEmpleado are off; if either is on, they stay required.
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return; 
  					}
  					
  					if (_nombreTabla.equals("tiposservicios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("sitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("sitios_ficheros_servpend") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
  						// This case reports under the name sitios_ficheros, not under its own
  						// table name.
  						_app.TablaSincronizada("sitios_ficheros", true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("tipossitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("empleados_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					// Excused when either the pending-services feature or the service-reports
  					// feature is off.
  					if (_nombreTabla.equals("partes_servicios_pendientes")
  						&& (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)
  							|| !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//Actualizar el estado para indicar fallo al descargar las respuestas de los servicios pendientes
  					if (_nombreTabla.equals("servicios_pendientes_respuestas")) _app.Set_EstadoDescargaRespServPend(0); 
  					
  					// Reached only for tables whose feature is enabled, so the failed download is
  					// reported as an error.
  					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error
  					return;  						
  				}
				// An empty response goes through the same settings checks as a null one: a
				// disabled table counts as done and an enabled one as failed.
				if (result.getPropertyCount() <= 0) {
					if (_nombreTabla.equals("servicios_pendientes") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//El acceder a estas tablas por el Activo_PartesTrabajo
  					if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
  						&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
  						&& (_nombreTabla.equals("empleados_codigosfichaje") || _nombreTabla.equals("horarios")|| _nombreTabla.equals("horarioslin"))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return; 
  					}
  					
  					if (_nombreTabla.equals("tiposservicios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("sitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("sitios_ficheros_servpend") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
  						_app.TablaSincronizada("sitios_ficheros", true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("tipossitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("empleados_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("partes_servicios_pendientes")
  						&& (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)
  							|| !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

					//Actualizar el estado para indicar fallo al descargar las respuestas de los servicios pendientes
					if (_nombreTabla.equals("servicios_pendientes_respuestas")) _app.Set_EstadoDescargaRespServPend(0);
  					
					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error, 
					return;
				}
				// A null first property counts as a failure whatever the settings.
				if (result.getProperty(0) == null) {
					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error, 
					return;
				}
				
			    // Only the first property is used; if it is not a SoapObject the cast throws, and
			    // the exception is logged below.
			    SoapObject soap = (SoapObject)result.getProperty(0);	
			    
			    TablasCache.ParamsActualizarTabla params = _app.dtCache().new ParamsActualizarTabla();
		    	params.soapParams = soap;
		    	params.nombreTabla = _nombreTabla;
		    	params.tablaUnica = _tablaUnica;
			    
			    
			    // Manual site downloads update the cache synchronously on this thread, so they
			    // finish before run returns; every other table is updated on a new thread and run
			    // returns at once.
			    if (_nombreTabla.equals("DescargaManual_Sitios") || _nombreTabla.equals("DescargaManual_Sitios_PlagasAux")) 
			    	//Se ha de ejecutar dtCache().ActualizarTabla y no el Hilo
			    	_app.dtCache().ActualizarTabla(soap, _nombreTabla);
			    else
			    	new Thread(new ActualizarTablaThread(_app, soap, _nombreTabla, _tablaUnica.booleanValue())).start();
			} catch (Exception e) {
				// Exceptions are only logged; TablaSincronizada is not called on this path.
				_app.Log().LogError("Error CleanTECWS.Hilo_ResultadoDatosTabla.", e);			
			}
		}		
	}

}
