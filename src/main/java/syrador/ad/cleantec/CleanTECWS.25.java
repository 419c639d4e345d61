/*
 * Sends warehouse transfer movements and their lot/serial-number rows to a .NET-style SOAP service
 * in the tempuri namespace, and turns each reply into an ObjWsResult. Each ws_ method first resets
 * the shared status fields and checks the URL, the input and connectivity. It then builds a
 * request carrying the terminal IMEI and, when required, the device id and token, and posts it
 * through HttpTransportSE with one retry on socket failure. Finally it copies the reply into
 * guardado, msgWs and numError. The public wrappers without the ws_ prefix run that work on
 * AsyncTask instances, and ObtenerCodigoSeguimientoServicio waits for its task's value.
 * CheckWsConnection swaps the primary and backup endpoints when only the backup answers.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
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
    // region Variables
    private Context mContext = null;
    /**
     * Endpoint that every ws_ method posts to; an empty value makes them return null at once, and
     * CheckWsConnection may swap it with _url_backup.
     */
    private String _url = "";
    /**
     * Alternate endpoint; CheckWsConnection does nothing unless both this and _url are non-empty.
     */
    private String _url_backup = "";

    /**
     * Status of the most recent ws_ call, shared by all of them: reset to false, "" and 0 at the
     * start of each call, then overwritten from the server reply; they keep the reset values when
     * a call returns early or fails.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    /**
     * Application object used for connectivity checks, terminal identity and logging; the ws_
     * methods also read a local copy from mContext before building the transport.
     */
    private CleanTECApp _app = null;
    // endregion

    // region Objeto ObjWsAlmacenTraspasoMovimiento

    public ObjWsResult ws_BorrarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        // Stays null on the early returns and when the reply body is empty, so callers must check
        // for null as well as for Guardado.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            // These three guards return null without touching the network: no endpoint, no object,
            // or CheckInternet reporting no connection.
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarAlmacenTraspasoMovimiento");
            // Writes the terminal IMEI into the caller's object before it is serialized, so the
            // caller sees the change.
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspMov", obj);
            // Device id and token are added only when the Term_TokenObligatorio parameter is true;
            // if Token_Solicitado() returns true, the thread first sleeps 10 seconds before the
            // token is read.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            // Maps the tempuri type name to the object's class, so ksoap2 writes the property
            // under that type.
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    ObjAlmacenTraspasoMovimiento.ObjAlmacenTraspasoMovimiento_CLASS.getSimpleName(),
                    ObjWsAlmacenTraspasoMovimiento.ObjWsAlmacenTraspasoMovimiento_CLASS);

            // These marshallers let the object's date and float fields be written into the
            // envelope.
            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout is multiplied by 1000 because HttpTransportSE takes milliseconds; a
            // setting of 30 gives 30000.
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            // At most two attempts are made. A SocketException on the first attempt (num 0) sleeps
            // 10 seconds and retries; on the second (num 1) it is rethrown into the outer catch.
            // Any other exception skips the retry entirely.
            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimiento", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimiento", soapEnvelope);
                    }
                    // Leaves the loop after the first attempt that returns without a
                    // SocketException.
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // When the server reports error 121, SemillaToken is called after the status
                // fields have been copied.
                if (result.NumeroError == 121)
                    SemillaToken();
            }
        } catch (Exception ex) {
            // Any failure, including the rethrown second SocketException, becomes a result with
            // Guardado false and error 1988 rather than an exception; the shared fields keep their
            // reset values.
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarAlmacenTraspasoMovimiento";
            result.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarAlmacenTraspasoMovimiento.", ex);
        } finally {
            // Cleanup runs on every path, and its own exceptions are swallowed so it cannot
            // replace the result or the logged error.
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Runs the removal on a background AsyncTask and returns immediately; the outcome is not
     * returned here, and only an exception while starting the task is logged.
     */
    public void BorrarAlmacenTraspasoMovimiento(ObjWsAlmacenTraspasoMovimiento obj) {
        try {
            Async_BorrarAlmacenTraspasoMovimiento async = new Async_BorrarAlmacenTraspasoMovimiento();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarAlmacenTraspasoMovimiento.", ex);
        }
    }

    // endregion
    // region Objeto ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie

    public ObjWsResult ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        // Same flow as ws_BorrarAlmacenTraspasoMovimiento, but for one lot/serial-number row sent
        // as ObjAlmTraspMovLoteNumeroSerie; its catch block reports error 1989.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarAlmacenTraspasoMovimientoLoteNumeroSerie");
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjAlmTraspMovLoteNumeroSerie", obj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            // The type name is given here as a literal rather than taken from a class's simple
            // name.
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    "ObjAlmacenTraspasoMovimientoLoteNumeroSerie",
                    ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie_CLASS);

            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                if (result.NumeroError == 121)
                    SemillaToken();
            }
        } catch (Exception ex) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie";
            result.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Starts the save on a background task and returns at once without its result.
     */
    public void GuardarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        try {
            Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie async = new Async_GuardarAlmacenTraspasoMovimientoLoteNumeroSerie();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    /**
     * Passes a save result, together with the local movement, warehouse and pending ids, to envWs;
     * a null result is ignored, and errors from the handler are logged, not rethrown.
     */
    private void MensajeAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsResult result, int valMov_local, int idAlm_local, int idPend_local) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarAlmacenTraspasoMovimientoLoteNumeroSerie(result, valMov_local, idAlm_local, idPend_local);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    // endregion
    // region Objeto ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie

    public ObjWsResult ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        // Removal counterpart of the lot/serial-number save; the object goes under the property
        // name ObjPrLoteNumeroSerie, and failures report error 1988.
        ObjWsResult result = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) return null;
            if (obj == null) return null;
            if (!_app.CheckInternet()) return null;
            // Nombre del Método
            SoapObject request = new SoapObject("http://tempuri.org/", "BorrarAlmacenTraspasoMovimientoLoteNumeroSerie");
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjPrLoteNumeroSerie", obj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true; // Si lo estas llamando desde algo que fue hecho en .dotNet
            // Aqui se coloca la instancia de tu objeto
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping(
                    "http://tempuri.org/",
                    "ObjAlmacenTraspasoMovimientoLoteNumeroSerie",
                    ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie.ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie_CLASS);

            new MarshalDate().register(soapEnvelope);
            new MarshalFloat().register(soapEnvelope);

            // url de tu servicio
            CleanTECApp _app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (_app.wsTimeout() * 1000));

            for (int num = 0; num < 2; num++) {
                try {
                    // autenticacion si existe
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String credenciales = _app.wsUser() + ":" + _app.wsPass();
                        List<HeaderProperty> headerPropertyList = new ArrayList<HeaderProperty>();
                        headerPropertyList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credenciales.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope, headerPropertyList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/BorrarAlmacenTraspasoMovimientoLoteNumeroSerie", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    if (num > 0) throw e;
                    Thread.sleep(10000);
                }
            }
            // respuesta
            SoapObject oResponse = (SoapObject) soapEnvelope.bodyIn;
            if (oResponse != null) {
                result = new ObjWsResult(oResponse);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                if (result.NumeroError == 121)
                    SemillaToken();
            }
        } catch (Exception ex) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie";
            result.NumeroError = 1988;
            _app.Log().LogError("Error ws_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        } finally {
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null)
                        androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Starts the removal on a background task without waiting for it.
     */
    public void BorrarAlmacenTraspasoMovimientoLoteNumeroSerie(ObjWsAlmacenTraspasoMovimientoLoteNumeroSerie obj) {
        try {
            Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie async = new Async_BorrarAlmacenTraspasoMovimientoLoteNumeroSerie();
            async.execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarAlmacenTraspasoMovimientoLoteNumeroSerie.", ex);
        }
    }

    // endregion

    public class Async_ObtenerCodigoSeguimientoServicio extends AsyncTask<String, Void, String> {
        /**
         * Set when the background call throws, in which case the task's value stays the empty
         * string.
         */
        private boolean _error_ws = false;

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Naming the worker thread makes its log entries and thread dumps identifiable.
                Thread.currentThread().setName("CleanTECWS.Async_ObtenerCodigoSeguimientoServicio.");
                // Reads only the first parameter; an empty params array throws, which is logged,
                // and the task returns "".
                result = ws_ObtenerCodigoSeguimientoServicio(params[0]);
            } catch (Exception ex) {
                _error_ws = true;
                _app.Log().LogError("Error Async_ObtenerCodigoSeguimientoServicio.doInBackground.", ex);
            }
            return result;
        }

        /**
         * Nothing is done on the UI thread; ObtenerCodigoSeguimientoServicio reads the value
         * through get() instead.
         */
        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Probes _url and falls back to _url_backup. A 200 from the primary leaves both unchanged;
     * otherwise a 200 from the backup swaps them. Example: if _url A fails and _url_backup B
     * answers 200, the result is _url B and _url_backup A.
     */
    private void CheckWsConnection() {
        try {
            if (_url.equals("") || _url_backup.equals("")) return;
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.CheckWsConnection.", ex);
            return;
        }

        // check ws principal
        boolean bconectar = false;
        try {
            // Each probe waits at most 15 seconds to connect; any exception, including a timeout
            // or a bad URL, counts as no answer.
            HttpURLConnection urlc = (HttpURLConnection) (new URL(_url).openConnection());
            urlc.setConnectTimeout(15000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) bconectar = true;
            urlc.disconnect();
        } catch (Exception io) {
        }

        // The backup is probed only when the primary did not answer 200.
        if (bconectar) return;

        // check ws backup: si responde, se intercambia con la url principal
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL(_url_backup).openConnection());
            urlc.setConnectTimeout(15000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                // The swap goes through a temporary so that the failed primary is kept as the new
                // backup.
                String url_temp = _url_backup;
                _url_backup = _url;
                _url = url_temp;
            }
            urlc.disconnect();
        } catch (Exception io) {
        }
    }

    /**
     * Blocks the calling thread with get() until the background task finishes; returns "" when the
     * task yields null or when waiting fails.
     */
    public String ObtenerCodigoSeguimientoServicio(String identificador) {
        String result = "";
        try {
            Async_ObtenerCodigoSeguimientoServicio async = new Async_ObtenerCodigoSeguimientoServicio();
            String resultado = async.execute(identificador).get();
            if (resultado != null) result = resultado;
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ObtenerCodigoSeguimientoServicio.", ex);
        }

        return result;
    }

}
