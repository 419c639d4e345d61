/*
 * Sends service-report incidents and file attachments to a SOAP web service, and asks it to delete
 * attachments. Each ws_ method first resets the shared guardado, msgWs and numError fields. It
 * returns null without any request when the URL is empty, the argument is null or there is no
 * connection. Otherwise it builds a SOAP 1.1 request, adds device id and token when the terminal
 * parameter demands them, and calls the service with optional Basic authentication and one retry
 * on socket errors. The reply becomes an ObjWsResult whose values are copied into the shared
 * fields, and any exception yields an error result with a fixed code instead. The public methods
 * without the ws_ prefix only start AsyncTask subclasses.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

// webService CleanTEC
//
@SuppressWarnings("deprecation")
public class CleanTECWS {

	/**
	 * Each ws_ method reads the CleanTECApp used for timeout and credentials from this context's
	 * application context.
	 */
	private Context mContext = null;
	/**
	 * An empty value makes every ws_ method return null before building a request.
	 */
	private String _url = "";


	/**
	 * Reset to false at the start of each ws_ call and then set from the reply, so it only
	 * reflects the most recent call on this instance.
	 */
	public Boolean guardado = false;
	/**
	 * Holds the reply message or fault string of the last call, and stays empty when the call
	 * returned null early.
	 */
	public String msgWs = "";
	/**
	 * Error number of the last reply; a SOAP fault leaves it at 0, and exception paths set only
	 * the returned result, not this field.
	 */
	public int numError = 0;
	
	/**
	 * Used for connectivity checks, terminal identity, token data, logging and result forwarding.
	 */
	private CleanTECApp _app = null;

	/**
	 * Runs the delete request off the calling thread; onPostExecute does nothing with the result.
	 */
	public class Async_BorrarParteServicioFichero extends AsyncTask<ObjWsParteServicioFichero, Void, ObjWsResult> {
		/**
		 * Keeps the argument of the running task; only the first element of the varargs is used.
		 */
		private ObjWsParteServicioFichero _objFl = null;
		@Override
		protected ObjWsResult doInBackground(ObjWsParteServicioFichero...params) {
			ObjWsResult ret = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioFichero.");
				// A null varargs array returns null without a request; exceptions are logged and
				// also end in a null result.
				if (params == null) return null;
				_objFl = params[0];
				ret=ws_BorrarParteServicioFichero(_objFl);
			} catch (Exception ex) {
				_app.Log().LogError("Error ws_BorrarParteServicioFichero.doInBackground.", ex);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {

		}
	}

	/**
	 * Returns null when nothing was sent, a reply-based result on success, or a result with code
	 * 1991 on any exception, including a reply body that is not a SoapObject.
	 */
	public ObjWsResult ws_GuardarParteServicioIncidencia(ObjWsParteServicioIncidencia o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			// These early returns leave aht null, so the finally block has nothing to close.
			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","GuardarParteServicioIncidencia");
			
			// The caller's object is modified here, so its Imei afterwards holds the terminal
			// value that was sent.
			o.Imei = _app.ImeiTerminal();
			
			// The whole incident object goes as one property, which is why the type mapping below
			// is needed for serialization.
			solicitud.addProperty("ObjInc", o);

			// When the parameter is true, DeviceId and token are added after an optional
			// ten-second wait if Token_Solicitado reports a pending request.
			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());				
				solicitud.addProperty("token", getApp().get_ws_Token());
				
			}
			
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);
			// Tells the serializer which class stands for the ObjParteServicioIncidencia type in
			// the request namespace.
			soapEnvelope.addMapping("http://tempuri.org/", "ObjParteServicioIncidencia", ObjWsParteServicioIncidencia.ObjWsParteServicioIncidencia_CLASS ); 
			new MarshalDate().register(soapEnvelope);  
			new MarshalFloat().register(soapEnvelope);
		 
			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			// wsTimeout is multiplied by 1000, so a value of 30 gives a 30000 ms transport
			// timeout.
			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			// Trace: attempt 0 throws SocketException, 0 < 1 so it sleeps and loops; attempt 1
			// throws again, 1 < 1 is false, so the exception reaches the outer catch. Other
			// exceptions are never retried.
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					// The Basic header is sent only when both user and password are non-empty;
					// NO_WRAP keeps the encoded value on one line as an HTTP header needs.
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encode(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/GuardarParteServicioIncidencia", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/GuardarParteServicioIncidencia", soapEnvelope);
					}
					// Leaving the loop on the first successful call stops a second send of the
					// same request.
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// A null body leaves ret null, so the caller gets null as in the early returns.
			SoapObject resu = (SoapObject) soapEnvelope.bodyIn;

			if(resu != null)
			{
				ret = new ObjWsResult(resu);
				guardado = ret.Guardado;
				msgWs = ret.Mensaje;
				this.numError = ret.NumeroError;
				// es un codigo de token no encontrado...
				if(ret.NumeroError == 121){
					// forzar a solicitar un token nuevo..
					SemillaToken();
				}
			}


		} catch (Exception e) {
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_GuardarParteServicioIncidencia";
			ret.NumeroError = 1991;
			_app.Log().LogError("Error ws_GuardarParteServicioIncidencia.", e);
		}finally{
			// Errors while closing are swallowed so cleanup never replaces the result already
			// chosen.
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}
		
		return ret;
	}

	/**
	 * Starts an Async_GuardarParteServicioIncidencia task with o; an exception from execute is
	 * logged and not rethrown.
	 */
	public void GuardarParteServicioIncidencia(ObjWsParteServicioIncidencia o) {
		try {
			new Async_GuardarParteServicioIncidencia().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioIncidencia.",
					ex);
		}
	}

	/**
	 * Forwards a non-null result and the given values to envWs; a null result is ignored and
	 * forwarding errors are only logged.
	 */
	private void MensajeGuardarParteServicioIncidencia(ObjWsResult res, int es_linea, int valido, int no_conf , int no_med, int msg_id) {
		if(res == null) return;
		try {
			_app.envWs().ResultadoGuardarParteServicioIncidencia(res, es_linea, valido, no_conf, no_med, msg_id);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioIncidencia.", ex);
		}
	}

	/**
	 * Unlike the incident call, the fields of o are sent one by one as separate properties, so no
	 * type mapping is registered.
	 */
	public ObjWsResult ws_GuardarParteServicioFichero(ObjWsParteServicioFichero o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","GuardarParteServicioFichero");

			// The caller's object gets the terminal Imei before it is copied into the request.
			o.Imei = _app.ImeiTerminal();


			solicitud.addProperty("Imei", o.Imei);
			solicitud.addProperty("IdParteServicio", o.IdParteServicio);
			solicitud.addProperty("Serie", o.Serie);
			solicitud.addProperty("Numero", o.Numero);
			solicitud.addProperty("NumeroFichero", o.NumeroFichero);
			solicitud.addProperty("TipoFichero", o.TipoFichero);
			solicitud.addProperty("NombreFichero", o.NombreFichero);
			solicitud.addProperty("FicheroBase64", o.FicheroBase64);
			solicitud.addProperty("Observaciones", o.Observaciones);
			solicitud.addProperty("RowidParteServicio", o.RowidParteServicio);
			solicitud.addProperty("RowGuid", o.RowGuid);



			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());
				solicitud.addProperty("token", getApp().get_ws_Token());
			}


			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);

			new MarshalDate().register(soapEnvelope);
			new MarshalFloat().register(soapEnvelope);

			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encode(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/" + "GuardarParteServicioFichero", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/" + "GuardarParteServicioFichero", soapEnvelope);
					}
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// A SOAP fault body is handled here rather than failing the SoapObject cast, so faults
			// return a result carrying the fault string.
			SoapObject aux = null;
			if (soapEnvelope.bodyIn != null) {
				if (soapEnvelope.bodyIn instanceof org.ksoap2.SoapFault) {
					org.ksoap2.SoapFault fault = (org.ksoap2.SoapFault) soapEnvelope.bodyIn;

					this.guardado = false;
					this.msgWs = fault.faultstring;
					// The result built from null gets its values from the fields just set, and
					// numError keeps the 0 from the reset.
					ret = new ObjWsResult(null);
					ret.Guardado = this.guardado;
					ret.Mensaje = this.msgWs;

					_app.Log().LogError(
							"Error ws_GuardarParteServicioFichero ("
									+ "GuardarParteServicioFichero" + "):\n"
									+ this.msgWs, null);
				} else {
					aux = (SoapObject) soapEnvelope.bodyIn;

					if(aux != null)
					{
						ret = new ObjWsResult(aux);
						guardado = ret.Guardado;
						msgWs = ret.Mensaje;
						this.numError = ret.NumeroError;
						// es un codigo de token no encontrado...
						if(ret.NumeroError == 121){
							// forzar a solicitar un token nuevo..
							SemillaToken();
						}
					}
				}
			}


		} catch (Exception e) {
			// Code 1995 marks an exception in this call, and the message includes the exception
			// text.
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_GuardarParteServicioFichero ("
					+ "GuardarParteServicioFichero" + "): " + e.getMessage();
			ret.NumeroError = 1995;
			_app.Log().LogError("Error ws_GuardarParteServicioFichero ("
					+ "GuardarParteServicioFichero" + ").", e);
		}finally{
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}

		return ret;
	}

	/**
	 * Starts an Async_GuardarParteServicioFichero task with o; execute failures are logged only.
	 */
	public void GuardarParteServicioFichero(ObjWsParteServicioFichero o) {
		try {
			new Async_GuardarParteServicioFichero().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarParteServicioFichero.",
					ex);
		}
	}

	/**
	 * Passes the result with num_fl and fl_sec to envWs; a null result is skipped.
	 */
	private void MensajeGuardarParteServicioFichero(ObjWsResult res, int num_fl, int fl_sec) {
		if(res == null) return;
		try {
			_app.envWs().ResultadoGuardarParteServicioFichero(res, num_fl, fl_sec);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarParteServicioFichero.", ex);
		}
	}



	/**
	 * Sends the same property set as the file save, FicheroBase64 included, to the delete
	 * operation; exceptions give code 1996.
	 */
	public ObjWsResult ws_BorrarParteServicioFichero(ObjWsParteServicioFichero o) {
		ObjWsResult ret = null;
		HttpTransportSE aht = null;
		try {

			guardado = false;
			msgWs = "";
			this.numError = 0;

			if (this._url.equals("")) return null;
			if (o == null) return null;

			if(!_app.CheckInternet()){
				return null;
			}

			SoapObject solicitud = new SoapObject("http://tempuri.org/","BorrarParteServicioFichero");

			o.Imei = _app.ImeiTerminal();


			solicitud.addProperty("Imei", o.Imei);
			solicitud.addProperty("IdParteServicio", o.IdParteServicio);
			solicitud.addProperty("Serie", o.Serie);
			solicitud.addProperty("Numero", o.Numero);
			solicitud.addProperty("NumeroFichero", o.NumeroFichero);
			solicitud.addProperty("TipoFichero", o.TipoFichero);
			solicitud.addProperty("NombreFichero", o.NombreFichero);
			solicitud.addProperty("FicheroBase64", o.FicheroBase64);
			solicitud.addProperty("Observaciones", o.Observaciones);
			solicitud.addProperty("RowidParteServicio", o.RowidParteServicio);
			solicitud.addProperty("RowGuid", o.RowGuid);



			if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)){
				if(Token_Solicitado()){
					// Si ya se solicitado el token... esperamos un periodo y seguimos..
					Thread.sleep(10000);
				}
				solicitud.addProperty("DeviceId", _app.GetDeviceId());
				solicitud.addProperty("token", getApp().get_ws_Token());
			}


			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			soapEnvelope.setOutputSoapObject(solicitud);

			new MarshalDate().register(soapEnvelope);
			new MarshalFloat().register(soapEnvelope);

			CleanTECApp app;

			app = ((CleanTECApp) this.mContext.getApplicationContext());

			aht = new HttpTransportSE(this._url, app.wsTimeout()*1000);

			int intento = 0;

			// tras un fallo de socket se reintenta una vez; el segundo fallo se propaga
			int max_intentos = 2;
			for(intento = 0; intento<max_intentos; intento++) {
				try {
					if (0 != app.wsUser().compareTo("") && 0 != app.wsPass().compareTo("")) {
						String usercredentials = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						String val1 = "Basic " + Base64.encode(usercredentials.getBytes(), Base64.NO_WRAP);
						headerList.add(new HeaderProperty("Authorization", val1));
						aht.call("http://tempuri.org/BorrarParteServicioFichero", soapEnvelope, headerList);
					} else {
						aht.call("http://tempuri.org/BorrarParteServicioFichero", soapEnvelope);
					}
					break;
				}catch(java.net.SocketException ex){
					if(intento < max_intentos - 1){
						Thread.sleep(10000);
					}else{
						throw ex;
					}
				}
			}
			// As in the incident call, a body that is not a SoapObject fails this cast and ends in
			// the catch block.
			SoapObject resu = (SoapObject) soapEnvelope.bodyIn;

			if(resu != null)
			{
				ret = new ObjWsResult(resu);
				guardado = ret.Guardado;
				msgWs = ret.Mensaje;
				this.numError = ret.NumeroError;
				// es un codigo de token no encontrado...
				if(ret.NumeroError == 121){
					// forzar a solicitar un token nuevo..
					SemillaToken();
				}
			}


		} catch (Exception e) {
			ret = new ObjWsResult();
			ret.Guardado = false;
			ret.Mensaje = "Error ws_BorrarParteServicioFichero";
			ret.NumeroError = 1996;
			_app.Log().LogError("Error ws_BorrarParteServicioFichero.", e);
		}finally{
			try{
				if(aht != null) {
					aht.reset();
					if (aht.getServiceConnection() != null) aht.getServiceConnection().disconnect();
				}
			}catch(Exception ex){
			}
		}

		return ret;
	}

	/**
	 * Starts Async_BorrarParteServicioFichero, whose result is discarded, so callers learn the
	 * outcome only from the shared fields and log.
	 */
	public void BorrarParteServicioFichero(ObjWsParteServicioFichero o) {
		try {
			new Async_BorrarParteServicioFichero().execute(o);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarParteServicioFichero.",
					ex);
		}
	}



}
