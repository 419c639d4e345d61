/*
 * Sends work-part deletions, site saves and task-resource saves to a SOAP web service through
 * ksoap2, and turns each reply into an ObjWsResult. Every ws_ method follows the same path: reset
 * the shared result fields, check the URL, the argument and connectivity, then build the request
 * with the terminal's IMEI and, when a terminal parameter requires it, a device id and token. It
 * then calls the service, retrying once after a socket error. A parsed reply's saved flag, message
 * and error number are copied into guardado, msgWs and numError, so callers can read them after
 * the call. The void wrappers only hand their argument to async task objects through execute.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitio;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;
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

	//variables generales de la clase
	private Context mContext=null;
    /**
     * Service endpoint. While it stays empty, every ws_ method returns null before building a
     * request.
     */
    private String _url="";

	//Para ver respuesta de los ws
	public Boolean guardado = false;
	/**
	 * Results of the last call, shared by every method on this instance. They are reset at the
	 * start of each call and filled only from a parsed reply, so after an early return or an
	 * exception they stay false, empty and 0. Two overlapping calls overwrite each other's values.
	 */
	public String msgWs = "";
	public int numError = 0;

	/**
	 * Provides connectivity checks, the IMEI, the device id, logging and the token. Every ws_
	 * method dereferences it, so it must be set before any call.
	 */
	private CleanTECApp _app=null;

	//Parte Trabajo
	public ObjWsResult ws_BorrarParteTrabajoServicio(ObjWsParteTrabajoServicio objParte){

		// Declared before the try so that finally can release the transport when an exception is
		// thrown midway. It is still null on the early returns.
		HttpTransportSE transporte = null;
		SoapSerializationEnvelope snvEnvelope =null;
		SoapObject resSoap = null;

	 	try{
			// Reset first so a caller never reads values left by a previous call, even when this
			// call returns null.
			guardado = false;
			msgWs = "";
			numError = 0;
				
			// Each null return means nothing was sent: there is no URL, no argument or no network.
			// The shared fields keep their reset values.
			if (_url.equals("") ){ 
				return null; 
			}

			if (objParte == null ){
				return null; 
			}
				
			if (!_app.CheckInternet()){ 
				return null; 
			}

			//Propiedades y parámetros del método a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","BorrarParteTrabajoServicio");

	        //Agregamos parámetros
			objParte.Imei = _app.ImeiTerminal();
			// The caller's object is modified, because its Imei is overwritten just before it is
			// added as ObjFl.
			rpc.addProperty("ObjFl",objParte);
			 
			// When the terminal parameter requires a token, DeviceId and token are added after
			// ObjFl, in that order. If Token_Solicitado() returns true, the thread blocks 10
			// seconds before get_ws_Token() is read.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parámetros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					
		    // ksoap2's .NET mode, so parameters are serialized the way an ASP.NET-style service
		    // expects.
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps the service's type name to the local class so ObjFl is written as that type.
			snvEnvelope.addMapping("http://tempuri.org/","ObjParteTrabajoServicio",ObjWsParteTrabajoServicio.ObjWsParteTrabajoServicio_CLASS);
			// Registering MarshalDate and MarshalFloat lets Date and float fields of the object be
			// serialized.
			new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);    
				
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			// The timeout is converted to milliseconds: a wsTimeout() of 30 gives 30000 ms for
			// each attempt.
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
				  
			// At most two attempts. A SocketException on the first waits 10 seconds and retries;
			// one on the second is rethrown to the outer catch. Any other exception is not
			// retried, so with the token wait one call can sleep 20 seconds on top of two
			// timeouts.
			for (int cont = 0;cont<2;cont++){
				try{
					// The Basic header is added only when both user and password are non-empty.
					// For user "u" and password "p" it becomes "Basic dTpw", and NO_WRAP keeps the
					// value on one line.
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/BorrarParteTrabajoServicio",snvEnvelope,headerPropertyArrayList);
					}//con autenticación básica
					else{
					  transporte.call("http://tempuri.org/BorrarParteTrabajoServicio",snvEnvelope);
					}//sin autenticación
					// Leaves the loop after a successful call so the request is not sent a second
					// time.
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
				
			//Respuesta de parte de servicio
			resSoap = (SoapObject)snvEnvelope.bodyIn;
				
			ObjWsResult res =null;
			// A missing body returns null and leaves the shared fields at their reset values.
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				// Only this path copies the reply into the shared fields, and only this path can
				// trigger SemillaToken() on error 121.
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				if (res.NumeroError==121) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
				
		}catch(Exception e) {			
			// Every exception ends here, including the rethrown second SocketException and an
			// InterruptedException from the sleeps. It becomes a result with Guardado false and
			// this method's fixed error number, and guardado, msgWs and numError are not updated.
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarParteTrabajoServicio";
			res.NumeroError = 1754; 
			_app.Log().LogError("Error ws_BorrarParteTrabajoServicio.",e);
		    return res;
		}finally{
			// Runs on every exit, including the early returns, where transporte is still null.
			// Reset and disconnect release the HTTP connection, and their own exceptions are
			// swallowed so cleanup never replaces the returned result.
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
			
	}

	public void BorrarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objParte){
		try{
			// Passes objParte to a new Async_BorrarParteTrabajoInasistencia and returns at once.
			// Only an exception from starting the task is logged, and no result reaches the
			// caller.
			new Async_BorrarParteTrabajoInasistencia().execute(objParte);
		}catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteTrabajoInasistencia.",e); 
		}
	}

	/**
	 * Same flow as ws_BorrarParteTrabajoServicio. It sends the inasistencia object as ObjFl to
	 * BorrarParteTrabajoInasistencia and reports 1754 when an exception occurs.
	 */
	public ObjWsResult ws_BorrarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objParte){

		HttpTransportSE transporte = null;
		SoapSerializationEnvelope snvEnvelope =null;
		SoapObject resSoap = null;

	    try{
	    	guardado = false;
	    	msgWs = "";
	    	numError = 0;
				
	    	if (_url.equals("") ){ 
				return null; 
			}
				
	    	if (objParte == null ){ 
				return null; 
			}
				
	    	if (!_app.CheckInternet()){ 
				return null; 
			}
				
	      //Propiedades y parametro del metodo a llamar
	    	SoapObject rpc = new SoapObject("http://tempuri.org/","BorrarParteTrabajoInasistencia");
			 
	    	//Agregamos Parametros
	    	objParte.Imei = _app.ImeiTerminal();
	    	rpc.addProperty("ObjFl",objParte);
			
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
				
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);	
			snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// The mapping uses the inasistencia type name, so ObjFl is serialized as that type
			// rather than the servicio one.
			snvEnvelope.addMapping("http://tempuri.org/","ObjParteTrabajoInasistencia",ObjWsParteTrabajoInasistencia.ObjWsParteTrabajoInasistencia_CLASS);
	    	new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
				
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);				  

			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
						String user = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
						headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/BorrarParteTrabajoInasistencia",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/BorrarParteTrabajoInasistencia",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
				
			//Respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
				
			ObjWsResult res =null;
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				// Error 121 triggers SemillaToken() here too, after the reply fields have been
				// copied.
				if (res.NumeroError==121) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
				
		}catch(Exception e) {			
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarParteTrabajoInasistencia";
			res.NumeroError = 1754; 
			_app.Log().LogError("Error ws_BorrarParteTrabajoInasistencia.",e);
		    return res;
		}finally{
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
	}

	/**
	 * Same flow for GuardarSitio, with the object sent as ObjSit. There is no null check on
	 * objSitio: a null argument throws at the Imei assignment, and the catch turns that into a
	 * 1801 result without sending anything.
	 */
	public ObjWsResult ws_GuardarSitio(ObjWsSitio objSitio){

		HttpTransportSE transporte = null;
	 	SoapSerializationEnvelope snvEnvelope =null;
	 	SoapObject resSoap = null;

	 	try{
			guardado = false;
			msgWs = "";
			numError = 0;
			
			if (_url.equals("") ){ 
				return null; 
			}
			
			if (!_app.CheckInternet()){ 
				return null; 
			}

			//Propiedades y parametro del metodo a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","GuardarSitio");

	         //Agregamos Parametros
			objSitio.Imei = _app.ImeiTerminal();
			rpc.addProperty("ObjSit",objSitio);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					   
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps ObjSitio to the local site class for the ObjSit property.
			snvEnvelope.addMapping("http://tempuri.org/","ObjSitio",ObjWsSitio.ObjWsSitio_CLASS);
		    new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
						
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
			  
			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/GuardarSitio",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/GuardarSitio",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					// Same rule in one line: only a SocketException on the second attempt escapes
					// the loop.
					if (cont>0) throw e;
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}

			//Respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
						
			ObjWsResult res =null;
			if (resSoap!=null){
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				// The 121 check runs only when a body was parsed, so a null body never requests a
				// new token.
				if (res.NumeroError==121) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}

		return res;
						
		}catch(Exception e) {			
			// The site save reports its own error number, 1801, which tells this failure apart
			// from the deletions' 1754.
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_GuardarSitio";
			res.NumeroError = 1801; 
			_app.Log().LogError("Error ws_GuardarSitio.",e);
		    return res;
		}finally{
			if (transporte!=null){
				try{ transporte.reset();
				    if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
				} catch (Exception e1) {}
			}
		}
					
	}

	public void GuardarSitio(ObjWsSitio objSitio){
		try{
			// Passes objSitio to a new Async_GuardarSitio and returns immediately, without a
			// result.
			new Async_GuardarSitio().execute(objSitio);
		}catch (Exception e) {
			_app.Log().LogError("Error CleanTECWS.GuardarSitio.",e); 
		}
	}

	/**
	 * Forwards a result and its code to _app.envWs().ResultadoGuardarSitio. A null result is
	 * ignored, and an exception there is logged rather than passed to the caller.
	 */
	private void MensajeGuardarSitio(ObjWsResult resEnv,int codigoError){
		if (resEnv==null) return;
		try{
			_app.envWs().ResultadoGuardarSitio(resEnv,codigoError);
		}catch (Exception e) {
			_app.Log().LogError("Error Envio MensajeGuardarSitio.",e);
		}
	}

	/**
	 * Same flow for GuardarTareaRecurso, sending objTareaRecurso as ObjRec and reporting 1789 when
	 * an exception occurs.
	 */
	public ObjWsResult ws_GuardarTareaRecurso(ObjWsTareaRecurso objTareaRecurso){

		HttpTransportSE transporte = null;
	 	SoapSerializationEnvelope snvEnvelope =null;
	 	SoapObject resSoap = null;

	  	try{
			guardado = false;
			msgWs = "";
			numError = 0;
				
			if (_url.equals("") ){ 
				return null; 
			}
			
			// Unlike ws_GuardarSitio, a null argument returns null here before anything is built.
			if (objTareaRecurso == null ){
				return null; 
			}
			
			if (!_app.CheckInternet()){ 
				return null; 
			}
						
  		  //Propiedades y parametro del metodo a llamar
			SoapObject rpc = new SoapObject("http://tempuri.org/","GuardarTareaRecurso");
				 
  		    //Agregamos Parametros
			objTareaRecurso.Imei = _app.ImeiTerminal();
			rpc.addProperty("ObjRec",objTareaRecurso);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if (Token_Solicitado()){
					Thread.sleep(10000); // esperamos 10 segundos
				}
				rpc.addProperty("DeviceId",_app.GetDeviceId());
				rpc.addProperty("token",getApp().get_ws_Token());
			}
			
			//Objetos y parametros del envelope
			snvEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					
		    snvEnvelope.dotNet = true;
			snvEnvelope.setOutputSoapObject(rpc);
			// Maps ObjTareaRecurso to the local class so ObjRec is written as that type.
			snvEnvelope.addMapping("http://tempuri.org/","ObjTareaRecurso",ObjWsTareaRecurso.ObjWsTareaRecurso_CLASS);
		    new MarshalDate().register(snvEnvelope);    
			new MarshalFloat().register(snvEnvelope);        
				   
			//Objeto del transporte http
			CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
			transporte = new HttpTransportSE(_url,app.wsTimeout() * 1000);
				
			for (int cont = 0;cont<2;cont++){
				try{
					if ((app.wsUser().equals("")==false)&&(app.wsPass().equals("")==false)){
					  String user = app.wsUser() + ":" + app.wsPass();
					  List<HeaderProperty> headerPropertyArrayList = new ArrayList<HeaderProperty>();
					  headerPropertyArrayList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(user.getBytes(),Base64.NO_WRAP)));
					  transporte.call("http://tempuri.org/GuardarTareaRecurso",snvEnvelope,headerPropertyArrayList);
					}
					else{
					  transporte.call("http://tempuri.org/GuardarTareaRecurso",snvEnvelope);
					}
					break;
				}catch(SocketException e) {
					if (cont>0){
						throw e;
					}
					Thread.sleep(10000); // esperamos 10 segundos
				}
			}
			
			//Obtenemos respuesta
			resSoap = (SoapObject)snvEnvelope.bodyIn;
			
			ObjWsResult res =null;
			if (resSoap!=null){
				// Copies the reply into the shared fields so callers that read guardado or msgWs
				// see this request's outcome.
				res = new ObjWsResult(resSoap);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
				numError = res.NumeroError;
				if (res.NumeroError==121) SemillaToken(); // 121: token no valido, se pide uno nuevo
			}
				
		return res;
				
	  	}catch(Exception e) {			
			ObjWsResult res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_GuardarTareaRecurso";
			res.NumeroError = 1789; 
			_app.Log().LogError("Error ws_GuardarTareaRecurso.",e);
			return res;
  		}finally{
  			// Same cleanup as the other methods. It runs after the return value is computed and
  			// cannot change that value.
  			if (transporte!=null){
  				try{ transporte.reset();
  				     if (transporte.getServiceConnection()!=null){ transporte.getServiceConnection().disconnect(); }
  				} catch (Exception e1) {}
  			}
  		}
				
	}


}
