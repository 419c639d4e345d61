package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Every ws_ method follows the same sequence. It resets the shared result fields and returns null
 * when the URL is empty, the argument is null or CheckInternet fails. Otherwise it builds the SOAP
 * request, optionally adds the device id and token, and sends it with up to two attempts. The
 * reply is copied into both the returned ObjWsResult and the shared fields. A null return means no
 * call was attempted, while any exception yields a non-null result with Guardado false and a
 * per-method NumeroError.
 */
public class CleanTECWS {
    /**
     * Used only to reach the application object, cast to CleanTECApp, for the timeout and
     * credentials. If it is null, the ws_ methods fail inside their try and return the error
     * result.
     */
    private Context mContext = null;
    /**
     * Service endpoint; when it is the empty string every ws_ method returns null before building
     * anything.
     */
    private String _url = "";
    private CleanTECApp _app = null;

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

    /**
     * Shared results of the most recent ws_ call, reset to false, "" and 0 at its start and
     * overwritten only when a reply body arrives. An exception thrown before the reply is read
     * leaves them at the reset values and reports through the returned object instead. Concurrent
     * calls on one instance overwrite each other.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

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
                if (objWs.NumeroError == 121) {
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
                if (objWs.NumeroError == 121) {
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
                if (objWs.NumeroError == 121) {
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
}
