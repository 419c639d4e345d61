/*
 * Sends a terminal parameter update and a work part to a SOAP web service and reads back a save
 * result. Each public wrapper hands its arguments to an asynchronous task, and the ws_ methods do
 * the blocking work. They check the URL and connectivity, build the request, add the device id and
 * token when the parameter requires them, and send it with optional Basic authentication. A
 * connection failure is retried once after 10 s. The reply is parsed into ObjWsResult and copied
 * into guardado, msgWs and numError, which every call overwrites and every caller shares.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajo;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.IOException;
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

@SuppressWarnings("WeakerAccess")
public class CleanTECWS {

    /**
     * Only used to reach the application object that supplies the timeout and credentials.
     */
    private Context mContext = null;
    private String _url = "";
    /**
     * Outcome of the last reply. ws_GuardarParteTrabajo clears these first;
     * ws_ActualizarParametroTerminal does not, so after its early returns the previous values
     * remain.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    private CleanTECApp _app = null;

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
            ((SoapSerializationEnvelope) envelope).dotNet = true;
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
                if (respuesta.NumeroError == 121)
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
            ((SoapSerializationEnvelope) envelope).dotNet = true;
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
                if (res.NumeroError == 121)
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

}
