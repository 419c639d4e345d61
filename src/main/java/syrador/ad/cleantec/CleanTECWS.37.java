/*
 * Sends requests to the CleanTEC web service on background threads and hands each reply back on
 * the UI thread. Each inner AsyncTask unpacks its parameters in doInBackground and calls the
 * matching ws_ method. On any exception it logs the error and returns null. In onPostExecute it
 * passes a non-null reply to a Mensaje method or to the application object, and several tasks show
 * a toast when no reply arrived. The tasks are inner (non-static) classes, so they share the outer
 * _app and _url, and _app must be set before any task runs because even the exception handlers use
 * it. A separate task downloads the page at _url and turns the operation links it finds into
 * capability flags.
 */
package syrador.ad.cleantec;
import android.os.AsyncTask;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoHuella;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsRevFichaje;
import syrador.ad.cleantec.Objetos.ObjWsRevFichajeRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsSegIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;
import org.ksoap2.serialization.SoapObject;

public class CleanTECWS {

	// #Region "_Varios"
	// - Llamadas al WebService de CleanTEC
	private String _url = "";
	/**
	 * Shared application object that every task uses for logging, toasts, connectivity checks and
	 * the follow-up bookkeeping after a reply.
	 */
	private CleanTECApp _app = null;
	// Comprobacion de metodos webservice
	private boolean _guardFich5 = false;
	private boolean _guardFich4 = false;
	private boolean _emprImei2 = false;
	private boolean _emprImei3 = false;
	private boolean _emprImei4 = false;
	private boolean _obtnCodSeg = false;
	private boolean _regLogSvc = false;
	/**
	 * Set by any failure while fetching the service page, including a TLS handshake failure;
	 * nothing here clears it.
	 */
	private boolean _erroCheckMet = false;
	// #End Region

	// #Region "Async_X"

	// #Region "Async_GuardarTareaRecurso"
	public class Async_GuardarTareaRecurso extends AsyncTask<ObjWsTareaRecurso, Void, ObjWsResult> {

		/**
		 * Kept on the task so onPostExecute, on the UI thread, can report the task id and line
		 * number of the record that was sent.
		 */
		private ObjWsTareaRecurso _objRec = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaRecurso... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarTareaRecurso.");
				// Only a null array is caught here; an empty varargs array makes params[0] throw,
				// and the catch below turns that into a logged null result.
				if (params == null) {
					return null;
				}
				_objRec = params[0];
				// Runs on the background thread; the call blocks until the service answers or
				// throws.
				result = ws_GuardarTareaRecurso(_objRec);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarTareaRecurso.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			// Both checks are needed: result is null after any failure, and _objRec stays null
			// when params was null.
			if ((result != null) && (_objRec != null)) {
				CleanTECWS.this.MensajeGuardarTareaRecurso(result, _objRec.IdTarea, _objRec.NumLinea);
			}
		}
	}
	// #End Region

	// #Region "Async_BorrarTareaRecurso"
	public class Async_BorrarTareaRecurso extends AsyncTask<ObjWsTareaRecurso, Void, ObjWsResult> {

		private ObjWsTareaRecurso _objRec = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaRecurso... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaRecurso.");
				if (params == null) {
					return null;
				}
				_objRec = params[0];
				result = ws_BorrarTareaRecurso(_objRec);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaRecurso.doInBackground.", ex);
			}
			return result;
		}

		/**
		 * The reply is dropped, so a deletion never shows a message, even when it fails.
		 */
		@Override
		protected void onPostExecute(ObjWsResult result) {
		}
	}
	// #End Region

	// #Region "Async_GuardarEmpleadoExterno"
	public class Async_GuardarEmpleadoExterno extends AsyncTask<ObjWsEmpleadoExterno, Void, ObjWsResult> {

		private ObjWsEmpleadoExterno _objEmpExt = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsEmpleadoExterno... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarEmpleadoExterno.");
				if (params == null) {
					return null;
				}
				_objEmpExt = params[0];
				result = ws_GuardarEmpleadoExterno(_objEmpExt);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarEmpleadoExterno.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objEmpExt != null)) {
				CleanTECWS.this.MensajeGuardarEmpleadoExterno(result, _objEmpExt.CodigoInterno);
			}
		}
	}
	// #End Region

	// #Region "Async_AsignarServicio"
	public class Async_AsignarServicio extends AsyncTask<String, Void, ObjWsResult> {

		/**
		 * Parsed values live in fields so onPostExecute can quote them; if parsing fails partway,
		 * the later fields keep their defaults, but no message is shown because result stays null.
		 */
		String _Serie = "";
		int _Numero = 0;
		int _NumServicio = 0;
		int _codTerminal = 0;

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_AsignarServicio.");
				if (params == null) {
					return null;
				}
				// Expects serie, numero, service number and terminal code in that order; with
				// fewer than four values nothing is sent and nothing is shown.
				if (params.length < 4) {
					return null;
				}
				_Serie = params[0];
				// A non-numeric string throws NumberFormatException, which is caught below, so
				// nothing is sent. Example: {"A","12","3","7"} gives serie A, numero 12, service
				// 3, terminal 7.
				_Numero = Integer.valueOf(params[1]);
				_NumServicio = Integer.valueOf(params[2]);
				_codTerminal = Integer.valueOf(params[3]);
				result = ws_AsignarServicio(_Serie, _Numero, _NumServicio, _codTerminal);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_AsignarServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				// The terminal code is sent to the service but not passed to the message.
				MensajeAsignarServicio(result, _Serie, _Numero, _NumServicio);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarEmpleadoHuella"
	public class Async_GuardarEmpleadoHuella extends AsyncTask<ObjWsEmpleadoHuella, Void, ObjWsResult> {

		private ObjWsEmpleadoHuella _objEmpH = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsEmpleadoHuella... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarEmpleadoHuella.");
				if (params == null) {
					return null;
				}
				_objEmpH = params[0];
				result = ws_GuardarEmpleadoHuella(_objEmpH);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarEmpleadoHuella.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objEmpH != null)) {
				// Passes CodigoEmpleado and NumeroHuella so the message can name the record that
				// was saved.
				CleanTECWS.this.MensajeGuardarEmpleadoHuella(
						result, _objEmpH.CodigoEmpleado, _objEmpH.NumeroHuella);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarSeguimientoIncidencia"
	public class Async_GuardarSeguimientoIncidencia extends AsyncTask<ObjWsSegIncidencia, Void, ObjWsResult> {

		private ObjWsSegIncidencia _objIncd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsSegIncidencia... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarSeguimientoIncidencia.");
				if (params == null) {
					return null;
				}
				_objIncd = params[0];
				result = ws_GuardarSeguimientoIncidencia(_objIncd);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarSeguimientoIncidencia.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objIncd != null)) {
				// The message is keyed by the Serie and Numero of the incident follow-up that was
				// sent.
				CleanTECWS.this.Mensaje_GuardarSeguimientoIncidencia(result, _objIncd.Serie, _objIncd.Numero);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarRevFichaje"
	public class Async_GuardarRevFichaje extends AsyncTask<ObjWsRevFichaje, Void, ObjWsResult> {

		private ObjWsRevFichaje _objReg = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsRevFichaje... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarRevFichaje.");
				if (params == null) {
					return null;
				}
				_objReg = params[0];
				result = ws_GuardarRevFichaje(_objReg);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarRevFichaje.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objReg != null)) {
				// PSerie, PNumero and NumeroLinea identify the checked line in the message.
				CleanTECWS.this.Mensaje_GuardarRevFichaje(
						result, _objReg.PSerie, _objReg.PNumero, _objReg.NumeroLinea);
			}
		}
	}
	// #End Region

	// #Region "Async_GuardarRevFichajeRespuesta"
	public class Async_GuardarRevFichajeRespuesta extends AsyncTask<ObjWsRevFichajeRespuesta, Void, ObjWsResult> {

		private ObjWsRevFichajeRespuesta _objReg = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsRevFichajeRespuesta... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_GuardarRevFichajeRespuesta.");
				if (params == null) {
					return null;
				}
				_objReg = params[0];
				result = ws_GuardarRevFichajeRespuesta(_objReg);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_GuardarRevFichajeRespuesta.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if ((result != null) && (_objReg != null)) {
				// Adds NumeroPregunta to the key, because one line can carry several answers.
				CleanTECWS.this.Mensaje_GuardarRevFichajeRespuesta(
						result, _objReg.PSerie, _objReg.PNumero, _objReg.NumeroLinea, _objReg.NumeroPregunta);
			}
		}
	}
	// #End Region

	// #Region "Async_EmparejarImei"
	public class Async_EmparejarImei extends AsyncTask<String, Void, ObjWsResult> {

		/**
		 * Each field keeps its default when its parameter is missing, so callers may pass one to
		 * four strings.
		 */
		String _codEmparj = "";
		String _emailEmparj = "";
		int _codEmpleado = 0;
		String _codAlfEmpleado = "";

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_EmparejarImei.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_codEmparj = params[0];
				// Example: {"ABC"} sends "ABC", "", 0, "". {"ABC","m","","E1"} sends employee code
				// 0, because the empty third value is skipped, and "E1" as the alphanumeric code.
				if (params.length >= 2) {
					_emailEmparj = params[1];
				}
				// A null or empty third value keeps 0 so parseInt is never called on it; a
				// non-numeric value still throws, which ends in a logged null result and the
				// no-reply toast.
				if ((params.length >= 3) && ((params[2] != null) && !params[2].equals(""))) {
					_codEmpleado = Integer.parseInt(params[2]);
				}
				if ((params.length >= 4) && (params[3] != null)) {
					_codAlfEmpleado = params[3];
				}
				result = ws_EmparejarImei(_codEmparj, _emailEmparj, _codEmpleado, _codAlfEmpleado);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_EmparejarImei.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				Mensaje_EmparejarImei(result);
			} else {
				_app.myToast("Error EmparejarImei. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_DesEmparejarImei"
	public class Async_DesEmparejarImei extends AsyncTask<String, Void, ObjWsResult> {

		String _codEmparj = "";

		@Override
		protected ObjWsResult doInBackground(String... params) {
			ObjWsResult result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_DesEmparejarImei.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_codEmparj = params[0];
				result = ws_DesEmparejarImei(_codEmparj);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_DesEmparejarImei.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(ObjWsResult result) {
			if (result != null) {
				Mensaje_DesEmparejarImei(result);
			} else {
				_app.myToast("Error DesEmparejarImei. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_MarcarServicioDatosCompletos"
	private class Async_MarcarServicioDatosCompletos extends AsyncTask<String, Void, Boolean> {

		String _rowIdSvc = "";

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_MarcarServicioDatosCompletos.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_rowIdSvc = params[0];
				result = ws_MarcarServicioDatosCompletos(_rowIdSvc);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_MarcarServicioDatosCompletos.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Null means no reply or a failure and shows a toast. False is a reply that did not
			// confirm. Only true calls ServicioCompletadoTransmitido with the row id.
			if (result != null) {
				if (result) {
					_app.envWs().ServicioCompletadoTransmitido(_rowIdSvc);
				}
			} else {
				_app.myToast("Error MarcarServicioDatosCompletos. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_RegitroLogServicio"
	private class Async_RegitroLogServicio extends AsyncTask<rowTable, Void, Boolean> {

		int _Id = 0;
		String _rowIdSvc = "";
		/**
		 * Placeholder date that is replaced once the row's FechaHora has been parsed.
		 */
		Date _fechaHora = new FechaVacia().getDate();
		/**
		 * The row is never read for this value, so every call sends 0.
		 */
		int _tipoLog = 0;

		@Override
		protected Boolean doInBackground(rowTable... params) {
			Boolean result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_RegitroLogServicio.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				rowTable row = params[0];
				// A local instance with a fixed pattern; FechaHora text in any other shape throws
				// ParseException, which is caught below, so nothing is sent and onPostExecute
				// shows the toast.
				SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
				// The local Id is kept so onPostExecute can mark this exact log row once the
				// service confirms it.
				_Id = row.getInt("Id");
				_rowIdSvc = row.getString("rowguid");
				_fechaHora = fecha.parse(row.getString("FechaHora"));
				// The parsed local time goes through the application's conversion before it is
				// sent.
				_fechaHora = _app.ConvertHoraWS(_fechaHora);
				result = ws_RegitroLogServicio(_rowIdSvc, _fechaHora, _tipoLog);
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_RegitroLogServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				if (result) {
					// Only a true reply marks the local log row _Id as saved; false leaves it
					// untouched with no message.
					_app.envWs().LogServicioGuardadoWs(_Id);
				}
			} else {
				_app.myToast("Error Async_RegitroLogServicio. Sin Respuesta.");
			}
		}
	}
	// #End Region

	// #Region "Async_CheckWsConnection"
	private class Async_CheckWsConnection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.currentThread().setName("CleanTECWS.Async_InfoSitio.");
				// Errors are only logged; this task reports nothing on the UI thread.
				CheckWsConnection();
			} catch (Exception ex) {
				_app.Log().LogError("Error Async_CheckWsConnection.", ex);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	// #End Region

	// #End Region

	// #Region "Comprobacion de WebServices"

	// #Region "tarea_ComprobarMetodosWebService"
	private class tarea_ComprobarMetodosWebService extends AsyncTask<Void, Void, String> {

		private String _url_xml = "";

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			HttpURLConnection conn = null;
			try {
				// Without connectivity the task returns empty text, which onPostExecute ignores,
				// leaving the flags and _erroCheckMet unchanged.
				if (!_app.CheckInternet()) {
					return "";
				}

				Thread.currentThread().setName("CleanTECApp.tarea_ComprobarMetodosWebService.");
				// Takes _url as it is when the task runs.
				_url_xml = _url;
				URL url = new URL(_url_xml);
				conn = (HttpURLConnection) url.openConnection();
				// Only status 200 reads a body; any other status returns empty text without
				// setting the error flag.
				if (conn.getResponseCode() == 200) {
					InputStream input = new BufferedInputStream(conn.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(input));
					String inputLine = "";
					// Lines are joined with no separator, so the searches below run on one long
					// string.
					while ((inputLine = reader.readLine()) != null) {
						result += inputLine;
					}
					// Only the stream is closed here; the connection itself is released in
					// finally.
					input.close();
				}
			} catch (SSLHandshakeException e) {
				_erroCheckMet = true;
			} catch (Exception ex) {
				_erroCheckMet = true;
				_app.Log().LogError("Error tarea_ComprobarMetodosWebService.doInBackground.", ex);
			} finally {
				// conn is still null when building the URL or opening the connection failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Runs on the UI thread; null or empty text leaves every flag as it was.
				if ((result != null) && !result.equals("")) {
					// Each check is independent and looks for a link to the named operation
					// anywhere in the page text, so any mix of flags can be set.
					if (result.indexOf("RegistrarServicio.asmx?op=GuardarFichero5") > 0) {
						_guardFich5 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=GuardarFichero4") > 0) {
						_guardFich4 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei2") > 0) {
						_emprImei2 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei3") > 0) {
						_emprImei3 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=EmparejarImei4") > 0) {
						_emprImei4 = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=ObtenerCodigoSeguimientoServicio") > 0) {
						_obtnCodSeg = true;
					}
					if (result.indexOf("RegistrarServicio.asmx?op=RegitroLogServicio") > 0) {
						_regLogSvc = true;
					}
				}
			} catch (Exception ex) {
				_app.Log().LogError("Error tarea_ComprobarMetodosWebService.onPostExecute.", ex);
			}
		}
	}
	// #End Region

	// #End Region

	// #Region "Func_X_Hilo"

	// #Region "ws_DescargrFicherosServicio"
	private class Async_DescargrFicherosServicio extends AsyncTask<String, Void, SoapObject> {

		/**
		 * Row id of the service whose files are requested; kept on the task between the two
		 * phases.
		 */
		String _rowIdSvc = "";

		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject result = null;
			try {
				Thread.currentThread().setName("CleanTECWS.Async_DescargrFicherosServicio.");
				if (params == null) {
					return null;
				}
				if (params.length < 1) {
					return null;
				}
				_rowIdSvc = params[0];
				result = ws_DescargrFicherosServicio(_rowIdSvc);
			} catch (Exception ex) {
				_app.Log().LogError("Error ws_DescargrFicherosServicio.doInBackground.", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// There are three outcomes. No reply shows a toast and sets the download count to -2.
			// A reply whose first property is null sets the count to 0. Otherwise the first
			// property is handed to a table update.
			if (result != null) {
				if (result.getProperty(0) != null) {
					SoapObject soapResult = (SoapObject) result.getProperty(0);
					TablasCache.ParamsActualizarTabla tabla = _app.dtCache().new ParamsActualizarTabla();
					tabla.soapParams = soapResult;
					tabla.nombreTabla = "descarga_servicios_ficheros";
					tabla.tablaUnica = true;
					// The table update runs on its own thread, off the UI thread. It gets the same
					// table name and the same true value as the tabla fields set above.
					Thread t = new Thread(new ActualizarTablaThread(
							_app, soapResult, "descarga_servicios_ficheros", true));
					t.start();
				} else {
					_app.SetCuentaFicherosDescarga(0);
				}
			} else {
				_app.myToast("Error DescargrFicherosServicio. Sin Respuesta.");
				_app.SetCuentaFicherosDescarga(-2);
			}
		}
	}
	// #End Region

	// #End Region
}
