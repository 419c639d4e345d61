/*
 * Sends terminal data to a .NET-style SOAP web service in the tempuri.org namespace and reports
 * each outcome. Every ws_ call follows one path: check the URL and internet access, build a
 * SoapObject with the terminal Imei, and append DeviceId and token when the Term_TokenObligatorio
 * parameter is on. It then serializes through an envelope with date and float marshalling, posts
 * via HttpTransportSE with optional HTTP Basic authentication and one retry, and parses the reply.
 * The Guardar* ws_ calls also copy their result into the shared fields guardado, msgWs and
 * numError. The public non-ws methods pass objects to Async_ task instances, and the Mensaje*
 * methods forward results to _app.envWs().
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoFichero;
import syrador.ad.cleantec.Objetos.ObjWsRegistroBeaconsBluetooth;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsSitioContacto;
import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

    /**
     * Each ws_ call casts its application context to CleanTECApp to read the timeout and
     * credentials; if this is null the dereference throws inside the try and the call ends in its
     * catch branch.
     */
    private Context mContext = null;

    /**
     * An empty endpoint makes every ws_ method return false or null before any request is built.
     */
    private String _url = "";

    /**
     * Status of the last Guardar* ws_ call; ws_ActualizarEstadoServicio never touches these three
     * fields.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

    private CleanTECApp _app = null;

    // ********************************************************************************************** Estados
    public class ParamActEstdServc {
        public void ParamActEstdServc() {}
        public int IdLin = 0;
        public String rowIdSvc = "";
        public int codEstado = 0;
        public Date fechaModif = new FechaVacia().getDate();
    }

    /**
     * Returns true only when the reply is a primitive whose text is exactly "true", compared
     * case-sensitively, so "True" gives false. A null pas, empty _url or rowIdSvc, no internet,
     * any caught exception or a null response all give false.
     */
    public boolean ws_ActualizarEstadoServicio(ParamActEstdServc pas) throws Exception {
        boolean ret = false;
        if (pas == null) { return false; }
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            if(_url.equals("") || pas.rowIdSvc.equals("")){ return false; }
            if (!_app.CheckInternet()) { return false; }
            SoapObject request = new SoapObject("http://tempuri.org/","ActualizarEstadoServicio");
            request.addProperty("Imei",_app.ImeiTerminal());
            request.addProperty("rowIdSvc", pas.rowIdSvc);
            request.addProperty("codEstado", pas.codEstado);
            request.addProperty("fechaModif", pas.fechaModif);

            // When the token is required, DeviceId and token are added after the main properties.
            // If Token_Solicitado() returns true, the calling thread first blocks for 10 s and
            // only then reads the token.
            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers the marshal that lets the envelope serialize the Date value fechaModif.
            new MarshalDate().register(envelope);
            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            // wsTimeout is taken in seconds and converted to milliseconds, e.g. 30 becomes 30000.
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // At most two attempts. A first SocketException, HttpResponseException or EOFException
            // waits 5 s and retries; on the second attempt it is rethrown to the outer catch,
            // giving false. Any other exception skips the retry, and break ends the loop after a
            // successful call.
            for (int i = 0; i < 2; i++) {
                try {
                    // Basic authentication is used only when both user and password are non-empty.
                    // The header value is "Basic " plus Base64 of "user:pass", and NO_WRAP keeps
                    // line breaks out of the header.
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/ActualizarEstadoServicio", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/ActualizarEstadoServicio", envelope);
                    }
                    break;
                }
                catch (SocketException se) { if (i > 0) { throw se;} else {Thread.sleep(5000L);} }
                catch (HttpResponseException sh) { if (i > 0) { throw sh;} else {Thread.sleep(5000L);} }
                catch (EOFException ef) { if (i > 0) { throw ef;} else {Thread.sleep(5000L);} }
            }
            // getResponse reads the single result value of the body, which the cast below expects
            // to be a primitive.
            Object response = envelope.getResponse();
            if (response != null) {
                SoapPrimitive mSoap = (SoapPrimitive) response;
                ret = mSoap.toString().equals("true");
                if (!ret) {
                    mSoap.toString().equals("false");
                }
            }
            return ret;
        } catch (Exception e) {
            _app.Log().LogError("Error ws_ActualizarEstadoServicio.",e);
            return false;
        } finally {
            // Runs on every exit path, including early returns after the transport exists. Cleanup
            // errors are swallowed so they never replace the return value.
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    // ********************************************************************************************** Registro Beacon Bluetooth
    public ObjWsResult ws_GuardarRegistroBeaconsBluetooth(ObjWsRegistroBeaconsBluetooth wrb) {
        // Returns null when _url is empty, wrb is null or there is no internet, and also when the
        // reply body is null. Otherwise it returns the parsed ObjWsResult, or a locally built
        // error result if anything throws.
        ObjWsResult rwr = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            // Reset before the early returns, so a null result leaves guardado false, msgWs empty
            // and numError 0.
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("") || wrb == null) { return null; }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarRegistroBeaconsBluetooth");
            // The caller's object is modified: its Imei is overwritten with this terminal's value
            // before serialization.
            wrb.Imei = _app.ImeiTerminal();
            request.addProperty("ObjReg", wrb);

            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Maps the simple class name of ObjRegistroBeaconsBluetooth in the tempuri.org
            // namespace to ObjWsRegistroBeaconsBluetooth, so the nested ObjReg property is
            // serialized with that type name.
            envelope.addMapping("http://tempuri.org/", ObjRegistroBeaconsBluetooth.ObjRegistroBeaconsBluetooth_CLASS.getSimpleName(),ObjWsRegistroBeaconsBluetooth.ObjWsRegistroBeaconsBluetooth_CLASS);
            new MarshalDate().register(envelope);
            // Registers float marshalling as well, for floating-point fields inside the object.
            new MarshalFloat().register(envelope);
            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // Only a SocketException is retried here, after 10 s. HttpResponseException and
            // EOFException go straight to the outer catch, unlike the 5 s status-update retries.
            for (int i = 0; i < 2; i++) {
                try {
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarRegistroBeaconsBluetooth", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarRegistroBeaconsBluetooth", envelope);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i > 0) { throw e;} else {Thread.sleep(10000L);}
                }
            }
            // Reads the whole response body as an object, which ObjWsResult parses into Guardado,
            // Mensaje and NumeroError.
            final SoapObject resSoap = (SoapObject) envelope.bodyIn;
            if (resSoap != null) {
                rwr = new ObjWsResult(resSoap);
                guardado = rwr.Guardado;
                msgWs = rwr.Mensaje;
                numError = rwr.NumeroError;
                // 121: token no válido, se solicita uno nuevo
                if (rwr.NumeroError == 121) { SemillaToken(); }
            }
            return rwr;
        } catch (Exception e) {
            // The error result carries the fixed number 1989 for this method, while the shared
            // fields keep their reset values.
            rwr = new ObjWsResult();
            rwr.Guardado = false;
            rwr.Mensaje = "Error ws_GuardarRegistroBeaconsBluetooth";
            rwr.NumeroError = 1989;
            _app.Log().LogError("Error ws_GuardarRegistroBeaconsBluetooth.",e);
            return rwr;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Each call passes wrb to a fresh Async_GuardarRegistroBeaconsBluetooth instance. Only
     * exceptions raised while starting it are logged here; later outcomes are not reported by this
     * method.
     */
    public void GuardarRegistroBeaconsBluetooth(ObjWsRegistroBeaconsBluetooth wrb) {
        try {
            new Async_GuardarRegistroBeaconsBluetooth().execute(wrb);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRegistroBeaconsBluetooth.",e);
        }
    }

    /**
     * A null result is ignored. Otherwise the result and attempt count go to envWs, and any
     * exception there is logged rather than propagated.
     */
    private void MensajeGuardarRegistroBeaconsBluetooth(ObjWsResult result, int intentos) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarRegistroBeaconsBluetooth(result,intentos);
        } catch (Exception e) {
            _app.Log().LogError("Error MensajeGuardarRegistroBeaconsBluetooth.",e);
        }
    }

    // ********************************************************************************************** Contacto
    public ObjWsResult ws_GuardarSitioContacto(ObjWsSitioContacto sc) {
        // Follows the same flow as the beacon upload: the same null returns and shared-field
        // updates, plus renewal of the token on error 121.
        ObjWsResult rwr = null;
        SoapSerializationEnvelope envelope = null;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            // Early returns come after the shared fields are reset, so the caller sees null
            // together with guardado false.
            if (_url.equals("") || sc == null) { return null; }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/","GuardarSitioContacto");
            // Overwrites the Imei in the caller's object before it is serialized as
            // sitio_contacto.
            sc.Imei = _app.ImeiTerminal();
            request.addProperty("sitio_contacto",sc);

            if ( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                // Tiempo para la llegada del Token
                if ( Token_Solicitado() ) {
                    Thread.sleep(10000L);
                }
                request.addProperty("DeviceId",_app.GetDeviceId());
                request.addProperty("token",getApp().get_ws_Token());
            }

            envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // The mapping uses the runtime class of sc under the name ObjSitioContacto, so any
            // subclass passed in is serialized with that name.
            envelope.addMapping("http://tempuri.org/","ObjSitioContacto", sc.getClass());
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();
            androidHttpTransport = new HttpTransportSE(_url, (app.wsTimeout() * 1000));
            // Two attempts, with a 10 s pause after a first SocketException; any other exception
            // goes to the catch below.
            for (int i = 0; i < 2; i++) {
                try {
                    if( ! app.wsUser().equals("")  && ! app.wsPass().equals("") ) {
                        String creden = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(creden.getBytes(),Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/" + "GuardarSitioContacto", envelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/" + "GuardarSitioContacto", envelope);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i > 0) { throw e;} else {Thread.sleep(10000L);}
                }
            }
            // A null body leaves rwr null, so the method returns null even after the call
            // succeeded.
            final SoapObject resSoap = (SoapObject) envelope.bodyIn;
            if (resSoap != null) {
                rwr = new ObjWsResult(resSoap);
                guardado = rwr.Guardado;
                msgWs = rwr.Mensaje;
                numError = rwr.NumeroError;
                // 121: token no válido, se solicita uno nuevo
                if (rwr.NumeroError == 121) { SemillaToken(); }
            }
            return rwr;
        } catch (Exception e) {
            // The error result uses its own fixed number, 1990, which sets this method's failures
            // apart from the beacon upload's 1989.
            rwr = new ObjWsResult();
            rwr.Guardado = false;
            rwr.Mensaje = "Error ws_GuardarSitioContacto";
            rwr.NumeroError = 1990;
            _app.Log().LogError("Error ws_GuardarSitioContacto.",e);
            return rwr;
        } finally {
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }
    }

    /**
     * Each call creates a new Async_GuardarSitioContacto instance and runs it with cs. Only
     * failures while starting it are caught and logged here.
     */
    public void GuardarSitioContacto(ObjWsSitioContacto cs) {
        try {
            new Async_GuardarSitioContacto().execute(cs);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRegistroBeaconsBluetooth.",e);
        }
    }

    /**
     * Passes both the result and the original contact object on, so envWs can act on the record
     * that was sent. A null result is dropped.
     */
    private void MensajeGuardarSitioContacto(ObjWsResult result, ObjWsSitioContacto cs) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarSitioContacto(result,cs);
        } catch (Exception e) {
            _app.Log().LogError("Error MensajeGuardarRegistroBeaconsBluetooth.",e);
        }
    }

    // ********************************************************************************************** Parte de trabajo fichero
    public void GuardarParteTrabajoFichero(ObjWsParteTrabajoFichero pt) {
        // The work order file object is handed to a new Async_GuardarParteTrabajoFichero instance.
        // This method returns without waiting for the upload.
        try {
            new Async_GuardarParteTrabajoFichero().execute(pt);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoFichero.",e);
        }
    }

    /**
     * Forwards the result with the part number, series, delete, type and print flags unchanged to
     * envWs. A null result is ignored and any exception there is only logged.
     */
    private void MensajeGuardarParteTrabajoFichero(ObjWsResult result, int numParte, int numSerie, boolean borrar, int tipo, boolean imprimir) {
        if (result == null) { return; }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoFichero(result,numParte, numSerie, borrar, tipo, imprimir);
        } catch (Exception e) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoFichero.",e);
        }
    }


}
