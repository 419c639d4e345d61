/*
 * Wraps three SOAP calls to a .NET-style web service at _url: assigning an employee to a service,
 * reading the server's UTC time, and linking a tag to an employee. Each public entry point either
 * starts an AsyncTask or calls the matching ws_ method directly. The ws_ methods build a request,
 * may add a token and a Basic auth header, call the transport with one retry on SocketException,
 * and turn the reply into a result. The public guardado, msgWs and numError fields are overwritten
 * by some of these calls, so they describe only the latest call and are shared by every background
 * task using this instance.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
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
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {


	//region "Variables Miembro"

	private Context mContext=null;
	/**
	 * An empty URL makes every ws_ method return its "no result" value without any network
	 * traffic.
	 */
	private String _url ="";
	/**
	 * Holds the outcome of the last assignment call, reset at the start of
	 * ws_AsignarEmpleadoServicio and ws_HoraUtcServidor and filled only by the former when a
	 * response arrives.
	 */
	public Boolean guardado=false;
	public String msgWs="";
	public int numError=0;
	private CleanTECApp _app=null;

	//endregion "Variables Miembro"


    //region "ws_AsignarEmpleadoServicio"

    private void Procesar_RespWs_datosTablaEmpleadosAsignarServicios(SoapObject response, boolean enHilo){
        try {
            // Sin datos: se marca la tabla y se avisa con -1
            if(response==null || response.getPropertyCount()<=0 || response.getProperty(0)==null){
                // A missing first property counts as no data, the same as a null or empty
                // response. Receivers of the broadcast get -1 instead of a count, and the cache is
                // never touched on this path.
                _app.TablaSincronizada("Empleados_Asign_ServcPend", false, true, true);
                Intent intent = new Intent("syrador.ad.cleantec.ws_empleados_asign_servicios");
                intent.putExtra("EmpleadosDescargados", -1);
                getApp().sendBroadcast(intent);
                return;
            }

            // Only the first property of the response is taken as the table rows; any later
            // properties are ignored.
            SoapObject datos = (SoapObject) response.getProperty(0);
            TablasCache.ParamsActualizarTabla tabla = _app.dtCache().new ParamsActualizarTabla();
            tabla.soapParams = datos;
            tabla.nombreTabla = "Empleados_Asign_ServcPend";
            tabla.tablaUnica = true;

            // With enHilo the update runs on a new thread, so this method returns before the cache
            // holds the rows. Without it, the caller blocks until ActualizarTabla finishes.
            if(enHilo){
                new Thread(new ActualizarTablaThread(_app, datos, "Empleados_Asign_ServcPend", true)).start();
            }else{
                getApp().dtCache().ActualizarTabla(datos, "Empleados_Asign_ServcPend");
            }
        }
        catch(Exception ex){
            // Errors are logged, not rethrown, so callers cannot tell a failed update from a
            // successful one.
            getApp().Log().LogError("Error Procesar_RespWs_datosTablaEmpleadosAsignarServicios.", ex);}
    }
    public void AsignarEmpleadoServicio(String serie, int numero, int numServicio, int codEmpleado){

        try {
            // AsyncTask parameters are all strings, so the numbers travel as text in the order
            // serie, numero, numServicio, codEmpleado.
            new Async_AsignarEmpleadoServicio().execute(serie, String.valueOf(numero), String.valueOf(numServicio), String.valueOf(codEmpleado));
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTECWS.AsignarEmpleadoServicio.", ex);}
    }
    private void MensajeAsignarEmpleadoServicio(ObjWsResult result, String serie, int numero, int numServicio){
        // A null result, which ws_AsignarEmpleadoServicio returns for skipped calls or a missing
        // response, produces no message.
        if(result==null){ return;}
        try{
            _app.envWs().ResultadoAsignarEmpleadoServicio(result, serie, numero, numServicio);

        }
        catch(Exception ex){
            _app.Log().LogError("Error Envio MensajeAsignarEmpleadoServicio.", ex);}
    }
    public ObjWsResult ws_AsignarEmpleadoServicio(String serie, int numero, int numServicio, int codEmpleado){

        HttpTransportSE httpTransport = null;
        ObjWsResult result=null;
        final String SOAP_ACTION = "http://tempuri.org/AsignarEmpleadoServicio";
        final String METHOD_NAME = "AsignarEmpleadoServicio";

        try {
            guardado=false; msgWs=""; numError=0;
            // Invalid input or no connectivity returns null rather than an error object. Callers
            // can therefore tell a skipped call (null) from a failed one (NumeroError 1218).
            if(_url.equals("") || serie.equals("") || numero<=0 || numServicio<=0 || codEmpleado<=0 || !_app.CheckInternet()){ return null; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("Serie", serie);
            request.addProperty("Numero", numero);
            request.addProperty("NumServicio", numServicio);
            request.addProperty("codEmpleado", codEmpleado);

            // Si requiere token para el WS
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
                // When Token_Solicitado() reports true, the thread waits 10 seconds before reading
                // the token. The token and DeviceId are only added when the terminal parameter
                // makes them mandatory.
                if(Token_Solicitado()){ Thread.sleep(10000);}
                request.addProperty("DeviceId", _app.GetDeviceId() );
                request.addProperty("token", getApp().get_ws_Token() );
            }



            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            // Serial manager
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout() is taken as seconds and converted to milliseconds, so a setting of 30
            // gives a 30000 ms timeout.
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));


            int intentos=0;
            // At most two attempts are made. A SocketException on attempt 0 waits 10 s and sets
            // intentos to 1; a second one is rethrown to the outer catch. With a 30 s timeout, the
            // worst case is about 70 s. Exceptions of any other type leave the loop at once with
            // no retry.
            while(intentos<2) {
                try {
                    // The Basic Authorization header is sent only when both user and password are
                    // non-empty; otherwise the call goes out without headers.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;

                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        // NO_WRAP keeps the Base64 value on one line, as a line break inside a
                        // header value would split the header.
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            SoapObject response = (SoapObject) envelope.bodyIn;
            if(response!=null){
                // The outcome is copied into the public fields so callers that only keep the
                // instance can read it.
                result=new ObjWsResult(response); guardado=result.Guardado; msgWs=result.Mensaje; numError=result.NumeroError;
                // Error number 121 triggers SemillaToken() after the result has been recorded.
                if(result.NumeroError==121){ SemillaToken(); }
            }
        }
        catch(Exception ex){
            // Any exception yields a failure object with NumeroError 1218. The public fields keep
            // the values they were reset to (false, "", 0), not these.
            result=new ObjWsResult(); result.Guardado=false; result.Mensaje="Error ws_AsignarEmpleadoServicio"; result.NumeroError=1218;
            _app.Log().LogError("Error ws_AsignarEmpleadoServicio.", ex);}
        finally{
            try{
                // When the method returns before the transport is created, httpTransport is null,
                // and the empty catch absorbs the resulting exception.
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }

    //endregion "ws_AsignarEmpleadoServicio"


    //region "ws_HoraUtcServidor"

    public class Async_HoraUtcServidor extends AsyncTask<String,Void,String>{


        // Ejecuta el WS
        @Override protected String doInBackground(String... params) {

            String result=null;

            // Naming the worker thread makes its entries identifiable in logs and thread dumps.
            try {Thread.currentThread().setName("CleanTECWS.Async_HoraUtcServidor.");
                result=ws_HoraUtcServidor();
            }
            catch(Exception ex){
                _app.Log().LogError("Error Async_HoraUtcServidor.doInBackground.",ex);
                result=null;
            }
            return result;
        }

        // Recoge el resultado
        @Override protected void onPostExecute(String result) {

            // onPostExecute runs on the UI thread; a null result leaves the previously stored
            // server time untouched.
            if (result!=null){ _app.set_HoraUtcServidor(result); }
        }
    }
    public void HoraUtcServidor(){
        try{
            new Async_HoraUtcServidor().execute();
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTECWS.HoraUtcServidor.", ex);}
    }
    public String ws_HoraUtcServidor(){

        HttpTransportSE httpTransport = null;
        String result=null;
        final String SOAP_ACTION = "http://tempuri.org/HoraUtcServidor";
        final String METHOD_NAME = "HoraUtcServidor";


        try {
            // This call clears guardado, msgWs and numError but never sets them, so a time request
            // wipes the status left by an earlier assignment.
            guardado=false; msgWs=""; numError=0;
            if(_url.equals("") ){ return null; }
            if(!_app.CheckInternet()){ return null; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);

            // Serial manager
            (new MarshalDate()).register(envelope);
            (new MarshalFloat()).register(envelope);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));

            int intentos=0;
            while(intentos<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;

                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            SoapObject response = (SoapObject) envelope.bodyIn;
            if(response!=null){
                // The value is returned as the raw text of HoraUtcServidorResult, with no parsing;
                // null stays as the overall result.
                String valor = response.getPropertyAsString("HoraUtcServidorResult");
                if(valor!=null){ result=valor; }
            }
        }
        catch(Exception ex){
            _app.Log().LogError("Error ws_HoraUtcServidor.", ex);}
        finally{
            try{
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }

    //endregion "ws_HoraUtcServidor"


    //region "ws_Asociar_TagEmpleado"

    public void Asociar_TagEmpleado(String tag, int codEmpleado){
        // Defaults to the asynchronous path.
        Asociar_TagEmpleado(tag, codEmpleado, true);
    }
    public void Asociar_TagEmpleado(String tag, int codEmpleado, Boolean async){

        try{
            if(async){
                new Async_Asociar_TagEmpleado().execute(tag, String.valueOf(codEmpleado) );
            }else{
                try {
                    // The synchronous path discards the "1"/"0"/"" result, so the caller learns
                    // nothing of the outcome.
                    ws_Asociar_TagEmpleado(tag, codEmpleado);
                }
                catch(Exception ex){_app.Log().LogError("Error Asociar_TagEmpleado.", ex);}
            }
        }
        catch(Exception ex){
            _app.Log().LogError("Error CleanTEWS.Asociar_TagEmpleado.", ex);
        }
    }
    /**
     * Returns "1" when the service answers true, "0" for false, and "" for invalid input, no
     * connectivity, any error, or any other reply text. The method never changes guardado, msgWs
     * or numError.
     */
    public String ws_Asociar_TagEmpleado(String tag, int codEmpleado) throws Exception{

        HttpTransportSE httpTransport = null;
        String result="";
        final String SOAP_ACTION = "http://tempuri.org/Asociar_TagEmpleado";
        final String METHOD_NAME = "Asociar_TagEmpleado";

        try {
            // Validar entrada
            if(_url.equals("") || tag.equals("") || codEmpleado<=0 || !_app.CheckInternet()){ return ""; }

            // Parametros
            SoapObject request = new SoapObject("http://tempuri.org/",METHOD_NAME);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            // The parameter name codEmpld is sent exactly as written and must match the service's
            // parameter name.
            request.addProperty("codEmpld", codEmpleado);

            // Si requiere token para el WS
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
                if(Token_Solicitado()){ Thread.sleep(10000);}
                request.addProperty("DeviceId", _app.GetDeviceId() );
                request.addProperty("token", getApp().get_ws_Token() );
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet=true;
            // This envelope maps ObjServicio for deserialization and registers no date or float
            // marshals, unlike the other two calls.
            envelope.setOutputSoapObject(request);

            // Serial manager
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
            CleanTECApp app = (CleanTECApp)mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, (app.wsTimeout()*1000));


            int intentos=0;
            while(intentos<2) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {

                        String credentials = null;
                        credentials = app.wsUser() + ":" + app.wsPass();
                        List list = new ArrayList();
                        HeaderProperty authHeader = new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                        list.add(authHeader);
                        httpTransport.call(SOAP_ACTION, envelope, list);

                    } else {
                        httpTransport.call(SOAP_ACTION, envelope);
                    }
                    break;
                }
                catch(SocketException ex){
                    if(intentos>0){ throw ex;}
                    else{ Thread.sleep(10000); intentos++; }
                }
            }

            // A reply that is not a primitive causes a ClassCastException, which ends in the catch
            // below and returns "".
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            if(response!=null){
                // For example, a reply of "true" gives "1"; "True" matches neither test and leaves
                // result as "".
                if(response.toString().equals("true")){ result="1"; } else if(response.toString().equals("false")){ result="0"; }
            }
        }
        catch(Exception ex){
            // The catch handles every exception, so the declared throws Exception is never reached
            // from this body.
            _app.Log().LogError("Error ws_Asociar_TagEmpleado.", ex);}
        finally{
            try{
                httpTransport.reset();
                if(httpTransport.getServiceConnection()!=null){ httpTransport.getServiceConnection().disconnect(); }
            } catch (Exception e) {
            }
        }
        return result;
    }


	//endregion "ws_Asociar_TagEmpleado"

}
