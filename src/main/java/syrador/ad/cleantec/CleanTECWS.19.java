/*
 * Calls a SOAP web service to download a service's files, save a service report (parte) and mark a
 * report as data-complete. The public methods either hand the work to an AsyncTask or call the
 * service directly. Each private ws_ method builds a request, adds DeviceId and token when the
 * terminal parameter requires them, and sends it through HttpTransportSE. A failed call is retried
 * once after 10 seconds, with optional Basic authentication, and the connection is always released
 * in a finally block. The save call also copies its outcome into the public fields guardado, msgWs
 * and numError.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Web-service calls that download service files, save service reports and mark them as complete,
 * with retry handling.
 */
public class CleanTECWS {

    private Context mContext = null;
    private String _url = "";
    /**
     * Outcome of the last ws_GuardarParteServicio call, together with msgWs and numError; all
     * three are reset at the start of each save and stay at false, "" and 0 when the call ends
     * early or fails.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

    /**
     * Application object that gives the IMEI, device id, token, connectivity check, database
     * parameters and log to every call here.
     */
    private CleanTECApp _app = null;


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
                if (wRes.NumeroError == 121){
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

}
