package syrador.ad.cleantec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import syrador.ad.cleantec.Objetos.ColumnaValorColor;
import syrador.ad.cleantec.Objetos.ObjFiltroPartesServicios;
import syrador.ad.cleantec.Objetos.ObjParteServicio;
import syrador.ad.cleantec.Objetos.ObjParteServicioActividad;
import syrador.ad.cleantec.Objetos.ObjParteServicioFichero;
import syrador.ad.cleantec.Objetos.ObjParteServicioIncidencia;
import syrador.ad.cleantec.Objetos.ObjParteServicioMaterial;
import syrador.ad.cleantec.Objetos.ObjParteServicioProducto;
import syrador.ad.cleantec.Objetos.ObjParteServicioProductoLoteNumeroSerie;
import syrador.ad.cleantec.Objetos.ObjTarea;
import syrador.ad.cleantec.plagas.ActivityPlagasDetalle;

import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ActivityFinPartesServicios extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult, so that onActivityResult can tell a return
     * from the detail screen, the plague screen or the filter screen apart.
     */
    private static final int rqCode_DetallePartesServicios = 5403;
    private static final int rqCode_Plagas                 = 5404;
    private static final int rqCode_FiltPartesServ         = 5402;

    /**
     * -1 means the grid size parameter has not been read yet; CargarGridPartesServicios loads it
     * on the first call and reuses it afterwards.
     */
    private int                      _GridSize       = -1;
    /**
     * Built on the first successful grid load and reused on every later load with a new SQL
     * string. It stays null if that load fails, which is why every button handler checks it before
     * use.
     */
    private MyAdapterTable           _adptPartesServ = null;
    /**
     * Current grid filter. A fresh instance means no criteria; the clear-filter button swaps in a
     * new one, and onActivityResult merges values from the filter screen into it.
     */
    private ObjFiltroPartesServicios _filtPartesServ = new ObjFiltroPartesServicios();
    /**
     * When true, finalizing stamps the report, and each of its services, with the current time
     * instead of the stored times.
     */
    private boolean                  _tiempo_real    = false;
    /**
     * Zone-code prefix that marks plague visits. When it is empty, the plague checks in
     * FinalizarPartesServicios and MostrarDetallePartesServiciosSeleccionados are skipped.
     */
    private String                   _CodigoZonaPlagas                                          = "";
    private boolean                  _MostrarPartesServiciosHuerfanos                           = false;
    /**
     * Enables the distance-to-site check before finalizing. The companion string is the zone
     * filter that decides which reports the check applies to.
     */
    private boolean                  _Term_DentroRadioGPSParaConfirmar                          = false;
    private String                   _Term_DentroRadioGPSParaConfirmar_FiltroZonas              = "";
    /**
     * Last known position snapshot, written only by PosicionActualizada. Until the first position
     * broadcast arrives it stays at zero, and FinalizarPartesServicios treats latitude and
     * longitude both being 0 as having no position.
     */
    private double                   gpsUltimaPosicionLatitud                                   = 0;
    private double                   gpsUltimaPosicionLongitud                                  = 0;
    private float                    gpsUltimaPosicionPrecision                                 = 0;
    private boolean                  gpsUltimaPosicionEsGps                                     = false;
    private long                     gpsUltimaPosicionTimestamp                                 = 0;
    /**
     * Seconds between automatic position requests. A value of 0 or less makes mStatusChecker
     * request a position once and not reschedule.
     */
    private int                      _freqSolicitudActualizarPosicionGps                        = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything is inside one try, so an exception logs an error and leaves the screen partly
        // wired. For example, a failure before the registrations means the receivers are never
        // registered, which onDestroy tolerates.
        try {
            super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_finalizar_partesservicios);
            this.setTitle("Finalizar Partes de Servicio");
            // Terminal parameters are read once here and cached in fields for the life of the
            // screen. A later change to a parameter takes effect only when the activity is
            // recreated.
            _tiempo_real      = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_TiempoReal);
            _Term_DentroRadioGPSParaConfirmar               = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar);
            _Term_DentroRadioGPSParaConfirmar_FiltroZonas   = getApp().dbFunc().ValorParametro(SqlKeys.Term_DentroRadioGPSParaConfirmar_FiltroZonas);
            _CodigoZonaPlagas                               = getApp().dbFunc().ValorParametro("wsad_skpl_codigozonaplagas");
            _MostrarPartesServiciosHuerfanos                = getApp().dbFunc().ValorBooleanoParametro("wsad_skpl_mostrar_partesservicios_huerfanos");
            _freqSolicitudActualizarPosicionGps             = getApp().dbFunc().ValorIntParametro(SqlKeys.Term_FreqSolicitudActualizarPosicionGps);
            boolean Ocultar_SeleccionarTodo_PartesServicios = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_Ocultar_SeleccionarTodo_PartesServicios);
            ImageButton btCancelar = (ImageButton) findViewById(R.id.btCancelar);
            if (btCancelar != null) btCancelar.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Cancel reports RESULT_CANCELED to the caller. On API 21 and above,
                    // finishAndRemoveTask also removes the task from the recent-apps list; older
                    // versions only finish.
                    setResult(RESULT_CANCELED);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                        finishAndRemoveTask();
                    }else{
                        finish();
                    }
                    System.gc();
                }
            });
            ImageButton btGuardar = (ImageButton) findViewById(R.id.btGuardar);
            if (btGuardar != null) btGuardar.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Save does not finalize directly. It starts the check chain that may end in
                    // FinalizarPartesServicios.
                    ComprobarMaterialesUnidadesCero();
                }
            });
            ImageButton btBorrarFiltro = (ImageButton) findViewById(R.id.btBorrarFiltro);
            if (btBorrarFiltro != null) btBorrarFiltro.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Clearing the filter means replacing it with an empty object and reloading.
                    // The reload also clears the selection.
                    _filtPartesServ = new ObjFiltroPartesServicios();
                    CargarGridPartesServicios();
                }
            });
            ImageButton btFiltrar = (ImageButton) findViewById(R.id.btFiltrar);
            if (btFiltrar != null) btFiltrar.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    MostrarFiltroPartesServicios();
                }
            });
            ImageButton btSelAll = (ImageButton) findViewById(R.id.btSelAll);
            // A terminal parameter can remove the select-all button entirely. In that case no
            // click listener is attached to it.
            if (Ocultar_SeleccionarTodo_PartesServicios){
                if (btSelAll != null) btSelAll.setEnabled(false);
                if (btSelAll != null) btSelAll.setVisibility(View.GONE);
            }else {
                if (btSelAll != null) btSelAll.setEnabled(true);
                if (btSelAll != null) btSelAll.setVisibility(View.VISIBLE);
                if (btSelAll != null) btSelAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The grid is reloaded first, so the selection applies to freshly queried
                        // rows. The reload itself ends with SelectNone, and SelectAll then marks
                        // every row.
                        if (_adptPartesServ != null) {
                            CargarGridPartesServicios();
                            _adptPartesServ.SelectAll();
                        }
                    }
                });
            }
            ImageButton btSelNone = (ImageButton) findViewById(R.id.btSelNone);
            if (btSelNone != null) btSelNone.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The reload already ends with SelectNone, so the explicit call repeats the
                    // same clearing on the rows that were just loaded.
                    if (_adptPartesServ != null) {
                        CargarGridPartesServicios();
                        _adptPartesServ.SelectNone();
                    }
                }
            });
            ImageButton btDetalles = (ImageButton) findViewById(R.id.btDetalles);
            if (btDetalles != null) btDetalles.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    MostrarDetallePartesServiciosSeleccionados();
                }
            });
            ImageButton btActualizarPosicionGps = (ImageButton) findViewById(R.id.btActualizarPosicionGps);
            if (btActualizarPosicionGps != null) btActualizarPosicionGps.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Only requests a new fix. The result arrives later through the position
                    // broadcast, which bcReceiverPosicActualizada turns into PosicionActualizada.
                    getApp().ActualizarPosicionGps();
                    getApp().myToastShort("Recuperando posición GPS...");
                    _app.Log().LogDebug("ActivityFinPartesServicios.btActualizarPosicionGps.onClick");
                }
            });
            // From Android 14, a runtime-registered receiver for a non-system broadcast must
            // declare whether it is exported. RECEIVER_EXPORTED is passed there, and older
            // versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(bcReceiverPartesServPend, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_pendientes"), RECEIVER_EXPORTED);
            }else{
                registerReceiver(bcReceiverPartesServPend, new IntentFilter("syrador.ad.cleantec.cuenta_partesserv_pendientes"));
            }
            // The grid is loaded after the count receiver is registered and before the position
            // receiver. A count broadcast arriving now would just reload the grid again.
            CargarGridPartesServicios();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"), RECEIVER_EXPORTED);
            }else{
                registerReceiver(bcReceiverPosicActualizada, new IntentFilter("syrador.ad.cleantec.posicion_actualizada"));
            }
            // The Handler must exist before the first mStatusChecker run, because that run
            // reschedules itself through mHandler. The first run executes synchronously on this
            // thread.
            mHandler = new Handler();
            iniciarComprobacionPeriodica();
        } catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityFinPartesServicios.OnCreate.", e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Refreshes the cached application reference that many methods use through _app.
            _app = (CleanTECApp) getApplication();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.onResume.", e);
        }
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        try{
            // Each receiver is unregistered in its own try, so a receiver that was never
            // registered (for example after onCreate failed early) does not stop the other one
            // from being unregistered. The periodic position loop is stopped afterwards.
            if (bcReceiverPartesServPend != null) unregisterReceiver(bcReceiverPartesServPend);
        } catch (Exception e) { }
        try{
            if (bcReceiverPosicActualizada != null) unregisterReceiver(bcReceiverPosicActualizada);
        } catch (Exception e) { }
        detenerComprobacionPeriodica();
        super.onDestroy();
    }

    private void CargarGridPartesServicios() {
        try {
            // The grid size is read from parameters only the first time, while the field still
            // holds the -1 sentinel.
            if (_GridSize < 0) _GridSize = _app.dbFunc().ValorIntParametro(SqlKeys.Term_GridSize);
            // The SQL is rebuilt from the current filter on every call, so a filter change takes
            // effect on the next reload. The orphan flag comes from the parameters read in
            // onCreate.
            String sql = getApp().dbFunc().sqlLPartesServicios(_filtPartesServ, "", _MostrarPartesServiciosHuerfanos, false);
            TableFixHeaders gridPartesServicios = (TableFixHeaders)  findViewById(R.id.gridPartesServicios);
            // If the layout has no grid view, nothing is loaded and the adapter stays as it was.
            if (gridPartesServicios == null) return;
            String lPartesServ_Anchos = getApp().dbFunc().ValorParametro(SqlKeys.Term_LPartesServPend_Anchos);
            // Six leading zero widths are always prepended for the first six columns. When the
            // widths parameter is empty, a fixed default list is used instead.
            String lPartesServ_Anchos_Control = (lPartesServ_Anchos.length() > 0 ) ? "0;0;0;0;0;0;" + lPartesServ_Anchos : "0;0;0;0;0;0;0.5;2;0;1;1;1.5;3;1.5;";
            // The first load builds the adapter with row colour rules. Rows whose EnCurso column
            // is "1" are light orange, rows with "2" are light grey, both for even and odd rows,
            // and all other rows use the white defaults set below.
            if (_adptPartesServ == null) {
                ArrayList<ColumnaValorColor> listaColores = new ArrayList<>();
                ColumnaValorColor columnaColoresEnCurso = null;
                columnaColoresEnCurso = new ColumnaValorColor();
                columnaColoresEnCurso.nombreColumna = "EnCurso";
                columnaColoresEnCurso.valorColumna = "1";
                columnaColoresEnCurso.colorPar = getResources().getColor(R.color.light_orange);
                columnaColoresEnCurso.colorImPar = getResources().getColor(R.color.light_orange);
                listaColores.add(columnaColoresEnCurso);
                columnaColoresEnCurso = new ColumnaValorColor();
                columnaColoresEnCurso.nombreColumna = "EnCurso";
                columnaColoresEnCurso.valorColumna = "2";
                columnaColoresEnCurso.colorPar = getResources().getColor(R.color.light_grey);
                columnaColoresEnCurso.colorImPar = getResources().getColor(R.color.light_grey);
                listaColores.add(columnaColoresEnCurso);
                // The last argument builds an identifier from the class name and the name of this
                // method. It finds the method name through an anonymous class's enclosing method,
                // giving "ActivityFinPartesServicios_CargarGridPartesServicios".
                _adptPartesServ = new MyAdapterTable(this, this, sql, lPartesServ_Anchos_Control, _GridSize, true, listaColores, this.getClass().getSimpleName() + "_" + new Object() {}.getClass().getEnclosingMethod().getName());
                _adptPartesServ.setColorDefectoPar(R.color.white);
                _adptPartesServ.setColorDefectoImpar(R.color.white);
            }else{
                // Later loads keep the same adapter, with its colours and widths, and only swap
                // its query.
                _adptPartesServ.ActualizarSql(sql);
            }
            gridPartesServicios.setAdapter(_adptPartesServ);
            TextView lbNumPartesServicios = (TextView) findViewById(R.id.lbNumPartesServicios);
            // The count label is refreshed from the adapter's row count after every load.
            if (lbNumPartesServicios != null) lbNumPartesServicios.setText(getResources().getString(R.string.msg_cuenta_partes_servicios, _adptPartesServ.getRowCount()));
            // Every load ends by clearing the selection. Any reload, whether triggered by a
            // filter, a broadcast or a return from the detail screen, therefore drops the user's
            // marks.
            _adptPartesServ.SelectNone();
        } catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityFinPartesServicios.CargarGridPartesServicios.", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Guarantees a filter object before the filter branch writes into it.
            if (_filtPartesServ == null) _filtPartesServ = new ObjFiltroPartesServicios();
            // Both the detail screen and the plague screen trigger a reload only when they return
            // RESULT_OK. A cancel keeps the current grid and its selection.
            if ((requestCode == rqCode_DetallePartesServicios) || (requestCode == rqCode_Plagas)){
                if (resultCode == RESULT_OK) {
                    CargarGridPartesServicios();
                }
            }else if (requestCode == rqCode_FiltPartesServ){
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Dates come back as dd/MM/yyyy strings. An unparsable date throws, and
                        // the catch logs the error. Fields assigned before the failure keep their
                        // new values, but the grid is not reloaded.
                        SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                        // A string extra overwrites its filter field only when present, so an
                        // absent extra keeps the earlier value. Int extras always overwrite and
                        // default to 0, which MostrarFiltroPartesServicios treats as unset because
                        // it sends only values above 0.
                        if (data.getStringExtra("FechaIni") != null) this._filtPartesServ.FechaIni = formatDate.parse(data.getStringExtra("FechaIni"));
                        if (data.getStringExtra("FechaFin") != null) this._filtPartesServ.FechaFin = formatDate.parse(data.getStringExtra("FechaFin"));
                        if (data.getStringExtra("CodigoZona") != null) this._filtPartesServ.CodigoZona = data.getStringExtra("CodigoZona");
                        this._filtPartesServ.CodigoSitio = data.getIntExtra("CodigoSitio", 0);
                        this._filtPartesServ.TipoServicio = data.getIntExtra("TipoServicio", 0);
                        this._filtPartesServ.CodigoEmpleado = data.getIntExtra("CodigoEmpleado", 0);
                        if (data.getStringExtra("CodigoArea") != null) this._filtPartesServ.CodigoArea = data.getStringExtra("CodigoArea");
                        if (data.getStringExtra("CodigoAmbito") != null) this._filtPartesServ.CodigoAmbito = data.getStringExtra("CodigoAmbito");
                        if (data.getStringExtra("TipoSitio") != null) this._filtPartesServ.TipoSitio = data.getStringExtra("TipoSitio");
                        if (data.getStringExtra("GrupoServicios") != null) this._filtPartesServ.GrupoServicios = data.getStringExtra("GrupoServicios");
                        if (data.getStringExtra("Serie") != null) this._filtPartesServ.Serie = data.getStringExtra("Serie");
                        this._filtPartesServ.Numero = data.getIntExtra("Numero", 0);
                        this._filtPartesServ.RecorridoServicio = data.getIntExtra("RecorridoServicio", 0);
                        if (data.getStringExtra("Campo1") != null) this._filtPartesServ.Campo1 = data.getStringExtra("Campo1");
                        if (data.getStringExtra("Campo2") != null) this._filtPartesServ.Campo2 = data.getStringExtra("Campo2");
                        if (data.getStringExtra("Campo3") != null) this._filtPartesServ.Campo3 = data.getStringExtra("Campo3");
                        if (data.getStringExtra("Campo4") != null) this._filtPartesServ.Campo4 = data.getStringExtra("Campo4");
                        if (data.getStringExtra("Campo5") != null) this._filtPartesServ.Campo5 = data.getStringExtra("Campo5");
                        if (data.getStringExtra("Campo6") != null) this._filtPartesServ.Campo6 = data.getStringExtra("Campo6");
                        if (data.getStringExtra("Campo7") != null) this._filtPartesServ.Campo7 = data.getStringExtra("Campo7");
                        if (data.getStringExtra("Campo8") != null) this._filtPartesServ.Campo8 = data.getStringExtra("Campo8");
                        if (data.getStringExtra("Campo9") != null) this._filtPartesServ.Campo9 = data.getStringExtra("Campo9");
                        if (data.getStringExtra("Campo10") != null) this._filtPartesServ.Campo10 = data.getStringExtra("Campo10");
                        CargarGridPartesServicios();
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.onActivityResult.", e);
        }
    }

    public void MostrarFiltroPartesServicios() {
        try {
            Intent intent = new Intent(this, ActivityFiltroServicios.class);
            if (_filtPartesServ != null){
                SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
                // Only criteria that are actually set are sent. A date is set when it differs from
                // FechaVacia's date, a string when it is not empty, and a number when it is above
                // 0. The filter screen therefore starts with just the active criteria.
                if (!_filtPartesServ.FechaIni.equals((new FechaVacia()).getDate())) intent.putExtra("FechaIni", formatDate.format(_filtPartesServ.FechaIni));
                if (!_filtPartesServ.FechaFin.equals((new FechaVacia()).getDate())) intent.putExtra("FechaFin", formatDate.format(_filtPartesServ.FechaFin));
                if (!_filtPartesServ.CodigoZona.equals("")) intent.putExtra("CodigoZona", _filtPartesServ.CodigoZona);
                if (_filtPartesServ.CodigoSitio > 0) intent.putExtra("CodigoSitio", _filtPartesServ.CodigoSitio);
                if (_filtPartesServ.TipoServicio > 0) intent.putExtra("TipoServicio", _filtPartesServ.TipoServicio);
                if (_filtPartesServ.CodigoEmpleado > 0) intent.putExtra("CodigoEmpleado", _filtPartesServ.CodigoEmpleado);
                if (!_filtPartesServ.CodigoArea.equals("")) intent.putExtra("CodigoArea", _filtPartesServ.CodigoArea);
                if (!_filtPartesServ.CodigoAmbito.equals("")) intent.putExtra("CodigoAmbito", _filtPartesServ.CodigoAmbito);
                if (!_filtPartesServ.TipoSitio.equals("")) intent.putExtra("TipoSitio", _filtPartesServ.TipoSitio);
                if (!_filtPartesServ.GrupoServicios.equals("")) intent.putExtra("GrupoServicios", _filtPartesServ.GrupoServicios);
                if (!_filtPartesServ.Serie.equals("")) intent.putExtra("Serie", _filtPartesServ.Serie);
                if (_filtPartesServ.Numero > 0) intent.putExtra("Numero", _filtPartesServ.Numero);
                if (_filtPartesServ.RecorridoServicio > 0) intent.putExtra("RecorridoServicio", _filtPartesServ.RecorridoServicio);
                if (!_filtPartesServ.Campo1.equals("")) intent.putExtra("Campo1", _filtPartesServ.Campo1);
                if (!_filtPartesServ.Campo2.equals("")) intent.putExtra("Campo2", _filtPartesServ.Campo2);
                if (!_filtPartesServ.Campo3.equals("")) intent.putExtra("Campo3", _filtPartesServ.Campo3);
                if (!_filtPartesServ.Campo4.equals("")) intent.putExtra("Campo4", _filtPartesServ.Campo4);
                if (!_filtPartesServ.Campo5.equals("")) intent.putExtra("Campo5", _filtPartesServ.Campo5);
                if (!_filtPartesServ.Campo6.equals("")) intent.putExtra("Campo6", _filtPartesServ.Campo6);
                if (!_filtPartesServ.Campo7.equals("")) intent.putExtra("Campo7", _filtPartesServ.Campo7);
                if (!_filtPartesServ.Campo8.equals("")) intent.putExtra("Campo8", _filtPartesServ.Campo8);
                if (!_filtPartesServ.Campo9.equals("")) intent.putExtra("Campo9", _filtPartesServ.Campo9);
                if (!_filtPartesServ.Campo10.equals("")) intent.putExtra("Campo10", _filtPartesServ.Campo10);
            }
            // The reply is handled by the rqCode_FiltPartesServ branch of onActivityResult, which
            // merges the returned values back into _filtPartesServ.
            startActivityForResult(intent, rqCode_FiltPartesServ);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.MostrarFiltroPartesServicios.", e);
        }
    }

    private void ComprobarMaterialesUnidadesCero() {
        try {
            // Row 0 of getData is the header, so at least two rows are needed before any report
            // can be examined.
            if(_adptPartesServ == null) return;
            String[][] partesServ = _adptPartesServ.getData();
            if (partesServ == null) return;
            if (partesServ.length <= 1) return;
            for(int i = 1; i < partesServ.length; i++) {
                if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                    // Column 1 holds the id as "Serie/Numero". For example, "A/125" gives Serie
                    // "A" and Numero 125, which is used to load the pending report from storage.
                    String[] idParte = partesServ[i][1].split("/");
                    String Serie = idParte[0];
                    int Numero = Integer.parseInt(idParte[1]);
                    ObjParteServicio obj = getApp().dtPartesServicios().getRegistroParteServicioPendiente(Serie, Numero);
                    if ((obj != null) && (obj.Numero > 0)) {
                        // The current lines are first listed as deleted, and ListadoMateriales
                        // then recalculates quantities from the service templates. This object is
                        // only inspected here and is not saved by this method.
                        obj.ProductosBorrados.addAll(obj.Productos);
                        ListadoMateriales(obj);
                        for (ObjParteServicioProducto producto : obj.Productos) {
                            // The first recalculated line flagged UnidadesCero with a quantity of
                            // 0 opens the continue dialog and ends the scan. If no selected report
                            // has such a line, the chain goes straight to the finalize
                            // confirmation, even when no row is selected.
                            if (producto.UnidadesCero && producto.Cantidad == 0) {
                                _app.Log().LogDebug("ActivityDetallePartesServicios.comprobarMaterialesUnidadesCero Parte:" + obj.Serie + "-" + String.valueOf(obj.Numero) + " Producto:" + String.valueOf(producto.CodigoProducto) + " Uds.Servicio:" + producto.CantidadSugerida + " Cantidad:" + producto.Cantidad);
                                ConfirmarContinuarMaterialesUnidadesCero();
                                return;
                            }
                        }
                    }
                }
            }
            ConfirmarFinPartesServicios();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.ComprobarMaterialesUnidadesCero.", e);
        }
    }

    /**
     * Shared by both buttons of the zero-units dialog. "Si" moves on to the finalize confirmation,
     * while "No" only logs and leaves the screen as it is.
     */
    DialogInterface.OnClickListener resultContinuarMaterialesUnidadesCero = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface di, int button) {
            switch (button) {
                case DialogInterface.BUTTON_POSITIVE:
                    getApp().Log().LogDebug("ActivityDetallePartesServicios.resultContinuarMaterialesUnidadesCero Resultado:true");
                    ConfirmarFinPartesServicios();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    getApp().Log().LogDebug("ActivityDetallePartesServicios.resultContinuarMaterialesUnidadesCero Resultado:false");
                    break;
            }
        }
    };
    /**
     * The dialog has no cancel handler, so dismissing it with back behaves like "No": nothing else
     * runs.
     */
    private void ConfirmarContinuarMaterialesUnidadesCero()
    {
        try {
            new AlertDialog.Builder(this).setMessage("Existen materiales con unidades a cero. ¿Desea continuar?").setPositiveButton("Si", resultContinuarMaterialesUnidadesCero)
                    .setNegativeButton("No", resultContinuarMaterialesUnidadesCero).show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityDetallePartesServicios.ConfirmarContinuarMaterialesUnidadesCero.", e);
        }
    }

    /// Finalizar Partes
    DialogInterface.OnClickListener resultFinPartesServicios = new DialogInterface.OnClickListener() {
        // Only the positive button finalizes; the same listener receives the negative button and
        // ignores it.
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                FinalizarPartesServicios();
            }
        }
    };

    /**
     * Requires only that the grid has rows, not that any row is selected. With nothing marked,
     * FinalizarPartesServicios saves nothing and shows the "none selected" toast.
     */
    private void ConfirmarFinPartesServicios() {
        try {
            if(_adptPartesServ == null) return;
            if (_adptPartesServ.getRowCount() <= 0) return;
            new AlertDialog.Builder(this).setMessage("¿Desea Finalizar los Partes de Servicios?").setPositiveButton("Si", resultFinPartesServicios).setNegativeButton("No", resultFinPartesServicios).show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.ConfirmarFinPartesServicios.", e);
        }
    }
    private void FinalizarPartesServicios()
    {
        try {
            if(_adptPartesServ == null) return;
            String[][] partesServ = _adptPartesServ.getData();
            if (partesServ == null) return;
            if (partesServ.length <= 1) return;
            // Any selected row whose zone (column 5) starts with the plague prefix aborts the
            // whole operation before anything is saved. Those visits are opened only through the
            // detail button, which routes them to ActivityPlagasDetalle.
            if (_CodigoZonaPlagas.length() > 0){
                for(int i = 1; i < partesServ.length; i++) {
                    if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                        String codZona = partesServ[i][5];
                        if (codZona.startsWith(_CodigoZonaPlagas)){
                            getApp().MostrarMensajeEmergente(this, R.string.msg_no_se_permite_finalizar_visitas_plagas_desde_aqui);
                            return;
                        }
                    }
                }
            }
            // The location service must be on when either the blocking parameter or the radius
            // check is enabled. Otherwise a dialog offers the system location settings and nothing
            // is finalized.
            if (getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_BloqServcSinLocaliz) || _Term_DentroRadioGPSParaConfirmar) {
                // Comprobar que esté el servicio Localizacion Activo.
                if (!getApp().ServicioLocalizacionActivo()){
                    DialogoSinLocalizacion();
                    return;
                }
            }
            // Gate shared by the GPS check and the tracking-code check. Either one can set it to
            // false, and then the method returns before the save passes run.
            boolean seguirFinalizar = true;
            // The radius check applies only to reports whose zone passes the configured zone
            // filter and whose site has a positive radius. The site's "lat,lon" coordinates must
            // also split into exactly two non-zero values; any other report is not checked.
            if (_Term_DentroRadioGPSParaConfirmar){
                for(int i = 1; i < partesServ.length; i++) {
                    if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                        String[] idParte = partesServ[i][1].split("/");
                        String Serie = idParte[0];
                        int Numero = Integer.parseInt(idParte[1]);
                        ObjParteServicio servicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(Serie, Numero);
                        if ((servicio != null) && (servicio.Numero > 0)) {
                            // Comprobar filtro de Zonas.
                            if (getApp().dbFunc().Codigo_CumpleFiltro(servicio.CodigoZona, _Term_DentroRadioGPSParaConfirmar_FiltroZonas)){
                                int radioReferenciaGPS = getApp().dbFunc().Sitio_RadioGPS(servicio.CodigoSitio);
                                if (radioReferenciaGPS > 0){
                                    // Obtenemos las coordenadas del Sitio.
                                    String coordenadas = getApp().dbFunc().Sitio_CoordenadasGps(servicio.CodigoSitio);
                                    String[] coord = coordenadas.split(",");
                                    if (coord.length == 2){
                                        if ((Double.parseDouble(coord[0]) != 0) && (Double.parseDouble(coord[1]) != 0)) {
                                            boolean dentroAreaGPS = false;
                                            // The current accuracy is capped at the site radius,
                                            // so the tolerance never exceeds twice the radius. For
                                            // example, with a radius of 100 m, an accuracy of 250
                                            // counts as 100 and the limit is under 200 m; an
                                            // accuracy of 30 gives a limit under 130 m.
                                            float precision = getApp().locAccuracy();
                                            if (precision > (float) radioReferenciaGPS) precision = (float) radioReferenciaGPS;
                                            float[] distance = new float[1];
                                            // Distance is measured from the site to the last
                                            // position snapshot. The accuracy, however, is read
                                            // live from the app rather than from the snapshot.
                                            Location.distanceBetween(
                                                    Double.parseDouble(coord[0]),
                                                    Double.parseDouble(coord[1]),
                                                    gpsUltimaPosicionLatitud, gpsUltimaPosicionLongitud,
                                                    distance);
                                            float radioGps = radioReferenciaGPS + precision;
                                            if (distance[0] < radioGps) dentroAreaGPS = true; else dentroAreaGPS = false;
                                            // The first selected report outside its area shows a
                                            // message and stops the check loop. A missing fix or a
                                            // non-GPS position gets the imprecise-location text;
                                            // otherwise the distance is shown in metres below
                                            // 1000, or in truncated kilometres, so 2750 m reads
                                            // "más de 2 Kilómetros".
                                            if (!dentroAreaGPS){
                                                // Fuera del Area GPS, no se puede finalizar.
                                                // ¿Tenemos coordenadas validas?.
                                                if (((gpsUltimaPosicionLatitud == 0) && (gpsUltimaPosicionLongitud == 0)) || (gpsUltimaPosicionEsGps == false)){
                                                    getApp().MostrarMensajeEmergente(ActivityFinPartesServicios.this, "Ubicación GPS imprecisa o GPS desactivado.\nPor favor comprueba que el GPS está activado, y que estás en un lugar con buena señal GPS.");
                                                }else{
                                                    // Mostrar la distancia en metros o kilometros.
                                                    if (distance[0] < 1000){
                                                        getApp().MostrarMensajeEmergente(ActivityFinPartesServicios.this, "Hay que estar cerca del sitio.\nEstas a " + (long) distance[0] + " metros [" + String.valueOf(radioReferenciaGPS) + "].");
                                                    }else{
                                                        getApp().MostrarMensajeEmergente(ActivityFinPartesServicios.this, "Hay que estar cerca del sitio.\nEstas a más de " + (long) (distance[0]/1000) + " Kilómetros [" + String.valueOf(radioReferenciaGPS) + "].");
                                                    }
                                                }
                                                seguirFinalizar = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Second check: for each selected report, it looks for pending services with units but
            // no additional tracking code. If the group of any such service type requires one (a
            // non-empty result), the report is named in a message and finalizing stops.
            if (seguirFinalizar){
                for(int i = 1; i < partesServ.length; i++) {
                    if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                        String[] idParte = partesServ[i][1].split("/");
                        String Serie = idParte[0];
                        int Numero = Integer.parseInt(idParte[1]);
                        ObjParteServicio servicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(Serie, Numero);
                        if ((servicio != null) && (servicio.Numero > 0)) {
                            // Comprobar Códigos seguimiento adicionales pendientes.
                            String sqSel = " SELECT DISTINCT TipoServicio FROM Servicios_Pendientes ";
                            sqSel = sqSel + " WHERE Unidades > 0 AND ( CodSegAdicional = '' OR CodSegAdicional IS NULL ) ";
                            sqSel = sqSel + " AND Serie = '" + servicio.Serie + "' ";
                            sqSel = sqSel + " AND Numero = " + String.valueOf(servicio.Numero) + " ";
                            List<rowTable> tabla = _app.dbHelp().ExecuteDataRows(sqSel);
                            if (tabla != null) {
                                for (rowTable rowServicioPendiente : tabla) {
                                    int codTipoServicio = rowServicioPendiente.getInt("TipoServicio");
                                    String grupoRequiereCodSegAdicional = getApp().dbFunc().GrupoServicios_RequiereCodSegAdicional(codTipoServicio);
                                    if (!grupoRequiereCodSegAdicional.equals("")) {
                                        getApp().MostrarMensajeEmergente(ActivityFinPartesServicios.this, "["+ servicio.Serie +"-"+ String.valueOf(servicio.Numero) +"] " + getResources().getString(R.string.msg_hay_codigos_seguimiento_adicionales_pendientes));
                                        seguirFinalizar = false;
                                        break;
                                    }
                                }
                            }
                            // Salir del bucle.
                            if (!seguirFinalizar) break;
                        }
                    }
                }
            }
            if (!seguirFinalizar) return;
            // contador counts reports saved successfully. fechaTerminal is one timestamp shared by
            // every report finalized in this run.
            int contador        = 0;
            Date fechaTerminal  = new Date();
            // Validation pass before anything is stored. Each selected report's materials are
            // rebuilt and its lot/serial totals checked, and the first mismatch returns, so either
            // every selected report passes this check or none is saved.
            for(int i = 1; i < partesServ.length; i++) {
                if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                    String[] idParte = partesServ[i][1].split("/");
                    String Serie = idParte[0];
                    int Numero = Integer.parseInt(idParte[1]);
                    // The objects built in this pass are discarded. The saving pass below reloads
                    // each report and rebuilds its materials again.
                    ObjParteServicio servicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(Serie, Numero);
                    if ((servicio != null) && (servicio.Numero > 0)) {
                        servicio.ProductosBorrados.addAll(servicio.Productos);
                        // Agrupar productos repetidos.
                        ListadoMateriales(servicio);
                        // Comprobar lotes
                        if (!comprobarLotesNumerosSerieUnidades(servicio)){
                            return;
                        }
                    }
                }
            }
            for(int i = 1; i < partesServ.length; i++) {
                if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                    String[] idParte = partesServ[i][1].split("/");
                    String Serie = idParte[0];
                    int Numero = Integer.parseInt(idParte[1]);
                    ObjParteServicio servicio = getApp().dtPartesServicios().getRegistroParteServicioPendiente(Serie, Numero);
                    if ((servicio != null) && (servicio.Numero > 0)) {
                        // In real-time mode, the date and the start and end times all become the
                        // same instant for every report in the run.
                        if (_tiempo_real){
                            servicio.Fecha = fechaTerminal;
                            servicio.HIni = fechaTerminal;
                            servicio.HFin = fechaTerminal;
                        }
                        // Coordenadas GPS.
                        servicio.GpsLatitud = gpsUltimaPosicionLatitud;
                        servicio.GpsLongitud = gpsUltimaPosicionLongitud;
                        servicio.Gps = gpsUltimaPosicionEsGps;
                        ObtenerCellId(servicio);
                        // Finalizar.
                        servicio.Finalizado = true;
                        servicio.CodigoVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();

                        // Eliminar documentos adjuntos y reparaciones.
                        servicio.ProductosBorrados.addAll(servicio.Productos);
                        ListadoMateriales(servicio);
                        servicio.ReparacionesBorradas.addAll(servicio.Reparaciones);
                        servicio.IncidenciasBorradas.addAll(servicio.Incidencias);
                        for(ObjParteServicioFichero obj : servicio.Ficheros) {
                            servicio.FicherosBorrados.add(obj);
                        }
                        _app.Log().LogDebug("ActivityFinPartesServicios.FinalizarPartesServicios: " + servicio.Serie +"-"+ String.valueOf(servicio.Numero));
                        // Guardar parte servicios.
                        if (getApp().dtPartesServicios().GuardarParteServicio(servicio)) {
                            contador++;
                            if (getApp().dtPartesServicios().BorrarParteServicioPendiente(Serie, Numero)) {
                                // refrescar cuenta.
                                Intent intentcuentapartesserv = new Intent("syrador.ad.cleantec.cuenta_partesserv_pendientes");
                                intentcuentapartesserv.putExtra("pendientes", getApp().dbFunc().CuentaPartesServiciosPendientes());
                                getApp().sendBroadcast(intentcuentapartesserv);
                                String sqlServiciosPendientes = " SELECT Serie, Numero, NumeroServicio FROM Servicios_Pendientes ";
                                sqlServiciosPendientes = sqlServiciosPendientes + " WHERE Serie = '"+ servicio.Serie +"'";
                                sqlServiciosPendientes = sqlServiciosPendientes + " AND Numero = "+ String.valueOf(servicio.Numero) +" ";
                                sqlServiciosPendientes = sqlServiciosPendientes + " ORDER BY Serie, Numero, NumeroServicio ";
                                String[][] servicios = getApp().dbHelp().ExecuteDataTable(sqlServiciosPendientes);
                                // If the services cannot be read, continue moves on to the next
                                // selected report. That report has already been saved and counted.
                                if (servicios == null) continue;
                                _app.Log().LogDebug("ActivityFinPartesServicios.FinalizarPartesServicios.ServiciosPendientes Recuento: " + String.valueOf(servicios.length - 1));
                                for (int j = 1; j < servicios.length; j++) {
                                    // Column 2 is NumeroServicio, and row 0 is the header.
                                    int codServicio = Integer.valueOf(servicios[j][2]);
                                    ObjTarea objServicio = getApp().dtTareas().getRegistroServicioPendiente(servicio.Serie, servicio.Numero, codServicio, true);
                                    if ((objServicio != null) && (objServicio.NumeroServicio > 0)){
                                        // Stored duration in whole minutes, with integer division
                                        // truncating seconds. In real-time mode the end becomes
                                        // now and the start now minus that duration, so a
                                        // 10:00–11:30 service gets the same 90 minutes ending at
                                        // the current time.
                                        long duracion = (objServicio.HFin.getTime() - objServicio.HIni.getTime()) / 1000 / 60;
                                        if (_tiempo_real) {
                                            objServicio.Fecha = new Date();
                                            objServicio.HFin = new Date();
                                            objServicio.HIni = new Date(objServicio.HFin.getTime() - (duracion * 60000));
                                        }
                                        // Coordenadas GPS.
                                        objServicio.GpsLatitud = servicio.GpsLatitud;
                                        objServicio.GpsLongitud = servicio.GpsLongitud;
                                        objServicio.CellId = servicio.CellId;
                                        objServicio.CellLac = servicio.CellLac;
                                        objServicio.Gps = servicio.Gps;
                                        // Marks the task as done (state 1), no longer waiting, and
                                        // assigned to this terminal's vehicle.
                                        objServicio.set_Estado(1);
                                        objServicio.EnEspera = false;
                                        objServicio.idVehiculo = getApp().dbFunc().CodigoInternoVehiculoTerminal();
                                        _app.Log().LogDebug("ActivityFinPartesServicios.FinalizarPartesServicios.Servicios_Pendientes. " + "Id:" + objServicio.Serie +"-"+ String.valueOf(objServicio.Numero) +"/"+ String.valueOf(objServicio.NumeroServicio) + " Coordenadas:" + objServicio.GpsLatitud + "," + objServicio.GpsLongitud + " EsGps:" + objServicio.Gps);
                                        // Grabar tarea.
                                        if (getApp().dtTareas().GuardarTarea(objServicio)) {
                                            if (getApp().dtTareas().BorrarServicioPendiente(servicio.Serie, servicio.Numero, codServicio)) {
                                                Intent intentcuentaserv = new Intent("syrador.ad.cleantec.cuenta_serv_pendientes");
                                                intentcuentaserv.putExtra("pendientes", _app.dbFunc().CuentaServiciosPendientes());
                                                getApp().sendBroadcast(intentcuentaserv);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The toast reports how many were saved. A count of 0 covers both no selection and
            // every save failing.
            if (contador == 1){
                getApp().myToastShort(String.valueOf(contador) + " Parte de Servicios finalizado.");
            }else if (contador > 1){
                getApp().myToastShort(String.valueOf(contador) + " Partes de Servicios finalizados.");
            }else{
                getApp().myToastShort("Ningún Parte de Servicios seleccionado.");
            }
            // Reloading removes the finalized reports from the grid and clears the selection.
            CargarGridPartesServicios();
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.FinalizarPartesServicios.", e);
        }
    }

    /**
     * Fills CellId and CellLac from the current cell. A null manager or location leaves them
     * unchanged, and a cast failure on a non-GSM location is caught by the generic catch, logged,
     * and also leaves them unchanged.
     */
    private void ObtenerCellId(ObjParteServicio servicio)
    {
        if (servicio == null) return;
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager == null) return;
            GsmCellLocation loc = (GsmCellLocation) mTelephonyManager.getCellLocation();
            if (loc != null){
                servicio.CellId = loc.getCid();
                servicio.CellLac =  loc.getLac();
            }
        } catch (SecurityException e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.ObtenerCellId.", e);
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.ObtenerCellId.", e);
        }
    }

    //
    // Detalle servicios.
    //
    public void MostrarDetallePartesServiciosSeleccionados() {
        // Collects the selected ids and routes them either to the plague screen or to the report
        // detail screen.
        try {
            if(_adptPartesServ == null) return;
            String[][] partesServ = _adptPartesServ.getData();
            if (partesServ == null) return;
            if (partesServ.length <= 1) return;
            List<String> listaIdPartesServicios = new ArrayList<>();
            boolean seleccionPlagas = false;
            int idRecorrido = 0;
            int cuentaSeleccionados = 0;
            for(int i = 1; i < partesServ.length; i++) {
                if ((partesServ[i][0] != null) && (partesServ[i][0].equals("X"))) {
                    // Añadir parte servicios.
                    listaIdPartesServicios.add(partesServ[i][1]);
                    // Comprobar visitas plagas.
                    if (_CodigoZonaPlagas.length() > 0) {
                        // If several selected rows are plague visits, the route id of the last one
                        // wins. In practice the plague path requires exactly one selected row.
                        if (partesServ[i][5].startsWith(_CodigoZonaPlagas)) {
                            idRecorrido = Integer.parseInt(partesServ[i][6]);
                            seleccionPlagas = true;
                        }
                    }
                    // Cuenta Seleccionados.
                    cuentaSeleccionados++;
                }
            }
            if (cuentaSeleccionados > 0){
                if (seleccionPlagas){
                    // A plague selection opens the plague screen only when it is the single
                    // selected row. Any larger selection, even when mixed with ordinary reports,
                    // gets a toast instead.
                    if (cuentaSeleccionados == 1){
                        Intent is = new Intent(this, ActivityPlagasDetalle.class);
                        is.putExtra("codigoRecorrido", idRecorrido);
                        // The list was created as an ArrayList above, so the cast required by
                        // putStringArrayListExtra holds.
                        is.putStringArrayListExtra("IdPartes", (ArrayList<String>) listaIdPartesServicios);
                        this.startActivityForResult(is, rqCode_Plagas);
                    }else{
                        getApp().myToastShort("Seleccione una única visita de plagas.");
                    }
                }else{
                    // The tracking-code check applies only to multi-report selections; a single
                    // report always opens the detail screen.
                    if (cuentaSeleccionados > 1){
                        // Comprobar que no se requieran C.Seguimiento Adicionales.
                        boolean nuevoParte = true;
                        for(String idParte : listaIdPartesServicios) {
                            String[] idParteSevicio = idParte.split("/");
                            String Serie = idParteSevicio[0];
                            int Numero = Integer.parseInt(idParteSevicio[1]);
                            String sqSel = " SELECT S.NumeroServicio FROM Servicios_Pendientes AS S ";
                            sqSel = sqSel + " INNER JOIN GruposServiciosLin AS GSL ON GSL.TipoServicio = S.TipoServicio ";
                            sqSel = sqSel + " INNER JOIN GruposServicios AS GS ON GS.Codigo = GSL.CodigoGrupo ";
                            sqSel = sqSel + " WHERE S.Serie = '" + Serie + "' ";
                            sqSel = sqSel + " AND S.Numero = " + String.valueOf(Numero) + " AND S.Unidades > 0 ";
                            sqSel = sqSel + " AND ( S.CodSegAdicional = '' OR S.CodSegAdicional IS NULL ) ";
                            sqSel = sqSel + " AND GS.RequiereCodSegAdicional = 1 ";
                            // The query returns a service only when its group requires an
                            // additional code that is still missing. Any non-null scalar means at
                            // least one such row exists, and the whole multi-selection is refused.
                            Integer resultado = getApp().dbHelp().ExecuteScalar_Int(sqSel);
                            if (resultado != null) {
                                nuevoParte = false;
                                break;
                            }
                        }
                        if (!nuevoParte) {
                            getApp().myToastShort("Seleccione una única visita; Se requiere Cód. Seguimiento Adicional.");
                            return;
                        }
                    }
                    Intent is = new Intent(this, ActivityDetallePartesServicios.class);
                    is.putStringArrayListExtra("IdPartes", (ArrayList<String>) listaIdPartesServicios);
                    this.startActivityForResult(is, rqCode_DetallePartesServicios);
                }
            }else{
                getApp().myToastShort("Ningún Parte de Servicios seleccionado.");
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.MostrarDetallePartesServiciosSeleccionados.", e);
        }
    }

    //region Servicio Localizacion Activo
    private void DialogoSinLocalizacion() {
        // The dialog is cancelable, so back dismisses it without opening settings. "Ok" closes it
        // and opens the system location settings screen.
        try	{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Servicio Localizacion no Activo.\nNo puede continuar.");
            builder.setTitle("Sin Localizacion");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(true);
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            builder.show();
        } catch (Exception e) {
            getApp().Log().LogError("Error ServicioModActivity.DialogoSinLocalizacion.", e);
        }
    }
    //endregion
    //
    // Actividades de un Parte de Servicios
    //
    private ArrayList<ObjParteServicioActividad> ListadoServicios(ObjParteServicio servicio, boolean mostrar_incidencias) {
        // Builds one activity row per service type, with its summed units, each followed by that
        // type's incident rows. Any exception is logged and the list built so far is returned.
        ArrayList<ObjParteServicioActividad> alServicios = new ArrayList<ObjParteServicioActividad>();
        try {
            SimpleDateFormat formatDate = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
            // Obtener los servicios a realizar.
            String sql  = " SELECT TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) AS Descripcion,  ";
                sql    += "SUM(S.Unidades) AS Unidades  ";
            // idInterno > 0 selects the PDA tables, meaning a report already stored on the
            // terminal. Otherwise the pending tables are read, and both the report table and the
            // services table switch together.
            if (servicio.idInterno > 0){
                sql    += " FROM PDA_Partes_Servicios AS PS ";
            }else{
                sql    += " FROM Partes_Servicios_Pendientes AS PS ";
            }
                if (servicio.idInterno > 0){
                    sql    += " INNER JOIN PDA_Tareas AS S ";
                }else{
                    sql    += " INNER JOIN Servicios_Pendientes AS S ";
                }
                    sql    += " ON S.Serie = PS.Serie AND S.Numero = PS.Numero ";
                sql    += " INNER JOIN TiposServicios TS ON TS.CodigoInterno = S.TipoServicio ";
            sql += " WHERE PS.Serie = '"+ servicio.Serie +"' AND PS.Numero = "+ String.valueOf(servicio.Numero) +" ";
            sql += " GROUP BY TS.CodigoInterno, ( TS.Codigo || ' - ' || TS.Descripcion ) ";
            // Grouping by service type means each type appears once. Its Unidades is the sum over
            // all the report's services of that type.
            String[][] tsConIncidencias = getApp().dbHelp().ExecuteDataTable(sql);
            if (tsConIncidencias != null) {
                for (int i = 1; i < tsConIncidencias.length; i++) {
                    int idTipoServicio              = Integer.valueOf(tsConIncidencias[i][0]);
                    String descTipoServicio         = String.valueOf( tsConIncidencias[i][1]);
                    int cantidad                    = Integer.valueOf(tsConIncidencias[i][2]);
                    ObjParteServicioActividad servicioAct = new ObjParteServicioActividad();
                    servicioAct.CodigoTipoServicio = idTipoServicio;
                    servicioAct.TipoServicio = descTipoServicio;
                    servicioAct.Unidades = cantidad;
                    alServicios.add(servicioAct);
                    // Rellenar incidencias.
                    for (ObjParteServicioIncidencia incidencia : servicio.Incidencias) {
                        if (incidencia.TipoServicio == servicioAct.CodigoTipoServicio){
                            String descIncidencia = "";
                            // A type of 0 means no specific incident, so its description stays
                            // empty.
                            if (incidencia.TipoIncidencia > 0){
                                descIncidencia =  _app.dbFunc().texto_IncidenciaServicio(incidencia.TipoServicio, incidencia.TipoIncidencia, incidencia.GrupoTiposIncidencias);
                            }
                            String strFechaPrevistaFinIncidencia = "";
                            if (incidencia.FechaPrevistaFinIncidencia != null){
                                Calendar calFecha = Calendar.getInstance();
                                calFecha.setTime(incidencia.FechaPrevistaFinIncidencia);
                                int anyo = calFecha.get(Calendar.YEAR);
                                // A year of 1900 or earlier is treated as an empty date and shown
                                // as an empty string.
                                if (anyo > 1900){
                                    strFechaPrevistaFinIncidencia = formatDate.format(calFecha.getTime());
                                }
                            }
                            ObjParteServicioActividad incidenciaServicio = new ObjParteServicioActividad();
                            incidenciaServicio.RowGuidIncidencia = incidencia.RowGuid;
                            incidenciaServicio.NumIncidencia = incidencia.NumIncidencia;
                            incidenciaServicio.CodigoTipoServicio = idTipoServicio;
                            incidenciaServicio.TipoServicio = descTipoServicio;
                            incidenciaServicio.CodigoTipoIncidencia = incidencia.TipoIncidencia;
                            incidenciaServicio.TipoIncidencia = descIncidencia;
                            incidenciaServicio.FechaPrevistaFinIncidencia = strFechaPrevistaFinIncidencia;
                            incidenciaServicio.Unidades = incidencia.Unidades;
                            alServicios.add(incidenciaServicio);
                        }
                    }
                }
            }
            // Second pass. Incident rows get their number as order and colour flag 1. Service rows
            // get UnidadesRealizadas as their units minus the units of their incidents, floored at
            // 0: 10 units with incidents of 3 and 2 give 5, and an incident of 12 gives 0.
            for(ObjParteServicioActividad obj : alServicios) {
                if (obj.CodigoTipoIncidencia > 0){
                    obj.Orden = obj.NumIncidencia;
                    obj.ColorIncidencia = 1;
                }else{
                    // Si existe incidencia global, se descuentan todas las unidades.
                    boolean esIncidenciaGlobal = existeIncidenciaGlobal(servicio);
                    int unidIncidencias = 0;
                    if (!esIncidenciaGlobal){
                        for(ObjParteServicioActividad actividad : alServicios) {
                            // Incident rows were given the same String object as their service
                            // row's description, so the == comparison pairs each incident with the
                            // service row it was built under.
                            if ((actividad.CodigoTipoIncidencia > 0) && (actividad.TipoServicio == obj.TipoServicio)){
                                unidIncidencias = unidIncidencias + actividad.Unidades;
                            }
                        }
                    }else{
                        unidIncidencias = obj.Unidades;
                    }
                    obj.UnidadesRealizadas = obj.Unidades - unidIncidencias;
                    if (obj.UnidadesRealizadas < 0) obj.UnidadesRealizadas = 0;
                }
            }
            // Mostrar o no las incidencias.
            if (!mostrar_incidencias){
                ArrayList<ObjParteServicioActividad> alSoloIncidencias = new ArrayList<ObjParteServicioActividad>();
                for(ObjParteServicioActividad obj : alServicios) {
                    if (obj.CodigoTipoIncidencia > 0){
                        alSoloIncidencias.add(obj);
                    }
                }
                for(ObjParteServicioActividad obj : alSoloIncidencias) {
                    alServicios.remove(obj);
                }
            }
        } catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.ListadoActividades.", e);
        }
        return alServicios;
    }

    /**
     * Rebuilds servicio.Productos from the product lists of the services actually performed. It
     * adds or updates template lines and allocates lots or serials, then moves template-style
     * lines (empty RowIdServicio) that match no template into ProductosBorrados. It mutates
     * servicio and returns the template list.
     */
    private ArrayList<ObjParteServicioMaterial> ListadoMateriales(ObjParteServicio servicio) {
        ArrayList<ObjParteServicioMaterial> alMateriales = new ArrayList<ObjParteServicioMaterial>();
        try {
            ArrayList<ObjParteServicioActividad> alActividades = ListadoServicios(servicio, false);
            // The two principal-product lists come from separate calls. Non-retired lines allocate
            // from the first and retired lines from the second, so each allocation draws its
            // quantities from its own list.
            ArrayList<ObjParteServicioProducto> alParteServicioProductosPrincipales        = ListadoParteServicioProductosPrincipales(servicio);
            ArrayList<ObjParteServicioProducto> alParteServicioProductosPrincipalesRetirado = ListadoParteServicioProductosPrincipales(servicio);

            // Obtener los materiales a usar como plantilla.
            for(ObjParteServicioActividad actividad : alActividades) {
                // Only service types with realized units contribute materials. A type fully
                // covered by incidents adds none.
                if (actividad.UnidadesRealizadas > 0){
                    // Each product-list line is scaled twice: by the activity's total units for
                    // the suggested quantity and by its realized units for the used quantity. A
                    // line of 2 with 10 units and 7 realized gives 20 and 14. A line of 0 units
                    // sets UnidadesCero.
                    String sql = " SELECT P.CodigoInterno, P.Codigo, P.Descripcion,  LPL.Unidades * " + actividad.Unidades + " AS Unidades,  LPL.Unidades * " + actividad.UnidadesRealizadas + " AS UnidadesRealizadas,  CASE WHEN P.Desechable = 1 THEN 1 WHEN TS.Desechable = 1 THEN 1 ELSE 0 END AS Desechable,  CASE WHEN LPL.Unidades = 0 THEN 1 ELSE 0 END AS UnidadesCero  FROM TiposServicios TS  INNER JOIN ListasProductos LP ON LP.CodigoInterno = TS.CodigoListaProductos  INNER JOIN ListasProductos_Lineas LPL ON LP.CodigoInterno = LPL.CodigoLista  INNER JOIN Productos P ON P.CodigoInterno = LPL.CodigoProducto  WHERE TS.CodigoInterno = " + String.valueOf(actividad.CodigoTipoServicio) + " ";
                    String[][] materiales = getApp().dbHelp().ExecuteDataTable(sql);
                    if (materiales != null) {
                        for (int i = 1; i < materiales.length; i++) {
                            int idProducto = Integer.valueOf(materiales[i][0]);
                            String codigoProducto = String.valueOf(materiales[i][1]);
                            String descripcionProducto = String.valueOf(materiales[i][2]);
                            Double unidadesProducto = Double.valueOf(materiales[i][3]);
                            Double unidadesUsadas = Double.valueOf(materiales[i][4]);
                            boolean desechable = false;
                            if (Integer.valueOf(materiales[i][5]) > 0) desechable = true;
                            boolean unidadesCero = false;
                            if (Integer.valueOf(materiales[i][6]) > 0) unidadesCero = true;
                            boolean retirado = false;
                            // A negative scaled quantity marks the material as retired, and it is
                            // kept apart from non-retired entries of the same product.
                            if (unidadesProducto < 0) retirado = true;
                            ObjParteServicioMaterial objExistente = null;
                            // Entries are keyed by product, disposable flag and retired flag. Two
                            // service types that use the same product in the same way therefore
                            // add into one entry.
                            for (ObjParteServicioMaterial objExi : alMateriales) {
                                if ((objExi.CodigoInternoProducto == idProducto) && (objExi.desechable == desechable) && (objExi.Retirado == retirado) && (objExi.RowIdServicio.length() == 0)) {
                                    objExistente = objExi;
                                }
                            }
                            if (objExistente == null) {
                                objExistente = new ObjParteServicioMaterial();
                                objExistente.CodigoInternoProducto = idProducto;
                                objExistente.desechable = desechable;
                                // UnidadesCero is set only when the entry is created, so it
                                // reflects the first service type that contributed that product.
                                objExistente.UnidadesCero = unidadesCero;
                                objExistente.Retirado = retirado;
                                alMateriales.add(objExistente);
                            }
                            objExistente.CodigoInternoProducto = idProducto;
                            objExistente.CodigoProducto        = codigoProducto ;
                            objExistente.Producto              = descripcionProducto;
                            objExistente.Unidades              = objExistente.Unidades     + unidadesProducto;
                            objExistente.UnidadesUsadas        = objExistente.UnidadesUsadas       + unidadesUsadas;
                        }
                    }
                }
            }
            // Merges the templates into the report's existing lines, using the same key and
            // touching only lines whose RowIdServicio is empty.
            boolean encontrado = false;
            for (ObjParteServicioMaterial objPl : alMateriales) {
                encontrado = false;
                for (ObjParteServicioProducto producto : servicio.Productos) {
                    if(producto.CodigoProducto == objPl.CodigoInternoProducto && producto.Desechable == objPl.desechable && producto.Retirado == objPl.Retirado && producto.RowIdServicio.length() == 0) {
                        encontrado = true;
                        // Guardar los datos de la plantilla.
                        producto.CantidadSugerida   = objPl.Unidades;
                        boolean esConsumible = getApp().dbFunc().producto_EsConsumible(objPl.CodigoInternoProducto);
                        if ((!producto.UnidadesCero) && (!esConsumible) && (!producto.ModificadoUsuario)){
                            producto.Cantidad = objPl.UnidadesUsadas;
                        }else{
                            objPl.UnidadesUsadas = producto.Cantidad;
                        }
                        // Si hay lote o número de serie.
                        if (producto.LotesNumerosSerie.size() == 0) {
                            if (!producto.Retirado) {
                                double pendiente = producto.Cantidad;
                                for (ObjParteServicioProducto productoPrinc : alParteServicioProductosPrincipales) {
                                    // Allocation is greedy, in list order. A principal lot gives
                                    // the line's remaining quantity when it holds enough, otherwise
                                    // all it has, and the amount given is subtracted from that
                                    // lot and from the remaining quantity. For example, Cantidad 5
                                    // against a lot of 8 gives a lot line of 5 and leaves 3.
                                    if ((productoPrinc.CodigoProducto == producto.CodigoProducto) && ((productoPrinc.Lote.length() > 0) || (productoPrinc.NumeroSerie.length() > 0)) && (pendiente > 0) && (productoPrinc.Cantidad > 0)){
                                        ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
                                        objLote.IdParteServicio = producto.IdParteServicio;
                                        objLote.NumLinea = producto.NumLinea;
                                        objLote.Id = producto.LotesNumerosSerie.size() + 1;
                                        objLote.Lote = productoPrinc.Lote;
                                        objLote.NumeroSerie = productoPrinc.NumeroSerie;
                                        if (productoPrinc.Cantidad >= pendiente) {
                                            objLote.Cantidad = pendiente;
                                            productoPrinc.Cantidad = productoPrinc.Cantidad - pendiente;
                                        }else{
                                            objLote.Cantidad = (double) productoPrinc.Cantidad;
                                            productoPrinc.Cantidad = productoPrinc.Cantidad - productoPrinc.Cantidad;
                                        }
                                        pendiente = pendiente - objLote.Cantidad;
                                        producto.LotesNumerosSerie.add(objLote);
                                    }
                                }
                            }else{
                                // Retired lines allocate the absolute quantity and record negative
                                // lot amounts. Cantidad -3 against lots of 2 and 5 gives lot lines
                                // of -2 and -1.
                                double pendiente = Math.abs(producto.Cantidad);
                                for (ObjParteServicioProducto productoPrinc : alParteServicioProductosPrincipalesRetirado) {
                                    if ((productoPrinc.CodigoProducto == producto.CodigoProducto) && ((productoPrinc.Lote.length() > 0) || (productoPrinc.NumeroSerie.length() > 0)) && ((pendiente > 0) && (productoPrinc.Cantidad > 0))){
                                        ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
                                        objLote.IdParteServicio = producto.IdParteServicio;
                                        objLote.NumLinea = producto.NumLinea;
                                        objLote.Id = producto.LotesNumerosSerie.size() + 1;
                                        objLote.Lote = productoPrinc.Lote;
                                        objLote.NumeroSerie = productoPrinc.NumeroSerie;
                                        if (productoPrinc.Cantidad >= pendiente) {
                                            objLote.Cantidad = -pendiente;
                                            productoPrinc.Cantidad = productoPrinc.Cantidad - pendiente;
                                        }else{
                                            objLote.Cantidad = -Math.abs(productoPrinc.Cantidad);
                                            productoPrinc.Cantidad = productoPrinc.Cantidad - productoPrinc.Cantidad;
                                        }
                                        pendiente = pendiente - Math.abs(objLote.Cantidad);
                                        producto.LotesNumerosSerie.add(objLote);
                                    }
                                }
                            }
                        }
                        // The template shares the line's lot list. When there is exactly one lot
                        // entry without a serial number, its amount is forced to the full line
                        // quantity: a line of 4 whose only lot held 3 ends with a lot line of 4.
                        objPl.LotesNumerosSerie = producto.LotesNumerosSerie ;
                        if (objPl.LotesNumerosSerie.size() == 1 && (objPl.LotesNumerosSerie.get(0).NumeroSerie.length() == 0)){
                            objPl.LotesNumerosSerie.get(0).Cantidad = producto.Cantidad;
                        }
                    }
                }
                // With no matching line, a new one is created with the next line number, a new
                // random GUID and the catalogue description. It then goes through the same lot
                // allocation before being appended to Productos.
                if (!encontrado) {
                    ObjParteServicioProducto producto = new ObjParteServicioProducto();
                    producto.IdParteServicio   = servicio.idInterno;
                    producto.NumLinea          = servicio.SiguienteNumeroProducto();
                    producto.RowGuid           = UUID.randomUUID().toString();
                    producto.CodigoProducto    = objPl.CodigoInternoProducto;
                    producto.Desechable        = objPl.desechable;
                    producto.RowIdServicio     = ""                         ;
                    producto.Descripcion       = getApp().dbFunc().texto_Producto(producto.CodigoProducto);
                    producto.CantidadSugerida  = objPl.Unidades;
                    producto.Cantidad          = objPl.UnidadesUsadas;
                    producto.UnidadesCero      = objPl.UnidadesCero;
                    producto.Retirado          = objPl.Retirado;
                    // Si hay lote o número de serie.
                    if (producto.LotesNumerosSerie.size() == 0) {
                        if (!producto.Retirado) {
                            double pendiente = producto.Cantidad;
                            for (ObjParteServicioProducto productoPrinc : alParteServicioProductosPrincipales) {
                                if ((productoPrinc.CodigoProducto == producto.CodigoProducto) && ((productoPrinc.Lote.length() > 0) || (productoPrinc.NumeroSerie.length() > 0)) && (pendiente > 0) && (productoPrinc.Cantidad > 0)){
                                    ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
                                    objLote.IdParteServicio = producto.IdParteServicio;
                                    objLote.NumLinea = producto.NumLinea;
                                    objLote.Id = producto.LotesNumerosSerie.size() + 1;
                                    objLote.Lote = productoPrinc.Lote;
                                    objLote.NumeroSerie = productoPrinc.NumeroSerie;
                                    if (productoPrinc.Cantidad >= pendiente) {
                                        objLote.Cantidad = pendiente;
                                        productoPrinc.Cantidad = productoPrinc.Cantidad - pendiente;
                                    }else{
                                        objLote.Cantidad = (double) productoPrinc.Cantidad;
                                        productoPrinc.Cantidad = productoPrinc.Cantidad - productoPrinc.Cantidad;
                                    }
                                    pendiente = pendiente - objLote.Cantidad;
                                    producto.LotesNumerosSerie.add(objLote);
                                }
                            }
                        }else{
                            double pendiente = Math.abs(producto.Cantidad);
                            for (ObjParteServicioProducto productoPrinc : alParteServicioProductosPrincipalesRetirado) {
                                if ((productoPrinc.CodigoProducto == producto.CodigoProducto) && ((productoPrinc.Lote.length() > 0) || (productoPrinc.NumeroSerie.length() > 0)) && ((pendiente > 0) && (productoPrinc.Cantidad > 0))){
                                    ObjParteServicioProductoLoteNumeroSerie objLote = new ObjParteServicioProductoLoteNumeroSerie();
                                    objLote.IdParteServicio = producto.IdParteServicio;
                                    objLote.NumLinea = producto.NumLinea;
                                    objLote.Id = producto.LotesNumerosSerie.size() + 1;
                                    objLote.Lote = productoPrinc.Lote;
                                    objLote.NumeroSerie = productoPrinc.NumeroSerie;
                                    if (productoPrinc.Cantidad >= pendiente) {
                                        objLote.Cantidad = -pendiente;
                                        productoPrinc.Cantidad = productoPrinc.Cantidad - pendiente;
                                    }else{
                                        objLote.Cantidad = -Math.abs(productoPrinc.Cantidad);
                                        productoPrinc.Cantidad = productoPrinc.Cantidad - productoPrinc.Cantidad;
                                    }
                                    pendiente = pendiente - Math.abs(objLote.Cantidad);
                                    producto.LotesNumerosSerie.add(objLote);
                                }
                            }
                        }
                    }
                    servicio.Productos.add(producto);
                }
            }
            // Comprobar materiales repes, y productos borrados.
            List<ObjParteServicioProducto> alProductosBorrados = new ArrayList<ObjParteServicioProducto>();
            // Template-style lines that no longer match any template are collected here. Lines
            // with a RowIdServicio are never touched by this method.
            for (ObjParteServicioProducto producto : servicio.Productos) {
                if (producto.RowIdServicio.length() == 0) {
                    encontrado = false;
                    for (ObjParteServicioMaterial objPl : alMateriales) {
                        if ((producto.CodigoProducto == objPl.CodigoInternoProducto) && (producto.Desechable == objPl.desechable) && (producto.Retirado == objPl.Retirado) && (producto.RowIdServicio.length() == 0)) {
                            encontrado = true;
                        }
                    }
                    if (!encontrado) {
                        alProductosBorrados.add(producto);
                    }
                }
            }
            // Borrar.
            for (ObjParteServicioProducto objBorrar : alProductosBorrados) {
                servicio.ProductosBorrados.add(objBorrar);
                servicio.Productos.remove(objBorrar);
            }
        } catch (Exception e) {
            if (_app != null) _app.Log().LogError("Error ActivityFinPartesServicios.ListadoMateriales.", e);
        }
        return alMateriales;
    }

    /**
     * Merges principal products with the same product, lot and serial number by summing their
     * quantities. Entries (P, L1, "") of 2 and 3 become one entry of 5. A null report or a null
     * source list gives an empty list.
     */
    private ArrayList<ObjParteServicioProducto> ListadoParteServicioProductosPrincipales(ObjParteServicio servicio) {
        ArrayList<ObjParteServicioProducto> alParteServicioProductosPrincipales = new ArrayList<ObjParteServicioProducto>();
        ObjParteServicioProducto obj;
        if (servicio != null){
            try {
                ArrayList<ObjParteServicioProducto> alParteServicioProductosPrincipales2 = getApp().dbFunc().ProductosPrincipalesParteServicios(servicio.Serie, servicio.Numero);
                if (alParteServicioProductosPrincipales2 == null) return alParteServicioProductosPrincipales;
                boolean encontrado = false;
                for (ObjParteServicioProducto objLpl : alParteServicioProductosPrincipales2) {
                    encontrado = false;
                    for (ObjParteServicioProducto producto : alParteServicioProductosPrincipales) {
                        if (objLpl.CodigoProducto == producto.CodigoProducto && objLpl.Lote.compareTo(producto.Lote) == 0 && objLpl.NumeroSerie.compareTo(producto.NumeroSerie) == 0){
                            encontrado = true;
                            producto.Cantidad = (double)producto.Cantidad + (double)objLpl.Cantidad;
                        }
                    }
                    if (!encontrado){
                        // The first occurrence object itself is kept, and later duplicates add
                        // into its Cantidad. The returned entries are therefore the objects from
                        // the source list, now modified.
                        obj = objLpl;
                        alParteServicioProductosPrincipales.add(obj);
                    }
                }
            }catch(Exception e){
                if (_app != null) _app.Log().LogError("Error ActivityDetallePartesServicios.ListadoActividadesProductosPrincipales.", e);
            }
        }
        return alParteServicioProductosPrincipales;
    }

    /**
     * For every line whose product requires a lot or serial number, the lot amounts must add up
     * exactly to the line quantity. Lines of other products are not checked. Any exception also
     * returns false, which stops finalizing.
     */
    private boolean comprobarLotesNumerosSerieUnidades(ObjParteServicio servicio) {
        try {
            for (ObjParteServicioProducto productoServicio : servicio.Productos) {
                // Comprobar con lote o Número de serie.
                boolean conLote = getApp().dbFunc().Producto_ConLote(productoServicio.CodigoProducto);
                boolean conNumeroSerie = getApp().dbFunc().Producto_ConNumeroSerie(productoServicio.CodigoProducto);
                if (conLote || conNumeroSerie) {
                    String codigo         = getApp().dbFunc().codigo_Producto(productoServicio.CodigoProducto);
                    String descripcion    = getApp().dbFunc().descripcion_Producto(productoServicio.CodigoProducto);
                    Double unidades       = productoServicio.Cantidad;
                    Double conLoteNumeroSerie  = 0.0;
                    // Recuento Lote / Número de Serie.
                    for(ObjParteServicioProductoLoteNumeroSerie productoLoteNumSerie : productoServicio.LotesNumerosSerie) {
                        conLoteNumeroSerie = (double)conLoteNumeroSerie + (double)productoLoteNumSerie.Cantidad;
                    }
                    // The four conditions cover a total above or below the quantity for either
                    // sign, so any difference fails, compared exactly as doubles. Cantidad 5 with
                    // lots of 3 and 2 passes; lots of 3 alone fail.
                    if ((unidades >= 0.0 && conLoteNumeroSerie > unidades) || (unidades < 0.0 && conLoteNumeroSerie < unidades ) || (unidades >= 0.0 && conLoteNumeroSerie < unidades) || (unidades < 0.0 && conLoteNumeroSerie > unidades)) {
                        getApp().MostrarMensajeEmergente(this, "Cancelado: " + servicio.Serie +"-" + String.valueOf(servicio.Numero) + " no se puede guardar, al ser las unidades con Lote / Número de Serie diferentes a las indicadas. Material:" + codigo +"-"+ descripcion +" Unidades:"+ unidades +" ConLoteNumeroSerie:"+ conLoteNumeroSerie);
                        _app.Log().LogDebug("ActivityFinPartesServicios.comprobarLotesNumerosSerieUnidades Parte:"+ servicio.Serie + "-"+ String.valueOf(servicio.Numero) +" Producto:"+ String.valueOf(productoServicio.CodigoProducto) +" Codigo:"+ codigo +" Descripcion:"+ descripcion +" Unidades:"+ unidades +" ConLoteNumeroSerie:"+ conLoteNumeroSerie +" Resultado:false");
                        return false;
                    }else{
                        _app.Log().LogDebug("ActivityFinPartesServicios.comprobarLotesNumerosSerieUnidades Parte:"+ servicio.Serie + "-"+ String.valueOf(servicio.Numero) +" Producto:"+ String.valueOf(productoServicio.CodigoProducto) +" Codigo:"+ codigo +" Descripcion:"+ descripcion +" Unidades:"+ unidades +" ConLoteNumeroSerie:"+ conLoteNumeroSerie +" Resultado:true");
                    }
                }
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.comprobarLotesNumerosSerieUnidades.", e);
            return false;
        }
        return true;
    }

    //region Actualizar Posición
    private Handler           mHandler;

    /**
     * The first run executes immediately on the caller's thread, and later runs are scheduled by
     * the runnable itself.
     */
    void iniciarComprobacionPeriodica(){ mStatusChecker.run(); }
    /**
     * Removes the pending scheduled run, which ends the loop because each run is the only place
     * that schedules the next one.
     */
    void detenerComprobacionPeriodica(){ mHandler.removeCallbacks(mStatusChecker); }

    /**
     * Each run asks the app for a position update. The answer comes back as a broadcast handled by
     * bcReceiverPosicActualizada, not as a return value.
     */
    Runnable           mStatusChecker = new Runnable()
    {
        @Override
        public void run() {
            try {
                // Lanzar una actualización de posición.
                getApp().ActualizarPosicionGps();
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityFinPartesServicios.mStatusChecker.", e, true);
            } finally {
                // Reprogramar solo si se ha configurado una frecuencia mayor que 0 (en segundos).
                if (_freqSolicitudActualizarPosicionGps > 0){
                    mHandler.postDelayed(mStatusChecker, _freqSolicitudActualizarPosicionGps * 1000);
                }
            }
        }
    };

    /**
     * Runs on each position-updated broadcast and copies the new fix into the snapshot fields.
     */
    private BroadcastReceiver bcReceiverPosicActualizada = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                PosicionActualizada();
            } catch (Exception e) {
                getApp().Log().LogError("Error ActivityFinPartesServicios.bcReceiverPosicActualizada.", e, true);
            }
        }
    };

    /**
     * Copies the app's current position, accuracy, source flag and timestamp into the fields that
     * FinalizarPartesServicios uses, then refreshes the GPS info panel.
     */
    private void PosicionActualizada(){
        try {
            gpsUltimaPosicionLatitud    = getApp().GpsLatitud();
            gpsUltimaPosicionLongitud   = getApp().GpsLongitud();
            gpsUltimaPosicionPrecision  = getApp().locAccuracy();
            gpsUltimaPosicionEsGps      = getApp().EsGps();
            gpsUltimaPosicionTimestamp  = getApp().UltPosGps();
            // Mostrar datos en pantalla.
            LinearLayout lyGps = (LinearLayout) findViewById(R.id.lyGps);
            TextView txGps = (TextView) findViewById(R.id.txGps);
            ImageButton btActualizarPosicionGps = (ImageButton) findViewById(R.id.btActualizarPosicionGps);
            // The hide-GPS parameter is read on every update, unlike the parameters cached in
            // onCreate.
            boolean ocultarInfoGps = getApp().dbFunc().ValorBooleanoParametro(SqlKeys.Term_OcultarInfoGps);
            if (ocultarInfoGps){
                if (lyGps != null) lyGps.setVisibility(View.GONE);
                if (txGps != null) txGps.setText("");
                if (txGps != null) txGps.setVisibility(View.GONE);
                if (btActualizarPosicionGps != null) btActualizarPosicionGps.setVisibility(View.GONE);
            }else{
                if (lyGps != null) lyGps.setVisibility(View.VISIBLE);
                if (txGps != null) txGps.setText("");
                if (txGps != null) txGps.setVisibility(View.VISIBLE);
                if (txGps != null) {
                    // Coordinates and accuracy are shown only when the fix came from GPS;
                    // otherwise just the timestamp appears.
                    if (gpsUltimaPosicionEsGps){
                        txGps.setText("GPS:" + getResources().getString(R.string.lb_si) +" C:" + String.valueOf(gpsUltimaPosicionLatitud) +","+ String.valueOf(gpsUltimaPosicionLongitud) + " P:"+ String.valueOf(gpsUltimaPosicionPrecision) + " T:" + getApp().dbFunc().milisegundosAHoras(gpsUltimaPosicionTimestamp));
                    }else{
                        txGps.setText("GPS:" + getResources().getString(R.string.lb_no) + " T:" + getApp().dbFunc().milisegundosAHoras(gpsUltimaPosicionTimestamp));
                    }
                    txGps.setTypeface(null, Typeface.BOLD_ITALIC);
                }
                if (btActualizarPosicionGps != null) btActualizarPosicionGps.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            getApp().Log().LogError("Error ActivityFinPartesServicios.PosicionActualizada.", e);
        }
    }
    //endregion

    // Incidencia global: no se comprueba, siempre devuelve false.
    private boolean existeIncidenciaGlobal(ObjParteServicio servicio){
        return false;
    }

    /**
     * Reloads the grid on any count broadcast, with or without extras, including the ones this
     * activity sends after finalizing each report.
     */
    private BroadcastReceiver bcReceiverPartesServPend = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null) return;
            try {
                // Recuento partes servicio.
                Bundle objBundle = intent.getExtras();
                if (objBundle != null) {
                    if (objBundle.containsKey("pendientes")) {
                        int nombreServiciosPendientes = intent.getIntExtra("pendientes", 0);
                    }
                }
                CargarGridPartesServicios();
            } catch (Exception e) {
                getApp().Log().LogError("Error bcReceiverPartesServPend.", e, true);
            }
        }
    };
}
