/*
 * Runnable that writes one table from a SOAP response into the cache through ActualizarTabla, then
 * reports the outcome to the app under the table name and passes the tablaUnica flag through.
 */
package syrador.ad.cleantec;

import org.ksoap2.serialization.SoapObject;

public class ActualizarTablaThread implements Runnable {

	CleanTECApp _app = null;
	private String _nombreTabla = "";
	private Boolean _tablaUnica = false;
	private SoapObject _soapParams = null;
	
	public ActualizarTablaThread(CleanTECApp App, SoapObject soapParams, String nombreTabla, boolean tablaUnica){
		_app = App;
		_nombreTabla = nombreTabla;
		_tablaUnica = tablaUnica;
		_soapParams = soapParams;
	}
	
	public void run() {
		
		try{

			// An empty table name, or a null app or response, ends the run with nothing reported.
			if ((_app == null) || _nombreTabla.equals("") || (_soapParams == null)) return;
			
			Boolean exito = _app.dtCache().ActualizarTabla(_soapParams,_nombreTabla);
			// A null result means no outcome is reported at all; true and false are both passed
			// on.
			if (exito != null){
				//sitios_ficheros_servpend se marca como sincronizada bajo sitios_ficheros
				if (_nombreTabla.equals("sitios_ficheros_servpend"))
					_app.TablaSincronizada("sitios_ficheros", exito, _tablaUnica);
				else
					_app.TablaSincronizada(_nombreTabla, exito, _tablaUnica);
			}

		}catch(Exception ex){
			if (_app != null) _app.Log().LogError("Error ActualizarTablaThread.run.",ex);
		}
	}
	
}
