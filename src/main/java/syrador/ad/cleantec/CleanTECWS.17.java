/*
 * Calls a SOAP web service for three operations: saving a clock-in review answer, pairing this
 * terminal's IMEI with a pairing code, and unpairing it. Each ws_ method first clears the shared
 * guardado, msgWs and numError fields. It then builds a ksoap2 request, adds DeviceId and token
 * when the token parameter is on, and posts it with optional Basic auth and one retry after a
 * socket error. Finally it copies the reply into an ObjWsResult and those fields. The public
 * methods only start async tasks, and the Mensaje_ methods turn a finished result into toasts or
 * forward it to envWs.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsRevFichajeRespuesta;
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

    /**
     * Cast to CleanTECApp inside each ws_ method to read the timeout and the Basic auth
     * credentials.
     */
    private Context mContext = null;
    /**
     * While this is empty, every ws_ method returns null before doing any network work.
     */
    private String _url = "";
    /**
     * These three fields hold the outcome of the most recent ws_ call only. They are cleared at
     * its start and set from the reply; on an exception they keep the cleared values.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;
    /**
     * Every method dereferences this field for logging, connectivity, IMEI and toasts, so it must
     * be set before any call.
     */
    private CleanTECApp _app = null;
    /**
     * These flags pick the EmparejarImei variant. _erroCheckMet acts like all three at once,
     * limited only by which employee codes are supplied.
     */
    private boolean _emprImei2 = false;
    private boolean _emprImei3 = false;
    private boolean _emprImei4 = false;
    private boolean _erroCheckMet = false;


    /**
     * Sends the review answer and returns the server's result. It returns null when there is no
     * URL, no answer object or no internet, and a result with error 3162 when any exception
     * occurs, so callers must handle both cases.
     */
    public ObjWsResult ws_GuardarRevFichajeRespuesta(ObjWsRevFichajeRespuesta ObjResp) {
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (ObjResp == null) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "GuardarRevisionFichajeRespuesta");
            // The answer's Imei is always overwritten with this terminal's IMEI, whatever the
            // caller put there.
            ObjResp.Imei = _app.ImeiTerminal();
            request.addProperty("ObjResp", ObjResp);
            // When Token_Solicitado reports true, the method waits 10 s before reading
            // get_ws_Token, so the token is read only after that pause.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            // Without this mapping the answer object would not be serialized under the
            // ObjRevFichajeRespuesta type name.
            soapEnvelope.addMapping("http://tempuri.org/", "ObjRevFichajeRespuesta", ObjWsRevFichajeRespuesta.ObjWsRevFichajeRespuesta_CLASS);
            // Registering these marshals lets date and float properties of the request be written
            // into the envelope.
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            // wsTimeout is in seconds and the transport takes milliseconds, so a setting of 30
            // gives 30000.
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    // The header is sent only when both user and password are non-empty. For user
                    // "a" and password "b" it is "Basic " plus the unwrapped Base64 of "a:b".
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(userCredentials.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/GuardarRevisionFichajeRespuesta", soapEnvelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/GuardarRevisionFichajeRespuesta", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    // The first SocketException waits 10 s and retries once, and the second is
                    // rethrown into the outer catch. SocketTimeoutException is not a
                    // SocketException, so a timeout fails at once without a retry.
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            // A body that is not a SoapObject makes this cast throw, and the catch turns that into
            // the 3162 result. A null body returns null.
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            ObjWsResult result = null;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error number 121 triggers SemillaToken, but the result is still returned to the
                // caller unchanged.
                if (result.NumeroError == 121){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_GuardarRevFichajeRespuesta";
            r.NumeroError = 3162;
            _app.Log().LogError("Error ws_GuardarRevFichajeRespuesta.", e);

            return r;
        } finally {
            // Cleanup errors are swallowed so they cannot replace the result or exception from the
            // try block.
            if (androidHttpTransport != null) {
                try {
                    androidHttpTransport.reset();
                    if (androidHttpTransport.getServiceConnection() != null) { androidHttpTransport.getServiceConnection().disconnect(); }
                } catch (Exception e) { }
            }
        }

    }


    /**
     * Only a failure to start the task is logged here, and the service result is never returned to
     * this caller.
     */
    public void GuardarRevFichajeRespuesta(ObjWsRevFichajeRespuesta ObjResp) {
        try {
            Async_GuardarRevFichajeRespuesta task =  new Async_GuardarRevFichajeRespuesta();
            task.execute(ObjResp);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.GuardarRevFichajeRespuesta.", e);
        }
    }

    /**
     * A null result (no URL, no answer or no internet) is dropped silently. Otherwise the result,
     * message, port and both clock-in codes go to envWs unchanged.
     */
    private void Mensaje_GuardarRevFichajeRespuesta(ObjWsResult result, String mensaje, int Port, int codFich1, int codFich2) {
        if (result == null) {
            return;
        }
        try {
            _app.envWs().ResultadoGuardarRevFichajeRespuesta(result, mensaje, Port, codFich1, codFich2);

        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.Mensaje_GuardarRevFichajeRespuesta.", e);
        }
    }

    /**
     * Passing an empty codAlfEmpleado means the EmparejarImei4 variant is never chosen through
     * this overload.
     */
    private ObjWsResult ws_EmparejarImei(String codEmparj, String email, int codEmpleado) {
        return ws_EmparejarImei( codEmparj,  email,  codEmpleado, "");
    }

    /**
     * Pairs the IMEI under codEmparj. Each later if overrides the operation picked by an earlier
     * one. For example, with _emprImei2 and _emprImei3 set, codEmpleado 5 and codAlfEmpleado "",
     * the request is EmparejarImei3. With only _erroCheckMet, codEmpleado 0 and codAlfEmpleado
     * "X", it is EmparejarImei4. Exceptions give error 90101.
     */
    public ObjWsResult ws_EmparejarImei(String codEmparj, String email, int codEmpleado, String codAlfEmpleado) {
        SoapSerializationEnvelope soapEnvelope;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            // A null codEmparj or codAlfEmpleado throws here or below, and the catch turns it into
            // the 90101 result.
            if (codEmparj.equals("")) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "EmparejarImei");
            if (_emprImei2 || _erroCheckMet) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei2");
            }
            if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei3");
            }
            if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                request = new SoapObject("http://tempuri.org/", "EmparejarImei4");
            }

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("codEmparj", codEmparj);
            // The device description is sent as manufacturer and model joined by " - ".
            String _desc = Build.MANUFACTURER + " - " + Build.MODEL;
            request.addProperty("Descrip", _desc);

            // email goes only with _emprImei2, _emprImei3 or _erroCheckMet, not with _emprImei4
            // alone. The two employee codes use the same tests that chose the operation, so the
            // properties always match the request name.
            if (_emprImei2 || _emprImei3 || _erroCheckMet) { request.addProperty("email", email);  }
            if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) { request.addProperty("codEmpleado", codEmpleado);  }
            if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) { request.addProperty("codAlfEmpleado", codAlfEmpleado);   }
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }
            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);
            ObjWsResult result = null;
            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        String _userCredentials = "Basic " + Base64.encode(userCredentials.getBytes(), Base64.NO_WRAP);
                        headerList.add(new HeaderProperty("Authorization", _userCredentials));
                        // The SOAP action is chosen with the same tests as the request name but
                        // checked from variant 4 downward, so it names the same operation. Any
                        // change to those tests must be made in both places.
                        if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei4", soapEnvelope, headerList);
                        } else if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei3", soapEnvelope, headerList);
                        } else if (_emprImei2 || _erroCheckMet) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei2", soapEnvelope, headerList);
                        } else {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei", soapEnvelope, headerList);
                        }
                    } else {
                        if ((_emprImei4 || _erroCheckMet) && !codAlfEmpleado.equals("")) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei4", soapEnvelope);
                        } else if ((_emprImei3 || _erroCheckMet) && codEmpleado > 0) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei3", soapEnvelope);
                        } else if (_emprImei2 || _erroCheckMet) {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei2", soapEnvelope);
                        } else {
                            androidHttpTransport.call("http://tempuri.org/EmparejarImei", soapEnvelope);
                        }
                    }
                    break;
                } catch (SocketException e) {
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            // As in the answer upload, a non-SoapObject body fails the cast into the catch, and a
            // null body leaves the result null.
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error 121 calls SemillaToken but the pairing result is still returned as
                // received.
                if (result.NumeroError == 121){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_EmparejarImei";
            r.NumeroError = 90101;
            _app.Log().LogError("Error ws_EmparejarImei.", e);

            return r;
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
     * All four values reach the task as strings, with codEmpleado converted by String.valueOf, so
     * the task gets them in this order.
     */
    public void EmparejarImei(String codEmparj, String cupon, int codEmpleado, String codAlfEmpleado) {
        try {
            Async_EmparejarImei task =  new Async_EmparejarImei();
            task.execute(codEmparj, cupon, String.valueOf(codEmpleado), codAlfEmpleado);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.EmparejarImei.", e);
        }
    }

    /**
     * On success it shows a confirmation and calls ImeiValido(true, true). Error 700104 also calls
     * ImeiValido(true, true) after showing the error toast. For NumeroError 5 and Mensaje "x" the
     * toast reads "Error EmparejarImei; Nº 5; x".
     */
    private void Mensaje_EmparejarImei(ObjWsResult result) {
        try {
            String _err = "";
            if (result == null) {
                _app.myToast("Error EmparejarImei. Sin Respuesta.");
                return;
            }
            if (result.Guardado) {
                _app.myToast("Terminal Emparejado");
                ImeiValido(true, true);
            } else {
                _err = "Error EmparejarImei; Nº " + String.valueOf(result.NumeroError);
                // A null Mensaje would throw here, and the catch below only logs it, so no toast
                // is shown.
                if (!result.Mensaje.equals("")) {
                    _err += "; " + result.Mensaje;
                }
                _app.myToast(_err);
                if (result.NumeroError == 700104) {
                    ImeiValido(true, true);
                }
            }
        } catch (Exception e) {
            _app.Log().LogError("Error Envio Mensaje_EmparejarImei.", e);
        }
    }


    /**
     * Same flow as the pairing call but always uses the DesEmparejarImei operation with only Imei,
     * codEmparj and the optional token. Exceptions give error 90102 and an empty code gives null.
     */
    private ObjWsResult ws_DesEmparejarImei(String codEmparj) {
        SoapSerializationEnvelope soapEnvelope;
        HttpTransportSE androidHttpTransport = null;
        try {
            guardado = false;
            msgWs = "";
            numError = 0;
            if (_url.equals("")) {
                return null;
            }
            if (codEmparj.equals("")) {
                return null;
            }
            if (!_app.CheckInternet()) { return null; }
            SoapObject request = new SoapObject("http://tempuri.org/", "DesEmparejarImei");
            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("codEmparj", codEmparj);
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if (Token_Solicitado()) { Thread.sleep(10000); };
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            MarshalDate md = new MarshalDate();
            md.register(soapEnvelope);
            MarshalFloat mf = new MarshalFloat();
            mf.register(soapEnvelope);

            final CleanTECApp app = ((CleanTECApp) mContext.getApplicationContext());
            androidHttpTransport = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // One retry after a pause when the connection fails
            for (int i = 0; i < 2; i++) {
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("")) {
                        String userCredentials = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(userCredentials.getBytes(), Base64.NO_WRAP)));
                        androidHttpTransport.call("http://tempuri.org/DesEmparejarImei", soapEnvelope, headerList);
                    } else {
                        androidHttpTransport.call("http://tempuri.org/DesEmparejarImei", soapEnvelope);
                    }
                    break;
                } catch (SocketException e) {
                    // As in the other calls, only a SocketException is retried, once, after 10 s.
                    if (i > 0) { throw e; } else { Thread.sleep(10000); }
                }
            }
            SoapObject resSoap = (SoapObject) soapEnvelope.bodyIn;
            ObjWsResult result = null;
            if (resSoap != null){
                result = new ObjWsResult(resSoap);
                guardado = result.Guardado;
                msgWs = result.Mensaje;
                numError = result.NumeroError;
                // Error 121 calls SemillaToken here as in the other operations.
                if (result.NumeroError == 121){ SemillaToken();  }
            }

            return result;

        } catch (Exception e) {
            ObjWsResult r = new ObjWsResult();
            r.Guardado = false;
            r.Mensaje = "Error ws_DesEmparejarImei";
            r.NumeroError = 90102;
            _app.Log().LogError("Error ws_DesEmparejarImei.", e);

            return r;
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
     * The unpairing result reaches the user only through the task, because nothing is returned
     * here.
     */
    public void DesEmparejarImei(String codEmparj) {
        try {
            Async_DesEmparejarImei task =  new Async_DesEmparejarImei();
            task.execute(codEmparj);
        } catch (Exception e) {
            _app.Log().LogError("Error CleanTECWS.DesEmparejarImei.", e);
        }
    }

    /**
     * Unlike pairing, no server error number changes the IMEI state here. Every outcome only
     * produces a toast.
     */
    private void Mensaje_DesEmparejarImei(ObjWsResult result) {
        try {
            String _err = "";
            if (result == null) {
                _app.myToast("Error DesEmparejarImei. Sin Respuesta.");
                return;
            }
            if (!result.Guardado) {
                _err = "Error DesEmparejarImei; Nº " + String.valueOf(result.NumeroError);
                if (!result.Mensaje.equals("")) {
                    _err += "; " + result.Mensaje;
                }
                _app.myToast(_err);
            } else {
                _app.myToast("Terminal DesEmparejado");
            }
        } catch (Exception e) {
            _app.Log().LogError("Error Envio Mensaje_DesEmparejarImei.", e);
        }
    }

}
