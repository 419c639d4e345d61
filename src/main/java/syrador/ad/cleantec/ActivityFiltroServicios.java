/*
 * Collects the criteria for filtering a service list and hands them back to the calling screen as
 * Intent extras. resolveIntent copies incoming extras into the one shared ObjFiltroServicios and
 * sets the online-assignment flag, which onCreate needs before it decides which rows to show and
 * draws each criterion onto its button. Each button opens either ActivityLTabla with an SQL query
 * through startActivityForResult, or a date, time, number or text dialog. onActivityResult and the
 * dialog callbacks write the chosen value into the shared object and redraw that button, while
 * each small delete button resets its field. The accept button checks required values in online
 * mode and returns every field under the keys resolveIntent reads.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import syrador.ad.cleantec.Objetos.ObjFiltroServicios;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * _app and getApp() are not declared here and reach this class through BaseActivity. Every
 * database lookup, parameter read, toast and log call in the class goes through them, so this
 * activity depends on the application object being ready by onCreate.
 */
public class ActivityFiltroServicios extends BaseActivity {

    /**
     * The single filter model shared by every handler. resolveIntent fills it, the pick lists,
     * dialogs and delete buttons edit it, the Comprobar and Mostrar methods render it, and the
     * accept handler copies it into the result. It is created here and many methods recreate it
     * when null, so the field is rarely null in practice, yet most readers still check.
     */
    private ObjFiltroServicios _filtServ = new ObjFiltroServicios();

    /**
     * Mode flag raised only by the AsignEmpldOnline extra; nothing in this class sets it back to
     * false. When on, visible rows follow a configured allow list, the end date is hidden, the
     * hour and employee-group rows are shown, the employee list gains a no-employee row, extra
     * fields and the tracking code take free text, and accept requires a start date and an
     * employee.
     */
    private boolean _asignEmplOnline = false;

    /**
     * Dialog ids are read by both onCreateDialog and MostrarDialogo, whose switches build the same
     * pickers, so a new id has to be handled in both to behave the same on either path.
     */
    private static final int FECINI_DIALOG_ID = 0;
    private static final int FECFIN_DIALOG_ID = 1;

    private static final int HINI_DIALOG_ID = 11;
    private static final int HFIN_DIALOG_ID = 12;

    /**
     * Id for the numeric entry dialog, whose result goes to onNumeroSet rather than through
     * onActivityResult.
     */
    private static final int NUMERO_DIALOG_ID = 21;

    /**
     * Request codes for ActivityLTabla pick lists. onActivityResult routes each result to one
     * filter field by this code alone, so every value has to stay distinct from all the others,
     * including the Campo and group codes below. The two route buttons open the same list and are
     * told apart only by rqCode_LSitRecord versus rqCode_LRecorrido.
     */
    private static final int rqCode_LZon = 1002;
    private static final int rqCode_LArea = 1004;
    private static final int rqCode_LTipServ = 1003;
    private static final int rqCode_LAmbt = 1005;
    private static final int rqCode_LTipSit = 1006;
    private static final int rqCode_LGprSrv = 1007;
    private static final int rqCode_LEmpld = 1008;
    private static final int rqCode_LSerie = 1009;
    private static final int rqCode_LSitio = 1010;
    private static final int rqCode_LSitRecord = 1011;
    private static final int rqCode_LRecorrido = 1012;
    private static final int rqCode_LPeriod = 1013;
    private static final int rqCode_LCodSeg = 1014;
    private static final int rqCode_LNumero = 1015;

    /**
     * Codes for the ten extra service fields; each maps to its own branch in onActivityResult, and
     * MostrarLCampoN falls back to its own code when given 0 or less.
     */
    private static final int rqCode_LCampo1 = 1101;
    private static final int rqCode_LCampo2 = 1102;
    private static final int rqCode_LCampo3 = 1103;
    private static final int rqCode_LCampo4 = 1104;
    private static final int rqCode_LCampo5 = 1105;
    private static final int rqCode_LCampo6 = 1106;
    private static final int rqCode_LCampo7 = 1107;
    private static final int rqCode_LCampo8 = 1108;
    private static final int rqCode_LCampo9 = 1109;
    private static final int rqCode_LCampo10 = 1110;

    /**
     * Request code for the employee-group list, whose result updates GrupoEmpleados without a
     * background color change.
     */
    private static final int rqCode_LGpr = 1121;

    /**
     * Sets the screen up in a fixed order: orientation, layout, title, intent extras, online-mode
     * row visibility, first drawing of every button, then click listeners for each criterion and
     * its delete button, and finally cancel and accept. Later steps depend on resolveIntent having
     * already set the online flag and loaded the model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A single try covers all setup, so an exception anywhere logs and leaves every listener
        // after that point unwired while the layout stays on screen.
        try {

            super.onCreate(savedInstanceState);

            // The screen is locked to portrait unless EsTabletHuellas or EsTabletZk is true or the
            // Term_RotarPantalla parameter is on; any one of the three leaves orientation free.
            if (!_app.EsTabletHuellas() && !_app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            setContentView(R.layout.activity_filtros_lservicios);

            setTitle(getString(R.string.lb_filtrar_servicios));

            // resolveIntent has to run before anything reads _asignEmplOnline or _filtServ,
            // because it raises the mode flag and loads the incoming values; moving it later would
            // draw default labels and the non-online layout.
            resolveIntent(getIntent());

            // Keeps the model non-null when resolveIntent returned early because the intent or its
            // extras were missing.
            if (_filtServ == null) _filtServ = new ObjFiltroServicios();

            if (_asignEmplOnline) {
                // The parameter lists filter names separated by commas or semicolons; commas
                // become semicolons and every space is dropped before splitting. Example: " Zona,
                // Area;Sitio " becomes "Zona;Area;Sitio" and splits into three names.
                String _asiEmpFiltros = getApp().dbFunc().ValorParametro(SqlKeys.Term_Servc_AsignEmpld_Filtros).trim().replace(",", ";").replace(" ", "");
                String[] filtros = _asiEmpFiltros.split(";");
                // split on a non-null string never returns an empty array, so this branch runs
                // whenever online mode is on. An empty parameter produces one empty name that
                // matches no branch below, which leaves every listed row hidden.
                if (filtros.length > 0) {
                    // Every configurable row is hidden first and the loop re-shows only the named
                    // ones, so the parameter works as an allow list; rows not present in the
                    // layout are skipped by the null checks.
                    LinearLayout lnlyZona = (LinearLayout) findViewById(R.id.lnlyZona);
                    if (null != lnlyZona) lnlyZona.setVisibility(View.GONE);
                    LinearLayout lnlyArea = (LinearLayout) findViewById(R.id.lnlyArea);
                    if (null != lnlyArea) lnlyArea.setVisibility(View.GONE);
                    LinearLayout lnlyGrupEmpld = (LinearLayout) findViewById(R.id.lnlyGrupEmpld);
                    if (null != lnlyGrupEmpld) lnlyGrupEmpld.setVisibility(View.GONE);
                    LinearLayout lnlyTipoServicio = (LinearLayout) findViewById(R.id.lnlyTipoServicio);
                    if (null != lnlyTipoServicio) lnlyTipoServicio.setVisibility(View.GONE);
                    LinearLayout lnlyTipoSitio = (LinearLayout) findViewById(R.id.lnlyTipoSitio);
                    if (null != lnlyTipoSitio) lnlyTipoSitio.setVisibility(View.GONE);
                    LinearLayout lnlyGrupoServicios = (LinearLayout) findViewById(R.id.lnlyGrupoServicios);
                    if (null != lnlyGrupoServicios) lnlyGrupoServicios.setVisibility(View.GONE);
                    LinearLayout lnlyAmbito = (LinearLayout) findViewById(R.id.lnlyAmbito);
                    if (null != lnlyAmbito) lnlyAmbito.setVisibility(View.GONE);
                    LinearLayout lnlySerie = (LinearLayout) findViewById(R.id.lnlySerie);
                    if (null != lnlySerie) lnlySerie.setVisibility(View.GONE);
                    LinearLayout lnlyNumero = (LinearLayout) findViewById(R.id.lnlyNumero);
                    if (null != lnlyNumero) lnlyNumero.setVisibility(View.GONE);
                    LinearLayout lnlySitio = (LinearLayout) findViewById(R.id.lnlySitio);
                    if (null != lnlySitio) lnlySitio.setVisibility(View.GONE);
                    LinearLayout lnlySitiosRecorrido = (LinearLayout) findViewById(R.id.lnlySitiosRecorrido);
                    if (null != lnlySitiosRecorrido) lnlySitiosRecorrido.setVisibility(View.GONE);
                    LinearLayout lnlyRecorridoSvc = (LinearLayout) findViewById(R.id.lnlyRecorridoSvc);
                    if (null != lnlyRecorridoSvc) lnlyRecorridoSvc.setVisibility(View.GONE);
                    LinearLayout lnlyPeriodicidad = (LinearLayout) findViewById(R.id.lnlyPeriodicidad);
                    if (null != lnlyPeriodicidad) lnlyPeriodicidad.setVisibility(View.GONE);
                    LinearLayout lnlyCodSeguimiento = (LinearLayout) findViewById(R.id.lnlyCodSeguimiento);
                    if (null != lnlyCodSeguimiento) lnlyCodSeguimiento.setVisibility(View.GONE);
                    // Names are compared lowercased, so "Zona", "zona" and "ZONA" all show the
                    // zone row. A name that matches no branch is ignored without error, and a name
                    // listed twice simply sets the same row visible again.
                    for (int i=0; i< filtros.length; i++) {
                        String filt = filtros[i];
                        if (filt.toLowerCase().equals("zona")) {
                            if (null != lnlyZona) lnlyZona.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("area")) {
                            if (null != lnlyArea) lnlyArea.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("grupoempleados")) {
                            if (null != lnlyGrupEmpld) lnlyGrupEmpld.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("tiposervicio")) {
                            if (null != lnlyTipoServicio) lnlyTipoServicio.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("tipositio")) {
                            if (null != lnlyTipoSitio) lnlyTipoSitio.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("gruposervicios")) {
                            if (null != lnlyGrupoServicios) lnlyGrupoServicios.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("ambito")) {
                            if (null != lnlyAmbito) lnlyAmbito.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("serie")) {
                            if (null != lnlySerie) lnlySerie.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("numero")) {
                            if (null != lnlyNumero) lnlyNumero.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("sitio")) {
                            if (null != lnlySitio) lnlySitio.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("sitiosrecorrido") || filt.toLowerCase().equals("recorridositios")) {
                            if (null != lnlySitiosRecorrido) lnlySitiosRecorrido.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("recorridoservicios") || filt.toLowerCase().equals("recorridosvc")) {
                            if (null != lnlyRecorridoSvc) lnlyRecorridoSvc.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("periodicidad")) {
                            if (null != lnlyPeriodicidad) lnlyPeriodicidad.setVisibility(View.VISIBLE);
                        } else if (filt.toLowerCase().equals("codseguimiento") || filt.toLowerCase().equals("codigoseguimiento")) {
                            if (null != lnlyCodSeguimiento) lnlyCodSeguimiento.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // First drawing of every button from the model resolveIntent loaded. Each method finds
            // its own view and returns quietly if that view or the model is absent, so a layout
            // without a row does not stop the rest.
            MostrarFechaIni();
            MostrarFechaFin();

            ComprobarZona();
            ComprobarArea();
            ComprobarAmbito();
            ComprobarTipoServicio();
            ComprobarTipoSitio();
            ComprobarGrupoServicios();
            ComprobarEmpleado();
            ComprobarSerie();
            ComprobarNumero();
            ComprobarSitio();
            ComprobarSitiosRecorrido();
            ComprobarRecorridoServicio();
            ComprobarPeriodicidad();
            ComprobarCodigoSeguimiento();
            ComprobarCampo1();
            ComprobarCampo2();
            ComprobarCampo3();
            ComprobarCampo4();
            ComprobarCampo5();
            ComprobarCampo6();
            ComprobarCampo7();
            ComprobarCampo8();
            ComprobarCampo9();
            ComprobarCampo10();

            MostrarHoraInicio();
            MostrarHoraFin();

            // Runs after the allow-list loop and, in online mode, sets the employee-group row
            // visible itself, so that row appears in online mode whatever the parameter lists.
            MostrarGrupoEmpleados();

            //fecha inicio
            Button btFechaIni = (Button) findViewById(R.id.btFechaIni);
            // Date buttons open a picker through MostrarDialogo; the picked date reaches the model
            // only through mFecIniListener.
            if (null != btFechaIni) btFechaIni.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarDialogo(FECINI_DIALOG_ID);
                }
            });
            ImageButton btDelFecIni = (ImageButton) findViewById(R.id.btDelFecIni);
            if (null != btDelFecIni) btDelFecIni.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Clearing stores the FechaVacia sentinel rather than null, because the
                        // display, picker and accept code call equals on FechaIni and would throw
                        // a NullPointerException on null.
                        _filtServ.FechaIni = new FechaVacia().getDate();
                        MostrarFechaIni();
                    }
                }
            });

            //fecha fin
            Button btFechaFin = (Button) findViewById(R.id.btFechaFin);
            if (null != btFechaFin) btFechaFin.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Opens the end-date picker; mFecFinListener stores the result in FechaFin.
                    MostrarDialogo(FECFIN_DIALOG_ID);
                }
            });
            ImageButton btDelFecFin = (ImageButton) findViewById(R.id.btDelFecFin);
            if (null != btDelFecFin) btDelFecFin.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Same sentinel reset as the start date; in online mode the end-date row
                        // is hidden, so this button is only reachable otherwise.
                        _filtServ.FechaFin = new FechaVacia().getDate();
                        MostrarFechaFin();
                    }
                }
            });

            //zona
            Button btZona = (Button) findViewById(R.id.btZona);
            if (null != btZona) btZona.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Opens the zone pick list; the selection returns in onActivityResult under
                    // rqCode_LZon.
                    MostrarLZonas();
                }
            });
            ImageButton btDelZona = (ImageButton) findViewById(R.id.btDelZona);
            if (null != btDelZona) btDelZona.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Clearing pattern shared by the list-backed fields: store the field's
                        // empty value, switch to the unselected background (blue3), then redraw so
                        // the button falls back to its default label. Redrawing last matters
                        // because the Comprobar methods decide the text from the field.
                        _filtServ.CodigoZona = "";
                        setButtonBackgroundColorNotReadyZona();
                        ComprobarZona();
                    }
                }
            });

            //area
            Button btArea = (Button) findViewById(R.id.btArea);
            if (null != btArea) btArea.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Area list, restricted by the same area list that filters employees and
                    // sites.
                    MostrarLAreas();
                }
            });
            ImageButton btDelArea = (ImageButton) findViewById(R.id.btDelArea);
            if (null != btDelArea) btDelArea.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // An empty area code is what ComprobarArea treats as no selection.
                        _filtServ.CodigoArea = "";
                        setButtonBackgroundColorNotReadyArea();
                        ComprobarArea();
                    }
                }
            });

            //Tipo Servicio
            Button btTipoServicio = (Button) findViewById(R.id.btTipoServicio);
            if (null != btTipoServicio) btTipoServicio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLTiposServicios();
                }
            });
            ImageButton btDelTipoServ = (ImageButton) findViewById(R.id.btDelTipoServ);
            if (null != btDelTipoServ) btDelTipoServ.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Integer codes clear to 0 because the Comprobar methods treat only values
                        // above 0 as a selection.
                        _filtServ.TipoServicio = 0;
                        setButtonBackgroundColorNotReadyTipoServicio();
                        ComprobarTipoServicio();
                    }
                }
            });

            //Ambito
            Button btAmbito = (Button) findViewById(R.id.btAmbito);
            if (null != btAmbito) btAmbito.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Scope list, unrestricted by any employee filter.
                    MostrarLAmbitos();
                }
            });
            ImageButton btDelAmbito = (ImageButton) findViewById(R.id.btDelAmbito);
            if (null != btDelAmbito) btDelAmbito.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.CodigoAmbito = "";
                        setButtonBackgroundColorNotReadyAmbito();
                        ComprobarAmbito();
                    }
                }
            });

            //Tipo Sitio
            Button btTipoSitio = (Button) findViewById(R.id.btTipoSitio);
            if (null != btTipoSitio) btTipoSitio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Site-type list; the code string comes back as TipoSitio.
                    MostrarLTiposSitios();
                }
            });
            ImageButton btDelTipoSitio = (ImageButton) findViewById(R.id.btDelTipoSitio);
            if (null != btDelTipoSitio) btDelTipoSitio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.TipoSitio = "";
                        setButtonBackgroundColorNotReadyTipoSitio();
                        ComprobarTipoSitio();
                    }
                }
            });

            //Grupo Servicios
            Button btGrupoServicios = (Button) findViewById(R.id.btGrupoServicios);
            if (null != btGrupoServicios) btGrupoServicios.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Service-group list; an empty GrupoServicios means no group filter.
                    MostrarLGruposServicios();
                }
            });
            ImageButton btDelGprServ = (ImageButton) findViewById(R.id.btDelGprServ);
            if (null != btDelGprServ) btDelGprServ.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.GrupoServicios = "";
                        setButtonBackgroundColorNotReadyGprServ();
                        ComprobarGrupoServicios();
                    }
                }
            });

            //Empleado
            Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
            if (null != btEmpleado) btEmpleado.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Employee list, which in online mode starts with a no-employee row carrying
                    // -1.
                    MostrarLEmpleados();
                }
            });
            ImageButton btDelEmpleado = (ImageButton) findViewById(R.id.btDelEmpleado);
            if (null != btDelEmpleado) btDelEmpleado.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // 0 is both the cleared state and the value the online-mode accept check
                        // rejects; -1 stays distinct for the no-employee choice.
                        _filtServ.CodigoEmpleado = 0;
                        setButtonBackgroundColorNotReadyEmpleado();
                        ComprobarEmpleado();
                    }
                }
            });

            //Serie
            Button btSerie = (Button) findViewById(R.id.btSerie);
            if (null != btSerie) btSerie.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Series list restricted to TipoOperacion 1; the series code comes back as
                    // Serie.
                    MostrarLSeries();
                }
            });
            ImageButton btDelSerie = (ImageButton) findViewById(R.id.btDelSerie);
            if (null != btDelSerie) btDelSerie.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Serie = "";
                        setButtonBackgroundColorNotReadySerie();
                        ComprobarSerie();
                    }
                }
            });

            //Numero
            Button btNumero = (Button) findViewById(R.id.btNumero);
            if (null != btNumero) btNumero.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The number has no pick list: a numeric dialog feeds onNumeroSet, which
                    // redraws the text but leaves the background color as it was.
                    MostrarDialogo(NUMERO_DIALOG_ID);
                }
            });
            ImageButton btDelNumero = (ImageButton) findViewById(R.id.btDelNumero);
            if (null != btDelNumero) btDelNumero.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Numero = 0;
                        setButtonBackgroundColorNotReadyNumero();
                        ComprobarNumero();
                    }
                }
            });

            //Sitio
            Button btSitio = (Button) findViewById(R.id.btSitio);
            if (null != btSitio) btSitio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Site list built from configurable columns and order; the first column is
                    // stored as CodigoSitio.
                    MostrarLSitios();
                }
            });
            ImageButton btDelSitio = (ImageButton) findViewById(R.id.btDelSitio);
            if (null != btDelSitio) btDelSitio.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.CodigoSitio = 0;
                        setButtonBackgroundColorNotReadySitio();
                        ComprobarSitio();
                    }
                }
            });

            //Sitios de un Recorrido
            Button btSitiosRecorrido = (Button) findViewById(R.id.btSitiosRecorrido);
            if (null != btSitiosRecorrido) btSitiosRecorrido.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Both route buttons open the same route list; only the request code tells
                    // onActivityResult whether to fill SitiosRecorrido or RecorridoServicio.
                    MostrarLRecorridos(rqCode_LSitRecord);
                }
            });
            ImageButton btDelSitiosRecorrido = (ImageButton) findViewById(R.id.btDelSitiosRecorrido);
            if (null != btDelSitiosRecorrido) btDelSitiosRecorrido.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Cleared to 0, which ComprobarSitiosRecorrido shows as the combined
                        // sites-and-route label.
                        _filtServ.SitiosRecorrido = 0;
                        setButtonBackgroundColorNotReadySitiosRecorrido();
                        ComprobarSitiosRecorrido();
                    }
                }
            });

            //Recorrido de Servicios
            Button btRecorridoSvc = (Button) findViewById(R.id.btRecorridoSvc);
            if (null != btRecorridoSvc) btRecorridoSvc.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Same list as the sites-of-route button, told apart by rqCode_LRecorrido so
                    // the result lands in RecorridoServicio.
                    MostrarLRecorridos(rqCode_LRecorrido);
                }
            });
            ImageButton btDelRecorridoSvc = (ImageButton) findViewById(R.id.btDelRecorridoSvc);
            if (null != btDelRecorridoSvc) btDelRecorridoSvc.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.RecorridoServicio = 0;
                        setButtonBackgroundColorNotReadyRecorrido();
                        ComprobarRecorridoServicio();
                    }
                }
            });

            //Periodicidad de servicios
            Button btPeriodicidad = (Button) findViewById(R.id.btPeriodicidad);
            if (null != btPeriodicidad) btPeriodicidad.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The request code is passed explicitly; MostrarLPeriodicidades substitutes
                    // rqCode_LPeriod only for 0 or below.
                    MostrarLPeriodicidades(rqCode_LPeriod);
                }
            });
            ImageButton btDelPeriodicidad = (ImageButton) findViewById(R.id.btDelPeriodicidad);
            if (null != btDelPeriodicidad) btDelPeriodicidad.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Periodicidad = 0;
                        setButtonBackgroundColorNotReadyPeriodicidad();
                        ComprobarPeriodicidad();
                    }
                }
            });

            //Codigo de seguimiento de servicios
            Button btCodSeguimiento = (Button) findViewById(R.id.btCodSeguimiento);
            if (null != btCodSeguimiento) btCodSeguimiento.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // In online mode this opens a free-text dialog instead of a list, so the code
                    // need not already exist among stored services.
                    MostrarLCodSeguimiento(rqCode_LCodSeg);
                }
            });
            ImageButton btDelCodSeguimiento = (ImageButton) findViewById(R.id.btDelCodSeguimiento);
            if (null != btDelCodSeguimiento) btDelCodSeguimiento.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // An empty tracking code makes ComprobarCodigoSeguimiento show only its
                        // label.
                        _filtServ.CodigoSeguimiento = "";
                        setButtonBackgroundColorNotReadyCodSeguimiento();
                        ComprobarCodigoSeguimiento();
                    }
                }
            });

            //=====================================================================
            //campos
            ArrayList<String> otrosDatos = _app.dbFunc().OtrosDatosVisibles();
            //campo 1
            LinearLayout lyCampo1 = (LinearLayout) findViewById(R.id.lyCampo1);
            // The row is hidden before the check so a name absent from the list leaves it hidden
            // whatever visibility the layout itself declares.
            if (null != lyCampo1) {
                lyCampo1.setVisibility(View.GONE);
                if (otrosDatos.contains(("campo1"))) lyCampo1.setVisibility(View.VISIBLE);
            }
            Button btCampo1 = (Button) findViewById(R.id.btCampo1);
            if (null != btCampo1) btCampo1.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Opens a list of the distinct Campo1 values already stored, or a text dialog
                    // in online mode; see MostrarLCampo1.
                    MostrarLCampo1(rqCode_LCampo1);
                }
            });
            ImageButton btDelCampo1 = (ImageButton) findViewById(R.id.btDelCampo1);
            if (null != btDelCampo1) btDelCampo1.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Text fields clear to the empty string, which ComprobarCampo1 treats as
                        // no value and replaces with the field's configured alias.
                        _filtServ.Campo1 = "";
                        setButtonBackgroundColorNotReadyCampo1();
                        ComprobarCampo1();
                    }
                }
            });

            //campo 2
            LinearLayout lyCampo2 = (LinearLayout) findViewById(R.id.lyCampo2);
            if (null != lyCampo2) {
                lyCampo2.setVisibility(View.GONE);
                // List.contains compares with equals, so the name must match exactly, case
                // included; "Campo2" would not show this row.
                if (otrosDatos.contains(("campo2"))) lyCampo2.setVisibility(View.VISIBLE);
            }
            Button btCampo2 = (Button) findViewById(R.id.btCampo2);
            if (null != btCampo2) btCampo2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The handler passes its own request code, so the result returns to the Campo2
                    // branch of onActivityResult.
                    MostrarLCampo2(rqCode_LCampo2);
                }
            });
            ImageButton btDelCampo2 = (ImageButton) findViewById(R.id.btDelCampo2);
            if (null != btDelCampo2) btDelCampo2.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo2 = "";
                        setButtonBackgroundColorNotReadyCampo2();
                        ComprobarCampo2();
                    }
                }
            });

            //campo 3
            LinearLayout lyCampo3 = (LinearLayout) findViewById(R.id.lyCampo3);
            if (null != lyCampo3) {
                lyCampo3.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo3".
                if (otrosDatos.contains(("campo3"))) lyCampo3.setVisibility(View.VISIBLE);
            }
            Button btCampo3 = (Button) findViewById(R.id.btCampo3);
            if (null != btCampo3) btCampo3.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo3(rqCode_LCampo3);
                }
            });
            ImageButton btDelCampo3 = (ImageButton) findViewById(R.id.btDelCampo3);
            if (null != btDelCampo3) btDelCampo3.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo3 = "";
                        setButtonBackgroundColorNotReadyCampo3();
                        ComprobarCampo3();
                    }
                }
            });

            //campo 4
            LinearLayout lyCampo4 = (LinearLayout) findViewById(R.id.lyCampo4);
            if (null != lyCampo4) {
                lyCampo4.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo4".
                if (otrosDatos.contains(("campo4"))) lyCampo4.setVisibility(View.VISIBLE);
            }
            Button btCampo4 = (Button) findViewById(R.id.btCampo4);
            if (null != btCampo4) btCampo4.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo4(rqCode_LCampo4);
                }
            });
            ImageButton btDelCampo4 = (ImageButton) findViewById(R.id.btDelCampo4);
            if (null != btDelCampo4) btDelCampo4.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo4 = "";
                        setButtonBackgroundColorNotReadyCampo4();
                        ComprobarCampo4();
                    }
                }
            });

            //campo 5
            LinearLayout lyCampo5 = (LinearLayout) findViewById(R.id.lyCampo5);
            if (null != lyCampo5) {
                lyCampo5.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo5".
                if (otrosDatos.contains(("campo5"))) lyCampo5.setVisibility(View.VISIBLE);
            }
            Button btCampo5 = (Button) findViewById(R.id.btCampo5);
            if (null != btCampo5) btCampo5.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo5(rqCode_LCampo5);
                }
            });
            ImageButton btDelCampo5 = (ImageButton) findViewById(R.id.btDelCampo5);
            if (null != btDelCampo5) btDelCampo5.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo5 = "";
                        setButtonBackgroundColorNotReadyCampo5();
                        ComprobarCampo5();
                    }
                }
            });

            //campo 6
            LinearLayout lyCampo6 = (LinearLayout) findViewById(R.id.lyCampo6);
            if (null != lyCampo6) {
                lyCampo6.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo6".
                if (otrosDatos.contains(("campo6"))) lyCampo6.setVisibility(View.VISIBLE);
            }
            Button btCampo6 = (Button) findViewById(R.id.btCampo6);
            if (null != btCampo6) btCampo6.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo6(rqCode_LCampo6);
                }
            });
            ImageButton btDelCampo6 = (ImageButton) findViewById(R.id.btDelCampo6);
            if (null != btDelCampo6) btDelCampo6.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo6 = "";
                        setButtonBackgroundColorNotReadyCampo6();
                        ComprobarCampo6();
                    }
                }
            });

            //campo 7
            LinearLayout lyCampo7 = (LinearLayout) findViewById(R.id.lyCampo7);
            if (null != lyCampo7) {
                lyCampo7.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo7".
                if (otrosDatos.contains(("campo7"))) lyCampo7.setVisibility(View.VISIBLE);
            }
            Button btCampo7 = (Button) findViewById(R.id.btCampo7);
            if (null != btCampo7) btCampo7.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo7(rqCode_LCampo7);
                }
            });
            ImageButton btDelCampo7 = (ImageButton) findViewById(R.id.btDelCampo7);
            if (null != btDelCampo7) btDelCampo7.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo7 = "";
                        setButtonBackgroundColorNotReadyCampo7();
                        ComprobarCampo7();
                    }
                }
            });

            //campo 8
            LinearLayout lyCampo8 = (LinearLayout) findViewById(R.id.lyCampo8);
            if (null != lyCampo8) {
                lyCampo8.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo8".
                if (otrosDatos.contains(("campo8"))) lyCampo8.setVisibility(View.VISIBLE);
            }
            Button btCampo8 = (Button) findViewById(R.id.btCampo8);
            if (null != btCampo8) btCampo8.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo8(rqCode_LCampo8);
                }
            });
            ImageButton btDelCampo8 = (ImageButton) findViewById(R.id.btDelCampo8);
            if (null != btDelCampo8) btDelCampo8.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo8 = "";
                        setButtonBackgroundColorNotReadyCampo8();
                        ComprobarCampo8();
                    }
                }
            });

            //campo 9
            LinearLayout lyCampo9 = (LinearLayout) findViewById(R.id.lyCampo9);
            if (null != lyCampo9) {
                lyCampo9.setVisibility(View.GONE);
                // Same visibility rule, keyed on "campo9".
                if (otrosDatos.contains(("campo9"))) lyCampo9.setVisibility(View.VISIBLE);
            }
            Button btCampo9 = (Button) findViewById(R.id.btCampo9);
            if (null != btCampo9) btCampo9.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo9(rqCode_LCampo9);
                }
            });
            ImageButton btDelCampo9 = (ImageButton) findViewById(R.id.btDelCampo9);
            if (null != btDelCampo9) btDelCampo9.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo9 = "";
                        setButtonBackgroundColorNotReadyCampo9();
                        ComprobarCampo9();
                    }
                }
            });

            //campo 10
            LinearLayout lyCampo10 = (LinearLayout) findViewById(R.id.lyCampo10);
            if (null != lyCampo10) {
                lyCampo10.setVisibility(View.GONE);
                // "campo10" is a separate exact string, so a list holding only "campo1" does not
                // show this row.
                if (otrosDatos.contains(("campo10"))) lyCampo10.setVisibility(View.VISIBLE);
            }
            Button btCampo10 = (Button) findViewById(R.id.btCampo10);
            if (null != btCampo10) btCampo10.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    MostrarLCampo10(rqCode_LCampo10);
                }
            });
            ImageButton btDelCampo10 = (ImageButton) findViewById(R.id.btDelCampo10);
            if (null != btDelCampo10) btDelCampo10.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.Campo10 = "";
                        setButtonBackgroundColorNotReadyCampo10();
                        ComprobarCampo10();
                    }
                }
            });
            //=====================================================================

            //hora inicio
            Button btHoraIni = (Button) findViewById(R.id.btHoraIni);
            if (null != btHoraIni) btHoraIni.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Hour pickers are reachable only in online mode, because MostrarHoraInicio
                    // hides this button otherwise.
                    MostrarDialogo(HINI_DIALOG_ID);
                }
            });
            ImageButton btDelHoraIni = (ImageButton) findViewById(R.id.btDelHoraIni);
            if (null != btDelHoraIni) btDelHoraIni.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // Resetting to the FechaVacia sentinel makes MostrarHoraInicio show the
                        // bare label again; the accept handler still formats and returns the
                        // sentinel as HoraInicio.
                        _filtServ.HoraInicio = new FechaVacia().getDate();
                        MostrarHoraInicio();
                    }
                }
            });

            //hora fin
            Button btHoraFin = (Button) findViewById(R.id.btHoraFin);
            if (null != btHoraFin) btHoraFin.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // End-hour picker; mHorFinListener stores the result with today's date.
                    MostrarDialogo(HFIN_DIALOG_ID);
                }
            });
            ImageButton btDelHoraFin = (ImageButton) findViewById(R.id.btDelHoraFin);
            if (null != btDelHoraFin) btDelHoraFin.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        _filtServ.HoraFin = new FechaVacia().getDate();
                        MostrarHoraFin();
                    }
                }
            });

            //Grupo Empleados
            Button btGrupEmpld = (Button) findViewById(R.id.btGrupEmpld);
            if (null != btGrupEmpld) btGrupEmpld.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Employee-group list, returned under rqCode_LGpr.
                    MostrarLGruposEmpleados();
                }
            });
            ImageButton btDelGrupEmpld = (ImageButton) findViewById(R.id.btDelGrupEmpld);
            if (null != btDelGrupEmpld) btDelGrupEmpld.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    if (null != _filtServ) {
                        // The group clears to empty and is redrawn without any background color
                        // change, unlike the other list-backed fields.
                        _filtServ.GrupoEmpleados = "";
                        MostrarGrupoEmpleados();
                    }
                }
            });
            //=====================================================================

            //cancelar
            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (null != btCancelar) btCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel returns RESULT_CANCELED with no data, so the caller gets no filter
                    // values back.
                    setResult(Activity.RESULT_CANCELED);
                    // finishAndRemoveTask exists from API 21 (LOLLIPOP); older systems use finish
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    // System.gc only requests a collection; nothing after it depends on one
                    // running.
                    System.gc();
                }
            });

            //aceptar
            ImageButton btAceptar = (ImageButton) findViewById(R.id.btAceptar);
            if (null != btAceptar) btAceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Online mode needs a start date and an employee; a missing one shows a toast
                    // and returns, leaving the screen open with no result set. The -1 no-employee
                    // choice passes the employee check.
                    if (_asignEmplOnline) {
                        // Date.equals compares millisecond times, so the stored sentinel matches a
                        // freshly made FechaVacia date when both carry the same instant.
                        if (_filtServ.FechaIni.equals(new FechaVacia().getDate())) {
                            getApp().myToast(getResources().getString(R.string.msg_falta_fecha));
                            return;
                        }
                        if (_filtServ.CodigoEmpleado == 0) {
                            getApp().myToast(getResources().getString(R.string.msg_falta_empleado));
                            return;
                        }
                    }

                    // Dates travel as strings: day-only dd/MM/yyyy for the dates and dd/MM/yyyy
                    // HH:mm for the hours, the same patterns resolveIntent parses. Locale.FRANCE
                    // fixes the formatting locale instead of the device default.
                    SimpleDateFormat fecform = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    SimpleDateFormat fechaform = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);

                    // Keys mirror those resolveIntent reads, so the caller can pass these extras
                    // back unchanged to reopen the screen with the same filter. AsignEmpldOnline
                    // is not returned and has to be supplied again by the caller.
                    Intent in = new Intent();
                    in.putExtra("CodigoZona", _filtServ.CodigoZona);
                    in.putExtra("CodigoArea", _filtServ.CodigoArea);
                    in.putExtra("CodigoAmbito", _filtServ.CodigoAmbito);
                    in.putExtra("GrupoServicios", _filtServ.GrupoServicios);
                    in.putExtra("TipoSitio", _filtServ.TipoSitio);
                    in.putExtra("TipoServicio", _filtServ.TipoServicio);
                    // Only the day survives this format, so the time picked with the date is
                    // dropped; day 5 of month 3 formats as 05/03 followed by the four-digit year.
                    // The sentinel is formatted like any other date.
                    in.putExtra("FechaIni", fecform.format(_filtServ.FechaIni));
                    in.putExtra("FechaFin", fecform.format(_filtServ.FechaFin));
                    in.putExtra("Serie", _filtServ.Serie);
                    in.putExtra("Numero", _filtServ.Numero);
                    in.putExtra("CodigoEmpleado", _filtServ.CodigoEmpleado);
                    in.putExtra("CodigoSitio", _filtServ.CodigoSitio);
                    in.putExtra("SitiosRecorrido", _filtServ.SitiosRecorrido);
                    in.putExtra("RecorridoServicio", _filtServ.RecorridoServicio);
                    in.putExtra("Periodicidad", _filtServ.Periodicidad);
                    in.putExtra("CodigoSeguimiento", _filtServ.CodigoSeguimiento);
                    in.putExtra("Campo1", _filtServ.Campo1);
                    in.putExtra("Campo2", _filtServ.Campo2);
                    in.putExtra("Campo3", _filtServ.Campo3);
                    in.putExtra("Campo4", _filtServ.Campo4);
                    in.putExtra("Campo5", _filtServ.Campo5);
                    in.putExtra("Campo6", _filtServ.Campo6);
                    in.putExtra("Campo7", _filtServ.Campo7);
                    in.putExtra("Campo8", _filtServ.Campo8);
                    in.putExtra("Campo9", _filtServ.Campo9);
                    in.putExtra("Campo10", _filtServ.Campo10);
                    // Hours carry the date of the day they were picked; a pick of 9:05 appears as
                    // that date followed by 09:05, with seconds dropped.
                    in.putExtra("HoraInicio", fechaform.format(_filtServ.HoraInicio));
                    in.putExtra("HoraFin", fechaform.format(_filtServ.HoraFin));
                    in.putExtra("GrupoEmpleados", _filtServ.GrupoEmpleados);
                    // The result is set before finishing so the caller receives RESULT_OK with
                    // these extras.
                    setResult(Activity.RESULT_OK, in);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    System.gc();
                }
            });

        } catch (Exception e) {
            // Logs any setup failure; the null check stops the log call itself from throwing when
            // _app is null.
            if (_app != null) _app.Log().LogError("Error ActivityFiltroServicios.OnCreate.", e);
        }

    }

    /**
     * setIntent makes later getIntent calls return the new intent, and resolveIntent overlays its
     * extras onto the existing model. Only the model changes here: the buttons are redrawn by the
     * Comprobar and Mostrar methods, which this path does not call.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Loads the filter from extras. String fields and dates change only when their key is present,
     * while integer fields are always overwritten and default to 0 when absent. Example: an intent
     * carrying only CodigoZona resets TipoServicio, Numero, CodigoEmpleado and the other integers
     * to 0 but keeps any earlier Serie.
     */
    private void resolveIntent(Intent intent) {

        if (null == intent) return;

        try {

            Bundle extras = intent.getExtras();
            // Without extras nothing changes, so the model keeps its constructor defaults and
            // online mode stays off.
            if (null == extras) return;

            // The flag is only ever raised, so a later intent without the key keeps online mode
            // on.
            if (extras.getBoolean("AsignEmpldOnline",false)) _asignEmplOnline = true;

            if (_filtServ == null) _filtServ = new ObjFiltroServicios();

            // A present key, even one holding an empty string, replaces the model value; an absent
            // key leaves the previous value in place.
            if (extras.getString("CodigoZona") != null) _filtServ.CodigoZona = extras.getString("CodigoZona");
            if (extras.getString("CodigoArea") != null) _filtServ.CodigoArea = extras.getString("CodigoArea");
            if (extras.getString("CodigoAmbito") != null) _filtServ.CodigoAmbito = extras.getString("CodigoAmbito");
            if (extras.getString("GrupoServicios") != null) _filtServ.GrupoServicios = extras.getString("GrupoServicios");
            if (extras.getString("TipoSitio") != null) _filtServ.TipoSitio = extras.getString("TipoSitio");

            SimpleDateFormat fecform = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            // parse throws ParseException on text it cannot read as dd/MM/yyyy; the catch below
            // logs it, and every extra after the failing one is left unread, so a bad FechaIni
            // also skips TipoServicio, Serie and the rest.
            if (extras.getString("FechaIni") != null) _filtServ.FechaIni = fecform.parse(extras.getString("FechaIni"));
            if (extras.getString("FechaFin") != null) _filtServ.FechaFin = fecform.parse(extras.getString("FechaFin"));
            // Integers default to 0, the same empty value the Comprobar methods and delete buttons
            // use.
            _filtServ.TipoServicio = extras.getInt("TipoServicio", 0);
            _filtServ.CodigoEmpleado = extras.getInt("CodigoEmpleado", 0);
            if (extras.getString("Serie") != null) _filtServ.Serie = extras.getString("Serie");
            _filtServ.Numero = extras.getInt("Numero", 0);
            _filtServ.CodigoSitio = extras.getInt("CodigoSitio", 0);
            _filtServ.SitiosRecorrido = extras.getInt("SitiosRecorrido", 0);
            _filtServ.RecorridoServicio = extras.getInt("RecorridoServicio", 0);
            _filtServ.Periodicidad = extras.getInt("Periodicidad", 0);
            if (extras.getString("CodigoSeguimiento") != null) _filtServ.CodigoSeguimiento = extras.getString("CodigoSeguimiento");
            if (extras.getString("Campo1") != null) _filtServ.Campo1 = extras.getString("Campo1");
            if (extras.getString("Campo2") != null) _filtServ.Campo2 = extras.getString("Campo2");
            if (extras.getString("Campo3") != null) _filtServ.Campo3 = extras.getString("Campo3");
            if (extras.getString("Campo4") != null) _filtServ.Campo4 = extras.getString("Campo4");
            if (extras.getString("Campo5") != null) _filtServ.Campo5 = extras.getString("Campo5");
            if (extras.getString("Campo6") != null) _filtServ.Campo6 = extras.getString("Campo6");
            if (extras.getString("Campo7") != null) _filtServ.Campo7 = extras.getString("Campo7");
            if (extras.getString("Campo8") != null) _filtServ.Campo8 = extras.getString("Campo8");
            if (extras.getString("Campo9") != null) _filtServ.Campo9 = extras.getString("Campo9");
            if (extras.getString("Campo10") != null) _filtServ.Campo10 = extras.getString("Campo10");

            SimpleDateFormat fechaform = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
            // Hours need the full dd/MM/yyyy HH:mm text the accept handler writes; a time-only
            // string fails to parse and stops reading as above.
            if (extras.getString("HoraInicio") != null) _filtServ.HoraInicio = fechaform.parse(extras.getString("HoraInicio"));
            if (extras.getString("HoraFin") != null) _filtServ.HoraFin = fechaform.parse(extras.getString("HoraFin"));

            if (extras.getString("GrupoEmpleados") != null) _filtServ.GrupoEmpleados = extras.getString("GrupoEmpleados");

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.resolveIntent.",e,true);
        }

    }

    /**
     * Routes a pick-list result by request code to one filter field. Every branch needs RESULT_OK
     * and non-null data, so a cancelled list changes nothing; on success the field is set, the
     * button gets the selected color (blue2) and its text is redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Ensures the branches below always have a model to write to.
            if (_filtServ == null) _filtServ = new ObjFiltroServicios();
            if (requestCode == rqCode_LZon) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // String fields accept any non-null value, including an empty one.
                    if (data.getStringExtra("value") != null) {
                        _filtServ.CodigoZona = data.getStringExtra("value");
                        setButtonBackgroundColorReadyZona();
                        ComprobarZona();
                    }
                }
            } else if (requestCode == rqCode_LArea) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.CodigoArea = data.getStringExtra("value");
                        setButtonBackgroundColorReadyArea();
                        ComprobarArea();
                    }
                }
            } else if (requestCode == rqCode_LTipServ) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // Integer fields must pass isNumeric before Integer.parseInt; if parseInt
                    // still throws, the outer catch logs it and the field keeps its previous
                    // value.
                    if (data.getStringExtra("value") != null && getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.TipoServicio = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadyTipoServicio();
                        ComprobarTipoServicio();
                    }
                }
            } else if (requestCode == rqCode_LAmbt) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.CodigoAmbito = data.getStringExtra("value");
                        setButtonBackgroundColorReadyAmbito();
                        ComprobarAmbito();
                    }
                }
            } else if (requestCode == rqCode_LTipSit) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.TipoSitio = data.getStringExtra("value");
                        setButtonBackgroundColorReadyTipoSitio();
                        ComprobarTipoSitio();
                    }
                }
            } else if (requestCode == rqCode_LGprSrv) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.GrupoServicios = data.getStringExtra("value");
                        setButtonBackgroundColorReadyGprServ();
                        ComprobarGrupoServicios();
                    }
                }
            } else if (requestCode == rqCode_LEmpld) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The online list's no-employee row carries -1; when that comes back as
                    // numeric it is stored as -1, which ComprobarEmpleado labels and the accept
                    // check lets through.
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.CodigoEmpleado = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadyEmpleado();
                        ComprobarEmpleado();
                    }
                }
            } else if (requestCode == rqCode_LSerie) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Serie = data.getStringExtra("value");
                        setButtonBackgroundColorReadySerie();
                        ComprobarSerie();
                    }
                }
            } else if (requestCode == rqCode_LNumero) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.Numero = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadyNumero();
                        ComprobarNumero();
                    }
                }
            } else if (requestCode == rqCode_LSitio) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.CodigoSitio = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadySitio();
                        ComprobarSitio();
                    }
                }
            } else if (requestCode == rqCode_LSitRecord) {
                // The sites-of-route and service-route results come from the same list but land in
                // different fields; see MostrarLRecorridos.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.SitiosRecorrido = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadySitiosRecorrido();
                        ComprobarSitiosRecorrido();
                    }
                }
            } else if (requestCode == rqCode_LRecorrido) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.RecorridoServicio = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadyRecorrido();
                        ComprobarRecorridoServicio();
                    }
                }
            } else if (requestCode == rqCode_LPeriod) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (getApp().isNumeric(data.getStringExtra("value"))) {
                        _filtServ.Periodicidad = Integer.parseInt(data.getStringExtra("value"));
                        setButtonBackgroundColorReadyPeriodicidad();
                        ComprobarPeriodicidad();
                    }
                }
            } else if (requestCode == rqCode_LCodSeg) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.CodigoSeguimiento = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCodSeguimiento();
                        ComprobarCodigoSeguimiento();
                    }
                }
            } else if (requestCode == rqCode_LCampo1) {
                // The ten Campo branches differ only in field and helper names; each stores the
                // chosen distinct value as plain text.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo1 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo1();
                        ComprobarCampo1();
                    }
                }
            } else if (requestCode == rqCode_LCampo2) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo2 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo2();
                        ComprobarCampo2();
                    }
                }
            } else if (requestCode == rqCode_LCampo3) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo3 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo3();
                        ComprobarCampo3();
                    }
                }
            } else if (requestCode == rqCode_LCampo4) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo4 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo4();
                        ComprobarCampo4();
                    }
                }
            } else if (requestCode == rqCode_LCampo5) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo5 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo5();
                        ComprobarCampo5();
                    }
                }
            } else if (requestCode == rqCode_LCampo6) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo6 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo6();
                        ComprobarCampo6();
                    }
                }
            } else if (requestCode == rqCode_LCampo7) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo7 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo7();
                        ComprobarCampo7();
                    }
                }
            } else if (requestCode == rqCode_LCampo8) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo8 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo8();
                        ComprobarCampo8();
                    }
                }
            } else if (requestCode == rqCode_LCampo9) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo9 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo9();
                        ComprobarCampo9();
                    }
                }
            } else if (requestCode == rqCode_LCampo10) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.Campo10 = data.getStringExtra("value");
                        setButtonBackgroundColorReadyCampo10();
                        ComprobarCampo10();
                    }
                }
            } else if (requestCode == rqCode_LGpr) {
                // Employee-group results set no background color; only the text is redrawn.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    if (data.getStringExtra("value") != null) {
                        _filtServ.GrupoEmpleados = data.getStringExtra("value");
                        MostrarGrupoEmpleados();
                    }
                }
            }
        } catch (Exception e) {
            // One catch covers all branches, so a failure in one leaves the other fields
            // unchanged.
            getApp().Log().LogError("Error ActivityFiltroServicios.onActivityResult.", e);
        }
    }

    /**
     * Builds the zone query for ActivityLTabla: code and description, empty codes excluded,
     * restricted to the zones in cEmp_flt_Zonas when that is non-empty, sorted by code. valuefield
     * is 0 for every list here, and in each query the first column is the value the matching
     * onActivityResult branch stores.
     */
    public void MostrarLZonas() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM Zonas AS Z ";
            // Every query that appends a FiltroSql_StringArray fragment already has a WHERE clause
            // before it, so the fragment is joined onto an existing condition.
            psql = psql + " WHERE Z.Codigo <> '' ";
            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                // The restriction list is comma separated; split(",") turns "N,S" into two codes
                // for the fragment built against alias Z and column Codigo.
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "Z", "Codigo");
            }
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_zona));
            lin.putExtra("valuefield", 0);
            // cols_width holds one width per selected column, separated by semicolons: 1.4 for the
            // code, 3 for the description.
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LZon);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLZonas.", e);
        }
    }

    /**
     * Same shape as the zone list, using the area restriction and the Areas table under alias Z.
     */
    public void MostrarLAreas() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM Areas AS Z ";
            psql = psql + " WHERE Z.Codigo <> '' ";
            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "Z", "Codigo");
            }
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_area));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LArea);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLAreas.", e);
        }
    }

    /**
     * Scopes, site types and service groups are listed without any employee restriction.
     */
    public void MostrarLAmbitos() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM Ambitos ";
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_ambito));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LAmbt);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLAmbitos.", e);
        }
    }

    /**
     * The first column is the internal number, so the result parses to an int for TipoServicio;
     * the widths give it 0 and show code and description.
     */
    public void MostrarLTiposServicios() {
        try {
            String psql = " SELECT TS.CodigoInterno, TS.Codigo, TS.Descripcion ";
            psql = psql + " FROM TiposServicios AS TS ";
            if (!getApp().dbFunc().cEmp_flt_TiposServicios().equals("")) {
                // The restriction string goes verbatim into IN ( ), so it must already be valid
                // SQL list text; for example 3,7 yields WHERE TS.CodigoInterno IN ( 3,7 ).
                psql = psql + " WHERE TS.CodigoInterno IN ( " + getApp().dbFunc().cEmp_flt_TiposServicios() + " ) ";
            }
            psql = psql + " ORDER BY TS.Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_tipo_servicio));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "0;1.2;3");
            startActivityForResult(lin, rqCode_LTipServ);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLTiposServicios.", e);
        }
    }

    /**
     * Site types are returned by code string, not by internal number.
     */
    public void MostrarLTiposSitios() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM TiposSitios ";
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_tipo_sitio));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LTipSit);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLTiposSitios.", e);
        }
    }

    /**
     * Service groups are returned by code string and stored as GrupoServicios.
     */
    public void MostrarLGruposServicios() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM GruposServicios ";
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_grupo_servicios));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LGprSrv);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLGruposServicios.", e);
        }
    }

    /**
     * Lists employees by internal number, optional code, full name, group and zone, restricted by
     * area, zone and group lists when set. In online mode a first row with -1 and the no-employee
     * label is joined through UNION, which needs both SELECTs to return the same five columns.
     */
    public void MostrarLEmpleados() {
        try {
            String psql = "";
            if (_asignEmplOnline) {
                psql = psql + " SELECT -1 AS CodigoInterno, '' AS Codigo, " +
                        " '" + getResources().getString(R.string.lb_sin_empleado_asignado) + "' AS Empleado, " +
                        " '' AS CodigoGrupo, " +
                        " '' AS CodigoZona ";
                psql = psql + " UNION ";
            }
            // When the code is hidden by parameter, an empty Codigo keeps the column count the
            // UNION expects.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_CodEmpleado)) {
                psql = psql + " SELECT EP.CodigoInterno, EP.Codigo, ";
            } else {
                psql = psql + " SELECT EP.CodigoInterno, '' AS Codigo, ";
            }
            // || joins first name and surname with a space into one Empleado column.
            psql = psql + " ( EP.Nombre || ' ' || EP.Apellidos ) AS Empleado, ";
            psql = psql + " EP.CodigoGrupo, ";
            psql = psql + " EP.CodigoZona ";
            psql = psql + " FROM Empleados AS EP ";
            // Only positive internal numbers are listed as real employees, which keeps them apart
            // from the -1 row.
            psql = psql + " WHERE EP.CodigoInterno > 0 ";
            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) {
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "EP", "CodigoArea");
            }
            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) {
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "EP", "CodigoZona");
            }
            if (!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("")) {
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","), "EP", "CodigoGrupo");
            }
            // ORDER BY applies to the whole UNION; with hidden codes every Codigo is empty, so
            // rows sort by CodigoInterno and the -1 row comes first.
            psql = psql + " ORDER BY Codigo, CodigoInterno ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_empleado));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "0;0.6;1.6");
            startActivityForResult(lin, rqCode_LEmpld);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLEmpleados.", e);
        }
    }

    /**
     * Only series with TipoOperacion 1 are offered; the Serie code is the value stored.
     */
    public void MostrarLSeries() {
        try {
            String psql = " SELECT SR.Serie, SR.Descripcion ";
            psql = psql + " FROM Series AS SR ";
            psql = psql + " WHERE SR.TipoOperacion = 1 ";
            psql = psql + " ORDER BY SR.Serie ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_serie));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "0.8;1.8");
            startActivityForResult(lin, rqCode_LSerie);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLSeries.", e);
        }
    }

    /**
     * Builds the site query from configurable column and order text. Zone, area, site type, scope
     * and municipality are LEFT JOINed so sites lacking them still appear; the parent self-join is
     * added only when referenced.
     */
    private void MostrarLSitios() {
        try {

            // lCampos goes verbatim after SELECT and refers to tables by the aliases declared
            // below; its first column is what CodigoSitio receives.
            String lCampos = _app.dbFunc().LCampos_Sitios();
            String orderTxt = _app.dbFunc().LOrden_Sitios();

            String psql = " SELECT " + lCampos;

            psql = psql + " FROM Sitios ST ";
            psql = psql + " LEFT JOIN Zonas Z on Z.Codigo = ST.CodigoZona ";
            psql = psql + " LEFT JOIN Areas A on A.Codigo = ST.CodigoArea ";
            psql = psql + " LEFT JOIN TiposSitios T on T.Codigo = ST.CodigoTipo ";
            psql = psql + " LEFT JOIN Ambitos M on M.Codigo = ST.CodigoAmbito ";

            //municipios
            psql = psql + " LEFT JOIN Municipios MC on MC.CodigoInterno = ST.CodigoMunicipio ";

            // indexOf(...) > 0 ignores a match at position 0, so the STP join is added when
            // "Padre" or "STP." appears after the first character of the field list, or "STP."
            // after the first character of the order text.
            if (lCampos.indexOf("Padre") > 0 || lCampos.indexOf("STP.") > 0 || orderTxt.indexOf("STP.") > 0) {
                psql = psql + " LEFT JOIN Sitios AS STP ON STP.CodigoInterno = ST.RegistroPadre ";
            }

            // CodigoInterno <> 0 supplies the WHERE that the area and zone fragments extend.
            psql = psql + " WHERE ST.CodigoInterno <> 0 ";
            if (!getApp().dbFunc().cEmp_flt_Areas().equals("")) psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Areas().split(","), "ST", "CodigoArea");
            if (!getApp().dbFunc().cEmp_flt_Zonas().equals("")) psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_Zonas().split(","), "ST", "CodigoZona");

            // An empty configured order falls back to ST.Codigo.
            if (!orderTxt.equals(""))
                psql = psql + " ORDER BY " + orderTxt;
            else
                psql = psql + " ORDER BY ST.Codigo ";

            // The list title is the configured plural site name, or Sitios when that parameter is
            // empty.
            String _tstitulo = _app.dbFunc().ValorParametro(SqlKeys.Nombre_Sitio_Plural);
            if (_tstitulo.equals("")) _tstitulo = "Sitios";
            // Default widths cover eleven columns, the first at 0. A configured width list is
            // prefixed with 0, so "1;3" becomes "0;1;3"; with no configured list and
            // municipalities loaded, a twelfth 2.4 width is added.
            String _tswidth = "0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4";
            String _edtcols = getApp().dbFunc().ValorParametro(SqlKeys.Term_LSitios_Anchos).trim();
            if (!_edtcols.equals("")) _tswidth = "0;" + _edtcols;
            else if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarMunicipios)) _tswidth = "0;1.4;2.8;1.2;2.4;1.2;2.4;1.2;2.4;1.2;2.4;2.4";

            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", _tstitulo);
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", _tswidth);
            startActivityForResult(lin, rqCode_LSitio);

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLSitios.", e);
        }
    }

    /**
     * Every Comprobar method follows this shape: reset the button to its default label, then, if
     * the field holds a value, replace the text with what the database helper returns for it.
     * Resetting first is what lets a cleared field show its label again.
     */
    private void ComprobarZona() {
        try {
            Button btZona = (Button) findViewById(R.id.btZona);
            if (null == btZona) return;
            if (_filtServ == null) return;
            btZona.setText(getResources().getString(R.string.lb_zona));
            if (!_filtServ.CodigoZona.equals("")) {
                btZona.setText(getApp().dbFunc().texto_Zona(_filtServ.CodigoZona));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarZona.", e);
        }
    }

    /**
     * Same shape, with texto_Area for a non-empty area code.
     */
    private void ComprobarArea() {
        try {
            Button btArea = (Button) findViewById(R.id.btArea);
            if (null == btArea) return;
            if (_filtServ == null) return;
            btArea.setText(getResources().getString(R.string.lb_area));
            if (!_filtServ.CodigoArea.equals("")) {
                btArea.setText(getApp().dbFunc().texto_Area(_filtServ.CodigoArea));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarArea.", e);
        }
    }

    /**
     * TipoServicio counts as chosen only above 0, matching the 0 written by its delete button.
     */
    private void ComprobarTipoServicio() {
        try {
            Button btTipoServicio = (Button) findViewById(R.id.btTipoServicio);
            if (null == btTipoServicio) return;
            if (_filtServ == null) return;
            btTipoServicio.setText(getResources().getString(R.string.lb_tipo_servicio));
            if (_filtServ.TipoServicio > 0) {
                btTipoServicio.setText(getApp().dbFunc().texto_TipoServicio(_filtServ.TipoServicio));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarTipoServicio.", e);
        }
    }

    /**
     * Same shape, with texto_Ambito for a non-empty scope code.
     */
    private void ComprobarAmbito() {
        try {
            Button btAmbito = (Button) findViewById(R.id.btAmbito);
            if (null == btAmbito) return;
            if (_filtServ == null) return;
            btAmbito.setText(getResources().getString(R.string.lb_ambito));
            if (!_filtServ.CodigoAmbito.equals("")) {
                btAmbito.setText(getApp().dbFunc().texto_Ambito(_filtServ.CodigoAmbito));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarAmbito.", e);
        }
    }

    /**
     * Same shape, with texto_GrupoServicios for a non-empty group code.
     */
    private void ComprobarGrupoServicios() {
        try {
            Button btGrupoServicios = (Button) findViewById(R.id.btGrupoServicios);
            if (null == btGrupoServicios) return;
            if (_filtServ == null) return;
            btGrupoServicios.setText(getResources().getString(R.string.lb_grupo_servicios));
            if (!_filtServ.GrupoServicios.equals("")) {
                btGrupoServicios.setText(getApp().dbFunc().texto_GrupoServicios(_filtServ.GrupoServicios));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarGrupoServicios.", e);
        }
    }

    /**
     * Same shape, with texto_TipoSitio for a non-empty site-type code.
     */
    private void ComprobarTipoSitio() {
        try {
            Button btTipoSitio = (Button) findViewById(R.id.btTipoSitio);
            if (null == btTipoSitio) return;
            if (_filtServ == null) return;
            btTipoSitio.setText(getResources().getString(R.string.lb_tipo_sitio));
            if (!_filtServ.TipoSitio.equals("")) {
                btTipoSitio.setText(getApp().dbFunc().texto_TipoSitio(_filtServ.TipoSitio));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarTipoSitio.", e);
        }
    }

    /**
     * Ready and NotReady helpers only switch the button background between blue2, set after a list
     * selection, and blue3, set when the field is cleared; they never touch the model.
     */
    private void setButtonBackgroundColorReadyZona() {
        Button btZona = (Button) findViewById(R.id.btZona);
        if (btZona != null) {
            btZona.setBackgroundResource(R.color.blue2);
        }
    }

    /**
     * blue3 marks a field reset by its delete button.
     */
    private void setButtonBackgroundColorNotReadyZona() {
        Button btZona = (Button) findViewById(R.id.btZona);
        if (btZona != null) {
            btZona.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyArea() {
        Button btArea = (Button) findViewById(R.id.btArea);
        if (btArea != null) {
            btArea.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyArea() {
        Button btArea = (Button) findViewById(R.id.btArea);
        if (btArea != null) {
            btArea.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyTipoServicio() {
        Button btTipoServicio = (Button) findViewById(R.id.btTipoServicio);
        if (btTipoServicio != null) {
            btTipoServicio.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyTipoServicio() {
        Button btTipoServicio = (Button) findViewById(R.id.btTipoServicio);
        if (btTipoServicio != null) {
            btTipoServicio.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyAmbito() {
        Button btAmbito = (Button) findViewById(R.id.btAmbito);
        if (btAmbito != null) {
            btAmbito.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyAmbito() {
        Button btAmbito = (Button) findViewById(R.id.btAmbito);
        if (btAmbito != null) {
            btAmbito.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyTipoSitio() {
        Button btTipoSitio = (Button) findViewById(R.id.btTipoSitio);
        if (btTipoSitio != null) {
            btTipoSitio.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyTipoSitio() {
        Button btTipoSitio = (Button) findViewById(R.id.btTipoSitio);
        if (btTipoSitio != null) {
            btTipoSitio.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyGprServ() {
        Button btGrupoServicios = (Button) findViewById(R.id.btGrupoServicios);
        if (btGrupoServicios != null) {
            btGrupoServicios.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyGprServ() {
        Button btGrupoServicios = (Button) findViewById(R.id.btGrupoServicios);
        if (btGrupoServicios != null) {
            btGrupoServicios.setBackgroundResource(R.color.blue3);
        }
    }

    /**
     * Employee color helpers follow the same pair of colors as the other fields.
     */
    private void setButtonBackgroundColorReadyEmpleado() {
        Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
        if (btEmpleado != null) {
            btEmpleado.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyEmpleado() {
        Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
        if (btEmpleado != null) {
            btEmpleado.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadySerie() {
        Button btSerie = (Button) findViewById(R.id.btSerie);
        if (btSerie != null) {
            btSerie.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadySerie() {
        Button btSerie = (Button) findViewById(R.id.btSerie);
        if (btSerie != null) {
            btSerie.setBackgroundResource(R.color.blue3);
        }
    }

    /**
     * The number gets blue2 only through the list result path; onNumeroSet does not call this.
     */
    private void setButtonBackgroundColorReadyNumero() {
        Button btNumero = (Button) findViewById(R.id.btNumero);
        if (btNumero != null) {
            btNumero.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyNumero() {
        Button btNumero = (Button) findViewById(R.id.btNumero);
        if (btNumero != null) {
            btNumero.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadySitio() {
        Button btSitio = (Button) findViewById(R.id.btSitio);
        if (btSitio != null) {
            btSitio.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadySitio() {
        Button btSitio = (Button) findViewById(R.id.btSitio);
        if (btSitio != null) {
            btSitio.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadySitiosRecorrido() {
        Button btSitiosRecorrido = (Button) findViewById(R.id.btSitiosRecorrido);
        if (btSitiosRecorrido != null) {
            btSitiosRecorrido.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadySitiosRecorrido() {
        Button btSitiosRecorrido = (Button) findViewById(R.id.btSitiosRecorrido);
        if (btSitiosRecorrido != null) {
            btSitiosRecorrido.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyRecorrido() {
        Button btRecorridoSvc = (Button) findViewById(R.id.btRecorridoSvc);
        if (btRecorridoSvc != null) {
            btRecorridoSvc.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyRecorrido() {
        Button btRecorridoSvc = (Button) findViewById(R.id.btRecorridoSvc);
        if (btRecorridoSvc != null) {
            btRecorridoSvc.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyPeriodicidad() {
        Button btPeriodicidad = (Button) findViewById(R.id.btPeriodicidad);
        if (btPeriodicidad != null) {
            btPeriodicidad.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyPeriodicidad() {
        Button btPeriodicidad = (Button) findViewById(R.id.btPeriodicidad);
        if (btPeriodicidad != null) {
            btPeriodicidad.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorReadyCodSeguimiento() {
        Button btCodSeguimiento = (Button) findViewById(R.id.btCodSeguimiento);
        if (btCodSeguimiento != null) {
            btCodSeguimiento.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorNotReadyCodSeguimiento() {
        Button btCodSeguimiento = (Button) findViewById(R.id.btCodSeguimiento);
        if (btCodSeguimiento != null) {
            btCodSeguimiento.setBackgroundResource(R.color.blue3);
        }
    }

    /**
     * The Campo helpers use the same two colors as the fixed fields; the text dialogs of online
     * mode call neither.
     */
    private void setButtonBackgroundColorReadyCampo1() {
        Button btCampo1 = (Button) findViewById(R.id.btCampo1);
        if (btCampo1 != null) {
            btCampo1.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo2() {
        Button btCampo2 = (Button) findViewById(R.id.btCampo2);
        if (btCampo2 != null) {
            btCampo2.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo3() {
        Button btCampo3 = (Button) findViewById(R.id.btCampo3);
        if (btCampo3 != null) {
            btCampo3.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo4() {
        Button btCampo4 = (Button) findViewById(R.id.btCampo4);
        if (btCampo4 != null) {
            btCampo4.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo5() {
        Button btCampo5 = (Button) findViewById(R.id.btCampo5);
        if (btCampo5 != null) {
            btCampo5.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo6() {
        Button btCampo6 = (Button) findViewById(R.id.btCampo6);
        if (btCampo6 != null) {
            btCampo6.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo7() {
        Button btCampo7 = (Button) findViewById(R.id.btCampo7);
        if (btCampo7 != null) {
            btCampo7.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo8() {
        Button btCampo8 = (Button) findViewById(R.id.btCampo8);
        if (btCampo8 != null) {
            btCampo8.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo9() {
        Button btCampo9 = (Button) findViewById(R.id.btCampo9);
        if (btCampo9 != null) {
            btCampo9.setBackgroundResource(R.color.blue2);
        }
    }

    private void setButtonBackgroundColorReadyCampo10() {
        Button btCampo10 = (Button) findViewById(R.id.btCampo10);
        if (btCampo10 != null) {
            btCampo10.setBackgroundResource(R.color.blue2);
        }
    }

    /**
     * Called by the Campo1 delete button before ComprobarCampo1 redraws the alias.
     */
    private void setButtonBackgroundColorNotReadyCampo1() {
        Button btCampo1 = (Button) findViewById(R.id.btCampo1);
        if (btCampo1 != null) {
            btCampo1.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo2() {
        Button btCampo2 = (Button) findViewById(R.id.btCampo2);
        if (btCampo2 != null) {
            btCampo2.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo3() {
        Button btCampo3 = (Button) findViewById(R.id.btCampo3);
        if (btCampo3 != null) {
            btCampo3.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo4() {
        Button btCampo4 = (Button) findViewById(R.id.btCampo4);
        if (btCampo4 != null) {
            btCampo4.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo5() {
        Button btCampo5 = (Button) findViewById(R.id.btCampo5);
        if (btCampo5 != null) {
            btCampo5.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo6() {
        Button btCampo6 = (Button) findViewById(R.id.btCampo6);
        if (btCampo6 != null) {
            btCampo6.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo7() {
        Button btCampo7 = (Button) findViewById(R.id.btCampo7);
        if (btCampo7 != null) {
            btCampo7.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo8() {
        Button btCampo8 = (Button) findViewById(R.id.btCampo8);
        if (btCampo8 != null) {
            btCampo8.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo9() {
        Button btCampo9 = (Button) findViewById(R.id.btCampo9);
        if (btCampo9 != null) {
            btCampo9.setBackgroundResource(R.color.blue3);
        }
    }

    private void setButtonBackgroundColorNotReadyCampo10() {
        Button btCampo10 = (Button) findViewById(R.id.btCampo10);
        if (btCampo10 != null) {
            btCampo10.setBackgroundResource(R.color.blue3);
        }
    }

    /**
     * Framework callback used by Activity.showDialog; it builds the same dialogs MostrarDialogo
     * shows directly, from the current model, and returns null for an unknown id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        int year;
        int month;
        int day;
        int hour;
        int minutes;

        Calendar c = Calendar.getInstance();

        // Ensures the pickers below can read stored dates even when the model was never filled.
        if (_filtServ == null) _filtServ = new ObjFiltroServicios();

        switch (id) {

            case FECINI_DIALOG_ID:
                Date _fecini = _filtServ.FechaIni;
                // An empty start date opens the picker on today rather than on the sentinel's
                // date.
                if (_fecini.equals(new FechaVacia().getDate())) _fecini = new Date();
                c.setTime(_fecini);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, mFecIniListener, year, month, day);

            case FECFIN_DIALOG_ID:
                Date _fecfin = _filtServ.FechaFin;
                if (_fecfin.equals(new FechaVacia().getDate())) _fecfin = new Date();
                c.setTime(_fecfin);
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
                return new DatePickerDialog(this, mFecFinListener, year, month, day);

            case HINI_DIALOG_ID:
                // Hours are not substituted: an empty HoraInicio opens the picker at the
                // sentinel's hour and minute.
                c.setTime(_filtServ.HoraInicio);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minutes = c.get(Calendar.MINUTE);
                // The final true asks TimePickerDialog for the 24-hour view.
                return new TimePickerDialog(this, mHorIniListener, hour, minutes, true);

            case HFIN_DIALOG_ID:
                c.setTime(_filtServ.HoraFin);
                hour = c.get(Calendar.HOUR_OF_DAY);
                minutes = c.get(Calendar.MINUTE);
                return new TimePickerDialog(this, mHorFinListener, hour, minutes, true);

            case NUMERO_DIALOG_ID:
                AlertDialog.Builder d = new AlertDialog.Builder(this);
                d.setTitle(getResources().getString(R.string.lb_numero));
                final EditText input = new EditText(this);
                // TYPE_CLASS_NUMBER limits the entry to digits.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                d.setView(input);
                d.setPositiveButton(getResources().getString(R.string.bt_aceptar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String st = input.getText().toString();
                        try {
                            // An empty entry or one beyond int range throws NumberFormatException
                            // and is stored as 0, which clears the number filter; "00042" becomes
                            // 42.
                            int _num = Integer.parseInt(st);
                            onNumeroSet(_num);
                        } catch (Exception e) {
                            onNumeroSet(0);
                        }
                    }
                });
                input.requestFocus();
                Dialog di = d.create();
                // SOFT_INPUT_STATE_VISIBLE brings the keyboard up with the dialog so digits can be
                // typed at once.
                di.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                return di;
            default:
                return null;

        }

    }

    /**
     * Shows the picker for a dialog id immediately, built from the current model so it opens on
     * the stored value; ids outside the five cases do nothing.
     */
    private void MostrarDialogo(int id) {
        try {

            if (_filtServ == null) _filtServ = new ObjFiltroServicios();

            int year = 0;
            int month = 0;
            int day = 0;
            int hour = 0;
            int minutes = 0;
            Calendar c = Calendar.getInstance();
            switch (id) {
                case FECINI_DIALOG_ID:
                    Date _fecini = _filtServ.FechaIni;
                    if (_fecini.equals(new FechaVacia().getDate())) _fecini = new Date();
                    c.setTime(_fecini);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(this, mFecIniListener, year, month, day).show();
                    break;
                case FECFIN_DIALOG_ID:
                    Date _fecfin = _filtServ.FechaFin;
                    if (_fecfin.equals(new FechaVacia().getDate())) _fecfin = new Date();
                    c.setTime(_fecfin);
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                    new DatePickerDialog(this, mFecFinListener, year, month, day).show();
                    break;
                case HINI_DIALOG_ID:
                    // As in onCreateDialog, the time picker starts from HoraInicio as stored, with
                    // no substitution for the sentinel.
                    c.setTime(_filtServ.HoraInicio);
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minutes = c.get(Calendar.MINUTE);
                    new TimePickerDialog(this, mHorIniListener, hour, minutes, true).show();
                    break;
                case HFIN_DIALOG_ID:
                    c.setTime(_filtServ.HoraFin);
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minutes = c.get(Calendar.MINUTE);
                    new TimePickerDialog(this, mHorFinListener, hour, minutes, true).show();
                    break;
                case NUMERO_DIALOG_ID:
                    AlertDialog.Builder d = new AlertDialog.Builder(this);
                    d.setTitle(getResources().getString(R.string.lb_numero));
                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                    input.setRawInputType(Configuration.KEYBOARD_12KEY);
                    d.setView(input);
                    d.setPositiveButton(getResources().getString(R.string.bt_aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String st = input.getText().toString();
                            try {
                                int _num = Integer.parseInt(st);
                                onNumeroSet(_num);
                            } catch (Exception e) {
                                onNumeroSet(0);
                            }
                        }
                    });
                    input.requestFocus();
                    Dialog di = d.create();
                    di.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    // Each call builds and shows a new dialog, so nothing here is reused between
                    // clicks.
                    di.show();
                    break;
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioModActivity.MostrarDialogo.", e);
        }
    }

    /**
     * Stores the typed number and redraws; 0 or a negative value shows the default label because
     * ComprobarNumero displays only values above 0.
     */
    public void onNumeroSet(int numero) {
        if (_filtServ != null) _filtServ.Numero = numero;
        ComprobarNumero();
    }

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mFecIniListener = new DatePickerDialog.OnDateSetListener() {
        // Calendar.set(year, month, day) changes only those fields, so FechaIni keeps the hour,
        // minute and seconds of the moment of picking; the returned text later keeps only the
        // date. The month is zero-based in both DatePicker and Calendar, so it passes through
        // unchanged.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            if (null != _filtServ) _filtServ.FechaIni = c.getTime();
            MostrarFechaIni();
        }
    };

    // the callback received when the user "sets" the date in the dialog
    private DatePickerDialog.OnDateSetListener mFecFinListener = new DatePickerDialog.OnDateSetListener() {
        // Same as the start-date listener, writing FechaFin and redrawing the end-date button.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            if (null != _filtServ) _filtServ.FechaFin = c.getTime();
            MostrarFechaFin();
        }
    };

    /**
     * Combines today's date with the picked hour and minute; seconds and milliseconds stay those
     * of the current moment, and the HH:mm format used on accept drops them.
     */
    private TimePickerDialog.OnTimeSetListener mHorIniListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hour, int minute) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute);
            if (null != _filtServ) _filtServ.HoraInicio = c.getTime();
            MostrarHoraInicio();
        }
    };

    /**
     * Same construction, stored in HoraFin.
     */
    private TimePickerDialog.OnTimeSetListener mHorFinListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hour, int minute) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute);
            if (null != _filtServ) _filtServ.HoraFin = c.getTime();
            MostrarHoraFin();
        }
    };

    /**
     * Online mode labels the single date lb_fecha, since the end date is hidden then; otherwise
     * lb_fecha_inicio. A set date is appended after a colon as dd/MM/yyyy.
     */
    private void MostrarFechaIni() {
        try {

            if (_filtServ == null) return;
            Button btFechaIni = (Button) findViewById(R.id.btFechaIni);
            if (null == btFechaIni) return;

            if (_asignEmplOnline) {

                if (_filtServ.FechaIni.equals(new FechaVacia().getDate())) {
                    btFechaIni.setText(getResources().getString(R.string.lb_fecha));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    btFechaIni.setText(getResources().getString(R.string.lb_fecha) + ": " + sdf.format(_filtServ.FechaIni));
                }

            } else {

                if (_filtServ.FechaIni.equals(new FechaVacia().getDate())) {
                    btFechaIni.setText(getResources().getString(R.string.lb_fecha_inicio));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    btFechaIni.setText(getResources().getString(R.string.lb_fecha_inicio) + ": " + sdf.format(_filtServ.FechaIni));
                }

            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarFechaIni.", e);
        }
    }

    /**
     * In online mode the end-date row is hidden and the button text is left as it was; FechaFin is
     * still returned by the accept handler.
     */
    private void MostrarFechaFin() {
        try {

            if (_filtServ == null) return;
            Button btFechaFin = (Button) findViewById(R.id.btFechaFin);
            if (null == btFechaFin) return;

            if (_asignEmplOnline) {
                LinearLayout lnlyFecFin = (LinearLayout) findViewById(R.id.lnlyFecFin);
                if (null != lnlyFecFin) lnlyFecFin.setVisibility(View.GONE);
            } else {
                if (_filtServ.FechaFin.equals(new FechaVacia().getDate())) {
                    btFechaFin.setText(getResources().getString(R.string.lb_fecha_fin));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                    btFechaFin.setText(getResources().getString(R.string.lb_fecha_fin) + ": " + sdf.format(_filtServ.FechaFin));
                }
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarFechaFin.", e);
        }
    }

    /**
     * Three states: above 0 shows the text from texto_Empleado, -1 shows the no-employee label,
     * and 0 or any other value keeps the plain label.
     */
    private void ComprobarEmpleado() {
        try {
            Button btEmpleado = (Button) findViewById(R.id.btEmpleado);
            if (null == btEmpleado) return;
            if (_filtServ == null) return;
            btEmpleado.setText(getResources().getString(R.string.lb_empleado));
            if (_filtServ.CodigoEmpleado > 0) {
                btEmpleado.setText(getApp().dbFunc().texto_Empleado(_filtServ.CodigoEmpleado));
            } else if (_filtServ.CodigoEmpleado == -1) {
                btEmpleado.setText(getResources().getString(R.string.lb_sin_empleado_asignado));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarEmpleado.", e);
        }
    }

    /**
     * A non-empty series code shows the text texto_SerieServicio returns for it.
     */
    private void ComprobarSerie() {
        try {
            Button btSerie = (Button) findViewById(R.id.btSerie);
            if (null == btSerie) return;
            if (_filtServ == null) return;
            btSerie.setText(getResources().getString(R.string.lb_serie));
            if (!_filtServ.Serie.equals("")) {
                btSerie.setText(getApp().dbFunc().texto_SerieServicio(_filtServ.Serie));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarSerie.", e);
        }
    }

    /**
     * The number is shown as plain digits with no lookup; for example 42 shows "42".
     */
    private void ComprobarNumero() {
        try {
            Button btNumero = (Button) findViewById(R.id.btNumero);
            if (null == btNumero) return;
            if (_filtServ == null) return;
            btNumero.setText(getResources().getString(R.string.lb_numero));
            if (_filtServ.Numero > 0) {
                btNumero.setText("" + _filtServ.Numero);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarNumero.", e);
        }
    }

    /**
     * The default label is the configured singular site name, or lb_sitio when that parameter is
     * empty.
     */
    private void ComprobarSitio() {
        try {
            Button btSitio = (Button) findViewById(R.id.btSitio);
            if (null == btSitio) return;
            if (_filtServ == null) return;

            String _snsitio = _app.dbFunc().ValorParametro(SqlKeys.Nombre_Sitio);
            btSitio.setText(_snsitio.equals("") ? getResources().getString(R.string.lb_sitio) : _snsitio);
            if (_filtServ.CodigoSitio > 0) {
                btSitio.setText(getApp().dbFunc().texto_Sitio(_filtServ.CodigoSitio));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarSitio.", e);
        }
    }

    /**
     * The default label joins the configured plural site name, or lb_sitios when empty, with the
     * route label; an empty parameter gives lb_sitios, a space and lb_recorrido. A chosen route
     * replaces it with texto_Recorrido.
     */
    private void ComprobarSitiosRecorrido() {
        try {
            Button btSitiosRecorrido = (Button) findViewById(R.id.btSitiosRecorrido);
            if (null == btSitiosRecorrido) return;
            if (_filtServ == null) return;

            String _snsitios = _app.dbFunc().ValorParametro(SqlKeys.Nombre_Sitio_Plural);
            btSitiosRecorrido.setText(_snsitios.equals("") ? getResources().getString(R.string.lb_sitios) : _snsitios);
            btSitiosRecorrido.setText(btSitiosRecorrido.getText() + " " + getResources().getString(R.string.lb_recorrido));
            if (_filtServ.SitiosRecorrido > 0) {
                btSitiosRecorrido.setText(getApp().dbFunc().texto_Recorrido(_filtServ.SitiosRecorrido));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarSitiosRecorrido.", e);
        }
    }

    /**
     * Uses texto_Recorrido like the sites-of-route button, since both hold a route internal
     * number.
     */
    private void ComprobarRecorridoServicio() {
        try {
            Button btRecorridoSvc = (Button) findViewById(R.id.btRecorridoSvc);
            if (null == btRecorridoSvc) return;
            if (_filtServ == null) return;
            btRecorridoSvc.setText(getResources().getString(R.string.lb_recorrido_servicio));
            if (_filtServ.RecorridoServicio > 0) {
                btRecorridoSvc.setText(getApp().dbFunc().texto_Recorrido(_filtServ.RecorridoServicio));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarRecorridoServicio.", e);
        }
    }

    /**
     * Builds the route list with columns chosen by the Term_LRecorridos_Campos parameter when it
     * contains a semicolon after its first character; otherwise five fixed columns are used. A
     * placeholder row of zeros and empty strings always comes first through UNION ALL.
     */
    private void MostrarLRecorridos(int rqCode) {
        try {
            // A request code of 0 or below falls back to the sites-of-route code, so the result
            // then fills SitiosRecorrido.
            if (rqCode <= 0) rqCode = rqCode_LSitRecord;
            String cWidth = "0;0.7;3;1.2;1.2;0";
            String flds = getApp().dbFunc().ValorParametro(SqlKeys.Term_LRecorridos_Campos);
            String df0 = "", df = "", ordC = "", ordD = "";
            // Example: "Codigo;Descripcion" gives columns Id, Codigo, Descripcion, widths
            // "0;0.7;3;" and order Codigo, Descripcion, Id; a single name without a semicolon
            // keeps the defaults.
            if (!flds.equals("") && flds.indexOf(";") > 0) {
                cWidth = "0;";
                // Id is the first column in both SELECTs; in the placeholder it is 0, which the
                // route Comprobar methods treat as no selection.
                df0 = " 0 AS Id ";
                df = " CodigoInterno AS Id ";
                // Names are compared lowercased but not trimmed, so " Codigo" with a leading space
                // matches nothing and adds no column; unknown names are skipped the same way.
                for (String f : flds.split(";")) {
                    if (!f.trim().equals("")) {
                        if (f.toLowerCase(Locale.FRANCE).equals("codigointerno")) {
                            df0 = df0 + " , 0 AS CodigoInterno ";
                            df = df + " , CodigoInterno ";
                            cWidth = cWidth + "0.6;";
                        } else if (f.toLowerCase(Locale.FRANCE).equals("codigo")) {
                            df0 = df0 + " , '' AS Codigo ";
                            df = df + " , Codigo ";
                            ordC = "Codigo, ";
                            cWidth = cWidth + "0.7;";
                        } else if (f.toLowerCase(Locale.FRANCE).equals("descripcion")) {
                            df0 = df0 + " , '' AS Descripcion ";
                            df = df + " , Descripcion ";
                            ordD = "Descripcion, ";
                            cWidth = cWidth + "3;";
                        } else if (f.toLowerCase(Locale.FRANCE).equals("codigozona")) {
                            df0 = df0 + " , '' AS CodigoZona ";
                            df = df + " , CodigoZona ";
                            cWidth = cWidth + "1.2;";
                        } else if (f.toLowerCase(Locale.FRANCE).equals("codigoarea")) {
                            df0 = df0 + " , '' AS CodigoArea ";
                            df = df + " , CodigoArea ";
                            cWidth = cWidth + "1.2;";
                        }
                    }
                }
            }
            String psql = "";
            // df0 and df grow in step inside the loop, so both halves of the UNION ALL always have
            // the same column count.
            psql = psql + (df0.equals("") ? " SELECT 0 AS CodigoInterno, '' AS Codigo, '' AS Descripcion, '' AS CodigoZona, '' AS CodigoArea " : " SELECT " + df0);
            psql = psql + " UNION ALL ";
            psql = psql + (df.equals("") ? " SELECT CodigoInterno, Codigo, Descripcion, CodigoZona, CodigoArea " : " SELECT " + df);
            psql = psql + " FROM Recorridos AS P ";
            psql = psql + " WHERE CodigoInterno > 0 ";
            if (!getApp().dbFunc().cEmp_flt_Recorridos().equals("")) {
                // Route restrictions are internal numbers placed verbatim inside IN ( ).
                psql = psql + " AND P.CodigoInterno IN ( " + getApp().dbFunc().cEmp_flt_Recorridos() + " ) ";
            }
            // ORDER BY names output columns; Codigo and Descripcion are included only if they were
            // selected, while Id always is.
            psql = psql + (df.equals("") ? " ORDER BY Codigo, Descripcion " : " ORDER BY " + ordC + ordD + "Id ");
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_recorrido));
            lin.putExtra("tabla", "Recorridos");
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", cWidth);
            startActivityForResult(lin, rqCode);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLRecorridos.", e);
        }
    }

    /**
     * A periodicity counts as set only above 0, matching the rows MostrarLPeriodicidades lists.
     */
    private void ComprobarPeriodicidad() {
        try {
            Button btPeriodicidad = (Button) findViewById(R.id.btPeriodicidad);
            if (null == btPeriodicidad) return;
            if (_filtServ == null) return;
            btPeriodicidad.setText(getResources().getString(R.string.lb_periodicidad));
            if (_filtServ.Periodicidad > 0) {
                btPeriodicidad.setText(getApp().dbFunc().texto_Periodicidad(_filtServ.Periodicidad));
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarPeriodicidad.", e);
        }
    }

    /**
     * Shows the code itself after the label, with no database lookup, since in online mode the
     * value can be free text.
     */
    private void ComprobarCodigoSeguimiento() {
        try {
            Button btCodSeguimiento = (Button) findViewById(R.id.btCodSeguimiento);
            if (null == btCodSeguimiento) return;
            if (_filtServ == null) return;
            btCodSeguimiento.setText(getResources().getString(R.string.lb_codseguimiento));
            if (!_filtServ.CodigoSeguimiento.equals("")) {
                btCodSeguimiento.setText(getResources().getString(R.string.lb_codseguimiento) + ": " + _filtServ.CodigoSeguimiento);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCodigoSeguimiento.", e);
        }
    }

    /**
     * Campo buttons show the configured alias for their field as default and the raw chosen value
     * once set; no lookup is needed because the list or dialog supplies the value itself.
     */
    private void ComprobarCampo1() {
        try {
            Button btCampo1 = (Button) findViewById(R.id.btCampo1);
            if (null == btCampo1) return;
            if (_filtServ == null) return;
            btCampo1.setText(_app.dbFunc().CampoServicios_Alias(1));
            if (_filtServ.Campo1.length() > 0) {
                btCampo1.setText(_filtServ.Campo1);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo1.", e);
        }
    }

    /**
     * Same rule for field 2, with alias CampoServicios_Alias(2).
     */
    private void ComprobarCampo2() {
        try {
            Button btCampo2 = (Button) findViewById(R.id.btCampo2);
            if (null == btCampo2) return;
            if (_filtServ == null) return;
            btCampo2.setText(_app.dbFunc().CampoServicios_Alias(2));
            if (_filtServ.Campo2.length() > 0) {
                btCampo2.setText(_filtServ.Campo2);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo2.", e);
        }
    }

    /**
     * Same rule for field 3.
     */
    private void ComprobarCampo3() {
        try {
            Button btCampo3 = (Button) findViewById(R.id.btCampo3);
            if (null == btCampo3) return;
            if (_filtServ == null) return;
            btCampo3.setText(_app.dbFunc().CampoServicios_Alias(3));
            if (_filtServ.Campo3.length() > 0) {
                btCampo3.setText(_filtServ.Campo3);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo3.", e);
        }
    }

    /**
     * Same rule for field 4.
     */
    private void ComprobarCampo4() {
        try {
            Button btCampo4 = (Button) findViewById(R.id.btCampo4);
            if (null == btCampo4) return;
            if (_filtServ == null) return;
            btCampo4.setText(_app.dbFunc().CampoServicios_Alias(4));
            if (_filtServ.Campo4.length() > 0) {
                btCampo4.setText(_filtServ.Campo4);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo4.", e);
        }
    }

    /**
     * Same rule for field 5.
     */
    private void ComprobarCampo5() {
        try {
            Button btCampo5 = (Button) findViewById(R.id.btCampo5);
            if (null == btCampo5) return;
            if (_filtServ == null) return;
            btCampo5.setText(_app.dbFunc().CampoServicios_Alias(5));
            if (_filtServ.Campo5.length() > 0) {
                btCampo5.setText(_filtServ.Campo5);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo5.", e);
        }
    }

    /**
     * Same rule for field 6.
     */
    private void ComprobarCampo6() {
        try {
            Button btCampo6 = (Button) findViewById(R.id.btCampo6);
            if (null == btCampo6) return;
            if (_filtServ == null) return;
            btCampo6.setText(_app.dbFunc().CampoServicios_Alias(6));
            if (_filtServ.Campo6.length() > 0) {
                btCampo6.setText(_filtServ.Campo6);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo6.", e);
        }
    }

    /**
     * Same rule for field 7.
     */
    private void ComprobarCampo7() {
        try {
            Button btCampo7 = (Button) findViewById(R.id.btCampo7);
            if (null == btCampo7) return;
            if (_filtServ == null) return;
            btCampo7.setText(_app.dbFunc().CampoServicios_Alias(7));
            if (_filtServ.Campo7.length() > 0) {
                btCampo7.setText(_filtServ.Campo7);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo7.", e);
        }
    }

    /**
     * Same rule for field 8.
     */
    private void ComprobarCampo8() {
        try {
            Button btCampo8 = (Button) findViewById(R.id.btCampo8);
            if (null == btCampo8) return;
            if (_filtServ == null) return;
            btCampo8.setText(_app.dbFunc().CampoServicios_Alias(8));
            if (_filtServ.Campo8.length() > 0) {
                btCampo8.setText(_filtServ.Campo8);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo8.", e);
        }
    }

    /**
     * Same rule for field 9.
     */
    private void ComprobarCampo9() {
        try {
            Button btCampo9 = (Button) findViewById(R.id.btCampo9);
            if (null == btCampo9) return;
            if (_filtServ == null) return;
            btCampo9.setText(_app.dbFunc().CampoServicios_Alias(9));
            if (_filtServ.Campo9.length() > 0) {
                btCampo9.setText(_filtServ.Campo9);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo9.", e);
        }
    }

    /**
     * Same rule for field 10; a value of only spaces still counts as set because length is
     * checked, not trimmed content.
     */
    private void ComprobarCampo10() {
        try {
            Button btCampo10 = (Button) findViewById(R.id.btCampo10);
            if (null == btCampo10) return;
            if (_filtServ == null) return;
            btCampo10.setText(_app.dbFunc().CampoServicios_Alias(10));
            if (_filtServ.Campo10.length() > 0) {
                btCampo10.setText(_filtServ.Campo10);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.ComprobarCampo10.", e);
        }
    }

    /**
     * Lists periodicities with the internal number first, so the result parses to an int; rows
     * with CodigoInterno 0 or below are left out, matching ComprobarPeriodicidad, which treats
     * only values above 0 as set.
     */
    private void MostrarLPeriodicidades(int rqCode) {
        try {
            if (rqCode <= 0) rqCode = rqCode_LPeriod;
            String psql = " SELECT ST.CodigoInterno, ST.Codigo, ST.Descripcion ";
            psql = psql + " FROM Periodicidades ST ";
            psql = psql + " WHERE ST.CodigoInterno > 0 ";
            psql = psql + " ORDER BY ST.Codigo, ST.Descripcion ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_periodicidad));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "0;1.4;3.6");
            lin.putExtra("tabla", "Periodicidades");
            startActivityForResult(lin, rqCode);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLPeriodicidades.", e);
        }
    }

    /**
     * Online mode asks for free text; otherwise the user picks among tracking codes already
     * present in pending services.
     */
    private void MostrarLCodSeguimiento(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_CodigoSeguimiento();
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCodSeg;
                Intent lin = new Intent(this, ActivityLTabla.class);
                // DISTINCT offers each stored tracking code once, sorted.
                lin.putExtra("sql", " SELECT DISTINCT CodigoSeguimiento FROM Servicios_Pendientes ORDER BY CodigoSeguimiento ");
                lin.putExtra("titulo", getResources().getString(R.string.lb_codseguimiento));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(1));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCodSeguimiento.", e);
        }
    }

    /**
     * Outside online mode the choices are the distinct Campo1 values already stored in
     * Servicios_Pendientes, titled with the field's alias; in online mode any text can be typed
     * instead.
     */
    private void MostrarLCampo1(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(1);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo1;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo1 FROM Servicios_Pendientes ORDER BY Campo1 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(1));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(1));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo1.", e);
        }
    }

    private void MostrarLCampo2(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(2);
            } else {
                // A code of 0 or below falls back to rqCode_LCampo2; the shown caller always
                // passes that code.
                if (rqCode <= 0) rqCode = rqCode_LCampo2;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo2 FROM Servicios_Pendientes ORDER BY Campo2 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(2));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(2));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo2.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo3.
     */
    private void MostrarLCampo3(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(3);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo3;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo3 FROM Servicios_Pendientes ORDER BY Campo3 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(3));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(3));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo3.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo4.
     */
    private void MostrarLCampo4(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(4);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo4;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo4 FROM Servicios_Pendientes ORDER BY Campo4 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(4));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(4));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo4.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo5.
     */
    private void MostrarLCampo5(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(5);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo5;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo5 FROM Servicios_Pendientes ORDER BY Campo5 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(5));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(5));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo5.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo6.
     */
    private void MostrarLCampo6(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(6);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo6;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo6 FROM Servicios_Pendientes ORDER BY Campo6 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(6));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(6));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo6.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo7.
     */
    private void MostrarLCampo7(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(7);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo7;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo7 FROM Servicios_Pendientes ORDER BY Campo7 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(7));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(7));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo7.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo8.
     */
    private void MostrarLCampo8(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(8);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo8;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo8 FROM Servicios_Pendientes ORDER BY Campo8 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(8));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(8));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo8.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo9.
     */
    private void MostrarLCampo9(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(9);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo9;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo9 FROM Servicios_Pendientes ORDER BY Campo9 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(9));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(9));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo9.", e);
        }
    }

    /**
     * Same as MostrarLCampo1 for Campo10.
     */
    private void MostrarLCampo10(int rqCode) {
        try {
            if (_asignEmplOnline) {
                MostrarDialogo_NCampo(10);
            } else {
                if (rqCode <= 0) rqCode = rqCode_LCampo10;
                Intent lin = new Intent(this, ActivityLTabla.class);
                lin.putExtra("sql", " SELECT DISTINCT Campo10 FROM Servicios_Pendientes ORDER BY Campo10 ");
                lin.putExtra("titulo", _app.dbFunc().CampoServicios_Alias(10));
                lin.putExtra("valuefield", 0);
                lin.putExtra("cols_width", "3.6");
                lin.putExtra("tabla", _app.dbFunc().CampoServicios_Alias(10));
                startActivityForResult(lin, rqCode);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLCampo10.", e);
        }
    }

    /**
     * In online mode shows the hour row and labels the button, appending HH:mm when a time is set;
     * otherwise only the button is hidden, not its row.
     */
    private void MostrarHoraInicio() {
        try {

            if (null == _filtServ) return;
            Button btHoraIni = (Button) findViewById(R.id.btHoraIni);
            if (null == btHoraIni) return;

            if (_asignEmplOnline) {
                LinearLayout lnlyHoraIni = (LinearLayout) findViewById(R.id.lnlyHoraIni);
                if (null != lnlyHoraIni) lnlyHoraIni.setVisibility(View.VISIBLE);
                if (_filtServ.HoraInicio.equals(new FechaVacia().getDate())) {
                    btHoraIni.setText(getResources().getString(R.string.lb_hora_inicio));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                    btHoraIni.setText(getResources().getString(R.string.lb_hora_inicio) + ": " + sdf.format(_filtServ.HoraInicio));
                }
            } else {
                btHoraIni.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarHoraInicio.", e);
        }
    }

    /**
     * Same as MostrarHoraInicio for the end hour.
     */
    private void MostrarHoraFin() {
        try {

            if (null == _filtServ) return;
            Button btHoraFin = (Button) findViewById(R.id.btHoraFin);
            if (null == btHoraFin) return;

            if (_asignEmplOnline) {
                LinearLayout lnlyHoraFin = (LinearLayout) findViewById(R.id.lnlyHoraFin);
                if (null != lnlyHoraFin) lnlyHoraFin.setVisibility(View.VISIBLE);
                if (_filtServ.HoraFin.equals(new FechaVacia().getDate())) {
                    btHoraFin.setText(getResources().getString(R.string.lb_hora_fin));
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.FRANCE);
                    btHoraFin.setText(getResources().getString(R.string.lb_hora_fin) + ": " + sdf.format(_filtServ.HoraFin));
                }
            } else {
                btHoraFin.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarHoraFin.", e);
        }
    }

    /**
     * Online mode shows the group row and either the plain label or the text texto_GrupoEmpleados
     * returns; outside it only the button is hidden.
     */
    private void MostrarGrupoEmpleados() {
        try {

            if (null == _filtServ) return;
            Button btGrupEmpld = (Button) findViewById(R.id.btGrupEmpld);
            if (null == btGrupEmpld) return;

            if (_asignEmplOnline) {
                LinearLayout lnlyGrupEmpld = (LinearLayout) findViewById(R.id.lnlyGrupEmpld);
                if (null != lnlyGrupEmpld) lnlyGrupEmpld.setVisibility(View.VISIBLE);
                if (_filtServ.GrupoEmpleados.equals("")) {
                    btGrupEmpld.setText(getResources().getString(R.string.lb_grupo_empleados));
                } else {
                    btGrupEmpld.setText(getApp().dbFunc().texto_GrupoEmpleados(_filtServ.GrupoEmpleados));
                }
            } else {
                btGrupEmpld.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarGrupoEmpleados.", e);
        }
    }

    /**
     * Asks for free text for extra field ncampo, titled with the field number and showing its
     * alias; accept passes the text to Asignar_Valor_NCampo and cancel does nothing.
     */
    private void MostrarDialogo_NCampo(int ncampo) {
        // The range check lets 0 through; Asignar_Valor_NCampo then matches no branch and changes
        // nothing.
        if (ncampo < 0 || ncampo > 10) return;
        try {

            EditText input = new EditText(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.lb_campo) + " " + String.valueOf(ncampo));
            dialog.setMessage(_app.dbFunc().CampoServicios_Alias(ncampo));
            dialog.setView(input);

            // input is effectively final, so the lambda reads the text as it stands when the
            // button is pressed.
            dialog.setPositiveButton(getResources().getString(R.string.bt_aceptar), (dialog1, which) -> {
                String value1 = input.getText().toString();
                Asignar_Valor_NCampo(ncampo, value1);
            });
            dialog.setNegativeButton(getResources().getString(R.string.lb_cancelar), null);
            dialog.create().show();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarDialogo_NCampo.", e);
        }
    }

    /**
     * Stores typed text in the matching Campo and redraws that button without a background change;
     * an empty entry resets the button to its alias.
     */
    private void Asignar_Valor_NCampo(int ncampo, String value1) {
        if (ncampo < 0 || ncampo > 10 || value1 == null) return;
        try {

            if (_filtServ == null) _filtServ = new ObjFiltroServicios();
            if (ncampo == 1) {
                _filtServ.Campo1 = value1;
                ComprobarCampo1();
            } else if (ncampo == 2) {
                _filtServ.Campo2 = value1;
                ComprobarCampo2();
            } else if (ncampo == 3) {
                _filtServ.Campo3 = value1;
                ComprobarCampo3();
            } else if (ncampo == 4) {
                _filtServ.Campo4 = value1;
                ComprobarCampo4();
            } else if (ncampo == 5) {
                _filtServ.Campo5 = value1;
                ComprobarCampo5();
            } else if (ncampo == 6) {
                _filtServ.Campo6 = value1;
                ComprobarCampo6();
            } else if (ncampo == 7) {
                _filtServ.Campo7 = value1;
                ComprobarCampo7();
            } else if (ncampo == 8) {
                _filtServ.Campo8 = value1;
                ComprobarCampo8();
            } else if (ncampo == 9) {
                _filtServ.Campo9 = value1;
                ComprobarCampo9();
            } else if (ncampo == 10) {
                _filtServ.Campo10 = value1;
                ComprobarCampo10();
            }

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.Asignar_Valor_NCampo.", e);
        }
    }

    /**
     * Free-text entry for the tracking code, used only in online mode.
     */
    private void MostrarDialogo_CodigoSeguimiento() {
        try {

            EditText input = new EditText(this);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.lb_codseguimiento));
            dialog.setMessage(getResources().getString(R.string.lb_codseguimiento));
            dialog.setView(input);

            dialog.setPositiveButton(getResources().getString(R.string.bt_aceptar), (dialog1, which) -> {
                String value1 = input.getText().toString();
                Asignar_Valor_CodigoSeguimiento(value1);
            });
            dialog.setNegativeButton(getResources().getString(R.string.lb_cancelar), null);
            dialog.create().show();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarDialogo_CodigoSeguimiento.", e);
        }
    }

    /**
     * Any non-null text, including empty, replaces the code; empty makes the button show only its
     * label.
     */
    private void Asignar_Valor_CodigoSeguimiento(String value1) {
        if (value1 == null) return;
        try {

            if (_filtServ == null) _filtServ = new ObjFiltroServicios();
            _filtServ.CodigoSeguimiento = value1;
            ComprobarCodigoSeguimiento();

        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.Asignar_Valor_CodigoSeguimiento.", e);
        }
    }

    /**
     * Lists employee groups, restricted by cEmp_flt_GruposEmpleados when set, with the group code
     * as the value stored in GrupoEmpleados.
     */
    private void MostrarLGruposEmpleados() {
        try {
            String psql = " SELECT Codigo, Descripcion ";
            psql = psql + " FROM GruposEmpleados AS G ";
            psql = psql + " WHERE Codigo <> '' ";
            if (!getApp().dbFunc().cEmp_flt_GruposEmpleados().equals("")) {
                psql = psql + getApp().dbFunc().FiltroSql_StringArray(getApp().dbFunc().cEmp_flt_GruposEmpleados().split(","), "G", "Codigo");
            }
            psql = psql + " ORDER BY Codigo ";
            Intent lin = new Intent(this, ActivityLTabla.class);
            lin.putExtra("sql", psql);
            lin.putExtra("titulo", getResources().getString(R.string.lb_grupo_empleados));
            lin.putExtra("valuefield", 0);
            lin.putExtra("cols_width", "1.4;3");
            startActivityForResult(lin, rqCode_LGpr);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFiltroServicios.MostrarLGruposEmpleados.", e);
        }
    }

}
