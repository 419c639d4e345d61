package syrador.ad.cleantec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import java.util.ArrayList;

public class ActivityDetallePartesServicios extends BaseActivity {
    private boolean _tiempo_real = false;
    private boolean _confAcc = false;
    private boolean _InstanceState = false;
    private boolean _MostrarParteServicioAmpliado = false;
    private boolean _ParteServCompl = false;
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    private ArrayList<String> partesServiciosSeleccionados = null;
    private int _tipoServicioPartes = 0;
    private boolean _no_alta_serv = false;
    private boolean _crear_servc = true;
    private boolean _soporta_nfc = false;
    private boolean _disable_nfc = false;
    private boolean _bloqAccSinFichEmpl = false;
    private boolean _bloqSvcSinLoc = false;
    private boolean _Term_DentroRadioGPSParaConfirmar = false;
    private String _Term_DentroRadioGPSParaConfirmar_FiltroZonas = "";
    private boolean _Term_DentroRadioGPSParaIniciar = false;
    private String _Term_DentroRadioGPSParaIniciar_FiltroZonas = "";
    private boolean _Term_UnidadesSinDecimales = false;
    private String _Term_ExpresionRegular_CodSeg = "";
    private String _GrpSvc_NoCheck_UnidProds = "";
    private boolean _ocultFicheros;
    private boolean _guarFotSinConf;
    private boolean _ocultIncd;
    private boolean _ocultObserv;
    /**
     * 0 means no first tap is pending. Any other value is the elapsedRealtime of the last single
     * tap.
     */
    private long _lImgClick;
    private String _GrupoTiposServiciosReparaciones;

    /**
     * 0,0 stands for "no position known yet" and is replaced before the start check.
     */
    private double gpsUltimaPosicionLatitud;
    private double gpsUltimaPosicionLongitud;
    private boolean gpsUltimaPosicionEsGps;
    private int _freqSolicitudActualizarPosicionGps;

    private Handler mHandler;
    private BroadcastReceiver bcReceiverPosicActualizada;

    private Resources res = null;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // A non-null saved state is cleared and only recorded in _InstanceState.
            if (savedInstanceState != null)
            {
                savedInstanceState.clear();
                _InstanceState = true;
            }

            // requestWindowFeature has to run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_detalle_partesservicios);

            _tiempo_real = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal);
            _confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);
            _guarFotSinConf = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_GuardarFotosSinConfr);
            _GrupoTiposServiciosReparaciones = getApp().dbFunc().ValorParametro(SqlKeys.Term_GrupoTiposServiciosReparaciones);
            _ocultIncd = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarIncidencias);
            _MostrarParteServicioAmpliado = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarParteServicioAmpliado);
            _ocultIncd = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarIncidencias);
            _ocultObserv = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarObservaciones);
            _ocultFicheros = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarFicheros);
            _Term_DentroRadioGPSParaConfirmar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar);
            _Term_DentroRadioGPSParaConfirmar_FiltroZonas = getApp().dbFunc().ValorStringParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar_FiltroZonas);
            _Term_DentroRadioGPSParaIniciar = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DentroRadioGPSParaIniciar);
            _Term_DentroRadioGPSParaIniciar_FiltroZonas = getApp().dbFunc().ValorStringParametro(SqlKeys.Term_DentroRadioGPSParaIniciar_FiltroZonas);
            _freqSolicitudActualizarPosicionGps = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FreqSolicitudActualizarPosicionGps);
            _Term_UnidadesSinDecimales = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_UnidadesSinDecimales);
            _Term_ExpresionRegular_CodSeg = getApp().dbFunc().ValorStringParametro(SqlKeys.Term_ExpresionRegular_CodSeg);
            _GrpSvc_NoCheck_UnidProds = getApp().dbFunc().ValorStringParametro(SqlKeys.Term_GrpSvc_NoCheck_UnidProds);
            // A configured value of "-" means no service groups are excluded from the unit check.
            if ((_GrpSvc_NoCheck_UnidProds.trim().equals("-"))) _GrpSvc_NoCheck_UnidProds = "";

            boolean lContinuar=true;
            // Both the visits module and the pending-services module must be enabled. Otherwise
            // the screen closes at once and nothing else is set up.
            if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) || (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)))
            {
                lContinuar = false;
                QuitarLastActivity();
                setResult(Activity.RESULT_CANCELED);
                // finishAndRemoveTask exists from API 21, so older devices fall back to finish.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                {
                    finishAndRemoveTask();
                }
                else {
                    finish();
                }
                System.gc();
            }

            if (!lContinuar) return;

            if (partesServiciosSeleccionados == null) {
                partesServiciosSeleccionados = new ArrayList<String>();
            }

            boolean lCargarDatos = false;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                if (extras.containsKey("Completado")) _ParteServCompl = extras.getBoolean("Completado");
                if (extras.containsKey("IdParteServicio"))
                {
                    int _IdParteSvc=extras.getInt("IdParteServicio");

                    // Only positive ids load a record. Zero or a negative id closes the screen
                    // with RESULT_CANCELED.
                    if (_IdParteSvc > 0)
                    {
                        _objParteServicio = getApp().dtPartesServicios().getRegistroParteServicio(_IdParteSvc);
                        // Selected visits are keyed as "Serie/Numero", for example "A/125". The
                        // same format is split back at the pending-visit lookups below.
                        partesServiciosSeleccionados.add(_objParteServicio.Serie+"/"+String.valueOf(_objParteServicio.Numero));
                        lCargarDatos = true;
                    }
                    else
                    {
                        QuitarLastActivity();
                        setResult(Activity.RESULT_CANCELED);
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                        {
                            finishAndRemoveTask();
                        }
                        else {
                            finish();
                        }
                        System.gc();
                    }
                }
            }
            // The "IdPartes" list is read only when no single visit was loaded by id and the visit
            // is not completed. A missing extra becomes an empty list so the size checks below
            // never see null.
            if ((!lCargarDatos) && (!_ParteServCompl))
            {
                //lista de partes
                partesServiciosSeleccionados = getIntent().getStringArrayListExtra("IdPartes");
                if (partesServiciosSeleccionados == null) {
                    partesServiciosSeleccionados = new ArrayList<String>();
                }

                // Only a single selection loads a pending record. With several selections
                // _objParteServicio keeps its default instance, and the screen works in the
                // multi-visit read-only mode.
                if ((partesServiciosSeleccionados.size() == 1))
                {
                    String _Idpartes = partesServiciosSeleccionados.get(0);
                    if (_Idpartes.contains("/"))
                    {
                        // A key that splits into anything other than two parts is ignored, so a
                        // series containing "/" never loads a record. A non-numeric number makes
                        // parseInt throw, and the outer catch then ends the rest of the setup.
                        String aPartes[]= _Idpartes.split("/");

                        if ((aPartes.length == 2))
                        {
                            _objParteServicio = _app.dtPartesServicios().getRegistroParteServicioPendiente(aPartes[0], Integer.parseInt(aPartes[1]));
                        }

                    }

                }
            }

            _tipoServicioPartes = tipoServicioPartes();
            // Service creation is turned off only when both the visits module and the
            // other-services module are disabled.
            if ((!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)) && (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_OtrosServicios)))
            {
                _crear_servc = false;
            }
            else
            {
                _crear_servc = true;
            }

            // The NFC probe has its own try so that a failure leaves _soporta_nfc false without
            // ending onCreate.
            try
            {
                PackageManager pm = getApplicationContext().getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_NFC))
                {
                    _soporta_nfc = true;
                }
            }
            catch (Exception ex)
            {
                getApp().Log().LogError("Error MainActivity.SoporteNfc.", ex);
            }
            boolean _disnfc = false;
            _disnfc=getApp().dbFunc().ValorBooleanoParametro(SqlKeys.wsad_disable_nfc);
            if (_disnfc != _disable_nfc) _disable_nfc = _disnfc;

            _bloqAccSinFichEmpl = false;
            // Actions are blocked without an employee clock-in only when three things hold:
            // clock-in is on, an employee code is set or identification is required, and blocking
            // is enabled.
            if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmpleado))
                    && ((getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado)>0) || getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_FichajeEmplIdentificar))
                    && (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloquearAccSinFichajeEmpleado)))
                _bloqAccSinFichEmpl = true;

            _bloqSvcSinLoc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz);

            res = getResources();

            mTabHost = findViewById(R.id.tabhost);
            // setup() must run before tabs are added to a TabHost found through findViewById.
            mTabHost.setup();

            // Tab indices follow the order of these calls (0 Visitas through 7 Otros). The
            // visibility code and the tab-change listener use those indices, so reordering here
            // changes which tab they affect.
            NuevaPestana("tab_partesservicios", "Visitas", R.drawable.parteserv, R.color.blue2, R.id.tbvPartesServicios);
            NuevaPestana("tab_incidencias", "Incid.", R.drawable.incidenciasicon2, R.color.red3, R.id.tbvIncidencias);
            NuevaPestana("tab_materiales", "Materiales", R.drawable.completarservicioicon2, R.color.green, R.id.tbvMateriales);
            NuevaPestana("tab_reparaciones", "Reparaciones", R.drawable.reparacion, R.color.orange3, R.id.tbvReparaciones);
            NuevaPestana("tab_observaciones", "Observ.", R.drawable.audiomicro2, R.color.dark_grey, R.id.tbvObservaciones);
            NuevaPestana("tab_ficheros", "Adjuntos", R.drawable.iconoapp_fotos, R.color.orange, R.id.tbvFicheros);
            NuevaPestana("tab_fl_tipserv", "Ficheros", R.drawable.paper_clip5, R.color.light_yellow2, R.id.tbvFlTipServ);
            NuevaPestana("tab_otros", "Otros", R.drawable.settingsicon, R.color.purple_light, R.id.tbvOtros);

            // With several visits selected, the Materiales, Reparaciones and Otros tabs are hidden
            // because these apply to a single visit.
            if ((partesServiciosSeleccionados.size() > 1))
            {
                mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);
                mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);
                mTabHost.getTabWidget().getChildTabViewAt(7).setVisibility(View.GONE);
            }

            if ((_ocultIncd)) mTabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);
            if ((_ocultObserv)) mTabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.GONE);
            if ((_ocultFicheros)) mTabHost.getTabWidget().getChildTabViewAt(5).setVisibility(View.GONE);
            // Tab 7 is shown only in extended mode with exactly one visit. This overrides any
            // earlier visibility setting for that tab.
            if (((_MostrarParteServicioAmpliado) && (partesServiciosSeleccionados.size() == 1)))
                mTabHost.getTabWidget().getChildTabViewAt(7).setVisibility(View.VISIBLE);
            else
                mTabHost.getTabWidget().getChildTabViewAt(7).setVisibility(View.GONE);

            mTabHost.setCurrentTab(0);

            ImageButton btProduccion = (ImageButton) findViewById(R.id.btServicioCuestionario);
            if (btProduccion != null) {
                btProduccion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActividadServicioAbrirCuestionario();
                    }
                });
            }
            ImageButton btAltaIncidencia = (ImageButton) findViewById(R.id.btServicioAltaIncidencia);
            if (btAltaIncidencia != null) {
                btAltaIncidencia.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActividadServicioAbrirIncidencia();
                    }
                });
            }

            ImageButton btQrCodSegAdic = (ImageButton) findViewById(R.id.btQrCodSegAdic);
            if (btQrCodSegAdic != null) {
                btQrCodSegAdic.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Servicio_CodSegAdicional();
                    }
                });
            }


            ImageButton btFinalizar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btFinalizar != null) {
                btFinalizar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Completed visits are read-only, so every editing handler returns early
                        // when _ParteServCompl is set.
                        if (_ParteServCompl) return;
                        ComprobarMaterialesUnidadesCero();
                    }
                });
            }

            ImageButton btAltaServicio = (ImageButton) findViewById(R.id.btAltaServicio);
            if (btAltaServicio != null) {
                if ((_no_alta_serv) && (_soporta_nfc) && (!_disable_nfc))
                    btAltaServicio.setVisibility(View.GONE);
                else if ((!_crear_servc))
                    btAltaServicio.setVisibility(View.GONE);

                btAltaServicio.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Creating a service needs a known database version and a non-empty web
                        // service URL. Otherwise the tap does nothing.
                        if (getApp().DBVersion()>0 && !getApp().wsUrl().equals("")){
                            MostrarAltaServicio();
                        }
                    }
                });
                // Several selected visits always hide the create button, whatever was decided
                // above.
                if ((partesServiciosSeleccionados.size() > 1)) btAltaServicio.setVisibility(View.GONE);
            }

            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if (btGuardar != null) {
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        ConfirmarGuardarParteServicio();
                    }
                });
                if ((partesServiciosSeleccionados.size() > 1)) btGuardar.setVisibility(View.GONE);
            }

            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // For a completed visit, leaving returns RESULT_CANCELED. Otherwise it
                        // asks for confirmation when configured, or returns RESULT_OK directly.
                        if (_ParteServCompl)
                        {
                            QuitarLastActivity();
                            setResult(Activity.RESULT_CANCELED);
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                            {
                                finishAndRemoveTask();
                            }
                            else {
                                finish();
                            }
                            System.gc();
                        }
                        else
                        if (_confAcc) {
                            ConfirmarCancelar();
                        } else {
                            QuitarLastActivity();
                            setResult(Activity.RESULT_OK);

                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                            {
                                finishAndRemoveTask();
                            }
                            else {
                                finish();
                            }
                            System.gc();
                        }
                    }
                });
            }

            ImageButton btActualizarPosicionGps = (ImageButton) findViewById(R.id.btActualizarPosicionGps);
            if (btActualizarPosicionGps != null)
            {
                btActualizarPosicionGps.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // For a completed visit this button closes the screen like cancel, instead
                        // of requesting a new position.
                        if (_ParteServCompl)
                        {
                            QuitarLastActivity();
                            setResult(Activity.RESULT_CANCELED);
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
                            {
                                finishAndRemoveTask();
                            }
                            else {
                                finish();
                            }
                            System.gc();
                        }
                        else
                        {
                            getApp().ActualizarPosicionGps();
                            getApp().myToastShort("Recuperando posición GPS...");
                            _app.Log().LogDebug("ActivityDetallePartesServicios.btActualizarPosicionGps.onClick");
                        }
                    }
                });
            }

            //PARTES SERVICIOS
            CargarGridPartesServicios();
            //otros servicios
            CargarGridServicios();

            //INCIDENCIAS
            Button btnTipoInc = (Button) findViewById(R.id.BtTipoInc);
            if (btnTipoInc != null) {
                btnTipoInc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        MostrarDialogoTipoIncidencia();
                    }
                });
            }

            ImageButton _btIncNueva = (ImageButton) findViewById(R.id.btIncNueva);
            if (_btIncNueva != null) {
                _btIncNueva.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        NuevaIncidencia();
                    }
                });
            }
            ImageButton _btIncGuardar = (ImageButton) findViewById(R.id.btIncGuardar);
            _btIncGuardar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    GuardarIncidencia();
                }
            });

            ImageButton _btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
            if (_btIncFoto != null) {
                // The photo button is hidden unless incident photos are enabled. It also starts
                // disabled either way.
                if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncdServicioConFoto))
                    _btIncFoto.setVisibility(View.GONE);

                _btIncFoto.setEnabled(false);
                _btIncFoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        FotoIncidencia();
                    }
                });
            }

            ImageButton _btIncBorrar = (ImageButton) findViewById(R.id.btIncBorrar);
            _btIncBorrar.setEnabled(false);
            _btIncBorrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    BorrarIncidencia();
                }
            });

            Button btFechaPrevistaFinIncidencia = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
            btFechaPrevistaFinIncidencia.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    MostrarDialogo(3);
                }
            });

            // Extended mode hides the incident rating row. Normal mode hides the planned end date
            // row instead.
            if (_MostrarParteServicioAmpliado) {
                LinearLayout _prmImgInc = (LinearLayout) findViewById(R.id.lyCalifIncd);
                if (_prmImgInc != null) _prmImgInc.setVisibility(View.GONE);
            } else {
                LinearLayout _prmImg = (LinearLayout) findViewById(R.id.lyFechaPrevistaFinIncidencia);
                if (_prmImg != null) _prmImg.setVisibility(View.GONE);
            }

            Button btnTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
            if (btnTipoServicioInc != null) {
                btnTipoServicioInc.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        MostrarDialogoTipoServicioIncidencia();
                    }
                });
            }

            CargarGridIncidencias();

            // In extended mode a positive service type from the selected visits preselects the
            // incident service type.
            if ((_MostrarParteServicioAmpliado)) {
                if ((_tipoServicioPartes > 0))
                    TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);
            }

            //MATERIALES
            TextView txtMaterialUtilizadoDescripcion = (TextView) findViewById(R.id.txtMaterialUtilizadoDescripcion);
            if (txtMaterialUtilizadoDescripcion != null) {
                txtMaterialUtilizadoDescripcion.setEnabled(false);
            }

            EditText txtMaterialUtilizadoUnidades = (EditText) findViewById(R.id.txtMaterialUtilizadoUnidades);
            if (txtMaterialUtilizadoUnidades != null) {
                txtMaterialUtilizadoUnidades.setEnabled(false);
            }

            ImageButton btMaterialUtilizadoLotesNumerosSerie = (ImageButton) findViewById(R.id.btMaterialUtilizadoLotesNumerosSerie);
            if (btMaterialUtilizadoLotesNumerosSerie != null) {
                btMaterialUtilizadoLotesNumerosSerie.setVisibility(View.GONE);
                btMaterialUtilizadoLotesNumerosSerie.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarMaterialUtilizadoLotesNumerosSerie();
                    }
                });

            }

            ImageButton btGuardarMaterialUtilizado = (ImageButton) findViewById(R.id.btGuardarMaterialUtilizado);
            if (btGuardarMaterialUtilizado != null) {
                btGuardarMaterialUtilizado.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        GuardarMaterialUtilizado();
                    }
                });
            }

            CargarGridMaterialesUtilizados();

            TextView txtMaterialRetiradoDescripcion = (TextView) findViewById(R.id.txtMaterialRetiradoDescripcion);
            if (txtMaterialRetiradoDescripcion != null) {
                txtMaterialRetiradoDescripcion.setEnabled(false);
            }
            EditText txtMaterialRetiradoUnidades = (EditText) findViewById(R.id.txtMaterialRetiradoUnidades);
            if (txtMaterialRetiradoUnidades != null) {
                txtMaterialRetiradoUnidades.setEnabled(false);
            }
            ImageButton btMaterialRetiradoLotesNumerosSerie = (ImageButton) findViewById(R.id.btMaterialRetiradoLotesNumerosSerie);
            if (btMaterialRetiradoLotesNumerosSerie != null) {
                btMaterialRetiradoLotesNumerosSerie.setVisibility(View.GONE);
                btMaterialRetiradoLotesNumerosSerie.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarMaterialRetiradoLotesNumerosSerie();
                    }
                });

            }
            ImageButton btGuardarMaterialRetirado = (ImageButton) findViewById(R.id.btGuardarMaterialRetirado);
            if (btGuardarMaterialRetirado != null) {
                btGuardarMaterialRetirado.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        GuardarMaterialRetirado();
                    }
                });

            }

            CargarGridMaterialesRetirados();

            //REPARACIONES
            Button btnTipoReparacion = (Button) findViewById(R.id.BtTipoServicioReparacion);
            if (btnTipoReparacion != null) {
                btnTipoReparacion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        MostrarDialogoTipoServicioReparacion();
                    }
                });
            }
            Button btnCausaProblemaReparacion = (Button) findViewById(R.id.BtReparacionCausaProblema);
            if (btnCausaProblemaReparacion != null) {
                btnCausaProblemaReparacion.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        MostrarDialogoCausasProblemas();
                    }
                });
            }
            ImageButton _btReparacionNueva = (ImageButton) findViewById(R.id.btReparacionNueva);
            if (_btReparacionNueva != null) {
                _btReparacionNueva.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        NuevaReparacion();
                    }
                });
            }
            ImageButton _btReparacionGuardar = (ImageButton) findViewById(R.id.btReparacionGuardar);
            _btReparacionGuardar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    GuardarReparacion();
                }
            });
            ImageButton _btReparacionBorrar = (ImageButton) findViewById(R.id.btReparacionBorrar);
            _btReparacionBorrar.setEnabled(false);
            _btReparacionBorrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    BorrarReparacion();
                }
            });

            CargarGridReparaciones();

            TextView txtReparacionConsumoDescripcion = (TextView) findViewById(R.id.txtReparacionConsumoDescripcion);
            if (txtReparacionConsumoDescripcion != null) {
                txtReparacionConsumoDescripcion.setEnabled(false);
            }

            EditText txtReparacionConsumoUnidades = (EditText) findViewById(R.id.txtReparacionConsumoUnidades);
            if (txtReparacionConsumoUnidades != null) {
                txtReparacionConsumoUnidades.setEnabled(false);
            }

            ImageButton btGuardarReparacionConsumo = (ImageButton) findViewById(R.id.btGuardarReparacionConsumo);
            if (btGuardarReparacionConsumo != null) {
                btGuardarReparacionConsumo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        GuardarReparacionConsumo();
                    }
                });
            }

            //OBSERVACIONES
            EditText txtObservaciones = (EditText) findViewById(R.id.txtObserv);
            if (txtObservaciones != null) {
                txtObservaciones.setText(_objParteServicio.Observaciones);
            }
            TextView txtObservacionesAdicionales = (TextView) findViewById(R.id.txtObservacionesAdicionales);
            if (txtObservacionesAdicionales != null) {
                txtObservacionesAdicionales.setText(_objParteServicio.ObservacionesAdicionales);
            }

            //FICHEROS
            ImageButton btFlGuardar = (ImageButton) findViewById(R.id.btFlGuardar);
            btFlGuardar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    GuardarFichero();
                }
            });
            ImageButton btFlBorrar = (ImageButton) findViewById(R.id.btFlBorrar);
            btFlBorrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (_ParteServCompl) return;

                    BorrarFichero();
                }
            });


            ImageButton btCapturar = (ImageButton) findViewById(R.id.btCapturar);
            if (btCapturar != null) {
                btCapturar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (_ParteServCompl) return;

                        CapturarFoto();
                    }
                });
            }

            boolean _btSel = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFicheros);
            ImageButton btSelFichero = (ImageButton) findViewById(R.id.btSelFichero);
            if (btSelFichero != null) {
                if (!_btSel)
                    btSelFichero.setVisibility(View.GONE);
                else
                    btSelFichero.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (_ParteServCompl) return;

                            SeleccionarFichero();
                        }
                    });

            }

            boolean _btSelImg = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFicherosImagen);
            ImageButton btSelImg = (ImageButton) findViewById(R.id.btSelFicheroImg);
            if (btSelImg != null) {
                if (!_btSelImg)
                    btSelImg.setVisibility(View.GONE);
                else
                    btSelImg.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // The chosen image comes back through onActivityResult with request
                            // code 41002.
                            startActivityForResult(Intent.createChooser(intent, "Seleccionar Fichero"), 41002);
                        }
                    });

            }

            ImageButton btFirmar = (ImageButton) findViewById(R.id.btFirmar);
            if (btFirmar != null) {
                btFirmar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;

                        CapturarFirma();
                    }
                });
            }

            ImageButton btScan = (ImageButton) findViewById(R.id.btScan);
            if (btScan != null) {
                // The scan button is hidden unless one of the two scanner packages is installed.
                // Its listener is attached regardless.
                if ((!getApp().isAppInstalled("com.intsig.camscanner")) && (!getApp().isAppInstalled("com.intsig.camscannerhd")))
                    btScan.setVisibility(View.GONE);

                btScan.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ParteServCompl) return;
                        CapturarScanner();
                    }
                });
            }

            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId)
                {
                    // Tab 6 is "tab_fl_tipserv". Its file grids are reloaded every time it is
                    // selected, besides the initial load below.
                    if (mTabHost.getCurrentTab() == 6)
                    {
                        CargarGridFicheros_TipoServ();
                        CargarGridFicheros_Sitio();
                    }
                }
            });
            CargarGridFicheros_TipoServ();
            CargarGridFicheros_Sitio();

            Button btnContacto = (Button) findViewById(R.id.btContacto);
            if (btnContacto != null) {
                btnContacto.setVisibility(View.GONE);
                btnContacto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarLContactos();
                    }
                });
            }

            // The contacts button starts hidden and is shown only when modifying or loading site
            // contacts is enabled.
            if (btnContacto!=null)
                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitiosContactos) || _app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)) btnContacto.setVisibility(View.VISIBLE);


            Button btnPlanos = (Button) findViewById(R.id.btPlanos);
            if (btnPlanos != null) {
                btnPlanos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MostrarPlano();
                    }
                });
            }

            ImageView imgFl = (ImageView) findViewById(R.id.imgFl);
            if (imgFl != null) {
                imgFl.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // a second tap within 600 ms opens the file, a single tap rotates it
                        if (_lImgClick > 0 && (SystemClock.elapsedRealtime() - _lImgClick < 600))
                        {
                            _lImgClick = 0L;
                            AbrirFicheroFoto();
                        }
                        else
                        {
                            // elapsedRealtime is monotonic, so changes to the wall clock cannot
                            // turn one tap into a double tap.
                            _lImgClick = SystemClock.elapsedRealtime();
                            RotarFotoDiferido();
                        }
                    }
                });

                if (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                {
                    if (savedInstanceState != null)
                    {
                        try
                        {
                            Parcelable statusBd = savedInstanceState.getParcelable("firma");
                            imgFl.setImageBitmap((Bitmap) statusBd);
                        }
                        catch (Exception e)
                        {
                            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.OnCreate.savedInstanceState", e);
                        }
                    }
                }
            }
            RellenarFicheros(0, false);

            // A completed visit is only displayed. The position receiver, the periodic check and
            // the GPS start gate are never set up for it.
            if ((_ParteServCompl))
            {
                CargarDatosParteServicioSoloLectura();
                getApp().Log().LogDebug("ActivityDetallePartesServicios.onCreate. Nº Parte: "+_objParteServicio.Serie+"-"+String.valueOf(_objParteServicio.Numero)+ " Completado:"+String.valueOf(_ParteServCompl));

            }
            else
            {
                // With several visits the screen first loads them read-only, then restores any
                // persisted visit data.
                if (partesServiciosSeleccionados.size()>1) CargarDatosMultiplesPartesServicioSoloLectura();

                RecuperarParteServicioPersistente();

                if (getApp().dbFunc().ValorBooleanoParametro("wsad_actualizarsitios_abrirvisita")) DescargarSitios();

                // From Android 13 the export flag can be passed. RECEIVER_NOT_EXPORTED limits the
                // receiver to broadcasts from this app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"), RECEIVER_NOT_EXPORTED);
                else
                    registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"));

                // The handler is created on the main thread's looper, before the periodic check
                // starts.
                mHandler = new Handler();
                iniciarComprobacionPeriodica();

                // A missing location service is reported when either location is required for
                // services or starting requires being within GPS range.
                if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz) || (_Term_DentroRadioGPSParaIniciar)))
                {
                    if (!getApp().ServicioLocalizacionActivo()) DialogoSinLocalizacion();
                }

                boolean _aIniciarDentroGPS=true;
                if (_Term_DentroRadioGPSParaIniciar)
                {
                    // A 0,0 position is taken as "no position yet" and replaced by the
                    // application's current GPS reading before any distance is measured.
                    if (gpsUltimaPosicionLatitud == 0 && gpsUltimaPosicionLongitud == 0)
                    {
                        gpsUltimaPosicionLatitud = getApp().GpsLatitud();
                        gpsUltimaPosicionLongitud = getApp().GpsLongitud();
                    }
                    // Every selected visit is checked, not just the first, so one distant site is
                    // enough to block starting.
                    for(String _Idpartes:partesServiciosSeleccionados) {
                        if (_Idpartes.contains("/"))
                        {
                            String aPartes[] = _Idpartes.split("/");
                            if ((aPartes.length == 2))
                            {
                                ObjParteServicio objParteServicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(aPartes[0], Integer.parseInt(aPartes[1]));
                                // Pending lookups that return null or a number of zero or less are
                                // ignored rather than blocking the start.
                                if (objParteServicio == null || (objParteServicio.Numero <= 0)) continue;

                                // Only visits whose zone matches the configured filter have to be
                                // within GPS range to start.
                                boolean lCumpleZona = getApp().dbFunc().Codigo_CumpleFiltro(objParteServicio.CodigoZona, _Term_DentroRadioGPSParaIniciar_FiltroZonas);
                                if (!lCumpleZona) continue;

                                int _radgps = getApp().dbFunc().Sitio_RadioGPS(objParteServicio.CodigoSitio);

                                // A site radius of zero or less means the site has no proximity
                                // requirement, and the visit is not checked.
                                if (_radgps > 0)
                                {

                                    String _latln = getApp().dbFunc().Sitio_CoordenadasGps(objParteServicio.CodigoSitio);
                                    // Site coordinates come as a "lat,lon" string. Anything that
                                    // does not split into exactly two parts is skipped, and so is
                                    // a site whose latitude or longitude is 0.
                                    String _aslatL[] = _latln.split(",");
                                    if (_aslatL.length == 2)
                                    {
                                        if ((Double.parseDouble(_aslatL[0]) != 0) && (Double.parseDouble(_aslatL[1]) != 0))
                                        {
                                            // the location accuracy added as tolerance is capped at the site's radius
                                            float _radgpsapp = getApp().locAccuracy();
                                            // The accuracy tolerance never exceeds the site
                                            // radius, so the threshold is at most twice the
                                            // radius. With radius 100 and accuracy 30 the
                                            // threshold is 130 m. With accuracy 250 the tolerance
                                            // is cut to 100 and the threshold is 200 m.
                                            if (_radgpsapp > (float) _radgps) _radgpsapp = (float) _radgps;
                                            float[] disGPS = new float[1];

                                            Location.distanceBetween(Double.parseDouble(_aslatL[0]), Double.parseDouble(_aslatL[1]), gpsUltimaPosicionLatitud, gpsUltimaPosicionLongitud, disGPS);

                                            // The check is strict, so a distance exactly equal to
                                            // radius plus tolerance counts as outside. With a 100
                                            // m radius and 30 m accuracy, 129.9 m passes and 130 m
                                            // fails.
                                            boolean _dentrogps = (disGPS[0] < ((float) _radgps + _radgpsapp));

                                            if (!_dentrogps )
                                            {
                                                _aIniciarDentroGPS = false;

                                                // Which message is shown depends on the position. A
                                                // 0,0 position or one not from GPS gets the
                                                // imprecise-location message rather than a distance.
                                                if ((gpsUltimaPosicionLatitud == 0 && gpsUltimaPosicionLongitud == 0) || (!gpsUltimaPosicionEsGps))
                                                {
                                                    DialogoNoPuedeContinuar("Ubicación GPS imprecisa o GPS desactivado.\nPor favor comprueba que el GPS está activado, y que estás en un lugar con buena señal GPS");
                                                }
                                                else if(disGPS[0] < 1000){
                                                    DialogoNoPuedeContinuar("Hay que estar cerca del sitio.\nEstas a "+String.valueOf((long)disGPS[0])+" metros ["+String.valueOf(_radgps)+"]");
                                                } else {
                                                    DialogoNoPuedeContinuar("Hay que estar cerca del sitio.\nEstas a más de "+String.valueOf((long)(disGPS[0]/1000))+" Kilómetros ["+String.valueOf(_radgps)+"].");
                                                }

                                                // The first selected visit found outside its site's
                                                // radius stops the loop, so only one blocking dialog
                                                // is shown.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // CumpleGps logs whether every checked visit was within range. It stays true when
                // the GPS start check is off.
                getApp().Log().LogDebug("ActivityDetallePartesServicios.onCreate. Nº Parte: "+_objParteServicio.Serie+"-"+String.valueOf(_objParteServicio.Numero)+ " Completado:"+String.valueOf(_ParteServCompl)+" CumpleGps:"+String.valueOf(_aIniciarDentroGPS));

            }

        }
        catch ( Exception e ) {
            // Any exception during setup is only logged. Every step after the one that threw is
            // skipped, including listeners, grids and the receiver registration.
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.OnCreate.", e);
        }
    }

}
