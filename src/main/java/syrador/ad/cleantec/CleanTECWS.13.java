package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoInasistencia;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoRespuesta;
import syrador.ad.cleantec.Objetos.ObjWsParteTrabajoServicio;
import syrador.ad.cleantec.Objetos.ObjWsResult;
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
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    private CleanTECApp _app = null;

    public class Async_BorrarParteTrabajoServicio extends AsyncTask<ObjWsParteTrabajoServicio, Void, ObjWsResult> {
        private  ObjWsParteTrabajoServicio _objFl = null;

        @Override
        protected ObjWsResult doInBackground(ObjWsParteTrabajoServicio... FlArray) {
            ObjWsResult res = null;
            try {
                Thread.currentThread().setName("CleanTECWS.Async_BorrarParteTrabajoServicio.");
                if (FlArray == null) {
                    return null;
                }
                _objFl = FlArray[0];
                res = ws_BorrarParteTrabajoServicio(_objFl);
            } catch (Exception ex) {
                _app.Log().LogError("Error Async_BorrarParteTrabajoServicio.doInBackground.", ex);
            }
            return res;
        }

        // The deletion result is not reported back
        @Override
        protected void onPostExecute(ObjWsResult result) {
        }
    }

    public void GuardarParteTrabajoServicio(ObjWsParteTrabajoServicio objFl) {
        try {
            Async_GuardarParteTrabajoServicio mTask_GuardarParteTrabajoServicio = new Async_GuardarParteTrabajoServicio();
            mTask_GuardarParteTrabajoServicio.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoServicio.", ex);
        }
    }

    public void GuardarParteTrabajoRespuesta(ObjWsParteTrabajoRespuesta objFl) {
        try {
            Async_GuardarParteTrabajoRespuesta mTask_GuardarParteTrabajoRespuesta = new Async_GuardarParteTrabajoRespuesta();
            mTask_GuardarParteTrabajoRespuesta.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoRespuesta.", ex);
        }
    }

    public void GuardarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia objFl) {
        try {
            Async_GuardarParteTrabajoInasistencia mTask_GuardarParteTrabajoInasistencia = new Async_GuardarParteTrabajoInasistencia();
            mTask_GuardarParteTrabajoInasistencia.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.GuardarParteTrabajoInasistencia.", ex);
        }
    }

    public void BorrarParteTrabajoServicio(ObjWsParteTrabajoServicio objFl) {
        try {
            Async_BorrarParteTrabajoServicio mTask_BorrarParteTrabajoServicio = new Async_BorrarParteTrabajoServicio();
            mTask_BorrarParteTrabajoServicio.execute(objFl);
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTECWS.BorrarParteTrabajoServicio.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoServicio(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoServicio(objres, idFlMasivo, identificador);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoServicio.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoRespuesta(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador,
                                            boolean guardarFl, int cantpedidos, int cantpendientemensaje, boolean verPercepcionCheckeo) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoRespuesta(objres, idFlMasivo, identificador, guardarFl, cantpedidos, cantpendientemensaje, verPercepcionCheckeo);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoRespuesta.", ex);
        }
    }

    private void MensajeGuardarParteTrabajoInasistencia(syrador.ad.cleantec.Objetos.ObjWsResult objres, int idFlMasivo, int identificador) {
        if (objres == null ) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarParteTrabajoInasistencia(objres, idFlMasivo, identificador);
        } catch (Exception ex) {
            _app.Log().LogError("Error Envio MensajeGuardarParteTrabajoInasistencia.", ex);
        }
    }


    public ObjWsResult ws_GuardarParteTrabajoServicio(ObjWsParteTrabajoServicio obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoServicio";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoServicio", ObjWsParteTrabajoServicio.ObjWsParteTrabajoServicio_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.allowAllSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == 121) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoServicio";
            resws.NumeroError = 1752;
            _app.Log().LogError("Error ws_GuardarParteTrabajoServicio.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

    public ObjWsResult ws_GuardarParteTrabajoRespuesta(ObjWsParteTrabajoRespuesta obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoRespuesta";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoRespuesta", ObjWsParteTrabajoRespuesta.ObjWsParteTrabajoRespuesta_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.allowAllSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == 121) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoRespuesta";
            resws.NumeroError = 17521;
            _app.Log().LogError("Error ws_GuardarParteTrabajoRespuesta.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

    public ObjWsResult ws_GuardarParteTrabajoInasistencia(ObjWsParteTrabajoInasistencia obj) {
        ObjWsResult resws = null;
        HttpTransportSE httpTransport = null;
        guardado = false;
        msgWs = "";
        numError = 0;
        try {
            if (_url.equals("")) {
                return resws;
            }
            if (! _app.CheckInternet()) {
                return resws;
            }
            String METHOD_NAME = "GuardarParteTrabajoInasistencia";
            SoapObject request = new SoapObject("http://tempuri.org/", METHOD_NAME);
            obj.Imei = _app.ImeiTerminal();
            request.addProperty("ObjFl", obj);

            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) {
                    Thread.sleep(10000);
                }
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            soapEnvelope.addMapping("http://tempuri.org/", "ObjParteTrabajoInasistencia", ObjWsParteTrabajoInasistencia.ObjWsParteTrabajoInasistencia_CLASS);
            //registro de formato
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);
            TrustManagerManipulator.allowAllSSL();
            CleanTECApp app =  (CleanTECApp) mContext.getApplicationContext();
            httpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            for (int i = 0; i < 2; i++) {
                try {
                    if (app.wsUser().equals("") || app.wsPass().equals("")) {
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope);
                    } else {
                        String credentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList=new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(credentials.getBytes(),Base64.NO_WRAP)));
                        httpTransport.call("http://tempuri.org/" + METHOD_NAME, soapEnvelope, headerList);
                    }
                    break;
                }
                catch (SocketException e) {
                    if (i <= 0) {
                        Thread.sleep(10000);
                    } else {
                        throw e;
                    }
                }
            }

            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null) {
                resws = new ObjWsResult(resSoap);
                guardado = resws.Guardado;
                msgWs = resws.Mensaje;
                numError = resws.NumeroError;
                if (resws.NumeroError == 121) {
                    SemillaToken();
                }
            }
        }
        catch (Exception ex) {
            resws = new ObjWsResult();
            resws.Guardado = false;
            resws.Mensaje = "Error ws_GuardarParteTrabajoInasistencia";
            resws.NumeroError = 1753;
            _app.Log().LogError("Error ws_GuardarParteTrabajoInasistencia.", ex);
        }
        finally {
            if (httpTransport != null) {
                try {
                    httpTransport.reset();
                    if (httpTransport.getServiceConnection() != null) {
                        httpTransport.getServiceConnection().disconnect();
                    }
                }
                catch (Exception ex1) {
                }
            }
        }
        return resws;
    }

}
