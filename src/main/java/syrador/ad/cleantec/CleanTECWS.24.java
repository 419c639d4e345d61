/*
 * Sends warehouse-transfer service parts and movements to a SOAP web service through ksoap2, and
 * returns the server's reply as an ObjWsResult. Each ws_ method runs the same sequence: it clears
 * the shared result fields, checks the URL, the argument and connectivity, and stamps the terminal
 * IMEI on the object. It then optionally adds DeviceId and token, builds the envelope, and posts
 * with at most one retry after a socket error. The reply is copied into guardado, msgWs and
 * numError, so these always reflect the most recent ws_ call on this instance. The public methods
 * without the ws_ prefix only start Async_ tasks with the object.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoParteServicio;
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

public class CleanTECWS {

    /**
     * Only used to reach the CleanTECApp, which supplies the timeout and the Basic credentials for
     * each call.
     */
    private Context mContext = null;
    private CleanTECApp _app = null;
    private String _url = "";

    /**
     * Set from the reply of the last ws_ call and cleared to false, "" and 0 at the start of each
     * one, so a call that returns early leaves them cleared.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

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
                if (objClass.NumeroError == 121) {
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
                if (objClass.NumeroError == 121) {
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
                if (objClass.NumeroError == 121) {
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

}
