/*
 * Sends asset transfers, their lines and task-product records to a SOAP web service through
 * ksoap2, and turns each reply into an ObjWsResult. Every ws_ method follows the same path: check
 * its inputs and connectivity, build the request, add DeviceId and token when the terminal
 * parameter requires them, set up the envelope, call with or without Basic authentication, then
 * parse the body. Each ws_ call first clears the public guardado, msgWs and numError fields and
 * refills them only from a parsed reply, so a later call overwrites what an earlier one left. The
 * public wrappers without the ws_ prefix start asynchronous tasks, and the private Mensaje methods
 * pass a non-null result to _app.envWs().
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivos;
import syrador.ad.cleantec.Objetos.ObjWsTraspasoActivosLinea;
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
     * Cast to CleanTECApp inside every send, so it must be set, and its application context must
     * be a CleanTECApp, before any ws_ call.
     */
    private Context mContext = null;
    /**
     * An empty URL makes every ws_ method return null before any request is built.
     */
    private String _url = "";
    /**
     * These three hold the outcome of the latest reply; on an exception they keep their cleared
     * values of false, empty and zero, even though the returned object carries an error code.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

    /**
     * Used for connectivity checks, the IMEI, the device id and logging; a null value fails inside
     * the try and yields the error result.
     */
    private CleanTECApp _app = null;

    /**
     * Returns null when the URL is empty, there is no internet or the reply has no body. Returns
     * the parsed reply when one arrives, and a made-up failure with NumeroError 1819 on any
     * exception.
     */
    public ObjWsResult ws_GuardarTraspasoActivos(ObjWsTraspasoActivos obj) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (_url.equals("")) // No hay URL del ws, no se puede conectar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTraspasoActivos");

            // The caller's object is changed here: its Imei is replaced by the terminal's IMEI
            // before it is added as ObjTrp.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjTrp", obj);

            // When Term_TokenObligatorio is true, DeviceId and token are appended after the
            // object. If Token_Solicitado returns true, the thread first blocks for 10 seconds
            // before the token is read.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                     Thread.sleep(10000);
                 request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 write namespace-qualified parameters in the form .NET services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping lets the envelope serialise ObjWsTraspasoActivos under the type name
            // ObjTraspasoActivos; the date and float marshals let those field types serialise.
            envelope.addMapping("http://tempuri.org/", "ObjTraspasoActivos", ObjWsTraspasoActivos.ObjWsTraspasoActivos_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout is in seconds and is turned into milliseconds, so 30 becomes 30000.
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    // If either the user or the password is empty, no Authorization header is
                    // sent. Otherwise "user:pass" is Base64-encoded without line breaks, so user a
                    // and pass b give "Basic YTpi".
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTraspasoActivos", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTraspasoActivos", envelope, headerList);
                    }
                    // Leaves the retry loop after the first call that throws nothing.
                    break;
                }
                catch (SocketException e){
                    // The first SocketException waits 10 seconds and tries again, and the second
                    // is rethrown to the outer catch. Any other exception skips the retry.
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            // A null body leaves wsRes null, so the caller gets null even though the call
            // completed.
            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                // Error number 121 triggers SemillaToken; the result returned still reports the
                // failure.
                if (wsRes.NumeroError == 121)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            // Also reached by the rethrown SocketException and by an interrupted sleep.
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error ws_GuardarTraspasoActivos";
            wsRes.NumeroError = 1819;
            _app.Log().LogError("Error ws_GuardarTraspasoActivos.", e);
        } finally {
            // Runs on the early null returns too, when transport is still null. Errors during
            // reset or disconnect are swallowed so they cannot replace the result.
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }
    /**
     * Only starts the task; nothing is returned, and a failure to start is logged and swallowed.
     */
    public void GuardarTraspasoActivos(ObjWsTraspasoActivos value) {
        try{
            (new Async_GuardarTraspasoActivos()).execute(value);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivos.", e);
        }
    }
    /**
     * A null result, as after a missing URL or no internet, is dropped silently; mode is passed on
     * unchanged.
     */
    private void MensajeGuardarTraspasoActivos(ObjWsResult wsRes, int mode) {
        if (wsRes==null)
            return;
        try {
            _app.envWs().ResultadoGuardarTraspasoActivos(wsRes, mode);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.MensajeGuardarTraspasoActivos.", e);
        }
    }

    /**
     * Bundles the three arguments into one object, since the task's execute call receives them as
     * a single value.
     */
    private class ParamsAsync_TraspasoLineas{
        public int IdTraspaso = 0;
        public String Trasp_RowGuid = "";
        public ObjWsTraspasoActivosLinea[] objLins = null;
    }
    /**
     * Also returns null when the GUID is empty or the array is null or empty. A null Trasp_RowGuid
     * throws inside the try and gives the error result with code 1818.
     */
    public ObjWsResult ws_GuardarTraspasoActivosLineas(String Trasp_RowGuid, ObjWsTraspasoActivosLinea[] objLins) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (Trasp_RowGuid.equals("") || objLins==null || objLins.length<=0)
                return null;

            if (_url.equals("")) // No hay URL del ws, no se puede conectar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTraspasoActivosLineas");
            // Unlike the header send, the top-level Imei is a separate property, and the lines
            // keep their own Imei values.
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Trasp_RowGuid", Trasp_RowGuid);

            // Lines are built by hand as one ObjTraspasoActivosLin child per array item, in array
            // order, all inside an objLins wrapper. Three lines give three children in the same
            // order.
            SoapObject Aux = new SoapObject("http://tempuri.org/", "objLins");
            for(int i=0;i<objLins.length; i++)
            {
                SoapObject Linea = new SoapObject("http://tempuri.org/", "ObjTraspasoActivosLin");
                Linea.addProperty("Imei", objLins[i].Imei);
                Linea.addProperty("IdTraspaso", objLins[i].IdTraspaso);
                Linea.addProperty("TipoActivo", objLins[i].TipoActivo);
                Linea.addProperty("CodigoActivo", objLins[i].CodigoActivo);
                Linea.addProperty("Hora", objLins[i].Hora);
                Linea.addProperty("Observaciones", objLins[i].Observaciones);
                Linea.addProperty("Traspasado", objLins[i].Traspasado);
                Linea.addProperty("Serie", objLins[i].Serie);
                Linea.addProperty("Numero", objLins[i].Numero);
                Linea.addProperty("NumeroLinea", objLins[i].NumeroLinea);
                Aux.addSoapObject(Linea);
            }
            // The wrapper is added after Imei and Trasp_RowGuid and before any DeviceId and token,
            // and properties are written in the order they are added.
            request.addSoapObject(Aux);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.addMapping("http://tempuri.org/", "ObjTraspasoActivosLin", ObjWsTraspasoActivosLinea.ObjWsTraspasoActivosLinea_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTraspasoActivosLineas", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTraspasoActivosLineas", envelope, headerList);
                    }
                    break;
                }
                catch (SocketException e){
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                if (wsRes.NumeroError == 121)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error CleanTECWS.ws_GuardarTraspasoActivosLineas";
            // 1818 marks a failure of the lines send, apart from 1819 for the header and 1989 for
            // task products.
            wsRes.NumeroError = 1818;
            _app.Log().LogError("Error CleanTECWS.ws_GuardarTraspasoActivosLineas.", e);
        } finally {
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }
    /**
     * IdTraspaso is stored in the bundle along with the GUID and lines; the task started here is
     * the inner class of the same name.
     */
    public void GuardarTraspasoActivosLineas(int IdTraspaso, String Trasp_RowGuid, ObjWsTraspasoActivosLinea[] objLins) {
        try{
            ParamsAsync_TraspasoLineas oP = new ParamsAsync_TraspasoLineas();
            oP.IdTraspaso = IdTraspaso;
            oP.Trasp_RowGuid = Trasp_RowGuid;
            oP.objLins = objLins;
            (new GuardarTraspasoActivosLineas()).execute(oP);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTraspasoActivosLineas.", e);
        }
    }
    /**
     * Same pass-through as for the header, routed to the lines handler on envWs.
     */
    private void MensajeGuardarTraspasoActivosLineas(ObjWsResult wsRes, int mode) {
        if (wsRes==null)
            return;
        try {
            _app.envWs().ResultadoGuardarTraspasoActivosLineas(wsRes, mode);
        }
        catch(Exception e) {
            _app.Log().LogError("Error CleanTECWS.MensajeGuardarTraspasoActivosLineas.", e);
        }
    }

    /**
     * A null obj returns null at once, a check the transfer send does not make. Exceptions give
     * NumeroError 1989.
     */
    public ObjWsResult ws_GuardarTareaProducto(ObjWsTareaProducto obj) {
        ObjWsResult wsRes = null;
        guardado = false;
        msgWs = "";
        numError = 0;

        HttpTransportSE transport = null;
        try {
            if (_url.equals("") || obj==null) // Sin URL del ws o sin datos, no se puede enviar
                return null;
            if (_app.CheckInternet() == false) // No hay conexión a internet, no se puede conectar
                return null;

            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTareaProducto");

            // The caller's object is changed: its Imei is replaced by the terminal's IMEI, and it
            // is sent as ObjPr.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjPr", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true)
            {
                if (Token_Solicitado() )
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping lets the object serialise under the type name ObjTareaProducto.
            envelope.addMapping("http://tempuri.org/", "ObjTareaProducto", ObjWsTareaProducto.ObjWsTareaProducto_CLASS);
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);

            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            transport = new HttpTransportSE(_url, app.wsTimeout()*1000);

            // Un reintento tras 10 s si falla la conexión
            for(int i=0;i<2;i++)
            {
                try
                {
                    // The same credential rule applies: both the user and the password must be
                    // non-empty to send the Basic header.
                    if (app.wsUser().equals("") ||app.wsPass().equals(""))
                        transport.call("http://tempuri.org/GuardarTareaProducto", envelope);
                    else {
                        String credenciales = app.wsUser() + ":" + app.wsPass();
                        List headerList = new ArrayList();
                        HeaderProperty obj_auth = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credenciales.getBytes(), Base64.NO_WRAP));
                        headerList.add(obj_auth);
                        transport.call("http://tempuri.org/GuardarTareaProducto", envelope, headerList);
                    }
                    break;
                }
                catch (SocketException e){
                    if (i>0)
                        throw e;
                    else
                        Thread.sleep(10000);
                }
            }

            SoapObject response = (SoapObject)envelope.bodyIn;
            if (response!=null) {
                wsRes = new ObjWsResult(response);
                guardado = wsRes.Guardado;
                msgWs = wsRes.Mensaje;
                numError = wsRes.NumeroError;
                // As in the other sends, error 121 calls SemillaToken, and the shared fields have
                // already taken the reply's values.
                if (wsRes.NumeroError == 121)
                    SemillaToken();
            }
        }
        catch (Exception e) {
            wsRes = new ObjWsResult();
            wsRes.Guardado = false;
            wsRes.Mensaje = "Error ws_GuardarTareaProducto";
            wsRes.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarTareaProducto.", e);
        } finally {
            try{
                if (transport!=null) {
                    transport.reset();
                    if (transport.getServiceConnection()!=null)
                        transport.getServiceConnection().disconnect();
                } }catch(Exception e2) { }
        }
        return wsRes;
    }

}
