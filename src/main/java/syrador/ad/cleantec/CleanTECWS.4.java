/*
 * Calls a SOAP web service and starts table synchronization with it. ws_ImeiValido builds an
 * ImeiValido request with the terminal IMEI and sometimes a device id and token. It sends the
 * request with optional Basic authentication and one retry on network errors, then maps the reply
 * to "1", "0" or "". The datosTabla overloads fill in defaults until the full version runs. That
 * version either packs the arguments into a ParamsSyncTabla for an AsyncTask or plain thread, or
 * calls ws_datosTabla on the caller's thread.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjServicio;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import java.io.EOFException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {
    // Class para poder obtener los datos de las llamadas al WebService

    private Context mContext = null;

    /**
     * An empty URL makes ws_ImeiValido return "" without any network call.
     */
    private String _url = "";

    private CleanTECApp _app = null;


    /**
     * Returns "1" when the service answers true, "0" when it answers false, and "" in every other
     * case. Those cases are an empty URL, no internet, an unknown reply, or any exception, which
     * is logged rather than thrown.
     */
    public String ws_ImeiValido() throws Exception
    {
        // Verificamos que el IMEI esté permitido
        String result = "";

        HttpTransportSE ht = null;
        try {
            // VALIDACIONES
            if (_url.equals(""))
                return "";

            if (!_app.CheckInternet())
                return "";


            // preparacion...
            final String SOAP_ACTION = "http://tempuri.org/ImeiValido";

            SoapObject modelo = new SoapObject("http://tempuri.org/", "ImeiValido");

            modelo.addProperty("Imei", _app.ImeiTerminal());

            // Token obligatorio para el WS
            boolean ws_wstoken= getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio);
            // When the Term_TokenObligatorio parameter is set, DeviceId and token are sent too. If
            // Token_Solicitado() reports true, the method waits 10 seconds before reading the
            // app's token.
            if (ws_wstoken == true)
            {
                if (this.Token_Solicitado())
                    Thread.sleep(10 * 1000);
                modelo.addProperty("DeviceId", _app.GetDeviceId());
                modelo.addProperty("token", getApp().get_ws_Token());
            }


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Marks the envelope for a .NET-style service, matching the tempuri.org namespace used
            // for the action and request.
            envelope.dotNet = true;

            envelope.setOutputSoapObject(modelo);
            // Lets the envelope map ObjServicio elements in the tempuri.org namespace, keyed by
            // the class's simple name.
            envelope.addMapping("http://tempuri.org/",ObjServicio.ObjServicio_CLASS.getSimpleName(), ObjServicio.ObjServicio_CLASS);

            final String URL_CONEXION = _url;

            CleanTECApp appContext = ((CleanTECApp) mContext.getApplicationContext());
            // The app setting is in seconds and the transport takes milliseconds, so a setting of
            // 30 becomes 30000.
            ht = new HttpTransportSE(URL_CONEXION, appContext.wsTimeout()*1000);
            // Inicializar variables
            boolean ok = true;
            // Counts failed attempts; the loop stops after a success or once i passes 1.
            int i = 0;
            do {// Reintentos
                ok = true;
                try {
                    // Seguridad http
                    if (appContext.wsUser().equals("") || appContext.wsPass().equals("")) {
                        try {
                            ht.call(SOAP_ACTION, envelope);
                        } catch (Exception ex) {
                            throw ex;
                        }
                    } else {
                        String userPassword = appContext.wsUser() + ":" + appContext.wsPass();

                        List<org.ksoap2.HeaderProperty> headerList = new ArrayList<org.ksoap2.HeaderProperty>();
                        // Basic authentication header: "user:pass" is Base64-encoded with NO_WRAP
                        // so no line break ends up inside the header value.
                        headerList.add(new org.ksoap2.HeaderProperty("Authorization", "Basic " + Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP)));
                        ht.call(SOAP_ACTION, envelope, headerList);
                    }

                    ok = true;
                } catch (SocketException se) {
                    // The first SocketException sets i to 1, sleeps 10 seconds and retries once. A
                    // second one sets i to 2 and is rethrown, so the outer catch logs it and "" is
                    // returned. Other exception types skip the retry and go straight to the outer
                    // catch.
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw se;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                } catch (EOFException eofe) {
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw eofe;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                } catch (HttpResponseException hre) {
                    ok = false;
                    i++;
                    if (i > 1) {
                        throw hre;
                    } else {
                        Thread.sleep(10 * 1000);
                    }
                }
            } while ((ok == false) && (i <= 1));
            // GUARDO EL OBJETO
            SoapPrimitive sopa = (SoapPrimitive) envelope.getResponse();

            // VALIDO LA RESPUESTA
            if (sopa != null) {
                // The reply is compared as text, so any value other than exactly "true" or "false"
                // leaves result at "".
                if (sopa.toString().equals("true")) { // IMEI ok!...
                    result = "1";
                } else if (sopa.toString().equals("false")) {
                    result = "0";
                }
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ws_ImeiValido.",ex);
        }  finally {
            // Always resets the transport and drops any open connection, even after an early
            // return or an error. Exceptions during this cleanup are ignored.
            if (ht!=null) {
                try {
                    ht.reset();
                    if (ht.getServiceConnection() != null)
                        ht.getServiceConnection().disconnect();
                } catch (Exception ex) {}
            }
        }

        return result;
    }




    /**
     * Carries one table's sync arguments to the background task or thread in a single object.
     */
    private class ParamsSyncTabla {
        public String nombreTabla= "";
        public Boolean tablaUnica= false;
        public String lastId= "";
        public ObjWsFiltrosSitios filtroSitios= null;

        /**
         * Stays null and IdSvc stays "" unless the caller supplies non-null values.
         */
        public java.util.Date FechaModif= null;
        public String IdSvc= "";
    }

    public void datosTabla(String nombreTabla)
    {
        datosTabla(nombreTabla, true); // default online
    }

    public void datosTabla(String nombreTabla, Boolean online)
    {
        // Always passes true for online and false for tablaUnica.
        datosTabla(nombreTabla, true, false);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica)
    {
        datosTabla(nombreTabla, online, tablaUnica, "");
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, null);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, filtroSitios, null);
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif)
    {
        datosTabla(nombreTabla, online, tablaUnica, lastId, filtroSitios, FechaModif, "");
    }

    public void datosTabla(String nombreTabla, Boolean online, Boolean tablaUnica, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif, String IdSvc) {
        // Defaults async to true, so the online path uses an AsyncTask.
        datosTabla(nombreTabla,online,tablaUnica,lastId,filtroSitios,FechaModif,IdSvc,true);
    }

    /**
     * @param nombreTabla  La tabla a procesar
     * @param online true para sincronizar en segundo plano
     * @param tablaUnica force False cuando es parte de un conjunto
     * @param lastId id del ultimo registro procesado puede ser vacio
     * @param filtroSitios debe ser null si no queremos filtrar los sitios
     * @param async true para usar AsyncTask, false para usar un hilo
     */
    public void datosTabla(final String nombreTabla, final Boolean online, final Boolean tablaUnica, final String lastId, final ObjWsFiltrosSitios filtroSitios, final java.util.Date FechaModif, final String IdSvc, final Boolean async)
    {
        try
        {
            // online is a Boolean, so a null value throws NullPointerException on unboxing. The
            // outer catch then logs it and marks the table as not synchronized.
            if (online==true)
            {
                // Invoco la tabla solo cuando estoy online

                ParamsSyncTabla paramTabla= new ParamsSyncTabla();
                paramTabla.nombreTabla= nombreTabla;
                paramTabla.tablaUnica= tablaUnica;
                paramTabla.lastId= lastId;
                paramTabla.filtroSitios= filtroSitios;

                if (FechaModif!=null)
                    paramTabla.FechaModif= FechaModif;
                if (IdSvc!=null)
                    paramTabla.IdSvc= IdSvc;


                // true runs an Async_datosTabla task and false a Hilo_datosTabla on a new Thread;
                // either way this method returns before the sync finishes.
                if (async==true) {
                    new Async_datosTabla().execute(paramTabla);
                } else { // Es for hilo
                    new Thread(new Hilo_datosTabla(paramTabla)).start();
                }
            }
            else
            {// Modo Offline
                try
                {
                    // The offline path runs the request on the caller's thread, does not pass
                    // IdSvc or tablaUnica, and only logs errors.
                    this.ws_datosTabla(nombreTabla, lastId, filtroSitios, FechaModif);
                }
                catch (Exception ex) {
                    // enganchar el error y notificar al usuario
                    _app.Log().LogError("Error datosTabla.", ex);
                }
            }
        }
        catch (Exception ex)
        {
            _app.Log().LogError("Error CleanTECWS.datosTabla.", ex);
            // Tells the app this table failed to sync, passing tablaUnica so the app can tell a
            // single table from one in a set.
            _app.TablaSincronizada(nombreTabla, false, tablaUnica);
        }
    }




    private SoapObject ws_datosTabla(String nombreTabla, String lastId, ObjWsFiltrosSitios filtroSitios) {
        // Fills in a null modification date and goes on to the next overload.
        return this.ws_datosTabla(nombreTabla, lastId, filtroSitios, null);
    }

    private SoapObject ws_datosTabla(String nombreTabla, String lastId, ObjWsFiltrosSitios filtroSitios, java.util.Date FechaModif) {
        // Adds an empty IdSvc and delegates to the five-argument version, which does the actual
        // request.
        return this.ws_datosTabla(nombreTabla, lastId, filtroSitios, FechaModif, "");
    }
}
