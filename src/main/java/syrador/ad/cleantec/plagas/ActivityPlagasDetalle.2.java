package syrador.ad.cleantec.plagas;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import syrador.ad.cleantec.BaseActivity;
import syrador.ad.cleantec.MyAdapterTable;
import syrador.ad.cleantec.Objetos.ObjInfoActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.R;
import syrador.ad.cleantec.SqlKeys;
import syrador.ad.cleantec.ValorSeleccionadoListener;
import java.util.ArrayList;

/**
 * Detail screen for one or several service partes in the plagas module. It is built as tabs for
 * visit, activity, incidences, observations, attachments, others and per-service-type files. A
 * completed parte (_ParteServCompl) is shown but every editing handler returns early.
 */
public class ActivityPlagasDetalle extends BaseActivity {

    private boolean _confAcc = false;                     // TERM
    private boolean _MostrarParteServicioAmpliado = false;// TERM
    private boolean _InstanceState = false;

    // PLAGAS:
    private int _tiposervicio_alta_punto_control = 0;// TERM
    private int _tiposervicio_diagnostico_situacion = 0;// TERM
    private int _tiposervicio_gestion_punto_control = 0;// TERM
    private int _tiposervicio_certificado_punto_control = 0;// TERM
    private boolean _SoloLectura = false;// Parametro Recibido al Crear
    private boolean _ParteServCompl = false; // Parametro Recibido al Crear (Completado)
    private ObjParteServicio _objParteServicio = new ObjParteServicio();
    /**
     * Holds "Serie/Numero" keys, e.g. serie "A" and number 12 give "A/12". More than one entry
     * hides the save button.
     */
    private ArrayList<String> partesServiciosSeleccionados = null;
    private int _tipoServicioPartes = 0;

    private MyAdapterTable _adptActividad;
    private boolean _ocultIncd;// TERM
    private MyAdapterTable _adptIncd;
    private boolean _ocultObserv;// TERM
    /**
     * Time of the last single tap on the photo, from elapsedRealtime. Zero means no tap is pending
     * for a double-tap check.
     */
    private long _lImgClick;
    private boolean _ocultFicheros;// TERM
    private boolean _guarFotSinConf;// TERM
    private MyAdapterTable _adptFlTpServ;
    private MyAdapterTable _adptFlSit;
    private ValorSeleccionadoListener valActSelect;
    private ValorSeleccionadoListener valIncdSelect;
    private String _pathBmp;
    private String _nombreFichero;
    private ValorSeleccionadoListener valFlTipSrvSelect;
    private ValorSeleccionadoListener valFlSitioSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The saved Bundle is emptied after super.onCreate has used it. Screen state is
            // instead rebuilt in onRestoreInstanceState from the persisted parte and the stored
            // ObjInfoActividad.
            if (savedInstanceState != null) {
                savedInstanceState.clear();
                _InstanceState = true;
            }

            // requestWindowFeature must run before setContentView, or the framework rejects it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.activity_plagas_detalle);

            // CONFIGURACION:
            _confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);
            _guarFotSinConf = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_GuardarFotosSinConfr);

            _ocultIncd = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarIncidencias);// TERM
            _MostrarParteServicioAmpliado = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_MostrarParteServicioAmpliado);
            _ocultIncd = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarIncidencias);
            _ocultObserv = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarObservaciones);
            _ocultFicheros = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarFicheros);

            // PLAGAS:
            _tiposervicio_alta_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_alta_punto_control");
            _tiposervicio_diagnostico_situacion = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_diagnostico_situacion");
            _tiposervicio_gestion_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_gestion_punto_control");
            _tiposervicio_certificado_punto_control = getApp().dbFunc().ValorIntParametro("wsad_skpl_tiposervicio_certificado_punto_control");

            // If either the partes module or the pending-services module is off, the screen is
            // closed with RESULT_CANCELED.
            if ((getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios) == false)
                    || (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes) == false)) {
                QuitarLastActivity();
                setResult(RESULT_CANCELED);
                finish();
                System.gc();
            }

            // PARAMETROS (Entrada):
            if (partesServiciosSeleccionados == null) {
                partesServiciosSeleccionados = new ArrayList<>();
            }
            boolean LeerIntentParams = true;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("Completado"))
                    _ParteServCompl = extras.getBoolean("Completado");

                if (extras.containsKey("SoloLectura"))
                    _SoloLectura = extras.getBoolean("SoloLectura");

                // A positive IdParteServicio loads that parte directly and adds its "Serie/Numero"
                // key. It also stops the IdPartes list from being read below.
                if (extras.containsKey("IdParteServicio")) {
                    int IdParteServicio = extras.getInt("IdParteServicio");
                    if (IdParteServicio > 0) {
                        _objParteServicio = getApp().dtPartesServicios().getRegistroParteServicio(IdParteServicio);
                        partesServiciosSeleccionados.add(_objParteServicio.Serie + "/" + String.valueOf(_objParteServicio.Numero));
                        LeerIntentParams = false;
                    }
                }

                // The IdPartes list is read only when no parte id was given and the parte is not
                // completed. A missing list becomes empty.
                if ((LeerIntentParams) && (!_ParteServCompl)) {
                    // Partes recibidos en el Intent (Serie/Numero):
                    partesServiciosSeleccionados = getIntent().getStringArrayListExtra("IdPartes");
                    if (partesServiciosSeleccionados == null) {
                        partesServiciosSeleccionados = new ArrayList<>();
                    }

                    // Only a single selected key is resolved to a pending parte. With several
                    // keys, _objParteServicio keeps its default instance.
                    if (partesServiciosSeleccionados.size() == 1) {
                        // Intentaremos recuperar la informacion del ParteServicio entregado:
                        String idPart = partesServiciosSeleccionados.get(0);
                        if (idPart.contains("/")) {
                            String[] seNu = idPart.split("/");
                            // The key needs exactly two parts, so "A/12" gives serie "A" and
                            // number 12. A key with more slashes leaves the default parte in
                            // place.
                            if (seNu.length == 2) {
                                String serie = seNu[0];
                                int numero = Integer.parseInt(seNu[1]);

                                _objParteServicio = _app.dtPartesServicios().getRegistroParteServicioPendiente(serie, numero);
                            }
                        }
                    }
                }
            }

            // Runs after the selection list is final, since the service type is derived from it.
            _tipoServicioPartes = tipoServicioPartes();

            mTabHost = (TabHost) findViewById(R.id.tabhost);
            mTabHost.setup();

            // The call order fixes the tab indices: 0 visit, 1 activity, 2 incidences, 3
            // observations, 4 attachments, 5 others, 6 files by service type. The hide calls below
            // and the tab-change listener rely on these numbers.
            NuevaPestana("tab_partesservicios", "Visita", R.drawable.parteserv, R.color.blue2, R.id.tbvPartesServicios);
            NuevaPestana("tab_actividad", "Actividad", R.drawable.completarservicioicon2, R.color.green, R.id.tbvActividad);
            NuevaPestana("tab_incidencias", "Incid.", R.drawable.incidenciasicon2, R.color.red3, R.id.tbvIncidencias);
            NuevaPestana("tab_observaciones", "Observ.", R.drawable.audiomicro2, R.color.dark_grey, R.id.tbvObservaciones);
            NuevaPestana("tab_ficheros", "Adjuntos", R.drawable.iconoapp_fotos, R.color.orange, R.id.tbvFicheros);
            NuevaPestana("tab_otros", "Otros", R.drawable.settingsicon, R.color.purple_light, R.id.tbvOtros);
            // MODIFICACION SEGUN TIPO DE SERVICIO:
            NuevaPestana("tab_fl_tipserv", "Ficheros", R.drawable.paper_clip5, R.color.light_yellow2, R.id.tbvFlTipServ);

            mTabHost.getTabWidget().setStripEnabled(false);
            mTabHost.getTabWidget().setDividerDrawable(null);

            // Indices 2, 3 and 4 must match the NuevaPestana order above. Reordering tabs would
            // hide the wrong ones.
            if (_ocultIncd)
                mTabHost.getTabWidget().getChildTabViewAt(2).setVisibility(View.GONE);// TERM
            if (_ocultObserv)
                mTabHost.getTabWidget().getChildTabViewAt(3).setVisibility(View.GONE);// TERM
            if (_ocultFicheros)
                mTabHost.getTabWidget().getChildTabViewAt(4).setVisibility(View.GONE);// TERM

            mTabHost.setCurrentTab(0);

            // ************************************************************************
            // **** Botones Guardar / Cancelar:
            // ************************************************************************

            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if (btGuardar != null) {
                btGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A completed parte cannot be saved again. The same early return guards
                        // every editing button on this screen.
                        if (_ParteServCompl)
                            return;

                        ConfirmarGuardarParteServicio();
                    }
                });

                // Con varios partes seleccionados no se guarda desde aqui:
                if (partesServiciosSeleccionados.size() > 1)
                    btGuardar.setVisibility(View.GONE);
            }

            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btCancelar != null) {
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A completed parte has nothing to lose, so cancel closes at once without
                        // asking for confirmation.
                        if (_ParteServCompl) {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            finish();
                            System.gc();
                            return;
                        }

                        // With the confirm-actions parameter on, the user is asked before leaving.
                        // Otherwise the screen closes directly.
                        if (_confAcc)
                            ConfirmarCancelar();
                        else {
                            QuitarLastActivity();
                            setResult(RESULT_CANCELED);
                            finish();
                            System.gc();
                        }
                    }
                });
            }

            // **** Grid Partes Servicios:

            CargarGridPartesServicios();

            // **** Grid Actividad

            CargarGridActividades();

            // **** Incidencias:
            Button btTipoInc = (Button) findViewById(R.id.BtTipoInc);
            if (btTipoInc != null) {
                btTipoInc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        MostrarDialogoTipoIncidencia();
                    }
                });
            }

            ImageButton btIncNueva = (ImageButton) findViewById(R.id.btIncNueva);
            if (btIncNueva != null) {
                btIncNueva.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        NuevaIncidencia();
                    }
                });
            }

            ImageButton btIncGuardar = (ImageButton) findViewById(R.id.btIncGuardar);
            if (btIncGuardar != null) {
                btIncGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        GuardarIncidencia();
                    }
                });
            }

            ImageButton btIncFoto = (ImageButton) findViewById(R.id.btIncFoto);
            if (btIncFoto != null) {
                // PREVIAMENTE A SU CARGA:
                if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_IncdServicioConFoto) == false)
                    btIncFoto.setVisibility(View.GONE); // TERM

                btIncFoto.setEnabled(false);
                btIncFoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        FotoIncidencia();
                    }
                });
            }

            ImageButton btIncBorrar = (ImageButton) findViewById(R.id.btIncBorrar);
            if (btIncBorrar != null) {
                btIncBorrar.setEnabled(false);
                btIncBorrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        BorrarIncidencia();
                    }
                });
            }

            Button btFechaPrevistaFin = (Button) findViewById(R.id.btFechaPrevistaFinIncidencia);
            if (btFechaPrevistaFin != null) {
                btFechaPrevistaFin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        MostrarDialogo(3);
                    }
                });
            }

            // Exactly one of the two layouts stays visible. The extended parte view hides the
            // qualification block, and the normal view hides the expected end date.
            if (_MostrarParteServicioAmpliado) {
                LinearLayout lyC = (LinearLayout) findViewById(R.id.lyCalifIncd);
                if (lyC != null)
                    lyC.setVisibility(View.GONE);
            } else {
                LinearLayout lyF = (LinearLayout) findViewById(R.id.lyFechaPrevistaFinIncidencia);
                if (lyF != null)
                    lyF.setVisibility(View.GONE);
            }

            Button btTipoServicioInc = (Button) findViewById(R.id.BtTipoServicioInc);
            if (btTipoServicioInc != null) {
                btTipoServicioInc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        MostrarDialogoTipoServicioIncidencia();
                    }
                });
            }

            CargarGridIncidencias();

            // The incidence service type is preset only in the extended view, and only when a
            // positive type was derived from the selected partes.
            if (_MostrarParteServicioAmpliado)
                if (_tipoServicioPartes > 0)
                    TipoServicioIncidenciaServicioSeleccionada(_tipoServicioPartes);

            // ************************************************************************
            // **** Observaciones:
            // ************************************************************************

            EditText txtObserv = (EditText) findViewById(R.id.txtObserv);
            if (txtObserv != null) {
                txtObserv.setText(_objParteServicio.Observaciones);
            }
            TextView txtObservAdic = (TextView) findViewById(R.id.txtObservacionesAdicionales);
            if (txtObservAdic != null) {
                txtObservAdic.setText(_objParteServicio.ObservacionesAdicionales);
            }

            // ************************************************************************
            // **** Resto de Adjuntos:
            // ************************************************************************

            ImageButton btGuardarFl = (ImageButton) findViewById(R.id.btFlGuardar);
            btGuardarFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (_ParteServCompl)
                        return;

                    GuardarFichero();
                }
            });

            ImageButton btBorrarFl = (ImageButton) findViewById(R.id.btFlBorrar);
            btBorrarFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (_ParteServCompl)
                        return;

                    BorrarFichero();
                }
            });

            ImageButton btCapturarFl = (ImageButton) findViewById(R.id.btCapturar);
            if (btCapturarFl != null) {
                btCapturarFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (_ParteServCompl)
                            return;

                        CapturarFoto();
                    }
                });
            }

            boolean selectFicheros = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFicheros);
            ImageButton btSelFichero = (ImageButton) findViewById(R.id.btSelFichero);
            if (btSelFichero != null) {
                if (!selectFicheros) {
                    btSelFichero.setVisibility(View.GONE);
                } else {
                    btSelFichero.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (_ParteServCompl)
                                return;

                            SeleccionarFichero();
                        }
                    });
                }
            }

            boolean selectFicherosImagen = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_SelectFicherosImagen);
            ImageButton btSelFicheroImg = (ImageButton) findViewById(R.id.btSelFicheroImg);
            if (btSelFicheroImg != null) {
                if (!selectFicherosImagen) {
                    btSelFicheroImg.setVisibility(View.GONE);
                } else {
                    btSelFicheroImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            // Request code 41002 identifies this image pick when the result comes
                            // back.
                            startActivityForResult(Intent.createChooser(intent, "Seleccionar Fichero"), 41002);
                        }
                    });
                }
            }

            // Visualizacion de los Ficheros de Foto capturados o seleccionados
            // (doble pulsacion abre el fichero, pulsacion simple lo rota):
            android.widget.ImageView _imgFl = (android.widget.ImageView) findViewById(R.id.imgFl);
            if (_imgFl != null) {
                _imgFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Two taps within 600 ms open the photo. For example, taps at 1000 and
                        // 1400 ms open it, while a second tap at 1700 ms rotates again and becomes
                        // the new first tap.
                        if (_lImgClick > 0) {
                            if ((SystemClock.elapsedRealtime() - _lImgClick) < 600) {
                                // Reset to 0 so a third quick tap starts a new sequence instead of
                                // reopening.
                                _lImgClick = 0;

                                AbrirFicheroFoto();
                                return;
                            }
                        }
                        _lImgClick = SystemClock.elapsedRealtime();
                        // Every single tap, including the first of a double tap, asks for a
                        // rotation.
                        RotarFotoDiferido();
                    }
                });
            }

            RellenarFicheros(0, false);

            // ************************************************************************
            // **** Datos Certificado:
            // ************************************************************************

            Button btReiniciarDiagnostico = (Button) findViewById(R.id.btReiniciarDiagnostico);
            if (btReiniciarDiagnostico != null) {

                btReiniciarDiagnostico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        MostrarDialogoReiniciarDiagnostico();
                    }
                });
            }

            Button btReiniciarCertificado = (Button) findViewById(R.id.btReiniciarCertificado);
            if (btReiniciarCertificado != null) {

                btReiniciarCertificado.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (_ParteServCompl)
                            return;

                        MostrarDialogoReiniciarCertificado();
                    }
                });
            }

            // ************************************************************************
            // **** Datos Contacto Sitio:
            // ************************************************************************

            // Oculto por Defecto:
            Button btContacto = (Button) findViewById(R.id.btContacto);
            // Hidden by default and shown only if modifying or loading site contacts is enabled.
            if (btContacto != null) {
                btContacto.setVisibility(View.GONE);
                btContacto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarLContactos();
                    }
                });
            }

            if ((btContacto != null)) {
                if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_ModificarSitiosContactos))
                        || (_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_CargarSitiosContactos)))
                    btContacto.setVisibility(View.VISIBLE); // TERM
            }

            // ************************************************************************
            // **** Carga al Cargar Pestaña (Ficheros):
            // ************************************************************************
            mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String s) {
                    // Tab 6 reloads both file grids each time it is selected, so its contents
                    // follow any changes made in the other tabs.
                    if (mTabHost.getCurrentTab() == 6) {
                        CargarGridFicheros_TipoServ();
                        CargarGridFicheros_Sitio();
                    }
                }
            });

            // ************************************************************************
            // **** Grid - Ficheros de las otras Pestañas segun el TipoServicio
            // ************************************************************************

            CargarGridFicheros_TipoServ();

            // ************************************************************************
            // **** Ficheros Referencia (FichParteServicio):
            // ************************************************************************

            CargarGridFicheros_Sitio();

            // Only an open, editable parte restores its persisted working data. Completed or
            // read-only partes load display-only data.
            if (!_ParteServCompl) {
                if (_SoloLectura == false)
                    RecuperarParteServicioPersistente();
                else
                    CargarDatosParteServicioSoloLectura();
            } else {
                CargarDatosParteServicioSoloLectura();
            }

        } catch (Exception exc) {
            // _app may still be null if the failure happened early. Any exception ends onCreate
            // here, after logging.
            if (_app != null)
                _app.Log().LogError("Error ActivityPlagasDetalle.OnCreate.", exc);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        try {

            // Recuperamos.
            if (savedInstanceState != null) {
                // Cleared for the same reason as in onCreate, so only the app's own stored state
                // is used.
                savedInstanceState.clear();
            }

            // The condition must match onSaveInstanceState, or restore would read data that was
            // never saved.
            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) || (getApp().get_CamaraSamsung())) {
                RecuperarParteServicioPersistente(true);

                ObjInfoActividad oInfo = getApp().RecuperarInfoActividad("ActivityPlagasDetalle");
                if (oInfo != null) {
                    // Stored tab and photo info are applied only if saved less than 1000 ms ago.
                    // With the Samsung camera flag the limit is 16000 ms. For example, a restore 5
                    // s after saving is honoured only with that flag.
                    if (((System.currentTimeMillis() - oInfo.LastMillis) < 1000) || ((System.currentTimeMillis() - oInfo.LastMillis) < 16000 && getApp().get_CamaraSamsung())) {
                        mTabHost.setCurrentTab(oInfo.TabIndex);

                        // An empty path means no photo was pending. The file name is taken only
                        // together with a path.
                        if (!oInfo.pathBmp.equals("")) {
                            _pathBmp = oInfo.pathBmp;
                            _nombreFichero = oInfo.nombreFichero;
                        }
                    }
                }
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.onRestoreInstanceState.", ex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        try {

            // Guardamos.
            if ((_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla)) || (getApp().get_CamaraSamsung())) {
                GuardarParteServicioPersistente();

                ObjInfoActividad oInfo = new ObjInfoActividad();
                oInfo.NombreActividad = "ActivityPlagasDetalle";
                // Wall-clock time, which is compared against System.currentTimeMillis in
                // onRestoreInstanceState.
                oInfo.LastMillis = System.currentTimeMillis();
                oInfo.TabIndex = mTabHost.getCurrentTab();

                // The photo path is kept only for the Samsung camera case, the only case in which
                // restore accepts the longer window.
                if (getApp().get_CamaraSamsung()) {
                    if (!_pathBmp.equals("")) {
                        oInfo.pathBmp = _pathBmp;
                    }
                }

                getApp().GuardarInfoActividad(oInfo);
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityPlagasDetalle.onSaveInstanceState.", ex);
        }
    }

    @Override
    public void onDestroy() {

        try {
            // Listeners are detached from the adapters when the screen is destroyed. Each detach
            // has its own try, so one failure does not skip the others.
            if (this.valActSelect != null) {
                if (_adptActividad != null) {
                    _adptActividad.Remove_ValorSeleccionadoListener(this.valActSelect);
                }
            }
        } catch (Exception exc) {
        }

        try {
            if (this.valIncdSelect != null) {
                if (_adptIncd != null) {
                    _adptIncd.Remove_ValorSeleccionadoListener(this.valIncdSelect);
                }
            }
        } catch (Exception exc) {
        }

        try {
            ImageView iv = (ImageView) findViewById(R.id.imgFl);
            if (iv != null) {
                if (iv.getDrawable() != null) {
                    // The bitmap is recycled before the drawable is cleared. Any exception in this
                    // block also skips the two file-grid detach steps below, since they share the
                    // outer try.
                    Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                    if (b != null)
                        b.recycle();
                }
                System.gc();
                iv.setImageDrawable(null);
            }

            try {
                if (this.valFlTipSrvSelect != null) {
                    if (_adptFlTpServ != null) {
                        _adptFlTpServ.Remove_ValorSeleccionadoListener(this.valFlTipSrvSelect);
                    }
                }
            } catch (Exception exc) {
            }

            if (this.valFlSitioSelect != null) {
                if (_adptFlSit != null) {
                    _adptFlSit.Remove_ValorSeleccionadoListener(this.valFlSitioSelect);
                }
            }

        } catch (Exception exc) {
        }

        // super.onDestroy runs last, after all cleanup, whether or not the cleanup threw.
        super.onDestroy();
    }
}
