/*
 * Calls a SOAP web service at the configured URL to upload an employee file, send log text,
 * download translations and check an employee's clock-ins. Each ws_ method first checks its
 * preconditions and returns null when one fails. It then builds a SoapObject and, when a parameter
 * requires it, adds the device id and token. The request goes through HttpTransportSE with
 * optional Basic authentication and one retry after a SocketException, and the reply is mapped
 * into an ObjWsResult. The public status fields mirror the latest call. mContext and _app must be
 * non-null before any call, and the log and translation work runs on background threads.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {
	private Context mContext = null;
	private String _url = "";

	/**
	 * guardado, msgWs and numError hold only the outcome of the most recent ws_ call; each call
	 * resets them to false, "" and 0 before doing anything.
	 */
	public Boolean guardado = false;
	public String msgWs = "";
	public int numError = 0;

	/**
	 * _app supplies the internet check, IMEI, device id, token and logger, while each ws_ method
	 * also casts mContext's application context into a local app for timeout and credentials.
	 */
	private CleanTECApp _app = null;

	/**
	 * Returns null, with no log, for an empty URL, a null row, no internet, an empty path, a
	 * missing file, a directory or an empty response body. Otherwise it returns an ObjWsResult,
	 * even when an exception occurs.
	 */
	public ObjWsResult ws_GuardarFicheroEmpleado(rowTable reg) {
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;
		ObjWsResult result = null;
		HttpTransportSE transporte = null;
		try {
			this.guardado = false;
			this.msgWs = "";
			this.numError = 0;
			if(this._url.equals("")) return null;
			if(reg == null) return null;
			if(!this._app.CheckInternet()) return null;

			String rutaFichero = reg.getString("RutaFichero");
			if(rutaFichero.equals("")) return null;
			File fichero = new File(rutaFichero);
			if(!fichero.exists()) return null;
			if(fichero.isDirectory()) return null;
			// The whole file is read into memory in one array sized by casting its length to int,
			// so readFully either fills it completely or throws into the outer catch.
			byte[] fileData = new byte[(int)fichero.length()];
			DataInputStream fi = new DataInputStream(new FileInputStream(fichero));
			fi.readFully(fileData);
			fi.close();

			SoapObject request = new SoapObject("http://tempuri.org/","GuardarFicheroEmpleado");
			request.addProperty("Imei", this._app.ImeiTerminal());
			request.addProperty("CodigoEmpleado",reg.getInt("CodigoEmpleado"));
			request.addProperty("NumeroFichero",0);
			request.addProperty("Nombre",reg.getString("NombreFichero"));
			request.addProperty("FicheroBase64", this._app.EncodeBase64(fileData));
			
			request.addProperty("Observaciones",reg.getString("Observaciones"));
			request.addProperty("TipoFichero", reg.getInt("TipoFichero"));
			request.addProperty("rowguid", reg.getString("rowguid"));
			request.addProperty("tipoDoc", reg.getString("TipoDocumento"));
			
	        // When the Term_TokenObligatorio parameter is true, DeviceId and token are appended.
	        // If Token_Solicitado returns true, the call first waits 10 seconds before reading the
	        // token from the app.
	        if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}
			
				request.addProperty("DeviceId",this._app.GetDeviceId());
				request.addProperty("token", this.getApp().get_ws_Token());
	        }
			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 qualify the parameters in the way a .NET ASMX service
			// expects under the tempuri namespace.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			(new MarshalDate()).register(envelope);
			(new MarshalFloat()).register(envelope);

			app = ((CleanTECApp)this.mContext.getApplicationContext());
			// wsTimeout is in seconds and is converted to milliseconds, so a value of 30 gives
			// 30000.
			transporte = new HttpTransportSE(this._url, app.wsTimeout() * 1000);
				
			// Un reintento tras 10 segundos si falla la conexión
			for(int i = 0; i < 2; i++) {
				try {
					// The Authorization header is added only when both user and password are
					// non-empty; NO_WRAP keeps the Base64 of "user:pass" on one line so the header
					// is valid. Either call path breaks out of the loop on success.
					if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
						String creds = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/GuardarFicheroEmpleado", envelope, headerList);
						break;
					}
					transporte.call("http://tempuri.org/GuardarFicheroEmpleado", envelope);
					break;
				} catch (SocketException e) {
					// On the first SocketException (i = 0) it sleeps and retries; on the second (i
					// = 1) it rethrows to the outer catch. Any other exception skips the retry
					// entirely.
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			
			// A null body returns null directly; the finally block still resets and disconnects
			// the transport.
			if (envelope.bodyIn != null) {
				// A SoapFault copies its fault string into msgWs and the result and logs it,
				// leaving numError at 0.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault resp = (SoapFault) envelope.bodyIn;
					this.guardado = false;
					this.msgWs = resp.faultstring;
					result = new ObjWsResult(null);
					result.Guardado = false;
					result.Mensaje = this.msgWs;
					
					this._app.Log().LogError("Error ws_GuardarFicheroEmpleado (GuardarFicheroEmpleado):\n" + this.msgWs,null);
				} else {
					SoapObject resp = (SoapObject) envelope.bodyIn;
					if (resp == null) {
						return null;
					}

					result = new ObjWsResult(resp);
					this.guardado = result.Guardado;
					this.msgWs = result.Mensaje;
					this.numError = result.NumeroError;
					
					// A NumeroError of 121 from the service triggers SemillaToken after the fields
					// are updated.
					if(result.NumeroError == 121) {
						SemillaToken();
					}
				}
			} else {
				return null;
			}			
		} catch (Exception ex) {
			// Any exception becomes a failed result with NumeroError 19951 instead of propagating,
			// and it is logged with its stack trace.
			result = new ObjWsResult();
			result.Guardado = false;
			result.Mensaje = "Error ws_GuardarFicheroEmpleado (GuardarFicheroEmpleado): " + ex.getMessage();
			result.NumeroError = 19951;

			this._app.Log().LogError("Error " + "ws_GuardarFicheroEmpleado" + " (" + "GuardarFicheroEmpleado" + ").", ex);
		} finally {
			// Cleanup errors are swallowed so they cannot replace the result or the exception path
			// already taken.
			if (transporte != null) {
				try {
					transporte.reset();
			        if (transporte.getServiceConnection() != null) {
			        	transporte.getServiceConnection().disconnect();
			        }					
				} catch (Exception ex2) {
				}
			}
		}
		return result;
	}
	/**
	 * Returns at once and ignores null or empty content; the work is handed to Hilo_EnviarEmailLog
	 * on a new thread.
	 */
	public void EnviarEmailLog(String nombreFichero, String contenido) {
		if(contenido == null) return;
		if(contenido.equals("")) return;
		new Thread(new Hilo_EnviarEmailLog(nombreFichero, contenido)).start();
	}

	/**
	 * Mirrors ws_GuardarFicheroEmpleado. A null contenido throws inside the try and comes back as
	 * a failed result with NumeroError 1995 rather than null.
	 */
	public ObjWsResult ws_EnviarEmailLog(String nombreFichero, String contenido) {
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;
		ObjWsResult result = null;
		HttpTransportSE transporte = null;
		try {
			this.guardado = false;
			this.msgWs = "";
			this.numError = 0;
			if(this._url.equals("")) return null;
			if(contenido.equals("")) return null;
			// Returns null when DBVersion is below 8.223, before any network check.
			if(this.getApp().DBVersion() < 8.223) return null;
			if(!this._app.CheckInternet()) return null;

			SoapObject request = new SoapObject("http://tempuri.org/","EnviarEmailLog");

			// The content is encoded as UTF-8 and then Base64 with DEFAULT flags, which inserts
			// line breaks, unlike the single-line NO_WRAP used for the auth header.
			String contenidoBase64 = Base64.encodeToString(contenido.getBytes("UTF-8"), Base64.DEFAULT);
			
			request.addProperty("Imei", this._app.ImeiTerminal());
			request.addProperty("Nombre", nombreFichero);
			request.addProperty("FicheroBase64", contenidoBase64);

	        if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}
			
				request.addProperty("DeviceId",this._app.GetDeviceId());
				request.addProperty("token", this.getApp().get_ws_Token());
	        }			
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			(new MarshalDate()).register(envelope);
			(new MarshalFloat()).register(envelope);

			app = ((CleanTECApp)this.mContext.getApplicationContext());
			transporte = new HttpTransportSE(this._url, app.wsTimeout() * 1000);
				
			// Un reintento tras 10 segundos si falla la conexión
			for(int i = 0; i < 2; i++) {
				try {
					if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
						String creds = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						transporte.call("http://tempuri.org/EnviarEmailLog", envelope, headerList);
						break;
					}
					transporte.call("http://tempuri.org/EnviarEmailLog", envelope);
					break;
				} catch (SocketException e) {
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			
			if (envelope.bodyIn != null) {
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault resp = (SoapFault) envelope.bodyIn;
					this.guardado = false;
					this.msgWs = resp.faultstring;
					result = new ObjWsResult(null);
					result.Guardado = false;
					result.Mensaje = this.msgWs;
					
					this._app.Log().LogError("Error ws_EnviarEmailLog (EnviarEmailLog):\n" + this.msgWs,null);
				} else {
					SoapObject resp = (SoapObject) envelope.bodyIn;
					if (resp == null) {
						return null;
					}

					result = new ObjWsResult(resp);
					this.guardado = result.Guardado;
					this.msgWs = result.Mensaje;
					this.numError = result.NumeroError;
					
					if(result.NumeroError == 121) {
						SemillaToken();
					}
				}
			} else {
				return null;
			}			
		} catch (Exception ex) {
			result = new ObjWsResult();
			result.Guardado = false;
			result.Mensaje = "Error ws_EnviarEmailLog (EnviarEmailLog): " + ex.getMessage();
			result.NumeroError = 1995;

			this._app.Log().LogError("Error " + "ws_EnviarEmailLog" + " (" + "EnviarEmailLog" + ").", ex);			
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
			        if (transporte.getServiceConnection() != null) {
			        	transporte.getServiceConnection().disconnect();
			        }					
				} catch (Exception ex2) {
				}
			}			
		}
		return result;
	}

	/**
	 * Names its thread and logs any exception from ws_ObtenerTraducciones so nothing escapes the
	 * thread.
	 */
	private class Hilo_ObtenerTraducciones implements Runnable {
		public Hilo_ObtenerTraducciones() {
		}

		@Override
		public void run()
		{
			try {
				Thread.currentThread().setName("CleanTECWS.ObtenerTraducciones");
				ws_ObtenerTraducciones();
			} catch(Exception e) {
				getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerTraducciones.",e);
			}
		}
	}
	/**
	 * Sends the IMEI and the device language code, for example "es", without a token. The returned
	 * string is written to traducciones.json, and every error is only logged.
	 */
	public void ws_ObtenerTraducciones() {
		String NAMESPACE = "http://tempuri.org/";
		String URL = _url;
		
		String METHOD_NAME = "";
		String SOAP_ACTION = "";
		SoapObject request = null;
		SoapSerializationEnvelope envelope = null;
		CleanTECApp app = null;

		HttpTransportSE transporte = null;
		try {
			METHOD_NAME = "ObtenerTraducciones_String";
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			request = new SoapObject(NAMESPACE,METHOD_NAME);

			request.addProperty("imei", this._app.ImeiTerminal());
			request.addProperty("idioma", Locale.getDefault().getLanguage());
			
			app = ((CleanTECApp)this.mContext.getApplicationContext());
			
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
						
			transporte = new HttpTransportSE(URL, app.wsTimeout() * 1000);
		
	        
	        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
	        
			// The retry loop follows the same rule as the other calls: one 10-second wait after
			// the first SocketException, then the second one is rethrown.
			for (int i = 0; i < 2; i++) {
				try {
					// The header is added only in the first round because headerList is reused on
					// the retry, and adding it again would send a duplicate Authorization header.
					if (i == 0) // Solo en la primera ronda
					{
						if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
							String creds = app.wsUser() + ":" + app.wsPass();
							headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP)));
						}
					}
					// The header overload is always used, with an empty list when no credentials
					// are configured.
					transporte.call(SOAP_ACTION, envelope, headerList);
					break;
				} catch (SocketException e) {
					if (i > 0) {
						throw e;
					}
					Thread.sleep(10000);
				}
			}
			// With ksoap2, getResponse throws the SoapFault when the body is a fault, so a fault
			// reaches the outer catch and is logged.
			SoapPrimitive resp = (SoapPrimitive)envelope.getResponse();
			if (resp != null) {
				String dato = resp.toString();
				String rutaFichero = "traducciones.json";
				// MODE_PRIVATE replaces any earlier traducciones.json in the app's private files.
				OutputStreamWriter fout = new OutputStreamWriter(app.openFileOutput(rutaFichero, Context.MODE_PRIVATE));
				fout.write(dato); 
				fout.close();
		    	
			}
			
			// InicializaTraducciones is called whether or not a new file was written in this call.
			app.InicializaTraducciones();
		} catch (Exception ex) {
			this._app.Log().LogError("Error CleanTECWS.ws_ObtenerTraducciones.",ex);
			
		}
		return;
	}
	
	/**
	 * Only starts the background thread and returns immediately; the result is reflected in the
	 * translation file.
	 */
	public void ObtenerTraducciones() {
		try {
			new Thread(new Hilo_ObtenerTraducciones()).start();			
		} catch(Exception e) {
			getApp().Log().LogError("Error CleanTECWS.ObtenerTraducciones.",e);
		}
	}
	
	/**
	 * Defaults to confirm = true and sincrono = false.
	 */
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado) {
		ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado, true);
	}
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado, boolean confirm) {
		ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado, confirm, false);
	}
	/**
	 * Returns without action for a null or empty URL or a CodigoEmpleado of zero or less. sincrono
	 * takes priority and starts Hilo_ExisteFichajeEmpleadoMinIntervalo; otherwise confirm runs
	 * Async_ExisteFichajeEmpleadoMinIntervalo, and the remaining case calls the ws_ method on the
	 * caller's thread.
	 */
	public void ExisteFichajeEmpleadoMinIntervalo(int CodigoEmpleado, boolean confirm, boolean sincrono)  {
    	try {
			if (this._url == null) {
				return;
			}
			if (CodigoEmpleado <= 0) {
				return;
			}
			if (this._url.equals("")) {
				return;
			}

			if(sincrono) {
				new Thread(new Hilo_ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado)).start();
				return;
			}
	    	if(confirm) {
	    		Async_ExisteFichajeEmpleadoMinIntervalo t = new Async_ExisteFichajeEmpleadoMinIntervalo();
	    		t.execute(CodigoEmpleado);
	    	} else {
	    		Boolean r = null;
	    		try {
	    			r = ws_ExisteFichajeEmpleadoMinIntervalo(CodigoEmpleado);

					Intent bcIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
					
					bcIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo","1");
					bcIntent.putExtra("CodigoEmpleado",CodigoEmpleado);
					
		    		// The Boolean result maps to three values: null (no answer) gives -1, true
		    		// gives 1 and false gives 0.
		    		if (r == null) {
		    			bcIntent.putExtra("FichjeMinIntervalo",-1);				    		
		    		} else if (r) {
		    			bcIntent.putExtra("FichjeMinIntervalo",1);
		    		} else {
		    			bcIntent.putExtra("FichjeMinIntervalo",0);
		    		}
		    	} catch (Exception e) {
		    		this._app.Log().LogError("Error ExisteFichajeEmpleadoMinIntervalo.", e);
				}		    		
	    	}
		} catch (Exception ex) {
			this._app.Log().LogError("Error CleanTECWS.ExisteFichajeEmpleadoMinIntervalo.", ex);
	   }
	}
}
