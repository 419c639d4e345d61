/*
 * Background task that refreshes three file tables: service types, sites and site types. For each
 * one, a parameter decides whether the table is downloaded through the web-service client or only
 * reported to the app as synchronized, without a download.
 */
package syrador.ad.cleantec;

public class ActualizarCacheFicheros implements Runnable {
	
	private CleanTECApp _app;
	
	public ActualizarCacheFicheros(CleanTECApp App) {
		_app = App;
	}
	
	public void run() {
		
		// Background priority keeps the downloads from competing with the UI thread.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ActualizarDatosCache();
	}
	
	public void ActualizarDatosCache(){
		
		try{
			Thread.currentThread().setName("ActualizarCacheFicheros.ActualizarDatosCache.");
			// Stops without doing any work when there is no app, the database version is not above
			// 0, or there is no connection.
			if (_app == null) return;
			if (_app.DBVersion() <= 0d) return;
			
			if (!_app.CheckInternet()) return;
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipServ)) 
				_app.TablaSincronizada("tiposservicios_ficheros", true, false);
			else
				_app.wsCl().datosTabla("tiposservicios_ficheros", true, true);
			
			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitios)){
				if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichSitServPend) && _app.dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes))
					_app.wsCl().datosTabla("sitios_ficheros_servpend", true, true); //cargamos solamente sitios con servicios pendientes
				else
					_app.TablaSincronizada("sitios_ficheros", true, false); 
			}else
				_app.wsCl().datosTabla("sitios_ficheros", true, true);

			if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarFichTipoSitios)) 
				_app.TablaSincronizada("tipossitios_ficheros", true, false);
			else
				_app.wsCl().datosTabla("tipossitios_ficheros", true, true);
			
		}catch(Exception ex){
			_app.Log().LogError("Error ActualizarCacheServPend.ActualizarCacheFicheros.",ex);
		}
		}
	
}
