/*
 * Background task that downloads pending-work tables into the local cache. It runs only when a
 * database exists, internet is available, a cache end date is set and no synchronization is
 * running. Either one zip download takes the place of the per-table pending downloads, or each of
 * those tables is fetched when its parameter is on. Work-part, incident and part-service tables
 * then load by their own flags in both cases.
 */
package syrador.ad.cleantec;

public class ActualizarCacheServPend implements Runnable {
	
	private CleanTECApp _app;
	
	public ActualizarCacheServPend(CleanTECApp App) {
		_app = App;
	}
	
	public void run() {
		
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ActualizarDatosCache();
	}
	
	public void ActualizarDatosCache(){
		
		try{
			Thread.currentThread().setName("ActualizarCacheServPend.ActualizarDatosCache.");
			if (_app == null) return;
			if (_app.DBVersion() <= 0d) return;
			
			if (!_app.CheckInternet()) return;

			//No se carga la caché sin fecha de fin ni durante una sincronización.
			if (_app.getFechaCacheFin().equals((new FechaVacia()).getDate())) return;

			if (_app.syncEjecutando()) return;

			// With the zip parameter on, DescargarDatosZip replaces the four pending-table
			// downloads below; the tables after this block still load either way.
			if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosPendientesZip))
				_app.dtCache2().DescargarDatosZip(true);
			else{
				
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarTraspasosPendientes)){
					_app.wsCl().datosTabla("Traspasos_Pendientes", true, true);
					_app.wsCl().datosTabla("TraspasosLineas_Pendientes", true, true);
				}
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) 
				_app.wsCl().datosTabla("servicios_pendientes", true, true);
				// Responses are skipped when Term_RespServcPend_AlVuelo is on, even if loading
				// them is enabled.
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarRespServPend) && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RespServcPend_AlVuelo)) 
				_app.wsCl().datosTabla("Servicios_Pendientes_Respuestas", true, true);
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServPendRecursos)) 
				_app.wsCl().datosTabla("Servicios_Pendientes_Recursos", true, true);
			}
			// Incomplete work parts load when parts are active with their incomplete flag, or when
			// employee or fingerprint clocking is on together with the employee incomplete flag.
			if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesTrabajo) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeCargarIncompletos)) 
			  || (((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado)) 
			    || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeHuella))) && 
			        _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpldCargarIncompletos))){
			    _app.wsCl().datosTabla("PartesTrabajo_Incompletos", true, true);
			    _app.wsCl().datosTabla("PartesTrabajo_Servicios_Incompletos", true, true);
			}
			if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_SeguimientoIncidencias)) || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CerrarSegIncidencias)))
				_app.wsCl().datosTabla("incidencias", true, true);

			// Part-service tables need database version 5.220 or later plus the
			// Activo_PartesServicios parameter; the two completed tables share the same condition.
			if (_app.DBVersion() >= 5.220d){
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))
					_app.wsCl().datosTabla("partes_servicios_pendientes", true, true);
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))
					_app.wsCl().datosTabla("partes_servicios_completados", true, true);
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ServiciosCompletados) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios))
					_app.wsCl().datosTabla("partes_servicios_completados_incidencias", true, true);
			}

		}catch(Exception ex){
			_app.Log().LogError("Error ActualizarCacheServPend.ActualizarDatosCache.",ex);
		}
		}
	
}
