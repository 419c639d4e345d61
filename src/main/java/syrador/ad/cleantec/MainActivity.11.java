package syrador.ad.cleantec;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends BaseActivity {

	// dialogo de descarga de respuestas....
	private Dialog _diagDescResp = null;

	/**
	 * <p>
	 * Descarga en un hilo separado las respuestas de un servicio pendiente.
	 * <p>
	 * 
	 */
	private class HiloDescargarRespuestasServPend implements Runnable {
		private CleanTECApp _app;
		private String _IdSvc;

		public HiloDescargarRespuestasServPend (CleanTECApp app, String IdSvc) {
			_app = app;
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {

			// Background priority keeps the download from competing with the UI thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			ActualizarDatosCache();
		}

		public void ActualizarDatosCache() {
			try {
				Thread.currentThread().setName("HiloDescargarRespuestasServPend.ActualizarDatosCache.");

				if (_app == null)
					return;

				// No download without a local database version above zero or without connectivity.
				if (_app.DBVersion() <= 0 || _app.CheckInternet() == false)
					return;

				_app.wsCl().datosTabla("Servicios_Pendientes_Respuestas", true, true, "", null, null,_IdSvc);

			} catch (Exception e) {
				_app.Log().LogError("Error HiloDescargarRespuestasServPend.ActualizarDatosCache.", e);
			}
		}

	};

	/**
	 * Espera, mediante el estado de la app, a que termine
	 * <p>
	 * la descarga de respuestas del servicio pendiente
	 * <p>
	 * y publica el resultado en el hilo de la interfaz.
	 * 
	 */
	private class Hilo_estadoDescargarRespuestasServPend implements Runnable {
		private boolean _con_errores = false;
		private String _IdSvc;

		public Hilo_estadoDescargarRespuestasServPend(String IdSvc) {
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {

			boolean bR = false;
			long ini = 0;
			try {

				ini = SystemClock.elapsedRealtime();
				// Polls every 2 seconds while the app state is negative; 0 ends the wait as an
				// error, 1 as success.
				while (getApp().Get_EstadoDescargaRespServPend() < 0) {

					// dormir un poco....
					Thread.sleep(2000);// 2 segundos.

					if (getApp().Get_EstadoDescargaRespServPend() == 0) {
						_con_errores = true;
						break;
					} else {
						if (getApp().Get_EstadoDescargaRespServPend() == 1) {
							_con_errores = false;
							break;
						}
					}

					// controlar el tiempo....
					bR = (SystemClock.elapsedRealtime() - ini) > 130000;
					// 130000 ms is 130 seconds, about 65 polls; running out of time counts as an
					// error. Uses elapsedRealtime, so clock changes don't affect it.
					if (bR) {
						_con_errores = true;// por tiempo....
						break;
					}/// if (bR)

				}

				// The result touches dialog views, so it has to run on the UI thread.
				MainActivity.this.runOnUiThread(new Hilo_resultadoDescargarRespuestasServPend(_con_errores,_IdSvc));
			} catch (Exception ex) {
				getApp().Log().LogError("Error MainActivity.Hilo_estadoDescargarRespuestasServPend.", ex);

			}

		}/// public void run() {
	}

	/**
	 *<p>
	 * esta funcion es llamada en el HIlo:
	 * <p>
	 * Hilo_estadoDescargarRespuestasServPend
	 * 
	 * 
	 */
	private class Hilo_resultadoDescargarRespuestasServPend implements Runnable {
		private boolean _con_errores;
		private String _IdSvc;

		public Hilo_resultadoDescargarRespuestasServPend(boolean con_errores, String IdSvc) {
			_con_errores = con_errores;
			_IdSvc = IdSvc;
		}

		@Override
		public void run() {
			try {
				// salir si no hay dialogo abierto....
				if (_diagDescResp == null)
					return;

				// boton de cerrar dialogo.....
				Button pg1 = (Button) _diagDescResp.findViewById(R.id.btCerrar);
				// The close button is shown on both outcomes so the dialog can always be
				// dismissed.
				if (pg1 != null)
					pg1.setVisibility(View.VISIBLE);

				if (_con_errores) {
					((TextView) _diagDescResp.findViewById(R.id.lbMensajes)).setText(MainActivity.this.getString(R.string.msg_error_descargar_datos_respuestas));
					
					getApp().myToast(R.string.msg_error_descargar_datos_respuestas);

					// ocultar barra de progreso.....
					ProgressBar pg = (ProgressBar) _diagDescResp.findViewById(R.id.pgBar);
					if (pg != null) {
						pg.setVisibility(View.GONE);
					}// pg.

				} else {
					// ocultar barra de progreso.....
					ProgressBar pg = (ProgressBar) _diagDescResp.findViewById(R.id.pgBar);
					if (pg != null) {
						pg.setVisibility(View.GONE);
					}// pg.

					_diagDescResp.cancel();
					// Clearing the field makes any later result return early instead of touching a
					// closed dialog.
					_diagDescResp = null;
					
					//buscar de nuevo el serv pendiente
					String cad = " SELECT Serie, Numero, NumeroServicio "+
					        " FROM   Servicios_Pendientes "+
					        " WHERE  RowGuid = '"+String.valueOf(_IdSvc).replace("'", "''")+"' ";
					// The id is embedded with each single quote doubled so it stays one SQL string
					// literal.
					rowTable r = getApp().dbHelp().ExecuteDataRow(cad);
					MostrarServicioPendiente(r.getString("Serie"), r.getInt("Numero"), r.getInt("NumeroServicio"), true);
				
				}
				
			} catch (Exception e) {
				getApp().Log().LogError("Error MainActivity.Hilo_resultadoDescargarRespuestasServPend.", e);

			}

		}
	}



}
