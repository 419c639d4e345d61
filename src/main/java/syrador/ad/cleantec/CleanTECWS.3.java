/*
 * Calls SOAP 1.1 web methods that return terminal parameters for this device's IMEI, and starts an
 * IMEI check either in the background or on the calling thread. Each web call follows the same
 * path: it returns null when there is no URL or no connectivity, builds the request, and may add
 * DeviceId and token. It then registers date and float marshalling and calls the server, retrying
 * once on a socket failure. The endpoint is kept in the shared _url field, and
 * ws_ParametrosTerminal refreshes it from the app before calling, so ws_ParametrosXmlTerminal uses
 * whatever value was last stored there. Any error is logged and the method returns null.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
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
     * Used only to reach the application object, cast to CleanTECApp, for the timeout and the
     * Basic-auth user and password.
     */
    private Context mContext = null;
    /**
     * Primary endpoint; while it is empty, every method here returns null or does nothing, without
     * contacting the server.
     */
    private String _url = "";
    /**
     * Replaced whenever the app reports a non-empty backup URL.
     */
    private String _url_backup = "";
    private CleanTECApp _app = null;
    
    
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
                            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(creds.getBytes(), Base64.NO_WRAP)));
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
                            headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(creds.getBytes(), Base64.NO_WRAP)));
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
}
