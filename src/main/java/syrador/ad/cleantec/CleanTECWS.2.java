/*
 * Wraps two SOAP calls to a .NET-style service, GuardarServicio and InformacionSitio, and holds
 * helpers that read the GSM cell and broadcast results as Intents. Both web methods share one
 * sequence: give up early when no URL or no connectivity, build the request, add DeviceId and
 * token when the stored parameter requires them, then send with optional Basic authentication.
 * Each send gets one retry on a socket failure. ws_GuardarServicio also leaves its outcome in the
 * public fields guardado, msgWs and numError, which callers read after the call returns.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjResult;
import syrador.ad.cleantec.Objetos.ObjServicio;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {
    private Context mContext = null;

    /**
     * Empty by default, and both ws methods return null without contacting the server while it
     * stays empty.
     */
    private String _url = "";
    /**
     * Holds results of the last ws_GuardarServicio call only; reset at its start so a failed call
     * never leaves values from an earlier success.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    private CleanTECApp _app = null;

    public SoapObject ws_GuardarServicio(ObjServicio objServicio) {

        guardado = false;
        msgWs = "";
        numError = 0;

        if (_url.equals(""))
            return null;
        if (!_app.CheckInternet())
            return null;

        SoapObject response = null;
        HttpTransportSE	http = null;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarServicio");

            // Overwrites Imei on the caller's object before it is serialized, so the caller sees
            // the terminal IMEI afterwards.
            objServicio.Imei = _app.ImeiTerminal();
            request.addProperty("ObjServ", objServicio);

            SoapSerializationEnvelope soapMessageEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapMessageEnvelope.dotNet = true;
            soapMessageEnvelope.setOutputSoapObject(request);
            // Maps ObjServicio to its simple class name in the tempuri namespace so the envelope
            // can serialize it as a complex type; without it the ObjServ property could not be
            // marshalled.
            soapMessageEnvelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);
            // Registers marshallers so Date and float properties inside the request can be written
            // to and read from the envelope.
            new MarshalDate().register(soapMessageEnvelope);
            new MarshalFloat().register(soapMessageEnvelope);

            // When Token_Solicitado() reports true, the call waits 10 s before reading the token,
            // so the request takes the token value current after that pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            CleanTECApp appContext = (CleanTECApp)mContext.getApplicationContext();
            // wsTimeout() is in seconds and is converted to milliseconds here, e.g. 30 becomes
            // 30000.
            http = new HttpTransportSE(_url, appContext.wsTimeout()*1000);
            String SOAP_ACTION= "http://tempuri.org/GuardarServicio";

            // One retry after 10 seconds when the connection fails
            for (int i=0; i < 2; i++) {
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; otherwise the call goes out without credentials.
                    boolean agregarHd = !appContext.wsUser().equals("") && !appContext.wsPass().equals("");
                    if (agregarHd) {
                        final String info = appContext.wsUser() + ":" + appContext.wsPass();
                        String retval = "Basic " + Base64.encodeToString(info.getBytes(), 0x2);

                        final List<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("Authorization", retval));
                        http.call(SOAP_ACTION, soapMessageEnvelope, headers);
                    } else
                        http.call(SOAP_ACTION, soapMessageEnvelope);
                    break;
                } catch (SocketException e) {
                    // On the first SocketException (i = 0) the loop waits 10 s and tries again; a
                    // second one is rethrown to the outer catch. Other exceptions are never
                    // retried.
                    if (i > 0)
                        throw e;
                    Thread.sleep(1000 * 10);
                }
            }

            // Stays null if the server returned no body, and then guardado and msgWs keep their
            // reset values.
            response = (SoapObject)soapMessageEnvelope.bodyIn;
            if (response != null) {
                ObjResult oResult = new ObjResult(response);
                guardado = oResult.Guardado;
                msgWs = oResult.Mensaje;
            }

            return response;
        }
        catch (Exception exception) {
            _app.Log().LogError("Error ws_GuardarServicio.", exception);
            // Returns null if the failure came before the body was read; if ObjResult parsing
            // failed, it returns the raw body while guardado stays false.
            return response;
        }
        finally {
            // Cleanup errors are swallowed so they cannot replace the value already being
            // returned.
            if (http != null){
                try {
                    http.reset();
                    if (http.getServiceConnection() != null)
                        http.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Fills location, cellid and lac from the telephony service; a null cell location sets both
     * numbers to 0.
     */
    private void ObtenerCellId()
    {
        try{
            TelephonyManager tm =  (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // A location that is not a GsmCellLocation throws here, and the exception is logged
            // while cellid and lac keep their previous values.
            location = (GsmCellLocation) tm.getCellLocation();

            if (location==null){
                cellid=0;
                lac=0;
            }
            else {
                cellid=location.getCid();
                lac=location.getLac();
            }
        }
        catch(SecurityException e) {
            _app.Log().LogError("Error ObtenerCellId.", e);
        }
        catch (Exception e) {
            _app.Log().LogError("Error ObtenerCellId.", e);
        }
    }

    GsmCellLocation location;
    int cellid;  //Celda
    int lac;  //LAC

    private Intent intentMsgWs;
    /**
     * Reuses the Intent last built by MensajeInfoSitio or MensajeGuardarServicio and sends only a
     * non-empty message; called before either of them, the null Intent throws and the error is
     * only logged.
     */
    private void MensajeWebService(String msg)
    {
        if (msg == null) return;
        try{
            if (msg.equals("")) return;
            // Because the Intent is reused, the broadcast also carries every extra set by the
            // earlier builder.
            intentMsgWs.putExtra("MsgWs", msg);
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeWebService.", ex);
        }
    }

    /**
     * Broadcasts the site data as string extras on the msg_webservice action, with InfoSitio set
     * to 1 to mark the kind of payload.
     */
    private void MensajeInfoSitio (InfoSitio infoSitio)
    {
        if (infoSitio==null) return;
        try{
            intentMsgWs = new Intent("syrador.ad.cleantec.msg_webservice");
            intentMsgWs.putExtra("InfoSitio", "1");//Tipo de informacion
            intentMsgWs.putExtra("CodigoInterno", Integer.toString(infoSitio.CodigoInterno));
            intentMsgWs.putExtra("Codigo", infoSitio.Codigo);
            intentMsgWs.putExtra("Descripcion", infoSitio.Descripcion);
            intentMsgWs.putExtra("CodigoAlternativo", infoSitio.CodigoAlternativo);
            intentMsgWs.putExtra("DescripcionAlternativa", infoSitio.DescripcionAlternativa);
            intentMsgWs.putExtra("Observaciones", infoSitio.Observaciones);
            // A null gLa or gLo throws here, so nothing is broadcast and only the error is logged.
            intentMsgWs.putExtra("gLa", infoSitio.gLa.toString());
            intentMsgWs.putExtra("gLo", infoSitio.gLo.toString());
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeInfoSitio.", ex);
        }
    }

    private void MensajeGuardarServicio(ObjResult objResult, Boolean salida)
    {
        if (objResult==null) return;
        try{
            intentMsgWs = new Intent("syrador.ad.cleantec.msg_webservice");
            intentMsgWs.putExtra("GuardarServicio", "1");   //Tipo de informacion
            // Guardado travels as the text true or false, and Salida as 1 or 0.
            intentMsgWs.putExtra("Guardado", Boolean.toString(objResult.Guardado));
            intentMsgWs.putExtra("Mensaje", objResult.Mensaje);
            if (salida)
                intentMsgWs.putExtra("Salida", "1");
            else
                intentMsgWs.putExtra("Salida", "0");
            mContext.sendBroadcast(intentMsgWs);
        }
        catch (Exception ex){
            _app.Log().LogError("Error Envio MensajeGuardarServicio.", ex);
        }
    }

    /**
     * Unlike ws_GuardarServicio, this method does not touch guardado or msgWs and returns null on
     * any exception.
     */
    public SoapObject ws_InfoSitio(String tagSitio)
    {
        if (_url.equals(""))
            return null;
        if (!_app.CheckInternet())
            return null;

        HttpTransportSE	http = null;
        try {
            SoapObject request = new SoapObject("http://tempuri.org/", "InformacionSitio");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tagSitio", tagSitio);

            // Token handling mirrors ws_GuardarServicio, but the properties are added before the
            // envelope is built, which is harmless because the envelope holds the same request
            // object.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado())
                    Thread.sleep(1000*10);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapMessageEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            soapMessageEnvelope.dotNet = true;
            soapMessageEnvelope.setOutputSoapObject(request);
            new MarshalDate().register(soapMessageEnvelope);
            new MarshalFloat().register(soapMessageEnvelope);

            CleanTECApp appContext = (CleanTECApp)mContext.getApplicationContext();
            http = new HttpTransportSE(_url, appContext.wsTimeout()*1000);
            String SOAP_ACTION= "http://tempuri.org/InformacionSitio";

            // One retry after 10 seconds when the connection fails
            for (int i=0; i < 2; i++) {
                try {
                    boolean agregarHd = !appContext.wsUser().equals("") && !appContext.wsPass().equals("");
                    if (agregarHd) {
                        final String info = appContext.wsUser() + ":" + appContext.wsPass();
                        String retval = "Basic " + Base64.encodeToString(info.getBytes(), 0x2);

                        final List<HeaderProperty> headers = new ArrayList<>();
                        headers.add(new HeaderProperty("Authorization", retval));
                        http.call(SOAP_ACTION, soapMessageEnvelope, headers);
                    } else
                        http.call(SOAP_ACTION, soapMessageEnvelope);
                    break;
                } catch (SocketException e) {
                    if (i > 0)
                        throw e;
                    Thread.sleep(1000 * 10);
                }
            }

            SoapObject response = null;
            response = (SoapObject)soapMessageEnvelope.bodyIn;
            // Falls back to getResponse() when bodyIn is empty; a fault or non-SoapObject result
            // there throws and leads to the null return below.
            if (response == null)
                response = (SoapObject)soapMessageEnvelope.getResponse();

            return response;
        }
        catch (Exception exception) {
            _app.Log().LogError("Error ws_InfoSitio.", exception);
            return null;
        }
        finally {
            if (http != null){
                try {
                    http.reset();
                    if (http.getServiceConnection() != null)
                        http.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }
    }
}
