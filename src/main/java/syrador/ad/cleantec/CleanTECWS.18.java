package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

	//#region Variables  

    private Context mContext = null;
    /**
     * An empty URL makes both ws_ methods return false before they build or send anything.
     */
    private String _url = "";
    /**
     * Application object behind the logging, the connectivity check, the terminal IMEI, the device
     * id and the token read in the ws_ methods.
     */
    private CleanTECApp _app = null;
    
    //logs servicios
    private boolean _regLogSvc = false;
    
    /**
     * ws_RegitroLogServicio sends nothing unless this flag or _regLogSvc is true; both start
     * false.
     */
    private boolean _erroCheckMet = false;
    
	//#endregion

    private class Async_CheckWsConnection extends AsyncTask<Void, Void, Void> {
        /**
         * Any exception from CheckWsConnection is logged here and not rethrown, so it never leaves
         * the background thread; the task always returns null.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.currentThread().setName("CleanTECWS.Async_InfoSitio.");
                CheckWsConnection();
            } catch (Exception ex ) {
                _app.Log().LogError("Error Async_CheckWsConnection.", ex);
            }
            return null;
        }

        /**
         * Nothing runs on the UI thread when the check finishes.
         */
        @Override
        protected void onPostExecute(Void s) {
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
    
    //endregion
}
