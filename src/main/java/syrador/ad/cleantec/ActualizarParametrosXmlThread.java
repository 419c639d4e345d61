/*
 * Runnable that passes a SOAP parameter object to the database helper's ActualizarParametrosXml; a
 * null app or object makes run return at once, and any exception is logged.
 */
package syrador.ad.cleantec;

import org.ksoap2.serialization.SoapObject;

public class ActualizarParametrosXmlThread implements Runnable {

	CleanTECApp _app;
	private SoapObject _soapParams;
	
	public ActualizarParametrosXmlThread(CleanTECApp App, SoapObject soapObjectParams){
		_app = App;
		this._soapParams = soapObjectParams;
	}

	@Override
	public void run() {
		
		try{

			if ((_app == null) || (_soapParams == null)) return;
			_app.dbFunc().ActualizarParametrosXml(_soapParams); 

		}catch(Exception ex){
			if (_app != null) _app.Log().LogError("Error ActualizarParametrosXmlThread.run.",ex);
		}
	}

}
