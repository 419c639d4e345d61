/*
 * Sends three kinds of records to a SOAP web service with ksoap2: fingerprint employee data,
 * incident follow-ups and clock-in revisions. Each kind has a public entry point that hands the
 * object to an Async_ helper and a blocking ws_ method that builds the request, optionally adds
 * device id and token, sends it with optional Basic authentication and one socket retry, and
 * parses the reply into an ObjWsResult. The ws_ methods also copy the outcome into the shared
 * public fields guardado, msgWs and numError. The Mensaje methods pass a finished result on to the
 * application's envWs handler.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoHuella;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsRevFichaje;
import syrador.ad.cleantec.Objetos.ObjWsSegIncidencia;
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
	 * Used only to reach the application context, which supplies the web service timeout, user and
	 * password for every request.
	 */
	private Context mContext = null;
    /**
     * While this is empty, every ws_ method returns null before building a request.
     */
    private String _url = "";
    /**
     * guardado, msgWs and numError describe only the latest ws_ call. Each call first resets them
     * to false, "" and 0. They keep those reset values when the call returns null early or ends in
     * the exception handler, which fills only the returned object. Concurrent calls overwrite each
     * other's values.
     */
    public Boolean guardado = false;
	   public String msgWs = "";
	   public int numError = 0;
    /**
     * Supplies the connectivity check, IMEI, device id, token, parameter lookups, logging and the
     * envWs result handler.
     */
    private CleanTECApp _app = null;

    /**
     * Returns at once without a result. An exception while starting the helper is logged, not
     * thrown, so callers cannot tell whether the send was queued.
     */
    public void GuardarEmpleadoHuella(ObjWsEmpleadoHuella obj)
    {
        try {
            new Async_GuardarEmpleadoHuella().execute(obj);
        }
        catch (Exception e) {  _app.Log().LogError("Error CleanTECWS.GuardarEmpleadoHuella.", e); }
    }

    /**
     * Blocking network call that can also sleep up to 20 seconds, so it must run off the main
     * thread. It returns null when the URL is empty, obj is null or there is no connection, and
     * also when the response body is null. It returns a parsed result on a reply and a built
     * failure result on any exception.
     */
    public ObjWsResult ws_GuardarEmpleadoHuella(ObjWsEmpleadoHuella obj) {
        String METHOD_NAME = "GuardarEmpleadoHuella";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

			if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            // Writes the terminal IMEI into the caller's object before it is serialized, so the
            // object passed in is changed.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjEmplHuella", obj);

			// Device id and token are added only when the Term_TokenObligatorio parameter is true.
			// If Token_Solicitado() reports true, the thread waits 10 seconds before
			// get_ws_Token() is read.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Makes ksoap2 write the envelope in the form .NET services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Maps the element name to the object's class so ksoap2 can serialize it. The date and
            // float marshallers let Date and float values inside it be written.
            envelope.addMapping("http://tempuri.org/", "objEmpleadoHuella", ObjWsEmpleadoHuella.ObjWsEmpleadoHuella_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout() is taken as seconds and converted here; for example, 30 becomes 30000 ms
            // for both connect and read.
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            // Trace: the first SocketException at num 0 sleeps 10 s, num becomes 1 and the loop
            // runs again. A second SocketException at num 1 is rethrown to the outer catch. Any
            // other exception skips the retry.
            while ( bRetry && num<2)
            {
                try {
                    // The Authorization header is sent only when both user and password are
                    // non-empty. For example, user "a" with password "b" encodes "a:b", and
                    // NO_WRAP keeps newlines out of the header value.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String authorizationString = "Basic "
                                + Base64.encode((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", authorizationString));
                        androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    bRetry = false;
                } catch (SocketException ex) {
                    if (num > 0 ) throw ex;
                    bRetry = true;
                    Thread.sleep(10000);
                }
                num++;
            }

            // The envelope body is read only after the loop ends without throwing, so a response
            // exists here.
            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
              // Error number 121 from the service triggers SemillaToken(), but the same result is
              // still returned to the caller.
              if (objResult.NumeroError == 121) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            // Every failure, including a second socket error or an interrupted sleep, becomes this
            // result with Guardado false and code 3143. The exception is logged rather than
            // rethrown.
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarEmpleadoHuella";
            objResult.NumeroError = 3143;
            _app.Log().LogError("Error ws_GuardarEmpleadoHuella.", ex);
        }
        finally
        {
            try {
                // Runs on both success and failure so the HTTP connection is released after each
                // request. Errors while releasing are ignored.
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * A null result, from any early-return case, is dropped here, so envWs is told nothing about
     * it. Exceptions thrown by the handler are logged.
     */
    private void MensajeGuardarEmpleadoHuella(ObjWsResult result, int nIntentos, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarEmpleadoHuella(result, nIntentos, modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error Envio MensajeGuardarEmpleadoHuella.",e); }
   }

    /**
     * Same fire-and-forget pattern as GuardarEmpleadoHuella, for incident follow-ups.
     */
    public void GuardarSeguimientoIncidencia(ObjWsSegIncidencia obj)
    {
        try {
            new Async_GuardarSeguimientoIncidencia().execute(obj);
        }
        catch (Exception e) { _app.Log().LogError("Error CleanTECWS.GuardarSeguimientoIncidencia.", e); }
    }

    /**
     * Same flow as ws_GuardarEmpleadoHuella: the object goes out as property ObjIncd under element
     * name objSegIncidencia, and an exception yields error code 3151.
     */
    public ObjWsResult ws_GuardarSeguimientoIncidencia(ObjWsSegIncidencia obj) {
        String METHOD_NAME = "GuardarSeguimientoIncidencia";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

            if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjIncd", obj);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				// As for the fingerprint record: waits 10 s when Token_Solicitado() is true, then
				// attaches device id and token.
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            envelope.addMapping("http://tempuri.org/", "objSegIncidencia", ObjWsSegIncidencia.ObjWsSegIncidencia_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            while ( bRetry && num<2)
            {
               try {
                  if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                     String authorizationString = "Basic "
                             + Base64.encode((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                     List<HeaderProperty> headerList = new ArrayList();
                     headerList.add(new HeaderProperty("Authorization", authorizationString));
                     androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                  } else {
                     androidHttpTransport.call(SOAP_ACTION,envelope);
                  }
                  bRetry = false;
               } catch (SocketException ex) {
                  if (num > 0 ) throw ex;
                  bRetry = true;
                  Thread.sleep(10000);
               }
               num++;
            }

            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
                // Error number 121 calls SemillaToken(), and the parsed result is still returned
                // unchanged.
                if (objResult.NumeroError == 121) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            // Failure result for this operation uses code 3151 so it can be told apart from the
            // other two ws_ methods.
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarSeguimientoIncidencia";
            objResult.NumeroError = 3151;
            _app.Log().LogError("Error ws_GuardarSeguimientoIncidencia.", ex);
        }
        finally
        {
            
            try {
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * Passes the installation id through to ResultadoGuardarSegIncidencia. Null results are
     * ignored.
     */
    private void Mensaje_GuardarSeguimientoIncidencia(ObjWsResult result, String idInstalacion, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarSegIncidencia(result, idInstalacion, modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error Envio Mensaje_GuardarSeguimientoIncidencia.",e); }
   }

    /**
     * Same fire-and-forget pattern for clock-in revisions. Errors starting the helper are only
     * logged.
     */
    public void GuardarRevFichaje(ObjWsRevFichaje obj)
    {
        try {
            new Async_GuardarRevFichaje().execute(obj);
        }
        catch (Exception e) { _app.Log().LogError("Error CleanTECWS.GuardarRevFichaje.", e); }
    }

    /**
     * The remote operation is GuardarRevisionFichaje, whose name differs from this method's. The
     * object is sent as property ObjFl, and an exception yields code 3161.
     */
    public ObjWsResult ws_GuardarRevFichaje(ObjWsRevFichaje obj) {
        String METHOD_NAME = "GuardarRevisionFichaje";
        String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;
        HttpTransportSE androidHttpTransport = null;
        ObjWsResult objResult = null;
        try
        {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;

            if (!_app.CheckInternet()) return null;

            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				// Adds the same optional 10-second wait and device id and token step as the other
				// two ws_ methods.
				if (Token_Solicitado()) Thread.sleep(10000);
				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The element name here starts with a capital letter, unlike the other two mappings.
            envelope.addMapping("http://tempuri.org/", "ObjRevFichaje", ObjWsRevFichaje.ObjWsRevFichaje_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000); //Timeout en milisegundos
            // On a socket error the call is retried once after 10 seconds
            boolean bRetry = true;
            int num = 0;
            while ( bRetry && num<2)
            {
               try {
                  if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                     String authorizationString = "Basic "
                             + Base64.encode((app.wsUser() + ":" + app.wsPass()).getBytes(), Base64.NO_WRAP);
                     List<HeaderProperty> headerList = new ArrayList();
                     headerList.add(new HeaderProperty("Authorization", authorizationString));
                     androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
                  } else {
                     androidHttpTransport.call(SOAP_ACTION, envelope);
                  }
                  bRetry = false;
               } catch (SocketException ex) {
                  if (num > 0 ) throw ex;
                  bRetry = true;
                  Thread.sleep(10000);
               }
               num++;
            }

            SoapObject resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                objResult = new ObjWsResult(resultado);
                guardado = objResult.Guardado;
                msgWs = objResult.Mensaje;
                numError = objResult.NumeroError;
                // Error number 121 triggers SemillaToken(), as in the other operations.
                if (objResult.NumeroError == 121) SemillaToken();
            }

        }
        catch (Exception ex)
        {
            objResult = new ObjWsResult();
            objResult.Guardado = false;
            objResult.Mensaje = "Error ws_GuardarRevFichaje";
            objResult.NumeroError = 3161;
            _app.Log().LogError("Error ws_GuardarRevFichaje.", ex);
        }
        finally
        {
            
            try {
                if (androidHttpTransport != null) androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) androidHttpTransport.getServiceConnection().disconnect();
            }
            catch(Exception e) {}
        }
        return objResult;
    }
    
    /**
     * Forwards the result with its text and attempt count to ResultadoGuardarRevFichaje. Null
     * results are ignored and handler exceptions are logged.
     */
    private void Mensaje_GuardarRevFichaje(ObjWsResult result, String texto, int nIntentos, int modo)
	{
		if (result == null) return;
		try {
          _app.envWs().ResultadoGuardarRevFichaje(result, texto, nIntentos,  modo);
       }
		 catch (Exception e) {  _app.Log().LogError("Error CleanTECWS.Mensaje_GuardarRevFichaje.",e); }
   }

   }
