/*
 * Wraps the enclosing class's web-service calls in background Runnables and AsyncTasks, then turns
 * their results into broadcasts, app-state updates or table-sync callbacks. Each task runs its ws_
 * call off the UI thread. Runnables act on the result on that same worker thread, while AsyncTasks
 * pass it from doInBackground to onPostExecute on the main thread. All tasks share the outer
 * mContext and _app, so both must be set before any task runs. Exceptions are caught and logged
 * inside each task, so a failed call shows up as a null or empty result instead of propagating.
 * Hilo_ResultadoDatosTabla takes a downloaded table response and either reports the table as
 * synchronized or hands its first property to the table cache.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosAsignarEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.util.Date;
import org.ksoap2.serialization.SoapObject;

public class CleanTECWS {
	/**
	 * Context used to send every broadcast below; a null value makes sendBroadcast throw, so it
	 * must be set before any task runs.
	 */
	private Context mContext = null;
	/**
	 * Application object shared by all tasks for logging, settings lookups, stored server time and
	 * table-sync callbacks.
	 */
	private CleanTECApp _app = null;

	/**
	 * Runnable form of the minimum-interval clocking check; the broadcast is sent from the worker
	 * thread itself, not from the main thread.
	 */
	private class Hilo_ExisteFichajeEmpleadoMinIntervalo implements Runnable {
		private boolean _error_ws = false;
		private int _codEmpleado = 0;
		
		public Hilo_ExisteFichajeEmpleadoMinIntervalo(int codEmpleado) {
			_codEmpleado = codEmpleado;
		}
		
		@Override
		public void run() {
			try {
				// A non-positive employee code ends the run without any broadcast, so a listener
				// waiting for this employee gets no reply at all.
				if (_codEmpleado <= 0) return;
				// Names the thread so it can be told apart in logs and thread dumps.
				Thread.currentThread().setName("CleanTECWS.ExisteFichajeEmpleadoMinIntervalo");
				Boolean Existe = ws_ExisteFichajeEmpleadoMinIntervalo(_codEmpleado);
				// Uses the same action and extras as the AsyncTask form so one receiver handles
				// both; FichjeMinIntervalo is tri-state: null from the service becomes -1, true
				// becomes 1, false becomes 0.
				Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
				mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
				mIntent.putExtra("CodigoEmpleado", _codEmpleado);
				if (Existe == null) mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
				else if (Existe) mIntent.putExtra("FichjeMinIntervalo", 1);
				else mIntent.putExtra("FichjeMinIntervalo", 0);
				mContext.sendBroadcast(mIntent);
			} catch (Exception e) {
				// Any exception still ends in a -1 broadcast for the same employee, so a waiting
				// receiver learns that the call failed.
				getApp().Log().LogError("Error CleanTECWS.Hilo_ExisteFichajeEmpleadoMinIntervalo.", e);
				Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
				mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
				mIntent.putExtra("CodigoEmpleado", _codEmpleado);
				mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
				mContext.sendBroadcast(mIntent);
			}
		}
	}
	
	
	
/*Tarea asincrona para obtener si existe un fichaje antes de un intervalo de tiempo*/
	public class Async_ExisteFichajeEmpleadoMinIntervalo extends AsyncTask<Integer, Void, Boolean>{
		private boolean _error_ws = false;
		/**
		 * Kept so onPostExecute can say which employee the answer belongs to; stays 0 when no code
		 * was passed.
		 */
		private int _codEmpleado = 0;

	@Override
	protected Boolean doInBackground(Integer... codEmpleado) {
		Boolean exiteFichajeEmpleadoMinIntervalo = null;
		try {
			Thread.currentThread().setName("CleanTECWS.Async_ExisteFichajeEmpleadoMinIntervalo.");
			// Missing or empty parameters return null, which onPostExecute broadcasts as -1 with
			// CodigoEmpleado 0.
			if (codEmpleado == null) return null;
			if (codEmpleado.length < 1) return null;
			_codEmpleado = codEmpleado[0];
			exiteFichajeEmpleadoMinIntervalo = ws_ExisteFichajeEmpleadoMinIntervalo(codEmpleado[0]);		
		} catch (Exception e) {
			_error_ws = true;
			_app.Log().LogError("Error Async_ExisteFichajeEmpleadoMinIntervalo.doInBackground.", e);
		}
		// Null comes back both after an exception and when the service itself returns null, so
		// onPostExecute cannot tell them apart and sends -1 for both.
		return exiteFichajeEmpleadoMinIntervalo;
	}
	
	/**
	 * Runs on the main thread after doInBackground; for example execute(42) with a true result
	 * broadcasts CodigoEmpleado=42 and FichjeMinIntervalo=1.
	 */
	protected void onPostExecute(Boolean Existe) {
		Intent mIntent = new Intent("syrador.ad.cleantec.ws_fichaje_min_intervalo");
		mIntent.putExtra("ExisteFichajeEmpleadoMinIntervalo", "1");
		mIntent.putExtra("CodigoEmpleado", _codEmpleado);
		
		if (Existe == null) mIntent.putExtra("FichjeMinIntervalo", -1); //Error en la llamada web service
		else if (Existe) mIntent.putExtra("FichjeMinIntervalo", 1); //return 1 En el caso de que exista un fichaje con respecto a los minutos
		else mIntent.putExtra("FichjeMinIntervalo", 0); //return 0 En el caso de que NO exista un fichaje con respecto a los minutos
		mContext.sendBroadcast(mIntent);
	}
}	

	
	
		
	/**
	 * Fetches the services table used for employee assignment and passes the raw SoapObject to the
	 * one-argument Procesar_RespWs_datosTablaServiciosAsignarEmpleado on the worker thread.
	 */
	public class Hilo_datosTablaServiciosAsignarEmpleado  implements Runnable {
		 private ObjWsFiltrosAsignarEmpleado _filtros;

		 public Hilo_datosTablaServiciosAsignarEmpleado(ObjWsFiltrosAsignarEmpleado filtros) {
		    _filtros = filtros;
		 }
		 
		 
		 public void run() {  
			try {
				Thread.currentThread().setName("CleanTECWS.Hilo_datosTablaServiciosAsignarEmpleado");
				// A null filter ends the thread before any service call, and nothing is processed.
				if (_filtros == null) return; //Finalizar el hilo
			 
				// The log line is written only while a debugger is attached.
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Hilo_datosTablaServiciosAsignarEmpleado:run; " );
				SoapObject Resp = ws_datosTablaServiciosAsignarEmpleado(_filtros);
					
				// Called even when Resp is null; errors thrown while processing are caught and
				// logged below.
				Procesar_RespWs_datosTablaServiciosAsignarEmpleado(Resp);
				
			} catch (Exception e) {
				_app.Log().LogError("Error Hilo_datosTablaServiciosAsignarEmpleado.run.", e);
			}
		 }		
	};
	
	/**
	 * AsyncTask form of the same fetch; processing happens on the main thread through the
	 * two-argument overload with true.
	 */
	public class Async_datosTablaServiciosAsignarEmpleado extends AsyncTask<ObjWsFiltrosAsignarEmpleado, Void, SoapObject>{
		private ObjWsFiltrosAsignarEmpleado _filtros;
		
		@Override
		protected SoapObject doInBackground(ObjWsFiltrosAsignarEmpleado... filtros) {
			SoapObject Resp = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_datosTablaServiciosAsignarEmpleado");
			    // With no filter, null is returned and onPostExecute still passes that null on for
			    // processing.
			    if (filtros == null) return null; //Finalizar el hilo
			    if (filtros.length < 1) return null; //Finalizar el hilo
			    _filtros = filtros[0];
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Async_datosTabla:Async_datosTablaServiciosAsignarEmpleado; " );
				Resp = ws_datosTablaServiciosAsignarEmpleado(_filtros);
			} catch (Exception e) {
				_app.Log().LogError("Error Async_datosTablaServiciosAsignarEmpleado.doInBackground.", e);
			}
			// Null here means either no filter or an exception during the call.
			return Resp;
		}

		protected void onPostExecute(SoapObject Resp) {
			Procesar_RespWs_datosTablaServiciosAsignarEmpleado(Resp, true);
		} 
	};
	
	
	
	/**
	 * Fetches employees for the given list of services; filter and list must both be non-null, or
	 * the thread ends without calling the service.
	 */
	public class Hilo_datosTablaEmpleadosAsignarServicios  implements Runnable {
		 private ObjWsFiltrosAsignarEmpleado _filtros;
		 private String[] _listaServicios = null;

		 public Hilo_datosTablaEmpleadosAsignarServicios(ObjWsFiltrosAsignarEmpleado filtros, String[] listaServicios) {
		    _filtros = filtros;
		 	_listaServicios = listaServicios;
		 }
		 
		 
		 public void run() {  
			try {
				Thread.currentThread().setName("CleanTECWS.Hilo_datosTablaEmpleadosAsignarServicios");
				if (_filtros == null) return; //Finalizar el hilo
				if (_listaServicios == null) return; //Finalizar el hilo
			 
				if (Debug.isDebuggerConnected()) Log.i("syrador.ad.cleantec", "Hilo_datosTablaEmpleadosAsignarServicios:run; " );
				SoapObject Resp = ws_datosTablaEmpleadosAsignarServicios(_filtros, _listaServicios);
					
				Procesar_RespWs_datosTablaEmpleadosAsignarServicios(Resp);
				
			} catch (Exception e) {
				_app.Log().LogError("Error Hilo_datosTablaEmpleadosAsignarServicios.run.", e);
			}
		 }		
	};		
	
	
	
	/**
	 * Takes four strings in order: serie, numero, service number and employee code; the last three
	 * must be numeric.
	 */
	public class Async_AsignarEmpleadoServicio extends AsyncTask<String, Void, ObjWsResult>{
		String _Serie = "";
		int _Numero = 0;
		int _NumServicio = 0;
		int _codEmpleado = 0;
		
		@Override
		protected ObjWsResult doInBackground(String... codEmp) {
			ObjWsResult objResult = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_AsignarServicio.");
				if (codEmp == null) return null;			
				// Fewer than four strings returns null, so onPostExecute shows nothing.
				if (codEmp.length < 4) return null;
				_Serie = codEmp[0];
				// Integer.valueOf throws on non-numeric text, which is caught below; for example
				// {"A","12","x","7"} yields null and no message.
				_Numero = Integer.valueOf(codEmp[1]);
				_NumServicio = Integer.valueOf(codEmp[2]);
				_codEmpleado = Integer.valueOf(codEmp[3]);
				objResult = ws_AsignarEmpleadoServicio(_Serie, _Numero, _NumServicio, _codEmpleado);
			} catch (Exception e) {
				_app.Log().LogError("Error Async_AsignarEmpleadoServicio.doInBackground.", e);
			}
			return objResult;
		}

		protected void onPostExecute(ObjWsResult result) {
			// Only a non-null result reaches MensajeAsignarEmpleadoServicio; the employee code is
			// not passed on.
			if (result != null) MensajeAsignarEmpleadoServicio(result, _Serie, _Numero, _NumServicio); 
		} 
	};
	
	
	
	/**
	 * Fetches the server's UTC time; any params given to execute are ignored.
	 */
	public class Async_HoraUtcServidor extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String HoraUtcServidor = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_HoraUtcServidor.");
				HoraUtcServidor = ws_HoraUtcServidor();		
			} catch (Exception e) {
				_app.Log().LogError("Error Async_HoraUtcServidor.doInBackground.", e);
			}
			return HoraUtcServidor;
		}
		
		protected void onPostExecute(String HoraUtcServidor) {
			// On failure the result is null and set_HoraUtcServidor is not called, so the stored
			// value stays as it was.
			if (HoraUtcServidor != null) _app.set_HoraUtcServidor(HoraUtcServidor);
		}
	}
	
	
	
	/*Tarea asincrona para asociar el tag al empleado*/
	public class Async_Asociar_TagEmpleado extends AsyncTask<String, Void, String>{
		/**
		 * Set only when doInBackground throws; onPostExecute then returns without acting on the
		 * result.
		 */
		private boolean _error_ws = false;
		private String _idTag = "";
		private int _codEmpld = 0;

	@Override
	protected String doInBackground(String... idTag) {
		String result = "";
		try {
			Thread.currentThread().setName("CleanTECWS.Async_Asociar_TagEmpleado.");
			if (idTag == null) return "";
			// Expects the tag id followed by the employee code; fewer than two strings returns ""
			// and nothing is marked.
			if (idTag.length < 2) return "";
			_idTag = idTag[0];
			// A non-numeric employee code throws here, which sets _error_ws and skips the service
			// call.
			_codEmpld = Integer.valueOf(idTag[1]);
			
			result = ws_Asociar_TagEmpleado(_idTag, _codEmpld);		
		} catch (Exception e) {
			_error_ws = true;
			_app.Log().LogError("Error Async_Asociar_TagEmpleado.doInBackground.", e);
		}
		
		return result;
	}
	
	protected void onPostExecute(String result) {
		//Si devuelve 1, el tag asociado al empleado se marca como transmitido
		if (_error_ws) return;		
		// An empty string means no call was made; of the non-empty values, only "1" marks the
		// employee's tag as transmitted, and any other value does nothing.
		if (result.equals("")) return;
		try {
			if (result.equals("1")) _app.envWs().TagAsociadoEmpleadoTrasmitido(_codEmpld);
		} catch (Exception e) {
			_app.Log().LogError("Error Async_Asociar_TagEmpleado.onPostExecute.", e);
		}
	}
}	

		
	
	/*Tarea asincrona a ejecutar para guardar en el servidor web la información del IMEI del terminal*/
	private class Async_ActualizarInfoImei extends AsyncTask<Void, Void, ObjWsResult>{
		@Override
		protected ObjWsResult doInBackground(Void... voids) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_ActualizarInfoImei.");
				result = ws_ActualizarInfoImei();		
			} catch (Exception e) {
				_app.Log().LogError("Error Async_ActualizarInfoImei.", e);
			}
			return result;
		}
		
		/**
		 * A toast appears only when the service answered and Guardado is false; a null result
		 * shows nothing, and exceptions here are ignored.
		 */
		protected void onPostExecute(ObjWsResult info) {
			try {
				if (info != null) {
					if (!info.Guardado) _app.myToast("Error Info. Imei Ws.");
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	   
	/**
	 * Handles one downloaded table response on a worker thread; every early exit reports the table
	 * through TablaSincronizada, with true meaning done and false meaning failed.
	 */
	private class Hilo_ResultadoDatosTabla implements Runnable {
		private String _nombreTabla = "";
		private Boolean _tablaUnica = false;
		SoapObject result = null;
		private String _lastId;
		private ObjWsFiltrosSitios _filtros;
		private Date _fechaModif;
		private String _IdSvc;
		 
		public Hilo_ResultadoDatosTabla(SoapObject result, String nombreTabla, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtros, Date fechaModif, String IdSvc){
			_tablaUnica = false;
		    this.result = result;
		    _nombreTabla = nombreTabla;
		    _tablaUnica = tablaUnica;
		    _lastId = lastId; 
		    _filtros = filtros;
		   	_fechaModif = fechaModif;
		   	_IdSvc = IdSvc;
		}
		   
		public void run() {  
			try {		
				// A null result means the download failed. Tables whose feature is switched off in
				// settings are still reported true, so the failure does not count against the
				// sync, while any other table is reported false.
				if (result == null) {
  					// Example: for servicios_pendientes with Activo_ServiciosPendientes off, this
  					// reports TablaSincronizada("servicios_pendientes", true, _tablaUnica).
  					if (_nombreTabla.equals("servicios_pendientes") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//El acceder a estas tablas por el Activo_PartesTrabajo
  					if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
  						&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
  						&& (_nombreTabla.equals("empleados_codigosfichaje") || _nombreTabla.equals("horarios")|| _nombreTabla.equals("horarioslin"))) {
  						// These three tables are excused only when both Activo_PartesTrabajo and
  						// Term_FichajeEmpleado are off; if either is on, they stay required.
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return; 
  					}
  					
  					if (_nombreTabla.equals("tiposservicios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("sitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("sitios_ficheros_servpend") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
  						// This case reports under the name sitios_ficheros, not under its own
  						// table name.
  						_app.TablaSincronizada("sitios_ficheros", true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("tipossitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("empleados_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					// Excused when either the pending-services feature or the service-reports
  					// feature is off.
  					if (_nombreTabla.equals("partes_servicios_pendientes")
  						&& (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)
  							|| !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//Actualizar el estado para indicar fallo al descargar las respuestas de los servicios pendientes
  					if (_nombreTabla.equals("servicios_pendientes_respuestas")) _app.Set_EstadoDescargaRespServPend(0); 
  					
  					// Reached only for tables whose feature is enabled, so the failed download is
  					// reported as an error.
  					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error
  					return;  						
  				}
				// An empty response goes through the same settings checks as a null one: a
				// disabled table counts as done and an enabled one as failed.
				if (result.getPropertyCount() <= 0) {
					if (_nombreTabla.equals("servicios_pendientes") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					//El acceder a estas tablas por el Activo_PartesTrabajo
  					if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo)
  						&& !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)
  						&& (_nombreTabla.equals("empleados_codigosfichaje") || _nombreTabla.equals("horarios")|| _nombreTabla.equals("horarioslin"))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return; 
  					}
  					
  					if (_nombreTabla.equals("tiposservicios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

  					if (_nombreTabla.equals("sitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)) { //Desactivado no descarga manualmente
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("sitios_ficheros_servpend") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend)) {
  						_app.TablaSincronizada("sitios_ficheros", true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("tipossitios_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("empleados_ficheros") && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_VerFicherosEmpleado)) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}
  					
  					if (_nombreTabla.equals("partes_servicios_pendientes")
  						&& (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)
  							|| !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))) {
  						_app.TablaSincronizada(_nombreTabla, true, _tablaUnica); //Current table
  						return;
  					}

					//Actualizar el estado para indicar fallo al descargar las respuestas de los servicios pendientes
					if (_nombreTabla.equals("servicios_pendientes_respuestas")) _app.Set_EstadoDescargaRespServPend(0);
  					
					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error, 
					return;
				}
				// A null first property counts as a failure whatever the settings.
				if (result.getProperty(0) == null) {
					_app.TablaSincronizada(_nombreTabla, false, _tablaUnica); //false en error, 
					return;
				}
				
			    // Only the first property is used; if it is not a SoapObject the cast throws, and
			    // the exception is logged below.
			    SoapObject soap = (SoapObject)result.getProperty(0);	
			    
			    TablasCache.ParamsActualizarTabla params = _app.dtCache().new ParamsActualizarTabla();
		    	params.soapParams = soap;
		    	params.nombreTabla = _nombreTabla;
		    	params.tablaUnica = _tablaUnica;
			    
			    
			    // Manual site downloads update the cache synchronously on this thread, so they
			    // finish before run returns; every other table is updated on a new thread and run
			    // returns at once.
			    if (_nombreTabla.equals("DescargaManual_Sitios") || _nombreTabla.equals("DescargaManual_Sitios_PlagasAux")) 
			    	//Se ha de ejecutar dtCache().ActualizarTabla y no el Hilo
			    	_app.dtCache().ActualizarTabla(soap, _nombreTabla);
			    else
			    	new Thread(new ActualizarTablaThread(_app, soap, _nombreTabla, _tablaUnica.booleanValue())).start();
			} catch (Exception e) {
				// Exceptions are only logged; TablaSincronizada is not called on this path.
				_app.Log().LogError("Error CleanTECWS.Hilo_ResultadoDatosTabla.", e);			
			}
		}		
	};
}
