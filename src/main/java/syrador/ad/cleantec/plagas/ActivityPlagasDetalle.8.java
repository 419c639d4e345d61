package syrador.ad.cleantec.plagas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Detail screen for one or more pest-control service partes. The selected partes, the four special
 * service type codes and the completed flag decide which tables are queried and which rows are
 * listed.
 */
public class ActivityPlagasDetalle extends BaseActivity {

    private boolean _confAcc = false;

    // Tipo de Servicio
    private int _tiposervicio_alta_punto_control = 0;
    /**
     * A service type code of 0 means not set: the matching delete is skipped and no exclusion is
     * added to the activity query.
     */
    private int _tiposervicio_diagnostico_situacion = 0;
    private int _tiposervicio_gestion_punto_control = 0;
    private int _tiposervicio_certificado_punto_control = 0;
    private boolean _ParteServCompl = false;  // Verdadero -> Parte de servicios completado.

    private ObjParteServicio _objParteServicio = new ObjParteServicio();


    private ArrayList<String> partesServiciosSeleccionados = null; // Partes de Servicios Seleccionados;
    /**
     * Single service type shared by all selected partes, or 0 when they are mixed or none were
     * found. existeIncidenciaGlobal reads it.
     */
    private int _tipoServicioPartes = 0;

    DialogInterface.OnClickListener resultReiniciarCertificado;

    /**
     * Quotes a value as an SQL literal and doubles inner apostrophes, so O'Brien becomes
     * 'O''Brien'. A null value becomes the literal 'null'.
     */
    private static String textoSQL(String valor)
    {
        return "'" + String.valueOf(valor).replace("'", "''") + "'";
    }

    /**
     * Deletes every task of the current parte whose type is the diagnosis type, and returns how
     * many were deleted. The message is shown even when the count is 0. On an error the count
     * reached so far is returned.
     */
    private int BorrarDiagnostico()
    {
        int numBorrados = 0;

        try {

            if (_tiposervicio_diagnostico_situacion > 0) {

                String sql = " SELECT S.IdTarea "
                        + " FROM PDA_Tareas S "
                        + " WHERE S.Serie = " + textoSQL(_objParteServicio.Serie) + " "
                        + " AND S.Numero = " + String.valueOf(_objParteServicio.Numero) + " "
                        + " AND S.TipoServicio = " + String.valueOf(_tiposervicio_diagnostico_situacion) + " "
                        + " ORDER BY S.Serie, S.Numero, S.NumeroServicio ";

                String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
                if (dt != null) {
                    // Row 0 of the result is never read as data anywhere in this class, so rows
                    // start at 1.
                    for (int i = 1; i < dt.length; i++) {
                        int iIdTarea = Integer.valueOf(dt[i][0]);

                        ObjTarea objTarea = getApp().dtTareas().getRegistroTarea(iIdTarea);
                        if(objTarea != null) {
                            // Only deletions that report success are counted, so the count can be
                            // lower than the number of rows.
                            if (getApp().dtTareas().BorrarTarea(objTarea)) {
                                numBorrados++;
                            }
                        }
                    }
                }
            }

            getApp().MostrarMensajeEmergente(ActivityPlagasDetalle.this,"Diagnóstico reiniciado. Eliminados:" + String.valueOf(numBorrados));
        }
        catch(Exception ex)
        {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.BorrarDiagnostico.", ex);
        }

        return numBorrados;
    }

    /**
     * Both buttons share one listener, so it must tell Yes from No by the button argument it
     * receives.
     */
    private void MostrarDialogoReiniciarCertificado() {
        try {

            AlertDialog.Builder builder1 = new AlertDialog.Builder(ActivityPlagasDetalle.this);
            builder1.setMessage("¿Desea Reiniciar el certificado?");
            builder1.setPositiveButton(
                    "Si",
                    resultReiniciarCertificado);
            builder1.setNegativeButton(
                    "No",
                    resultReiniciarCertificado);

            builder1.show();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.MostrarDialogoReiniciarCertificado.", ex);
        }
    }

    /**
     * Same as BorrarDiagnostico, but for tasks of the certificate type.
     */
    private int BorrarCertificado()
    {
        int numBorrados = 0;

        try {

            if (_tiposervicio_certificado_punto_control > 0) {

                String sql = " SELECT S.IdTarea "
                        + " FROM PDA_Tareas S "
                        + " WHERE S.Serie = " + textoSQL(_objParteServicio.Serie) + " "
                        + " AND S.Numero = " + String.valueOf(_objParteServicio.Numero) + " "
                        + " AND S.TipoServicio = " + String.valueOf(_tiposervicio_certificado_punto_control) + " "
                        + " ORDER BY S.Serie, S.Numero, S.NumeroServicio ";

                String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
                if (dt != null) {
                    for (int i = 1; i < dt.length; i++) {
                        int iIdTarea = Integer.valueOf(dt[i][0]);

                        ObjTarea objTarea = getApp().dtTareas().getRegistroTarea(iIdTarea);
                        if(objTarea != null) {
                            if (getApp().dtTareas().BorrarTarea(objTarea)) {
                                numBorrados++;
                            }
                        }
                    }
                }
            }

            getApp().MostrarMensajeEmergente(ActivityPlagasDetalle.this,"Certificado reiniciado. Eliminados:" + String.valueOf(numBorrados));
        }
        catch(Exception ex)
        {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.BorrarCertificado.", ex);
        }

        return numBorrados;
    }

    /**
     * Builds one row per service type with its total units. Each row is followed directly by the
     * incidences of that type from objParteServicio. On an error the list built so far is
     * returned.
     */
    private ArrayList<ObjParteServicioActividad> ListadoActividades(ObjParteServicio objParteServicio, boolean incluyeIncidencias, boolean esParteEnPantalla)
    {
        ArrayList<ObjParteServicioActividad> pListado = new ArrayList<>();

        try {

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

            String sql = "";

            // The table choice depends on the field _objParteServicio, not on the objParteServicio
            // parameter.
            if (_objParteServicio.idInterno > 0)
                sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, "
                        + " SUM(S.Unidades) AS Unidades, MAX(S.Campo9) AS Campo9 "
                        + " FROM PDA_Partes_Servicios AS PS ";
            else
                sql = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, "
                        + " SUM(S.Unidades) AS Unidades, MAX(S.Campo9) AS Campo9 "
                        + " FROM Partes_Servicios_Pendientes AS PS ";

            // Tasks are read from PDA_Tareas only for a stored parte that is also completed;
            // otherwise they come from Servicios_Pendientes.
            if (_objParteServicio.idInterno > 0 && _ParteServCompl)
                sql += " INNER JOIN PDA_Tareas AS S ";
            else
                sql += " INNER JOIN Servicios_Pendientes AS S ";

            sql += " ON S.Serie = PS.Serie AND S.Numero = PS.Numero "
                    + " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";


            // Filtrar por los partes seleccionados en pantalla o por el parte indicado
            if(esParteEnPantalla)
                sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
            else
                sql += " WHERE PS.Serie = " + textoSQL(objParteServicio.Serie) + " AND PS.Numero = " + String.valueOf(objParteServicio.Numero) + " ";


            // Ignorar el tipo de servicio de Alta Punto de Control
            if (_tiposervicio_alta_punto_control > 0)
                sql += " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_alta_punto_control) + " ";

            // Ignorar el tipo de servicio de Diagnóstico de Situación
            if ( _tiposervicio_diagnostico_situacion > 0)
                sql += " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_diagnostico_situacion) + " ";

            // Ignorar el tipo de servicio de Gestión Punto de Control
            if ( _tiposervicio_gestion_punto_control > 0)
                sql += " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_gestion_punto_control) + " ";

            // Ignorar el tipo de servicio de Certificado Punto de Control
            if ( _tiposervicio_certificado_punto_control > 0)
                sql += " AND S.TipoServicio <> " + String.valueOf(_tiposervicio_certificado_punto_control) + " ";

            // The grouping yields one row per service type, with summed units and the highest
            // Campo9.
            sql += " GROUP BY TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) ";


            String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
            if(dt != null)
            {
                for(int i=1; i < dt.length; i++) {

                    int iCodTipoServicio = Integer.valueOf(dt[i][0]);
                    String sTipoServicio = String.valueOf(dt[i][1]);
                    // Integer.valueOf throws on a null or non-numeric sum; the catch then ends the
                    // whole listing.
                    int iUnidades = Integer.valueOf(dt[i][2]);
                    String sCampo9 = dt[i][3];

                    ObjParteServicioActividad pAct = new ObjParteServicioActividad();

                    pAct.CodigoTipoServicio = iCodTipoServicio;
                    pAct.TipoServicio = sTipoServicio;
                    pAct.Unidades = iUnidades;
                    pAct.Campo9 = sCampo9;
                    pListado.add(pAct);

                    for (ObjParteServicioIncidencia pInc : objParteServicio.Incidencias) {

                        if(pInc.TipoServicio == pAct.CodigoTipoServicio) {

                            int iCodTipoIncidencia = pInc.TipoIncidencia;
                            String sTipoIncidencia = "";
                            if (iCodTipoIncidencia > 0 )
                                sTipoIncidencia = _app.dbFunc().texto_IncidenciaServicio(pInc.TipoServicio, pInc.TipoIncidencia, pInc.GrupoTiposIncidencias);

                            String sFechaPrevistaIncidencia = "";
                            if(pInc.FechaPrevistaFinIncidencia != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(pInc.FechaPrevistaFinIncidencia);
                                // Dates with year 1900 or earlier are shown as an empty text.
                                if (cal.get(Calendar.YEAR) > 1900)
                                    sFechaPrevistaIncidencia = df.format(cal.getTime());
                            }

                            ObjParteServicioActividad pActInc = new ObjParteServicioActividad();
                            pActInc.RowGuidIncidencia = pInc.RowGuid;
                            pActInc.NumIncidencia = pInc.NumIncidencia;
                            pActInc.CodigoTipoServicio = iCodTipoServicio;
                            // Incidence rows get the same String instance as their activity row.
                            // The == comparison below depends on that identity.
                            pActInc.TipoServicio = sTipoServicio;
                            pActInc.CodigoTipoIncidencia = pInc.TipoIncidencia;
                            pActInc.TipoIncidencia = sTipoIncidencia;
                            pActInc.FechaPrevistaFinIncidencia = sFechaPrevistaIncidencia;
                            pActInc.Unidades = pInc.Unidades;
                            pListado.add(pActInc);
                        }
                    }
                }
            }

            // Valores calculados
            for (ObjParteServicioActividad pAct : pListado) {

                // Incidence rows are ordered by their incidence number and flagged with colour 1.
                // Only activity rows get realized units.
                if(pAct.CodigoTipoIncidencia > 0){
                    pAct.Orden = pAct.NumIncidencia;
                    pAct.ColorIncidencia = 1;
                    continue;
                }

                // Mismo tipo de incidencia
                /////////////////////////////////////////////////////////
                int sum_Unidades = 0;
                // With an incidence on the common service type of all selected partes, every unit
                // counts as affected, so realized units become 0.
                if(existeIncidenciaGlobal(objParteServicio)) {

                    sum_Unidades = pAct.Unidades;
                }
                else {
                    // Unidades realizadas
                    for (ObjParteServicioActividad pInc : pListado) {
                        // Reference comparison of TipoServicio, which matches only rows built from
                        // the same result row above.
                        if(pInc.CodigoTipoIncidencia > 0 && pInc.TipoServicio == pAct.TipoServicio)
                            sum_Unidades += pInc.Unidades;
                    }
                }
                // Example: 10 units with incidences of 3 and 4 gives 3 realized. Incidences of 8
                // and 5 give -3, which is clamped to 0.
                pAct.UnidadesRealizadas = pAct.Unidades - sum_Unidades;
                if(pAct.UnidadesRealizadas < 0) pAct.UnidadesRealizadas = 0;
            }

            // Mostrar incidencias
            if(incluyeIncidencias == false)
            {
                // Rows are gathered first and removed afterwards, because removing while iterating
                // pListado would throw ConcurrentModificationException.
                ArrayList<ObjParteServicioActividad> listadoborrar = new ArrayList<>();
                // Incidencias a quitar
                for (ObjParteServicioActividad pInc : pListado) {
                    if(pInc.CodigoTipoIncidencia > 0)
                        listadoborrar.add(pInc);
                }
                // borrar
                for (ObjParteServicioActividad pInc : listadoborrar) {
                    pListado.remove(pInc);
                }
            }

        }
        catch(Exception ex)
        {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.ListadoActividades.", ex);
        }
        return pListado;
    }


    /**
     * Returns the service type only when exactly one distinct type was found, i.e. the result has
     * one data row after row 0. Mixed types, no match or an error give 0.
     */
    private int tipoServicioPartes() {

        int iTipoServicioPartes = 0;

        try {

            String sql = "";
            if (_objParteServicio.idInterno > 0)
                sql = " SELECT TipoServicio, COUNT(TipoServicio) "
                        + " FROM PDA_Partes_Servicios AS PS ";
            else
                sql = " SELECT TipoServicio, COUNT(TipoServicio) "
                        + " FROM Partes_Servicios_Pendientes AS PS ";

            sql += " WHERE " + condicionFiltroSQLPartesServiciosSeleccionados() + " ";
            sql += " GROUP BY TipoServicio ";

            // Ejecutar
            String[][] dt = getApp().dbHelp().ExecuteDataTable(sql);
            if (dt != null) {
                if(dt.length == 2)
                    iTipoServicioPartes = Integer.valueOf(dt[1][0]);
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.tipoServicioPartes.", ex);
        }
        return iTipoServicioPartes;
    }


    /**
     * Builds an OR of (Serie, Numero) pairs from entries like "A/12", giving ( ( PS.Serie = 'A'
     * AND PS.Numero = 12 ) ). With a null list, an empty list or no valid entry, the result is ( 1
     * = 0 ), which matches no row.
     */
    private String condicionFiltroSQLPartesServiciosSeleccionados()
    {
        String inQuery = " ( 1 = 0 ) ";
        try {
            String condicionFiltro = "";

            if (partesServiciosSeleccionados != null) {
                for (String numParte : partesServiciosSeleccionados) {

                    // Serie - Número
                    if (numParte.contains("/")) {

                        String[] tokensVal = numParte.split("/");
                        // Entries with more than one "/", or with an empty number part ("A/"
                        // splits into one token), are skipped.
                        if (tokensVal.length == 2) {
                            String sSerie = tokensVal[0];
                            String sNumero = tokensVal[1];

                            long lNumero;
                            try {
                                // Only the number is trimmed; the serie is used exactly as
                                // written. A non-numeric number skips the entry.
                                lNumero = Long.parseLong(sNumero.trim());
                            } catch (NumberFormatException nfe) {
                                continue;
                            }

                            if (condicionFiltro.length() > 0)
                                condicionFiltro += " OR ";

                            condicionFiltro += " ( PS.Serie = " + textoSQL(sSerie) + " AND PS.Numero = " + String.valueOf(lNumero) + " ) ";
                        }
                    }
                }
            }

            // Filtro
            if (condicionFiltro.length() > 0)
                inQuery = " ( " + condicionFiltro + " ) ";
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.condicionFiltroSQL.", ex);
        }

        return inQuery;
    }


    //-----------------------------------
    // Incidencias
    //-----------------------------------
    private int tipoIncidenciaDefectoTipoServicio(int pCodigoTipoServicio) {

        // Returns the first incidence of the service type's group by ORDEN. It returns 0 for a
        // type of 0 or less, for a type with no group or incidences, or on an error.
        int pCodigoIncidencia = 0;

        if (pCodigoTipoServicio > 0) {
            try {

                String sql = " SELECT GTIL.CodigoInterno As CodigoIncidencia "
                    + " FROM TiposServicios TS "
                    + " INNER JOIN GruposTiposIncidencias GTI ON TS.GrupoTiposIncidencias = GTI.CodigoInterno "
                    + " INNER JOIN GruposTiposIncidencias_Incidencias GTIL ON GTI.CodigoInterno = GTIL.CodigoGrupo "
                    + " WHERE TS.CodigoInterno = " + String.valueOf(pCodigoTipoServicio) + " "
                    + " ORDER BY GTIL.ORDEN ASC LIMIT 1 ";

                Integer obj = getApp().dbHelp().ExecuteScalar_Int(sql);
                if(obj != null)
                    pCodigoIncidencia = (Integer)obj;
            }
            catch(Exception ex)
            {
                if (_app != null)
                    _app.Log().LogError("Error ActivityPlagasDetalle.tipoIncidenciaDefectoTipoServicio.", ex);
            }
        }
        return pCodigoIncidencia;
    }


    /**
     * Units still free for incidences of a service type: the activity units of that type minus the
     * units of the other incidences. The incidence identified by pRowGuidIncidencia is left out,
     * so its own units can be edited again. Example: 10 activity units and other incidences of 4
     * gives 6.
     */
    private int UnidadesDisponiblesTipoServicio(ObjParteServicio pListadoPrevio, int pCodigoTipoServicio, String pRowGuidIncidencia, boolean esParteEnPantalla) {

        int _Disponibles = 0;
        try {

            // A parte with Numero 0 or less always gives 0 available.
            if(pListadoPrevio.Numero > 0) {

                // Actividades previstas
                ///////////////////////////////////////////

                ArrayList<ObjParteServicioActividad> pListado = ListadoActividades(pListadoPrevio, false, esParteEnPantalla);

                int _UnidadesActividades = 0;
                for (ObjParteServicioActividad pAct : pListado) {

                    if(pAct.CodigoTipoServicio == pCodigoTipoServicio)
                        _UnidadesActividades += pAct.Unidades;
                }

                // Unidades de las demás incidencias
                int _UnidadesIncidencias = 0;

                for (ObjParteServicioIncidencia pInc : pListadoPrevio.Incidencias){

                    if(pInc.TipoServicio == pCodigoTipoServicio) {

                        if(pRowGuidIncidencia != null && pRowGuidIncidencia.length() > 0) {
                            if (pRowGuidIncidencia.equals(pInc.RowGuid) == false) {

                                _UnidadesIncidencias += pInc.Unidades;
                            }
                        }
                    }
                }


                int iResta = _UnidadesActividades - _UnidadesIncidencias;
                // A negative difference gives 0, never a negative availability.
                if(iResta >= 0)
                    _Disponibles = iResta;
            }

        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.UnidadesDisponiblesTipoServicio.", ex);
        }
        return _Disponibles;
    }


    /**
     * True when any incidence of the parte is on the single service type shared by the selected
     * partes. It is always false while _tipoServicioPartes is 0.
     */
    private boolean existeIncidenciaGlobal(ObjParteServicio pListadoPrevio) {

        boolean _existeIncidencia = false;
        try {

            // Listado incidencias
            if(_tipoServicioPartes > 0) {

                for (ObjParteServicioIncidencia pInc : pListadoPrevio.Incidencias) {
                    if(pInc.TipoServicio == _tipoServicioPartes) {
                        _existeIncidencia = true;
                    }
                }
            }
        } catch (Exception ex) {
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.existeIncidenciaGlobal.", ex);
        }
        return _existeIncidencia;
    }


    public static void ocultarTeclado(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, a new detached View is used so the hide call still has a view
            // to read the token from.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }


    /**
     * Disables every editing control and loads the grids for display only. Lookups without a null
     * check must exist in the layout; a missing one ends the method in the catch before the grids
     * are loaded.
     */
    private void CargarDatosParteServicioSoloLectura() {
        try {

            // setEnabled alone does not dim an ImageButton's image, so alpha 95 out of 255 is
            // applied to show it as disabled.
            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);btGuardar.setEnabled(false);btGuardar.setImageAlpha(95);
            /////////////////////////////////
            Button mBtTipoServicioInc = findViewById(R.id.BtTipoServicioInc);
            mBtTipoServicioInc.setEnabled(false);
            /////////////////////////////////
            Button mBtTipoIncidencia = findViewById(R.id.BtTipoInc);
            mBtTipoIncidencia.setEnabled(false);

            // Valoración
            Spinner mcmbCalifIncd = (Spinner) findViewById(R.id.CmbCalifIncd);
            if(mcmbCalifIncd != null)
                mcmbCalifIncd.setEnabled(false);

            /////////////////////////////////
            Button mBtFechaPrevistaFinIncidencia = findViewById(R.id.btFechaPrevistaFinIncidencia);
            mBtFechaPrevistaFinIncidencia.setEnabled(false);
            /////////////////////////////////
            EditText txtIncObserv = (EditText) findViewById(R.id.txtIncObserv);
            if(txtIncObserv != null)
                txtIncObserv.setEnabled(false);
            /////////////////////////////////

            ImageButton btIncNueva = (ImageButton) findViewById(R.id.btIncNueva);btIncNueva.setEnabled(false);btIncNueva.setImageAlpha(95);
            ImageButton btIncGuardar = (ImageButton) findViewById(R.id.btIncGuardar);btIncGuardar.setEnabled(false);btIncGuardar.setImageAlpha(95);
            ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);btIncFoto.setEnabled(false);btIncFoto.setImageAlpha(95);
            ImageButton btIncBorrar = (ImageButton) findViewById(R.id.btIncBorrar);btIncBorrar.setEnabled(false);btIncBorrar.setImageAlpha(95);

            ImageButton btCapturar = (ImageButton) findViewById(R.id.btCapturar);btCapturar.setEnabled(false);btCapturar.setImageAlpha(95);
            ImageButton btSelFichero = (ImageButton) findViewById(R.id.btSelFichero);btSelFichero.setEnabled(false);btSelFichero.setImageAlpha(95);
            ImageButton btSelFicheroImg = (ImageButton) findViewById(R.id.btSelFicheroImg);btSelFicheroImg.setEnabled(false);btSelFicheroImg.setImageAlpha(95);

            Button mbtReiniciarCertificado = findViewById(R.id.btReiniciarCertificado);
            mbtReiniciarCertificado.setEnabled(false);

            ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);btFlGuardar.setEnabled(false);btFlGuardar.setImageAlpha(95);
            ImageButton btFlBorrar = (ImageButton) findViewById(R.id.btFlBorrar);btFlBorrar.setEnabled(false);btFlBorrar.setImageAlpha(95);

            EditText txtObservp = (EditText) findViewById(R.id.txtObserv);
            if(txtObservp != null) {
                txtObservp.setEnabled(false);
                txtObservp.setText(_objParteServicio.Observaciones);
            }

            TextView txtObservacionesAdicionales = (TextView) findViewById(R.id.txtObservacionesAdicionales);
            if (txtObservacionesAdicionales != null)
                txtObservacionesAdicionales.setText(_objParteServicio.ObservacionesAdicionales);

            // The partes grid is loaded before the activities and incidences grids.
            CargarGridPartesServicios();

            CargarGridActividades();

            /////////////////////////////////////////
            // Rellenar grid
            CargarGridIncidencias();

            RellenarFicheros();

            _confAcc = false;

        }
        catch(Exception ex)
        {
            getApp().Log().LogError("Error ActivityPlagasDetalle.CargarDatosParteServicioSoloLectura.", ex);
        }
    }

}
