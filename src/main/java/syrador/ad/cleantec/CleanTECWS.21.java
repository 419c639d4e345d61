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
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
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
 * Builds requests from the application object for the terminal id, token, credentials and timeout,
 * and from the context for the current CleanTECApp.
 */
public class CleanTECWS {

    private Context mContext = null;
    private String _url = "";
    /**
     * These three fields hold the outcome of the last ws_ call: they are reset at its start and
     * set from the server reply. On early returns and exceptions they keep their reset values.
     */
    public Boolean guardado=false;
    public String msgWs = "";
    public int numError=0;
    private CleanTECApp _app = null;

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
                        final String basicAuth = "Basic " + Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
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
                if (objRes.NumeroError==121)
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
                        final String basicAuth = "Basic " + Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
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
                if (objRes.NumeroError==121)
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

    /**
     * Inner, not static, so doInBackground can call ws_BorrarParteServicioProducto and use _app on
     * the enclosing instance.
     */
    public class Async_BorrarParteServicioProducto extends AsyncTask<ObjWsParteServicioProducto, Void, ObjWsResult> {

        /**
         * Keeps the product sent by the last doInBackground run of this task.
         */
        private ObjWsParteServicioProducto _objProd=null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioProducto... params) {
            ObjWsResult respuesta=null;
            try
            {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioProducto.");

                // Only a null array is checked. An empty array throws on params[0], and that
                // exception is logged and null is returned.
                if (params==null) return null;

                // Only the first parameter is sent; any further products passed to execute are
                // ignored.
                _objProd = params[0];
                respuesta = ws_BorrarParteServicioProducto(_objProd);
            }
            catch(Exception ex)
            {
                _app.Log().LogError("Error Async_BorrarParteServicioProducto.doInBackground.", ex);
            }

            return respuesta;
        }

        @Override
        protected void onPostExecute(final ObjWsResult rst) {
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
                        final String basicAuth = "Basic " + Base64.encode(credentials.getBytes(), Base64.NO_WRAP);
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
                if (objRes.NumeroError==121)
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


}
