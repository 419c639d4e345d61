/*
 * Sends task and incident records to a SOAP web service and turns each reply into an ObjWsResult.
 * Public wrappers start an AsyncTask whose background thread calls the blocking ws_ method. Every
 * ws_ method follows the same sequence: reset the shared status fields, stop early if there is no
 * URL or no connection, build the request, optionally attach the device id and token, call the
 * service with one retry on socket failure, then copy the reply into guardado, msgWs and numError.
 * Instances share those status fields, so they describe only the most recent ws_ call.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTarea;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds the endpoint, the application context and the outcome of the last call; all network work
 * goes through the ws_ methods.
 */
public class CleanTECWS {
    private Context mContext = null;
    /**
     * When this is empty, every ws_ method returns null before any request is built.
     */
    private String _url = "";

    /**
     * Each ws_ call resets these three fields to false, "" and 0, and sets them only when a reply
     * body is parsed; on error paths they keep the reset values rather than the error result's
     * values.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

    /**
     * Provides logging, the connectivity check, the device identifiers, parameter lookup and the
     * envWs result handler.
     */
    private CleanTECApp _app = null;

    /**
     * Runs ws_GuardarTarea off the calling thread; an exception thrown while starting the task is
     * logged and not rethrown.
     */
    public void GuardarTarea(ObjWsTarea obj) {
        try {
            new Async_GuardarTarea().execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarTarea.", ex);
        }
    }

    /**
     * Passes a non-null result and the mantenimiento value to envWs().ResultadoGuardarTarea; a
     * null result, which ws_GuardarTarea returns for skipped calls, is dropped silently.
     */
    private void MensajeGuardarTarea(ObjWsResult resultado, int mantenimiento) {
        try {
            if (resultado == null) {return;}
            _app.envWs().ResultadoGuardarTarea(resultado, mantenimiento);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarTarea.", ex);
        }
    }

    /**
     * Blocking call that must not run on the UI thread, since it waits on the network and may
     * sleep twice for 10 seconds. It returns null when skipped or when there is no reply body, the
     * parsed result otherwise, and a synthetic result with code 1998 after a timeout or 1999 after
     * any other failure.
     */
    public ObjWsResult ws_GuardarTarea(ObjWsTarea obj) {
        final String NombreMetodo="GuardarTarea";

        // Set here so the timeout log has a start time even if the failure happens before the
        // request is sent.
        long Inicio = SystemClock.elapsedRealtime();
        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;
            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            // Pause applied when Token_Solicitado() reports true, before the token is read.
            int sleepTimeOut = 10000;
            if (_url.equals("")) { return resul; }

            if (!_app.CheckInternet()) {
                return resul;
            }
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // The caller's Imei is overwritten with the terminal's value before the object is
            // serialized, so the caller's object is changed too.
            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjTar", obj);

            // The DeviceId and token properties are sent only when the Term_TokenObligatorio
            // parameter is true. get_ws_Token is read after the optional pause, so whatever value
            // it holds at that moment is the one sent.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            // The dotNet flag makes ksoap2 serialize the envelope in the style a .NET service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the ObjTarea type name to the task class so the envelope can serialize the
            // ObjTar property.
            envelope.addMapping(NAMESPACE, "ObjTarea", ObjWsTarea.ObjWsTarea_CLASS);


            // Without these marshals, ksoap2 cannot serialize date and float fields of the request
            // objects.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp)mContext.getApplicationContext();
            Inicio = SystemClock.elapsedRealtime();
            // wsTimeout is in seconds; for example, 30 becomes a 30000 ms transport timeout.
            int timeOutMilisegundos = wsapp.wsTimeout() * 1000;
            androidHttpTransport = new HttpTransportSE(_url, timeOutMilisegundos);

            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                // Only a SocketException is retried. SocketTimeoutException is not a subclass of
                // it, so a timeout leaves the loop at once and reaches the outer handler. On the
                // first failure (i=0) the code sleeps 10 seconds and tries again; on the second it
                // rethrows.
                try {
                    // Sends an Authorization header only when both the user and the password are
                    // non-empty; otherwise the call goes out without extra headers.
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encode(cadAuth.getBytes(), Base64.NO_WRAP)));
                        // Reset just before each attempt so the logged duration covers only the
                        // last call, not the token pause or an earlier failed attempt.
                        Inicio = SystemClock.elapsedRealtime();
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        Inicio = SystemClock.elapsedRealtime();
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // After a successful call, bodyIn holds the parsed response; if it is null, resul
            // stays null and the status fields keep their reset values.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                // The server's error number 121 triggers SemillaToken before the result is
                // returned.
                if (resul.NumeroError == 121) {
                    SemillaToken();
                }
            }
            // Releases the connection on the success path. The local is then set to null, so the
            // finally block skips a second release.
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection() != null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) { }
            androidHttpTransport = null;
            return resul;
        } catch (SocketTimeoutException stEx) {
            // Se ha alcanzado el timeout de la petición.
            float Segundos = (float)Math.round((double)(SystemClock.elapsedRealtime() - Inicio) / 1000 * 100) / 100;
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarTarea (Timeout)";
            resul.NumeroError = 1998;
            // Segundos rounds the elapsed time to two decimals. For example, 12345 ms gives
            // 12.345, then 1234.5 after multiplying by 100, 1235 after Math.round, and 12.35 in
            // the log.
            _app.Log().LogError("Error ws_GuardarTarea (" + _url + ")[" +String.valueOf(Segundos) +"].", stEx);
            return resul;

        } catch (Exception ex) {
            // Any other failure, including a null obj (which fails at the Imei assignment) or a
            // second SocketException, ends here with code 1999.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarTarea";
            resul.NumeroError = 1999;
            _app.Log().LogError("Error ws_GuardarTarea.", ex);
            return resul;

        } finally {
            // Runs on every exit, but finds a live transport only when an exception skipped the
            // normal cleanup; errors while closing are ignored.
            try {
                if (androidHttpTransport != null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {
            }
            androidHttpTransport = null;
            // Requests garbage collection after every call to this method, whatever the outcome.
            System.gc();
        }
    }

    /**
     * Starts the background task for ws_GuardarIncidencia; a failure while starting it is only
     * logged.
     */
    public void GuardarIncidencia(ObjWsIncidencia obj) {
        try {
            new Async_GuardarIncidencia().execute(obj);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarIncidencia.", ex);
        }
    }

    /**
     * Forwards a non-null result to envWs().ResultadoGuardarIncidencia along with the five
     * identifying integers, unchanged; a null result is ignored.
     */
    private void MensajeGuardarIncidencia(ObjWsResult resultado,int iptpt, int ickey, int clave, int tipo, int fila) {
        try {
            if (resultado == null) {return;}
            _app.envWs().ResultadoGuardarIncidencia(resultado,iptpt, ickey, clave, tipo, fila);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarIncidencia.", ex);
        }
    }

    /**
     * Same sequence as ws_GuardarTarea, but sends the incident as ObjInc. A null obj returns null
     * before any work is done. There is no separate timeout branch: a SocketTimeoutException falls
     * into the general handler with code 1991.
     */
    public ObjWsResult ws_GuardarIncidencia(ObjWsIncidencia obj) {
        final String NombreMetodo="GuardarIncidencia";

        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;

            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            int sleepTimeOut = 10000;
            // Both checks happen before the status fields are used, so a skipped call leaves them
            // at false, "" and 0.
            if ((_url.equals("")) || (obj == null)) { return resul;}
            if (!_app.CheckInternet()) {return resul;}
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjInc", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // The incident class is registered under the name ObjIncidencia; the same mapping is
            // used by ws_BorrarIncidencia.
            envelope.addMapping(NAMESPACE, "ObjIncidencia", ObjWsIncidencia.ObjWsIncidencia_CLASS);

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp) mContext.getApplicationContext();
            int timeOutMilisegundos = wsapp.wsTimeout()*1000;
            androidHttpTransport = new HttpTransportSE(_url,timeOutMilisegundos);

            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                // Retried once after 10 seconds on SocketException only; a second failure is
                // rethrown to the handler below.
                try {
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encode(cadAuth.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // When a reply body is present, its outcome is copied into the shared fields, and
            // error 121 triggers SemillaToken as in the other calls.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                if (resul.NumeroError == 121) {
                    SemillaToken();
                }
            }
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection()!=null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
            return resul;

        } catch (Exception ex) {
            // Any failure, including a timeout or a second socket error, produces this result with
            // code 1991 and a log entry.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_GuardarIncidencia";
            resul.NumeroError = 1991;
            _app.Log().LogError("Error ws_GuardarIncidencia.", ex);
            return resul;

        } finally {
            try {
                if (androidHttpTransport!=null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection()!=null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
        }
    }

    /**
     * Starts Async_BorrarIncidencia for the given incident; an exception while starting it is
     * logged.
     */
    public void BorrarIncidencia(ObjWsIncidencia incidencia) {
        try {
            new Async_BorrarIncidencia().execute(incidencia);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarIncidencia.", ex);
        }
    }

    /**
     * Background wrapper around ws_BorrarIncidencia. onPostExecute does nothing, so the outcome
     * can be read only through the shared status fields and the log.
     */
    public class Async_BorrarIncidencia extends AsyncTask<ObjWsIncidencia, Void, ObjWsResult> {
        /**
         * Keeps the incident passed to the last run of this task.
         */
        private ObjWsIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsIncidencia... params) {
            ObjWsResult result = null;
            try {
                // Names the worker thread so that log output and thread dumps show which call it
                // is running.
                Thread.currentThread().setName("CleanTECWS.Async_BorrarIncidencia.");

                // A null varargs array returns null without a call; only the first element is used
                // when several are passed.
                if (params == null) {return null;}
                _objInc = params[0];
                result = ws_BorrarIncidencia(_objInc);

            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarIncidencia.doInBackground.", ex);
            }
            return result;
        }


        /**
         * Runs on the main thread after doInBackground and leaves the result unused.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

    /**
     * Same request sequence as ws_GuardarIncidencia, sent to the BorrarIncidencia operation with
     * the incident under ObjInc. It returns null when skipped or when there is no reply body, and
     * code 1992 after any exception.
     */
    public ObjWsResult ws_BorrarIncidencia(ObjWsIncidencia obj) {
        final String NombreMetodo="BorrarIncidencia";

        HttpTransportSE androidHttpTransport = null;
        try {
            ObjWsResult resul = null;
            SoapObject resultado = null;

            guardado = false;
            msgWs = "";
            numError = 0;

            int sleepTimeOut = 10000;
            // A null incident or an empty URL stops the call before the terminal's Imei is written
            // into the object.
            if ((_url.equals("")) || (obj == null)) { return resul;}
            if (!_app.CheckInternet()) {return resul;}
            String NAMESPACE = "http://tempuri.org/";
            String METHOD_NAME = NombreMetodo;
            String SOAP_ACTION = NAMESPACE + NombreMetodo;

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            obj.Imei = _app.ImeiTerminal();

            request.addProperty("ObjInc", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(sleepTimeOut);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);


            envelope.addMapping(NAMESPACE, "ObjIncidencia", ObjWsIncidencia.ObjWsIncidencia_CLASS);

            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);
            CleanTECApp wsapp = (CleanTECApp)mContext.getApplicationContext();

            int timeOutMilisegundos = wsapp.wsTimeout()*1000;
            androidHttpTransport = new HttpTransportSE(_url,timeOutMilisegundos);



            // Si falla la conexión, se reintenta una vez tras 10 segundos.
            for(int i=0;i<2;i++) {
                try {
                    // Builds the auth header on each attempt, so a retry uses the current wsUser
                    // and wsPass values.
                    if (!wsapp.wsUser().equals("") && !wsapp.wsPass().equals("")) {
                        String cadAuth = wsapp.wsUser()+ ":" + wsapp.wsPass();
                        List<HeaderProperty> httpHeaderPropertyList = new ArrayList<HeaderProperty>();
                        httpHeaderPropertyList.add( new HeaderProperty("Authorization","Basic " + Base64.encode(cadAuth.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call(SOAP_ACTION, envelope, httpHeaderPropertyList);
                    } else {
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                    }
                    // Si llega aquí, salimos del bucle `for`.
                    break;
                } catch (SocketException se) {
                    if (i>0) {
                        throw se;
                    } else {
                        Thread.sleep(10000);
                    }
                }
            }

            // Only a parsed reply body updates guardado, msgWs and numError.
            resultado = (SoapObject) envelope.bodyIn;
            if (resultado != null) {
                resul = new ObjWsResult(resultado);
                guardado = resul.Guardado;
                msgWs = resul.Mensaje;
                numError = resul.NumeroError;
                if (resul.NumeroError == 121) {
                    SemillaToken();
                }
            }
            try {
                androidHttpTransport.reset();
                if (androidHttpTransport.getServiceConnection()!=null) {
                    androidHttpTransport.getServiceConnection().disconnect();
                }
            } catch (Exception ignore) { }
            androidHttpTransport = null;
            return resul;

        } catch (Exception ex) {
            // Timeouts, a second SocketException and any other failure all end here with code
            // 1992.
            ObjWsResult resul = new ObjWsResult();
            resul.Guardado = false;
            resul.Mensaje = "Error ws_BorrarIncidencia";
            resul.NumeroError = 1992;
            _app.Log().LogError("Error ws_BorrarIncidencia.", ex);
            return resul;

        } finally {
            try {
                if (androidHttpTransport!=null) {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) {
                        androidHttpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch (Exception ignore) {}
            androidHttpTransport = null;
        }
    }

    /**
     * Starts Async_BorrarParteServicioIncidencia for the given record; an exception while starting
     * it is logged and not rethrown.
     */
    public void BorrarParteServicioIncidencia(ObjWsParteServicioIncidencia incidencia) {
        try {
            new Async_BorrarParteServicioIncidencia().execute(incidencia);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarParteServicioIncidencia.", ex);
        }
    }

    /**
     * Runs ws_BorrarParteServicioIncidencia on a background thread. Like the other delete task, it
     * does nothing with the result when it finishes.
     */
    public class Async_BorrarParteServicioIncidencia extends AsyncTask<ObjWsParteServicioIncidencia, Void, ObjWsResult> {
        private ObjWsParteServicioIncidencia _objInc = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteServicioIncidencia... params) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteServicioIncidencia.");

                // Returns null for a null parameter array; otherwise only the first record is sent
                // and kept in _objInc.
                if (params == null) {return null;}
                _objInc = params[0];
                result = ws_BorrarParteServicioIncidencia(_objInc);

            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarParteServicioIncidencia.doInBackground.", ex);
            }
            return result;
        }


        /**
         * Empty, so the result returned by doInBackground is dropped on the main thread.
         */
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

}
