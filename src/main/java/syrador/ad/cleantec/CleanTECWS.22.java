/*
 * Sends service-report data (lot/serial deletions, pauses and tasks) to a SOAP web service with
 * ksoap2. Each public void method passes its object to an Async_ helper's execute and returns at
 * once. Each ws_ method makes the request on the calling thread in a fixed order: clear the shared
 * result fields, check preconditions, build the request (adding the device id and token when the
 * parameter requires them), then call with Basic auth if credentials exist. It then copies the
 * ObjWsResult into the shared fields and always releases the transport in finally. The private
 * Mensaje methods report a result back to the app.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioPausa;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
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
	 * Only used to reach the CleanTECApp application object, which supplies the timeout and the
	 * credentials for each call.
	 */
	private Context mContext= null; 
	/**
	 * Endpoint for every call; while it is empty, each ws_ method returns null before building
	 * anything.
	 */
	private String _url="";
	
	/**
	 * Last-result fields shared by all ws_ methods: every call clears them first and overwrites
	 * them with the parsed response, so they hold only the outcome of the most recent call to
	 * finish.
	 */
	public Boolean guardado=false;
	public String msgWs="";
	public int numError=0;
	
	/**
	 * Application object used for logging, the connectivity check, the IMEI, the device id,
	 * database parameters and the token.
	 */
	private CleanTECApp _app=null;

///////////////////////////////////////////////////////////////
	public void BorrarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie  Serie)
	{
		// Only errors raised while creating or starting the helper are caught and logged here, and
		// no result reaches the caller.
		try {
		   
			Async_BorrarParteServicioProductoLoteNumeroSerie t = new Async_BorrarParteServicioProductoLoteNumeroSerie();
			t.execute(Serie);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteServicioProductoLoteNumeroSerie.", e);
		}
	}
///////////////////////////////////////////////////////////////
	public ObjWsResult ws_BorrarParteServicioProductoLoteNumeroSerie(ObjWsParteServicioProductoLoteNumeroSerie Serie)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			// Cleared before the early returns, so a call that returns null leaves false, empty
			// and 0 behind, not the previous call's values.
			guardado=false;
			msgWs="";
			numError=0;
			
			// A null return means no URL, no input, no connectivity or an empty response body,
			// while an exception produces an ObjWsResult with Guardado false.
			if (_url.equals("")){
				return null;
			}
			
			if (Serie==null){
				return null;
			}	
			
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "BorrarParteServicioProductoLoteNumeroSerie");						

			// Writes the terminal IMEI into the caller's object, so the argument is changed even
			// if the call fails later.
			Serie.Imei=_app.ImeiTerminal();	
			
			request.addProperty("ObjPrLoteNumeroSerie", Serie);

			// DeviceId and token are sent only when the Term_TokenObligatorio parameter is true.
			// When Token_Solicitado() returns true, the thread waits 10 seconds before it reads
			// get_ws_Token().
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			// Makes ksoap2 encode the request the way .NET SOAP services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			// Binds the XML type name in the tempuri namespace to the Java class, so ksoap2 can
			// serialize the object passed as ObjPrLoteNumeroSerie.
			envelope.addMapping("http://tempuri.org/", "ObjParteServicioProductoLoteNumeroSerie", ObjWsParteServicioProductoLoteNumeroSerie.ObjWsParteServicioProductoLoteNumeroSerie_CLASS);

			// Registers date and float marshallers so Date and float/double properties of the
			// object can be written to the envelope.
			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	// The configured timeout is in seconds and HttpTransportSE takes milliseconds, so a
	    	// setting of 30 becomes 30000.
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		// Only SocketException is retried. SocketTimeoutException is not its subclass, so
	    		// a timeout and any other failure skip the retry and go straight to the outer
	    		// catch.
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/BorrarParteServicioProductoLoteNumeroSerie", envelope);
	    			} else {
	    				// The credentials are joined as user:pass and Base64-encoded without line
	    				// breaks, because a header value must be one line: user a and password b
	    				// give the header value Basic YTpi.
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/BorrarParteServicioProductoLoteNumeroSerie", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				// Trace: a failure on the first pass (i is 0) sleeps 10 seconds and loops; a
   				// failure on the second pass (i is 1) rethrows, and the outer catch turns it into
   				// the error result.
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			// The response is read from the envelope that call() filled in. If the body is null,
			// control leaves the try and the method returns null after the finally.
			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == 121) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			// Any exception, including interruption during a sleep, becomes a failed result with
			// code 1988 for this method. The shared fields keep the values they had when the
			// exception hit.
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_BorrarParteServicioProductoLoteNumeroSerie";
			res.NumeroError = 1988;
			
			_app.Log().LogError("Error ws_BorrarParteServicioProductoLoteNumeroSerie.", e);
			return res;
		}
		finally {
			// Cleanup errors are swallowed so they can never replace the value already being
			// returned.
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
		}
		
		return null;
	}
///////////////////////////////////////////////////////////////
	public void GuardarParteServicioPausa(ObjWsParteServicioPausa pausa)
	{
		try {
		   
			Async_GuardarParteServicioPausa t = new Async_GuardarParteServicioPausa();
			t.execute(pausa);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioPausa.", e);
		}
	}
///////////////////////////////////////////////////////////////
	public ObjWsResult ws_GuardarParteServicioPausa(ObjWsParteServicioPausa pausa)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			guardado=false;
			msgWs="";
			numError=0;
			
			if (_url.equals("")){
				return null;
			}
			
			// Same flow as the deletion call, with its own SOAP action, parameter name pausa, type
			// mapping and failure code.
			if (pausa==null){
				return null;
			}	
			
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "GuardarParteServicioPausa");						

			pausa.Imei=_app.ImeiTerminal();	
			
			request.addProperty("pausa", pausa);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			envelope.addMapping("http://tempuri.org/", "ObjParteServicioPausa", ObjWsParteServicioPausa.ObjWsParteServicioPausa_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/GuardarParteServicioPausa", envelope);
	    			} else {
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/GuardarParteServicioPausa", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == 121) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_GuardarParteServicioPausa";
			// Failure code that marks an exception in the pause call, separate from the other
			// methods' codes.
			res.NumeroError = 1989;
			
			_app.Log().LogError("Error ws_GuardarParteServicioPausa.", e);
			return res;
		}
		finally {
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
		}
		
		return null;
	}
	
	private void MensajeGuardarParteServicioPausa(ObjWsResult res, int posLinea, int posLote)
	{		
		// A null result, meaning the call never reached the server, is ignored here.
		if (res==null) return;
		
		try {
			// Passes the result and both positions to envWs(), and any error raised there is
			// logged, not propagated.
			_app.envWs().ResultadoGuardarParteServicioPausa(res, posLinea, posLote);
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioPausa.", e);
		}		
	}	
///////////////////////////////////////////////////////////////
	public void GuardarTareaParteServicio(ObjWsTarea Tarea)
	{
		try {
		   
			Async_GuardarTareaParteServicio t = new Async_GuardarTareaParteServicio();
			t.execute(Tarea);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaParteServicio.", e);
		}
	}
///////////////////////////////////////////////////////////////	
	public ObjWsResult ws_GuardarTareaParteServicio(ObjWsTarea Tarea)
	{		
		SoapSerializationEnvelope envelope = null;
		HttpTransportSE httpTransport=null;
		
		try 
		{
			guardado=false;
			msgWs="";
			numError=0;
			
			if (_url.equals("")){
				return null;
			}			

			// Tarea is never checked for null. A null argument fails at the Imei assignment, and
			// the catch returns the 1999 result instead of null.
			if (!_app.CheckInternet()){
				return null;
			}	
			
			SoapObject request = new SoapObject("http://tempuri.org/", "GuardarTareaParteServicio");						

			Tarea.Imei=_app.ImeiTerminal();	
			
			request.addProperty("ObjTar", Tarea);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) == true){
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				request.addProperty("DeviceId", _app.GetDeviceId());
				request.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			
			envelope.addMapping("http://tempuri.org/", "ObjTarea", ObjWsTarea.ObjWsTarea_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

	    	CleanTECApp WS = (CleanTECApp)this.mContext.getApplicationContext();	
	    	
	    	httpTransport = new HttpTransportSE(_url,WS.wsTimeout()*1000);
	    	
	    	// one retry after 10 seconds on a socket error
	    	for (int i = 0; i < 2; i++) {
	    		try {
	    			if ((WS.wsUser().equals("")) || (WS.wsPass().equals(""))){
	    				httpTransport.call("http://tempuri.org/GuardarTareaParteServicio", envelope);
	    			} else {
	    				byte[] autentificacion = (WS.wsUser() + ":" + WS.wsPass()).getBytes();
	    				List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	    				headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(autentificacion,Base64.NO_WRAP)));
	    				httpTransport.call("http://tempuri.org/GuardarTareaParteServicio", envelope, headerList);
	    			}
	    			break;
   			} catch(SocketException e) {
   				if (i <= 0) {
	    				Thread.sleep(10000);
   				} else {
   				    throw e;
	    			}
    			}
	    	}
			

			SoapObject Result =  (SoapObject) envelope.bodyIn;

			if (Result != null) {	
				ObjWsResult res = new ObjWsResult(Result);

				guardado=res.Guardado;
				msgWs=res.Mensaje;
				numError=res.NumeroError;

				if (res.NumeroError == 121) { // error 121: the token is renewed
					SemillaToken();
				} 
				
				return res;
			}
	    					
		} catch (Exception e) {
			ObjWsResult res = new ObjWsResult();
			res.Guardado=false;
			res.Mensaje="Error ws_GuardarTareaParteServicio";
			res.NumeroError = 1999;
			
			_app.Log().LogError("Error ws_GuardarTareaParteServicio.", e);
			return res;
		}
		finally {
			try {
				if (httpTransport != null) {
					httpTransport.reset();
					if (httpTransport.getServiceConnection() != null) {
						httpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception e) {

			}
			
			// Runs after every exit from this method, including early returns, unlike the other
			// ws_ methods.
			System.gc();
		}
		
		return null;
	}
	
	private void MensajeGuardarTareaParteServicio(ObjWsResult res, int posLinea)
	{		
		if (res==null) return;
		
		try {		
			// Forwards the result with its line position to envWs(). A failure there is logged
			// only.
			_app.envWs().ResultadoGuardarTarea(res, posLinea);
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaParteServicio.", e);
		}		
	}	
///////////////////////////////////////////////////////////////
	public void BorrarTareaParteServicio(ObjTarea Tarea)
	{
		try {
		   
			Async_BorrarTareaParteServicio t = new Async_BorrarTareaParteServicio();
			t.execute(Tarea);
		} catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaParteServicio.", e);
		}
	}
	
	/**
	 * Feedback goes only to the user as a short toast, and a successful deletion shows nothing.
	 */
	private void MensajeBorrarTareaParteServicio(ObjWsResult res, int posLinea)
	{		
		if (res==null) return;
		
		try {		
			
			if (!res.Guardado){
				// For example, posLinea 3 and NumeroError 1999 produce the message Error Borrar
				// Tarea Parte Servicio WS (3)[1999].
				String msg="Error Borrar Tarea Parte Servicio WS ("+String.valueOf(posLinea)+")["+String.valueOf(res.NumeroError)+"]";					
				_app.myToastShort(msg);								
			}
			
		} catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeBorrarTareaParteServicio.", e);
		}		
	}	
///////////////////////////////////////////////////////////////

}
