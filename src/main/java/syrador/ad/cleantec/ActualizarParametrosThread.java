/*
 * Runnable that passes a SOAP parameter object and its two flags to the database helper's
 * ActualizarParametros, so the update can run on its own thread; it returns at once when the app
 * or the object is null, and any exception is logged.
 */
package syrador.ad.cleantec;

import org.ksoap2.serialization.SoapObject;

public class ActualizarParametrosThread implements Runnable {

	CleanTECApp _app;
	private SoapObject _soapParams;
	private boolean _actFecCarga;
	private boolean _actCache;
	
	public ActualizarParametrosThread(CleanTECApp App, SoapObject soapObjectParams, boolean actFechaCarga, boolean actCache){
		_app = App;
		this._soapParams = soapObjectParams;
		this._actFecCarga = actFechaCarga;
		this._actCache = actCache;
	}

	public void run() {
		
		try{

			if ((_app == null) || (_soapParams == null)) return;
			_app.dbFunc().ActualizarParametros(_soapParams,_actFecCarga,_actCache); 

		}catch(Exception ex){
			if (_app != null) _app.Log().LogError("Error ActualizarParametrosThread.run.",ex);
		}
	}
	
}
