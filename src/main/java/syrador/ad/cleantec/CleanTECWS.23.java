/*
 * Calls a SOAP web service in the tempuri.org namespace to delete a service-report task, save a
 * warehouse transfer and mark a transfer's data as complete. Each ws_ method checks the URL and
 * connectivity and builds a request carrying the terminal Imei. When the token parameter is on,
 * the request also carries the device id and token. It sends the request over HttpTransportSE,
 * with Basic credentials when configured and one retry after a 10 second pause. Replies are parsed
 * into ObjWsResult or a boolean and copied into the public guardado, msgWs and numError fields,
 * which every ws_ call resets first, so concurrent calls overwrite each other's values.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;

import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspaso;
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

public class CleanTECWS {

    /**
     * Cast to CleanTECApp through getApplicationContext() on each call to read the timeout and the
     * web service user and password; a null context makes the call fail into the catch block.
     */
    private Context mContext = null;
    /**
     * Endpoint for every call; an empty value makes each ws_ method return before any request is
     * built.
     */
    private String _url = "";
    /**
     * Status of the last ws_ call that got a parsed reply. If a call throws, these keep their
     * reset values (false, "", 0) even though the returned result carries an error code.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    /**
     * Supplies connectivity checks, Imei, device id, token, the parameter database and the logger
     * used by every method.
     */
    private CleanTECApp _app = null;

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
                                + Base64.encode(auth.getBytes(), Base64.NO_WRAP)));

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
                if (resultado.NumeroError == 121)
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
                                + Base64.encode(auth.getBytes(), Base64.NO_WRAP)));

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
                if (resultado.NumeroError == 121)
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
                                + Base64.encode(auth.getBytes(), Base64.NO_WRAP)));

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

}
