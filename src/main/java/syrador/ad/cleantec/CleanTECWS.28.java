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
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTareaGpsEstado;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

    /**
     * Read at each call to get the application object for timeout and credentials, so the cast
     * there requires its application context to be a CleanTECApp.
     */
    private Context mContext = null;
    /**
     * Service endpoint; while it is empty, every ws_ method returns null and SemillaToken returns
     * without contacting anything.
     */
    private String _url = "";
    /**
     * guardado, msgWs and numError are shared by all ws_ methods. Each call clears them first and
     * fills them only when a reply body arrives, so after a null return or an exception they hold
     * false, "" and 0. Calls running at the same time overwrite the same fields.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    /**
     * Supplies the IMEI, device id, connectivity check, log, date conversion and the envWs result
     * handler used throughout.
     */
    private CleanTECApp _app = null;
    /**
     * Elapsed-realtime stamp in milliseconds; while it is greater than zero, SemillaToken ignores
     * requests made within 300300 ms of it.
     */
    private long _lastSolToken = 0;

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
                if(ResultWS.NumeroError == 121){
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
                if (ResultWS.NumeroError == 121) {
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

                if (ResultWS.NumeroError == 121) {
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

    //----------------------------------------------------------------------------------------------

}
