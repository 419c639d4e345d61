/*
 * Talks to a SOAP web service on behalf of the terminal: it fetches a seed, turns the stored seed
 * into an access token, decides when that token must be renewed, and uploads a Firebase
 * registration record. Every ws_ method takes the same path: check the URL and connectivity, build
 * a SoapObject, wrap it in a .NET-style SOAP 1.1 envelope, call it up to twice with optional Basic
 * auth, read the response, then reset the transport and disconnect in finally. _lastSolToken is
 * shared by ws_SemillaToken and Token_Solicitado to throttle seed requests. Slow work runs on a
 * thread or Async_ task, and results go to _app.envWs().
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import syrador.ad.cleantec.Objetos.ObjWsToken;
import syrador.ad.cleantec.Objetos.ObjWsTokenFirebase;
import java.io.EOFException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;

public class CleanTECWS {
    /**
     * Used only to reach the application context, cast to CleanTECApp inside each ws_ method for
     * the timeout and credentials, so it must be non-null before any call.
     */
    private Context mContext = null;
    /**
     * While this is empty, every ws_ method returns its empty or null result without touching the
     * network.
     */
    private String _url = "";

    /**
     * Used for connectivity, IMEI, logging and token storage; inside each ws_ method a local of
     * the same name, taken from mContext, hides it for the transport setup.
     */
    private CleanTECApp _app = null;

    /**
     * elapsedRealtime() in milliseconds of the last seed request, or 0 when a new request is
     * allowed; the boot-relative clock keeps the throttle correct even if the wall clock is
     * changed.
     */
    private long _lastSolToken = 0;

    /**
     * These three mirror the last ws_GuardarTokenFirebase answer; they are reset at its start and
     * stay false, "" and 0 when it returns early or fails.
     */
    public Boolean guardado = false;
    public String msgWs = "";
    public int numError = 0;

    /**
     * Returns the seed text from the SemillaToken operation, or "" when the URL is empty, there is
     * no connection, the response is null or empty, or any error occurs; errors are logged here
     * rather than passed to the caller.
     */
    public String ws_SemillaToken() throws Exception {
        String ret = "";

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;
        int solIntentos = 0;
        Boolean existeError = true;
        try {
            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "SemillaToken";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;

            // Returning before the timestamp is set means an unconfigured URL never starts the
            // 5-minute throttle.
            if (_url.equals("")) return ret;

            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                // No connection also returns before stamping, so the next call may try again
                // straight away.
                return ret;
            }

            // GUARDAREMOS EN VARIABLE LA HORA EN QUE PEDIMOS EL SEMILLA-TOKEN
            _lastSolToken = SystemClock.elapsedRealtime();

            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);

            // INFORMACION DEL TERMINAL
            mSOAPRequest.addProperty("Imei", _app.ImeiTerminal());


            // dotNet = true makes ksoap2 encode the request the way ASP.NET SOAP services expect;
            // the same envelope receives the response after call().
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // A SocketException, EOFException or HttpResponseException on the first try waits
                // 10 s and loops once more; the same on the second try is rethrown to the outer
                // catch. Example: try 0 fails, sleep, solIntentos becomes 1; try 1 fails, throw.
                // Any other exception leaves the loop at once.
                try {
                    // The Authorization header is added only when both user and password are
                    // non-empty; otherwise the call goes out without it.
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                } catch (EOFException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                } catch (org.ksoap2.transport.HttpResponseException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // The response is expected to be a primitive; any other type throws a
            // ClassCastException, which the outer catch turns into "" and a cleared timestamp.
            SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
            if (resultsString != null) {
                // An empty string counts as a failure just like a null response.
                if (!resultsString.toString().equals("")) {
                    ret = resultsString.toString();
                    existeError = false;
                }
            }
            // SIN SEMILLA, PERMITIMOS VOLVER A SOLICITARLA
            if (existeError) {
                // Clearing the stamp lets Token_Solicitado ask for a seed again at once instead of
                // waiting out the throttle window.
                _lastSolToken = 0;
            }
        } catch (Exception e) {
            // Any failure, including a rethrown second network error, also clears the throttle;
            // the method then returns "".
            _lastSolToken = 0;

            _app.Log().LogError("Error ws_SemillaToken.", e);
        } finally {
            // CERRAMOS LA CONEXION AL SERVIDOR...
            if (mSOAPTransport != null) {
                try {
                    // Cleanup errors are swallowed so closing the transport can never replace the
                    // method's result or exception handling.
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            // The connection is taken after reset() and closed last, so the socket is released
            // even when the call failed.
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }


    // ===============================================
    public boolean Token_Solicitado() {
        // Returns true only when a token had to be requested because it was missing, had an empty
        // expiry or had already expired. It returns false when tokens are not required, a seed was
        // asked for recently, the token is still valid, or it is only being renewed early. Both
        // request paths call SemillaToken(false, true).
        boolean necesitaToken = false;
        try {
            // MIRAMOS SI NECESITAMOS RECIBIR TOKEN. SI NO LO ES, NO SOLICITAREMOS NINGUN TOKEN.
            if (!_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                return false;
            }

            // SI HEMOS SOLICITADO UN TOKEN HACE POCO, NO LO VOLVEMOS A SOLICITAR.
            if (_lastSolToken > 0) {
                // The window is 300 * 1000 + 300 = 300300 ms. Example: stamp 1,000,000 and now
                // 1,200,000 gives 200,000 < 300,300, so it returns false without asking again.
                if (SystemClock.elapsedRealtime() - _lastSolToken < 300 * 1000 + 300)
                {
                    return false;
                }
            }

            // SI NO EXISTE TOKEN EN EL TERMINAL, VOLVEMOS A SOLICITARLO
            if (_app.get_ws_Token().equals("")) necesitaToken = true;
            if (!necesitaToken) {
                // The expiry date is compared with FechaVacia().getDate() using Date.equals, which
                // matches the exact same millisecond instant used as the empty marker.
                Date tokenValido = _app.get_ws_Token_FechaBaja();

                // SI LA FECHA DEL TOKEN TAMBIEN ESTA VACIA, VOLVEMOS A SOLICITARLO
                if (tokenValido.equals(new FechaVacia().getDate())) {
                    necesitaToken = true;
                } else {
                    // COMPROBAMOS LOS MINUTOS QUE FALTAN PARA QUE EL TOKEN CADUQUE...
                    Date tokenAhora = new java.util.Date(); // obtenemos la fecha y hora del sistema.
                    // Obtenemos los milisegundos con el signo
                    long milliseconds = tokenValido.getTime() - tokenAhora.getTime();

                    // obtener el total en segundos ya con signo y luego dividir a minutos
                    // El resultado lo pasamos a tipo entero
                    int seconds = (int) (milliseconds / 1000);
                    // Integer division truncates toward zero: 59 s left gives 0 minutes and counts
                    // as expired; 29 min 59 s gives 29 and triggers early renewal; 30 minutes or
                    // more does nothing.
                    int minutes = seconds / 60; // obtener el numero en minutos

                    // SI YA HA CADUCADO, OBTENEMOS EL TOKEN...
                    if (minutes <= 0) {
                        // Expired or under a minute left: the request is made below and the method
                        // reports true.
                        necesitaToken = true;
                    } else if (minutes < 30) {
                        // RENOVAMOS EL TOKEN ANTES DE QUE CADUQUE.
                        this.SemillaToken(false, true);

                        // YA SE ESTA ACTUALIZANDO EL TOKEN.
                        necesitaToken = false;
                    }
                }
            }
            // Reached for a missing token, an empty expiry, or an expired token.
            if (necesitaToken) {
                this.SemillaToken(false, true);
            }
        } catch (Exception eg) {
            // Exceptions are logged and the value of necesitaToken at that moment is still
            // returned.
            _app.Log().LogError("Error CleanTECWS.Token_Solicitado.", eg);
        }
        // Early renewal returns false, so ws_GuardarTokenFirebase does not pause for it and sends
        // the current token.
        return necesitaToken;
    }


    /**
     * Builds the token request from the stored seed: it decrypts it with Descifrar_Aes, requires
     * the "Hora:" prefix, strips it, and encrypts the remainder with Cifrar_Aes as Secreto.
     * Secreto is sent with the IMEI and DeviceId. It returns an ObjWsToken built from the response
     * body, or null when a check fails or an error is logged.
     */
    public ObjWsToken ws_ObtenerToken() throws Exception {
        ObjWsToken objRet = null;
        SoapObject bodyIn = null;

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;


        int solIntentos = 0;
        try {
            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "ObtenerToken";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;

            if (_url.equals("")) return objRet;



            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                return objRet;
            }

            // PORCEDEMOS A COMPROBAR QUE TENGAMOS LA SEMILLA.
            if (_app.get_ws_Token_Semilla().equals("")) return objRet;
            // An empty stored seed has already returned null, so decryption only runs on a stored
            // value.
            String shora = _app.Descifrar_Aes(_app.get_ws_Token_Semilla());

            if (shora.equals("")) return objRet;
            // Example: a decrypted "Hora:X" passes the check and substring(5) leaves "X"; anything
            // without the prefix returns null.
            if (!shora.startsWith("Hora:")) return objRet;
            shora = shora.substring(5); // QUITO LOS 5 PRIMEROS CARACTERES -> Hora:

            // OBTENEMOS EL SECRETO
            String secreto = _app.Cifrar_Aes(shora);

            // An empty encryption result stops the request before any network call.
            if (secreto.equals("")) return objRet;


            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);
            // INFORMACION DEL TERMINAL Y SECRETO
            mSOAPRequest.addProperty("Imei", _app.ImeiTerminal());
            mSOAPRequest.addProperty("DeviceId", _app.GetDeviceId());
            mSOAPRequest.addProperty("Secreto", secreto);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // Same two-try rule as ws_SemillaToken: the three listed exception types get one
                // 10-second retry, and a second failure goes to the outer catch.
                try {
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                } catch (EOFException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                } catch (org.ksoap2.transport.HttpResponseException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10 * 1000);
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // OBTENEMOS LA RESPUESTA
            bodyIn = (SoapObject) envelope.bodyIn;

            // With no body, null is returned and the stored token is left untouched by the caller.
            if (bodyIn != null) {
                objRet = new ObjWsToken(bodyIn);
            }
        } catch (Exception e) {
            // Errors are logged and null is returned, so the thread in Hilo_ObtenerToken simply
            // skips saving.
            _app.Log().LogError("Error ws_ObtenerToken.", e);
        } finally {
            if (mSOAPTransport != null) {
                try {
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return objRet;
    }

    // ====================================================================


    private void ObtenerToken() {
        // The network request runs on a new thread, since Android does not allow network I/O on
        // the main thread; this returns at once and the token is stored later by
        // Hilo_ObtenerToken.
        try {
            // INICIAMOS UN HILO DE OBTENCION DE TOKEN...
            Hilo_ObtenerToken objHilo = new Hilo_ObtenerToken();
            Thread trd = new Thread(objHilo);

            trd.start();
        } catch (Exception eg) {
            this.getApp().Log().LogError("Error CleanTECWS.ObtenerToken.", eg);
        }
    }

    /**
     * Calls ws_ObtenerToken and stores the token and its FechaBaja only when a non-empty token
     * comes back, so a failed request keeps the previous values; the saved FechaBaja is what
     * Token_Solicitado later checks.
     */
    private class Hilo_ObtenerToken implements Runnable {
        public Hilo_ObtenerToken() {
        } // CONSTRUCTOR VACIO.

        @Override
        public void run() {
            try {
                // Naming the thread makes it identifiable in logs and thread dumps.
                Thread.currentThread().setName("CleanTECWS.ObtenerToken");

                // OBTENEMOS EL TOKEN

                ObjWsToken objToken = ws_ObtenerToken();
                if (objToken != null) {
                    if (!objToken.Token.equals("")) {
                        // GUARDAMOS EL TOKEN Y LA FECHA DE LA BAJA
                        getApp().Set_ws_Token(objToken.Token);
                        // Token and expiry are stored together so Token_Solicitado never sees a
                        // new token paired with an empty expiry.
                        getApp().Set_ws_Token_FechaBaja(objToken.FechaBaja);
                    }
                }
            } catch (Exception eg) {
                getApp().Log().LogError("Error CleanTECWS.Hilo_ObtenerToken.", eg);
            }
        }
    }


    // =====================================================================================================
    // ================================= GUARDAR TOKENS-FIREBASE =====================================================
    // =====================================================================================================
    public ObjWsResult ws_GuardarTokenFirebase(ObjWsTokenFirebase registro) {
        // Sends registro to GuardarTokenFirebase and returns the ObjWsResult read from the
        // response. It returns null when the URL is empty, registro is null, there is no
        // connection, or the body is null. On any exception it returns a failure result with
        // NumeroError 1997 instead of throwing.
        ObjWsResult objRet = null;
        SoapObject bodyIn = null;

        ServiceConnection mServiceConnection = null;
        HttpTransportSE mSOAPTransport = null;


        int solIntentos = 0;
        try {
            // Resetting first means early returns and failures leave false, "" and 0 in the public
            // fields.
            this.guardado = false;
            this.msgWs = "";
            this.numError = 0;

            // CONFIGURAR DATOS
            String sNamespace = "http://tempuri.org/";
            String METHOD_NAME = "GuardarTokenFirebase";  // EXACTAMENTE COMO PONE EN LA WEB.
            String SOAP_ACTION = sNamespace + METHOD_NAME;


            if (_url.equals("") || registro == null) return objRet;


            // COMPROBAMOS LA CONEXION A INTERNET
            if (!_app.CheckInternet()) {
                return objRet;
            }

            // ENVIAREMOS EL REGISTRO AL SERVICIO WEB.
            // SOAP OBJECT
            SoapObject mSOAPRequest = new SoapObject(sNamespace, METHOD_NAME);

            // INFORMACION DEL TERMINAL
            registro.Imei = _app.ImeiTerminal();
            // The IMEI is written into the caller's registro object itself before it is added as
            // ObjReg.
            mSOAPRequest.addProperty("ObjReg", registro);

            // SI EL TOKEN ES OBLIGATORIO, LO ENVIAMOS JUNTO AL REGISTRO.
            if (this.getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                // SI NO HEMOS CARGADO EL TOKEN, VOLVEREMOS A INTENTARLO!!!
                if (Token_Solicitado()) {
                    // When Token_Solicitado had to request a token, a 10-second pause gives it
                    // time; the token added below is whatever is stored after the pause.
                    Thread.sleep(10 * 1000); // PAUSA MIENTRAS SE VALIDA EL TOKEN
                }

                // INFORMACION DEL DISPOSITIVO
                mSOAPRequest.addProperty("DeviceId", _app.GetDeviceId());

                // ENVIAMOS EL TOKEN DE CONEXION - PARA SABER QUE NO HA CADUCADO.
                mSOAPRequest.addProperty("token", this.getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(mSOAPRequest);

            // REGISTRAMOS LOS TIPOS DE DATOS PERSONALIZAOS
            envelope.addMapping(sNamespace, "ObjTokenFirebase", ObjWsTokenFirebase.ObjTokenFirebase_CLASS);

            // OBJETO QUE SE REGISTRA. DEBE UTILIZAR EL MISMO NAMESPACE SI ES PERSONALIZADO!!!
            MarshalDate mObj = new MarshalDate();
            // MarshalDate and MarshalFloat let ksoap2 serialize Date and float fields inside the
            // mapped ObjTokenFirebase record; without them those fields cannot be written.
            mObj.register(envelope);

            MarshalFloat mFloat = new MarshalFloat();
            mFloat.register(envelope);


            // RECOGEMOS LA CONFIGURACION DE DATOS DE ACCESO AL SERVIDOR Y LLAMADA AL SERVICIO.
            CleanTECApp _app = (CleanTECApp) this.mContext.getApplicationContext();

            // CONECTAMOS CON EL SERVICIO
            mSOAPTransport = new HttpTransportSE(this._url, _app.wsTimeout() * 1000);

            // BUCLE DE 2 INTENTOS
            while (solIntentos < 2) {
                // Only SocketException gets the 10-second retry here; EOF and HTTP errors go
                // straight to the catch and its 1997 result.
                try {
                    if (!_app.wsUser().equals("") && !_app.wsPass().equals("")) {
                        String forLogin = _app.wsUser() + ":" + _app.wsPass();
                        List headerList = new ArrayList();
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encode(forLogin.getBytes(), Base64.NO_WRAP)));

                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope, headerList);
                    } else {
                        // ES UN CLASSIC..SOAP
                        mSOAPTransport.call(SOAP_ACTION, envelope);
                    }
                    // YA SE HA REALIZADO SIN ERRORES
                    break;
                } catch (java.net.SocketException ex) {
                    if (solIntentos > 0) throw ex;
                    Thread.sleep(10000); // LO VOLVEMOS A INTENTAR
                }
                // AUMENTAMOS EL NUMERO DE INTENTOS...
                solIntentos++;
            }

            // OBTENEMOS LA RESPUESTA
            bodyIn = (SoapObject) envelope.bodyIn;

            // The public fields are copied only from a real response, so callers can read
            // guardado, msgWs and numError after the call.
            if (bodyIn != null) {
                objRet = new ObjWsResult(bodyIn);
                this.guardado = objRet.Guardado;
                this.msgWs = objRet.Mensaje;
                this.numError = objRet.NumeroError;
            }
        } catch (Exception e) {
            // DEVOLVEMOS UN RESULTADO DE ERROR Y LO REGISTRAMOS
            objRet = new ObjWsResult();
            // This failure result is built only in the catch; the public fields keep the values
            // set at the start.
            objRet.Guardado = false;
            objRet.Mensaje = "Error ws_GuardarTokenFirebase";
            objRet.NumeroError = 1997;


            _app.Log().LogError("Error ws_GuardarTokenFirebase.", e);
        } finally {
            if (mSOAPTransport != null) {
                try {
                    mSOAPTransport.reset();

                    if (mSOAPTransport.getServiceConnection() != null) {
                        mServiceConnection = mSOAPTransport.getServiceConnection();
                    }
                } catch (Exception ex) {
                }
            }
            if (mServiceConnection != null) {
                try {
                    mServiceConnection.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // Null means nothing was sent; a non-null result is either the server answer or the local
        // 1997 failure.
        return objRet;
    }

    /**
     * Hands registro to Async_GuardarTokenFirebase and returns at once; only an error while
     * starting the task is logged here.
     */
    public void GuardarTokenFirebase(ObjWsTokenFirebase registro) {
        try {

            new Async_GuardarTokenFirebase().execute(registro);
        } catch (Exception eg) {
            _app.Log().LogError("Error CleanTECWS.Async_GuardarTokenFirebase.", eg);
        }
    }

    /**
     * A null result is ignored; otherwise the result and modo are passed unchanged to
     * envWs().ResultadoGuardarTokenFirebase, and failures there are only logged.
     */
    private void MensajeGuardarTokenFirebase(ObjWsResult objRet, String modo) {
        if (objRet == null) return;
        try {
            // ENVIAMOS UN MENSAJE CON LOS RESULTADOS DE ENVIAR EL TOKEN DE FIREBASE AL SERVIDOR.
            _app.envWs().ResultadoGuardarTokenFirebase(objRet, modo);
        } catch (Exception eg) {
            _app.Log().LogError("Error MensajeGuardarTokenFirebase.", eg);
        }
    }


    // =====================================================================================================
    // ================================= GUARDAR FICHERO EMPLEADO =====================================================
    // =====================================================================================================
    public void GuardarFicheroEmpleado(rowTable item) {
        // Starts Async_GuardarFicheroEmpleado with item and returns immediately; errors from the
        // upload itself are not seen here.
        try {
            new Async_GuardarFicheroEmpleado().execute(item);
        } catch (Exception eg) {
            _app.Log().LogError("Error CleanTECWS.GuardarFicheroEmpleado.", eg);
        }
    }

    /**
     * Skips a null result and otherwise forwards the result with both file numbers to
     * envWs().ResultadoGuardarFicheroEmpleado, logging any failure.
     */
    private void MensajeGuardarFicheroEmpleado(ObjWsResult objRet, int numFicEmple, int numFicheroCambiado) {
        if (objRet == null) return;
        try {
            // ENVIAMOS UN MENSAJE CON LOS RESULTADOS DE GUARDAR EL FICHERO DEL EMPLEADO.
            _app.envWs().ResultadoGuardarFicheroEmpleado(objRet, numFicEmple, numFicheroCambiado);
        } catch (Exception eg) {
            _app.Log().LogError("Error Envio MensajeGuardarFicheroEmpleado.", eg);
        }
    }


}
