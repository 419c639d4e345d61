/*
 * Sends calls to a SOAP web service and keeps them off the UI thread through AsyncTask subclasses.
 * Each task's doInBackground calls a ws_ method, and its onPostExecute reacts on the UI thread
 * with a toast, a message method, a parameter-update thread or a broadcast. The shared _app and
 * mContext supply credentials, timeout, device identifiers and logging, and _url must be non-empty
 * before any request is sent. Failures are logged rather than thrown, so callers see null or empty
 * results.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjResult;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsEventoDispositivo;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

	private Context mContext = null; 
	private String _url = ""; 
	/**
	 * Copied from the last ObjWsResult of ws_ActualizarInfoImei, together with msgWs and numError,
	 * so the latest completed call overwrites all three; an early null return leaves them
	 * unchanged.
	 */
	public Boolean guardado = false; 
	public String msgWs = ""; 
	public int numError = 0; 
	private CleanTECApp _app = null; 
	
	/**
	 * A null result (skipped or failed call) shows nothing; only a returned result with Guardado
	 * false shows the error toast.
	 */
	private class Async_ActualizarInfoImei extends AsyncTask<Void, Void, ObjWsResult> {
		@Override
		protected ObjWsResult doInBackground(Void... args) {
			ObjWsResult resultado = null; 
			try {
				// AsyncTask runs on pooled worker threads, so the name makes this task's thread
				// recognisable while it runs.
				Thread.currentThread().setName("CleanTECWS.Async_ActualizarInfoImei."); 
				resultado = ws_ActualizarInfoImei(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ActualizarInfoImei.", ex); 
			}
			return resultado; 
		}
		protected void onPostExecute(ObjWsResult resultado) {
			try {
				if (resultado != null) { if (!resultado.Guardado) { _app.myToast("Error Info. Imei Ws."); } }
			} catch (Exception ex) { }
		}
	}
	
	/**
	 * Returns null without sending anything when there is no URL, no internet, the two IMEI values
	 * are equal, or DBVersion is below 8.68. Exceptions inside are logged and yield null or the
	 * parsed result instead of propagating, despite the throws clause.
	 */
	public ObjWsResult ws_ActualizarInfoImei() throws Exception {
		ObjWsResult resultado = null;
		HttpTransportSE androidHttpTransport = null;
		try {
			String SOAP_ACTION = "http://tempuri.org/ActualizarInfoImei";
			String METHOD_NAME = "ActualizarInfoImei";
			if (_url.equals("")) { return null; }
			if (!_app.CheckInternet()) { return null; }
			String imei = _app.ImeiTerminal();
			String imeiReal = _app.ImeiRealTerminal();
			// Example: imei "A" and imeiReal "A" leave nothing to report, so no request is built.
			if ((imei.equals(imeiReal)) || (_app.DBVersion() < 8.68)) { return null; }
			SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
			request.addProperty("Imei", imei);
			request.addProperty("ImeiReal", imeiReal); 
            request.addProperty("VersionApp", String.valueOf(_app.VersionAplicacion())); 
            String sModelo = _app.getDeviceName(); 
            request.addProperty("Modelo", sModelo);
            // A release of "11" with SDK 30 is sent as "11 (30)".
            request.addProperty("VersionOs", android.os.Build.VERSION.RELEASE + " (" + String.valueOf(android.os.Build.VERSION.SDK_INT) + ")"); 
			// DeviceId and token are added only when the terminal parameter requires a token.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) { 
				// Give a pending token request time to finish
				if (Token_Solicitado()) { 
					// This blocks the calling thread for ten seconds, so the method must not run
					// on the UI thread.
					Thread.sleep(10 * 1000); 
				}
				request.addProperty("DeviceId", _app.GetDeviceId()); 
				request.addProperty("token", getApp().get_ws_Token()); 
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Registering these marshallers lets Date and float values be serialized in the
			// envelope.
			new MarshalDate().register(envelope); 
			new MarshalFloat().register(envelope); 
			CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
			// wsTimeout is in seconds; a value of 30 becomes a 30000 ms transport timeout.
			androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
			SoapObject response;
			// One retry after a socket error
			int x = 0;
			// The first SocketException sleeps 10 s and retries; the second is rethrown, then
			// caught and logged by the outer catch. Other exceptions go straight to the outer
			// catch.
			while (x < 2) {
				try {
					// A Basic Authorization header is sent only when both user and password are
					// non-empty.
					if ((app.wsUser().equals("")) || (app.wsPass().equals(""))) {
						androidHttpTransport.call(SOAP_ACTION, envelope);
					} else {
						String wAuth = app.wsUser() + ":" + app.wsPass();
						List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
						// User "u" and password "p" become "u:p" in Base64; NO_WRAP keeps the
						// header value free of line breaks.
						headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(wAuth.getBytes(), Base64.NO_WRAP)));
						androidHttpTransport.call(SOAP_ACTION, envelope, headerList);
					}
					break;
				} catch (java.net.SocketException se) {
					if (x > 0) { throw se; }
					Thread.sleep(10 * 1000);
					x++;
				}
			}
			response = (SoapObject) envelope.bodyIn;
			// An empty body counts as no answer, and the shared fields keep their previous values.
			if (response == null) { return null; }
			resultado = new ObjWsResult(response);
			guardado = resultado.Guardado; 
			msgWs = resultado.Mensaje; 
			numError = resultado.NumeroError; 
			// Error 121: token rejected, request a new seed
			if (resultado.NumeroError == 121) { 
				// The fields were copied first, so numError still reads 121 after the new seed is
				// requested.
				SemillaToken();
			}
		} catch (Exception ex) {
			_app.Log().LogError("Error ws_ActualizarInfoImei.", ex);
		} finally {
			// Resetting and disconnecting in finally releases the connection on every path after
			// the transport is created, including the early null return.
			try {
				if (androidHttpTransport != null) {
					androidHttpTransport.reset(); 
					if (androidHttpTransport.getServiceConnection() != null) { 
						androidHttpTransport.getServiceConnection().disconnect(); 
					}
				}
			} catch (Exception ey) { }
		}
		return resultado;
	}
	
	/**
	 * The outcome reaches the user only through the toast in onPostExecute.
	 */
	public void ActualizarInfoImei() { 
		new Async_ActualizarInfoImei().execute(); 
	}
	
	/**
	 * Holds the inputs for a device-event task; eventos stays null until a caller sets it.
	 */
	public static class ParamsAsync_EventoDispositivo {
		public String Imei; 
		public Date Fecha; 
		public ObjWsEventoDispositivo[] eventos = null; 

		ParamsAsync_EventoDispositivo() { }
	}
	
	/**
	 * Fetches site info for args[0]; a failed call returns null and produces no message.
	 */
	public class Async_InfoSitio extends AsyncTask<String, Void, SoapObject> {
		protected SoapObject doInBackground(String... args) {
			SoapObject objSitio = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_InfoSitio."); 
				objSitio = ws_InfoSitio(args[0]); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_InfoSitio.", ex); 
			}
			return objSitio; 
		}
		protected void onPostExecute(SoapObject objSitio) {
			if (objSitio != null) { 
				InfoSitio infoSitio = new InfoSitio(objSitio); 
	            MensajeInfoSitio(infoSitio); 
			}
		}
	}

	/**
	 * Keeps the ObjServicio passed in so onPostExecute can tell from HFin whether the service was
	 * already finished.
	 */
	public class Async_GuardarServicio extends AsyncTask<ObjServicio, Void, SoapObject> {
		private ObjServicio _objServ = null; 
		protected SoapObject doInBackground(ObjServicio... args) {
			SoapObject objResultado = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarServicio."); 
				if (args == null) { return null; } 
				_objServ = args[0]; 
				objResultado = ws_GuardarServicio(args[0]); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarServicio.doInBackground.", ex); 
			}
			return objResultado; 
		}
		protected void onPostExecute(SoapObject objResultado) {
			if (objResultado != null) { 
				Boolean yaGuardado = false; 
				// An HFin that differs from the FechaVacia date means an end time is set, so the
				// result is reported with yaGuardado true.
				if ((_objServ != null) && (!_objServ.HFin.equals((new FechaVacia()).getDate()))) { yaGuardado = true; }  
				ObjResult resultado = new ObjResult(objResultado); 
	            MensajeGuardarServicio(resultado, yaGuardado); 
			}
		}
	}
	
	private class ParamsSyncTabla { 
		public String nombreTabla = ""; 
		public Boolean tablaUnica = false; 
		public String lastId = ""; 
		public ObjWsFiltrosSitios filtroSitios = null; 
		public Date FechaModif = null; 
		public String IdSvc = ""; 
	} 
	
	/**
	 * args[0] sets _actFecCarga (default true) and args[1] sets _actCache (default false); both
	 * are forwarded to ActualizarParametrosThread.
	 */
	private class Async_ParametrosTerminal extends AsyncTask<Boolean, Void, SoapObject> {
		private Boolean _actFecCarga = true; 
		private Boolean _actCache = false; 
		protected SoapObject doInBackground(Boolean... args) { 
			SoapObject soapObject = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ParametrosTerminal."); 
				if ((args != null) && (args.length > 0)) { 
					_actFecCarga = args[0]; 
					if ((args.length > 1) && (args[1] != null)) { _actCache = args[1]; } 
				}
				// The connection check runs on the background thread before the request.
				CheckWsConnection(); 
				soapObject = ws_ParametrosTerminal(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosTerminal.", ex); 
			}
			return soapObject; 
		}
		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject == null) { return; } 
			try {
				// Only the first property is used as the parameter set; an empty response changes
				// nothing.
				if (soapObject.getPropertyCount() <= 0) { return; } 
				if (soapObject.getProperty(0) == null) { return; } 
				SoapObject objParametros = (SoapObject) soapObject.getProperty(0); 
				if (objParametros != null) {
					CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
					// The parameters are applied on a new thread, so onPostExecute returns to the
					// UI at once and the update finishes later.
					Thread actParametros = new Thread(new ActualizarParametrosThread(app, objParametros, _actFecCarga, _actCache)); 
					actParametros.start(); 
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosTerminal.onPostExecute.", ex); 
			}
		}
	}

	/**
	 * Same flow as Async_ParametrosTerminal, but without arguments; the first property goes to
	 * ActualizarParametrosXmlThread.
	 */
	private class Async_ParametrosXmlTerminal extends AsyncTask<Void, Void, SoapObject> {
		protected SoapObject doInBackground(Void... args) { 
			SoapObject soapObject = null; 
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ParametrosXmlTerminal."); 
				soapObject = ws_ParametrosXmlTerminal(); 
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosXmlTerminal.", ex); 
			}
			return soapObject; 
		}
		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject == null) { return; } 
			try {
				if (soapObject.getPropertyCount() <= 0) { return; } 
				if (soapObject.getProperty(0) == null) { return; } 
				SoapObject objParametros = (SoapObject) soapObject.getProperty(0); 
				if (objParametros != null) {
					CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
					Thread actParametros = new Thread(new ActualizarParametrosXmlThread(app, objParametros)); 
					actParametros.start(); 
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_ParametrosXmlTerminal.onPostExecute.", ex); 
			}
		}
	}
	
	/**
	 * The result "1" means valid, and any other non-empty text means invalid; an empty result or
	 * an exception means the service gave no answer.
	 */
	private class Async_ImeiValido extends AsyncTask<Boolean, Void, String> {
		private boolean _error_ws = false; 
		private boolean _actCache = false; 
		protected String doInBackground(Boolean... args) {
			String imeiValido = "";
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ImeiValido."); 
				// Only a non-null first argument overrides _actCache.
				if (args != null) { if (args.length > 0) { if (args[0] != null) { _actCache = args[0]; } } }
				imeiValido = ws_ImeiValido();
			} catch (Exception ex) {
				_error_ws = true; 
                _app.Log().LogError("Error Async_ImeiValido.doInBackground.", ex);
            }
			return imeiValido;
		}
		protected void onPostExecute(String imeiValido) {
			if ((_error_ws) || (imeiValido.equals(""))) {
				// No answer from the web service: check again later
	            Handler handler = new Handler(); 
	            handler.postDelayed(new Runnable() { 	
                	@Override
                	public void run() { 
                		ImeiValido(); 
                	} 
                }, 60 * 1000); 
	        } else { 
	        	// Both the valid and the invalid case broadcast ImeiValido "1" to signal that an
	        	// answer arrived; Valido carries the verdict.
	        	Intent in = new Intent("syrador.ad.cleantec.msg_webservice"); 
                in.putExtra("ImeiValido", "1");     
                if (imeiValido.equals("1")) { 
                	in.putExtra("Valido", "1"); 
                	ComprobarMetodosWebService();
                	// When a cache refresh was requested, the XML parameters are reloaded first
                	// and then the terminal parameters.
                	if (_actCache) { 
	                	_app.wsCl().ParametrosXmlTerminal(); 
	                	_app.wsCl().ParametrosTerminal(true, true, true); 
                	}
                } else { 
                	in.putExtra("Valido", "0");     
                	// An invalid IMEI with a stored pairing code triggers a pairing attempt 10 s
                	// later; without a code, only the broadcast is sent.
                	if (!_app.CodigoEmparejamiento().equals("")) { 
                		ComprobarMetodosWebService();
                		Handler handler = new Handler();
		                handler.postDelayed(new Runnable() {
		                    @Override
		                    public void run() { 
		                    	EmparejarImei(_app.CodigoEmparejamiento(), _app.EmailEmparejamiento(), _app.CodEmpldEmparejamiento(), _app.CodAlfEmpldEmparejamiento()); 
		                    }
		                }, 10 * 1000);
                	}
                }
                // Sent only after the service has answered; the retry path broadcasts nothing.
                mContext.sendBroadcast(in);
	        }
		}
	}
	
}
