/*
 * Wraps three calls to a SOAP service made with ksoap2: deleting a task resource, saving an
 * external employee and assigning a pending service. Each ws_ method follows the same blocking
 * sequence: reset the public status fields, return null early on bad input or no connection, build
 * the request, add device id and token when the token parameter is on, send with one retry on a
 * socket error, then copy the reply into the status fields. The public wrappers without the ws_
 * prefix start task objects so the blocking calls run off the caller's thread. The status fields
 * belong to the instance, so overlapping calls on one instance overwrite each other's values. The
 * private Mensaje helpers pass a result on to envWs().
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsEmpleadoExterno;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsTareaRecurso;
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
    private String _url = "";
    /**
     * Every ws_ call resets these three fields first and overwrites them only from a non-null
     * reply. After an early null return or a caught exception they keep false, "" and 0, even when
     * an error result is returned.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    private CleanTECApp _app = null;

    public ObjWsResult ws_BorrarTareaRecurso(ObjWsTareaRecurso obj) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            // A null return means nothing was sent. This is distinct from the error result built
            // in the catch block, so callers must handle both.
            if (_url.equals("") || obj == null) return null;

            if (!_app.CheckInternet()) return null;

            soap =
                    new SoapObject("http://tempuri.org/", "BorrarTareaRecurso"); // set up request BorrarTareaRecurso
            // Overwrites the caller's object in place, so the passed instance carries this
            // terminal's Imei after the call.
            obj.Imei = _app.ImeiTerminal();

            soap.addProperty("ObjRec", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                // Blocks this thread for 10000 ms when Token_Solicitado() returns true, and only
                // then reads the token. This is one reason the method must not run on the UI
                // thread.
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            // With dotNet set, ksoap2 writes the parameters in the form .NET services expect.
            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            // Serializes ObjWsTareaRecurso under the type name ObjTareaRecurso in the tempuri
            // namespace. The name must match what the service declares.
            soapEnv.addMapping("http://tempuri.org/", "ObjTareaRecurso", ObjWsTareaRecurso.ObjWsTareaRecurso_CLASS);

            // Registers float and double marshalling so properties of those types can be written
            // into the envelope.
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            // wsTimeout() is multiplied by 1000 because HttpTransportSE takes milliseconds. For
            // example, 30 gives 30000 ms.
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    // The Authorization header is sent only when both user and password are
                    // non-empty. Otherwise the call goes without extra headers.
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/BorrarTareaRecurso", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/BorrarTareaRecurso", soapEnv);

                    // Leaves the loop after the first successful call. Without it, a second
                    // identical request would be sent.
                    break;
                } catch (SocketException se) {
                    // Only a SocketException is retried. The first one waits 10 s and tries again,
                    // and the second is rethrown into the outer catch, so there are at most two
                    // attempts. Other exceptions go straight to the catch block.
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            // A body that is not a SoapObject makes this cast throw, which also ends in the error
            // result below.
            soap = (SoapObject) soapEnv.bodyIn;

            // A null body leaves result null and the status fields at their reset values.
            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                // Reply code 121 triggers SemillaToken() after the fields are copied. The result
                // is still returned unchanged.
                if (result.NumeroError == 121) SemillaToken();
            }
        } catch (Exception e) {
            // Each ws_ method uses its own fixed code (1788 here, 1841 and 1217 below), so the
            // failing call can be told apart. The status fields are not touched here.
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_BorrarTareaRecurso";
            result.NumeroError = 1788;

            _app.Log().LogError("Error ws_BorrarTareaRecurso.", e);
        } finally {
            // Cleanup swallows its own exceptions so it never replaces the result being returned.
            // ht is null on the early returns, so this is skipped then.
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Being an inner class, it calls the outer ws_BorrarTareaRecurso and uses _app. onPostExecute
     * is empty, so the result is discarded and only the outer status fields remain.
     */
    public class Async_BorrarTareaRecurso extends AsyncTask<ObjWsTareaRecurso, Void, ObjWsResult> {
        private ObjWsTareaRecurso _objRec = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsTareaRecurso... obj) {
            ObjWsResult result = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarTareaRecurso.");
                // An empty argument array passes this check, but obj[0] then throws. That
                // exception is logged and null is returned.
                if (obj == null) return null;

                _objRec = obj[0];
                result = ws_BorrarTareaRecurso(_objRec);
            } catch (Exception e) {
                _app.Log().LogError("Error Async_BorrarTareaRecurso.doInBackground.", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

    /**
     * Returns as soon as the task is started. Only errors from creating or starting it are logged
     * here.
     */
    public void GuardarTareaRecurso(ObjWsTareaRecurso obj) {
        try {
            Async_GuardarTareaRecurso async = new Async_GuardarTareaRecurso();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarTareaRecurso.", e);
        }
    }

    /**
     * A null result is ignored. Otherwise result, numero and posicion go to envWs(), and any
     * failure there is logged, not thrown.
     */
    private void MensajeGuardarTareaRecurso(ObjWsResult result, int numero, int posicion) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarTareaRecurso(result, numero, posicion);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarTareaRecurso.", e);
        }
    }

    /**
     * Same pattern as GuardarTareaRecurso, but no callback receives the result, since
     * Async_BorrarTareaRecurso drops it.
     */
    public void BorrarTareaRecurso(ObjWsTareaRecurso obj) {
        try {
            Async_BorrarTareaRecurso async = new Async_BorrarTareaRecurso();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.ObjWsTareaRecurso.", e);
        }
    }

    /**
     * Same sequence as ws_BorrarTareaRecurso, but it sends the object as ObjEmplExt, registers
     * date marshalling and uses error code 1841.
     */
    public ObjWsResult ws_GuardarEmpleadoExterno(ObjWsEmpleadoExterno obj) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || obj == null) return null;

            if (!_app.CheckInternet()) return null;

            soap = new SoapObject("http://tempuri.org/", "GuardarEmpleadoExterno");
            obj.Imei = _app.ImeiTerminal();

            soap.addProperty("ObjEmplExt", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            // The mapped type name starts with a lowercase o and must match the service's name
            // exactly.
            soapEnv.addMapping("http://tempuri.org/", "objEmpleadoExterno", ObjWsEmpleadoExterno.ObjWsEmpleadoExterno_CLASS);

            // Registers Date marshalling so date properties of the object can be serialized.
            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(soapEnv);
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/GuardarEmpleadoExterno", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/GuardarEmpleadoExterno", soapEnv);

                    break;
                } catch (SocketException se) {
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            soap = (SoapObject) soapEnv.bodyIn;

            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                if (result.NumeroError == 121) SemillaToken();
            }
        } catch (Exception e) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_GuardarEmpleadoExterno";
            result.NumeroError = 1841;

            _app.Log().LogError("Error ws_GuardarEmpleadoExterno.", e);
        } finally {
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    public void GuardarEmpleadoExterno(ObjWsEmpleadoExterno obj) {
        try {
            Async_GuardarEmpleadoExterno async = new Async_GuardarEmpleadoExterno();
            async.execute(obj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarEmpleadoExterno.", e);
        }
    }

    /**
     * Same contract as MensajeGuardarTareaRecurso, forwarding only numero alongside the result.
     */
    private void MensajeGuardarEmpleadoExterno(ObjWsResult result, int numero) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoGuardarEmpleadoExterno(result, numero);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarEmpleadoExterno.", e);
        }
    }

    /**
     * Sends scalar parameters instead of a mapped object, so there is no addMapping call. The SOAP
     * operation is AsignarServicioPendiente.
     */
    public ObjWsResult ws_AsignarServicio(String serie, int numero, int servicio, int codTerminal) {
        SoapSerializationEnvelope soapEnv;
        SoapObject soap = null;
        ObjWsResult result = null;
        HttpTransportSE ht = null;
        try {
            soap = null;
            guardado = false;
            msgWs = "";
            numError = 0;
            // Any of numero, servicio or codTerminal at 0 or below, or an empty serie, returns
            // null without contacting the server. A null serie throws here instead and yields the
            // 1217 error result.
            if (_url.equals("") || serie.equals("") || numero <= 0 || servicio <= 0 || codTerminal <= 0)
                return null;

            if (!_app.CheckInternet()) return null;

            soap = new SoapObject("http://tempuri.org/", "AsignarServicioPendiente");

            // The Imei is sent as its own property, read from _app at call time.
            soap.addProperty("Imei", _app.ImeiTerminal());
            soap.addProperty("Serie", serie);
            soap.addProperty("Numero", numero);
            soap.addProperty("NumServicio", servicio);
            soap.addProperty("codTerminal", codTerminal);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) Thread.sleep(10000);

                soap.addProperty("DeviceId", _app.GetDeviceId());
                soap.addProperty("token", getApp().get_ws_Token());
            }

            soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            soapEnv.dotNet = true;
            soapEnv.setOutputSoapObject(soap);

            MarshalDate marshalDate = new MarshalDate();
            marshalDate.register(soapEnv);
            MarshalFloat marshalFloat = new MarshalFloat();
            marshalFloat.register(soapEnv);

            CleanTECApp parent = ((CleanTECApp) mContext.getApplicationContext());
            ht = new HttpTransportSE(this._url, parent.wsTimeout() * 1000);

            // retry once after a socket error
            for (int t = 0; t < 2; t++) {
                try {
                    if (!parent.wsUser().equals("") && !parent.wsPass().equals("")) {
                        String userPass = parent.wsUser() + ":" + parent.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(userPass.getBytes(), Base64.NO_WRAP)));

                        ht.call("http://tempuri.org/AsignarServicioPendiente", soapEnv, headerList);
                    } else
                        ht.call("http://tempuri.org/AsignarServicioPendiente", soapEnv);

                    break;
                } catch (SocketException se) {
                    if (t > 0) throw se;
                    Thread.sleep(10000);
                }
            }

            soap = (SoapObject) soapEnv.bodyIn;

            if (soap != null) {
                result = new ObjWsResult(soap);

                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;

                if (result.NumeroError == 121) SemillaToken();
            }
        } catch (Exception e) {
            result = new ObjWsResult();
            result.Guardado = false;
            result.Mensaje = "Error ws_AsignarServicio";
            result.NumeroError = 1217;

            _app.Log().LogError("Error ws_AsignarServicio.", e);
        } finally {
            if (ht != null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Packs the four values into one String array with the numbers as decimal text. For example,
     * ("A", 5, 2, 7) becomes {"A", "5", "2", "7"}, and a null serie stays null in the array.
     */
    public void AsignarServicio(String serie, int numero, int servicio, int codTerminal) {
        try {
            String[] sParams = new String[]{
                    serie, String.valueOf(numero), String.valueOf(servicio), String.valueOf(codTerminal)};
            Async_AsignarServicio async = new Async_AsignarServicio();
            async.execute(sParams);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.AsignarServicio.", e);
        }
    }

    /**
     * Passes serie, numero and servicio with the result, but not codTerminal. A null result is
     * skipped, and failures are logged.
     */
    private void MensajeAsignarServicio(ObjWsResult result, String serie, int numero, int servicio) {
        if (result == null) return;
        try {
            _app.envWs().ResultadoAsignarServicio(result, serie, numero, servicio);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeAsignarServicio.", e);
        }
    }
}
