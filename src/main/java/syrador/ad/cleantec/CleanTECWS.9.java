/*
 * Calls SOAP operations in the tempuri.org namespace to link a tag to a site and service type,
 * save an employee clock-in, and report the terminal's GPS position. Each ws_ method follows the
 * same path: check the URL and connectivity, build a request with the terminal IMEI and an
 * optional device token, send it with an optional Basic auth header and one retry on socket
 * failure, read the reply, then reset and disconnect the transport. The public methods without the
 * ws_ prefix pass their arguments to async task classes so the call runs in the background.
 * Results from the save and position calls are also copied into shared public fields.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsFichajeEmpleado;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

    /**
     * Source of the application object cast to CleanTECApp for timeout and credentials; it must be
     * set before any ws_ call or the cast dereferences null.
     */
    private Context mContext= null;
    /**
     * Endpoint for every call; while it stays empty each ws_ method returns early without touching
     * the network.
     */
    private String _url= "";

    /**
     * Last Guardado flag read from a save or position reply; overwritten by whichever of those
     * calls finishes last, so concurrent background calls share it.
     */
    public Boolean guardado= false;
    public String msgWs= "";
    public int numError= 0;
    private CleanTECApp _app= null;




    /**
     * When enSegundoPlano is false the call runs on the caller's thread and its "1"/"0"/"" result
     * is discarded; failures are only logged in both branches.
     */
    public void Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio, Boolean enSegundoPlano) {
        try{

            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            if (enSegundoPlano) {
                // The async task receives only strings, so both ints are converted here and must
                // be parsed back in the same slot order: tag, site, service type.
                String[] mStringArray = new String[3];
                mStringArray[0] = tag;
                mStringArray[1] = String.valueOf(idSitio);
                mStringArray[2] = String.valueOf(tipoServicio);
                Async_Asociar_TagSitioTipoServicio mAsync_Asociar_TagSitioTipoServicio= new Async_Asociar_TagSitioTipoServicio();
                mAsync_Asociar_TagSitioTipoServicio.execute(mStringArray);
            } else {
                try {
                    ws_Asociar_TagSitioTipoServicio(tag, idSitio, tipoServicio);
                } catch (Exception ex) {
                    _app.Log().LogError("Error Asociar_TagSitioTipoServicio.", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTEWS.Asociar_TagSitioTipoServicio.", ex);
        }
    }


    /**
     * Asocia un tag con un sitio y un tipo de servicio
     * @param tag etiqueta
     * @param idSitio id del sitio
     * @param tipoServicio tipo de servicio
     * @return String : "1" si el servicio responde true; "0" si responde false; "" en otro caso
     */
    public String ws_Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio) throws Exception {
        String WebService= "Asociar_TagSitioTipoServicio";
        SoapObject request= null;
        String result= "";

        HttpTransportSE httpTransport= null;

        try {

            // Guard clauses: empty URL, empty tag or a site id of zero or less return "" with no
            // request; tipoServicio is sent unchecked.
            if (_url.equals("")) return "";
            if (tag.equals("")) return "";
            if (idSitio<=0) return "";

            //verificamos el internet
            if (!_app.CheckInternet()) return "";

            request= new SoapObject("http://tempuri.org/", WebService);
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            request.addProperty("idSitio", idSitio);
            request.addProperty("tipoServicio", tipoServicio);

            // The token is only added when the terminal parameter requires it; if a token request
            // is pending the thread pauses 10 s first, and get_ws_Token() is read after that
            // pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            // 110 selects SOAP 1.1 in ksoap2, and dotNet makes the envelope use the element and
            // namespace style expected by a .NET service.
            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);

            //definimos los resultados
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            // wsTimeout() is in seconds and the transport takes milliseconds, e.g. 30 gives 30000.
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            int SoapExceptionCount= 0;
            // At most two attempts: a SocketException on the first attempt waits 10 s and retries;
            // a second one is rethrown to the outer catch, which logs it and returns "". Other
            // exceptions skip the retry entirely.
            while (SoapExceptionCount < 2) {
                try {
                    // Basic auth is used only when both user and password are non-empty; NO_WRAP
                    // keeps the Base64 value on one line, as a header value requires.
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }

            //Obtenemos resultado de la respuesta del servicio.
            SoapPrimitive resultRequestSOAP= (SoapPrimitive) envelope.getResponse();
            // The reply is compared as text, so only exactly "true" or "false" map to "1" or "0";
            // a null reply or any other text leaves "".
            if(resultRequestSOAP!=null) {
                if (resultRequestSOAP.toString().equals("true")) {
                    result= "1";
                } else if (resultRequestSOAP.toString().equals("false")) {
                    result= "0";
                } else {
                    result= "";
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_Asociar_TagSitioTipoServicio.", ex);
            result= "";
        }
        finally {
            // Runs on every exit, including the early returns, but those happen before the
            // transport exists, so the null check skips cleanup; errors while closing are ignored
            // so they cannot replace the result.
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return result;
    }




    /**
     * Envia un fichaje de empleado al servicio web
     * @param objFj fichaje a guardar
     * @return ObjWsResult con el resultado del servicio; null si no hay url, internet o respuesta
     */
    public ObjWsResult ws_GuardarFichajeEmpleado(ObjWsFichajeEmpleado objFj){
        String WebService= "GuardarFichajeEmpleado";
        ObjWsResult mObjWsResult= null;
        HttpTransportSE httpTransport= null;
        // The shared result fields are cleared first, so after an early return or exception they
        // read false, "" and 0 rather than a previous call's values.
        guardado= false;
        msgWs= "";
        numError= 0;
        int SoapExceptionCount= 0;

        try{

            // Null here means no request was made; after an exception the method instead returns a
            // local result with NumeroError 1809, so callers must check both cases.
            if (_url.equals("")) return null;

            //verificamos el internet
            if (!_app.CheckInternet()) return null;

            SoapObject request= new SoapObject("http://tempuri.org/", WebService);
            // Writes the terminal IMEI into the caller's object before it is serialized as the
            // ObjFj property.
            objFj.Imei= _app.ImeiTerminal();
            request.addProperty("ObjFj", objFj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);

            //definimos los resultados
            envelope.addMapping("http://tempuri.org/", "ObjFichajeEmpleado", ObjWsFichajeEmpleado.ObjWsFichajeEmpleado_CLASS);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            while (SoapExceptionCount < 2) {
                try {
                    //si hay user y pass se usa
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }

            //Obtenemos resultado de la respuesta del servicio.
            SoapObject bodyIn= (SoapObject)envelope.bodyIn;
            if (bodyIn != null) {
                mObjWsResult= new ObjWsResult(bodyIn);
                guardado= mObjWsResult.Guardado;
                msgWs= mObjWsResult.Mensaje;
                numError= mObjWsResult.NumeroError;

                //con el error 121 se llama a SemillaToken
                if (mObjWsResult.NumeroError == 121) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            // Unlike the normal path, this failure result does not update guardado, msgWs or
            // numError, which keep the values cleared at entry.
            mObjWsResult= new ObjWsResult();
            mObjWsResult.Guardado= false;
            mObjWsResult.Mensaje= "Error ws_GuardarFichajeEmpleado";
            mObjWsResult.NumeroError= 1809;
            _app.Log().LogError("Error ws_GuardarFichajeEmpleado.", ex);
        }
        finally {
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return mObjWsResult;
    }


    /**
     * Wraps the record in a one-element array because the async task takes varargs; exceptions
     * while starting the task are logged and not rethrown.
     */
    public void GuardarFichajeEmpleado(ObjWsFichajeEmpleado objFj) {
        try {
            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            Async_GuardarFichajeEmpleado mAsync_GuardarFichajeEmpleado= new Async_GuardarFichajeEmpleado();
            ObjWsFichajeEmpleado[] mObjWsFichajeEmpleado= new ObjWsFichajeEmpleado[1];
            mObjWsFichajeEmpleado[0]= objFj;
            mAsync_GuardarFichajeEmpleado.execute(mObjWsFichajeEmpleado);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarFichajeEmpleado.", ex);
        }
    }




    /**
     * A null result, such as when no request was made, is ignored; otherwise the result and SmsId
     * go to envWs() and send failures are only logged.
     */
    private void MensajeGuardarFichajeEmpleado(ObjWsResult mObjWsResult, int SmsId) {
        if (mObjWsResult == null) { return; }
        try {
            //enviamos el resultado del ws
            _app.envWs().ResultadoGuardarFichajeEmpleado(mObjWsResult, SmsId);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarFichajeEmpleado.", ex);
        }
    }



    //-----------------------------------------------------------------------

    /**
     * Actualiza posicion del terminal
     * @param latitud latitud
     * @param longitud longitud
     * @param fechagps fecha del gps
     * @return ObjWsResult
     */
    public ObjWsResult ws_ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps) throws Exception {
        String WebService= "ActualizarPosicionTerminal";
        ObjWsResult mObjWsResult= null;
        HttpTransportSE httpTransport= null;

        try {

            if (_url.equals("")) return null;

            // A zero latitude or longitude is treated as no fix and nothing is sent; unlike the
            // save call, the shared fields are not cleared, so they keep the last call's values
            // after this or any other early return.
            if (latitud==0 || longitud==0) return null;

            //verificamos el internet
            if (!_app.CheckInternet()) return null;

            String _imei= _app.ImeiTerminal();
            String _imeiReal= _app.ImeiRealTerminal();

            //con imei distinto del real y version de BD 8.68 o superior se usa el servicio 2
            if (!_imei.equals(_imeiReal) && _app.DBVersion() >= 8.68) {
                WebService+= "2";
            }

            SoapObject request= new SoapObject("http://tempuri.org/", WebService);

            //indicar parametros para servicio
            request.addProperty("Imei", _imei);
            request.addProperty("Latitud", latitud);
            request.addProperty("Longitud", longitud);
            // The date is converted by ConvertHoraWS before sending, while the async entry point
            // below passes it as a formatted string.
            request.addProperty("Fecha", _app.ConvertHoraWS(fechagps));
            //con imei distinto del real y version de BD 8.68 o superior se envia el imei real
            if (!_imei.equals(_imeiReal) && _app.DBVersion() >= 8.68) {
                request.addProperty("ImeiReal", _imeiReal);
            }

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                //esperamos un tiempo si solicitamos Token
                if (Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
            envelope.dotNet= true;
            envelope.setOutputSoapObject(request);
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp GApp= (CleanTECApp) this.mContext.getApplicationContext();
            httpTransport= new HttpTransportSE(_url, GApp.wsTimeout() * 1000);

            int SoapExceptionCount= 0;
            while (SoapExceptionCount < 2) {
                try {
                    if (GApp.wsUser().equals("") || GApp.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + WebService, envelope);
                    } else {
                        String basicAuth= "Basic " + Base64.encodeToString((GApp.wsUser() + ":" + GApp.wsPass()).getBytes(), Base64.NO_WRAP);
                        List<HeaderProperty> headerList= new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", basicAuth));
                        httpTransport.call("http://tempuri.org/" + WebService, envelope, headerList);
                    }
                    break;
                } catch(SocketException e) {
                    if (SoapExceptionCount > 0) throw e;
                    Thread.sleep(10000);
                    SoapExceptionCount++;
                }
            }
            // The same parsing and 121 handling as the save call; on exception this method returns
            // null instead of a failure object.
            SoapObject bodyIn= (SoapObject)envelope.bodyIn;
            if (bodyIn != null) {
                mObjWsResult= new ObjWsResult(bodyIn);
                guardado= mObjWsResult.Guardado;
                msgWs= mObjWsResult.Mensaje;
                numError= mObjWsResult.NumeroError;

                //con el error 121 se llama a SemillaToken
                if (mObjWsResult.NumeroError == 121) {
                    SemillaToken();
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_ActualizarPosicionTerminal.", ex);
        }
        finally {
            try {
                if (httpTransport != null) {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
            } catch(Exception e) { }
        }
        return mObjWsResult;
    }


    /**
     * Uses -1 for Completo when the caller gives none.
     */
    public void ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps) {
        ActualizarPosicionTerminal(latitud, longitud, fechagps, -1);
    }


    public void ActualizarPosicionTerminal(Double latitud, Double longitud, Date fechagps, int Completo) {
        try {
            // The async task takes strings, so values are flattened in the order latitude,
            // longitude, date, Completo; a fix at 12:05:09 on a given day becomes "yyyy-MM-dd
            // 12:05:09", and the task must parse that same pattern back.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            String[] mStringArray = new String[4];
            mStringArray[0] = String.valueOf(latitud);
            mStringArray[1] = String.valueOf(longitud);
            mStringArray[2] = formatter.format(fechagps);
            // Completo is only carried to the async task here and is not a parameter of
            // ws_ActualizarPosicionTerminal.
            mStringArray[3] = String.valueOf(Completo);
            //usamos clase asincrona para mandar el dato al servidor en segundo plano
            Async_ActualizarPosicionTerminal mAsync_ActualizarPosicionTerminal= new Async_ActualizarPosicionTerminal();
            mAsync_ActualizarPosicionTerminal.execute(mStringArray);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.ActualizarPosicionTerminal.", ex);
        }
    }


}
