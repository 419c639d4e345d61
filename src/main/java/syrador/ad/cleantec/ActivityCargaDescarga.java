/*
 * Runs the vehicle's warehouse transfer screen. A carga tab proposes what to load for the pending
 * service parts in a date window. A descarga tab, split into a Sucio grid and a
 * DesechableReciclable grid, proposes what to unload from finished parts. Every view reads and
 * writes the movements of the one transfer held in _objAlmacenTraspaso: the Recuperar methods
 * rebuild them from database queries, each grid is rebuilt from them as a UNION of literal SELECT
 * rows, a row click copies one product's totals into the edit fields, and the Guardar methods
 * write the edited units back. Lots and serial numbers are edited in ActivityLotesNumerosSerie
 * through startActivityForResult and merged back in onActivityResult, and Finalizar checks lot
 * quantities against units before storing the whole transfer and closing.
 */
package syrador.ad.cleantec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspaso;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimiento;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoMovimientoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjAlmacenTraspasoParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Relies on members it inherits rather than declares: _app, getApp, mTabHost and NuevaPestana.
 */
public class ActivityCargaDescarga extends BaseActivity
{
    /**
     * Request codes for the three lot and serial-number dialogs. onActivityResult switches on them
     * to know which grid's selected product and movements the returned list belongs to, so the
     * three values must stay distinct.
     */
    private static final int rqCode_Carga_Producto_Listado_LotesNumerosSerie = 2501;
    private static final int rqCode_Descarga_Producto_Listado_LotesNumerosSerie_Sucio = 2502;
    private static final int rqCode_Descarga_Producto_Listado_LotesNumerosSerie_DesechableReciclable = 2503;

    /**
     * Row size handed to every grid adapter. -1 means not read yet; the first grid load fills it
     * from the Term_GridSize parameter, and the other grids reuse that value instead of querying
     * again.
     */
    private int _GridSize = -1;
    /**
     * Set to true in onPause and back to false in onResume.
     */
    private boolean _act_en_pausa = false;
    /**
     * Set by QuitarLastActivity when the screen is closing for good, so that a later onResume does
     * not write this screen back into the last_activity preference that QuitarLastActivity has
     * just blanked.
     */
    private boolean _cerrarAct = false;
    /**
     * When true, back and Cancelar ask before leaving. Both read-only setups clear it, so those
     * screens exit without a question.
     */
    private boolean _confAcc = false;

    /**
     * Terminal employee, vehicle and area, read once in onCreate. Both Recuperar methods copy them
     * onto the transfer, and the vehicle code also picks the clean, dirty and
     * desechable/reciclable warehouses of the movements they build.
     */
    private int _Term_CodEmpleado = 0;
    private int _Term_CodVehiculo = 0;
    private String _Term_Area = "";

    /**
     * Taken from the Completado intent extra. When true the recover, date, save and Finalizar
     * handlers return at once, and onCreate locks the controls through
     * CargarDatosAlmacenTraspasoSoloLectura.
     */
    private boolean _AlmacenTraspasoCompl = false;
    /**
     * The single transfer this screen edits. It starts as a fresh object and is replaced by the
     * stored record when an id arrives in the intent; every grid load, selection, save and lot
     * merge works on its Movimientos list in place.
     */
    private ObjAlmacenTraspaso _objAlmacenTraspaso = new ObjAlmacenTraspaso();
    /**
     * Read from the CargasDescargas_SoloConsulta parameter. When set and the transfer is not
     * completed, onCreate hides the descarga tab and locks unit editing and Finalizar.
     */
    private boolean _CargasDescargas_SoloConsulta = false;

    //tabla principal:
    private final int _ixTab_Carga = 0;
    /**
     * Tab indices in the order onCreate adds the tabs, carga first and descarga second. Reordering
     * the NuevaPestana calls would make these point at the wrong tab.
     */
    private final int _ixTab_Descarga = 1;

    /**
     * Adapter for the carga grid, created by the first CargarGridCarga and reused after that;
     * onDestroy detaches valCargaSelect from it.
     */
    private MyAdapterTable _adptCarga = null;
    private ValorSeleccionadoListener valCargaSelect;
    /**
     * Internal product code picked in the carga grid. 0 means none; GuardarCarga and the lot
     * dialog return early while it is 0 or less.
     */
    private int _currentCodigoProductoCarga = 0;

    // tabla descarga:
    private MyAdapterTable _adptDescargaSucio = null;
    private ValorSeleccionadoListener valDescargaSucioSelect;
    private int _currentCodigoProductoDescargaSucio = 0;

    private MyAdapterTable _adptDescargaDesechableReciclable = null;
    private ValorSeleccionadoListener valDescargaDesechableReciclableSelect;
    private int _currentCodigoProductoDescargaDesechableReciclable = 0;

    //Valores
    private Date _currentFechaDesde = new FechaVacia().getDate();

    //CONSTRUCTOR
    public ActivityCargaDescarga()
    {
        //tabla principal:
        //el adapter de las fuentes por los datos:
        valCargaSelect = new ValorSeleccionadoListener() {
            @Override
            public void ValorSeleccionado(String valor) {
                // The adapter reports the text of its value column, set by SetnColValor(1) to the
                // CodigoInternoProducto column of the grid SQL; null is dropped so the selection
                // handler only sees a value.
                if (valor != null)
                    CargaSeleccionada(valor);
            }
        };

        //tabla descarga:
        valDescargaSucioSelect = new ValorSeleccionadoListener() {
            @Override
            public void ValorSeleccionado(String valor) {
                if (valor != null)
                    DescargaSucioSeleccionada(valor);
            }
        };

        // Same pattern for the two descarga grids. The listeners are built in the constructor so
        // they already exist when the grid loads in onCreate register them with their adapters.
        valDescargaDesechableReciclableSelect = new ValorSeleccionadoListener() {
            @Override
            public void ValorSeleccionado(String valor) {
                if (valor != null)
                    DescargaDesechableReciclableSeleccionada(valor);
            }
        };

    }

    //EVENTOS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception anywhere in setup is logged and swallowed, so the screen keeps whatever was
        // built up to that point.
        try {
            super.onCreate(savedInstanceState);
            // Locks portrait unless the device is one of the two tablet kinds or the
            // Term_RotarPantalla parameter allows rotation.
            if (! _app.EsTabletHuellas() && ! _app.EsTabletZk() && !_app.dbFunc().ValorBooleanoParametro(SqlKeys.Term_RotarPantalla))
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_cargadescarga);
            // Becomes true only when an existing transfer id is loaded from the intent; otherwise
            // the screen starts a new transfer and opens the date picker.
            boolean cargarDatos = false;

            //propiedades
            _confAcc = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_ConfirmAccionesServicio);
            // Terminal values are read once here; later code uses these copies, not the
            // parameters.
            _Term_CodEmpleado = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_CodEmpleado);
            _Term_CodVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
            _Term_Area = getApp().dbFunc().ValorParametro(SqlKeys.AreaTerminal);
            _CargasDescargas_SoloConsulta = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.CargasDescargas_SoloConsulta);

            // The screen needs both the service-parts and the pending-services features; if either
            // is off it closes with RESULT_CANCELED.
            if (!getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_PartesServicios)
                    || ! getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Activo_ServiciosPendientes)) {
                setResult(RESULT_CANCELED);
                // finishAndRemoveTask exists from API 21; older devices fall back to finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
            }
            // A terminal without a vehicle code has no vehicle warehouses for the movements, so
            // the screen closes with RESULT_CANCELED.
            if ( _Term_CodVehiculo <= 0 ) {
                setResult(RESULT_CANCELED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
            }

            //este método crea el TabHost a partir del XML
            mTabHost = (TabHost) findViewById(R.id.tabhost);
            // A TabHost found by id needs setup() before tabs can be added to it.
            mTabHost.setup();

            // Adds carga then descarga, which gives the indices _ixTab_Carga and _ixTab_Descarga
            // rely on.
            NuevaPestana("tab_carga", "Carga",R.drawable.carga,   R.color.green, R.id.tbvCarga);
            NuevaPestana("tab_descarga", "Descarga", R.drawable.descarga, R.color.red3, R.id.tbvDescarga);

            mTabHost.getTabWidget().setDividerDrawable(null);

            // Botones

            ImageButton btFinalizar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btFinalizar != null) {
                btFinalizar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A completed transfer cannot be finalised again; the button is also
                        // disabled in that mode.
                        if (_AlmacenTraspasoCompl) return;

                        ConfirmarGuardarAlmacenTraspaso();
                    }
                });
            }
            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btCancelar != null){
                btCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With confirmation on, the dialog decides. Otherwise the screen closes at
                        // once with RESULT_CANCELED, and unlike the confirmed path it leaves the
                        // last_activity preference as it is.
                        if (_confAcc)  ConfirmarCancelar();
                        else
                        {
                            setResult(RESULT_CANCELED);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                finishAndRemoveTask();
                            else
                                finish();
                            System.gc();
                        }
                    }
                });
            }

            // Tabla Principales:
            Button btFechaDesde = (Button) findViewById(R.id.btFechaDesde);
            btFechaDesde.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date only feeds RecuperarCarga, so it is locked once the transfer is
                    // completed.
                    if ( _AlmacenTraspasoCompl ) return;
                    MostrarDialogo(FECHADESDE_DIALOG_ID);
                }
            });
            // Recovery rebuilds one side of the transfer from the database, discarding the units
            // and lots edited on that side.
            ImageButton btRecuperarCarga = (ImageButton) findViewById(R.id.btRecuperarCarga);
            if (btRecuperarCarga != null){
                btRecuperarCarga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( _AlmacenTraspasoCompl ) return;

                        RecuperarCarga();
                    }
                });
            }
            ImageButton btRecuperarDescarga = (ImageButton) findViewById(R.id.btRecuperarDescarga);
            if (btRecuperarDescarga != null){
                btRecuperarDescarga.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( _AlmacenTraspasoCompl ) return;

                        RecuperarDescarga();
                    }
                });
            }

            // Tabla carga:
            TextView txtCargaProductoDescripcion = (TextView) findViewById(R.id.txtCargaProductoDescripcion);
            // Description and suggested-units fields are display only; the user types into the
            // used-units field.
            if (txtCargaProductoDescripcion != null) txtCargaProductoDescripcion.setEnabled(false);
            EditText txtCargaUnidades = (EditText) findViewById(R.id.txtCargaProductoUnidades);
            if (txtCargaUnidades != null) txtCargaUnidades.setEnabled(false);

            ImageButton btCargaProductoLotesNumerosSerie = (ImageButton) findViewById(R.id.btCargaProductoLotesNumerosSerie);
            if (btCargaProductoLotesNumerosSerie != null){
                // Lot buttons start hidden; the grid's selection handler shows this one only for a
                // product tracked by lot or serial number.
                btCargaProductoLotesNumerosSerie.setVisibility(Button.GONE);
                btCargaProductoLotesNumerosSerie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Not blocked for a completed transfer; the dialog receives the Completado
                        // flag instead.
                        MostrarCargaProductoLotesNumerosSerie();
                    }
                });
            }

            ImageButton btGuardarCargaProducto = (ImageButton) findViewById(R.id.btGuardarCargaProducto);
            if (btGuardarCargaProducto != null){
                btGuardarCargaProducto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( _AlmacenTraspasoCompl ) return;

                        // Writes the typed units into the selected product's carga movements, only
                        // in memory; nothing is stored until Finalizar.
                        GuardarCarga();
                    }
                });
            }

            // Loads the grid from the transfer as it stands so the adapter and its listener exist
            // before any data arrives; later loads only swap the SQL.
            CargarGridCarga();

            // Tabla descarga:
            TextView txtDescargaProductoDescripcionSucio = (TextView) findViewById(R.id.txtDescargaProductoDescripcionSucio);
            if (txtDescargaProductoDescripcionSucio != null) txtDescargaProductoDescripcionSucio.setEnabled(false);
            EditText txtDescargaProductoUnidadesSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesSucio);
            if (txtDescargaProductoUnidadesSucio != null) txtDescargaProductoUnidadesSucio.setEnabled(false);

            ImageButton btDescargaProductoLotesNumerosSerieSucio = (ImageButton) findViewById(R.id.btDescargaProductoLotesNumerosSerieSucio);
            if (btDescargaProductoLotesNumerosSerieSucio != null){
                btDescargaProductoLotesNumerosSerieSucio.setVisibility(Button.GONE);
                btDescargaProductoLotesNumerosSerieSucio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarDescargaProductoLotesNumerosSerieSucio();
                    }
                });
            }

            ImageButton btGuardarDescargaProductoSucio = (ImageButton) findViewById(R.id.btGuardarDescargaProductoSucio);
            if (btGuardarDescargaProductoSucio != null){
                btGuardarDescargaProductoSucio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( _AlmacenTraspasoCompl ) return;

                        GuardarDescargaSucio();
                    }
                });
            }

            CargarGridDescargaSucio();

            TextView txtDescargaProductoDescripcionDesechableReciclable = (TextView) findViewById(R.id.txtDescargaProductoDescripcionDesechableReciclable);
            if (txtDescargaProductoDescripcionDesechableReciclable != null) txtDescargaProductoDescripcionDesechableReciclable.setEnabled(false);
            EditText txtDescargaProductoUnidadesDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesDesechableReciclable);
            if (txtDescargaProductoUnidadesDesechableReciclable != null) txtDescargaProductoUnidadesDesechableReciclable.setEnabled(false);

            ImageButton btDescargaProductoLotesNumerosSerieDesechableReciclable = (ImageButton) findViewById(R.id.btDescargaProductoLotesNumerosSerieDesechableReciclable);
            if (btDescargaProductoLotesNumerosSerieDesechableReciclable != null){
                btDescargaProductoLotesNumerosSerieDesechableReciclable.setVisibility(Button.GONE);
                btDescargaProductoLotesNumerosSerieDesechableReciclable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MostrarDescargaProductoLotesNumerosSerieDesechableReciclable();
                    }
                });
            }

            ImageButton btGuardarDescargaProductoDesechableReciclable = (ImageButton) findViewById(R.id.btGuardarDescargaProductoDesechableReciclable);
            if (btGuardarDescargaProductoDesechableReciclable != null){
                btGuardarDescargaProductoDesechableReciclable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( _AlmacenTraspasoCompl ) return;

                        GuardarDescargaDesechableReciclable();
                    }
                });
            }

            // The three grids are loaded in this order, and the first one read fills _GridSize for
            // the rest.
            CargarGridDescargaDesechableReciclable();

            // declaramos la clase Bundle donde se almacenan los extras del intent (campo de pasar datos propio de android)
            Bundle bundle = getIntent().getExtras();
            // Both extras are optional. Completado is read before the id is loaded, and an id of 0
            // or less is treated as no id.
            if (bundle != null) {
                if (bundle.containsKey("Completado"))
                    _AlmacenTraspasoCompl = bundle.getBoolean("Completado");
                if (bundle.containsKey("id")) {
                    int intentId = bundle.getInt("id");
                    if (intentId > 0)
                    {
                        cargarDatos = true;
                        // An existing transfer opens on the carga tab.
                        mTabHost.setCurrentTab(_ixTab_Carga);
                        CargarDatosAlmacenTraspaso(intentId);
                    }
                }
            }

            // New transfer: the window defaults to one day and the date picker opens straight
            // away, so Desde is set before the carga is recovered.
            if (! cargarDatos)
            {
                EditText txtCargaProximosDias = (EditText) findViewById(R.id.txtCargaProximosDias);
                if (txtCargaProximosDias != null) txtCargaProximosDias.setText(String.valueOf(1));

                MostrarDialogo(FECHADESDE_DIALOG_ID);
            }

            // Read-only mode takes precedence, so a completed transfer gets every control locked
            // even when the consulta parameter is also set.
            if (_AlmacenTraspasoCompl)
                CargarDatosAlmacenTraspasoSoloLectura();
            else if (_CargasDescargas_SoloConsulta)
                CargarDatosAlmacenTraspasoSoloConsulta();

            // Logs the loaded transfer's id, which stays at the fresh object's value for a new
            // transfer.
            getApp().Log().LogDebug("ActivityCargaDescarga.onCreate. Id: "+ String.valueOf(_objAlmacenTraspaso.Id) + " Completado:" + String.valueOf(_AlmacenTraspasoCompl));

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.OnCreate.", ex);
        }
    }

    /**
     * Replaces the working transfer with the stored one, copies its ProximosDias, Desde and
     * Parcial into the header controls, and rebuilds all three grids from its movements. A failure
     * is logged and the screen keeps whatever was loaded before it.
     */
    private void CargarDatosAlmacenTraspaso(int id)
    {
        if (id <= 0) return;
        try {
            _objAlmacenTraspaso = getApp().dtAlmacenTraspasos().getRegistroAlmacenTraspaso(id);

            EditText txtCargaProximosDias = (EditText) findViewById(R.id.txtCargaProximosDias);
            if (txtCargaProximosDias != null) txtCargaProximosDias.setText(String.valueOf(_objAlmacenTraspaso.ProximosDias));

            // Desde also becomes the starting value of the date dialog and the base of the next
            // RecuperarCarga.
            _currentFechaDesde = _objAlmacenTraspaso.Desde;
            Button btFechaDesde = (Button) findViewById(R.id.btFechaDesde);
            // The date shows as dd/MM/yyyy.
            if (btFechaDesde != null) btFechaDesde.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_objAlmacenTraspaso.Desde));

            CheckBox checkBoxParcial = (CheckBox) findViewById(R.id.checkBoxParcial);
            if (checkBoxParcial != null) checkBoxParcial.setChecked(_objAlmacenTraspaso.Parcial);

            CargarGridCarga();
            CargarGridDescargaSucio();
            CargarGridDescargaDesechableReciclable();

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.CargarDatosAlmacenTraspaso.", ex);
        }
    }

    /**
     * Locks the header controls, both Recuperar buttons, every unit field and save button, and
     * Finalizar. Disabled image buttons are drawn at alpha 95 of 255 so they look dimmed.
     */
    private void CargarDatosAlmacenTraspasoSoloLectura()
    {
        try {
            EditText txtCargaProximosDias = (EditText) findViewById(R.id.txtCargaProximosDias);
            if (txtCargaProximosDias != null) txtCargaProximosDias.setEnabled(false);

            Button btFechaDesde = (Button) findViewById(R.id.btFechaDesde);
            if (btFechaDesde != null) btFechaDesde.setEnabled(false);

            CheckBox checkBoxParcial = (CheckBox) findViewById(R.id.checkBoxParcial);
            if (checkBoxParcial != null) checkBoxParcial.setEnabled(false);

            ImageButton btRecuperarCarga = (ImageButton) findViewById(R.id.btRecuperarCarga);
            if (btRecuperarCarga != null){
                btRecuperarCarga.setEnabled(false);
                btRecuperarCarga.setImageAlpha(95);
            }
            ImageButton btRecuperarDescarga = (ImageButton) findViewById(R.id.btRecuperarDescarga);
            if (btRecuperarDescarga != null){
                btRecuperarDescarga.setEnabled(false);
                btRecuperarDescarga.setImageAlpha(95);
            }

            EditText txtCargaUnidades = (EditText) findViewById(R.id.txtCargaProductoUnidades);
            if (txtCargaUnidades != null) txtCargaUnidades.setEnabled(false);
            EditText txtCargaUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaUnidadesUsadas != null) txtCargaUnidadesUsadas.setEnabled(false);

            ImageButton btGuardarCargaProducto = (ImageButton) findViewById(R.id.btGuardarCargaProducto);
            if (btGuardarCargaProducto != null){
                btGuardarCargaProducto.setEnabled(false);
                btGuardarCargaProducto.setImageAlpha(95);
            }

            EditText txtDescargaProductoUnidadesSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesSucio);
            if (txtDescargaProductoUnidadesSucio != null) txtDescargaProductoUnidadesSucio.setEnabled(false);
            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) txtDescargaProductoUnidadesUsadasSucio.setEnabled(false);

            ImageButton btGuardarDescargaProductoSucio = (ImageButton) findViewById(R.id.btGuardarDescargaProductoSucio);
            if (btGuardarDescargaProductoSucio != null){
                btGuardarDescargaProductoSucio.setEnabled(false);
                btGuardarDescargaProductoSucio.setImageAlpha(95);
            }

            EditText txtDescargaProductoUnidadesDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesDesechableReciclable);
            if (txtDescargaProductoUnidadesDesechableReciclable != null) txtDescargaProductoUnidadesDesechableReciclable.setEnabled(false);
            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) txtDescargaProductoUnidadesUsadasDesechableReciclable.setEnabled(false);

            ImageButton btGuardarDescargaProductoDesechableReciclable = (ImageButton) findViewById(R.id.btGuardarDescargaProductoDesechableReciclable);
            if (btGuardarDescargaProductoDesechableReciclable != null){
                btGuardarDescargaProductoDesechableReciclable.setEnabled(false);
                btGuardarDescargaProductoDesechableReciclable.setImageAlpha(95);
            }

            ImageButton btFinalizar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btFinalizar != null){
                btFinalizar.setEnabled(false);
                btFinalizar.setImageAlpha(95);
            }

            // Back and Cancelar then exit without asking, since nothing can be changed.
            _confAcc = false;

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.CargarDatosAlmacenTraspasoSoloLectura.", ex);
        }
    }

    /**
     * Unlike read-only mode, this leaves Desde, ProximosDias, Parcial and RecuperarCarga usable,
     * so the carga proposal can still be recalculated and viewed, while the descarga tab, unit
     * edits and Finalizar are locked so nothing can be stored.
     */
    private void CargarDatosAlmacenTraspasoSoloConsulta()
    {
        try {
            mTabHost.getTabWidget().getChildTabViewAt(_ixTab_Descarga).setVisibility(View.GONE); // ocultamos tab

            ImageButton btRecuperarDescarga = (ImageButton) findViewById(R.id.btRecuperarDescarga);
            if (btRecuperarDescarga != null){
                btRecuperarDescarga.setEnabled(false);
                btRecuperarDescarga.setImageAlpha(95);
            }

            EditText txtCargaUnidades = (EditText) findViewById(R.id.txtCargaProductoUnidades);
            if (txtCargaUnidades != null) txtCargaUnidades.setEnabled(false);
            EditText txtCargaUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaUnidadesUsadas != null) txtCargaUnidadesUsadas.setEnabled(false);

            ImageButton btGuardarCargaProducto = (ImageButton) findViewById(R.id.btGuardarCargaProducto);
            if (btGuardarCargaProducto != null){
                btGuardarCargaProducto.setEnabled(false);
                btGuardarCargaProducto.setImageAlpha(95);
            }

            EditText txtDescargaProductoUnidadesSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesSucio);
            if (txtDescargaProductoUnidadesSucio != null) txtDescargaProductoUnidadesSucio.setEnabled(false);
            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) txtDescargaProductoUnidadesUsadasSucio.setEnabled(false);

            ImageButton btGuardarDescargaProductoSucio = (ImageButton) findViewById(R.id.btGuardarDescargaProductoSucio);
            if (btGuardarDescargaProductoSucio != null){
                btGuardarDescargaProductoSucio.setEnabled(false);
                btGuardarDescargaProductoSucio.setImageAlpha(95);
            }

            EditText txtDescargaProductoUnidadesDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesDesechableReciclable);
            if (txtDescargaProductoUnidadesDesechableReciclable != null) txtDescargaProductoUnidadesDesechableReciclable.setEnabled(false);
            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) txtDescargaProductoUnidadesUsadasDesechableReciclable.setEnabled(false);

            ImageButton btGuardarDescargaProductoDesechableReciclable = (ImageButton) findViewById(R.id.btGuardarDescargaProductoDesechableReciclable);
            if (btGuardarDescargaProductoDesechableReciclable != null){
                btGuardarDescargaProductoDesechableReciclable.setEnabled(false);
                btGuardarDescargaProductoDesechableReciclable.setImageAlpha(95);
            }

            ImageButton btFinalizar = (ImageButton) findViewById(R.id.btFinalizar);
            if (btFinalizar != null){
                btFinalizar.setEnabled(false);
                btFinalizar.setImageAlpha(95);
            }

            _confAcc = false;

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.CargarDatosAlmacenTraspasoSoloConsulta.", ex);
        }
    }


    /**
     * Detaches each grid listener from its adapter. Each removal has its own try, so a failure in
     * one still lets the others run before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            if ((valCargaSelect != null) && (_adptCarga != null)) _adptCarga.Remove_ValorSeleccionadoListener(valCargaSelect);
        } catch (Exception e) {}
        try {
            if ((valDescargaSucioSelect != null) && (_adptDescargaSucio != null)) _adptDescargaSucio.Remove_ValorSeleccionadoListener(valDescargaSucioSelect);
        } catch (Exception e) {}
        try {
            if ((valDescargaDesechableReciclableSelect != null) && (_adptDescargaDesechableReciclable != null)) _adptDescargaDesechableReciclable.Remove_ValorSeleccionadoListener(valDescargaDesechableReciclableSelect);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // With confirmation on, back goes through the same question as Cancelar; otherwise
            // default back handling applies.
            if (_confAcc) ConfirmarCancelar();
            else
                super.onBackPressed();

        } catch (IllegalStateException iex) {
            // Evitamos: java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityCargaDescarga.onBackPressed.", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            _act_en_pausa = false;

            // Records this screen's simple class name, ActivityCargaDescarga, under last_activity
            // on each resume, unless QuitarLastActivity has already blanked it for a close.
            if (!_cerrarAct) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                editor.putString("last_activity", this.getClass().getSimpleName()).apply();
                editor.commit();
            }
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityCargaDescarga.onResume.", ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only marks the pause; no data is saved here.
            _act_en_pausa = true;
        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.onPause.", ex);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Each case merges the list returned by the lot dialog into the movements of the product
     * currently selected in the matching grid, then saves that grid's units. ModificadoUsuario
     * serves as a scratch mark: entries named in the result are marked, unmarked ones are moved
     * out, then the marks are cleared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            case (rqCode_Carga_Producto_Listado_LotesNumerosSerie):
                try{
                    // A result other than RESULT_OK, or one without data, leaves lots and units
                    // unchanged and saves nothing.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // The list holds the same Id;Lote;NumeroSerie;Cantidad strings that the
                        // matching Mostrar method sent.
                        if (data.getStringArrayListExtra("LotesNumerosSerie") != null)
                        {
                            ArrayList<String> stringListExtra = data.getStringArrayListExtra("LotesNumerosSerie");
                            if (stringListExtra != null)
                            {
                                // Every carga movement of the selected product receives the whole
                                // returned list.
                                for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
                                {
                                    if (mov.EsCarga) {
                                        if (mov.CodigoInternoProducto == _currentCodigoProductoCarga) {
                                            for (String lotenumeroser : stringListExtra) {
                                                // Example: 3;L7;;2.5 splits into Id 3, Lote L7, an
                                                // empty NumeroSerie and Cantidad 2.5. A string that
                                                // does not give exactly four fields is skipped; a
                                                // non-numeric Id or Cantidad throws to the catch,
                                                // leaving the movement partly merged and no save.
                                                String[] datosLote = lotenumeroser.split(";");
                                                if (datosLote.length == 4) {
                                                    boolean encontrado = false;
                                                    int Id = Integer.parseInt(datosLote[0]);
                                                    String Lote = datosLote[1];
                                                    String NumeroSerie = datosLote[2];
                                                    Double Cantidad = Double.parseDouble(datosLote[3]);
                                                    for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie reg : mov.LotesNumerosSerie) {
                                                        // An existing entry with the same Id is overwritten
                                                        // only while still unmarked, so if the result names
                                                        // an Id twice, the second copy is appended as a new
                                                        // entry.
                                                        if (reg.Id == Id) {
                                                            if (! reg.ModificadoUsuario)
                                                            {
                                                                reg.IdInternoTraspaso = mov.Id;
                                                                reg.NumeroLineaMov = mov.NumeroLineaMov;
                                                                reg.Lote = Lote;
                                                                reg.NumeroSerie = NumeroSerie;
                                                                reg.Cantidad = Cantidad;
                                                                reg.ModificadoUsuario = true;
                                                                encontrado = true;
                                                            }
                                                        }
                                                    }
                                                    // Ids the movement does not hold are new picks; they
                                                    // are appended already marked, so the clean-up below
                                                    // keeps them.
                                                    if (! encontrado) {
                                                        ObjAlmacenTraspasoMovimientoLoteNumeroSerie regAdd = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                                                        regAdd.IdInternoTraspaso = mov.Id;
                                                        regAdd.NumeroLineaMov = mov.NumeroLineaMov;
                                                        regAdd.Id = Id;
                                                        regAdd.Lote = Lote;
                                                        regAdd.NumeroSerie = NumeroSerie;
                                                        regAdd.Cantidad = Cantidad;
                                                        regAdd.ModificadoUsuario = true;
                                                        mov.LotesNumerosSerie.add(regAdd);
                                                    }
                                                }
                                            }
                                            // Quitamos los que no se haya Modificado Usuario
                                            List<ObjAlmacenTraspasoMovimientoLoteNumeroSerie> lotesNumSerieBorrar = new ArrayList<>();
                                            // Entries still unmarked were absent from the result,
                                            // so the user dropped them. They are gathered first
                                            // because removing from the list inside its own
                                            // for-each would throw
                                            // ConcurrentModificationException.
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                if (!loteNumSerie.ModificadoUsuario)
                                                    lotesNumSerieBorrar.add(loteNumSerie);
                                            }
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerieDel : lotesNumSerieBorrar)
                                            {
                                                // Dropped entries are moved to
                                                // LotesNumerosSerieBorrados rather than discarded.
                                                mov.LotesNumerosSerieBorrados.add(loteNumSerieDel);
                                                mov.LotesNumerosSerie.remove(loteNumSerieDel);
                                            }

                                            // restablecemos el valor (no lo hemos modificado todavía).
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                // Clears the marks so the next merge starts with no
                                                // entry marked.
                                                loteNumSerie.ModificadoUsuario = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //Al selecccionar lotes y números de series y cerrar el Dialogo (de forma correcta), grabamos la carga del Producto.
                        GuardarCarga();
                    }
                }
                catch(Exception ex)
                {
                    getApp().Log().LogError("Error ActivityCargaDescarga.onActivityResult.", ex);
                }
                break;
            // Same merge as the carga case, followed by GuardarDescargaSucio.
            case (rqCode_Descarga_Producto_Listado_LotesNumerosSerie_Sucio):
                try{
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (data.getStringArrayListExtra("LotesNumerosSerie") != null)
                        {
                            ArrayList<String> stringListExtra = data.getStringArrayListExtra("LotesNumerosSerie");
                            if (stringListExtra != null)
                            {
                                for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
                                {
                                    // Only the product's movements the Sucio grid shows match,
                                    // by the grid's own test. If the product appears in both
                                    // grids, the other grid's lots are left as they were.
                                    if (! mov.EsCarga) {
                                        // With two Sucio movements of the same product, both
                                        // receive the whole returned list.
                                        if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaSucio && ! EsDescargaDesechableReciclable(mov)) {
                                            for (String lotenumeroser : stringListExtra) {
                                                String[] datosLote = lotenumeroser.split(";");
                                                if (datosLote.length == 4) {
                                                    boolean encontrado = false;
                                                    int Id = Integer.parseInt(datosLote[0]);
                                                    String Lote = datosLote[1];
                                                    String NumeroSerie = datosLote[2];
                                                    Double Cantidad = Double.parseDouble(datosLote[3]);
                                                    for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie reg : mov.LotesNumerosSerie) {
                                                        if (reg.Id == Id) {
                                                            if (! reg.ModificadoUsuario)
                                                            {
                                                                reg.IdInternoTraspaso = mov.Id;
                                                                reg.NumeroLineaMov = mov.NumeroLineaMov;
                                                                reg.Lote = Lote;
                                                                reg.NumeroSerie = NumeroSerie;
                                                                reg.Cantidad = Cantidad;
                                                                reg.ModificadoUsuario = true;
                                                                encontrado = true;
                                                            }
                                                        }
                                                    }
                                                    if (! encontrado) {
                                                        ObjAlmacenTraspasoMovimientoLoteNumeroSerie regAdd = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                                                        regAdd.IdInternoTraspaso = mov.Id;
                                                        regAdd.NumeroLineaMov = mov.NumeroLineaMov;
                                                        regAdd.Id = Id;
                                                        regAdd.Lote = Lote;
                                                        regAdd.NumeroSerie = NumeroSerie;
                                                        regAdd.Cantidad = Cantidad;
                                                        regAdd.ModificadoUsuario = true;
                                                        mov.LotesNumerosSerie.add(regAdd);
                                                    }
                                                }
                                            }
                                            // Quitamos los que no se haya Modificado Usuario
                                            List<ObjAlmacenTraspasoMovimientoLoteNumeroSerie> lotesNumSerieBorrar = new ArrayList<>();
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                if (!loteNumSerie.ModificadoUsuario)
                                                    lotesNumSerieBorrar.add(loteNumSerie);
                                            }
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerieDel : lotesNumSerieBorrar)
                                            {
                                                mov.LotesNumerosSerieBorrados.add(loteNumSerieDel);
                                                mov.LotesNumerosSerie.remove(loteNumSerieDel);
                                            }

                                            // restablecemos el valor (no lo hemos modificado todavía).
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                loteNumSerie.ModificadoUsuario = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //Al selecccionar lotes y números de series y cerrar el Dialogo (de forma correcta), grabamos la descarga del Producto.
                        GuardarDescargaSucio();
                    }
                }
                catch(Exception ex)
                {
                    getApp().Log().LogError("Error ActivityCargaDescarga.onActivityResult.", ex);
                }
                break;
            // Same merge again, followed by GuardarDescargaDesechableReciclable.
            case (rqCode_Descarga_Producto_Listado_LotesNumerosSerie_DesechableReciclable):
                try{
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        if (data.getStringArrayListExtra("LotesNumerosSerie") != null)
                        {
                            ArrayList<String> stringListExtra = data.getStringArrayListExtra("LotesNumerosSerie");
                            if (stringListExtra != null)
                            {
                                for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
                                {
                                    // As in the Sucio branch, only the movements this grid shows
                                    // match.
                                    if (! mov.EsCarga) {
                                        if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaDesechableReciclable && EsDescargaDesechableReciclable(mov)) {
                                            for (String lotenumeroser : stringListExtra) {
                                                String[] datosLote = lotenumeroser.split(";");
                                                if (datosLote.length == 4) {
                                                    boolean encontrado = false;
                                                    int Id = Integer.parseInt(datosLote[0]);
                                                    String Lote = datosLote[1];
                                                    String NumeroSerie = datosLote[2];
                                                    Double Cantidad = Double.parseDouble(datosLote[3]);
                                                    for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie reg : mov.LotesNumerosSerie) {
                                                        if (reg.Id == Id) {
                                                            if (! reg.ModificadoUsuario)
                                                            {
                                                                reg.IdInternoTraspaso = mov.Id;
                                                                reg.NumeroLineaMov = mov.NumeroLineaMov;
                                                                reg.Lote = Lote;
                                                                reg.NumeroSerie = NumeroSerie;
                                                                reg.Cantidad = Cantidad;
                                                                reg.ModificadoUsuario = true;
                                                                encontrado = true;
                                                            }
                                                        }
                                                    }
                                                    if (! encontrado) {
                                                        ObjAlmacenTraspasoMovimientoLoteNumeroSerie regAdd = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                                                        regAdd.IdInternoTraspaso = mov.Id;
                                                        regAdd.NumeroLineaMov = mov.NumeroLineaMov;
                                                        regAdd.Id = Id;
                                                        regAdd.Lote = Lote;
                                                        regAdd.NumeroSerie = NumeroSerie;
                                                        regAdd.Cantidad = Cantidad;
                                                        regAdd.ModificadoUsuario = true;
                                                        mov.LotesNumerosSerie.add(regAdd);
                                                    }
                                                }
                                            }
                                            // Quitamos los que no se haya Modificado Usuario
                                            List<ObjAlmacenTraspasoMovimientoLoteNumeroSerie> lotesNumSerieBorrar = new ArrayList<>();
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                if (!loteNumSerie.ModificadoUsuario)
                                                    lotesNumSerieBorrar.add(loteNumSerie);
                                            }
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerieDel : lotesNumSerieBorrar)
                                            {
                                                mov.LotesNumerosSerieBorrados.add(loteNumSerieDel);
                                                mov.LotesNumerosSerie.remove(loteNumSerieDel);
                                            }

                                            // restablecemos el valor (no lo hemos modificado todavía).
                                            for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                                            {
                                                loteNumSerie.ModificadoUsuario = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        //Al selecccionar lotes y números de series y cerrar el Dialogo (de forma correcta), grabamos la descarga del Producto.
                        GuardarDescargaDesechableReciclable();
                    }
                }
                catch(Exception ex)
                {
                    getApp().Log().LogError("Error ActivityCargaDescarga.onActivityResult.", ex);
                }
                break;
        }
    }

    /**
     * From API 28 the app's CustAlertDialog is used, with only an accept action set; older
     * versions use a plain AlertDialog answered by resultCancelar. Either way a yes blanks
     * last_activity and closes with RESULT_CANCELED without saving.
     */
    private void ConfirmarCancelar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CustAlertDialog custAlert = new CustAlertDialog(this);
                custAlert.SetMensaje(getResources().getString(R.string.msg_pregunta_cancelar_salir));
                custAlert.setCancelable(false);
                custAlert.SetListenerAceptar(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuitarLastActivity();
                        setResult(RESULT_CANCELED);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            finishAndRemoveTask();
                        else
                            finish();
                        System.gc();
                    }
                });
                custAlert.show();
            }
            else {
                // Both buttons share one listener, which tells them apart by the which argument.
                new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.msg_pregunta_cancelar_salir))
                        .setPositiveButton("Si", resultCancelar)
                        .setNegativeButton("No", resultCancelar)
                        .show();
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.ConfirmarCancelar.", ex);
        }
    }

    /**
     * Handler for the pre-API-28 cancel dialog: yes clears last_activity and closes, no leaves the
     * screen open.
     */
    DialogInterface.OnClickListener resultCancelar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    QuitarLastActivity();
                    setResult(RESULT_CANCELED);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                    System.gc();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Validates and stores the whole transfer. A null transfer or one without movements returns
     * silently, and a lot mismatch stops after the message shown by
     * comprobarLotesNumerosSerieUnidades. On success it toasts, blanks last_activity and closes
     * with RESULT_OK; on failure it shows the failed-save toast and stays open.
     */
    private void GuardarAlmacenTraspaso() {
        try {
            if (_objAlmacenTraspaso == null) return;
            if (_objAlmacenTraspaso.Movimientos.size() == 0) return;

            SimpleDateFormat LogFormateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            _app.Log().LogDebug("ActivityCargaDescarga.GuardarAlmacenTraspaso Desde:" + LogFormateador.format(_objAlmacenTraspaso.Desde) +
                    " ProximosDias:" + String.valueOf(_objAlmacenTraspaso.ProximosDias) +
                    " Parcial:" + String.valueOf(_objAlmacenTraspaso.Parcial) +
                    " PartesServicios:" + String.valueOf(_objAlmacenTraspaso.PartesServicios.size()) +
                    " Movimientos:" + String.valueOf(_objAlmacenTraspaso.Movimientos.size()));

            // Comprobación:
            if (!comprobarLotesNumerosSerieUnidades(_objAlmacenTraspaso)) return;

            // Parcial is taken from the checkbox at save time, so a change made after the last
            // recovery still counts.
            CheckBox checkBoxParcial = (CheckBox) findViewById(R.id.checkBoxParcial);
            if (checkBoxParcial != null) _objAlmacenTraspaso.Parcial = checkBoxParcial.isChecked();

            // The data layer receives the whole transfer object: header, movements with their
            // lots, parts and the deletion lists.
            if (getApp().dtAlmacenTraspasos().GuardarAlmacenTraspaso(_objAlmacenTraspaso))
            {
                getApp().myToast_guardado(R.string.lb_almacen_traspaso);
                _app.Log().LogDebug("ActivityCargaDescarga.GuardarAlmacenTraspaso Id:" + String.valueOf(_objAlmacenTraspaso.Id) +
                        " Desde:" + LogFormateador.format(_objAlmacenTraspaso.Desde) +
                        " ProximosDias:" + String.valueOf(_objAlmacenTraspaso.ProximosDias) +
                        " Parcial:" + String.valueOf(_objAlmacenTraspaso.Parcial) +
                        " PartesServicios:" + String.valueOf(_objAlmacenTraspaso.PartesServicios.size()) +
                        " Movimientos:" + String.valueOf(_objAlmacenTraspaso.Movimientos.size()) +
                        " Guardado:true");

                // The screen is closed only after a successful store, so a failed save keeps every
                // edit on screen.
                QuitarLastActivity();
                setResult(RESULT_OK);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    finishAndRemoveTask();
                else
                    finish();
                System.gc();
            } else  {
                getApp().myToast_guardado(R.string.lb_almacen_traspaso, false);
                _app.Log().LogDebug("ActivityCargaDescarga.GuardarAlmacenTraspaso Id:" + String.valueOf(_objAlmacenTraspaso.Id) +
                        " Desde:" + LogFormateador.format(_objAlmacenTraspaso.Desde) +
                        " ProximosDias:" + String.valueOf(_objAlmacenTraspaso.ProximosDias) +
                        " Parcial:" + String.valueOf(_objAlmacenTraspaso.Parcial) +
                        " PartesServicios:" + String.valueOf(_objAlmacenTraspaso.PartesServicios.size()) +
                        " Movimientos:" + String.valueOf(_objAlmacenTraspaso.Movimientos.size()) +
                        " Guardado:false");
            }
        } catch (SecurityException sex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.GuardarAlmacenTraspaso.", sex);
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.GuardarAlmacenTraspaso.", ex);
        }
    }

    /**
     * Asks before saving; only Si reaches GuardarAlmacenTraspaso.
     */
    private void ConfirmarGuardarAlmacenTraspaso() {
        try {
            new AlertDialog.Builder(this)
                    .setMessage("¿Desea Guardar el Traspaso de Almacén?")
                    .setPositiveButton("Si", resultGuardarAlmacenTraspaso)
                    .setNegativeButton("No", resultGuardarAlmacenTraspaso)
                    .show();
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.ConfirmarGuardarAlmacenTraspaso.", ex);
        }
    }

    DialogInterface.OnClickListener resultGuardarAlmacenTraspaso = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    GuardarAlmacenTraspaso();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    /**
     * Marks the screen as closing and stores an empty last_activity, so a reader of that
     * preference no longer finds this screen.
     */
    private void QuitarLastActivity() {
        try {
            _cerrarAct = true;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            String last_activity = "";
            editor.putString("last_activity", last_activity).apply();
            editor.commit();
        } catch (Exception ex) {
            _app.Log().LogError("Error ActivityCargaDescarga.QuitarLastActivity.", ex);
        }
    }

    //DatePicker:
    private static final int FECHADESDE_DIALOG_ID = 1;

    /**
     * Opens the Desde date picker for FECHADESDE_DIALOG_ID; any other id does nothing. The picker
     * starts on _currentFechaDesde when its year is after 1900, otherwise on today.
     */
    private void MostrarDialogo(int id) {
        try {
            // establecer la fecha Actual
            final Calendar c = Calendar.getInstance();

            if(id == FECHADESDE_DIALOG_ID)
            {
                int mYear = c.get(Calendar.YEAR);
                // Calendar months run from 0, which is also what DatePickerDialog expects, so they
                // pass through unchanged.
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // si existe un valor en la coleccion calcular su fecha
                // de otra forma mostrar la fecha actual
                if (_currentFechaDesde != null) {
                    Calendar fec01 = Calendar.getInstance();
                    fec01.setTime(_currentFechaDesde);
                    if (fec01.get(Calendar.YEAR) > 1900) {
                        c.setTime(_currentFechaDesde);
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                    }
                }

                // establecer el Dialogo a mostrarse por dicha propiedad
                DatePickerDialog MostrarDialogo = new DatePickerDialog(this,
                        mFechaDesdeSetListener, mYear, mMonth, mDay);
                MostrarDialogo.show();
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.MostrarDialogo.", ex);
        }
    }

    /**
     * Stores the picked date, shows it on the button and turns the button white.
     */
    private DatePickerDialog.OnDateSetListener mFechaDesdeSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // almacena los valores de la fecha en las variables
                // y la muestra en pantalla
                Calendar fechaSeleccionada = Calendar.getInstance();
                // set(year, month, day) keeps the current time of day on the calendar;
                // RecuperarCarga strips it later by formatting and parsing yyyy-MM-dd.
                fechaSeleccionada.set(year, monthOfYear, dayOfMonth);
                _currentFechaDesde = fechaSeleccionada.getTime();
                MostrarFechaDesde();
                setButtonBackGroundColorReadyFechaDesde();
            }
    };

    /**
     * Shows Desde as dd/MM/yyyy, or leaves the button blank when there is no date or its year is
     * 1900 or less.
     */
    private void MostrarFechaDesde() {
        try {
            Button button = (Button) findViewById(R.id.btFechaDesde);
            if (button == null) return;

            button.setText("");
            if (_currentFechaDesde != null) {

                Calendar cal = Calendar.getInstance();
                cal.setTime(_currentFechaDesde);
                if (cal.get(Calendar.YEAR) > 1900) button.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(_currentFechaDesde));
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.MostrarFechaDesde.", ex);
        }
    }

    /**
     * Turns the date button white once a date is chosen.
     */
    private void setButtonBackGroundColorReadyFechaDesde() {
        Button button = (Button) findViewById(R.id.btFechaDesde);
        button.setBackgroundResource(R.color.white);
    }

    /**
     * Rebuilds the carga grid from the carga movements. Each movement becomes one literal SELECT
     * row and the rows are joined with UNION, so the adapter can run it as a query that reads no
     * table; with no carga movements the SQL is an empty string.
     */
    private void CargarGridCarga() {
        try {
            if (_objAlmacenTraspaso == null) return;
            if (_objAlmacenTraspaso.Movimientos == null) return;

            // The first grid load reads the row size; later loads reuse it.
            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridCarga);
            if (table == null) return;

            table.setVisibility(View.VISIBLE);

            int nReg = 0;
            String tbDatos = "";
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (mov.EsCarga)
                {
                    nReg++;
                    // UNION drops rows identical in every column; the line number carried in each
                    // row keeps distinct movements apart.
                    if (! tbDatos.equals("")) tbDatos += " UNION ";
                    tbDatos += " SELECT  " + String.valueOf(mov.NumeroLineaMov) + " AS NumeroLineaMov,  " +
                            String.valueOf(mov.CodigoInternoProducto) + " AS CodigoInternoProducto,  '" +
                            mov.CodigoProducto + "' AS CodigoProducto,  '" +
                            mov.Producto.replace("'","''") + "' AS Producto,  " +
                            mov.UnidadesSugeridas + " AS [Uds.],  " +
                            mov.Unidades + " AS Carga ";
                }
            }

            String tbCarga = "";
            // The outer SELECT sorts the rows by product code and then name.
            if (nReg > 0)
            {
                tbCarga  =  "SELECT * FROM ( ";
                tbCarga  +=  tbDatos;
                tbCarga +=  " ) T ORDER BY T.CodigoProducto ASC, T.Producto ASC ";
            }

            if (_adptCarga == null)
            {
                // The width list has one entry per SELECT column, and its zeros fall on
                // NumeroLineaMov and CodigoInternoProducto. The last argument is built from the
                // class and enclosing method names, here ActivityCargaDescarga_CargarGridCarga.
                _adptCarga = new MyAdapterTable(this, this, tbCarga, "0;0;0.7;2;0.7;0.7", _GridSize, false, null, this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
                _adptCarga.setColorDefectoPar(R.color.white);
                _adptCarga.setColorDefectoImpar(R.color.white);

                // Column 1 is CodigoInternoProducto, which the listener receives and
                // CargaSeleccionada parses as the product code.
                _adptCarga.SetnColValor(1);
                _adptCarga.Add_ValorSeleccionadoListener(valCargaSelect);
            }
            else {
                // Later loads swap the SQL on the existing adapter, so the listener is registered
                // once.
                _adptCarga.ActualizarSql(tbCarga);
                _adptCarga.SetColWidth("0;0;0.7;2;0.7;0.7");
            }

            // The adapter is set on the table on every load so it shows the new SQL.
            table.setAdapter(_adptCarga);

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.CargarGridCarga.", ex);
        }
    }

    /**
     * Clears the detail fields first, so a non-numeric value leaves them empty with no product
     * selected. It then sums UnidadesSugeridas and Unidades over every carga movement of the
     * product: two movements suggesting 4 and 3 with 2 and 3 loaded show 7.0 and 5.0.
     */
    private void CargaSeleccionada(String valor) {
        try {
            LimpiarDatosCarga();

            if (valor == null) return;
            if (!getApp().isNumeric(valor)) return;
            int codProductoInterno = Integer.valueOf(valor);

            _currentCodigoProductoCarga = codProductoInterno;

            TextView txtCargaProductoDescripcion = (TextView) findViewById(R.id.txtCargaProductoDescripcion);
            // The description comes from the product table, not from the movement.
            if (txtCargaProductoDescripcion != null) txtCargaProductoDescripcion.setText(getApp().dbFunc().texto_Producto(codProductoInterno));

            Double Unidades = 0.0;
            Double Sugeridas = 0.0;
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (mov.EsCarga)
                {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoCarga){
                        Sugeridas += mov.UnidadesSugeridas;
                        Unidades += mov.Unidades;
                    }
                }
            }

            EditText txtCargaProductoUnidades = (EditText) findViewById(R.id.txtCargaProductoUnidades);
            if (txtCargaProductoUnidades != null) txtCargaProductoUnidades.setText(String.valueOf(Sugeridas));

            EditText txtCargaProductoUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaProductoUnidadesUsadas != null) txtCargaProductoUnidadesUsadas.setText(String.valueOf(Unidades));

            // The lot button appears only when the product is tracked by lot or serial number.
            ImageButton btCargaProductoLotesNumerosSerie = (ImageButton) findViewById(R.id.btCargaProductoLotesNumerosSerie);
            if (btCargaProductoLotesNumerosSerie != null){
                boolean ConLote = getApp().dbFunc().Producto_ConLote(_currentCodigoProductoCarga);
                boolean ConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoCarga);
                if (! ConLote && ! ConNumeroSerie)
                {
                    btCargaProductoLotesNumerosSerie.setEnabled(false);
                    btCargaProductoLotesNumerosSerie.setVisibility(Button.GONE);
                }
                else
                {
                    btCargaProductoLotesNumerosSerie.setEnabled(true);
                    btCargaProductoLotesNumerosSerie.setVisibility(Button.VISIBLE);
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.CargaSeleccionada.", ex);
        }
    }

    /**
     * Resets the selection to 0, which the save and lot methods check before acting.
     */
    private void LimpiarDatosCarga() {
        try {
            _currentCodigoProductoCarga = 0;

            TextView txtCargaProductoDescripcion = (TextView) findViewById(R.id.txtCargaProductoDescripcion);
            if (txtCargaProductoDescripcion != null) txtCargaProductoDescripcion.setText("");

            EditText txtCargaUnidades = (EditText) findViewById(R.id.txtCargaProductoUnidades);
            if (txtCargaUnidades != null) txtCargaUnidades.setText("");

            EditText txtCargaUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaUnidadesUsadas != null) txtCargaUnidadesUsadas.setText("");

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.LimpiarDatosCarga.", ex);
        }
    }

    /**
     * Writes the units typed in the used-units field into every carga movement of the selected
     * product, then reloads the grid and clears the selection. Text that isNumeric rejects counts
     * as 0.
     */
    private void GuardarCarga() {
        try {
            if (_currentCodigoProductoCarga <= 0) return;
            Double Unidades = 0.0;

            EditText txtCargaProductoUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaProductoUnidadesUsadas != null) {
                String provUni = txtCargaProductoUnidadesUsadas.getText().toString();
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }

            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (mov.EsCarga) {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoCarga) {
                        // Units may not pass the suggestion in its own sign: with 8 suggested, 10
                        // is refused and 8 accepted; with -4 suggested, -6 is refused and -3
                        // accepted. A refusal returns before the toast and the grid reload.
                        if ((mov.UnidadesSugeridas >= 0.0 && Unidades > mov.UnidadesSugeridas) ||
                            (mov.UnidadesSugeridas < 0.0 && Unidades < mov.UnidadesSugeridas)) {
                            getApp().MostrarMensajeEmergente(this, "Cancelado: No se puede guardar al ser la carga (" + Unidades + ") superior a las uds. necesarias (" + mov.UnidadesSugeridas + ").");
                            return;
                        }
                        // The same typed value goes to each matching movement, not a share of it.
                        mov.Unidades = Unidades;
                    }
                }
            }
            getApp().myToastShort("Carga Modificada");

            // Reloads first so the grid shows the new units, then clears the fields and hides the
            // keyboard.
            CargarGridCarga();
            LimpiarDatosCarga();
            ocultarTeclado(this);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.GuardarCarga.", ex);
        }
    }

    /**
     * Opens the lot dialog for the selected carga product. It passes the product code, the typed
     * units, the Completado flag, and the current lots of its carga movements as
     * Id;Lote;NumeroSerie;Cantidad strings; the answer arrives in onActivityResult under
     * rqCode_Carga_Producto_Listado_LotesNumerosSerie.
     */
    private void MostrarCargaProductoLotesNumerosSerie() {
        try {
            if (_currentCodigoProductoCarga <= 0) return;
            Double Unidades = 0.0;

            EditText txtCargaProductoUnidadesUsadas = (EditText) findViewById(R.id.txtCargaProductoUnidadesUsadas);
            if (txtCargaProductoUnidadesUsadas != null) {
                String provUni = txtCargaProductoUnidadesUsadas.getText().toString();
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }
            // Negative or non-numeric units reach the dialog as 0.
            if (Unidades < 0) Unidades = 0.0;

            Intent intent_LotesNumerosSerie = new Intent(this, ActivityLotesNumerosSerie.class);
            intent_LotesNumerosSerie.putExtra("CodigoProducto",_currentCodigoProductoCarga);
            intent_LotesNumerosSerie.putExtra("Unidades",Unidades);
            intent_LotesNumerosSerie.putExtra("Completado", _AlmacenTraspasoCompl);

            ArrayList<String> lstLotes = new ArrayList<>();
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (mov.EsCarga) {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoCarga) {
                        // Example: lot 2 with Lote L1, an empty serial number and 4.0 units is
                        // sent as 2;L1;;4.0.
                        for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie)
                            lstLotes.add(String.valueOf(loteNumSerie.Id) + ";" + loteNumSerie.Lote + ";" + loteNumSerie.NumeroSerie + ";" + loteNumSerie.Cantidad);
                    }
                }
            }
            intent_LotesNumerosSerie.putStringArrayListExtra("LotesNumerosSerie", lstLotes);

            startActivityForResult(intent_LotesNumerosSerie, rqCode_Carga_Producto_Listado_LotesNumerosSerie);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.MostrarCargaProductoLotesNumerosSerie.", ex);
        }
    }

    /**
     * Same construction as CargarGridCarga for the non-carga movements that
     * EsDescargaDesechableReciclable rejects, with two extra columns: the transit limit as dd/MM
     * and a 0 or 1 flag.
     */
    private void CargarGridDescargaSucio() {
        try {
            if (_objAlmacenTraspaso == null) return;
            if (_objAlmacenTraspaso.Movimientos == null) return;

            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridDescargaSucio);
            if (table == null) return;

            table.setVisibility(View.VISIBLE);

            int nReg = 0;
            String tbDatos = "";

            SimpleDateFormat simpleFecha = new SimpleDateFormat("dd/MM", Locale.FRANCE);
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga)
                {
                    // Two lookups per descarga movement on every reload. This test is the exact
                    // opposite of the one in CargarGridDescargaDesechableReciclable, so each
                    // descarga movement shows in exactly one of the two grids.
                    boolean EsDesechableReciclable = EsDescargaDesechableReciclable(mov);
                    if (! EsDesechableReciclable)
                    {
                        nReg++;
                        if (! tbDatos.equals("")) tbDatos += " UNION ";
                        tbDatos += " SELECT  " + String.valueOf(mov.NumeroLineaMov) + " AS NumeroLineaMov,  " +
                                String.valueOf(mov.CodigoInternoProducto) + " AS CodigoInternoProducto,  '" +
                                mov.CodigoProducto + "' AS CodigoProducto,  '" +
                                mov.Producto.replace("'","''") + "' AS Producto,  " +
                                mov.UnidadesSugeridas + " AS [Uds.],  " +
                                mov.Unidades + " AS Descarga, ";

                        // A movement whose FechaLimiteTransito equals the FechaVacia date gets
                        // empty text and flag 0; any other date is shown and flagged 1.
                        if (mov.FechaLimiteTransito.compareTo(new FechaVacia().getDate()) != 0)  // Si Fecha No vacía
                            tbDatos += " '" + simpleFecha.format(mov.FechaLimiteTransito) + "' AS FechaLimiteTransito, 1 AS TieneFechaLimiteTransito ";
                        else
                            tbDatos += " '' AS FechaLimiteTransito, 0 AS TieneFechaLimiteTransito ";
                    }
                }
            }

            String tbDescargaSucio = "";
            if (nReg > 0)
            {
                tbDescargaSucio  = "SELECT * FROM ( ";
                tbDescargaSucio += tbDatos;
                tbDescargaSucio += " ) T ORDER BY T.CodigoProducto ASC, T.Producto ASC ";
            }

            if (_adptDescargaSucio == null)
            {
                ArrayList<ColumnaValorColor> listColCol = new ArrayList<>();
                ColumnaValorColor colValorColor = new ColumnaValorColor();
                // Rows whose TieneFechaLimiteTransito column reads 1 are painted light orange on
                // both even and odd rows; other rows keep the white defaults set below.
                colValorColor.nombreColumna = "TieneFechaLimiteTransito";
                colValorColor.valorColumna = "1";
                colValorColor.colorPar = getResources().getColor(R.color.light_orange);
                colValorColor.colorImPar = getResources().getColor(R.color.light_orange);
                listColCol.add(colValorColor);

                // Eight widths for the eight columns; the final 0 hides the flag column, which
                // only drives the colour. The key argument comes out as
                // ActivityCargaDescarga_CargarGridDescargaSucio.
                _adptDescargaSucio = new MyAdapterTable(this, this, tbDescargaSucio, "0;0;0.7;2;0.7;0.7;0.7;0", _GridSize, false, listColCol, this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
                _adptDescargaSucio.setColorDefectoPar(R.color.white);
                _adptDescargaSucio.setColorDefectoImpar(R.color.white);

                _adptDescargaSucio.SetnColValor(1);
                _adptDescargaSucio.Add_ValorSeleccionadoListener(valDescargaSucioSelect);
            }
            else {
                _adptDescargaSucio.ActualizarSql(tbDescargaSucio);
                _adptDescargaSucio.SetColWidth("0;0;0.7;2;0.7;0.7;0.7;0");
            }

            table.setAdapter(_adptDescargaSucio);

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.CargarGridDescargaSucio.", ex);
        }
    }

    /**
     * Same as CargaSeleccionada, but it totals only the non-carga movements of the product that
     * the Sucio grid shows.
     */
    private void DescargaSucioSeleccionada(String valor) {
        try {
            LimpiarDatosDescargaSucio();

            if (valor == null) return;
            if (!getApp().isNumeric(valor)) return;
            int codProductoInterno = Integer.valueOf(valor);

            _currentCodigoProductoDescargaSucio = codProductoInterno;

            TextView txtDescargaProductoDescripcionSucio = (TextView) findViewById(R.id.txtDescargaProductoDescripcionSucio);
            if (txtDescargaProductoDescripcionSucio != null) txtDescargaProductoDescripcionSucio.setText(getApp().dbFunc().texto_Producto(codProductoInterno));

            Double Unidades = 0.0;
            Double Sugeridas = 0.0;
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga)
                {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaSucio && ! EsDescargaDesechableReciclable(mov)){
                        Sugeridas += mov.UnidadesSugeridas;
                        Unidades += mov.Unidades;
                    }
                }
            }
            EditText txtDescargaProductoUnidadesSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesSucio);
            if (txtDescargaProductoUnidadesSucio != null) txtDescargaProductoUnidadesSucio.setText(String.valueOf(Sugeridas));

            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) txtDescargaProductoUnidadesUsadasSucio.setText(String.valueOf(Unidades));

            ImageButton btDescargaProductoLotesNumerosSerieSucio = (ImageButton) findViewById(R.id.btDescargaProductoLotesNumerosSerieSucio);
            if (btDescargaProductoLotesNumerosSerieSucio != null){
                boolean ConLote = getApp().dbFunc().Producto_ConLote(_currentCodigoProductoDescargaSucio);
                boolean ConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoDescargaSucio);
                if (! ConLote && ! ConNumeroSerie)
                {
                    btDescargaProductoLotesNumerosSerieSucio.setEnabled(false);
                    btDescargaProductoLotesNumerosSerieSucio.setVisibility(Button.GONE);
                }
                else
                {
                    btDescargaProductoLotesNumerosSerieSucio.setEnabled(true);
                    btDescargaProductoLotesNumerosSerieSucio.setVisibility(Button.VISIBLE);
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.DescargaSucioSeleccionada.", ex);
        }
    }

    private void LimpiarDatosDescargaSucio() {
        try {
            _currentCodigoProductoDescargaSucio = 0;

            TextView txtDescargaProductoDescripcionSucio = (TextView) findViewById(R.id.txtDescargaProductoDescripcionSucio);
            if (txtDescargaProductoDescripcionSucio != null) txtDescargaProductoDescripcionSucio.setText("");

            EditText txtDescargaProductoUnidadesSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesSucio);
            if (txtDescargaProductoUnidadesSucio != null) txtDescargaProductoUnidadesSucio.setText("");

            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) txtDescargaProductoUnidadesUsadasSucio.setText("");

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.LimpiarDatosDescargaSucio.", ex);
        }
    }

    /**
     * Unlike GuardarCarga, the typed units are written with no check against the suggestion.
     */
    private void GuardarDescargaSucio() {
        try {
            if (_currentCodigoProductoDescargaSucio <= 0) return;
            Double Unidades = 0.0;

            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) {
                String provUni = txtDescargaProductoUnidadesUsadasSucio.getText().toString();
                // Non-numeric text saves 0.
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }

            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga) {
                    // Only the product's movements this grid shows are written, so a product
                    // shown in both descarga grids keeps its units in the other.
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaSucio && ! EsDescargaDesechableReciclable(mov)) mov.Unidades = Unidades;
                }
            }
            getApp().myToastShort("Descarga Modificada");

            CargarGridDescargaSucio();
            LimpiarDatosDescargaSucio();
            ocultarTeclado(this);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.GuardarDescargaSucio.", ex);
        }
    }

    /**
     * Like the carga lot dialog, but negative typed units pass unchanged, and only the product's
     * movements shown in the Sucio grid contribute lots.
     */
    private void MostrarDescargaProductoLotesNumerosSerieSucio() {
        try {
            if (_currentCodigoProductoDescargaSucio <= 0) return;
            Double Unidades = 0.0;

            EditText txtDescargaProductoUnidadesUsadasSucio = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasSucio);
            if (txtDescargaProductoUnidadesUsadasSucio != null) {
                String provUni = txtDescargaProductoUnidadesUsadasSucio.getText().toString();
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }

            Intent intent_LotesNumerosSerieSucio = new Intent(this, ActivityLotesNumerosSerie.class);
            intent_LotesNumerosSerieSucio.putExtra("CodigoProducto",_currentCodigoProductoDescargaSucio);
            intent_LotesNumerosSerieSucio.putExtra("Unidades",Unidades);
            intent_LotesNumerosSerieSucio.putExtra("Completado", _AlmacenTraspasoCompl);

            ArrayList<String> lstLotesSucio = new ArrayList<>();
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga) {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaSucio && ! EsDescargaDesechableReciclable(mov))
                    {
                        for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie :  mov.LotesNumerosSerie)
                            lstLotesSucio.add(String.valueOf(loteNumSerie.Id) + ";" + loteNumSerie.Lote + ";" + loteNumSerie.NumeroSerie + ";" + loteNumSerie.Cantidad);
                    }
                }
            }
            intent_LotesNumerosSerieSucio.putStringArrayListExtra("LotesNumerosSerie", lstLotesSucio);

            startActivityForResult(intent_LotesNumerosSerieSucio, rqCode_Descarga_Producto_Listado_LotesNumerosSerie_Sucio);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.MostrarDescargaProductoLotesNumerosSerieSucio.", ex);
        }
    }

    /**
     * Mirror of CargarGridDescargaSucio for the movements that EsDescargaDesechableReciclable
     * accepts, with its own adapter, listener and table.
     */
    private void CargarGridDescargaDesechableReciclable() {
        try {
            if (_objAlmacenTraspaso == null) return;
            if (_objAlmacenTraspaso.Movimientos == null) return;

            if (_GridSize < 0)
                _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);

            TableFixHeaders table = (TableFixHeaders) findViewById(R.id.gridDescargaReciclable);
            if (table == null) return;

            table.setVisibility(View.VISIBLE);

            int nReg = 0;
            String tbDatos = "";

            SimpleDateFormat simpleFecha = new SimpleDateFormat("dd/MM", Locale.FRANCE);
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga)
                {
                    boolean EsDesechableReciclable = EsDescargaDesechableReciclable(mov);
                    if (EsDesechableReciclable)
                    {
                        nReg++;
                        if (! tbDatos.equals("")) tbDatos += " UNION ";
                        tbDatos += " SELECT  " + String.valueOf(mov.NumeroLineaMov) + " AS NumeroLineaMov,  " +
                                String.valueOf(mov.CodigoInternoProducto) + " AS CodigoInternoProducto,  '" +
                                mov.CodigoProducto + "' AS CodigoProducto,  '" +
                                mov.Producto.replace("'","''") + "' AS Producto,  " +
                                mov.UnidadesSugeridas + " AS [Uds.],  " +
                                mov.Unidades + " AS Descarga, ";

                        if (mov.FechaLimiteTransito.compareTo(new FechaVacia().getDate()) != 0)  // Si Fecha No vacía
                            tbDatos += " '" + simpleFecha.format(mov.FechaLimiteTransito) + "' AS FechaLimiteTransito, 1 AS TieneFechaLimiteTransito ";
                        else
                            tbDatos += " '' AS FechaLimiteTransito, 0 AS TieneFechaLimiteTransito ";
                    }
                }
            }

            String tbDescargaDesechableReciclable = "";
            if (nReg > 0)
            {
                tbDescargaDesechableReciclable  = "SELECT * FROM ( ";
                tbDescargaDesechableReciclable += tbDatos;
                tbDescargaDesechableReciclable += " ) T ORDER BY T.CodigoProducto ASC, T.Producto ASC ";
            }

            if (_adptDescargaDesechableReciclable == null)
            {
                ArrayList<ColumnaValorColor> listColCol = new ArrayList<>();
                ColumnaValorColor colValorColor = new ColumnaValorColor();
                colValorColor.nombreColumna = "TieneFechaLimiteTransito";
                colValorColor.valorColumna = "1";
                colValorColor.colorPar = getResources().getColor(R.color.light_orange);
                colValorColor.colorImPar = getResources().getColor(R.color.light_orange);
                listColCol.add(colValorColor);

                // The key argument here comes out as
                // ActivityCargaDescarga_CargarGridDescargaDesechableReciclable.
                _adptDescargaDesechableReciclable = new MyAdapterTable(this, this, tbDescargaDesechableReciclable, "0;0;0.7;2;0.7;0.7;0.7;0", _GridSize, false, listColCol, this.getClass().getSimpleName() + "_" + new Object(){}.getClass().getEnclosingMethod().getName());
                _adptDescargaDesechableReciclable.setColorDefectoPar(R.color.white);
                _adptDescargaDesechableReciclable.setColorDefectoImpar(R.color.white);

                _adptDescargaDesechableReciclable.SetnColValor(1);
                _adptDescargaDesechableReciclable.Add_ValorSeleccionadoListener(valDescargaDesechableReciclableSelect);
            }
            else {
                _adptDescargaDesechableReciclable.ActualizarSql(tbDescargaDesechableReciclable);
                _adptDescargaDesechableReciclable.SetColWidth("0;0;0.7;2;0.7;0.7;0.7;0");
            }

            table.setAdapter(_adptDescargaDesechableReciclable);

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.CargarGridDescargaReciclable.", ex);
        }
    }

    /**
     * Mirror of DescargaSucioSeleccionada for the movements this grid shows.
     */
    private void DescargaDesechableReciclableSeleccionada(String valor) {
        try {
            LimpiarDatosDescargaDesechableReciclable();

            if (valor == null) return;
            if (!getApp().isNumeric(valor)) return;
            int codProductoInterno = Integer.valueOf(valor);

            _currentCodigoProductoDescargaDesechableReciclable = codProductoInterno;

            TextView txtDescargaProductoDescripcionDesechableReciclable = (TextView) findViewById(R.id.txtDescargaProductoDescripcionDesechableReciclable);
            if (txtDescargaProductoDescripcionDesechableReciclable != null) txtDescargaProductoDescripcionDesechableReciclable.setText(getApp().dbFunc().texto_Producto(codProductoInterno));

            Double Unidades = 0.0;
            Double Sugeridas = 0.0;
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga)
                {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaDesechableReciclable && EsDescargaDesechableReciclable(mov)){
                        Sugeridas += mov.UnidadesSugeridas;
                        Unidades += mov.Unidades;
                    }
                }
            }
            EditText txtDescargaProductoUnidadesDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesDesechableReciclable);
            if (txtDescargaProductoUnidadesDesechableReciclable != null) txtDescargaProductoUnidadesDesechableReciclable.setText(String.valueOf(Sugeridas));

            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) txtDescargaProductoUnidadesUsadasDesechableReciclable.setText(String.valueOf(Unidades));

            ImageButton btDescargaProductoLotesNumerosSerieDesechableReciclable = (ImageButton) findViewById(R.id.btDescargaProductoLotesNumerosSerieDesechableReciclable);
            if (btDescargaProductoLotesNumerosSerieDesechableReciclable != null){
                boolean ConLote = getApp().dbFunc().Producto_ConLote(_currentCodigoProductoDescargaDesechableReciclable);
                boolean ConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(_currentCodigoProductoDescargaDesechableReciclable);
                if (! ConLote && ! ConNumeroSerie)
                {
                    btDescargaProductoLotesNumerosSerieDesechableReciclable.setEnabled(false);
                    btDescargaProductoLotesNumerosSerieDesechableReciclable.setVisibility(Button.GONE);
                }
                else
                {
                    btDescargaProductoLotesNumerosSerieDesechableReciclable.setEnabled(true);
                    btDescargaProductoLotesNumerosSerieDesechableReciclable.setVisibility(Button.VISIBLE);
                }
            }
        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.DescargaReciclableSeleccionada.", ex);
        }
    }

    private void LimpiarDatosDescargaDesechableReciclable() {
        try {
            _currentCodigoProductoDescargaDesechableReciclable = 0;

            TextView txtDescargaProductoDescripcionDesechableReciclable = (TextView) findViewById(R.id.txtDescargaProductoDescripcionDesechableReciclable);
            if (txtDescargaProductoDescripcionDesechableReciclable != null) txtDescargaProductoDescripcionDesechableReciclable.setText("");

            EditText txtDescargaProductoUnidadesDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesDesechableReciclable);
            if (txtDescargaProductoUnidadesDesechableReciclable != null) txtDescargaProductoUnidadesDesechableReciclable.setText("");

            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) txtDescargaProductoUnidadesUsadasDesechableReciclable.setText("");

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.LimpiarDatosDescargaReciclable.", ex);
        }
    }

    private void GuardarDescargaDesechableReciclable() {
        try {
            if (_currentCodigoProductoDescargaDesechableReciclable <= 0) return;
            Double Unidades = 0.0;

            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) {
                String provUni = txtDescargaProductoUnidadesUsadasDesechableReciclable.getText().toString();
                // Non-numeric text saves 0.
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }

            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga) {
                    // As in the Sucio save: no limit against the suggestion, and only the
                    // product's movements this grid shows are written.
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaDesechableReciclable && EsDescargaDesechableReciclable(mov)) mov.Unidades = Unidades;
                }
            }
            getApp().myToastShort("Descarga Modificada");

            CargarGridDescargaDesechableReciclable();
            LimpiarDatosDescargaDesechableReciclable();
            ocultarTeclado(this);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.GuardarDescargaDesechableReciclable.", ex);
        }
    }

    /**
     * Same as the Sucio lot dialog, limited to this grid's movements and answered under its own
     * request code.
     */
    private void MostrarDescargaProductoLotesNumerosSerieDesechableReciclable() {
        try {
            if (_currentCodigoProductoDescargaDesechableReciclable <= 0) return;
            Double Unidades = 0.0;

            EditText txtDescargaProductoUnidadesUsadasDesechableReciclable = (EditText) findViewById(R.id.txtDescargaProductoUnidadesUsadasDesechableReciclable);
            if (txtDescargaProductoUnidadesUsadasDesechableReciclable != null) {
                String provUni = txtDescargaProductoUnidadesUsadasDesechableReciclable.getText().toString();
                if (getApp().isNumeric(provUni)) Unidades = Double.valueOf(provUni);
            }

            Intent intent_LotesNumerosSerieDesechableReciclable = new Intent(this, ActivityLotesNumerosSerie.class);
            intent_LotesNumerosSerieDesechableReciclable.putExtra("CodigoProducto",_currentCodigoProductoDescargaDesechableReciclable);
            intent_LotesNumerosSerieDesechableReciclable.putExtra("Unidades",Unidades);
            intent_LotesNumerosSerieDesechableReciclable.putExtra("Completado", _AlmacenTraspasoCompl);

            ArrayList<String> lstLotesDesechableReciclable = new ArrayList<>();
            for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos)
            {
                if (! mov.EsCarga) {
                    if (mov.CodigoInternoProducto == _currentCodigoProductoDescargaDesechableReciclable && EsDescargaDesechableReciclable(mov))
                    {
                        for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie :  mov.LotesNumerosSerie)
                            lstLotesDesechableReciclable.add(String.valueOf(loteNumSerie.Id) + ";" + loteNumSerie.Lote + ";" + loteNumSerie.NumeroSerie + ";" + loteNumSerie.Cantidad);
                    }
                }
            }
            intent_LotesNumerosSerieDesechableReciclable.putStringArrayListExtra("LotesNumerosSerie", lstLotesDesechableReciclable);

            startActivityForResult(intent_LotesNumerosSerieDesechableReciclable, rqCode_Descarga_Producto_Listado_LotesNumerosSerie_DesechableReciclable);

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.MostrarDescargaProductoLotesNumerosSerieDesechableReciclable.", ex);
        }
    }

    /**
     * Rebuilds the carga side of the transfer. It drops the carga movements and carga parts,
     * checks the window, lists the pending parts dated in it, turns their services into material
     * totals, and adds one carga movement per material with lots taken from the parts' main
     * products. Descarga movements and parts stay as they were.
     */
    private void RecuperarCarga() {
        try {

            // Vaciamos.
            for (Iterator<ObjAlmacenTraspasoMovimiento> it = _objAlmacenTraspaso.Movimientos.iterator(); it.hasNext();) {
                ObjAlmacenTraspasoMovimiento mov = it.next();
                // The iterator's remove is used because removing through the list inside the loop
                // would throw ConcurrentModificationException.
                if (mov.EsCarga) it.remove();
            }
            for (Iterator<ObjAlmacenTraspasoParteServicio> itP = _objAlmacenTraspaso.PartesServicios.iterator(); itP.hasNext();) {
                ObjAlmacenTraspasoParteServicio par = itP.next();
                if (par.EsCarga) itP.remove();
            }
            // Both deletion lists are reset to empty, for carga and descarga entries alike.
            _objAlmacenTraspaso.PartesServiciosBorrados = new ArrayList<>();
            _objAlmacenTraspaso.MovimientosBorrados = new ArrayList<>();

            // Formatting and parsing as yyyy-MM-dd cuts the time of day off Desde, so the window
            // starts at midnight.
            SimpleDateFormat simpleFecha = new SimpleDateFormat("yyyy-MM-dd");
            String sDate = simpleFecha.format(_currentFechaDesde);
            Date fechaDesde = simpleFecha.parse(sDate);

            int ProximosDias = 1;
            EditText txtCargaProximosDias = (EditText) findViewById(R.id.txtCargaProximosDias);
            if (txtCargaProximosDias != null) {
                try{
                    // Text that is not an integer falls back to 1 day.
                    ProximosDias = Integer.parseInt(txtCargaProximosDias.getText().toString());
                }catch(NumberFormatException e){
                    ProximosDias = 1;
                }
            }

            sDate = "2010-01-01";
            Date fechaMinima = simpleFecha.parse(sDate);

            sDate = "2099-01-01";
            Date fechaMaxima = simpleFecha.parse(sDate);
            // Desde must lie within the two fixed bounds and ProximosDias within 1 to 100;
            // otherwise a toast is shown and the method returns, with the carga entries removed
            // above still gone.
            if (fechaDesde.compareTo(fechaMaxima) > 0)
            {
                getApp().myToastShort("Fecha Desde no válida");
                return;
            }
            if (fechaDesde.compareTo(fechaMinima) < 0)
            {
                getApp().myToastShort("Fecha Desde no válida");
                return;
            }
            if (ProximosDias <= 0 || ProximosDias > 100)
            {
                getApp().myToastShort("Valor para Próximos días no válido");
                return;
            }

            CheckBox checkBoxParcial = (CheckBox) findViewById(R.id.checkBoxParcial);
            boolean Parcial = false;
            if (checkBoxParcial != null) Parcial = checkBoxParcial.isChecked();

            // Header values are stored only after the checks pass.
            _objAlmacenTraspaso.ProximosDias = ProximosDias;
            _objAlmacenTraspaso.Desde = fechaDesde;
            _objAlmacenTraspaso.Parcial = Parcial;
            _objAlmacenTraspaso.CodigoEmpleado = _Term_CodEmpleado;
            _objAlmacenTraspaso.CodigoVehiculo = _Term_CodVehiculo;
            _objAlmacenTraspaso.CodigoArea = _Term_Area;

            // The parts found in the window are added as carga parts first, because
            // ListadoMaterialesPendientes reads them back from the transfer.
            ArrayList<ObjAlmacenTraspasoParteServicio> ListadoPartesServicios = ListadoPartesServiciosPendientes(fechaDesde, ProximosDias);
            _objAlmacenTraspaso.PartesServicios.addAll(ListadoPartesServicios);

            ArrayList<ObjParteServicioMaterial> ListadoMateriales = ListadoMaterialesPendientes();
            // Main products are gathered once for all parts, and their Cantidad is used up across
            // materials as lots are assigned.
            ArrayList<ObjParteServicioProducto> ListadoPrincipales = ListadoPartesServiciosProductosPrincipales();
            if (ListadoMateriales != null) {
                for (ObjParteServicioMaterial itemPS : ListadoMateriales) {

                    ObjAlmacenTraspasoMovimiento movARep = new ObjAlmacenTraspasoMovimiento();
                    movARep.CodigoInternoProducto = itemPS.CodigoInternoProducto;
                    movARep.CodigoProducto = itemPS.CodigoProducto;
                    movARep.Producto = itemPS.Producto;
                    movARep.Unidades = itemPS.Unidades;
                    movARep.UnidadesSugeridas = itemPS.Unidades;
                    movARep.CodigoAlmacen_Origen = 0;
                    // Carga moves from no origin warehouse (0) to the vehicle's clean warehouse.
                    movARep.CodigoAlmacen_Destino = _app.dbFunc().codigoAlmacenVehiculoLimpio(_Term_CodVehiculo);
                    // The line takes the lowest number that no movement in the list holds, so it
                    // never repeats the number of a descarga line left in the list and takes back
                    // those of the carga lines removed above. With descarga on lines 3 and 4, the
                    // new carga lines get 1, 2 and then 5.
                    movARep.NumeroLineaMov = NumeroLineaMovLibre();
                    movARep.EsCarga = true;

                    for (ObjParteServicioProducto itemPP : ListadoPrincipales) {
                        // A main product matches the material when its CodigoProducto equals the
                        // material's internal code.
                        if (itemPP.CodigoProducto == movARep.CodigoInternoProducto)
                        {
                            ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                            loteNumSerie.IdInternoTraspaso = movARep.Id;
                            loteNumSerie.NumeroLineaMov = movARep.NumeroLineaMov;
                            // Lot Ids count from 1 within the movement: the list size plus one,
                            // taken before the add.
                            loteNumSerie.Id = movARep.LotesNumerosSerie.size() + 1;
                            loteNumSerie.Lote = itemPP.Lote;
                            loteNumSerie.NumeroSerie = itemPP.NumeroSerie;
                            // The quantity to assign leaves out the part ignored during carga,
                            // floored at 0. Up to the movement's units go to the lot, and the same
                            // amount comes off the main product's remaining Cantidad. Example: 10
                            // material units and lot L1 with 12 and nothing ignored give the lot
                            // 10 and leave 2 on L1 for a later material.
                            Double Cantidad = itemPP.Cantidad - itemPP.CantidadIgnorarDuranteCarga;
                            if (Cantidad < 0) Cantidad = 0.0;
                            if (Cantidad > 0)
                            {
                                if (Cantidad >= movARep.Unidades)
                                {
                                    loteNumSerie.Cantidad = movARep.Unidades;
                                    itemPP.Cantidad = itemPP.Cantidad - movARep.Unidades;
                                }
                                else {
                                    loteNumSerie.Cantidad = Cantidad;
                                    itemPP.Cantidad = itemPP.Cantidad - Cantidad;
                                }

                                // An entry with neither lot nor serial number takes units but adds
                                // no lot line.
                                if (loteNumSerie.Lote.length() > 0 || loteNumSerie.NumeroSerie.length() > 0)
                                    movARep.LotesNumerosSerie.add(loteNumSerie);
                            }
                            // Units ignored during carga come off the movement once for each
                            // matching main product, floored at 0: 3 units with 3 ignored leave 0,
                            // and the material is then skipped below.
                            movARep.Unidades = movARep.Unidades - itemPP.CantidadIgnorarDuranteCarga;
                            if (movARep.Unidades < 0) movARep.Unidades = 0.0;
                        }
                    }

                    // A material whose units fall to zero is not added, so the NumeroLineaMov
                    // worked out for it goes to the next material.
                    if (movARep.Unidades > 0) _objAlmacenTraspaso.Movimientos.add(movARep);
                }
            }

            // Only the carga grid is reloaded; the descarga grids are untouched.
            CargarGridCarga();
            getApp().myToastShort("Datos de Carga Recuperados");

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.RecuperarCarga.", ex);
        }
    }

    /**
     * Returns the pending parts dated from fechaIni up to but not including fechaIni plus
     * ProximosDias days, as carga part entries; ProximosDias 1 covers just the day of fechaIni.
     * Parts already in the carga of another stored transfer are left out, and for a transfer not
     * yet stored (Id 0 or less) any stored carga counts.
     */
    private ArrayList<ObjAlmacenTraspasoParteServicio> ListadoPartesServiciosPendientes(Date fechaIni, int ProximosDias) {
        ArrayList<ObjAlmacenTraspasoParteServicio> listado = new ArrayList<>();

        try {

            SimpleDateFormat simpleFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Calendar calFecha = Calendar.getInstance();
            calFecha.setTime(fechaIni);
            calFecha.add(Calendar.DATE, ProximosDias);
            Date fechaFin= calFecha.getTime();

            // AT.Id <> the current Id keeps the parts this transfer already holds, so recovering
            // again offers them again.
            String sql =
                    (_objAlmacenTraspaso.Id <= 0 ?
                            " SELECT PS.Serie, PS.Numero " +
                                    " FROM Partes_Servicios_Pendientes PS " +
                                    " WHERE NOT EXISTS ( " +
                                    "  SELECT * FROM PDA_Almacen_Traspaso_PartesServicios AT " +
                                    "  WHERE AT.Serie = PS.Serie AND AT.Numero = PS.Numero " +
                                    "  AND AT.EsCarga = 1 "
                            :
                            " SELECT PS.Serie, PS.Numero " +
                                    " FROM Partes_Servicios_Pendientes PS " +
                                    " WHERE NOT EXISTS ( " +
                                    "  SELECT * FROM PDA_Almacen_Traspaso_PartesServicios AT " +
                                    "  WHERE AT.Serie = PS.Serie AND AT.Numero = PS.Numero " +
                                    "  AND AT.EsCarga = 1 " +
                                    "  AND AT.Id <> " + String.valueOf(_objAlmacenTraspaso.Id) + " ");
            // The bounds are written as yyyy-MM-dd 00:00:00 text for comparison with PS.Fecha.
            sql +=  " ) " +
                    " AND PS.Fecha >= '" + simpleFecha.format(fechaIni) +" 00:00:00'" +
                    " AND PS.Fecha < '" + simpleFecha.format(fechaFin) +" 00:00:00'" +
                    " ORDER BY PS.Serie ASC, PS.Numero ASC ";

            String[][] Matriz = getApp().dbHelp().ExecuteDataTable(sql);
            if (Matriz != null)
            {
                // Row 0 holds the column names, so data starts at row 1. A bad number throws to
                // the catch, and the list built up to that row is returned.
                for (int f = 1; f < Matriz.length; f++) {

                    String Serie = String.valueOf(Matriz[f][0]);
                    int Numero = Integer.valueOf(Matriz[f][1]);

                    ObjAlmacenTraspasoParteServicio itemRep;
                    itemRep = new ObjAlmacenTraspasoParteServicio();
                    itemRep.Serie = Serie;
                    itemRep.Numero = Numero;
                    itemRep.EsCarga = true;
                    listado.add(itemRep);
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoPartesServiciosPendientes.", ex);
        }

        return listado;
    }

    /**
     * Groups the services of every carga part by service type, summing units and keeping the last
     * description read; two parts each with 2 units of type 5 give one entry for type 5 with 4
     * units. Services whose tracking code starts with PrefijoCodigoSeguimientoReparacion and a
     * hyphen are left out.
     */
    private ArrayList<ObjParteServicioActividad> ListadoServiciosPendientes() {
        ArrayList<ObjParteServicioActividad> listado = new ArrayList<>();

        try {
            if (_objAlmacenTraspaso == null) return listado;
            if (_objAlmacenTraspaso.PartesServicios == null) return listado;

            for (ObjAlmacenTraspasoParteServicio objPartesNoEncontrado : _objAlmacenTraspaso.PartesServicios)
            {
                if (objPartesNoEncontrado.EsCarga)
                {
                    String sql =
                            " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion, S.Unidades " +
                                    " FROM Partes_Servicios_Pendientes PS " +
                                    " INNER JOIN Servicios_Pendientes S ON S.Serie = PS.Serie AND S.Numero = PS.Numero " +
                                    " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio " +
                                    " WHERE PS.Serie = '" + objPartesNoEncontrado.Serie + "' AND PS.Numero = " + String.valueOf(objPartesNoEncontrado.Numero) + " ";
                    sql += " AND S.CodigoSeguimiento NOT LIKE '" + ObjParteServicio.PrefijoCodigoSeguimientoReparacion + "' || '-%' ";
                    String[][] Matriz = getApp().dbHelp().ExecuteDataTable(sql);
                    if (Matriz != null)
                    {
                        for (int f = 1; f < Matriz.length; f++) {         //Comenzamos desde uno para saltarnos la cabecera (titulo campos)

                            final int CodigoTipoServicio = Integer.valueOf(String.valueOf(Matriz[f][0]));
                            final String Descripcion = String.valueOf(Matriz[f][1]);
                            // Units are parsed as integers, so a decimal value throws and the
                            // catch returns what was grouped so far.
                            final int Unidades = Integer.valueOf(String.valueOf(Matriz[f][2]));

                            ObjParteServicioActividad objAct = null;
                            for (ObjParteServicioActividad objActAux : listado)
                                if (objActAux.CodigoTipoServicio == CodigoTipoServicio)
                                {
                                    objAct = objActAux;
                                    break;
                                }
                            if (objAct == null)
                            {
                                objAct = new ObjParteServicioActividad();
                                objAct.CodigoTipoServicio = CodigoTipoServicio;
                                listado.add(objAct);
                            }

                            objAct.TipoServicio = Descripcion;
                            objAct.Unidades += Unidades;

                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoServiciosPendientes.", ex);
        }

        return listado;
    }

    /**
     * Expands the grouped services into materials: each service type's product-list lines are
     * scaled by that type's units and summed per product. Example: type A with 3 units and a line
     * of 2 of product P, plus type B with 1 unit and 4 of P, give P 10. Lines scaling to 0 or less
     * are dropped by the query.
     */
    private ArrayList<ObjParteServicioMaterial> ListadoMaterialesPendientes()
    {
        ArrayList<ObjParteServicioMaterial> Listado = new ArrayList<>();

        try {
            ArrayList<ObjParteServicioActividad> listadoAgrupado = ListadoServiciosPendientes();
            if (listadoAgrupado != null) {
                if (listadoAgrupado.size() > 0)
                {
                    for (ObjParteServicioActividad objActAgrupado : listadoAgrupado)
                    {
                        String sql =
                                " SELECT P.CodigoInterno, P.Codigo, P.Descripcion, LPL.Unidades * " + objActAgrupado.Unidades + "  " +
                                        " FROM TiposServicios TS " +
                                        " INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos " +
                                        " INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista " +
                                        " INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto " +
                                        " WHERE TS.CodigoInterno = " + String.valueOf(objActAgrupado.CodigoTipoServicio) + " " +
                                        " AND LPL.Unidades * " + objActAgrupado.Unidades + " > 0 ";
                        String[][] Matriz = getApp().dbHelp().ExecuteDataTable(sql);
                        if (Matriz != null)
                        {
                            for (int f = 1; f < Matriz.length; f++) {
                                final int CodigoInternoProducto = Integer.valueOf(String.valueOf(Matriz[f][0]));
                                final String Codigo = String.valueOf(Matriz[f][1]);
                                final String Descripcion = String.valueOf(Matriz[f][2]);
                                final Double Unidades = Double.valueOf(String.valueOf(Matriz[f][3]));
                                ObjParteServicioMaterial objMat = null;
                                for (ObjParteServicioMaterial objMatAux : Listado)
                                    if (objMatAux.CodigoInternoProducto == CodigoInternoProducto)
                                    {
                                        objMat = objMatAux;
                                        break;
                                    }
                                if (objMat == null)
                                {
                                    objMat = new ObjParteServicioMaterial();
                                    objMat.CodigoInternoProducto = CodigoInternoProducto;
                                    Listado.add(objMat);
                                }

                                objMat.CodigoInternoProducto = CodigoInternoProducto;
                                objMat.CodigoProducto = Codigo;
                                objMat.Producto = Descripcion;
                                objMat.Unidades =  objMat.Unidades + Unidades;
                                // UnidadesUsadas mirrors the running total.
                                objMat.UnidadesUsadas = objMat.Unidades;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoMaterialesPendientes.", ex);
        }

        return Listado;
    }

    /**
     * Collects the main products of every part in the transfer, merging entries with the same
     * product, lot and serial number by adding their Cantidad and CantidadIgnorarDuranteCarga. The
     * first entry for a key is the object the data layer returned, and later ones add onto it.
     */
    private ArrayList<ObjParteServicioProducto> ListadoPartesServiciosProductosPrincipales()
    {
        ArrayList<ObjParteServicioProducto> Listado = new ArrayList<>();

        try {
            if (_objAlmacenTraspaso.PartesServicios != null) {
                for (ObjAlmacenTraspasoParteServicio objPart : _objAlmacenTraspaso.PartesServicios)
                {
                    ArrayList<ObjParteServicioProducto> ListadoP = getApp().dbFunc().ProductosPrincipalesParteServicios(objPart.Serie, objPart.Numero);
                    if (ListadoP != null) {
                        for (ObjParteServicioProducto objPP : ListadoP)
                        {
                            boolean encontrado = false;
                            for (ObjParteServicioProducto objList : Listado)
                            {
                                if (objPP.CodigoProducto == objList.CodigoProducto && objPP.Lote.compareTo(objList.Lote) == 0 && objPP.NumeroSerie.compareTo(objList.NumeroSerie) == 0)
                                {
                                    encontrado = true;
                                    objList.Cantidad =  objList.Cantidad + objPP.Cantidad;
                                    objList.CantidadIgnorarDuranteCarga = objList.CantidadIgnorarDuranteCarga + objPP.CantidadIgnorarDuranteCarga;
                                }
                            }
                            if (! encontrado) Listado.add(objPP);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoPartesServiciosProductosPrincipales.", ex);
        }

        return Listado;
    }

    /**
     * Rebuilds the descarga side. It drops the descarga movements and parts, lists the finished
     * parts of the last 15 days, and adds one descarga movement per retired material with its
     * lots, its dirty or desechable/reciclable origin and its transit limit. Carga movements and
     * parts stay as they were.
     */
    private void RecuperarDescarga() {
        try {
            // Vaciamos.
            for (Iterator<ObjAlmacenTraspasoMovimiento> it = _objAlmacenTraspaso.Movimientos.iterator(); it.hasNext();) {
                ObjAlmacenTraspasoMovimiento mov = it.next();
                if (! mov.EsCarga) it.remove();
            }
            for (Iterator<ObjAlmacenTraspasoParteServicio> itP = _objAlmacenTraspaso.PartesServicios.iterator(); itP.hasNext();) {
                ObjAlmacenTraspasoParteServicio par = itP.next();
                if (! par.EsCarga) itP.remove();
            }
            _objAlmacenTraspaso.PartesServiciosBorrados = new ArrayList<>();
            _objAlmacenTraspaso.MovimientosBorrados = new ArrayList<>();

            _objAlmacenTraspaso.CodigoEmpleado = _Term_CodEmpleado;
            _objAlmacenTraspaso.CodigoVehiculo = _Term_CodVehiculo;
            _objAlmacenTraspaso.CodigoArea = _Term_Area;

            // The parts must be in the transfer before ListadoMaterialesCompletados runs, because
            // it reads them from there.
            ArrayList<ObjAlmacenTraspasoParteServicio> ListadoPartesServicios = ListadoPartesServiciosCompletados();
            _objAlmacenTraspaso.PartesServicios.addAll(ListadoPartesServicios);

            ArrayList<ObjParteServicioMaterial> ListadoMateriales = ListadoMaterialesCompletados();
            if (ListadoMateriales != null) {
                for (ObjParteServicioMaterial itemPS : ListadoMateriales) {

                    ObjAlmacenTraspasoMovimiento movARep = new ObjAlmacenTraspasoMovimiento();
                    movARep.CodigoInternoProducto = itemPS.CodigoInternoProducto;
                    movARep.CodigoProducto = itemPS.CodigoProducto;
                    movARep.Producto = itemPS.Producto;
                    movARep.Unidades = itemPS.Unidades;
                    movARep.UnidadesSugeridas = itemPS.Unidades;
                    // Desechable is copied here so the grid test further down sees it.
                    movARep.Desechable = itemPS.desechable;
                    movARep.EsCarga = false;

                    for (ObjParteServicioProductoLoteNumeroSerie loteNumSerie : itemPS.LotesNumerosSerie)
                    {
                        ObjAlmacenTraspasoMovimientoLoteNumeroSerie reg = new ObjAlmacenTraspasoMovimientoLoteNumeroSerie();
                        reg.Lote = loteNumSerie.Lote;
                        reg.NumeroSerie = loteNumSerie.NumeroSerie;
                        reg.Cantidad = loteNumSerie.Cantidad;
                        // Lots are renumbered 1, 2, 3 within the movement in the order the query
                        // returned them.
                        reg.Id = movARep.LotesNumerosSerie.size() + 1;
                        movARep.LotesNumerosSerie.add(reg);
                    }

                    // The grid test also picks the vehicle warehouse the goods leave from: dirty,
                    // or desechable/reciclable.
                    boolean EsSucio = ! EsDescargaDesechableReciclable(movARep);
                    if (EsSucio)
                        movARep.CodigoAlmacen_Origen = _app.dbFunc().codigoAlmacenVehiculoSucio(_Term_CodVehiculo);
                    else
                        movARep.CodigoAlmacen_Origen = _app.dbFunc().codigoAlmacenVehiculoDesechableReciclable(_Term_CodVehiculo);

                    int MaxDiasTran = _app.dbFunc().productoMaxDiasTransito(movARep.CodigoInternoProducto);
                    // A product with a transit limit of 1 to 9999 days gets FechaLimiteTransito
                    // set to the transfer's Fecha plus that many days, so a limit of 3 gives three
                    // days after Fecha. Other values leave the field as the new movement had it.
                    if (MaxDiasTran > 0 && MaxDiasTran < 10000)
                    {
                        Calendar calFecha = Calendar.getInstance();
                        calFecha.setTime(_objAlmacenTraspaso.Fecha);
                        calFecha.add(Calendar.DATE, MaxDiasTran);
                        movARep.FechaLimiteTransito = calFecha.getTime();
                    }

                    // Descarga goes to no destination warehouse (0).
                    movARep.CodigoAlmacen_Destino = 0;
                    // The line takes the lowest number that no movement in the list holds, so it
                    // never repeats the number of a carga line left in the list and takes back
                    // those of the descarga lines removed above. With carga on lines 3 and 4, the
                    // new descarga lines get 1, 2 and then 5.
                    movARep.NumeroLineaMov = NumeroLineaMovLibre();
                    _objAlmacenTraspaso.Movimientos.add(movARep);
                }
            }

            // Both descarga grids are reloaded, since the new movements are split between them.
            CargarGridDescargaSucio();
            CargarGridDescargaDesechableReciclable();
            getApp().myToastShort("Datos de Descarga Recuperados");

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.RecuperarDescarga.", ex);
        }
    }

    /**
     * Lists finished parts dated within 15 days of now that are not yet in the descarga of another
     * stored transfer. The window is 15 × 24 × 60 × 60 × 1000 = 1,296,000,000 ms, small enough for
     * int arithmetic, and it is compared by day, so parts from the start of that day count.
     */
    private ArrayList<ObjAlmacenTraspasoParteServicio> ListadoPartesServiciosCompletados() {
        ArrayList<ObjAlmacenTraspasoParteServicio> listado = new ArrayList<>();

        try {

            SimpleDateFormat simpleFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
            Date ahora = new Date();
            Date fechaMin = new Date(ahora.getTime() - (15 * 24 * 60 * 60 * 1000));

            String sql =
                    (_objAlmacenTraspaso.Id <= 0 ?
                            " SELECT PS.Serie, PS.Numero " +
                                    " FROM PDA_Partes_Servicios PS " +
                                    " WHERE PS.Finalizado = 1 AND NOT EXISTS ( " +
                                    "  SELECT * FROM PDA_Almacen_Traspaso_PartesServicios AT " +
                                    "  WHERE AT.Serie = PS.Serie AND AT.Numero = PS.Numero " +
                                    "  AND AT.EsCarga = 0 "
                            :
                            " SELECT PS.Serie, PS.Numero " +
                                    " FROM PDA_Partes_Servicios PS " +
                                    " WHERE PS.Finalizado = 1 AND NOT EXISTS ( " +
                                    "  SELECT * FROM PDA_Almacen_Traspaso_PartesServicios AT " +
                                    "  WHERE AT.Serie = PS.Serie AND AT.Numero = PS.Numero " +
                                    "  AND AT.EsCarga = 0 " +
                                    "  AND AT.Id <> " + String.valueOf(_objAlmacenTraspaso.Id) + " ");
            sql +=  " ) " +
                    " AND PS.Fecha >= '" + simpleFecha.format(fechaMin) +" 00:00:00'" +
                    " ORDER BY PS.Serie ASC, PS.Numero ASC ";

            String[][] Matriz = getApp().dbHelp().ExecuteDataTable(sql);
            if (Matriz != null)
            {
                // Row 0 holds the column names, so data starts at row 1.
                for (int f = 1; f < Matriz.length; f++) {

                    String Serie = String.valueOf(Matriz[f][0]);
                    int Numero = Integer.valueOf(Matriz[f][1]);

                    ObjAlmacenTraspasoParteServicio itemRep;
                    itemRep = new ObjAlmacenTraspasoParteServicio();
                    itemRep.Serie = Serie;
                    itemRep.Numero = Numero;
                    itemRep.EsCarga = false;
                    listado.add(itemRep);
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoPartesServiciosCompletados.", ex);
        }

        return listado;
    }

    /**
     * For each descarga part, reads its product lines where both the suggested and the actual
     * quantity are negative, and totals the absolute quantity per product and desechable flag. The
     * same product used both as desechable and not therefore gives two materials. Each line's lots
     * are read separately and appended to that material.
     */
    private ArrayList<ObjParteServicioMaterial> ListadoMaterialesCompletados()
    {
        ArrayList<ObjParteServicioMaterial> Listado = new ArrayList<>();

        try {
            if (_objAlmacenTraspaso == null) return Listado;
            if (_objAlmacenTraspaso.PartesServicios == null) return Listado;

            for (ObjAlmacenTraspasoParteServicio objPartesEncontrado : _objAlmacenTraspaso.PartesServicios)
            {
                if (! objPartesEncontrado.EsCarga)
                {
                    // Materiales retirados en los partes finalizados, sin servicio asociado.
                    String sql =
                            " SELECT PS.Serie, PS.Numero, PSP.NumLinea, " +
                                    " P.CodigoInterno, P.Codigo, P.Descripcion, " +
                                    " ABS(PSP.CantidadSugerida) AS CantidadSugerida, ABS(PSP.Cantidad) AS Cantidad, PSP.Desechable " +
                                    " FROM PDA_Partes_Servicios PS " +
                                    " INNER JOIN PDA_Partes_Servicios_Productos PSP ON PSP.IdParteServicio = PS.IdParteServicio " +
                                    " INNER JOIN Productos P ON P.CodigoInterno = PSP.CodigoProducto " +
                                    " WHERE PS.Finalizado = 1 AND PSP.CantidadSugerida < 0 AND PSP.Cantidad < 0 " +
                                    " AND PS.Serie = '" + objPartesEncontrado.Serie +"' AND PS.Numero = " + String.valueOf(objPartesEncontrado.Numero) + " ";
                    // Lines tied to a service are excluded here and again in the lot query.
                    sql += " AND ( PSP.RowIdServicio IS NULL OR PSP.RowIdServicio = '' ) ";

                    String[][] Matriz = getApp().dbHelp().ExecuteDataTable(sql);
                    if (Matriz != null)
                    {
                        for (int f = 1; f < Matriz.length; f++) {
                            String Serie = String.valueOf(Matriz[f][0]);
                            int Numero = Integer.valueOf(Matriz[f][1]);
                            int NumLinea = Integer.valueOf(Matriz[f][2]);
                            int CodigoInternoProducto = Integer.valueOf(Matriz[f][3]);
                            String Codigo = String.valueOf(Matriz[f][4]);
                            String Descripcion = String.valueOf(Matriz[f][5]);
                            final Double CantidadSugerida = Double.valueOf(String.valueOf(Matriz[f][6]));
                            final Double Cantidad = Double.valueOf(String.valueOf(Matriz[f][7]));
                            // Any positive value marks the line desechable.
                            boolean desechable = (Integer.valueOf(Matriz[f][8]) > 0 ? true : false);
                            ObjParteServicioMaterial objMat = null;
                            for (ObjParteServicioMaterial objMatAux : Listado)
                                if (objMatAux.CodigoInternoProducto == CodigoInternoProducto && objMatAux.desechable == desechable)
                                {
                                    objMat = objMatAux;
                                    break;
                                }
                            if (objMat == null)
                            {
                                objMat = new ObjParteServicioMaterial();
                                objMat.CodigoInternoProducto = CodigoInternoProducto;
                                objMat.desechable = desechable;
                                Listado.add(objMat);
                            }

                            objMat.CodigoInternoProducto = CodigoInternoProducto;
                            objMat.CodigoProducto = Codigo;
                            objMat.Producto = Descripcion;
                            objMat.Unidades =  objMat.Unidades + Cantidad;
                            objMat.UnidadesUsadas = objMat.Unidades;

                            String sqlLotes =
                                    " SELECT PSPLN.Id, PSPLN.Lote, PSPLN.NumeroSerie, ABS(PSPLN.Cantidad) AS Cantidad " +
                                            " FROM PDA_Partes_Servicios PS " +
                                            " INNER JOIN PDA_Partes_Servicios_Productos PSP ON PSP.IdParteServicio = PS.IdParteServicio " +
                                            " INNER JOIN PDA_Partes_Servicios_Productos_LotesNumerosSerie PSPLN ON PSPLN.IdParteServicio = PSP.IdParteServicio AND PSPLN.NumLinea = PSP.NumLinea " +
                                            " INNER JOIN Productos P ON P.CodigoInterno = PSP.CodigoProducto " +
                                            " WHERE PS.Serie = '" + Serie +"' AND PS.Numero = " + String.valueOf(Numero) + " " +
                                            " AND PSP.NumLinea = " + String.valueOf(NumLinea) + " ";
                            sqlLotes += " AND ( PSP.RowIdServicio IS NULL OR PSP.RowIdServicio = '' ) ";
                            // Ordering by Id keeps the lots in their stored order, which
                            // RecuperarDescarga follows when it renumbers them.
                            sqlLotes += " ORDER BY PSPLN.Id ASC ";
                            String[][] MatrizLotes = getApp().dbHelp().ExecuteDataTable(sqlLotes);
                            if (MatrizLotes != null)
                            {
                                for (int g = 1; g < MatrizLotes.length; g++) {
                                    int id = Integer.valueOf(String.valueOf(MatrizLotes[g][0]));
                                    String Lote = String.valueOf(MatrizLotes[g][1]);
                                    String NumeroSerie = String.valueOf(MatrizLotes[g][2]);
                                    final Double CantidadL = Double.valueOf(String.valueOf(MatrizLotes[g][3]));
                                    ObjParteServicioProductoLoteNumeroSerie reg = new ObjParteServicioProductoLoteNumeroSerie();
                                    reg.Lote = Lote;
                                    reg.NumeroSerie = NumeroSerie;
                                    reg.Cantidad = CantidadL;
                                    objMat.LotesNumerosSerie.add(reg);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            if (_app != null) _app.Log().LogError("Error ActivityCargaDescarga.ListadoServiciosCompletados.", ex);
        }

        return Listado;
    }

    /**
     * The descarga grids' test: a desechable movement, or one of a reciclable or consumible
     * product, shows in the DesechableReciclable grid; every other one in the Sucio grid.
     */
    private boolean EsDescargaDesechableReciclable(ObjAlmacenTraspasoMovimiento mov) {
        // Desechable is checked first, so only movements without it reach the two product lookups.
        return mov.Desechable || getApp().dbFunc().producto_EsReciclable(mov.CodigoInternoProducto)
                || getApp().dbFunc().producto_EsConsumible(mov.CodigoInternoProducto);
    }

    /** The lowest line number that no movement in the transfer's list holds. */
    private int NumeroLineaMovLibre() {
        // Scans carga and descarga movements alike, so the number is free across the whole
        // transfer; an empty list gives 1.
        HashSet<Integer> usados = new HashSet<>();
        for (ObjAlmacenTraspasoMovimiento mov : _objAlmacenTraspaso.Movimientos) usados.add(mov.NumeroLineaMov);
        int numero = 1;
        while (usados.contains(numero)) numero++;
        return numero;
    }

    /**
     * Refuses the save unless, for each movement of a product tracked by lot or serial number, the
     * lot quantities add up to exactly the movement's units: 5 units with lots 3 and 2 pass, 3 and
     * 1 fail. Products without tracking are not checked.
     */
    private boolean comprobarLotesNumerosSerieUnidades(ObjAlmacenTraspaso objAlmTrasp) {
        try {
            SimpleDateFormat LogFormateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            for (ObjAlmacenTraspasoMovimiento mov : objAlmTrasp.Movimientos)
            {
                boolean ConLote = getApp().dbFunc().Producto_ConLote(mov.CodigoInternoProducto);
                boolean ConNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(mov.CodigoInternoProducto);
                if (ConLote || ConNumeroSerie)
                {
                    final Double Unidades = mov.Unidades;
                    Double ConLoteNumeroSerie = 0.0;
                    for (ObjAlmacenTraspasoMovimientoLoteNumeroSerie loteNumSerie : mov.LotesNumerosSerie) {
                        ConLoteNumeroSerie = ConLoteNumeroSerie + loteNumSerie.Cantidad;
                    }
                    // Together the four comparisons reject a lot sum above or below the units,
                    // whatever the sign of the units.
                    if ((Unidades >= 0.0 && ConLoteNumeroSerie > Unidades) || (Unidades < 0.0 && ConLoteNumeroSerie < Unidades)
                            || (Unidades >= 0.0 && ConLoteNumeroSerie < Unidades) || (Unidades < 0.0 && ConLoteNumeroSerie > Unidades)) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado:  no se puede guardar al ser las unidades con Lote / Número de Serie diferentes a las indicadas en los movimientos.");
                        _app.Log().LogDebug("ActivityCargaDescarga.comprobarLotesNumerosSerieUnidades" +
                                                " Desde:" + LogFormateador.format(_objAlmacenTraspaso.Desde) +
                                                " ProximosDias:" + String.valueOf(_objAlmacenTraspaso.ProximosDias) +
                                                " Parcial:" + String.valueOf(_objAlmacenTraspaso.Parcial) +
                                                " Producto:" + mov.CodigoProducto +
                                                " Unidades(Total):" + String.valueOf(Unidades) +
                                                " Unidades(Efectivas):" + String.valueOf(Unidades) +
                                                " ConLoteNumeroSerie:" + String.valueOf(ConLoteNumeroSerie) +
                                                " Resultado:false");
                        return false;
                    }
                    else
                        _app.Log().LogDebug("ActivityCargaDescarga.comprobarLotesNumerosSerieUnidades" +
                                                " Desde:" + LogFormateador.format(_objAlmacenTraspaso.Desde) +
                                                " ProximosDias:" + String.valueOf(_objAlmacenTraspaso.ProximosDias) +
                                                " Parcial:" + String.valueOf(_objAlmacenTraspaso.Parcial) +
                                                " Producto:" + mov.CodigoProducto +
                                                " Unidades(Total):" + String.valueOf(Unidades) +
                                                " Unidades(Efectivas):" + String.valueOf(Unidades) +
                                                " ConLoteNumeroSerie:" + String.valueOf(ConLoteNumeroSerie) +
                                                " Resultado:true");
                }
            }

        } catch (Exception ex) {
            getApp().Log().LogError("Error ActivityCargaDescarga.comprobarLotesNumerosSerieUnidades.", ex);
            // An error while checking blocks the save.
            return false;
        }
        return true;
    }

    /**
     * Hides the soft keyboard. With no focused view a new View is created so the call has one to
     * use, and focus is cleared afterwards.
     */
    public static void ocultarTeclado(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }
}
