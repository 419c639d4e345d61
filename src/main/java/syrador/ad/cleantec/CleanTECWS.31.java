/*
 * Calls a SOAP web service through ksoap2 and turns the replies into Java values. One call asks
 * whether an employee has a clock-in within a minimum interval and returns a three-state Boolean.
 * The other fetches the services table used to assign employees, either on a new thread, through
 * an AsyncTask or on the calling thread, and then passes the SoapObject on for processing. Both
 * calls check the URL and connectivity first and send the terminal's identity, plus a device id
 * and token when a parameter requires them. They add Basic authentication when credentials exist,
 * retry once on socket, EOF or HTTP errors, and always release the connection in a finally block.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosAsignarEmpleado;
import java.io.EOFException;
import java.io.File;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

// Client for the CleanTEC web service.
public class CleanTECWS {
	private CleanTECApp _app = null;
	private Context mContext = null;
	/**
	 * An empty URL makes every call return at once without contacting the server.
	 */
	private String _url = "";

	/**
	 * Returns true or false only when the reply text is exactly one of those words. It returns
	 * null for an empty URL, a code of zero or less, no internet, any other reply or any
	 * exception, so callers must treat null as unknown.
	 */
	public Boolean ws_ExisteFichajeEmpleadoMinIntervalo(int pCodEmpleado) throws Exception {
		HttpTransportSE transporte = null;
		Boolean result = null;
    	try {
			if (_url.equals("") || pCodEmpleado <= 0) return result;
        	if (!_app.CheckInternet()) return result;
        	
    		String SOAP_ACTION = "http://tempuri.org/ExisteFichajeEmpleadoMinIntervalo";
    		SoapObject request = new SoapObject("http://tempuri.org/", "ExisteFichajeEmpleadoMinIntervalo");        	
        	request.addProperty("Imei", _app.ImeiTerminal());
        	request.addProperty("codEmpleado", pCodEmpleado);
        	
        	// The device id and token are sent only when the token parameter is on. If
        	// Token_Solicitado() returns true, the call waits 10 seconds before it reads the
        	// token.
        	if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
        		if (Token_Solicitado()) Thread.sleep(10000);
        		request.addProperty("DeviceId", _app.GetDeviceId());
            	request.addProperty("token", getApp().get_ws_Token());
        	}
 
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
        	envelope.setOutputSoapObject(request);        	
			// Registers ObjServicio under the tempuri namespace so that complex elements of that
			// name deserialize into it.
			envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
        	
        	CleanTECApp MyApp = (CleanTECApp)mContext.getApplicationContext();
			// The configured timeout is in seconds and is converted to milliseconds, so a setting
			// of 30 gives 30000.
			transporte = new HttpTransportSE(_url, MyApp.wsTimeout() * 1000);	
			// At most two attempts are made. A first SocketException, EOFException or
			// HttpResponseException waits 5 seconds and retries. The second is rethrown to the
			// outer catch, which logs it and returns null; any other exception goes there at once.
			for (int wi = 0; wi < 2; wi++) {  
				try {  
					// para autentificacion tipo basic
					if (!MyApp.wsUser().equals("") && !MyApp.wsPass().equals("")) {
						final String credentials = MyApp.wsUser() + ":" + MyApp.wsPass();
				        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				        // Both user and password must be non-empty. NO_WRAP keeps the encoded
				        // "user:pass" free of line breaks, which would corrupt the header.
				        String BasicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
				        headerList.add(new HeaderProperty("Authorization", BasicAuth));	
				        transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
				        transporte.call(SOAP_ACTION, envelope);
					}
					// Leaves the loop after the first successful call, so a success is never
					// repeated.
					break;
				} catch (SocketException e) {  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				} catch (EOFException e){  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				} catch (HttpResponseException e){  
					if (wi > 0) throw e;
					Thread.sleep(5000);  
				}  
			}  

        	// A reply that is not a primitive fails this cast, and the outer catch turns that into
        	// null.
        	SoapPrimitive resultado_xml =(SoapPrimitive)envelope.getResponse();
			if (resultado_xml != null) {
				// The comparison is case-sensitive, so "True" or "1" leaves the result null.
				if (resultado_xml.toString().equals("true")) result = true;
				if (resultado_xml.toString().equals("false")) result = false;
			}
			return result; 
        } catch (Exception e){
        	_app.Log().LogError("Error ws_ExisteFichajeEmpleadoMinIntervalo.", e);
        	return null;
        } finally {
        	// Cleanup errors are swallowed so they cannot replace the value already returned.
        	if (transporte != null) {
        		try {
        			transporte.reset();
        			if (transporte.getServiceConnection() != null) transporte.getServiceConnection().disconnect();
        		} catch (Exception ex) { }
        	}
        }
 	}
		        
	//----------------------------------------------------------
	// datosTablaServiciosAsignarEmpleado
	//----------------------------------------------------------
        
	public void datosTablaServiciosAsignarEmpleado (ObjWsFiltrosAsignarEmpleado pfiltros, boolean pPedirVentanaEspera, Boolean pHiloAsyncTask) {
		// A null filter is ignored silently; nothing is logged or processed.
		if (pfiltros == null) return;
		try  {
        	if (!getApp().CheckInternet()) return;
			// The wait-window flag wins over the AsyncTask flag. Only the last branch processes
			// the reply on the calling thread.
			if (pPedirVentanaEspera) {
				new Thread(new Hilo_datosTablaServiciosAsignarEmpleado(pfiltros)).start();
			} else if (pHiloAsyncTask) {
				new Async_datosTablaServiciosAsignarEmpleado().execute(pfiltros);
			} else {
				Procesar_RespWs_datosTablaServiciosAsignarEmpleado(ws_datosTablaServiciosAsignarEmpleado(pfiltros));
   			}
		} catch (Exception e) {
			getApp().Log().LogError("Error datosTablaServiciosAsignarEmpleado.", e);
		}
	}
	
	/**
	 * Forwards to the two-argument overload with false.
	 */
	private void Procesar_RespWs_datosTablaServiciosAsignarEmpleado(SoapObject resultado_xml) {
		Procesar_RespWs_datosTablaServiciosAsignarEmpleado(resultado_xml, false);
	}

	/**
	 * Returns null when the URL is empty, the filter is null, there is no internet or the on-line
	 * parameter is off. In those cases no temp file is created.
	 */
	private SoapObject ws_datosTablaServiciosAsignarEmpleado (ObjWsFiltrosAsignarEmpleado pfiltros) {
        HttpTransportSE transporte = null;
		SoapObject resultado_xml = null;
		File mFichTransfSO = null;
		boolean MostrarErrorsi0 = true;

        try {
			if (_url.equals("") || pfiltros == null) return null;
	        if (!getApp().CheckInternet()) return null;
	        _app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado.");
			// only queried when the on-line parameter is enabled
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_Servc_AsignEmpld_OnLine)) return null;
			// The transport receives this cache file for the call. It is deleted after a
			// successful call and again in finally, so no run leaves it behind.
			mFichTransfSO = File.createTempFile("Servicios_Pendientes_AsignEmpld", ".xml", getApp().getCacheDir());
			
	    	String SOAP_ACTION = "http://tempuri.org/datosTablaServiciosAsignarEmpleado";
	    	SoapObject request = new SoapObject("http://tempuri.org/", "datosTablaServiciosAsignarEmpleado");        	
        	request.addProperty("Imei", _app.ImeiTerminal());
        	request.addProperty("filtros", pfiltros);
        	
        	if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
        		if (Token_Solicitado()) Thread.sleep(10000);
        		request.addProperty("DeviceId", _app.GetDeviceId());
            	request.addProperty("token", getApp().get_ws_Token());
        	}
 
        	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
			// Maps the filter class to the element name FiltrosAsignarEmpleado so that pfiltros
			// can be serialized as a complex property.
			envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
        	envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// marshals for dates, floats and binary data
			Marshal marshalDate = new MarshalDate();
			marshalDate.register(envelope);
			Marshal marshalFloat = new MarshalFloat();
			marshalFloat.register(envelope);
			Marshal marshalBase64 = new MarshalBase64();
			marshalBase64.register(envelope);

			transporte = new HttpTransportSE(_url, getApp().wsTimeout() * 1000);	
			
		    // When BugReport() is true, it first removes every marker row whose Tabla starts with
		    // ' -- '. It then inserts one for this call with NumRegistros -1 and the current time
		    // in UltimoError.
		    MostrarErrorsi0 = _app.BugReport();
		    if (MostrarErrorsi0) {
				_app.dbHelp().ExecuteNonQuery(" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
				_app.dbHelp().ExecuteNonQuery("INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- Servicios_Pendientes_AsignEmpld', -1, NULL, DateTime('now') ) ");
            }
			// Same two-attempt rule as the clock-in query, but it waits 10 seconds and runs a
			// garbage collection first. Each retry builds a new envelope with the same request,
			// mapping and marshals, so the second attempt does not reuse the failed envelope.
			for (int wi = 0; wi < 2; wi++) { 
				try {  
					// para autentificacion tipo basic
					if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
						final String credentials = _app.wsUser() + ":" + _app.wsPass();
				        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
				        String BasicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(),Base64.NO_WRAP));
				        headerList.add(new HeaderProperty("Authorization", BasicAuth));	
				        transporte.call(SOAP_ACTION, envelope, headerList, mFichTransfSO);
					} else {
				        transporte.call(SOAP_ACTION, envelope, null, mFichTransfSO);
					}
		        	break;
		        } catch (SocketException e) {  
		        	if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
		        } catch (EOFException e){  
		        	if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
				} catch (HttpResponseException e){  
					if (wi > 0) throw e;
					System.gc();
					Thread.sleep(10000);  
					envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope.dotNet = true;
					envelope.addMapping("http://tempuri.org/", "FiltrosAsignarEmpleado",	ObjWsFiltrosAsignarEmpleado.ObjWsFiltrosAsignarEmpleado_CLASS);
		        	envelope.setOutputSoapObject(request);
					marshalDate.register(envelope);
					marshalFloat.register(envelope);
					marshalBase64.register(envelope);
				}
			}
			_app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado (getResponse): ");
			// Reads the whole response body first and falls back to getResponse() only when bodyIn
			// is null.
			resultado_xml = (SoapObject) envelope.bodyIn;
			if (resultado_xml == null) resultado_xml = (SoapObject) envelope.getResponse();
			if (resultado_xml != null) _app.Log().LogDebug(" ws_datosTablaServiciosAsignarEmpleado (OK): ");
			// Deletes the temp file before returning. The finally block repeats this in case an
			// exception skipped it.
			if (mFichTransfSO != null && mFichTransfSO.exists()) mFichTransfSO.delete();
			return resultado_xml;
	    } catch (Exception e){
			_app.Log().LogError("Error ws_datosTablaServiciosAsignarEmpleado.", e);
			// a response already received is still returned
	    	return resultado_xml;
	    } finally {
	    	if (transporte != null) {
	    		try {
	    			transporte.reset();
	    			if (transporte.getServiceConnection() != null) transporte.getServiceConnection().disconnect();
	    		} catch (Exception ex) { }
	    	}
			if(mFichTransfSO != null) { 
                try { if(mFichTransfSO.exists()) mFichTransfSO.delete(); } catch(Exception e) { }
            }
			// Requests a garbage collection after every call, whether it succeeded or failed.
			System.gc();
	    }
	}
}
