/*
 * Downloads one table's rows from a SOAP web service and returns the parsed response body, or null
 * when the download is skipped or fails. The method first decides whether the call may run at all.
 * It then picks an incremental cut-off for each table: a stored last-load date and a last id, both
 * read from the application object, with some tables gated by terminal parameters and some moved
 * back one day. Those values, a manual site filter, a caller load date or a service id then choose
 * which service operation is called and which fields it carries. The call goes through a ksoap2
 * HTTP transport with optional basic authentication and token fields, and is retried once after a
 * 10-second pause on communication errors. The transport and the temporary response file are
 * released in a finally block.
 */
package syrador.ad.cleantec;

import android.content.Context;
import android.util.Base64;
import syrador.ad.cleantec.Objetos.ObjWsFiltrosSitios;
import java.io.EOFException;
import java.io.File;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class CleanTECWS {

    // PROPIEDADES
    private String _url = "";
    /**
     * Application object used for connectivity checks, logging, terminal parameters, stored last
     * ids, the IMEI, device id and the local database helpers.
     */
    private CleanTECApp _app = null;

    /**
     * Only used to reach the application context, which supplies stored load dates, the cache
     * directory, the timeout and the web service credentials.
     */
    private Context mContext = null;

    // DATOS TABLA
    private SoapObject ws_datosTabla(String tabla, String lastId, ObjWsFiltrosSitios objWsFiltrosSitios, Date fechaCarga, String IdServicio){

        // Returns the response body as a SoapObject, or null on any early exit or caught
        // exception. Callers must treat null as "nothing downloaded".
        SoapObject request = null;
        SoapObject respuesta = null;

        CleanTECApp app = null;
        File fichTemporal = null;

        // Declared outside the try so the finally block can reset and disconnect whatever
        // transport was created.
        HttpTransportSE transporte = null;
        // Kept outside the retry loop so the error log in the catch can report which attempt
        // failed: 0 for the first call, 1 for the retry.
        int i = 0;

        try {

            // An empty URL or table name skips the call. A null table name throws here instead,
            // and the outer catch logs it and the method returns null.
            if (_url.equals("") || tabla.equals(""))
                return null;

            if( !_app.CheckInternet() )
                return null;

            // Same application type as _app, but obtained through the context. Load dates, cache
            // dir, timeout and credentials are read through this reference.
            app = (CleanTECApp) mContext.getApplicationContext();
            _app.Log().LogDebug(" " + "ws_datosTabla: " + tabla + "; lastId: " + lastId);

            // The else below binds to the inner table-name test, not to the null check. With
            // filters, only the listed DescargaManual_ tables go on, and only when
            // Term_DescargaSitiosManual is on. Any other table with filters returns null. Without
            // filters, every table goes on.
            if( objWsFiltrosSitios != null )
                if( tabla.equals("DescargaManual_Sitios") || tabla.equals("DescargaManual_Sitios_Cuenta") ||
                        tabla.equals("DescargaManual_Sitios_Codigos") || tabla.equals("DescargaManual_Sitios_Padres") ||
                        tabla.equals("DescargaManual_Sitios_Ambitos") || tabla.equals("DescargaManual_Sitios_Ficheros") ||
                        tabla.equals("DescargaManual_Sitios_PlagasAux") ) {
                        if( !app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_DescargaSitiosManual) ){
                            System.gc();
                            return null;
                        }
            } else {
                System.gc();
                return null;
            }


        // The temporary file is created in the app cache dir and named after the table. It is
        // handed to every transport call as the response output file and deleted after success and
        // again in finally.
        fichTemporal = File.createTempFile(tabla, ".xml", app.getCacheDir());
        boolean incluirFechaModif = false;
        boolean incluirLastId = false;
        boolean debugActivo = false;
        String nombreTabla = tabla;

        // The FechaVacia date serves as the "no date" marker throughout. Any table not matched
        // below keeps it, so incluirFechaModif stays false and only lastId can make the request
        // incremental.
        Date fechaModif = new FechaVacia().getDate();
        // Lower-casing with a fixed locale keeps these comparisons independent of the device
        // locale. The four file tables each read their own stored date and last id.
        if( nombreTabla.toLowerCase(Locale.FRANCE).equals("tiposservicios_ficheros") || nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ficheros")
                || nombreTabla.toLowerCase(Locale.FRANCE).equals("tipossitios_ficheros")|| nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_ficheros")){

            if (nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_ficheros")  ) {
                fechaModif = app.getFechaCargEmpleadosFicheros();
                // A stored date different from the marker is sent as fechaModif. Otherwise the
                // marker is kept and no date filter is sent.
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                // A lastId passed by the caller always wins. The stored one is only used when the
                // argument is empty. A null lastId throws here and ends in the outer catch.
                if (lastId.equals(""))
                    lastId = _app.getLastIdEmpleadosFicheros();

                // The formatter is used only for the debug line below.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("empleados_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("tipossitios_ficheros")) {
                fechaModif = app.getFechaCargTiposSitiosFicheros();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTiposSitiosFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tipossitios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ficheros")) {
                // For sitios_ficheros the stored date is only used when Term_CargarSitiosModif is
                // on. When it is off, the date stays empty but the stored last id still applies.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosFicheros();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else {
                fechaModif = app.getFechaCargTipServFicheros();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTipServFicheros();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tiposservicios_ficheros: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }

            // Las tablas de ficheros activan la depuración del transporte
            debugActivo = true;

        }else{

            if (nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_huellas") ||
                    nombreTabla.toLowerCase(Locale.FRANCE).equals("empleados_huellas_tipo2")) {
                // Both fingerprint tables share one stored load date and one stored last id, so
                // they always advance together.
                fechaModif = app.getFechaCargEmplHuellas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                }else {
                    fechaModif = new FechaVacia().getDate();

                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdEmplHuellas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("empleados_huellas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios")) {
                // With Term_CargarSitiosModif off, fechaModif remains the marker, the check below
                // fails, and the table downloads without a date filter.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva){
                    fechaModif = app.getFechaCargSitios();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitios();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_ambitos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva){
                    fechaModif = app.getFechaCargSitios();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    // The cut-off is moved back one calendar day so that the overlap re-fetches
                    // rows changed around the last load. Example: a stored load at day 15, 10:00
                    // is sent as day 14, 10:00.
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosAmbitos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos_ambitos")) {
                // Product scope and lot/serial tables are gated by Term_CargarProductos rather
                // than the sites parameter, and they also go back one day.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos);
                if (bActiva) {
                    fechaModif = app.getFechaCargProductosAmbitos();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();
                if (lastId.equals(""))
                    lastId = _app.getLastIdProductosAmbitos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("productos_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos_lotesnumerosserie")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarProductos);
                if (bActiva) {
                    fechaModif = app.getFechaCargProductosLotesNumerosSerie();
                }
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();
                if (lastId.equals(""))
                    lastId = _app.getLastIdProductosLotesNumerosSerie();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("productos_lotesnumerosserie: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_opciones")) {
                // The three questionnaire tables are gated by Term_CargarPreguntasModif and step
                // back one day like the site scopes.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestOpciones();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdCuestOpciones();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_opciones: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_preguntas")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestPreguntas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.get_lastId_CuestPreguntas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_preguntas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("cuestionarios_visibilidad")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarPreguntasModif);
                if (bActiva)
                    fechaModif = app.getFechaCargCuestVisibilidad();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                    Calendar c = Calendar.getInstance();
                    c.setTime(fechaModif);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    fechaModif = c.getTime();
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.get_lastId_CuestVisibilidad();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("cuestionarios_visibilidad: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("incidencias")) {
                // Incidencias uses only a last id. Its fechaModif stays the marker, which is still
                // sent when the lastId variant is chosen.
                if (lastId.equals(""))
                    lastId = _app.get_lastId_Incidencias();

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("listasproductos_lineas")) {
                // Product list lines, clients, service group lines, products and service types are
                // not gated by any parameter. Their stored date is used whenever it is not the
                // marker.
                fechaModif = app.getFechaCargListasProductosLineas();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdListasProductosLineas();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("listasproductos_lineas: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contratos")) {
                // For contracts, contacts and contact scopes the stored date is read only when
                // Term_CargarSitiosModif is on. Otherwise the date filter is simply omitted.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContratos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }

                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContratos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contratos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);


            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contactos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContactos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContactos();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contactos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_contactos_ambitos")) {
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosContactosAmbitos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosContactosAmbitos();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_contactos_ambitos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("clientes")) {
                fechaModif = app.getFechaCargClientes();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdClientes();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("clientes: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("gruposservicioslin")) {
                fechaModif = app.getFechaCargGruposServiciosLin();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdGruposServiciosLin();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("gruposservicioslin: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("productos")) {
                    fechaModif = app.getFechaCargProductos();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();

                    if (lastId.equals(""))
                        lastId = _app.getLastIdProductos();

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                    _app.Log().LogDebug("productos: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            }else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("tiposservicios")) {
                fechaModif = app.getFechaCargTiposServicios();
                if (!fechaModif.equals(new FechaVacia().getDate())) {
                    incluirFechaModif = true;
                } else
                    fechaModif = new FechaVacia().getDate();

                if (lastId.equals(""))
                    lastId = _app.getLastIdTiposServicios();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("tiposservicios: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);

            } else if (nombreTabla.toLowerCase(Locale.FRANCE).equals("sitios_plagasaux")) {
                // Pest auxiliary data combines both rules: it is gated by Term_CargarSitiosModif
                // and stepped back one day.
                boolean bActiva = _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosModif);
                if (bActiva) {
                    fechaModif = app.getFechaCargSitiosPlagasAux();
                    if (!fechaModif.equals(new FechaVacia().getDate())) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(fechaModif);
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        fechaModif = c.getTime();
                        incluirFechaModif = true;
                    } else
                        fechaModif = new FechaVacia().getDate();
                }
                if (lastId.equals(""))
                    lastId = _app.getLastIdSitiosPlagasAux();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                _app.Log().LogDebug("sitios_plagasaux: fechaModif: " + sdf.format(fechaModif) + "; LastId: " + lastId);
            }

        }

        // Any non-empty last id, whether from the caller or the stored value, switches the request
        // to the date-plus-id operation.
        if( !lastId.equals("") )
            incluirLastId = true;

        // The operation name is chosen by precedence: manual filters, then a last id, then a
        // stored date. Without either of those, a non-empty caller fechaCarga and then a service
        // id can each replace the plain datosTabla name.
        if( objWsFiltrosSitios != null )
            request = new SoapObject("http://tempuri.org/",
                "datosTablaSitiosManual");
        else
            if( incluirLastId )
                request = new SoapObject("http://tempuri.org/",
                    "datosTablaFModif_LId");
            else {
                if( !incluirFechaModif ) {
                    request = new SoapObject("http://tempuri.org/",
                        "datosTabla");

                    if( fechaCarga != null )
                        if( !fechaCarga.equals(new FechaVacia().getDate()) )
                            request = new SoapObject("http://tempuri.org/",
                                "datosTablaFModif");

                    // A service id qualifies when it is longer than 10 characters and contains '-'
                    // after the first position. Example: "12345678-abc" has length 12 and '-' at
                    // index 8, so it qualifies. A value starting with '-' does not.
                    if( IdServicio != null )
                        if( IdServicio.length() > 10 )
                            if( IdServicio.indexOf("-") > 0 )
                                request = new SoapObject("http://tempuri.org/",
                                    "datosTablaServicio");
                } else
                    request = new SoapObject("http://tempuri.org/",
                        "datosTablaFModif");
            }

            // ksoap2 writes properties in the order they are added, so Imei and nombreTabla always
            // come first.
            request.addProperty("Imei", _app.ImeiTerminal());

            // The manual download prefix is removed in either casing before being sent. Example:
            // "DescargaManual_Sitios_Cuenta" is sent as "Sitios_Cuenta".
            if( objWsFiltrosSitios != null )
                request.addProperty("nombreTabla", tabla.replace("DescargaManual_", "").replace("descargamanual_","") );
            else
                request.addProperty("nombreTabla", tabla );

            // Default action for the plain full download, used when none of the branches below
            // applies.
            String SOAPACTION = "http://tempuri.org/datosTabla";

            // The SOAP action and extra fields follow their own precedence. When fechaCarga is
            // non-null, the service id is not examined here even if that date is the empty marker.
            if( objWsFiltrosSitios != null ) {
                request.addProperty("filtros", objWsFiltrosSitios);
                SOAPACTION = "http://tempuri.org/datosTablaSitiosManual";
            } else
                if( incluirLastId){
                    // In the last-id variant the date is always sent, even when it is still the
                    // marker, because this operation takes both fields.
                    request.addProperty("fechaModif", _app.ConvertHoraWS(fechaModif));
                    request.addProperty("lastId", lastId);
                    SOAPACTION = "http://tempuri.org/datosTablaFModif_LId";
                } else
                    if ( incluirFechaModif ) {
                        request.addProperty("fechaModif", _app.ConvertHoraWS(fechaModif));
                        SOAPACTION = "http://tempuri.org/datosTablaFModif";
                    } else
                        if (fechaCarga != null) {
                            if (!fechaCarga.equals(new FechaVacia().getDate())) {
                                request.addProperty("fechaModif", _app.ConvertHoraWS(fechaCarga));
                                SOAPACTION = "http://tempuri.org/datosTablaFModif";
                            }
                        } else
                            if( IdServicio != null ) {
                                if( IdServicio.length() > 10 )
                                    if( IdServicio.indexOf("-") > 0 ) {
                                        request.addProperty("IdSvc", IdServicio);
                                        SOAPACTION = "http://tempuri.org/datosTablaServicio";
                                    }
                            }

            // When tokens are mandatory, the device id and current token are appended. If
            // Token_Solicitado() reports true, the method waits 10 seconds before reading the
            // token.
            if( getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TokenObligatorio) ) {
                if (Token_Solicitado())
                    Thread.sleep(10000);
                request.addProperty("DeviceId", _app.GetDeviceId());
                request.addProperty("token", getApp().get_ws_Token());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Enables the ksoap2 serialization style expected by .NET services.
            envelope.dotNet = true;

            // Maps the filter object to the FiltrosSitios type so it serializes as a structured
            // parameter.
            if( objWsFiltrosSitios != null )
                envelope.addMapping("http://tempuri.org/", "FiltrosSitios", ObjWsFiltrosSitios.ObjWsFiltrosSitios_CLASS);   // mapeo

            envelope.setOutputSoapObject(request);

            // Registers marshallers so Date, float and byte array values in the request can be
            // serialized.
            new MarshalDate().register(envelope);	// serialización
            new MarshalFloat().register(envelope);
            new MarshalBase64().register(envelope);

            // The configured timeout is in seconds and the transport takes milliseconds. Example:
            // 30 becomes 30000.
            transporte = new HttpTransportSE(_url, app.wsTimeout() * 1000);

            // Only the file tables turn on transport debug, which makes ksoap2 keep the request
            // and response dumps.
            if( debugActivo )
                transporte.debug = true;

            // With bug reporting on, earlier marker rows (Tabla starting with ' -- ') are removed
            // first, so at most one marker exists at a time. Example: table "Clientes" writes the
            // row ' -- clientes' with NumRegistros -1.
            if( _app.BugReport() ) {
                _app.dbHelp().ExecuteNonQuery(" DELETE FROM PDA_InfoSync WHERE Tabla LIKE ' -- %' ");
                String sql = "INSERT INTO PDA_InfoSync (  Tabla, NumRegistros, UltimaSync, UltimoError  ) VALUES (  ' -- " + tabla.toLowerCase(Locale.FRANCE) + "', -1, NULL, DateTime('now') ) ";
                _app.dbHelp().ExecuteNonQuery(sql);
            }

        // DOS INTENTOS: ante un error de comunicación se espera y se reintenta una vez
        for (i = 0; i < 2; ++i )
                try {
                    // Creamos el header de cabecera para la autentificación
                    String username = app.wsUser();

                    // Basic authentication is only sent when both user and password are non-empty.
                    // Otherwise the call carries no extra headers.
                    if (!username.equals("") && !app.wsPass().equals("")) {
                        String state = app.wsUser() + ":" + app.wsPass();
                        List<HeaderProperty> headerList = new ArrayList<>();
                        // NO_WRAP keeps the Base64 text on one line, as an HTTP header value
                        // requires.
                        headerList.add(new HeaderProperty("Authorization", "Basic " + Base64.encodeToString(state.getBytes(), Base64.NO_WRAP)));
                        transporte.call(SOAPACTION, envelope, headerList, fichTemporal);
                    } else
                        transporte.call(SOAPACTION, envelope, null, fichTemporal);
                    // A successful call leaves the loop so the retry is never attempted.
                    break;
                } catch (SocketException | EOFException | HttpResponseException e3) {
                    // A second communication failure is rethrown to the outer catch. Other
                    // exception types never reach this handler and end the method at once.
                    if( i > 0 )
                        throw e3;

                    System.gc();
                    // Waits 10 seconds before the single retry.
                    Thread.sleep(10000);

                    // The retry gets a fresh envelope built exactly like the first one, with the
                    // same request, mapping and marshallers. Both setups must be changed together.
                    envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;

                   if( objWsFiltrosSitios != null )
                       envelope.addMapping("http://tempuri.org/", "FiltrosSitios", ObjWsFiltrosSitios.ObjWsFiltrosSitios_CLASS);   // mapeo

                    envelope.setOutputSoapObject(request);

                    new MarshalDate().register(envelope);	// serialización
                    new MarshalFloat().register(envelope);
                    new MarshalBase64().register(envelope);
                }

            _app.Log().LogDebug(" ws_datosTabla (getResponse): " + tabla);
            // bodyIn holds the parsed body. getResponse is the fallback when it is null. A fault
            // body is not a SoapObject, so the cast throws, the outer catch logs it and null is
            // returned.
            respuesta = (SoapObject) envelope.bodyIn;
            if( respuesta == null )
                respuesta = (SoapObject) envelope.getResponse();

            if( respuesta != null )
                _app.Log().LogDebug(" ws_datosTabla (OK): " + tabla);

            // The response file is removed on success. The finally block repeats the check for the
            // failure paths.
            if( fichTemporal != null )
                if( fichTemporal.exists() )
                    fichTemporal.delete();

    } catch (Exception e) {
        // The log carries the table, the attempt index and the last id used, so a failed
        // incremental download can be traced.
        _app.Log().LogError("Error ws_datosTabla [" + tabla + "](" + String.valueOf(i) + "){" + lastId + "}.", e);
    } finally {
        // Cleanup errors are swallowed so they cannot replace the result or the already logged
        // error.
        if( transporte != null ) {
            try {
                transporte.reset();
                if( transporte.getServiceConnection() != null )
                    transporte.getServiceConnection().disconnect();
            } catch (Exception e) {}
        }
        if( fichTemporal != null ) {
            try {
                if( fichTemporal.exists() )
                    fichTemporal.delete();
            } catch (Exception e) {}
        }
        System.gc();
    }

        // Null unless the call completed and a body was read.
        return respuesta;
    }

}
