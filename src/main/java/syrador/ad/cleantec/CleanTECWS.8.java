/*
 * Sends SOAP 1.1 requests through ksoap2's HttpTransportSE to the service at _url, to upload or
 * delete a file record tied to a service and to link a tag to a site. Each ws_ method first
 * returns early (null or "") when the URL is empty, input is missing or CheckInternet() fails.
 * Otherwise it builds a SoapObject, adds DeviceId and token when the Term_TokenObligatorio
 * parameter is on, and posts it with optional Basic authentication. A SocketException on the first
 * attempt is retried once after ten seconds; any other failure ends in the method's catch block.
 * The non-ws_ wrappers hand the same work to AsyncTask subclasses, and the public result fields
 * are shared by every call on one instance, so overlapping calls overwrite each other's outcome.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.os.AsyncTask;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsFichero;
import syrador.ad.cleantec.Objetos.ObjWsResult;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

    //region Propiedades

    private Context mContext  = null;

    /**
     * An empty _url makes every ws_ method return before touching the network.
     */
    private String _url     = "";

	/**
	 * guardado, msgWs and numError hold the outcome of the latest ws_GuardarFichero or
	 * ws_BorrarFichero call. Both methods reset them to false, "" and 0 on entry;
	 * ws_Asociar_TagSitio never touches them.
	 */
	public Boolean guardado = false;
    public String  msgWs    = "";
    public int numError = 0;

	private CleanTECApp _app   = null;

    /**
     * These three flags are read only by ws_GuardarFichero. They choose the operation name and
     * whether rowguid and tipoDoc are sent, with _guardFich5 taking precedence over the other two.
     */
    private boolean _guardFich5 = false;
    private boolean _guardFich4 = false;
    private boolean _erroCheckMet = false;



    /**
     * Runs ws_BorrarFichero on a background thread; onPostExecute does nothing with the returned
     * ObjWsResult.
     */
    public class Async_BorrarFichero extends AsyncTask<ObjWsFichero, Void, ObjWsResult> {

		//region Propiedades

		private ObjWsFichero _objFl = null;

		//endregion


		//region MetodosSobreescritos

		@Override
		protected void onPostExecute(ObjWsResult Res) {}

		/**
		 * Only the first argument is used. A null array returns null, and an empty array throws
		 * ArrayIndexOutOfBoundsException, which the catch logs before null is returned.
		 */
		@Override
		protected ObjWsResult doInBackground(ObjWsFichero... fnFl) {
            ObjWsResult r = null;
            try {
                // Naming the worker thread makes it identifiable in thread dumps and logs.
                Thread.currentThread().setName("CleanTECWS.Async_BorrarFichero.");

                if (fnFl == null) return null;
                _objFl = fnFl[0];

                r = ws_BorrarFichero(_objFl);

            } catch (Exception ex) {
                _app.Log().LogError("Error ws_BorrarFichero.doInBackground.", ex);
            }

            return r;
        }

		//endregion

	}

    /**
     * The result is null when the preconditions fail or the response has no body. It is a failure
     * result with the fault string on a SOAP fault, one parsed from the body on success, or one
     * with NumeroError 1995 after any exception.
     */
    public ObjWsResult ws_GuardarFichero(ObjWsFichero Fl) {

        ObjWsResult res        = null;
        // Starts as "GuardarFichero2" so the branch that builds that request need not set it. The
        // name is reused in the SOAPAction and in log messages.
        String metodo = "GuardarFichero2";
        HttpTransportSE ht = null;

        try {
            guardado = false;
            msgWs    = "";
            numError = 0;

            if (_url.equals("") || Fl == null) return null;
            if (!_app.CheckInternet()) return null;

            SoapObject request = null;

            // Example: with all three flags false, TipoFichero 0 selects GuardarFichero3 and
            // TipoFichero 2 selects GuardarFichero2. With _erroCheckMet true, GuardarFichero4 is
            // chosen whatever TipoFichero is.
            if (_guardFich5) {
                request = new SoapObject("http://tempuri.org/", "GuardarFichero5");
                metodo = "GuardarFichero5";
            } else if (_guardFich4 || _erroCheckMet){
                request = new SoapObject("http://tempuri.org/", "GuardarFichero4");
                metodo = "GuardarFichero4";
            }else{
                if (Fl.TipoFichero == 0) {
                    request = new SoapObject("http://tempuri.org/", "GuardarFichero3");
                    metodo = "GuardarFichero3";
                } else {
                    request = new SoapObject("http://tempuri.org/", "GuardarFichero2");
                }
            }


            // Overwrites Imei on the caller's object, so the caller sees the terminal value after
            // the call.
            Fl.Imei = _app.ImeiTerminal();
            request.addProperty("Imei", Fl.Imei);
            request.addProperty("Serie", Fl.Serie);
            request.addProperty("Numero", Fl.Numero);
            request.addProperty("NumeroServicio", Fl.NumeroServicio);
            request.addProperty("NumeroFichero", Fl.NumeroFichero);
            request.addProperty("Nombre", Fl.NombreFichero);
            request.addProperty("FicheroBase64", Fl.FicheroBase64);
            request.addProperty("Observaciones", Fl.Observaciones);
            request.addProperty("TipoFichero", Fl.TipoFichero);

            // rowguid goes with operations 4 and 5. _erroCheckMet also adds tipoDoc below, so a
            // forced GuardarFichero4 carries tipoDoc, while one chosen by _guardFich4 alone does
            // not.
            if (_guardFich4 || _guardFich5 || _erroCheckMet) {
                request.addProperty("rowguid", Fl.RowGuid);
            }

            if (_guardFich5 || _erroCheckMet) {
                request.addProperty("tipoDoc", Fl.TipoDocumento);
            }

            // When Token_Solicitado() returns true, the thread sleeps ten seconds before
            // get_ws_Token() is read. This makes the method blocking, so it must stay off the UI
            // thread.
            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 qualify the parameters with the namespace, in the form that .NET
            // ASMX services expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            // Registers the marshallers that let date and floating-point property values be
            // written into and read from the envelope.
            new MarshalDate().register(envelope);
            new MarshalFloat().register(envelope);

            // Timeout and credentials come from the application object reached through mContext. A
            // null mContext throws here, and the catch turns that into the 1995 result.
            final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            // wsTimeout() is in seconds and HttpTransportSE takes milliseconds, so a value of 30
            // gives 30000.
            ht = new HttpTransportSE(_url, app.wsTimeout()*1000);



            // On the first pass (i = 0), a SocketException sleeps ten seconds and continues; on
            // the second it is rethrown, and success breaks out. Other exceptions propagate at
            // once. With a 30-second timeout, the worst case is about 30 + 10 + 30 seconds.
            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    // The Basic header is sent only when both user and password are non-empty.
                    // NO_WRAP keeps the Base64 value free of line breaks, which would corrupt the
                    // HTTP header.
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/" + metodo, envelope, header);
                    } else {
                        ht.call("http://tempuri.org/" + metodo, envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexión total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex != null){
                    if (i > 0){
                        throw ex;
                    }else{
                        Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                        continue;
                    }
                }
                break;
            }

            // A null bodyIn leaves res null, the same value the early returns give, while the
            // result fields keep their cleared values.
            if (envelope.bodyIn != null) {

                // A fault becomes a failure result built from ObjWsResult(null). numError stays 0
                // because only guardado and msgWs are set.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault fault = (SoapFault) envelope.bodyIn;

                    guardado = false;
                    msgWs = fault.faultstring;
                    res = new ObjWsResult(null);
                    res.Guardado = false;
                    res.Mensaje = msgWs;

                    _app.Log().LogError("Error ws_GuardarFichero (" + metodo + "):\n" + msgWs, null);
                } else {
                    SoapObject so = (SoapObject) envelope.bodyIn;

                    if (so != null) {
                        res = new ObjWsResult(so);
                        guardado = res.Guardado;
                        msgWs = res.Mensaje;
                        numError = res.NumeroError;

                        // Runs after the fields are copied, so the returned result and numError
                        // still report 121.
                        if(res.NumeroError == 121){
                            // si NumeroError = 121 se vuelve a llamar a SemillaToken()
                            SemillaToken();
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Only res carries the 1995 code and the exception text. guardado, msgWs and numError
            // keep the values cleared on entry.
            res = new ObjWsResult();
            res.Guardado = false;
            res.Mensaje = "Error ws_GuardarFichero (" + metodo + "): "+ex.getMessage();
            res.NumeroError = 1995;
            _app.Log().LogError("Error ws_GuardarFichero (" + metodo + ").", ex);
        }finally {
            // Cleanup runs on every path that created the transport. Exceptions while resetting or
            // disconnecting are swallowed so they cannot replace the result being returned.
            if (ht != null){
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null) {
                        ht.getServiceConnection().disconnect();
                    }
                } catch (Exception ex2) { }
            }
        }

        return res;

    }

	/**
	 * Returns at once; only exceptions raised while starting the task are caught and logged here.
	 */
	public void GuardarFichero(ObjWsFichero Fl) {
		try {
            new Async_GuardarFichero().execute(Fl);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.GuardarFichero.", ex);
		}
	}

	/**
	 * A null result is ignored. Otherwise the result and the two counts are passed to
	 * envWs().ResultadoGuardarFichero, and any exception from that call is logged rather than
	 * thrown.
	 */
	private void MensajeGuardarFichero(ObjWsResult R, int SeriesL, int mantL) {
		if (R == null) return;
		try {
			_app.envWs().ResultadoGuardarFichero(R, SeriesL, mantL);
		} catch (Exception ex) {
			_app.Log().LogError("Error Envio MensajeGuardarFichero.", ex);
		}
	}

	/**
	 * Always calls BorrarFichero3 with the same fields as an upload, FicheroBase64 included, but
	 * never rowguid or tipoDoc.
	 */
	public ObjWsResult ws_BorrarFichero(ObjWsFichero Fl) {

		ObjWsResult res = null;
        HttpTransportSE ht = null;

		try {
			guardado = false;
			msgWs = "";
            numError = 0;

			if (_url.equals("") || Fl == null) return null;
			if (!_app.CheckInternet()) return null;

			SoapObject request = null;

			 request   = new SoapObject("http://tempuri.org/", "BorrarFichero3");

			Fl.Imei = _app.ImeiTerminal();
			request.addProperty("Imei", Fl.Imei);
			request.addProperty("Serie", Fl.Serie);
			request.addProperty("Numero", Fl.Numero);
			request.addProperty("NumeroServicio", Fl.NumeroServicio);
			request.addProperty("NumeroFichero", Fl.NumeroFichero);
			request.addProperty("Nombre", Fl.NombreFichero);
			request.addProperty("FicheroBase64", Fl.FicheroBase64);
			request.addProperty("Observaciones", Fl.Observaciones);
			request.addProperty("TipoFichero", Fl.TipoFichero);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope);
			new MarshalFloat().register(envelope);

			final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

			ht = new HttpTransportSE(_url, app.wsTimeout()*1000);


            // Same retry rule as in ws_GuardarFichero, written with an early break: success stops,
            // the first SocketException waits ten seconds, the second is rethrown.
            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/BorrarFichero3", envelope, header);
                    } else {
                        ht.call("http://tempuri.org/BorrarFichero3", envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexión total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex == null) {
                    break;
                }
                if (i > 0){
                    throw ex;
                }else{
                    Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                }
            }

			// There is no fault check here. If bodyIn holds a SoapFault, this cast throws
			// ClassCastException, and the result is the fixed 1996 failure instead of the fault
			// text.
			SoapObject so = (SoapObject) envelope.bodyIn;

			if (so != null) {
				res = new ObjWsResult(so);
				guardado = res.Guardado;
				msgWs = res.Mensaje;
                numError = res.NumeroError;

                if(res.NumeroError == 121){
                    // si NumeroError = 121 se vuelve a llamar a SemillaToken()
                    SemillaToken();
                }
			}

		} catch (Exception ex) {
			// Unlike the upload path, the message omits the exception text. The details reach only
			// the log.
			res = new ObjWsResult();
			res.Guardado = false;
			res.Mensaje = "Error ws_BorrarFichero";
			res.NumeroError = 1996;
			_app.Log().LogError("Error ws_BorrarFichero.", ex);
		}finally {
            try {
                if (ht != null){
                    ht.reset();
                    if (ht.getServiceConnection() != null) ht.getServiceConnection().disconnect();
                }
            }catch (Exception ex){

            }
        }

		return res;

	}

	/**
	 * Returns at once; the deletion result is produced on the task's thread and not passed back to
	 * the caller.
	 */
	public void BorrarFichero(ObjWsFichero Fl) {
		try {
			new Async_BorrarFichero().execute(Fl);
		} catch (Exception ex) {
			_app.Log().LogError("Error CleanTECWS.BorrarFichero.", ex);
		}
	}

    //por defecto siempre se hace de manera asincrona.
    public void Asociar_TagSitio(String tag, int idSitio) {
        // The two-argument form always passes true, so the call runs on Async_Asociar_TagSitio.
        Asociar_TagSitio(tag, idSitio, true);
    }
     /**
      * The task receives both values as strings, so idSitio 42 is sent as "42". The synchronous
      * path discards the returned string and logs its exceptions; a null async flag throws on
      * unboxing and is logged by the outer catch.
      */
     public void Asociar_TagSitio(String tag, int idSitio, Boolean async) {
        try {
            if(async) {
                String[] sParam = new String[2];
                sParam[0] = tag;
                sParam[1] = String.valueOf(idSitio);

                new Async_Asociar_TagSitio().execute(sParam);
            }else{
                try {
                    ws_Asociar_TagSitio(tag, idSitio);
                } catch (Exception ex) {
                    _app.Log().LogError("Error Asociar_TagSitio.", ex);
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error CleanTEWS.Asociar_TagSitio.", ex);
        }
    }

    /**
     * Returns "1" for a true reply and "0" for a false one. It returns "" when skipped, on any
     * other reply, or on error, since the catch logs every exception instead of rethrowing. A null
     * tag throws in the first check and also ends as "".
     */
    public String ws_Asociar_TagSitio(String tag, int idSitio) throws Exception {
        String res = "";
        HttpTransportSE ht = null;

        try {
            if (_url.equals("") || tag.equals("") || idSitio <= 0) return res;
            if (!_app.CheckInternet()) return res;

            SoapObject request = null;

            request = new SoapObject("http://tempuri.org/", "Asociar_TagSitio");

            request.addProperty("Imei", _app.ImeiTerminal());
            request.addProperty("tag", tag);
            request.addProperty("idSitio", idSitio);

            if(getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio)) {
                if(Token_Solicitado()) Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;


            envelope.setOutputSoapObject(request);

            // Maps the ObjServicio type name in the tempuri namespace to that class, so ksoap2 can
            // build ObjServicio instances from matching response elements.
            envelope.addMapping("http://tempuri.org/", ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            final CleanTECApp app = (CleanTECApp) mContext.getApplicationContext();

            ht = new HttpTransportSE(_url, app.wsTimeout()*1000);


            for(int i=0;i<2;i++) {
                SocketException ex = null;
                try {
                    if (!app.wsUser().equals("") && !app.wsPass().equals("") ) {
                        String basicAuth = app.wsUser() + ":" + app.wsPass();

                        List<HeaderProperty> header = new ArrayList<>();
                        header.add(new HeaderProperty("Authorization", "Basic " + android.util.Base64.encodeToString(basicAuth.getBytes(), android.util.Base64.NO_WRAP)));
                        ht.call("http://tempuri.org/Asociar_TagSitio", envelope, header);
                    } else {
                        ht.call("http://tempuri.org/Asociar_TagSitio", envelope);
                    }
                } catch (SocketException e) {
                    ex = e; // recojo la excepcion propia de sockets (conexion total o parcialmente perdida)
                } catch (Exception e) {
                    throw e;
                }
                if (ex == null) {
                    break;
                }
                if (i > 0){
                    throw ex;
                }else{
                    Thread.sleep(10000); // espero 10 segundos y lanzo 1 vez mas la llamada
                }
            }

            // getResponse() throws when the body is a SoapFault, which lands in the catch and
            // yields "". The exact string comparison means a reply such as "True" also yields "".
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            if (response != null) {
                if(response.toString().equals("true")) {
                    res = "1";
                }
                else if(response.toString().equals("false")) {
                    res = "0";
                }
            }

        } catch (Exception ex) {
            _app.Log().LogError("Error ws_Asociar_TagSitio.", ex);
        }finally {
            try {
                if (ht != null){
                    ht.reset();
                    if (ht.getServiceConnection() != null) ht.getServiceConnection().disconnect();
                }
            }catch (Exception ex){

            }
        }

        return res;
    }

    /**
     * Like the two-argument Asociar_TagSitio, this form always passes true for the async flag.
     */
    public void Asociar_TagSitioTipoServicio(String tag, int idSitio, int tipoServicio) {
        Asociar_TagSitioTipoServicio(tag, idSitio, tipoServicio, true);
    }

}
