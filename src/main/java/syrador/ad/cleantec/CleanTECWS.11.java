/*
 * Calls SOAP web service operations that save or delete task products and task additional codes.
 * The ws_ methods do this synchronously, and the public wrappers run them on a background thread
 * through an AsyncTask. Each ws_ method resets the shared guardado, msgWs and numError fields and
 * checks the URL, the input and connectivity. It then stamps the terminal IMEI on the object, may
 * add a device id and token, and posts the envelope with optional Basic authentication and one
 * retry after a socket failure. The parsed ObjWsResult is returned and also copied into the shared
 * fields, so when several calls run at once those fields show whichever one finished last.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTareaCodigoAdicional;
import syrador.ad.cleantec.Objetos.ObjWsTareaProducto;
import java.net.SocketException;
import java.util.ArrayList;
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
	/**
	 * Endpoint of the SOAP service; while it is empty every ws_ method returns null before
	 * touching the network.
	 */
	private String _url = "";

	/**
	 * Outcome of the most recent ws_ call: reset to false, empty and 0 at the start of each call
	 * and overwritten from the server result; the error result built in a catch block is not
	 * copied here.
	 */
	public Boolean guardado = false;
	public String msgWs = "";
	public int numError = 0;

	/**
	 * Supplies logging, IMEI, device id, the connectivity check, parameters and the token used by
	 * every call.
	 */
	private CleanTECApp _app = null;

	/**
	 * Deletes one task product off the main thread; onPostExecute is empty, so the result reaches
	 * callers only through the shared fields of the outer object.
	 */
	public class Async_BorrarTareaProducto extends AsyncTask<ObjWsTareaProducto, Void, ObjWsResult> {

		private ObjWsTareaProducto _objProd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaProducto... params) {
			ObjWsResult objRet = null;

			try {
				// Renames the pool thread so log entries and thread dumps show which task ran;
				// pool threads are reused, so the name stays until another task changes it.
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaProducto.");

				// Only the first argument is used; an empty array makes params[0] throw, which the
				// catch turns into a logged null result.
				if (params == null) {
					return null;
				}

				_objProd = params[0];

				objRet = ws_BorrarTareaProducto(_objProd);

			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaProducto.doInBackground.", ex);
				objRet = null;
			}

			return objRet;
		}

		@Override
		protected void onPostExecute(final ObjWsResult result) {
		}
	}

	/**
	 * Same flow as Async_BorrarTareaProducto but for an additional code, calling
	 * ws_BorrarTareaCodigoAdicional.
	 */
	public class Async_BorrarTareaCodigoAdicional extends AsyncTask<ObjWsTareaCodigoAdicional, Void, ObjWsResult> {

		private ObjWsTareaCodigoAdicional _objProd = null;

		@Override
		protected ObjWsResult doInBackground(ObjWsTareaCodigoAdicional... params) {
			ObjWsResult objRet = null;

			try {
				Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaCodigoAdicional.");

				if (params == null) {
					return null;
				}

				_objProd = params[0];

				objRet = ws_BorrarTareaCodigoAdicional(_objProd);

			} catch (Exception ex) {
				_app.Log().LogError("Error Async_BorrarTareaCodigoAdicional.doInBackground.", ex);
				objRet = null;
			}

			return objRet;
		}

		@Override
		protected void onPostExecute(final ObjWsResult result) {
		}
	}

	/**
	 * Deletes a task product on the server and returns its ObjWsResult. It returns null when the
	 * URL is empty, objtar is null or there is no connection, and an error result with code 1988
	 * when anything throws. Network I/O and sleeps of 10 seconds run on the calling thread, so
	 * Android forbids calling it from the main thread.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_BorrarTareaProducto(ObjWsTareaProducto objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "BorrarTareaProducto";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			// These early returns leave the shared fields at their reset values; the finally block
			// still runs but has no transport to close.
			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			// Overwrites the caller's object, so after the call it always carries the terminal's
			// IMEI.
			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			// When the token parameter is on and Token_Solicitado() reports true, waits 10 seconds
			// before reading the token, then sends DeviceId and token alongside ObjPr.
			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Makes ksoap2 write the request with namespace-qualified elements, the form a .NET
			// service expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			// Maps the XML type ObjTareaProducto to the Java class so the ObjPr property can be
			// serialized.
			envelope.addMapping(NAMESPACE, "ObjTareaProducto", ObjWsTareaProducto.ObjWsTareaProducto_CLASS);

			// Registers marshallers so Date and float or double fields of the object can be
			// written into the envelope.
			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			// wsTimeout() is in seconds and the transport takes milliseconds, so 30 becomes 30000;
			// the initial 1 is always overwritten.
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			// Trace: the first SocketException sleeps 10 seconds, sets esperas to 1 and the loop
			// repeats; a second one is rethrown to the outer catch. Any other exception leaves at
			// once without a retry, and success breaks out.
			do {
				try {
					// Basic authentication is added only when both user and password are
					// non-empty; NO_WRAP keeps the Base64 value on one line, as a header needs.
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			// The response body is read only after a successful call; a null body leaves objRet
			// null and the shared fields at their reset values.
			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == 121) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			// The error result is returned but not copied into the shared fields, which keep
			// whatever they held when the exception was thrown.
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_BorrarTareaProducto";
			objRet.NumeroError = 1988;

			_app.Log().LogError("Error ws_BorrarTareaProducto.", e);
		} finally {
			// Resets the transport and disconnects its connection on every path, and ignores any
			// failure so cleanup cannot replace the result.
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Returns at once; the save runs on an AsyncTask, and only a failure to start it is logged
	 * here.
	 */
	public void GuardarTareaProducto(ObjWsTareaProducto objtar) {
		try {
			Async_GuardarTareaProducto async = new Async_GuardarTareaProducto();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaProducto.", ex);
		}
	}

	/**
	 * Forwards a non-null result with its action and message codes to envWs(). A null result is
	 * ignored, and any exception thrown there is logged, not propagated.
	 */
	private void MensajeGuardarTareaProducto(final ObjWsResult res, final int accion, final int mensaje) {
		if (res == null) {
			return;
		}

		try {
			_app.envWs().ResultadoGuardarTareaProducto(res, accion, mensaje);

		} catch (final Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaProducto.", ex);
		}
	}

	/**
	 * Creates a new Async_BorrarTareaProducto for each call, since an AsyncTask instance can run
	 * only once; the delete result is not delivered back to the caller.
	 */
	public void BorrarTareaProducto(ObjWsTareaProducto objtar) {
		try {
			Async_BorrarTareaProducto async = new Async_BorrarTareaProducto();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaProducto.", ex);
		}
	}

	/**
	 * Saves an additional code with the same sequence as ws_BorrarTareaProducto. It maps
	 * ObjTareaCodigoAdicional instead and returns code 1989 when anything throws.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_GuardarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GuardarTareaCodigoAdicional";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			envelope.addMapping(NAMESPACE, "ObjTareaCodigoAdicional", ObjWsTareaCodigoAdicional.ObjWsTareaCodigoAdicional_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			// Same single socket retry: at most two attempts and one 10-second wait before the
			// error result.
			do {
				try {
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == 121) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			// The code 1989 sets this save apart from the two deletes, which both use 1988.
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_GuardarTareaCodigoAdicional";
			objRet.NumeroError = 1989;

			_app.Log().LogError("Error ws_GuardarTareaCodigoAdicional.", e);
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Deletes an additional code with the same sequence as ws_BorrarTareaProducto. Its error
	 * result also carries 1988, so only the message text tells the two deletes apart.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ObjWsResult ws_BorrarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		SoapSerializationEnvelope envelope = null;
		SoapObject soap = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "BorrarTareaCodigoAdicional";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		HttpTransportSE transporte = null;
		ObjWsResult objRet = null;

		try {
			guardado = false;
			msgWs = "";
			numError = 0;

			if (_url.equals("") || objtar == null) {
				return null;
			}

			if (!_app.CheckInternet()) {
				return null;
			}

			soap = new SoapObject(NAMESPACE, METHOD_NAME);

			objtar.Imei = _app.ImeiTerminal();

			soap.addProperty("ObjPr", objtar);

			if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
				if (Token_Solicitado()) {
					Thread.sleep(10000);
				}

				soap.addProperty("DeviceId", _app.GetDeviceId());
				soap.addProperty("token", getApp().get_ws_Token());
			}

			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			envelope.addMapping(NAMESPACE, "ObjTareaCodigoAdicional", ObjWsTareaCodigoAdicional.ObjWsTareaCodigoAdicional_CLASS);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			int timeout = 1;

			CleanTECApp ctApp = (CleanTECApp) mContext.getApplicationContext();
			timeout = ctApp.wsTimeout() * 1000;

			transporte = new HttpTransportSE(_url, timeout);

			// One retry after a socket failure, waiting 10 seconds first
			int esperas = 0;
			do {
				try {
					if (!ctApp.wsUser().equals("") && !ctApp.wsPass().equals("")) {
						String creds = String.format("%s:%s", ctApp.wsUser(), ctApp.wsPass());
						String auth = "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
						List headerList = new ArrayList();
						headerList.add(new HeaderProperty("Authorization", auth));

						transporte.call(SOAP_ACTION, envelope, headerList);
					} else {
						transporte.call(SOAP_ACTION, envelope);
					}

					break;
				} catch (SocketException sex) {
					if (esperas > 0)
						throw sex;

					Thread.sleep(10000);

					esperas++;
				}
			}
			while (esperas < 2);

			// As in the other methods, a non-null body is parsed and copied into the shared fields
			// before the 121 check.
			soap = (SoapObject) envelope.bodyIn;

			if (soap != null) {
				objRet = new ObjWsResult(soap);

				guardado = objRet.Guardado;
				msgWs = objRet.Mensaje;
				numError = objRet.NumeroError;

				// 121: token expired, request a new one
				if (objRet.NumeroError == 121) {
					SemillaToken();
				}
			}
		} catch (Exception e) {
			objRet = new ObjWsResult();

			objRet.Guardado = false;
			objRet.Mensaje = "Error ws_BorrarTareaCodigoAdicional";
			objRet.NumeroError = 1988;

			_app.Log().LogError("Error ws_BorrarTareaCodigoAdicional.", e);
		} finally {
			if (transporte != null) {
				try {
					transporte.reset();
					if (transporte.getServiceConnection() != null) {
						transporte.getServiceConnection().disconnect();
					}
				} catch (Exception ex) {
					/*Posible Excepcion*/
				}
			}
		}

		return objRet;
	}

	/**
	 * Background counterpart of ws_GuardarTareaCodigoAdicional; returns immediately, and only a
	 * failure to start the task is logged.
	 */
	public void GuardarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		try {
			Async_GuardarTareaCodigoAdicional async = new Async_GuardarTareaCodigoAdicional();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarTareaCodigoAdicional.", ex);
		}
	}

	/**
	 * Passes a non-null result to envWs().ResultadoGuardarTareaCodigoAdicional and logs, instead
	 * of throwing, if that fails.
	 */
	private void MensajeGuardarTareaCodigoAdicional(final ObjWsResult res, final int accion, final int mensaje) {
		if (res == null) {
			return;
		}

		try {
			_app.envWs().ResultadoGuardarTareaCodigoAdicional(res, accion, mensaje);

		} catch (final Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarTareaCodigoAdicional.", ex);
		}
	}

	/**
	 * Creates a new Async_BorrarTareaCodigoAdicional for each call; its result is visible only
	 * through guardado, msgWs and numError.
	 */
	public void BorrarTareaCodigoAdicional(ObjWsTareaCodigoAdicional objtar) {
		try {
			Async_BorrarTareaCodigoAdicional async = new Async_BorrarTareaCodigoAdicional();
			async.execute(objtar);

		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarTareaCodigoAdicional.", ex);
		}
	}
}
