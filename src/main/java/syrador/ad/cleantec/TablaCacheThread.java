package syrador.ad.cleantec;

/**
 * Requests one cache table from the web service; ActualizarCache runs one after another, the next
 * one when the previous table reports itself synchronised.
 */
public class TablaCacheThread implements Runnable {

	private CleanTECApp _app = null;
	private String _tabla = "";

	public TablaCacheThread(CleanTECApp app, String tabla) {
		_app = app;
		_tabla = tabla;
	}

	@Override
	public void run() {
		try {
			if ((_app == null) || (_tabla == null) || _tabla.equals("")) return;
			Thread.currentThread().setName("TablaCacheThread." + _tabla);
			_app.wsCl().datosTabla(_tabla);
		} catch (Exception ex) {
			if (_app != null) _app.Log().LogError("Error TablaCacheThread.run.", ex);
		}
	}
}
