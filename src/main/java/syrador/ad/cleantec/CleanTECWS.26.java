/*
 * Wraps calls to a SOAP web service (namespace tempuri.org) made with ksoap2. Each ws_ method
 * builds a request carrying the terminal Imei and, when the Term_TokenObligatorio parameter is on,
 * a DeviceId and token. It then sends the request to _url, with an optional Basic Authorization
 * header and one retry on network errors, and catches and logs every failure so it returns an
 * empty or null result. The public wrappers without the ws_ prefix check their input and either
 * hand the work to a thread or AsyncTask, or run the ws_ call inline and act on its result.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS
{
    private Context mContext = null;
    /**
     * Service endpoint; every public method returns without a network call while it is empty.
     */
    private String _url = "";
    /**
     * Supplies connectivity checks, terminal identifiers, the token, logging and database access
     * to every call.
     */
    private CleanTECApp _app = null;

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
    // endregion
}
